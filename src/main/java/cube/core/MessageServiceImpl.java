/*
 * Implements the messaging service on top of the cellcloud TalkService. Outgoing messages are
 * checked, stored in the local database, put on a send queue and pushed as "push" action dialects.
 * Server replies arrive through dialogue() and are routed by action name to handlers. The handlers
 * turn JSON into MessageEntity objects, save them and notify the registered listeners on the main
 * thread. A background PendingChecker polls pendingMessages: it asks the server for upload
 * progress of file messages over HTTP, and times out plain messages that get no push
 * acknowledgement. start() must run before replies that need file transfer, because it creates
 * fileTransfer and registers this object as a talk listener; stop() undoes both and clears the
 * listeners.
 */
package cube.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cube.db.data.Message;
import cube.service.CubeCallback;
import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.DeviceInfo;
import cube.service.group.Group;
import cube.service.message.CustomMessage;
import cube.service.message.FileMessage;
import cube.service.message.FileMessageStatus;
import cube.service.message.ImageMessage;
import cube.service.message.MessageDirection;
import cube.service.message.MessageEntity;
import cube.service.message.MessageHistoryListener;
import cube.service.message.MessageListener;
import cube.service.message.MessageOperate;
import cube.service.message.MessageService;
import cube.service.message.MessageStatus;
import cube.service.message.MessageType;
import cube.service.message.Receiver;
import cube.service.message.Sender;
import cube.service.message.TextMessage;
import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;
import cube.service.message.WhiteboardClipMessage;
import cube.service.message.WhiteboardFrameMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ActionDialect;
import net.cellcloud.talk.dialect.Dialect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息服务实现。
 */
public class MessageServiceImpl implements MessageService, TalkListener {
    /**
     * Set true by start() and false by stop(); isStarted() is the only reader in this class.
     */
    private boolean started = false;
    private Context context;
    /**
     * Set true when a notify triggers a pull, and reset to false by most acknowledgement handlers.
     */
    private boolean pulling = false;
    /**
     * True while a QueueDrainer is looping; queueMessage reads it so that it only starts a new
     * drainer when none is running.
     */
    private boolean queueRunning = false;

    /**
     * Every notification loops over this list inside a Runnable posted to the main thread.
     * addMessageListener rejects duplicates, and stop() empties the list.
     */
    private List<MessageListener> listeners = new ArrayList<MessageListener>();
    /**
     * One-shot slot: queryHistory sets it and processHistoryAck calls it once, then clears it. A
     * second query made before the reply arrives replaces the first listener.
     */
    private MessageHistoryListener historyListener = null;

    /**
     * Receives every TransferState change reported by setState.
     */
    private TaskCallback stateListener = null;

    /**
     * Created in start() only when absent and set to null by stop(). processAcceptAck uses it to
     * download files and notifyOnSentMessage uses it to upload them.
     */
    private FileTransfer fileTransfer = null;

    // Key - tracker , Value - file message vector
    private ConcurrentHashMap<String, Vector<FileMessage>> pendingFiles = new ConcurrentHashMap<String, Vector<FileMessage>>();

    /**
     * FIFO of messages waiting for pushMessage. queueMessage fills it and QueueDrainer empties it
     * on a pool thread.
     */
    private MessageQueue sendQueue = new MessageQueue();

    /**
     * Built once in the constructor from the Android context. Every local lookup, save and delete
     * in this class goes through it.
     */
    private CubeDatabase database;

    /**
     * One-shot slot for the reply to a search-msg request. processSearchAck calls it once and then
     * clears it.
     */
    private CubeCallback queryCallback = null;

    private License2 settings;

    private final static String TAG = "fldymessage";

    /**
     * Starts as NORMAL. start() moves it to START, a contact moves it to READY, a multi-message
     * pull batch moves it to PULLING and back to READY, a quit or failure moves it to START, and
     * stop() moves it to STOP.
     */
    TransferState state = TransferState.NORMAL;

    /**
     * Time at which the previous pull batch with remaining messages was handled. It is used only
     * to log the time between batches.
     */
    long pullStartTime = -1;

    /**
     * Default progress endpoint built from CubeSettings with port 8001. setSettings replaces it
     * with the host and port of the configured server.
     */
    private String uploadProgressUrl = "http://" + CubeSettings.getServerHost() + ":8001/message/upload/progress/";

    /**
     * Operations keyed by message serial, registered by acceptMessage. When a serial is present,
     * the accept-ack for that serial marks the image or video as a thumbnail. The entry is removed
     * once the download has been started.
     */
    private HashMap<Long, MessageOperate> operates = new HashMap<Long, MessageOperate>();

    /**
     * Sent messages still waiting for confirmation or for the end of their upload, keyed by
     * serial. Every structural change goes through the lock, either in queueMessage or in the
     * checker's iterator.
     */
    private HashMap<Long,MessageEntity> pendingMessages = new HashMap<Long, MessageEntity>();
    /**
     * Time of the last change in upload progress for each serial. It is used to detect uploads
     * that stop advancing.
     */
    private HashMap<Long,Long> lastProgressTimes = new HashMap<Long, Long>();
    /**
     * Time of the last checker pass. The checker runs a pass only after more than checkInterval
     * milliseconds have passed since this time.
     */
    private long lastCheckTime = 0;
    /**
     * True while a PendingChecker is running. queueMessage reads it so that it starts only one
     * checker at a time.
     */
    private boolean checking = false;
    /**
     * Minimum gap between two checker passes, in milliseconds: one second.
     */
    private long checkInterval = 1000;

    /**
     * Milliseconds after its send timestamp within which a non-file message must be confirmed.
     * With 18000, a message sent at t=10000 fails with MessageTimeout at any check after t=28000.
     */
    private long sendTimeout = 18000;
    /**
     * Milliseconds an upload may go without a change in its processed count before it is reported
     * as timed out.
     */
    private long uploadTimeout = 30000;

    /**
     * Serials of non-file messages whose push was acknowledged. The checker removes each one from
     * pendingMessages instead of letting it time out.
     */
    private ArrayList<Long> cancelledSerials = new ArrayList<Long>();

    /**
     * Guards pendingMessages between queueMessage and checkPendingMessages, which run on different
     * threads.
     */
    private Object lock = new Object();


    /**
     * Only opens the database. File transfer and talk-listener registration wait for start().
     */
    public MessageServiceImpl(Context context_) {
        this.context = context_;

        CubeDatabase.DatabaseOptions options = new CubeDatabase.DatabaseOptions();
        options.setContext(context);
        database = DatabaseFactory.createDatabase(options);
    }
    
    /**
     * 启动消息服务。
     */
    public void start() {
    	// A router is created only when none exists, so repeated start() calls keep the current
    	// one, while a start() after stop() builds a new one.
    	if (null == fileTransfer) {
    		fileTransfer = new FileTransferRouter();
    	}

        // The hasListener check keeps this object from being registered twice, which would deliver
        // every dialogue twice.
        if (null != TalkService.getInstance()
                && !TalkService.getInstance().hasListener(this)) {
            TalkService.getInstance().addListener(this);
        }

        started = true;

        // setState notifies only on a real change, so a second start() while already START fires
        // no callback.
        this.setState(TransferState.START);
    }

    /**
     * 设置状态监听器。
     * @param listener
     */
    public void setStateListener(TaskCallback listener) {
        this.stateListener = listener;
    }

    public void setSettings(License2 settings) {
        this.settings = settings;

        uploadProgressUrl = "http://" + settings.getCubeServer().getHost() + ":" + settings.getCubeServer().getPort()
                + "/message/upload/progress/";
    }

    /**
     * 合并消息。
     * @param channel
     * @param current
     * @return
     */
    private MessageEntity mergeMessage(MessageEntity channel, MessageEntity current) {
        // channel is the stored copy and current is the copy just received from the server. The
        // result defaults to current and is only rebuilt when both are present and share a type.
        // When current is null, channel is returned, and when channel is null, current is returned
        // unchanged.
        MessageEntity message = current;
        // Matching types are required because every branch casts both objects to the same
        // subclass.
        if (null != channel && null != current && channel.getType() == current.getType()) {
            MessageType messageType = channel.getType();
            if (messageType == MessageType.Text) {
                // For text, the content of the stored copy overwrites the server copy's content;
                // every other field of current is kept.
                message = (TextMessage) current;
                ((TextMessage) message).setContent(((TextMessage) channel).getContent());
            }
            else if (messageType == MessageType.Custom) {
                try {
                    CustomMessage customMessage = (CustomMessage) current;
                    JSONObject json = channel.toJSON();
                    // Headers, body and expiry are read from the stored copy's JSON form and
                    // written onto the server copy.
                    JSONObject header = (json.has("header") ? json.getJSONObject("header") : null);

                    // With no header object, the loop runs over an empty key set and sets no
                    // header.
                    Iterator<String> iter = (null != header) ? header.keys() : (new HashMap<String, String>()).keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next().toString();
                        customMessage.setHeader(key, header.getString(key));
                    }

                    if (json.has("body")) {
                        customMessage.setBody(json.getString("body"));
                    }
                    // A missing expires field resets the expiry to 0 instead of keeping the
                    // server's value.
                    customMessage.setExpires(json.has("expires") ? json.getInt("expires") : 0);
                    message = customMessage;
                } catch (JSONException e) {
                    Logger.error(MessageServiceImpl.TAG, "" + e.getMessage());
                    // When the stored JSON cannot be read, the stored copy is returned instead,
                    // after it takes the server copy's serial and timestamp so it still matches
                    // the server record.
                    channel.resetSerialNumber(current.getSerialNumber());
                    channel.setTimestamp(current.getTimestamp());
                    message = channel;
                }
            }
            else if (DeviceHelper.isFileLikeMessage(messageType)) {
                FileMessage fileMessage = (FileMessage) current;
                FileMessage channelFile = (FileMessage) channel;
                // Keeps the local file name, size, modification time and File object, so the
                // server copy still points at the file on this device.
                fileMessage.presetInfo(channelFile.getFileName(), channelFile.getFileSize(), channelFile.getFileLastModified());
                fileMessage.setFile(channelFile.getFile());
                message = fileMessage;
            }
            else {
                // For any other shared type, the stored copy wins as a whole.
                message = channel;
            }
        } else if (null != channel && null == current) {
            message = channel;
        }

        return message;
    }

    /**
     * Fires the listener only on a transition, so READY followed by READY produces one callback.
     */
    private void setState(TransferState state_) {
        if (this.state != state_) {
            this.state = state_;
            if (stateListener != null)
                stateListener.onResult(this.state);
        }
    }

    /**
     * Parses one progress reply for serial serialNumber. It is called from checkPendingMessages
     * while that method holds the lock and iterates pendingMessages. Entries are removed through
     * the passed iterator, because removing them from the map directly would break that iteration.
     */
    private void handleUploadResponse(String str, long serialNumber, Iterator iterator) {
        try {
                Logger.info("fldy", "json:" + str);
                JSONObject root = new JSONObject(str);
                JSONObject state_temp = root.has("state") ? root.getJSONObject("state") : null;
                // Without a state object or code, the code becomes -1 and the reply takes the
                // failure branch below.
                int code = state_temp != null && state_temp.has("code") ? state_temp.getInt("code") : -1;
                if (code == 200) {
                    JSONObject data_temp = root.has("data") ? root.getJSONObject("data") : null;
                    if (data_temp != null && data_temp.has("total")
                            && data_temp.has("processed") && data_temp.has("message")) {
                        long total = data_temp.getLong("total");
                        long processed = data_temp.getLong("processed");
                        JSONObject message_temp = data_temp.getJSONObject("message");

                        final FileMessage fileMessage = (FileMessage) pendingMessages.get(serialNumber);
                        if(fileMessage != null) {
                            // processed below total means the upload is still in progress.
                            // processed above total matches neither inner branch, and the entry
                            // stays for the next pass.
                            if (processed < total) {
                                // Only a changed count counts as progress. It refreshes the
                                // progress time and reports onUploading with the new processed and
                                // total values.
                                if (processed != fileMessage.getProcessed()) {
                                    fileMessage.setProcessed(processed);
                                    if(fileMessage.getProcessed()>0) {
                                        // Putting under a key that already exists replaces the
                                        // value without a structural change, so the outer iterator
                                        // stays valid.
                                        pendingMessages.put(fileMessage.getSerialNumber(), fileMessage);
                                    }
                                    lastProgressTimes.put(fileMessage.getSerialNumber(), System.currentTimeMillis());

                                    MainThreadHandler.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int j = 0; j < listeners.size(); ++j) {
                                                MessageListener listener = listeners.get(j);
                                                listener.onUploading(fileMessage, processed, total);
                                            }
                                        }
                                    });
                                } else{
                                    // lastTime stays -1 until a first change has been recorded, so
                                    // an upload that has never advanced cannot time out here.
                                    long lastTime=-1;
                                    if(lastProgressTimes.containsKey(fileMessage.getSerialNumber())){
                                        lastTime = lastProgressTimes.get(fileMessage.getSerialNumber());
                                    }

                                    // Example: last change at 100000 and now 131000 gives 31000,
                                    // which is over 30000, so the upload is failed with
                                    // MessageTimeout, provided some bytes were processed.
                                    if (lastTime > 0 && System.currentTimeMillis() - lastTime > uploadTimeout){
                                        if(fileMessage.getProcessed()!=0){
                                            iterator.remove();
                                            lastProgressTimes.remove(fileMessage.getSerialNumber());

                                            MainThreadHandler.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    for (int j = 0; j < listeners.size(); ++j) {
                                                        MessageListener listener = listeners.get(j);
                                                        listener.onMessageFailed(fileMessage, new CubeError(CubeErrorCode.MessageTimeout.getCode(), "MessageTimeout"));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }else{
                                // Completion: the message is rebuilt from the server's JSON,
                                // marked Succeed with processed equal to total, saved, removed
                                // from pending and reported through onUploadCompleted.
                                if(total == processed) {//表示当前终端上传完成
                                    final FileMessage completed = (FileMessage) toMessageEntity(message_temp);
                                    iterator.remove();

                                    completed.setProcessed(total);
                                    completed.setFileName(completed.getFileName());
                                    completed.setFile(completed.getFile());

                                    completed.setFileStatus(FileMessageStatus.Succeed);
                                    lastProgressTimes.remove(completed.getSerialNumber());
                                    Logger.info("fldymessage", "uploadMessage:success:" + total + " name:" + completed.getFileName());
                                    saveMessage(completed);

                                    MainThreadHandler.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int j = 0; j < listeners.size(); ++j) {
                                                MessageListener listener = listeners.get(j);
                                                listener.onUploadCompleted(completed);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    // Any code other than 200 fails the pending message. It is marked Failed,
                    // saved, removed and reported with the server's code.
                    final FileMessage fileMessage = (FileMessage) pendingMessages.get(serialNumber);
                    fileMessage.setStatus(MessageStatus.Failed);
                    saveMessage(fileMessage);
                    iterator.remove();

                    Logger.info("fldymessage", "uploadMessage:code:" + code + " name:"+fileMessage.getFileName());

                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int j = 0; j < listeners.size(); ++j) {
                                MessageListener listener = listeners.get(j);
                                listener.onMessageFailed(fileMessage, new CubeError(code, "RequestSendFailed"));
                            }
                        }
                    });
                }
            }catch (JSONException e) {
            // A reply that cannot be parsed is only logged; the entry stays pending and is polled
            // again on the next pass.
            Logger.info("fldy", "e.printStackTrace():" + e.getMessage());
        }
    }

    /**
     * 处理推送确认。
     * @param dialect
     */
    private void processPushAck(final ActionDialect dialect) {
        // Code 200 confirms the push and hands the echoed message to notifyOnSentMessage with
        // upload enabled. Any other code marks the stored message Failed and reports the server's
        // description, or "error" when it has none.
        pulling = false;
        try {
            JSONObject state_temp = dialect.getParamAsJSON("state");
            int code = state_temp.getInt("code");
            String desc;

            if (code == 200) {
                JSONObject data_temp = dialect.getParamAsJSON("data");
                notifyOnSentMessage(data_temp,true);
            }
            else {
                Logger.error(TAG, "processPushAck" +code+" "+state_temp.toString());
                JSONObject data_temp = dialect.getParamAsJSON("data");

                desc = state_temp.has("desc") ? state_temp.getString("desc") : "error";

                if (null != data_temp) {
                    MessageEntity message = MessageServiceImpl.toMessageEntity(data_temp);
                    // The stored copy is merged with the echoed one, so local fields such as the
                    // file reference survive before the message is saved as failed.
                    final MessageEntity stored = mergeMessage(database.findById(Message.class, message.getSerialNumber()).getMessageEntity(), message);
                    stored.setStatus(MessageStatus.Failed);
                    saveMessage(stored);

                    if (listeners.size() > 0) {
                        // The description is copied into a final local so that the posted Runnable
                        // can capture it.
                        final String errorDesc = desc;
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onMessageFailed(stored, new CubeError(code, "" + errorDesc));
                                }
                            }
                        });
                    }
                }

            }
        }
        catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 处理拉取确认。
     * @param dialect
     */
    private void processPullAck(ActionDialect dialect) {
        // Handles one batch of pulled messages. A reply without messages only ends a PULLING
        // state. Each message in a batch is saved, and a message sent by this account is reported
        // as sent, while any other message is reported as received.
        this.pulling = false;
        try {

            JSONObject data= dialect.getParamAsJSON("data");
            if (null == data || !data.has("messages")) {
                // An empty reply ends a bulk pull that is in progress, returning the state to
                // READY.
                if (this.state == TransferState.PULLING) {
                    Logger.info(TAG, "PULLING_READY2");
                    this.setState(TransferState.READY);
                }
                Logger.error(TAG, "No Message");
                return;
            }
            final int remaining = data.has("remaining") ? data.getInt("remaining") : 0;

            // When more messages remain, the time since the previous batch is logged and the clock
            // is reset for the next batch.
            if(remaining>0){
                Logger.info(TAG, "pull:useTime:"+(System.currentTimeMillis()-pullStartTime));
                pullStartTime = System.currentTimeMillis();
            }

            JSONArray jsonArray = data.getJSONArray("messages");
            int size = jsonArray.length();
            // A batch of two or more messages switches to PULLING. A single message does not, so
            // normal one-by-one delivery keeps READY.
            if (size > 1 && this.state != TransferState.PULLING) {
                this.setState(TransferState.PULLING);
                Logger.info(TAG, "PULLING");
            }
            for (int i = 0; i < size; ++i) {
                final MessageEntity message = toMessageEntity(jsonArray.getJSONObject(i));
                if (null == message) {
                    Logger.error(TAG, "ConvertMessageEntity Message Null");
                    continue;
                }

                // 跟踪文件消息
                this.trackFileMessage(message);

                // File messages get Succeed as file status only when their file exists locally;
                // their message status stays as parsed. Every other message is marked Succeed.
                if (DeviceHelper.isFileMessage(message)) {
                    File file = ((FileMessage) message).getFile();
                    if (null != file && file.exists()) {
                        ((FileMessage) message).setFileStatus(FileMessageStatus.Succeed);
                    }
                }
                else {
                    message.setStatus(MessageStatus.Succeed);
                }

                // A message whose sender is this account, such as one sent from another device, is
                // stored as Sent; any other message is stored as Received.
                message.setDirection(message.isSendMessage() ? MessageDirection.Sent : MessageDirection.Received);

                saveMessage(message);

                if (message.isSendMessage()) {
                    if (listeners.size() > 0) {
                        final MessageEntity entity=message;
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < listeners.size(); ++i) {
                                    MessageListener listener = listeners.get(i);
                                    listener.onSent(entity);
                                }
                            }
                        });
                    }
                }
                else {
                    if (listeners.size() > 0) {
                        final MessageEntity entity=message;
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < listeners.size(); ++i) {
                                    MessageListener listener = listeners.get(i);
                                    listener.onReceived(entity);
                                }
                            }
                        });
                    }
                }
            }

            // When messages remain, the state stays PULLING and this handler sends no further pull
            // request. Only a batch with remaining 0 returns the state to READY.
            if(remaining>0){
                Logger.info(TAG,"p remaining:"+remaining);
            }else {
                if (this.state == TransferState.PULLING) {
                    Logger.info(TAG, "PULLING_READY");
                    this.setState(TransferState.READY);
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());

        }
    }

    /**
     * Returns true when the URL that matters is null or empty: the thumbnail URL for a thumbnail
     * image or video clip, and the main URL otherwise. hasUrl holds that emptiness result.
     */
    private boolean isUrlEmpty(FileMessage fileMessage) {
        boolean hasUrl = false;
        if(fileMessage.getType() == MessageType.Image){
            ImageMessage message =(ImageMessage)fileMessage;
            if (message.isThumb()) {
                Log.i("fldy", "hasUrl==>:" + message.getThumbUrl());
                hasUrl = TextUtils.isEmpty(message.getThumbUrl());
            } else {
                hasUrl = TextUtils.isEmpty(message.getUrl());
            }
        }else if(fileMessage.getType() == MessageType.VideoClip){
            VideoClipMessage videoClip = (VideoClipMessage) fileMessage;
            if (videoClip.isThumb()){
                hasUrl = TextUtils.isEmpty(videoClip.getThumbUrl());
            }else{
                hasUrl = TextUtils.isEmpty(videoClip.getUrl());
            }
        }else {
            hasUrl = TextUtils.isEmpty(fileMessage.getUrl());
        }

        return hasUrl;
    }

    /**
     * 处理消息接收确认。
     * @param dialect
     */
    private void processAcceptAck(ActionDialect dialect) {
        // Acts only when CubeSettings reports transport protocol 1; for any other protocol, accept
        // replies are ignored.
        if (CubeSettings.getTransportProtocol() == 1) {
            try {
                JSONObject messageJson = dialect.getParamAsJSON("message");
                JSONObject state_temp = dialect.getParamAsJSON("state");
                // A missing code becomes 0, which is not 200, so the reply is treated as a
                // failure.
                int code = state_temp.has("code") ? state_temp.getInt("code") : 0;
                String str = state_temp.has("desc") ? state_temp.getString("desc") : "accept ok ?";

                Logger.info(TAG, "processAcceptAck:" + code + " = " + str);
                final int errorCode=code;
                final String errorDesc=str;

                // A failed accept is reported with a null message, because the entity is not
                // parsed on that branch.
                if (code == 200) {
                    // getJSONObject throws when "time" is absent, so such a reply reaches the
                    // catch block before any download is started.
                    messageJson.getJSONObject("time");

                    final MessageEntity messageEntity = toMessageEntity(messageJson);
                    // 启动文件下载任务
                    if(DeviceHelper.isFileLikeMessage(messageEntity.getType())){
                        FileMessage fileMessage = (FileMessage) messageEntity;
                        if (null != fileMessage) {
                            // The "file" object is required here; its "url" may be absent, in
                            // which case the download URL is null.
                            JSONObject fileJson = messageJson.getJSONObject("file");
                            String downloadUrl = fileJson.has("url") ? fileJson.getString("url") : null;
                            if (fileMessage.getType() == MessageType.Image) {
                                //将缩略图url写进去
                                String thumbUrl = fileJson.getString("thumb");
                                ((ImageMessage) fileMessage).setThumbUrl(thumbUrl);
                                // An operate registered by acceptMessage for this serial makes the
                                // download fetch the thumbnail.
                                if (operates.containsKey(fileMessage.getSerialNumber())) {
                                    ((ImageMessage) fileMessage).setThumb(true);
                                }
                            }
                            if (fileMessage.getType() == MessageType.VideoClip) {
                                //将缩略图url写进去
                                String thumbUrl = fileJson.getString("thumb");
                                ((VideoClipMessage) fileMessage).setThumbUrl(thumbUrl);
                                if (operates.containsKey(fileMessage.getSerialNumber())) {
                                    ((VideoClipMessage) fileMessage).setThumb(true);
                                }
                            }
                            // The status is set to Downloading and saved before download() is
                            // called, so the stored record already shows the download as running.
                            fileMessage.setUrl(downloadUrl);

                            // 标记下载状态
                            fileMessage.setFileStatus(FileMessageStatus.Downloading);
                            saveMessage(fileMessage);
                            fileTransfer.download(fileMessage);

                            // The operate is consumed, so a later accept of the same serial
                            // without an operate downloads the full file.
                            operates.remove(fileMessage.getSerialNumber());
                        }
                    }
                 }else{
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onMessageFailed(null,new CubeError(errorCode, errorDesc));
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * 处理消息拒绝确认。
     * @param dialect
     */
    private void processRejectAck(ActionDialect dialect) {

    }

    /**
     * 停止消息服务。
     */
    public void stop() {
        // Unregisters from the talk service, so no more replies reach dialogue(). start() must run
        // again before replies that need fileTransfer are handled.
        if (null != TalkService.getInstance())
            TalkService.getInstance().removeListener(this);

        // Tracked file messages and listeners are dropped; a restarted service begins with none.
        this.pendingFiles.clear();

        if (null != this.fileTransfer) {
            this.fileTransfer = null;
        }

        this.listeners.clear();
        this.pulling = false;
        this.started = false;
        this.setState(TransferState.STOP);
    }

    @Override
    public synchronized boolean sendMessage(MessageEntity message) {
        if (null == message) {
            throw new NullPointerException("message is null");
        }

        // When the session has no identity yet, entries 0 and 2 of the stored account supply the
        // id and the display name.
        String cubeId = CubeEngine.getInstance().getSession().getCubeId();
        if(cubeId == null){
            cubeId = CubeSettings.getAccount()[0];
        }
        String displayName = CubeEngine.getInstance().getSession().getDisplayName();
        if(displayName == null){
            displayName = CubeSettings.getAccount()[2];
        }

        message.setSender(new Sender(cubeId, displayName));

        // The checks run in a fixed order: receiver, file presence, size limit, connection. The
        // first one that fails reports its own error code and returns false.
        if(message.getReceiver() == null){
            message.setStatus(MessageStatus.Failed);
            if (listeners.size() > 0) {
                final MessageEntity entity = message;
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); ++i) {
                            MessageListener listener = listeners.get(i);
                            listener.onMessageFailed(entity, new CubeError(CubeErrorCode.NoReceiver.getCode(), "NoReceiver"));
                        }
                    }
                });
            }
            return false;
        }

        // A file message needs an existing local file; without one it fails with ContentError.
        if (message instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage) message;
            File file = fileMessage.getFile();
            if(file == null || !file.exists()){
                message.setStatus(MessageStatus.Failed);
                if (listeners.size() > 0) {
                    final MessageEntity entity = message;
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); ++i) {
                                MessageListener listener = listeners.get(i);
                                listener.onMessageFailed(entity, new CubeError(CubeErrorCode.ContentError.getCode(), "ContentError"));
                            }
                        }
                    });
                }
                return false;
            }

            // A file for which needsCompression returns true is refused with OutOfLimit rather
            // than being sent.
            if(CubeFileUtils.needsCompression(fileMessage.getFile())){
                message.setStatus(MessageStatus.Failed);
                if (listeners.size() > 0) {
                    final MessageEntity entity = message;
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); ++i) {
                                MessageListener listener = listeners.get(i);
                                listener.onMessageFailed(entity, new CubeError(CubeErrorCode.OutOfLimit.getCode(), "OutOfLimit"));
                            }
                        }
                    });
                }
                return false;
            }
        }

        // When the messaging cellet is not connected, a reconnect is requested and the message is
        // saved as Failed, so reSendMessage can find it later.
        if (!TalkService.getInstance().isCalled("CubeMessaging")) {
            Logger.info(TAG, "sendMessage:no connect to server1");
            CubeEngine.getInstance().resume();
            Logger.info(TAG, "sendMessage:no connect to server2");

            message.setStatus(MessageStatus.Failed);
            saveMessage(message);

            if (listeners.size() > 0) {
                final MessageEntity entity = message;
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); ++i) {
                            MessageListener listener = listeners.get(i);
                            listener.onMessageFailed(entity, new CubeError(CubeErrorCode.NetworkNotReachable.getCode(), "NetworkNotReachable"));
                        }
                    }
                });
            }

            return false;
        }

        // The message is saved as Sending before it is queued, so the push-ack handler can load it
        // by serial and merge it.
        message.setStatus(MessageStatus.Sending);
        message.setDirection(MessageDirection.Sent);

        this.saveMessage(message);

        queueMessage(message);

        return true;
    }

    /**
     * Sends one queued message. If talk() returns false, the message is marked Failed, saved and
     * reported as NetworkNotReachable, and the result is false.
     */
    private boolean pushMessage(MessageEntity message) {
        final ActionDialect ad;
        ad = this.buildPushDialect(message);

        boolean pushResult = true;
        if (!TalkService.getInstance().talk("CubeMessaging", ad)) {
            Logger.info(TAG, "sendMessage:no connect to server2 talk fail ---");
            final MessageEntity msg=message;
            msg.setStatus(MessageStatus.Failed);
            saveMessage(msg);
            pushResult = false;
            Logger.info(TAG, "sendMessage:no connect to server2 talk fail ---2");

            if (listeners.size() > 0) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); ++i) {
                            MessageListener listener = listeners.get(i);
                            listener.onMessageFailed(msg, new CubeError(CubeErrorCode.NetworkNotReachable.getCode(), "NetworkNotReachable"));
                        }
                    }
                });
            }
        }
        else{
            Logger.info(TAG,"sendMessage:success");
            pushResult = true;
        }

        return pushResult;
    }

    /**
     * Only text, custom and file messages get a push dialect carrying their JSON form as "data";
     * for any other type this returns null.
     */
    protected ActionDialect buildPushDialect(MessageEntity message) {
        ActionDialect ad;

        if (message instanceof TextMessage || message instanceof CustomMessage || DeviceHelper.isFileMessage(message)) {
            ad = new ActionDialect();
            ad.setAction("push");
            ad.appendParam("data", message.toJSON());
        }
        else {
            ad = null;
        }

        return ad;
    }

    /**
     * 添加消息监听器。
     * @param listener
     */
    @Override
    public void addMessageListener(MessageListener listener) {
        // Null is ignored, and a listener already present is not added again, so each listener
        // hears each event once.
        if (null != listener) {
            if (!this.listeners.contains(listener))
                this.listeners.add(listener);
        }
    }

    /**
     * 删除消息监听器。
     * @param listener
     */
    @Override
    public void removeMessageListener(MessageListener listener) {
        if (null != listener) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Converts server or stored JSON into the matching MessageEntity subclass. Any JSONException
     * yields null. Missing "from" or "to" objects become empty objects whose required "name"
     * lookup throws, so such input also yields null.
     */
    public static synchronized MessageEntity toMessageEntity(JSONObject data) {
        try {
            JSONObject from = data.has("from") ? data.getJSONObject("from") : new JSONObject();
            JSONObject to = data.has("to") ? data.getJSONObject("to") : new JSONObject();

            JSONObject time = data.has("time") ? data.getJSONObject("time") : new JSONObject();

            // The display name falls back to the id when it is absent, so {"name":"u1"} yields a
            // sender "u1" shown as "u1".
            Sender sender = new Sender(from.getString("name"), (from.has("displayName") ? from.getString("displayName") : from.getString("name")));
            Receiver receiver = new Receiver(to.getString("name"), (to.has("displayName") ? to.getString("displayName") : to.getString("name")));
            String groupId = data.has("group") ? data.getString("group") : null;
            Group group = null;
            // A group value in braces is treated as a full group object: it is parsed, and its id
            // replaces the raw string. A plain value such as "g1" stays the id, with no Group
            // object.
            if (groupId != null && groupId.startsWith("{") && groupId.endsWith("}")) {
                group = GroupServiceImpl.parseGroup(data.getJSONObject("group"));
                groupId = group.getGroupId();
            }
            // The serial and every timestamp default to 0 when absent.
            long sn = data.has("sn") ? data.getLong("sn") : 0;
            long sendTimestamp = time.has("send") ? time.getLong("send") : 0;
            long receiveTimestamp = time.has("receive") ? time.getLong("receive") : 0;
            long ts = time.has("timestamp") ? time.getLong("timestamp") : 0;
            long recallTimestamp = time.has("recall") ? time.getLong("recall") : 0;

            boolean traceless = data.has("traceless") ? data.getBoolean("traceless") : false;
            boolean pulled = data.has("pulled") ? data.getBoolean("pulled") : false;
            boolean secret = data.has("secret") ? data.getBoolean("secret") : false;
            // 接收回执
            boolean receipted = data.has("receipted") ? data.getBoolean("receipted") : false;

            MessageDirection messageDirection = MessageDirection.None;

            if (data.has("direction")) {
                // The direction string must equal a MessageDirection constant name; valueOf throws
                // IllegalArgumentException for any other text, and the JSONException handler does
                // not catch that.
                messageDirection = MessageDirection.valueOf(data.getString("direction"));
            }

            int status = data.has("status") ? data.getInt("status") : 0;

            MessageStatus messageStatus = MessageStatus.parse(status);

            // 推送到的设备
            List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
            if (data.has("pulledDevices")) {
                JSONArray array = data.getJSONArray("pulledDevices");
                // A device entry without a name, version or platform is skipped; the device token
                // is optional.
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject entry = array.getJSONObject(i);
                    if (null == entry
                            || !entry.has("name")
                            || !entry.has("version")
                            || !entry.has("platform")) {
                        continue;
                    }

                    DeviceInfo info = new DeviceInfo(
                            entry.getString("name"),
                            entry.getString("version"),
                            entry.getString("platform"),
                            entry.has("deviceToken") ? entry.getString("deviceToken") : null);
                    devices.add(info);
                }
            }

            // The sending device is always set. Without a "device" object, it is an empty
            // DeviceInfo.
            DeviceInfo fromDeviceInfo = new DeviceInfo();
            if (data.has("device")) {
                JSONObject entry = data.getJSONObject("device");
                fromDeviceInfo.setName(entry.has("name") ? entry.getString("name") : null);
                fromDeviceInfo.setVersion(entry.has("version") ? entry.getString("version") : null);
                fromDeviceInfo.setPlatform(entry.has("platform") ? entry.getString("platform") : null);
            }


            // The type is checked only after the shared fields are parsed, so a message without a
            // type returns null here, and an unrecognized type returns null further down.
            if (!data.has("type")) {
                return null;
            }

            MessageType type = MessageType.parse(data.getString("type"));
            MessageEntity entity = null;

            // 依据类型解析消息对象
            if (type == MessageType.Text) {
                String content = data.has("content") ? data.getString("content") : null;

                TextMessage message = new TextMessage(content, receiver, sender, sn);
                entity = message;
                if (null != groupId && !"".equals(groupId)) {
                    message.setGroupId(groupId);
                    message.setGroup(group);
                }

                message.setSendTimestamp(sendTimestamp);
                message.setReceiveTimestamp(receiveTimestamp);

                message.setRecallTimestamp(recallTimestamp);
                // Any positive recall timestamp marks the message as recalled.
                if (recallTimestamp > 0) {
                    message.setRecalled(true);
                }

                message.setTimestamp(ts);
                message.resetSerialNumber(sn);
                message.setReceived(pulled);
                message.setTraceless(traceless);
                message.setSecret(secret);
                message.setReceivedDevices(devices);
                message.setStatus(messageStatus);
                message.setFromDevice(fromDeviceInfo);
                message.setReceipted(receipted);
            }
            else if (type == MessageType.Custom) {
                CustomMessage message = new CustomMessage(receiver, sender, sn);

                JSONObject header = data.has("header") ? data.getJSONObject("header") : null;
                Iterator<String> iter = (null != header) ? header.keys() : (new HashMap<String, String>()).keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next().toString();
                    message.setHeader(key, header.getString(key));
                }

                if (data.has("body")) {
                    message.setBody(data.getString("body"));
                }
                message.setExpires(data.has("expires") ? data.getInt("expires") : 0);

                entity = message;

                if (null != groupId && !"".equals(groupId)) {
                    message.setGroupId(groupId);
                    message.setGroup(group);
                }

                message.setSendTimestamp(sendTimestamp);
                message.setReceiveTimestamp(receiveTimestamp);

                message.setRecallTimestamp(recallTimestamp);
                if (recallTimestamp > 0) {
                    message.setRecalled(true);
                }

                message.setTimestamp(ts);
                message.resetSerialNumber(sn);
                message.setReceived(pulled);
                message.setTraceless(traceless);
                message.setSecret(secret);
                message.setReceivedDevices(devices);
                message.setStatus(messageStatus);
                message.setFromDevice(fromDeviceInfo);
                message.setReceipted(receipted);
            }
            else if (DeviceHelper.isFileLikeMessage(type)) {
                String filename = null;
                long fSize = 0;
                long fLastModified = 0;
                // The base FileMessage is a placeholder that the branches below replace with the
                // subclass for the type.
                FileMessage fileMessage = new FileMessage(null, receiver, sender, sn);
                entity = fileMessage;
                FileMessageStatus fileMessageStatus = FileMessageStatus.None;
                long processed = -1;
                String path = null;
                String url = null;
                if (data.has("file")) {
                    JSONObject fileJson = data.getJSONObject("file");
                    // File status and processed count default to None and -1. Name, size and
                    // modified are required and throw when absent.
                    fileMessageStatus = FileMessageStatus.parse(fileJson.has("fileStatus") ? fileJson.getInt("fileStatus") : 0);
                    processed = fileJson.has("processed") ? fileJson.getLong("processed") : -1;
                    filename = fileJson.getString("name");
                    fSize = fileJson.getLong("size");
                    fLastModified = fileJson.getLong("modified");
                    path = fileJson.has("filePath") ? fileJson.getString("filePath") : null;
                    url = fileJson.has("url") ? fileJson.getString("url") : null;

                    if (type == MessageType.Image) {
                        String thumb = fileJson.has("thumb") ? fileJson.getString("thumb") : null;
                        ImageMessage imageMessage = new ImageMessage(null, receiver, sender, sn);
                        fileMessage = imageMessage;
                        entity = imageMessage;
                        imageMessage.setWidth(fileJson.has("width") ? fileJson.getInt("width") : 0);
                        imageMessage.setHeight(fileJson.has("height") ? fileJson.getInt("height") : 0);
                        imageMessage.presetInfo(filename, fSize, fLastModified);
                        imageMessage.setThumbUrl(thumb);
                    }
                    else if (type == MessageType.VoiceClip) {
                        VoiceClipMessage voiceClipMessage = new VoiceClipMessage(null, receiver, sender, sn);
                        fileMessage = voiceClipMessage;
                        entity = voiceClipMessage;
                        voiceClipMessage.setDuration(fileJson.has("duration") ? fileJson.getInt("duration") : 0);
                        voiceClipMessage.presetInfo(filename, fSize, fLastModified);
                    }
                    else if (type == MessageType.VideoClip) {
                        String thumb = fileJson.has("thumb") ? fileJson.getString("thumb") : null;
                        VideoClipMessage videoClipMessage = new VideoClipMessage(null, receiver, sender, sn);
                        fileMessage = videoClipMessage;
                        entity = videoClipMessage;
                        videoClipMessage.setDuration(fileJson.has("duration") ? fileJson.getInt("duration") : 0);
                        videoClipMessage.setWidth(fileJson.has("width") ? fileJson.getInt("width") : 0);
                        videoClipMessage.setHeight(fileJson.has("height") ? fileJson.getInt("height") : 0);
                        videoClipMessage.presetInfo(filename, fSize, fLastModified);
                        videoClipMessage.setThumbUrl(thumb);
                    }
                    else if (type == MessageType.Whiteboard) {
                        WhiteboardFrameMessage imageMessage = new WhiteboardFrameMessage(null, receiver, sender, sn);
                        fileMessage = imageMessage;
                        entity = imageMessage;
                        imageMessage.presetInfo(filename, fSize, fLastModified);
                    }
                    else if (type == MessageType.WhiteboardClip) {
                        WhiteboardClipMessage imageMessage = new WhiteboardClipMessage(null, receiver, sender, sn);
                        fileMessage = imageMessage;
                        entity = imageMessage;
                        imageMessage.presetInfo(filename, fSize, fLastModified);
                    }
                    else {
                        // File-like types without a dedicated subclass keep the plain FileMessage
                        // with the preset file info.
                        fileMessage.presetInfo(filename, fSize, fLastModified);
                    }
                }
                else {
                    // Without a "file" object, the matching subclass is created with no file name,
                    // size or URL.
                    if (type == MessageType.Image) {
                        fileMessage = new ImageMessage(null, receiver, sender, sn);
                        entity = fileMessage;
                    }
                    else if (type == MessageType.VoiceClip) {
                        fileMessage = new VoiceClipMessage(null, receiver, sender, sn);
                        entity = fileMessage;
                    }
                    else if (type == MessageType.VideoClip) {
                        fileMessage = new VideoClipMessage(null, receiver, sender, sn);
                        entity = fileMessage;
                    }
                    else if (type == MessageType.Whiteboard) {
                        fileMessage = new WhiteboardFrameMessage(null, receiver, sender, sn);
                        entity = fileMessage;
                    }
                    else if (type == MessageType.WhiteboardClip) {
                        fileMessage = new WhiteboardClipMessage(null, receiver, sender, sn);
                        entity = fileMessage;
                    }
                }

                fileMessage.setUrl(url);
                // A stored path is attached only when that file still exists on this device.
                if (null != path) {
                    File file = new File(path);
                    if (file.exists()) {
                        fileMessage.setFile(file);
                    }
                }

                if (null != groupId && !"".equals(groupId)) {
                    fileMessage.setGroupId(groupId);
                    fileMessage.setGroup(group);
                }

                fileMessage.setSendTimestamp(sendTimestamp);
                fileMessage.setReceiveTimestamp(receiveTimestamp);

                fileMessage.setRecallTimestamp(recallTimestamp);
                if (recallTimestamp > 0) {
                    fileMessage.setRecalled(true);
                }

                fileMessage.setTimestamp(ts);
                fileMessage.resetSerialNumber(sn);
                fileMessage.setReceived(pulled);
                fileMessage.setTraceless(traceless);
                fileMessage.setSecret(secret);
                fileMessage.setReceivedDevices(devices);
                fileMessage.setStatus(messageStatus);

                fileMessage.setFileStatus(fileMessageStatus);

                fileMessage.setProcessed(processed);

                fileMessage.setFromDevice(fromDeviceInfo);

                fileMessage.setReceipted(receipted);
            }
            else {
                return null;
            }

            return entity;
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Accepts only dialectal primitives from the messaging cellet and dispatches on the action
     * name. query-ack and any unlisted action are ignored.
     */
    @Override
    public void dialogue(String identifier, Primitive primitive) {
        if (identifier.equals("CubeMessaging") && primitive.isDialectal()) {
            Dialect dialect = primitive.getDialect();
            if (dialect instanceof ActionDialect) {
                ActionDialect ad = (ActionDialect) dialect;
                String action = ad.getAction();
                Logger.info(TAG, "===>ack:" + action);
                if (action.equals("notify")) {
                    // 收到通知
                    processNotify(ad);
                } else if (action.equals("push-ack")) {
                    // 消息推送确认
                    processPushAck(ad);
                } else if (action.equals("pull-ack")) {
                    // 消息拉取确认
                    processPullAck(ad);
                } else if (action.equals("accept-ack")) {
                    // 消息接收确认
                    processAcceptAck(ad);
                }
                else if (action.equals("forward-ack")) {
                    // 消息转发确认
                    processForwardAck(ad);
                }
                else if (action.equals("recall")) {
                    // 消息撤回
                    processRecall(ad);
                }
                else if (action.equals("recall-ack")) {
                    // 消息撤回确认
                    processRecallAck(ad);
                }
                else if (action.equals("receipt")) {
                  // 消息接收回执
                  processReceipt(ad);
                }
                else if (action.equals("receipt-ack")) {
                  // 消息接收回执确认
                  processReceiptAck(ad);
                }
                else if (action.equals("history-ack")) {
                    // 历史消息查询回复
                    processHistoryAck(ad);
                }
                else if (action.equals("query-ack")) {
                    // 消息查询确认不做处理
                }
                else if (action.equals("search-msg-ack")) {
                    processSearchAck(ad);
                }
                else if (action.equals("delete-ack")) {
                    // 消息删除响应
                    processDeleteAck(ad);
                }
                else if (action.equals("reject-ack")) {
                    // 消息拒绝确认
                    processRejectAck(ad);
                }
            }
        }
    }

    @Override
    public void contacted(String identifier, String tracker) {
        if (identifier.equals("CubeMessaging")) {
            this.setState(TransferState.READY);
        }
    }

    @Override
    public void quitted(String identifier, String tracker) {
        // Losing the cellet drops all tracked file messages and returns the state to START until
        // the next contact.
        if (identifier.equals("CubeMessaging")) {
            this.pendingFiles.clear();
            this.setState(TransferState.START);
        }
    }

    @Override
    public void failed(String identifier, TalkServiceFailure failure) {
        // The failure is matched through the cellet identifiers it carries rather than the
        // identifier argument.
        if (failure.getSourceCelletIdentifierList().contains("CubeMessaging")) {
            Logger.error("fldymessage", "message failed:" + failure.getCode().getCode() + ": " + failure.getDescription());
            this.setState(TransferState.START);
        }
    }

    /**
     * 跟踪文件消息
     */
    protected MessageEntity trackFileMessage(MessageEntity message) {
        // For file messages, attaches a previously downloaded copy when useful and appends the
        // message to the pending list for its sender's cube id. Non-file messages are returned
        // unchanged. No duplicate check is made, so each call appends.
        if (DeviceHelper.isFileMessage(message)) {
            FileMessage fileMessage = (FileMessage) message;

            // 检查下载目录是否已经存在文件，避免重复下载
            File downloadFile = CubeFileUtils.findMessageFile(fileMessage.getType(), fileMessage.getFileName());
            // A downloaded file is reused only when the message has no existing file and the found
            // file's length equals the expected size. For an expected 2048 bytes, a 2048-byte file
            // is attached and a 1024-byte file is not.
            if ((fileMessage.getFile() == null || !fileMessage.getFile().exists()) && (null != downloadFile && downloadFile.exists()) && downloadFile.length() == fileMessage.getFileSize()) {
                fileMessage.setFile(downloadFile);
            }

            String tracker = message.getSender().getCubeId();
            Vector<FileMessage> vector = pendingFiles.get(tracker);

            if (null != vector) {
                vector.add(fileMessage);
            }
            else {
                vector = new Vector<FileMessage>();
                vector.add(fileMessage);
                pendingFiles.put(tracker, vector);
            }
        }

        return message;
    }

    /**
     * 处理消息发送成功的通知。
     * @param data
     * @param upload 文件消息是否开始上传
     */
    public void notifyOnSentMessage(JSONObject data, boolean upload) {
        // Merges the server's echo with the stored copy by serial.
        MessageEntity message = toMessageEntity(data);
        final MessageEntity sent = mergeMessage(database.findById(Message.class, message.getSerialNumber()).getMessageEntity(), message);
        // A file message with upload enabled moves to Uploading and is handed to the transfer
        // router. It stays in pendingMessages until the checker sees the upload complete.
        if (DeviceHelper.isFileMessage(sent)) {
            if (upload) {
                ((FileMessage) sent).setFileStatus(FileMessageStatus.Uploading);
                fileTransfer.upload((FileMessage) sent);
            }
        }
        else {
            // Non-file messages are done once acknowledged. Their serial is recorded so that the
            // checker drops them from pendingMessages without a timeout.
            sent.setStatus(MessageStatus.Succeed);
            this.cancelledSerials.add(sent.getSerialNumber());
        }

        if (null != sent) {
            this.trackFileMessage(sent);
            saveMessage(sent);
            if (listeners.size() > 0) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); ++i) {
                            MessageListener listener = listeners.get(i);
                            listener.onSent(sent);
                        }
                    }
                });
            }
        }
        else {
            Logger.error(TAG, "notifyOnSentMessage null");
        }
    }

    /**
     * Applies a recall to the message described by data. When the JSON cannot be converted,
     * listeners get onMessageFailed with a null message and RecallError.
     */
    protected void notifyOnRecalledMessage(JSONObject data) {
        final MessageEntity msg = toMessageEntity(data);
        if (null == msg) {
            if (this.listeners.size() > 0) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); ++i) {
                            MessageListener listener = listeners.get(i);
                            listener.onMessageFailed(msg, new CubeError(CubeErrorCode.RecallError.getCode(), "RecallError"));
                        }
                    }
                });
            }
            Logger.error(TAG, "notifyOnRecalledMessage :" + msg);
            return;
        }

        this.trackFileMessage(msg);

        try {
            // The timestamp comes from a top-level "recall" field. Without that field this sets 0,
            // replacing any value read from time.recall.
            msg.setRecallTimestamp(data.has("recall") ? data.getLong("recall") : 0);
            msg.setRecalled(true);
        }
        catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }

        // trackFileMessage has just appended msg, and this removes the first entry equal to it, so
        // the recalled file is not left queued.
        if (DeviceHelper.isFileMessage(msg)) {
            String tracker = msg.getSender().getCubeId();
            Vector<FileMessage> vector = pendingFiles.get(tracker);

            if (null != vector) {
                vector.remove(msg);
            }
        }

        msg.setStatus(MessageStatus.Succeed);

        saveMessage(msg);
        if (listeners.size() > 0) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); ++i) {
                        MessageListener listener = listeners.get(i);
                        listener.onRecalled(msg);
                    }
                }
            });
        }
    }

    /**
     * Marks a stored message as receipted. Serial and receipt time default to -1. A missing or
     * non-positive serial is ignored without notifying anyone. The message is loaded from the
     * local database rather than built from the JSON.
     */
    protected void notifyOnReceiptedMessage(JSONObject jsonObject) {
        Logger.info(TAG, "notifyOnReceiptedMessageONObject:" + jsonObject);
        long serialNumber = -1;
        long timestamp = -1;
        try {
            serialNumber = jsonObject != null ? (jsonObject.has("sn") ? jsonObject.getLong("sn") : -1) : -1;
            timestamp = jsonObject != null && jsonObject.has("receiptTimestamp") ? jsonObject.getLong("receiptTimestamp") : -1;
        } catch (JSONException e) {
            // After a parse error, the values keep their defaults, so a serial of -1 makes the
            // method return below.
            e.printStackTrace();
        }

        if (serialNumber <= 0) {
            return;
        }

        Message stored = database.findById(Message.class, serialNumber);
        final MessageEntity msg = stored != null ? stored.getMessageEntity() : null;
        // An unknown serial, for example {"sn":42} with no stored message 42, is reported as
        // ReceiptError with a null message.
        if (null == msg) {
            if (this.listeners.size() > 0) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); ++i) {
                            MessageListener listener = listeners.get(i);
                            listener.onMessageFailed(msg, new CubeError(CubeErrorCode.ReceiptError.getCode(), "ReceiptError"));
                        }
                    }
                });
            }
            Logger.error(TAG, "notifyOnReceiptedMessage :" + msg);
            return;
        }

        this.trackFileMessage(msg);

        if (DeviceHelper.isFileMessage(msg)) {
            String tracker = msg.getSender().getCubeId();
            Vector<FileMessage> vector = pendingFiles.get(tracker);

            if (null != vector) {
                vector.remove(msg);
            }
        }

        // The receipt time is stored as received, which is -1 when the reply has no
        // receiptTimestamp.
        msg.setReceiptTimestamp(timestamp);
        msg.setReceipted(true);
        msg.setStatus(MessageStatus.Succeed);

        saveMessage(msg);
        if (listeners.size() > 0) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); ++i) {
                        MessageListener listener = listeners.get(i);
                        listener.onReceipted(msg);
                    }
                }
            });
        }
    }

    /**
     * Reports a completed forward. The "source" object is the original message, and each entry of
     * "messages" is one forwarded copy.
     */
    protected void notifyOnForwardedMessage(JSONObject data) {
        try {
            Logger.info("notifyOnForwardedMessage:" + data);

            JSONArray array = data.getJSONArray("messages");

            List<MessageEntity> sentList = new ArrayList<>();

            MessageEntity channelForward = toMessageEntity(data.getJSONObject("source"));
            long channelForwardSn = channelForward.getSerialNumber();

            for (int i = 0, size = array.length(); i < size; ++i) {
                MessageEntity receivedEntity = toMessageEntity(array.getJSONObject(i));

                // Each copy is merged with the source, so the source's content, headers or file
                // data replace those of the copy before it is saved as Succeed.
                final MessageEntity forwardedMessage = mergeMessage(channelForward, receivedEntity);
                this.trackFileMessage(forwardedMessage);

                forwardedMessage.setStatus(MessageStatus.Succeed);

                saveMessage(forwardedMessage);

                sentList.add(forwardedMessage);
            }

            // The failed list stays empty here; every copy in the reply is counted as sent.
            List<MessageEntity> failedList = new ArrayList<>();

            if (null != sentList && this.listeners.size() > 0) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); ++i) {
                            MessageListener listener = listeners.get(i);
                            listener.onForwarded(sentList, failedList);
                        }
                    }
                });
            }
        }
        catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 重新发送消息。
     * @param message_id
     * @return
     */
    @Override
    synchronized public boolean reSendMessage(long message_id){
        // A serial of 0 or below returns false at once. A stored message is resent through
        // sendMessage, which holds the same monitor again. An unknown serial reports
        // MessageNotExist directly on the calling thread rather than through the main-thread
        // handler.
        if (message_id <= 0) {

            return false;
        } else {
            final Message message = database.findById(Message.class, message_id);
            Logger.info(TAG, "reSendMessage:" + message_id);
            if(message != null) {
                return sendMessage(message.getMessageEntity());
            }else{
                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); ++i) {
                        MessageListener listener = listeners.get(i);
                        listener.onMessageFailed(null, new CubeError(CubeErrorCode.MessageNotExist.getCode(), "MessageNotExist"));
                    }
                }
            }
            return false;
        }
    }

    /**
     * 处理通知。
     */
    private void processNotify(ActionDialect dialect) {
        // Every notify answers with a pull request stamped with the current time; the messages
        // arrive in a pull-ack handled by processPullAck.
        this.pulling = true;

        // 发送拉取指令
        ActionDialect pull = new ActionDialect();
        pull.setAction("pull");
        pull.appendParam("time", System.currentTimeMillis());
        TalkService.getInstance().talk("CubeMessaging", pull);
    }

    /**
     * 发送已接收消息确认请求
     * @param message_id
     * @return
     */
    @Override
    public boolean acceptMessage(long message_id){
        return  acceptMessage(message_id,null);
    }

    @Override
    public boolean acceptMessage(long message_id,MessageOperate operate) {
        if (message_id <= 0) {
            return false;
        }

        Message m = database.findById(Message.class, message_id);
        if(m!=null){
            Logger.info(TAG, "acceptMessage:"+m.toString());
        }


        ActionDialect ad = new ActionDialect();
        ad.setAction("accept");

        JSONObject data = new JSONObject();
        try {
            data.put("sn", message_id);
        } catch (JSONException e) {
            Logger.error(TAG, "accept:" + e.getMessage());
        }

        ad.appendParam("message", data);
        ad.appendParam("version", "1");

        if(TalkService.getInstance().talk("CubeMessaging", ad)){
            Logger.info(TAG, "acceptMessage:go");

            if (null != operate) {
                operates.put(message_id,  operate);
            }

            return true;
        }else{
            CubeEngine.getInstance().resume();
        }

        return false;
    }

    /**
     * 发送撤销消息请求
     * @param message_id
     * @return
     */
    @Override
    public boolean recallMessage(long message_id){
        // A serial with no local record makes message.toString() throw NullPointerException. The
        // catch turns that into false, so only stored messages can be recalled here.
        try {
            Logger.info(TAG,"recallMessage:"+message_id);
            Message message = database.findById(Message.class, message_id);
            Logger.info(TAG,"recallMessage:"+message.toString());
            ActionDialect ad = new ActionDialect();
            ad.setAction("recall");

            JSONObject data = new JSONObject();
            Logger.info(TAG,"recallMessage:"+message_id);

            data.put("sn", message_id);
            ad.appendParam("data", data);

            // A true result only means the request was handed to the talk service; the outcome
            // arrives as recall-ack.
            if(TalkService.getInstance().talk("CubeMessaging", ad)){
                return true;
            }else{
                CubeEngine.getInstance().resume();
                return false;
            }
        }catch (Exception e){
            Logger.error(TAG,e.getMessage());
        }

        return false;
    }

    /**
     * 处理撤回状态
     * @param ad
     */
    private void processRecall(ActionDialect ad) {
        // A recall pushed by the server for another party's message, handled the same way as a
        // recall acknowledgement.
        this.pulling = false;
        try {
            JSONObject data = ad.getParamAsJSON("data");
            this.notifyOnRecalledMessage(data);
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 处理撤回确认状态
     * @param ad
     */
    private void processRecallAck(ActionDialect ad) {
        this.pulling = false;
        try {
            JSONObject state = ad.getParamAsJSON("state");
            int code = state.getInt("code");

            if (code == 200) {
                JSONObject data = ad.getParamAsJSON("data");
                // The acknowledgement may wrap the message under "message"; otherwise the data
                // object itself is the message.
                this.notifyOnRecalledMessage(data.has("message") ? data.getJSONObject("message") : data);
            }
            else {
                Logger.error(TAG, "processRecallAck:" + code);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 处理回执状态
     * @param ad
     */
    private void processReceipt(ActionDialect ad) {
        this.pulling = false;
        try {
            JSONObject data = ad.getParamAsJSON("data");
            this.notifyOnReceiptedMessage(data);
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 处理回执确认状态
     * @param ad
     */
    private void processReceiptAck(ActionDialect ad) {
        this.pulling = false;
        try {
            JSONObject state = ad.getParamAsJSON("state");
            int code = state.getInt("code");

            if (code == 200) {
                JSONObject data = ad.getParamAsJSON("data");
                // As with recall, the message may be nested under "message" or be the data object
                // itself.
                this.notifyOnReceiptedMessage(data.has("message") ? data.getJSONObject("message") : data);
            }
            else {
                Logger.error(TAG, "processRecallAck:" + code);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 获取待传输的文件消息列表。
     * @return
     */
    @Override
    public List<FileMessage> getPendingFileMessages() {
        // Flattens the per-sender vectors into a new list. Order is kept within one sender, but
        // the order of senders follows ConcurrentHashMap iteration and is not fixed.
        ArrayList<FileMessage> list = new ArrayList<FileMessage>();

        Iterator<Vector<FileMessage>> iter = this.pendingFiles.values().iterator();
        while (iter.hasNext()) {
            Vector<FileMessage> values = iter.next();
            Iterator<FileMessage> i = values.iterator();
            while (i.hasNext()) {
                FileMessage fm = i.next();
                list.add(fm);
            }
        }
        return list;
    }

    /**
     * 发送删除消息请求
     * @param message_id
     * @return
     */
    @Override
    public boolean deleteMessage(long message_id){
        // The local row is deleted before the server request and stays deleted even when the
        // request cannot be sent. The result is true only when the request was handed to the talk
        // service.
        boolean result = false;
        if (message_id > 0) {
            database.deleteById(Message.class, message_id);
            try {
                JSONObject data = new JSONObject();
                data.put("sn", message_id);
                ActionDialect ad = new ActionDialect();
                ad.setAction("delete");
                ad.appendParam("data", data);

                if (TalkService.getInstance().talk("CubeMessaging", ad)) {
                    Logger.info(TAG, "deleteMessage:go");
                    result = true;
                } else {
                    CubeEngine.getInstance().resume();
                }
            } catch (JSONException e) {
                Logger.error(TAG, "delete:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 发送转发消息请求
     *
     * @param receiverList
     * @param message_id
     * @param sendTimestamp
     * @return
     */
    private boolean sendForward(List<String> receiverList, long message_id, long sendTimestamp){
        // A null receiver list returns false. A serial with no local record makes the logging call
        // throw, and the catch returns false.
        if(receiverList != null){
            try {
                Logger.info(TAG,"forwardMessage:"+database.findById(Message.class,message_id).toString());

                ActionDialect ad = new ActionDialect();
                ad.setAction("forward");

                JSONObject data = new JSONObject();
                JSONArray receiverArray = new JSONArray();

                // At most ten receivers are sent; with twelve, only the first ten are included.
                int count = receiverList.size() > 10 ? 10 : receiverList.size();
                for (int i = 0; i < count; i++) {
                    receiverArray.put(receiverList.get(i));
                }

                data.put("sn", message_id);
                data.put("receivers", receiverArray);
                data.put("sendTimestamp", sendTimestamp);

                ad.appendParam("data", data);
                if (TalkService.getInstance().talk("CubeMessaging", ad)) {
                    return true;
                } else {
                    CubeEngine.getInstance().resume();
                    return false;
                }
            } catch (Exception e) {
                Logger.error(TAG,e.getMessage());
            }
        }
        return false;
    }

    private void processForwardAck(ActionDialect ad) {
        // Only code 200 forwards the data to notifyOnForwardedMessage; any other code is logged
        // and no listener is told.
        this.pulling = false;
        try {
            JSONObject state = ad.getParamAsJSON("state");
            int code = state.getInt("code");

            if (code == 200) {
                JSONObject data = ad.getParamAsJSON("data");
                Logger.info(TAG, "processForwardAck===>" + data);
                this.notifyOnForwardedMessage(data);
            }
            else {
                Logger.error(TAG, "processFrowardAck:" + code);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 处理历史消息查询确认
     * @param dialect
     */
    private void processHistoryAck(ActionDialect dialect){
        // Requires "conversation", "timestamp" and "max" next to "messages". When one is missing,
        // the catch is reached, the listener is not called and it stays registered.
        List<MessageEntity> histories = new ArrayList<MessageEntity>();
        try {
            JSONObject data = dialect.getParamAsJSON("data");
            if (data.has("messages")) {
                JSONArray array = data.getJSONArray("messages");
                String conversation = data.getString("conversation");
                long timestamp = data.getLong("timestamp");
                int max = data.getInt("max");

                for (int i = 0, size = array.length(); i < size; ++i) {
                    MessageEntity message = toMessageEntity(array.getJSONObject(i));
                    if (null == message) {
                        Logger.error(TAG, "ConvertMessageEntity Message Null");
                        continue;
                    }
                    this.trackFileMessage(message);

                    // History entries are stored as Succeed and tracked like pulled messages, so
                    // their files become pending transfers.
                    message.setStatus(MessageStatus.Succeed);
                    saveMessage(message);

                    histories.add(message);
                }

                if (null != historyListener) {
                    historyListener.onHistory(conversation, timestamp, max, histories);
                    // The listener is cleared after one answer, so each queryHistory call gets at
                    // most one callback.
                    historyListener = null;
                }
            }
            else {
                Logger.error(TAG, "No Message");
            }
        } catch (JSONException e) {
            Logger.info(TAG,e.getMessage());
        }
    }

    /**
     * 处理删除响应通知
     * @param dialect
     */
    private void processDeleteAck(ActionDialect dialect){
        // The delete reply is only logged; the local row was already removed by deleteMessage.
        try {
            JSONObject state = dialect.getParamAsJSON("state");
            Logger.info(TAG,"processDeleteAck:"+state.toString());
        } catch (JSONException e) {
            Logger.error(TAG,e.getMessage());
        }
    }

    /**
     * A missing code becomes -1 and takes the failure branch. On failure, a missing "desc" throws
     * into the catch and the callback stays registered.
     */
    private void processSearchAck(ActionDialect dialect) {
        try {
            JSONObject state = dialect.getParamAsJSON("state");
            int code = state.has("code") ? state.getInt("code") : -1;
            if (code == 200) {
                JSONObject message = dialect.getParamAsJSON("data");
                MessageEntity messageEntity = toMessageEntity(message);

                this.trackFileMessage(messageEntity);
                messageEntity.setStatus(MessageStatus.Succeed);
                saveMessage(messageEntity);

                if (null != queryCallback) {
                    queryCallback.onSucceed(messageEntity);
                    queryCallback = null;
                }
            }
            else {
                if (null != queryCallback) {
                    queryCallback.onFailed(new CubeError(code, "" + state.getString("desc")));
                    queryCallback = null;
                }
            }
        } catch (JSONException e) {
            Logger.info(TAG,e.getMessage());
        }
    }

    /**
     * 发送历史消息拉取请求
     * @param sender
     * @param from
     * @param max
     * @return
     */
    @Override
    public boolean queryHistory(String sender, long from, int max, MessageHistoryListener listener){
        // Connected: max is clamped to [1, 20] (0 becomes 1, 50 becomes 20), a null sender means
        // this account's own conversation, and the listener is stored before sending. The return
        // value reflects the connection check, not the talk() result.
        boolean success = false;

        final TalkService talkService = TalkService.getInstance();

        if (talkService.isCalled("CubeMessaging")) {
            if (max <= 0) {
                max = 1;
            }
            else if (max > 20) {
                max = 20;
            }

            if (sender == null) {
                sender = CubeEngine.getInstance().getSession().getCubeId();
            }

            this.historyListener = listener;

            ActionDialect ad = new ActionDialect();
            ad.setAction("history");
            JSONObject data = new JSONObject();
            try {
                data.put("conversation",sender);
                data.put("timestamp",from);
                data.put("max",max);

            } catch (JSONException e) {
                Logger.info(TAG,e.getMessage());
            }

            ad.appendParam("data",data);
            talkService.talk("CubeMessaging", ad);
            success = true;
        }
        else {
            CubeEngine.getInstance().resume();
            Logger.info(TAG,"queryHistory Fail");
            success = false;
        }

        return success;
    }

    /**
     * query local history messages
     * @param receiver : cubeId of a user or id of a group
     * @param sendTimestamp : send timestamp of the first message, count upwards.
     * @param count : max requesting count of history, [1, 20]
     * @param listener : listener
     */
    @Override
    public boolean queryLocalHistory(String receiver, long sendTimestamp, int count, MessageHistoryListener listener) {
        // The count is clamped to [1, 20] before the null check. The listener is called
        // synchronously with the stored rows ordered by send time, and the method returns true
        // even when no rows match.
        if (count <= 0) {
            count = 1;
        } else if (count > 20) {
            count = 20;
        }

        if (receiver == null) {
            return false;
        }

        List list = this.database.queryBuilder(Message.class)
                .where("sendTimestamp", ">", sendTimestamp).and("sender", "=", receiver).or("receiver", "=", receiver).or("groupId", "=", receiver).limit(count).orderBy("sendTimestamp").list();
        List<MessageEntity> entityList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            Iterator<Message> iterator = list.iterator();
            while (iterator.hasNext()) {
                entityList.add(iterator.next().getMessageEntity());
            }
        }

        if (listener != null) {
            listener.onHistory(receiver, sendTimestamp, count, entityList);
        }

        return true;
    }

    @Override
    public boolean queryMessage(long serialNumber, CubeCallback<MessageEntity> callback) {
        // A local hit answers synchronously and returns true without contacting the server.
        // Otherwise the callback waits in queryCallback for processSearchAck, replacing any
        // earlier waiting callback.
        Message message = this.database.findById(Message.class, serialNumber);
        if (null != message) {
            if (null != callback) {
                callback.onSucceed(message.getMessageEntity());
            }
            return true;
        }

        this.queryCallback = callback;

        ActionDialect ad = new ActionDialect();
        ad.setAction("search-msg");

        JSONObject data = new JSONObject();
        try {
            data.put("sn", serialNumber);
        } catch (JSONException e) {
            Logger.error(TAG, "accept:" + e.getMessage());
        }

        ad.appendParam("data", data);
        if(TalkService.getInstance().talk("CubeMessaging", ad)){
            return true;
        }
        else{
            CubeEngine.getInstance().resume();
            return false;
        }
    }

    /**
     * 保存消息到本地数据库。
     * @param msgObject
     */
    @Override
    public boolean saveMessage(MessageEntity msgObject) {
        // Messages without a positive serial are refused. The serial is the record key used by
        // every findById in this class. The status code is stored alongside the message.
        if (null == msgObject || msgObject.getSerialNumber() <= 0) {
            return false;
        }

        database.save(new Message(msgObject, msgObject.getStatus().getStatusCode()));

        return true;
    }

    @Override
    public boolean deleteLocalMessageByCubeId(String cubeId) {
        // Removes local messages whose receiver or group id equals cubeId; messages where cubeId
        // is only the sender do not match this condition.
        if (null == cubeId) {
            return false;
        }

        final Condition condition = Condition.create();
        condition.and("receiver", "=", cubeId)
                .or("groupId", "=", cubeId);

        this.database.delete(Message.class, condition);

        return true;
    }

    /**
     * 发送回执
     * @param message_id
     * @return
     */
    @Override
    public boolean receiptMessage(long message_id) {
        // A receipt is sent only for a message found locally; an unknown serial returns false
        // without contacting the server.
        Message message = database.findById(Message.class, message_id);
        if (null == message) {
            return false;
        }

        ActionDialect ad = new ActionDialect();
        ad.setAction("receipt");

        JSONObject data = new JSONObject();
        try {
            data.put("sn", message_id);
        } catch (JSONException e) {
            Logger.error(TAG, "accept:" + e.getMessage());
        }

        ad.appendParam("data", data);

        if(TalkService.getInstance().talk("CubeMessaging", ad)){
            return true;
        }
        else{
            CubeEngine.getInstance().resume();
            return false;
        }
    }

    /**
     * 发送转发消息请求
     * @param receivers
     * @param serialNumberList 被转发消息的序列号
     * @return
     */
    @Override
    public boolean forwardMessage(List<String> receivers, long serialNumberList){
        // The forward is stamped with the current time as its send timestamp.
        return sendForward(receivers, serialNumberList, System.currentTimeMillis());
    }

    /**
     * 获取正在执行的监听器集合。
     * @return
     */
    public List<MessageListener> getListeners() {
        // Returns the live field, so checkPendingMessages sees the same listeners that
        // notifications use.
        return this.listeners;
    }

    /**
     * 解析消息字符串。
     * @param messageString
     * @return
     */
    @Override
    public MessageEntity parseMessage(String messageString){
        // A null string or invalid JSON gives null. A parsed file message is also tracked as a
        // pending transfer.
        Logger.info(TAG,"parseMessage:"+messageString);
        if (messageString != null) {
            try {
                MessageEntity entity = toMessageEntity(new JSONObject(messageString));
                if(entity!= null) {
                    this.trackFileMessage(entity);
                }
                return entity;
            } catch (JSONException e) {
                Logger.info(TAG,"parseMessage error:"+e.getMessage());
            }
        }
        return null;
    }

    public boolean isStarted() {
        return this.started;
    }

    /**
     * Runs on a pool thread while pendingMessages is not empty. It reads the clock continuously
     * and calls checkPendingMessages once more than checkInterval milliseconds have passed since
     * the last pass.
     */
    class PendingChecker implements Runnable{

        private PendingChecker(){}

        @Override
        public void run() {
            // The flag is raised here as well as in queueMessage, and it is cleared on exit so
            // that the next queued message starts a new checker.
            checking = true;
            while(pendingMessages.size()>0){
                long current= System.currentTimeMillis();
                if(current-lastCheckTime>checkInterval){
                    lastCheckTime=current;
                    checkPendingMessages();
                }
            }
            checking = false;
        }
    }

    /**
     * One pass over the pending messages under the lock. File messages are checked for
     * cancellation, or their upload progress is fetched. Plain messages are dropped once
     * acknowledged or failed after sendTimeout.
     */
    private void checkPendingMessages(){
        synchronized (lock) {
            Iterator<Map.Entry<Long, MessageEntity>> iterator = pendingMessages.entrySet().iterator();
            while (iterator.hasNext()) {
                final MessageEntity msg = iterator.next().getValue();
                if(msg instanceof FileMessage) {
                    // A serial registered with ModernFileTransfer by cancelMessage is removed and
                    // reported through onMessageCanceled instead of being polled.
                    if (ModernFileTransfer.getInstance().hasEntity(msg.getSerialNumber())) {//判断msg是否是在取消上传得那一批
                        MessageService service = CubeEngine.getInstance().getMessageService();
                        final List<MessageListener> cancelListeners = ((MessageServiceImpl) service).getListeners();
                        iterator.remove();
                        if (null != cancelListeners && cancelListeners.size() > 0) {
                            MainThreadHandler.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int j = 0; j < cancelListeners.size(); j++) {
                                        MessageListener listener = cancelListeners.get(j);
                                        listener.onMessageCanceled(msg);
                                    }
                                }
                            });
                        }
                    }else {
                        HttpRequest request = new HttpRequest(uploadProgressUrl, HttpRequest.METHOD_POST);

                        // The tracker joins the sender and receiver cube ids with a comma, so "a"
                        // to "b" gives "a,b".
                        request.addParam("tracker", msg.getSender().getCubeId() + "," + msg.getReceiver().getCubeId());
                        request.addParam("sn", String.valueOf(msg.getSerialNumber()));
                        HttpResponse response = HttpHelper.execute(request);
                        if (null != response) {
                            if (response.getResponseCode() == 200) {
                                Logger.info(TAG, "uploadMessage:response:" + ((FileMessage) msg).getFileName());
                                handleUploadResponse(response.getContent(), msg.getSerialNumber(), iterator);
                            } else {
                                Logger.info(TAG, "response_code:" + response.getResponseCode());
                            }
                        } else {
                            Logger.info(TAG, "uploadMessage:response:null");
                            // A null response removes the entry without notifying any listener.
                            iterator.remove();
                        }
                    }

                }else{
                    // An acknowledged message is removed along with its serial. The break ends
                    // this pass, so the remaining entries wait for the next pass.
                    if(cancelledSerials.contains(msg.getSerialNumber())){
                        iterator.remove();
                        // Long.valueOf selects remove(Object); a plain long argument would be
                        // taken as a list index.
                        cancelledSerials.remove(Long.valueOf(msg.getSerialNumber()));
                        break;
                    }
                    // The timeout counts from the message's send timestamp. Sent at 10000 and
                    // checked at 28001 gives 18001, which is over 18000, so the message fails.
                    if(System.currentTimeMillis()-msg.getSendTimestamp()>sendTimeout) {
                        iterator.remove();
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int j = 0; j < listeners.size(); ++j) {
                                    MessageListener listener = listeners.get(j);
                                    listener.onMessageFailed(msg, new CubeError(CubeErrorCode.MessageTimeout.getCode(), "MessageTimeout"));
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Queues the message and starts a drainer when none is running. It then records the message as
     * pending and starts a checker when none is running. lastCheckTime is reset first, so the
     * first pass comes one interval after queueing. Always returns true.
     */
    public boolean queueMessage(MessageEntity message){
        sendQueue.offer(message);
        if(!queueRunning){
            ThreadPoolManager.executeInThreadPool(new QueueDrainer());
        }

        synchronized (lock) {
            pendingMessages.put(message.getSerialNumber(),message);
        }

        if(!checking) {
            checking = true;
            lastCheckTime = System.currentTimeMillis();
            ThreadPoolManager.execute(new PendingChecker());
        }
        return true;
    }

    /**
     * Pushes queued messages in FIFO order until the queue is empty, then clears queueRunning so
     * the next queueMessage starts a new drainer.
     */
    class QueueDrainer implements Runnable{

        protected QueueDrainer(){}

        @Override
        public void run() {
            queueRunning = true;
            while(!sendQueue.isEmpty()){
                MessageEntity message = sendQueue.poll();
                pushMessage(message);
            }
            queueRunning = false;
        }
    }

    @Override
    public boolean cancelMessage(long serialNumber) {
        // Loads the stored record by serial. When it has an entity, that entity is registered with
        // ModernFileTransfer, the local row is deleted and the method returns true; otherwise it
        // returns false.
        Message message = database.findById(Message.class, serialNumber);
        MessageEntity messageEntity = message.getMessageEntity();
        if (messageEntity != null) {
            // Registering with ModernFileTransfer is what makes the checker report
            // onMessageCanceled for this serial.
            ModernFileTransfer.getInstance().putEntity(messageEntity);
            database.deleteById(Message.class, message.getSn());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean rejectMessage(long l) {
        // Returns true without sending any request or changing local state.
        return true;
    }

}
