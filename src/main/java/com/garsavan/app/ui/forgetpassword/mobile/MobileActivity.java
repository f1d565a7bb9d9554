/*
 * First step of phone password recovery, in which the user gets an SMS code and submits it. The
 * get-code button checks the number, disables itself and calls checkAccountExist; MobilePresenter
 * chains to getVerificationCode and on success calls countDown, which locks the button for two
 * minutes. Next step sends the code and stored number to checkVerificationCode, and
 * verifyCodeSuccess passes both on to MobileActivity2.
 */
package com.garsavan.app.ui.forgetpassword.mobile;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.widget.ClearEditText;

/**
 * Function:密码找回中手机
 */

public class MobileActivity extends BaseActivity<MobilePresenter, MobileModel> implements MobileContract.View {

    private ClearEditText mMobileEdt;
    private ClearEditText verifCodeEt;
    private Button mGetVerifCodeBt;
    /**
     * Set on every get-code tap, even one that then fails validation. Next step and
     * verifyCodeSuccess reuse it, so a code is checked against the number from the last tap, not
     * the field's current text.
     */
    private String mobile;
    private String verifyCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgetpwd_mobile;
    }

    @Override
    protected void initView() {

        mMobileEdt = (ClearEditText) findViewById(R.id.mobile_edt);
        verifCodeEt = (ClearEditText) findViewById(R.id.verif_code_et);
        mGetVerifCodeBt = (Button) findViewById(R.id.get_verif_code_btn);
        TextView title = (TextView) findViewById(R.id.title_name_tv);
        title.setText("手机号找回密码");
    }

    @Override
    protected void initListener() {
        mGetVerifCodeBt.setOnClickListener(this);
        findViewById(R.id.next_step_btn).setOnClickListener(this);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.get_verif_code_btn:
                mobile = mMobileEdt.getText().toString().trim();
                if (mobile.equals("")) {
                    showMsg("手机号不能为空！");
                    return;
                }
                // Requires 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more.
                // 13812345678 passes, while 12812345678 and 1381234567 fail.
                String regex = "^[1][34578][0-9]{9}$";
                if (mobile.matches(regex)) {
                    // The button is disabled before the request so repeat taps cannot start a
                    // second check; the presenter's failure branches turn it back on.
                    mGetVerifCodeBt.setEnabled(false);
                    mPresenter.checkAccountExist(mobile);
                } else {
                    showMsg("手机号格式不正确！");
                }
                break;
            case R.id.next_step_btn:
                verifyCode = verifCodeEt.getText().toString().trim();
                if (verifyCode.equals("")) {
                    showMsg("验证码不能为空");
                    return;
                }
                mPresenter.checkVerificationCode(mobile, verifyCode);
                break;

        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public void verifyCodeSuccess() {
        Intent intent = new Intent(this, MobileActivity2.class);
        intent.putExtra("verify_code",verifyCode);
        intent.putExtra("verify_mobile",mobile);
        startActivity(intent);
    }

    @Override
    public void modifySuccess() {

    }

    /**
     * Two-minute countdown that ticks each second. It is created once with the activity, so each
     * countDown calls start() on the same timer and begins the full 120 seconds again.
     */
    TimeCount time = new TimeCount(120000, 1000);// 构造CountDownTimer对象

    @Override
    public void countDown() {
        mGetVerifCodeBt.setEnabled(false);
        time.start();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mGetVerifCodeBt.setText("重新发送");
            mGetVerifCodeBt.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the fraction, so 119500 ms left shows as 119 seconds.
            mGetVerifCodeBt.setText("重新发送(" + millisUntilFinished / 1000 + "秒)");
        }
    }

    @Override
    public void setBtnEnable(boolean enable) {
        mGetVerifCodeBt.setEnabled(enable);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks and onFinish from touching the button after the activity is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }
}
