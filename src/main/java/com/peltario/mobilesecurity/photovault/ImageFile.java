/*
 * Image entry that can be passed between Android components as a Parcel. It adds an orientation
 * value to the fields inherited from BaseFile. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order and with the same types.
 */
package com.peltario.mobilesecurity.photovault;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageFile extends BaseFile implements Parcelable {
    public static final Creator<ImageFile> CREATOR = new Creator<ImageFile>() {
        @Override
        public ImageFile createFromParcel(Parcel source) {
            // Reads back fields in exactly the order writeToParcel wrote them; any reordering on
            // either side shifts every later value.
            ImageFile imageFile = new ImageFile();
            imageFile.setId(source.readLong());
            imageFile.setName(source.readString());
            imageFile.setPath(source.readString());
            imageFile.setSize(source.readLong());
            imageFile.setBucketId(source.readString());
            imageFile.setBucketName(source.readString());
            imageFile.setDate(source.readLong());
            // The selected flag travels as one byte, 1 for true and 0 for false, and any nonzero
            // byte reads back as true.
            imageFile.setSelected(source.readByte() != 0);
            imageFile.setOrientation(source.readInt());
            return imageFile;
        }

        @Override
        public ImageFile[] newArray(int size) {
            return new ImageFile[size];
        }
    };
    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeString(getPath());
        dest.writeLong(getSize());
        dest.writeString(getBucketId());
        dest.writeString(getBucketName());
        dest.writeLong(getDate());
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeInt(getOrientation());
    }
}
