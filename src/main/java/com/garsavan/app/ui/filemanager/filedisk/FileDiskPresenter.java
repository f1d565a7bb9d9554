/*
 * Keeps track of which folder is shown and feeds the view with its contents. Browsing, creating
 * and deleting go through the model, while pull-to-refresh asks the engine for the listing and
 * hands it both to the view and to the model. The current folder in mCurrentFileListModelView is
 * the shared state: queryFileList and back replace it, and mkDir and the refresh bus event act on
 * it. onStart subscribes to bus events posted by other screens for selection, select-all, back and
 * refresh.
 */
package com.garsavan.app.ui.filemanager.filedisk;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.manager.FileManager;
import com.garsavan.app.ui.filemanager.utils.FileManagerUtils;

import cube.service.CubeEngine;
import cube.service.file.FileInfo;
import cube.service.file.FileListListener;

import java.util.List;

import rx.functions.Action1;

public class FileDiskPresenter extends FileDiskContract.Presenter {
    /**
     * Starts as a placeholder model for the "root" sn; it becomes null if queryFileList is given a
     * null parent.
     */
    private FileListViewModel mCurrentFileListModelView = new FileListViewModel("root");

    @Override
    public FileListViewModel getCurrentFileListViewModel() {
        return mCurrentFileListModelView;
    }

    @Override
    public void delete(FileListViewModel file) {
        mModel.delete(file);
    }

    @Override
    public void addToDB(List<FileInfo> files) {
        mModel.addToDB(files);
    }

    @Override
    public void deleteInDB(String parent, List<FileInfo> files) {
        mModel.deleteInDB(parent, files);
    }

    @Override
    public boolean isConferenceAttachmentFolder(FileListViewModel model) {
        return mModel.isConferenceAttachmentFolder(model);
    }

    @Override
    public void mkDir(String dirname, List<FileListViewModel> mMyDisks) {
        // getCorrectFolderName checks the name against the entries already shown; a null result
        // aborts, otherwise the folder is created under the current folder.
        String name = FileManagerUtils.getCorrectFolderName(dirname, mMyDisks,mContext);
        if (name != null) {//name不为null时，继续
            mModel.mkDir(name, mCurrentFileListModelView);
        }
    }

    @Override
    public void queryFileList(FileListViewModel parent) {
        // The current folder is set before the query, so back, refresh and mkDir already target
        // the new folder while its contents are still loading.
        mCurrentFileListModelView = parent;

        final String parentSn;
        if (parent == null) {
            parentSn = "root";
        } else {
            parentSn = parent.getSn();
        }

        // The result replaces the whole view list and stops the refresh spinner; no scheduler is
        // set here, so delivery happens on whatever thread the Observable emits on.
        mModel.queryFileList(parentSn)
            .subscribe(new Action1<List<FileListViewModel>>() {
                           @Override
                           public void call(List<FileListViewModel> pairs) {
                               mView.hideLoading();
                               mView.fillAdapter(pairs);
                           }
                       });
    }

    @Override
    public void refresh(final String parent) {
        // The engine's listing goes straight to the view, converted by FileManager, and only then
        // is passed with the same sn to the model.
        CubeEngine.getInstance().getFileManagerService().list(
            parent, new FileListListener() {
                @Override
                public void onList(List<FileInfo> files) {
                    mView.hideLoading();
                    mView.fillAdapter(FileManager.getInstance().toViewModelList(files));
                    mModel.refresh(parent, files);
                }
            });
    }

    //返回上一目录
    @Override
    public void back() {
        // Looks up the parent of the current folder and reloads through queryFileList, which also
        // makes it current. A null parent falls back to a fresh "root" model, e.g. going back from
        // the top level reloads the top level.
        if (mCurrentFileListModelView != null) {
            String sn = mCurrentFileListModelView.getSn();
            mModel.queryParentBySn(sn)
                .subscribe(new Action1<FileListViewModel>() {
                    @Override
                    public void call(FileListViewModel parent) {
                        mCurrentFileListModelView = parent;
                        if (parent == null) {
                            mCurrentFileListModelView = new FileListViewModel("root");
                        }

                        queryFileList(mCurrentFileListModelView);
                    }
                });
        }
    }

    @Override
    public void onStart() {
        // Payloads are cast to Boolean, so posters of these two events must send a Boolean; each
        // event name has to match its poster exactly.
        mRxManager.on("event_file_is_selected1", new Action1<Object>() {
            @Override
            public void call(Object o) {
                boolean isSelect = (Boolean) o;
                mView.IsShowCheck(isSelect);
            }
        });
        mRxManager.on("event_is_select_all1", new Action1<Object>() {
            @Override
            public void call(Object o) {
                boolean isSelectAll = (Boolean) o;
                mView.isSelectAll(isSelectAll);
            }
        });


        // Lets another screen trigger the same back navigation as the header button.
        mRxManager.on("event_back", new Action1<Object>() {
            @Override
            public void call(Object o) {
                back();
            }
        });

        //刷新当前目录列表
        mRxManager.on("event_refresh_mydisk_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                queryFileList(mCurrentFileListModelView);
            }
        });

    }

}
