/*
 * Sends and receives files as numbered chunks of 2048 bytes over the TalkService "CubeMessaging"
 * channel. upload() queues a message and starts a worker thread if none is running. The worker
 * handles one message at a time: it registers the message under its file name in
 * messagesByFileName and streams the file out as ChunkDialect pieces. Send progress comes back
 * through onProgress. Incoming chunks come through dialogue and then receiveChunk, which appends
 * them to a local file. Both callbacks find the message by the chunk sign and notify
 * MessageListeners on the main thread. registerListener must be called before incoming chunks can
 * reach dialogue.
 */
package cube.core;

import android.os.SystemClock;

import cube.service.CubeEngine;
import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.MessageListener;
import cube.service.message.MessageStatus;
import cube.service.message.MessageType;
import cube.service.message.VideoClipMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ChunkDialect;
import net.cellcloud.talk.dialect.ChunkListener;
import net.cellcloud.talk.dialect.Dialect;

/** 基于分包的文件传输。
 */
public class ChunkFileTransfer implements FileTransfer, TalkListener, ChunkListener {
	/**
	 * Ten minutes. After this long a busy flag is forced clear, so the queue moves on even if the
	 * final chunk is never reported.
	 */
	private static final long TIMEOUT_MS = 10 * 60 * 1000;

	private static ChunkFileTransfer instance = new ChunkFileTransfer();

	/**
	 * True while an upload loop thread owns uploadQueue. It is read and written under the
	 * uploadQueue lock, so a new thread starts only when none is active.
	 */
	private boolean uploading = false;
	private boolean downloading = false;
	/**
	 * Set when a message is taken from the queue. Cleared when the last chunk reports position
	 * equal to total length, when uploadFile fails, or after TIMEOUT_MS.
	 */
	private boolean uploadBusy = false;
	private boolean downloadBusy = false;

	private MessageQueue uploadQueue = new MessageQueue();
	private MessageQueue downloadQueue = new MessageQueue();
	/**
	 * Keyed by file name, which must equal the chunk sign for receiveChunk and onProgress to find
	 * the message. It is guarded by the instance lock.
	 */
	private HashMap<String, FileMessage> messagesByFileName = new HashMap<String, FileMessage>();

	class UploadLoop implements Runnable {
		/**
		 * Time the current message was taken, measured against TIMEOUT_MS.
		 */
		long startTime = 0;

		protected UploadLoop() {
		}

		public void run() {
			while (!uploadQueue.isEmpty()) {
				// While the previous message is still in flight, check again every 5 seconds; once
				// the timeout passes, drop the flag and take the next message.
				if (uploadBusy) {
					if (System.currentTimeMillis() - startTime < TIMEOUT_MS) {
						SystemClock.sleep(5 * 1000);
						continue;
					} else {
						uploadBusy = false;
						continue;
					}
				}

				uploadBusy = true;
				startTime = System.currentTimeMillis();
				FileMessage fileMessage = (FileMessage) uploadQueue.poll();
				synchronized (ChunkFileTransfer.this) {
					// Registered before any chunk is sent, so onProgress callbacks for the first
					// chunk can already find the message.
					messagesByFileName.put(fileMessage.getFileName(), fileMessage);
				}
				if (!uploadFile(fileMessage)) {
					fileMessage.setStatus(MessageStatus.Failed);
					// On failure the flag is cleared at once, so the next queued message starts
					// without waiting for the timeout.
					uploadBusy = false;
				}
			}

			// Re-checked under the lock because upload() may have queued a message after the while
			// loop saw an empty queue. Without this, that message would have no thread to send it.
			synchronized (uploadQueue) {
				uploading = false;
				if (!uploadQueue.isEmpty()) {
					uploading = true;
					startUploadThread();
				}
			}
		}
	}

	class DownloadLoop implements Runnable {
		long startTime = 0;

		protected DownloadLoop() {
		}

		public void run() {
			// Set on entry and cleared once the queue drains.
			downloading = true;

			while (!downloadQueue.isEmpty()) {
				if (downloadBusy) {
					if (System.currentTimeMillis() - startTime < TIMEOUT_MS) {
						SystemClock.sleep(5 * 1000);
						continue;
					} else {
						downloadBusy = false;
						continue;
					}
				}

				downloadBusy = true;
				startTime = System.currentTimeMillis();
				FileMessage fileMessage = (FileMessage) downloadQueue.poll();
				// downloadBusy stays true for this message until receiveChunk sees its last chunk,
				// or until the timeout passes.
				Logger.info("fldy","===>dispatchDownloadFile"+fileMessage.getFileName());
			}

			downloading = false;
		}
	}

	protected ChunkFileTransfer() {

	}

	public static ChunkFileTransfer getInstance() {
		return instance;
	}

	private void startUploadThread() {
		new Thread(new UploadLoop()).start();
	}

	private void startDownloadThread() {
		new Thread(new DownloadLoop()).start();
	}

	/**
	 * Accepts only a bare name. File.getName() keeps the last path segment, so "a/b.jpg" becomes
	 * "b.jpg", the two differ, and the name is rejected. This keeps received chunks inside the
	 * chosen directory.
	 */
	private static boolean isPlainFileName(String name) {
		if (null == name || name.isEmpty() || ".".equals(name) || "..".equals(name)) {
			return false;
		}
		return new File(name).getName().equals(name);
	}

	/**
	 * Synchronized with uploadFile and onProgress on this instance. Chunks whose sign has no
	 * registered message are ignored.
	 */
	public synchronized void receiveChunk(ChunkDialect chunk) {
		String sign = chunk.getSign();
		FileMessage fileMessage = messagesByFileName.get(sign);
		Logger.info("fldy","receiveChunk:= fileName = :"+sign +" = "+fileMessage);

		if (null != fileMessage) {
			File saveFile = fileMessage.getFile();
			// An existing target file is reused. Otherwise the directory is chosen from the
			// message type and, for images and video clips, the thumb flag.
			if (null == saveFile || !saveFile.exists()) {
				if (!isPlainFileName(sign)) {
					Logger.info("fldy","receiveChunk: invalid file name = " + sign);
					return;
				}

				if (fileMessage.getType() == MessageType.VoiceClip) {
					saveFile = new File(CubeSettings.getVoicePath(), sign);
				} else if (fileMessage.getType() == MessageType.Image) {
					if (((ImageMessage)fileMessage).isThumb()) {
						saveFile = new File(CubeSettings.getThumbPath(), sign);
					}
					else {
						saveFile = new File(CubeSettings.getImagePath(), sign);
					}
				} else if (fileMessage.getType() == MessageType.File) {
					saveFile = new File(CubeSettings.getFilePath(), sign);
				} else if (fileMessage.getType() == MessageType.VideoClip) {
					if (((VideoClipMessage) fileMessage).isThumb()) {
						saveFile = new File(CubeSettings.getThumbPath(), sign);
					}
					else {
						saveFile = new File(CubeSettings.getVideoPath(), sign);
					}
				}
				else {
					saveFile = new File(CubeSettings.getFilePath(), sign);
				}
			}

			long total = chunk.getTotalLength();
			// Bytes received so far, assuming 2048-byte chunks as uploadFile sends them. With
			// total 5000 and 3 chunks, index 0 gives 2048, index 1 gives 4096, and the last chunk
			// gives 5000.
			long size = chunk.getChunkIndex() + 1 == chunk.getChunkNum() ? total : (chunk.getChunkIndex() + 1) * 2048;

			FileOutputStream fos = null;
			try {
				// Chunk 0 creates or truncates the file and later chunks append, so chunks must be
				// written in order.
				fos = new FileOutputStream(saveFile, chunk.getChunkIndex() > 0);
				byte[] buf = new byte[2048];
				int len = 0;

				while ((len = chunk.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// On a write error the method returns before the file is attached to the message
				// or any listener is told.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Thumbnail chunks go to the thumb file field and full-size chunks to the main file
			// field.
			if (MessageType.Image == fileMessage.getType()) {
				ImageMessage imageMessage = (ImageMessage)fileMessage;
				if (imageMessage.isThumb()) {
					imageMessage.setThumbFile(saveFile);
				} else {
					imageMessage.setFile(saveFile);
				}
			}
			else if (MessageType.VideoClip == fileMessage.getType()) {
				VideoClipMessage vcMessage = (VideoClipMessage)fileMessage;
				if (vcMessage.isThumb()) {
					vcMessage.setThumbFile(saveFile);
				} else {
					vcMessage.setFile(saveFile);
				}
			}
			else {
				fileMessage.setFile(saveFile);
			}

			List<MessageListener> listeners = ((MessageServiceImpl) CubeEngine.getInstance().getMessageService()).getListeners();

			if (null != listeners && listeners.size() > 0) {
				final FileMessage message = fileMessage;
				final long position = size;
				final long totalSize = total;

				MainThreadHandler.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// Intermediate chunks report progress. Only the chunk that reaches the
						// total length frees the download loop and marks the message Succeed.
						if (position < totalSize) {
							for (int i = 0; i < listeners.size(); ++i) {
								MessageListener listener = listeners.get(i);
								listener.onDownloading(message, position, totalSize);
							}
						} else if (position == totalSize) {
							downloadBusy = false;

							message.setStatus(MessageStatus.Succeed);
							for (int i = 0; i < listeners.size(); ++i) {
								MessageListener listener = listeners.get(i);
								listener.onDownloadCompleted(message);
							}
						}
					}
				});
			}
		}
	}

	@Override
	public boolean upload(FileMessage message) {
		synchronized (uploadQueue) {
			uploadQueue.offer(message);

			if (!uploading) {
				uploading = true;
				this.startUploadThread();
			}
		}

		return true;
	}

	public void registerListener() {
		// Adds this object only once, so dialogue is not called twice for the same primitive.
		if (!TalkService.getInstance().hasListener(this)) {
			TalkService.getInstance().addListener(this);
		}
	}

	@Override
	public boolean download(FileMessage message) {
		Logger.info("fldy","===:"+message);
		synchronized (this) {
			// Registered before queueing, so chunks that arrive early can already be matched in
			// receiveChunk.
			messagesByFileName.put(message.getFileName(), message);
		}
		downloadQueue.offer(message);

		if (!downloading) {
			this.startDownloadThread();
		}

		return true;
	}

	public synchronized boolean uploadFile(FileMessage fileMessage) {
		File file = fileMessage.getFile();
		String source = fileMessage.getSender().getCubeId();
		String dest = fileMessage.getReceiver().getCubeId();

		long length = file.length();
		// Number of chunks, rounded up: 5000 bytes gives floor(5000/2048) = 2, plus 1 for the
		// 904-byte remainder, so 3. Any length up to 2048 counts as 1.
		int total = length <= 2048L ? 1 : (int) Math.floor(length / 2048L);
		if (length > 2048L && length % 2048L != 0) {
			++total;
		}

		int index = 0;
		String fileName = file.getName();
		// Carries the sender and receiver cube ids, joined by a comma.
		String identifier = source + "," + dest;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] buffer = new byte[2048];
			int len = 0;
			while ((len = fis.read(buffer)) > 0) {
				final ChunkDialect chunk = new ChunkDialect(identifier, fileName, length, index, total, buffer, len);
				// Send progress for each chunk arrives in onProgress.
				chunk.setListener(this);
				++index;
				TalkService.getInstance().talk("CubeMessaging", chunk);
			}
		} catch (FileNotFoundException e) {
			Logger.error(ChunkFileTransfer.class, e.getMessage());
			return false;
		} catch (IOException e) {
			Logger.error(ChunkFileTransfer.class, e.getMessage());
			return false;
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// True means every chunk was handed to talk(), not that any was delivered.
		return true;
	}

	@Override
	public void contacted(String identifier, String tag) {

	}

	@Override
	public void quitted(String identifier, String tag) {

	}

	@Override
	public void dialogue(String identifier, Primitive primitive) {
		// Only dialect primitives on the "CubeMessaging" channel that carry a ChunkDialect are
		// treated as file chunks.
		if (identifier.equals("CubeMessaging") && primitive.isDialectal()) {
			Dialect dialect = primitive.getDialect();
			if (dialect instanceof ChunkDialect) {
				this.receiveChunk((ChunkDialect) dialect);
			}
		}
	}

	@Override
	public void failed(String source, TalkServiceFailure failure) {

	}

	@Override
	public void onCompleted(String tag, ChunkDialect chunk) {

	}

	@Override
	public void onFailed(String tag, ChunkDialect chunk) {

	}

	@Override
	public synchronized void onProgress(String tag, ChunkDialect chunk) {
		// Same position formula as receiveChunk, applied to chunks this instance sent.
		FileMessage fileMessage = messagesByFileName.get(chunk.getSign());
		if (null != fileMessage) {
			long total = chunk.getTotalLength();
			long size = chunk.getChunkIndex() + 1 == chunk.getChunkNum() ? total : (chunk.getChunkIndex() + 1) * 2048;

			List<MessageListener> listeners = ((MessageServiceImpl) CubeEngine.getInstance().getMessageService()).getListeners();
			if (null != listeners && listeners.size() > 0) {
				final FileMessage message = fileMessage;
				final long totalSize = total;
				final long position = size;

				MainThreadHandler.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (position < totalSize) {
							for (int i = 0; i < listeners.size(); ++i) {
								MessageListener listener = listeners.get(i);
								listener.onUploading(message, position, totalSize);
							}
						} else if (position == totalSize) {
							uploadBusy = false;

							message.setStatus(MessageStatus.Succeed);
							for (int i = 0; i < listeners.size(); ++i) {
								MessageListener listener = listeners.get(i);
								listener.onUploadCompleted(message);
							}
						}
					}
				});
			} else if (size == total) {
				uploadBusy = false;
			}
		}
	}
}
