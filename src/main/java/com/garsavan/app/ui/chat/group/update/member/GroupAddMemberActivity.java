/*
 * Screen for picking contacts to add to a group. start() packs the group id and current member
 * list into a nested Bundle, and initView reads them back and builds two lists: a horizontal strip
 * of chosen avatars and a vertical contact list indexed by a letter side bar. initData asks the
 * presenter for contacts, which arrive in showContactsList, get tagged with an initial letter and
 * are sorted into mContactsList, the list that search filtering reads from. Selecting in the
 * contact list refreshes the avatar strip and the title button, and tapping an avatar deselects
 * that user. The title button sends the selected ids to the presenter, which closes the screen
 * once the server returns a group.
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
import com.ralverel.tools.quickIndex.SideBar;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.quickIndex.comparator.CharacterParser;
import com.ralverel.tools.quickIndex.comparator.SortLetterComparator;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.ui.chat.group.adapter.HeadIconAdapter;
import com.garsavan.app.ui.chat.group.adapter.SelectContactsAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupAddMemberActivity extends BaseActivity<GroupMemberPresenter, GroupMemberModel>
    implements GroupMemberContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;
    private RecyclerView mHeadIconRv;
    private EditText mSearchEt;
    private RecyclerView mMemberRv;
    private TextView mSideBarDialogTv;
    private SideBar mSideBar;

    private HeadIconAdapter mHeadIconAdapter;
    private SelectContactsAdapter mAdapter;

    private SortLetterComparator mPinyinComparator;
    private CharacterParser mCharacterParser;

    /**
     * Members already in the group, as passed to start(). getArguments replaces this initial empty
     * list before it is handed to SelectContactsAdapter.
     */
    private List<UserEntity> mOldMemberList = new ArrayList<>();//旧的成员列表
    /**
     * Holds every fetched contact after sorting. filterData always searches this full list, not
     * the rows currently shown, so clearing the search brings every contact back.
     */
    private List<SortModel> mContactsList = new ArrayList<>();//排序后的联系人列表

    //群id
    private long mGroupId;

    /**
     * Both values travel inside one Bundle under the group_data extra, which getArguments unpacks.
     * The cast means the caller's list must implement Serializable, as ArrayList does.
     */
    public static void start(Context context, long groupId, List<UserEntity> oldMemberList) {
        Intent intent = new Intent(context, GroupAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", groupId);
        bundle.putSerializable("group_member_list", (Serializable) oldMemberList);
        intent.putExtra("group_data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_add_member;
    }

    @Override
    protected void initView() {
        // Arguments are read first because mOldMemberList must hold the passed members before it
        // is given to SelectContactsAdapter below.
        getArguments();
        initTitleView();

        mHeadIconRv = (RecyclerView) findViewById(R.id.head_icon_rv);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mMemberRv = (RecyclerView) findViewById(R.id.conference_member_rv);
        mSideBarDialogTv = (TextView) findViewById(R.id.sidebar_dialog_tv);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mSideBar.setTextView(mSideBarDialogTv);
        //初始化汉字转拼音类
        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new SortLetterComparator();

        mHeadIconAdapter = new HeadIconAdapter(mHeadIconRv, R.layout.item_head_icon);
        mHeadIconRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mHeadIconRv.setAdapter(mHeadIconAdapter);

        mAdapter = new SelectContactsAdapter(mMemberRv, R.layout.item_group_add_member, mOldMemberList);
        mMemberRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mMemberRv.addItemDecoration(itemDecoration);
        mMemberRv.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Both title views route their clicks to onClick in this activity.
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (mAdapter != null) {
                    // Finds the first row filed under the touched letter. A result of -1 is
                    // skipped, leaving the list where it is.
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mMemberRv.scrollToPosition(position);
                    }
                }
            }
        });

        mSearchEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                //根据输入框输入值的改变来过滤搜索
                filterData(s.toString());
            }
        });

        // The adapter reports the whole current selection after each change. For example, three
        // selected users set the label with (3) appended and enable the button, while an empty
        // selection restores the plain label and disables it.
        mAdapter.setOnItemSelectedListener(new SelectContactsAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(List<UserEntity> selectedLists) {
                if (selectedLists != null) {
                    int selectedCount = selectedLists.size();
                    if (selectedCount > 0) {
                        mTitleMoreBtn.setText("完成(" + String.valueOf(selectedCount) + ")");
                        mTitleMoreBtn.setEnabled(true);
                    } else {
                        mTitleMoreBtn.setText("完成");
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
                // The user is read before removeItem, because afterwards the same position would
                // point at a different avatar or none.
                UserEntity userEntity = mHeadIconAdapter.getItem(position);
                //先将点击的人物头像删除
                mHeadIconAdapter.removeItem(position);
                //将选中的列表里的用户删除
                mAdapter.removeSelectedUser(userEntity);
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
        // The back button finishes without saving. The more button submits the current selection.
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                addMembers();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The contacts arrive asynchronously through showContactsList. Errors come through
        // showErrorInfo.
        mPresenter.queryContactsList();
    }

    @Override
    public void showContactsList(List<UserEntity> users) {
        // A null or empty result leaves whatever list is already shown untouched.
        if (users != null && !users.isEmpty()) {
            //数据排序
            getSortContactsData(users);
            //显示列表数据
            mAdapter.refresh(mContactsList);
        }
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

    /**
     * Looks up the title bar views. It must run before listeners are attached to mTitleBackBtn and
     * mTitleMoreBtn.
     */
    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);

        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("添加成员");

        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
    }

    /**
     * Reads the nested group_data Bundle written by start(), so the screen has to be opened
     * through start() for the bundle to be present.
     */
    private void getArguments() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("group_data");
        mGroupId = bundle.getLong("group_id");
        mOldMemberList = (List<UserEntity>) bundle.getSerializable("group_member_list");
    }

    /**
     * Rebuilds mContactsList from scratch, so repeated results do not pile up. Each user is tagged
     * with the upper-cased first pinyin letter, e.g. a name converting to "zhang" goes under "Z",
     * and anything not A-Z goes under "#". The list is then sorted with SortLetterComparator. An
     * empty converted name goes under "#".
     */
    private void getSortContactsData(List<UserEntity> users) {
        mContactsList.clear();
        for (UserEntity userEntity : users) {
            //汉字转换成拼音
            String pinyin = mCharacterParser.convert(userEntity.name);
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                userEntity.setSortLetters(sortString.toUpperCase());
            } else {
                userEntity.setSortLetters("#");
            }
            // UserEntity is added straight into a SortModel list, so it is a SortModel subtype.
            // filterData relies on this when casting back.
            mContactsList.add(userEntity);
        }
        if (mContactsList != null && mContactsList.size() > 0) {
            Collections.sort(mContactsList, mPinyinComparator);
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     *
     * @param filterStr 输入的过滤内容
     */
    private void filterData(String filterStr) {
        // A user matches when the raw name contains the query or its converted spelling starts
        // with it. For example, the query zh matches a name converting to zhangsan, but san does
        // not match through that conversion because only its start is tested. Both tests are
        // case-sensitive String comparisons.
        List<SortModel> filterList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty query shows the full sorted list object itself rather than a copy.
            filterList = mContactsList;
        } else {
            for (SortModel sortModel : mContactsList) {
                UserEntity userEntity = (UserEntity) sortModel;
                String name = userEntity.name;
                if (name.contains(filterStr) || mCharacterParser.convert(name).startsWith(filterStr)) {
                    filterList.add(sortModel);
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.refresh(filterList);
        }
    }

    /**
     * 添加群组成员
     */
    private void addMembers() {
        List<UserEntity> addList = mAdapter.getSelectedContactsList();
        // With no selection nothing is sent and the screen stays open.
        if (addList == null || addList.isEmpty()) {
            return;
        }
        List<Long> memberList = new ArrayList<>();
        for (UserEntity userEntity : addList) {
            // Each selected user contributes its id, in the order the adapter returns the
            // selection.
            memberList.add(Long.valueOf(userEntity.id));
        }
        // On success the presenter calls close(), which finishes this screen. On failure it calls
        // showErrorInfo, which shows a toast.
        mPresenter.addGroupMember(mGroupId, memberList);
    }
}
