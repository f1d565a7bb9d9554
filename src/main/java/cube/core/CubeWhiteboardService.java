/*
 * Adapts the WhiteboardService interface onto a single WhiteboardView that hosts every opened
 * whiteboard. It keeps a list of opened names and a list of listeners that it hands to the view. A
 * view exists only after openWhiteboard or createView. Until then, and again after destroyView or
 * destroy, most forwarding methods return without effect or fall back to a default such as a null
 * name, zoom 1.0 or not sharing. Stored messages are read through a database built from the
 * constructor's context and replayed into the view by name. setConfig should come before the first
 * open, since the config is handed over only when the view is built.
 */
package cube.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cube.db.data.Message;
import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.message.MessageType;
import cube.service.message.WhiteboardClipMessage;
import cube.service.message.WhiteboardFrameMessage;
import cube.service.whiteboard.WhiteboardFile;
import cube.service.whiteboard.WhiteboardFileListener;
import cube.service.whiteboard.WhiteboardListener;
import cube.service.whiteboard.WhiteboardMessageListener;
import cube.service.whiteboard.WhiteboardPlayListener;
import cube.service.whiteboard.WhiteboardRecordListener;
import cube.service.whiteboard.WhiteboardService;

import java.util.ArrayList;
import java.util.List;

/**
 * 白板服务。该类实现了白板服务相关功能，所有操作都转交给白板视图。
 */
public class CubeWhiteboardService implements WhiteboardService {

    public final static int CODE_OPEN = 820;

    public final static int CODE_CLOSE = 823;

    public final static int CODE_SYNC = 825;

    private final static String TAG = "fldywb";

    /**
     * Built once in the constructor; only importMessage(long) reads from it.
     */
    private CubeDatabase database;

    /**
     * Shared by reference with the view through setListeners after each change, so the view and
     * the service see the same list; addWhiteboardListener keeps out duplicates and null.
     */
    private List<WhiteboardListener> whiteboardListeners = new ArrayList<>();

    /**
     * One view serves all whiteboards; null means not yet opened or already destroyed, and it is
     * set back to null only in destroyView().
     */
    private WhiteboardView whiteboardView = null;

    /**
     * Read only when a new view is constructed in openWhiteboard; replacing it later does not
     * reach a view that already exists.
     */
    private License2 config = null;

    private Context context = null;

    /**
     * Names opened through openWhiteboard, in opening order and with no duplicates;
     * getView(String) uses it to decide whether to switch, and destroyView() clears it together
     * with the view.
     */
    private List<String> whiteboardNames = new ArrayList<>();

    public CubeWhiteboardService(Context fContext) {
        super();
        this.context = fContext;

        // The database is created at construction, before any whiteboard is opened, so message
        // lookups can work without a view, though showing the result still needs one.
        CubeDatabase.DatabaseOptions options = new CubeDatabase.DatabaseOptions();
        options.setContext(this.context);
        this.database = DatabaseFactory.build(options);
    }

    /**
     * 打开白板。已打开的白板直接返回当前视图，否则在视图中创建该白板。
     *
     * @param context        上下文
     * @param whiteboardName 白板名称
     * @return 白板视图
     */
    public WhiteboardView openWhiteboard(Context context, String whiteboardName) {
        if (whiteboardName != null && "".endsWith(whiteboardName)) {
        }

        // A name already opened returns the existing view unchanged; for example, opening "a",
        // then "b", then "a" again builds the view once, calls createWhiteboard("b") once, and
        // returns the same view three times. A null name is tracked like any other entry.
        if (whiteboardNames.contains(whiteboardName)) {
            return whiteboardView;
        }

        // The name is recorded before the view is touched, so it counts as opened from here on.
        whiteboardNames.add(whiteboardName);

        if (whiteboardView != null) {
            whiteboardView.createWhiteboard(whiteboardName);
        } else {
            // The first open builds the view from the caller's context argument, not the one held
            // by the service, passing the current config and name; any listeners registered before
            // this point are handed over right after.
            whiteboardView = new WhiteboardView(
                    context, this, config, whiteboardName);
            if (whiteboardListeners.size() > 0) {
                whiteboardView.setListeners(whiteboardListeners);
            }
        }


        return whiteboardView;
    }

    public void init() {
    }

    public void setConfig(License2 config) {
        this.config = config;
    }

    public void showWhiteboard(String whiteboardName) {
        // Asks the view to load the named whiteboard's content; without a view the request is
        // dropped.
        if (null != whiteboardView) {
            whiteboardView.importContent(whiteboardName);
        }
    }

    @Override
    public void addWhiteboardListener(WhiteboardListener listener) {
        // The full list, not just the new listener, is handed to the view, so the view gets the
        // complete current set each time.
        if (listener != null && !this.whiteboardListeners.contains(listener)) {
            this.whiteboardListeners.add(listener);
            if (whiteboardView != null) {
                whiteboardView.setListeners(whiteboardListeners);
            }
        }
    }

    /**
     * Same as destroyView(), so registered listeners and opened names are dropped as well and
     * listeners must be registered again after reopening.
     */
    public void destroy() {
        destroyView();
    }

    public WhiteboardView getWhiteboardView() {
        return this.whiteboardView;
    }

    @Override
    public void cleanup() {
        if (whiteboardView != null) {
            whiteboardView.cleanup();
        }
    }

    @Override
    public View createView(Context context, String theme) {
        // The theme string serves as the whiteboard name, so calling this twice with the same
        // theme returns the same view without creating a new board.
        return openWhiteboard(context, theme);
    }

    @Override
    public void destroyView() {
        // Listeners are cleared first and the emptied list is handed to the view, so it has no one
        // to notify while it is torn down.
        this.whiteboardListeners.clear();
        whiteboardNames.clear();
        if (whiteboardView != null) {
            whiteboardView.setListeners(whiteboardListeners);
            // The view is detached from its parent layout before its page is blanked and it is
            // destroyed; afterwards the field is nulled so the next openWhiteboard builds a fresh
            // view.
            ViewGroup parent = (ViewGroup) whiteboardView.getParent();
            if (parent != null) {
                parent.removeView(whiteboardView);
            }
            whiteboardView.loadUrl("about:blank");
            whiteboardView.destroy();
        }
        whiteboardView = null;
    }

    @Override
    public void destroyView(String name) {
        // Only the name is forgotten, so getView(name) stops switching to it; the shared view
        // stays alive and receives the name through setTheme.
        whiteboardNames.remove(name);

        if (whiteboardView != null) {
            whiteboardView.setTheme(name);
        }
    }

    @Override
    public void erase() {
        if (whiteboardView != null) {
            whiteboardView.erase();
        }
    }

    @Override
    public void exportMessage(WhiteboardMessageListener listener) {
        // A null listener makes the whole call a no-op; without a view the listener is failed at
        // once with error code 0 rather than left waiting.
        if (null != listener) {
            if (null != whiteboardView) {
                // The result arrives through this callback: raw exported data is wrapped in a
                // WhiteboardFrameMessage on success, and view errors are passed on unchanged.
                whiteboardView.exportContent(new ErrorListener() {
                    @Override
                    public void onError(CubeError error) {
                        listener.onExportFailed(error);
                    }

                    @Override
                    public void onMessage(String data) {
                        WhiteboardFrameMessage message = new WhiteboardFrameMessage(data);
                        listener.onExportSucceed(message);
                    }
                });
            } else {
                listener.onExportFailed(new CubeError(0, "whiteboard view is not init"));
            }
        }
    }

    @Override
    public View getView() {
        return getWhiteboardView();
    }

    @Override
    public View getView(String name) {
        // Only a name opened earlier triggers a switch; an unknown or null name returns the view
        // on its current whiteboard, which is null when no view exists.
        if (name != null && whiteboardNames.contains(name)) {
            whiteboardView.switchWhiteboard(name);
            return whiteboardView;
        }
        return whiteboardView;
    }

    @Override
    public String getWhiteboardName() {
        // The name comes from the view rather than from whiteboardNames, so it reflects the board
        // currently shown; null when nothing is open.
        return whiteboardView != null ? whiteboardView.getWhiteboardName() : null;
    }

    @Override
    public List<String> getWhiteboards() {
        // Returns the live internal list, not a copy, so it changes as whiteboards are opened and
        // destroyed.
        return whiteboardNames;
    }

    @Override
    public Float getZoomRatio() {
        // A ratio of 1.0, meaning no zoom, is reported while no view exists.
        return whiteboardView != null ? whiteboardView.getZoomRatio() : 1.0f;
    }

    @Override
    public void gotoPage(int page) {
        if (null != whiteboardView) {
            whiteboardView.gotoPage(page);
        }
    }

    @Override
    public void importMessage(long id) {
        // The id is the database key of a stored Message; a missing row is logged and ignored.
        Message message = database.findById(Message.class, id);

        if (message == null) {
            Logger.info(TAG, "message is not exits");
            return;
        }

        // The stored type is checked before the entity is cast, so only whiteboard messages reach
        // the cast to WhiteboardFrameMessage; decode() runs first so that getWhiteboard() reads
        // from the decoded message.
        if (MessageType.parse(message.getType()) == MessageType.Whiteboard) {
            WhiteboardFrameMessage wbMessage = (WhiteboardFrameMessage) message.getMessageEntity();
            wbMessage.decode();
            if (wbMessage.getWhiteboard() != null) {
                showWhiteboard(wbMessage.getWhiteboard());
            }
        } else {
            Logger.info(TAG, "is not whiteboard message");
        }
    }

    @Override
    public void importMessage(WhiteboardFrameMessage message) {
        if (null == message) {
            return;
        }

        // Unlike importMessage(long), the type is read from the message itself, and a
        // non-whiteboard type is ignored without logging.
        if (message.getType() == MessageType.Whiteboard) {
            message.decode();
            if (message.getWhiteboard() != null) {
                showWhiteboard(message.getWhiteboard());
            }
        }
    }

    @Override
    public boolean isSharing() {
        return whiteboardView != null ? whiteboardView.isSharing() : false;
    }

    @Override
    public void listSharedFile(WhiteboardFileListener listener) {
        if (whiteboardView != null) {
            whiteboardView.listSharedFiles(listener);
        }
    }

    @Override
    public void nextPage() {
        if (null != whiteboardView) {
            whiteboardView.nextPage();
        }
    }

    @Override
    public void pausePlay() {

    }

    @Override
    public void prevPage() {
        if (null != whiteboardView) {
            whiteboardView.prevPage();
        }
    }

    @Override
    public void queryRecords(String whiteboard, boolean asc, long timestamp) {
        if (null != whiteboardView) {
            whiteboardView.queryRecords(whiteboard, asc, timestamp);
        }
    }

    @Override
    public void querySharedRecords(String whiteboard, boolean asc, long timestamp) {
        if (null != whiteboardView) {
            whiteboardView.querySharedRecords(whiteboard, asc, timestamp);
        }
    }

    @Override
    public void redo() {
        if (null != whiteboardView) {
            whiteboardView.redo();
        }
    }

    @Override
    public void removeWhiteboardListener(WhiteboardListener listener) {
        if (listener == null) {
            return;
        }
        this.whiteboardListeners.remove(listener);

        if (whiteboardView != null) {
            // Removing a listener that was never added still resends the unchanged list to the
            // view.
            whiteboardView.setListeners(whiteboardListeners);
        }
    }

    @Override
    public void resumePlay() {

    }

    @Override
    public void revokeSharing() {
        if (whiteboardView != null) {
            whiteboardView.revokeSharing();
        }
    }

    @Override
    public void saveToServer() {
        if (null != whiteboardView) {
            whiteboardView.onReset();
        }
    }

    @Override
    public void searchSharedFile(String keyword, WhiteboardFileListener listener) {
        if (whiteboardView != null) {
            whiteboardView.searchSharedFiles(keyword, listener);
        }
    }

    @Override
    public void selectArrow() {
        if (whiteboardView != null) {
            whiteboardView.selectArrow();
        }
    }

    @Override
    public void selectEllipse() {
        if (whiteboardView != null) {
            whiteboardView.selectEllipse();
        }
    }

    @Override
    public void selectPencil() {
        if (whiteboardView != null) {
            whiteboardView.selectPencil();
        }
    }

    @Override
    public void selectRect() {
        if (whiteboardView != null) {
            whiteboardView.selectRect();
        }
    }

    @Override
    public void selectText() {

    }

    @Override
    public void setBackgroundColor(String color) {
        if (whiteboardView != null) {
            // The color string always goes to the view first. A value of "transparent" in any
            // case, or a string starting with #, is then also converted to an Android color int
            // for the view's own background; for example, "#FF0000" becomes opaque red. Other
            // strings, such as named colors, get only the string call.
            whiteboardView.setBackgroundColor(color);
            if ("transparent".equalsIgnoreCase(color)) {
                whiteboardView.setBackgroundColor(Color.TRANSPARENT);
            } else if (color != null && color.startsWith("#")) {
                // Color.parseColor throws IllegalArgumentException for a malformed value such as
                // "#12", and the exception reaches the caller.
                int c = Color.parseColor(color);
                whiteboardView.setBackgroundColor(c);
            }
        }
    }

    @Override
    public void setLineColor(String color) {
        if (null != whiteboardView) {
            whiteboardView.setLineColor(color);
        }
    }

    @Override
    public void setLineWeight(int weight) {
        if (null != whiteboardView) {
            whiteboardView.setLineWeight(weight);
        }
    }

    @Override
    public void setOffline(boolean offline) {
        if (whiteboardView != null) {
            whiteboardView.setOffline(offline);
        }
    }

    @Override
    public void shareFile(WhiteboardFile file) {
        if (whiteboardView != null) {
            whiteboardView.shareFile(file);
        }
    }

    @Override
    public void shareFile(String path) {
        if (whiteboardView != null) {
            // A string argument is treated as a local file path, whereas the WhiteboardFile
            // overload passes a file object to the view's shareFile.
            whiteboardView.shareLocalFile(path);
        }
    }

    @Override
    public void shareWith(String whiteboard) {
        if (whiteboardView != null) {
            whiteboardView.shareWhenReady(whiteboard);
        }
    }

    @Override
    public void startPlay(WhiteboardClipMessage message, WhiteboardPlayListener listener) {

    }

    @Override
    public void startRecording(boolean hasCameraVideo, WhiteboardRecordListener listener) {
        if (hasCameraVideo && !CubeEngine.getInstance().getSession().isCalling()) {

        }
    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void switchView(String theme) {
        if (null != whiteboardView) {
            // Unlike getView(String), the name is not checked against the opened names before
            // switching.
            whiteboardView.switchWhiteboard(theme);
        }
    }

    @Override
    public void unSelect() {
        if (null != whiteboardView) {
            whiteboardView.unselect();
        }
    }

    @Override
    public void undo() {
        if (null != whiteboardView) {
            whiteboardView.undo();
        }
    }

    @Override
    public void zoom(float zoom) {
        if (null != this.whiteboardView) {
            this.whiteboardView.zoom(zoom);
        }
    }
}
