/*
 * Callback contract that hands back a list of grouped directories of files.
 */
package com.peltario.mobilesecurity.photovault;

import java.util.List;

public interface FilterResultCallback<T extends BaseFile> {
    void onResult(List<Directory<T>> directories);
}
