package com.ralverel.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Shows a local image file in the picker's grid.
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
