/*
 * Shared keys, scan-type names, screen titles, messages and the storage root of the duplicate-file
 * feature, plus one mutable static total of selected bytes that every class touching it shares.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import android.os.Environment;

public class Constant {

    public static final String DIRECTORY_PATH = "directory_path";

    // scan types, also the file types of MyFile
    public static final String IMAGE = "image";
    public static final String DOCUMENT = "document";
    public static final String AUDIO = "audio";
    public static final String VIDEO = "video";
    public static final String SCANAll = "scan_all";

    public static final String IMAGE_TITLE = "Duplicate Images";
    public static final String DOCS_TITLE = "Duplicate Documents";
    public static final String AUDIO_TITLE = "Duplicate Audios";
    public static final String VIDEO_TITLE = "Duplicate Videos";
    public static final String OTHER_TITLE = "Duplicate Files";

    public static final String SELECT_FIRST = "Please select files first.";
    public static final String OK = "OK";

    /**
     * Read once, when the class is first loaded, from the primary external storage directory.
     */
    public static final String INTERNAL_PATH = Environment.getExternalStorageDirectory().getPath();

    // bytes of the selected duplicates
    public static long FILE_TOTAL_SIZE = 0;
}
