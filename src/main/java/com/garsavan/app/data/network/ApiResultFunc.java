/*
 * An RxJava mapping step that unwraps a server response: an OK state yields the data payload, and
 * any other state becomes an exception so the stream fails instead of emitting.
 */
package com.garsavan.app.data.network;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.ValidLogin;

import rx.functions.Func1;

/**
 * 功能描述：这里我们对返回的数据进行拦截，检查其状态码是否正确，正确则返回数据，否则抛出异常
 */
public class ApiResultFunc<T> implements Func1<ResultData<T>, T> {

    @Override
    public T call(ResultData<T> result) {
        int state = result.state;
        Logger.log("接口返回的状态码：" + state);
        if (state == ResponseState.OK.state) {
            return result.data;
        } else if (state == ResponseState.ILLEGAL_TOKEN.state){
            // An illegal-token response throws a LoginException carrying the token message, plus
            // the payload when it is a ValidLogin or null otherwise.
            ValidLogin loginBackInfo = result.data instanceof ValidLogin ? (ValidLogin) result.data : null;
            throw new LoginException(ResponseState.ILLEGAL_TOKEN.msg, loginBackInfo);
        } else {
            // Every other state is turned into readable text by the code lookup in ApiException.
            throw new ApiException(state);
        }
    }
}
