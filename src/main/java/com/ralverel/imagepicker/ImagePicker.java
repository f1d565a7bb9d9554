package com.ralverel.imagepicker;

import com.ralverel.imagepicker.loader.ImageLoader;

/**
 * Settings of the image picker (ui.ImageGridActivity), shared by all who start it. The picker
 * returns result code RESULT_CODE_ITEMS with the picked ImageItems under EXTRA_RESULT_ITEMS.
 */
public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private int selectLimit = 9;
    private boolean crop;
    private boolean isCompress;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Whether the grid starts with a cell that takes a photo.
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /**
     * How many images may be picked; 1 returns the first image tapped.
     */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isCrop() {
        return crop;
    }

    /**
     * Whether a single picked image (select limit 1) goes through the system's crop screen first.
     */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isCompress() {
        return isCompress;
    }

    /**
     * Carried on each picked ImageItem as iscompress.
     */
    public void setIsCompress(boolean isCompress) {
        this.isCompress = isCompress;
    }
}
