/*
 * Shows and edits a group's announcement, and publishes it through GroupNoticePresenter after a
 * confirmation dialog. start packs the group id and an optional existing notice into a nested
 * bundle. initView unpacks that bundle and builds the title bar and editor. initData fills in the
 * notice and asks the presenter for the publisher, whose details arrive later in showPublisher.
 * Only the notice's own publisher keeps the publish button and a touch-editable field; with no
 * notice passed, the field starts empty and publishing sends -1 as the notice id, and the
 * presenter calls close once an update succeeds.
 */
package com.garsavan.app.ui.chat.group.update.notice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.GroupNoticeEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.manager.GroupManager;
import com.garsavan.app.session.AppSettings;

public class GroupNoticeActivity extends BaseActivity<GroupNoticePresenter, GroupNoticeModel> implements GroupNoticeContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private RelativeLayout mMemberLayout;
    private ImageView mMemberHeadIv;
    private TextView mMemberNameIv;
    private TextView mTimeIv;
    private EditText mGroupNoticeEt;

    /**
     * Group the notice belongs to; read once from the launch bundle and passed unchanged on every
     * publish.
     */
    private long mGroupId;
    /**
     * Notice being shown; null when the screen opens without one, which makes updateNotice send -1
     * as the notice id.
     */
    private GroupNoticeEntity mGroupNotice;

    /**
     * Reads the extras written by start, so the key names here and there must match;
     * getBundleExtra gives null when the activity is launched without the group_data bundle.
     */
    private void getArguments() {
        Bundle bundle = this.getIntent().getBundleExtra("group_data");
        mGroupId = bundle.getLong("group_id");
        mGroupNotice = (GroupNoticeEntity) bundle.getSerializable("group_notice");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("群公告");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setText("发布");
        // Starts enabled so a new notice can be published; showGroupNotice may later hide it.
        mTitleMoreBtn.setEnabled(true);
    }

    /**
     * Publishing happens from this dialog's positive button, so tapping the title button alone
     * never sends anything.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("该公告会通知所有群成员，是否发布？");

        builder.setPositiveButton("发布", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateNotice();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A null notice leaves the editor empty and the publish button as initTitleView set it.
     * Otherwise the method stores the notice, starts the asynchronous publisher lookup that ends
     * in showPublisher, and allows editing only if the current user is the publisher.
     */
    private void showGroupNotice(GroupNoticeEntity groupNotice) {
        if (groupNotice == null) {
            return;
        }
        mGroupNotice = groupNotice;
        //设置发布者信息
        mPresenter.queryPublisher(mGroupNotice.publishId);
        //公告内容
        mGroupNoticeEt.setText(groupNotice.content);
        //判断如果不是自己编辑的公告，那么不允许编辑
        if (GroupManager.getInstance().isSameId(mGroupNotice.publishId, AppSettings.getUserInfo().id)) {
            mTitleMoreBtn.setEnabled(true);
            mTitleMoreBtn.setVisibility(View.VISIBLE);
            mGroupNoticeEt.setFocusableInTouchMode(true);
            // Places the cursor after the existing text so the publisher continues typing at the
            // end.
            mGroupNoticeEt.setSelection(mGroupNoticeEt.getText().length());
        } else {
            mTitleMoreBtn.setVisibility(View.GONE);
            // Without touch focus the field cannot be edited by tapping, so other members only
            // read the notice.
            mGroupNoticeEt.setFocusableInTouchMode(false);
        }

    }

    /**
     * Opens this screen; groupNotice may be null to write a new notice, and it travels in the
     * bundle as a Serializable.
     */
    public static void start(Context context, long groupId, GroupNoticeEntity groupNotice) {
        Intent intent = new Intent(context, GroupNoticeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", groupId);
        bundle.putSerializable("group_notice", groupNotice);
        intent.putExtra("group_data", bundle);
        context.startActivity(intent);
    }

    //发布群公告
    private void updateNotice() {
        // An existing notice is updated by its id; otherwise -1 is sent as the notice id together
        // with the typed text.
        if (mGroupNotice != null) {
            mPresenter.updateGroupNotice(mGroupId, mGroupNotice.noticeId, mGroupNoticeEt.getText().toString());
        } else {
            mPresenter.updateGroupNotice(mGroupId, -1, mGroupNoticeEt.getText().toString());
        }

    }

    /**
     * Called by the presenter after a successful update.
     */
    @Override
    public void close() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // On a press, hides the keyboard when the touch lands outside the focused edit text, then
        // dispatches as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(v, ev)) {
                KeyboardUtil.hideKeyboard(v);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window first and fall back to onTouchEvent when nothing in
            // it consumes them, the same order the default dispatch uses.
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_notice;
    }

    @Override
    public void hideLoading() {

    }

    @Override
    protected void initData() {
        super.initData();
        // Relies on getArguments having filled mGroupNotice during initView.
        showGroupNotice(mGroupNotice);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Must run first because the rest of initView reads mGroupNotice.
        getArguments();
        initTitleView();

        mMemberLayout = (RelativeLayout) findViewById(R.id.member_layout);
        mMemberHeadIv = (ImageView) findViewById(R.id.member_head_iv);
        mMemberNameIv = (TextView) findViewById(R.id.member_name_tv);
        mTimeIv = (TextView) findViewById(R.id.time_tv);
        mGroupNoticeEt = (EditText) findViewById(R.id.group_notice_et);
        // A notice without content is treated like no notice, and the cursor stays at position 0.
        if (mGroupNotice != null && mGroupNotice.content != null) {
            mGroupNoticeEt.setText(mGroupNotice.content);
            mGroupNoticeEt.setSelection(mGroupNotice.content.length());
        } else {
            mGroupNoticeEt.setSelection(0);
        }
        //限定最大输入的字数
        mGroupNoticeEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back finishes without publishing; the title button only opens the confirmation dialog.
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                //更新公告
                showDialog();
                break;
        }
    }

    @Override
    public void showErrorInfo(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showPublisher(UserEntity userBean) {
        // A null user leaves the publisher row unchanged. The time comes from mGroupNotice, which
        // showGroupNotice sets before it starts the lookup that leads here.
        if (userBean != null) {
            ImageLoader.display(userBean.face, this, mMemberHeadIv, R.drawable.default_head);
            mMemberNameIv.setText(userBean.name);
            mTimeIv.setText(DateUtils.formatTime(mGroupNotice.timestamp));
            mMemberLayout.setVisibility(View.VISIBLE);
        }
    }
}
