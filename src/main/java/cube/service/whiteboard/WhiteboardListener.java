/*
 * Callback for whiteboard service events: ready, cleanup, sharing and revoking, shared files, file
 * progress as total and size, slide changes and failures. Each method receives the service that
 * raised the event.
 */
package cube.service.whiteboard;

import cube.service.CubeError;

import java.util.List;

public interface WhiteboardListener {

    void onCleanup(WhiteboardService service);

    void onFileProgress(WhiteboardService service, long total, long size);

    void onFileShared(WhiteboardService service, WhiteboardFile file);

    void onReady(WhiteboardService service);

    void onRevoked(WhiteboardService service);

    void onShared(WhiteboardService service, List<String> whiteboardList);

    void onSlide(WhiteboardService service, WhiteboardSlide slide);

    void onWhiteboardFailed(WhiteboardService service, CubeError error);
}
