/*
 * Makes sure a call screen receives call events from CoreService. After BaseActivity's setup, it
 * registers this activity as a listener at once if the service already exists; otherwise it starts
 * the service and registers in onSucceed once the start completes. The listener is removed on
 * destroy, and the call callbacks are empty hooks for subclasses.
 */
package com.garsavan.app.base;

import android.os.Bundle;
import android.widget.Toast;

import com.garsavan.app.service.CoreService;
import com.garsavan.app.service.ServiceCallback;
import com.garsavan.app.service.listener.ServiceCallListener;

import cube.service.CubeErrorCode;
import cube.service.Session;
import cube.service.call.CallAction;

/**
 * 所有通话的父类，监听通话相关的事件，如果服务为空，则创建
 */
public abstract class BaseCallActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E>
        implements ServiceCallback, ServiceCallListener {

    @Override
    public void onCallConnected(Session session) {

    }

    @Override
    public void onCallEnded(Session session, CallAction callAction) {

    }

    @Override
    public void onCallFailed(Session session, CubeErrorCode errorCode) {

    }

    @Override
    public void onCallRinging(Session session) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no instance exists, the activity is passed as the ServiceCallback, and it is added
        // as a listener only later, in onSucceed.
        if (CoreService.getInstance() == null) {
            CoreService.start(this, this);
        } else {
            CoreService.getInstance().addListener(this);//通话状态监听
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CoreService.getInstance() != null) {
            CoreService.getInstance().removeListener(this);
        }
    }

    @Override
    public void onFailed(int stateCode, String error) {
        Toast.makeText(BaseCallActivity.this, "app start error:" + error,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInProgress(Session session) {

    }

    @Override
    public void onSucceed() {
        // Overrides BaseActivity's version without super, so the CubeEngine resume there does not
        // run for call screens.
        CoreService.getInstance().addListener(this);
    }

}
