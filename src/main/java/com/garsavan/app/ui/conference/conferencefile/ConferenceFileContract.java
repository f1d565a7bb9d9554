/*
 * Declares the model, view and presenter roles for the conference file screen. The presenter
 * receives user actions from ConferenceFileActivity and asks the model, whose detail, add and
 * delete calls return Observables. Results come back through the view callbacks:
 * onGetConferenceDetailSuccess for a loaded list, and onUpdateFileListView after an upload or a
 * deletion.
 */
package com.garsavan.app.ui.conference.conferencefile;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.viewmodel.ConferenceFileViewModel;

import cube.service.file.FileInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Observable;

interface ConferenceFileContract {

    interface Model extends BaseModel {

         Observable<ConferenceFileViewModel> getConferenceDetail(long conferenceId);

         /**
          * Files are identified by sn. Add and delete both take a JSONArray of sns, so one call
          * can cover several files.
          */
         Observable<Boolean> addFile(long conferenceId, JSONArray sn);

         Observable<Boolean> deleteFile(long conferenceId, JSONArray sns);

        /**
         * 下载文件
         */
        void download(List<ConferenceAttachment> attachments);

        /**
         * 下载文件
         */
        void download(ConferenceAttachment attachment);

    }

    /**
     * ConferenceFileActivity implements this view. Its onUpdateFileListView ignores the flag and
     * reloads the whole detail.
     */
    interface View extends BaseView {
        /**
         * 显示错误信息
         *
         * @param msg
         */
        void showError(String msg);

        /**
         * 添加文件
         * @param attachment
         */
        void addFile(ConferenceAttachment attachment);


        /**
         * 文件进度发生变化
         *
         * @param fileInfo
         */
        void onFileDownloadProgressChanged(FileInfo fileInfo);

        /**
         * 获取会议详情成功
         *
         * @param model
         */
        void onGetConferenceDetailSuccess(ConferenceFileViewModel model);

        /**
         * 当上传文件或者删除成功，刷新列表
         * @param updateList
         */
        void onUpdateFileListView(boolean updateList);

    }

    /**
     * download(Map) receives the adapter's selection map from the activity, keyed by row position
     * with ConferenceAttachment values. saveFileToCloud is called once per selected sn.
     */
    abstract class Presenter extends BasePresenter<View, Model> {

        /**
         * 获取会议详情
         * @param conferenceId
         */
        abstract void getConferenceDetail(long conferenceId);

        /**
         * 添加文件
         * @param conferenceId
         * @param sn
         */
        abstract void addFile(long conferenceId, JSONArray sn);

        /**
         * 保存文件到云盘
         * @param sn
         * @param cube
         */
        abstract void saveFileToCloud(String sn, String cube);

        /**
         * 删除文件
         * @param conferenceId
         * @param sns
         */
        abstract void deleteFile(long conferenceId,JSONArray sns);

        /**
         * 下载文件
         * @param attachment
         */
        abstract void download(ConferenceAttachment attachment);

        /**
         * 下载文件
         * @param selectedMap
         */
        abstract void download(Map selectedMap);
    }
}
