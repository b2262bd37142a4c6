package com.peltario.mobilesecurity.database;

import com.peltario.mobilesecurity.EicarDetector.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the scanners; endsWithAny and isFileReadable come from EicarDetector.FileUtils.
 */
public class Util extends FileUtils {

    /** Time of a report row, e.g. "18-12-2026 12:30:05". */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** Date of the last scan, e.g. "18 Dec 2026". */
    public static String getCurrentDateTime2() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date());
    }
}
