/*
 * Drives the create-conference screen. Each request subscribes to an Observable from the model or
 * GroupManager, applies the shared scheduler transformer, reports the outcome to mView and
 * registers the Subscription with mRxManager. Creating a conference converts the view's lists to
 * JSONArrays, wraps the call in showLoading and hideLoading, and broadcasts a refresh event on
 * success. onStart subscribes to two attachment events and turns their payloads into
 * ConferenceAttachment objects for the view, so those events have no effect until onStart has run.
 */
package com.garsavan.app.ui.conference.create;

import com.garsavan.app.R;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.CreateConferenceViewModel;
import com.garsavan.app.manager.GroupManager;

import cube.service.file.FileInfo;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

import rx.Subscription;
import rx.functions.Action1;

public class CreateConferencePresenter extends CreateConferenceContract.Presenter {

    @Override
    public void checkTimeIsConflict(long beginTime, long endTime, long excludeMeetingId, long excludePlanId) {
        // Only the time window goes to the model. No overlap test is done here; the raw list goes
        // straight to onSuccessCheckTimeIsConflict.
        Subscription subscription = mModel.queryConferenceList(beginTime, endTime)
                .compose(RxSchedulers.<List<ConferenceEntity>>applySchedulers())
                .subscribe(new BaseSubscriber<List<ConferenceEntity>>() {
                    @Override
                    protected void _onError(String msg) {
                        // The model's error text is shown as is, unlike createConference, which
                        // substitutes a resource string.
                        mView.onError(msg);
                    }

                    @Override
                    protected void _onNext(List<ConferenceEntity> result) {
                        mView.onSuccessCheckTimeIsConflict(result);
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void createConference(final String subject, String password, long startTime, long howLong,
                                 List<Long> members, List<String> mailMembers, List<String> mobileMembers, List<String> attachments, long groupId) {
        // Loading starts before the JSON is built; both _onError and _onNext call hideLoading, so
        // the indicator ends whichever way the request finishes.
        mView.showLoading();
        //构造json数据
        JSONArray membersJson = new JSONArray(members);
        JSONArray mailMembersJson = new JSONArray(mailMembers);
        JSONArray mobileMembersJson = new JSONArray(mobileMembers);
        JSONArray attachmentsJson = new JSONArray(attachments);

        Subscription subscription = mModel.createConference(subject, password, startTime, howLong, membersJson, mailMembersJson, mobileMembersJson, attachmentsJson, groupId)
                .compose(RxSchedulers.<CreateConferenceViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<CreateConferenceViewModel>() {
                    @Override
                    protected void _onError(String msg) {
                        mView.hideLoading();
                        // The model's message is discarded and the view gets the localized
                        // failed_created_conference string instead.
                        mView.onError(mContext.getString(R.string.failed_created_conference));
                    }

                    @Override
                    protected void _onNext(CreateConferenceViewModel result) {
                        mView.hideLoading();
                        // Listeners on RxBus for event_refresh_schedule_list receive true after a
                        // successful create; this is posted after hideLoading and before the
                        // view's success callback.
                        RxBus.getInstance().post("event_refresh_schedule_list", true);
                        mView.onSuccessCreateConference(result);
                    }
                });
        mRxManager.add(subscription);
    }

    /**
     * Not declared in the contract, so callers need the concrete presenter type. It loads the
     * members of group mGroupId from GroupManager and passes the list to
     * onSuccessGetGroupMemberList, or the raw error text to onError.
     */
    public void getGroupMemberList(long mGroupId){
        Subscription subscription = GroupManager.getInstance().getGroupMembers(mGroupId)
                .compose(RxSchedulers.<List<UserEntity>>applySchedulers())
        .subscribe(new BaseSubscriber<List<UserEntity>>() {
            @Override
            protected void _onError(String msg) {
                mView.onError(msg);
            }

            @Override
            protected void _onNext(List<UserEntity> result) {
                mView.onSuccessGetGroupMemberList(result);
            }
        });
        mRxManager.add(subscription);
    }

    @Override
    public void onStart() {
        mRxManager.on("event_conference_file_share", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload is cast to String and read as a full local path, so any other
                // payload type throws ClassCastException here.
                String fullPath = (String) o;
                File file = new File(fullPath);
                ConferenceAttachment conferenceAttachment = new ConferenceAttachment(file);
                // setYun(false) marks this as a local file, as opposed to the cloud variant below,
                // which calls setYun(true).
                conferenceAttachment.setYun(false);
                mView.onUpdateFileListView(conferenceAttachment);
            }
        });
        mRxManager.on("event_conference_file_yun_share", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload is the cloud FileInfo; it becomes an attachment marked as a cloud file.
                FileInfo info = (FileInfo) o;
                // Copies the name, size, type, sn, creation time and permission from the FileInfo;
                // no local File is involved.
                ConferenceAttachment conferenceAttachment = new ConferenceAttachment(info.getName(), info.getSize(), info.getType(), info.getSn(), info.getCreateTime(), info.getPermission());
                conferenceAttachment.setYun(true);
                mView.onUpdateFileListView(conferenceAttachment);
            }
        });
    }
}
