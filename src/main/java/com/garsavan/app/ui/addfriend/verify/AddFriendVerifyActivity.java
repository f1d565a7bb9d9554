/*
 * Lets the user write and send a friend-request note to another user. start() packs the target's
 * numeric id and cube string into a "data" bundle, which getArguments() unpacks at the start of
 * initView(). The note is pre-filled with a greeting plus the current user's name, and the
 * keyboard is raised after a short delay. Tapping send hands the id, cube and note text to the
 * presenter, which answers through applySuccess() or showMsg().
 */
package com.garsavan.app.ui.addfriend.verify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 好友验证
 */
public class AddFriendVerifyActivity extends BaseActivity<AddVerifyPresenter, AddVerifyModel> implements AddVerifyContract.View {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreTv;
    private EditText mImEdt;

    /**
     * Target user's id and cube string, read from the launch bundle and passed to the presenter on
     * send.
     */
    private long mUserId;
    private String mUserCube;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend_verify;
    }

    private void getArguments() {
        // The keys "data", "userId" and "userCube" must match those written in start(). If the
        // activity is launched without that bundle, getBundleExtra returns null and the next line
        // throws.
        Bundle bundle = getIntent().getBundleExtra("data");
        mUserId = bundle.getLong("userId");
        mUserCube = bundle.getString("userCube");
    }

    @Override
    protected void initView() {
        getArguments();
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("验证信息");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleMoreTv = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreTv.setVisibility(View.VISIBLE);
        mTitleMoreTv.setEnabled(true);
        mTitleMoreTv.setText(getString(R.string.send));
        mImEdt = (EditText) findViewById(R.id.im_edt);

        mImEdt.setText("我是" + AppSettings.getUserInfo().name);
        // The prefix "我是" is two characters long, so the selection runs from index 2 to the end
        // and covers only the name. For a three-character name the range is 2 to 5, and typing
        // replaces it.
        mImEdt.setSelection(2, mImEdt.getText().toString().length());
        mImEdt.setFocusable(true);
        // Shows the keyboard once, 300 ms after setup. The finally block cancels the timer even if
        // showKeyboard throws, so the timer thread does not keep running.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    KeyboardUtil.showKeyboard(mContext, mImEdt);
                } finally {
                    timer.cancel();
                }
            }
        }, 300);
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                mPresenter.applyContacts(mUserId, mUserCube,
                        mImEdt.getText().toString());
                break;
        }
    }

    @Override
    public void applySuccess() {
        ToastUtil.showToast(this, "请求已发送");
        finish();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden when the touch falls outside the focused edit text,
        // and normal dispatch then continues. Every other action goes to the window first and
        // falls back to onTouchEvent, the same route Activity's default dispatch takes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final View view = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(view, ev)) {
                KeyboardUtil.hideKeyboard(view);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public static void start(Context context, long userId, String userCube) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putString("userCube", userCube);
        Intent intent = new Intent(context, AddFriendVerifyActivity.class);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }
}
