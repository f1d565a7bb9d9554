package cube.service.file;

import java.util.List;

/**
 * Result of listing a folder.
 */
public interface FileListListener {

    public void onList(List<FileInfo> files);
}
