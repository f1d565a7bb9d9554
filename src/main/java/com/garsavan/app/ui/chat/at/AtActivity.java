/*
 * Lets the user pick group members to mention and returns them to the caller as formatted strings.
 * start passes member ids in a bundle. initView reads the ids and builds a horizontal strip of
 * picked avatars plus a vertical member list, and initData loads User records for the ids and
 * fills that list. Selections in the list update the avatar strip and the done button, and tapping
 * an avatar deselects that user. The search field filters by the name or by the mCharacterParser.b
 * form of the name, and complete sends the chosen users back with RESULT_OK.
 */
package com.garsavan.app.ui.chat.at;

import android.app.Activity;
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

import com.ralverel.tools.c_2;
import com.ralverel.tools.quickIndex.c.a_2;
import com.garsavan.app.R;
import com.garsavan.app.a.j;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.k;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.group.adapter.AtAdapter;
import com.garsavan.app.ui.chat.group.adapter.HeadIconAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AtActivity extends BaseActivity {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;

    private RecyclerView mHeadIconRv;
    private EditText mSearchEt;
    private RecyclerView mMemberRv;

    private HeadIconAdapter mHeadIconAdapter;//头像适配器
    private AtAdapter mAdapter;

    /**
     * Filled from the intent by getArguments; initData removes one id from it before loading
     * users.
     */
    private List<Long> mGroupMemberIdList;//群成员id集合
    private a_2 mCharacterParser;//汉字转换成拼音的类

    /**
     * The full, unfiltered member list. filterData always filters from this list, never from the
     * adapter's current contents.
     */
    private List<User> mUserList = new ArrayList<>();

    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_at;
    }

    /**
     * The id list must be Serializable, as an ArrayList is, because it is cast before being put in
     * the bundle. The result comes back through onActivityResult under requestCode.
     */
    public static void start(Activity activity, List<Long> groupMemberIdList, int requestCode) {
        Intent intent = new Intent(activity, AtActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("group_member_id_list", (Serializable) groupMemberIdList);
        intent.putExtra("data", bundle);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        super.initData();

        // A null or empty id list skips the query, leaving the member list empty.
        if (mGroupMemberIdList != null && mGroupMemberIdList.size() > 0) {
            //移除自己的id
            if (mGroupMemberIdList.contains(k.a().id)) {
                // Long.valueOf selects the remove(Object) overload, so the id is removed by value
                // rather than treated as an index.
                mGroupMemberIdList.remove(Long.valueOf(k.a().id));
            }
            //查询群成员
            j.a().b(this, mGroupMemberIdList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<User>>() {
                        @Override
                        public void call(List<User> userList) {
                            // The loaded users replace mUserList, so later searches filter them.
                            // The list is redrawn only if the adapter already exists.
                            mUserList = userList;
                            if (mAdapter != null) {
                                mAdapter.refresh(mUserList);
                            }
                        }
                    });
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        //返回按钮
        mTitleBackBtn.setOnClickListener(this);
        //完成按钮
        mTitleMoreBtn.setOnClickListener(this);

        // Every edit re-runs filterData on the whole text, so clearing the field restores the full
        // list.
        mSearchEt.addTextChangedListener(new c_2() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                filterData(editable.toString());
            }
        });

        mAdapter.setOnItemSelectedListener(new AtAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(List<User> selectedUserList) {
                if (selectedUserList == null) {
                    return;
                }
                //设置完成按钮的选择数量
                int selectedCount = selectedUserList.size();
                // For example, three picks show 完成(3) and enable the button; no picks reset the
                // label and disable it.
                if (selectedCount > 0) {
                    mTitleMoreBtn.setText("完成(" + selectedCount + ")");
                    mTitleMoreBtn.setEnabled(true);
                } else {
                    mTitleMoreBtn.setText("完成");
                    mTitleMoreBtn.setEnabled(false);
                }

                //在头像适配器添加相应的数据
                if (mHeadIconAdapter != null) {
                    mHeadIconAdapter.refresh(selectedUserList);
                }
            }
        });

        mHeadIconAdapter.setOnItemClickListener(new com.ralverel.tools.c.a.a_2.a_3() {
            @Override
            public void onItemClick(View itemView, int position) {
                //移除头像适配器的数据
                User user = (User) mHeadIconAdapter.getItem(position);
                // The user is read before removeItem so the position still points at it.
                // removeSelectedUser then clears the matching selection in the member list.
                mHeadIconAdapter.removeItem(position);

                //移除选中的数据
                mAdapter.removeSelectedUser(user);
            }

            @Override
            public boolean onItemLongClick(View itemView, int position) {
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        // getArguments runs first so that mGroupMemberIdList is set. Both adapters are created
        // here, and initListener dereferences them.
        getArguments();

        initTitleView();

        mCharacterParser = a_2.a();

        mHeadIconRv = (RecyclerView) findViewById(R.id.head_icon_rv);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mMemberRv = (RecyclerView) findViewById(R.id.conference_member_rv);

        //头像适配器
        mHeadIconAdapter = new HeadIconAdapter(mHeadIconRv, R.layout.item_head_icon);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mHeadIconRv.setLayoutManager(layoutManager);
        mHeadIconRv.setAdapter(mHeadIconAdapter);

        mAdapter = new AtAdapter(mMemberRv, R.layout.item_group_member);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mMemberRv.setLayoutManager(layoutManager1);
        com.ralverel.tools.c.a_2 itemDecoration = new com.ralverel.tools.c.a_2(this, 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mMemberRv.addItemDecoration(itemDecoration);
        mMemberRv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Back finishes without setResult, so the caller receives RESULT_CANCELED.
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn://完成
                complete();
                break;
        }
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("选择提醒的人");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setText("完成");
    }

    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        // Requires the data bundle that start puts in the intent. Without it, getBundleExtra
        // returns null and this line throws.
        mGroupMemberIdList = (List<Long>) bundle.getSerializable("group_member_id_list");
    }

    private void complete() {
        if (mAdapter != null) {
            List<String> atMessageList = new ArrayList<>();

            List<User> selectedUserList = mAdapter.getSelectedUserList();
            if (!selectedUserList.isEmpty()) {
                for (User user : selectedUserList) {
                    StringBuffer sb = new StringBuffer();
                    // Each selected user becomes one string of the form
                    // @{cube:<cube>,name:<name>}; for example, cube c1 and name Ann give
                    // @{cube:c1,name:Ann}.
                    sb.append("@{cube:");
                    sb.append(user.cube);
                    sb.append(",");
                    sb.append("name:");
                    sb.append(user.name);
                    sb.append("}");

                    atMessageList.add(sb.toString());
                }
            }

            // RESULT_OK is returned even when no user is selected, in which case at_user_list
            // holds an empty list.
            Intent i = new Intent(this, ChatActivity.class);
            i.putExtra("at_user_list", (Serializable) atMessageList);
            setResult(Activity.RESULT_OK, i);

            finish();
        }
    }

    /**
     * 文本搜索
     */
    private void filterData(String filterStr) {
        List<User> filterDataList = new ArrayList<>();

        // An empty query reuses mUserList itself rather than a copy.
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList = mUserList;
        } else {
            filterDataList.clear();
            for (User user : mUserList) {
                if (user == null)
                    continue;
                // A user matches when the name contains the query anywhere, or when
                // mCharacterParser.b of the name starts with it. For example, the query an keeps a
                // user named Hannah. Matching is case-sensitive, and null users are skipped.
                String memberName = user.name;
                //名字不包含关键字
                if (memberName.indexOf(
                        filterStr.toString()) == -1 &&
                        //并且拼音不以关键字开头
                        !mCharacterParser.b(memberName).startsWith(
                                filterStr.toString())) {
                    //不匹配，跳过
                } else {
                    filterDataList.add(user);
                }
            }

        }
        if (mAdapter != null) {
            mAdapter.refresh(filterDataList);
        }
    }
}
