package cube.impl.live;

import android.content.Context;
import android.view.View;

/**
 * Live stream publisher. Its implementation is loaded by name as cube.live.LiveServerImpl.
 */
public interface LiveServer {

    public void init(String host, int port, String feed, Context context);

    public void setLiveCallback(LiveCallback callback);

    public View getLiveView();

    public void startPublishLive(String name);

    public void stopPublishLive(String name);

    public void switchCamera();
}
