package cube.service.file;

import cube.service.CubeError;

/**
 * Upload or download progress of one file.
 */
public interface FileStatusListener {

    public void onStarted(FileInfo file);

    public void onProgress(FileInfo file, long current, long total);

    public void onCompleted(FileInfo file);

    public void onFileStatusFailed(CubeError error);
}
