/*
 * Lets the user choose contacts and a name to create a new group, optionally on top of members
 * passed in by the caller. Contacts come from the presenter and are sorted by the first letter of
 * their pinyin. The side bar scrolls to a letter's section, and the search box filters by cube. A
 * header row opens SelectGroupActivity to pick people from an existing group, and its result is
 * merged into the adapter's selection. The done button sends the ids of old and selected members
 * with the trimmed name. On success, a create-group message is stored locally and the group chat
 * is opened.
 */
package com.garsavan.app.ui.chat.group.create;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.manager.CustomMessageHandler;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.group.adapter.HeadIconAdapter;
import com.garsavan.app.ui.chat.group.adapter.SelectContactsAdapter;
import com.garsavan.app.ui.chat.group.selectgroup.SelectGroupActivity;

import cube.service.message.CustomMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupCreateActivity extends BaseActivity<GroupCreatePresenter, GroupCreateModel> implements GroupCreateContract.View {
    /**
     * Request code for SelectGroupActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_GROUP = 1000;
    /*控件*/
    // top Title
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;

    private EditText mSearchEt;
    private EditText mGroupNameEt;
    private RecyclerView mHeadIconRv;
    private RecyclerView mContactsRv;
    private SideBar mSideBar;
    private TextView mSideBarDialogTv;

    private HeadIconAdapter mHeadIconAdapter;
    private SelectContactsAdapter mAdapter;
    private SortLetterComparator mPinyinComparator;
    private CharacterParser mCharacterParser;

    /**
     * Written by checkInfo right before createGroup passes it to the presenter.
     */
    private String mGroupName;
    /**
     * Members passed in through start, possibly null. They go to the contacts adapter, and their
     * ids are always included when the group is created.
     */
    private List<UserEntity> mOldMemberList;
    /**
     * Sorted full contact list. updateListView fills it, and filterData searches it.
     */
    private List<SortModel> mContactsList = new ArrayList<>();
    /**
     * Replaced by the adapter's list on every selection change. It feeds the header launch, the
     * creation ids and the success message.
     */
    private List<UserEntity> mSelectedMemberList = new ArrayList<>();

    /**
     * The list is stored as a Serializable under "old_member_list" inside the "group_data" bundle,
     * which getArguments reads. No result is expected from this launch.
     */
    public static void start(Context context, ArrayList<UserEntity> oldMemberList) {
        Intent intent = new Intent(context, GroupCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("old_member_list", oldMemberList);

        intent.putExtra("group_data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_create;
    }

    @Override
    protected void initData() {
        super.initData();
        mPresenter.queryContactsList();
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        //右侧字母滚动监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (mAdapter == null)
                    return;

                // The adapter reports the first position for the touched letter. A result of -1
                // means no contact falls under it, so no scroll happens.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mContactsRv.scrollToPosition(position);
                }
            }
        });
        //搜索框监听
        mSearchEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                filterData(s.toString());
            }
        });
        //选择联系人添加和移除
        mAdapter.setOnItemSelectedListener(new SelectContactsAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(List<UserEntity> list) {
                if(list != null) {
                    // Keeps the adapter's list reference rather than a copy.
                    mSelectedMemberList = list;

                    int count = list.size();
                    // Done is enabled only at 2 or more selected contacts, and old members are not
                    // counted. With 1 selected the count shows but the button stays disabled. With
                    // 0 it shows only the label and is disabled.
                    if (count >= 2) {
                        mTitleMoreBtn.setText("完成" + "(" + count + ")");
                        mTitleMoreBtn.setEnabled(true);
                    } else {
                        if (count > 0) {
                            mTitleMoreBtn.setText("完成" + "(" + count + ")");
                        } else {
                            mTitleMoreBtn.setText("完成");
                        }
                        mTitleMoreBtn.setEnabled(false);
                    }
                    if (mHeadIconAdapter != null) {
                        mHeadIconAdapter.refresh(mSelectedMemberList);
                    }
                }
            }
        });

        mHeadIconAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Read before removal for the same reason as the position shift. The contacts
                // adapter then unselects that user.
                UserEntity user = mHeadIconAdapter.getItem(position);
                mHeadIconAdapter.removeItem(position);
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
        // Must precede adapter creation, because SelectContactsAdapter receives mOldMemberList.
        getArguments();
        initTitleView();

        mHeadIconRv = (RecyclerView) findViewById(R.id.head_icon_rv);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mGroupNameEt = (EditText) findViewById(R.id.group_name_et);
        mContactsRv = (RecyclerView) findViewById(R.id.contacts_rv);
        mSideBarDialogTv = (TextView) findViewById(R.id.sidebar_dialog_tv);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        // The side bar shows the touched letter in this overlay text view.
        mSideBar.setTextView(mSideBarDialogTv);

        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new SortLetterComparator();

        mHeadIconAdapter = new HeadIconAdapter(mHeadIconRv, R.layout.item_head_icon);
        mHeadIconRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mHeadIconRv.setAdapter(mHeadIconAdapter);

        mAdapter = new SelectContactsAdapter(mContactsRv, R.layout.item_select_contacts, mOldMemberList);
        mContactsRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        Drawable divider = getResources().getDrawable(R.drawable.shape_divider_horizontal);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, divider);

        mContactsRv.addItemDecoration(itemDecoration);
        mContactsRv.setAdapter(mAdapter);

        //添加HeaderView
        addHeaderView(mContactsRv);
    }

    //添加HeaderView
    private View addHeaderView(RecyclerView parent) {
        // Inflated against the parent for layout params without attaching, because the adapter
        // places it as a header.
        View headerView = getLayoutInflater().inflate(R.layout.header_select_contacts, parent, false);
        mAdapter.addHeaderView(headerView);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current selection along, and the updated selection returns through
                // onActivityResult.
                SelectGroupActivity.start(GroupCreateActivity.this, mSelectedMemberList, REQUEST_CODE_SELECT_GROUP);
            }
        });

        return headerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_GROUP:
                // A cancelled pick or missing data leaves the selection unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    Bundle bundle = data.getBundleExtra("result_data");
                    // Expects SelectGroupActivity to return a "result_data" bundle holding a
                    // serializable list of UserEntity.
                    List<UserEntity> selectedTempList = (List<UserEntity>) bundle.getSerializable("selected_member_list");
                    mAdapter.updateSelectedContacts(selectedTempList);
                }
                break;
        }
    }

    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("group_data");
        // Throws if the activity was not started through start, because the bundle would then be
        // null.
        mOldMemberList = (List<UserEntity>) bundle.getSerializable("old_member_list");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("选择联系人");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;

            case R.id.title_more_btn:
                createGroup();
                break;
        }
    }

    private void createGroup() {
        // Old member ids come first, then the selected ones, with no duplicate removal. For
        // example, 2 old and 3 selected members give 5 ids.
        List<Long> userIdList = new ArrayList<>();
        if(mOldMemberList != null && !mOldMemberList.isEmpty()) {
            for (UserEntity user : mOldMemberList) {
                userIdList.add(user.id);
            }
        }

        for (UserEntity selectUser : mSelectedMemberList) {
            userIdList.add(selectUser.id);
        }

        // checkInfo runs first, so an empty name always shakes the field. The size test fails only
        // when both lists are empty.
        if (checkInfo() && userIdList.size() != 0) {
            mPresenter.createGroup(userIdList, mGroupName);
        }
    }

    //检测群名:不可为空
    private boolean checkInfo() {
        boolean isValid = true;

        // Trimmed, so a name of only spaces counts as empty.
        mGroupName = mGroupNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(mGroupName)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mGroupNameEt.startAnimation(shake);
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void showErrorInfo(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public void updateListView(List<UserEntity> contactsList) {
        // A null or empty contact list leaves the current display untouched.
        if (contactsList != null && !contactsList.isEmpty()) {
            getSortContactsData(contactsList);
            if (mAdapter != null) {
                mAdapter.refresh(mContactsList);
            }
        }
    }

    /**
     * 为RecyclerView填充数据（排序）
     * 该方法是根据拼音来排列RecyclerView里面的数据类
     *
     * @param contactsList 需要显示的数据源
     */
    private void getSortContactsData(List<UserEntity> contactsList) {
        // Clears and refills the same list object that filterData and the adapter read. The first
        // pinyin letter is uppercased, and anything outside A–Z, or an empty pinyin, becomes "#".
        // For example, pinyin "zhang" gives "Z". The list is then sorted with
        // SortLetterComparator.
        mContactsList.clear();
        for (UserEntity contacts : contactsList) {
            String pinyin = mCharacterParser.getPinyin(contacts.name);
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

            //正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                contacts.setSortLetters(sortString.toUpperCase());
            } else {
                //排序时处理非字母开头
                contacts.setSortLetters("#");
            }

            mContactsList.add(contacts);
        }

        //根据a-z进行排序
        if (mContactsList != null && mContactsList.size() > 0) {
            Collections.sort(mContactsList, mPinyinComparator);
        }
    }

    //过滤数据源
    private void filterData(String keyword) {
        // Filters on the cube field, not on the name. A contact is kept when its cube contains the
        // keyword or the pinyin of its cube starts with it. The cast holds because
        // getSortContactsData only adds UserEntity objects. An empty keyword reuses mContactsList.
        List<SortModel> filterList = new ArrayList<>();

        if (TextUtils.isEmpty(keyword)) {
            filterList = mContactsList;
        } else {
            for (SortModel sortModel : mContactsList) {
                UserEntity contacts = (UserEntity) sortModel;

                String cube = contacts.cube;
                //cube号包含关键字或其拼音以关键字开头时保留
                if (cube.contains(keyword)
                        || mCharacterParser.getPinyin(cube).startsWith(keyword)) {
                    filterList.add(contacts);
                }
            }
        }

        if (mAdapter != null) {
            mAdapter.refresh(filterList);
        }
    }

    /**
     * 自定义触摸键盘隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden if the touch lands outside the focused EditText,
        // and the event is then dispatched normally. Other actions go to the window first and then
        // fall back to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            //点击空白区域隐藏键盘
            if (KeyboardUtil.isTouchOutsideEditText(v, ev)) {
                KeyboardUtil.hideKeyboard(v);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void createGroupSuccess(GroupEntity groupInfo) {
        Logger.debug("群组创建成功：" + groupInfo);
        if(groupInfo != null) {
            // Names only the newly selected members, each followed by a full-width comma, ahead of
            // the fixed sentence. Selecting A and B gives "A，B，" plus that sentence.
            StringBuilder pushContent = new StringBuilder();
            for (UserEntity user : mSelectedMemberList) {
                pushContent.append(user.name).append("，");
            }
            String contentTemp = pushContent.toString() + "已加入了群聊，现在可以开始聊天了";

            CustomMessage message = CustomMessageHandler.getInstance()
                    .buildCreateGroupMessage(groupInfo.cube, String.valueOf(groupInfo.id), contentTemp);
            // The message is recorded with Success status through MessageManager before the group
            // chat opens.
            MessageManager.getInstance().addMessage(this, message, SXMessageStatus.Success);
            ChatActivity.start(this, groupInfo.cube, ChatType.GROUP_CHAT.type);
            // Closes the picker so navigating back from the new chat does not return here.
            finish();
        }
    }
}
