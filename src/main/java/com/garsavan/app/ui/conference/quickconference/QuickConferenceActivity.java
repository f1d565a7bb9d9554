/*
 * Collects an account (email or mobile number), a conference number, an optional password and a
 * display name, then asks QuickConferencePresenter to join that conference. When the account field
 * loses focus, the presenter looks the account up. onCheckAccountResult then either fills and
 * locks the name field or clears and unlocks it. Pressing join runs checkInfo, which copies the
 * trimmed inputs into the String fields that joinConference reads. The presenter reports back
 * through showLoading, hideLoading, onFail and onSuccessJoinConference. The last of these opens
 * ConferenceDetailActivity and closes this screen.
 */
package com.garsavan.app.ui.conference.quickconference;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.Md5Util;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.QuickConferenceViewModel;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.garsavan.app.widget.ClearEditText;
import com.garsavan.app.widget.CustomLoadingDialog;

public class QuickConferenceActivity extends BaseActivity<QuickConferencePresenter, QuickConferenceModel> implements QuickConferenceContract.View {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;

    private ClearEditText mAccountEt;
    private ClearEditText mConferenceNoEt;
    private ClearEditText mConferencePasswordEt;
    private ClearEditText mDisplayNameEt;

    private Button mJoinConferenceBtn;

    private CustomLoadingDialog mLoadingDialog;

    //用户手机号或者邮箱
    private String mAccount;
    //会议号码
    private String mConferenceNo;
    //会议密码
    private String mConferencePassword;
    //显示名称
    private String mDisplayName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quikc_join_conference;
    }

    @Override
    protected void initView() {
        initTitleView();

        initLoadingDialog();

        mAccountEt = (ClearEditText) findViewById(R.id.account_et);
        mConferenceNoEt = (ClearEditText) findViewById(R.id.conference_no_et);
        mConferencePasswordEt = (ClearEditText) findViewById(R.id.conference_password_et);
        mDisplayNameEt = (ClearEditText) findViewById(R.id.display_name_et);

        mJoinConferenceBtn = (Button) findViewById(R.id.join_conference_btn);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mJoinConferenceBtn.setOnClickListener(this);

        //账号编辑框失去焦点后就去验证账号是否存在
        mAccountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus toggles the keyboard. Losing focus is what starts the account
                // lookup, and a blank account is never sent to the presenter.
                if (hasFocus) {
                    KeyboardUtil.toggleKeyboard(v.getContext(), mAccountEt);
                } else {
                    String account = mAccountEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(account)) {
                        mPresenter.checkAccountExist(account);
                    }
                }
            }
        });
    }

    /**
     * 初始化加载框
     */
    private void initLoadingDialog() {
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(getString(R.string.immediate_join_conference));
    }

    /**
     * 根据点击屏幕的位置去动态隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press runs the keyboard check. The focused view, usually an edit field, has its
        // keyboard hidden when the press lands outside it, and the event still goes through normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { //把操作放在用户点击的时候
            View v = getCurrentFocus(); // 得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (KeyboardUtil.isTouchOutsideEditText(v, ev)) { // 判断用户点击的是否是输入框以外的区域
                KeyboardUtil.hideKeyboard(v); //收起键盘
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other actions go to the window first and fall back to onTouchEvent when nothing consumed
        // them, the same route Activity.dispatchTouchEvent takes apart from its ACTION_DOWN
        // handling.
        return onTouchEvent(ev);
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.join_conference_btn:
                KeyboardUtil.hideKeyboard(this);
                //检查信息是否正确
                if (checkInfo()) {
                    //加入会议
                    mPresenter.joinConference(mConferenceNo, mConferencePassword, mDisplayName, mAccount);
                }
                break;
        }
    }

    /**
     * 检查信息是否正确
     */
    private boolean checkInfo() {
        // Validates in a fixed order and toasts only the first problem: an empty account; an
        // account that is neither email-shaped nor 11 digits starting with 1 and then 3, 4, 5, 7
        // or 8; an empty conference number; then an empty display name. The password is optional.
        // The four fields are overwritten on every call, even when the check fails.
        boolean flag = false;
        mAccount = mAccountEt.getText().toString().trim();
        mConferenceNo = mConferenceNoEt.getText().toString().trim();
        mConferencePassword = mConferencePasswordEt.getText().toString().trim();
        //对密码进行Md5加密
        if (!TextUtils.isEmpty(mConferencePassword)) {
            // Only a non-empty password is hashed, so an empty password reaches joinConference as
            // an empty string.
            mConferencePassword = Md5Util.md5(mConferencePassword);
        }
        mDisplayName = mDisplayNameEt.getText().toString().trim();

        if (TextUtils.isEmpty(mAccount)) {
            ToastUtil.showLongToast(this, "请输入邮箱/手机");
        } else if (!mAccount.matches("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$")
                && !mAccount.matches("^[1][34578][0-9]{9}$")) {
            ToastUtil.showLongToast(this, "请输入正确的邮箱/手机");
        } else if (TextUtils.isEmpty(mConferenceNo)) {
            ToastUtil.showLongToast(this, "请输入会议号码");
        } else if (TextUtils.isEmpty(mDisplayName)) {
            ToastUtil.showLongToast(this, "请输入姓名");
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * 显示加载框
     */
    @Override
    public void showLoading(String title) {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.setLoadingText(title);
            mLoadingDialog.show();
        }
    }

    /**
     * 隐藏加载框
     */
    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // dismiss() keeps the dialog instance, so later show() calls reuse it.
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 失败回调
     */
    @Override
    public void onFail(String msg) {
        ToastUtil.showLongToast(this, msg);
    }

    /**
     * 检查账号是否正确的回调
     */
    @Override
    public void onCheckAccountResult(UserEntity userEntity) {
        // A found account supplies the name and locks the field without a clear icon. A missing
        // account empties the field, discarding any name typed there, and reopens it for input.
        if (userEntity != null) {
            mDisplayNameEt.setText(userEntity.name);
            mDisplayNameEt.setEnabled(false);
            mDisplayNameEt.setClearIconVisible(false);
        } else {
            mDisplayNameEt.setText("");
            mDisplayNameEt.setEnabled(true);
            mDisplayNameEt.setClearIconVisible(true);
        }
    }

    /**
     * 加入会议成功
     */
    @Override
    public void onSuccessJoinConference(QuickConferenceViewModel quickConference) {
        if (quickConference != null) {
            // A conferenceId of 0 is treated as no conference, so the screen stays open; the
            // presenter hides the loading dialog after this callback either way.
            if (quickConference.conferenceId != 0) {
                // The 2 is passed to ConferenceDetailActivity.start as a fixed argument. finish
                // then removes this screen from the back stack.
                ConferenceDetailActivity.start(this, quickConference.conferenceId, 2);
                finish();
            }
        }
    }
}
