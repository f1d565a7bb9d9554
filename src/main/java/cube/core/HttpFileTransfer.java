/*
 * Uploads a message's file as a four-part multipart POST, downloads a message file or its
 * thumbnail into the per-type folder from CubeSettings, and posts a JPEG frame to the capture
 * endpoint. During a transfer, ModernFileTransfer.hasEntity(serialNumber) is checked for each
 * buffer, and a true result ends the copy loop early. A non-200 reply hands the message back to
 * the FileTransfer once for each send timestamp, which failedMessages records. Download progress,
 * completion, cancel and failure are posted to MessageListeners through MainThreadHandler. Upload
 * reports only through its boolean result.
 */
package cube.core;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.message.FileMessage;
import cube.service.message.FileMessageStatus;
import cube.service.message.ImageMessage;
import cube.service.message.MessageListener;
import cube.service.message.MessageType;
import cube.service.message.VideoClipMessage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Static HTTP helpers for uploading and downloading message files and for posting conference
 * capture images. The server URLs and the retry map are shared by every caller; each upload
 * makes its own multipart boundary, so that uploads running together keep theirs.
 */
public class HttpFileTransfer {

    public static final int STATE_IDLE = 0;

    public static final int STATE_ACTIVE = 1;

    public static final int STATE_DONE = 2;

    public final static int FLAG_EIGHT = 0x8;

    public final static int FLAG_SIXTEEN = 0x10;

    public final static boolean FLAG_ENABLED = true;

    private final static String METHOD_POST = "POST";

    private final static String METHOD_GET = "GET";

    private final static String ENCODING_UTF8 = "UTF-8";

    /**
     * Connect timeout in milliseconds, used by createConnection and by downloads; the capture
     * upload sets only a 5000 ms read timeout.
     */
    private final static int CONNECT_TIMEOUT = 5000;

    /**
     * Copy buffer for the upload loop, so each write to the socket carries at most 6144 bytes.
     */
    private final static int BUFFER_SIZE = 1024 * 6;

    private final static String BOUNDARY_PREFIX = "--";
    private final static String CRLF = "\r\n";

    /** 请注意mutipart和boundary之间的'; '，不要忘掉 */
    private final static String MULTIPART_TYPE = "multipart/form-data";
    /**
     * Both upload methods declare a local variable of the same name, which shadows this field, so
     * their multipart bodies use a fresh UUID per call.
     */
    private static String boundary = UUID.randomUUID().toString();

    /**
     * Until applyServerConfig runs, both URLs use the CubeSettings host with fixed ports, 8001 for
     * uploads and 8080 for captures.
     */
    private static String uploadUrl = "http://" + CubeSettings.getServerHost() + ":8001/message/upload/";
    private static String captureUrl = "http://" + CubeSettings.getServerHost() + ":8080/conference/capture";

    private static long lastUpdateTime = 0;
    private static long lastProgressTime = 0;
    /**
     * Minimum gap in milliseconds between download progress callbacks; lastProgressTime is
     * compared against it and is shared by every download in the process.
     */
    private static long PROGRESS_INTERVAL = 1500;

    /**
     * Keyed by send timestamp; an entry marks that a failed upload or download of that message has
     * already been retried, so it is not retried a second time.
     */
    private static HashMap<Long, FileMessage> failedMessages = new HashMap<Long, FileMessage>();

    /**
     * Builds the POST connection used by uploadFileMessage: both directions enabled, no cache, a 5
     * s connect timeout, a keep-alive header and an Android user agent. The caller must still set
     * Content-Type and connect.
     */
    private static HttpURLConnection createConnection(final String url, final String method) throws Exception {
        final URL _url = new URL(url);
        final HttpURLConnection connection = (HttpURLConnection) _url.openConnection();

        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Connection", "keep-alive");
        connection
                .setRequestProperty(
                        "User-Agent",
                        String.format("Mozilla/5.0 (Linux; U; Android %s;)",
                                android.os.Build.VERSION.RELEASE));
        connection.setRequestProperty("Charset", ENCODING_UTF8);

        // Chunked streaming sends the body in 128 KB chunks without a Content-Length, so the file
        // size need not be computed before writing.
        connection.setChunkedStreamingMode(128 * 1024);

        return connection;
    }

    /**
     * Replaces both shared URLs; uploads and captures started afterwards use the new hosts and
     * ports. The upload URL is built from getCubeServer and the capture URL from
     * getCubeHttpServer.
     */
    public static void applyServerConfig(CubeConfig2 config) {
        uploadUrl = "http://" + config.getCubeServer().getHost() + ":" + config.getCubeServer().getUploadPort()
                + "/message/upload/";
        Log.i("filetx", "upload_message==>:" + uploadUrl);
        captureUrl = "http://" + config.getCubeHttpServer().getHost() + ":"
                + config.getCubeHttpServer().getPort() + "/conference/capture";

    }

    /**
     * Streams the tracker, type, name and file parts in that order, then the closing boundary, and
     * returns true only for HTTP 200. Any exception along the way, including a failed connect, is
     * logged and gives false. A non-200 reply may trigger one call to fileTransfer.upload for the
     * same message.
     */
    protected static boolean uploadFileMessage(final FileMessage message, final FileTransfer fileTransfer) {
        String body = null;
        Logger.info("filetxhttp", "uploadFileMessage===>:" + message.getFile().getAbsolutePath());
        try {
            final String boundary = UUID.randomUUID().toString();

            // If creating or connecting throws, the error is only logged and _conn stays null; the
            // getOutputStream call below then throws into the outer catch, which returns false.
            HttpURLConnection _conn = null;
            try {
                _conn = createConnection(uploadUrl, METHOD_POST);

                // 内容类型
                _conn.setRequestProperty(
                        "Content-Type",
                        String.format("%s; boundary=%s", MULTIPART_TYPE, boundary));

                _conn.connect(); // 建立连接
            } catch (SocketTimeoutException socketEX) {
                Logger.error("filetx", "error:" + socketEX.getMessage());
            } catch (Exception ex) {
                Logger.error("filetx", "error:" + ex.getMessage());
            }

            // Both IDs are read before any bytes are written; a message without a sender or
            // receiver fails here through the outer catch.
            final String sender = message.getSender().getCubeId();
            final String receiver = message.getReceiver().getCubeId();
            // 准备传输数据，大小等相关信息
            final DataOutputStream _os = new DataOutputStream(_conn.getOutputStream());

            // 第一部分传输者与接收者的CubeID信息
            StringBuilder stash = new StringBuilder();
            // Each form part is "--boundary", a Content-Disposition line, a blank line, the value
            // and CRLF; for sender 1001 and receiver 1002 the tracker value is "1001,1002".
            stash.append(BOUNDARY_PREFIX).append(boundary).append(CRLF);
            stash.append("Content-Disposition: form-data; name=\"tracker\"").append(CRLF);
            stash.append(CRLF).append(sender + "," + receiver).append(CRLF);

            _os.write(stash.toString().getBytes(ENCODING_UTF8));

            // 第二部分文件类型，默认为任意类型
            stash = new StringBuilder();
            stash.append(BOUNDARY_PREFIX).append(boundary).append(CRLF);
            stash.append("Content-Disposition: form-data; name=\"type\"").append(CRLF);
            stash.append(CRLF).append("application/octet-stream").append(CRLF);

            _os.write(stash.toString().getBytes(ENCODING_UTF8));

            // 第三部分数据的拥有者的CubeID
            stash = new StringBuilder();
            stash.append(BOUNDARY_PREFIX).append(boundary).append(CRLF);
            stash.append("Content-Disposition: form-data; name=\"name\"").append(CRLF);
            stash.append(CRLF).append(sender).append(CRLF);

            _os.write(stash.toString().getBytes(ENCODING_UTF8));

            // 第4部分
            stash = new StringBuilder();
            stash.append(BOUNDARY_PREFIX).append(boundary).append(CRLF);
            Logger.info("filetx", "====>uploadFileMessage:" + message.getFileName());
            // The file name is placed inside the quoted filename attribute exactly as getFileName
            // returns it.
            stash.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + message.getFileName()
                    + "\"").append(CRLF);
            stash.append("Content-Type: application/octet-stream").append(CRLF);
            stash.append(CRLF);

            _os.write(stash.toString().getBytes(ENCODING_UTF8));

            message.getFile().length();
            long uploadSize = 0;
            final File file = message.getFile();
            final InputStream is = new FileInputStream(file);
            final byte[] buff = new byte[BUFFER_SIZE];

            int _array = 0;
            // Blocks the calling thread for 200 ms after the part headers are written and before
            // file bytes are streamed.
            SystemClock.sleep(200);
            try {
            while (true) {// 读取文本文件，实际上就是二进制流上传
                if ((_array = is.read(buff)) != -1) {
                    // The stop check runs after a buffer is read but before it is written, so that
                    // buffer is dropped; the body is still finished with CRLF and the closing
                    // boundary, and the server's reply decides the result.
                    if (ModernFileTransfer.getInstance().hasEntity(message.getSerialNumber())) {// 停止上传或下载

                        break;
                    }
                    uploadSize += _array;
                    _os.write(buff, 0, _array);
                } else {
                    break;
                }
            }// 后面是标准上传文件的格式
            } finally {
                is.close(); // 关闭
            }
            // Ends the file part's content before the closing delimiter.
            _os.write(CRLF.getBytes());

            // 请求的末尾

            stash = new StringBuilder();
            // Closing delimiter "--boundary--" followed by two CRLFs; closing the stream completes
            // the chunked body.
            stash.append(BOUNDARY_PREFIX).append(boundary).append(BOUNDARY_PREFIX).append(CRLF).append(CRLF);
            _os.writeBytes(stash.toString());
            // 刷新写入流
            _os.flush();
            _os.close();
            // 响应Code
            int statusCode = _conn.getResponseCode();
            boolean acceptable =
                    statusCode == HttpURLConnection.HTTP_OK;

            if (!acceptable) {
                // The first failure for a send timestamp records the message and calls
                // fileTransfer.upload again, unless the transfer was stopped. A later failure for
                // the same timestamp only reads the error body for the log. Both cases return
                // false from this call.
                if (failedMessages.containsKey(message.getSendTimestamp())) {
                    StringBuilder buffer = new StringBuilder();
                    String line = null;

                    // 响应数据流
                    InputStream errorStream = _conn.getErrorStream();
                    if (errorStream != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream,
                                ENCODING_UTF8));
                        try {
                            while ((line = reader.readLine()) != null) {
                                buffer.append(String.format("%s%s", line, CRLF));
                            }
                        } finally {
                            reader.close();
                        }
                    }

                    body = buffer.toString();
                } else {// 已停止的传输不再重试
                    if (!ModernFileTransfer.getInstance().hasEntity(message.getSerialNumber())) {
                        failedMessages.put(message.getSendTimestamp(), message);
                        fileTransfer.upload(message);
                    }
                }

            }

            Logger.info("filetx", "sendfile===>:" + statusCode + " body:" + body);
            _conn.disconnect();
            // Disconnects before returning; only HTTP 200 counts as success, so other 2xx codes
            // return false.
            return acceptable;
        } catch (Exception ex) {
            Logger.info("filetx", "message upload failed:" + ex.getMessage());
        }

        return false;
    }

    /**
     * Posts one JPEG, built from the bitmap, to the capture URL and returns true only for HTTP
     * 200. IOException reaches the caller, and the stream and connection are closed in either
     * case.
     */
    public static boolean uploadCaptureImage(String cubeId, String groupId, Bitmap bitmap) throws IOException {
        final String boundary = UUID.randomUUID().toString();

        // cubeId and groupId are appended to the query string as given; raw=true is always sent.
        URL url = new URL(captureUrl + "?name=" + cubeId + "&group=" + groupId + "&raw=true");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Only a read timeout is set here; connecting uses the platform default.
        conn.setReadTimeout(5000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "keep-alive");
        conn.setRequestProperty("Charset", "UTF-8");

        // 内容类型
        conn.setRequestProperty(
                "Content-Type",
                String.format("%s;boundary=%s", "multipart/form-data", boundary));

        // Part file name is the current time in milliseconds plus ".jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        final DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        try {

        // 第4部分
        if (bitmap != null) {
            Logger.info("filetx", bitmap.getByteCount());
            StringBuilder stash = new StringBuilder();
            stash.append(BOUNDARY_PREFIX).append(boundary).append(CRLF);
            stash.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"").append(CRLF);
            stash.append("Content-Type: multipart/form-data; charset=UTF-8").append(CRLF);
            stash.append(CRLF);

            outStream.write(stash.toString().getBytes("UTF-8"));

            // JPEG quality 50 of 0–100, compressed straight into the request stream, so no full
            // JPEG copy is kept in memory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);// 压缩参数0-100

            outStream.write(CRLF.getBytes());

            // The bitmap is recycled here, so the caller must not draw or reuse it after this
            // call.
            bitmap.recycle();
        }

        outStream.write((BOUNDARY_PREFIX + boundary + BOUNDARY_PREFIX + CRLF).getBytes());

        outStream.flush();

        int responseCode = conn.getResponseCode();
        Logger.info("filetx", "upload:" + responseCode + " url:" + url);
        boolean acceptable =
                responseCode == HttpURLConnection.HTTP_OK ? true : false;

        return acceptable;
        } finally {
            outStream.close();
            conn.disconnect();
        }
    }

    /**
     * Canonicalizes both paths, then walks up from the file's parent looking for the directory.
     * Example: dir "/data/img" with name "../x" resolves to "/data/x", whose parents "/data" and
     * "/" never equal "/data/img", so it returns false.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        File base = dir.getCanonicalFile();
        File current = file.getCanonicalFile().getParentFile();
        while (current != null) {
            if (current.equals(base)) {
                return true;
            }
            current = current.getParentFile();
        }
        return false;
    }

    /**
     * Chooses the save folder and URL from the message type and thumbnail flag, copies the
     * response body to disk, then updates the message, saves it and notifies listeners on the main
     * thread. Any exception reports onMessageFailed with RequestSendFailed to every listener.
     */
    protected static void downloadFileMessage(final FileMessage message, final FileTransfer fileTransfer) {
        try {
            String savePath = null;
            String url = message.getUrl();
            String saveName = message.getFileName();

            boolean isSaveAsThumb = false;

            // Image and video thumbnails use the thumb folder, thumb URL and thumb name; the full
            // files use their own type folder and the message's URL and file name.
            if (message.getType() == MessageType.Image) {
                if (((ImageMessage) message).isThumb()) {
                    isSaveAsThumb = true;
                    savePath = CubeSettings.getThumbPath();
                    url = ((ImageMessage) message).getThumbUrl();
                    saveName = message.getThumbName();
                } else {
                    savePath = CubeSettings.getImagePath();
                }
            } else if (message.getType() == MessageType.VoiceClip) {
                savePath = CubeSettings.getVoicePath();
            } else if (message.getType() == MessageType.File) {
                savePath = CubeSettings.getFilePath();
            } else if (message.getType() == MessageType.VideoClip) {
                if (((VideoClipMessage) message).isThumb()) {
                    isSaveAsThumb = true;
                    savePath = CubeSettings.getThumbPath();
                    url = ((VideoClipMessage) message).getThumbUrl();
                    saveName = message.getThumbName();
                } else {
                    savePath = CubeSettings.getVideoPath();
                }
            } else if (message.getType() == MessageType.Whiteboard) {
                savePath = CubeSettings.getWhiteboardPath();
            }

            // The save name comes from the message, so the resolved file must stay inside the
            // chosen folder; a name that resolves elsewhere throws and ends in the failure
            // callbacks.
            String saveFile = savePath + File.separator + saveName;
            if (!isWithinDirectory(new File(savePath + File.separator), new File(saveFile))) {
                throw new IOException("Invalid file name: " + saveName);
            }

            URL fileUrl = new URL(url);
            HttpURLConnection connection = null;
            // A failed connect is only logged here; getResponseCode below then reconnects or
            // throws into the outer catch.
            try {
                connection = (HttpURLConnection) fileUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setDefaultUseCaches(false);
                connection.connect();// 连接

            } catch (SocketTimeoutException socketEX) {
                Logger.info("filetx", "超时");
            } catch (Exception ex) {
                Logger.info("filetx", "" + ex.getMessage());
            }

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // getContentLength is an int that is -1 when the server sends no length.
                final long contentLength = connection.getContentLength();
                InputStream inputStream = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(saveFile);
                final byte[] buffer = new byte[1024 * 6];
                int size = 0;
                long readSize = 0;
                // The listener list is fetched once and read again on the main thread by each
                // posted runnable.
                final List<MessageListener> listeners = ((MessageServiceImpl) CubeEngine.getInstance()
                        .getMessageService()).getListeners();

                // Blocks this thread for 600 ms before reading the body.
                SystemClock.sleep(600);
                try {
                while (true) {// 读取文本文件，实际上就是二进制流
                    if ((size = inputStream.read(buffer)) != -1) {
                        // A stop request ends the copy with the partial data already on disk; the
                        // readSize check below then takes the cancel branch.
                        if (ModernFileTransfer.getInstance().hasEntity(message.getSerialNumber())) {// 这里是停止上传或下载的关键代码

                            break;
                        }
                        readSize += size;
                        out.write(buffer, 0, size);

                        if (listeners != null && listeners.size() > 0) {

                            // Copies the running count into a final local because the runnable
                            // runs later on the main thread, while readSize keeps growing.
                            final long _readSize = readSize;
                            // 按间隔通知下载进度
                            MainThreadHandler.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // One runnable is posted per buffer, but the check inside lets
                                    // through at most one every 1.5 s. With lastProgressTime at
                                    // 1000 and now at 2400, the check is 900 > 1000, false, so the
                                    // callback is skipped. The last buffer, where _readSize equals
                                    // contentLength, never reports progress; completion reports it
                                    // instead.
                                    if (_readSize < contentLength) {
                                        long now = System.currentTimeMillis();
                                        if ((now - PROGRESS_INTERVAL) > lastProgressTime) {
                                            message.setProcessed(_readSize);
                                            lastProgressTime = now;
                                            for (int i = 0; i < listeners.size(); ++i) {
                                                MessageListener listener = listeners.get(i);
                                                listener.onDownloading(message, _readSize, contentLength);
                                            }
                                        }
                                    }
                                }
                            });

                        }

                    } else {

                        break;
                    }
                }
                Logger.info("filetx", "==>:" + readSize + " ==>:" + contentLength + " ==>;" +
                        isSaveAsThumb);
                } finally {
                    out.close();
                    inputStream.close();
                }
                // Success needs a non-zero declared length matched byte for byte; a stopped or
                // short read falls to the else branch.
                if (contentLength != 0 && readSize == contentLength) {
                    if (message.getType() == MessageType.Image) {
                        if (isSaveAsThumb) {
                            ((ImageMessage) message).setThumbFile(new File(saveFile));
                        } else {
                            // After a full image download, a thumbnail that is unset or absent on
                            // disk is looked up by thumb name through CubeFileUtils.
                            File thumbFile = ((ImageMessage) message).getThumbFile();
                            if (thumbFile == null || !thumbFile.exists()) {
                                File f = CubeFileUtils.findMessageFile(MessageType.Image, message.getThumbName());
                                ((ImageMessage) message).setThumbFile(f);
                            }
                            message.setFile(new File(saveFile));
                        }
                    } else if (message.getType() == MessageType.VideoClip) {
                        if (isSaveAsThumb) {
                            ((VideoClipMessage) message).setThumbFile(new File(saveFile));
                        } else {
                            File thumbFile = ((VideoClipMessage) message).getThumbFile();
                            if (thumbFile == null || !thumbFile.exists()) {
                                File f = CubeFileUtils.findMessageFile(MessageType.VideoClip, message.getThumbName());
                                ((VideoClipMessage) message).setThumbFile(f);
                            }
                            message.setFile(new File(saveFile));
                        }
                    } else {
                        message.setFile(new File(saveFile));
                    }
                    // The status and file are updated and the message saved before listeners are
                    // told, so their callbacks read the stored result.
                    message.setFileStatus(FileMessageStatus.Succeed);

                    // 保存更新后的消息
                    ((MessageServiceImpl) CubeEngine.getInstance()
                            .getMessageService()).saveMessage(message);

                    if (listeners != null && listeners.size() > 0) {
                        final long _readSize = readSize;

                        // 下载完成通知

                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                message.setProcessed(_readSize);
                                for (int i = 0; i < listeners.size(); ++i) {
                                    MessageListener listener = listeners.get(i);
                                    listener.onDownloadCompleted(message);
                                }
                            }
                        });

                    }
                } else { // 检查是否因为停止而停止
                    // Only a stop request produces a callback here; a short read without one ends
                    // silently apart from the log line above.
                    if (ModernFileTransfer.getInstance().hasEntity(message.getSerialNumber())) {
                        if (listeners != null && listeners.size() > 0) {
                            MainThreadHandler.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is set to the full declared length before
                                    // onMessageCanceled, not to the bytes actually read.
                                    message.setProcessed(contentLength);
                                    for (int i = 0; i < listeners.size(); ++i) {
                                        MessageListener listener = listeners.get(i);
                                        listener.onMessageCanceled(message);
                                    }
                                }
                            });
                        }
                    }

                }
            } else {
                Logger.error("filetx", "No file to download. Server replied HTTP code: " + responseCode);
                // The first non-200 reply for a send timestamp records it and asks
                // fileTransfer.download to try again, unless the transfer was stopped; later
                // failures with the same timestamp are only logged.
                if (!failedMessages.containsKey(message.getSendTimestamp())) {
                    if (!ModernFileTransfer.getInstance().hasEntity(message.getSerialNumber())) {// 已停止的传输不再重试
                        failedMessages.put(message.getSendTimestamp(), message); // 避免重复失败
                        fileTransfer.download(message);
                    }
                }

            }

            // Runs on every path that got a response code, including stops and retries.
            connection.disconnect();
        } catch (Exception ex) {
            Logger.info("filetx", "message download failed:" + ex.getMessage());
            final List<MessageListener> listeners = ((MessageServiceImpl) CubeEngine.getInstance()
                    .getMessageService())
                    .getListeners();
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); ++i) {
                        MessageListener listener = listeners.get(i);
                        listener.onMessageFailed(message, new CubeError(CubeErrorCode.RequestSendFailed.getCode(),
                                "RequestSendFailed"));
                    }
                }
            });
        }

    }

}
