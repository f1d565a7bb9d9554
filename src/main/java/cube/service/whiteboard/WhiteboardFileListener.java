/*
 * Callback that receives lists of whiteboard files, one method for search results and one for
 * listings.
 */
package cube.service.whiteboard;

import java.util.List;

public interface WhiteboardFileListener {

    void onSearchWhiteboardFiles(List<WhiteboardFile> fileList);

    void onListWhiteboardFiles(List<WhiteboardFile> fileList);
}
