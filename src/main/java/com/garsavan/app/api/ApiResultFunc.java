/*
 * Unwraps a ResultData envelope in an Rx map step. An OK state returns the payload, ILLEGAL_TOKEN
 * throws a LoginException carrying the payload as ValidLogin, and every other state throws
 * ApiException(state). A subscriber such as ApiSubscriber then receives these exceptions in
 * onError.
 */
package com.garsavan.app.api;

import com.ralverel.tools.d.i;
import com.garsavan.app.data.ResponseState;
import com.garsavan.app.data.entity.ResultData;
import com.garsavan.app.data.entity.ValidLogin;

import rx.functions.Func1;

/**
 * 对结果进行预处理
 */
public class ApiResultFunc<T> implements Func1<ResultData<T>, T> {

    @Override
    public T call(ResultData<T> httpResult) {
        int state = httpResult.state;
        i.a("接口返回的状态码：" + state);
        //判断接口的执行状态
        if (state == ResponseState.OK.state) { //接口执行成功
            return httpResult.data;

        } else if (state == ResponseState.ILLEGAL_TOKEN.state) {  //无效的Token
            //重复登录时的最新设备信息
            ValidLogin validLogin = (ValidLogin)httpResult.data;
            throw new LoginException(ResponseState.ILLEGAL_TOKEN.msg, validLogin);

        } else { //接口执行失败
            throw new ApiException(state);
        }
    }
}
