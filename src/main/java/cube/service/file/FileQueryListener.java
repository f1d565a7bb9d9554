package cube.service.file;

import java.util.List;

/**
 * Result of a file query by name or serial number.
 */
public interface FileQueryListener {

    public void onQuery(List<FileInfo> files);
}
