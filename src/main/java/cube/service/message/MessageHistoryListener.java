/*
 * Receives a conversation's history messages along with a timestamp and a maximum count.
 */
package cube.service.message;

import java.util.List;

/**
 * 历史消息查询结果。
 */
public interface MessageHistoryListener {

    public void onHistory(String conversation, long timestamp, int max, List<MessageEntity> messages);
}
