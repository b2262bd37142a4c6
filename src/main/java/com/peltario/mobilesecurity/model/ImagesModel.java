package com.peltario.mobilesecurity.model;

/**
 * One image counted by the space analyser, with the running total of image sizes in bytes.
 */
public class ImagesModel {

    private int id;
    private long size;

    public ImagesModel(int id, long size) {
        this.id = id;
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
