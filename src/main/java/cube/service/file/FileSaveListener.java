package cube.service.file;

import cube.service.CubeError;

/**
 * Result of saving a file into a folder.
 */
public interface FileSaveListener {

    public void onSaveSucceed(FileInfo savedFile, FileInfo targetFolder);

    public void onSaveFailed(CubeError error);
}
