/*
 * Creates, deletes and queries live channels, with those results going to the registered
 * LiveChannelListener instances. It also runs local publishing: its events go to the LiveListener
 * passed to startPublishLive, and the service supplies views for recording and for a channel as
 * well as a camera switch.
 */
package cube.service.live;

import android.view.View;

/**
 * 直播频道服务。
 */
public interface LiveChannelService {

    public void addLiveChannelListener(LiveChannelListener listener);

    public void removeLiveChannelListener(LiveChannelListener listener);

    public void createLiveChannel(String type, String vf);

    public void deleteLiveChannel(String liveId);

    public void queryLiveChannel(String liveId);

    public View getLiveView(String channel);

    public View getRecordView();

    public boolean startPublishLive(String list, LiveListener listener);

    public boolean stopPublishLive(String name);

    public void switchCamera();
}
