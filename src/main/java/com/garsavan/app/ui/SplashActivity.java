/*
 * Drives app startup and routes to the first real screen. onResume sets a once-only flag, requests
 * the runtime permissions, and then either starts CoreService or goes straight to the fade-in if
 * CubeEngine already runs. CoreService reports back through onSucceed or onFailed. When the fade
 * ends, goToPage uses AppSettings flags and the stored user to choose a screen, using autoLogin
 * when a session and a network exist. mStartRequested is the shared state that stops later resumes
 * from repeating the sequence. It is cleared on permission denial and on service failure, so the
 * next resume retries.
 */
package com.garsavan.app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.DisplayUtil;
import com.ralverel.tools.util.NetworkUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.App;
import com.garsavan.app.R;
import com.garsavan.app.manager.LoginManager;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppInfoUtils;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.service.CoreService;
import com.garsavan.app.service.ServiceCallback;
import com.garsavan.app.ui.introduction.IntroductionActivity;
import com.garsavan.app.ui.login.LoginStartActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import cube.service.CubeEngine;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Launch screen. On resume, until startup has begun, it requests runtime permissions, makes sure CubeEngine is running
 * through CoreService, and fades the layout in. It then routes to the guide, login or main screen.
 * As the ServiceCallback it receives the result of starting CoreService.
 */
public class SplashActivity extends AppCompatActivity implements ServiceCallback {

    /**
     * Length of the fade-in in milliseconds. Routing starts from onAnimationEnd, so this is also
     * how long the splash stays up before any navigation.
     */
    private static final long DEF_DURATION = 2000;
    private FrameLayout mSplashLayout;
    /**
     * True once a resume has begun the permission flow. Only denial or a CoreService failure
     * clears it, so only those cases let a later resume start over.
     */
    private boolean mStartRequested;
    /**
     * Kept so onDestroy can unsubscribe, which drops any autoLogin result that arrives after the
     * activity is destroyed.
     */
    private Subscription mAutoLoginSubscription;

    /**
     * Must run after setContentView, or findViewById finds nothing. startSplash relies on
     * mSplashLayout being set here.
     */
    protected void initView() {
        mSplashLayout = (FrameLayout) findViewById(R.id.splash_layout);
    }

    private void startSplash() {
        // Fades from 60% to full opacity rather than from zero, so the layout is partly visible
        // from the first frame.
        AlphaAnimation aa = new AlphaAnimation(0.6f,1.0f);
        aa.setDuration(DEF_DURATION);
        mSplashLayout.startAnimation(aa);
        // The listener is attached in the same call as startAnimation, before any frame is drawn,
        // so onAnimationEnd is still delivered.
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
               // This is the only place routing starts after the fade, so changing DEF_DURATION
               // changes when the next screen opens.
               goToPage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Decision tree: a first launch goes to the guide. Otherwise, a missing user, a missing or
     * empty token, or is_login being false goes to login. A valid session with no network opens
     * the main screen. A valid session with a network goes through autoLogin. For example, a
     * second launch with a stored token, is_login true and Wi-Fi on reaches autoLogin.
     */
    private void goToPage() {
        //判断是不是APP第一次启动，如果是跳转到引导页面，否则跳转到主页面
        boolean isShow = AppSettings.getBoolean("is_show_guide",true);
        if(isShow){
            Intent intent = new Intent(SplashActivity.this, IntroductionActivity.class);
            startActivity(intent);
            // Cleared right after the guide starts, so every later launch skips it even if the
            // guide is left early.
            AppSettings.putBoolean("is_show_guide",false);
            finish();
        }else {
            //判断是否已经登录过了
            UserEntity userEntity = AppSettings.getUserInfo();
            // The null check on userEntity comes first so reading token cannot throw. A null token
            // is treated like an empty one and goes to login.
            if(userEntity==null || userEntity.token==null || "".equals(userEntity.token) || !AppSettings.getBoolean("is_login",false)){
                //用户为未登陆或手动退出的状态
                Intent intent = new Intent(SplashActivity.this, LoginStartActivity.class);
                startActivity(intent);
                finish();
            }else {
                //判断是否有网络
                if(!NetworkUtil.isNetworkAvailable(this)){
                    ToastUtil.showToast(this,"网络不可用");
                    //没网络跳转到主页面
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    //有网络自动登录
                    autoLogin();
                }
            }
        }
    }

    /**
     * Validates the stored session with the server. The result is delivered through
     * RxSchedulers.applySchedulers().
     */
    private void autoLogin() {
        // The result is written back to is_login, so the next goToPage check matches the server's
        // answer. A null UserData counts as a rejection and goes to login, not the error branch.
        mAutoLoginSubscription = LoginManager.getInstance().autoLogin()
                .compose(RxSchedulers.<UserData>applySchedulers())
                .subscribe(new Action1<UserData>() {
                    @Override
                    public void call(UserData userData) {
                        if (userData != null) {
                            AppSettings.putBoolean("is_login", true);
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            AppSettings.putBoolean("is_login", false);
                            Intent intent = new Intent(SplashActivity.this, LoginStartActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error logs the user out locally and goes to login. The toast is
                        // added only when no connection is detected, and that check uses the
                        // application context.
                        Logger.e("自动登录失败");
                        AppSettings.putBoolean("is_login", false);
                        //判断是否有网络连接
                        if(!NetworkUtil.isNetworkConnected(App.getAppContext())){
                            ToastUtil.showToast(SplashActivity.this,"网络不可用");
                        }
                        Intent intent = new Intent(SplashActivity.this, LoginStartActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * All of these are requested together in onResume until startup has begun. RxPermissions emits a single Boolean,
     * which is true only when every one is granted.
     */
    private static final String[] mPermissionArray = {
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen is applied before super.onCreate and setContentView, so the window flags are
        // in place before the content is attached.
        DisplayUtil.setFullScreen(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this guard, each resume, such as one after the permission dialog closes, would
        // request permissions and start the service again.
        if (mStartRequested) {
            return;
        }
        mStartRequested = true;

        // Runs on each resume until startup has begun, including the return from the app settings
        // screen opened below. Granting permissions there continues the startup flow.
        RxPermissions.getInstance(this)
            .request(mPermissionArray)
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {//已授权
                        // If the engine already runs, startSplash is called directly. Otherwise
                        // the same step comes later from onSucceed, once CoreService has started.
                        if (! CubeEngine.getInstance().isStarted()) {
                            Logger.d("fldy","RxPermissions==>:");
                            CoreService.start(SplashActivity.this, SplashActivity.this);
                        } else {
                            startSplash();
                        }
                    } else {
                        // Cleared so the next resume requests permissions again, for example on
                        // return from app settings.
                        mStartRequested = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setMessage("开启应用所需权限");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppInfoUtils.openAppSettings(SplashActivity.this);
                            }
                        });
                        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        // The dialog cannot be dismissed by back or by an outside touch, so the
                        // user must choose settings or exit and the flow never stalls behind a
                        // closed dialog.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            });

    }

    @Override
    public void onSucceed() {
        // CoreService calls this once it has started. It continues into the same fade and routing
        // used when the engine was already running.
        startSplash();
    }

    @Override
    public void onFailed(int error, String errorMessage) {
        Logger.e("开启服务CoreService失败 error：" + errorMessage + " code：" + error);
        Toast.makeText(SplashActivity.this, "app start error:" + errorMessage, Toast.LENGTH_SHORT).show();
        // Clears the flag so the next resume starts permissions and the service over. Until then
        // the splash stays on screen with no navigation.
        mStartRequested = false;
    }

    @Override
    protected void onDestroy() {
        // Null when routing never reached autoLogin, such as the guide, login or offline paths.
        if (mAutoLoginSubscription != null) {
            mAutoLoginSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
