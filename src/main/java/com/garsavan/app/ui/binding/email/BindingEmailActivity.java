/*
 * Screen for binding an email address to the current user, or for replacing one already bound.
 * initData() picks the title and hint by whether the user's auth record marks an email as bound,
 * and in that case it masks the current address in the prompt. On confirm, the address must match
 * the pattern and the password field must be non-empty before the presenter is asked to verify the
 * address. Success closes this screen and opens SendEmailSuccessActivity for the same address.
 */
package com.garsavan.app.ui.binding.email;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.widget.ClearEditText;

public class BindingEmailActivity extends BaseActivity<BindingEmailPresenter, BindingEmailModel> implements BindingEmailContract.View {
    private TextView mTitleNameTv;
    private ImageButton mBackTv;
    private TextView mConfirmTv;
    private LinearLayout mEmailLayout;
    private ClearEditText mEmailEdt;
    private LinearLayout mEmailPswLayout;
    private ClearEditText mEmailPswEdt;
    private TextView mEmailAddrErrorTv;
    private TextView mEmailPswErrorTv;
    private TextView mPromptTv;

    /**
     * Snapshot of the logged-in user, taken in initData() and read by onClick and
     * isEmailBinding().
     */
    private UserEntity mUser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_binding_email;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mBackTv = (ImageButton) findViewById(R.id.title_back_btn);
        mConfirmTv = (TextView) findViewById(R.id.title_more_btn);
        mEmailLayout = (LinearLayout) findViewById(R.id.email_layout);
        mEmailEdt = (ClearEditText) findViewById(R.id.email_edt);
        mEmailPswLayout = (LinearLayout) findViewById(R.id.email_psw_layout);
        mEmailPswEdt = (ClearEditText) findViewById(R.id.email_psw_edt);
        mEmailAddrErrorTv = (TextView) findViewById(R.id.email_address_error_tv);
        mEmailPswErrorTv = (TextView) findViewById(R.id.email_psw_error_tv);
        mPromptTv = (TextView) findViewById(R.id.bind_mobile_prompt);

        mConfirmTv.setEnabled(true);
    }

    @Override
    protected void initData() {
        mUser = AppSettings.getUserInfo();
        if (isEmailBinding()) {
            mPromptTv.setText("当前邮箱" + buildEmailString(getBindEmail()));
            mTitleNameTv.setText("验证邮箱");
            mEmailEdt.setHint("请输入新绑定的邮箱地址");
        } else {
            mPromptTv.setText(R.string.bind_mail_prompt);
            mTitleNameTv.setText("绑定邮箱");
            mEmailEdt.setHint("请输入绑定的邮箱地址");
        }
    }

    @Override
    protected void initListener() {
        mBackTv.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                if (!checkEmailForm()) {
                    showMsg("请输入正确的邮箱地址");
                } else if (TextUtils.isEmpty(mEmailPswEdt.getText().toString().trim())) {
                    showMsg("登录密码错误");
                } else {
                    // Only the user id and the trimmed address go to the presenter.
                    mPresenter.verifyEmail(String.valueOf(mUser.id), mEmailEdt.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * 检查邮箱格式
     */
    private boolean checkEmailForm() {
        String email = mEmailEdt.getText().toString().trim();
        String pattern = "^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$";
        return email.matches(pattern);
    }

    /**
     * 是否进行过邮箱绑定
     */
    public boolean isEmailBinding() {
        // True when an auth record exists and its email flag holds any nonzero value.
        return mUser.auth != null && mUser.auth.email != 0;
    }

    /**
     * 获取绑定的邮箱地址
     */
    private String getBindEmail() {
        UserEntity user = AppSettings.getUserInfo();
        return user.email;
    }

    /**
     * 构建邮箱字符串
     */
    private String buildEmailString(String email) {
        String v = email.substring(0, 1);
        int index = email.indexOf("@");
        if (index == -1) {
            v += "******";
        } else {
            v += "******" + email.substring(index, email.length());
        }
        return v;
    }

    @Override
    public void verifySuccess() {
        // finish() does not destroy the activity at once, so the edit text can still be read to
        // build the next screen's argument.
        finish();
        SendEmailSuccessActivity.start(this, mEmailEdt.getText().toString().trim());
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }
}
