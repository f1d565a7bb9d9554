package cube.service.file;

import cube.service.CubeError;
import cube.service.whiteboard.WhiteboardFile;

/**
 * Result of converting a file into a whiteboard file.
 */
public interface FileConvertListener {

    public void onSucceed(WhiteboardFile file);

    public void onFailed(CubeError error);
}
