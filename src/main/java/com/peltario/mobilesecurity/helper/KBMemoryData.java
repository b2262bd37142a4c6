/*
 * Reads total and available space for a mount path through StatFs and turns it into display
 * strings. Each method multiplies block size by the block count or the available block count and
 * divides by 1024 to get KB. It then either picks a unit from the size or returns a bare number in
 * MB. formatSize instead works on a raw byte count and adds thousands separators.
 */
package com.peltario.mobilesecurity.helper;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class KBMemoryData {

    public static String getTotalInternalMemorySize(String path) {

        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = blockSize * stat.getBlockCount();
        // Integer division leaves whole KB, which the thresholds below treat as units: 67108864 KB
        // / 1048576 = 64, which is above 1, so the result is "64 GB".
        long totalSpace = totalBlocks / 1024;

        double dividerKB = 1024;
        double dividerMB = 1048576;
        double dividerGB = 1073741824;

        DecimalFormat df = new DecimalFormat("#.##");

        // Only a quotient strictly above 1 takes the larger unit, so exactly 1048576 KB reports
        // "1024 MB".
        if ((totalSpace / dividerGB) > 1) {
            return df.format(totalSpace / dividerGB) + " TB";
        } else if ((totalSpace / dividerMB) > 1) {

            return df.format(totalSpace / dividerMB) + " GB";
        } else {
            return df.format(totalSpace / dividerKB) + " MB";
        }
    }

    public static String getFreeInternalSpace(String path) {

        StatFs statFsInternal = new StatFs(path);
        long sizeInternalSpace;

        long internalFreeBlocks = (long) statFsInternal.getAvailableBlocks();
        long internalBlockSize = (long) statFsInternal.getBlockSize();

        // The product is formed in long and floored to KB; dividing by 1024 below returns MB with
        // no unit appended.
        sizeInternalSpace = internalFreeBlocks * internalBlockSize / 1024;

        double dividerKB = 1024;

        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(sizeInternalSpace / dividerKB);
    }

    public static String getAvailableInternalMemorySize(String path) {

        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = (long) stat.getAvailableBlocks();
        long availableSpace = (availableBlocks * blockSize) / 1024;

        double dividerKB = 1024;
        double dividerMB = 1048576;
        double dividerGB = 1073741824;

        DecimalFormat df = new DecimalFormat("#.##");

        if ((availableSpace / dividerGB) > 1) {
            return df.format(availableSpace / dividerGB) + " TB";
        } else if ((availableSpace / dividerMB) > 1) {

            return df.format(availableSpace / dividerMB) + " GB";
        } else {
            return df.format(availableSpace / dividerKB) + " MB";
        }
    }

    public static boolean externalMemoryAvailable() {
        // True only when primary external storage reports the mounted state; the separate
        // read-only mounted state does not count.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getTotalExternalMemorySize(String path) {

        File file = new File(path);
        StatFs stat = new StatFs(file.toString());
        long blockSize, totalBlocks;

        blockSize = (long) stat.getBlockSize();
        totalBlocks = (long) stat.getBlockCount();

        long totalSpace = (blockSize * totalBlocks) / 1024;

        double dividerKB = 1024;
        double dividerMB = 1048576;
        double dividerGB = 1073741824;

        DecimalFormat df = new DecimalFormat("#.##");

        if ((totalSpace / dividerGB) > 1) {
            return df.format(totalSpace / dividerGB) + " TB";
        } else if ((totalSpace / dividerMB) > 1) {

            return df.format(totalSpace / dividerMB) + " GB";
        } else {
            return df.format(totalSpace / dividerKB) + " MB";

        }

    }

    public static String getAvailableExternalMemorySize(String path) {
        File file = new File(path);
        StatFs stat = new StatFs(file.toString());
        long blockSize = stat.getBlockSize();
        long availableBlocks = (long) stat.getAvailableBlocks();
        // Uses the same KB-based unit choice as getAvailableInternalMemorySize, applied to the
        // given external path.
        long availableSpace = (availableBlocks * blockSize) / 1024;

        double dividerKB = 1024;
        double dividerMB = 1048576;
        double dividerGB = 1073741824;

        DecimalFormat df = new DecimalFormat("#.##");

        if ((availableSpace / dividerGB) > 1) {
            return df.format(availableSpace / dividerGB) + " TB";
        } else if ((availableSpace / dividerMB) > 1) {

            return df.format(availableSpace / dividerMB) + " GB";
        } else {
            return df.format(availableSpace / dividerKB) + " MB";

        }
    }

    public static String formatSize(long size) {
        String suffix = null;
        // Divides by 1024 up to three times with integer division; 1500 bytes gives "1KB" and 999
        // gives "999" with no suffix.
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
            // Reached with a large value only after the MB step, since otherwise size is already
            // under 1024: 1,500,000,000,000 bytes falls to 1464843750, then 1430511, then 1396,
            // giving "1,396GB".
            if (size >= 1024) {
                suffix = "GB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Inserts a comma every three digits counting from the right, so 1396 becomes 1,396.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public static String getFreeExternalSpace(String path) {
        File file = new File(path);
        StatFs stat = new StatFs(file.toString());

        long blockSize = (long) stat.getBlockSize();
        long availableBlocks = (long) stat.getAvailableBlocks();
        double sizeExternalSpace;

        // The long product is floored to KB before the final division by 1024.0, which keeps a
        // fractional MB value for the two-decimal format.
        sizeExternalSpace = (availableBlocks * blockSize) / 1024 / 1024.0;

        DecimalFormat df = new DecimalFormat("#.##");

        return df.format(sizeExternalSpace);
    }

    public static String getTotalExternalSpace(String path) {
        File file = new File(path);
        StatFs stat = new StatFs(file.toString());

        long blockSize = (long) stat.getBlockSize();
        long totalBlocks = (long) stat.getBlockCount();

        double sizeTotalSpace = (blockSize * totalBlocks) / 1024 / 1024.0;

        DecimalFormat df = new DecimalFormat("#.##");

        return df.format(sizeTotalSpace);
    }

    public static String getTotalInternalSpace(String path) {
        StatFs statFsTotal = new StatFs(path);

        long totalBlocks = (long) statFsTotal.getBlockCount();
        long blockSize = (long) statFsTotal.getBlockSize();
        // Performs the same MB computation as getTotalExternalSpace: the integer division comes
        // first, then the division by 1024.0.
        double sizeTotalSpace = blockSize * totalBlocks / 1024 / 1024.0;
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(sizeTotalSpace);
    }

}
