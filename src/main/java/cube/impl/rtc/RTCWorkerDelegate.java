/*
 * Callbacks an RTCWorker makes for task start and stop, remote stream arrival, camera switches,
 * CubeErrorCode errors, captured Bitmaps and received SDP text. didCapturedCamera alone gets no
 * worker argument.
 */
package cube.impl.rtc;

import android.graphics.Bitmap;

import cube.service.CubeErrorCode;

public interface RTCWorkerDelegate {

    public void didStartRTCTask(RTCWorker worker);

    public void didReceiveRemoteStream(RTCWorker worker);

    public void didStopRTCTask(RTCWorker worker);

    public void didCameraSwitch(RTCWorker worker);

    public void didErrorWithMessage(RTCWorker worker, CubeErrorCode code);

    /**
     * 本地摄像头拍摄到的图像回调。
     *
     * @param bitmap 拍摄到的图像。
     */
    public void didCapturedCamera(Bitmap bitmap);

    public void didReceiveSignaling(RTCWorker worker, String sdp);
}
