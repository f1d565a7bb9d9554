package cube.core;

/**
 * 任务回调接口。
 *
 */
public interface TaskCallback {

    /**
     * 回调事件。
     *
     * @param state
     */
    void onResult(TransferState state);
}
