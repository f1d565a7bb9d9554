/*
 * Records MP4 video clips from a device camera while showing its preview in a TextureView, keeping
 * all state in static fields so only one preview and one recording exist at a time. createPreview
 * builds the view and hooks PreviewSurfaceListener, whose surface callback stores the
 * SurfaceTexture and opens the camera. startRecording then reopens the camera on that texture,
 * hands it to a MediaRecorder and starts a one-second Timer. stopRecordingTo, or the timer at its
 * limit, frees recorder and camera through the synchronized releaseAll, and stopRecordingTo wraps
 * the file in a VideoClipMessage. Size helpers pick a preview size whose aspect matches the
 * screen.
 */
package cube.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.media.VideoRecordListener;
import cube.service.message.VideoClipMessage;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreviewRecorder {

    private static final String LOG_TAG = "fldyvideorecord";

    private static final int MAX_PREVIEW_PIXELS = 640 * 120;

    /** 默认宽高比 */
    private static final float DEFAULT_RATIO = 1.5f;

    private static final float MIN_ZOOM = 0.f;

    /** 可容忍的比例公差 */
    private static final double ASPECT_TOLERANCE = 0.15;

    /** 预览比例 */
    private static float previewRatio = -1;

    /** 视频宽度 */
    private static int videoWidth = 320;

    /** 视频高度 */
    private static int videoHeight = 240;

    /** 预览区 */
    private static TextureView previewView = null;

    /** 预览是否可用 */
    private static boolean previewEnabled = true;

    /** 预览 Surface */
    private static SurfaceTexture surfaceTexture = null;

    /**
     * Non-null from startRecorder until releaseRecorder, which sets it to null even when release
     * throws.
     */
    private static MediaRecorder recorder = null;

    /**
     * Unlocked at the end of openCamera so MediaRecorder can use it; releaseCamera locks it again
     * before releasing it.
     */
    private static Camera camera = null;

    /** 最长录制时长，秒，默认值 3 分钟 */
    private static int maxSeconds = 3 * 60;

    /** 定时器，录制录像 */
    private static Timer durationTimer = null;

    /**
     * Counted up by the Timer thread and read by stopRecordingTo on the caller's thread, hence
     * volatile; startRecording and startDurationTimer both reset it to 0.
     */
    private static volatile int recordedSeconds = 0;

    private static VideoRecordListener listener = null;

    private static Context context = null;

    /**
     * Set by startRecording to a file in the video directory named after the current time in
     * milliseconds.
     */
    private static File outputFile = null;

    /** 最近一次录制生成的消息 */
    private static VideoClipMessage clipMessage = null;

    /**
     * createPreview accepts only 0 or 1; switchCamera stores whatever it is given.
     */
    private static int cameraId = 0;

    /**
     * Shared comparator that sorts camera sizes by ascending width.
     */
    private static SizeComparator sizeComparator = new SizeComparator();

    /**
     * Returns null without creating a view when external storage is not mounted or cameraId is
     * neither 0 nor 1. An existing preview triggers discardRecording first, which stops any
     * recording, deletes its file and notifies the old listener. The camera is not opened here but
     * later in onSurfaceTextureAvailable, once the new view has a surface.
     */
    protected static View createPreview(Context context, int cameraId) {
        boolean isSDcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   // 判断sdcard是否存在
        if (!isSDcardExist) {
            return null;
        }

        // 非法的摄像头 ID。
        if (cameraId != 0 && cameraId != 1) {
            return null;
        }

        // 释放资源。
        if (previewView != null) {
            discardRecording();
        }

        CameraPreviewRecorder.context = context;
        CameraPreviewRecorder.cameraId = cameraId;

        // 自定义 TextureView并动态生成。
        CameraPreviewRecorder.previewView = new TextureView(CameraPreviewRecorder.context);
        if (CameraPreviewRecorder.previewView != null) {
            CameraPreviewRecorder.previewView.setSurfaceTextureListener(new PreviewSurfaceListener());
        }

        return CameraPreviewRecorder.previewView;
    }

    /**
     * 开始录制录像。
     *
     * @return 是否成功开启录像
     */
    protected static boolean startRecording(VideoRecordListener listener) {
        // Storage is checked before anything is reset. Once recording is possible, the listener,
        // the cached clip message and the second counter are reset before any file or camera work.
        boolean isSDcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   // 判断sdcard是否存在。
        if (!isSDcardExist) {
            return false;
        }

        CameraPreviewRecorder.listener = listener;
        clipMessage = null;
        recordedSeconds = 0;

        // create output file
        try {
            File videoDir = new File(CubeSettings.getVideoPath());
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }

            // The file name is the current time in milliseconds. An IOException from createNewFile
            // is caught and ignored, and recording goes ahead with the path.
            outputFile = new File(videoDir, System.currentTimeMillis() + ".mp4");
            if (!outputFile.exists()) outputFile.createNewFile();
        } catch (IOException e) {
        }

        // open camera
        try {
            // openCamera must run before startRecorder: it reopens the camera, starts the preview
            // and unlocks it so setCamera can hand it to the recorder. An IOException from either
            // releases everything and returns false. Errors from Camera.open and
            // MediaRecorder.start are caught inside those methods and never reach this catch.
            openCamera();
            startRecorder();

            if (CameraPreviewRecorder.listener != null)
                CameraPreviewRecorder.listener.onVideoRecordStart();
        } catch (IOException e) {
            releaseAll();
            return false;
        }

        return true;
    }

    /**
     * Same as stopRecordingTo with no receiver.
     */
    protected static VideoClipMessage stopRecording() {
        return stopRecordingTo(null);
    }

    /**
     * Later calls after a successful stop return the same cached message with only its receiver
     * replaced, so the clip is built once per recording. If fewer than one second has been
     * counted, the clip is discarded: the file is deleted, onVideoRecordFailed is sent with
     * VideoClipTooShort, and null is returned because startRecording cleared clipMessage.
     */
    protected static VideoClipMessage stopRecordingTo(String target) {
        if (null != clipMessage) {
            clipMessage.setReceiver(target);
            return clipMessage;
        }

        // 添加最小时长检测。
        if (recordedSeconds < 1) {
            discardRecording();
            if (null != listener) {
                listener.onVideoRecordFailed(new CubeError(CubeErrorCode.VideoClipTooShort.getCode(), "video too short"));
            }
            return clipMessage;
        }

        // releaseAll stops the recorder, which finishes the MP4, before the file is wrapped. If
        // the timer already released everything at the limit, the null checks make this call do
        // nothing.
        releaseAll();

        clipMessage = new VideoClipMessage(outputFile);
        clipMessage.setReceiver(target);
        clipMessage.setDuration(recordedSeconds);
        // The message carries the recorder's configured size, 320x240 by default, not the preview
        // size.
        clipMessage.setWidth(videoWidth);
        clipMessage.setHeight(videoHeight);

        if (null != listener) {
            listener.onVideoRecordStop(outputFile, recordedSeconds);
        }

        return clipMessage;
    }

    /**
     * Releases recorder and camera and deletes the output file if it exists. onDiscardVideoRecord
     * is sent whenever a listener is set, also when createPreview calls this with no recording
     * running.
     */
    protected static void discardRecording() {
        releaseAll();

        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }

        if (null != listener) {
            listener.onDiscardVideoRecord();
        }
    }

    /**
     * 将px值转换为dp值， 保证尺寸大小不变。
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int pxToDp(Context context, float pxValue) {
        // Adding 0.5 before the int cast rounds to nearest: at density 2.0, 45 px gives 22.5 +
        // 0.5, so 23 dp.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 将dp值转换为px值（设备物理像素）。
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dpToPx(Context context, float dpValue) {
        // Rounds the same way: at density 1.5, 10 dp gives 15 + 0.5 = 15.5, which casts to 15 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕分辨率大小
     *
     * @param context
     * @return
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return new Point(screenWidth, screenHeight);
    }

    /**
     * 获取预览高宽比。
     *
     * @param context
     * @return
     */
    public static float getPreviewRatio(Context context) {
        // Screen height over width, for example 1.777 for a 1080x1920 portrait screen. Camera
        // sizes are measured width over height, so a portrait screen lines up with landscape sizes
        // such as 1280x720.
        Point point = getScreenSize(context);
        return ((float) point.y / (float) point.x);
    }

    /**
     * Sorts the given list in place by ascending width. It then returns the first size at least
     * targetWidth wide whose width/height is within 0.2 of targetRatio, or the narrowest size when
     * none matches. An empty list makes get(0) throw.
     */
    public static Camera.Size findPictureSize(List<Camera.Size> sizes, float targetRatio, int targetWidth) {
        Collections.sort(sizes, sizeComparator);

        boolean found = false;
        int i = 0;
        for (Camera.Size size : sizes) {
            int w = size.width;
            if (w >= targetWidth && isAspectMatch(size, targetRatio)) {
                Logger.info(LOG_TAG, "PictureSize : w = " + size.width + "h = " + size.height);
                found = true;
                break;
            }

            i++;
        }

        if (!found) {
            i = 0;
        }

        // i only equals sizes.size() when the loop found no match, and in that case it has already
        // been reset to 0.
        Camera.Size result = sizes.get(i != sizes.size() ? i : 0);

        return result;
    }

    /**
     * 查找最优的预览尺寸。
     *
     * @param sizes
     * @param targetRatio
     * @param targetWidth
     * @return
     */
    public static Camera.Size findPreviewSize(List<Camera.Size> sizes, float targetRatio, int targetWidth) {
        // Same rule as findPictureSize. For sizes 176x144, 640x480 and 1280x720 with ratio 1.777
        // and targetWidth 320: 176 is too narrow, 640/480 = 1.333 is 0.44 off, and 1280/720 =
        // 1.777 matches, so 1280x720 is returned.
        Collections.sort(sizes, sizeComparator);

        boolean found = false;
        int i = 0;
        for (Camera.Size size : sizes) {
            int w = size.width;
            if (w >= targetWidth && isAspectMatch(size, targetRatio)) {
                Logger.info(LOG_TAG, "PreviewSize:w = " + size.width + "h = " + size.height);
                found = true;
                break;
            }

            i++;
        }

        if (!found) {
            i = 0;
        }

        Camera.Size result = sizes.get(i != sizes.size() ? i : 0);

        return result;
    }

    /**
     * Set the camera orientation.
     *
     * @param cameraId
     * @param camera
     */
    public static void setCameraOrientation(Context context, int cameraId, Camera camera) {
        // Turns the configuration orientation into degrees and combines them with the sensor's
        // mounting angle. A back camera mounted at 90 in portrait gives (90 - 90 + 360) % 360 = 0.
        // A front camera mounted at 270 in portrait gives (270 + 90) % 360 = 0, then (360 - 0) %
        // 360 = 0. The front branch negates the angle to undo the preview's mirroring.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                degrees = 90;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                degrees = 180;
                break;
            case Configuration.ORIENTATION_SQUARE:
                degrees = 270;
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                degrees = 0;
                break;
        }

        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Reads the static context, so createPreview must have set it first. Chooses the first
     * supported preview size at least 320 wide that matches the screen's height/width ratio,
     * sorting the camera's size list in place. Sets continuous-video focus only when the camera
     * lists it. Does nothing when either argument is null.
     */
    protected static void configureCamera(Camera camera, TextureView textureView) {
        if (null == camera || null == textureView) {
            return;
        }

        // set camera parameters
        Camera.Parameters params = camera.getParameters();

        // get all supported video size.
        previewRatio = getPreviewRatio(context);

        Camera.Size previewSize = findPreviewSize(params.getSupportedPreviewSizes(), previewRatio, 320);

        Logger.info(LOG_TAG, "PreviewSize:" + textureView.getWidth() + "," + textureView.getHeight() + " = " + previewRatio);

        // Preview size.
        params.setPreviewSize(previewSize.width, previewSize.height);

        // set focus mode if available
        if (params.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        // set camera parameters
        CameraPreviewRecorder.camera.setParameters(params);
        camera.setParameters(params);
    }

    /**
     * Reopens the camera only when the id changes, which restarts the preview on the stored
     * surface; the same id returns true at once. The new id is stored before opening, so it stays
     * stored even when an exception is logged and false is returned.
     */
    protected static boolean switchCamera(int cameraId) {
        try {
            if (CameraPreviewRecorder.cameraId != cameraId) {
                CameraPreviewRecorder.cameraId = cameraId;
                openCamera();
            }
            return true;
        } catch (Exception e) {
            Logger.info(LOG_TAG, e.getMessage());
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // private methods
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * 初始化摄像头。
     *
     * @throws IOException
     */
    private static void openCamera() throws IOException {
        // Any open camera is released first, because a camera cannot be opened twice.
        if (camera != null) {
            releaseCamera();
        }

        // A failed open is logged and leaves camera null. The configuration block is then skipped
        // and no exception reaches the caller.
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            Logger.info(LOG_TAG, e.getMessage());
            releaseCamera();
        }

        if (null != camera) {
            // 配置摄像头参数
            configureCamera(camera, previewView);

            // Fixed 90-degree display rotation, matching the recorder's orientation hint of 90.
            camera.setDisplayOrientation(90);

            // surfaceTexture comes from onSurfaceTextureAvailable; setPreviewTexture passes its
            // IOException on to the caller.
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            // unlock comes after startPreview so MediaRecorder.setCamera can take the camera;
            // releaseCamera locks it again before releasing it.
            camera.unlock();
        }
    }

    /**
     * Relocks the camera to take it back from MediaRecorder before releasing it. camera is null
     * afterwards, so repeated calls do nothing.
     */
    private static void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    /**
     * 开启录像。
     *
     * @throws IOException
     */
    private static void startRecorder() throws IOException {
        // A new MediaRecorder is built for each recording. The setters follow the order
        // MediaRecorder requires: camera and sources, output format, encoders, size and output
        // file, then prepare and start.
        recorder = new MediaRecorder();
        recorder.reset();

        if (null != camera) {
            recorder.setCamera(camera);
        }

        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // AAC audio on API 15 and up, AMR narrowband below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } else {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }

        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // 清晰度。
        recorder.setVideoEncodingBitRate(6998400);

        // Marks the file to be shown rotated 90 degrees, matching the display orientation set in
        // openCamera.
        recorder.setOrientationHint(90);

        // Uses videoWidth x videoHeight, 320x240 by default, whatever preview size configureCamera
        // chose.
        recorder.setVideoSize(videoWidth, videoHeight);
        recorder.setOutputFile(outputFile.getAbsolutePath());

        // An IOException from prepare goes to startRecording, which releases everything.
        recorder.prepare();

        // Errors from start are printed and not rethrown. The duration timer starts only if start
        // returned normally.
        try {
            recorder.start();
            startDurationTimer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException r) {
            r.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized because the Timer thread calls it at the time limit while the caller's thread
     * may call it from stop or discard. The recorder is stopped and released before the camera it
     * uses.
     */
    private static synchronized void releaseAll() {
        stopRecorder();
        releaseRecorder();
        releaseCamera();
    }

    private static void stopRecorder() {
        // The timer is cancelled first so no later tick counts seconds or calls releaseAll.
        if (null != durationTimer) {
            durationTimer.cancel();
        }

        if (null != recorder) {
            recorder.setOnErrorListener(null);
            recorder.setOnInfoListener(null);
            recorder.setPreviewDisplay(null);

            try {
                // stop throws when nothing was recorded or start never succeeded. The error is
                // printed, and releaseAll still goes on to release.
                recorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void releaseRecorder() {
        if (null != recorder) {
            recorder.setOnErrorListener(null);

            try {
                recorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared outside the null check, so the next recording always builds a fresh recorder.
        recorder = null;
    }

    /**
     * The first tick comes one second after start, then one every second on the Timer's own
     * thread. With maxSeconds at 180, the tick that reaches 179 calls releaseAll, which cancels
     * this timer and finishes the file; recordedSeconds then stays at 179 for stopRecordingTo.
     */
    private static void startDurationTimer() {
        recordedSeconds = 0;

        durationTimer = new Timer();
        durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ++recordedSeconds;

                if (recordedSeconds == (maxSeconds - 1)) {
                    releaseAll();
                }
            }
        }, 1000, 1000);
    }

    /**
     * 判断预览分辨率的宽高比是否和预期吻合。
     *
     * @param size
     * @param targetRatio
     * @return
     */
    protected static boolean isAspectMatch(Camera.Size size, float targetRatio) {
        // Compares width/height with targetRatio using a fixed tolerance of 0.2: 1280x720 (1.777)
        // matches 1.8, while 640x480 (1.333) does not.
        return Math.abs(((float) size.width / (float) size.height) - targetRatio) <= 0.2;
    }

    /**
     * Opens the camera when the TextureView's surface appears and releases it when the surface
     * goes away.
     */
    static class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

        private PreviewSurfaceListener() {
        }

        /**
         * Stores the surface for openCamera, then sleeps 200 ms on the callback thread. Next it
         * stretches the view to the full screen size in pixels and opens the camera with preview.
         * An IOException from openCamera is only printed.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (CameraPreviewRecorder.previewEnabled) {
                CameraPreviewRecorder.surfaceTexture = surface;

                SystemClock.sleep(200);

                if (null != CameraPreviewRecorder.previewView) {
                    ViewGroup.LayoutParams params = CameraPreviewRecorder.previewView.getLayoutParams();
                    Point point = CameraPreviewRecorder.getScreenSize(CameraPreviewRecorder.context);
                    params.width = point.x;
                    params.height = point.y;
                    CameraPreviewRecorder.previewView.setLayoutParams(params);
                }

                CameraPreviewRecorder.previewRatio = CameraPreviewRecorder.getPreviewRatio(CameraPreviewRecorder.context);

                try {
                    CameraPreviewRecorder.openCamera();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Releases only the camera, not the recorder.
            if (CameraPreviewRecorder.previewEnabled) {
                CameraPreviewRecorder.releaseCamera();
            }
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    /**
     * Orders sizes by width alone, so equal widths compare as 0 and keep the camera's listed
     * order, because Collections.sort is stable. It is a raw Comparator, so compare casts, and any
     * element that is not a Camera.Size throws ClassCastException.
     */
    static class SizeComparator implements Comparator {

        public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
        }
    }
}
