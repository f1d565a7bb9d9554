package cube.core;

import java.io.File;

/**
 * The DownloadListener allows you to listen for the status of a download request.
 */


public interface DownloadListener {

  /**
   * Each callback receives the transferId identifying which request it concerns.
   */
  void onStart(long transferId);


  void onProgress(long transferId, long current, long total);

  void onSuccess(long transferId, File file);

  void onFailure(long transferId, Exception e);

  void onCancel(long transferId);

}
