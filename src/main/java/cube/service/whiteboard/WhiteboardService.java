/*
 * Declares the operations of a whiteboard. It covers creating, switching and destroying named
 * views, selecting drawing tools, setting colors and line weight, undo, redo, erase and zoom,
 * moving between slide pages, and sharing files and boards with peers. It also covers recording
 * and playing back clips, and exporting and importing frames as messages. Results come back
 * through listeners, either passed into the call (file, export, record and play) or registered
 * with addWhiteboardListener for general events.
 */
package cube.service.whiteboard;

import android.content.Context;
import android.view.View;

import cube.service.message.WhiteboardClipMessage;
import cube.service.message.WhiteboardFrameMessage;

import java.util.List;

public interface WhiteboardService {

    void addWhiteboardListener(WhiteboardListener l);

    void cleanup();

    View createView(Context context, String name);

    void destroyView();

    void destroyView(String name);

    void erase();

    /**
     * Export frame to message.
     */
    void exportMessage(WhiteboardMessageListener l);

    /**
     * Get current view.
     */
    View getView();

    View getView(String name);

    String getWhiteboardName();

    List<String> getWhiteboards();

    Float getZoomRatio();

    void gotoPage(int page);

    void importMessage(long timestamp);

    void importMessage(WhiteboardFrameMessage message);

    boolean isSharing();

    void listSharedFile(WhiteboardFileListener l);

    void nextPage();

    void pausePlay();

    void prevPage();

    /**
     * Queries are paged by the id of the last clip already seen, a sort direction and a maximum
     * count.
     */
    void queryRecords(String lastClipId, boolean ascending, long limit);

    void querySharedRecords(String lastClipId, boolean ascending, long limit);

    void redo();

    void removeWhiteboardListener(WhiteboardListener l);

    void resumePlay();

    void revokeSharing();

    /**
     * Save board data to server.
     */
    void saveToServer();

    void searchSharedFile(String key, WhiteboardFileListener l);

    void selectArrow();

    void selectEllipse();

    void selectPencil();

    void selectRect();

    @Deprecated
    void selectText();

    void setBackgroundColor(String rgb);

    void setLineColor(String rgb);

    void setLineWeight(int dpi);

    void setOffline(boolean offline);

    void shareFile(WhiteboardFile file);

    void shareFile(String filePath);

    void shareWith(String peersId);

    /**
     * Playback started here is then controlled by pausePlay, resumePlay and stopPlay.
     */
    void startPlay(WhiteboardClipMessage message, WhiteboardPlayListener l);

    void startRecording(boolean isCompressVideo, WhiteboardRecordListener l);


    void stopPlay();

    void stopRecording();

    void switchView(String name);

    void unSelect();

    void undo();

    /**
     * Set zoom ratio of view.
     */
    void zoom(float ratio);
}
