/*
 * Holds the file-related state of a chat message for display: the local file, its name, size and
 * modification time, the server URL, and a separate processed-byte count for transfer progress.
 * The no-argument and full constructors fix the type to File, while subclasses pass their own
 * message type through the type constructor. Transfer listeners are not stored here. They are
 * forwarded to the CoreService singleton keyed by a serial number, so the same number must be used
 * to add a listener and later remove it.
 */
package com.garsavan.app.data.model.viewmodel.message;

import com.garsavan.app.data.model.SXMessageType;
import com.garsavan.app.service.CoreService;
import com.garsavan.app.service.listener.DownloadListener;
import com.garsavan.app.service.listener.UploadListener;

import java.io.File;

/**
 * 功能描述：在页面跟文件相关的信息
 */
public class FileMessageViewModel extends MessageViewModel {
    protected File file;                //上传的文件，下载的文件保存地址
    protected String fileName;          //文件名
    protected long fileSize = 0;        //文件大小
    protected long lastModified;        //上传文件的最后修改时间

    protected String fileUrl;           //文件在服务器的地址

    //单独为文件添加一个进度
    protected long processedSize = 0;   //已处理的大小（上传/下载进度）


    public FileMessageViewModel() {
        super(SXMessageType.File);
    }

    public FileMessageViewModel(File file, String fileName, long fileSize, long lastModified, String fileUrl) {
        super(SXMessageType.File);

        this.file = file;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.lastModified = lastModified;
        this.fileUrl = fileUrl;
    }

    public FileMessageViewModel(SXMessageType type) {
        super(type);
    }

    /**
     * 文件下载监听器
     */
    public void addFileMessageDownloadListener(long serialNumber, DownloadListener downloadListener) {
        // When the CoreService singleton does not exist yet, registration is silently skipped, so
        // no listener is attached and nothing reports it.
        if(CoreService.getInstance() != null){
            CoreService.getInstance().addDownloadListener(serialNumber, downloadListener);
        }
    }

    /**
     * 文件上传监听器
     */
    public void addFileMessageUploadListener(long serialNumber, UploadListener uploadListener) {
        // Uses the same guard as downloads, but goes to the upload registry of CoreService instead
        // of the download one.
        if(CoreService.getInstance() != null){
            CoreService.getInstance().addUploadListener(serialNumber, uploadListener);
        }
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getProcessedSize() {
        return processedSize;
    }

    /**
     * 文件下载监听器
     */
    public void removeFileMessageDownloadListener(long serialNumber) {
        // Removal passes only the serial number used when adding, and does nothing when there is
        // no CoreService instance.
        if(CoreService.getInstance() != null){
            CoreService.getInstance().removeDownloadListener(serialNumber);
        }
    }

    /**
     * 文件上传监听器
     */
    public void removeFileMessageUploadListener(long serialNumber) {
        if(CoreService.getInstance() != null){
            CoreService.getInstance().removeUploadListener(serialNumber);
        }
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }


    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setProcessedSize(long processedSize) {
        this.processedSize = processedSize;
    }
}
