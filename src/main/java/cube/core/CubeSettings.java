/*
 * Stores SDK settings in a private SharedPreferences file named "Cube" and lays out the local
 * resource directory tree. init must run first: until it sets prefs, isReady is false and most
 * methods return a fallback value, while setters return false or do nothing. Server host defaults
 * come from the system property read by getServerHost, captured once when the class loads.
 * getResourcePath chooses and stores a root directory on first use, and each media path getter
 * appends a subdirectory name to it, with createDirs making every subdirectory on each call. Saved
 * account fields are paired with the in-memory loggedIn flag.
 */
package cube.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class CubeSettings {

    /**
     * Null until init runs; isReady tests it, and nearly every accessor below checks isReady
     * before touching it.
     */
    private static SharedPreferences prefs;

    private static String prefsName = "Cube";

    private static String rootDirName = "cube";

    private static String voiceDirName = "voice";

    private static String videoDirName = "video";

    private static String fileDirName = "file";

    private static String imageDirName = "image";

    private static String fileYunDirName = "fileyun";

    private static String whiteboardDirName = "wb";

    private static String tmpDirName = ".tmp";

    private static String thumbDirName = ".thumb";

    private static String licenseFileName = "cube.license";

    /**
     * Kept by init so getLicenseFile and getResourcePath can reach the app's internal files
     * directory.
     */
    private static Context context = null;

    private static String defServerKey = "def_server";
    private static String defPortKey = "def_port";
    private static String ccServerKey = "cc_server";
    private static String ccPortKey = "cc_port";
    private static String sipServerKey = "sip_server";
    private static String sipPortKey = "sip_port";
    private static String iceServerKey = "ice_server";
    private static String icePortKey = "ice_port";

    private static String videoCodecKey = "video_codec";
    private static String audioCodecKey = "audio_codec";
    private static String videoIdKey = "video_id";

    /**
     * These defaults are evaluated once during class initialization, so a later change to the
     * cube.server.host property does not alter them; the ICE default reads the property separately
     * at the same moment.
     */
    private static String defaultServerHost = getServerHost();
    private static int defaultServerPort = 7008;
    private static String ccDefaultHost = defaultServerHost;
    private static int ccDefaultPort = 7008;
    private static String sipDefaultHost = defaultServerHost;
    private static int sipDefaultPort = 5060;
    private static String iceDefaultHost = getServerHost();
    private static int iceDefaultPort = 3478;

    private static String licenseServerKey = "license_server";

    private static String usernameKey = "username";
    private static String passwordKey = "password";
    private static String nicknameKey = "nickname";
    private static String autoSignKey = "autosign";

    /**
     * In-memory login flag set by saveAccount and cleared by clearAccount; it is not persisted, so
     * after a restart isLoggedIn relies on the stored keys.
     */
    private static boolean loggedIn = false;

    /**
     * Public so other code can read the raw preference key for the resource root.
     */
    public static String resourcePathKey = "resource_path";

    private static String whiteboardVersionKey = "wb_version";

    private static String transportProtocolKey = "transport_protocol";

    private static String supportSipKey = "is_support_sip";

    private static String crtPathKey = "crtPath";

    private static String keyPathKey = "keyPath";

    /**
     * 初始化类，加载默认配置
     * @param ctx
     */
    public static void init(Context ctx) {
        // Must run before any other accessor; mode 0 is Context.MODE_PRIVATE.
        context = ctx;

        // 建立或打开偏好配置
        prefs = context.getSharedPreferences(prefsName, 0);
    }

    public static boolean isReady() {
        return null != prefs;
    }

    /**
     * 设置默认服务器地址
     * @param host
     * @return
     */
    public static boolean setDefaultServer(String host) {
        if (!isReady() || null == host) {
            return false;
        }

        // commit writes synchronously and returns whether the change reached storage, which
        // becomes this method's result.
        return prefs.edit().putString(defServerKey, host).commit();
    }

    /**
     * 获取设定的默认服务器地址
     * @return
     */
    public static String getDefaultServer() {
        // Before init this returns an empty string, while after init an unset key gives
        // defaultServerHost.
        if (!isReady()) {
            return "";
        }

        return prefs.getString(defServerKey, defaultServerHost);
    }

    /**
     * 设置默认服务端口号
     * @param port
     * @return
     */
    public static boolean setDefaultPort(int port) {
        // Zero and negative ports are rejected; no upper bound is checked.
        if (!isReady() || port <= 0) {
            return false;
        }

        return prefs.edit().putInt(defPortKey, port).commit();
    }

    /**
     * 获取设定的默认服务器端口号
     * @return
     */
    public static int getDefaultPort() {
        if (!isReady()) {
            return defaultServerPort;
        }

        return prefs.getInt(defPortKey, defaultServerPort);
    }


    /**
     * 设置 SIP 服务器地址
     * @param host
     * @return
     */
    public static boolean setSipServer(String host) {
        if (!isReady() || null == host) {
            return false;
        }

        return prefs.edit().putString(sipServerKey, host).commit();
    }

    /**
     * 获取设定的 SIP 服务器地址
     * @return
     */
    public static String getSipServer() {
        // Unlike getDefaultServer, the not-ready case returns the SIP default host rather than an
        // empty string.
        if (!isReady()) {
            return sipDefaultHost;
        }

        return prefs.getString(sipServerKey, sipDefaultHost);
    }

    /**
     * 设置 SIP 端口号
     * @param port
     * @return
     */
    public static boolean setSipPort(int port) {
        if (!isReady() || port <= 0) {
            return false;
        }

        return prefs.edit().putInt(sipPortKey, port).commit();
    }

    /**
     * 获取设定的 SIP 服务器端口号
     * @return
     */
    public static int getSipPort() {
        if (!isReady()) {
            return sipDefaultPort;
        }

        return prefs.getInt(sipPortKey, sipDefaultPort);
    }

    /**
     * 设置 ICE 服务器地址
     * @param host
     * @return
     */
    public static boolean setIceServer(String host) {
        if (!isReady() || null == host) {
            return false;
        }

        return prefs.edit().putString(iceServerKey, host).commit();
    }

    /**
     * 获取设定的 ICE 服务器地址
     * @return
     */
    public static String getIceServer() {
        // Before init this returns an empty string, but after init an unset key gives the ICE
        // default host.
        if (!isReady()) {
            return "";
        }

        return prefs.getString(iceServerKey, iceDefaultHost);
    }

    /**
     * 设置 ICE 端口号
     * @param port
     * @return
     */
    public static boolean setIcePort(int port) {
        if (!isReady() || port <= 0) {
            return false;
        }

        return prefs.edit().putInt(icePortKey, port).commit();
    }

    /**
     * 获取 ICE 服务器端口号
     * @return
     */
    public static int getIcePort() {
        if (!isReady()) {
            return iceDefaultPort;
        }

        return prefs.getInt(icePortKey, iceDefaultPort);
    }

    /**
     * 设置终端资源号
     * @param token
     * @return
     */
    public static boolean setToken(String token) {
        if (!isReady()) {
            return false;
        }

        // SharedPreferences treats a null value in putString as removing the key, so a null token
        // makes getToken fall back to its default.
        return prefs.edit().putString("token", token).commit();
    }

    public static boolean setLocation(String location) {
        if (!isReady()) {
            return false;
        }

        return prefs.edit().putString("location", location).commit();
    }

    public static boolean setDbName(String dbName) {
        if (!isReady()) {
            return false;
        }
        // Appends ".db" when missing: "chat" becomes "chat.db", "chat.db" is kept, and null stores
        // "cube.db".
        if (null != dbName) {
            if (!dbName.endsWith(".db")) {
                dbName += ".db";
            }
        }
        else {
            dbName = "cube.db";
        }
        return prefs.edit().putString("db", dbName).commit();
    }

    /**
     * 获取当前设备的终端资源号
     * @return
     */
    public static String getToken() {
        // Two different fallbacks: "000001" before init and "100001" once initialized but with no
        // token stored.
        if (!isReady()) {
            return "000001";
        }

        return prefs.getString("token", "100001");
    }

    public static String getLocation() {
        if (!isReady()) {
            return "";
        }

        return prefs.getString("location", "");
    }

    public static String getDbName() {
        // Before init this returns "cube" without the extension, while an initialized but unset
        // key gives "cube.db".
        if (!isReady()) {
            return "cube";
        }

        return prefs.getString("db", "cube.db");
    }


    /**
     * 设置 License Server 地址
     * @param address
     */
    public static void setLicenseServer(String address) {
        if (!isReady()) {
            return;
        }

        prefs.edit().putString(licenseServerKey, address).commit();
    }

    /**
     * 获取 License Server 地址
     * @return
     */
    public static String getLicenseServer() {
        if (!isReady()) {
            return getLicenseServerBase() + "/v2/license";
        }

        return prefs.getString(licenseServerKey, getLicenseServerBase() + "/v2/license");
    }

    /**
     * Host of every engine server whose address the code does not get from the license: the
     * "cube.server.host" system property, this machine by default.
     */
    public static String getServerHost() {
        return System.getProperty("cube.server.host", "127.0.0.1");
    }

    /**
     * Scheme, host and port of the license server: the "cube.license.server" system property,
     * else http:// and the server host.
     */
    public static String getLicenseServerBase() {
        return System.getProperty("cube.license.server", "http://" + getServerHost());
    }

    /**
     * 设置 License 更新时间
     * @param time
     * @return
     */
    public static boolean setLicenseUpdateTime(long time) {
        if (!isReady()) {
            return false;
        }

        return prefs.edit().putLong("license_update_time", time).commit();
    }

    /**
     * 获取 License 更新时间
     * @return
     */
    public static long getLicenseUpdateTime() {
        // Zero means no update time has been recorded or settings are not ready.
        if (!isReady()) {
            return 0;
        }

        return prefs.getLong("license_update_time", 0);
    }

    /**
     * 设置 License Token
     * @param token
     * @return
     */
    public static boolean setLicenseToken(String token) {
        if (!isReady()) {
            return false;
        }

        return prefs.edit().putString("license_token", token).commit();
    }

    /**
     * 获取 License Token
     * @return
     */
    public static String getLicenseToken() {
        // Null both before init and when no token is stored, so callers must check for null.
        if (!isReady()) {
            return null;
        }

        return prefs.getString("license_token", null);
    }

    public static void setCrtPath(String crtPath) {
        if (!isReady()) {
            return;
        }

        prefs.edit().putString(crtPathKey, crtPath).commit();
    }

    public static String getCrtPath() {
        if (!isReady()) {
            return "";
        }

        return prefs.getString(crtPathKey, "");
    }

    public static void setKeyPath(String keyPath) {
        if (!isReady()) {
            return;
        }

        prefs.edit().putString(keyPathKey, keyPath).commit();
    }

    public static String getKeyPath() {
        if (!isReady()) {
            return "";
        }

        return prefs.getString(keyPathKey, "");
    }

    /**
     * True only when both paths are stored and both files exist on disk; any other case gives
     * false.
     */
    public static boolean hasLicenseFiles() {
        if (!isReady()) {
            return false;
        }

        // license file path can't be null
        if (prefs.getString(crtPathKey, null) == null
            || prefs.getString(keyPathKey, null) == null) {
            return false;
        }

        File crtFile = new File(prefs.getString(crtPathKey, null));
        File keyFile = new File(prefs.getString(keyPathKey, null));

        if (crtFile.exists() && keyFile.exists()) {
            return true;
        }
        else {
            return false;
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Device ID
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置 Device ID
     * @param deviceId Device ID
     * @return 是否成功
     */
    public static boolean setDeviceId(String deviceId) {
        if (!isReady()) {
            return false;
        }

        return prefs.edit().putString("device_id", deviceId).commit();
    }

    /**
     * 获取 Device ID
     * @return 返回 Device ID
     */
    public static String getDeviceId() {
        // Null before init and when no device ID has been stored.
        if (!isReady()) {
            return null;
        }

        return prefs.getString("device_id", null);
    }

    /**
     * 获取 License 文件实例
     * @return
     */
    public static File getLicenseFile() {
        // Before init this returns a File with an empty path rather than null.
        if (!isReady()) {
            return new File("");
        }

        // The license file sits in app-private internal storage, not under the resource path.
        return new File(context.getFilesDir() + File.separator + licenseFileName);
    }

    /**
     * 设置音频编码器
     * @param codec
     */
    public static void setAudioCodec(String codec) {
        if (!isReady()) {
            return;
        }

        prefs.edit().putString(audioCodecKey, codec).commit();
    }

    /**
     * 获取音频编码器状态
     * @return
     */
    public static String getAudioCodec() {
        if (!isReady()) {
            return "opus";
        }

        // "opus" is returned both before init and when no codec is stored.
        return prefs.getString(audioCodecKey, "opus");
    }

    /**
     * 设置视频编码器
     * @param codec
     */
    public static void setVideoCodec(String codec) {
        if (!isReady()) {
            return;
        }

        prefs.edit().putString(videoCodecKey, codec).commit();
    }

    /**
     * 获取视频编码器状态
     * @return
     */
    public static String getVideoCodec() {
        if (!isReady()) {
            return "VP8";
        }

        // "VP8" is returned both before init and when no codec is stored.
        return prefs.getString(videoCodecKey, "VP8");
    }

    /**
     * 设置视频 ID
     * @param id
     */
    public static void setVideoId(int id) {
        if (!isReady()) {
            return;
        }

        prefs.edit().putInt(videoIdKey, id).commit();
    }

    /**
     * 获取视频 ID
     * @return
     */
    public static int getVideoId() {
        if (!isReady()) {
            return 0;
        }

        return prefs.getInt(videoIdKey, 0);
    }

    public static void clearAccount() {
        if (!isReady()) {
            return;
        }

        // Each key is removed in a separate commit; the in-memory flag is cleared whether or not
        // those commits succeed.
        prefs.edit().remove(usernameKey).commit();
        prefs.edit().remove(passwordKey).commit();
        prefs.edit().remove(nicknameKey).commit();
        loggedIn = false;
    }

    /**
     * 保存终端账号
     * @param username
     * @param password
     * @param nickname
     */
    public static boolean saveAccount(String username, String password, String nickname) {
        if (!isReady()) {
            return false;
        }

        // A null username or password leaves storage untouched and returns the current flag, so an
        // earlier successful save still yields true.
        if (null == username || null == password) {
            return loggedIn;
        }

        // With the short-circuit &&, the password is written only if the username commit
        // succeeded.
        boolean success = prefs.edit().putString(usernameKey, username).commit()
                && prefs.edit().putString(passwordKey, password).commit();

        loggedIn = success;

        // The nickname is stored only after both credential commits succeed, and its own commit
        // result does not affect the return value.
        if (loggedIn) {
            // A null or empty nickname falls back to the username, so ("u1", pw, "") stores
            // nickname "u1".
            if (null==nickname || "".equals(nickname)) {
                prefs.edit().putString(nicknameKey, username).commit();
            }
            else {
                prefs.edit().putString(nicknameKey, nickname).commit();
            }
        }

        return loggedIn;
    }

    /**
     * 检测设备上是否保存用户账号和密码
     * @return
     */
    public static boolean isLoggedIn() {
        if (!isReady()) {
            return false;
        }

        // The flag short-circuits; otherwise all three account keys must exist, which a successful
        // saveAccount provides.
        if (loggedIn) {
            return true;
        }

        return prefs.contains(usernameKey) && prefs.contains(passwordKey) && prefs.contains(nicknameKey);
    }

    /**
     * 获取设备上保存的用户账号和密码
     * @return
     */
    public static String[] getAccount() {
        // A three-element array in the order username, password, nickname; elements stay null
        // before init or when a key is unset.
        String[] account = new String[3];
        if (!isReady()) {
            return account;
        }

        account[0] = prefs.getString(usernameKey, null);
        account[1] = prefs.getString(passwordKey, null);
        account[2] = prefs.getString(nicknameKey, null);
        return account;
    }

    /**
     * 设置字符串值
     * @param key
     * @param val
     * @return
     */
    public static boolean setString(String key, String val) {
        if (!isReady()) {
            return false;
        }
        // Writes any key into the same file, so a key used by a typed accessor, such as "token",
        // is overwritten too.
        return prefs.edit().putString(key, val).commit();
    }

    /**
     * 设置布尔值
     * @param key
     * @param val
     * @return
     */
    public static boolean setBoolean(String key, boolean val) {
        if (!isReady()) {
            return false;
        }
        return prefs.edit().putBoolean(key, val).commit();
    }

    /**
     * 获取布尔值
     * @param key
     * @return
     */
    public static boolean getBoolean(String key) {
        if (!isReady()) {
            return false;
        }
        // A missing key reads false; a key holding a non-boolean value makes SharedPreferences
        // throw ClassCastException.
        return prefs.getBoolean(key, false);
    }

    /**
     * 设置是否支持 SIP 协议
     * @param support
     * @return
     */
    public static boolean setSupportSip(boolean support) {
        if (!isReady()) {
            return false;
        }
        return prefs.edit().putBoolean(supportSipKey, support).commit();
    }

    /**
     * 获取当前终端是否支持 SIP 协议
     * @return
     */
    public static boolean isSupportSip() {
        if (!isReady()) {
            return false;
        }
        return prefs.getBoolean(supportSipKey, false);
    }

    /**
     * 设置传输协议
     * @param protocol
     * @return
     */
    public static boolean setTransportProtocol(int protocol) {
        if (!isReady()) {
            return false;
        }
        return prefs.edit().putInt(transportProtocolKey, protocol).commit();
    }

    /**
     * 获取当前的传输协议，默认为 1。
     * @return
     */
    public static int getTransportProtocol() {
        if (!isReady()) {
            return 1;
        }
        // Protocol 1 is returned both before init and when nothing is stored.
        return prefs.getInt(transportProtocolKey, 1);
    }

    /**
     * 设置资源存储目录
     * @param dir
     * @return 是否设置成功
     */
    public static boolean setResourcePath(String dir) {
        if (!isReady()) {
            return false;
        }

        boolean success = false;
        // new File throws NullPointerException for a null dir.
        File fileDir = new File(dir);
        // An existing directory only gets its subdirectories added; a missing one must first be
        // made by mkdirs, and if that fails nothing is stored and false is returned.
        if (fileDir.exists()) {
            createDirs(fileDir);
            // success reflects only the preference commit, not whether the subdirectories were
            // created.
            success = prefs.edit().putString(resourcePathKey, dir).commit();
        }
        else { // 文件路径不存在，则创建
            if (fileDir.mkdirs()) {
                createDirs(fileDir);
                success = prefs.edit().putString(resourcePathKey, dir).commit();
            }
        }
        return success;
    }

    /**
     * 返回当前资源路径
     * @return
     */
    public static String getResourcePath() {
        if (!isReady()) {
            return "";
        }

        String path;
        // The first call picks and stores a root: external storage plus "/cube" when mounted, else
        // the internal files directory plus "/cube"; later calls reuse the stored value even if
        // storage state changes.
        if (prefs.getString(resourcePathKey, null) == null) {
            if (isExternalStorageMounted()) {
                prefs.edit().putString(
                        resourcePathKey,
                        Environment.getExternalStorageDirectory() + File.separator + rootDirName
                ).commit();
            }
            else {
                prefs.edit().putString(
                        resourcePathKey,
                        context.getFilesDir().getAbsolutePath() + File.separator + rootDirName
                ).commit();
            }
        }
        // createDirs runs on every call, so each path getter also rechecks all subdirectories on
        // disk.
        path = prefs.getString(resourcePathKey, null);
        createDirs(new File(path));

        return path;
    }

    /**
     * 返回语音文件保存目录
     * @return
     */
    public static String getVoicePath() {
        if (!isReady()) {
            return "";
        }

        // A root of "/sdcard/cube" gives "/sdcard/cube/voice"; the subdirectory is created by
        // getResourcePath before the string is built.
        return getResourcePath() + File.separator + voiceDirName;
    }

    /**
     * 返回视频文件保存目录
     * @return
     */
    public static String getVideoPath() {
        if (!isReady()) {
            return "";
        }

        return getResourcePath() + File.separator + videoDirName;
    }

    /**
     * 返回图片文件保存目录
     * @return
     */
    public static String getImagePath() {
        if (!isReady()) {
            return "";
        }

        return getResourcePath() + File.separator + imageDirName;
    }

    /**
     * 返回文件的存储目录
     * @return
     */
    public static String getFilePath() {
        if (!isReady()) {
            return "";
        }

        return getResourcePath() + File.separator + fileDirName;
    }

    /**
     * 返回文件云的存储目录
     * @return
     */
    public static String getFileYunPath() {
        if (!isReady()) {
            return "";
        }

        return getResourcePath() + File.separator + fileYunDirName;
    }

    /**
     * 返回白板存储目录
     * @return
     */
    public static String getWhiteboardPath() {
        if (!isReady()) {
            return "";
        }

        return getResourcePath() + File.separator + whiteboardDirName;
    }

    /**
     * 返回临时文件存储目录
     * @return
     */
    public static String getTmpPath() {
        if (!isReady()) {
            return "";
        }

        // The leading dot in the tmp and thumb names hides these directories under the Unix naming
        // convention.
        return getResourcePath() + File.separator + tmpDirName;
    }

    /**
     * 返回图像缩略图目录
     * @return
     */
    public static String getThumbPath() {
        if (!isReady()) {
            return "";
        }

        return getResourcePath() + File.separator + thumbDirName;
    }

    /**
     * 创建语音/视频/图片/文件存储文件夹
     * @param root
     */
    private static void createDirs(File root) {
        if (!isReady()) {
            return;
        }

        File dir;

        // mkdirs results are ignored, so a failure here is silent and callers still receive the
        // path string.
        dir = new File(root, imageDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(root, voiceDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(root, videoDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(root, fileDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(root, fileYunDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(root, whiteboardDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(root, tmpDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(root, thumbDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 白板
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置白板版本
     * @param version
     */
    public static boolean setWhiteboardVersion(int version) {
        if (!isReady()) {
            return false;
        }

        return prefs.edit().putInt(whiteboardVersionKey, version).commit();
    }

    /**
     * 获取白板版本号
     * @return
     */
    public static int getWhiteboardVersion() {
        if (!isReady()) {
            return 0;
        }

        return prefs.getInt(whiteboardVersionKey, 0);
    }

    /**
     * Only the exact MEDIA_MOUNTED state counts; a read-only mount reports a different state and
     * selects internal storage.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
