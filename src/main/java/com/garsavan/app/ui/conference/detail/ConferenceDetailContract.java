/*
 * Declares the conference-detail screen's MVP contract. The view gets a loading indicator with a
 * message, an error callback and one success callback per action. The presenter exposes fetch,
 * cancel, feedback, join and update operations. The model returns rx Observables for the remote
 * calls. The presenter adapts view arguments for the model, for example turning the int feedback
 * choice into a String and adding the stored user's token and id.
 */
package com.garsavan.app.ui.conference.detail;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.remotemodel.ConferenceFeedBackData;
import com.garsavan.app.data.model.remotemodel.ConferenceUpdateData;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.viewmodel.ConferenceDetailViewModel;

import java.util.List;

import rx.Observable;

public interface ConferenceDetailContract {

    interface View extends BaseView {
        /**
         * Takes the text to display, unlike the create screen's showLoading, which has no
         * parameters.
         */
        void showLoading(String msg);

        void hideLoading();

        void onError(String msg);

        void onSuccessGetConferenceDetail(ConferenceDetailViewModel result);

        void onSuccessCancelConference();

        void onSuccessSendConferenceFeedback();

        void onSuccessUpdateConference();

    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void getConferenceDetail(long conferenceId);

        public abstract void cancelConference(long conferenceId);

        public abstract void sendConferenceFeedback(long meetingId, int select);

        /**
         * conference is passed as the call target to the call service, and isVideoCall decides
         * which device permissions are requested first.
         */
        public abstract void joinConference(String conference, boolean isVideoCall);

        /**
         * Every time and text field travels as a String; cube and old_cube pass through to the
         * model unchanged, together with a Context.
         */
        public abstract void updateConference(long conferenceId, String cube, String old_cube, String start_time, String end_time,
                                              String title, String content, String remind);
    }

    interface Model extends BaseModel {
        Observable<ConferenceDetailViewModel> getConferenceDetail(long conferenceId);

        Observable<ResultData> cancelConference(long conferenceId);

        /**
         * token and userId come from the presenter's stored user info, and select is the view's
         * int choice as text; for example, 2 becomes "2".
         */
        Observable<ConferenceFeedBackData> sendConferenceFeedback(String token, long userId, long meetingId, String select);

        Observable<ConferenceUpdateData> updateConference(Context context, long conferenceId, String cube, String old_cube,
                                                          String start_time, String end_time, String title, String content, String remind);
        Observable<List<ConferenceAttachment>> getConferenceAttachments(Context context, long conferenceId);
    }
}
