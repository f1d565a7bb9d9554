package cube.service.message;

import cube.service.CubeErrorCode;

import java.io.Serializable;

/**
 * 文件传输过程监听器
 * <p>
 * 你可以通过该监听器实时获取文件发送或接收的进度。
 * </p>
 */
public interface FileTransferListener extends Serializable {

    /**
     * 传输进度回调。
     *
     * @param transferred 已经传送的文件大小，单位：byte
     * @param total       文件大小，单位：byte
     */
    void onProgress(FileMessage fileMessage, long transferred, long total);

    /**
     * 文件传输完成
     */

    void onCompleted(FileMessage message);

    /**
     * 文件传输过程出现错误
     *
     * @param errorCode 错误代码
     */
    void onFail(CubeErrorCode errorCode);
}
