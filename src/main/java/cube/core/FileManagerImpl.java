/*
 * Client side of a remote file store. Each operation builds a query-string URL from baseUrl, an
 * endpoint path and the account id, then sends it asynchronously through HttpHelper. It turns the
 * JSON reply, a numeric state plus data, into FileInfo objects and listener callbacks. Uploads run
 * in two steps: prepareUpload registers name, size and CRC32, and its reply travels through a
 * main-looper Handler to startUpload, which sends the bytes. activeRequests lets transfers be
 * cancelled by SN, filePrefs maps uploaded SNs to local paths that list() reattaches, and the
 * entity store caches listed entries for the SN-keyed overloads.
 */
package cube.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.file.FileConvertListener;
import cube.service.file.FileInfo;
import cube.service.file.FileListListener;
import cube.service.file.FileManagerListener;
import cube.service.file.FileManagerService;
import cube.service.file.FileQueryListener;
import cube.service.file.FileSaveListener;
import cube.service.file.FileShareListener;
import cube.service.file.FileType;
import cube.service.whiteboard.WhiteboardFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerImpl implements FileManagerService {

    /**
     * Tag passed to every Logger call in this class, so all file-manager logging can be filtered
     * under one name.
     */
    private static final String LOG_TAG = "fldyfile";

    /**
     * Default server root, built from the configured host with a fixed port 8001. setConfig
     * overwrites it with the host and port of the Cube HTTP server, so any request built before
     * setConfig goes to this default.
     */
    private String baseUrl = "http://" + CubeSettings.getServerHost() + ":8001";
    /**
     * Endpoint paths appended to baseUrl. uploadPath receives the prepareUpload step;
     * uploadPartPath receives the file bytes sent by startUpload.
     */
    private String uploadPath = "/file/uploader";
    private String uploadPartPath = "/file/uploader/part";
    /**
     * listPath serves folder listings, downloadPath file contents, mkdirPath folder creation,
     * deleteBatchPath batch deletes and movePath moves; infoPath backs queryFile.
     */
    private String listPath = "/file/list";
    private String downloadPath = "/file/downloader";
    private String mkdirPath = "/file/mkdir";
    private String deleteBatchPath = "/file/delete/batch";
    private String movePath = "/file/move";
    private String infoPath = "/file/info";

    /**
     * Endpoint used by convertToWhiteboardFile; the 'data' object of its reply is turned into a
     * WhiteboardFile.
     */
    private String sharingFilePath = "/storage/sharing/file";

    private String renamePath = "/file/rename";

    /**
     * Endpoint used by share, which passes the current account as 'from' rather than 'account'
     * like the other requests.
     */
    private String sharingMessagePath = "/storage/sharing/message";

    /**
     * Endpoint used by saveFileInternal to place an existing file, identified by SN, under a
     * target folder.
     */
    private String newFilePath = "/file/new";

    /**
     * Account id put into every request URL. It stays null until loadCubeId or refreshCubeId
     * copies it from the engine session, and release sets it back to null.
     */
    private String cubeId = null;

    /**
     * Files sent to the batch delete endpoint and not yet confirmed, keyed by SN. delete() fills
     * it, and the success handler drops each SN that the server lists in its reply; SNs the server
     * does not list stay in the map.
     */
    private Map<String, FileInfo> pendingDeletes = new HashMap<String, FileInfo>();

    /**
     * Registered observers. addFileManagerListener keeps it free of null and duplicate entries,
     * and postFileAdded and many callbacks skip their work when it is empty.
     */
    private List<FileManagerListener> listeners = new ArrayList<FileManagerListener>();

    /**
     * Maps a file SN to the absolute local path of a file uploaded from this device. It is written
     * after a successful upload, an entry is removed on a confirmed delete, and list() reads it to
     * attach the local File.
     */
    private SharedPreferences filePrefs = null;

    /**
     * Entity cache of FileInfo records keyed by SN. list() and rename() write to it, and the
     * SN-keyed overloads resolve their arguments through it.
     */
    private EntityStore store;

    /**
     * Files whose upload is under way. prepareUpload adds them; the success and failure callbacks
     * remove them again. getUploadProcessFiles hands out this same list object.
     */
    private ArrayList<FileInfo> uploadingFiles = new ArrayList<FileInfo>();

    /**
     * Files whose download is under way. download adds them; the progress listener's success and
     * the failure callbacks remove them. getDownloadProcessFiles hands out this same list object.
     */
    private ArrayList<FileInfo> downloadingFiles = new ArrayList<FileInfo>();

    /**
     * Running upload and download requests keyed by file SN, in one map for both directions, so
     * cancelUpload and cancelDownload search the same entries. An entry is removed on HTTP success
     * or when it is cancelled.
     */
    private HashMap<String, HttpRequest> activeRequests = new HashMap<String, HttpRequest>();

    /**
     * Configuration given to setConfig; the host and port of its Cube HTTP server replace the
     * default baseUrl.
     */
    private CubeConfig2 config = null;

    /**
     * Application context from the constructor, used to open the preferences file and to build the
     * entity store.
     */
    private Context context = null;

    /**
     * Handler message code meaning the prepareUpload reply has arrived and startUpload should run
     * with it.
     */
    private final int msgStartUpload = 1;

    /**
     * Handler message code meaning a folder changed, so it should be listed again and observers
     * told through onFileAdded.
     */
    private final int msgFileAdded = 2;

    /**
     * Bound to the main looper, so startUpload and the re-listing after an add are started on the
     * main thread, whatever thread the HTTP callback ran on. Payloads travel in a Bundle as
     * Serializable values under the keys 'response' and 'fileInfo'.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgStartUpload:
                    // Both objects were stored with putSerializable by prepareUpload's success
                    // callback; reading them back depends on those exact keys.
                    final HttpResponse response = (HttpResponse) msg.getData().get("response");
                    final FileInfo fileInfo = (FileInfo) msg.getData().get("fileInfo");
                    startUpload(fileInfo, response);
                    break;
                case msgFileAdded:
                    // The folder that gained an entry. It may be null, and list() then sends the
                    // request without an sn parameter.
                    final FileInfo parent = (FileInfo) msg.getData().get("fileInfo");
                    // Observers receive the whole fresh listing of the folder as the added files,
                    // not just the new entry.
                    list(parent, new FileListListener() {

                        @Override
                        public void onList(List<FileInfo> files) {
                            if (listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onFileAdded(files, parent);
                                }
                            }
                        }
                    });
                    break;

            }
        }
    };

    /**
     * Builds a FileInfo from a server JSON object, filling defaults for missing keys: createTime
     * 0, name null, SN null, type 100, size 0, permission 0. A key that is present but holds a
     * value of the wrong kind raises JSONException, which is logged and makes the method return
     * null, so callers must handle a null result.
     */
    private FileInfo parseFileInfo(JSONObject aData) {
        FileInfo fileInfo = null;
        try {
            long createTime = 0;
            if (aData.has("createTime"))
                createTime = aData.getLong("createTime");
            String fileName = null;
            if (aData.has("name"))
                fileName = aData.getString("name");
            String fileId = null;
            if (aData.has("sn"))
                fileId = aData.getString("sn");
            // Fallback type code used when the object has no 'type' key; FileType.parse converts
            // whichever code is used.
            int fileType = 100;
            if (aData.has("type"))
                fileType = aData.getInt("type");
            long size = 0;
            if (aData.has("size"))
                size = aData.getLong("size");
            int permission = 0;
            if (aData.has("permission"))
                permission = aData.getInt("permission");
            fileInfo = new FileInfo(fileName, size, FileType.parse(fileType),
                    fileId, createTime, permission);
        } catch (JSONException e) {

            Logger.error(LOG_TAG, e.getMessage());
        }

        return fileInfo;
    }

    /**
     * Returns the CRC32 of a file's contents as lowercase hex. The stream is closed in finally
     * even when reading fails. A missing file is printed and rethrown, so callers see it as an
     * IOException.
     */
    private static String computeCrcOfFile(File aFile) throws IOException {
        String crcStr = null;
        BufferedInputStream in = null;

        try {
            in = new BufferedInputStream(new FileInputStream(aFile));
            crcStr = computeCrcOfStream(in);

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return crcStr;
    }

    /**
     * URL-encodes a query value as UTF-8, for example 'a b&c' becomes 'a+b%26c'. UTF-8 is a
     * charset every Java platform must support, so the fallback that returns the raw value is not
     * expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Feeds the stream to CRC32 in 8 KB chunks until read returns -1. Long.toHexString drops
     * leading zeros, so a checksum of 0x0000ABCD comes out as 'abcd' rather than '0000abcd', and
     * the server receives it in that form.
     */
    private static String computeCrcOfStream(InputStream aIn)
            throws IOException {
        byte[] b = new byte[8192];
        int len = 0;
        CRC32 crc = new CRC32();

        while (true) {
            len = aIn.read(b);
            if (len == -1)
                break;
            // Only the len bytes actually read are added; the rest of the buffer may still hold
            // bytes from the previous chunk.
            crc.update(b, 0, len);
        }

        return Long.toHexString(crc.getValue());
    }

    /**
     * Asks the main-looper handler to list parent again and report onFileAdded. It does nothing
     * when no observer is registered, so no listing request is made whose result would have nobody
     * to receive it.
     */
    private void postFileAdded(final FileInfo parent) {

        if (listeners.size() > 0) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putSerializable("fileInfo", parent);
            msg.what = msgFileAdded;
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Second upload step, run on the main looper with the prepareUpload reply. On state 200 it
     * takes the server-assigned SN from fileIds['0'], the key matching tmpId 0 sent by
     * prepareUpload. It stores that SN and the reported parent on info, then sends the file to
     * uploadPartPath with the SN and a CRC computed again here from the current file contents.
     */
    private void startUpload(final FileInfo info, HttpResponse response) {

        String crcStr = null;
        try {

            // If the file can no longer be read, the upload is dropped from uploadingFiles and
            // only the per-file listener is told.
            crcStr = (computeCrcOfFile(info.getFile()));

        } catch (IOException e) {
            Logger.error(LOG_TAG, e.getMessage());
            uploadingFiles.remove(info);
            if (info.getListener() != null) {
                info.getListener().onFileStatusFailed(new CubeError(0, e.getMessage()));
            }
            return;
        }
        try {
            // A reply that has no 'state' key passes through every branch below without any
            // callback.
            JSONObject jObj = new JSONObject(response.getBody());

            if (jObj.has("state")) {

                int state = jObj.getInt("state");
                if (state == 200) {

                    // getJSONObject throws when 'fileIds' is absent; this lands in the outer
                    // JSONException handler and is reported to observers as FileDataFormatError.
                    JSONObject aFileIds = jObj.getJSONObject("fileIds");

                    JSONObject parentObj = null;
                    if (jObj.has("parent")) {
                        parentObj = jObj.getJSONObject("parent");
                    }

                    // parentInfo replaces any parent that prepareUpload set. When the reply has no
                    // 'parent' it is null, and the later postFileAdded then lists without an sn.
                    FileInfo parentInfo = null;
                    if (parentObj != null) {
                        parentInfo = parseFileInfo(parentObj);
                    }

                    String fid = aFileIds.getString("0");
                    Logger.info(LOG_TAG, "to upload +fileId:" + fid);
                    // From here info carries the server SN, which is the key used for
                    // activeRequests, filePrefs and later calls on this file.
                    info.setSn(fid);
                    info.setParent(parentInfo);

                    // Resulting URL shape:
                    // baseUrl/file/uploader/part?account=A&action=upload&fileId=F&crc=1a2b3c4d.
                    // The file body is attached separately by setFile below.
                    HttpRequest request = new HttpRequest(baseUrl + uploadPartPath
                            + "?account=" + cubeId + "&action=upload"
                            + "&fileId=" + fid + "&crc=" + crcStr, HttpRequest.DEFAULT_MODE);

                    request.setCallback(new HttpCallback() {

                        @Override
                        public void onStart(long requestId) {

                            Logger.info(LOG_TAG, "onStart");
                        }

                        @Override
                        public void onCancel(long requestId) {

                        }

                        // HTTP success of the byte upload. The transfer stops being tracked or
                        // cancellable here, whatever the JSON state turns out to be.
                        @Override
                        public void onSuccess(long requestId, HttpResponse r) {

                            uploadingFiles.remove(info);
                            // After this removal, cancelUpload with this SN finds nothing and does
                            // nothing.
                            activeRequests.remove(info.getSn());
                            Logger.info(LOG_TAG, "upload===>:" + r.getBody() + " url:" + r.getUrl());
                            if (r.getBody() != null) {
                                try {
                                    JSONObject jObj = new JSONObject(r.getBody());
                                    if (jObj.has("state")) {

                                        int state = jObj.getInt("state");
                                        if (state == 200) {

                                            List<FileInfo> updates = new ArrayList<FileInfo>();
                                            if (info != null) {
                                                updates.add(info);
                                            }

                                            // Remembering SN to local path lets later listings
                                            // attach the local copy, so download() finds the file
                                            // existing and completes without a request.
                                            if (info.getFile() != null) {

                                                if (info.getFile().exists()) {
                                                    // commit writes synchronously and returns only once
                                                    // the preferences are stored.
                                                    filePrefs
                                                            .edit()
                                                            .putString(
                                                                    info.getSn(),
                                                                    info.getFile()
                                                                            .getAbsolutePath())
                                                            .commit();
                                                }
                                            }
                                            if (info.getListener() != null)
                                                info.getListener().onCompleted(info);

                                            if (listeners.size() > 0) {
                                                for (int i = 0; i < listeners.size(); i++) {
                                                    listeners.get(i).onUploadCompleted(info);
                                                }
                                            }

                                            // Lists again the parent that the server reported, so
                                            // observers see the new file inside its folder.
                                            postFileAdded(info.getParent());

                                        } else {
                                            // A JSON state other than 200 reaches only the
                                            // observers; the per-file listener gets neither
                                            // onCompleted nor a failure.
                                            if (listeners.size() > 0) {
                                                for (int i = 0; i < listeners.size(); i++) {
                                                    listeners
                                                            .get(i)
                                                            .onFileManagerFailed(
                                                                    new CubeError(state,
                                                                            "upload file json error"));
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {

                                    if (listeners.size() > 0) {
                                        for (int i = 0; i < listeners.size(); i++) {
                                            listeners
                                                    .get(i)
                                                    .onFileManagerFailed(
                                                            new CubeError(
                                                                    CubeErrorCode.FileDataFormatError
                                                                            .getCode(), e != null ? e
                                                                    .getMessage() : null));
                                        }
                                    }
                                }
                            } else {
                                if (listeners.size() > 0) {
                                    for (int i = 0; i < listeners.size(); i++) {
                                        listeners.get(i).onFileManagerFailed(
                                                new CubeError(0, "upload file json null"));
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFinish(long requestId) {

                        }

                        // Transport failure of the byte upload reaches only the per-file listener,
                        // carrying the request's own error code.
                        @Override
                        public void onFailure(long requestId, HttpRequest request, Exception ex) {

                            Logger.info(LOG_TAG, "upload:onSignalingFailed:" + request.getErrorCode()
                                    + " = " + (ex != null ? ex.getMessage() : null));
                            uploadingFiles.remove(info);
                            if (info.getListener() != null) {
                                info.getListener().onFileStatusFailed(
                                        new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage()
                                                : null)));
                            }

                        }
                    });
                    // Progress listener for the byte upload. It forwards progress to the per-file
                    // listener and, as onUploading, to every observer; on failure it reports
                    // FileUploadError to the observers.
                    DownloadListener listener = new DownloadListener() {

                        @Override
                        public void onProgress(long requestId, long cur, long total) {

                            Logger.info(LOG_TAG, "onProgress" + cur);
                            if (info.getListener() != null) {
                                info.getListener().onProgress(info, cur, total);
                            }

                            if (listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onUploading(info, cur, total);
                                }
                            }
                        }

                        // Completion is reported by the HTTP callback's onSuccess; this callback
                        // only drops the tracking entry.
                        @Override
                        public void onSuccess(long id, File f) {

                            uploadingFiles.remove(info);

                        }

                        @Override
                        public void onFailure(long id, Exception e) {

                            uploadingFiles.remove(info);
                            if (info.getListener() != null) {
                                info.getListener()
                                        .onFileStatusFailed(
                                                new CubeError(0, (e != null ? e.getMessage()
                                                        : null)));
                            }

                            if (listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onFileManagerFailed(
                                            new CubeError(CubeErrorCode.FileUploadError.getCode(),
                                                    (e != null ? e.getMessage() : null)));
                                }
                            }

                        }

                        @Override
                        public void onStart(long conId) {

                            Logger.info(LOG_TAG, "onStart:");
                        }

                        @Override
                        public void onCancel(long requestId) {

                        }
                    };
                    // Progress listener, body and callback are all attached before executeAsync
                    // starts the transfer.
                    request.setProgressListener(listener);
                    request.setFile(info.getFile());
                    HttpHelper.executeAsync(request);

                    // Stored under the new SN, which is what lets cancelUpload(sn) reach this
                    // request from now on.
                    activeRequests.put(info.getSn(), request);

                } else {
                    // The prepare step itself was refused. Both the per-file listener and every
                    // observer get the server's state as the error code.
                    uploadingFiles.remove(info);
                    if (info.getListener() != null) {
                        info.getListener().onFileStatusFailed(
                                new CubeError(state, "prepare upload file error!"));
                    }
                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onFileManagerFailed(
                                    new CubeError(state, "prepare upload file error!"));
                        }
                    }
                }
            }
        } catch (JSONException e) {

            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onFileManagerFailed(
                            new CubeError(CubeErrorCode.FileDataFormatError.getCode(),
                                    (e != null ? e.getMessage() : null)));
                }
            }
        }

    }

    /**
     * Opens the 'filemanager' preferences with mode 0, which is Context.MODE_PRIVATE, and builds
     * the entity store from the context. baseUrl keeps its default until setConfig is called, and
     * cubeId stays null until loadCubeId runs or a request refreshes it.
     */
    public FileManagerImpl(Context context, String serviceName) {

        this.context = context;

        filePrefs = context.getSharedPreferences("filemanager", 0);

        EntityStore.StoreBuilder builder = new EntityStore.StoreBuilder();
        builder.setContext(this.context);
        this.store = StoreFactory.create(builder);
    }

    /**
     * Asks infoPath about one file by SN and/or name and returns, through listener, a list of at
     * most one FileInfo taken from 'data'. A null filter is left out of the URL; the name is
     * URL-encoded and the SN is sent as is. A transport failure yields an empty list plus an
     * onFileManagerFailed broadcast.
     */
    private void queryFile(String fileId, final String fileName, final FileQueryListener listener) {

        refreshCubeId();
        String fileIdStr = (fileId != null ? "&sn=" + fileId : "");
        String fileNameStr = (fileName != null ? "&fileName=" + encodeParam(fileName) : "");
        HttpRequest request = new HttpRequest(baseUrl + infoPath
                + "?account=" + cubeId + fileIdStr + fileNameStr, HttpRequest.DEFAULT_MODE);

        request.setCallback(new HttpCallback() {

            @Override
            public void onStart(long requestId) {

            }

            @Override
            public void onCancel(long requestId) {

            }

            @Override
            public void onSuccess(long requestId, HttpResponse r) {

                Logger.info(LOG_TAG, "query===>:" + r.getBody() + " url:" + r.getUrl());
                // A null listener or an HTTP status other than 200 means no callback at all.
                if (listener != null && r.getStatusCode() == 200) {

                    String cont = r.getBody();
                    List<FileInfo> files = new ArrayList<FileInfo>();
                    Logger.info(LOG_TAG, "list:" + cont);
                    if (cont != null) {

                        JSONObject jObj;
                        try {

                            jObj = new JSONObject(cont);
                            if (jObj.has("data")) {

                                JSONObject data = jObj.getJSONObject("data");
                                FileInfo fileInfo = parseFileInfo(data);
                                files.add(fileInfo);
                            }

                        } catch (JSONException e) {

                            // Malformed JSON still answers the caller. The exception can only come
                            // before anything is added, so the list it receives is empty.
                            listener.onQuery(files);
                            return;
                        }
                    }

                    listener.onQuery(files);
                }

            }

            @Override
            public void onFinish(long requestId) {

            }

            @Override
            public void onFailure(long requestId, HttpRequest request, Exception ex) {

                Logger.info(LOG_TAG, "query:onSignalingFailed:" + request.getErrorCode() + " = "
                        + (ex != null ? ex.getMessage() : null));

                if (listener != null) {
                    listener.onQuery(new ArrayList<FileInfo>());
                }

                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onFileManagerFailed(
                                new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage() : null)));
                    }
                }
            }
        });

        HttpHelper.executeAsync(request);
    }

    /**
     * Writes a FileInfo into the entity store under its SN. An existing record is updated through
     * updateColumns with an empty column list; otherwise the record is inserted with replace. Null
     * input is ignored.
     */
    private void saveFileInfo(FileInfo info) {

        if (info != null) {

            if (store.findById(FileInfo.class, info.getSn()) != null) {

                store.updateColumns(info, new String[0]);
            } else {
                store.replace(info);
            }
        }

    }

    /**
     * Copies the session's account id unconditionally, even when it is null; refreshCubeId is the
     * variant that keeps the old id when the session has none.
     */
    public void loadCubeId() {

        cubeId = CubeEngine.getInstance().getSession().getCubeId();

    }

    public void setConfig(CubeConfig2 aConfig) {

        config = aConfig;
        baseUrl = "http://" + config.getCubeHttpServer().getHost() + ":"
                + config.getCubeHttpServer().getPort();
    }

    /**
     * First upload step. It needs an existing local file; otherwise nothing happens and no
     * callback fires. The parent comes from the parent FileInfo when that has an SN, else from
     * dstFileSN looked up in the store, and dstFolderName is sent as folderName. The file is
     * marked uploading, its CRC computed and a one-entry newFiles array sent; the reply goes
     * through the handler to startUpload.
     */
    public void prepareUpload(final FileInfo info, FileInfo parent, String dstFolderName,
            String dstFileSN) {

        refreshCubeId();

        // ------Prepare upload
        if (info != null && info.getFile() != null && info.getFile().exists()) {

            String dstFileSNStr = "";
            if (parent != null && parent.getSn() != null) {
                Logger.info(LOG_TAG, "list:upload:parent:" + parent.getName() + " = "
                        + parent.getSn());
                dstFileSNStr = "&parentSN=" + parent.getSn();

                info.setParent(parent);
            } else if (dstFileSN != null) {

                // The store may not know this SN; the parent on info is then null while parentSN
                // is still sent to the server.
                FileInfo parrentInfo = store.findById(FileInfo.class, dstFileSN);
                dstFileSNStr = "&parentSN=" + dstFileSN;

                info.setParent(parrentInfo);
            }

            String dstFolderNameStr = "";
            if (dstFolderName != null) {
                Logger.info(LOG_TAG, "list:upload:parent:" + dstFolderName);
                dstFolderNameStr = "&folderName=" + dstFolderName;
            }

            // Marked as uploading before the CRC step, so getUploadProcessFiles shows the file at
            // once; the CRC failure path below removes it again.
            uploadingFiles.add(info);
            String crcStr = null;
            try {

                crcStr = (computeCrcOfFile(info.getFile()));

            } catch (IOException e) {
                Logger.error(LOG_TAG, e.getMessage());
                uploadingFiles.remove(info);
                if (info.getListener() != null) {
                    info.getListener().onFileStatusFailed(new CubeError(0, e.getMessage()));
                }
                return;
            }
            // tmpId 0 is the key the server answers under in 'fileIds', which startUpload reads as
            // fileIds['0']. Example payload:
            // [{"tmpId":0,"fileName":"a.txt","size":12,"crc":"1f2e3d4c"}], URL-encoded into the
            // newFiles parameter.
            JSONArray newFiles = new JSONArray();
            JSONObject aNewFile = new JSONObject();
            try {
                aNewFile.put("tmpId", 0);
                aNewFile.put("fileName", info.getName());
                aNewFile.put("size", info.getSize());
                aNewFile.put("crc", crcStr);

                newFiles.put(aNewFile);
            } catch (JSONException e) {
                Logger.error(LOG_TAG, e.getMessage());
            }

            HttpRequest request = new HttpRequest(baseUrl + uploadPath
                    + "?account=" + cubeId + "&action=prepareUpload"
                    + "&newFiles=" + encodeParam(newFiles.toString())
                    + dstFileSNStr + dstFolderNameStr, HttpRequest.DEFAULT_MODE);

            request.setCallback(new HttpCallback() {

                @Override
                public void onStart(long requestId) {
                    // onStarted fires when the prepare request starts, before any file bytes are
                    // sent.
                    if (info.getListener() != null) {
                        info.getListener().onStarted(info);
                    }

                }

                @Override
                public void onCancel(long requestId) {

                }

                @Override
                public void onSuccess(long requestId, HttpResponse r) {

                    Logger.info(LOG_TAG, "prepare===>:" + r.getBody() + " url:" + r.getUrl());

                    // The response and info are passed to the main looper rather than calling
                    // startUpload from this callback. Both are stored with putSerializable, so
                    // HttpResponse and FileInfo must remain Serializable.
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("response", r);
                    bundle.putSerializable("fileInfo", info);
                    msg.what = msgStartUpload;
                    msg.setData(bundle);
                    msg.sendToTarget();

                }

                @Override
                public void onFinish(long requestId) {
                }

                @Override
                public void onFailure(long requestId, HttpRequest request, Exception ex) {

                    // Transport failure of the prepare step reaches only the per-file listener.
                    Logger.info(LOG_TAG, "upload:onSignalingFailed:" + request.getErrorCode() + " = "
                            + (ex != null ? ex.getMessage() : null));
                    uploadingFiles.remove(info);
                    if (info.getListener() != null) {
                        info.getListener().onFileStatusFailed(
                                new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage() : null)));
                    }

                }
            });

            HttpHelper.executeAsync(request);
        }
    }

    /**
     * @param fileSN 要保存的文件
     * @param parentFileName 文件的全路径
     * @param parentSN “保存到”的目标文件夹ID
     */
    public void saveFileInternal(String fileSN, String parentFileName, String parentSN,
            final FileSaveListener listener) {

        refreshCubeId();

        // Nothing is sent and listener is not called unless fileSN and at least one of parentSN or
        // parentFileName are given. save passes its target as parentSN, saveToFolder as
        // parentFileName.
        if (fileSN != null && (parentSN != null || parentFileName != null)) {

            String parentFileSNStr = (parentSN != null ? "&parentSN=" + parentSN : "");
            String parentFileNameStr = (parentFileName != null ? "&parentFileName="
                    + parentFileName
                    : "");

            // Resulting URL shape: baseUrl/file/new?account=A&sn=S&parentSN=P&version=1.7, with
            // the version parameter fixed.
            HttpRequest request = new HttpRequest(baseUrl + newFilePath
                    + "?account=" + cubeId + "&sn=" + fileSN
                    + parentFileSNStr + parentFileNameStr
                    + "&version=1.7", HttpRequest.DEFAULT_MODE);

            request.setCallback(new HttpCallback() {

                @Override
                public void onStart(long requestId) {

                }

                @Override
                public void onCancel(long requestId) {

                }

                @Override
                public void onSuccess(long requestId, HttpResponse r) {

                    Logger.info(LOG_TAG, "save===>:" + r.getBody() + " url:" + r.getUrl());
                    // An HTTP status other than 200, a null body or a reply without 'state' ends
                    // without any callback to listener.
                    if (r.getStatusCode() == 200) {
                        String cont = r.getBody();
                        if (cont != null) {
                            try {
                                JSONObject jObj = new JSONObject(cont);
                                if (jObj.has("state")) {

                                    JSONObject pathObj = null;
                                    if (jObj.has("data")) {
                                        pathObj = jObj.getJSONObject("data");
                                    }

                                    int state = jObj.getInt("state");
                                    // Success needs state 200 and a 'data' object holding both
                                    // 'file' and 'parent'. The parsed parent is the folder that
                                    // postFileAdded then lists again for the observers.
                                    if (state == 200 && pathObj != null) {

                                        JSONObject fileObj = null;
                                        JSONObject parentObj = null;

                                        if (pathObj.has("file")) {
                                            fileObj = pathObj.getJSONObject("file");
                                        }

                                        if (pathObj.has("parent")) {
                                            parentObj = pathObj.getJSONObject("parent");
                                        }

                                        if (fileObj != null && parentObj != null) {

                                            final FileInfo savedFile = parseFileInfo(fileObj);
                                            final FileInfo targetFolder = parseFileInfo(parentObj);

                                            if (listener != null) {
                                                listener.onSaveSucceed(savedFile, targetFolder);
                                            }

                                            postFileAdded(targetFolder);

                                        } else {
                                            if (listener != null) {
                                                listener.onSaveFailed(new CubeError(0, "data error"));
                                            }
                                        }

                                    } else {
                                        if (listener != null) {
                                            listener.onSaveFailed(new CubeError(0, "save failed"));
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onSaveFailed(new CubeError(
                                            CubeErrorCode.FileDataFormatError.getCode(), "Save failed"
                                                    + e.getMessage()));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinish(long requestId) {

                }

                @Override
                public void onFailure(long requestId, HttpRequest request, Exception ex) {

                    Logger.info(LOG_TAG, "share:onSignalingFailed:" + request.getErrorCode() + " = "
                            + (ex != null ? ex.getMessage() : null));

                    // Transport failure reaches only the per-call listener, with the request's
                    // error code; observers are not told.
                    if (listener != null) {
                        listener.onSaveFailed(new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage()
                                : null)));
                    }

                }
            });

            HttpHelper.executeAsync(request);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cube.service.file.FileManagerService#addFileManagerListener(cube.service
     * .file.FileManagerListener)
     */
    @Override
    public void addFileManagerListener(FileManagerListener listener) {

        // Ignores null and listeners already present, so each observer receives each event once.
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

    }

    public void release() {

        // Clears the account id and all observers. Requests already running still deliver to their
        // per-call listeners, and refreshCubeId brings the id back on the next request if the
        // session has one.
        cubeId = null;
        listeners.clear();
    }

    public void refreshCubeId() {

        // Takes the session's current account id when there is one, otherwise keeps the previous
        // value. The request methods call it first so their URLs use the latest id.
        cubeId = (CubeEngine.getInstance().getSession().getCubeId() != null ? CubeEngine.getInstance()
                .getSession().getCubeId()
                : cubeId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cube.service.file.FileManagerService#cancelDownload(cube.service.file
     * .FileInfo)
     * 
     * @param file
     */
    @Override
    public void cancelDownload(FileInfo file) {

        // Without an SN the request cannot be looked up, so observers get a 'cancel failed' error
        // instead.
        if (file != null && file.getSn() != null) {

            cancelDownload(file.getSn());
        } else {

            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onFileManagerFailed(new CubeError(0, "cancel failed"));
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cube.service.file.FileManagerService#cancelDownload(java.lang.String)
     */
    @Override
    public void cancelDownload(String fileId) {

        // Removes and cancels the request stored under this SN in activeRequests, the map that
        // uploads also use. An unknown SN is ignored without any callback.
        if (fileId != null) {
            HttpRequest request = activeRequests.remove(fileId);
            if (request != null) {
                request.cancel();
            }
        } else {

            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onFileManagerFailed(new CubeError(0, "cancel failed"));
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cube.service.file.FileManagerService#cancelUpload(cube.service.file.
     * FileInfo)
     */
    @Override
    public void cancelUpload(FileInfo file) {

        // Without an SN the request cannot be looked up, so observers get a 'cancel failed' error
        // instead.
        if (file != null && file.getSn() != null) {

            cancelUpload(file.getSn());
        } else {
            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onFileManagerFailed(new CubeError(0, "cancel failed"));
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#cancelUpload(java.lang.String)
     */
    @Override
    public void cancelUpload(String fileId) {

        // Same lookup as cancelDownload: both read activeRequests, so either method cancels
        // whatever transfer is stored under the SN.
        if (fileId != null) {
            HttpRequest request = activeRequests.remove(fileId);
            if (request != null) {
                request.cancel();
            }
        } else {
            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onFileManagerFailed(new CubeError(0, "cancel failed"));
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cube.service.file.FileManagerService#convertToWhiteboardFile(cube.service
     * .file.FileInfo, cube.service.file.FileConvertListener)
     */
    @Override
    public void convertToWhiteboardFile(FileInfo info, final FileConvertListener listener) {

        // A null FileInfo becomes a null SN, which the String overload rejects with 'sn is error'.
        convertToWhiteboardFile(info != null ? info.getSn() : null, listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cube.service.file.FileManagerService#convertToWhiteboardFile(java.lang
     * .String, cube.service.file.FileConvertListener)
     */
    @Override
    public void convertToWhiteboardFile(String fileId, final FileConvertListener listener) {

        refreshCubeId();

        // "".endsWith(fileId) is true only when fileId is the empty string, so this test accepts
        // any non-empty SN.
        if (fileId != null && !"".endsWith(fileId)) {
            String fileIdsStr = "&sn=" + fileId;

            HttpRequest request = new HttpRequest(baseUrl + sharingFilePath
                    + "?account=" + cubeId + fileIdsStr, HttpRequest.DEFAULT_MODE);

            request.setCallback(new HttpCallback() {

                @Override
                public void onStart(long requestId) {

                }

                @Override
                public void onCancel(long requestId) {

                }

                @Override
                public void onSuccess(long requestId, HttpResponse r) {

                    Logger.info(LOG_TAG, "convert===>:" + r.getBody() + " url:" + r.getUrl());
                    // A null listener or an HTTP status other than 200 means no callback; so does
                    // state 200 without 'data'.
                    if (listener != null && r.getStatusCode() == 200) {
                        String cont = r.getBody();
                        Logger.info(LOG_TAG, "list:" + cont);

                        if (cont != null) {

                            JSONObject jObj;
                            try {

                                jObj = new JSONObject(cont);
                                if (jObj.has("state")) {

                                    int state = jObj.getInt("state");
                                    if (state == 200) {
                                        if (jObj.has("data")) {
                                            JSONObject data = jObj.getJSONObject("data");
                                            // WhiteboardFile is built straight from the raw 'data'
                                            // object of the reply.
                                            WhiteboardFile whiteboardFile = new WhiteboardFile(data);
                                            listener.onSucceed(whiteboardFile);
                                        }

                                    } else {
                                        listener.onFailed(new CubeError(state, "data error"));
                                    }

                                }
                            } catch (JSONException e) {
                                listener.onFailed(new CubeError(
                                        CubeErrorCode.FileDataFormatError.getCode(), e.getMessage()));
                            }
                        }
                    }

                }

                @Override
                public void onFinish(long requestId) {

                }

                @Override
                public void onFailure(long requestId, HttpRequest request, Exception ex) {

                    // The log line also carries the request's detail text for this endpoint.
                    Logger.info(LOG_TAG, "convert:onSignalingFailed:" + request.getErrorCode() + " = "
                            + (ex != null ? ex.getMessage() : null) + request.getDetail());

                    if (listener != null) {
                        listener.onFailed(new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage()
                                : null)));
                    }

                }
            });

            HttpHelper.executeAsync(request);
        } else {
            if (listener != null) {
                listener.onFailed(new CubeError(0, "sn is error"));
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#delete(cube.service.file.
     * FileInfo)
     */
    @Override
    public void delete(FileInfo file) {
        // Wraps the file in a one-element list for the batch delete; a null file is ignored.
        if (file != null) {
            List<FileInfo> files = new ArrayList<FileInfo>();
            files.add(file);

            delete(files);

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#delete(java.lang.String)
     */
    @Override
    public void delete(String fileId) {
        // An SN unknown to the entity store is dropped without any callback.
        if (fileId != null) {
            FileInfo FileInfo = store.findById(FileInfo.class, fileId);
            if (FileInfo != null)
                delete(FileInfo);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#delete(java.util.List)
     */
    @Override
    public void delete(final List<FileInfo> files) {
        refreshCubeId();
        // Sends all SNs in one batch request. Entries without an SN are skipped, and each sent
        // file is parked in pendingDeletes until the server confirms it; if no entry has an SN,
        // nothing is sent.
        if (files != null && files.size() > 0) {
            int count = files.size();

            JSONArray fileIds = new JSONArray();

            for (int i = 0; i < count; ++i) {
                FileInfo info = files.get(i);

                String fid = info.getSn();
                if (fid != null) {
                    pendingDeletes.put(fid, info);
                    fileIds.put(fid);
                }
            }

            if (fileIds.length() > 0) {
                // sns carries the JSON array text, for example ["s1","s2"].
                HttpRequest request = new HttpRequest(baseUrl + deleteBatchPath
                        + "?account=" + cubeId + "&sns=" + fileIds.toString(), HttpRequest.DEFAULT_MODE);

                request.setCallback(new HttpCallback() {

                    @Override
                    public void onStart(long requestId) {

                    }

                    @Override
                    public void onCancel(long requestId) {

                    }

                    @Override
                    public void onSuccess(long requestId, HttpResponse r) {
                        Logger.info(LOG_TAG, "del===>:" + r.getBody() + " url:" + r.getUrl());
                        if (r.getStatusCode() == 200) {
                            String cont = r.getBody();
                            if (cont != null) {
                                try {
                                    JSONObject jObj = new JSONObject(cont);
                                    if (jObj.has("state")) {

                                        int state = jObj.getInt("state");
                                        if (state == 200) {
                                            JSONObject data = null;
                                            if (jObj.has("data")) {
                                                data = jObj.getJSONObject("data");
                                                JSONArray fileIds = null;
                                                if (data.has("sns")) {
                                                    fileIds = data.getJSONArray("sns");

                                                    List<FileInfo> removedFiles = new ArrayList<FileInfo>();
                                                    int count = fileIds.length();

                                                    for (int j = 0; j < count; ++j) {
                                                        // Each SN the server confirms leaves pendingDeletes
                                                        // and loses its local-path entry in filePrefs.
                                                        String fid = (String) fileIds.get(j);
                                                        removedFiles.add(pendingDeletes.get(fid));
                                                        pendingDeletes.remove(fid);
                                                        filePrefs.edit().remove(fid).commit();
                                                    }
                                                }
                                            }

                                        }
                                    }
                                } catch (JSONException e) {
                                    if (listeners.size() > 0) {
                                        for (int i = 0; i < listeners.size(); i++) {
                                            listeners
                                                    .get(i)
                                                    .onFileManagerFailed(
                                                            new CubeError(
                                                                    CubeErrorCode.FileDataFormatError
                                                                            .getCode(), e != null ? e
                                                                            .getMessage() : null));
                                        }
                                    }
                                }
                            }
                        }

                        // Runs on every HTTP success callback, whatever the status code or JSON
                        // state. The folder of the first file in the batch is listed again, and
                        // that listing is what observers receive through onFileDeleted; folders of
                        // other files in the batch are not listed.
                        if (listeners.size() > 0) {
                            final FileInfo firstFile = files.get(0);

                            FileListListener listener = new FileListListener() {

                                @Override
                                public void onList(List<FileInfo> files) {
                                    for (int i = 0; i < listeners.size(); i++) {
                                        // The files passed here are the fresh contents of the
                                        // folder, not the deleted entries.
                                        listeners.get(i).onFileDeleted(files, firstFile.getParent());
                                    }
                                }
                            };

                            list(firstFile.getParent(), listener);
                        }
                    }

                    @Override
                    public void onFinish(long requestId) {

                    }

                    @Override
                    public void onFailure(long requestId, HttpRequest request, Exception ex) {

                        Logger.info(LOG_TAG, "delete:onSignalingFailed:" + request.getErrorCode() + " = "
                                + (ex != null ? ex.getMessage() : null));
                        if (listeners.size() > 0) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onFileManagerFailed(
                                        new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage()
                                                : null)));
                            }
                        }

                    }

                });
                HttpHelper.executeAsync(request);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#deleteBySN(java.util.List)
     */
    @Override
    public void deleteBySN(List<String> fileSNs) {

        // Resolves each non-empty SN through the entity store, skipping unknown ones, and deletes
        // the files found as one batch; if none resolve, nothing is sent.
        if (fileSNs != null && fileSNs.size() > 0) {

            List<FileInfo> infos = new ArrayList<FileInfo>();

            for (int i = 0; i < fileSNs.size(); i++) {

                String sn = fileSNs.get(i);

                if (sn != null && !"".equals(sn)) {

                    FileInfo fileInfo = store.findById(FileInfo.class, sn);
                    if (fileInfo != null) {

                        infos.add(fileInfo);
                    }
                }
            }

            if (infos.size() > 0) {
                delete(infos);
            }

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cube.service.file.FileManagerService#download(cube.service.file.FileInfo)
     */
    @Override
    public void download(final FileInfo info) {

        refreshCubeId();
        // Requires an SN. A FileInfo whose local file already exists completes at once with no
        // request; that covers files uploaded from this device, because list() attaches their
        // stored local path.
        if (info != null && info.getSn() != null) {

            Logger.info(LOG_TAG, "download: file:" + info.getSn());

            if (info.getFile() != null && info.getFile().exists()) {
                if (info.getListener() != null) {
                    info.getListener().onCompleted(info);
                }

                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onDownloadCompleted(info);
                    }
                }

                Logger.info(LOG_TAG, "download: exists file:" + info.getName());
                return;
            }

            // Tracked as downloading from here until the progress listener's success or one of the
            // failure callbacks removes it.
            downloadingFiles.add(info);

            HttpRequest request = new HttpRequest(baseUrl + downloadPath
                    + "?account=" + cubeId + "&sn=" + info.getSn(), HttpRequest.DEFAULT_MODE);

            request.setCallback(new HttpCallback() {

                @Override
                public void onStart(long requestId) {

                    Logger.info(LOG_TAG, "download===>onStart:");

                    if (info.getListener() != null) {
                        info.getListener().onStarted(info);
                    }

                }

                @Override
                public void onCancel(long requestId) {

                }

                @Override
                public void onSuccess(long requestId, HttpResponse r) {

                    Logger.info(LOG_TAG, "download===>:" + r.getBody() + " url:" + r.getUrl());
                    // The HTTP callback only clears the cancel entry; the downloaded File arrives
                    // through the progress listener's onSuccess.
                    activeRequests.remove(info.getSn());
                }

                @Override
                public void onFinish(long requestId) {

                    Logger.info(LOG_TAG, "download===>onFinish:");
                }

                @Override
                public void onFailure(long requestId, HttpRequest request, Exception ex) {

                    Logger.info(LOG_TAG, "downloadFailed:" + request.getErrorCode() + " = "
                            + (ex != null ? ex.getMessage() : null));

                    downloadingFiles.remove(info);
                    if (info.getListener() != null) {
                        info.getListener().onFileStatusFailed(
                                new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage() : null)));
                    }

                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onFileManagerFailed(
                                    new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage() : null)));
                        }
                    }

                }
            });

            DownloadListener listener = new DownloadListener() {

                @Override
                public void onSuccess(long id, File result) {

                    downloadingFiles.remove(info);

                    // The received File is attached to info in each branch that notifies, so every
                    // listener sees info with its local File set.
                    if (info.getListener() != null) {
                        info.setFile(result);
                        info.getListener().onCompleted(info);
                    }

                    if (listeners.size() > 0) {
                        info.setFile(result);
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onDownloadCompleted(info);
                        }
                    }
                }

                @Override
                public void onStart(long id) {

                }

                @Override
                public void onProgress(long id, long cur, long total) {

                    // Progress goes to the per-file listener and, as onDownloading, to every
                    // observer.
                    if (info.getListener() != null) {
                        info.getListener().onProgress(info, cur, total);
                    }

                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onDownloading(info, cur, total);
                        }
                    }
                }

                @Override
                public void onFailure(long id, Exception e) {
                    downloadingFiles.remove(info);

                    Logger.info(
                            LOG_TAG,
                            "onDownloadFailed:" + (e != null ? e.getMessage() : null));

                    if (info.getListener() != null) {
                        info.getListener().onFileStatusFailed(
                                new CubeError(0, (e != null ? e.getMessage() : null)));
                    }

                    if (listeners.size() > 0) {

                        int errorCode = 0;

                        // A NullPointerException from the transfer is reported to observers as
                        // FileNotExistOnServer; any other exception gets code 0. The per-file
                        // listener always gets code 0.
                        if (e instanceof NullPointerException) {

                            errorCode = CubeErrorCode.FileNotExistOnServer.getCode();
                        }

                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onFileManagerFailed(
                                    new CubeError(errorCode, (e != null ? e.getMessage() : null)));
                        }
                    }

                }

                @Override
                public void onCancel(long conId) {

                }
            };

            request.setProgressListener(listener);
            // Stored before execution, so cancelDownload can find the request as soon as it is
            // running.
            activeRequests.put(info.getSn(), request);

            HttpHelper.executeHeadersAsync(request);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#download(java.lang.String)
     */
    @Override
    public void download(String fileId) {

        if (fileId != null) {
            // Resolves the SN through the entity store; an unknown SN reaches download as null and
            // is ignored there.
            download(store.findById(FileInfo.class, fileId));
        }
    }

    @Override
    public List<FileInfo> getDownloadProcessFiles() {
        // Returns the internal list itself, not a copy, so it changes as downloads start and end.
        return downloadingFiles;
    }

    @Override
    public List<FileInfo> getUploadProcessFiles() {
        // Returns the internal list itself, not a copy, so it changes as uploads start and end.
        return uploadingFiles;
    }

    /**
     * Retry counter for list(). It is one field shared by every list call, not kept per folder,
     * and it is reset to 0 whenever a reply with a 'state' is handled without retrying.
     */
    int retryCount = 0;

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#list(cube.service.file.FileInfo,
     * cube.service.file.FileListListener)
     */
    @Override
    synchronized public void list(final FileInfo parent, final FileListListener listener) {

        refreshCubeId();

        // A null parent, or one without an SN, is listed with no sn parameter.
        String parentFileSNStr = (parent != null && parent.getSn() != null ? "&sn="
                + parent.getSn() : "");

        HttpRequest request = new HttpRequest(baseUrl + listPath + "?account="
                + cubeId + parentFileSNStr, HttpRequest.DEFAULT_MODE);

        request.setCallback(new HttpCallback() {

            @Override
            public void onStart(long requestId) {

            }

            @Override
            public void onCancel(long requestId) {

            }

            @Override
            public void onSuccess(long requestId, HttpResponse r) {

                FileInfo folderInfo = null;
                Logger.info(LOG_TAG, "list===>:" + r.getBody() + " url:" + r.getUrl());
                // No callback at all if listener is null or the HTTP status is not 200.
                if (listener != null && r.getStatusCode() == 200) {

                    String cont = r.getBody();
                    List<FileInfo> files = new ArrayList<FileInfo>();
                    Logger.info(LOG_TAG, "list:" + cont);

                    if (cont != null) {

                        JSONObject jObj;
                        try {

                            jObj = new JSONObject(cont);
                            if (jObj.has("state")) {

                                int state = jObj.getInt("state");
                                if (state == 200) {
                                    JSONObject data = null;
                                    if (jObj.has("data")) {
                                        data = jObj.getJSONObject("data");
                                        JSONObject parentObj = null;
                                        JSONArray fileArr = null;
                                        if (data.has("parent")) {
                                            parentObj = data.getJSONObject("parent");
                                            // The folder described by the reply becomes the parent
                                            // of each listed entry. When the caller passed parent,
                                            // the folder's own parent is copied from it so the
                                            // chain upward is kept.
                                            folderInfo = parseFileInfo(parentObj);
                                        }

                                        if (parent != null && folderInfo != null) {
                                            folderInfo.setParent(parent.getParent());
                                            Logger.info(LOG_TAG, "list:parent:" + parent.getName()
                                                    + " = " + parent.getSn());
                                        }

                                        if (data.has("files")) {
                                            fileArr = data.getJSONArray("files");
                                            for (int i = 0; i < fileArr.length(); i++) {

                                                JSONObject fileObj = fileArr.getJSONObject(i);
                                                FileInfo aFileInfo = parseFileInfo(fileObj);
                                                if (aFileInfo == null) {
                                                    continue;
                                                }

                                                // Entries uploaded from this device get their local
                                                // File back from filePrefs; download() then
                                                // completes them without a request while that file
                                                // still exists.
                                                String localPath = filePrefs.getString(
                                                        aFileInfo.getSn(), null);
                                                if (localPath != null) {
                                                    File lFile = new File(localPath);
                                                    aFileInfo.setFile(lFile);
                                                }

                                                // folderInfo is null when the reply has no 'parent'
                                                // object.
                                                aFileInfo.setParent(folderInfo);
                                                if (aFileInfo != null) {
                                                    files.add(aFileInfo);
                                                    // Each listed entry is cached in the entity store,
                                                    // which is where the SN-keyed overloads look it up
                                                    // later.
                                                    saveFileInfo(aFileInfo);
                                                }

                                            }
                                        }
                                    }
                                } else if (jObj.getInt("state") == 300) {

                                    // state 300: retry the listing once
                                    retryCount++;

                                    // Trace: a first reply with state 300 raises retryCount to 1,
                                    // issues the listing again and returns without calling
                                    // listener. If that reply is 300 again, retryCount becomes 2,
                                    // the retry is refused, the counter resets to 0 and listener
                                    // receives an empty list.
                                    if (retryCount <= 1) {
                                        list(parent, listener);
                                        return;
                                    }
                                }

                                retryCount = 0;

                            }

                        } catch (JSONException e) {

                            // Malformed JSON still calls listener, with the entries parsed before
                            // the error.
                            listener.onList(files);
                            return;
                        }
                    }

                    listener.onList(files);
                }

            }

            @Override
            public void onFinish(long requestId) {

            }

            @Override
            public void onFailure(long requestId, HttpRequest request, Exception ex) {

                Logger.info(LOG_TAG, "list:onSignalingFailed:" + request.getErrorCode() + " = "
                        + (ex != null ? ex.getMessage() : null));

                // Transport failure gives listener an empty list and every observer the request's
                // error code.
                if (listener != null) {
                    listener.onList(new ArrayList<FileInfo>());
                }

                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onFileManagerFailed(
                                new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage() : null)));
                    }
                }
            }
        });

        HttpHelper.executeAsync(request);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#list(java.lang.String,
     * cube.service.file.FileListListener)
     */
    @Override
    synchronized public void list(String parent, FileListListener listener) {

        if (parent != null) {
            // Resolves the folder SN through the entity store; an unknown SN becomes null and so
            // lists without an sn parameter, the same as passing null.
            list(store.findById(FileInfo.class, parent), listener);
        } else {
            list((FileInfo) null, listener);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#mkdir(java.lang.String,
     * cube.service.file.FileInfo)
     */
    @Override
    public void mkdir(final String name, final FileInfo parent) {
        refreshCubeId();

        // Creates folder 'name', URL-encoded, under parent; a null parent or one without an SN
        // sends no parentSN. Success reaches observers through a fresh listing of parent via
        // postFileAdded.
        String parentFileSNStr = (parent != null && parent.getSn() != null ? "&parentSN="
                + parent.getSn() : "");

        HttpRequest request = new HttpRequest(baseUrl + mkdirPath
                + "?account=" + cubeId + "&name=" + encodeParam(name) + parentFileSNStr, HttpRequest.DEFAULT_MODE);

        request.setCallback(new HttpCallback() {

            @Override
            public void onStart(long requestId) {

            }

            @Override
            public void onCancel(long requestId) {

            }

            @Override
            public void onSuccess(long requestId, HttpResponse r) {
                Logger.info(LOG_TAG, "mkdir===>:" + r.getBody() + " url:" + r.getUrl());

                String cont = r.getBody();
                if (cont != null) {
                    JSONObject jObj;
                    try {

                        jObj = new JSONObject(cont);
                        if (jObj.has("state")) {

                            int state = jObj.getInt("state");
                            if (state == 200) {
                                if (jObj.has("data")) {
                                    JSONObject data = jObj.getJSONObject("data");
                                    List<FileInfo> files = new ArrayList<FileInfo>();
                                    FileInfo file = parseFileInfo(data);
                                    if (file != null) {
                                        file.setParent(parent);
                                        files.add(file);
                                    }

                                }

                                // Runs for state 200 whether or not the reply held 'data'.
                                postFileAdded(parent);

                            } else {
                                if (listeners.size() > 0) {
                                    for (int i = 0; i < listeners.size(); i++) {
                                        listeners
                                                .get(i)
                                                .onFileManagerFailed(
                                                        new CubeError(state, "create dir json error"));
                                    }
                                }
                            }

                        }

                    } catch (JSONException e) {

                        if (listeners.size() > 0) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onFileManagerFailed(
                                        new CubeError(0, e.getMessage()));
                            }
                        }
                    }

                } else {
                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onFileManagerFailed(
                                    new CubeError(0, "create dir json null"));
                        }
                    }
                }

            }

            @Override
            public void onFinish(long requestId) {

            }

            @Override
            public void onFailure(long requestId, HttpRequest request, Exception ex) {

                Logger.info(LOG_TAG, "onSignalingFailed:" + request.getErrorCode() + " = "
                        + (ex != null ? ex.getMessage() : null));

                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onFileManagerFailed(
                                new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage() : null)));
                    }
                }
            }
        });

        HttpHelper.executeAsync(request);

    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#mkdir(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void mkdir(String name, String parent) {
        // A null parent SN makes this overload do nothing. An SN unknown to the store becomes a
        // null parent, which mkdir sends without parentSN.
        if (parent != null) {
            mkdir(name, store.findById(FileInfo.class, parent));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#move(cube.service.file.FileInfo,
     * cube.service.file.FileInfo)
     */
    @Override
    public void move(final FileInfo src, final FileInfo dest) {
        refreshCubeId();

        // Needs src with an SN; a dest without one is sent as an empty toSN. On HTTP 200 observers
        // get onFileMove with the caller's own objects, without any check of the JSON state.
        if (src != null && src.getSn() != null) {

            String srSNStr = "&fromSN=" + src.getSn();
            String desSNStr = "&toSN=" + (dest != null && dest.getSn() != null ? dest.getSn() : "");

            HttpRequest request = new HttpRequest(baseUrl + movePath
                    + "?account=" + cubeId + srSNStr + desSNStr, HttpRequest.DEFAULT_MODE);

            request.setCallback(new HttpCallback() {

                @Override
                public void onStart(long requestId) {

                }

                @Override
                public void onCancel(long requestId) {

                }

                @Override
                public void onSuccess(long requestId, HttpResponse r) {
                    Logger.info(LOG_TAG, "list===>:" + r.getBody() + " url:" + r.getUrl());
                    if (r.getStatusCode() == 200) {

                        if (listeners.size() > 0) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onFileMove(src, dest);
                            }
                        }
                    }

                }

                @Override
                public void onFinish(long requestId) {

                }

                @Override
                public void onFailure(long requestId, HttpRequest request, Exception ex) {

                    Logger.info(LOG_TAG, "move:onSignalingFailed:" + request.getErrorCode() + " = "
                            + (ex != null ? ex.getMessage() : null));

                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onFileManagerFailed(
                                    new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage()
                                            : null)));
                        }
                    }
                }
            });

            HttpHelper.executeAsync(request);

        } else {

            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onFileManagerFailed(new CubeError(0, "file is null"));
                }
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#move(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void move(String src, String dest) {
        // Both SNs must be non-null. Each is resolved through the store, and an unresolved src
        // ends in the 'file is null' error from the other overload.
        if (src != null && dest != null) {
            move(store.findById(FileInfo.class, src), store.findById(FileInfo.class, dest));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cube.service.file.FileManagerService#queryByName(java.lang.String,
     * cube.service.file.FileQueryListener)
     */
    @Override
    public void queryByName(String filename, FileQueryListener listener) {

        // Lookup by name only; queryFile leaves the sn filter out of the URL.
        queryFile(null, filename, listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#queryBySN(java.lang.String,
     * cube.service.file.FileQueryListener)
     */
    @Override
    public void queryBySN(String fileId, FileQueryListener listener) {

        // Lookup by SN only; queryFile leaves the fileName filter out of the URL.
        queryFile(fileId, null, listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cube.service.file.FileManagerService#removeFileManagerListener(cube.service
     * .file.FileManagerListener)
     */
    @Override
    public void removeFileManagerListener(FileManagerListener listener) {
        // Removing a listener that is not registered has no effect.
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#rename(cube.service.file.FileInfo,
     * java.lang.String)
     */
    @Override
    public void rename(final FileInfo file, String name) {
        refreshCubeId();

        // Needs both file and name; the new name is URL-encoded. On state 200 the server's 'data'
        // is parsed, cached in the store and reported to observers together with the caller's
        // FileInfo, which is itself left unchanged.
        if (file != null && name != null) {

            HttpRequest request = new HttpRequest(baseUrl + renamePath + "?account="
                    + cubeId + "&sn=" + file.getSn() + "&name=" + encodeParam(name), HttpRequest.DEFAULT_MODE);

            request.setCallback(new HttpCallback() {

                @Override
                public void onStart(long requestId) {

                }

                @Override
                public void onCancel(long requestId) {

                }

                @Override
                public void onSuccess(long requestId, HttpResponse r) {

                    Logger.info(LOG_TAG, "rename===>:" + r.getBody() + " url:" + r.getUrl());
                    if (r.getStatusCode() == 200) {

                        String cont = r.getBody();
                        if (cont != null) {

                            JSONObject jObj;
                            try {

                                jObj = new JSONObject(cont);
                                if (jObj.has("state")) {

                                    int state = jObj.getInt("state");
                                    if (state == 200) {
                                        // getJSONObject throws rather than returning null when
                                        // 'data' is missing, so that case ends in the
                                        // FileDataFormatError branch.
                                        JSONObject data = jObj.getJSONObject("data");
                                        if (data != null) {
                                            FileInfo aF = parseFileInfo(data);
                                            saveFileInfo(aF);
                                            Logger.info(LOG_TAG,
                                                    "rename succeed:" + data.toString());

                                            if (listeners.size() > 0) {
                                                for (int i = 0; i < listeners.size(); i++) {
                                                    listeners.get(i).onFileRename(file, aF);
                                                }
                                            }
                                        }

                                    } else {
                                        if (listeners.size() > 0) {
                                            for (int i = 0; i < listeners.size(); i++) {
                                                listeners.get(i).onFileManagerFailed(
                                                        new CubeError(0, "server error"));
                                            }
                                        }

                                    }
                                }

                            } catch (JSONException e) {

                                if (listeners.size() > 0) {
                                    for (int i = 0; i < listeners.size(); i++) {
                                        listeners
                                                .get(i)
                                                .onFileManagerFailed(
                                                        new CubeError(
                                                                CubeErrorCode.FileDataFormatError
                                                                        .getCode(), e != null ? e
                                                                        .getMessage() : null));
                                    }
                                }
                            }

                        }

                    }
                }

                @Override
                public void onFinish(long requestId) {

                }

                @Override
                public void onFailure(long requestId, HttpRequest request, Exception ex) {

                    Logger.info(LOG_TAG, "delete:onSignalingFailed:" + request.getErrorCode() + " = "
                            + (ex != null ? ex.getMessage() : null));

                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onFileManagerFailed(
                                    new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage()
                                            : null)));
                        }
                    }
                }

            });

            HttpHelper.executeAsync(request);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#rename(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void rename(String file, String name) {

        if (file != null && name != null) {

            // An SN unknown to the store passes null on, which the FileInfo overload ignores.
            rename(store.findById(FileInfo.class, file), name);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#save(java.lang.String,
     * java.lang.String, cube.service.file.FileSaveListener)
     */
    @Override
    public void save(String fileId, String targetFolder, final FileSaveListener listener) {

        // The target is a folder SN, sent as parentSN.
        saveFileInternal(fileId, null, targetFolder, listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#saveToFolder(java.lang.String,
     * java.lang.String, cube.service.file.FileSaveListener)
     */
    @Override
    public void saveToFolder(String fileId, String targetFolder, final FileSaveListener listener) {

        // The target is sent as parentFileName, which saveFileInternal's parameter docs describe
        // as a full path.
        saveFileInternal(fileId, targetFolder, null, listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#search(java.lang.String)
     */
    @Override
    public void search(String filter) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#share(cube.service.file.FileInfo,
     * java.lang.String, cube.service.file.FileShareListener)
     */
    @Override
    public void share(final FileInfo file, final String target, final FileShareListener listener) {
        refreshCubeId();

        // Needs a file with an SN and a target; otherwise no request and no callback. The sender
        // is the current account, passed as 'from'.
        if (file != null && file.getSn() != null && target != null) {

            // Resulting URL shape: baseUrl/storage/sharing/message?from=A&sn=S&to=T.
            HttpRequest request = new HttpRequest(baseUrl + sharingMessagePath + "?from="
                    + cubeId + "&sn=" + file.getSn() + "&to=" + target, HttpRequest.DEFAULT_MODE);
            request.setCallback(new HttpCallback() {

                @Override
                public void onStart(long requestId) {

                }

                @Override
                public void onCancel(long requestId) {

                }

                @Override
                public void onSuccess(long requestId, HttpResponse r) {

                    Logger.info(LOG_TAG, "share===>:" + r.getBody() + " url:" + r.getUrl());
                    if (r.getStatusCode() == 200) {
                        String cont = r.getBody();
                        if (cont != null) {
                            try {
                                JSONObject jObj = new JSONObject(cont);
                                if (jObj.has("state")) {

                                    int state = jObj.getInt("state");
                                    // Success requires HTTP 200 and JSON state 200; listener then
                                    // receives the caller's file and target unchanged.
                                    if (state == 200) {
                                        if (listener != null) {
                                            listener.onShareSucceed(file, target);
                                        }

                                    } else {

                                        if (listener != null) {
                                            listener.onShareFailed(new CubeError(0, "share failed"));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onShareFailed(new CubeError(
                                            CubeErrorCode.FileDataFormatError.getCode(),
                                            "share failed" + e.getMessage()));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinish(long requestId) {

                }

                @Override
                public void onFailure(long requestId, HttpRequest request, Exception ex) {

                    Logger.info(LOG_TAG, "share:onSignalingFailed:" + request.getErrorCode() + " = "
                            + (ex != null ? ex.getMessage() : null));

                    if (listener != null) {
                        listener.onShareFailed(new CubeError(request.getErrorCode(), (ex != null ? ex.getMessage()
                                : null)));
                    }

                }
            });

            HttpHelper.executeAsync(request);

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#share(java.lang.String,
     * java.lang.String, cube.service.file.FileShareListener)
     */
    @Override
    public void share(String file, String target, FileShareListener listener) {

        if (file != null && target != null) {

            // Resolves the SN through the entity store; an unknown SN gives a null FileInfo, which
            // the other overload ignores.
            share(store.findById(FileInfo.class, file), target, listener);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cube.service.file.FileManagerService#upload(cube.service.file.FileInfo,
     * cube.service.file.FileInfo)
     */
    @Override
    public void upload(final FileInfo file, final FileInfo parent) {

        // Upload under a known parent FileInfo; its SN is sent as parentSN when present.
        prepareUpload(file, parent, null, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#upload(cube.service.file.FileInfo,
     * java.lang.String)
     */
    @Override
    public void upload(FileInfo file, String parent) {

        // Parent given by SN; prepareUpload sends it as parentSN and looks it up in the entity
        // store for info's parent.
        prepareUpload(file, null, null, parent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cube.service.file.FileManagerService#uploadToFolder(cube.service.file.FileInfo,
     * java.lang.String)
     */
    @Override
    public void uploadToFolder(FileInfo file, String folder) {

        // Destination given by folder name, sent as folderName with no parent SN.
        prepareUpload(file, null, folder, null);
    }
}
