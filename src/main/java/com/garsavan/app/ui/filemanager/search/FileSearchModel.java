/*
 * Sends each contract call unchanged to the FileManager singleton: opening a folder maps to
 * getChildren, the parent lookup maps to getParentFile and search maps to searchByName. The
 * presenter subscribes to these observables directly, so they decide the threading and how errors
 * arrive.
 */
package com.garsavan.app.ui.filemanager.search;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.manager.FileManager;

import java.util.List;

import rx.Observable;

/**
 * 搜索文件的Model
 */

public class FileSearchModel implements FileSearchContract.Model {

    @Override
    public Observable<List<FileListViewModel>> openFolder(String sn) {
        return FileManager.getInstance().getChildren(sn);
    }

    @Override
    public Observable<FileListViewModel> queryParentFileBySn(String sn) {
        return FileManager.getInstance().getParentFile(sn);
    }

    @Override
    public Observable<List<FileListViewModel>> search(String filename) {
        return FileManager.getInstance().searchByName(filename);
    }
}
