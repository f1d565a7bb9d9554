package com.garsavan.app.ui.filemanager;

import cube.service.CubeError;
import cube.service.file.FileInfo;
import cube.service.file.FileManagerListener;

import java.util.List;

/**
 * An abstract no-op implementation of every FileManagerListener callback. Subclasses override only
 * the file events they care about, and the rest are silently ignored.
 */
public abstract class FileDiskListener implements FileManagerListener {
    @Override
    public void onFileDeleted(List<FileInfo> fileInfoList, FileInfo fileInfo) {

    }

    @Override
    public void onFileMove(FileInfo fileInfo, FileInfo fileInfo1) {

    }

    @Override
    public void onFileRename(FileInfo fileInfo, FileInfo fileInfo1) {

    }

    @Override
    public void onFileAdded(List<FileInfo> fileInfoList, FileInfo fileInfo) {

    }

    @Override
    public void onFileManagerFailed(CubeError cubeError) {

    }

    @Override
    public void onUploading(FileInfo fileInfo, long l, long l1) {

    }

    @Override
    public void onDownloading(FileInfo fileInfo, long l, long l1) {

    }

    @Override
    public void onUploadCompleted(FileInfo fileInfo) {

    }

    @Override
    public void onDownloadCompleted(FileInfo fileInfo) {

    }
}
