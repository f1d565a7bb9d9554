/*
 * Carries out the search screen's three actions. Each one subscribes to a model observable, passes
 * the result to the view and registers the subscription with mRxManager. mCurrentFileSn holds the
 * folder whose children the view received last. back reads it to look up the parent and then
 * reopens that parent through openFolder, which updates it again.
 */
package com.garsavan.app.ui.filemanager.search;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.event.BaseSubscriber;

import java.util.List;

import rx.Subscription;

public class FileSearchPresenter extends FileSearchContract.Presenter {

    /**
     * Public because the activity reads it in back(). It is null until the first open succeeds,
     * and a failed open leaves the earlier value in place.
     */
    public String mCurrentFileSn;

    @Override
    public void onStart() {

    }

    @Override
    void openFolder(String sn) {
        Subscription subscribe = mModel.openFolder(sn).subscribe(new BaseSubscriber<List<FileListViewModel>>() {
            @Override
            protected void _onError(String message) {
                Logger.error("打开文件失败：" + message);
                mView.showError("打开文件失败" + message);
            }

            @Override
            protected void _onNext(List<FileListViewModel> fileInfos) {
                // Updated only after the children arrive, so it always names the folder the view
                // is showing.
                mCurrentFileSn = sn;
                mView.fillOpenFolderAdapter(fileInfos);
            }
        });
        mRxManager.add(subscribe);
    }

    @Override
    void back() {
        // Depends on an earlier successful openFolder having set mCurrentFileSn.
        Subscription subscribe = mModel.queryParentFileBySn(mCurrentFileSn).subscribe(new BaseSubscriber<FileListViewModel>() {
            @Override
            protected void _onError(String message) {
                // Here failures are only logged and the user sees nothing, unlike the failures in
                // openFolder and search.
                Logger.error("back，查找父目录失败！" + message);
            }

            @Override
            protected void _onNext(FileListViewModel fileViewModel) {
                if(fileViewModel != null){
                    openFolder(fileViewModel.sn);
                }else {
                    Logger.error("back，查找父目录失败！");
                }
            }
        });
        mRxManager.add(subscribe);
    }

    @Override
    void search(String filename) {
        Subscription subscribe = mModel.search(filename).subscribe(new BaseSubscriber<List<FileListViewModel>>() {
            @Override
            protected void _onError(String message) {
                Logger.error("查询文件失败：" + message);
                mView.showError("查询文件失败" + message);
            }

            @Override
            protected void _onNext(List<FileListViewModel> fileListViewModels) {
                // Null and empty results are passed on as they are; fillAdapter shows the no-data
                // label for both.
                mView.fillAdapter(fileListViewModels);
            }
        });
        mRxManager.add(subscribe);
    }
}
