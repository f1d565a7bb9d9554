/*
 * Runs HTTP file uploads and downloads in a thread pool, with at most maxUploading or
 * maxDownloading active at once. upload and download fill two queues, and each queue has one
 * dispatcher thread. The dispatcher hands each message to a pooled task that calls
 * HttpFileTransfer with this singleton and decrements the active count when the call returns. A
 * message whose serial number was recorded with putEntity is skipped and reported to listeners as
 * canceled instead. As a call listener, the class lowers both limits to 1 while a call is
 * connected and restores them to 3 when the call ends or fails.
 */
package cube.core;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.Session;
import cube.service.call.CallAction;
import cube.service.message.FileMessage;
import cube.service.message.FileMessageStatus;
import cube.service.message.MessageEntity;
import cube.service.message.MessageListener;

import java.util.HashMap;
import java.util.List;

public class ModernFileTransfer extends CallListenerAdapter implements FileTransfer {
	private static final String LOG_TAG = "fldyhttpfile";
	private static volatile ModernFileTransfer instance = null;

	/**
	 * Shared limits changed by throttle and unthrottle. Lowering them does not stop tasks already
	 * running; it only holds back new ones.
	 */
	private static int maxUploading = 3;
	private static int maxDownloading = 3;

	private boolean uploadRunning = false;
	private boolean downloadRunning = false;
	private int uploadingCount = 0;
	private int downloadingCount = 0;

	private HashMap<Long,MessageEntity> entities = new HashMap<Long,MessageEntity>();

	private MessageQueue uploadQueue = new MessageQueue();
	private MessageQueue downloadQueue = new MessageQueue();

	class UploadLoop implements Runnable {
		protected UploadLoop() {
		}

		public void run() {
			while (!uploadQueue.isEmpty()) {
				// At the limit nothing is taken from the queue, and the loop goes round and checks
				// again.
				if (uploadingCount < maxUploading) {
					Logger.info("fldy","u count:"+uploadingCount);
					final FileMessage message = (FileMessage) uploadQueue.poll();

					// A serial number recorded with putEntity means the message is dropped and
					// listeners get onMessageCanceled instead of a transfer.
					if (hasEntity(message.getSerialNumber())) {
						List<MessageListener> listeners = ((MessageServiceImpl) CubeEngine.getInstance().getMessageService()).getListeners();
						if (null != listeners && listeners.size() > 0) {
							MainThreadHandler.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < listeners.size(); ++i) {
										MessageListener listener = listeners.get(i);
										listener.onMessageCanceled(message);
									}
								}
							});
						}
						continue;
					}

					ThreadPoolManager.executeInThreadPool(new Runnable() {
						public void run() {
							message.setFileStatus(FileMessageStatus.Uploading);
							HttpFileTransfer.uploadFileMessage(message, instance);
							--uploadingCount;
						}
					});

					++uploadingCount;
				}
			}

			// Re-checked under the lock so a message queued just as the loop ends still gets a
			// thread.
			synchronized (uploadQueue) {
				uploadRunning = false;
				if (!uploadQueue.isEmpty()) {
					uploadRunning = true;
					startUploadThread();
				}
			}
		}
	}

	class DownloadLoop implements Runnable {
		protected DownloadLoop() {
		}

		public void run() {
			while (!downloadQueue.isEmpty()) {
				if (downloadingCount < maxDownloading) {
					Logger.info("fldy","d count:"+downloadingCount);
					final FileMessage message = (FileMessage) downloadQueue.poll();

					if (hasEntity(message.getSerialNumber())) {
						List<MessageListener> listeners = ((MessageServiceImpl) CubeEngine.getInstance().getMessageService()).getListeners();
						if (null != listeners && listeners.size() > 0) {
							MainThreadHandler.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < listeners.size(); ++i) {
										MessageListener listener = listeners.get(i);
										listener.onMessageCanceled(message);
									}
								}
							});
						}
						continue;
					}

					ThreadPoolManager.executeInThreadPool(new Runnable() {
						public void run() {
							HttpFileTransfer.downloadFileMessage(message, instance);
							--downloadingCount;
						}
					});

					++downloadingCount;
				}
			}

			synchronized (downloadQueue) {
				downloadRunning = false;
				if (!downloadQueue.isEmpty()) {
					downloadRunning = true;
					startDownloadThread();
				}
			}
		}
	}

	protected ModernFileTransfer() {

	}

	/**
	 * Double-checked locking; instance is volatile so other threads see a fully built object.
	 */
	public static ModernFileTransfer getInstance() {
		if (null == instance) {
			synchronized (ModernFileTransfer.class) {
				if (null == instance) {
					instance = new ModernFileTransfer();
				}
			}
		}
		return instance;
	}

	public static void throttle() {
		maxUploading = 1;
		maxDownloading = 1;
	}

	public static void unthrottle() {
		maxUploading = 3;
		maxDownloading = 3;
	}

	private void startUploadThread() {
		new Thread(new UploadLoop()).start();
	}

	private void startDownloadThread() {
		new Thread(new DownloadLoop()).start();
	}

	/**
	 * Recording a serial number makes both loops cancel a queued message with that number.
	 */
	public void putEntity(MessageEntity entity) {
		entities.put(entity.getSerialNumber(), entity);
	}

	public boolean hasEntity(long sn) {
		return entities.containsKey(sn);
	}

	@Override
	public boolean upload(FileMessage message) {
		synchronized (uploadQueue) {
			uploadQueue.offer(message);

			if (!uploadRunning) {
				uploadRunning = true;
				this.startUploadThread();
			}
		}

		return true;
	}

	@Override
	public boolean download(FileMessage message) {
		synchronized (downloadQueue) {
			downloadQueue.offer(message);

			if (!downloadRunning) {
				downloadRunning = true;
				this.startDownloadThread();
			}
		}

		return true;
	}

	@Override
	public void onCallConnected(Session session) {
		super.onCallConnected(session);
		// Limits drop to one upload and one download while a call is active.
		throttle();
		Logger.info(LOG_TAG, "onCallConnected");
	}

	@Override
	public void onCallEnded(Session session, CallAction action) {
		super.onCallEnded(session, action);
		unthrottle();
		Logger.info(LOG_TAG, "onCallEnded");
	}

	@Override
	public void onCallFailed(Session session, CubeError error) {
		super.onCallFailed(session, error);
		unthrottle();
		Logger.info(LOG_TAG, "onCallFailed");
	}
	
}
