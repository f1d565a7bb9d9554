/*
 * Gathers device, network and camera facts on Android and offers small formatting, hashing and
 * identifier helpers. Network lookups walk NetworkInterface enumerations or system services and
 * return the first address that passes their filters, or null or an empty string when none does.
 * getDeviceId reads and writes its value through CubeSettings, and buildDeviceJson puts that id,
 * with build fields, into the JSON that getDeviceInfo wraps. Shared static state is two
 * precompiled address patterns, two date formatters and the serial counter that
 * generateSerialNumber cycles from 0 to 99.
 */
package cube.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import cube.service.DeviceInfo;
import cube.service.message.FileMessage;
import cube.service.message.MessageEntity;
import cube.service.message.MessageType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for device related.
 */
public final class DeviceHelper {

    private DeviceHelper() {}

    /**
     * 记录创建时所在的线程，用于判断当前线程是否为该线程。
     */
    public static class ThreadOwner {
        private final Long threadId;
        /**
         * The id is captured at construction, so create the owner on the thread that should later
         * pass isOwnerThread.
         */
        public ThreadOwner() {
            threadId = Thread.currentThread().getId();
        }
        public boolean isOwnerThread() {
            // Long.equals compares values, so it doesn't matter that the boxed stored id and the
            // autoboxed current id are different objects.
            return threadId.equals(Thread.currentThread().getId());
        }
    }

    /**
     * Rolling two-digit part of generateSerialNumber; it is only changed inside that synchronized
     * method, which wraps it from 99 back to 0.
     */
    private static int serialCounter = 0;

    /**
     * Sizes below 76800 pixels are dropped by choosePreviewSize; 320x240 itself is kept because
     * the test is strict.
     */
    private static final int MIN_PREVIEW_PIXELS = 320 * 240;
    /**
     * Largest allowed gap between a candidate's landscape aspect ratio and the screen's; for a
     * 1.78 screen, a 4:3 size (1.33) differs by 0.44 and is rejected.
     */
    private static final double ASPECT_TOLERANCE = 0.15;

    private static final String IPV4_REGEX = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
    /**
     * Exactly eight colon-separated groups of one to four hex digits; with CASE_INSENSITIVE both
     * cases of a-f match.
     */
    private static final String IPV6_REGEX = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";
    private static Pattern IPV4_PATTERN = null;
    private static Pattern IPV6_PATTERN = null;
    /**
     * Shared across callers; formatDate locks on it because SimpleDateFormat keeps mutable state
     * between calls.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Day, hour, minute and second as eight digits, e.g. the 5th at 14:03:09 gives 05140309; used
     * to build serial numbers.
     */
    private static final SimpleDateFormat TIME_STAMP_FORMAT = new SimpleDateFormat("ddHHmmss", Locale.CHINA);

    static {
        // Compiled once at class load and reused by isIpv4Address, isIpv6Address and isIpAddress.
        try {
            IPV4_PATTERN = Pattern.compile(IPV4_REGEX, Pattern.CASE_INSENSITIVE);
            IPV6_PATTERN = Pattern.compile(IPV6_REGEX, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException pse) {
            // this indicates a problem with our regex
        }
    }

    public static Reachability getReachability(Context context) {
        // A null context or a missing ConnectivityManager yields NotReachable without inspecting
        // any network.
        ConnectivityManager manager = context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;

        if (manager == null) {
            return Reachability.NotReachable;
        }

        NetworkInfo[] infos = manager.getAllNetworkInfo();

        boolean wifi = false;
        boolean wwan = false;
        boolean ethernet = false;

        // Records which of the three network kinds is CONNECTED; other states and other network
        // types are ignored.
        if (infos != null && infos.length > 0) {
            for (int i = 0; i < infos.length; ++i) {
                NetworkInfo info = infos[i];
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (NetworkInfo.State.CONNECTED == info.getState()) {
                        wifi = true;
                    }
                }
                else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (NetworkInfo.State.CONNECTED == info.getState()) {
                        wwan = true;
                    }
                }
                else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    if (NetworkInfo.State.CONNECTED == info.getState()) {
                        ethernet = true;
                    }
                }
            }
        }

        // When several are connected, Wi-Fi wins over mobile and mobile over Ethernet, e.g. Wi-Fi
        // plus mobile reports ReachableViaWifi.
        if (wifi) {
            return Reachability.ReachableViaWifi;
        }
        else if (wwan) {
            return Reachability.ReachableViaWWAN;
        }
        else if (ethernet) {
            return Reachability.ReachableViaEthernet;
        }
        else {
            return Reachability.NotReachable;
        }
    }

    /**
     * Get the first non-loopback IPv4 address.
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are visited in enumeration order and the first match
            // returns at once, so which address wins depends on that order.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() &&
                            inetAddress instanceof Inet4Address) {
                        // get ipv4 address
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            // The error is logged and control falls through to null, the same result as finding no
            // address.
            Logger.error(SocketException.class, ex.getMessage());
        }
        return null;
    }

    /**
     * 日期格式化
     */
    public static String formatDate(long time) {
        Date date = new Date(time);
        // Locking the shared formatter keeps concurrent callers from corrupting its internal
        // calendar.
        synchronized (DATE_TIME_FORMAT) {
            return DATE_TIME_FORMAT.format(date);
        }
    }

    /**
     * 在 Asset 文件目录下搜索第一个包含关键字的文件名称。
     */
    public static String findAssetContaining(Context ctx, String pattern) throws IOException {
        // Lists the top level of the assets folder and uses a plain substring test, so "cfg" would
        // match "app.cfg"; null when nothing matches.
        String[] assets = ctx.getAssets().list("");
        if (assets != null) {
            for (String file : assets) {
                if (file.contains(pattern)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * 获取本地以 192.168 开头的站点本地地址。
     * @param wifiOnly 为 true 时只接受 IPv4 格式的地址
     */
    public static String getLocalIpv4Address(boolean wifiOnly) {
        String ip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // Every condition must hold: the text starts with 192.168, the address is
                    // site-local, not wildcard and not loopback, and when wifiOnly is true it also
                    // passes the IPv4 pattern.
                    if (inetAddress.getHostAddress() != null &&
                            inetAddress.getHostAddress().toString().startsWith("192.168") &&
                            inetAddress.isSiteLocalAddress() &&
                            !inetAddress.isAnyLocalAddress() &&
                            !inetAddress.isLoopbackAddress() &&
                            (!wifiOnly || isIpv4Address(inetAddress.getHostAddress().toString()))) {
                        // get ipv4 address
                        ip = inetAddress.getHostAddress().toString();
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // Reached only when no address qualified or the interface scan threw, so the result is
        // null.
        return ip;
    }

    /**
     * 为指定摄像头选择与屏幕宽高比相近的预览尺寸。
     * @param cameraId 摄像头编号
     * @param screenResolution 屏幕分辨率
     */
    public static Point choosePreviewSize(int cameraId, Point screenResolution) throws Exception {

        Point previewSize = null;

        /**
         * 判断摄像头的数量。
         */
        int cameraNumber = Camera.getNumberOfCameras();
        Logger.error("fldy", "cameraNumber:" + cameraNumber);
        // With no camera there is nothing to open, so null is returned.
        if (cameraNumber <= 0) {
            /**
             * 不存在摄像头。
             */
            return previewSize;
        }
        // An out-of-range id falls back to camera 0; with a single camera the next check forces
        // the same choice.
        if (cameraId >= cameraNumber) {
            /**
             * 缺省选择 0 号摄像头。
             */
            cameraId = 0;
        }
        if (cameraNumber <= 1) {
            cameraId = 0;
        }

        // The camera is opened only to read its parameters and is released before any size is
        // examined.
        Camera cam = Camera.open(cameraId);
        // Prefers the supported video sizes and falls back to the preview sizes when the device
        // reports no video sizes.
        List<Camera.Size> previewSizes = getSupportedVideoSizes(cam);
        Camera.Size defaultSize = cam.getParameters().getPreferredPreviewSizeForVideo();
        cam.release();

        // Without a size list the preferred video preview size is used as is, or null if that is
        // absent too.
        if (previewSizes == null) {
            if (defaultSize == null) {
                return null;
            }
            else {
                previewSize = new Point(defaultSize.width, defaultSize.height);
            }
            return previewSize;
        }

        // Copied so that sorting and removal don't touch the list obtained from the camera
        // parameters.
        List<Camera.Size> supportedPreviewSizes = new ArrayList<>(previewSizes);
        // Sort by pixel count, largest first
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {

            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                // Orders by area, largest first, so after filtering the head of the list is the
                // biggest survivor; equal areas keep their order because Collections.sort is
                // stable.
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }

        });

        // Screen ratio as given, e.g. 1920x1080 gives 1.78; candidates are turned to landscape
        // before being compared with it.
        double screenAspectRatio = (double) screenResolution.x / (double) screenResolution.y;
        Iterator<Camera.Size> it = supportedPreviewSizes.iterator();
        while (it.hasNext()) {
            Camera.Size supportedPreviewSize = it.next();
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;

            int resolution = realWidth * realHeight;
            // Removed rather than skipped, so a too-small size can't become the largest fallback
            // either.
            if (resolution < MIN_PREVIEW_PIXELS) {
                it.remove();
                continue;
            }

            // A portrait candidate such as 720x1280 is compared as 1280x720, so orientation alone
            // doesn't disqualify it.
            boolean isCandidatePortrait = realWidth < realHeight;
            int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
            int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
            double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
            double distortion = Math.abs(aspectRatio - screenAspectRatio);
            // Against a 1.78 screen, 1280x720 (1.78) passes and 640x480 (1.33, distortion 0.44) is
            // removed.
            if (distortion > ASPECT_TOLERANCE) {
                it.remove();
                continue;
            }

            // An exact match with the screen ends the search early and returns the camera's own,
            // unflipped width and height.
            if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
                previewSize = new Point(realWidth, realHeight);
                Logger.info("fldy", "Found preview size exactly matching screen size: " + previewSize);
                return previewSize;
            }
        }

        // Return the largest preview size;
        if (!supportedPreviewSizes.isEmpty()) {
            // The list is still sorted and holds only sizes that passed both filters, so index 0
            // is the largest suitable one.
            Camera.Size largestPreview = supportedPreviewSizes.get(0);
            previewSize = new Point(largestPreview.width, largestPreview.height);
            Logger.info("fldy", "Using largest suitable preview size: " + previewSize);
            return previewSize;
        }

        // When every size was filtered out, the preferred video preview size is the last fallback
        // before the exception.
        if (defaultSize != null) {
            previewSize = new Point(defaultSize.width, defaultSize.height);
            Logger.info("fldy", "No suitable preview sizes, using default: " + previewSize);
            return previewSize;
        }

        throw new IllegalStateException("Parameters contained no preview size!");
    }

    public static boolean isIpv4Address(String address) {
        // matches() needs the whole string to fit the pattern, so an address embedded in other
        // text does not count.
        return IPV4_PATTERN.matcher(address).matches();
    }

    public static boolean isIpv6Address(String address) {
        return IPV6_PATTERN.matcher(address).matches();
    }

    private static List<Camera.Size> getSupportedVideoSizes(Camera cam) {
        if (cam.getParameters().getSupportedVideoSizes() != null) {
            return cam.getParameters().getSupportedVideoSizes();
        } else {
            // Video sizes may be null, which indicates that all the supported
            // preview sizes are supported for video recording.
            return cam.getParameters().getSupportedPreviewSizes();
        }
    }

    public static void logDeviceInfo(String tag) {
        // Same build fields as getBuildInfo, but labelled and written to the debug log instead of
        // returned.
        String platform = "Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE +
                ", Brand: " + Build.BRAND +
                ", Device: " + Build.DEVICE +
                ", Id: " + Build.ID +
                ", Hardware: " + Build.HARDWARE +
                ", Manufacturer: " + Build.MANUFACTURER +
                ", Model: " + Build.MODEL +
                ", Product: " + Build.PRODUCT;
        Logger.debug(DeviceHelper.class, platform);
    }

    public static String getDeviceUuid(Context ctx) {
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        // Concatenating with an empty string turns a null result into the text "null", so hashCode
        // below never sees null.
        final String tmDevice = "" + tm.getDeviceId();

        final String tmSerial = "" + tm.getSimSerialNumber();

        final String androidId = "" + android.provider.Settings.Secure.getString(ctx.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The ANDROID_ID hash fills the high 64 bits; the low 64 bits hold the device-id hash in
        // their upper half and the SIM serial hash in their lower half, masked so a negative int
        // doesn't sign-extend over the upper half.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xFFFFFFFFL));
        return deviceUuid.toString();
    }

    /**
     * 判断字符串是否为 IPv4 或 IPv6 地址。
     */
    public static boolean isIpAddress(String host) {
        // Tries IPv4 first, then IPv6; each requires the whole string to match.
        if (IPV4_PATTERN.matcher(host).matches()) {
            return true;
        }
        return IPV6_PATTERN.matcher(host).matches();
    }

    /**
     * 获取 Android 设备信息，生成设备信息的描述 JSON 串。
     */
    public static JSONObject buildDeviceJson(Context context) {
        JSONObject deviceJson = new JSONObject();

        try {
            // Device name;
            String deviceName = "Android";
            // Any model name containing "TV" (case-sensitive) is reported as AndroidTV, all others
            // as Android.
            if(Build.MODEL != null && !"".equals(Build.MODEL) && Build.MODEL.contains("TV")) {
                deviceName = "AndroidTV";
            }
            deviceJson.put("name", deviceName);
            // Version;
            deviceJson.put("version", Build.VERSION.RELEASE);
            // Platform;
            String platform = Build.MANUFACTURER + "-" + Build.MODEL;
            deviceJson.put("platform", platform);
            // UserAgent;
            String ua = getBuildInfo();
            deviceJson.put("userAgent", ua);
            // Device Id;
            String deviceId = getDeviceId(context);
            deviceJson.put("deviceId", deviceId);
        }
        catch (JSONException e) {
            // A JSONException stops filling; the object keeps whichever keys were already put and
            // is still returned.
            e.printStackTrace();
        }

        return deviceJson;
    }

    /**
     * 获取 Android 设备信息。
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        // Wraps the same JSON that buildDeviceJson produces.
        return new DeviceInfo(buildDeviceJson(context));
    }

    /**
     * 获取 Android 设备描述字符串。
     */
    public static String getBuildInfo() {
        // Comma-separated build fields in a fixed order, starting with the API level;
        // buildDeviceJson uses the result as the userAgent value.
        StringBuilder sb = new StringBuilder();
        sb.append(Build.VERSION.SDK_INT); // API Level
        sb.append(", ");
        sb.append(Build.VERSION.RELEASE);
        sb.append(", ");
        sb.append(Build.BRAND);
        sb.append(", ");
        sb.append(Build.DEVICE);
        sb.append(", ");
        sb.append(Build.ID);
        sb.append(", ");
        sb.append(Build.HARDWARE);
        sb.append(", ");
        sb.append(Build.MANUFACTURER);
        sb.append(", ");
        sb.append(Build.MODEL);
        sb.append(", ");
        sb.append(Build.PRODUCT);

        return sb.toString();
    }

    public static String formatDateTime(long time) {
        // Builds a new formatter on each call, with the default locale and slash-separated dates,
        // so unlike formatDate it needs no lock.
        DateFormat sdf= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        java.util.Calendar c=java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        return sdf.format(c.getTime());
    }

    public static void checkCondition(boolean expression) {
        if (!expression) {
            // Thrown explicitly, so the check holds even when JVM assertions are disabled.
            throw new AssertionError("Expected condition to be true");
        }
    }

    public static String getThreadInfo() {
        // Produces e.g. @[name=main, id=1] for the calling thread.
        StringBuilder sb = new StringBuilder("@[");
        sb.append("name=");
        sb.append(Thread.currentThread().getName());
        sb.append(", id=");
        sb.append(Thread.currentThread().getId());
        sb.append("]");

        return sb.toString();
    }

    public static String getHostIpAddress(boolean ipv4) {
        String ip = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // A colon marks the address as IPv6, since IPv4 text never contains one.
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (ipv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        }
                        else {
                            if (!isIPv4) {
                                // Strips the zone suffix and upper-cases, e.g. fe80::1%wlan0
                                // becomes FE80::1.
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) { } // exceptions are ignored
        // An empty string, not null, when no address of the requested family exists or any
        // exception occurred.
        return ip;
    }

    public static String getWifiIpAddress(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled()) {
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            if(ipAddress == 0) {
                return null;
            }
            return (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        }
        // Wi-Fi being disabled also yields null.
        return null;
    }

    /**
     * @param interfaceName 网络接口名称，为 null 时取第一个接口
     */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // With a name, interfaces are compared case-insensitively and non-matching ones
                // skipped; with null, the first enumerated interface is used.
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // The loop ends at the first selected interface, so if it has no hardware address
                // the result is empty and no later interface is tried.
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two upper-case hex digits plus a colon and the final colon is
                // removed, e.g. bytes 0A 1B give 0A:1B.
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { } // exceptions are ignored
        // Empty when no interface matched or an exception was swallowed.
        return "";
    }

    public static boolean isFileLikeMessage(MessageType msg) {
        if (msg == null) {
            return false;
        }
        // Exactly six types count as file-like: File, Image, VoiceClip, VideoClip, Whiteboard and
        // WhiteboardClip.
        return (msg == MessageType.File) ||
                (msg == MessageType.Image) ||
                (msg == MessageType.VoiceClip) ||
                (msg == MessageType.VideoClip) ||
                msg == MessageType.Whiteboard ||
                msg == MessageType.WhiteboardClip;
    }


    public static boolean isFileMessage(MessageEntity entity) {
        if (entity == null) {
            return false;
        }
        // Checks the runtime class rather than a type field, so any FileMessage subclass counts
        // too.
        return (entity instanceof FileMessage);
    }

    public static String formatShortTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        return TIME_STAMP_FORMAT.format(date);
    }

    public static synchronized long generateSerialNumber() {
        // Token text, two-digit counter and eight-digit ddHHmmss stamp are concatenated, e.g. a
        // token of 12 with counter 7 at 14:03:09 on the 5th gives 120705140309.
        String sn = "" + CubeSettings.getToken() + String.format("%02d", serialCounter) + DeviceHelper.formatShortTimestamp(System.currentTimeMillis());
        serialCounter += 1;
        // Keeps the counter within two digits so the string keeps a fixed layout.
        if (serialCounter >= 100) {
            serialCounter = 0;
        }
        Logger.info("fldy", "sn:" + sn);
        // Long.valueOf throws NumberFormatException if the concatenation isn't a decimal number
        // that fits in a long.
        return Long.valueOf(sn);
    }

    public static void keepScreenOn(Activity activity) {
        Window window = activity.getWindow();
        // The flag applies only to this activity's window and keeps the screen on while that
        // window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static String getDeviceId(Context context) {

        // A non-empty stored id skips generation entirely, so whatever CubeSettings returns is
        // reused as is.
        String deviceId = CubeSettings.getDeviceId();
        if (deviceId==null || "".equals(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (androidId!=null && !"".equals(androidId)) {
                try {
                    // Name-based (MD5, version 3) UUID, so the same ANDROID_ID always maps to the
                    // same id.
                    deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf-8")).toString();
                } catch (UnsupportedEncodingException e) {
                    Logger.info("fldy", e.getMessage() + "");
                    deviceId = UUID.randomUUID().toString();
                }
            }
            else {
                // Without an ANDROID_ID the id is random, so it repeats across calls only through
                // the stored value.
                deviceId = UUID.randomUUID().toString();
            }
            // Hands the new id to CubeSettings so the next call can read it back instead of
            // generating one.
            CubeSettings.setDeviceId(deviceId);
        }

        return deviceId;
    }

    /**
     * 计算字符串的 MD5 摘要，返回十六进制字符串。
     */
    public static String md5Hex(String strValue) {
        String strRet = null;
        byte[] bytes = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes of the input; either checked exception below leads to a null
            // return.
            bytes = digest.digest(strValue.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return strRet;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return strRet;
        }
        // to HexString
        StringBuilder hexValue = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Bytes below 0x10 get a leading zero so each byte takes two characters, e.g. 0x0a
            // becomes 0a, giving 32 lowercase hex digits in total.
            if ((b & 0xFF) < 0x10) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(b & 0xFF));
        }
        strRet = hexValue.toString();
        return strRet;
    }
}
