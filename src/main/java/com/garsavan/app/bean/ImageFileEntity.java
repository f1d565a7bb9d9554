/*
 * Holds a URL string, an Android Uri and a File for an image, any of which may be null; the
 * no-argument constructor leaves all three null and the three-argument one sets them together.
 */
package com.garsavan.app.bean;

import android.net.Uri;

import java.io.File;

public class ImageFileEntity {
    private String imageUrl;
    private Uri imageUri;
    private File imageFile;

    public ImageFileEntity() {
    }

    public ImageFileEntity(String imageUrl, Uri imageUri, File imageFile) {
        this.imageUrl = imageUrl;
        this.imageUri = imageUri;
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
