/*
 * Conference attachment operations on top of ConferenceRepository: adding files, deleting files,
 * and loading a conference with its attachment list. Add and delete reduce the repository's
 * Schedule reply to a Boolean through the shared IS_SUCCESS function. The detail call converts the
 * ConferenceEntity into a ConferenceFileViewModel with toViewModel.
 */
package com.garsavan.app.manager;

import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.viewmodel.ConferenceFileViewModel;
import com.garsavan.app.data.repository.ConferenceRepository;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Func1;

/**
 * 会议文件（会议附件）
 */
public class ConferenceFileManager {

    private static volatile ConferenceFileManager instance = null;

    private ConferenceFileManager() {

    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static ConferenceFileManager getInstance() {
        if (instance == null) {
            synchronized (ConferenceFileManager.class) {
                if (instance == null) {
                    instance = new ConferenceFileManager();
                }
            }
        }

        return instance;
    }

    /**
     * 添加会议附件，attachments为文件sn的JSON数组文本
     */
    public Observable<Boolean> addFile(long conferenceId, String attachments) {
        // Unlike deleteFile, which takes a JSONArray, this method receives the attachments as
        // ready-made JSON text.
        return ConferenceRepository.getInstance().addconferenceattachemnt(conferenceId, attachments).map(IS_SUCCESS);
    }

    /**
     * 删除会议附件
     */
    public Observable<Boolean> deleteFile(long conferenceId, JSONArray attachments) {
        return ConferenceRepository.getInstance().deleteConferenceFile(conferenceId, attachments).map(IS_SUCCESS);
    }

    /**
     * 查询会议详情（含附件），会议不存在时为null
     */
    public Observable<ConferenceFileViewModel> getConferenceDetail(long conferenceId) {
        return ConferenceRepository.getInstance().getConferenceDetail(conferenceId)
                .map(new Func1<ConferenceEntity, ConferenceFileViewModel>() {
                    @Override
                    public ConferenceFileViewModel call(ConferenceEntity conferenceEntity) {
                        // A missing conference arrives as a null item rather than an error, so
                        // subscribers must check for null.
                        return conferenceEntity == null ? null : toViewModel(conferenceEntity);
                    }
                });
    }

    /**
     * Success means only a non-null Schedule: a null reply becomes false instead of an error,
     * while repository errors still reach onError. The field is static and set when the class
     * loads, so the methods above can use it.
     */
    private static final Func1<Schedule, Boolean> IS_SUCCESS = new Func1<Schedule, Boolean>() {
        @Override
        public Boolean call(Schedule schedule) {
            return schedule != null;
        }
    };

    /**
     * Field-by-field copy. Assignment shares any object-valued field, such as members or
     * attachments, with the entity. A field added to ConferenceEntity needs a line here to appear
     * in the model.
     */
    private ConferenceFileViewModel toViewModel(ConferenceEntity conferenceEntity) {
        ConferenceFileViewModel model = new ConferenceFileViewModel();
        model.conferenceId = conferenceEntity.conferenceId;
        model.groupId = conferenceEntity.groupId;
        model.founderId = conferenceEntity.founderId;
        model.cube = conferenceEntity.cube;
        model.conNo = conferenceEntity.conNo;
        model.face = conferenceEntity.face;
        model.qrCode = conferenceEntity.qrCode;
        model.url = conferenceEntity.url;
        model.subject = conferenceEntity.subject;
        model.needPassword = conferenceEntity.needPassword;
        model.password = conferenceEntity.password;
        model.presenter = conferenceEntity.presenter;
        model.members = conferenceEntity.members;
        model.mailMembers = conferenceEntity.mailMembers;
        model.mobileMembers = conferenceEntity.mobileMembers;
        model.startTime = conferenceEntity.startTime;
        model.startTimestamp = conferenceEntity.startTimestamp;
        model.howLong = conferenceEntity.howLong;
        model.conState = conferenceEntity.conState;
        model.createTimestamp = conferenceEntity.createTimestamp;
        model.open = conferenceEntity.open;
        model.updateTimestamp = conferenceEntity.updateTimestamp;
        model.attachments = conferenceEntity.attachments;
        return model;
    }
}
