/*
 * Second step of phone recovery, where the user sets a new password for the number whose SMS code
 * MobileActivity already verified. The code and number arrive as intent extras. The two password
 * fields must match and fit the allowed pattern, and the password is MD5-hashed before
 * updatePasswordByMobile sends it with the code. On success, modifySuccess shows a dialog that
 * leads to login; the countdown, button and code callbacks are empty here.
 */
package com.garsavan.app.ui.forgetpassword.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.Md5Util;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.login.LoginActivity;
import com.garsavan.app.widget.ClearEditText;

public class MobileActivity2 extends BaseActivity<MobilePresenter, MobileModel> implements MobileContract.View {

    /**
     * These keys must equal the literal extra names MobileActivity uses when it starts this
     * screen.
     */
    public static final String VERIFY_CODE = "verify_code";
    public static final String MOBILE = "verify_mobile";
    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;
    private Button mOkBtn;
    private ClearEditText mPwd1;
    private ClearEditText mPwd2;
    private String mVerifyCode;
    private String mMobile;
    @Override
    protected int getLayoutId() {
        return R.layout.activity2_mobile;
    }

    @Override
    protected void initView() {

        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mOkBtn = (Button) findViewById(R.id.ok_btn);
        mTitleNameTv.setText("密码修改");

        mPwd1 = (ClearEditText) findViewById(R.id.new_pwd1_edt);
        mPwd2 = (ClearEditText) findViewById(R.id.new_pwd2_edt);
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Both values are read once and kept for the update request; the code is the one
        // checkVerificationCode already accepted.
        mVerifyCode = getIntent().getStringExtra(VERIFY_CODE);
        mMobile = getIntent().getStringExtra(MOBILE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.ok_btn:
                String password = mPwd1.getText().toString().trim();
                String password2 = mPwd2.getText().toString().trim();
                // Both fields are trimmed before comparing, so "abc123 " and "abc123" count as
                // equal.
                if (!password.equals(password2)) {
                    showMsg(getResources().getString(R.string.the_two_pwd_not_same));
                    return;
                }
                //密码6-12位数，大小写字母或数字
                String regex = "^[a-z0-9A-Z]{6,12}$";
                // The pattern is checked only after equality, so a mismatch is reported first.
                // "abc12" (5 characters) and "abc_123" fail, while "Abc123" passes.
                if (!password.matches(regex)) {
                    showMsg(getResources().getString(R.string.pwd_form_not_correct));//密码格式不正确
                    return;
                }
                // Only the hash goes to the presenter; the plain password is not passed on.
                String md5Password = Md5Util.md5(password);
                mPresenter.updatePasswordByMobile(mMobile,mVerifyCode,md5Password);
                break;


        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void verifyCodeSuccess() {

    }

    @Override
    public void modifySuccess() {

        new AlertDialog.Builder(mContext)
                .setMessage("密码已重置，请登录")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finish runs before startActivity, so this screen leaves the back stack
                        // and the login screen opens in its place.
                        finish();
                        startActivity(new Intent(MobileActivity2.this, LoginActivity.class));
                    }
                }).create().show();
    }

    @Override
    public void countDown() {

    }

    @Override
    public void setBtnEnable(boolean enable) {

    }
}
