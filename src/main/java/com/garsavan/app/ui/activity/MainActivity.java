/*
 * Hosts the four-tab home screen: a ViewPager of info, contacts, schedule and mine fragments
 * driven by four tab buttons, where tab index and page index are the same number. Tab clicks
 * switch pages through selectTab, and a second click on the info, contacts or schedule tab within
 * 300 ms posts a double-click event on EventBus. Message and contact counts stored in
 * AppPreferences drive badges on the info and contacts tabs, refreshed on resume and, for
 * messages, on MessageCountEvent. onCreate also starts CoreService and registers a broadcast
 * receiver that onDestroy unregisters, and onDestroy ends any active call.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.garsavan.app.AppPreferences;
import com.garsavan.app.R;
import com.garsavan.app.event.ContactsTabDoubleClickEvent;
import com.garsavan.app.event.InfoTabDoubleClickEvent;
import com.garsavan.app.event.MessageCountEvent;
import com.garsavan.app.event.ScheduleTabDoubleClickEvent;
import com.garsavan.app.service.CoreService;
import com.garsavan.app.ui.fragment.ContactsFragment;
import com.garsavan.app.ui.fragment.InfoFragment;
import com.garsavan.app.ui.fragment.MineFragment;
import com.garsavan.app.ui.fragment.ScheduleFragment;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.ui.manager.CallStateManager;
import com.garsavan.app.ui.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;

import cube.service.CubeEngine;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Created in onCreate for the "new_messages_come" and "tab_contact_broadcast" actions and
     * unregistered in onDestroy.
     */
    MainBroadcastReceiver receiver;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private Button infoTab;
    private Button contactsTab;
    private Button mineTab;
    private Button scheduleTab;
    /**
     * Index of the shown tab and page, 0 to 3, written only by selectTab.
     */
    private int currentTab = 0;
    private boolean initialized = false;
    /**
     * Null until initViews runs, which is why the badge updates check for null.
     */
    public BadgeView messageBadge = null;
    BadgeView contactsBadge = null;
    InfoFragment infoFragment = null;
    ContactsFragment contactsFragment = null;
    ScheduleFragment scheduleFragment = null;
    MineFragment mineFragment = null;

    /**
     * Per tab, one field holds the time of the last click that did not count as a double click and
     * the other the current click, in milliseconds.
     */
    private long infoClickTime = 0;
    private long infoClickTimeNow = 0;
    private long contactsClickTime = 0;
    private long contactsClickTimeNow = 0;
    private long scheduleClickTime = 0;
    private long scheduleClickTimeNow = 0;

    /**
     * 设置当前选中的tab页
     */
    private void selectTab(int index) {
        // Clears every tab first so only the chosen one ends up highlighted; an index outside 0 to
        // 3 leaves all tabs cleared but is still passed to the pager.
        resetTabColors();
        switch (index) {
            case 0:
                infoTab.setTextColor(getResources().getColor(R.color.home_tab_pressed_color));
                infoTab.setSelected(true);
                break;
            case 1:
                contactsTab.setTextColor(getResources().getColor(R.color.home_tab_pressed_color));
                contactsTab.setSelected(true);
                break;
            case 2:
                scheduleTab.setTextColor(getResources().getColor(R.color.home_tab_pressed_color));
                scheduleTab.setSelected(true);
                break;
            case 3:
                mineTab.setTextColor(getResources().getColor(R.color.home_tab_pressed_color));
                mineTab.setSelected(true);
                break;
            default:
                break;
        }
        // false switches pages without the sliding animation.
        viewPager.setCurrentItem(index, false);
        currentTab = index;
    }

    /**
     * 更新 icon气泡的值显示
     *
     * @param tab (控件)
     * @param num (值)
     */
    private void updateBadge(BadgeView tab, int num) {
        // A count of zero or less hides the badge instead of showing "0".
        if (num > 0) {
            tab.setText(String.valueOf(num));
            tab.show();
        } else {
            tab.hide();
        }
    }

    /**
     * 默认选中第一个
     */
    private void selectDefaultTab() {
        selectTab(0);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        infoTab = (Button) findViewById(R.id.tab_info_btn);
        contactsTab = (Button) findViewById(R.id.tab_contacts_btn);
        mineTab = (Button) findViewById(R.id.tab_mine_btn);
        scheduleTab = (Button) findViewById(R.id.tab_schedule_btn);

        messageBadge = new BadgeView(this, infoTab);
        contactsBadge = new BadgeView(this, contactsTab);
        // Fragment order must match tab indices: 0 info, 1 contacts, 2 schedule, 3 mine.
        fragments = new ArrayList<>();

        infoFragment = new InfoFragment();
        contactsFragment = new ContactsFragment();
        scheduleFragment = new ScheduleFragment();
        mineFragment = new MineFragment();

        fragments.add(infoFragment);
        fragments.add(contactsFragment);
        fragments.add(scheduleFragment);
        fragments.add(mineFragment);

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);
        // With four fragments the limit is 3, so every page stays loaded while another is shown.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
    }


    private void setListeners() {
        infoTab.setOnClickListener(this);
        contactsTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        scheduleTab.setOnClickListener(this);
        viewPager.a(new MainPageChangeListener(this));
    }

    private void resetTabColors() {
        infoTab.setTextColor(getResources().getColor(R.color.home_tab_nor_color));
        infoTab.setSelected(false);
        contactsTab.setTextColor(getResources().getColor(R.color.home_tab_nor_color));
        contactsTab.setSelected(false);
        scheduleTab.setTextColor(getResources().getColor(R.color.home_tab_nor_color));
        scheduleTab.setSelected(false);
        mineTab.setTextColor(getResources().getColor(R.color.home_tab_nor_color));
        mineTab.setSelected(false);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        getIntent().getBundleExtra("bundle");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Opens the home screen instead of finishing, so this activity stays in its task and back
        // never closes it.
        Intent home = new Intent(Intent.ACTION_MAIN, null);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(home);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_info_btn:
                selectTab(0);
                infoClickTimeNow = System.currentTimeMillis();
                // Example: a click at 1000 ms with infoClickTime 0 differs by 1000, so 1000 is
                // stored; a click at 1200 differs by 200 and posts the event without updating the
                // stored time, so a click at 1250 posts again, and one at 1400 stores 1400.
                if(infoClickTimeNow - infoClickTime < 300){
                    EventBus.getDefault().c(new InfoTabDoubleClickEvent());
                }else{
                    infoClickTime = infoClickTimeNow;
                }
                break;
            case R.id.tab_contacts_btn:
                selectTab(1);
                contactsClickTimeNow = System.currentTimeMillis();
                if(contactsClickTimeNow - contactsClickTime < 300){
                    EventBus.getDefault().c(new ContactsTabDoubleClickEvent());
                }else{
                    contactsClickTime = contactsClickTimeNow;
                }
                break;
            case R.id.tab_schedule_btn:
                selectTab(2);
                scheduleClickTimeNow = System.currentTimeMillis();
                if(scheduleClickTimeNow - scheduleClickTime < 300){
                    EventBus.getDefault().c(new ScheduleTabDoubleClickEvent());
                }else{
                    scheduleClickTime = scheduleClickTimeNow;
                }
                break;
            // The mine tab has no double-click handling.
            case R.id.tab_mine_btn:
                selectTab(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        // initViews must come before selectDefaultTab, which needs the tabs and pager it binds.
        initViews();
        selectDefaultTab();
        setListeners();
        EventBus.getDefault().a(this);
        // 启动服务
        startService(new Intent(MainActivity.this, CoreService.class));
        // 注册广播
        receiver = new MainBroadcastReceiver(this);
        // Only these two actions reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_messages_come");
        intentFilter.addAction("tab_contact_broadcast");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Call state and any active call are released before the event and broadcast hookups are
        // removed.
        CallStateManager.getInstance().release();

        // 释放会话
        if (CubeEngine.getInstance().getSession().isCalling()) {
            CubeEngine.getInstance().getCallService().terminateCall();
        }

        EventBus.getDefault().b(this);
        // Pairs with registerReceiver in onCreate; receiver is non-null here because onCreate
        // always creates it.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Follows EventBus's onEventMainThread naming, so it runs on the main thread and can touch the
     * badge view; the count comes from AppPreferences, not from the event.
     */
    public void onEventMainThread(MessageCountEvent event) {
        int messageCount = AppPreferences.getInt("message_count", 0);
        if (messageBadge != null) {
            updateBadge(messageBadge, messageCount);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume below for this screen's analytics session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (null != messageBadge) {
            // Badges are reread from stored counts on every resume, so counts stored while the
            // screen was hidden show when it returns.
            int num = AppPreferences.getInt("message_count", 0);
            updateBadge(messageBadge, num);
        }

        // 通讯录数量
        if (null != contactsBadge) {
            int num = AppPreferences.getInt("contacts_num", 0);
            updateBadge(contactsBadge, num);
        }
    }
}
