/*
 * Lets the user pick one or more groups, expands them into individual users, and returns those
 * users merged with the users the caller had already selected. start puts the caller's selection
 * into the launch intent, and initView reads it back. The adapter reports each change in the
 * selection, which sets the label and enabled state of the title's done button. On done, member
 * ids from the chosen groups are collected with duplicates and the current user removed, then sent
 * to the presenter for one batch user lookup. handleResult merges the returned users into the
 * incoming list, sets RESULT_OK and finishes.
 */
package com.garsavan.app.ui.chat.group.selectgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.GroupMemberEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.manager.GroupManager;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.chat.group.adapter.SelectGroupAdapter;
import com.garsavan.app.ui.chat.group.create.GroupCreateActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择群组去创建群聊
 */
public class SelectGroupActivity extends BaseActivity<SelectGroupPresenter, SelectGroupModel>
        implements SelectGroupContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private RecyclerView mGroupRv;

    private SelectGroupAdapter mAdapter;
    private CustomLoadingDialog mLoadingDialog = null;
    /**
     * Read from the launch bundle in getArguments. handleResult appends to this list and returns
     * it as the result, so it must be non-null by the time results arrive.
     */
    private List<UserEntity> mSelectedUserList = null; //存储选中的成员

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_group;
    }

    @Override
    protected void initView() {
        // Reads the caller's selected users before any views are built. start is the only shown
        // way to put them into the intent under these keys.
        getArguments();

        initLoadingView();
        initTitleView();

        mGroupRv = (RecyclerView) findViewById(R.id.group_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mGroupRv.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mGroupRv.addItemDecoration(itemDecoration);
        // The adapter holds the selection state, and getSelectedGroupList reads it back when the
        // user presses done.
        mAdapter = new SelectGroupAdapter(mGroupRv, R.layout.item_add_group_contacts);
        mGroupRv.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        super.initData();

        // The group list loads asynchronously and arrives in updateListView.
        mPresenter.queryGroupList();
    }

    @Override
    protected void initListener() {
        super.initListener();

        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        mAdapter.setOnItemSelectedListener(new SelectGroupAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(List<GroupEntity> selectedEntityList) {
                // With nothing selected the done button is disabled, so complete can only be
                // reached through it while at least one group is selected.
                if (selectedEntityList == null || selectedEntityList.isEmpty()) {
                    mTitleMoreBtn.setText("完成");
                    mTitleMoreBtn.setEnabled(false);
                } else {
                    int size = selectedEntityList.size();
                    // Shows the selection count in the label, for example two selected groups give
                    // "完成(2)".
                    mTitleMoreBtn.setText("完成(" + size + ")");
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
                complete();
                break;
        }
    }

    /**
     * The list is cast to Serializable, so the caller must pass a serializable List implementation
     * such as ArrayList or the cast throws ClassCastException. The result comes back with
     * requestCode under the "result_data" bundle, key "selected_member_list".
     */
    public static void start(Activity activity, List<UserEntity> mSelectedUserList, int requestCode) {
        Intent intent = new Intent(activity, SelectGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_user_list", (Serializable) mSelectedUserList);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        // Unchecked cast: the element type of the deserialized list is not verified here.
        mSelectedUserList = (List<UserEntity>) bundle.getSerializable("selected_user_list");
    }

    private void initLoadingView() {
        mLoadingDialog = new CustomLoadingDialog(this);
        // Touches outside the dialog do not dismiss it.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("选择群组");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
    }

    /**
     * 完成选择
     */
    private void complete() {
        //查询选中群的成员信息
        List<Long> memberIdList = getSelectedGroupUserIdList();
        // If the selected groups yield no ids, for example when the current user is their only
        // member, nothing is queried and the screen stays open.
        if (memberIdList == null || memberIdList.isEmpty()) {
            return;
        }
        // On success the presenter passes the looked-up users to handleResult.
        mPresenter.queryMemberList(memberIdList);
    }

    /**
     * 群转个人(将查询到的群成员与之前选中的人合并返回给创建群聊页面)
     */
    @Override
    public void handleResult(List<UserEntity> userList) {
        // A null or empty lookup result skips the merge, and the caller gets its original list
        // back unchanged.
        if (userList != null && !userList.isEmpty()) {
            for (UserEntity selectedEntity : userList) {
                // Duplicates are detected with contains, which relies on UserEntity's equals. For
                // example, incoming [A] plus returned [A, B] gives [A, B].
                if (!mSelectedUserList.contains(selectedEntity)) {
                    mSelectedUserList.add(selectedEntity);
                }
            }
        }

        // Addressed to GroupCreateActivity and delivered as this activity's result, not as a new
        // launch.
        Intent intent = new Intent(this, GroupCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_member_list", (Serializable) mSelectedUserList);
        intent.putExtra("result_data", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void updateListView(List<GroupEntity> groupList) {
        // A null or empty list leaves the adapter's current contents untouched.
        if (groupList != null && !groupList.isEmpty()) {
            mAdapter.refresh(groupList);
        }
    }

    @Override
    public void showErrorInfo(String msg) {
        ToastUtil.showToast(this, msg);
    }

    /**
     * 获取选中群成员id
     */
    private List<Long> getSelectedGroupUserIdList() {
        // Stays empty when the adapter has no selection, which makes complete return early.
        List<Long> selectedIdList = new ArrayList<>();
        if (mAdapter != null) {
            List<GroupEntity> selectedGroupList = mAdapter.getSelectedGroupList();
            if (selectedGroupList != null && !selectedGroupList.isEmpty()) {
                for (GroupEntity groupEntity : selectedGroupList) {
                    List<GroupMemberEntity> memberList = groupEntity.members;
                    // Each group's members field is turned into a list of user ids by
                    // GroupManager.
                    List<Long> userIdList = GroupManager.getInstance().extractMemberIds(memberList);
                    //将群与群之间的重复元素及自己剔除
                    if (userIdList != null && !userIdList.isEmpty()) {
                        for (long userId : userIdList) {
                            // Drops ids already collected and the signed-in user's own id. For
                            // example, groups {1, 2, me} and {2, 3} yield [1, 2, 3]. The contains
                            // check scans the list for every id.
                            if (!selectedIdList.contains(userId) && userId != AppSettings.getUserInfo().id) {
                                selectedIdList.add(userId);
                            }
                        }
                    }
                }
            }
        }
        // Never null, so callers only need to check whether it is empty.
        return selectedIdList;
    }

}
