/*
 * Fragment counterpart of BaseFileActivity. It extends BaseFragment with the same presenter and
 * model type parameters and gives each FileManagerListener callback it declares an empty body. A
 * file fragment can then register itself as the listener and override only what it handles.
 */
package com.garsavan.app.ui.filemanager.base;

import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;

import cube.service.CubeError;
import cube.service.file.FileInfo;
import cube.service.file.FileManagerListener;

import java.util.List;

/**
 * P and E pass through to BaseFragment, so each file fragment declares its presenter and model
 * types here.
 */
public abstract class BaseFileFragment<P extends BasePresenter,E extends BaseModel> extends BaseFragment<P,E> implements FileManagerListener {

    @Override
    public void onDownloadCompleted(FileInfo fileInfo) {

    }

    @Override
    public void onFileDeleted(List<FileInfo> list, FileInfo fileInfo) {

    }

    @Override
    public void onFileMove(FileInfo file, FileInfo targetFolder) {

    }

    @Override
    public void onFileRename(FileInfo originalFile, FileInfo file) {

    }

    @Override
    public void onDownloading(FileInfo info, long downloaded, long total) {

    }

    @Override
    public void onFileAdded(List<FileInfo> list, FileInfo fileInfo) {

    }

    /**
     * Errors are swallowed unless a subclass overrides this method.
     */
    @Override
    public void onFileManagerFailed(CubeError error) {

    }

    /**
     * Upload progress is ignored by default, as is the download progress above.
     */
    @Override
    public void onUploading(FileInfo info, long uploaded, long total) {

    }

    @Override
    public void onUploadCompleted(FileInfo fileInfo) {

    }

}
