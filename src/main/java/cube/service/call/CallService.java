package cube.service.call;

import android.view.View;

/**
 * 通话服务接口。
 */
public interface CallService {

    /**
     * 添加通话事件侦听器。
     *
     * @param listener 指定侦听器实例
     */
    public void addCallListener(CallListener listener);

    /**
     * 接听通话。
     *
     * @return 是否接听成功
     */
    public boolean answerCall();

    /**
     * 获取本地视图。
     *
     * @return
     */
    public View getLocalView();

    /**
     * 获取远程视图。
     *
     * @return
     */
    public View getRemoteView();

    /**
     * 挂断通话。
     *
     * @return 是否挂断成功
     */
    public boolean terminateCall();

    /**
     * 拨打语音通话。
     *
     * @param phoneNumber 指定电话号码
     * @return 是否拨叫成功
     */
    public boolean makeCall(String phoneNumber, boolean video);

    /**
     * 移除指定的通话侦听器。
     *
     * @param listener 指定侦听器实例
     */
    public void removeCallListener(CallListener listener);
}
