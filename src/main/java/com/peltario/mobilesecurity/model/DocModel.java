package com.peltario.mobilesecurity.model;

/**
 * A row of the documents list: the file's path, date and size texts.
 */
public class DocModel {

    private String filename;
    private String datetime;
    private String docSize;

    public DocModel(String filename, String datetime, String docSize) {
        this.filename = filename;
        this.datetime = datetime;
        this.docSize = docSize;
    }

    public String getFilename() {
        return filename;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDocSize() {
        return docSize;
    }
}
