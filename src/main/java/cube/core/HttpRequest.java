/*
 * Describes one HTTP call and does its body and download work: it holds the URL, method, params
 * and an optional file, builds the GET query or the POST body, and saves a 200 or 206 response
 * into a download directory. The constructor parses and re-encodes any query in the URL.
 * buildFullUrl then appends params for GET, and writeBody emits a multipart body when a file
 * exists or url-encoded params otherwise; getLength measures that same body through a counting
 * stream that adds the file's size without reading it. For downloads, getDownloadedBytes or
 * setDownloadedBytes must set the resume offset before handleResponse, which writes into a ".temp"
 * file and renames it once complete. Outcomes go to the DownloadListener through
 * MainThreadHandler, progress is throttled by timestamps shared by all instances, and cancel stops
 * the copy loops between chunks.
 */
package cube.core;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class HttpRequest {
    /**
     * Static, so every HttpRequest shares one throttle clock: a progress event from one upload
     * delays progress events from any other upload.
     */
    private static long lastUploadNotifyTime;
    /**
     * Shared by all downloads in the same way as the upload timestamp.
     */
    private static long lastDownloadNotifyTime;
    private final static String LOG_TAG = "fldyhttp";
    private static String cachedLanguage;
    /**
     * Progress events fire only when more than this many milliseconds have passed since the last
     * one of the same kind.
     */
    private static long NOTIFY_INTERVAL_MS = 1500L;
    /**
     * Receives start, progress, success, failure and cancel events for both uploads and downloads,
     * with createTime as the id.
     */
    private DownloadListener listener;
    /**
     * In this class it is only stored and returned.
     */
    private HttpCallback taskListener;
    /**
     * Upload source when present; after a download it is set to the completed file in the download
     * directory.
     */
    private File targetFile;
    /**
     * Partial download written at rangeStart and renamed to the final name when the byte count
     * reaches contentLength.
     */
    private File tempFile;

    public static String METHOD_POST = "POST";
    public static String METHOD_GET = "GET";
    public static String DEFAULT_CHARSET = "UTF-8";
    /**
     * Aliases of the METHOD_ and DEFAULT_ constants; they are copied at class load, so reassigning
     * one later does not change the other.
     */
    public static String GET = METHOD_GET;
    public static String POST = METHOD_POST;
    public static String CHARSET = DEFAULT_CHARSET;
    /**
     * POST, so that a request given a file sends it as multipart; the URL keeps its query.
     */
    public static String DEFAULT_MODE = METHOD_POST;

    private String url;
    /**
     * Set once at construction and passed to every listener callback as the request's id.
     */
    public long createTime;
    private String boundaryPrefix = "--";
    private String lineEnd = "\r\n";
    /**
     * Chosen once per instance; multipartContentType embeds the same value, so the header and the
     * body parts agree.
     */
    private String boundary = randomBoundary();

    private String formContentType = "application/x-www-form-urlencoded";
    private String multipartContentType = "multipart/form-data; boundary=" + boundary;

    /**
     * HashMap, so params are written in an unspecified order.
     */
    private Map<String, Object> params;
    private int bufferSize = 1024 * 8;

    /**
     * Compared by equals against METHOD_GET and METHOD_POST; any other value sends no query params
     * and no POST body length.
     */
    private String method = METHOD_GET;
    private String charset = DEFAULT_CHARSET;
    private int timeout = 8000;
    private String customContentType = null;          // no app-specified content type by default
    private boolean uploading = false;
    private boolean measuring = false;
    /**
     * Volatile because cancel may be called from another thread while a copy loop polls
     * isCanceled.
     */
    private volatile boolean canceled = false;

    private String fileName = null;
    /**
     * Holds the rebuilt URL after construction and the last result of buildFullUrl.
     */
    private String requestUrl;
    private long measuredLength = 0L;
    /**
     * From Content-Length for a 200 response, or the total after "/" in Content-Range for a 206.
     */
    private long contentLength = 0L;
    /**
     * Bytes already on disk for resuming; handleResponse copies it into rangeStart on a 206.
     */
    private long downloadedBytes = 0L;
    private long rangeStart = 0L;

    /**
     * Stays -1 until setStatusCode or setResponseCode is called.
     */
    private int statusCode = -1;
    private String responseMessage;
    private String cookie;
    private long costTime = -1;

    public HttpRequest(String url) {
        this(url, METHOD_GET);
    }

    public HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
        this.params = new HashMap<>();
        this.createTime = System.currentTimeMillis();


        // Only a '?' past the first character triggers a rebuild; if the URL cannot be parsed,
        // requestUrl keeps the raw URL and url is left as given.
        String fullUrl = url;
        if (null != fullUrl) {
            int index = fullUrl.indexOf("?");
            if (index > 0) {
                String rebuild = rebuildUrl(fullUrl, index);
                if (null == rebuild) {
                    requestUrl = fullUrl;
                } else {
                    requestUrl = rebuild;
                    this.url = requestUrl;
                }
            }
        }
    }

    /**
     * Returns null when there is no target file or it cannot be opened; the failure is only
     * logged.
     */
    private BufferedInputStream openTargetStream() {
        if (targetFile != null) {
            try {
                return new BufferedInputStream(new FileInputStream(targetFile));
            } catch (FileNotFoundException e) {
                Log.i(LOG_TAG, "FileNotFoundException:" + e.getMessage());
            }
        }
        return null;
    }

    private boolean targetExists() {
        return targetFile != null && targetFile.exists();
    }

    private boolean hasParams() {
        return params != null && params.size() > 0;
    }

    /**
     * Names the file "<name>.temp" in the download directory after checkFileName rejects path-like
     * names. If absent, its parent directories are made and the file is created then removed, so
     * it does not exist on return and RandomAccessFile creates it later. If present, delete true
     * empties it by recreating it, while false keeps its bytes for resuming. A null name returns
     * null and leaves the tempFile field unchanged.
     */
    private File createTempFile(String fileName, boolean delete) throws IOException {
        if (fileName != null) {
            tempFile = new File(getDownloadDirectory(), checkFileName(fileName) + ".temp");
            if (!tempFile.exists()) {
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                tempFile.createNewFile();
                tempFile.delete();
            } else if (delete) {
                tempFile.delete();
                tempFile.createNewFile();
            }
            return tempFile;
        }
        return null;
    }

    private String rebuildUrl(String url, int index) {
        try {
            URL u = new URL(url);
            StringBuilder sb = new StringBuilder(url.substring(0, index));
            StringBuffer query = encodeParams(parseQuery(u), charset);
            if (query.length() > 0) {
                sb.append("?");
            }
            sb.append(query);
            return sb.toString();
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            Log.i(LOG_TAG, "==>:" + e.getMessage());
            return null;
        }
    }

    /**
     * Two uppercase hex digits per byte; the & 0xf masks drop the sign extension, so byte 0xAB
     * (-85) gives "AB".
     */
    public static String toHex(byte[] data) {
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] str = new char[data.length * 2];
        int k = 0;
        for (byte byte0 : data) {
            str[k++] = hex[byte0 >>> 4 & 0xf];
            str[k++] = hex[byte0 & 0xf];
        }
        return new String(str);
    }

    /**
     * Only non-null CharSequence values are written; each pair gets a leading '&' and the first
     * one is removed at the end, so an empty or all-skipped map gives an empty buffer.
     */
    private static StringBuffer encodeParams(Map<String, Object> params, String charset) {
        Set<String> keySet = params.keySet();
        StringBuffer sb = new StringBuffer();
        for (String key : keySet) {
            Object contents = params.get(key);
            if (null != contents && contents instanceof CharSequence) {
                sb.append("&");
                try {
                    sb.append(URLEncoder.encode(key, charset));
                    sb.append("=");
                    sb.append(URLEncoder.encode(contents.toString(), charset));
                } catch (UnsupportedEncodingException e) {
                    Log.e(LOG_TAG, "==>:" + e.getMessage());
                    sb.append(key);
                    sb.append("=");
                    sb.append(contents.toString());
                }
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        return sb;
    }

    /**
     * Segments are split on '&' and empty ones are skipped; a segment without '=' becomes a key
     * with value "". Keys and values are URL-decoded, and a repeated key keeps its first position
     * but its last value, so "a=1&a=2" yields a="2".
     */
    private Map<String, Object> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();

        String[] queries = url.getQuery().split("&");

        for (String query : queries) {
            if (query.length() == 0) {
                continue;
            }
            int index = query.indexOf("=");
            String key = index < 0 ? query : query.substring(0, index);
            String value = index < 0 ? "" : query.substring(index + 1);
            paramsMap.put(URLDecoder.decode(key, HttpRequest.DEFAULT_CHARSET),
                    URLDecoder.decode(value, HttpRequest.DEFAULT_CHARSET));
        }
        return paramsMap;
    }

    /**
     * Copies the body into tempFile starting at rangeStart. current begins at rangeStart, so with
     * a 206 covering bytes 400 to 999 of 1000, current reaches exactly 1000 and the temp file is
     * renamed to fileName in the download directory, followed by onSuccess. A non-positive
     * contentLength (e.g. -1 when the server sends no length) deletes the temp file and reports
     * failure without reading. On cancel the loop stops and the partial temp file stays on disk,
     * where getDownloadedBytes can find it later.
     */
    private void saveResponseBody(InputStream inputStream) {
        RandomAccessFile randomAccessFile = null;
        if (!isCanceled()) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(createTime);
                    }
                }
            });
            try {
                randomAccessFile = new RandomAccessFile(tempFile, "rw");
                if (rangeStart > 0) {
                    randomAccessFile.seek(rangeStart);
                }
                byte[] bytes = new byte[bufferSize];
                long current = rangeStart;
                int progress;
                if (contentLength > 0) {
                    while ((progress = inputStream.read(bytes)) != -1) {
                        if (isCanceled()) {
                            Log.i(LOG_TAG, "Download request is canceled.");
                            MainThreadHandler.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onCancel(createTime);
                                    }
                                }
                            });
                            break;
                        }
                        randomAccessFile.write(bytes, 0, progress);
                        current += progress;
                        // Progress is only sent for intermediate counts; the final count leads to
                        // the rename branch instead.
                        if (current < contentLength) {
                            long nowTime = System.currentTimeMillis();
                            if (nowTime - NOTIFY_INTERVAL_MS > lastDownloadNotifyTime) {
                                lastDownloadNotifyTime = nowTime;
                                final long finalCurrent = current;
                                MainThreadHandler.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onProgress(createTime, finalCurrent, contentLength);
                                        }
                                    }
                                });
                            }
                        } else if (current == contentLength && contentLength != 0) {
                            targetFile = new File(getDownloadDirectory(), fileName);
                            tempFile.renameTo(targetFile);
                            MainThreadHandler.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSuccess(createTime, targetFile);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    tempFile.delete();
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(createTime, new NullPointerException("responseContentLength:" + contentLength));
                            }
                        }
                    });
                }
                randomAccessFile.close();
            } catch (final IOException e) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailure(createTime, e);
                        }
                    }
                });
            } finally {
                try {
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                } catch (final IOException e) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(createTime, e);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Maps the whole file read-only and hashes it in one update; returns null if MD5 is
     * unavailable, while read errors propagate as IOException.
     */
    public static String md5File(File file) throws IOException {
        String value = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                MappedByteBuffer buffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY,
                        0, file.length());
                digest.update(buffer);
            } finally {
                in.close();
            }
            value = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return value;
    }

    /**
     * Takes the text after the first '=', cuts it at the next ';', trims it and strips one pair of
     * surrounding quotes. A header with no '=' would yield the whole header, so callers check for
     * '=' first.
     */
    private static String dispositionValue(String header) {
        String value = header.substring(header.indexOf('=') + 1);
        int end = value.indexOf(';');
        if (end >= 0) {
            value = value.substring(0, end);
        }
        value = value.trim();
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    private String guessFileName(String url) {
        String fileName = null;
        if (null != url) {
            int index = url.lastIndexOf(".");
            String ext = null;
            if (index > 0) {
                ext = url.substring(index + 1);
            }
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            if (null != ext && null != mimeTypeMap.getMimeTypeFromExtension(ext.toLowerCase(new Locale("zh-CN")))) {
                fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            } else {
                fileName = md5String(url);
            }
        }
        return fileName;
    }

    /**
     * Hashes the platform-default bytes of the string; returns null if MD5 is unavailable.
     */
    private String md5String(String str) {
        String value = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            value = toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return value;
    }

    /**
     * Streams targetFile to the output in bufferSize chunks, counts bytes only when a listener is
     * set, and sends throttled progress plus a final onSuccess. A zero-length file reports
     * failure, and a request canceled before the start reports onCancel without writing anything.
     */
    private void uploadFileBody(OutputStream outputStream) {
        if (!isCanceled()) {
            BufferedInputStream stream = null;
            try {
                stream = openTargetStream();
                uploading = true;

                final long totalLength = targetFile.length();
                long uploadedLength = 0;

                if (totalLength > 0) {
                    byte[] buffer = new byte[bufferSize];// 8K
                    boolean completed = true;

                    for (int bytesRead; (bytesRead = stream.read(buffer)) != -1; ) {
                        if (isCanceled()) {
                            Log.i(LOG_TAG, "Upload request is canceled.");
                            MainThreadHandler.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onCancel(createTime);
                                    }
                                }
                            });
                            completed = false;
                            break;
                        }
                        outputStream.write(buffer, 0, bytesRead);
                        if (listener != null) {
                            uploadedLength += bytesRead;
                            long nowTime = System.currentTimeMillis();
                            if (nowTime - NOTIFY_INTERVAL_MS > lastUploadNotifyTime) {
                                lastUploadNotifyTime = nowTime;
                                final long finalUploadedLength = uploadedLength;
                                MainThreadHandler.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(createTime, finalUploadedLength, totalLength);
                                    }
                                });
                            }
                        }
                    }
                    stream.close();
                    if (completed && listener != null) {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(createTime, getTargetFile());
                            }
                        });
                    }
                } else if (listener != null) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(createTime, new NullPointerException("totalLength:" + totalLength));
                        }
                    });
                }
            } catch (final IOException e) {
                if (listener != null) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(createTime, e);
                        }
                    });
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.i(LOG_TAG, "IOException:" + e.getMessage());
                    }
                }
            }
        } else {
            if (listener != null) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel(createTime);
                    }
                });
            }
        }
    }

    /**
     * Writes each param as its own text part: a "--" + boundary line, a Content-Disposition with
     * the key, a text/plain type, a blank line, the value's toString and CRLF. The whole block is
     * built in memory and encoded as UTF-8. Values must be non-null because toString is called on
     * each.
     */
    private void writeParams(OutputStream os) throws IOException {
        if (params != null && params.size() > 0) {
            //  write texts field
            StringBuilder sb = new StringBuilder();
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                sb.append(String.format("%s%s%s", boundaryPrefix, boundary, lineEnd));
                sb.append(String.format("Content-Disposition: form-data; name=\"%s\"%s", pairs.getKey(), lineEnd));
                sb.append(String.format("Content-Type: text/plain; charset=%s%s", DEFAULT_CHARSET, lineEnd));
                sb.append(lineEnd);
                sb.append(pairs.getValue().toString());
                sb.append(lineEnd);
            }
            Log.i(LOG_TAG, "sb:" + sb.toString());
            os.write(sb.toString().getBytes(DEFAULT_CHARSET));
        }
    }


    /**
     * The part's name attribute is the absolute path and filename is the simple name; the
     * Content-Type comes from the extension, falling back to application/octet-stream. For a
     * CountingOutputStream the file length is added without opening the file, so measuring a large
     * upload costs no I/O; any other stream gets the real bytes from uploadFileBody. The part ends
     * with CRLF before the closing delimiter.
     */
    private void writeFilePart(OutputStream os) throws IOException {
        if (this.targetFile != null) {
            long fileLength = this.targetFile.length();
            String fileName = this.targetFile.getAbsolutePath();
            String aFileName = this.targetFile.getName();
            int index = fileName.lastIndexOf(".");
            String ext = "";
            if (index > 0) {
                ext = fileName.substring(index + 1);
            }
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String contentType = mimeTypeMap.getMimeTypeFromExtension(ext.toLowerCase(new Locale("zh-CN")));
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("%s%s%s", this.boundaryPrefix, this.boundary, this.lineEnd));
            sb.append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"%s", fileName, aFileName, this.lineEnd));
            if (contentType != null) {
                sb.append(String.format("Content-Type: %s%s", contentType, this.lineEnd));
            } else {
                sb.append(String.format("Content-Type: application/octet-stream%s", this.lineEnd));
            }
            sb.append(lineEnd);
            os.write(sb.toString().getBytes());
            Log.i(LOG_TAG, "sb:" + sb.toString());

            if (os instanceof CountingOutputStream) {
                ((CountingOutputStream) os).addCount(fileLength);
            } else {
                uploadFileBody(os);
            }
            os.write(lineEnd.getBytes());
        }
    }

    /**
     * Cached in a static field after the first non-empty result, so a later change of the default
     * locale is not seen. Locale zh_CN gives "zh-CN,zh"; a locale with no country gives just the
     * language, e.g. "en".
     */
    public static String buildLanguage() {
        if (TextUtils.isEmpty(cachedLanguage)) {
            final Locale locale = Locale.getDefault();
            final String language = locale.getLanguage();
            final String country = locale.getCountry();
            final StringBuilder sb = new StringBuilder(language);
            if (!TextUtils.isEmpty(country)) {
                sb.append('-').append(country).append(',').append(language);
            }
            cachedLanguage = sb.toString();
        }

        return cachedLanguage;
    }

    /**
     * Eighteen dashes followed by eleven characters, each chosen from the current time plus the
     * loop index by its remainder mod 3; residues 1 and 2 give an upper- or lower-case letter at
     * offset seed % 26. The value depends on the clock rather than on a random source.
     */
    public static String randomBoundary() {
        StringBuffer buf = new StringBuffer("------------------");
        long seed;
        for (int i = 1; i < 12; i++) {
            seed = System.currentTimeMillis() + i;
            if (seed % 3 == 0)//0-8
            {
                buf.append((char) (int) seed % 9);
            } else if (seed % 3 == 1)//A-Z
            {
                buf.append((char) (int) (seed % 26 + 65));
            } else//a-z
            {
                buf.append((char) (int) (seed % 26 + 97));
            }
        }
        return buf.toString();
    }

    /**
     * A new File for the path from CubeSettings on each call; it is not created here.
     */
    private File getDownloadDirectory() {
        File downloadDirectory = new File(CubeSettings.getFileYunPath());

        return downloadDirectory;
    }

    /**
     * Rejects any name that differs from its own last path component, and "." or "..", so "../x"
     * or "a/b" throws IOException and every file stays directly in the download directory. null
     * passes through unchanged.
     */
    private static String checkFileName(String name) throws IOException {
        if (name != null && (!name.equals(new File(name).getName()) || ".".equals(name) || "..".equals(name))) {
            throw new IOException("Invalid file name: " + name);
        }
        return name;
    }

    public String buildFullUrl() {
        final StringBuilder sb = new StringBuilder(url);
        if (method.equals(METHOD_GET)) {
            StringBuffer query = encodeParams(getParams(), charset);
            if (url.contains("?") && url.contains("=") && query.length() > 0) {
                sb.append("&");
            } else {
                if (query.length() > 0) {
                    sb.append("?");
                }
            }
            sb.append(query);
        }
        requestUrl = sb.toString();
        return requestUrl;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setTaskListener(HttpCallback listener) {
        this.taskListener = listener;
    }

    public void setTargetFile(File targetFile) {
        this.targetFile = targetFile;
    }

    /**
     * A multipart body is chosen only when the target file exists, with the text parts first, and
     * it ends with the closing delimiter "--" + boundary + "--". With no file, the params are
     * written url-encoded. Any exception is logged and swallowed, so a failed write leaves the
     * body partial without telling the caller.
     */
    public void writeBody(OutputStream os) {
        try {
            // has parameters, use multipart
            if (hasParams() && targetExists()) {
                this.writeParams(os);
                this.writeFilePart(os);
                os.write(String.format("%s%s%s", boundaryPrefix, boundary, boundaryPrefix).getBytes());
            }
            // no parameters, single file part
            else if (targetExists()) {
                this.writeFilePart(os);
                os.write(String.format("%s%s%s", boundaryPrefix, boundary, boundaryPrefix).getBytes());
            } else {
                this.writeUrlEncoded(os);
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "test" + e.getMessage());
        }
    }
    public void setCustomContentType(String customContentType) {
        this.customContentType = customContentType;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Only 200 and 206 are handled; any other status returns without reading the body. In both
     * cases, a file in the download directory that already has the full length is reported as done
     * (start, full progress, success) without reading the stream.
     */
    public void handleResponse(HttpURLConnection conn) throws IOException {
        switch (conn.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:

                Log.i(LOG_TAG, "200:");
                // getContentLength returns -1 when the length is unknown, which later makes
                // saveResponseBody report failure.
                contentLength = conn.getContentLength();
                rangeStart = 0;
                String contentD = conn.getHeaderField("Content-Disposition");
                if (contentD != null && contentD.indexOf("=") != -1) {
                    // The name follows the first "=", up to any ";" and without surrounding quotes.
                    // For example, "attachment; filename=report.pdf" gives "report.pdf", which is
                    // then URL-decoded.
                    fileName = URLDecoder.decode(dispositionValue(contentD), DEFAULT_CHARSET);
                }
                // The fileName field is only filled when still null, so a name from an earlier
                // call on this instance is kept when the header is absent.
                if (null == fileName) {
                    fileName = guessFileName(url);
                    fileName = URLDecoder.decode(fileName, DEFAULT_CHARSET);
                }


                //done check:
                File localFile = new File(getDownloadDirectory(), checkFileName(fileName));
                Log.i(LOG_TAG, "200:" + fileName + " path:" + localFile.getAbsolutePath() + " responseContentLength:" + contentLength);
                // The zero-length check keeps an empty file from counting as complete when the
                // server reports length 0.
                if (localFile.exists() && localFile.length() == contentLength && localFile.length() != 0) {
                    targetFile = localFile;
                    if (listener != null) {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onStart(createTime);
                                }
                            }
                        });

                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onProgress(createTime, targetFile.length(), targetFile.length());
                                }
                            }
                        });

                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(createTime, targetFile);
                                }
                            }
                        });
                    }
                } else {
                    // A full 200 response restarts from byte 0, so delete true empties any old
                    // temp file.
                    tempFile = createTempFile(fileName, true);
                    //try to download
                    saveResponseBody(conn.getInputStream());
                }
                break;
            case HttpURLConnection.HTTP_PARTIAL:
                // For "bytes 400-999/1000" the text after '/' gives a contentLength of 1000, the
                // full size. If the header is missing or unparsable, the error is logged and
                // contentLength keeps its previous value.
                String contentRange = conn.getHeaderField("Content-Range");
                try {
                    int slashIndex = contentRange.indexOf('/');
                    String contentLengthStr = contentRange.substring(slashIndex + 1);
                    contentLength = Long.parseLong(contentLengthStr);
                } catch (Exception e) {
                    Log.i(LOG_TAG, "ResponseCode is " + 206 + ", " +
                            "but content-Range error in Server HTTP header information: " + contentRange + ".");
                }

                // Reads the field directly rather than through getDownloadedBytes, so the offset
                // must be set before this call.
                rangeStart = downloadedBytes;
                String contentRen = conn.getHeaderField("Content-Disposition");
                if (contentRen != null && contentRen.indexOf("=") != -1) {
                    fileName = dispositionValue(contentRen);
                }
                if (null == fileName) {
                    fileName = guessFileName(url);
                }

                //done check:
                File local = new File(getDownloadDirectory(), checkFileName(fileName));
                if (local.exists() && local.length() == contentLength && local.length() != 0) {
                    targetFile = local;
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStart(createTime);
                            }
                        }
                    });
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onProgress(createTime, targetFile.length(), targetFile.length());
                            }
                        }
                    });
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(createTime, targetFile);
                            }
                        }
                    });
                    break;
                }

                //try to download
                tempFile = createTempFile(fileName, false);
                Log.i(LOG_TAG, "tempFile:" + (tempFile != null ? tempFile.getAbsolutePath() : null));
                saveResponseBody(conn.getInputStream());
                break;
        }
    }

    public void addParams(Map<String, String> params) {
        if (null != params) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                this.addParam(p.getKey(), p.getValue());
            }
        }
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setStatusCode(int errCode) {
        this.statusCode = errCode;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    /**
     * Uses DEFAULT_CHARSET for percent-encoding and the platform default to turn the ASCII result
     * into bytes.
     */
    protected void writeUrlEncoded(final OutputStream os) throws IOException {
        StringBuffer query = encodeParams(getParams(), DEFAULT_CHARSET);
        os.write(query.toString().getBytes());
    }

    public HttpCallback getTaskListener() {
        return taskListener;
    }

    public String getMethod() {
        return method;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getLanguage() {
        return buildLanguage();
    }

    /**
     * For POST it writes the whole body into a counting stream, so the result matches what
     * writeBody sends, file bytes included via addCount. For any other method it returns the last
     * measured value, 0 until a POST measurement has run.
     */
    public long getLength() {
        if (isPost()) {
            CountingOutputStream os = new CountingOutputStream();
            writeBody(os);
            measuredLength = os.getCount();
        }
        return measuredLength;
    }

    /**
     * When no offset has been set, it looks for the temp file named after guessFileName(url) and
     * uses its size. This also sets tempFile as a side effect; if no temp file exists, the result
     * stays 0.
     */
    public long getDownloadedBytes() {
        if (downloadedBytes <= 0) {
            try {
                String fileName = guessFileName(url);
                tempFile = createTempFile(fileName, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != tempFile && tempFile.exists()) {
                downloadedBytes = tempFile.length();
            }
        }
        return downloadedBytes;
    }

    /**
     * Multipart only for a POST with an existing file, which matches the branch writeBody takes;
     * customContentType is not consulted here.
     */
    public String getContentType() {
        if (isPost() && targetExists()) {
            return multipartContentType;
        } else {
            return formContentType;
        }
    }

    public File getTargetFile() {
        return targetFile;
    }

    public void clearParams() {
        params.clear();
    }

    public Map<String, Object> getParams() {
        return params;
    }


    /**
     * Marks the request as uploading and clears the cancel and measuring flags, so a canceled
     * request can be run again.
     */
    public void reset() {
        this.uploading = true;
        this.canceled = false;
        this.measuring = false;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void startMeasuring() {
        measuring = true;
    }

    public boolean isMeasuring() {
        return measuring;
    }

    /**
     * Only sets the flag; the copy loops notice it before writing their next chunk.
     */
    public void cancel() {
        if (!canceled) {
            canceled = true;
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getCustomContentType() {
        return customContentType;
    }

    public boolean isPost() {
        return method != null ? this.method.equals(METHOD_POST) : false;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getCostTime() {
        return costTime;
    }

    /**
     * Only 200 counts, so a successful 206 partial response is not reported as a success.
     */
    public boolean isSuccess() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public void setParams(Map<String, String> params) {
        clearParams();
        addParams(params);
    }

    public void setCallback(HttpCallback callback) {
        setTaskListener(callback);
    }

    public void setProgressListener(DownloadListener listener) {
        setListener(listener);
    }

    public void setFile(File file) {
        setTargetFile(file);
    }

    /**
     * The URL as sent, with the params appended for GET.
     */
    public String getUrl() {
        return buildFullUrl();
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public int getErrorCode() {
        return getStatusCode();
    }

    public int getResponseCode() {
        return getStatusCode();
    }

    public void setResponseCode(int code) {
        setStatusCode(code);
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String message) {
        this.responseMessage = message;
    }

    public String getDetail() {
        return getResponseMessage();
    }

    public boolean hasBody() {
        return isPost();
    }

    public long getBodyLength() {
        return getLength();
    }

    public long getRangeStart() {
        return rangeStart;
    }

    /**
     * Called by HttpHelper as the request starts.
     */
    public void onStart() {
        reset();
    }

    /**
     * Called by HttpHelper in download mode with the connected connection.
     */
    public void onConnected(HttpURLConnection conn) throws IOException {
        handleResponse(conn);
    }

    /**
     * Discards every byte and only counts it, so getLength can size a body without holding it in
     * memory. addCount lets the file part add its length without writing, ignoring zero or
     * negative values. Counts are kept in an AtomicLong.
     */
    static class CountingOutputStream extends OutputStream {

        private final AtomicLong count;

        public CountingOutputStream() {
            super();
            this.count = new AtomicLong();
        }

        public long getCount() {
            return this.count.get();
        }

        public void addCount(long value) {
            if (value > 0) {
                this.count.addAndGet(value);
            }
        }

        @Override
        public void close() throws IOException {
        }

        @Override
        public void flush() throws IOException {
        }

        @Override
        public void write(final byte[] b) throws IOException {
            count.addAndGet(b.length);
        }

        @Override
        public void write(final byte[] b, final int off, final int len)
                throws IOException {
            count.addAndGet(len);
        }

        @Override
        public void write(final int b) throws IOException {
            count.addAndGet(1);
        }

    }
}
