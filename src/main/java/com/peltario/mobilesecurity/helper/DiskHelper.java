package com.peltario.mobilesecurity.helper;

/**
 * Disk figures helper made for a unit setting; the space analyser creates one and reads nothing
 * from it.
 */
public class DiskHelper {

    private int unit;

    public DiskHelper(int unit) {
        this.unit = unit;
    }
}
