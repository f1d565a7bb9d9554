package cube.service.conference;

import cube.service.CubeError;

/**
 * Receives conference events. In onConferenceUpdated, action tells what changed and cubeId names
 * the member it applies to.
 */
public interface ConferenceListener {

    /**
     * 会议申请成功。
     *
     * @param conference 会议实例
     */
    public void onConferenceApplied(Conference conference);

    /**
     * 会议关闭。
     */
    public void onConferenceClosed();

    /**
     * 会议失败。
     *
     * @param error 错误码
     */
    public void onConferenceFailed(CubeError error);

    /**
     * 会议状态发生改变。
     *
     * @param conference 会议实例
     * @param action 会议动作
     * @param cubeId 用户 ID
     */
    public void onConferenceUpdated(Conference conference, ControlAction action, String cubeId);
}
