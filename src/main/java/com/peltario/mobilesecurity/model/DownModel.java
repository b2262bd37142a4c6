package com.peltario.mobilesecurity.model;

import java.io.File;

/**
 * An entry of the Downloads folder: either a counted entry holding the running total of sizes in
 * bytes, or a row of the downloads list with its name, date and size texts and the file itself.
 */
public class DownModel {

    private long downloadall_size;
    private String download_name;
    private String download_date;
    private String downSize;
    private File filePath;

    public DownModel(long downloadall_size) {
        this.downloadall_size = downloadall_size;
    }

    public DownModel(String download_name, String download_date, String downSize, File filePath) {
        this.download_name = download_name;
        this.download_date = download_date;
        this.downSize = downSize;
        this.filePath = filePath;
    }

    public long getDownloadall_size() {
        return downloadall_size;
    }

    public String getDownload_name() {
        return download_name;
    }

    public String getDownload_date() {
        return download_date;
    }

    public String getDownSize() {
        return downSize;
    }

    public File getFilePath() {
        return filePath;
    }
}
