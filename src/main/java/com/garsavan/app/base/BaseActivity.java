/*
 * Gives every screen a shared lifecycle. onCreate pushes the activity onto ActivityStack, sets the
 * status bar and layout, and builds the presenter, handing it the view, model and RxManager. It
 * then runs initView, initListener, initData and the event hook, in that order. Network changes
 * restart CoreService and retry login from a stored token, and CubeEngine is paused and resumed
 * with the activity. BaseSubscriber raises a repeat-login event on the RxBus when it gets a
 * LoginException; this opens a dialog whose button signs out, finishing every stacked activity,
 * clearing local login state and notifying the engine and the server.
 */
package com.garsavan.app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralverel.tools.ActivityStack;
import com.ralverel.tools.netsate.NetStateListener;
import com.ralverel.tools.netsate.NetStateReceiver;
import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.StatusBarUtil;
import com.garsavan.app.R;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxManager;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.manager.LoginManager;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.session.NotificationHelper;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.remotemodel.ValidLogin;
import com.garsavan.app.service.CoreService;
import com.garsavan.app.service.ServiceCallback;
import com.ralverel.tools.util.GenericUtil;
import com.garsavan.app.ui.login.LoginStartActivity;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.DeviceInfo;
import cube.service.RegistrationListener;
import cube.service.Session;

import java.util.List;

import rx.functions.Action1;

/**
 * GenericUtil is asked for index 0 as the presenter and index 1 as the model, so subclasses should
 * declare P and E in that order with concrete types.
 */
public abstract class BaseActivity<P extends BasePresenter, E extends BaseModel> extends AppCompatActivity
        implements View.OnClickListener, NetStateListener, ServiceCallback, RegistrationListener {

    protected Context mContext;
    protected P mPresenter;
    /**
     * Created with the activity; it holds the RxBus registrations made through it, including the
     * repeat-login listener, until it is cleared at destroy.
     */
    protected RxManager mRxManager = new RxManager();

    /**
     * Called last in onCreate; a subclass that overrides it without calling super never registers
     * the repeat-login listener.
     */
    protected void OnEventMainThread() {
        //重复登录
        onEventRepeatLogin();
    }

    protected void initData() {

    }

    protected void initListener() {
        // Runs after initView; a subclass that overrides it needs super to keep receiving
        // onNetStateChanged.
        NetStateReceiver.setListener(this);//注册网络状态监听
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected void setStatusBar() {
        StatusBarUtil.setStatusBarColor(BaseActivity.this, getResources().getColor(R.color.primary));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //添加Activity到堆栈
        ActivityStack.getInstance().addActivity(this);
        //设置状态栏样式
        setStatusBar();

        // setContentView comes before initView so views can be looked up there, and mContext is
        // set before setVM, which receives it.
        setContentView(getLayoutId());
        mContext = this;

        // mPresenter is built even when setVM is skipped, so onDestroy still calls its onDestroy;
        // in that case the presenter holds no manager and does nothing.
        mPresenter = (P) GenericUtil.getGenericClass(this, 0);
        // setVM runs only when the activity implements BaseView. It calls the presenter's onStart
        // before initView, so onStart must not rely on views. The RxManager is cleared at destroy
        // through the presenter if setVM handed it over, else by onDestroy itself.
        if (this instanceof BaseView) {
            mPresenter.setVM(mContext, this, GenericUtil.getGenericClass(this, 1), mRxManager);
        }

        //初始化视图
        initView();
        //设置监听
        initListener();
        //初始化数据
        initData();
        //事件监听
        OnEventMainThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // BasePresenter.onDestroy nulls its manager after clearing it, so a repeated call does
            // no further work.
            mPresenter.onDestroy();
        }
        if (!(this instanceof BaseView)) {
            mRxManager.clear();
        }
    }

    @Override
    public void onDeviceOffline(Session session, DeviceInfo info, List<DeviceInfo> deviceInfos) {
        // Logs only; info and deviceInfos must be non-null, or the toString and size calls throw.
        Logger.d("onDeviceOffline-->：list.size" + deviceInfos.size() + "\n" + info.toString());
    }

    @Override
    public void onDeviceOnline(Session session, DeviceInfo info, List<DeviceInfo> deviceInfos) {
        Logger.d("onDeviceOnline-->：list.size" + deviceInfos.size() + "\n" + info.toString());
    }

    @Override
    public void onFailed(int code, String error) {
        // Failures reported by CoreService.start are only logged here; BaseCallActivity replaces
        // this with a toast.
        Logger.e("BaseActivity:onFailed" + code + "error:" + error);
    }

    @Override
    public void onNetStateChanged(boolean isConnect) {
        Logger.d("网络是否可用：" + isConnect);
        // On reconnect, CoreService is started only when no instance exists or it reports not
        // running, so repeated connect events do not start it again. Login is retried only while
        // the is_login flag is false and a stored user has a non-empty token. Disconnect events do
        // nothing.
        if (isConnect) {
            //启动推送服务
            if (CoreService.getInstance() == null || !CoreService.getInstance().isRunning()) {
                CoreService.start(this, this);
            }
            if (!AppSettings.getBoolean("is_login", false)) {
                UserEntity userInfo = AppSettings.getUserInfo();
                if (userInfo != null && !"".equals(userInfo.token)) {
                    Logger.d("BaseActivity中自动登陆的token：" + userInfo.token);
                    autoLogin();
                }
            }
        }
    }

    @Override
    public void onRegistrationCleared(Session session) {
        Logger.d("onRegistrationCleared-->");
    }

    @Override
    public void onRegistrationFailed(Session session, CubeError error) {
        Logger.d("onRegistrationFailed-->");
    }

    @Override
    public void onRegistrationProgress(Session session) {
        Logger.d("onRegistrationProgress-->");
    }

    @Override
    public void onRegistrationSucceed(Session session) {
        Logger.d("onRegistrationSucceed-->");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the pause in onStop; onSucceed also resumes the engine once CoreService
        // reports a successful start.
        CubeEngine.getInstance().resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CubeEngine.getInstance().pause();
    }

    @Override
    public void onSucceed() {
        Logger.e("BaseActivity:onSucceed");
        CubeEngine.getInstance().resume();
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Non-null UserData sets is_login; null data or an error clears it, opens the login screen
        // and finishes this activity. A LoginException never reaches _onError, because
        // BaseSubscriber turns it into a repeat-login event, so that case shows the dialog instead
        // of redirecting.
        LoginManager.getInstance().autoLogin()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<UserData>() {
                    @Override
                    protected void _onNext(UserData data) {
                        if (data != null) {
                            AppSettings.putBoolean("is_login", true);
                        } else {
                            AppSettings.putBoolean("is_login", false);
                            startActivity(new Intent(mContext, LoginStartActivity.class));
                            finish();
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        AppSettings.putBoolean("is_login", false);
                        startActivity(new Intent(mContext, LoginStartActivity.class));
                        finish();
                    }
                });
    }

    /**
     * 重复登录监听
     */
    private void onEventRepeatLogin() {
        // Each activity registers its own subject under this tag, so one post reaches every live
        // activity whose RxManager is not yet cleared, and each shows its own dialog. RxManager
        // delivers on the main thread, which building the dialog needs.
        mRxManager.on("event_repeat_login", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The cast relies on the content being a ValidLogin, as BaseSubscriber posts it;
                // the value is only logged and is not used in the message.
                ValidLogin validLogin = (ValidLogin) o;
                Logger.d("重复登录：" + validLogin);
                showRepeatLoginDialog("另外一台");
            }
        });
    }

    /**
     * 重复登录弹框
     */
    private void showRepeatLoginDialog(String name) {
        // The time shown is when the dialog opens, formatted by DateUtils, not a time carried in
        // the event.
        String loginTime = DateUtils.formatDate(System.currentTimeMillis());
        String content = "当前账号于" + loginTime + "在" + name + "设备上登录。若非本人操作，你的登录密码可能已经泄漏，请及时修改密码或联系客服。";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                signOut();
            }
        });

        AlertDialog dialog = builder.create();
        // Outside taps are ignored, but back still cancels, and a cancel only dismisses without
        // calling signOut.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 退出登录
     */
    protected void signOut() {
        //关闭所有Activity
        ActivityStack.getInstance().finishAll();
        AppSettings.putBoolean("is_login", false);

        //跳转到登录页面
        startActivity(new Intent(mContext, LoginStartActivity.class));
        finish();

        NotificationHelper.getInstance().clearAll();

        // The listener is added before unregister so this activity's onRegistration callbacks log
        // how the unregister ends.
        CubeEngine.getInstance().addRegistrationListener(this);
        CubeEngine.getInstance().unregister();

        //退出服务器
        LoginManager.getInstance().signOut()
                .compose(RxSchedulers.<ResultData<UserEntity>>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData<UserEntity>>() {
                    // The server sign-out runs last and its result is only logged; local state is
                    // already reset whether it succeeds or fails.
                    @Override
                    protected void _onNext(ResultData<UserEntity> data) {
                        Logger.d("退出登录成功");
                    }

                    @Override
                    protected void _onError(String message) {
                        Logger.e("退出登录失败：" + message);
                    }
                });
    }
}
