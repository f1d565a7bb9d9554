/*
 * Edits a group's name. start packs the group id and current name into an intent bundle, and
 * initView reads it back to pre-fill the text field. A text watcher turns the title's done button
 * off when the field is empty and on otherwise. Pressing done trims the text and hands it to the
 * presenter, which calls close once the update returns a group. A touch outside the focused text
 * field hides the soft keyboard.
 */
package com.garsavan.app.ui.chat.group.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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

/**
 * 群聊名称修改页面
 */
public class GroupNameActivity extends BaseActivity<GroupUpdatePresenter, GroupUpdateModel>
        implements GroupUpdateContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private EditText mGroupNameEt;

    /**
     * Read once from the launch bundle; it is 0 if the key is missing.
     */
    private long mGroupId;
    /**
     * Holds the name passed in, then the trimmed text from the latest update.
     */
    private String mGroupName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_name;
    }

    @Override
    protected void initView() {
        getArguments();
        initTitleView();

        mGroupNameEt = (EditText) findViewById(R.id.group_name_et);
        // A null or empty name leaves the field blank and the button in its layout-defined state.
        if (!TextUtils.isEmpty(mGroupName)) {
            mGroupNameEt.setText(mGroupName);
            mGroupNameEt.setSelection(mGroupName.length());
            // The 20-character filter is installed only when a name was passed in; with an empty
            // name the field accepts input of any length. Because it is set after setText, the
            // pre-filled name is not cut.
            mGroupNameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            mTitleMoreBtn.setEnabled(true);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();

        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        mGroupNameEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only the length is checked, so whitespace-only text enables the button and
                // update then submits an empty string.
                if (TextUtils.isEmpty(editable)) {
                    mTitleMoreBtn.setEnabled(false);
                } else {
                    mTitleMoreBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn: //完成
                update();
                break;
        }
    }

    /**
     * ACTION_DOWN first hides the keyboard when the touch is outside the focused EditText, then
     * dispatches as usual. Other actions go to the window and fall back to onTouchEvent only if
     * the window leaves them unconsumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(v, ev)) {
                KeyboardUtil.hideKeyboard(v);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     * The presenter calls this once the rename succeeds.
     */
    @Override
    public void close() {
        finish();
    }

    /**
     * No loading indicator is shown here; this method and hideLoading exist only to satisfy the
     * shared view contract.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showErrorInfo(String info) {
        ToastUtil.showToast(this, info);
    }

    /**
     * Started with startActivity, so the caller receives no result from this screen.
     */
    public static void start(Context context, long groupId, String groupName) {
        Intent intent = new Intent(context, GroupNameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", groupId);
        bundle.putString("group_name", groupName);
        intent.putExtra("group_data", bundle);
        context.startActivity(intent);
    }

    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("group_data");
        mGroupId = bundle.getLong("group_id");
        mGroupName = bundle.getString("group_name");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("群名称");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
    }

    /**
     * 修改群名称
     */
    private void update() {
        // Saved before the call, so mGroupName matches the submitted value.
        mGroupName = mGroupNameEt.getText().toString().trim();
        mPresenter.updateGroupName(mGroupId, mGroupName);
    }

}
