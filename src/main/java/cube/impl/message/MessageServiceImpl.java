/*
 * Implements the messaging service over a cellcloud talk connection tagged "CubeMessaging".
 * Outgoing calls (register, sendMessage, acceptMessage, rejectMessage, queryMessageHistory and
 * unregister) build ActionDialect primitives and send them with TalkService.talk. The server's
 * replies arrive in dialogue, which picks a process* handler by action name. Sent messages wait in
 * sendMsgCache under their send timestamp until push-ack settles them; under transport protocol 1,
 * accepted file messages wait in acceptMsgCache until accept-ack supplies their URL. Incoming file
 * messages are kept per sender in pendingSenderFileMessages, and start must run first because it
 * creates that map and the file dispatcher.
 */
package cube.impl.message;

import android.content.Context;

import cube.core.ConnectionChangeListener;
import cube.service.CubeErrorCode;
import cube.service.Version;
import cube.service.message.CustomMessage;
import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.MessageEntity;
import cube.service.message.MessageHistoryListener;
import cube.service.message.MessageListener;
import cube.service.message.MessageService;
import cube.service.message.MessageStatus;
import cube.service.message.MessageType;
import cube.service.message.Receiver;
import cube.service.message.Sender;
import cube.service.message.TextMessage;
import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;
import cube.utils.CubePreferences;
import cube.utils.Log;
import cube.utils.UIHandler;
import cube.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
public class MessageServiceImpl implements ConnectionChangeListener, MessageService, TalkListener {

	/**
	 * Notified of received, sent and failed messages; the list is iterated inside runnables posted
	 * to the UI thread, while its size is checked on the calling thread.
	 */
	List<MessageListener> messageListeners = new ArrayList<MessageListener>();
	/**
	 * One-shot listener for the next history-ack; processHistoryAck clears it after one call, so a
	 * second query made before the reply replaces the first listener.
	 */
	private MessageHistoryListener messageHistoryListener = null;

	/**
	 * Runs file uploads and downloads; it is created in start and set to null in stop, so the file
	 * send and accept paths rely on start having run.
	 */
	private FileMessageDispatcher dispatcher = null;

	/**
	 * Kept by register so that contacted and onTimeTick can log in again; sendMessage and
	 * queryMessageHistory treat a null name as "register never called".
	 */
	private String name = null;
	private String displayName = null;
	private String password = null;
	
	/**
	 * Becomes true only on a login-ack with code 200; logout-ack, failed, quitted, stop and
	 * unregister all reset it to false.
	 */
	private boolean registered = false;
	/**
	 * Set when a notify triggers a pull; pull-ack, push-ack and history-ack clear it.
	 */
	protected boolean notified = false;

	/// 待接收的消息文件
	private ConcurrentHashMap<String, Vector<FileMessage>> pendingSenderFileMessages;

	// 消息发送缓存。键为消息的发送时间戳。
	private HashMap<Long, MessageEntity> sendMsgCache = null;
	// 消息接收缓存。键为消息的发送时间戳。仅在传输协议为 1 时使用。
	private HashMap<Long, FileMessage> acceptMsgCache = null;

	/**
	 * Only the two caches are built here; the pending map and the dispatcher are left to start.
	 */
	public MessageServiceImpl() {
		super();

		if (null == sendMsgCache) {
			sendMsgCache = new HashMap<Long, MessageEntity>();
		}

		if (null == acceptMsgCache) {
			acceptMsgCache = new HashMap<Long, FileMessage>();
		}
	}

	/**
	 * Only acts under transport protocol 1. It finds the accepted message by time.send, copies the
	 * server file URL onto it (plus thumbUrl for image and video clips) and hands it to the
	 * dispatcher for download. For example, after accepting a message with send timestamp 1000, an
	 * ack with code 200 and time.send 1000 removes that entry and starts the download. A non-200
	 * state leaves the entry cached.
	 */
	private void processAcceptAck(ActionDialect action) {
		if (CubePreferences.getTransportProtocol() == 1) {
			try {
				JSONObject json = action.getParamAsJSON("message");
				JSONObject state = action.getParamAsJSON("state");
				if (state.getInt("code") != 200) {
					return;
				}
				JSONObject timeJson = json.getJSONObject("time");
				long timestamp = timeJson.getLong("send");
				// remove both looks up and discards the entry, so a repeated ack for the same
				// timestamp finds nothing and starts no second download.
				FileMessage entity = acceptMsgCache.remove(timestamp);
				if (null != entity) {
					JSONObject file = json.getJSONObject("file");
					String url = file.getString("url");
					if (entity.getType() == MessageType.Image) {
						String thumbUrl = file.getString("thumbUrl");
						((ImageMessage)entity).setThumbUrl(thumbUrl);
					}
					if (entity.getType() == MessageType.VideoClip) {
						String thumbUrl = file.getString("thumbUrl");
						((VideoClipMessage)entity).setThumbUrl(thumbUrl);
					}

					entity.setUrl(url);
					dispatcher.dispatchDownloadFile(entity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts one page of history entries and hands them, with the paging fields from the reply,
	 * to the waiting history listener. Text and custom messages pass through as they are. File
	 * messages get a matching local file attached and are also added to their sender's pending
	 * list. Entries that fail to convert are skipped.
	 */
	private void processHistoryAck(ActionDialect action) {
		notified = false;
		List<MessageEntity> entities = new ArrayList<MessageEntity>();
		try {
			JSONObject data = action.getParamAsJSON("data");
			JSONArray array = data.getJSONArray("messages");
			String contact = data.getString("name");
			int total = data.getInt("total");
			int page = data.getInt("page");
			int once = data.getInt("once");
			long begin = data.getLong("begin");
			long end = data.getLong("end");

			int size = array.length();
			for (int i = 0; i < size; ++i) {
				JSONObject json = array.getJSONObject(i);
				MessageEntity entity = this.convertMessageEntity(json);
				if (null == entity) {
					continue;
				}
				// History entries have already been delivered, so each one is marked SUCCESS
				// before it reaches the listener.
				entity.setStatus(MessageStatus.SUCCESS);

				if (entity.getType() == MessageType.Text || entity.getType() == MessageType.Custom) {
					// 文本消息或自定义消息
					entities.add(entity);
				}
				else if (Utils.isFileMessage(entity.getType())) {
					FileMessage fileMsg = (FileMessage) entity;
					File file = FileTransferUtils.findFile(fileMsg.getType(), fileMsg.getFileName());
					// A local file counts only when its byte length equals the reported size; a
					// 500-byte file for a 1000-byte message stays unattached.
					if (null != file && file.length() == fileMsg.getFileSize()) {
						fileMsg.setFile(file);
					}

					String senderCubeId = entity.getSender().getCubeId();
					Vector<FileMessage> pendingList = pendingSenderFileMessages.get(senderCubeId);
					if (null == pendingList) {
						pendingList = new Vector<FileMessage>();
						pendingList.add(fileMsg);
						pendingSenderFileMessages.put(senderCubeId, pendingList);
					}
					else {
						pendingList.add(fileMsg);
					}

					entities.add(fileMsg);
				}
				else {
					Log.i("Unknown message type");
				}
			}

			// The listener is cleared after this one call, so any later history-ack without a new
			// query is dropped.
			if (null != this.messageHistoryListener) {
				this.messageHistoryListener.onHistory(begin, end, contact, total, page, once, entities);
				this.messageHistoryListener = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a non-200 code, every listener gets onFailed with a null message and the converted error
	 * code, and registered is left unchanged.
	 */
	private void processLoginAck(ActionDialect action) {
		try {
			JSONObject state = action.getParamAsJSON("state");
			int code = state.getInt("code");
			Log.i("fldy", "message:register:" + code);

			if (code != 200) {
				if (this.messageListeners.size() > 0) {
					for (MessageListener listener : this.messageListeners) {
						listener.onFailed(null, CubeErrorCode.convertErrorCode(code));
					}
				}
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.registered = true;
	}

	private void processLogoutAck(ActionDialect action) {
		Log.i("Process logout-ack");

		this.registered = false;
	}

	private void processNotify(ActionDialect action) {
		// 收到了提示，然后发送 PULL
		this.notified = true;

		// A notify carries no messages itself; the reply is a pull stamped with the current time,
		// and its pull-ack delivers the messages.
		ActionDialect pull = new ActionDialect();
		pull.setAction("pull");
		pull.appendParam("time", System.currentTimeMillis());
		TalkService.getInstance().talk("CubeMessaging", pull);
	}

	/**
	 * 处理消息有效信令。
	 */
	private void processPullAck(ActionDialect action) {
		// Each pulled message is converted. Text and custom messages go straight to onReceived.
		// File messages first get any matching local file and join their sender's pending list, so
		// that getPendingFileMessages and rejectMessage can find them. Entries that fail to
		// convert are skipped.
		notified = false;

		try {
			JSONObject data = action.getParamAsJSON("data");
			JSONArray array = data.getJSONArray("messages");
			int size = array.length();

			for (int i = 0; i < size; ++i) {
				JSONObject json = array.getJSONObject(i);
				// Declared final so the posted runnable can capture it; each message gets its own
				// runnable and its own UI-thread delivery.
				final MessageEntity entity = this.convertMessageEntity(json);
				if (null == entity) {
					continue;
				}

				if (entity.getType() == MessageType.Text || entity.getType() == MessageType.Custom) {
					// 文本消息或自定义消息
					if (this.messageListeners.size() > 0) {
						UIHandler.runOnUiThreadAsync(new Runnable() {
							@Override
							public void run() {
								for (MessageListener listener : messageListeners) {
									listener.onReceived(entity);
								}
							}
						});
					}
				}
				else if (Utils.isFileMessage(entity.getType())) {
					final FileMessage fileMsg = (FileMessage) entity;

					File file = FileTransferUtils.findFile(fileMsg.getType(), fileMsg.getFileName());
					if (null != file && file.length() == fileMsg.getFileSize()) {
						fileMsg.setFile(file);
					}

					// Pending lists are keyed by the sender's cube id; the first file message from
					// a sender creates that sender's list.
					String senderCubeId = entity.getSender().getCubeId();
					Vector<FileMessage> pendingList = pendingSenderFileMessages.get(senderCubeId);
					if (null == pendingList) {
						pendingList = new Vector<FileMessage>();
						pendingList.add(fileMsg);
						pendingSenderFileMessages.put(senderCubeId, pendingList);
					}
					else {
						pendingList.add(fileMsg);
					}

					if (this.messageListeners.size() > 0) {
						// 异步触发事件到 UI 线程
						UIHandler.runOnUiThreadAsync(new Runnable() {
							@Override
							public void run() {
								for (MessageListener listener : messageListeners) {
									listener.onReceived(fileMsg);
								}
							}
						});
					}
				}
				else {
					Log.w("Unknown message type");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the sent message by time.send, or by key 0 when that field is missing. On code 200,
	 * the server's time.timestamp and sn are copied onto the message before onSent; any other code
	 * becomes onFailed with the converted code. In both cases the cache entry is removed. When no
	 * cached entry matches, listeners get onFailed with Declined. Synchronized with sendMessage so
	 * cache inserts and removals cannot interleave.
	 */
	private synchronized void processPushAck(ActionDialect action) {
		notified = false;

		try {
			JSONObject state = action.getParamAsJSON("state");
			int code = state.getInt("code");
			JSONObject messageJson = action.getParamAsJSON("data");
			JSONObject time = messageJson.getJSONObject("time");
			long timestamp = 0;
			long ts = 0;
			int sn = messageJson.has("sn") ? messageJson.getInt("sn") : 0;

			if (time.has("send")) {
				timestamp = time.getLong("send");
			}
			if (time.has("timestamp")) {
				ts = time.getLong("timestamp");
			}

			final MessageEntity entity = this.sendMsgCache.get(timestamp);
			if (null == entity) {
				if (this.messageListeners.size() > 0) {
					// 异步触发事件到 UI 线程
					UIHandler.runOnUiThreadAsync(new Runnable() {
						@Override
						public void run() {
							for (MessageListener listener : messageListeners) {
								listener.onFailed(entity, CubeErrorCode.Declined);
							}
						}
					});
				}
			}
			else {
				if (code == 200) {
					entity.setTimestamp(ts);
					entity.resetSerialNumber(sn);
					if (this.messageListeners.size() > 0) {
						// 异步触发事件到 UI 线程
						UIHandler.runOnUiThreadAsync(new Runnable() {
							@Override
							public void run() {
								for (MessageListener listener : messageListeners) {
									listener.onSent(entity);
								}
							}
						});
					}

					this.sendMsgCache.remove(timestamp);
				}
				else {
					if (this.messageListeners.size() > 0) {
						// 异步触发事件到 UI 线程
						final int finalCode = code;
						UIHandler.runOnUiThreadAsync(new Runnable() {
							@Override
							public void run() {
								for (MessageListener listener : messageListeners) {
									listener.onFailed(entity, CubeErrorCode.convertErrorCode(finalCode));
								}
							}
						});
					}

					this.sendMsgCache.remove(timestamp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void processRejectAck(ActionDialect action) {

	}

	/**
	 * Marks the message INPROGRESS and sends an accept. If talk succeeds under protocol 1, the
	 * message is cached by send timestamp and the download waits for accept-ack to supply the URL.
	 * Under protocol 0 the download starts at once. Returns false only when talk fails; in that
	 * case nothing is cached or dispatched, but the status stays INPROGRESS.
	 */
	@Override
	public boolean acceptMessage(FileMessage message) {
		if (CubePreferences.getTransportProtocol() == 1) {
			message.setUrl(true);
		}
		message.setStatus(MessageStatus.INPROGRESS);

		boolean result = true;

		// 调用接口
		ActionDialect action = new ActionDialect();
		action.setAction("accept");
		action.appendParam("message", message.toJSON());

		if (TalkService.getInstance().talk("CubeMessaging", action)) {
			if (CubePreferences.getTransportProtocol() == 1) {
				this.acceptMsgCache.put(message.getSendTimestamp(), message);
			}
			else if (CubePreferences.getTransportProtocol() == 0) {
				// 立即执行下载任务
				dispatcher.dispatchDownloadFile(message);
			}
		}
		else {
			result = false;
		}

		return result;
	}

	@Override
	public void addMessageListener(MessageListener listener) {
		this.messageListeners.add(listener);
	}

	@Override
	public void contacted(String tag, String address) {
		// Whenever the CubeMessaging connection is established and credentials are stored, login
		// is re-sent if not yet registered.
		if (tag.equals("CubeMessaging")) {
			if (!registered && name != null && password != null) {
				this.register(name, password, displayName);
			}
		}
	}

	/**
	 * Only text, custom and file messages become a push primitive, with the entity's JSON under
	 * "data"; any other entity yields null.
	 */
	protected ActionDialect convertDialect(MessageEntity entity) {
		ActionDialect result = null;

		if (entity instanceof TextMessage || entity instanceof CustomMessage
				|| Utils.isFileMessage(entity.getType())) {
			result = new ActionDialect();
			result.setAction("push");
			result.appendParam("data", entity.toJSON());
		}
		return result;
	}

	/**
	 * The from, to, time and type fields are required; sn, group and the time fields are optional,
	 * and a missing sn or timestamp becomes 0. A missing display name falls back to the name, so
	 * from {"name":"a"} gives Sender("a","a"). Returns null on a JSONException or on a type that
	 * is not text, custom or a file type.
	 */
	protected MessageEntity convertMessageEntity(JSONObject json) {
		try {
			JSONObject from = json.getJSONObject("from");
			JSONObject to = json.getJSONObject("to");
			JSONObject time = json.getJSONObject("time");
			int sn = json.has("sn") ? json.getInt("sn") : 0;

			Sender sender = new Sender(from.getString("name"),
					from.has("displayName") ? from.getString("displayName") : from.getString("name"));
			Receiver receiver = new Receiver(to.getString("name"),
					to.has("displayName") ? to.getString("displayName") : to.getString("name"));
			String group = json.has("group") ? json.getString("group") : null;
			long sendTimestamp = time.has("send") ? time.getLong("send") : 0;
			long receiveTimestamp = time.has("receive") ? time.getLong("receive") : 0;
			long timestamp = time.has("timestamp") ? time.getLong("timestamp") : 0;

			MessageType type = MessageType.parse(json.getString("type"));

			if (type == MessageType.Text) {
				// 文本消息
				String content = json.getString("content");
				TextMessage entity = new TextMessage();
				entity.setContent(content);
				entity.setSender(sender);
				entity.setReceiver(receiver);
				entity.setSendTimestamp(sendTimestamp);
				entity.setReceiveTimestamp(receiveTimestamp);
				// An empty group string is treated as no group, and setGroupId is skipped.
				if (null != group && !"".equals(group)) {
					entity.setGroupId(group);
				}
				entity.setTimestamp(timestamp);
				entity.resetSerialNumber(sn);
				return entity;
			}
			else if (type == MessageType.Custom) {
				// 自定义消息
				CustomMessage custom = new CustomMessage(receiver, sender);

				// The header object is required and every value is copied as a string; body is
				// optional. Unlike text and file messages, the group here is set even when it is
				// null or empty.
				JSONObject header = json.getJSONObject("header");
				Iterator<String> itr = header.keys();
				while (itr.hasNext()) {
					String key = itr.next().toString();
					custom.setHeader(key, header.getString(key));
				}

				if (json.has("body")) {
					String body = json.getString("body");
					custom.setBody(body);
				}

				custom.setGroupId(group);
				custom.setTimestamp(timestamp);
				custom.resetSerialNumber(sn);
				return custom;
			}
			else if (Utils.isFileMessage(type)) {
				JSONObject fileJson = json.getJSONObject("file");
				String name = fileJson.getString("name");
				long size = fileJson.getLong("size");
				long modified = fileJson.getLong("modified");

				FileMessage fileMsg = null;

				// Width, height and duration default to 0 when absent; file types other than
				// image, voice clip and video clip become a plain FileMessage.
				if (type == MessageType.Image) {
					ImageMessage imageMsg = new ImageMessage(null, receiver, sender);
					imageMsg.setImageSize((fileJson.has("width")) ? fileJson.getInt("width") : 0,
							(fileJson.has("height")) ? fileJson.getInt("height") : 0);
					fileMsg = imageMsg;
				}
				else if (type == MessageType.VoiceClip) {
					VoiceClipMessage voiceMsg = new VoiceClipMessage(null, receiver, sender);
					voiceMsg.setDuration((fileJson.has("duration")) ? fileJson.getInt("duration") : 0);
					fileMsg = voiceMsg;
				}
				else if (type == MessageType.VideoClip) {
					VideoClipMessage videoMsg = new VideoClipMessage(null, receiver, sender);
					videoMsg.setDuration((fileJson.has("duration")) ? fileJson.getInt("duration") : 0);
					videoMsg.setResolution((fileJson.has("width")) ? fileJson.getInt("width") : 0,
							(fileJson.has("height")) ? fileJson.getInt("height") : 0);
					fileMsg = videoMsg;
				}
				else {
					fileMsg = new FileMessage();
				}

				// presetInfo receives the name, size and modified time; the local file itself is
				// attached later by the callers when a matching one exists.
				fileMsg.presetInfo(name, size, modified);
				fileMsg.setSender(sender);
				fileMsg.setReceiver(receiver);
				fileMsg.setSendTimestamp(sendTimestamp);
				fileMsg.setReceiveTimestamp(receiveTimestamp);
				if (null != group && !"".equals(group)) {
					fileMsg.setGroupId(group);
				}
				fileMsg.setTimestamp(timestamp);
				fileMsg.resetSerialNumber(sn);

				return fileMsg;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void dialogue(String tag, Primitive primitive) {
		// Only ActionDialect primitives on the CubeMessaging tag are routed; query-ack is matched
		// but does nothing, and unknown actions are dropped.
		if (tag.equals("CubeMessaging")) {
			if (primitive.isDialectal()) {
				Dialect dialect = primitive.getDialect();
				if (dialect instanceof ActionDialect) {

					ActionDialect actionDlt = (ActionDialect)dialect;
					String action = actionDlt.getAction();
					Log.i("fldy", "===>ack:" + action);

					// notify
					if (action.equals("notify")) {
						processNotify(actionDlt);
					}
					// push-ack
					else if (action.equals("push-ack")) {
						processPushAck(actionDlt);
					}
					// pull-ack
					else if (action.equals("pull-ack")) {
						processPullAck(actionDlt);
					}
					// accept-ack
					else if (action.equals("accept-ack")) {
						processAcceptAck(actionDlt);
					}

					// history-ack
					else if (action.equals("history-ack")) {
						processHistoryAck(actionDlt);
					}

					// query-ack
					else if (action.equals("query-ack")) {

					}

					// login-ack
					else if (action.equals("login-ack")) {
						processLoginAck(actionDlt);
					}

					// logout-ack
					else if (action.equals("logout-ack")) {
						processLogoutAck(actionDlt);
					}

					// reject-ack
					else if (action.equals("reject-ack")) {
						processRejectAck(actionDlt);
					}
				}
			}
		}
	}

	@Override
	public void failed(String tag, TalkServiceFailure failure) {
		// Any talk failure, whatever its tag, drops the registered state, so the next onTimeTick
		// re-sends login while credentials are stored.
		this.registered = false;
	}

	@Override
	public List<FileMessage> getPendingFileMessages() {
		// Flattens every sender's pending list into a new list; order across senders follows the
		// map's iteration order.
		ArrayList<FileMessage> result = new ArrayList<FileMessage>();
		Iterator<Vector<FileMessage>> iter = this.pendingSenderFileMessages.values().iterator();
		while (iter.hasNext()) {
			Vector<FileMessage> fileMessages = iter.next();
			for (FileMessage fileMessage : fileMessages) {
				result.add(fileMessage);
			}
		}
		return result;
	}

	/**
	 * 当前数据是否已经登录到了服务器。
	 */
	public boolean hasRegistered() {
		return this.registered;
	}

	@Override
	public void onConnectionChange(boolean connected) {
		// Nothing
	}

	/**
	 * 定时发生。
	 */
	@Override
	public void onTimeTick(int time) {
		// Periodic retry: while not registered and credentials are stored, each tick calls
		// register, which sends login only if the connection is called.
		if (!registered && name != null && password != null) {
			this.register(name, password, displayName);
		}
	}

	/**
	 * Returns false without sending when not registered or not connected. once is clamped to
	 * 1..20, page to at least 1, and a null contact means the user's own name; for example, once
	 * 50 and page 0 are sent as 20 and 1. The result reflects only these checks, not whether talk
	 * succeeded.
	 */
	@Override
	public boolean queryMessageHistory(long begin, long end, String contact, int page, int once, MessageHistoryListener listener) {
		if (null == this.name || false == this.registered) {
			return false;
		}
		if (!TalkService.getInstance().isCalled("CubeMessaging")) {
			return false;
		}

		if (once <= 0) {
			once = 1;
		}
		if (once > 20) {
			once = 20;
		}
		if (page <= 0) {
			page = 1;
		}
		if (null == contact) {
			contact = this.name;
		}

		// Set before sending so the reply, whenever it arrives, finds its listener.
		this.messageHistoryListener = listener;

		ActionDialect action = new ActionDialect();
		action.setAction("history");

		JSONObject json = new JSONObject();
		try {
			json.put("begin", begin);
			json.put("end", end);
			json.put("name", contact);
			json.put("page", page);
			json.put("once", once);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		action.appendParam("data", json);

		TalkService.getInstance().talk("CubeMessaging", action);

		return true;
	}

	@Override
	public void quitted(String tag, String address) {
		// Leaving the connection clears registration and every pending file message from all
		// senders.
		if (tag.equals("CubeMessaging")) {
			this.registered = false;
			this.pendingSenderFileMessages.clear();
		}
	}

	/**
	 * Credentials are stored even when not connected, so contacted and onTimeTick can retry later.
	 * A null displayName is sent as the name. registered becomes true only when login-ack returns
	 * 200.
	 */
	public void register(String name, String password, final String displayName) {
		this.name = name;
		this.password = password;
		this.displayName = displayName;

		if (TalkService.getInstance().isCalled("CubeMessaging")) {
			ActionDialect action = new ActionDialect();
			action.setAction("login");

			JSONObject data = new JSONObject();
			try {
				data.put("name", this.name);
				data.put("password", this.password);
				if (null != displayName) {
					data.put("displayName", displayName);
				}
				else {
					data.put("displayName", this.name);
				}
				data.put("version", Version.getDescription());
				data.put("device", Utils.getDeviceInfo());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			action.appendParam("data", data);

			TalkService.getInstance().talk("CubeMessaging", action);
		}
		else {
			this.registered = false;
		}
	}

	@Override
	public boolean rejectMessage(FileMessage message) {
		// Returns false without sending anything when the sender has no pending list. Otherwise it
		// sends reject, removes the message, and drops the sender's list once it is empty.
		String senderCubeId = message.getSender().getCubeId();
		Vector<FileMessage> pendingList = pendingSenderFileMessages.get(senderCubeId);
		if (null == pendingList) {
			return false;
		}

		// 拒绝接收消息信令
		ActionDialect action = new ActionDialect();
		action.setAction("reject");
		action.appendParam("message", message.toJSON());
		TalkService.getInstance().talk("CubeMessaging", action);

		pendingList.remove(message);
		if (pendingList.isEmpty()) {
			pendingSenderFileMessages.remove(senderCubeId);
		}

		return true;
	}

	@Override
	public void removeMessageListener(MessageListener listener) {
		this.messageListeners.remove(listener);
	}

	@Override
	public synchronized boolean sendMessage(final MessageEntity entity) {
		// 检查是否已调用 register
		if (null == this.name) {
			return false;
		}

		// Both branches set the sender to the current identity, so a resent failed message carries
		// the current name and display name.
		if (entity.getStatus() == MessageStatus.FAIL) {
			entity.setSender(new Sender(this.name, this.displayName));
		}
		else {
			entity.setSender(new Sender(this.name, this.displayName));
		}

		if (!registered) {
			entity.setStatus(MessageStatus.FAIL);
			if (this.messageListeners.size() > 0) {
				// 异步触发事件到 UI 线程
				UIHandler.runOnUiThreadAsync(new Runnable() {
					@Override
					public void run() {
						for (MessageListener listener : messageListeners) {
							listener.onFailed(entity, CubeErrorCode.RequestTimeout);
						}
					}
				});
			}
			return false;
		}

		if (null == entity.getReceiver()) {
			entity.setStatus(MessageStatus.FAIL);
			if (this.messageListeners.size() > 0) {
				// 异步触发事件到 UI 线程
				UIHandler.runOnUiThreadAsync(new Runnable() {
					@Override
					public void run() {
						for (MessageListener listener : messageListeners) {
							listener.onFailed(entity, CubeErrorCode.NoReceiver);
						}
					}
				});
			}
			return false;
		}

		if (entity instanceof FileMessage) {
			FileMessage fileMessage = (FileMessage)entity;
			if (null == fileMessage.getFile() || !fileMessage.getFile().exists()) {
				entity.setStatus(MessageStatus.FAIL);
				if (this.messageListeners.size() > 0) {
					// 异步触发事件到 UI 线程
					UIHandler.runOnUiThreadAsync(new Runnable() {
						@Override
						public void run() {
							for (MessageListener listener : messageListeners) {
								listener.onFailed(entity, CubeErrorCode.ContentError);
							}
						}
					});
				}
				return false;
			}

			if (FileTransferUtils.checkOutOfLength(fileMessage.getFile())) {
				entity.setStatus(MessageStatus.FAIL);
				if (this.messageListeners.size() > 0) {
					// 异步触发事件到 UI 线程
					UIHandler.runOnUiThreadAsync(new Runnable() {
						@Override
						public void run() {
							for (MessageListener listener : messageListeners) {
								listener.onFailed(entity, CubeErrorCode.OutOfLimit);
							}
						}
					});
				}
				return false;
			}
		}

		if (!TalkService.getInstance().isCalled("CubeMessaging")) {
			entity.setStatus(MessageStatus.FAIL);
			if (this.messageListeners.size() > 0) {
				// 异步触发事件到 UI 线程
				UIHandler.runOnUiThreadAsync(new Runnable() {
					@Override
					public void run() {
						entity.setStatus(MessageStatus.FAIL);
						for (MessageListener listener : messageListeners) {
							listener.onFailed(entity, CubeErrorCode.NetworkNotReachable);
						}
					}
				});
			}
			return false;
		}

		// 转换消息实体为对话原语
		ActionDialect action = (ActionDialect) this.convertDialect(entity);

		boolean ret = TalkService.getInstance().talk("CubeMessaging", action);
		if (ret) {
			entity.setStatus(MessageStatus.INPROGRESS);
			// processPushAck finds this entity by the time.send value in the reply, so the key
			// must be the send timestamp.
			this.sendMsgCache.put(entity.getSendTimestamp(), entity);
		}
		else {
			entity.setStatus(MessageStatus.FAIL);
			return false;
		}

		// 判断是否是文件消息
		if (Utils.isFileMessage(entity.getType())) {
			// 文件消息
			FileTransferUtils.addTask();

			final FileMessage message = (FileMessage) entity;
			// An upload starts only after talk has accepted the push; if talk fails, the method
			// returns before this point.
			dispatcher.dispatchUploadFile(message);
		}

		return true;
	}

	public void start(Context context) {
		// 初始化调度器
		if (null == dispatcher) {
			dispatcher = new FileMessageAgent();
		}

		// 初始化待接收表
		if (null == this.pendingSenderFileMessages) {
			this.pendingSenderFileMessages = new ConcurrentHashMap<String, Vector<FileMessage>>();
		}

		// 注册会话事件监听器
		TalkService.getInstance().addListener(this);
	}

	public void stop() {
		// 移除会话侦听器
		TalkService.getInstance().removeListener(this);

		if (null != this.pendingSenderFileMessages) {
			this.pendingSenderFileMessages.clear();
		}
		if (null != dispatcher) {
			dispatcher = null;
		}

		this.notified = false;
		this.registered = false;
	}

	public void unregister() {
		// logout is sent only when connected, but registered and the credentials are always
		// cleared locally. This stops the automatic re-login in contacted and onTimeTick.
		if (TalkService.getInstance().isCalled("CubeMessaging")) {
			ActionDialect action = new ActionDialect();
			action.setAction("logout");

			JSONObject data = new JSONObject();
			try {
				data.put("name", this.name);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			action.appendParam("data", data);

			TalkService.getInstance().talk("CubeMessaging", action);
		}

		this.registered = false;
		this.name = null;
		this.password = null;
	}
}
