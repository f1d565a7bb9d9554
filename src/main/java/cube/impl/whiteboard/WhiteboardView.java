/*
 * Hosts the whiteboard web page inside a WebView and links it to Java through
 * AndroidJavascriptBridge. Construction configures the settings and registers the bridge functions
 * the page calls for configuration, account, login state and events. Then load either opens the
 * extracted whiteboard.html from the cache directory or, when the stored page version is too low
 * or the file is missing, unpacks the bundled asset archive on a background task and opens it
 * afterward. Operations reach the page as javascript: URLs or as bridge requests, and page events
 * fan out to the registered WhiteboardListener objects. Uploads go through shareFile, which hands
 * off to ProcessTask for polling, and two-finger gestures become zoom requests.
 */
package cube.impl.whiteboard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cube.impl.net.CubeHttp;
import cube.service.CubeEngine;
import cube.service.whiteboard.SharedFile;
import cube.service.whiteboard.Slide;
import cube.service.whiteboard.WhiteboardListener;
import cube.utils.CubePreferences;
import cube.utils.Log;
import cube.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建WebView，加载whiteboard
 */
class WhiteboardView extends WebView
{
    /**
     * Static, so it is shared by every instance. It is set only by the register_Status bridge
     * function.
     */
    static boolean isLogin = false;

    /**
     * 解压目录
     */
    static String SD_PATH = null;

    /**
     * Name of the temporary copy of the asset archive inside the cache directory. It is deleted
     * once unzipped.
     */
    static String FILE_NAME = "assets.zip";

    WhiteboardServiceImpl wb = null;

    /**
     * 当前 Cube ID
     */
    String current_user = null;

    /**
     * 白板监听
     */
    List<WhiteboardListener> whiteboardListeners = new ArrayList<WhiteboardListener>();

    private WebSettings webSettings = null;

    AndroidJavascriptBridge ajsb = null;

    Context mContext = null;

    /**
     * 处理上传文件的url
     */
    String upload_process = CubeHttp.upload_process;

    /**
     * 处理转换文件的url
     */
    String convert_process = CubeHttp.convert_process;

    /**
     * 处理文件次数
     */
    int query_time = 0;

    /**
     * 是否共享了白板
     */
    boolean isShareWB = false;

    /**
     * whiteboard.html 路径
     */
    String wb_path = "";

    /**
     * Holds the most recent polling task started by shareFile.
     */
    ProcessTask processTask;

    /**
     * Last zoom ratio reported by the page, starting at 1. getZoomRatio returns it and its
     * callback overwrites it.
     */
    Float ratio = 1f;

    /**
     * Set true by the tool-selection methods and false by unSelect. While true, onTouchEvent never
     * routes touches to the scale detector.
     */
    boolean isS = false;

    long start_time = 0L;

    /**
     * Constructor
     *
     * @param context
     */
    public WhiteboardView(Context context, WhiteboardServiceImpl wb)
    {
        super(context);
        mContext = context;
        this.wb = wb;
        // The detector must exist before the first touch, because onTouchEvent uses it.
        mScaleGestureDetector = new ScaleGestureDetector(mContext, new ScaleGestureListener());
        // initWhiteBoard must run before load: it creates ajsb and registers the bridge functions,
        // and both onPageFinished and the page itself rely on them once loadUrl is called.
        initWhiteBoard();
        load(mContext);
    }

    public WhiteboardView(Context context, WhiteboardServiceImpl wb, String userId)
    {
        super(context);
        // Set before initWhiteBoard, so the fallback to the session Cube ID applies only when
        // userId is null.
        this.current_user = userId;
        mContext = context;
        this.wb = wb;
        mScaleGestureDetector = new ScaleGestureDetector(mContext, new ScaleGestureListener());
        initWhiteBoard();
        load(mContext);
    }

    /**
     * Copies the asset libCubeEngine.ast into file, dropping its leading header, so the result can
     * be unzipped. It throws IOException if the asset cannot be opened or written.
     */
    final void copyAssetsZipFile(Context context, File file) throws IOException {
        File libCubeFile = file;
        byte[] buffer = new byte[2048];
        OutputStream ous = null;
        InputStream ios = null;
        try {
            ios = context.getAssets().open("libCubeEngine.ast");
            ous = new FileOutputStream(libCubeFile);

            // 跳过文件头
            String pre = "CUBE";
            // The header length is the byte length of "CUBE" in the platform charset, 4 bytes for
            // ASCII. That many bytes are read and discarded.
            int headerLen = pre.getBytes().length;
            byte[] header = new byte[headerLen];
            ios.read(header, 0, headerLen);

            int len;
            // read returns -1 at end of stream, so the loop ends there. The remaining bytes are
            // copied in 2048-byte chunks.
            while ((len = ios.read(buffer)) > 0) {
                ous.write(buffer, 0, len);
            }
            ous.flush();
            ous.close();
            ios.close();
            // Both streams are nulled after the explicit close, so the finally block closes only a
            // stream an exception left open.
            ous = null;
            ios = null;
        } finally {
            if (null != ous) ous.close();

            if (null != ios) ios.close();
        }
    }
    /**
     * 解压assets的zip压缩文件到指定目录
     *
     * @param context 上下文对象
     */
    private void initResource(final Context context)
    {
        // Extraction target is the app cache directory, the same root that isInitWhiteBoard and
        // isWhiteboardPage use.
        SD_PATH = context.getCacheDir().getAbsolutePath();

        new AsyncTask<String, Void, File>()
        {
            @Override
            protected File doInBackground(String... args)
            {
                File libCubeFile = null;
                // 目标文件
                File file = null;

                try
                {
                    // Any earlier copy is deleted and recreated so the copy starts from an empty
                    // file.
                    libCubeFile = new File(SD_PATH + File.separator + FILE_NAME);
                    if (libCubeFile.exists())
                    {
                        libCubeFile.delete();
                    }
                    libCubeFile.createNewFile();
                    copyAssetsZipFile(context, libCubeFile);
                    ZipUtils.unZipFile(libCubeFile, SD_PATH);
                    libCubeFile.delete();

                    // wb_path was already set by isInitWhiteBoard, which load always calls before
                    // initResource.
                    file = new File(wb_path);
                } catch (Exception e)
                {
                    Log.e(WhiteboardServiceImpl.class, "WB_Error:" + e.getMessage());
                    // file stays null, so onPostExecute reports the failure on the UI thread.
                }

                // Returns the page file only if unzipping actually produced it; otherwise returns
                // null.
                if (file != null)
                {
                    if (file.exists())
                    {
                        return file;
                    }
                } else
                {
                    return null;
                }

                return null;
            }

            @Override
            protected void onPostExecute(File result)
            {

                // Runs on the UI thread. On success it opens the page; otherwise it notifies
                // listeners with code 820 and shows an alert through the WebView.
                if (result != null && result.exists())
                {
                    // 加载解压后的内容
                    loadUrl("file://" + result.getAbsolutePath());
                } else
                {
                    if (whiteboardListeners.size() > 0)
                    {
                        for (WhiteboardListener listener : whiteboardListeners)
                        {
                            listener.onFailed(wb, 820);
                        }
                    }
                    tips("libCubeEngine.ast not exist! Or init error.");
                }
            }
        }.execute(SD_PATH);
    }

    private void initWhiteBoard()
    {

        // Uses the given user ID if present, otherwise the Cube ID of the current engine session.
        current_user = current_user != null ? current_user : CubeEngine.getInstance().getSession().getCubeId();

        webSettings = getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);

        // 设置可以支持缩放
        webSettings.setSupportZoom(true);

        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // This second setCacheMode call replaces the LOAD_NO_CACHE set above, so
        // LOAD_CACHE_ELSE_NETWORK is the mode in effect.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 开启DOM Storage功能
        webSettings.setDomStorageEnabled(true);

        // 开启数据库  Enables database APIs for HTML5
        webSettings.setDatabaseEnabled(true);

        webSettings.setDisplayZoomControls(false);

        // 支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);

        setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // Every finished page load notifies onReady first and then asks the page for its
                // version.
                if (whiteboardListeners.size() > 0)
                {
                    for (WhiteboardListener listener : whiteboardListeners)
                    {
                        listener.onReady(wb);
                    }
                }

                // 取得白板版本
                ajsb.require("version", null, new AndroidJavascriptBridge.Callback()
                {
                    @Override
                    public void onComplate(JSONObject object, String error, Bundle options)
                    {
                        try
                        {
                            if (object.has("version"))
                            {
                                String v = object.getString("version");
                                if(v != null) {
                                    // Dots are stripped before parsing, so "2.3.1" becomes 231.
                                    // The stored number is what isInitWhiteBoard compares on the
                                    // next construction to decide whether to re-extract.
                                    int version = Integer.valueOf(v.replace(".", ""));
                                    CubePreferences.setVersionWB(version);
                                    Log.i("fldysss", "version:" + v + "=v:" + version);
                                }
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // URLs that resolve inside the cache directory stay in this view. Any other URL is
                // offered to an external app via ACTION_VIEW.
                if (isWhiteboardPage(url))
                {
                    view.loadUrl(url);
                } else
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK is added because the view's context need not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e)
                    {
                        Log.e(WhiteboardServiceImpl.class, "WB_Error:" + e.getMessage());
                    }
                }
                // Always returns true, so the WebView itself never loads a URL; every navigation
                // goes through the branch above.
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient());

        setHorizontalScrollBarEnabled(false);   // 取消水平方向滚动条的显示
        setVerticalScrollBarEnabled(false);     // 取消垂直方向滚动条的显示

        // The bridge is created here, after the clients are set, and all its Java functions are
        // registered before load runs.
        ajsb = new AndroidJavascriptBridge(WhiteboardView.this);

        // Answers the page twice: once through the return value, and once by calling the page's
        // configWhiteboardCallBack with the same bundle.
        ajsb.addJavaMethod("configWhiteboard", new AndroidJavascriptBridge.Function()
        {
            @Override
            public Object execute(JSONObject args)
            {
                Bundle result = new Bundle();
                result.putString("name", current_user);
                result.putString("host", CubeHttp.getWbServer());
                result.putInt("port", CubeHttp.getWbPort());

                ajsb.require("configWhiteboardCallBack", result, null);
                return result;
            }
        });

        ajsb.addJavaMethod("registerAccount", new AndroidJavascriptBridge.Function()
        {
            @Override
            public Object execute(JSONObject args)
            {
                Bundle result = new Bundle();
                result.putString("name", current_user);
                result.putString("password", "123456");
                result.putString("displayName", current_user);
                result.putString("deviceName", "Android");
                String model = android.os.Build.MANUFACTURER;
                // socketEnabled is false only when the lowercased manufacturer contains "samsung".
                // A null manufacturer counts as true.
                if (model != null)
                {
                    if (model.toLowerCase(new java.util.Locale("zh_CN")).contains("samsung"))
                    {
                        result.putBoolean("socketEnabled", false);
                    } else
                    {
                        result.putBoolean("socketEnabled", true);
                    }
                } else
                {
                    result.putBoolean("socketEnabled", true);
                }

                ajsb.require("registerAccountCallBack", result, null);

                return result;
            }
        });

        // OK and PROGRESS set isLogin true, while CLEARED and FAILED set it false. Any other
        // state, or a missing state, leaves it unchanged.
        ajsb.addJavaMethod("register_Status", new AndroidJavascriptBridge.Function()
        {
            @Override
            public Object execute(JSONObject args)
            {

                try
                {
                    if (args.has("state"))
                    {
                        String state = args.getString("state");

                        if ("OK".equals(state))
                        {
                            isLogin = true;
                            Log.i(WhiteboardServiceImpl.class, "白板初始化成功");

                        } else if ("PROGRESS".equals(state))
                        {
                            isLogin = true;
                        } else if ("CLEARED".equals(state))
                        {
                            isLogin = false;
                        } else if ("FAILED".equals(state))
                        {
                            String errorCode = null;
                            if (args.has("errorCode"))
                            {
                                errorCode = args.getString("errorCode");
                            }

                            isLogin = false;

                            Log.e(WhiteboardServiceImpl.class, "白板errorCode:" + errorCode);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                return null;
            }
        });

        // Only the first key present is handled, checked in the order onSlide, onShared,
        // onFileShared, onFailed, onRevoked, onCleanup. The fixed reply string is returned before
        // the posted work runs.
        ajsb.addJavaMethod("WBListener", new AndroidJavascriptBridge.Function()
        {
            @Override
            public Object execute(final JSONObject object)
            {

                ((Activity) mContext).runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (object.has("onSlide"))
                        {
                            try
                            {
                                JSONObject data = object.getJSONObject("onSlide");

                                if (whiteboardListeners.size() > 0)
                                {
                                    String docName = data.has("docName") ? data.getString("docName") : null;
                                    // Absent fields default to null for strings and 0 for page
                                    // numbers.
                                    int currentPage = data.has("currentPage") ? data.getInt("currentPage") : 0;
                                    int numPages = data.has("numPages") ? data.getInt("numPages") : 0;
                                    String from = data.has("from") ? data.getString("from") : null;
                                    String group = data.has("group") ? data.getString("group") : null;

                                    Slide slide = new Slide(docName, currentPage, numPages, from, group);

                                    for (WhiteboardListener listener : whiteboardListeners)
                                    {
                                        listener.onSlide(wb, slide);
                                    }
                                }

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        } else if (object.has("onShared"))
                        {
                            try
                            {
                                // Each entry of the array is read as a string, in array order.
                                JSONArray onShared = object.getJSONArray("onShared");

                                if (whiteboardListeners.size() > 0)
                                {

                                    List<String> sharedNames = new ArrayList<>();
                                    for (int i = 0, len = onShared.length(); i < len; i++)
                                    {
                                        sharedNames.add(onShared.getString(i));
                                    }

                                    for (WhiteboardListener listener : whiteboardListeners)
                                    {
                                        listener.onShared(wb, sharedNames);
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        } else if (object.has("onFileShared"))
                        {
                            try
                            {

                                // The file object is parsed only when there is at least one
                                // listener, so a malformed payload goes unnoticed when there are
                                // none.
                                if (whiteboardListeners.size() > 0)
                                {
                                    JSONObject file = object.getJSONObject("onFileShared");
                                    SharedFile sf = new SharedFile();

                                    if (file.has("alias"))
                                    {
                                        sf.setAliasName(file.getString("alias"));
                                    }

                                    if (file.has("origin"))
                                    {
                                        sf.setOriginName(file.getString("origin"));
                                    }

                                    if (file.has("size"))
                                    {
                                        sf.setFileSize(file.getLong("size"));
                                    }

                                    for (WhiteboardListener listener : whiteboardListeners)
                                    {
                                        listener.onFileShared(wb, sf);
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        } else if (object.has("onFailed"))
                        {
                            try
                            {
                                int errorCode = object.getInt("onFailed");

                                if (whiteboardListeners.size() > 0)
                                {
                                    for (WhiteboardListener listener : whiteboardListeners)
                                    {
                                        listener.onFailed(wb, errorCode);
                                    }
                                }

                                // The error code is logged whether or not any listener is
                                // registered.
                                Log.e(WhiteboardServiceImpl.class, "白板错误：" + errorCode);
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        } else if (object.has("onRevoked"))
                        {
                            if (whiteboardListeners.size() > 0)
                            {
                                for (WhiteboardListener listener : whiteboardListeners)
                                {
                                    listener.onRevoked(wb);
                                }
                            }
                        } else if (object.has("onCleanup"))
                        {
                            if (whiteboardListeners.size() > 0)
                            {
                                for (WhiteboardListener listener : whiteboardListeners)
                                {
                                    listener.onCleanup(wb);
                                }
                            }
                        }
                    }
                });


                return "{result:result}";
            }
        });

        Bundle debug = new Bundle();
        // Sent last, before any page is loaded by load.
        debug.putBoolean("debug", Log.isPrint);
        ajsb.require("debug", debug, null);
    }

    /**
     * Accepts only file URLs whose path, after canonicalization, lies under the cache directory.
     */
    private boolean isWhiteboardPage(String url)
    {
        Uri uri = Uri.parse(url);
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null)
        {
            return false;
        }
        try
        {
            // The trailing separator makes a sibling such as cache2 fail the prefix test, and
            // getCanonicalPath resolves ".." before comparing.
            String base = mContext.getCacheDir().getCanonicalPath() + File.separator;
            return new File(uri.getPath()).getCanonicalPath().startsWith(base);
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Sets wb_path as a side effect, and load and initResource depend on that. Returns false when
     * extraction is needed.
     */
    private boolean isInitWhiteBoard(final Context context)
    {
        boolean isSuccess = true;

        // 判断白板文件是否存在，如果存在则加载
        wb_path = context.getCacheDir().getAbsolutePath() + "/assets/whiteboard.html";
        final File file = new File(wb_path);

        int version_wb = CubePreferences.getVersionWB();

        // Below this stored version the existing files are ignored and nothing is loaded. The
        // fresh install stores 0 until a page reports its version.
        if (version_wb < 11719)
        {
            Log.i(WhiteboardServiceImpl.class, "update_wb");
            isSuccess = false;
        } else
        {
            if (file != null)
            {

                if (file.exists())
                {
                    // 加载解压后的内容
                    loadUrl("file://" + file.getAbsolutePath());
                }
            }

            // True only if the page file exists, in which case it has just been passed to loadUrl.
            isSuccess = file.exists();
        }

        return isSuccess;
    }

    private void load(final Context context)
    {
        // Either the existing page is loaded here or extraction starts in the background, never
        // both.
        if (!isInitWhiteBoard(context))
        {
            initResource(context);
        }
    }

    /**
     * 通知白板共享已就绪
     *
     * @param file 文档属性
     */
    final void onSharingReady(String file)
    {
        // file is the JSON text of data.file that ProcessTask.onPostExecute extracts from the
        // final poll reply.
        Bundle request = new Bundle();
        request.putString("file", file);
        ajsb.require("onSharingReady", request, new AndroidJavascriptBridge.Callback()
        {
            @Override
            public void onComplate(JSONObject object, String error, Bundle options)
            {
            }
        });
    }

    /**
     * 白板提示
     *
     * @param tip
     */
    final void tips(String tip)
    {
        // The tip is inserted as is between single quotes in a javascript: URL, so callers pass
        // plain text without quotes.
        loadUrl("javascript:alert('" + tip + "')");
    }

    /**
     * 自动调整画布大小
     */
    protected void adjustSize()
    {
        loadUrl("javascript:window.app.resize()");
    }

    /**
     * 已废弃，不执行任何操作
     *
     * @param width
     * @param height
     */
    @Deprecated
    protected void changeSize(int width, int height)
    {
    }

    /**
     * 清理文档
     */
    protected void cleanup()
    {
        loadUrl("javascript:window.app.cleanup()");
    }

    /**
     * 橡皮擦
     */
    protected void erase()
    {
        loadUrl("javascript:window.app.erase()");
    }

    protected float getZoomRatio()
    {
        // Returns the cached ratio as it stands when require returns. The callback updates the
        // field whenever the page replies.
        ajsb.require("getZoomRatio", null, new AndroidJavascriptBridge.Callback()
        {
            @Override
            public void onComplate(JSONObject object, String error, Bundle options)
            {
                try
                {
                    if (object.has("ratio"))
                    {
                        ratio = Float.valueOf(object.getString("ratio"));
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        return ratio;
    }

    /**
     * 跳转到指定页
     *
     * @param page
     */
    protected void gotoPage(int page)
    {
        // The page number is sent to the script as a quoted string.
        loadUrl("javascript:window.app.gotoPage('" + page + "')");
    }

    protected boolean isSharing()
    {
        // Same pattern as getZoomRatio: the return value is the cached flag, and the callback
        // refreshes it.
        ajsb.require("isSharing", null, new AndroidJavascriptBridge.Callback()
        {
            @Override
            public void onComplate(JSONObject object, String error, Bundle options)
            {
                try
                {
                    if (object.has("isSharing"))
                    {
                        if (object.getBoolean("isSharing"))
                        {
                            isShareWB = true;
                        } else
                        {
                            isShareWB = false;
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        return isShareWB;
    }

    /**
     * 下一页
     */
    protected void nextPage()
    {
        loadUrl("javascript:window.app.nextPage()");
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {

        super.onVisibilityChanged(changedView, visibility);

        // VISIBLE resumes and INVISIBLE pauses, while GONE matches neither branch. pauseTimers and
        // resumeTimers act on all WebViews in the process, not just this one.
        if (visibility == VISIBLE)
        {
            // 检测到视图可见
            super.onResume();
            super.resumeTimers();
        } else if (View.INVISIBLE == visibility)
        {
            // 检测到视图不可见
            super.onPause();
            super.pauseTimers();
        }
    }

    /**
     * 上一页
     */
    protected void prevPage()
    {
        loadUrl("javascript:window.app.prevPage()");
    }

    /**
     * 分页查询某用户的白板图层
     *
     * @param target
     * @param includeSystem
     * @param limit
     */
    protected void queryRecords(String target, boolean includeSystem, long limit)
    {
        Bundle request = new Bundle();
        request.putString("name", target);
        // includeSystem is sent under "cover" and limit under "startTime".
        request.putBoolean("cover", includeSystem);
        request.putLong("startTime", limit);

        ajsb.require("queryRecords", request, null);
    }

    /**
     * 分页查询某用户的白板图层
     *
     * @param target
     * @param includeSystem
     * @param limit
     */
    protected void querySharedRecords(String target, boolean includeSystem, long limit)
    {
        Bundle request = new Bundle();
        request.putString("name", target);
        // Builds the same request shape as queryRecords, but sends it to the page's
        // querySharedRecords function.
        request.putBoolean("cover", includeSystem);
        request.putLong("startTime", limit);

        ajsb.require("querySharedRecords", request, null);
    }

    /**
     * 重做
     */
    protected void redo()
    {
        loadUrl("javascript:window.app.redo()");
    }

    /**
     * 撤销共享
     */
    protected void revokeSharing()
    {
        loadUrl("javascript:window.app.revokeSharing()");

        // Cleared immediately, without waiting for the page to confirm.
        isShareWB = false;
    }

    /**
     * 保存白板到服务器
     */
    protected void saveToServer()
    {

    }

    /**
     * 选择椭圆工具
     */
    protected void selectEllipse()
    {
        // Only sets isS, which disables pinch handling in onTouchEvent. No script call is sent.
        isS = true;
    }

    /**
     * 选择铅笔工具
     */
    protected void selectPencil()
    {
        // Unlike the other tool selections, this one also tells the page to switch tools.
        isS = true;
        loadUrl("javascript:window.app.selectPencil()");
    }

    /**
     * 选择矩形工具
     */
    protected void selectRect()
    {
        isS = true;
    }

    /**
     * 选择文本工具
     */
    protected void selectText()
    {
        isS = true;
    }

    /**
     * 设置线条颜色
     *
     * @param color 16进制颜色符
     */
    protected void setLineColor(String color)
    {
        Bundle request = new Bundle();
        request.putString("color", color);

        // Color and weight use the same configLine command, each sending only its own key.
        ajsb.require("configLine", request, null);
    }

    /**
     * 设置线条粗细
     *
     * @param weight 线条粗细
     */
    protected void setLineWeight(int weight)
    {
        Bundle request = new Bundle();
        request.putInt("weight", weight);

        ajsb.require("configLine", request, null);
    }

    /**
     * 设置退出平滑模式
     *
     * @param stop
     */
    protected void setOffline(boolean stop)
    {
        loadUrl("javascript:window.app.setOffline(" + stop + ")");
    }

    /**
     * 上传文件并共享
     *
     * @param filepath
     */
    protected void shareFile(String filepath)
    {
        // args are the file path and the current user. The upload and the start of polling run off
        // the UI thread, and the listeners hear the outcome in onPostExecute.
        new AsyncTask<String, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(String... args)
            {
                boolean isSuccees = false;
                 SharedFile sf = new SharedFile();

                try
                {
                    // The token is taken for the upload progress URL and is reused both for the
                    // upload and for every poll in ProcessTask.
                    String token = CubeHttp.updateCookie(upload_process);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("name", args[1]);

                    Map<String, File> files = new HashMap<String, File>();
                    File file = new File(args[0]);

                    // A missing file skips the upload, so the task returns false and listeners get
                    // code 823.
                    if (file.exists())
                    {
                        sf.setOriginName(file.getName());
                        sf.setFileSize(file.length());

                        files.put(file.getName(), file);

                        // The user name is sent twice, in the query string and in the form
                        // parameters.
                        isSuccees = CubeHttp.post(CubeHttp.host + "sharing/uploadfile?name=" + args[1], params, files, token);

                        processTask = new ProcessTask(WhiteboardView.this);
                        // Polling starts whether or not post returned true. The arguments match
                        // ProcessTask's order: token, name, size as text.
                        processTask.execute(token, file.getName(), "" + file.length());
                    }

                } catch (Exception e)
                {
                    // isSuccees stays false, so onPostExecute reports the failure.
                    Log.e(WhiteboardServiceImpl.class, "WB_Error:" + e.getMessage());
                }

                return isSuccees;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                // Nothing is reported when no listener is registered. Otherwise true sends
                // onFileProgress and false sends onFailed with 823.
                if (whiteboardListeners.size() > 0)
                {
                    if (result)
                    {
                        for (WhiteboardListener listener : whiteboardListeners)
                        {
                            listener.onFileProgress(wb);
                        }

                    } else
                    {
                        for (WhiteboardListener listener : whiteboardListeners)
                        {
                            listener.onFailed(wb, 823);
                        }
                    }
                }
            }
        }.execute(filepath, current_user);
    }
    
    /**
     * 共享给特定用户
     *
     * @param user Cube ID
     */
    protected void shareWith(String user)
    {
        Bundle request = new Bundle();
        request.putString("name", user);
        ajsb.require("shareWith", request, new AndroidJavascriptBridge.Callback()
        {
            @Override
            public void onComplate(JSONObject object, String error, Bundle options)
            {
                // The flag is set whenever the callback runs, whatever error it carries.
                isShareWB = true;
            }
        });
    }

    /**
     * 取消白板操作
     */
    protected void unSelect()
    {
        isS = false;
        loadUrl("javascript:window.app.unselect()");
    }

    /**
     * 撤销
     */
    protected void undo()
    {
        loadUrl("javascript:window.app.undo()");
    }

    protected void updateWhiteBoardListener(List<WhiteboardListener> listener)
    {
        // The list's contents are replaced in place, so ProcessTask and the bridge callbacks,
        // which read this same list, see the new set. listener must not be null.
        whiteboardListeners.clear();
        if (listener.size() > 0)
        {
            whiteboardListeners.addAll(listener);
        }
    }

    /**
     * 缩放白板内容
     */
    protected void zoom(float ratio)
    {
        Bundle request = new Bundle();
        // The ratio travels as text, matching how getZoomRatio parses the page's reply with
        // Float.valueOf.
        request.putString("ratio", String.valueOf(ratio));

        ajsb.require("zoom", request, null);
    }


    // ----- 添加ScaleView -----
    private ScaleGestureDetector mScaleGestureDetector = null;
    /**
     * True from the moment a second finger lands until 100 ms after a finger lifts.
     */
    boolean isScaleGesture = false;

    /**
     * While isScaleGesture is true and isS is false, events go to the scale detector instead of
     * the WebView, so the page does not scroll during a pinch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only the second pointer sets the flag; a third finger landing does not.
                if(event.getPointerCount() == 2){
                    isScaleGesture = true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:{
                // Message 1 clears isScaleGesture after 100 ms, so the last events of a pinch
                // still reach the detector.
                handler.sendEmptyMessageDelayed(1, 100);
                break;
            }
            case MotionEvent.ACTION_DOWN:{
                // 先滚动一个像素再恢复原位置
                int current_y = getScrollY();

                scrollTo(getScrollX(), getScrollY() + 1);

                // Both scrollTo calls leave the scroll position where it started.
                scrollTo(getScrollX(), current_y);
                break;
            }
        }
        if (mScaleGestureDetector != null && !isS && isScaleGesture) {
            return mScaleGestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so message 1 is
     * handled there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            switch (what)
            {
                case 1:
                    isScaleGesture = false;
                    break;
                default:
                    break;
            }
        }
    };

    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Only the direction of the factor matters: each callback moves the ratio by 0.1.
            // Starting from 1.0, a factor of 1.05 sends 1.1, and a factor of 0.95 sends 0.9.
            Float s = detector.getScaleFactor();
            Float ratio = getZoomRatio();
            if(s != 1f){
                if(s > 1f) {
                    ratio += 0.1f;
                }else{
                    ratio -= 0.1f;
                }
                zoom(ratio);
            }
            // Returning true makes the detector measure the next factor from this event, so every
            // step compares against the previous one.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on delivering onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }


}
