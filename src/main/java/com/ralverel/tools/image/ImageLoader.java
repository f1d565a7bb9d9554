/*
 * Every public method, whatever its name (load, loadImage, display, displayImage), funnels into
 * show with a String, a File or a drawable resource id plus a cache flag, which is true wherever
 * no flag is passed. show builds one Glide request for that model, adds the placeholder as both
 * the loading and the error image when it is non-zero, picks the caching, and starts the load into
 * the view. Only String and File models have overloads that take a cache flag; resource ids are
 * always cached.
 */
package com.ralverel.tools.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * Loads an image (a URL or path, a File or a drawable resource) into an ImageView with Glide,
 * showing placeholder (0: none) while loading and when loading fails. The four-argument forms
 * cache; with cache false the image is always read again (e.g. QR codes, which the server may
 * renew under the same URL).
 */
public class ImageLoader {

    /**
     * The four-argument form of each method passes true for cache.
     */
    public static void load(String url, Context context, ImageView view, int placeholder) {
        show(url, context, view, placeholder, true);
    }

    public static void load(String url, Context context, ImageView view, int placeholder, boolean cache) {
        show(url, context, view, placeholder, cache);
    }

    public static void load(int resId, Context context, ImageView view, int placeholder) {
        show(resId, context, view, placeholder, true);
    }

    public static void load(File file, Context context, ImageView view, int placeholder) {
        show(file, context, view, placeholder, true);
    }

    public static void load(File file, Context context, ImageView view, int placeholder, boolean cache) {
        show(file, context, view, placeholder, cache);
    }

    public static void loadImage(String url, Context context, ImageView view, int placeholder) {
        show(url, context, view, placeholder, true);
    }

    public static void loadImage(String url, Context context, ImageView view, int placeholder, boolean cache) {
        show(url, context, view, placeholder, cache);
    }

    public static void loadImage(File file, Context context, ImageView view, int placeholder) {
        show(file, context, view, placeholder, true);
    }

    public static void display(String url, Context context, ImageView view, int placeholder) {
        show(url, context, view, placeholder, true);
    }

    public static void display(int resId, Context context, ImageView view, int placeholder) {
        show(resId, context, view, placeholder, true);
    }

    public static void display(File file, Context context, ImageView view, int placeholder) {
        show(file, context, view, placeholder, true);
    }

    public static void display(File file, Context context, ImageView view, int placeholder, boolean cache) {
        show(file, context, view, placeholder, cache);
    }

    public static void displayImage(String url, Context context, ImageView view, int placeholder) {
        show(url, context, view, placeholder, true);
    }

    public static void displayImage(File file, Context context, ImageView view, int placeholder) {
        show(file, context, view, placeholder, true);
    }

    private static void show(Object model, Context context, ImageView view, int placeholder, boolean cache) {
        DrawableRequestBuilder<?> request;
        // The model's runtime type picks the Glide overload; anything other than an Integer or a
        // File is treated as a String.
        if (model instanceof Integer) {
            request = Glide.with(context).load((Integer) model);
        } else if (model instanceof File) {
            request = Glide.with(context).load((File) model);
        } else {
            request = Glide.with(context).load((String) model);
        }
        // Zero means no placeholder at all; any other id is shown while loading and again if
        // loading fails.
        if (placeholder != 0) {
            request = request.placeholder(placeholder).error(placeholder);
        }
        // With caching, Glide keeps both the source and the transformed image on disk; without it,
        // both memory and disk caches are bypassed, so every call reads the image anew.
        if (cache) {
            request = request.diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        // Glide.with(context) ties the request to that context's lifecycle, and into starts it,
        // replacing any earlier request on the same view.
        request.into(view);
    }
}
