/*
 * Declares what a message service offers: listener registration, and sending, saving, resending,
 * forwarding, recalling, cancelling, accepting, rejecting, receipting and deleting messages. It
 * also declares history and single-message queries. Most operations name an existing message by
 * serial number and return a boolean result. History and single-message lookups hand their results
 * to a listener or callback instead.
 */
package cube.service.message;

import cube.service.CubeCallback;

import java.util.List;

public interface MessageService {

    /**
     * 添加消息监听器。
     */
    void addMessageListener(MessageListener listener);

    /**
     * 接收消息。
     */
    boolean acceptMessage(long serialNumber);

    /**
     * 接收消息。
     */
    boolean acceptMessage(long serialNumber, MessageOperate operate);

    /**
     * 取消消息。
     */
    boolean cancelMessage(long serialNumber);


    boolean deleteMessage(long serialId);

    boolean deleteLocalMessageByCubeId(String cubeId);


    /**
     * 转发消息。
     */
    boolean forwardMessage(List<String> cubeIds, long serialNumber);

    /**
     * 获取未完成的文件消息。
     */
    List<FileMessage> getPendingFileMessages();

    /**
     * 解析消息。
     */
    MessageEntity parseMessage(String cmd);


    /**
     * 查询消息记录。
     */
    boolean queryHistory(String cubeId, long pivot, int timestamp, MessageHistoryListener listener);

    /**
     * Takes the same parameters as queryHistory and reports through the same listener type.
     */
    boolean queryLocalHistory(String cubeId, long pivot, int timestamp, MessageHistoryListener listener);

    /**
     * The found message reaches the callback; the boolean is only the call's own result.
     */
    boolean queryMessage(long messageId, CubeCallback<MessageEntity> entityCubeCallback);

    /**
     * 重新发送消息。
     */
    boolean reSendMessage(long serialNumber);

    /**
     * 发送接收回执。
     *
     * @return 返回 {@code true} 表示成功。
     */
    boolean receiptMessage(long serialNumber);


    /**
     * 拒绝未提取的消息。
     *
     * @param serialNumber 要拒绝的消息序列号。
     * @return 返回是否成功。
     */
    boolean rejectMessage(long serialNumber);

    /**
     * 移除消息侦听器。
     */
    void removeMessageListener(MessageListener listener);


    /**
     * 发送消息。
     */
    boolean sendMessage(MessageEntity message);

    /**
     * 保存消息，只保存，不发送。
     */
    boolean saveMessage(MessageEntity message);

    /**
     * 撤回已发送的消息。
     */
    boolean recallMessage(long serialNumber);
}
