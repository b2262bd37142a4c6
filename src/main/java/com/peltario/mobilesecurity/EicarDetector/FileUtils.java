/*
 * Static helpers for the scanner. They test a string's suffix against several patterns, decrypt
 * Base64 AES/ECB/PKCS5 text into a UTF-8 string, gather document files from internal storage and,
 * when mounted, external storage, and check that a file can be read.
 */
package com.peltario.mobilesecurity.EicarDetector;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import autovalue.shaded.org.apache.commons.lang.ArrayUtils;

import com.peltario.mobilesecurity.duplicatefilefixer.UtilityMethods;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FileUtils {
    /**
     * Case-sensitive, and returns at the first pattern that str ends with. An empty array gives
     * false, and an empty pattern matches any string.
     */
    public static boolean endsWithAny(String str, String[] patterns) {
        for (String pattern : patterns) {
            if (str.endsWith(pattern)) {
                return true;
            }
        }
        return false;
    }
    /**
     * The whole Base64-decoded buffer goes through one doFinal call, and the plain bytes are read
     * as UTF-8. Decoded input whose length is not a multiple of the 16-byte AES block fails with
     * IllegalBlockSizeException.
     */
    public static String decryptMsg(String cipherText, SecretKey secret) throws
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        byte[] decode = Base64.decode(cipherText, Base64.NO_WRAP);
        return new String(cipher.doFinal(decode),"UTF-8");
    }

    public static File[] getAllDocsFiles(Context context) {
        boolean isSdCardPresent = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        File[] files;
        File[] externalFiles;
        try {
            files = UtilityMethods.getInternalStorageDocuments(context);
            if(isSdCardPresent){
                // On API 26 and 27 the external listing is not read; an empty array stands in, so
                // only internal documents are returned.
                if (Build.VERSION.SDK_INT ==Build.VERSION_CODES.O ||Build.VERSION.SDK_INT==Build.VERSION_CODES.O_MR1){
                    externalFiles = new File[]{};
                }
                else {
                    externalFiles = UtilityMethods.getSdCardDocuments(context);
                }
            }
            else{
                externalFiles = new File[]{};
            }
            // Internal entries come first in the combined array, then external ones.
            files = (File[]) ArrayUtils.addAll(files, externalFiles);
            return files;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null rather than an empty array, so callers must check for null.
            return null ;
        }
    }

    /**
     * False for null, missing or unreadable files. A readable directory still passes.
     */
    public static boolean isFileReadable(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists() || !file.canRead()) {
            return false;
        }
        return true;
    }

}
