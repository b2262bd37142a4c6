/*
 * Scans files for malware through a native library. scan creates the EICAR detector and database,
 * then extractFiles either passes a dex file straight to the native Scan or opens the file as an
 * APK. For an APK it unpacks each .dex entry under an extract_zip folder and scans it, while .txt
 * entries are checked by the EICAR detector and recorded in SharePref and the database when
 * matched. Results go into the scanResult field, so scan returns the outcome of the last file
 * processed. Files whose path contains the app's own package name are skipped, which leaves the
 * previous value in place.
 */
package com.peltario.mobilesecurity.avscanner;

import android.content.Context;

import com.peltario.mobilesecurity.EicarDetector.EicarDetector;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.fastscan.util.AppConstants;
import com.peltario.mobilesecurity.fastscan.util.SharePref;
import com.peltario.mobilesecurity.database.Util;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ScanClass {

    EicarDetector detector;
    SQLiteDb database;

    static {
        // Loads the native library when the class is initialised, before any Scan call can run.
        System.loadLibrary("scanwrap");
    }

    public ScanClass(Context context) {
    }

    /**
     * Returns a status string that callers compare with "VIRUS_FOUND" or "NO_VIRUS". Every call
     * here passes file type 1.
     */
    private native String Scan(String path, Integer fileType);

    /** Writes the zip entry the stream is positioned at to the given path. */
    private static void writeEntry(ZipInputStream zipInputStream, String path) throws IOException {
        try (OutputStream outputStream = new FileOutputStream(path)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = zipInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        }
    }

    private void extractFilesFromAPK(String apkPath, String outputDir, String fileExtension, Context context) {
        String extractedFilePath = "";
        // Once set, this stays true, so a later clean entry cannot overwrite the result. For
        // example, a.dex found infected followed by a clean b.dex still leaves VIRUS_FOUND.
        boolean virusFound = false;

        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(apkPath))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (entry.getName().endsWith(fileExtension)) {
                    // Skip entries whose path would leave the output directory
                    File target = new File(outputDir + File.separator + entry.getName());
                    // Appending the separator stops a sibling folder such as "out2" from passing
                    // as being inside "out".
                    if (!target.getCanonicalPath().startsWith(new File(outputDir).getCanonicalPath() + File.separator)) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    extractedFilePath = outputDir + File.separator + entry.getName();

                    writeEntry(zipInputStream, extractedFilePath);

                    if (Scan(extractedFilePath, 1).equalsIgnoreCase("VIRUS_FOUND")) {
                        virusFound = true;
                        scanResult = "VIRUS_FOUND";
                    } else if (!virusFound) {
                        scanResult = "NO_VIRUS";
                    }
                } else if (entry.getName().endsWith(".txt")) {
                    //here i scan txt file for find EICAR file if exist or not
                    extractedFilePath = outputDir + File.separator + entry.getName();
                    // Creates parent folders for entries stored in subdirectories.
                    new File(extractedFilePath).getParentFile().mkdirs();

                    writeEntry(zipInputStream, extractedFilePath);

                    // detector and database are created in scan, so this branch relies on scan
                    // having run first.
                    boolean isEicarPresent = detector.isEicarFile(extractedFilePath, context, "from");
                    if (isEicarPresent) {
                        // Errors while recording a detection are printed and do not stop the walk
                        // through the archive.
                        try {
                            SharePref.write(AppConstants.ISMALWAREFOUND, "true");
                            SharePref.write("lastscan", Util.getCurrentDateTime2() + "");
                            database.addMalwareScanReport(Util.getCurrentDateTime(), extractedFilePath, extractedFilePath, "File", extractedFilePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Finishes the current entry so getNextEntry moves on to the next one.
                zipInputStream.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    String scanResult = "";

    public void extractFiles(Context context, String filename) {
        try {
            // Matches names such as "classes.dex" or "CLASSES.DEX". Any status other than NO_VIRUS
            // counts as VIRUS_FOUND on this path.
            if (filename.endsWith("dex") || filename.endsWith("DEX")) {
                if (Scan(filename, 1).equalsIgnoreCase("NO_VIRUS")) {
                    scanResult = "NO_VIRUS";
                } else {
                    scanResult = "VIRUS_FOUND";
                }

            } else {
                // The DexFile's string form is passed on as the archive path to unpack.
                DexFile df = new DexFile(filename);
                // The path is relative and has the full filename appended. An input of "/x/a.apk"
                // therefore gives "data/data/com.peltario.mobilesecurity/extract_zip//x/a.apk",
                // resolved against the working directory.
                String outputpath = "data" + File.separator + "data" + File.separator + "com.peltario.mobilesecurity" + File.separator + "extract_zip" + File.separator + filename;
                File file = new File(outputpath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                try {
                    extractFilesFromAPK(df + "", outputpath, ".dex", context);
                } finally {
                    df.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh detector and database on every call before scanning.
     */
    public String scan(Context context, String filename, int scancon) {
        detector = new EicarDetector();
        database = new SQLiteDb(context);
        if (!filename.contains("com.peltario.mobilesecurity")) {
            extractFiles(context, filename);
        }

        return scanResult;
    }
}
