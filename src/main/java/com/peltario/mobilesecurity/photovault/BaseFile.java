/*
 * A plain mutable bean filled column by column from a MediaStore cursor, for example through the
 * ImageFile subclass in ImagePickActivity. isSelected is not set from the query.
 */
package com.peltario.mobilesecurity.photovault;

/** A media file of the picker: one MediaStore row. */
public class BaseFile {
    private long id;
    private String name;
    private String path;
    private long size;
    /**
     * ImagePickActivity groups files into folders by this id rather than by name, so two folders
     * with the same name stay separate.
     */
    private String bucketId;
    private String bucketName;
    /**
     * Holds DATE_ADDED as read, which the media store keeps in seconds, not milliseconds.
     */
    private long date;
    private boolean isSelected;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public long getSize() { return size; }

    public void setSize(long size) { this.size = size; }

    public String getBucketId() { return bucketId; }

    public void setBucketId(String bucketId) { this.bucketId = bucketId; }

    public String getBucketName() { return bucketName; }

    public void setBucketName(String bucketName) { this.bucketName = bucketName; }

    public long getDate() { return date; }

    public void setDate(long date) { this.date = date; }

    public boolean isSelected() { return isSelected; }

    public void setSelected(boolean selected) { isSelected = selected; }
}
