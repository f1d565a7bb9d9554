/*
 * A single whiteboard frame whose text is moved to and from a .cwb archive. The string constructor
 * stores the board data and calls encode at once. encode writes the text to a .wb file in a
 * timestamp-named folder under CubeSettings.getWhiteboardPath(), zips that folder into a .cwb file
 * beside it, and sets that archive as the message file. decode reverses this: it extracts the
 * message file into its parent directory and loads the found .wb file into the whiteboard field.
 */
package cube.service.message;

import cube.core.CubeSettings;
import cube.core.FileUtils;
import cube.core.Logger;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class WhiteboardFrameMessage extends WhiteboardMessage {

    private static final long serialVersionUID = -2956868338311954097L;

    public WhiteboardFrameMessage() {
        super(MessageType.Whiteboard, 0L);
    }

    public WhiteboardFrameMessage(File file, Receiver receiver, Sender sender, long serialNumber) {
        super(MessageType.Whiteboard, file, receiver, sender, serialNumber);
    }

    public WhiteboardFrameMessage(File file, String receiver, String sender) {
        super(MessageType.Whiteboard, file, new Receiver(receiver), new Sender(sender), 0L);
    }

    public WhiteboardFrameMessage(String board) {
        super(MessageType.Whiteboard, board, null, null, -1, null, 0L);

        // The result is not checked; if encode returns null, this constructor sets no file.
        encode();
    }

    /**
     * 解压 .cwb 文件并读取其中最后一个 .wb 文件作为白板数据。
     */
    @Override
    public WhiteboardFrameMessage decode() {
        if (this.getFile() != null) {
            String path = this.getFile().getAbsolutePath();
            // The folder path is the archive path without its extension: /x/123.cwb gives /x/123,
            // the folder name encode zipped. The file name must contain a dot.
            String folderPath = path.substring(0, path.lastIndexOf("."));
            try {
                FileUtils.extractZip(this.getFile().getParentFile(), this.getFile());
                File folder = new File(folderPath);
                File wbFile = null;
                for (File f : folder.listFiles()) {
                    // Each match overwrites the previous one, so the last .wb file in listFiles
                    // order wins.
                    if (f.getName().endsWith(".wb")) {
                        wbFile = f;
                    }
                }

                // With no .wb file found, the whiteboard data stays unchanged.
                if (wbFile != null) {
                    this.setWhiteboard(FileUtils.readFile(wbFile));
                }

            } catch (ZipException e) {
                Logger.error("fldy", e.getMessage());
            } catch (IOException e) {
                Logger.error("fldy", e.getMessage());
            }
            Logger.info("fldy", folderPath);
        }
        // Returns this message even when extraction failed; such errors are only logged.
        return this;
    }

    @Override
    protected WhiteboardFrameMessage encode() {
        // Without whiteboard data nothing is written and null is returned.
        if (this.getWhiteboard() != null) {
            String fileName = System.currentTimeMillis() + "";
            String filePath = CubeSettings.getWhiteboardPath();
            File folder = new File(filePath + File.separator + fileName);
            folder.mkdirs();
            File wbfile = new File(folder, fileName + ".wb");
            try {
                FileUtils.writeTextFile(this.getWhiteboard(), wbfile);
            } catch (IOException e) {
                Logger.error("fldy", e.getMessage());
                return null;
            }

            File zipfile = new File(filePath + File.separator + fileName + ".cwb");
            try {
                if (!zipfile.exists()) {
                    zipfile.createNewFile();
                }

                FileUtils.zipDirectory(folder.getAbsolutePath(),
                        zipfile.getAbsolutePath(), true);
            } catch (ZipException e) {
                Logger.error("fldy", e.getMessage());
                return null;
            } catch (IOException e) {
                Logger.error("fldy", e.getMessage());
                return null;
            }

            // The archive is set as the file only when writing and zipping succeeded.
            this.setFile(zipfile);
            return this;
        }
        return null;
    }
}
