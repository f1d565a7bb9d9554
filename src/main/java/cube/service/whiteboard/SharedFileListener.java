/*
 * Callbacks receiving shared file lists, one from a listing and one from a search.
 */
package cube.service.whiteboard;

import java.util.List;

public interface SharedFileListener {
    void onListSharedFiles(List<SharedFile> sharedFiles);

    void onSearchSharedFiles(List<SharedFile> sharedFiles);
}
