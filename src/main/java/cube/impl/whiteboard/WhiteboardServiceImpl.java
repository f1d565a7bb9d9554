/*
 * Implements the whiteboard service by keeping at most one WhiteboardView and a list of listeners.
 * createView builds the view, first detaching any previous view from its parent, and hands it the
 * listener list. Adding or removing a listener passes the list to the current view again. Most
 * other operations forward to the view and do nothing when none exists, while getZoomRatio and
 * isSharing fall back to 1.0 and false. destoryView clears the listeners and tears the view down,
 * after which forwarding calls do nothing until createView runs again.
 */
package cube.impl.whiteboard;

import android.content.Context;
import android.view.ViewGroup;

import cube.service.whiteboard.WhiteboardListener;
import cube.service.whiteboard.WhiteboardService;

import java.util.ArrayList;
import java.util.List;

public class WhiteboardServiceImpl implements WhiteboardService {

    /**
     * Public numeric codes named for processing, missing-asset and upload failures.
     */
    public final static int ProcessFailed = 825;
    public final static int LostAssets = 820;
    public final static int UploadFailed = 823;

    /**
     * This same list object is passed to the view each time the listeners change or a view is
     * created.
     */
    private List<WhiteboardListener> whiteboardListeners = new ArrayList<>();
    /**
     * Null until createView runs and again after destoryView. Each method that forwards to it
     * checks for null first.
     */
    private WhiteboardView view = null;

    @Override
    public void addWhiteboardListener(WhiteboardListener whiteboardListener) {
        // Duplicates are not filtered: adding a listener twice stores it twice, and
        // removeWhiteboardListener drops one occurrence per call.
        whiteboardListeners.add(whiteboardListener);

        if (null != view) {
            view.updateWhiteBoardListener(this.whiteboardListeners);
        }
    }

    @Override
    public void cleanup() {
        if (null != this.view) {
            this.view.cleanup();
        }
    }

    @Override
    public WhiteboardView createView(Context context) {
        // Removes the previous view from its parent layout before the reference is replaced.
        if (null != this.view) {
            ViewGroup v = (ViewGroup) this.view.getParent();
            if (null != v) {
                v.removeView(this.view);
            }
        }

        // Passes a null locale path; the two-argument overload passes the caller's path instead.
        this.view = new WhiteboardView(context, this, null);

        // Listeners registered before any view existed are handed to the new view here.
        if (this.whiteboardListeners.size() > 0) {
            this.view.updateWhiteBoardListener(this.whiteboardListeners);
        }

        return this.view;
    }

    @Override
    public WhiteboardView createView(Context context, String localePath) {
        if (null != this.view) {
            ViewGroup v = (ViewGroup) this.view.getParent();
            if (null != v) {
                v.removeView(this.view);
            }
        }

        this.view = new WhiteboardView(context, this, localePath);

        if (this.whiteboardListeners.size() > 0) {
            this.view.updateWhiteBoardListener(this.whiteboardListeners);
        }

        return this.view;
    }

    @Override
    public void destoryView() {
        // Clearing first means the view is given an empty listener list before it is torn down.
        this.whiteboardListeners.clear();

        if (null != this.view) {
            this.view.updateWhiteBoardListener(this.whiteboardListeners);
            ViewGroup v = (ViewGroup) this.view.getParent();
            if (null != v) {
                v.removeView(this.view);
            }
            // The page is replaced with about:blank, then the view is destroyed and the reference
            // dropped, so later forwarding calls do nothing.
            this.view.loadUrl("about:blank");
            this.view.destroy();
        }

        this.view = null;
    }

    @Override
    public void erase() {
        if (null != this.view) {
            this.view.erase();
        }
    }

    @Override
    public WhiteboardView getView() {
        return this.view;
    }

    @Override
    public Float getZoomRatio() {
        // With no view, the ratio defaults to 1.0f rather than null.
        return (null != this.view) ? this.view.getZoomRatio() : 1.0f;
    }

    @Override
    public void gotoPage(int i) {
        if (null != this.view) {
            this.view.gotoPage(i);
        }
    }

    @Override
    public boolean isSharing() {
        // Reports false whenever no view exists.
        return (null != this.view) ? this.view.isSharing() : false;
    }

    @Override
    public void nextPage() {
        if (null != this.view) {
            this.view.nextPage();
        }
    }

    @Override
    public void prevPage() {
        if (null != this.view) {
            this.view.prevPage();
        }
    }

    @Override
    public void queryRecords(String streamId, boolean passive, long timestamp) {
        if (null != this.view) {
            this.view.queryRecords(streamId, passive, timestamp);
        }
    }

    @Override
    public void querySharedRecords(String streamId, boolean passive, long timestamp) {
        if (null != this.view) {
            this.view.querySharedRecords(streamId, passive, timestamp);
        }
    }

    @Override
    public void redo() {
        if (null != this.view) {
            this.view.redo();
        }
    }

    @Override
    public void removeWhiteboardListener(WhiteboardListener whiteboardListener) {
        this.whiteboardListeners.remove(whiteboardListener);

        if (null != view) {
            view.updateWhiteBoardListener(this.whiteboardListeners);
        }
    }

    @Override
    public void revokeSharing() {
        if (null != this.view) {
            this.view.revokeSharing();
        }
    }

    @Override
    public void saveToServer() {
        if (null != this.view) {
            this.view.saveToServer();
        }
    }

    @Override
    public void selectEllipse() {
    }

    @Override
    public void selectPencil() {
        if (null != this.view) {
            this.view.selectPencil();
        }
    }

    @Override
    public void selectRect() {
    }

    @Override
    public void selectText() {
    }

    @Override
    public void setLineColor(String s) {
        if (null != this.view) {
            this.view.setLineColor(s);
        }
    }

    @Override
    public void setLineWeight(int i) {
        if (null != this.view) {
            this.view.setLineWeight(i);
        }
    }

    @Override
    public void setOffline(boolean offline) {
        if (null != this.view) {
            this.view.setOffline(offline);
        }
    }

    @Override
    public void shareFile(String path) {
        if (null != this.view) {
            this.view.shareFile(path);
        }
    }

    @Override
    public void shareWith(String path) {
        if (null != this.view) {
            this.view.shareWith(path);
        }
    }

    @Override
    public void unSelect() {
        if (null != this.view) {
            this.view.unSelect();
        }
    }

    @Override
    public void undo() {
        if (null != this.view) {
            this.view.undo();
        }
    }

    @Override
    public void zoom(float ratio) {
        if (null != this.view) {
            this.view.zoom(ratio);
        }
    }
}
