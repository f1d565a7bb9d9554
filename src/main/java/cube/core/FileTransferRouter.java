/*
 * Passes each upload or download to one of two singleton transfers, chosen on every call from the
 * transport protocol setting: 1 selects ModernFileTransfer and 0 selects ChunkFileTransfer.
 */
package cube.core;

import cube.service.message.FileMessage;

/**
 * 文件传输路由。
 */
public class FileTransferRouter implements FileTransfer {


    public static final int MODE_LEGACY = 0;

    public static final int MODE_MODERN = 1;

    @Override
    public boolean upload(FileMessage message) {
        if (CubeSettings.getTransportProtocol() == MODE_MODERN) {
            return ModernFileTransfer.getInstance().upload(message);
        }
        else if (CubeSettings.getTransportProtocol() == MODE_LEGACY) {
            return ChunkFileTransfer.getInstance().upload(message);
        }
        // Any other protocol value transfers nothing and returns false.
        return false;
    }

    @Override
    public boolean download(FileMessage message) {
        if (CubeSettings.getTransportProtocol() == MODE_MODERN) {
            return ModernFileTransfer.getInstance().download(message);
        }
        else if (CubeSettings.getTransportProtocol() == MODE_LEGACY) {
            return ChunkFileTransfer.getInstance().download(message);
        }
        // As with upload, an unknown protocol value gives false.
        return false;
    }
}
