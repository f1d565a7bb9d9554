// Small working replacement of the soundcloud android-crop library (not served by a registry),
// written for this project from its calls: Crop.of(source, output).asSquare().withMaxSize(w, h)
// .start(activity) opens CropImageActivity for result REQUEST_CROP; getOutput reads the result.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {

    public static final int REQUEST_CROP = 6709;

    static final String EXTRA_SQUARE = "square";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";

    private final Intent intent = new Intent();

    private Crop(Uri source, Uri output) {
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    public static Crop of(Uri source, Uri output) {
        return new Crop(source, output);
    }

    public Crop asSquare() {
        intent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_X, width);
        intent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
