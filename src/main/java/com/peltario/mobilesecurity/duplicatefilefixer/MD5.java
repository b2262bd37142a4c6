/*
 * Hashes a file's bytes with MD5 and returns them as lower-case hex, a value by which files with
 * equal content can be matched.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** The MD5 of the file's content in lower-case hex, or null when it cannot be read. */
    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reads 8 KB at a time so a large file is never held whole; read returns -1 at the end
            // of the file.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, e.g. byte 0x0a becomes "0a", so the result always has
                // 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing or unreadable file yields null instead of an exception; try-with-resources
            // closes the stream in both cases.
            return null;
        }
    }
}
