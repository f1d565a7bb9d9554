/*
 * Lets the user pick forward targets across three tabbed pager pages and forwards one message,
 * identified by the serial number from the launch bundle, through CubeEngine's message service.
 * The selection lives in mSelectedCubeMap, keyed by cube id with a display name as value, and is
 * exposed through public get and set methods. Setting it also updates the send button's label and
 * enabled state. Tapping send checks the size limit, asks for confirmation listing the chosen
 * names, then forwards and closes the screen. The tab buttons and the pager are kept in step
 * through selectedTab.
 */
package com.garsavan.app.ui.chat.forward;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.chat.forward.fragment.group.GroupFragment;
import com.garsavan.app.ui.chat.forward.fragment.mefriend.MeFriendFragment;
import com.garsavan.app.ui.chat.forward.fragment.recent.RecentFragment;
import com.garsavan.app.widget.SlideViewPager;

import cube.service.CubeEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 消息转发界面
 */
public class ForwardMessageActivity extends BaseActivity {

    //tab
    private final static int TAB1 = 0;
    /**
     * Tab ids double as pager positions and must match the order the fragments are added in
     * initData.
     */
    private final static int TAB2 = 1;
    private final static int TAB3 = 2;

    /**
     * Maximum number of targets; a larger selection is refused with a toast, while exactly this
     * many is allowed.
     */
    private final static int USER_LIMIT = 10;

    //view
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreTv;

    private Button mRecentBtn;
    private Button mMeFriendsBtn;
    private Button mGroupBtn;
    private SlideViewPager mViewPager;

    //data
    private int mCurrentTab = TAB1;
    /**
     * -1 until getArguments reads the launch bundle; forwardMessage refuses any value of 0 or
     * less.
     */
    private long mMessageSn = -1;
    /**
     * Replaced wholesale by setSelectedCubeMap rather than merged; the map passed in is stored as
     * the selection.
     */
    private Map<String/*cube*/, String/*displayName*/> mSelectedCubeMap = new HashMap<>();

    /**
     * 消息转发
     *
     * @param cubeMap   cube集合
     * @param messageSn 消息序列号
     */
    private void forwardMessage(Map<String, String> cubeMap, final long messageSn) {

        // An empty selection or an unset serial number returns silently with no dialog, so tapping
        // send with nothing selected does nothing.
        if (cubeMap == null || cubeMap.isEmpty() || messageSn <= 0) {
            return;
        }

        // Cube ids are gathered into a final list because the dialog listener needs them after
        // this method returns.
        final List<String> cubeList = new ArrayList<>();
        // Names follow HashMap iteration order, not selection order; e.g. names Li and Wang build
        // "Li、Wang、", and the trailing separator is removed below to leave "Li、Wang".
        StringBuffer tipsInfo = new StringBuffer();
        Iterator iterator = cubeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            String cube = entry.getKey();
            String displayName = entry.getValue();

            tipsInfo.append(displayName).append("、");
            cubeList.add(cube);
        }
        //去掉最后的顿号
        tipsInfo = tipsInfo.deleteCharAt(tipsInfo.length() - 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(ForwardMessageActivity.this);
        builder.setTitle("确定发送给：");
        builder.setMessage(tipsInfo);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Forwards to every collected cube id in one call, then closes the screen;
                // cancelling only dismisses the dialog and keeps the selection.
                CubeEngine.getInstance().getMessageService().forwardMessage(cubeList, messageSn);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void getArguments() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        // Bundle.getLong yields 0 when the key is absent, which forwardMessage later rejects.
        mMessageSn = bundle.getLong("message_sn");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("转发");

        mTitleMoreTv = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreTv.setText("发送");
    }

    private void resetTab() {
        mRecentBtn.setSelected(false);
        mMeFriendsBtn.setSelected(false);
        mGroupBtn.setSelected(false);
    }

    private void selectedTab(int tab) {
        // Clears all three buttons before selecting one, so only the chosen tab stays highlighted.
        resetTab();
        switch (tab) {
            case TAB1:
                mRecentBtn.setSelected(true);
                break;
            case TAB2:
                mMeFriendsBtn.setSelected(true);
                break;
            case TAB3:
                mGroupBtn.setSelected(true);
                break;
        }
        mCurrentTab = tab;
        // No smooth scroll. A button tap changes the page, and ViewPager's onPageSelected calls
        // back here with the same position. The second setCurrentItem targets the current item and
        // raises no further event, so buttons and pager stay in step without looping.
        mViewPager.setCurrentItem(mCurrentTab, false);
    }

    /**
     * Puts the serial number under "message_sn" inside a bundle stored as "data", the layout
     * getArguments reads.
     */
    public static void start(Context context, long messageSn) {
        Intent intent = new Intent(context, ForwardMessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("message_sn", messageSn);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forward_message;
    }

    public Map<String, String> getSelectedCubeMap() {
        return mSelectedCubeMap;
    }

    @Override
    protected void initData() {
        super.initData();
        List<Fragment> fragmentList = new LinkedList<>();
        fragmentList.add(RecentFragment.newInstance());
        fragmentList.add(MeFriendFragment.newInstance());
        fragmentList.add(GroupFragment.newInstance());
        // Pages are created in tab order, so TAB1 to TAB3 map to positions 0 to 2.
        mViewPager.setAdapter(new RelayPagerAdapter(getSupportFragmentManager(), fragmentList));

        // Highlights the first button and shows the first page at startup.
        selectedTab(TAB1);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreTv.setOnClickListener(this);
        mRecentBtn.setOnClickListener(this);
        mMeFriendsBtn.setOnClickListener(this);
        mGroupBtn.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedTab(position);
            }
        });
    }

    @Override
    protected void initView() {
        getArguments();
        initTitleView();

        mRecentBtn = (Button) findViewById(R.id.recent_btn);
        mMeFriendsBtn = (Button) findViewById(R.id.me_friends_btn);
        mGroupBtn = (Button) findViewById(R.id.group_contacts_btn);
        mViewPager = (SlideViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                // The limit is checked before the confirmation dialog is built; exactly USER_LIMIT
                // targets pass.
                if (mSelectedCubeMap != null && mSelectedCubeMap.size() > USER_LIMIT) {
                    ToastUtil.showToast(this, "转发人员不能超过" + USER_LIMIT + "个");
                    return;
                }
                forwardMessage(mSelectedCubeMap, mMessageSn);
                break;
            case R.id.recent_btn:
                selectedTab(TAB1);
                break;
            case R.id.me_friends_btn:
                selectedTab(TAB2);
                break;
            case R.id.group_contacts_btn:
                selectedTab(TAB3);
                break;
        }
    }

    /**
     * Stores the caller's map and refreshes the send button: with three entries the label gets the
     * count "(3)" and is enabled, while an empty map restores the plain label and disables it.
     */
    public void setSelectedCubeMap(Map<String, String> selectedCubeMap) {
        mSelectedCubeMap = selectedCubeMap;
        if (!mSelectedCubeMap.isEmpty() && mSelectedCubeMap.size() > 0) {
            mTitleMoreTv.setText("发送(" + mSelectedCubeMap.size() + ")");
            mTitleMoreTv.setEnabled(true);
        } else {
            mTitleMoreTv.setText("发送");
            mTitleMoreTv.setEnabled(false);
        }
    }

    /**
     * Serves the fixed fragment list built in initData; positions come from the pager and stay
     * within the list's size.
     */
    private class RelayPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentList;

        public RelayPagerAdapter(FragmentManager fm, List<Fragment> data) {
            super(fm);
            this.mFragmentList = data;
        }

        @Override
        public int getCount() {
            return mFragmentList == null ? 0 : mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList == null ? null : mFragmentList.get(position);
        }
    }

}
