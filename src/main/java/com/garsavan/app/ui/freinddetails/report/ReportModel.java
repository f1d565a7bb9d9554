/*
 * Passes the report arguments unchanged to ApiUtil.submitComplaint and returns its Observable
 * after composing it with c_2.a().
 */
package com.garsavan.app.ui.freinddetails.report;

import com.garsavan.app.api.ApiUtil;
import com.garsavan.app.b.c_2;
import com.garsavan.app.data.entity.ResultData;

import org.json.JSONArray;

import rx.Observable;

public class ReportModel implements ReportContract.Model {


    @Override
    public Observable<ResultData> report(long userId, long groupId, JSONArray jsonArray, String content) {
        return ApiUtil.submitComplaint(userId, groupId, jsonArray, content)
                .compose(c_2.<ResultData>a());
    }
}
