/*
 * Describes a call endpoint by cube ID, with a video flag and a display name held locally, while
 * latency is looked up from ResponderService.
 */
package cube.service.call;

import cube.core.ResponderService;

/**
 * 通话终端。
 */
public class CallPeer extends Peer {

    private final static long serialVersionUID = -6985272873339368851L;

    private boolean videoEnabled = false;

    private String displayName = null;

    private long latency = -1;

    public CallPeer() {
        super();
    }

    public CallPeer(String cubeId, boolean videoEnabled) {
        super(cubeId);
        this.videoEnabled = videoEnabled;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Asks ResponderService for this cube ID's delay on each call, so the result can change
     * between calls without any setter being used.
     */
    public long getLatency() {
        return ResponderService.getInstance().getDelayOf(this.getCubeId());
    }

    public boolean getVideoEnabled() {
        return this.videoEnabled;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setVideoEnabled(boolean video) {
        this.videoEnabled = video;
    }
}
