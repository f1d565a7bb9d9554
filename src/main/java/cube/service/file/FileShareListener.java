package cube.service.file;

import cube.service.CubeError;

/**
 * Result of sharing a file with a Cube ID.
 */
public interface FileShareListener {

    public void onShareSucceed(FileInfo file, String toCubeId);

    public void onShareFailed(CubeError error);
}
