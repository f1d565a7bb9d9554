/*
 * Defines the create-conference screen's MVP contract. The view gets loading, error and success
 * callbacks. The presenter takes plain Java lists from the view. The model takes the same data as
 * JSONArray values and returns rx Observables. BasePresenter ties a presenter to this View and
 * Model.
 */
package com.garsavan.app.ui.conference.create;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.CreateConferenceViewModel;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;

public interface CreateConferenceContract {

    interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void onError(String msg);

        void onSuccessGetGroupMemberList(List<UserEntity> result);

        void onSuccessCheckTimeIsConflict(List<ConferenceEntity> result);

        void onSuccessCreateConference(CreateConferenceViewModel result);

        /**
         * Delivers one attachment per call, either a local file or a cloud file, rather than a
         * whole list.
         */
        void onUpdateFileListView(ConferenceAttachment result);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        /**
         * members holds user ids while mailMembers, mobileMembers and attachments hold strings;
         * the implementation turns each list into a JSONArray before calling the model.
         */
        public abstract void createConference(String subject, String password, long startTime, long howLong, List<Long> members,
                                              List<String> mailMembers, List<String> mobileMembers, List<String> attachments, long groupId);

        public abstract void checkTimeIsConflict(long beginTime, long endTime, long excludeMeetingId, long excludePlanId);
    }

    interface Model extends BaseModel {
        Observable<List<ConferenceEntity>> queryConferenceList(long beginDate, long endDate);

        /**
         * Carries the same fields as the presenter's createConference, but with every list already
         * converted to a JSONArray.
         */
        Observable<CreateConferenceViewModel> createConference(String subject, String password, long startTime, long howLong,
                                                          JSONArray members, JSONArray mailMembers, JSONArray mobileMembers, JSONArray attachments, long groupId);
    }

}
