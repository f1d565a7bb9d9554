/*
 * Passes upload requests straight to the model with no checks; onStart does nothing.
 */
package com.garsavan.app.ui.filemanager.upload;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import java.io.File;
import java.util.List;

public class UploadPresenter extends UploadContract.Presenter {

    @Override
    public void onStart() {

    }

    @Override
    public void upload(List<File> files, FileListViewModel parentInfo) {
        mModel.upload(files,parentInfo);
    }
}
