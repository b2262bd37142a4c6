package com.peltario.mobilesecurity.photovault;

import java.util.ArrayList;
import java.util.List;

/** A folder (MediaStore bucket) of the picker and its files. */
public class Directory<T extends BaseFile> {
    private String id;
    private String name;
    private final List<T> files = new ArrayList<>();

    public Directory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public List<T> getFiles() { return files; }
}
