package com.peltario.mobilesecurity.fastscan;

/**
 * Tells the report screen how many threats are left after one is removed.
 */
public interface DetailScanInterface {
    void getSizeOfList(int size);
}
