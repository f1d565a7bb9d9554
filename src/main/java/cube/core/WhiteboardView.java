/*
 * Hosts a shared whiteboard page in a WebView and connects it to native listeners and an HTTP
 * file-sharing server. Construction configures the WebView and JavaScript bridge, then loads the
 * whiteboard HTML. It loads from the cache directory when a current copy is there, and otherwise
 * unpacks a zip hidden in an app asset. The page calls back through named bridge handlers
 * (configuration, account registration, registration status, events) that set the initialized,
 * whiteboardReady and sharing flags. Most drawing and paging commands are dropped until the page
 * reports onReady. Sharing a local file first fetches a session cookie, then uploads the file
 * while an UploadTask polls upload and conversion progress, and finally hands the server's file
 * record to the page.
 */
package cube.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.whiteboard.WhiteboardFile;
import cube.service.whiteboard.WhiteboardFileListener;
import cube.service.whiteboard.WhiteboardListener;
import cube.service.whiteboard.WhiteboardSlide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白板视图
 * 提供共享白板管理界面。
 */
class WhiteboardView extends WebView {

    /**
     * Tag passed to every Logger call in this view except the one in shareLocalFile.
     */
    private final static String logTag = "fldywb";
    /**
     * Scheme prefixed to the sharing server host when baseUrl is built, both here and in each
     * constructor.
     */
    public static String protocol = "http://";
    /**
     * Static and shared by all instances. Each constructor overwrites it with the host and port
     * from its CubeConfig2, so the newest view decides the server used by every later request.
     */
    public static String baseUrl = protocol + CubeSettings.getServerHost() + ":7030";
    /**
     * Endpoint that receives the multipart upload in uploadFile. The query string adds the current
     * cubeId as name.
     */
    public static String uploadFilePath = "/sharing/uploadfile";
    /**
     * Polled by UploadTask for byte progress and used by shareFile as a plain GET whose only
     * purpose is to obtain a JSESSIONID cookie.
     */
    public static String uploadProcessPath = "/sharing/uploadprocess";
    /**
     * UploadTask switches its polling URL to this path once the server reports that conversion is
     * running.
     */
    public static String convertProcessPath = "/sharing/convertprocess";
    public static String fileUrlListPath = "/sharing/fileurllist";
    public static String listPath = "/sharing/list";
    public static String searchPath = "/sharing/search";

    /**
     * Cache directory path, set by extractAssets and read by its background task. It is static, so
     * views share the last value written.
     */
    private static String cacheDir = null;
    /**
     * Temporary file in the cache directory that holds the zip taken from the asset. It is deleted
     * after unzipping.
     */
    private static String assetsZipName = "assets.zip";
    /**
     * Substring searched for by DeviceHelper.findAssetContaining to locate the packed asset, which
     * starts with a four-byte marker and then holds the zip.
     */
    private static String whiteboardAssetName = "whiteboard";  // Asset文件名，该文件中又含有一个zip

    /**
     * Most recent progress poller, replaced on each upload start.
     */
    private UploadTask uploadTask;

    /**
     * 白板是否已经初始化。
     */
    private boolean initialized = false;


    /**
     * When true, the page loads straight from the APK asset URL and no extraction happens. When
     * false, the cache-directory copy is used.
     */
    private boolean loadFromAssets = false;
    /**
     * 共享白板监听器列表。
     */
    private List<WhiteboardListener> listeners = new ArrayList<>();

    /**
     * WebView的设置对象。
     */
    private WebSettings webSettings = null;

    /**
     * JavaScript桥。
     */
    private JsBridge bridge = null;

    /**
     * 引用的上下文环境对象。
     */
    private Context context = null;


    /**
     * 当前用户Id。
     */
    private String cubeId = null;

    /**
     * Whiteboard name sent to the page in configWhiteboard and replaced by switchWhiteboard.
     */
    private String whiteboardName = null;

    /**
     * Number of progress requests made by the current UploadTask. It is reset to zero at each poll
     * start and caps the loop at 100 requests.
     */
    private int pollCount = 0;

    /**
     * Local copy of whether the page is sharing. It is set by the shareWith reply and by
     * isSharing, and cleared by revokeSharing. It prevents pendingFile from being shared twice.
     */
    private boolean sharing = false;

    /**
     * 所属的共享白板。
     */
    private CubeWhiteboardService whiteboard = null;

    /**
     * Absolute path of whiteboard.html. loadCachedWhiteboard sets it before extractAssets runs,
     * and the unpack task reads it to find the extracted page.
     */
    private String htmlPath = "";

    /**
     * Connection settings, used for baseUrl and serialized with toJson as the license value in
     * configWhiteboard.
     */
    private CubeConfig2 options = null;

    /**
     * File to share once the page is both registered and ready. It is stored by shareWhenReady and
     * cleared by revokeSharing.
     */
    private String pendingFile = null;

    /**
     * Reported to the page in configWhiteboard. Once set to false for a matching manufacturer it
     * is never set back to true.
     */
    private boolean socketEnabled = true;

    /**
     * Becomes true only on the page's onReady event. Nearly every command method does nothing
     * while it is false.
     */
    private boolean whiteboardReady = false;

    /**
     * Kept even before the page is ready, so the configWhiteboard reply can pass the latest color.
     */
    private String backgroundColor = "#ffffff";

    /**
     * Monitor that isSharing waits on and that the bridge reply notifies.
     */
    private Object lock = new Object();


    /**
     * JSESSIONID pair taken from the cookie response in shareFile. It is passed to the upload and
     * every progress poll, and cleared when the poll result is handled.
     */
    String sessionCookie = null;
    /**
     * Last zoom ratio reported by the page. getZoomRatio returns this cached value.
     */
    Float zoomRatio = 1.0f;
    /**
     * True while a drawing or selection tool is chosen. In that state pinch gestures go to the
     * WebView, not to the scale detector.
     */
    boolean selectionActive = false;
    /**
     * True from the moment a second finger touches until 100 ms after a finger lifts. While it is
     * true (and no tool is selected), touches feed the scale detector.
     */
    boolean pinching = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view. Message 1 is posted by onTouchEvent to end a pinch after a short delay.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pinching = false;
                    break;
            }
        }
    };

    /**
     * Background poller for one upload. doInBackground blocks in pollUploadStatus on a worker
     * thread, and onPostExecute hands the final body to handleProcessResult on the UI thread. The
     * params are cookie, file name and length, and only the cookie is read.
     */
    class UploadTask extends AsyncTask {

        /**
         * Captured from the static baseUrl when the task is created. It changes to the conversion
         * path mid-loop when the server reports converting.
         */
        String processUrl = baseUrl + uploadProcessPath;
        WhiteboardFile uploadedFile = null;
        /**
         * Starts at -1 so it cannot equal contentLength (initially 0) until the server reports
         * real byte counts.
         */
        long bytesRead = -1;
        long contentLength = 0;

        private UploadTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Params arrive as Object[] from execute and are cast back to the String array that
            // uploadFile passes.
            return pollUploadStatus((String[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            // Runs on the UI thread, so listener failure callbacks from handleProcessResult fire
            // there.
            handleProcessResult((String) response);
        }

        protected String pollUploadStatus(String[] params) {
            String response = null;
            boolean ok = true;
            // Resets the shared counter so the 100-request cap applies per upload, not per view.
            pollCount = 0;
            // Waits one second before the first request so the upload started in parallel can
            // register on the server.
            SystemClock.sleep(1000);
            do {
                try {
                    pollCount++;
                    HttpRequest processRequest = new HttpRequest(processUrl);
                    processRequest.setCookie(params[0]);
                    HttpResponse processResponse = HttpHelper.execute(processRequest);
                    if (processResponse != null) {
                        response = processResponse.getBody();
                    } else {
                        response = null;
                    }
                    // An empty, one-character or missing body ends polling. That body is then
                    // handled as a failure (error 825), because it is null or does not start with
                    // a brace.
                    if (response == null || response.length() <= 1) {
                        break;
                    }
                    Logger.info(logTag, "===>:" + response);
                    JSONObject responseBody = new JSONObject(response);
                    if (!responseBody.has("data")) {
                        break;
                    }
                    JSONObject data = responseBody.getJSONObject("data");
                    // Missing fields keep the previous value. For example, bytesread 5000 followed
                    // by a reply without it keeps 5000.
                    bytesRead = data.has("bytesread") ? data.getLong("bytesread") : bytesRead;
                    contentLength = data.has("contentlength") ? data.getLong("contentlength") : contentLength;
                    if (listeners.size() > 0) {
                        // Listeners are notified on the main thread with the current pair. Both
                        // fields are read when the Runnable runs, so a later poll may already have
                        // updated them.
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onFileProgress(whiteboard, bytesRead, contentLength);
                                }
                            }
                        });
                    }
                    if (data.has("file")) {
                        uploadedFile = new WhiteboardFile(data.getJSONObject("file"));
                    }
                    // converting false with all bytes read ends the loop: for example, 2048 of
                    // 2048 bytes with no conversion means the file can be shared at once.
                    // converting true sends later polls to the conversion endpoint.
                    if (data.has("converting")) {
                        // 是否在转换，如果为false且上传完成，则不需要转换，直接共享
                        boolean converting = data.getBoolean("converting");
                        if (!converting) {
                            if (bytesRead == contentLength) {
                                break;
                            }
                        } else {
                            processUrl = baseUrl + WhiteboardView.convertProcessPath;
                        }
                    }
                    // conversion表示转换进度，达到8时结束轮询
                    if (data.has("conversion")) {
                        // Values of 8 or more end polling. Lower values keep the loop going.
                        int conversion = data.getInt("conversion");
                        if (conversion >= 8) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // The exception message replaces the body and stops the loop. Since it does
                    // not begin with a brace, handleProcessResult reports error 825.
                    response = e.getMessage();
                    ok = false;
                }
                // Three seconds between requests. With the 100-request cap, polling lasts about
                // five minutes at most before it stops.
                SystemClock.sleep(3000);
                if (pollCount >= 100) {
                    // At the cap the loop exits with the last body. That body is then handled like
                    // a normal finish, so a file record in it is still shared.
                    ok = false;
                }
            } while (ok);
            // Returns the last body received, or the exception message, which becomes the input of
            // onPostExecute.
            return response;
        }

        protected void handleProcessResult(String response) {
            // Sleeps half a second on the UI thread before notifying.
            SystemClock.sleep(500);
            // The cookie belongs to a single upload, so it is dropped here whatever the outcome.
            sessionCookie = null;
            Logger.info(logTag, response);
            // A null body or one that is not a JSON object reports error 825 (ProcessFailed) to
            // every listener and stops.
            if (response == null || !response.startsWith("{")) {
                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onWhiteboardFailed(whiteboard, new CubeError(825, "ProcessFailed"));
                    }
                }
                return;
            }
            try {
                JSONObject processResult = new JSONObject(response);
                // Only a data.file object triggers sharing. A valid body without it finishes
                // silently, with no listener call.
                if (processResult.has("data")) {
                    JSONObject data = processResult.getJSONObject("data");
                    if (data.has("file")) {
                        JSONObject file = data.getJSONObject("file");
                        // The file record is passed to the page as a JSON string through the
                        // onSharingReady bridge command.
                        notifySharingReady(file.toString());
                    }
                }
            } catch (JSONException e) {
                // A body that begins with a brace but fails to parse is logged and reported as
                // error 825 carrying the parser message.
                Logger.info(logTag, response + " \n" + e.getMessage());
                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onWhiteboardFailed(whiteboard, new CubeError(825, e.getMessage()));
                    }
                }
            }
        }

    }

    /**
     * Creates a view for the default whiteboard, with whiteboardName left null.
     */
    public WhiteboardView(Context context, CubeWhiteboardService whiteboard, CubeConfig2 options) {
        super(context);
        baseUrl = protocol + options.getCubeHttpServer().getHost() + ":" + options.getCubeHttpServer().getPort();
        this.options = options;
        this.context = context;
        this.whiteboard = whiteboard;

        // The scale detector must exist before any touch arrives, because onTouchEvent routes
        // pinches to it.
        this.scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());

        // initWebView must come before setup, since setup loads the page, and the page calls
        // bridge handlers that initWebView registers.
        this.initWebView();
        this.setup(this.context);
    }

    /**
     * Same setup as the first constructor, but it also stores the whiteboard name that
     * configWhiteboard later sends to the page.
     */
    public WhiteboardView(Context context, CubeWhiteboardService whiteboard, CubeConfig2 options, String whiteboardName) {
        super(context);
        this.whiteboardName = whiteboardName;
        baseUrl = protocol + options.getCubeHttpServer().getHost() + ":" + options.getCubeHttpServer().getPort();
        this.options = options;
        this.context = context;
        this.whiteboard = whiteboard;
        this.scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());
        this.initWebView();
        this.setup(this.context);
    }

    /**
     * Tries the cached or asset page first and falls back to unpacking the packed asset
     * asynchronously.
     */
    private void setup(Context context) {
        boolean loaded = this.loadCachedWhiteboard(context);
        if (!loaded) {
            this.extractAssets(context);
        }
    }

    /**
     * Copies the named asset into whiteboardZip after dropping its leading four-byte marker,
     * leaving a plain zip. Both streams are closed even if copying throws.
     */
    private void copyAssetToFile(Context context, File whiteboardZip) throws IOException {
        // The marker's byte length sets how many header bytes are skipped.
        byte[] eosArray = "CUBE".getBytes();
        int eosSize = eosArray.length;

        // The asset is found by substring, so the actual asset name can carry a prefix or an
        // extension.
        String assetName = DeviceHelper.findAssetContaining(context, whiteboardAssetName);
        InputStream assetStream = context.getAssets().open(assetName);
        OutputStream zipOutput = null;
        try {
            zipOutput = new FileOutputStream(whiteboardZip);
            int count = 0;
            // 跳过资源文件开头的"CUBE"标记
            byte[] header = new byte[eosSize];
            // The header bytes are read and discarded. Everything after them is zip data.
            assetStream.read(header, 0, eosSize);
            byte[] buf = new byte[2048];
            // Copies in 2048-byte chunks until read returns -1 at end of stream.
            while ((count = assetStream.read(buf)) > 0) {
                zipOutput.write(buf, 0, count);
            }
            zipOutput.flush();
        } finally {
            if (zipOutput != null) {
                zipOutput.close();
            }
            assetStream.close();
        }
    }

    /**
     * Starts an asynchronous upload of the file to the upload endpoint with the session cookie.
     * The progress poller starts from the request's onStart callback, so polling runs alongside
     * the transfer.
     */
    private void uploadFile(final String cookie, final File file) {
        HttpRequest uploadRequest = new HttpRequest(baseUrl + uploadFilePath + "?name=" + cubeId, HttpRequest.POST);
        uploadRequest.setFile(file);
        uploadRequest.setCookie(cookie);
        uploadRequest.setCallback(new HttpCallback() {
            @Override
            public void onStart(long rid) {
                uploadTask = new UploadTask();
                // Passes cookie, name and byte length as strings. pollUploadStatus reads only the
                // first element.
                uploadTask.execute(new String[]{cookie, file.getName(), file.length() + ""});
            }

            @Override
            public void onCancel(long rid) {

            }

            @Override
            public void onSuccess(long rid, HttpResponse response) {
                // Success is only logged. Completion is detected by the poller, not by this
                // callback.
                Logger.info(logTag, response.getStatusCode() + " url:" + response.getUrl());
            }

            @Override
            public void onFailure(long rid, HttpRequest request, Exception exception) {
                // Failure reports error 823 with the HTTP response code to every listener. Any
                // poller already started keeps running on its own.
                Logger.error(logTag, "ShareFile" + (exception != null ? exception.getMessage() : exception) + "responseCode:" + request.getResponseCode() + "\n:" + request.getResponseMessage());
                if (WhiteboardView.this.listeners.size() > 0) {
                    for (int i = 0; i < WhiteboardView.this.listeners.size(); i++) {
                        WhiteboardView.this.listeners.get(i).onWhiteboardFailed(WhiteboardView.this.whiteboard, new CubeError(823, "UploadFailed http responseCode" + request.getResponseCode()));
                    }
                }
            }

            @Override
            public void onFinish(long rid) {

            }
        });
        HttpHelper.executeAsync(uploadRequest);
    }


    /**
     * Returns true only when a page was handed to loadUrl. It always sets htmlPath, which the
     * extraction task later relies on.
     */
    private boolean loadCachedWhiteboard(Context context) {
        boolean loaded = false;

        // The asset branch loads the APK-bundled page and reports success without checking the
        // file.
        if (loadFromAssets) {
            htmlPath = "/android_asset/whiteboard.html";
            File file = new File(htmlPath);
            this.loadUrl("file://" + file.getAbsolutePath());
            loaded = loadFromAssets;
            return loaded;
        }

        // Expected location after the packed zip is unzipped into the cache directory.
        htmlPath = context.getCacheDir().getAbsolutePath() + "/assets/whiteboard.html";
        File file = new File(htmlPath);
        // The stored version comes from the page's own version reply in onPageFinished. Below
        // 12730 the cached copy is ignored and assets are unpacked again.
        int whiteboardVersion = CubeSettings.getWhiteboardVersion();
        if (whiteboardVersion < 12730) {
            Logger.info(logTag, "update_wb");
            loaded = false;
        } else if (file != null && file.exists()) {
            this.loadUrl("file://" + file.getAbsolutePath());
            loaded = file.exists();
        } else {
            loaded = file.exists();
        }

        return loaded;
    }

    /**
     * Unpacks the whiteboard assets on a worker thread and loads the resulting page on the UI
     * thread, or reports error 820 if no page results.
     */
    private void extractAssets(Context context) {
        this.cacheDir = context.getCacheDir().getAbsolutePath();

        new AsyncTask() {

            // Deletes any stale zip, writes a fresh one from the asset, unzips it into the cache
            // directory, then deletes the zip. Returns the page file only if it exists afterwards.
            protected File unpackAssets(String... params) {
                String cacheDir = WhiteboardView.this.cacheDir;
                File file = null;
                try {
                    File whiteboardZip = new File(cacheDir + File.separator + assetsZipName);
                    if (whiteboardZip.exists()) {
                        whiteboardZip.delete();
                    }
                    whiteboardZip.createNewFile();
                    copyAssetToFile(context, whiteboardZip);
                    FileUtils.unzipToDirectory(whiteboardZip, cacheDir);
                    whiteboardZip.delete();
                    // htmlPath was set by loadCachedWhiteboard, which setup always calls first.
                    file = new File(WhiteboardView.this.htmlPath);
                } catch (Exception ex) {
                    Logger.error(logTag, "WB_Error:" + ex.getMessage());
                }
                // An unzip that succeeded but produced no whiteboard.html counts as failure, just
                // like an exception.
                if (file == null || !file.exists()) {
                    file = null;
                }
                return file;
            }

            // Runs on the UI thread. A missing page notifies listeners with error 820 and shows a
            // JavaScript alert in the view.
            protected void showWhiteboard(File file) {
                if (file == null || !file.exists()) {
                    if (WhiteboardView.this.listeners.size() > 0) {
                        for (int i = 0; i < WhiteboardView.this.listeners.size(); i++) {
                            WhiteboardView.this.listeners.get(i).onWhiteboardFailed(WhiteboardView.this.whiteboard, new CubeError(820, "LostAssets"));
                        }
                    }
                    showAlert("libcube-whiteboard.ast not exist! Or init error.");
                } else {
                    loadUrl("file://" + file.getAbsolutePath());
                }
            }

            /**
             * 解压资源中的zip文件到缓存目录。
             * @param params    缓存目录。
             * @return  共享白板的HTML文件。如果无法返回则返回 null.
             */
            @Override
            protected Object doInBackground(Object[] params) {
                return unpackAssets((String[]) params);
            }

            @Override
            protected void onPostExecute(Object file) {
                showWhiteboard((File) file);
            }
        }.execute(new String[]{cacheDir});
    }

    /**
     * Asks the page to share the named file. sharing becomes true only when the page replies, not
     * when the command is queued.
     */
    private void sendShareWith(String name) {
        Bundle params = new Bundle();
        params.putString("name", name);
        this.bridge.enqueueCommand("shareWith", params, new JsBridge.JsResultCallback() {
            @Override
            public void onResult(JSONObject response, String result, Bundle extra) {
                sharing = true;
            }
        });
    }

    /**
     * Hands the page a file record (a JSON string) once upload and conversion are done or the file
     * is already on the server. The reply is ignored.
     */
    private void notifySharingReady(String name) {
        Logger.info(logTag, "onSharingReady:" + name);
        Bundle params = new Bundle();
        params.putString("file", name);
        this.bridge.enqueueCommand("onSharingReady", params, new JsBridge.JsResultCallback() {
            @Override
            public void onResult(JSONObject response, String result, Bundle extra) {

            }
        });
    }

    /**
     * The text is inserted between single quotes in a javascript: URL without escaping.
     */
    private void showAlert(String text) {
        this.loadUrl("javascript:alert('" + text + "')");
    }

    /**
     * 初始化WebView对象。
     */
    private void initWebView() {
        // The current user's id is read once here and reused in configWhiteboard, registerAccount
        // and the upload URL.
        this.cubeId = CubeEngine.getInstance().getSession().getCubeId();
        this.webSettings = this.getSettings();

        // No-cache loading plus file access lets the page be read fresh from the extracted local
        // files on each load.
        this.webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webSettings.setJavaScriptEnabled(true);
        this.webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.webSettings.setAllowFileAccess(true);

        this.webSettings.setSupportZoom(true);
        this.webSettings.setBuiltInZoomControls(true);
        this.webSettings.setDomStorageEnabled(true);
        this.webSettings.setDatabaseEnabled(true);
        this.webSettings.setDisplayZoomControls(false);
        this.webSettings.setPluginState(WebSettings.PluginState.ON);


        this.setWebViewClient(new WebViewClient() {

            /**
             * 界面加载完毕后的回调。
             * @param view WebView对象
             * @param url  URL
             */
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page load the page is asked for its version. Dots are stripped and
                // the rest is stored as an integer, for example "2.1.5" becomes 215.
                // loadCachedWhiteboard compares this value on later starts.
                WhiteboardView.this.bridge.enqueueCommand("version", null, new JsBridge.JsResultCallback() {
                    @Override
                    public void onResult(JSONObject json, String result, Bundle ext) {
                        try {
                            if (json.has("version")) {
                                String version = json.getString("version");
                                if (version != null) {
                                    int v = Integer.valueOf(version.replace(".", ""));
                                    CubeSettings.setWhiteboardVersion(v);
                                    Logger.info(logTag, "version:" + version + "=v:" + v);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            /**
             * 界面被重定向的回调。
             * @param view  WebView对象。
             * @param url   原始URL
             * @return  是否让WebView重新加载
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in both branches means the WebView never navigates by itself.
                // Local file URLs are reloaded explicitly, and any other scheme goes to the
                // system.
                Uri uri = Uri.parse(url);
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    // 本地页面使用loadUrl加载
                    view.loadUrl(url);
                } else {
                    // 其他页面交由系统打开
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK is needed when the view's context is not an Activity. If no app
                        // can handle the URL, the failure is only logged.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.error(logTag, "open url failed:" + e.getMessage());
                    }
                }
                // 防止webview跳转
                return true;
            }
        });
        this.setWebChromeClient(new WebChromeClient());
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        // The bridge must exist before the handlers below are registered and before onPageFinished
        // queues its version command.
        this.bridge = new JsBridge(this);
        // Answers the page's configuration request. It both queues a configWhiteboardCallBack
        // command and returns the same bundle, so the page gets the values either way.
        this.bridge.registerHandler("configWhiteboard", new JsBridge.JsRequestHandler() {
            @Override
            public Object handle(JSONObject json) {
                Bundle params = new Bundle();
                params.putString("name", cubeId);
                params.putString("whiteboardName", whiteboardName);
                params.putString("backgroundColor", backgroundColor);
                params.putString("license", options.toJson());
                params.putString("deviceName", "Android");
                String manufacturer= android.os.Build.MANUFACTURER;
                if (manufacturer != null) {
                    // A device whose manufacturer name contains the matched substring is told to
                    // run without sockets.
                    if(manufacturer.toLowerCase(new Locale("zh_CN")).contains("samsung")) {
                        socketEnabled = false;
                    }
                }
                params.putBoolean("socketEnabled", socketEnabled);
                bridge.enqueueCommand("configWhiteboardCallBack", params, null);
                return params;
            }
        });
        // Gives the page an account for the current user. The cubeId serves as both name and
        // display name, with a fixed password.
        this.bridge.registerHandler("registerAccount", new JsBridge.JsRequestHandler() {
            @Override
            public Object handle(JSONObject json) {
                Bundle params = new Bundle();
                params.putString("name", cubeId);
                params.putString("password", "123456");
                params.putString("displayName", cubeId);
                bridge.enqueueCommand("registerAccountCallBack", params, null);
                return params;
            }
        });
        // Tracks registration. OK and PROGRESS mark the board initialized, CLEARED and FAILED
        // reset it, and any other state or a missing state changes nothing.
        this.bridge.registerHandler("register_Status", new JsBridge.JsRequestHandler() {
            @Override
            public Object handle(JSONObject json) {
                boolean hasState = json.has("state");
                try {
                    if (hasState) {
                        String state = json.getString("state");
                        if ("OK".equals(state)) {
                            WhiteboardView.this.initialized = true;
                            Logger.info(logTag, "白板初始化成功: " + WhiteboardView.this.initialized);
                            // On OK, a file stored by shareWhenReady is shared unless the local
                            // flag or the page says sharing is already on. isSharing returns false
                            // while the page is not yet ready.
                            if (pendingFile != null && !sharing) {
                                if (!isSharing()) {
                                    sendShareWith(pendingFile);
                                }
                            }
                        } else if ("PROGRESS".equals(state)) {
                            WhiteboardView.this.initialized = true;
                        } else if ("CLEARED".equals(state)) {
                            WhiteboardView.this.initialized = false;
                        } else if ("FAILED".equals(state)) {
                            // The failure code is only logged. No listener is told.
                            String errorCode = json.has("errorCode") ? json.getString("errorCode") : null;
                            WhiteboardView.this.initialized = false;
                            Logger.error(logTag, "白板errorCode:" + errorCode);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        // 监听
        this.bridge.registerHandler("WBListener", new JsBridge.JsRequestHandler() {
            @Override
            public Object handle(final JSONObject json) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The keys are checked as an else-if chain, so a message carrying several
                        // event keys fires only the first match in this order.
                        if (json.has("onSlide")) {
                            try {
                                final JSONObject data = json.getJSONObject("onSlide");
                                if (listeners.size() > 0) {
                                    String docName = data.has("docName") ? data.getString("docName") : null;
                                    // Missing page fields default to 0, and missing strings to
                                    // null.
                                    int currentPage = data.has("currentPage") ? data.getInt("currentPage") : 0;
                                    int numPages = data.has("numPages") ? data.getInt("numPages") : 0;
                                    String from = data.has("from") ? data.getString("from") : null;
                                    String group = data.has("group") ? data.getString("group") : null;
                                    WhiteboardSlide slide = new WhiteboardSlide(docName, currentPage, numPages, from, group);
                                    for (int i = 0; i < listeners.size(); i++) {
                                        listeners.get(i).onSlide(whiteboard, slide);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (json.has("onShared")) {
                            try {
                                // The event value is a JSON array of user ids, copied into a list
                                // before listeners get it.
                                final JSONArray data = json.getJSONArray("onShared");
                                if (listeners.size() > 0) {
                                    List<String> cubeIds = new ArrayList<>();
                                    int l = data.length();
                                    for (int i = 0; i < l; i++) {
                                        cubeIds.add(data.getString(i));
                                    }
                                    for (int i = 0; i < listeners.size(); i++) {
                                        listeners.get(i).onShared(whiteboard, cubeIds);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (json.has("onFileShared")) {
                            try {
                                if (listeners.size() > 0) {
                                    JSONObject data = json.getJSONObject("onFileShared");
                                    WhiteboardFile fileInfo = new WhiteboardFile(data);
                                    for (int i = 0; i < listeners.size(); i++) {
                                        listeners.get(i).onFileShared(whiteboard, fileInfo);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (json.has("onSignalingFailed")) {
                            try {
                                // errorCode is read from the top level of the message, not from
                                // inside onSignalingFailed. If it is missing, the JSONException
                                // skips both listeners and the log.
                                int errorCode = json.getInt("errorCode");
                                if (listeners.size() > 0) {
                                    for (int i = 0; i < listeners.size(); i++) {
                                        listeners.get(i).onWhiteboardFailed(whiteboard, new CubeError(errorCode, "onSignalingFailed"));
                                    }

                                }
                                Logger.error(logTag, "白板错误：" + errorCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (json.has("onRevoked")) {
                            if (listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onRevoked(whiteboard);
                                }
                            }
                        } else if (json.has("onCleanup")) {
                            if (listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onCleanup(whiteboard);
                                }
                            }
                        } else if (json.has("onReady")) {
                            // onReady is the only place whiteboardReady becomes true. A pending
                            // file is shared here if registration already finished. Otherwise the
                            // register_Status OK handler shares it.
                            whiteboardReady = true;
                            if (pendingFile != null && initialized && !sharing) {
                                sendShareWith(pendingFile);
                            }
                            if (listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onReady(whiteboard);
                                }
                            }
                        }
                    }
                });
                // Fixed reply returned to the page right away, before the queued Runnable has run.
                return "{result:result}";
            }
        });
        // Queued last, so the page receives the logging flag after all handlers exist.
        Bundle debugParams = new Bundle();
        debugParams.putBoolean("debug", Logger.logEnabled);
        this.bridge.enqueueCommand("debug", debugParams, null);
    }

    /**
     * Calls the page's resize function directly through a javascript: URL.
     */
    protected void resizeWhiteboard() {
        this.loadUrl("javascript:window.app.resize()");
    }

    /**
     * 当发生缩放时触发。
     * @param ratio 相比当前的缩放比例
     */
    protected void zoom(float ratio) {
        if (whiteboardReady) {
            Bundle params = new Bundle();
            params.putString("ratio", String.valueOf(ratio));
            this.bridge.enqueueCommand("zoom", params, null);
        }
    }


    /**
     * Kept as an empty override point.
     */
    @Deprecated
    protected void onResize(int height, int width) {
    }


    protected void onReset() {
    }

    /**
     * Passes the page's exported content to the listener, or error 0 when the reply lacks data or
     * fails to parse. While the page is not ready the listener is never called.
     */
    protected void exportContent(final ErrorListener listener) {
        if (whiteboardReady) {
            this.bridge.enqueueCommand("exportContent", null, new JsBridge.JsResultCallback() {
                @Override
                public void onResult(JSONObject response, String result, Bundle extra) {
                    if (listener != null) {
                        try {
                            if (response.has("data")) {
                                String content = response.getString("data");
                                listener.onMessage(content);
                            } else {
                                listener.onError(new CubeError(0, "exportContent null"));
                            }
                        } catch (JSONException e) {
                            Logger.error(logTag, e.getMessage());
                            listener.onError(new CubeError(0, e.getMessage()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Shares a file. A file already on the server goes straight to the page. A local file is
     * uploaded after a cookie request. A missing local file reports error 823. Nothing happens
     * while the page is not ready.
     */
    protected void shareFile(final WhiteboardFile f) {
        if (whiteboardReady) {
            if (f.isSharedFile()) {
                this.notifySharingReady(f.toJSON());
                return;
            }

            if (f.getOriginFile() == null || !f.getOriginFile().exists()) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onWhiteboardFailed(whiteboard, new CubeError(823, "file not exists"));
                            }
                        }
                    }
                });

                return;
            }

            // This GET exists only to obtain a session cookie. The cookie ties the upload and its
            // progress polls to one server session.
            HttpRequest cookiesRequest = new HttpRequest(baseUrl + uploadProcessPath, HttpRequest.GET);
            cookiesRequest.setCallback(new HttpCallback() {
                @Override
                public void onStart(long rid) {

                }

                @Override
                public void onFailure(long rid, HttpRequest request, Exception exception) {
                    Logger.info(logTag, "" + (exception != null ? exception.getMessage() : exception) + "responseCode:" + request.getResponseCode() + "\n:" + request.getResponseMessage());
                    if (WhiteboardView.this.listeners.size() > 0) {
                        for (int i = 0; i < WhiteboardView.this.listeners.size(); i++) {
                            WhiteboardView.this.listeners.get(i).onWhiteboardFailed(WhiteboardView.this.whiteboard, new CubeError(823, "UploadFailed http responseCode" + request.getResponseCode()));
                        }
                    }
                }

                @Override
                public void onCancel(long rid) {

                }

                @Override
                public void onSuccess(long rid, HttpResponse response) {
                    // Takes the first Set-Cookie header and keeps "JSESSIONID=" plus the next 32
                    // characters. For example, "JSESSIONID=<32 chars>; Path=/" keeps just the name
                    // and value.
                    List<String> _cookies = response.getHeaders().get("Set-Cookie");
                    String _cookie = _cookies.get(0);
                    int _start = _cookie.indexOf("JSESSIONID=");
                    sessionCookie = _cookie.substring(_start, _start + "JSESSIONID=".length() + 32);
                }

                @Override
                public void onFinish(long rid) {
                    // onFinish follows success or failure. The upload starts only if a cookie was
                    // captured.
                    Logger.info(logTag, "cookie:" + (sessionCookie != null ? "set" : "null"));
                    if (sessionCookie != null) {
                        uploadFile(sessionCookie, f.getOriginFile());
                    }
                }
            });
            HttpHelper.executeAsync(cookiesRequest);
        }
    }

    /**
     * Lists the current user's shared files. The listener gets a list, empty on a non-200 status
     * or a parse error. It is not called when the body lacks data. Transport failures go to the
     * whiteboard listeners instead, with the HTTP response code as error code.
     */
    protected void listSharedFiles(final WhiteboardFileListener listener) {
        HttpRequest getRequest = new HttpRequest(baseUrl + listPath + "?name=" + CubeEngine.getInstance().getSession().getCubeId(), HttpRequest.GET);
        getRequest.setCallback(new HttpCallback() {
            @Override
            public void onStart(long rid) {

            }

            @Override
            public void onCancel(long rid) {

            }

            @Override
            public void onSuccess(long rid, HttpResponse response) {

                List<WhiteboardFile> files = new ArrayList<>();
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject body = new JSONObject(response.getBody());
                        if (body.has("data")) {
                            JSONObject data = body.getJSONObject("data");
                            JSONArray list = data.has("list") ? data.getJSONArray("list") : new JSONArray();

                            for (int i = 0; i < list.length(); i++) {
                                files.add(new WhiteboardFile(list.getJSONObject(i)));
                            }
                            if (listener != null) {
                                listener.onListWhiteboardFiles(files);

                            }
                        }
                    } catch (JSONException e) {
                        Logger.info(logTag, "" + e.getMessage());
                        if (listener != null) {
                            listener.onListWhiteboardFiles(files);
                        }
                    }
                } else {
                    Logger.info(logTag, response.getStatusCode() + "\n" + response.getBody());
                    if (listener != null) {
                        listener.onListWhiteboardFiles(files);
                    }
                }

            }

            @Override
            public void onFailure(long rid, HttpRequest request, final Exception exception) {
                Logger.info(logTag, "" + (exception != null ? exception.getMessage() : exception) + "responseCode:" + request.getResponseCode() + "\n" + request.getResponseMessage());
                if (WhiteboardView.this.listeners.size() > 0) {
                    for (int i = 0; i < WhiteboardView.this.listeners.size(); i++) {
                        WhiteboardView.this.listeners.get(i).onWhiteboardFailed(WhiteboardView.this.whiteboard, new CubeError(request.getResponseCode(), "listSharedFile http responseCode" + request.getResponseCode()));
                    }
                }
            }

            @Override
            public void onFinish(long rid) {
                Logger.info(logTag, "cookie:" + (sessionCookie != null ? "set" : "null"));

            }
        });
        HttpHelper.executeAsync(getRequest);
    }

    /**
     * Shares at once if the page is ready and registered. Either way the file is stored, so
     * register_Status OK or onReady can share it later if sharing is not yet on.
     */
    protected void shareWhenReady(String file) {
        if (whiteboardReady) {
            if (this.initialized) {
                this.sendShareWith(file);
            }
        }
        pendingFile = file;
    }

    /**
     * Same result handling as listSharedFiles, but for a search. The key is URL-encoded with
     * Uri.encode, and the user id is appended as is.
     */
    protected void searchSharedFiles(String key, final WhiteboardFileListener listener) {
        String cubeId = CubeEngine.getInstance().getSession().getCubeId();
        HttpRequest getRequest = new HttpRequest(baseUrl + WhiteboardView.searchPath + "?name=" + cubeId + "&key=" + Uri.encode(key), HttpRequest.GET);
        getRequest.setCallback(new HttpCallback() {
            @Override
            public void onStart(long rid) {

            }

            @Override
            public void onCancel(long rid) {

            }

            @Override
            public void onSuccess(long rid, HttpResponse response) {
                List<WhiteboardFile> files = new ArrayList<>();
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject body = new JSONObject(response.getBody());
                        if (body.has("data")) {
                            JSONObject data = body.getJSONObject("data");
                            JSONArray list = data.has("list") ? data.getJSONArray("list") : new JSONArray();

                            for (int i = 0; i < list.length(); i++) {
                                files.add(new WhiteboardFile(list.getJSONObject(i)));
                            }
                            if (listener != null) {
                                listener.onSearchWhiteboardFiles(files);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.info(logTag, "" + e.getMessage());
                        if (listener != null) {
                            listener.onSearchWhiteboardFiles(files);
                        }
                    }
                } else {
                    Logger.info(logTag, response.getStatusCode() + "\n" + response.getBody());
                    if (listener != null) {
                        listener.onSearchWhiteboardFiles(files);
                    }
                }
            }

            @Override
            public void onFailure(long rid, HttpRequest request, final Exception exception) {
                Logger.info(logTag, "" + (exception != null ? exception.getMessage() : exception) + "responseCode:" + request.getResponseCode() + "\n" + request.getResponseMessage());
                if (WhiteboardView.this.listeners.size() > 0) {
                    for (int i = 0; i < WhiteboardView.this.listeners.size(); i++) {
                        WhiteboardView.this.listeners.get(i).onWhiteboardFailed(WhiteboardView.this.whiteboard, new CubeError(request.getResponseCode(), "searchSharedFile http responseCode" + request.getResponseCode()));
                    }
                }
            }

            @Override
            public void onFinish(long rid) {
                Logger.info(logTag, "cookie:" + (sessionCookie != null ? "set" : "null"));
            }
        });
        HttpHelper.executeAsync(getRequest);
    }

    /**
     * isPrivate is sent under the key "cover".
     */
    protected void queryRecords(String name, boolean isPrivate, long startTime) {
        if (whiteboardReady) {
            Bundle params = new Bundle();
            params.putString("name", name);
            params.putBoolean("cover", isPrivate);
            params.putLong("startTime", startTime);
            this.bridge.enqueueCommand("queryRecords", params, null);
        }
    }

    /**
     * Replaces the listeners with a copy of the given list, so later changes to the caller's list
     * have no effect here.
     */
    protected void setListeners(final List<WhiteboardListener> listeners) {
        this.listeners.clear();
        if (listeners.size() > 0) {
            this.listeners.addAll(listeners);
        }
    }

    protected void setOffline(boolean offline) {
        if (whiteboardReady) {
            this.loadUrl("javascript:window.app.setOffline(" + offline + ")");
        }
    }

    /**
     * Clears the pending file and the local sharing flag right away, without waiting for the page
     * to confirm.
     */
    protected void revokeSharing() {
        if (whiteboardReady) {
            pendingFile = null;
            this.loadUrl("javascript:window.app.revokeSharing()");
            sharing = false;
        }
    }

    /**
     * The page number is passed as a quoted string argument.
     */
    protected void gotoPage(int page) {
        if (whiteboardReady) {
            this.loadUrl("javascript:window.app.gotoPage('" + page + "')");
        }
    }

    /**
     * Line weight and line color share the configLine command and differ only in the bundle key.
     */
    protected void setLineWeight(int weight) {
        if (whiteboardReady) {
            Bundle params = new Bundle();
            params.putInt("weight", weight);
            this.bridge.enqueueCommand("configLine", params, null);
        }
    }

    protected void setLineColor(String color) {
        if (whiteboardReady) {
            Bundle params = new Bundle();
            params.putString("color", color);
            this.bridge.enqueueCommand("configLine", params, null);
        }
    }

    protected void querySharedRecords(String name, boolean isPrivate, long startTime) {
        if (whiteboardReady) {
            Bundle params = new Bundle();
            params.putString("name", name);
            params.putBoolean("cover", isPrivate);
            params.putLong("startTime", startTime);
            this.bridge.enqueueCommand("querySharedRecords", params, null);
        }
    }

    /**
     * Wraps a local path in a WhiteboardFile and follows shareFile's upload path.
     */
    protected void shareLocalFile(String name) {
        if (whiteboardReady) {
            Logger.info("fldy", "==>:shareFile44:" + name);
            this.shareFile(new WhiteboardFile(new File(name)));
        }
    }

    /**
     * Asks the page whether it is sharing and waits up to three seconds for the reply. The
     * answered flag covers a reply that lands before the wait starts. Returns the sharing flag as
     * it stands afterwards, or false while the page is not ready.
     */
    protected boolean isSharing() {
        boolean ok = false;
        if (whiteboardReady) {
            final boolean[] answered = {false};
            this.bridge.enqueueCommand("isSharing", null, new JsBridge.JsResultCallback() {
                @Override
                public void onResult(JSONObject response, String result, Bundle extra) {
                    try {
                        if (response.has("isSharing")) {
                            boolean isSharing = response.getBoolean("isSharing");
                            if (isSharing) {
                                sharing = true;
                            } else {
                                sharing = false;
                            }
                            // Only a reply that contains isSharing wakes the waiter. Any other
                            // reply lets the wait run to its three-second timeout.
                            synchronized (lock) {
                                answered[0] = true;
                                lock.notify();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            synchronized (lock) {
                try {
                    if (!answered[0]) {
                        lock.wait(3000);
                    }
                } catch (InterruptedException e) {
                    Logger.error(logTag, e.getMessage());
                }
            }
            ok = sharing;
        }
        return ok;
    }

    /**
     * Each tool selection sets selectionActive, which makes onTouchEvent hand two-finger gestures
     * to the WebView instead of the scale detector.
     */
    protected void selectPencil() {
        if (whiteboardReady) {
            selectionActive = true;
            this.loadUrl("javascript:window.app.selectPencil()");
        }
    }

    /**
     * Sends serialized content to the page and only logs the page's "boolean" reply field.
     */
    protected void importContent(String data) {
        if (whiteboardReady) {
            Bundle params = new Bundle();
            params.putString("data", data);
            this.bridge.enqueueCommand("importContent", params, new JsBridge.JsResultCallback() {
                @Override
                public void onResult(JSONObject response, String result, Bundle extra) {
                    try {
                        if (response.has("boolean")) {
                            String tmp = response.getString("boolean");
                            Logger.info(logTag, tmp);
                        }

                    } catch (JSONException e) {
                        Logger.info(logTag, e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected void selectText() {
        if (whiteboardReady) {
            selectionActive = true;
            this.loadUrl("javascript:window.app.selectText()");
        }
    }

    /**
     * The color is stored before the readiness check, so a color set early still reaches the page
     * through configWhiteboard.
     */
    protected void setBackgroundColor(String color) {
        backgroundColor = color;
        if (whiteboardReady && color != null) {
            Bundle params = new Bundle();
            params.putString("backgroundColor", color);
            this.bridge.enqueueCommand("setBackgroundColor", params, null);
        }
    }

    protected void selectRect() {
        if (whiteboardReady) {
            selectionActive = true;
            this.loadUrl("javascript:window.app.selectRect()");
        }
    }

    /**
     * Not gated on readiness. The command is queued whenever a name is given.
     */
    protected void createWhiteboard(String whiteboardName) {
        if (whiteboardName != null) {
            Bundle params = new Bundle();
            params.putString("whiteboardName", whiteboardName);
            this.bridge.enqueueCommand("createWhiteboard", params, null);
        }
    }

    protected void selectEllipse() {
        if (whiteboardReady) {
            selectionActive = true;
            this.loadUrl("javascript:window.app.selectEllipse()");
        }
    }

    /**
     * Updates the stored name even if the page is not ready yet, so a later configWhiteboard uses
     * it.
     */
    protected void switchWhiteboard(String whiteboardName) {
        if (whiteboardName != null) {
            this.whiteboardName = whiteboardName;
            Bundle params = new Bundle();
            params.putString("whiteboardName", whiteboardName);
            this.bridge.enqueueCommand("switchWhiteboard", params, null);
        }
    }

    /**
     * Unlike the other tools, the arrow does not change selectionActive.
     */
    protected void selectArrow() {
        if (whiteboardReady) {
            this.loadUrl("javascript:window.app.selectArrow()");
        }
    }

    protected void setTheme(String theme) {

    }

    /**
     * Clears selectionActive, so pinch gestures go back to the zoom handling.
     */
    protected void unselect() {
        if (whiteboardReady) {
            selectionActive = false;
            this.loadUrl("javascript:window.app.unselect()");
        }
    }

    protected void undo() {
        if (whiteboardReady) {
            this.loadUrl("javascript:window.app.undo()");
        }
    }

    protected void redo() {
        if (whiteboardReady) {
            this.loadUrl("javascript:window.app.redo()");
        }
    }

    protected void erase() {
        if (whiteboardReady) {
            this.loadUrl("javascript:window.app.erase()");
        }
    }

    protected void cleanup() {
        if (whiteboardReady) {
            this.loadUrl("javascript:window.app.cleanup()");
        }
    }

    protected void nextPage() {
        if (whiteboardReady) {
            this.loadUrl("javascript:window.app.nextPage()");
        }
    }


    protected void prevPage() {
        if (whiteboardReady) {
            this.loadUrl("javascript:window.app.prevPage()");
        }
    }

    /**
     * Returns the cached ratio and asks the page to refresh it. The bridge reply updates zoomRatio
     * for the next call, unless it arrives before this method returns.
     */
    protected float getZoomRatio() {
        float ratio = zoomRatio;
        if (whiteboardReady) {
            this.bridge.enqueueCommand("getZoomRatio", null, new JsBridge.JsResultCallback() {
                @Override
                public void onResult(JSONObject response, String result, Bundle extra) {
                    try {
                        if (response.has("ratio")) {
                            zoomRatio = Float.valueOf(response.getString("ratio"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            ratio = zoomRatio;
        }
        return ratio;
    }

    protected String getWhiteboardName() {
        return whiteboardName;
    }

    /**
     * 用于接收触摸事件，是处理缩放等操作。
     *
     * @param event    事件对象
     * @return 是否处理完毕
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int scrollY = this.getScrollY();
                // Scrolls one pixel down and straight back on each first touch, leaving the scroll
                // position unchanged.
                this.scrollTo(this.getScrollX(), this.getScrollY() + 1);
                this.scrollTo(this.getScrollX(), scrollY);
                break;
            // Pinch mode starts when exactly two pointers are down.
            case MotionEvent.ACTION_POINTER_DOWN:
                // 两根手指按下
                if (event.getPointerCount() == 2) {
                    pinching = true;
                }
                break;
            // Lifting a finger ends the pinch only after 100 ms via handler message 1, so the last
            // scale events still reach the detector.
            case MotionEvent.ACTION_POINTER_UP:
                // 两根手指松开
                handler.sendEmptyMessageDelayed(1, 100);
                break;
        }
        // Touches go to the scale detector only while pinching with no tool selected. Otherwise
        // the WebView handles them.
        return (scaleDetector == null || selectionActive || !pinching) ? super.onTouchEvent(event) : scaleDetector.onTouchEvent(event);
    }

    /**
     * Created in both constructors. The null check in onTouchEvent covers events before
     * assignment.
     */
    private ScaleGestureDetector scaleDetector = null;

    /**
     * Time of the last zoom sent, used to throttle onScale.
     */
    private long lastScaleTime = 0;



    /**
     * Turns pinch scale factors into zoom commands for the page.
     */
    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Sends at most one zoom every 20 ms. Returning false makes the detector keep
            // accumulating the factor, so a skipped step is included in the next zoom sent.
            if(System.currentTimeMillis() - lastScaleTime>20){
                float scrollRatio = detector.getScaleFactor();
                WhiteboardView.this.zoom(scrollRatio);
                lastScaleTime = System.currentTimeMillis();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Refreshes the cached zoom ratio from the page as each pinch starts.
            getZoomRatio();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    /**
     * Resumes the WebView and its timers when shown, and pauses them when made INVISIBLE. GONE
     * changes nothing. pauseTimers and resumeTimers act on every WebView in the process.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            super.onResume();
            super.resumeTimers();
        } else if (View.INVISIBLE == visibility) {
            super.onPause();
            super.pauseTimers();
        }
    }
}
