/*
 * Confirms that a verification email was sent and offers to resend it. start() stores the address
 * under "email" in a "data" bundle, which getArguments() reads back during initView() for display.
 * Resending reuses BindingEmailPresenter with the current user's id, and a successful reply shows
 * a "mail sent" toast.
 */
package com.garsavan.app.ui.binding.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;

/**
 * 绑定邮箱-邮箱发送成功
 */
public class SendEmailSuccessActivity extends BaseActivity<BindingEmailPresenter, BindingEmailModel> implements BindingEmailContract.View {
    private ImageButton mBackTv;
    private TextView mEmailTv;
    private TextView mTitleTv;
    private Button mResendBtn;

    /**
     * Address passed in by start(), shown on screen and reused by every resend.
     */
    private String mEmail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sendemail_success;
    }

    private void getArguments() {
        mEmail = getIntent().getBundleExtra("data").getString("email");
    }

    @Override
    protected void initView() {
        getArguments();
        mBackTv = (ImageButton) findViewById(R.id.title_back_btn);
        mEmailTv = (TextView) findViewById(R.id.email_tv);
        mTitleTv = (TextView) findViewById(R.id.title_name_tv);
        TextView title_more_btn = (TextView) findViewById(R.id.title_more_btn);
        // The button is hidden when present, and the null check lets a layout without it still
        // load.
        if (title_more_btn != null) {
            title_more_btn.setVisibility(View.GONE);
        }

        mTitleTv.setText("绑定邮箱");
        mEmailTv.setText(mEmail);

        mResendBtn = (Button) findViewById(R.id.resend_email_btn);
    }

    @Override
    protected void initListener() {
        mBackTv.setOnClickListener(this);
        mResendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.resend_email_btn:
                // The screen closes right after the request starts, without waiting for the reply
                // that drives verifySuccess() or showMsg().
                reSendEmail();
                finish();
                break;
        }
    }

    /**
     * 重新发送验证邮件
     */
    private void reSendEmail() {
        // Uses the user id that AppSettings holds at the time of the tap, together with the
        // address this screen was started with.
        mPresenter.verifyEmail(String.valueOf(AppSettings.getUserInfo().id), mEmail);
    }

    @Override
    public void verifySuccess() {
        showMsg("邮件已发送");
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    public static void start(Context context, String email) {
        Intent intent = new Intent(context, SendEmailSuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }
}
