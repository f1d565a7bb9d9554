/*
 * Lets the user pick contacts to add to an existing group, then sends the picks to the server.
 * start() packs the group id and the current member ids into a bundle, and getArguments() reads
 * that bundle before any view is built. initData() loads the user's contacts, tags each one with a
 * section letter, sorts them and fills the member list. Each selection change from the member
 * adapter relabels the done button and copies the picks into the horizontal head-icon row, and
 * tapping a head icon undoes that pick in both lists. Search text and side-bar letters only filter
 * or scroll the same sorted list.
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
import com.ralverel.tools.quickIndex.SideBar;
import com.ralverel.tools.quickIndex.b.SortModel;
import com.ralverel.tools.quickIndex.c.CharacterParser;
import com.ralverel.tools.quickIndex.c.PinyinComparator;
import com.garsavan.app.R;
import com.garsavan.app.a.ContactManager;
import com.garsavan.app.api.ApiUtil;
import com.garsavan.app.b.RxTransformer;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.entity.GroupAddMemberData;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.ui.chat.group.adapter.GroupAddMemberAdapter;
import com.garsavan.app.ui.chat.group.adapter.HeadIconAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 为群组添加成员的选择联系人界面
 */

public class GroupAddMemberActivity extends BaseActivity {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private RecyclerView mHeadIconRv;
    private HeadIconAdapter mHeadIconAdapter;
    private EditText mSearchEt;//搜索文本编辑器
    private RecyclerView mMemberRv;
    private GroupAddMemberAdapter mAdapter;
    private TextView mSideBarDialogTv;
    private SideBar mSideBar;
    /**
     * Full sorted contact list; filterData only reads it and builds sublists from it, so clearing
     * the search brings back every contact.
     */
    private List<SortModel> mUserList = new ArrayList<>();//存放当前登录用户的联系人数据
    private CharacterParser mCharacterParser;//汉字转拼音
    private PinyinComparator mPinyinComparator;//拼音比较器
    /**
     * Set from the launching intent in getArguments(): the group id is sent with addGroupMembers,
     * and the member id list is handed to the member adapter.
     */
    private long mGroupId;
    private List<Long> mGroupMemberIdList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_add_member;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        // Must run before the member adapter is built below, because the adapter receives
        // mGroupMemberIdList.
        getArguments();

        initTitleView();

        mHeadIconRv = (RecyclerView) findViewById(R.id.head_icon_rv);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mMemberRv = (RecyclerView) findViewById(R.id.conference_member_rv);
        mSideBarDialogTv = (TextView) findViewById(R.id.sidebar_dialog_tv);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mSideBar.setTextView(mSideBarDialogTv);

        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new PinyinComparator();

        //设置已选联系人
        mHeadIconAdapter = new HeadIconAdapter(mHeadIconRv, R.layout.item_head_icon);
        mHeadIconRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mHeadIconRv.setAdapter(mHeadIconAdapter);

        //设置联系人列表
        mAdapter = new GroupAddMemberAdapter(mMemberRv, R.layout.item_group_add_member, mGroupMemberIdList);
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

        //字母滑动的回调
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter == null) {
                    return;
                }
                // Only the first character of the touched letter is used; a result of -1 is
                // treated as no matching item, and the list is then not scrolled.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mMemberRv.scrollToPosition(position);
                }
            }
        });

        //对输入框的内容变化的监听
        mSearchEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Refilters on every edit, so deleting the query shows the whole list again.
                filterData(s.toString());
            }
        });

        mAdapter.setOnItemSelectedListener(new GroupAddMemberAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(List<User> selectedUserList) {
                if (selectedUserList != null) {
                    int size = selectedUserList.size();
                    //当选择了对象后，更新已选联系人视图和完成按钮
                    if (size > 0) {
                        // With 3 users picked the button reads 完成(3) and is enabled; once the
                        // picks drop to zero it shows plain 完成 and is disabled.
                        mTitleMoreBtn.setText("完成(" + size + ")");
                        mTitleMoreBtn.setEnabled(true);
                    } else {
                        mTitleMoreBtn.setText("完成");
                        mTitleMoreBtn.setEnabled(false);
                    }

                    if (mHeadIconAdapter != null) {
                        // Keeps the head-icon row showing exactly the adapter's current picks.
                        mHeadIconAdapter.refresh(selectedUserList);
                    }
                }
            }
        });

        //已选联系人视图列表被选中时，移除该item并对应取消联系人列表的选择
        mHeadIconAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The user is read before the item is removed, because afterwards that position no
                // longer points at them; the member adapter is then told to unpick the same user
                // so both lists stay in step.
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
        // Expects the bundle that start() writes, read under the same keys.
        Bundle bundle = getIntent().getBundleExtra("group_data");
        mGroupId = bundle.getLong("group_id");
        mGroupMemberIdList = (List<Long>) bundle.getSerializable("group_member_id_list");
    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty query shows the whole list by passing mUserList itself rather than a copy.
            filterDateList = mUserList;
        } else {
            for (SortModel sortModel : mUserList) {
                // This cast holds because getSortContactsData fills mUserList only with User
                // objects.
                User user = (User) sortModel;
                String name = user.name;
                // Keeps a contact if the query is a substring of the name or a prefix of its
                // getSelling spelling; for example the query zh keeps a name whose spelling starts
                // with zh. Both checks are case sensitive.
                if (name.contains(filterStr) || mCharacterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        if (mAdapter != null) {
            mAdapter.refresh(filterDateList);
        }
    }

    /**
     * 根据a-z进行排序源数据
     */
    private void getSortContactsData(List<User> userList) {
        // Cleared first, so a repeated load replaces the list instead of appending to it.
        mUserList.clear();
        for (User user : userList) {
            String pinyin = mCharacterParser.getSelling(user.name);
            // The section letter is the upper-cased first character of the spelling: the spelling
            // wang gives W, while a spelling that starts with a digit or a symbol fails the [A-Z]
            // test and is filed under #.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                user.setSortLetters(sortString.toUpperCase());
            } else {
                user.setSortLetters("#");
            }

            mUserList.add(user);
        }

        if (mUserList != null && mUserList.size() > 0) {
            Collections.sort(mUserList, mPinyinComparator);
        }
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("添加成员");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
    }

    @Override
    protected void initData() {
        super.initData();
        // Loads the current user's contacts and switches to the main thread before touching the
        // adapter. A null or empty result leaves the list unchanged, and errors are only logged.
        ContactManager.getInstance().getUsers(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> userList) {
                        if (userList != null && userList.size() > 0) {
                            LogUtil.d("联系人总数：" + userList.size());
                            getSortContactsData(userList);
                            if (mAdapter != null) {
                                mAdapter.refresh(mUserList);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e("获取联系人失败");
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Launch entry point. The member id list is cast to Serializable before it is stored, so at
     * runtime it must be a serializable list such as ArrayList.
     */
    public static void start(Context context, long groupId, List<Long> groupMemberIdList) {
        Intent intent = new Intent(context, GroupAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", groupId);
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
                // Submits the current picks to the server.
                addMembers();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 添加群成员
     */
    private void addMembers() {
        if (mAdapter != null) {
            // Only user ids are sent, and null entries are skipped; with users 12 and 40 picked
            // the array is [12,40].
            List<User> selectedUserList = mAdapter.getSelectedUserList();
            JSONArray memberArray = new JSONArray();
            for (User user : selectedUserList) {
                if (user != null) {
                    memberArray.put(user.id);
                }
            }

            // The screen closes only when the call succeeds; on failure it stays open with the
            // picks kept, and the error is logged.
            ApiUtil.addGroupMembers(mGroupId, memberArray)
                    .compose(RxTransformer.<GroupAddMemberData>applySchedulers())
                    .subscribe(new Action1<GroupAddMemberData>() {
                        @Override
                        public void call(GroupAddMemberData data) {
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogUtil.e("添加失败");
                            throwable.printStackTrace();
                        }
                    });
        }
    }
}
