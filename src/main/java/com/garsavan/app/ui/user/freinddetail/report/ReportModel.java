package com.garsavan.app.ui.user.freinddetail.report;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.manager.ApiClient;

import org.json.JSONArray;

import rx.Observable;

/**
 * Forwards each report request unchanged to the shared ApiClient instance and returns its
 * observable; the presenter applies schedulers and subscribes.
 */
public class ReportModel implements ReportContract.Model {
    @Override
    public Observable<ResultData> report(long userId, long groupId, JSONArray category, String description) {
        return ApiClient.getInstance().report(userId, groupId, category, description);
    }
}
