/*
 * A whiteboard recording message that holds whiteboard data, an audio file and a duration. encode
 * writes the whiteboard text to a .wb file in a new timestamp-named folder under
 * CubeSettings.getFileYunPath(). It then moves the audio file into that folder, zips the folder
 * into a .cwb archive and sets the archive as the message file. decode here returns null. toJSON
 * adds the duration to the "file" object.
 */
package cube.service.message;

import cube.core.CubeSettings;
import cube.core.FileUtils;
import cube.core.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteboardClipMessage extends WhiteboardMessage {

    private static final long serialVersionUID = -2956868338311954097L;

    /** 录制时长。 */
    private int duration = 0;

    private File audio;

    private List<File> slideFiles;

    public WhiteboardClipMessage() {
        // Starts with no file, receiver or sender.
        super(MessageType.WhiteboardClip, 0L);
    }

    public WhiteboardClipMessage(File file, Receiver receiver, Sender sender, long serialNumber) {
        super(MessageType.WhiteboardClip, file, receiver, sender, serialNumber);
    }

    public WhiteboardClipMessage(File file, String receiver, String sender) {
        super(MessageType.WhiteboardClip, file, new Receiver(receiver), new Sender(sender), 0L);
    }

    @Override
    public WhiteboardClipMessage decode(){
        return null;
    }

    /**
     * 将白板数据和音频打包为 .cwb 文件并设为该消息的文件。
     */
    @Override
    public WhiteboardClipMessage encode(){
        // The folder, the .wb file and the archive share one millisecond timestamp name. A name of
        // 12345 gives folder 12345 holding 12345.wb, and 12345.cwb next to the folder.
        String filePath = CubeSettings.getFileYunPath();
        String fileName = System.currentTimeMillis()+"";
        File folder = new File(filePath + File.separator+ fileName);
        folder.mkdirs();

        File wbfile = new File(folder, fileName+".wb");
        try {
            FileUtils.writeTextFile(this.getWhiteboard(), wbfile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // setAudio must have been called before encode. renameTo moves the file into the folder,
        // so after success it no longer sits at its old path, and a failed move returns null.
        File audiofile = new File(folder, audio.getName());
        if (!audio.renameTo(audiofile)) {
            return null;
        }

        // The archive sits beside the folder, not inside it, so zipping the folder does not take
        // in the archive itself.
        File zipfile = new File(filePath + File.separator+ fileName+".cwb");
        try {
            if (!zipfile.exists()) {
                zipfile.createNewFile();
            }

            FileUtils.zipDirectory(folder.getAbsolutePath(),
                    zipfile.getAbsolutePath(), true);
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The archive becomes the message file only when writing, moving and zipping all succeeded;
        // otherwise encode returns null.
        this.setFile(zipfile);

        return this;
    }

    /**
     * 获取音频文件。
     *
     * @return 返回音频文件。
     */
    public File getAudio() {
        return audio;
    }

    /**
     * 获取时长。
     *
     * @return 返回录制文件的时长。
     */
    public int getDuration() {
        return this.duration;
    }

    public List<File> getSlideFiles() {
        return slideFiles;
    }

    /**
     * 设置语音。
     *
     * @param audio 音频文件。
     */
    public void setAudio(File audio) {
        this.audio = audio;
    }

    /**
     * 设置录音剪辑的时长。
     *
     * @param duration 时长。
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            JSONObject fileJson = json.getJSONObject("file");
            fileJson.put("duration", this.duration);
        } catch (JSONException e) {
            Logger.error(this.getClass(), e.getMessage());
        }
        return json;
    }
}
