package cube.service.file;

import cube.service.CubeError;

import java.util.List;

/**
 * 文件管理器侦听器。
 */
public interface FileManagerListener {

    /**
     * New file added.
     *
     * @param files
     * @param added The added file.
     */
    public void onFileAdded(List<FileInfo> files, FileInfo added);

    /**
     * File deleted.
     *
     * @param files
     * @param file
     */
    public void onFileDeleted(List<FileInfo> files, FileInfo file);

    /**
     * The file processing failed.
     *
     * @param error
     */
    public void onFileManagerFailed(CubeError error);

    /**
     * The file has been moved.
     *
     * @param file
     * @param targetFolder
     */
    public void onFileMove(FileInfo file, FileInfo targetFolder);

    /**
     * The file name has changed.
     *
     * @param originalFile
     * @param file
     */
    public void onFileRename(FileInfo originalFile, FileInfo file);

    /**
     * Has completed download of the file.
     *
     * @param file
     */
    public void onDownloadCompleted(FileInfo file);

    /**
     * The file is downloading.
     *
     * @param file
     * @param downloaded
     * @param total
     */
    public void onDownloading(FileInfo file, long downloaded, long total);

    /**
     * The file has been uploaded.
     *
     * @param file
     */
    public void onUploadCompleted(FileInfo file);

    /**
     * The file is uploading.
     *
     * @param file
     * @param uploaded
     * @param total
     */
    public void onUploading(FileInfo file, long uploaded, long total);
}
