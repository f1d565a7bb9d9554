package cube.service.conference;

/**
 * Operations address a conference by its ID and a member by cube ID. Each returns a boolean
 * result, as documented per method. applyConference takes the duration as a long, whereas
 * Conference keeps expired as an int. setMemberMute, setMemberDeaf and setMemberWatch take the
 * target state as a boolean, so the same call both applies and lifts a restriction.
 */
public interface ConferenceService {

    /**
     * 添加会议事件侦听器。
     *
     * @param listener 指定侦听器实例
     */
    public void addConferenceListener(ConferenceListener listener);

    /**
     * 添加演讲人。
     *
     * @param conferenceId 会议 ID
     * @param cubeId 用户 ID
     * @return
     */
    public boolean addPresenter(String conferenceId, String cubeId);

    /**
     * 申请会议。
     *
     * @param groupId 群组 ID
     * @param expired 有效时长
     * @return
     */
    public boolean applyConference(String groupId, long expired);

    /**
     * 申请发言权限。
     *
     * @param conferenceId 会议 ID
     * @param cubeId
     * @return
     */
    public boolean changeSpeaker(String conferenceId, String cubeId);

    /**
     * 结束会议。
     *
     * @param conferenceId 会议 ID
     * @return 是否结束成功
     */
    public boolean closeConference(String conferenceId);

    /**
     * 获取摄像头拍照列表
     *
     * @param conferenceId
     * @param cubeId
     * @param deleteAfter
     * @return
     */
    public String getCapturedCameraImages(String conferenceId, String cubeId, boolean deleteAfter);

    /**
     * 加入会议。
     *
     * @param conferenceId 会议 ID
     * @param videoEnabled 是否允许打开视频
     * @return 是否加入成功
     */
    public boolean join(String conferenceId, boolean videoEnabled);

    /**
     * 将成员踢出会议。
     *
     * @param conferenceId 会议 ID
     * @param cubeId
     * @return
     */
    public boolean kickMember(String conferenceId, String cubeId);

    /**
     * 退出会议。
     *
     * @param conferenceId 会议 ID
     * @return 是否退出成功
     */
    public boolean quit(String conferenceId);

    /**
     * 移除指定的会议事件侦听器。
     *
     * @param listener 指定侦听器实例
     */
    public void removeConferenceListener(ConferenceListener listener);

    /**
     * 移出演讲人。
     *
     * @param conferenceId 会议 ID
     * @param cubeId 用户 ID
     * @return
     */
    public boolean removePresenter(String conferenceId, String cubeId);

    /**
     * 设置成员耳聋状态。
     *
     * @param conferenceId 会议 ID
     * @param cubeId 用户 ID
     * @param deaf 是否耳聋
     * @return
     */
    public boolean setMemberDeaf(String conferenceId, String cubeId, boolean deaf);

    /**
     * 设置成员静音状态。
     *
     * @param conferenceId 会议 ID
     * @param cubeId 用户 ID
     * @param mute 是否静音
     * @return
     */
    public boolean setMemberMute(String conferenceId, String cubeId, boolean mute);

    /**
     * Set member watch state.
     *
     * @param conferenceId 会议 ID
     * @param cubeId 用户 ID
     * @param watch
     * @return
     */
    public boolean setMemberWatch(String conferenceId, String cubeId, boolean watch);
}
