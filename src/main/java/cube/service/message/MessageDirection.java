/*
 * Marks a message as Sent or Received, with None as the remaining value.
 */
package cube.service.message;

/**
 * 消息方向。
 */
public enum MessageDirection {

    None,

    Sent,

    Received
}
