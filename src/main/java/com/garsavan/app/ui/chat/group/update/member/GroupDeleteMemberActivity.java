/*
 * Screen for picking existing group members to remove. start() passes the group id, founder id and
 * member list in a nested Bundle, and initData removes entries carrying the founder's id before
 * showing the rest. Unlike the add screen, nothing is fetched: the list given to start() is both
 * the display source and the search source. Selections update the avatar strip and the title
 * button, and tapping an avatar deselects that member. The title button sends the chosen ids to
 * the presenter for deletion, which finishes the screen when a group comes back.
 */
package com.garsavan.app.ui.chat.group.update.member;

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
import com.ralverel.tools.quickIndex.comparator.CharacterParser;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.ui.chat.group.adapter.HeadIconAdapter;
import com.garsavan.app.ui.chat.group.adapter.SelectMemberAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupDeleteMemberActivity extends BaseActivity<GroupMemberPresenter, GroupMemberModel>
    implements GroupMemberContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private RecyclerView mHeadIconRv;
    private EditText mSearchEt;
    private RecyclerView mMemberRv;

    private HeadIconAdapter mHeadIconAdapter;
    private SelectMemberAdapter mAdapter;

    private CharacterParser mCharacterParser;

    /**
     * Comes from start() and has the founder trimmed out in initData. filterData searches this
     * same trimmed list.
     */
    private List<UserEntity> mGroupMemberList;//群成员列表
    /**
     * Entries with this id are dropped from the member list in initData.
     */
    private long mFounderId;//群主id

    //群id
    private long mGroupId;

    /**
     * All three values travel in one Bundle under group_data. The cast means callers must pass a
     * list that implements Serializable.
     */
    public static void start(Context context, long groupId, long founderId,
                             List<UserEntity> groupMemberList) {
        Intent intent = new Intent(context, GroupDeleteMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", groupId);
        bundle.putLong("founder_id", founderId);
        bundle.putSerializable("group_member_list", (Serializable) groupMemberList);
        intent.putExtra("group_data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_delete_member;
    }

    @Override
    protected void initView() {
        // Arguments are read first so the member list exists by the time initData fills the
        // adapter.
        getArguments();
        initTitleView();
        //初始化汉字转拼音类
        mCharacterParser = CharacterParser.getInstance();

        mHeadIconRv = (RecyclerView) findViewById(R.id.head_icon_rv);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mMemberRv = (RecyclerView) findViewById(R.id.conference_member_rv);

        mHeadIconAdapter = new HeadIconAdapter(mHeadIconRv, R.layout.item_head_icon);
        mHeadIconRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mHeadIconRv.setAdapter(mHeadIconAdapter);

        // Unlike the add screen, this adapter starts empty and gets its rows from initData.
        mAdapter = new SelectMemberAdapter(mMemberRv, R.layout.item_group_member);
        mMemberRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mMemberRv.addItemDecoration(itemDecoration);
        mMemberRv.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        mSearchEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                //根据输入框输入值的改变来过滤搜索
                filterData(s.toString());
            }
        });

        // For example, two selected members set the delete label with (2) appended and enable the
        // button. An empty selection restores the plain label and disables it.
        mAdapter.setOnItemSelectedListener(new SelectMemberAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(List<UserEntity> selectedLists) {
                if (selectedLists != null) {
                    int selectedCount = selectedLists.size();
                    if (selectedCount > 0) {
                        mTitleMoreBtn.setText("删除(" + String.valueOf(selectedCount) + ")");
                        mTitleMoreBtn.setEnabled(true);
                    } else {
                        mTitleMoreBtn.setText("删除");
                        mTitleMoreBtn.setEnabled(false);
                    }
                    if (mHeadIconAdapter != null) {
                        mHeadIconAdapter.refresh(selectedLists);
                    }
                }
            }
        });

        mHeadIconAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The member is read before removeItem, because afterwards the position would
                // point at a different avatar. The member list is then told to deselect that same
                // entity.
                UserEntity userEntity = mHeadIconAdapter.getItem(position);
                //先将点击的人物头像删除
                mHeadIconAdapter.removeItem(position);
                //将选中的列表里的用户删除
                mAdapter.removeSelectedMember(userEntity);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back button leaves without deleting. The more button submits the selected members.
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                deleteGroupMember();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // A null or empty list from start() leaves the adapter empty.
        if (mGroupMemberList != null && !mGroupMemberList.isEmpty()) {
            //从列表中过滤掉群主
            for (int i = 0; i < mGroupMemberList.size(); i++) {
                if (mGroupMemberList.get(i).id == mFounderId) {
                    mGroupMemberList.remove(i);
                }
            }
            // The trimmed list object is shown directly. Because later searches read this same
            // list, the founder stays out of search results too.
            mAdapter.refresh(mGroupMemberList);
        }
    }

    /**
     * This activity never asks the presenter for contacts, so the shared contract's callback has
     * an empty body here.
     */
    @Override
    public void showContactsList(List<UserEntity> users) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showErrorInfo(String message) {
        ToastUtil.showToast(this, message);
    }

    @Override
    public void close() {
        finish();
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);

        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("删除成员");

        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        // The button starts with the plain label, and onItemSelected later appends the count.
        mTitleMoreBtn.setText("删除");
    }

    /**
     * Bundle.getLong returns 0 for a missing key, so a missing founder_id makes initData look for
     * members with id 0.
     */
    private void getArguments() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("group_data");
        mGroupId = bundle.getLong("group_id");
        mFounderId = bundle.getLong("founder_id");
        mGroupMemberList = (List<UserEntity>) bundle.getSerializable("group_member_list");
    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     *
     * @param filterStr 输入的过滤内容
     */
    private void filterData(String filterStr) {
        // Null entries are skipped. A member matches when the raw name contains the query or its
        // converted spelling starts with it, and an empty query shows the member list itself.
        List<UserEntity> filterList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterList = mGroupMemberList;
        } else {
            for (UserEntity userEntity : mGroupMemberList) {
                if (userEntity == null) {
                    continue;
                }
                String name = userEntity.name;
                if (name.contains(filterStr) || mCharacterParser.convert(name).startsWith(filterStr)) {
                    filterList.add(userEntity);
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.refresh(filterList);
        }
    }

    /**
     * 删除群组成员
     */
    private void deleteGroupMember() {
        List<UserEntity> deleteList = mAdapter.getSelectedMemberList();
        // An empty selection sends no request and the screen stays open.
        if (deleteList == null || deleteList.isEmpty()) {
            return;
        }
        List<Long> memberList = new ArrayList<>();
        for (UserEntity userEntity : deleteList) {
            memberList.add(Long.valueOf(userEntity.id));
        }
        // The presenter finishes the screen when the server returns a group, and shows a message
        // otherwise.
        mPresenter.deleteGroupMember(mGroupId, memberList);
    }
}
