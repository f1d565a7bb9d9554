/*
 * Receives a newly created live channel, or the ID of a deleted one.
 */
package cube.service.live;

/**
 * 直播频道事件监听器。
 */
public interface LiveChannelListener {

    public void onCreateLiveChannel(LiveChannel channel);

    public void onDeleteLiveChannel(String channelId);
}
