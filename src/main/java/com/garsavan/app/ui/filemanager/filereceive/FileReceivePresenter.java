/*
 * Loads received files from the model and passes each emitted list to the view. From onStart it
 * listens for events that switch select mode, select or clear all, and reload.
 */
package com.garsavan.app.ui.filemanager.filereceive;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class FileReceivePresenter extends FileReceiveContract.Presenter {

    @Override
    public void getMyReceiveData() {
        Subscription subscription = mModel.getReceivedData().subscribe(new Action1<List<FileListViewModel>>() {
            @Override
            public void call(List<FileListViewModel> fileListViewModels) {
                mView.fillAdapter(fileListViewModels);
            }
        });
        // The spinner is stopped straight after subscribing, not from the callback, so it does not
        // wait for a list delivered later.
        mView.hideLoading();
        mRxManager.add(subscription);
    }

    @Override
    public void onStart() {
        mRxManager.on("event_file_is_selected2", new Action1<Object>() {
            @Override
            public void call(Object isSelectObject) {
                // The payload must be a Boolean, which this cast unboxes.
                boolean isSelect = (boolean) isSelectObject;
                mView.IsShowCheck(isSelect);
            }
        });
        mRxManager.on("event_is_select_all2", new Action1<Object>() {
            @Override
            public void call(Object isSelectAllObject) {
                boolean isSelectAll = (boolean) isSelectAllObject;
                mView.isSelectAll(isSelectAll);
            }
        });

        // Any payload on this event starts a fresh load.
        mRxManager.on("event_refresh_received_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                getMyReceiveData();
            }
        });
    }
}
