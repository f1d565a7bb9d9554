/*
 * A parcelable pair of an image path and a compress flag; the picker returns a list of these in
 * its result Intent.
 */
package com.ralverel.imagepicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked image: its file path, and the picker's compress setting at the time it was picked.
 */
public class ImageItem implements Parcelable {

    public String path;
    public boolean iscompress;

    public ImageItem(String path, boolean iscompress) {
        this.path = path;
        this.iscompress = iscompress;
    }

    protected ImageItem(Parcel in) {
        path = in.readString();
        // The read order must match writeToParcel: the string first, then one byte, where nonzero
        // means true.
        iscompress = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (iscompress ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
