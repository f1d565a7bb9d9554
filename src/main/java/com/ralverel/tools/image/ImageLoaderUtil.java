package com.ralverel.tools.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageLoader under the name some callers use.
 */
public class ImageLoaderUtil {

    public static void loadImage(String url, Context context, ImageView view, int placeholder) {
        ImageLoader.loadImage(url, context, view, placeholder);
    }
}
