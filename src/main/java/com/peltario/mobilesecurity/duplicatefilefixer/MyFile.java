/*
 * Holds one scanned file: name, type (one of the Constant type strings), size as display text,
 * path, MD5 and size in bytes, plus selected and original flags. Two static comparators order
 * lists by name ignoring case, or by byte size with the largest first.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import java.util.Comparator;

/** A file found by the duplicate scan. */
public class MyFile {

    private String fileName;
    private String fileType;
    /**
     * Display text only; fileSize1 is the byte count used for sorting and for
     * Constant.FILE_TOTAL_SIZE.
     */
    private String fileSize;
    private String filePath;
    private String fileMD5;
    private long fileSize1;
    private boolean selected;
    private boolean original;

    public static final Comparator<MyFile> MyFileName = new Comparator<MyFile>() {
        @Override
        public int compare(MyFile f1, MyFile f2) {
            // Throws NullPointerException if either file name is null.
            return f1.getFileName().compareToIgnoreCase(f2.getFileName());
        }
    };

    // largest first
    public static final Comparator<MyFile> MyFileSize = new Comparator<MyFile>() {
        @Override
        public int compare(MyFile f1, MyFile f2) {
            // Arguments are reversed for descending order; Long.compare avoids the overflow a
            // subtraction could give.
            return Long.compare(f2.getFileSize1(), f1.getFileSize1());
        }
    };

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getFileType() { return fileType; }

    public void setFileType(String fileType) { this.fileType = fileType; }

    public String getFileSize() { return fileSize; }

    public void setFileSize(String fileSize) { this.fileSize = fileSize; }

    public String getFilePath() { return filePath; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public String getFileMD5() { return fileMD5; }

    public void setFileMD5(String fileMD5) { this.fileMD5 = fileMD5; }

    public long getFileSize1() { return fileSize1; }

    public void setFileSize1(long fileSize1) { this.fileSize1 = fileSize1; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public boolean isOriginal() { return original; }

    public void setOriginal(boolean original) { this.original = original; }
}
