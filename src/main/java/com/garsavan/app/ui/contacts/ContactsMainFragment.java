/*
 * Hosts four contact pages in a SlideViewPager with one button per page, and selectedTab keeps the
 * selected button and the pager position in step in both directions. A badge on the new-friends
 * button shows a pending friend-request count. The count is stored in AppSettings under a key
 * built from the current user's cube. It is refreshed whenever the event_recieve_apply_friend
 * event arrives and reset to zero when the new-friends page is opened. initView must run before
 * initData, which uses the buttons, pager and badge that initView creates.
 */
package com.garsavan.app.ui.contacts;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralverel.tools.util.DensityUtil;
import com.garsavan.app.R;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.common.adapter.ContactsPagerAdapter;
import com.garsavan.app.ui.contacts.group.GroupListFragment;
import com.garsavan.app.ui.contacts.mefriends.ContactsFragment;
import com.garsavan.app.ui.contacts.newfriends.NewFriendsFragment;
import com.garsavan.app.ui.contacts.phonecontacts.PhoneContactsFragment;
import com.garsavan.app.ui.contacts.searchlocal.SearchLocalFriendActivity;
import com.garsavan.app.widget.BadgeView;
import com.garsavan.app.widget.SlideViewPager;

import java.util.ArrayList;

import rx.functions.Action1;

public class ContactsMainFragment extends BaseFragment {

    //联系人
    private static final int TAB1 = 0;
    //群联系人
    private static final int TAB2 = 1;
    //手机联系人
    private static final int TAB3 = 2;
    //新的朋友
    private static final int TAB4 = 3;


    private Button mContactsBtn;
    private Button mGroupContactsBtn;
    private Button mPhoneContactsBtn;
    private Button mNewFriendsBtn;
    private SlideViewPager mViewPager;
    private LinearLayout mSearchBar;

    private BadgeView mNewFriendBgv;

    //当前页面
    private int mCurrentTab = TAB1;

    public static ContactsMainFragment newInstance() {
        ContactsMainFragment fragment = new ContactsMainFragment();
        return fragment;
    }

    /**
     * 接收申请添加好友消息
     */
    private void onApplyFriendEvent() {
        mRxManager.on("event_recieve_apply_friend", new Action1<Object>() {
            @Override
            public void call(Object obj) {
                if (mNewFriendBgv != null) {
                    // The key is per user, so each account keeps its own count, and 0 is read when
                    // nothing is stored.
                    int applyFriendNum = AppSettings.getInt("apply_friend_num_" + AppSettings.getUserInfo().cube, 0);
                    mNewFriendBgv.setText(applyFriendNum + "");
                    // A zero count hides the badge, which is how the reset in selectedTab clears
                    // it for every listener.
                    if (applyFriendNum != 0) {
                        mNewFriendBgv.show();
                    } else {
                        mNewFriendBgv.hide();
                    }
                }
            }
        });
    }


    @Override
    protected void OnEventMainThread() {
        // Subscribing here registers this fragment's own listener, so the event posted from
        // selectedTab also refreshes this badge.
        super.OnEventMainThread();
        //接收添加好友消息
        onApplyFriendEvent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_contacts;
    }

    @Override
    protected void initData() {
        super.initData();
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(ContactsFragment.newInstance());
        fragmentList.add(GroupListFragment.newInstance());
        fragmentList.add(PhoneContactsFragment.newInstance());
        fragmentList.add(NewFriendsFragment.newInstance());

        ContactsPagerAdapter adapter = new ContactsPagerAdapter(getChildFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);

        // The pager starts on mCurrentTab, which is TAB1 unless changed. The badge is shown here
        // only when a stored count is non-zero; a zero count leaves the badge as initView created
        // it.
        selectedTab(mCurrentTab);
        if(AppSettings.getInt("apply_friend_num_" + AppSettings.getUserInfo().cube, 0) != 0){
            mNewFriendBgv.setText(AppSettings.getInt("apply_friend_num_" + AppSettings.getUserInfo().cube, 0)+"");
            mNewFriendBgv.show();
        }
    }

    @Override
    protected void initListener() {
        mContactsBtn.setOnClickListener(this);
        mGroupContactsBtn.setOnClickListener(this);
        mPhoneContactsBtn.setOnClickListener(this);
        mNewFriendsBtn.setOnClickListener(this);
        mSearchBar.setOnClickListener(this);

        // Swiping reports the new page through selectedTab, so button state follows the pager as
        // well as the other way round.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedTab(position);
            }
        });
    }

    @Override
    protected void initView(View view) {
        mContactsBtn = (Button) view.findViewById(R.id.contacts_btn);
        mGroupContactsBtn = (Button) view.findViewById(R.id.group_contacts_btn);
        mPhoneContactsBtn = (Button) view.findViewById(R.id.phone_contacts_btn);
        mNewFriendsBtn = (Button) view.findViewById(R.id.new_friend_btn);
        mViewPager = (SlideViewPager) view.findViewById(R.id.view_pager);
        mSearchBar = (LinearLayout) view.findViewById(R.id.search_bar_view);

        mNewFriendBgv = new BadgeView(getActivity(),mNewFriendsBtn);
        mNewFriendBgv.setBadgeMargin(DensityUtil.dpToPx(mContext,6.0F),0);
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
            case R.id.new_friend_btn:
                selectedTab(TAB4);
                break;
            case R.id.search_bar_view:
                startActivity(new Intent(mContext, SearchLocalFriendActivity.class));
                break;
        }
    }

    private void resetTab() {
        mContactsBtn.setSelected(false);
        mGroupContactsBtn.setSelected(false);
        mPhoneContactsBtn.setSelected(false);
        mNewFriendsBtn.setSelected(false);
    }

    /**
     * Clears all four buttons, marks the one for position, and moves the pager there without
     * animation; TAB1 to TAB4 are pager positions 0 to 3 and must match the order of pages in
     * initData. A tap can reach here twice, directly and again through onPageSelected when the
     * pager moves, so every step must stay harmless on repeat. An unknown position leaves no
     * button selected but is still passed to the pager.
     */
    private void selectedTab(int position) {
        resetTab();

        switch (position) {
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
                // Opening the new-friends page counts as reading the requests. The stored count is
                // zeroed before the event is posted, so every listener reads 0 and hides its
                // badge.
                mNewFriendsBtn.setSelected(true);
                //重置申请好友数量
                AppSettings.putInt("apply_friend_num_"+AppSettings.getUserInfo().cube,0);
                //发送消息，用于更新联系人页面角标
                RxBus.getInstance().post("event_recieve_apply_friend",(Object) null);
                //隐藏角标
                mNewFriendBgv.hide();
                break;
            default:
                break;
        }
        mCurrentTab = position;
        mViewPager.setCurrentItem(mCurrentTab,false);
    }


    /**
     * The null check lets this run before initView has found the pager. The flag is forwarded to
     * SlideViewPager.setSlide.
     */
    public void setViewPagerSlide(boolean enable) {
        if (mViewPager != null) {
            mViewPager.setSlide(enable);
        }
    }
}
