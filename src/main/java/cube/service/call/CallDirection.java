/*
 * Marks a call as Incoming or Outgoing, with None as the remaining value.
 */
package cube.service.call;

/**
 * 通话方向。
 */
public enum CallDirection {

    None,

    Incoming,

    Outgoing
}
