/*
 * Singleton that forwards report requests to UserRepository.
 */
package com.garsavan.app.manager;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.repository.UserRepository;

import org.json.JSONArray;

import rx.Observable;

/**
 * 举报
 */
public class ApiClient {

    private static volatile ApiClient instance = null;

    private ApiClient() {

    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }

        return instance;
    }

    /**
     * 举报用户或群
     */
    public Observable<ResultData> report(long userId, long groupId, JSONArray category, String description) {
        // The arguments pass through unchanged and no scheduler is applied, so the caller picks
        // the threads, for example with RxSchedulers.applySchedulers().
        return UserRepository.getInstance().report(userId, groupId, category, description);
    }
}
