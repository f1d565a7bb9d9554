/*
 * Edits the current user's nickname. The field is prefilled from k.a().name with the cursor at the
 * end. The title-bar action rejects an empty name, and otherwise passes it as the second argument
 * of the presenter's updateUserInfo with all other fields null. initPresenter binds this view and
 * the model. A successful update shows a message and closes the screen.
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

public class UpdateNameActivity extends BaseActivity<UserInforPresenter, UserInforModel> implements UserInforContract.View {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private ClearEditText mNameEdt;

    /**
     * Holds the last submitted text; it is set only when the title-bar action is clicked.
     */
    private String mName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_name;
    }

    @Override
    protected void initPresenter() {
        //绑定View 和 Model
        mPresenter.setVM(mContext, this, mModel);
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("修改昵称");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setEnabled(true);
        mNameEdt = (ClearEditText) findViewById(R.id.name_edt);
        mNameEdt.setText(k.a().name);
        mNameEdt.setSelection(mNameEdt.length()); //将光标移至文字末尾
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
                mName = mNameEdt.getText().toString();
                // Unlike the email and mobile screens, an empty value is rejected here. Only an
                // exactly empty string is caught, so a name made only of spaces is still sent.
                if (mName.equals("")){
                    showMsg("昵称不能为空！");
                }else{
                    // The second argument carries the nickname; every other field is left null.
                    mPresenter.updateUserInfo(k.a().id, mName, null, null, null, null, null, null);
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
        p.a(this,"修改成功！");
        // Closes the screen once the update is confirmed.
        finish();
    }
}
