/*
 * Wraps ConferenceRepository for conference screens. Most calls pass the repository observable
 * straight through, while detail, create and quick-join results are mapped into view models on the
 * way out. closeConference also writes a new local state once the close call emits, so callers
 * need not call updateConferenceState themselves. remindBeforeEnd is the only purely local logic:
 * it compares a conference's end time with the current clock. The two convert methods copy the
 * same field set and return null instead of throwing when the copy fails.
 */
package com.garsavan.app.manager;

import android.content.Context;

import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.QuickConferenceData;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.viewmodel.ConferenceDetailViewModel;
import com.garsavan.app.data.model.viewmodel.CreateConferenceViewModel;
import com.garsavan.app.data.model.viewmodel.QuickConferenceViewModel;
import com.garsavan.app.data.repository.ConferenceRepository;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ConferenceManager {
    /**
     * Volatile, so a thread that sees a non-null value from the unsynchronized first check also
     * sees a fully built instance.
     */
    private static volatile ConferenceManager instance = null;

    public static ConferenceManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (ConferenceManager.class) {
                if (instance == null) {
                    instance = new ConferenceManager();
                }
            }
        }
        return instance;
    }

    public Observable<ConferenceDetailViewModel> fetchConferenceDetail(long conferenceId) {
        // Each emitted entity goes through convertToDetailViewModel, so a conversion failure
        // reaches the subscriber as a null item rather than as an error.
        return ConferenceRepository.getInstance()
                .getConferenceDetail(conferenceId)
                .map(new Func1<ConferenceEntity, ConferenceDetailViewModel>() {
                    @Override
                    public ConferenceDetailViewModel call(ConferenceEntity entity) {
                        return convertToDetailViewModel(entity);
                    }
                });
    }

    public void updateConferenceState(long conferenceId, int state) {
        ConferenceRepository.getInstance().updateConferenceState(conferenceId, state);
    }

    public Observable<ResultData> closeConference(final long conferenceId) {
        // doOnNext runs for every result the close call emits, before downstream subscribers
        // receive it, and it ignores the result's content. An error from the repository skips it,
        // so the local state is left unchanged when the close request fails.
        return ConferenceRepository.getInstance().closeConference(conferenceId)
                .doOnNext(new Action1<ResultData>() {
                    @Override
                    public void call(ResultData resultData) {
                        // 关闭成功后更新本地会议状态
                        ConferenceManager.getInstance().updateConferenceState(conferenceId, 1010);
                    }
                });
    }

    public Observable<ResultData> cancelConference(long conferenceId) {
        // Passed straight through; unlike closeConference, no local state is updated here.
        return ConferenceRepository.getInstance().cancelConference(conferenceId);
    }

    public Observable<List<ConferenceEntity>> queryConferenceList(long startTime, long endTime) {
        return ConferenceRepository.getInstance().queryConferenceList(startTime, endTime);
    }

    public Observable<ConferenceEntity> queryConferenceByCube(String cube) {
        return ConferenceRepository.getInstance().queryConferenceByCube(cube);
    }

    public Observable<CreateConferenceViewModel> createConference(String subject, String password, long startTime,
                                                                  long howLong, JSONArray members,
                                                                  JSONArray mailMembers, JSONArray mobileMembers,
                                                                  JSONArray attachments, long groupId) {
        // The nine arguments go to the repository unchanged. Each returned entity becomes a
        // CreateConferenceViewModel, or null if the copy fails.
        return ConferenceRepository.getInstance().createConference(subject, password, startTime,
                howLong, members, mailMembers, mobileMembers, attachments, groupId)
                .map(new Func1<ConferenceEntity, CreateConferenceViewModel>() {
                    @Override
                    public CreateConferenceViewModel call(ConferenceEntity conferenceEntity) {
                        return convertToCreateViewModel(conferenceEntity);
                    }
                });
    }

    public Observable<QuickConferenceViewModel> quickJoinConference(String conNo, String password, String name, String cube) {
        return ConferenceRepository.getInstance()
                .quickJoinConference(conNo, password, name, cube)
                .map(new Func1<QuickConferenceData, QuickConferenceViewModel>() {
                    @Override
                    public QuickConferenceViewModel call(QuickConferenceData quickConferenceData) {
                        // A null payload becomes a null item instead of an error. A non-null
                        // payload with a null conference throws here, and map turns that into
                        // onError for the subscriber.
                        if (quickConferenceData == null) {
                            return null;
                        } else {
                            QuickConferenceViewModel quickConferenceViewModel = new QuickConferenceViewModel();
                            // Only three values are taken from the join response: the conference
                            // id, the tenant as the user entity, and the license.
                            quickConferenceViewModel.conferenceId = quickConferenceData.conference.conferenceId;
                            quickConferenceViewModel.userEntity = quickConferenceData.tenant;
                            quickConferenceViewModel.license = quickConferenceData.license;
                            return quickConferenceViewModel;
                        }

                    }
                });
    }

    // 距会议结束不超过10分钟时提示
    public void remindBeforeEnd(Context context, ConferenceEntity conference) {
        // Remaining milliseconds until the end, with howLong in minutes. For example, a start of
        // 1,000,000 ms and howLong 30 give an end of 2,800,000. At 2,300,000 the count is 500,000,
        // which is at most 600,000, so the toast shows.
        long count = conference.startTimestamp + conference.howLong * 60 * 1000 - DateUtils.getCurrentTime();
        // A count of zero or less means the conference has already ended, and nothing is shown;
        // anything over ten minutes also stays silent. Each call may show the toast again, since
        // nothing records that it was shown.
        if (count > 0 && count <= 1000 * 60 * 10) {
            ToastUtil.showLongToast(context, "会议将在10分钟后结束");
        }
    }

    public CreateConferenceViewModel convertToCreateViewModel(ConferenceEntity conferenceEntity) {
        try {
            // A null entity, or any exception during the copy, is printed and turns into a null
            // return. Object fields are assigned by reference, so the view model shares members,
            // attachments and similar values with the entity.
            CreateConferenceViewModel model = new CreateConferenceViewModel();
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
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ConferenceDetailViewModel convertToDetailViewModel(ConferenceEntity conferenceEntity) {
        try {
            // Copies exactly the same fields as convertToCreateViewModel, with the same null
            // result on failure. Keeping the two field lists in step keeps the create and detail
            // views consistent.
            ConferenceDetailViewModel model = new ConferenceDetailViewModel();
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
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
