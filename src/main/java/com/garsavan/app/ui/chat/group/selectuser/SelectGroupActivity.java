/*
 * Lets the user pick one or more groups and returns every member of them, merged with a list of
 * users passed in, to the caller. start opens it for a result with that list. initView builds the
 * list and adapter, and initListener ties selection changes to the title button. initData keeps
 * the adapter fed from a groups stream until onDestroy unsubscribes. Tapping the title button
 * collects the selected groups' member ids and fetches those users through ApiUtil.getUserList.
 * handleResult then sets an OK result holding the merged list and finishes.
 */
package com.garsavan.app.ui.chat.group.selectuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.c.a_2;
import com.ralverel.tools.d.i;
import com.garsavan.app.R;
import com.garsavan.app.a.f;
import com.garsavan.app.a.j;
import com.garsavan.app.api.ApiSubscriber;
import com.garsavan.app.api.ApiUtil;
import com.garsavan.app.b.c_2;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.k;
import com.garsavan.app.data.entity.Group;
import com.garsavan.app.data.entity.GroupMember;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.data.entity.UserListData;
import com.garsavan.app.ui.chat.group.adapter.SelectGroupAdapter;
import com.garsavan.app.ui.chat.group.create.GroupCreateActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 选择一个群组
 */
public class SelectGroupActivity extends BaseActivity {

    private RecyclerView mGroupRv;
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;

    private CustomLoadingDialog mLoadingDialog = null;

    /**
     * Users chosen before this screen opened; null when start was given null.
     */
    private List<User> mSelectedUserList = null;
    private SelectGroupAdapter mAdapter;
    /**
     * Held so that onDestroy can stop group updates from reaching the adapter after the activity
     * is gone.
     */
    private Subscription mGroupSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_group;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {
        super.initData();

        // Null emissions are skipped, so the list keeps its last content. An error is only
        // printed, and it ends the subscription.
        mGroupSubscription = f.a().a(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Group>>() {
                    @Override
                    public void call(List<Group> groups) {
                        if (groups != null) {
                            mAdapter.refresh(groups);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }


    @Override
    protected void onDestroy() {
        if (mGroupSubscription != null) {
            mGroupSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Must run first: the activity has to be launched with the "data" bundle that start adds,
        // or getBundleExtra returns null and reading from it throws.
        getArguments();
        initLoadingView();
        initTitleView();
        mGroupRv = (RecyclerView) findViewById(R.id.group_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mGroupRv.setLayoutManager(manager);
        a_2 divider = new a_2(this, LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mGroupRv.addItemDecoration(divider);

        // The adapter created here must exist before initListener registers its callback and
        // before the groups stream refreshes it.
        mAdapter = new SelectGroupAdapter(mGroupRv, R.layout.item_add_group_contacts);
        mGroupRv.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        mAdapter.setOnItemSelectedListener(new SelectGroupAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Map<Long, Group> selectedGroupMap) {
                // The button counts selected groups, not users: three groups show "完成(3)". With
                // nothing selected the button is disabled, so complete is not reached from it with
                // an empty selection.
                if (!selectedGroupMap.isEmpty()) {
                    int size = selectedGroupMap.size();
                    mTitleMoreBtn.setText("完成(" + size + ")");
                    mTitleMoreBtn.setEnabled(true);
                } else {
                    mTitleMoreBtn.setText("完成");
                    mTitleMoreBtn.setEnabled(false);
                }
            }
        });
    }

    private void getArguments() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        // Unchecked cast; the value is null when the caller passed no list.
        mSelectedUserList = (List<User>) bundle.getSerializable("selected_user_list");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("选择群组");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
    }

    private void initLoadingView() {
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    /**
     * 完成
     */
    private void complete(final Context context) {
        List<Long> groupUserIdList = getSelectedGroupUserIdList();
        // The ids are sent as a JSON array. The reply's tenants list becomes the stream value, or
        // null when the reply itself is null.
        ApiUtil.getUserList(new JSONArray(groupUserIdList))
                .map(new Func1<UserListData, List<User>>() {
                    @Override
                    public List<User> call(UserListData userListData) {
                        return userListData != null ? userListData.tenants : null;
                    }
                }).doOnNext(new Action1<List<User>>() {
            @Override
            public void call(List<User> userList) {
                // Each fetched list is also handed to j.a().a through its own subscription before
                // it reaches the subscriber below.
                j.a().a(context, userList).subscribe();
            }
        }).compose(c_2.a())
                .subscribe(new ApiSubscriber<List<User>>() {
                    @Override
                    protected void _onError(String message) {
                        // On failure the message goes to i.b, and the activity stays open without
                        // a result.
                        i.b(message);
                    }

                    @Override
                    protected void _onNext(List<User> userList) {
                        // A null or empty reply sets no result and keeps the screen open.
                        if (userList != null && userList.size() > 0) {
                            handleResult(userList);
                        }
                    }
                });
    }

    /**
     * Merges member ids across all selected groups in first-seen order, dropping duplicates and
     * the id equal to k.a().id. For example, groups with members {1, 2, 7} and {2, 3}, where 7 is
     * that id, give [1, 2, 3].
     */
    private List<Long> getSelectedGroupUserIdList() {
        List<Long> selectUserIdList = new ArrayList<>();
        if (mAdapter != null) {
            Map<Long, Group> selectGroupMap = mAdapter.getSelectedGroupMap();
            for (Map.Entry<Long, Group> entry : selectGroupMap.entrySet()) {
                long key = entry.getKey();
                Group group = entry.getValue();
                if (group != null) {
                    List<GroupMember> groupMemberList = group.members;
                    //获取该群下的所有成员id
                    List<Long> groupUserIdList = f.a().f(groupMemberList);
                    if (groupUserIdList != null && groupMemberList.size() > 0) {
                        for (long userId : groupUserIdList) {
                            if (userId == k.a().id) {
                                continue;
                            }
                            // The list lookup keeps insertion order but scans the whole list for
                            // each id.
                            if (!selectUserIdList.contains(userId)) {
                                selectUserIdList.add(userId);
                            }
                        }
                    }
                }
            }
        }
        return selectUserIdList;
    }

    private void handleResult(List<User> selectedUserList) {
        // the activity may have been started without a preselected list
        if (mSelectedUserList == null) {
            mSelectedUserList = new ArrayList<>();
        }
        // Appends fetched users not already present according to User.equals, so preselected users
        // stay first.
        for (User user : selectedUserList) {
            if (!mSelectedUserList.contains(user)) {
                mSelectedUserList.add(user);
            }
        }

        // The result bundle goes under "result_data", a different key from the "data" key used to
        // start this activity.
        Intent intent = new Intent(this, GroupCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_user_list", (Serializable) mSelectedUserList);
        intent.putExtra("result_data", bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                complete(this);
                break;
            default:
                break;
        }
    }

    /**
     * selectedUserList may be null; the caller gets the result back under requestCode when this
     * activity finishes with OK.
     */
    public static void start(Activity activity, @Nullable List<User> selectedUserList, int requestCode) {
        Intent intent = new Intent(activity, SelectGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_user_list", (Serializable) selectedUserList);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
