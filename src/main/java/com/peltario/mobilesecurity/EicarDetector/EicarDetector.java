/*
 * Detects a fixed test pattern in text or in a file. The pattern is held only as a Base64,
 * AES-encrypted constant, which is decrypted through FileUtils.decryptMsg with a key built by
 * generateKey. Backslashes are removed from both sides before the substring match.
 */
package com.peltario.mobilesecurity.EicarDetector;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EicarDetector {
    /**
     * The key is the string's bytes in the platform default charset, so its byte length must be a
     * valid AES key size (16, 24 or 32), or the cipher init in decryptMsg fails.
     */
    public static SecretKey generateKey(String secKey) {
        return new SecretKeySpec(secKey.getBytes(), "AES");
    }

    public static String increyptionKey = "abcdefghijklerty";
    public static String eicarTestStringEnc = "90WP9gkReR5No99TtyhaxQLVS0TRBbxJkzwwu9RqKd8S/Wig8aunzdRFHnWjuk1PXoU3EekHFkyqPzrSXjAtQfFCFMIIfD6WCcF9maEHcvg=";
    String eicarText;

    /** True when the text holds the test pattern, both with backslashes stripped as isEicarFile strips them. */
    public static boolean containsEicarText(String text) throws Exception {
        return text.replace("\\", "").contains(FileUtils.decryptMsg(eicarTestStringEnc, generateKey(increyptionKey)).replace("\\", ""));
    }

    /**
     * Reads the file line by line and returns true at the first line holding the pattern, so a
     * pattern split across two lines is not found. A missing file, read error or decrypt failure
     * is printed and gives false.
     */
    public boolean isEicarFile(String filePath, Context context, String SendValueForFutureUse) {
        try {
            try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
                // The pattern is decrypted on every call, before any line is read, and kept in the
                // instance field.
                eicarText = FileUtils.decryptMsg(eicarTestStringEnc,generateKey(increyptionKey));
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.replace("\\", "");
                    String eicarTestString = eicarText.replace("\\", "");
                    if (line.contains(eicarTestString)){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
