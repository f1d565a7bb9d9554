/*
 * Model-view-presenter contract for the file disk screen. The View receives file lists, loading
 * state, messages and check-mode toggles. The Model supplies file lists and parent folders as
 * Observables and changes directories and the local database. The abstract Presenter sits between
 * them and exposes the user actions, such as querying, creating, deleting, refreshing and going
 * back.
 */
package com.garsavan.app.ui.filemanager.filedisk;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import cube.service.file.FileInfo;

import java.util.List;

import rx.Observable;

/**
 * 文件盘契约类
 */

public interface FileDiskContract {
    /**
     * Bound through BasePresenter to this contract's View and Model types. Presenter methods take
     * view models or lists, while the matching Model methods mostly take a single item or raw
     * FileInfo lists.
     */
    abstract class Presenter extends BasePresenter<View, Model> {
        /**
         * 查询当前文件列表
         *
         */
        public abstract void queryFileList(FileListViewModel list);

        /**
         * 创建文件,文件夹
         *
         * @param name
         * @param item
         */
        public abstract void mkDir(String name,List<FileListViewModel> item);

        /**
         * 删除文件,文件夹
         *
         * @param item
         */
        public abstract void delete(FileListViewModel item);

        /**
         * 添加到数据库
         *
         * @param files
         */
        public abstract void addToDB(List<FileInfo> files);

        /**
         * 刷新目录
         *
         * @param sn
         */
        public abstract void refresh(String sn);

        /**
         * 返回上一层
         */
        public abstract void back();

        /**
         * Gives the folder the presenter currently treats as open.
         */
        public abstract FileListViewModel getCurrentFileListViewModel();

        /**
         * Answers whether the given folder is the conference attachment folder; the Model declares
         * the same check.
         */
        public abstract boolean isConferenceAttachmentFolder(FileListViewModel current);

        /**
         * 删除数据库
         *
         * @param parentSn
         * @param files
         */
        public abstract void deleteInDB(String parentSn, List<FileInfo> files);
    }

    /**
     * Implemented by the screen. fillAdapter replaces the shown rows, IsShowCheck switches
     * checkbox mode, and isSelectAll reports select-all state.
     */
    interface View extends BaseView {
        void fillAdapter(List<FileListViewModel> FileItems);
        void showLoading();
        void hideLoading();
        void IsShowCheck(boolean selete);
        void showMsg(String msg);
        void isSelectAll(boolean selectAll);
    }
    /**
     * Data side of the screen. Listing and parent lookup return Observables, while creating,
     * deleting and the database calls return nothing.
     */
    interface Model extends BaseModel {
        /**
         * 查询当前文件列表
         * @param sn
         * @return
         */
        Observable<List<FileListViewModel>> queryFileList(String sn);

        /**
         * 创建文件,文件夹
         * @param name
         * @param item
         */
        void mkDir(String name, FileListViewModel item);

        boolean isConferenceAttachmentFolder(FileListViewModel current);

        /**
         * 删除文件,文件夹
         * @param item
         */
        void delete(FileListViewModel item);

        /**
         * 通过sn获取上一层实体
         * @param sn
         * @return
         */
        Observable<FileListViewModel> queryParentBySn(String sn);

        void addToDB(List<FileInfo> files);

        /**
         * Takes the folder sn together with its file entries.
         */
        void refresh(String sn, List<FileInfo> fileInfos);

        void deleteInDB(String parentSn, List<FileInfo> files);
    }

}
