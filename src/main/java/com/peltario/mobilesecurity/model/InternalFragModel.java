package com.peltario.mobilesecurity.model;

/**
 * A row of the internal storage browser: name, size in KB, date text and whether it is a file.
 */
public class InternalFragModel {

    private String int_folder_name;
    private long int_folder_size;
    private String int_folder_date;
    private boolean isfile;

    public InternalFragModel(String int_folder_name, long int_folder_size, String int_folder_date, boolean isfile) {
        this.int_folder_name = int_folder_name;
        this.int_folder_size = int_folder_size;
        this.int_folder_date = int_folder_date;
        this.isfile = isfile;
    }

    public String getInt_folder_name() {
        return int_folder_name;
    }

    public long getInt_folder_size() {
        return int_folder_size;
    }

    public String getInt_folder_date() {
        return int_folder_date;
    }

    public boolean isfile() {
        return isfile;
    }
}
