/*
 * Receives the outcome of a frame export, either the resulting frame message or an error.
 */
package cube.service.whiteboard;

import cube.service.CubeError;
import cube.service.message.WhiteboardFrameMessage;

public interface WhiteboardMessageListener {
    void onExportSucceed(WhiteboardFrameMessage message);
    void onExportFailed(CubeError error);
}
