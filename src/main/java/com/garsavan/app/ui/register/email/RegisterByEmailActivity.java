/*
 * Runs the email sign-up screen: it binds the title bar, the email and password fields, a
 * show-password check box and two links, checks the form locally, and hands the email and an MD5
 * hash of the password to the presenter. The presenter first asks whether the email is taken, then
 * either calls emailHasRegister or registers and calls successRegister. Both of those callbacks
 * show a dialog that leads to the login screen and closes this one. initListener relies on the
 * views that initView looks up, so they must be bound first.
 */
package com.garsavan.app.ui.register.email;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
import com.garsavan.app.widget.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 邮箱注册
 */

public class RegisterByEmailActivity extends BaseActivity<RegisterByEmailPresenter, RegisterByEmailModel> implements CompoundButton.OnCheckedChangeListener, RegisterByEmailContract.View {

    private ImageButton mTitleBackBtn;//返回按钮
    private TextView mTitleMoreBtn;//登录按钮
    private ClearEditText mEmailEdt;
    private ClearEditText mPwdEdt;
    private CheckBox mShowHidePwdBtn;//显示隐藏密码
    private Button mRegisterBtn;//注册
    private TextView mRegisterByMobileBtn;//手机号注册
    private TextView mDividerTv;
    private TextView mTitleNameTv;
    private TextView ralverelDeal;
    private TextView ralverelPrivacy;

    /**
     * Runs the checks in order and stops at the first failure, showing one toast. It returns true
     * only when all four pass. Both values are trimmed first, so surrounding spaces never cause a
     * rejection.
     */
    private boolean checkForm() {
        boolean correct = false;
        if (mEmailEdt.getText().toString().trim().equals("")){
            showMsg("邮箱不能为空！");
        }else if (!mEmailEdt.getText().toString().trim().matches("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$")){
            showMsg("邮箱格式不正确！");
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
     * 点击输入框外部时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press, hides the keyboard when the touch lands outside the focused field, then
        // dispatches as usual.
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

    //邮箱已存在
    @Override
    public void emailHasRegister() {
        // Only the positive button goes to login and finishes this screen; closing the dialog
        // another way leaves the user on the form.
        new AlertDialog.Builder(mContext).setMessage("该邮箱已被注册，请直接登录或找回密码")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(RegisterByEmailActivity.this, LoginActivity.class));
                        finish();
                    }
                }).create().show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_by_email;
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
        // The check box uses the listener implemented here; every click goes to onClick, which
        // tells the views apart by id.
        mShowHidePwdBtn.setOnCheckedChangeListener(this);
        ralverelDeal.setOnClickListener(this);
        ralverelPrivacy.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mRegisterByMobileBtn.setOnClickListener(this);

        mEmailEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Each focus gain creates a new Timer that asks for the keyboard for this
                    // field 200 ms later.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            KeyboardUtil.showKeyboard(mContext, mEmailEdt);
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

        mEmailEdt= (ClearEditText) findViewById(R.id.email_edt);
        mPwdEdt = (ClearEditText) findViewById(R.id.pwd_edt);
        mShowHidePwdBtn = (CheckBox) findViewById(R.id.show_hide_pwd_btn);
        ralverelDeal = (TextView) findViewById(R.id.agreement_tv);
        ralverelPrivacy = (TextView) findViewById(R.id.ralverel_privacy);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mDividerTv = (TextView) findViewById(R.id.divider_tv);
        mDividerTv.setText(R.string.register_by_other_way);
        mRegisterByMobileBtn = (TextView) findViewById(R.id.register_by_mobile_btn);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Both branches put the cursor after the last character once the password is shown or
            // masked.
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
                // Opens login and closes this screen, so it is not left behind the login screen.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.agreement_tv:
                // Both links open AgreementActivity with the page's address and a different
                // integer for each page.
                AgreementActivity.start(this,"https://agreement.example/product/agreement.html",1);
                break;
            case R.id.ralverel_privacy:
                AgreementActivity.start(this,"http://privacy.example/app/privacy.html",2);
                break;
            case R.id.register_btn:
                if (checkForm()) {
                    // Sends the trimmed email and the MD5 of the trimmed password; nothing is sent
                    // when checkForm fails.
                    mPresenter.isUserExist(mEmailEdt.getText().toString().trim(),Md5Util.md5(mPwdEdt.getText().toString().trim()));
                }
                break;
            case R.id.register_by_mobile_btn://手机号
                // Only finishes, returning to whatever opened this screen, such as the mobile
                // sign-up screen.
                finish();
                break;
        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(this, msg);
    }

    //邮箱注册成功
    @Override
    public void successRegister() {
        // Reached once the server accepts the registration; the button leads to login and closes
        // this screen.
        new AlertDialog.Builder(mContext).setMessage("激活链接已发送至邮箱，请登录邮箱激活")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(RegisterByEmailActivity.this, LoginActivity.class));
                        finish();
                    }
                }).create().show();
    }
}
