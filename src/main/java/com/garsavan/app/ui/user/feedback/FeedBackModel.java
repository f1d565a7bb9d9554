/*
 * Model that hands feedback submission straight to the UserDataManager singleton and returns its
 * Observable unchanged, adding no checks or transformation of its own.
 */
package com.garsavan.app.ui.user.feedback;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.manager.UserDataManager;

import rx.Observable;

public class FeedBackModel implements FeedBackContract.Model {


    @Override
    public Observable<ResultData> submitFeedback(String email, String content) {
        return UserDataManager.getInstance().submitFeedback(email, content);
    }
}
