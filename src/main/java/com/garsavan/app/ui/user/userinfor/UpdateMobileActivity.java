/*
 * Edits the current user's mobile number. The field is prefilled from k.a().profile.mobile with
 * the cursor at the end. The title-bar action checks that the text is digits only and passes it to
 * the presenter's updateUserInfo, with all other fields null. initPresenter binds this view and
 * the model. Of the view callbacks, only showMsg and updateSuccess do anything.
 */
package com.garsavan.app.ui.user.userinfor;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.d.p;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.k;
import com.garsavan.app.widget.ClearEditText;

public class UpdateMobileActivity extends BaseActivity<UserInforPresenter, UserInforModel> implements UserInforContract.View {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private ClearEditText mMobileEdt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_mobile;
    }

    @Override
    protected void initPresenter() {
        //绑定View 和 Model
        mPresenter.setVM(mContext, this, mModel);

    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("修改电话");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setEnabled(true);
        mMobileEdt = (ClearEditText) findViewById(R.id.mobile_edt);
        String moble = k.a().profile.mobile;
        // A missing stored mobile is shown as an empty field, so the cursor placement below starts
        // at length 0.
        if (moble == null) {
            moble = "";
        }
        mMobileEdt.setText(moble);
        mMobileEdt.setSelection(mMobileEdt.getText().toString().length());
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                String mobile = mMobileEdt.getText().toString();
                // matches needs the whole string to fit \d*, so "12345" passes and "123-45" gets
                // the message. An empty field skips the check and is sent as an empty mobile.
                if (!mobile.equals("") && !mobile.matches("\\d*")) {
                    showMsg("请输入数字");
                } else {
                    // Only the fourth argument, which this screen uses for the mobile number, is
                    // non-null.
                    mPresenter.updateUserInfo(k.a().id, null, null, mobile, null, null, null, null);
                }
                break;

        }
    }

    @Override
    public void showMsg(String msg) {
        p.a(mContext, msg);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void uploadPortraitSuccess() {

    }

    @Override
    public void updateSuccess() {
        showMsg("修改手机成功");
        // Closes the screen after the success message.
        finish();
    }
}
