package com.peltario.mobilesecurity.photovault;

import java.util.ArrayList;
import java.util.List;

/** A folder (MediaStore bucket) of the picker and its files. */
public class Directory<T extends BaseFile> {
    private final String name;
    private final List<T> files = new ArrayList<>();

    public Directory(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public List<T> getFiles() { return files; }
}
