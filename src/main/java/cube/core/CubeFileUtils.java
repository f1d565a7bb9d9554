/*
 * Image and file helpers for messages. They scale bitmaps so the longer side fits a limit, write
 * JPEG copies, and find a message's local file by its unique code in directories from
 * CubeSettings. compressImageFile chains them: it decodes the image at a reduced sample size
 * derived with scaleSize, shrinks it further with resizeBitmap when needed, and writes a JPEG into
 * the thumbnail directory.
 */
package cube.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cube.service.message.MessageType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CubeFileUtils {

    /**
     * Threshold of 100 MiB, 104857600 bytes, used by needsCompression.
     */
    private static int MAX_FILE_BYTES = 100 * 1024 * 1024;

    /**
     * Scales so neither side exceeds width while keeping the aspect ratio: 2000x1000 with width
     * 500 gives 500x250. A bitmap already within the limit still goes through resizeBitmap at
     * scale 1. Returns null for a null bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int maxBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        Bitmap result = null;

        if (null == bitmap) {
            return result;
        }

        int[] size = new int[]{bitmap.getWidth(), bitmap.getHeight()};
        size = scaleSize(size, width);
        result = resizeBitmap(bitmap, size[0], size[1]);
        return result;
    }

    /**
     * Looks first in the directory for the message type, then falls back to the thumbnail
     * directory for any type. Returns null for a null uniqueCode or when neither place has the
     * file.
     */
    public static File findMessageFile(MessageType messageType, String uniqueCode) {
        if (null != uniqueCode) {
            if (messageType == MessageType.VoiceClip) {
                File voiceFile = new File(CubeSettings.getVoicePath(), uniqueCode);
                if (null != voiceFile && voiceFile.exists()) {
                    return voiceFile;
                }
            } else if (messageType == MessageType.Image) {
                File imageFile = new File(CubeSettings.getImagePath(), uniqueCode);
                if (null != imageFile && imageFile.exists()) {
                    return imageFile;
                }
            } else if (messageType == MessageType.File) {
                File file = new File(CubeSettings.getFilePath(), uniqueCode);
                if (null != file && file.exists()) {
                    return file;
                }
            } else if (messageType == MessageType.VideoClip) {
                File videoFile = new File(CubeSettings.getVideoPath(), uniqueCode);
                if (null != videoFile && videoFile.exists()) {
                    return videoFile;
                }
            } else if (messageType == MessageType.Whiteboard) {
                File whiteboardFile = new File(CubeSettings.getWhiteboardPath(), uniqueCode);
                if (null != whiteboardFile && whiteboardFile.exists()) {
                    return whiteboardFile;
                }
            }

            File cache = new File(CubeSettings.getThumbPath(), uniqueCode);

            return (null != cache && cache.exists()) ? cache : null;
        }
        return null;
    }

    /**
     * True for a null or missing file as well as one over 100 MiB.
     */
    public static boolean needsCompression(File file) {
        return null == file || !file.exists() || file.length() > MAX_FILE_BYTES;
    }

    /**
     * Returns the JPEG written to the thumbnail directory, or null for a null file, an image that
     * cannot be decoded, or any exception.
     */
    public static File compressImageFile(File file, int maxSideLength, int quality) {
        if (null != file) {

            try {
                BitmapFactory.Options options = null;

                options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, without allocating pixels.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                int[] size = scaleSize(new int[] { options.outWidth, options.outHeight }, maxSideLength);

                // The sample is the integer ratio of the longest sides: 4000x3000 with limit 1000
                // gives size 1000x750 and sample 4. The decoder may round the sample down to a
                // power of two, so 3000x2000 with sample 3 can decode at 1500x1000; the resize
                // step below then brings it to 1000x666.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight)
                        / Math.max(1, Math.max(size[0], size[1])));
                options.outWidth = size[0];
                options.outHeight = size[1];

                options.inJustDecodeBounds = false;

                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                if (null != bmp && (bmp.getWidth() > size[0] || bmp.getHeight() > size[1])) {
                    bmp = resizeBitmap(bmp, size[0], size[1]);
                }

                if (null != bmp) {
                    // The substring keeps its leading separator, so /x/pic.png becomes pic.png in
                    // the thumbnail directory. The output is JPEG whatever the source format, and
                    // an existing file with that name is overwritten.
                    File thumbnailFile = new File(CubeSettings.getThumbPath(),
                            file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator)));

                    File thumbnailDir = thumbnailFile.getParentFile();
                    if (null != thumbnailDir && !thumbnailDir.exists()) {
                        thumbnailDir.mkdirs();
                    }

                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(thumbnailFile));

                    try {
                        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
                        out.flush();
                    } finally {
                        out.close();
                    }

                    return thumbnailFile;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    /**
     * Looks only in the thumbnail directory and returns null when the file is absent.
     */
    public static File findCacheFile(String uniqueCode) {
        File file = new File(CubeSettings.getThumbPath(), uniqueCode);
        return (file.exists()) ? file : null;
    }

    public static File findFile(String folder, String fileName) {
        if(folder != null)
        {
            // folder is appended to the path string as it is, so the separator between them must
            // come from one of the two strings.
            File file = new File(CubeSettings.getFileYunPath()+folder,fileName);
            if(file.exists())
            {
                return file;
            }
        }else  {
            File file = new File(CubeSettings.getFileYunPath(),fileName);
            if(file.exists())
            {
                return file;
            }
       }

        return null;
    }


    /**
     * Scales both sides by sideLength over the longer side and truncates: 1920x1080 with 1280
     * gives 1280x720. When both sides are within the limit, the same array comes back, not a copy.
     */
    public static int[] scaleSize(int[] size, int sideLength) {
        if (size[0] > sideLength || size[1] > sideLength) {

            double ratio = (double) sideLength / (double) Math.max(size[0], size[1]);

            int w = (int) (ratio * (double) size[0]);
            int h = (int) (ratio * (double) size[1]);

            size = new int[] {w, h};
        }

        return size;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int desWidth, int desHeight) {
        Bitmap resizedBitmap = null;

        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Matrix matrix = new Matrix();
            // The x and y factors are separate, so the result is exactly desWidth x desHeight even
            // when that changes the aspect ratio. The filter flag gives smoother scaling.
            matrix.postScale((float) desWidth / width, (float) desHeight / height);

            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        return resizedBitmap;
    }

    public static void saveBitmap(String filePath, Bitmap bitmap, int quality) throws Exception {
        if (null != bitmap) {
            // The parent directory is made from the text before the last separator, and a path
            // without one makes substring(0, -1) throw. Exceptions reach the caller, and once the
            // stream is open it is closed even if compress fails.
            File file = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));

            if (!file.exists()) {
                file.mkdirs();
            }

            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(filePath));

            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        }
    }
}
