/*
 * Reports when recording starts, with a timestamp, and when it stops, with the clip message.
 */
package cube.service.whiteboard;

import cube.service.message.WhiteboardClipMessage;

public interface WhiteboardRecordListener {
    void onStarted(long timestamp);
    void onStoped(WhiteboardClipMessage clip);
}
