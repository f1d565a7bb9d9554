/*
 * Decodes, shrinks, rotates, saves and displays images. compressImage chains most of the helpers:
 * decodeBounds reads the size, scaleDimensions caps the longest side, calculateInSampleSize turns
 * that into a decode step, getExifRotation and rotateBitmap turn the picture upright, and
 * saveBitmap writes it as JPEG. loadImage sizes an ImageView with computeImageSize and hands the
 * file to Glide.
 */
package com.garsavan.app.session;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.ralverel.tools.util.DisplayUtil;
import com.garsavan.app.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：处理图片的工具类(图片压缩、缩放、旋转)
 */
public class ImageUtils {
    public static int maxSize = 1500;

    /**
     * Derives a decode step from the bounds already held in options; a result of 1 means decode at
     * full size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height /(float) reqHeight);
            // A 3000 high, 2000 wide image with a 1000 by 1000 request gives ratios 3 and 2, so
            // the step is 2.
            final int widthRatio = Math.round((float) width /(float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * 方法描述：获取图片的拍摄角度
     *
     * 图片通过相机拍摄之后，若摄影方向与预想不同，数据中就会记录Orientation的值，以用来旋转图片。
     *  Orientation = 1; 0度，左上角是原点
     *  Orientation = 6; 90度 右上角是原点
     *  Orientation = 3; 180度，右下角是原点
     *  Orientation = 8; 270度
     */
    public static int getExifRotation(String filePath) {
        // Starting at -1 lets a failed EXIF read fall through to the default case and return 0;
        // mirrored orientations also return 0.
        int orientation = -1;
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
            default:
                break;
        }
        return angle;
    }

    // 图片进行旋转
    public static Bitmap rotateBitmap(Bitmap input, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // createBitmap fits the output to the rotated bounds, so a 90 or 270 degree turn swaps
        // width and height.
        return Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap resultBitmap = null;
        if (null != bitmap) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // 计算缩放比例
            float scaleWidth = ((float) width / bitmapWidth);
            // Each axis scales on its own, so the aspect ratio changes unless both factors match;
            // a null bitmap returns null.
            float scaleHeight = ((float) height / bitmapHeight);

            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // 得到新的图片
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }

        return resultBitmap;
    }

    public static Bitmap createVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (bitmap == null) {
            return null;
        } else {
            // A non-positive width or height keeps the frame's own size, and OPTIONS_RECYCLE_INPUT
            // then recycles the full frame after cropping.
            if (width <= 0 || height <= 0) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
    }

    //计算图片大小
    private static ImageSize computeImageSize(Context context, int width, int height) {
        ImageSize imageSize = null;
        int maxWidth = (int) (0.45 * DisplayUtil.getScreenWidth(context));
        int minWidth = (int) (0.3 * DisplayUtil.getScreenWidth(context));

        if (width > 0 && height > 0) {
            int min;
            int v;
            if (width > height) {//宽图
                min = 1;
                v = height;
                height = width;
            } else {//高图
                min = 0;
                v = width;
            }

            //重新计算width/height（此时height为长边，v为短边）
            if (v < minWidth) {
                // With a 1000-pixel screen the box is 300 to 450: an 800 wide, 200 high image gets
                // scale 1.5 and a long side of 1200, which is over 450, so it clamps to 450 by
                // 300.
                float scale = (float) minWidth / v;
                if (height * scale > maxWidth) {//超过最大宽度
                    if (min == 0) {
                        width = minWidth;
                        height = maxWidth;
                    } else {
                        width = maxWidth;
                        height = minWidth;
                    }
                } else {
                    if (min == 0) {
                        width = minWidth;
                        height = (int) (height * scale);
                    } else {
                        width = (int) (height * scale);
                        height = minWidth;
                    }
                }
            } else if (height > maxWidth) {
                // On that screen a 600 wide, 800 high image scales by 0.5625 to 337 by 450.
                float scale = (float) maxWidth / height;
                if (v * scale < minWidth) {
                    if (min == 0) {
                        width = minWidth;
                        height = maxWidth;
                    } else {
                        width = maxWidth;
                        height = minWidth;
                    }
                } else {
                    if (min == 0) {
                        width = (int) (v * scale);
                        height = maxWidth;
                    } else {
                        width = maxWidth;
                        height = (int) (v * scale);
                    }
                }
            } else {
                if (min == 0) {
                    width = v;
                } else {
                    width = height;
                    height = v;
                }
            }

            imageSize = new ImageSize(width, height);
        } else {
            imageSize = new ImageSize(minWidth, minWidth);
        }

        return imageSize;
    }

    public static void loadImage(Context context, final ImageView imageView, final String path, int width, int height) {
        try {
            final ImageSize imageSize = computeImageSize(context, width, height);

            //设置ImageView宽高
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Sizing the view before the load starts reserves the computed space in the layout.
            params.width = imageSize.width;
            params.height = imageSize.height;
            imageView.setLayoutParams(params);

            //加载图片
            Glide.with(context.getApplicationContext()).load(new File(path)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ImageViewTarget<GlideDrawable>(imageView) {

                @Override
                public void setRequest(Request waterRequest) {
                    imageView.setTag(R.id.glide_tag_id, waterRequest);
                }

                @Override
                protected void setResource(GlideDrawable resource) {
                    imageView.setImageDrawable(resource);
                }

                @Override
                public Request getRequest() {
                    return (Request) imageView.getTag(R.id.glide_tag_id);
                }
            });
        } catch (Exception e) {
            // Failures such as a view without layout params are only printed, and no image is
            // loaded.
            e.printStackTrace();
        }
    }

    public static void insertImageToGallery(Context context, File file) {
        try {
            // A missing file only prints the error; the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    public static class ImageSize {
        public int width = 0;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int height = 0;
    }

    /**
     * 方法描述：图片压缩后保存本地
     *
     * @params outMaxSize : 输出图片的最大长度
     */
    public static String compressImage(Context context, String imagePath, String outPath, int outMaxSize, int compress) {
        // Returns the saved path, or null when decoding or saving fails; compress is the JPEG
        // quality from 0 to 100.
        BitmapFactory.Options options = decodeBounds(imagePath);

        // A 4000 by 3000 photo with outMaxSize 1000 targets 1000 by 750; both ratios are 4, so it
        // decodes at a quarter of each side.
        int[] inSampleDimens = scaleDimensions(new int[]{options.outWidth, options.outHeight},
                outMaxSize);
        options.inSampleSize = calculateInSampleSize(options, inSampleDimens[0], inSampleDimens[1]);
        options.inJustDecodeBounds = false;

        Bitmap compressBitmap = BitmapFactory.decodeFile(imagePath, options);
        // The picture is turned upright here because saveBitmap writes the JPEG without any EXIF
        // orientation.
        int angle = getExifRotation(imagePath);
        if (null != compressBitmap && angle > 0) {
            compressBitmap = rotateBitmap(compressBitmap, angle);
        }
        if (null == compressBitmap) {
            return null;
        }
        // Passing the bitmap's own size gives scale factors of 1.
        compressBitmap = scaleBitmap(compressBitmap, compressBitmap.getWidth(), compressBitmap.getHeight());

        //保存图片
        return saveBitmap(context, outPath, compressBitmap, compress);
    }

    public static int[] scaleDimensions(int[] dimens, int maxLength) {
        // One factor for both sides makes the longer side equal maxLength, truncated to int: 3000
        // by 1500 with a limit of 1500 gives 1500 by 750. Sizes already within bounds return the
        // same array.
        if (dimens[0] > maxLength || dimens[1] > maxLength) {
            double scalePercent =(double) maxLength / Math.max(dimens[0], dimens[1]);
            return new int[]{(int) (dimens[0] * scalePercent), (int) (dimens[1] * scalePercent)};
        } else {
            return dimens;
        }
    }

    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    //是否是GIF图片
    public static boolean isGif(String path) {
        // Checks the last four characters ignoring case; a path shorter than four characters gives
        // a negative offset, for which regionMatches returns false.
        return path.regionMatches(true, path.length() - 4, ".gif", 0, 4);
    }

    //保存图片
    public static String saveBitmap(Context context, String outPath, Bitmap bitmap, int compress) {
        String savePath = null;
        BufferedOutputStream bos = null;
        try {
            File imgFile = new File(outPath);
            // Missing parent folders and the file are created first; an existing file is
            // overwritten.
            if (!imgFile.exists()) {
                File parentFile = imgFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                imgFile.createNewFile();
            }
            bos = new BufferedOutputStream(new FileOutputStream(imgFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress, bos);
            bos.flush();
            bos.close();

            // Set only after a full write, so an IOException leaves the result null.
            savePath = imgFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return savePath;
    }
}
