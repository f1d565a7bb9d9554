/*
 * Base activity for file manager screens. It keeps the presenter and model type parameters of
 * BaseActivity and implements FileManagerListener with empty bodies for every callback it
 * declares. The activity can then act as the listener itself and override only the events it
 * handles.
 */
package com.garsavan.app.ui.filemanager.base;

import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;

import cube.service.CubeError;
import cube.service.file.FileInfo;
import cube.service.file.FileManagerListener;

import java.util.List;

/**
 * P and E are passed straight through to BaseActivity, so subclasses name their presenter and
 * model types here.
 */
public abstract class BaseFileActivity<P extends BasePresenter,E extends BaseModel> extends BaseActivity<P,E> implements FileManagerListener {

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
    public void onFileAdded(List<FileInfo> list, FileInfo fileInfo) {

    }

    /**
     * Errors are ignored unless a subclass overrides this method.
     */
    @Override
    public void onFileManagerFailed(CubeError error) {

    }

    /**
     * Upload progress, for example 30 uploaded of 120 total, is discarded by default.
     */
    @Override
    public void onUploading(FileInfo info, long uploaded, long total) {

    }

    @Override
    public void onDownloading(FileInfo info, long downloaded, long total) {

    }

    @Override
    public void onUploadCompleted(FileInfo fileInfo) {

    }

    @Override
    public void onDownloadCompleted(FileInfo fileInfo) {

    }
}
