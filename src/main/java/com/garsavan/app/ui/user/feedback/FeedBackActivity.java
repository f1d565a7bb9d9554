/*
 * Feedback screen that collects a contact email and a message and submits them through the
 * presenter. Each edit in either field reruns checkInfo, which caches the trimmed values in mEmail
 * and mFeedback. It enables the title's right-hand submit text only when both values are non-empty
 * and the email matches the pattern. Tapping submit passes the cached values to FeedBackPresenter,
 * which calls showLoading, then hideLoading, then onSuccess or onFailed. Success shows a
 * confirmation dialog whose button closes the screen.
 */
package com.garsavan.app.ui.user.feedback;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity<FeedBackPresenter, FeedBackModel> implements FeedBackContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private EditText mEmailEt;
    private EditText mFeedbackEt;
    private CustomLoadingDialog mLoadingDialog;

    /**
     * Trimmed field values cached by checkInfo; submitFeedback sends these rather than rereading
     * the EditTexts, so they reflect the text as of the last change event.
     */
    private String mEmail;
    private String mFeedback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        // The loading dialog is built once here and reused by showLoading and hideLoading for
        // every submission.
        initProgressDialog();
        initTitleView();
        mEmailEt = (EditText) findViewById(R.id.email_et);
        mFeedbackEt = (EditText) findViewById(R.id.feedback_et);
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
        mEmailEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers run the same check, so the button state always reflects both
                // fields together, whichever one changed.
                submitBtnEnable(checkInfo());
            }
        });
        mFeedbackEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                submitBtnEnable(checkInfo());
            }
        });
    }

    private void initProgressDialog(){
        mLoadingDialog = new CustomLoadingDialog(this);
        // Taps outside the dialog do not dismiss it, so the spinner stays until the presenter
        // calls hideLoading.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在提交");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleNameTv.setText("意见反馈");
        // The right-hand title text serves as the submit button; onClick routes its id to
        // submitFeedback and submitBtnEnable toggles it.
        mTitleMoreBtn.setText("提交");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                submitFeedback();
                break;
        }
    }

    /**
     * 检查所有选项是否规范
     */
    private boolean checkInfo() {
        //获取所有输入框的字符串
        mEmail = mEmailEt.getText().toString().trim();
        mFeedback = mFeedbackEt.getText().toString().trim();

        //如果有一个为空则返回错误
        if (TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mFeedback)) {
            return false;
        }
        //邮箱允许a-zA-Z0-9_这些字符，.以及还有-，且认为.是域名用的，域名必然要2位以上
        String pattern = "^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$";
        return mEmail.matches(pattern);
    }

    /**
     * 使提交按钮可点击或不可点击
     */
    private void submitBtnEnable(boolean isEnable) {
        mTitleMoreBtn.setEnabled(isEnable);
    }

    /**
     * 反馈
     */
    private void submitFeedback() {
        // Sends whatever checkInfo last cached; the presenter shows the loading dialog and reports
        // back through onSuccess or onFailed.
        mPresenter.submitFeedback(mEmail, mFeedback);
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, if KeyboardUtil judges the touch to be outside the focused input,
        // the soft keyboard is hidden before normal dispatch continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            View v = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(v, ev)) {
                KeyboardUtil.hideKeyboard(v);
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions take the same route as the default Activity dispatch: the window's view
        // hierarchy first, and onTouchEvent only when no view consumed the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void showLoading() {
        // The isShowing checks make repeated showLoading or hideLoading calls do nothing extra.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // dismiss() keeps the dialog instance, so showLoading can show it again.
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess() {
        showTipsDialog();
    }

    @Override
    public void onFailed(String message) {
        // The screen and the typed text stay, so the user can resubmit; message is either the
        // subscriber's error text or the presenter's generic failure text.
        ToastUtil.showLongToast(this, message);
    }

    /**
     * 反馈成功，显示提示框
     */
    private void showTipsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.feedback_success_tip));
        builder.setPositiveButton(getString(R.string.confirm2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Cancelling with Back dismisses only the dialog and skips the button listener, so the
        // screen stays open; only the confirm button calls finish.
        builder.setCancelable(true);
        builder.show();
    }
}
