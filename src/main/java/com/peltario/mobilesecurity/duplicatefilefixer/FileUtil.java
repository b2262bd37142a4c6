package com.peltario.mobilesecurity.duplicatefilefixer;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.peltario.mobilesecurity.EicarDetector.FileUtils;

import java.io.File;

public class FileUtil {

    /**
     * The file-system path of a tree URI of the external storage documents provider
     * ("primary:DCIM" is the DCIM folder of the internal storage, "1A0B-2C3D:Music" a folder of that card),
     * or null when the URI is none.
     */
    public static String getFullPathFromTreeUri(Uri treeUri, Context context) {
        if (treeUri == null) return null;
        String[] split;
        try {
            split = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String volumePath = "primary".equals(split[0])
                ? Environment.getExternalStorageDirectory().getPath()
                : "/storage/" + split[0];
        String documentPath = split.length > 1 ? split[1] : "";
        if (documentPath.endsWith(File.separator)) {
            documentPath = documentPath.substring(0, documentPath.length() - 1);
        }
        return documentPath.isEmpty() ? volumePath : volumePath + File.separator + documentPath;
    }

    public static boolean isFileReadable(File file) {
        return FileUtils.isFileReadable(file);
    }
}
