/*
 * Edits the current user's alias within one group. start packs the group id and current alias into
 * an intent bundle, and initView reads it back to pre-fill the text field. A text watcher disables
 * the title's done button whenever the field becomes empty and enables it otherwise. Pressing done
 * trims the text and hands it to the presenter, which calls close once the update returns a group.
 * A touch outside the focused text field hides the soft keyboard.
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
 * 修改群名片的页面
 */
public class GroupMyNameActivity extends BaseActivity<GroupUpdatePresenter, GroupUpdateModel>
        implements GroupUpdateContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private EditText mMyAliasEt;

    /**
     * Set once from the launch bundle; getLong yields 0 if the key is absent.
     */
    private long mGroupId;
    /**
     * Starts as the alias passed in and is overwritten with the trimmed text on every update.
     */
    private String mMyAlias;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_my_name;
    }

    @Override
    protected void initView() {
        getArguments();
        initTitleView();

        mMyAliasEt = (EditText) findViewById(R.id.my_alias_et);
        // With a null or empty alias the field stays blank and the button keeps whatever enabled
        // state the layout gives it.
        if (!TextUtils.isEmpty(mMyAlias)) {
            mMyAliasEt.setText(mMyAlias);
            mMyAliasEt.setSelection(mMyAlias.length());
            mTitleMoreBtn.setEnabled(true);
        }
        // Installed after setText, so it caps later edits at 20 characters but does not cut a
        // longer pre-filled alias.
        mMyAliasEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    @Override
    protected void initListener() {
        super.initListener();

        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        mMyAliasEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // TextUtils.isEmpty checks only the length, so a field of spaces still enables the
                // button, and update then sends an empty string after trimming.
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
     * On ACTION_DOWN, hides the keyboard if KeyboardUtil reports the touch outside the focused
     * EditText, then dispatches normally. Every other action goes to the window first and falls
     * back to onTouchEvent only when the window does not consume it.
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
     * Called by the presenter after a successful update.
     */
    @Override
    public void close() {
        finish();
    }

    /**
     * Left empty, so the presenter's loading calls have no visible effect on this screen.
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
     * Launched with startActivity, so no result is returned to the caller.
     */
    public static void start(Context context, long groupId, String myAlias) {
        Intent intent = new Intent(context, GroupMyNameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", groupId);
        bundle.putString("my_alias", myAlias);
        intent.putExtra("group_data", bundle);
        context.startActivity(intent);
    }

    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("group_data");
        mGroupId = bundle.getLong("group_id");
        mMyAlias = bundle.getString("my_alias");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("群名片");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
    }

    /**
     * 修改群名片
     */
    private void update() {
        // Stored before sending, so mMyAlias holds exactly the text that was submitted.
        mMyAlias = mMyAliasEt.getText().toString().trim();
        mPresenter.updateGroupMyAlias(mGroupId, mMyAlias);
    }

}
