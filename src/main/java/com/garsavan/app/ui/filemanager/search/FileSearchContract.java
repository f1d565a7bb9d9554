/*
 * MVP contract for file search. The view receives search results, folder contents and error text.
 * The presenter exposes the three user actions: search, open a folder and go back. The model
 * answers with RxJava Observables for a folder's children, a file's parent and a name search, and
 * the presenter turns each of them into a view callback.
 */
package com.garsavan.app.ui.filemanager.search;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import java.util.List;

import rx.Observable;

public interface FileSearchContract {

    interface View extends BaseView{

        /**
         * 填充打开文件夹的Adapter
         * @param fileInfos
         */
        void fillOpenFolderAdapter(List<FileListViewModel> fileInfos);

        /**
         * 填充搜索的Adapter
         * @param fileInfos 文件信息
         */
        void fillAdapter(List<FileListViewModel> fileInfos);

        /**
         * Gets text ready for display; the presenter builds it as a failure prefix followed by the
         * error message.
         */
        void showError(String msg);


    }

    /**
     * The actions are package-private abstract methods, so only classes in this package can
     * implement them.
     */
    abstract class Presenter extends BasePresenter<FileSearchContract.View,FileSearchContract.Model>{

        /**
         * 打开文件夹
         * @param sn
         */
        abstract void openFolder(String sn);

        /**
         * 回退按钮的点击事件
         */
        abstract void back();

        /**
         * 搜索文件
         * @param filename
         */
        abstract void search(String filename);
    }

    interface Model extends BaseModel{

        Observable<List<FileListViewModel>> openFolder(String sn);

        /**
         * Emits the parent entry of the file with this sn. The presenter's back treats a null
         * emission as a failure and only logs it.
         */
        Observable<FileListViewModel> queryParentFileBySn(String sn);

        Observable<List<FileListViewModel>> search(String filename);
    }
}
