/*
 * Screen that edits one field of the signed-in user's profile, chosen by an int extra: nickname,
 * email or mobile number. initView reads the type and fills one edit box from the user info in
 * AppSettings. It also sets the title, hint, length limit and input type. A text watcher then
 * enables or disables the OK button according to that type. OK hands the text to the presenter;
 * its success callbacks set RESULT_OK and close the screen, while failures only show a toast.
 */
package com.garsavan.app.ui.user.modify;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.widget.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改自己的信息
 */
public class ModifySelfInfoActivity extends BaseActivity<ModifySelfInfoPresenter, ModifySelfInfoModel> implements ModifySelfInfoContract.View {
    /**
     * Single edit box reused for every modify type; its content and rules come from mModifyType.
     */
    private ClearEditText mEmailEdt;
    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;
    private TextView mOkBtn;

    // intent传参
    private int mModifyType;
    /**
     * Values for the MODIFY_TYPE extra; initView, the text watcher and onClick each switch on
     * them, so a new type needs a case in all three.
     */
    public static final int MODIFY_NAME = 0;
    public static final int MODIFY_EMAIL = 1;
    public static final int MODIFY_MOBILE = 2;

    public static final String MODIFY_TYPE = "modify_type";


    /**
     * 获取修改类型
     */
    private void getArgument(){
        Intent intent = getIntent();
        // A missing extra falls back to MODIFY_NAME.
        mModifyType = intent.getIntExtra(MODIFY_TYPE, MODIFY_NAME);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN runs the outside-the-edit-box check, so a tap hides the keyboard once;
        // the event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(view, ev)) {//点击非编辑框的时候收起软键盘
                KeyboardUtil.hideKeyboard(view);
            }
            return super.dispatchTouchEvent(ev);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_email;
    }

    @Override
    protected void initView() {
        // Must come first, because the switch below reads mModifyType.
        getArgument();

        mTitleNameTv = (TextView) this.findViewById(R.id.title_name_tv);
        mTitleBackBtn = (ImageButton) this.findViewById(R.id.title_back_btn);
        mOkBtn = (TextView) this.findViewById(R.id.title_more_btn);
        // Starts enabled so the prefilled value can be submitted unchanged; the text watcher takes
        // over after the first edit.
        mOkBtn.setEnabled(true);
        mEmailEdt = (ClearEditText) this.findViewById(R.id.email_edt);

        // Each case puts the cursor after the stored value and caps input at 30 characters for
        // name and email or 11 for a phone number; any other type leaves the title and edit box as
        // the layout sets them.
        switch (mModifyType){
            case MODIFY_NAME:
                mTitleNameTv.setText("修改昵称");
                mEmailEdt.setText(AppSettings.getUserInfo().name);
                mEmailEdt.setHint("请输入昵称");
                mEmailEdt.setSelection(mEmailEdt.getText().toString().length());//光标移至尾部
                mEmailEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

                mEmailEdt.setInputType(InputType.TYPE_CLASS_TEXT);
                break;

            case MODIFY_EMAIL:
                mTitleNameTv.setText("修改邮箱");
                mEmailEdt.setText(AppSettings.getUserInfo().profile.email);
                mEmailEdt.setHint("请输入邮箱地址");
                mEmailEdt.setSelection(mEmailEdt.getText().toString().length());//光标移至尾部
                mEmailEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

                mEmailEdt.setInputType(InputType.TYPE_CLASS_TEXT);
                break;

            case MODIFY_MOBILE:
                mTitleNameTv.setText("修改电话");
                mEmailEdt.setText(AppSettings.getUserInfo().profile.mobile);
                mEmailEdt.setHint("请输入电话号码");
                mEmailEdt.setSelection(mEmailEdt.getText().toString().length());//光标移至尾部
                mEmailEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

                mEmailEdt.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }

        //延时自动弹出键盘
        final Timer timer = new Timer();
        // Fires once after 200 ms on the Timer's own thread, then cancels the Timer so its thread
        // can end.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(mContext, mEmailEdt);
                timer.cancel();
            }
        }, 200);
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);

        mEmailEdt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                switch (mModifyType){
                    case MODIFY_NAME:
                        // Empty or whitespace-only text disables OK.
                        if (!TextUtils.isEmpty(editable.toString().trim())){
                            mOkBtn.setEnabled(true);
                        }
                        else{
                            mOkBtn.setEnabled(false);
                        }
                        break;

                    case MODIFY_EMAIL:
                        if (!TextUtils.isEmpty(editable) && !editable.toString().matches("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z-]+?\\.)+[a-zA-Z]{2,}$")){
                            mOkBtn.setEnabled(false);
                        }
                        else{
                            mOkBtn.setEnabled(true);
                        }
                        break;

                    case MODIFY_MOBILE:
                        // Digits only, so 13800 keeps OK enabled while 138a disables it.
                        if (editable.toString().equals("") || editable.toString().matches("\\d*")){
                            mOkBtn.setEnabled(true);
                        }
                        else{
                            mOkBtn.setEnabled(false);
                        }
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            // The text is sent untrimmed with the user id from AppSettings; the watcher's button
            // state is the only check before the request.
            case R.id.title_more_btn:
                switch (mModifyType) {
                    case MODIFY_NAME:
                        mPresenter.updateName(AppSettings.getUserInfo().id, mEmailEdt.getText().toString());
                        break;

                    case MODIFY_EMAIL:
                        mPresenter.updateEmail(AppSettings.getUserInfo().id, mEmailEdt.getText().toString());
                        break;

                    case MODIFY_MOBILE:
                        mPresenter.updateMobile(AppSettings.getUserInfo().id, mEmailEdt.getText().toString());
                        break;
                }
                break;
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showErrorInfo(String msg) {
        // The screen stays open after a failure so the user can retry.
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void updateNameSuccess() {
        // Returns the launching intent as result data, so the caller still finds the MODIFY_TYPE
        // extra and can tell which field changed.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void updateEmailSuccess() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void updateMobileSuccess() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

}
