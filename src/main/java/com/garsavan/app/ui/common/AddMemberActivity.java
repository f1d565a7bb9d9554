/*
 * Screen for picking members for a conference or schedule. The caller passes a SelectedMemberModel
 * and its own simple class name through start(). Four fragments in a pager act as tabs, and public
 * setters plus getSelectedMemberModel expose the shared model. Every change goes through
 * refreshHeadList, which redraws the avatar strip and the confirm button. Tapping an avatar
 * removes that member and notifies the registered OnRefreshViewListeners. Confirming adds the
 * current user and returns the model as the result when the caller is one of the two known
 * screens, with at most 20 members.
 */
package com.garsavan.app.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.common.adapter.ContactsPagerAdapter;
import com.garsavan.app.ui.common.adapter.MemberHeadIconAdapter;
import com.garsavan.app.ui.common.fragment.AddContactsFragment;
import com.garsavan.app.ui.common.fragment.AddEmailContactsFragment;
import com.garsavan.app.ui.common.fragment.AddGroupContactsFragment;
import com.garsavan.app.ui.common.fragment.AddPhoneContactsFragment;
import com.garsavan.app.ui.conference.create.CreateConferenceActivity;
import com.garsavan.app.ui.contacts.searchlocal.SearchLocalFriendActivity;
import com.garsavan.app.ui.schedule.create.CreateScheduleActivity;
import com.garsavan.app.widget.SlideViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择成员页面
 */
public class AddMemberActivity extends BaseActivity {
    /**
     * Search bar that opens the local friend search screen.
     */
    private LinearLayout mSearchLayout;

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    /**
     * Confirm button; it starts disabled, and refreshHeadList enables it only when the selection
     * is non-empty and holds at most 20 members.
     */
    private TextView mTitleMoreBtn;

    private RecyclerView mHeadIconRv;
    private MemberHeadIconAdapter mHeadIconAdapter;

    private Button mContactsBtn;
    private Button mGroupContactsBtn;
    private Button mPhoneContactsBtn;
    private Button mEmailContactsBtn;

    private SlideViewPager mViewPager;

    /**
     * Tab indexes, equal to the page positions of the fragments added in initData.
     */
    private static final int TAB1 = 0;
    private static final int TAB2 = 1;
    private static final int TAB3 = 2;
    private static final int TAB4 = 3;

    /**
     * Starts at the first tab, which initData shows.
     */
    private int mCurrentTab = 0;

    private UserEntity mSelfUser;
    /**
     * Replaced in getArguments by the model the caller passed; the setters, the avatar removals
     * and the returned result all act on that one instance.
     */
    private SelectedMemberModel mSelectedMemberModel = new SelectedMemberModel();

    /**
     * Simple class name of the launching screen; handleResult compares it to decide whether to
     * return a result.
     */
    private String mFromPage;//从哪个页面跳转过来

    /**
     * Told only after an avatar tap removes a member; the public setters below do not notify them.
     */
    private List<OnRefreshViewListener> mOnRefreshViewListenerList = new ArrayList<>();

    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        mFromPage = bundle.getString("from_page");
        mSelectedMemberModel = (SelectedMemberModel) bundle.getSerializable("selected_member_model");
        mSelfUser = AppSettings.getUserInfo();
    }

    /**
     * Adds the current user to the selection so the returned model includes them, then sets it as
     * a RESULT_OK result. For any other caller no result is set, so finishing delivers the default
     * cancelled result.
     */
    private void handleResult() {
        if (mFromPage.equals(CreateConferenceActivity.class.getSimpleName())) {
            //把自己添加进选中成员列表
            mSelectedMemberModel.addSelectedUser(AppSettings.getUserInfo().id, AppSettings.getUserInfo());

            Intent intent = new Intent(this, CreateConferenceActivity.class);
            intent.putExtra("selected_member_model", mSelectedMemberModel);
            setResult(RESULT_OK, intent);
        } else if (mFromPage.equals(CreateScheduleActivity.class.getSimpleName())) {
            //把自己添加进选中成员列表
            mSelectedMemberModel.addSelectedUser(AppSettings.getUserInfo().id, AppSettings.getUserInfo());
            Intent intent = new Intent(this, CreateScheduleActivity.class);
            intent.putExtra("selected_member_model", mSelectedMemberModel);
            setResult(RESULT_OK, intent);
        }
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);

        mTitleNameTv.setText(getString(R.string.label_conference_add_member));
        mTitleMoreBtn.setText(getString(R.string.title_operater_btn_string));
        mTitleMoreBtn.setVisibility(View.VISIBLE);
        mTitleMoreBtn.setEnabled(false);
    }

    //刷新头像列表
    private void refreshHeadList(@NonNull SelectedMemberModel selectedMemberModel) {
        Log.i("fldy", "===>:" + mFromPage);
        //如果选中成员为空，则让"确定"不可点
        if (selectedMemberModel.isEmpty()) {
            // An empty selection hides the strip and disables confirm.
            mHeadIconRv.setVisibility(View.GONE);
            mTitleMoreBtn.setText(getString(R.string.title_operater_btn_string));
            mTitleMoreBtn.setEnabled(false);
        } else {
            int size = selectedMemberModel.getCount();
            mHeadIconRv.setVisibility(View.VISIBLE);
            mTitleMoreBtn.setText(getString(R.string.title_operater_btn_string) + "(" + size + ")");
            // Example: 21 selected members make the button read the operate label with (21), show
            // the over-20 toast and disable it. With exactly 20 the button is enabled.
            if (size > 20) {
                ToastUtil.showToast(this, "超过20人无法创建会议和日程");
                mTitleMoreBtn.setEnabled(false);
            } else {
                mTitleMoreBtn.setEnabled(true);
            }
        }

        //刷新头像列表
        mHeadIconAdapter.refresh(selectedMemberModel);
    }

    private void resetTab() {
        mContactsBtn.setSelected(false);
        mGroupContactsBtn.setSelected(false);
        mPhoneContactsBtn.setSelected(false);
        mEmailContactsBtn.setSelected(false);
    }

    /**
     * Called both by the tab buttons and by the pager's page listener. A button tap moves the
     * pager, which calls back here with the same index, so the nested setCurrentItem targets the
     * page already shown.
     */
    private void selectedTab(int currentTab) {
        resetTab();
        switch (currentTab) {
            case TAB1:
                mContactsBtn.setSelected(true);
                break;
            case TAB2:
                mGroupContactsBtn.setSelected(true);
                break;
            case TAB3:
                mPhoneContactsBtn.setSelected(true);
                break;
            case TAB4:
                mEmailContactsBtn.setSelected(true);
                break;
        }
        mCurrentTab = currentTab;
        // Switches pages without the scroll animation.
        mViewPager.setCurrentItem(mCurrentTab, false);
    }

    /**
     * Launched for a result; fromPage should be the caller's simple class name, since handleResult
     * matches on it.
     */
    public static void start(Activity context, SelectedMemberModel selectedMemberModel, String fromPage, int requestCode) {
        Intent intent = new Intent(context, AddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from_page", fromPage);
        Log.i("fldy", "===>fromPage:" + fromPage);
        bundle.putSerializable("selected_member_model", selectedMemberModel);
        intent.putExtra("data", bundle);
        context.startActivityForResult(intent, requestCode);
    }

    public void addOnRefreshViewListener(OnRefreshViewListener onRefreshViewListener) {
        mOnRefreshViewListenerList.add(onRefreshViewListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_member;
    }

    /**
     * Returns the field itself, not a copy, so callers see and affect later changes.
     */
    public SelectedMemberModel getSelectedMemberModel() {
        return mSelectedMemberModel;
    }

    @Override
    protected void initData() {
        // Draws the strip and button for the members passed in before the pages are created.
        refreshHeadList(mSelectedMemberModel);

        // Page order must match the TAB constants.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(AddContactsFragment.newInstance());
        fragmentList.add(AddGroupContactsFragment.newInstance());
        fragmentList.add(AddPhoneContactsFragment.newInstance());
        fragmentList.add(AddEmailContactsFragment.newInstance());
        mViewPager.setAdapter(new ContactsPagerAdapter(getSupportFragmentManager(), fragmentList));

        selectedTab(mCurrentTab);
    }

    @Override
    protected void initListener() {
        mSearchLayout.setOnClickListener(this);
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        mContactsBtn.setOnClickListener(this);
        mGroupContactsBtn.setOnClickListener(this);
        mPhoneContactsBtn.setOnClickListener(this);
        mEmailContactsBtn.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedTab(position);
            }
        });

        //添加头像item点击监听
        mHeadIconAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The avatar's item type decides which part of the model it is removed from: users
                // by id, phone contacts by contactsId, email contacts by the object itself.
                Object object = mHeadIconAdapter.getItem(position);
                if (object instanceof UserEntity) {
                    UserEntity userInfo = (UserEntity) object;
                    //如果是自己，则返回
                    if (userInfo.id == mSelfUser.id) {
                        return;
                    }
                    //已经选中的头像列表删除：数据删除---》头像列表删除---》已选中列表viewpage刷新
                    mSelectedMemberModel.deleteSelectedUser(userInfo.id);
                } else if (object instanceof PhoneContacts) {
                    PhoneContacts phoneContacts = (PhoneContacts) object;
                    mSelectedMemberModel.deleteSelectedPhoneContacts(phoneContacts.contactsId);
                } else if (object instanceof EmailContacts) {
                    EmailContacts emailContacts = (EmailContacts) object;
                    mSelectedMemberModel.deleteSelectedEmailContacts(emailContacts);
                }

                //刷新头像列表
                refreshHeadList(mSelectedMemberModel);
                // Pushes the updated model to every registered listener after the strip is
                // redrawn.
                if (mOnRefreshViewListenerList != null && mOnRefreshViewListenerList.size() > 0) {
                    for (OnRefreshViewListener onRefreshViewListener : mOnRefreshViewListenerList) {
                        onRefreshViewListener.onRefreshView(mSelectedMemberModel);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        // Must run before initData and initListener, which use the views and adapter created here.
        getArguments();

        initTitleView();
        mSearchLayout = (LinearLayout) findViewById(R.id.search_bar_view);
        mHeadIconRv = (RecyclerView) findViewById(R.id.head_icon_rv);
        mContactsBtn = (Button) findViewById(R.id.contacts_btn);
        mGroupContactsBtn = (Button) findViewById(R.id.group_contacts_btn);
        mPhoneContactsBtn = (Button) findViewById(R.id.phone_contacts_btn);
        mEmailContactsBtn = (Button) findViewById(R.id.email_contacts_btn);

        mViewPager = (SlideViewPager) findViewById(R.id.view_pager);

        //初始化头像列表
        mHeadIconAdapter = new MemberHeadIconAdapter(mHeadIconRv, R.layout.item_head_icon);
        // Avatars scroll horizontally in one row.
        mHeadIconRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mHeadIconRv.setAdapter(mHeadIconAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.contacts_btn:
                selectedTab(TAB1);
                break;
            case R.id.group_contacts_btn:
                selectedTab(TAB2);
                break;
            case R.id.phone_contacts_btn:
                selectedTab(TAB3);
                break;
            case R.id.email_contacts_btn:
                selectedTab(TAB4);
                break;
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn://确定（根据选中的成员.）
                // Repeats the 20-member cap, so handleResult is reached only with at most 20
                // members whatever the button state.
                int size = mSelectedMemberModel.getCount();
                if (size > 20) {
                    ToastUtil.showToast(this, "超过20人无法创建会议和日程");
                    return;
                }

                handleResult();
                finish();
                break;
            case R.id.search_bar_view:
                // Opens the search screen without expecting a result.
                startActivity(new Intent(mContext, SearchLocalFriendActivity.class));
                break;
        }
    }

    //设置以选中的邮件联系人列表
    public void setSelectedEmailContactsList(List<EmailContacts> selectedEmailContactsList) {
        // Replaces that part of the selection and redraws; unlike avatar removal, the listeners
        // are not notified.
        mSelectedMemberModel.setSelectedEmailContactsList(selectedEmailContactsList);
        refreshHeadList(mSelectedMemberModel);
    }

    //设置以选中的本地联系人map
    public void setSelectedPhoneContactsMap(Map<Integer, PhoneContacts> selectedPhoneContactsMap) {
        // Same pattern for phone contacts, keyed by integer id.
        mSelectedMemberModel.setSelectedPhoneContactsMap(selectedPhoneContactsMap);
        refreshHeadList(mSelectedMemberModel);
    }

    //设置已经选中的用户列表map
    public void setSelectedUserMap(Map<Long, UserEntity> selectedUserMap) {
        // Same pattern for app users, keyed by long id.
        mSelectedMemberModel.setSelectedUserMap(selectedUserMap);
        refreshHeadList(mSelectedMemberModel);
    }

    /**
     * The list keeps each listener until it is removed here.
     */
    public void removeOnRefreshViewListener(OnRefreshViewListener onRefreshViewListener) {
        mOnRefreshViewListenerList.remove(onRefreshViewListener);
    }

    /**
     * Receives the whole selection after an avatar tap removes a member.
     */
    public interface OnRefreshViewListener {
        void onRefreshView(SelectedMemberModel selectedMemberModel);
    }
}
