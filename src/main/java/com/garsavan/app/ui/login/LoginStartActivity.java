/*
 * Entry screen with three buttons whose labels come from string resources in initView.
 * initListener routes each tap to the login screen, mobile registration, or quick conference join.
 * It keeps no state and does not finish itself, so going back from any of those screens returns
 * here.
 */
package com.garsavan.app.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.conference.quickconference.QuickConferenceActivity;
import com.garsavan.app.ui.register.mobile.RegisterByMobileActivity;

/**
 * 登录起始页：未登录时的入口，可进入登录、注册或以访客身份加入会议
 */
public class LoginStartActivity extends BaseActivity {
    private Button mLoginBtn;
    private Button mRegisterBtn;
    private Button mJoinConferenceBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_start;
    }

    @Override
    protected void initView() {
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setText(getString(R.string.login));
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mRegisterBtn.setText(getString(R.string.register));
        mJoinConferenceBtn = (Button) findViewById(R.id.join_conference_btn);
        mJoinConferenceBtn.setText(getString(R.string.immediate_join_conference));
    }

    @Override
    protected void initListener() {
        super.initListener();
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mJoinConferenceBtn.setOnClickListener(this);
    }

    /**
     * The activity itself is the listener for all three buttons, so the switch picks the target
     * screen by view id; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.register_btn:
                startActivity(new Intent(this, RegisterByMobileActivity.class));
                break;
            case R.id.join_conference_btn:
                startActivity(new Intent(this, QuickConferenceActivity.class));
                break;
        }
    }
}
