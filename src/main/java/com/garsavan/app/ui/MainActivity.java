/*
 * Hosts the app's main screen: a title bar, a pager of four fragments and a bottom bar of four tab
 * buttons. setTabSelection is the single place that keeps the selected button, the title text, the
 * pager page and mCurrentTabIndex in step, and it also decides whether the PC-login banner shows.
 * The "more" button opens a popup menu whose items are filtered by the current tab. Badge counts,
 * the title and a scroll-to-top request flow through the event bus and AppSettings. The tab index
 * is saved and restored across recreation, and Back sends the app to the home screen rather than
 * finishing.
 */
package com.garsavan.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.DisplayUtil;
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.NetworkUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.manager.ContactSyncManager;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.addfriend.AddFriendActivity;
import com.garsavan.app.ui.chat.group.create.GroupCreateActivity;
import com.garsavan.app.ui.conference.create.CreateConferenceActivity;
import com.garsavan.app.ui.contacts.ContactsMainFragment;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.message.MessageRecentFragment;
import com.garsavan.app.ui.scan.scan.ScanActivity;
import com.garsavan.app.ui.schedule.collectionbox.CollectionBoxActivity;
import com.garsavan.app.ui.schedule.create.CreateScheduleActivity;
import com.garsavan.app.ui.schedule.invitelist.InvitationListActivity;
import com.garsavan.app.ui.schedule.list.ScheduleListFragment;
import com.garsavan.app.ui.user.UserActivity;
import com.garsavan.app.ui.workcircle.WorkCircleFragment;
import com.garsavan.app.widget.BadgeView;
import com.garsavan.app.widget.SlideViewPager;

import java.util.LinkedList;
import java.util.List;

import rx.functions.Action1;

/**
 * Four pager fragments (message, schedule, contacts, work circle) sit behind four tab buttons.
 * Pager swiping is disabled, so only the buttons switch pages.
 */
public class MainActivity extends BaseActivity {

    /**
     * These values are the pager page indexes and the positions in the fragment list built in
     * initData.
     */
    private static final int TAB1 = 0;
    private static final int TAB2 = 1;
    private static final int TAB3 = 2;
    private static final int TAB4 = 3;

    //Title view
    private ImageView mTitleHeadBtn;
    private TextView mTitleNameTv;
    private ImageButton mTitleMoreBtn;

    private LinearLayout mNetworkTipView;
    private RelativeLayout mIsLoginPcView;
    private ImageButton mHidePcLoginIBtn;

    //ViewPager
    private SlideViewPager mViewPager;

    //bottom view
    private Button mTabBtn1;
    private Button mTabBtn2;
    private Button mTabBtn3;
    private Button mTabBtn4;
    private BadgeView mMessageBadgeView;
    private BadgeView mContactsBadgeView;

    private MessageRecentFragment mMessageFragment;
    private ScheduleListFragment mScheduleFragment;
    private ContactsMainFragment mContactsMainFragment;
    private WorkCircleFragment mWorkCircleFragment;

    //Index of the currently selected tab
    private int mCurrentTabIndex = TAB1;

    private void initTitleView() {
        mTitleHeadBtn = (ImageView) findViewById(R.id.title_head_iv);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleMoreBtn = (ImageButton) findViewById(R.id.title_more_btn);
    }

    /**
     * The event payload is ignored; the count is read again from AppSettings in
     * updateContactsBadge.
     */
    private void onEventUpdateContactsBadge() {
        mRxManager.on("event_recieve_apply_friend", new Action1<Object>() {
            @Override
            public void call(Object o) {
                updateContactsBadge();
            }
        });
    }

    /**
     * The "event_title" payload must be a String, because it is cast before being shown as the
     * title.
     */
    private void onEventUpdateTitle() {
        mRxManager.on("event_title", new Action1<Object>() {
            @Override
            public void call(Object o) {
                String title = (String) o;
                mTitleNameTv.setText(title);
            }
        });
    }

    /**
     * Clears every tab button and hides the PC-login banner, so setTabSelection only has to turn
     * on what the new tab needs.
     */
    private void resetState() {
        mTabBtn1.setSelected(false);
        mTabBtn2.setSelected(false);
        mTabBtn3.setSelected(false);
        mTabBtn4.setSelected(false);

        mIsLoginPcView.setVisibility(View.GONE);
    }

    /**
     * Shows the count (at most 99) on the badge, hides it when there is none.
     */
    private void setBadgeView(BadgeView badgeView, int count) {
        // For example, a count of 150 shows "99" and a count of 7 shows "7"; zero or a negative
        // count hides the badge.
        if (count > 0) {
            badgeView.setText(String.valueOf(Math.min(99, count)));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * An index outside TAB1 to TAB4 selects no button and keeps the old title, but it is still
     * stored and passed to the pager.
     */
    private void setTabSelection(int tabIndex) {
        resetState();

        switch (tabIndex) {
            case TAB1:
                mTabBtn1.setSelected(true);

                setTitleName(getString(R.string.message));
                // The banner returns only on the message tab, and only while the stored
                // "is_login_on_pc" flag is true.
                mIsLoginPcView.setVisibility(AppSettings.getBoolean("is_login_on_pc", false) ? View.VISIBLE : View.GONE);
                break;
            case TAB2:
                this.mTabBtn2.setSelected(true);

                // The schedule tab takes its title from the fragment, because that title can
                // change.
                setTitleName(mScheduleFragment.getTitleName());
                break;
            case TAB3:
                mTabBtn3.setSelected(true);

                setTitleName(getString(R.string.contacts));

                break;
            case TAB4:
                this.mTabBtn4.setSelected(true);

                setTitleName(getString(R.string.work_circle));
                break;
        }

        //viewpager setting
        mCurrentTabIndex = tabIndex;
        // Passing false switches the page at once, without the smooth scroll animation.
        mViewPager.setCurrentItem(mCurrentTabIndex, false);
    }

    private void showMorePopWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.main_plus_popupwindow, null);
        final TextView mAddFriendTv = (TextView) contentView.findViewById(R.id.add_friend_tv);
        final TextView mCreateGroupTv = (TextView) contentView.findViewById(R.id.create_group_tv);
        final TextView mCreateConferenceTv = (TextView) contentView.findViewById(R.id.create_conference_tv);
        final TextView mCreateScheduleTv = (TextView) contentView.findViewById(R.id.create_schedule_tv);
        final TextView mCollectionBoxTv = (TextView) contentView.findViewById(R.id.collection_box_tv);
        final TextView mFileManagerTv = (TextView) contentView.findViewById(R.id.file_manager_tv);
        final TextView mScanTv = (TextView) contentView.findViewById(R.id.scan_tv);
        final TextView mInvitelistTv = (TextView) contentView.findViewById(R.id.invitelist_tv);

        // TAB4 hides nothing, so it shows every item. For example, on TAB1 the schedule,
        // collection box and invitation items are hidden, which leaves add friend, create group,
        // conference, file manager and scan.
        switch (mCurrentTabIndex) {
            case TAB1:
                mCreateScheduleTv.setVisibility(View.GONE);
                mCollectionBoxTv.setVisibility(View.GONE);
                mInvitelistTv.setVisibility(View.GONE);
                break;
            case TAB2:
                mAddFriendTv.setVisibility(View.GONE);
                mCreateGroupTv.setVisibility(View.GONE);
                mCreateConferenceTv.setVisibility(View.GONE);
                mFileManagerTv.setVisibility(View.GONE);
                mScanTv.setVisibility(View.GONE);
                break;
            case TAB3:
                mCreateConferenceTv.setVisibility(View.GONE);
                mCreateScheduleTv.setVisibility(View.GONE);
                mCollectionBoxTv.setVisibility(View.GONE);
                mFileManagerTv.setVisibility(View.GONE);
                mInvitelistTv.setVisibility(View.GONE);
                break;
        }

        //create popwindow
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Outside touches combined with a background drawable let a tap outside the popup dismiss
        // it.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.titleMorePopAnimationStyle);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is dimmed while the popup is open; the dismiss listener below sets the alpha
        // back to 1.
        DisplayUtil.setWindowAlpha(this, 0.9f);

        //reset popwindow width
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The content is measured with no limit to get its natural width before it is shown. With
        // a 300 px popup and a 48 px button, xOff = -(300 - 48 + 32) = -284. The popup then ends
        // 32 px left of the button's right edge.
        int xOff = popupWindow.getContentView().getMeasuredWidth();
        int width = mTitleMoreBtn.getWidth();
        xOff = -(xOff - width + 32);
        popupWindow.showAsDropDown(mTitleMoreBtn, xOff, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DisplayUtil.setWindowAlpha(MainActivity.this, 1f);
            }
        });

        mAddFriendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item dismisses the popup before launching, so the dismiss listener restores
                // the window alpha.
                popupWindow.dismiss();
                //进入添加朋友界面
                Intent intent = new Intent(MainActivity.this, AddFriendActivity.class);
                startActivity(intent);
            }
        });

        mCreateGroupTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                GroupCreateActivity.start(MainActivity.this, null);
            }
        });

        mCreateConferenceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                CreateConferenceActivity.start(MainActivity.this, null);
            }
        });

        mCreateScheduleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                CreateScheduleActivity.start(MainActivity.this);
            }
        });

        mCollectionBoxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                CollectionBoxActivity.start(MainActivity.this);
            }
        });

        mInvitelistTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                InvitationListActivity.start(MainActivity.this);
            }
        });

        mFileManagerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(MainActivity.this, FileManagerActivity.class);
                startActivity(intent);
            }
        });

        mScanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, ScanActivity.class));
            }
        });
    }

    /**
     * The two bus subscriptions are added after the base setup done by super.
     */
    @Override
    protected void OnEventMainThread() {
        super.OnEventMainThread();
        onEventUpdateContactsBadge();
        onEventUpdateTitle();
    }

    /**
     * On ACTION_DOWN, a touch outside the focused EditText hides the keyboard before the usual
     * dispatch. Other actions go to the window's view hierarchy first, and onTouchEvent runs only
     * if nothing there consumed the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isEventConsumed = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(v, ev)) {
                KeyboardUtil.hideKeyboard(v);
            }
            isEventConsumed = super.dispatchTouchEvent(ev);
        } else {
            //交给窗口的视图层级处理
            boolean consumed = getWindow().superDispatchTouchEvent(ev);
            if (consumed) {
                isEventConsumed = true;
            } else {
                isEventConsumed = onTouchEvent(ev);
            }
        }

        return isEventConsumed;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        // The fragments, the adapter and the pager must all be set up before setTabSelection,
        // which moves the pager and reads mScheduleFragment.
        super.initData();
        mMessageFragment = MessageRecentFragment.newInstance();
        mScheduleFragment = ScheduleListFragment.newInstance();
        mContactsMainFragment = ContactsMainFragment.newInstance();
        mWorkCircleFragment = WorkCircleFragment.newInstance();

        // The order must match TAB1 to TAB4, since the list position is the page index.
        List<Fragment> fragmentList = new LinkedList<>();
        fragmentList.add(mMessageFragment);
        fragmentList.add(mScheduleFragment);
        fragmentList.add(mContactsMainFragment);
        fragmentList.add(mWorkCircleFragment);
        MainPagerAdapter mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(mMainPagerAdapter);
        // On a fresh start this selects TAB1, the field's initial value; onRestoreInstanceState
        // may later switch to the saved tab.
        setTabSelection(mCurrentTabIndex);

        // Sets the starting state of the network tip; after this, onNetStateChanged keeps it up to
        // date.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mNetworkTipView.setVisibility(View.GONE);
        } else {
            mNetworkTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleHeadBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
        mNetworkTipView.setOnClickListener(this);
        mHidePcLoginIBtn.setOnClickListener(this);

        mTabBtn1.setOnClickListener(this);
        mTabBtn2.setOnClickListener(this);
        mTabBtn3.setOnClickListener(this);
        mTabBtn4.setOnClickListener(this);

        // A quick second tap on the title posts "event_goto_top" with a null payload.
        mTitleNameTv.setOnClickListener(new onDoubleClickListener() {
            @Override
            void onDoubleClick(View v) {
                RxBus.getInstance().post("event_goto_top", null);
            }
        });
    }

    @Override
    protected void initView() {
        initTitleView();

        mNetworkTipView = (LinearLayout) findViewById(R.id.network_tip_view);
        mIsLoginPcView = (RelativeLayout) findViewById(R.id.pc_login_layout);
        mHidePcLoginIBtn = (ImageButton) findViewById(R.id.pc_login_cancel_btn);

        mViewPager = (SlideViewPager) findViewById(R.id.view_pager);
        mViewPager.setSlide(false);  //禁止ViewPager的滑动事件用来切换

        //bottom bar
        mTabBtn1 = (Button) findViewById(R.id.tab_btn1);
        mTabBtn2 = (Button) findViewById(R.id.tab_btn2);
        mTabBtn3 = (Button) findViewById(R.id.tab_btn3);
        mTabBtn4 = (Button) findViewById(R.id.tab_btn4);

        // The message badge sits on the message tab button, mTabBtn1, and is driven by
        // updateMessageBadge.
        mMessageBadgeView = new BadgeView(this, mTabBtn1);
        mMessageBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        // The contacts badge sits on the contacts button (mTabBtn3), matching updateContactsBadge.
        mContactsBadgeView = new BadgeView(this, mTabBtn3);
        mContactsBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
    }

    /**
     * super is not called, so the activity is not finished; a HOME intent moves the app to the
     * background instead.
     */
    @Override
    public void onBackPressed() {
        //APP切换后台处理
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_more_btn:
                showMorePopWindow();
                break;
            case R.id.title_head_iv:
                startActivity(new Intent(this, UserActivity.class));
                break;
            case R.id.tab_btn1:
                setTabSelection(TAB1);
                break;
            case R.id.tab_btn2:
                setTabSelection(TAB2);
                break;
            case R.id.tab_btn3:
                setTabSelection(TAB3);
                break;
            case R.id.tab_btn4:
                setTabSelection(TAB4);
                break;
            // Opens the system settings screen so the user can fix the connection.
            case R.id.network_tip_view:
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            // Clearing the stored flag keeps the banner hidden in later onResume and
            // setTabSelection calls.
            case R.id.pc_login_cancel_btn:
                mIsLoginPcView.setVisibility(View.GONE);
                AppSettings.putBoolean("is_login_on_pc", false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //同步联系人
        ContactSyncManager.getInstance().syncIfNeeded(this);
    }

    @Override
    public void onNetStateChanged(boolean connected) {
        super.onNetStateChanged(connected);
        if (connected) {
            mNetworkTipView.setVisibility(View.GONE);
        } else {
            mNetworkTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved index is applied through setTabSelection so the buttons, title and page all
        // follow it; a bundle without the key gives 0, which is TAB1.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            setTabSelection(savedInstanceState.getInt("current_tab_index"));
        }
    }

    @Override
    protected void onResume() {
        // The avatar and the contacts badge are refreshed each time the screen returns, since
        // either may have changed elsewhere.
        super.onResume();
        if (AppSettings.getUserInfo() != null) {
            ImageLoader.load(AppSettings.getUserInfo().smallFace, this, mTitleHeadBtn, R.drawable.default_head);
        }
        updateContactsBadge();

        //登录pc
        if (mCurrentTabIndex == TAB1 && AppSettings.getBoolean("is_login_on_pc", false)) {
            mIsLoginPcView.setVisibility(View.VISIBLE);
        } else {
            mIsLoginPcView.setVisibility(View.GONE);
        }

        Logger.log("onResume-->mIsLoginOnPC:" + AppSettings.getBoolean("is_login_on_pc", false));
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Both save overloads write the same key, so the tab index is kept whichever path the
        // system uses.
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt("current_tab_index", mCurrentTabIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab_index", mCurrentTabIndex);
    }

    public void setTitleName(String titleName) {
        mTitleNameTv.setText(titleName);
    }

    /**
     * The count key is specific to each user. For example, cube "1001" reads
     * "apply_friend_num_1001", defaulting to 0, which hides the badge. With no user info stored,
     * the badge is left as it is.
     */
    public void updateContactsBadge() {
        if (AppSettings.getUserInfo() != null) {
            String flag = "apply_friend_num_" + AppSettings.getUserInfo().cube;
            int applyNum = AppSettings.getInt(flag, 0);
            setBadgeView(mContactsBadgeView, applyNum);
        }
    }

    /**
     * Uses setBadgeView, so counts above 99 show as "99" and counts of zero or less hide the
     * badge.
     */
    public void updateMessageBadge(int num) {
        setBadgeView(mMessageBadgeView, num);
    }

    /**
     * Serves pages straight from the list, so page i is the fragment at list position i.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragmentList;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            mFragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            // A null list yields no pages, and getItem then returns null.
            return mFragmentList == null ? 0 : mFragmentList.size();
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentList == null ? null : mFragmentList.get(i);
        }
    }

    /**
     * Detects a double click from two clicks less than 300 ms apart, measured with the wall clock.
     */
    private abstract class onDoubleClickListener implements View.OnClickListener {
        private long tabFirstClickTime = 0;
        private long tabSecondClickTime = 0;

        @Override
        public void onClick(View v) {
            tabSecondClickTime = System.currentTimeMillis();
            // The first time is not moved forward after a double click. So clicks at 0, 200 and
            // 250 ms fire onDoubleClick twice: both later clicks fall within 300 ms of the first
            // one.
            if (tabSecondClickTime - tabFirstClickTime < 300) {
                //双击事件
                onDoubleClick(v);
            } else {
                tabFirstClickTime = tabSecondClickTime;
            }
        }

        abstract void onDoubleClick(View v);
    }
}
