/*
 * Abstract FileManagerListener that gives the nine file callbacks it lists (delete, move, rename,
 * add, failure, upload and download progress, and completion) empty bodies. An anonymous subclass
 * or subclass then overrides only the events it cares about, and the rest are ignored.
 */
package com.garsavan.app.ui.filemanager;

import cube.service.CubeError;
import cube.service.file.FileInfo;
import cube.service.file.FileManagerListener;

import java.util.List;

public abstract class FileDiskListener implements FileManagerListener {
    @Override
    public void onFileDeleted(List<FileInfo> fileInfoList, FileInfo fileInfo) {

    }

    @Override
    public void onFileMove(FileInfo file, FileInfo targetFolder) {

    }

    @Override
    public void onFileRename(FileInfo originalFile, FileInfo file) {

    }

    @Override
    public void onFileAdded(List<FileInfo> fileInfoList, FileInfo fileInfo) {

    }

    /**
     * File manager errors are dropped here unless a subclass overrides this method.
     */
    @Override
    public void onFileManagerFailed(CubeError cubeError) {

    }

    @Override
    public void onUploading(FileInfo fileInfo, long uploaded, long total) {

    }

    @Override
    public void onDownloading(FileInfo fileInfo, long downloaded, long total) {

    }

    @Override
    public void onUploadCompleted(FileInfo fileInfo) {

    }

    @Override
    public void onDownloadCompleted(FileInfo fileInfo) {

    }
}
