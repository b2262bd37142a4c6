package com.peltario.mobilesecurity.model;

/**
 * A row of the SD card browser: name, size in KB, date text and whether it is a file.
 */
public class ExternalFragModel {

    private String ext_folder_name;
    private long ext_folder_size;
    private String ext_folder_date;
    private boolean isfile;

    public ExternalFragModel(String ext_folder_name, long ext_folder_size, String ext_folder_date, boolean isfile) {
        this.ext_folder_name = ext_folder_name;
        this.ext_folder_size = ext_folder_size;
        this.ext_folder_date = ext_folder_date;
        this.isfile = isfile;
    }

    public String getExt_folder_name() {
        return ext_folder_name;
    }

    public long getExt_folder_size() {
        return ext_folder_size;
    }

    public String getExt_folder_date() {
        return ext_folder_date;
    }

    public boolean isfile() {
        return isfile;
    }
}
