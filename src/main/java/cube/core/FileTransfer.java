/*
 * Upload and download operations for a file message, each returning whether it succeeded.
 */
package cube.core;

import cube.service.message.FileMessage;

public interface FileTransfer {

    boolean upload(FileMessage fileMessage);

    boolean download(FileMessage fileMessage);
}
