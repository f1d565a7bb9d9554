package com.garsavan.app.service.listener;

import cube.service.message.FileMessage;

/**
 * 下载文件消息监听
 */
public interface DownloadListener {

    /*下载进度监听*/
    void onDownloading(FileMessage msg, long currentSize, long totalSize);

    /*下载完成*/
    void onDownloadCompleted(FileMessage msg);
}
