/*
 * Drives the conference-file screen between the view and the model, using the inherited mModel,
 * mView, mContext and mRxManager. Add, delete and detail requests run the model's Observable
 * through RxSchedulers.applySchedulers and record the Subscription in mRxManager; results go to
 * the view and failures show as toasts. Downloads first ask for WRITE_EXTERNAL_STORAGE at runtime
 * and call the model only when it is granted. onStart hooks three bus events so that download
 * progress and files shared from elsewhere reach the view, and saveFileToCloud sends a local file
 * to the cloud drive through CubeEngine.
 */
package com.garsavan.app.ui.conference.conferencefile;

import android.Manifest;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.viewmodel.ConferenceFileViewModel;
import com.tbruyelle.rxpermissions.RxPermissions;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.file.FileInfo;
import cube.service.file.FileSaveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Subscription;
import rx.functions.Action1;

public class ConferenceFilePresenter extends ConferenceFileContract.Presenter {


    @Override
    void addFile(long conferenceId, JSONArray fileArray) {
        Subscription subscribe = mModel.addFile(conferenceId, fileArray)
                .compose(RxSchedulers.<Boolean>applySchedulers())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    protected void _onNext(Boolean isSuccess) {
                        mView.onUpdateFileListView(isSuccess);
                    }

                    @Override
                    protected void _onError(String message) {
                        ToastUtil.showToast(mContext, "添加文件失败");
                        // On error the view still receives false, so a failed add is reported to
                        // it the same way as a false result.
                        mView.onUpdateFileListView(false);
                    }
                });
        mRxManager.add(subscribe);
    }

    @Override
    void deleteFile(long conferenceId, JSONArray fileArray) {
        Subscription subscribe = mModel.deleteFile(conferenceId, fileArray)
                .compose(RxSchedulers.<Boolean>applySchedulers())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    protected void _onNext(Boolean isSuccess) {
                        // The success toast appears only for true; a false result reaches the view
                        // without a toast, unlike an error, which does show one.
                        if (isSuccess) {
                            ToastUtil.showToast(mContext, "删除文件成功");
                        }
                        mView.onUpdateFileListView(isSuccess);
                    }

                    @Override
                    protected void _onError(String message) {
                        ToastUtil.showToast(mContext, "删除文件失败");
                        mView.onUpdateFileListView(false);
                    }
                });
        mRxManager.add(subscribe);
    }

    @Override
    void download(final ConferenceAttachment file) {
        // The model is called only inside this callback, after the user grants storage write
        // access; a denial shows an error through the view instead.
        RxPermissions.getInstance(mContext).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    ToastUtil.showToast(mContext, "正在下载到\"/ralverel/fileyun\"目录下");
                    mModel.download(file);
                } else {
                    mView.showError("请开启对内部存储空间的写权限");
                }
            }
        });
    }

    @Override
    void download(Map map) {
        // A null or empty selection stops here with a toast, so no permission prompt is shown.
        if (map == null || map.isEmpty()) {
            ToastUtil.showToast(mContext, "没有选中的文件");
            return;
        }
        Logger.log("cloudz", "download conference file map size =" + map.size() + " ;" + map);

        // Only the map's values are used, and each must be a ConferenceAttachment or the cast
        // throws. They are collected into a final list so the asynchronous permission callback can
        // hand them to the model.
        final List<ConferenceAttachment> mFiles = new ArrayList();
        for (Object object : map.values()) {
            ConferenceAttachment fileId = (ConferenceAttachment) object;
            mFiles.add(fileId);
        }

        RxPermissions.getInstance(mContext).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    ToastUtil.showToast(mContext, "正在下载到\"/ralverel/fileyun\"目录下");
                    mModel.download(mFiles);
                } else {
                    mView.showError("请开启对内部存储空间的写权限");
                }
            }
        });
    }

    @Override
    void getConferenceDetail(long conferenceId) {
        Subscription subscribe = mModel.getConferenceDetail(conferenceId)
                .compose(RxSchedulers.<ConferenceFileViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<ConferenceFileViewModel>() {
                    @Override
                    protected void _onNext(ConferenceFileViewModel model) {
                        // A null detail shows only a "no files" toast; the view is not called.
                        if (model == null) {
                            ToastUtil.showToast(mContext, "无会议文件");
                        } else {
                            mView.onGetConferenceDetailSuccess(model);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        // On error only a toast appears; the view is not called.
                        ToastUtil.showToast(mContext, "获取会议文件失败");
                    }
                });
        mRxManager.add(subscribe);
    }

    @Override
    public void onStart() {
        // The listeners are registered through mRxManager under fixed event names, and senders
        // must post under exactly these names.
        mRxManager.on("event_download_conference_file", new Action1<Object>() {
            @Override
            public void call(Object object) {
                // Events with any other payload type are ignored.
                if (object instanceof FileInfo) {
                    FileInfo info = (FileInfo) object;
                    mView.onFileDownloadProgressChanged(info);
                }
            }
        });
        mRxManager.on("event_conference_file_share", new Action1<Object>() {
            @Override
            public void call(Object object) {
                // The payload must be a local file path String. It becomes an attachment built
                // from that File and flagged as not being a cloud file.
                String filePath = (String) object;
                ConferenceAttachment attachment = new ConferenceAttachment(new File(filePath));
                attachment.setYun(false);
                mView.addFile(attachment);
            }
        });
        mRxManager.on("event_conference_file_yun_share", new Action1<Object>() {
            @Override
            public void call(Object object) {
                // The payload is the cloud FileInfo. It becomes an attachment flagged as a cloud file
                // before it is added to the view.
                FileInfo info = (FileInfo) object;
                ConferenceAttachment attachment = new ConferenceAttachment(info.getName(), info.getSize(), info.getType(), info.getSn(), info.getCreateTime(), info.getPermission());
                attachment.setYun(true);
                mView.addFile(attachment);
            }
        });
    }

    @Override
    void saveFileToCloud(String filePath, String tags) {
        // Saves the file into the cloud folder named by the literal and reports the outcome only
        // by toast; on failure it also logs the error code and description.
        CubeEngine.getInstance().getFileManagerService()
                .saveToFolder(filePath, "会议附件", new FileSaveListener() {
                    @Override
                    public void onSaveFailed(CubeError error) {
                        Logger.log("cloudz", "cubeError :=" + error.code + "desc=" + error.desc);
                        ToastUtil.showToast(mContext, "保存到云盘失败");
                    }

                    @Override
                    public void onSaveSucceed(FileInfo savedFile, FileInfo targetFolder) {
                        ToastUtil.showToast(mContext, "保存到云盘成功");
                    }
                });
    }

}
