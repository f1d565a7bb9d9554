/*
 * Shows the group's members, leaving out the founder, and lets the user pick members to remove on
 * the server. start() packs the group id, the founder id and the member ids into a bundle, and
 * getArguments() reads it before any view is built. initData() turns the remaining ids into users
 * through ContactManager and fills the list. Each selection change from the member adapter
 * relabels the delete button and copies the picks into the head-icon row, and tapping a head icon
 * undoes that pick. The delete button sends the picked ids and closes the screen once the call
 * succeeds.
 */
package com.garsavan.app.ui.chat.group.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.c.DividerItemDecoration;
import com.ralverel.tools.c.a.BaseRecyclerAdapter;
import com.ralverel.tools.d.LogUtil;
import com.ralverel.tools.quickIndex.c.CharacterParser;
import com.garsavan.app.R;
import com.garsavan.app.a.ContactManager;
import com.garsavan.app.api.ApiUtil;
import com.garsavan.app.b.RxTransformer;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.entity.GroupDeleteMemberData;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.ui.chat.group.adapter.AtAdapter;
import com.garsavan.app.ui.chat.group.adapter.HeadIconAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 删除群成员
 */

public class GroupDeleteMemberActivity extends BaseActivity {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private RecyclerView mHeadIconRv;
    private HeadIconAdapter mHeadIconAdapter;
    private EditText mSearchEt;//搜索文本编辑器
    private RecyclerView mMemberRv;
    /**
     * Unlike the add screen, this one has no side bar and no letter sort, so members appear in the
     * order ContactManager returns them.
     */
    private AtAdapter mAdapter;
    /**
     * initData replaces this with the fetched list itself, so it is the same object the adapter
     * was refreshed with.
     */
    private List<User> mUserList = new ArrayList<>();//存放群成员数据
    private CharacterParser mCharacterParser;//汉字转拼音
    private long mGroupId;
    /**
     * Read from the launching intent; member ids equal to it are dropped before the members are
     * loaded.
     */
    private long mFounderId;
    private List<Long> mGroupMemberIdList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_delete_member;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        // Reads the launch extras before any view or listener is set up.
        getArguments();

        initTitleView();

        mCharacterParser = CharacterParser.getInstance();
        mHeadIconRv = (RecyclerView) findViewById(R.id.head_icon_rv);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mMemberRv = (RecyclerView) findViewById(R.id.conference_member_rv);

        //设置已选联系人
        mHeadIconAdapter = new HeadIconAdapter(mHeadIconRv, R.layout.item_head_icon);
        mHeadIconRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mHeadIconRv.setAdapter(mHeadIconAdapter);

        //设置群成员列表
        mAdapter = new AtAdapter(mMemberRv, R.layout.item_group_member);
        mMemberRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mMemberRv.addItemDecoration(itemDecoration);
        mMemberRv.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        //对输入框的内容变化的监听
        mSearchEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                filterData(s.toString());
            }
        });

        mAdapter.setOnItemSelectedListener(new AtAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(List<User> selectedUserList) {
                if (selectedUserList != null) {
                    int size = selectedUserList.size();
                    //当选择了对象后，更新已选联系人视图和删除按钮
                    if (size > 0) {
                        // With 2 members picked the button reads 删除(2) and is enabled; once the
                        // picks drop to zero it goes back to plain 删除 and is disabled.
                        mTitleMoreBtn.setText("删除(" + size + ")");
                        mTitleMoreBtn.setEnabled(true);
                    } else {
                        mTitleMoreBtn.setText("删除");
                        mTitleMoreBtn.setEnabled(false);
                    }

                    if (mHeadIconAdapter != null) {
                        mHeadIconAdapter.refresh(selectedUserList);
                    }
                }
            }
        });

        //已选联系人视图列表被选中时，移除该item并对应取消成员列表的选择
        mHeadIconAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The user is read before the item is removed, then the member adapter is told to
                // unpick the same user so both lists agree.
                User user = mHeadIconAdapter.getItem(position);
                mHeadIconAdapter.removeItem(position);
                mAdapter.removeSelectedUser(user);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    /**
     * 获得传递过来的参数
     */
    private void getArguments() {
        // Expects the bundle that start() writes; founder_id is needed so the creator can be left
        // out of the list.
        Bundle bundle = getIntent().getBundleExtra("group_data");
        mGroupId = bundle.getLong("group_id");
        mFounderId = bundle.getLong("founder_id");
        mGroupMemberIdList = (List<Long>) bundle.getSerializable("group_member_id_list");
    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     */
    private void filterData(String filterStr) {
        List<User> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty query shows every member again by passing mUserList itself.
            filterDateList = mUserList;
        } else {
            for (User user : mUserList) {
                // Null entries are skipped. Other entries match on a substring of the name or on a
                // prefix of its getSelling spelling, and both checks are case sensitive.
                if (user != null){
                    String name = user.name;
                    if (name.contains(filterStr) || mCharacterParser.getSelling(name).startsWith(filterStr)) {
                        filterDateList.add(user);
                    }
                }
            }
        }

        if (mAdapter != null) {
            mAdapter.refresh(filterDateList);
        }
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("删除成员");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        // The button starts as plain 删除; the selection listener adds the count once members are
        // picked.
        mTitleMoreBtn.setText("删除");
    }

    @Override
    protected void initData() {
        super.initData();
        // Without member ids nothing is loaded and the list stays empty.
        if (mGroupMemberIdList != null && mGroupMemberIdList.size() > 0){
            //创建者不出现在可删除的成员列表中
            for (int i = 0; i < mGroupMemberIdList.size(); i++){
                // The Long element is unboxed for this comparison, so ids are compared by value
                // and not by object identity.
                if (mGroupMemberIdList.get(i) == mFounderId){
                    mGroupMemberIdList.remove(i);
                }
            }
            // Turns the remaining ids into users and switches to the main thread before refreshing
            // the adapter. A failure is only logged and leaves the list as it was.
            ContactManager.getInstance().getUsers(this, mGroupMemberIdList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<User>>() {
                        @Override
                        public void call(List<User> userList) {
                            mUserList = userList;
                            if (mAdapter != null) {
                                mAdapter.refresh(mUserList);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogUtil.e("获取群成员失败");
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Launch entry point. The member id list is cast to Serializable before it is stored, so at
     * runtime it must be a serializable list.
     */
    public static void start(Context context, long groupId, long founder, List<Long> groupMemberIdList) {
        Intent intent = new Intent(context, GroupDeleteMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", groupId);
        bundle.putLong("founder_id", founder);
        bundle.putSerializable("group_member_id_list", (Serializable) groupMemberIdList);
        intent.putExtra("group_data", bundle);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn: {
                //删除选中的群成员
                deleteGroupMember();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 删除群成员
     */
    private void deleteGroupMember() {
        if (mAdapter != null) {
            // Only ids are sent, and null entries are skipped; picked users 7 and 9 give [7,9].
            List<User> selectedUserList = mAdapter.getSelectedUserList();
            JSONArray memberArray = new JSONArray();
            for (User user : selectedUserList) {
                if (user != null) {
                    memberArray.put(user.id);
                }
            }

            // Closes the screen only when the server call succeeds; a failure is logged and the
            // picks stay in place.
            ApiUtil.deleteGroupMembers(mGroupId, memberArray)
                    .compose(RxTransformer.<GroupDeleteMemberData>applySchedulers())
                    .subscribe(new Action1<GroupDeleteMemberData>() {
                        @Override
                        public void call(GroupDeleteMemberData data) {
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogUtil.e("删除失败");
                            throwable.printStackTrace();
                        }
                    });
        }
    }
}
