/*
 * Entry screen for password recovery. It sets the page title and then sends each tap to one of two
 * recovery flows. The activity is the click listener for the back button and both option rows, and
 * onClick routes by view id. Back hides the keyboard and closes the screen, the mobile row opens
 * MobileActivity, and the email row opens EmailActivity.
 */
package com.garsavan.app.ui.forgetpassword;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.util.KeyboardUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.forgetpassword.email.EmailActivity;
import com.garsavan.app.ui.forgetpassword.mobile.MobileActivity;

public class ForgetPwdActivity extends BaseActivity {

    private RelativeLayout mMobileLayout;
    private RelativeLayout mEmailLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgetpwd_1;
    }

    @Override
    protected void initView() {

        TextView Title = (TextView) findViewById(R.id.title_name_tv);
        Title.setText("找回密码");

        // initListener reads both fields, so initView must run first or they are still null when
        // listeners are attached.
        mMobileLayout = (RelativeLayout) findViewById(R.id.mobile_layout);
        mEmailLayout = (RelativeLayout) findViewById(R.id.email_layout);
    }

    @Override
    protected void initListener() {

        findViewById(R.id.title_back_btn).setOnClickListener(this);
        mMobileLayout.setOnClickListener(this);
        mEmailLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                KeyboardUtil.hideKeyboard(ForgetPwdActivity.this);
                finish();
                break;
            case R.id.mobile_layout:
                startActivity(new Intent(ForgetPwdActivity.this, MobileActivity.class));
                break;
            case R.id.email_layout:
                startActivity(new Intent(ForgetPwdActivity.this, EmailActivity.class));
                break;
        }
    }
}
