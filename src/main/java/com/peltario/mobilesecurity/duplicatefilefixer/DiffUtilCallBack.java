/*
 * Lets RecyclerView's DiffUtil compare an old and a new list of MyFile rows. Rows are the same
 * item when their paths match ignoring case. Contents count as unchanged when path, name, size
 * text and selection all match; otherwise getChangePayload returns only the changed fields in a
 * Bundle for a partial rebind.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;

public class DiffUtilCallBack extends DiffUtil.Callback {

    private ArrayList<MyFile> oldList;
    private ArrayList<MyFile> newList;

    /**
     * The new list comes first and the old list second.
     */
    public DiffUtilCallBack(ArrayList<MyFile> newList, ArrayList<MyFile> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so diffing against null yields only insertions or only
        // removals.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Case is ignored here but not in areContentsTheSame, so "/a/X.jpg" against "/a/x.jpg" is
        // the same item with changed contents, and getChangePayload then includes a filePath entry
        // carrying the new path.
        return (newList.get(newItemPosition).getFilePath().equalsIgnoreCase(oldList.get(oldItemPosition).getFilePath()));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        MyFile oObject = oldList.get(oldItemPosition);
        MyFile nObject = newList.get(newItemPosition);
        // Size is compared in its string form; type, MD5, fileSize1 and the original flag are not
        // part of this check.
        return (oObject.getFilePath().equals(nObject.getFilePath()) && oObject.getFileName().equals(nObject.getFileName()) && oObject.getFileSize().equals(nObject.getFileSize()) && oObject.isSelected() == nObject.isSelected());
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        MyFile oObject = oldList.get(oldItemPosition);
        MyFile nObject = newList.get(newItemPosition);
        // Each field that differs is stored under its own key with the new value; keys for
        // unchanged fields are absent.
        Bundle diff = new Bundle();

        //if it returns false - then something got change in an object
        if (!oObject.getFileName().equals(nObject.getFileName())) {
            diff.putString("fileName", nObject.getFileName());
        }
        if (!oObject.getFileType().equals(nObject.getFileType())) {
            diff.putString("fileType", nObject.getFileType());
        }
        if (!oObject.getFileSize().equals(nObject.getFileSize())) {
            diff.putString("fileSize", nObject.getFileSize());
        }
        if (!oObject.getFilePath().equals(nObject.getFilePath())) {
            diff.putString("filePath", nObject.getFilePath());
        }
        if (!oObject.getFileMD5().equals(nObject.getFileMD5())) {
            diff.putString("fileMD5", nObject.getFileMD5());
        }
        if (oObject.getFileSize1() != nObject.getFileSize1()) {
            diff.putLong("fileSize1", nObject.getFileSize1());
        }
        if (oObject.isSelected() != nObject.isSelected()) {
            diff.putBoolean("isSelected", nObject.isSelected());
        }
        if (oObject.isOriginal() != nObject.isOriginal()) {
            diff.putBoolean("isOriginal", nObject.isOriginal());
        }
        // A null return means no compared field differed, so the adapter receives no payload for
        // this row.
        if (diff.size() > 0) return diff;
        return null;
    }
}
