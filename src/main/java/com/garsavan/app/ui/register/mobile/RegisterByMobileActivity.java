/*
 * Runs the mobile sign-up screen. Each edit to the number field is tested against a pattern; a
 * match enables the get-code button and stores the number in mMobile, which later steps use
 * instead of reading the field. Pressing get-code disables the button and asks the presenter
 * whether the number is taken. Results come back through the contract's view callbacks, and
 * countDown locks the number field for a 120-second countdown shown on the button. The register
 * button checks the form and sends the number, the code and the MD5 of the password, ending in
 * successRegister.
 */
package com.garsavan.app.ui.register.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.Md5Util;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.AgreementActivity;
import com.garsavan.app.ui.login.LoginActivity;
import com.garsavan.app.ui.register.email.RegisterByEmailActivity;
import com.garsavan.app.widget.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号注册
 */

public class RegisterByMobileActivity extends BaseActivity<RegisterByMobilePresenter, RegisterByMobileModel> implements CompoundButton.OnCheckedChangeListener, RegisterByMobileContract.View {

    private ImageButton mTitleBackBtn;//返回按钮
    private TextView mTitleMoreBtn;//登录按钮
    private TextView zoneCodeTv;
    private ClearEditText mobileEdt;
    private ClearEditText verifyCodeEdt;
    private Button mGetVerifyCodeBtn;
    private ClearEditText mPwdEdt;
    private CheckBox mShowHidePwdBtn;//显示隐藏密码
    private Button mRegisterBtn;//注册
    private TextView mRegisterByEmailBtn;//邮箱注册
    private TextView mDividerTv;
    private TextView mTitleNameTv;
    /**
     * Holds the last text that matched the number pattern, or an empty string when the field does
     * not match; the empty string is how checkForm knows the number is invalid.
     */
    private String mMobile = "";
    private TextView ralverelDeal;
    private TextView ralverelPrivacy;

    /**
     * Uses the same stop-at-first-failure checks as the email screen, except the number is judged
     * only by mMobile and the code only for being non-empty.
     */
    private boolean checkForm() {
        boolean correct = false;
        if (mMobile.equals("")){
            showMsg("手机号格式不正确！");
        }else if (verifyCodeEdt.getText().toString().trim().equals("")){
            showMsg("验证码不能为空！");
        }else if (mPwdEdt.getText().toString().trim().equals("")){
            showMsg("密码不能为空！");
        }else if (!mPwdEdt.getText().toString().trim().matches("^[a-z0-9A-Z]{6,12}$")){
            showMsg("密码格式不正确！");
        }else {
            correct = true;
        }
        return correct;
    }

    /**
     * Locks or unlocks a field fully, covering touch focus, clicks and the clear icon, and greys
     * its text when locked; a null field is ignored.
     */
    private void setEdtEnable(ClearEditText clearEditText, boolean enable) {
        if (null != clearEditText) {
            clearEditText.setEnabled(enable);
            clearEditText.setFocusable(enable);
            clearEditText.setFocusableInTouchMode(enable);
            clearEditText.setClickable(enable);
            clearEditText.setClearIconVisible(enable);
            if (!enable) {
                clearEditText.setTextColor(getResources().getColor(R.color.text_grey_sub));
            } else {
                clearEditText.setTextColor(getResources().getColor(R.color.primary_text));
            }
        }
    }

    /**
     * 120000 ms in total with 1000 ms ticks gives about 120 button updates; this one instance is
     * started by countDown and cancelled in onDestroy.
     */
    TimeCount time = new TimeCount(120000, 1000);//构造CountDownTimer对象 第一个参数表示总时间，
    // 第二个参数表示间隔时间

    //验证码获取成功，开始计时
    @Override
    public void countDown() {
        time.start();  //开始计时
        // The number stays locked while the code is pending, and TimeCount.onFinish unlocks it.
        setEdtEnable(mobileEdt, false);
    }

    /**
     * 点击输入框外部时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same touch handling as the email screen: a press hides the keyboard when it lands
        // outside the focused field, and other actions go to the window first, then to
        // onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(v, event)) {
                KeyboardUtil.hideKeyboard(v);
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    //启用获取验证码按钮
    @Override
    public void enableBtn() {
        // Undoes the disable done when get-code was pressed.
        mGetVerifyCodeBtn.setEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_by_mobile;
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
        zoneCodeTv.setOnClickListener(this);
        mGetVerifyCodeBtn.setOnClickListener(this);
        mShowHidePwdBtn.setOnCheckedChangeListener(this);
        ralverelDeal.setOnClickListener(this);
        ralverelPrivacy.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mRegisterByEmailBtn.setOnClickListener(this);
        // The check runs again after every edit, so deleting one digit clears mMobile and disables
        // the button again.
        mobileEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Eleven digits, starting with 1 and then 3, 4, 5, 7 or 8: 13800000000 matches,
                // while 12800000000 and 1380000000 do not.
                Pattern p = Pattern.compile("^[1][34578][0-9]{9}$");
                Matcher m = p.matcher(String.valueOf(editable));
                if (m.matches()){
                    mGetVerifyCodeBtn.setEnabled(true);
                    // The pattern is anchored, so text with spaces never matches, and trim has
                    // nothing to remove here.
                    mMobile = String.valueOf(editable).trim();
                }else {
                    mGetVerifyCodeBtn.setEnabled(false);
                    mMobile = "";
                }
            }
        });

        mobileEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Creates a new Timer on each focus gain; the keyboard is requested for this
                    // field 200 ms later.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            KeyboardUtil.showKeyboard(mContext, mobileEdt);
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(getString(R.string.register));

        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setEnabled(true);
        mTitleMoreBtn.setText(getString(R.string.login));

        zoneCodeTv = (TextView) findViewById(R.id.zone_code_tv);
        mobileEdt = (ClearEditText) findViewById(R.id.mobile_edt);
        verifyCodeEdt = (ClearEditText) findViewById(R.id.verify_code_edt);
        mGetVerifyCodeBtn = (Button) findViewById(R.id.get_verify_code_btn);
        mPwdEdt = (ClearEditText) findViewById(R.id.pwd_edt);
        mShowHidePwdBtn = (CheckBox) findViewById(R.id.show_hide_pwd_btn);
        ralverelDeal = (TextView) findViewById(R.id.agreement_tv);
        ralverelPrivacy = (TextView) findViewById(R.id.ralverel_privacy);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mDividerTv = (TextView) findViewById(R.id.divider_tv);
        mDividerTv.setText(R.string.register_by_other_way);
        mRegisterByEmailBtn = (TextView) findViewById(R.id.register_by_email_btn);
    }

    //手机号已被注册，请直接登录或找回密码
    @Override
    public void mobileHasRegister() {
        // Only the positive button goes to login and finishes this screen.
        new AlertDialog.Builder(mContext).setMessage("该手机号已被注册，请直接登录或找回密码")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(RegisterByMobileActivity.this, LoginActivity.class));
                        finish();
                    }
                }).create().show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Both branches leave the cursor after the last character once the password is shown
            // or masked.
            mPwdEdt.setSelection(mPwdEdt.length());
        } else {
            mPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mPwdEdt.setSelection(mPwdEdt.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.agreement_tv:
                AgreementActivity.start(this,"https://agreement.example/product/agreement.html",1);
                break;
            case R.id.ralverel_privacy:
                AgreementActivity.start(this,"http://privacy.example/app/privacy.html",2);
                break;
            case R.id.register_btn:
                if (checkForm()) {
                    // mMobile goes in as both name and mobile, email and sex are empty, and the
                    // password is the MD5 of its trimmed text, in the contract's order name,
                    // email, mobile, code, sex, password.
                    mPresenter.registerByMobile(mMobile,"",mMobile,verifyCodeEdt.getText().toString().trim(),"",Md5Util.md5(mPwdEdt.getText().toString().trim()));
                }
                break;
            case R.id.get_verify_code_btn:
                // Disabled at once so a second tap cannot send another request; enableBtn or the
                // end of the countdown turns it back on.
                mGetVerifyCodeBtn.setEnabled(false);
                // Only the existence check is called here; this activity never starts the code
                // request itself.
                mPresenter.isUserExist(mMobile);
                break;
            case R.id.register_by_email_btn://邮箱
                // This screen stays on the back stack, so the email screen's mobile link, which
                // only finishes, brings the user back here.
                startActivity(new Intent(this, RegisterByEmailActivity.class));
                break;
        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(this, msg);
    }

    //手机号注册成功
    @Override
    public void successRegister() {
        // Shows a toast and opens login; unlike the email flow, no dialog appears and this
        // activity is not finished.
        showMsg("注册成功");
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * An inner, non-static class, so its callbacks can reach the button and number field of the
     * enclosing activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When time runs out, the button is relabelled for a resend and enabled again, and the
            // number field is unlocked.
            mGetVerifyCodeBtn.setText("重新发送");
            mGetVerifyCodeBtn.setEnabled(true);
            setEdtEnable(mobileEdt, true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Shows whole seconds by integer division: 59999 ms left shows 59.
            mGetVerifyCodeBtn.setText("重新发送(" + millisUntilFinished / 1000 + "秒)");
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelled before teardown, so no tick or finish callback touches the views of a
        // destroyed activity.
        time.cancel();
        super.onDestroy();
    }
}
