/*
 * Screen for changing the account password. onClick reads and trims the three fields, and
 * checkInfor checks them locally. It then passes MD5 hashes of the old password and the confirmed
 * new password to the presenter. The presenter replies through the View methods: showMsg shows a
 * toast, and updateSuccess signs the user out. dispatchTouchEvent also hides the soft keyboard
 * when a press lands outside the focused edit text.
 */
package com.garsavan.app.ui.setting.updatepwd;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.Md5Util;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.widget.ClearEditText;

public class UpdatePwdActivity extends BaseActivity<UpdatePwdPresenter, UpdatePwdModel> implements UpdatePwdContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;

    private ClearEditText mOldPwd;//旧密码
    private ClearEditText mNewPwd1;//新密码1
    private ClearEditText mNewPwd2;//新密码2

    /**
     * 检查输入信息
     */
    private boolean checkInfor(String oldPwd, String newPwd1, String newPwd2) {

        // Emptiness is checked first, so each failure shows exactly one message. Because onClick
        // trims the input, a field of only spaces counts as empty here.
        if (oldPwd == null || oldPwd.equals("") || newPwd1 == null || newPwd1.equals("") || newPwd2 == null || newPwd2.equals("")) {
            showMsg("密码不能为空");
            return false;
        }

        // Each of the three passwords must be 6 to 12 ASCII letters or digits. For example,
        // "abc12" fails because it has only five characters, and "abc_123" fails because of the
        // underscore.
        if (!oldPwd.matches("^[a-z0-9A-Z]{6,12}$") || !newPwd1.matches("^[a-z0-9A-Z]{6,12}$") || !newPwd2.matches("^[a-z0-9A-Z]{6,12}$")) {
            showMsg("密码格式不正确");
            return false;
        }

        // This check runs only after the format check passes, so a mismatch message never hides a
        // format error.
        if (!newPwd1.equals(newPwd2)) {
            showMsg("两次输入的新密码不一致");
            return false;
        }

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only on ACTION_DOWN is the keyboard hidden when the press falls outside the focused
        // field. The event still goes through normal dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(v, ev)) {
                KeyboardUtil.hideKeyboard(v);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("修改密码");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mOldPwd = (ClearEditText) findViewById(R.id.old_pwd_edt);
        mNewPwd1 = (ClearEditText) findViewById(R.id.new_pwd1_edt);
        mNewPwd2 = (ClearEditText) findViewById(R.id.new_pwd2_edt);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;

            case R.id.ok_btn:
                String oldPwd = mOldPwd.getText().toString().trim();
                String newPwd1 = mNewPwd1.getText().toString().trim();
                String newPwd2 = mNewPwd2.getText().toString().trim();
                if (checkInfor(oldPwd, newPwd1, newPwd2)) {
                    // checkInfor has passed, so newPwd2 equals newPwd1 here. Only the hashes are
                    // sent on.
                    mPresenter.updatePwd(Md5Util.md5(oldPwd), Md5Util.md5(newPwd2));
                }
                break;
        }
    }

    /**
     * Both loading hooks are empty, so no progress indicator shows while the request runs.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void updateSuccess() {
        // A successful change ends the current session through BaseActivity.signOut.
        signOut();
    }
}
