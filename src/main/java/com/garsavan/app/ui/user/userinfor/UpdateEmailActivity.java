/*
 * Edits the current user's email. The field is prefilled from k.a().profile.email with the cursor
 * at the end. The title-bar action checks the text and passes it to the presenter's
 * updateUserInfo, with every other field null. initPresenter binds this view and the model to the
 * presenter. Of the view callbacks, only showMsg and updateSuccess do anything here.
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

public class UpdateEmailActivity extends BaseActivity<UserInforPresenter, UserInforModel> implements UserInforContract.View {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private ClearEditText mEmailEdt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_email;
    }

    @Override
    protected void initPresenter() {
        //绑定View 和 Model
        mPresenter.setVM(mContext, this, mModel);
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("修改邮箱");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setEnabled(true);
        mEmailEdt = (ClearEditText) findViewById(R.id.email_edt);
        mEmailEdt.setText(k.a().profile.email);
        // Puts the cursor after the prefilled text.
        mEmailEdt.setSelection(mEmailEdt.getText().toString().length());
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
                String email = mEmailEdt.getText().toString();
                if ((!email.equals("")) && (!email.matches("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+?\\.)+[a-zA-Z]{2,}$"))) {
                    showMsg("邮箱格式不正确");
                } else {
                    // The argument position picks the field; here only the fifth, which this
                    // screen uses for email, is non-null.
                    mPresenter.updateUserInfo(k.a().id, null, null, null, email, null, null, null);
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
        showMsg("修改邮箱成功");
        // Closes the screen once the update has been reported as successful.
        finish();
    }
}
