package cube.service.message;

import cube.service.CubeError;

import java.util.List;

/**
 * 消息侦听器。
 */
public interface MessageListener {

    /**
     * 当文件类消息下载完成时触发该事件。
     *
     * @param message 消息实体。
     */
    void onDownloadCompleted(MessageEntity message);

    /**
     * 当文件类消息下载过程中触发该事件。
     *
     * @param message 消息实体。
     * @param currentDelta 当前增量。
     * @param totalDelta 总计需要文件增量。
     */
    void onDownloading(MessageEntity message, long currentDelta, long totalDelta);

    /**
     * 当消息转发完毕时触发该事件。
     *
     * @param successes 成功转发的消息列表。
     * @param failures 未能成功转发的消息列表。
     */
    void onForwarded(List<MessageEntity> successes, List<MessageEntity> failures);

    /**
     * 当消息被取消时。
     *
     * @param message 消息实体。
     */
    void onMessageCanceled(MessageEntity message);

    /**
     * 当消息发送失败时外部通知。
     *
     * @param message 消息实例。
     * @param error 出错代码。
     */
    void onMessageFailed(MessageEntity message, CubeError error);

    /**
     * 当消息被撤回时。
     *
     * @param message 消息实体。
     */
    void onRecalled(MessageEntity message);

    /**
     * 收到回执。
     *
     * @param messageEntity 消息实体。
     */
    void onReceipted(MessageEntity messageEntity);

    /**
     * 当有消息接收到时。
     *
     * @param message 消息实体。
     */
    void onReceived(MessageEntity message);

    /**
     * 当消息发送成功后。
     *
     * @param message 消息实例。
     */
    void onSent(MessageEntity message);

    /**
     * 当文件类消息上传完成时触发该事件。
     *
     * @param messageEntity 消息实体。
     */
    void onUploadCompleted(MessageEntity messageEntity);

    /**
     * 当文件类消息上传过程中触发该事件。
     *
     * @param messageEntity 消息实体。
     * @param currentDelta 当前增量。
     * @param totalDelta 总计需要文件增量。
     */
    void onUploading(MessageEntity messageEntity, long currentDelta, long totalDelta);
}
