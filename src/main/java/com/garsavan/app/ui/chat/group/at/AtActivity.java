/*
 * Lets the user pick members of a group chat to mention and returns them to the caller as text
 * tokens. The static start method puts the group id into a nested bundle, and getArguments reads
 * it back during initView, before initData asks the presenter to load the members. The loaded list
 * arrives in showGroupMemberList and is cached in mMemberList, which search filtering reads.
 * Selection changes in the member adapter update the title button and the avatar strip. Tapping an
 * avatar deselects that member. The done button calls complete, which packs the selection into the
 * activity result.
 */
package com.garsavan.app.ui.chat.group.at;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.group.adapter.HeadIconAdapter;
import com.garsavan.app.ui.chat.group.adapter.SelectMemberAdapter;

import java.util.ArrayList;
import java.util.List;

public class AtActivity extends BaseActivity<AtPresenter, AtModel> implements AtContract.View {
    /*控件*/
    // top Title
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;

    private EditText mSearchEt;
    private RecyclerView mHeadIconRv;
    private RecyclerView mMemberRv;

    /**
     * Horizontal strip of the chosen members. It is refreshed from the member adapter's selection
     * list, and a tap on an item removes that member.
     */
    private HeadIconAdapter mHeadIconAdapter;
    private SelectMemberAdapter mAdapter;
    private CharacterParser mCharacterParser;

    /**
     * Set from the launching intent in getArguments. It is only read when initData starts the
     * member query.
     */
    private long mGroupId;
    /**
     * Full, unfiltered member list that filterData searches. It starts empty, so filtering before
     * the load finishes shows nothing, and showGroupMemberList later replaces the reference.
     */
    private List<UserEntity> mMemberList = new ArrayList<>();

    /**
     * The group id is nested under "data" and "group_id", the same keys getArguments reads. The
     * chosen tokens come back to the caller's onActivityResult with requestCode.
     */
    public static void start(Activity activity, long groupId, int requestCode) {
        Intent intent = new Intent(activity, AtActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", groupId);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_at;
    }

    @Override
    protected void initData() {
        super.initData();
        // Relies on initView having already set mGroupId through getArguments.
        mPresenter.queryGroupMemberList(mGroupId);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
        //搜索框监听
        mSearchEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Runs on every edit, so clearing the box restores the full list.
                filterData(s.toString());
            }
        });
        //选择成员添加和移除
        mAdapter.setOnItemSelectedListener(new SelectMemberAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(List<UserEntity> list) {
                // A null list is ignored. With 0 members selected the button is disabled and shows
                // only its label. With 3 selected it reads the label followed by "(3)".
                if(list != null) {
                    int count = list.size();
                    if (count > 0) {
                        mTitleMoreBtn.setText("完成" + "(" + count + ")");
                        mTitleMoreBtn.setEnabled(true);
                    } else {
                        mTitleMoreBtn.setText("完成");
                        mTitleMoreBtn.setEnabled(false);
                    }
                    if (mHeadIconAdapter != null) {
                        mHeadIconAdapter.refresh(list);
                    }
                }
            }
        });

        mHeadIconAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The entity is read before removeItem, because afterwards the position points at
                // a different item or is out of range.
                UserEntity user = mHeadIconAdapter.getItem(position);
                mHeadIconAdapter.removeItem(position);
                mAdapter.removeSelectedMember(user);
            }

            @Override
            public boolean onItemLongClick(View itemView, int position) {
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        // Must run first so mGroupId is set before initData queries members.
        getArguments();
        initTitleView();

        mCharacterParser = CharacterParser.getInstance();
        mHeadIconRv = (RecyclerView) findViewById(R.id.head_icon_rv);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mMemberRv = (RecyclerView) findViewById(R.id.conference_member_rv);

        // Both adapters must exist before initListener attaches listeners to them.
        mHeadIconAdapter = new HeadIconAdapter(mHeadIconRv, R.layout.item_head_icon);
        mHeadIconRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mHeadIconRv.setAdapter(mHeadIconAdapter);

        mAdapter = new SelectMemberAdapter(mMemberRv, R.layout.item_group_member);
        mMemberRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        Drawable divider = getResources().getDrawable(R.drawable.shape_divider_horizontal);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, divider);
        mMemberRv.addItemDecoration(itemDecoration);
        mMemberRv.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void getArguments() {
        // Throws if the activity was not launched through start, because the "data" bundle would
        // then be null.
        Bundle bundle = getIntent().getBundleExtra("data");
        this.mGroupId = bundle.getLong("group_id");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("选择提醒的人");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setText("完成");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;

            case R.id.title_more_btn://完成
                complete();
                break;
        }
    }

    /**
     * 完成提交
     */
    private void complete() {
        // Each selected member becomes a token such as "@{cube:1001,name:Li}" for cube 1001 and
        // name Li. An empty selection still returns RESULT_OK with an empty list.
        ArrayList<String> selectList = new ArrayList<>();
        List<UserEntity> selectedMemberList = mAdapter.getSelectedMemberList();
        if(selectedMemberList != null && !selectedMemberList.isEmpty()) {
            for (UserEntity selectedMember : selectedMemberList) {
                selectList.add("@{" + "cube:" + selectedMember.cube + ",name:" + selectedMember.name + "}");
            }
        }

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("selected_member_list", selectList);
        setResult(RESULT_OK, intent);
        finish();
    }

    //过滤数据源
    private void filterData(String keyword) {
        // An empty keyword reuses the mMemberList reference itself. Otherwise a member is kept
        // when its name contains the keyword or its pinyin starts with it. Null entries are
        // skipped.
        List<UserEntity> filterList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            filterList = mMemberList;
        } else {
            for (UserEntity member : mMemberList) {
                if (member == null)
                    continue;

                String name = member.name;
                //名称包含关键字或拼音以关键字开头时保留
                if (name.contains(keyword)
                        || mCharacterParser.getPinyin(name).startsWith(keyword)) {
                    filterList.add(member);
                }
            }
        }

        if (mAdapter != null) {
            mAdapter.refresh(filterList);
        }
    }

    @Override
    public void showGroupMemberList(List<UserEntity> memberList) {
        // A null or empty result is ignored, so whatever list was shown before stays in place.
        if(memberList != null && !memberList.isEmpty()) {
            //去掉自己
            memberList.remove(AppSettings.getUserInfo());

            // The current user is removed from the received list itself, matched through
            // UserEntity.equals. That trimmed list becomes the search source.
            mMemberList = memberList;
            mAdapter.refresh(memberList);
        }
    }

    @Override
    public void showErrorInfo(String msg) {
        ToastUtil.showToast(this, msg);
    }
}
