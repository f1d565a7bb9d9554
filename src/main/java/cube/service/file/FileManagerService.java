package cube.service.file;

import java.util.List;

/**
 * 文件管理器服务接口。
 */
public interface FileManagerService {

    /**
     * 添加文件管理侦听器。
     *
     * @param listener
     */
    void addFileManagerListener(FileManagerListener listener);

    /**
     * 取消下载任务。
     * @param fileInfo 文件实例
     */
    void cancelDownload(FileInfo fileInfo);

    /**
     * 取消下载任务。
     * @param sn SN
     */
    void cancelDownload(String sn);

    /**
     * 取消上传任务。
     * @param fileInfo 文件实例
     */
    void cancelUpload(FileInfo fileInfo);

    /**
     * 取消上传任务。
     * @param sn SN
     */
    void cancelUpload(String sn);

    /**
     * 将原生文件转换为白板文件。
     *
     * @param fileInfo 文件实例
     * @param listener 转换侦听器
     */
    void convertToWhiteboardFile(FileInfo fileInfo, FileConvertListener listener);

    /**
     * 将原生文件转换为白板文件。
     *
     * @param sn SN
     * @param listener 转换侦听器
     */
    void convertToWhiteboardFile(String sn, FileConvertListener listener);

    /**
     * Delete the file.
     *
     * @param fileInfo
     */
    void delete(FileInfo fileInfo);

    /**
     * 删除文件。
     *
     * @param sn 文件 SN
     */
    void delete(String sn);

    /**
     * 批量删除文件。
     *
     * @param fileInfos
     */
    void delete(List<FileInfo> fileInfos);

    /**
     * 批量删除文件。
     *
     * @param sns
     */
    void deleteBySN(List<String> sns);

    /**
     * Download the file.
     *
     * @param fileInfo
     */
    void download(FileInfo fileInfo);

    /**
     * 下载文件。
     *
     * @param fileSN
     */
    void download(String fileSN);

    /**
     * 获取下载进程文件。
     *
     * @return
     */
    List<FileInfo> getDownloadProcessFiles();

    /**
     * 获取上传进程文件。
     *
     * @return
     */
    List<FileInfo> getUploadProcessFiles();

    /**
     * 获取文件及子文件夹列表。
     */
    void list(FileInfo fileInfo, FileListListener listener);

    /**
     * 获取文件及子文件夹列表。
     *
     * @param sn
     */
    void list(String sn, FileListListener listener);

    /**
     * 创建文件夹。
     *
     * @param parentSN
     */
    void mkdir(String name, String parentSN);

    /**
     * 创建文件夹。
     *
     * @param fileInfo
     */
    void mkdir(String name, FileInfo fileInfo);

    /**
     * 移动文件。
     *
     * @param fileInfo
     * @param target
     */
    void move(FileInfo fileInfo, FileInfo target);

    /**
     * 移动文件。
     *
     * @param fileSN
     * @param targetSN
     */
    void move(String fileSN, String targetSN);

    /**
     * 通过名字查询文件。
     *
     * @param name
     * @param listener
     */
    void queryByName(String name, FileQueryListener listener);

    /**
     * 通过 SN 查询文件。
     *
     * @param sn 文件 SN
     * @param listener
     */
    void queryBySN(String sn, FileQueryListener listener);

    /**
     * 移除文件管理侦听器。
     *
     * @param listener
     */
    void removeFileManagerListener(FileManagerListener listener);

    /**
     * Re-name the file.
     *
     * @param fileInfo
     * @param newName
     */
    void rename(FileInfo fileInfo, String newName);

    /**
     * 重命名文件。
     *
     * @param fileSN
     * @param newName
     */
    void rename(String fileSN, String newName);

    /**
     * 将文件保存到指定路径下。
     *
     * @param fileSN 文件 SN
     * @param path 本地路径
     * @param listener 保存侦听器
     */
    void save(String fileSN, String path, FileSaveListener listener);

    /**
     * 将文件保存到指定路径下。
     *
     * @param sn 文件 SN
     * @param folderPath 本地文件夹路径
     * @param listener 保存侦听器
     */
    void saveToFolder(String sn, String folderPath, FileSaveListener listener);

    /**
     * Search files in 'file' service provider.
     *
     * @param keyword
     */
    void search(String keyword);

    /**
     * 分享文件。
     *
     * @param fileSN
     * @param toCubeId
     * @param listener
     */
    void share(String fileSN, String toCubeId, FileShareListener listener);

    /**
     * 分享文件。
     *
     * @param fileInfo
     * @param toCubeId
     * @param listener
     */
    void share(FileInfo fileInfo, String toCubeId, FileShareListener listener);

    /**
     * 上传文件。
     *
     * @param fileInfo
     * @param toFolder
     */
    void upload(FileInfo fileInfo, FileInfo toFolder);

    /**
     * 上传文件。
     *
     * @param fileInfo
     * @param path
     */
    void upload(FileInfo fileInfo, String path);

    /**
     * 上传文件。
     *
     * @param fileInfo
     * @param toFolderSN
     */
    void uploadToFolder(FileInfo fileInfo, String toFolderSN);
}
