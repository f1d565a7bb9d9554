/*
 * Moves files in chunks over the talk service's CubeMessaging channel through one shared instance.
 * dispatchUploadFile and dispatchDownloadFile queue messages and start a worker thread. sendFile
 * streams a file as chunk dialects tagged with a sender,receiver tracker and sets this manager as
 * each chunk's listener, so onProgress can report progress. An incoming file must first be
 * registered by dispatchDownloadFile. dialogue then hands each arriving chunk to receiveChunk,
 * which finds the message by the chunk's sign and writes the data to a local file. start must be
 * called so the talk service delivers dialogue callbacks.
 */
package cube.impl.net;

import cube.impl.message.FileMessageDispatcher;
import cube.impl.message.MessageQueue;
import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.MessageType;
import cube.service.message.VideoClipMessage;
import cube.utils.CubePreferences;
import cube.utils.Log;
import cube.utils.UIHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ChunkDialect;
import net.cellcloud.talk.dialect.ChunkListener;
import net.cellcloud.talk.dialect.Dialect;

/**
 * 文件中心文件传输管理者
 */
public class FileNucleusTransferManager implements
		FileMessageDispatcher,
		TalkListener,
		ChunkListener {

	private static final long MAX_TIME = 10*60*1000;

	private static FileNucleusTransferManager instance = new FileNucleusTransferManager();
	MessageQueue upload = null;
	MessageQueue download = null;
	/**
	 * Messages waiting for incoming chunks, keyed by file name, which must equal the sign carried
	 * by each chunk. A second download with the same name replaces the first entry. Reads and
	 * writes happen under this object's lock.
	 */
	HashMap<String,FileMessage> progressMessage = null;
	boolean isUpload = false;
	boolean isDownload = false;
	boolean isSending = false;
	boolean isReceiving = false;

	protected FileNucleusTransferManager() {
		upload = new MessageQueue();
		download = new MessageQueue();
		progressMessage = new HashMap<String,FileMessage>();
	}

	public static FileNucleusTransferManager getInstance() {
		return instance;
	}

	/*
	 * 开始下载任务
	 */
	private void startDownloadTask() {
		new Thread(new DownloadWorker(this)).start();
	}

	/*
	 * 开始上传任务
	 */
	private void startUploadTask() {
		new Thread(new UploadWorker(this)).start();
	}

	@Override
	public void contacted(String nucleus, String tag) {

	}

	@Override
	public void dialogue(String nucleus, Primitive primitive) {
		// Only chunk dialects on the CubeMessaging nucleus are handled; other nuclei and plain
		// primitives are ignored.
		if (nucleus.equals("CubeMessaging") && primitive.isDialectal()) {
			Dialect dialect = primitive.getDialect();
			if (dialect instanceof ChunkDialect) {
				Log.i("fldy", "收文件==》");
				// 处理下载消息
				receiveChunk((ChunkDialect) dialect);
			}
		}
	}

	@Override
	public boolean dispatchDownloadFile(FileMessage message) {
		Log.i("fldy", "===:" + message);
		synchronized (this) {
			// The message is registered before it is queued, so chunks arriving for this name can
			// already find it in receiveChunk.
			progressMessage.put(message.getFileName(), message);
		}
		// 增加到下载队列
		download.offer(message);
		// 启动下载线程
		if (!isDownload) {
			startDownloadTask();
		}
		return true;
	}

	@Override
	public boolean dispatchUploadFile(FileMessage message) {
		// 增加到上传队列
		upload.offer(message);
		// 启动上传线程
		if (!isUpload) {
			startUploadTask();
		}
		return true;
	}

	@Override
	public void failed(String nucleus, TalkServiceFailure failure) {

	}

	@Override
	synchronized public void onProgress(String identifier, ChunkDialect dialect) {
		// Chunks whose sign has no registered message produce no progress report.
		FileMessage message = progressMessage.get(dialect.getSign());
		if (null != message) {
			long total = dialect.getTotalLength();
			// Bytes done after this chunk: with 3 chunks, index 0 gives one CHUNK_SIZE and index 1
			// gives two. The last index, 2, reports the full total, because the last chunk may be
			// shorter.
			long transfered = (dialect.getChunkIndex() + 1 == dialect.getChunkNum()) ? total : (dialect.getChunkIndex() + 1) * ChunkDialect.CHUNK_SIZE;
			String tracker = dialect.getTracker();
			String peerId = tracker.split(",")[1];
			if (null != message.getListener()) {
				// Progress goes to the UI thread asynchronously, and only for messages that have a
				// listener.
				UIHandler.runOnUiThreadAsync(new ProgressRunnable(this,transfered, total, message));
			}
		}
	}

	@Override
	public void quitted(String nucleus, String tag) {

	}

	/*
	 * 接收文件
	 */
	synchronized public void receiveChunk(ChunkDialect dialect) {
		// sendFile puts the file name in the sign position, so the sign serves both as the local
		// file name and as the progressMessage key.
		String fileName = dialect.getSign();
		FileMessage message = progressMessage.get(fileName);
		Log.i("fldy", "receiveChunk:= fileName = :" + fileName + " = " + message);
		if (null != message) {
			File file = message.getFile();
			// A local target is chosen only when the message has no existing file. The directory
			// follows the message type: thumbnails of images and video clips go to the thumbnail
			// directory, and unmatched types go to the file directory.
			if (null == file || !file.exists()) {
				// The name comes from the remote sign and is joined to a resource directory, so a
				// name with a .. segment is refused and the chunk is dropped.
				if (!isContainedName(fileName)) {
					Log.e(FileNucleusTransferManager.class, "Invalid file name: " + fileName);
					return;
				}
				if(message.getType() == MessageType.VoiceClip){
					file = new File(
							CubePreferences.getVoiceResourcePath(),
							fileName);
				}else if(message.getType() == MessageType.Image){
					if(message.isThumb(fileName)){
						file = new File(
								CubePreferences.getThumbResourcePath(),
								fileName);
					}else {
						file = new File(
								CubePreferences.getImageResourcePath(),
								fileName);
					}
				}else if(message.getType() == MessageType.File){
					file = new File(
							CubePreferences.getFileResourcePath(),
							fileName);
				}else if(message.getType() == MessageType.VideoClip){
					if(message.isThumb(fileName)){
						file = new File(
								CubePreferences.getThumbResourcePath(),
								fileName);
					}else {
						file = new File(
								CubePreferences.getVideoResourcePath(),
								fileName);
					}
				}else {
					file = new File(
							CubePreferences.getFileResourcePath(),
							fileName);
				}
			}
			long total = dialect.getTotalLength();
			long transfered = (dialect.getChunkIndex() + 1 == dialect.getChunkNum()) ? total : (dialect.getChunkIndex() + 1) * ChunkDialect.CHUNK_SIZE;
			String tracker = dialect.getTracker();
			String peerId = tracker.split(",")[0];
			FileOutputStream fos = null;
			try {
				// Chunk index 0 opens without append, creating or truncating the file, and later
				// chunks append. Chunks must therefore arrive in index order for the file to be
				// correct.
				fos = new FileOutputStream(file, dialect.getChunkIndex() > 0);
				byte[] buffer = new byte[ChunkDialect.CHUNK_SIZE];
				int length = 0;
				while ( (length = dialect.read(buffer)) > 0) {
					fos.write(buffer, 0, length);
				}
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// On a write failure the message is not updated and no listener is notified.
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
			// Images and video clips record the file as their thumbnail when it is one; other
			// types store it as the message file.
			if(MessageType.Image == message.getType()){
				ImageMessage imageMessage = (ImageMessage) message;
				if(imageMessage.isThumb(file.getAbsolutePath())){
					imageMessage.setThumbFile(file);
				}
			}else if(MessageType.VideoClip == message.getType()){
				VideoClipMessage videoClipMessage = (VideoClipMessage) message;
				if(videoClipMessage.isThumb(file.getAbsolutePath())){
					videoClipMessage.setThumbFile(file);
				}
			}else {
				message.setFile(file);
			}
			Log.i("fldy","===>:UIHandler.runOnUiThreadAsync");
			if (null != message.getListener()) {
				// This is posted after every written chunk, and transfered equals total only for
				// the last one.
				UIHandler.runOnUiThreadAsync(new ReceiveRunnable(this,transfered, total, message));
			}
		}
	}

	/*
	 * 判断文件名是否停留在资源目录内
	 */
	private static boolean isContainedName(String name) {
		if (null == name) {
			return false;
		}
		// Splitting on both / and \ catches a .. segment with either separator. For example,
		// a/../b is rejected while a..b is accepted.
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	/*
	 * 发送文件
	 */
	synchronized public boolean sendFile(FileMessage message) {
		File file = message.getFile();
		String sender = message.getSender().getCubeId();
		String receiver = message.getReceiver().getCubeId();
		long length = file.length();
		// This is the ceiling of length over CHUNK_SIZE. A file two and a half chunks long floors
		// to 2, and the remainder check below adds 1, giving 3. A file of at most one chunk,
		// including an empty one, gives 1.
		int chunkNum = length <= ChunkDialect.CHUNK_SIZE
			? 1
			: (int) Math.floor(length / ChunkDialect.CHUNK_SIZE);
		if (length > ChunkDialect.CHUNK_SIZE) {
			if (length % ChunkDialect.CHUNK_SIZE != 0L) {
				chunkNum += 1;
			}
		}
		String fileName = file.getName();
		String tracker = sender + "," + receiver;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] buffer = new byte[ChunkDialect.CHUNK_SIZE];
			int length2 = 0;
			int index = 0;
			while ( (length2 = fis.read(buffer)) > 0) {
				// Each read becomes one chunk carrying its index, the total file length and the
				// chunk count; the same buffer object is passed for every chunk.
				ChunkDialect dialect = new ChunkDialect(tracker, fileName, length, index, chunkNum, buffer, length2);
				dialect.setListener(this);
				index += 1;
				TalkService.getInstance().talk("CubeMessaging", dialect);
			}
		} catch (FileNotFoundException e) {
			Log.e(FileNucleusTransferManager.class, e.getMessage());
			// false is returned on a read failure; chunks already passed to talk are not
			// withdrawn.
			return false;
		} catch (IOException e) {
			Log.e(FileNucleusTransferManager.class, e.getMessage());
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
		return true;
	}

	public void start() {
		// The manager is added as a talk listener at most once, so repeated calls do not duplicate
		// dialogue callbacks.
		if (!TalkService.getInstance().hasListener(this)) {
			TalkService.getInstance().addListener(this);
		}
	}
}
