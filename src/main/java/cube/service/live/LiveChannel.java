/*
 * A mutable bean that describes a live-stream channel: its id, name, description, linked group id,
 * pull-stream URL, founder and creation time. It has no logic; each getter returns exactly what
 * its setter last stored.
 */
package cube.service.live;

/**
 * Nothing is checked or computed, so String fields stay null and created stays 0 until set.
 */
public class LiveChannel {
    /**
     * 直播频道id。
     */
    private String channelId;
    /**
     * 直播频道名称。
     */
    private String channelName;
    /**
     * 直播频道描述。
     */
    private String channelDescribe;
    /**
     * 直播频道关联的群组Id。
     */
    private String groupId;
    /**
     * 直播频道拉流地址。
     */
    private String liveUrl;

    /**
     * 频道创建者ID。
     */
    private String founder;


    /**
     * 频道创建时间。
     */
    private long created;

    public String getChannelDescribe() {
        return channelDescribe;
    }

    public void setChannelDescribe(String channelDescribe) {
        this.channelDescribe = channelDescribe;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Returned as stored; this class applies no unit or clock to it.
     */
    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getFounder() {
        return founder;
    }

    public void setFounder(String founder) {
        this.founder = founder;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Holds the pull-stream URL that was set, with no format check.
     */
    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

}
