package cube.service;

/**
 * 当前状态。
 */
public class StateSnapshoot {
}
