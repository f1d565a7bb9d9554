/*
 * Lets the user pick contacts to share a list of local files with, then sends every file to every
 * picked contact. Three fragments (recent, friends, groups) sit in a pager with matching tab
 * buttons. Each fragment receives this activity as its ISelectedMapProvider and edits the one
 * shared map of id to display name. onSelectedCubeMapChanged updates the send button from that
 * map. The send button opens a confirmation dialog listing the chosen names; confirming calls
 * sendFile for each id and file pair and closes the screen. start and getArguments move the file
 * list through the intent under BUNDLE_DATA and BUNDLE_SHARE_LIST.
 */
package com.garsavan.app.ui.share.local;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.d.i;
import com.ralverel.tools.d.p;
import com.garsavan.app.R;
import com.garsavan.app.a.g;
import com.garsavan.app.a.h;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.k;
import com.garsavan.app.ui.share.local.fragment.GroupFragment;
import com.garsavan.app.ui.share.local.fragment.MeFriendsFragment;
import com.garsavan.app.ui.share.local.fragment.RecentFragment;
import com.garsavan.app.ui.share.local.fragment.ife.ISelectedMapProvider;
import com.garsavan.app.widget.SlideViewPager;

import cube.service.CubeEngine;
import cube.service.message.FileMessage;
import cube.service.message.MessageStatus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SelectedShareUsersActivity extends BaseActivity<ShareFileToRalverelPresenter, ShareFileToRalverelModel>
    implements ISelectedMapProvider {

    /**
     * The tab numbers are also pager page indices, matching the order in which initData adds the
     * three fragments.
     */
    private static final int TAB1 = 0;
    private static final int TAB2 = 1;
    private static final int TAB3 = 2;

    private int mCurrentTab = TAB1;
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreTv;

    private Button mRecentBtn;
    private Button mMeFriendsBtn;
    private Button mGroupBtn;

    private SlideViewPager mViewPager;


    private RecentFragment mRecentFragment;
    private MeFriendsFragment mMeFriendsFragment;
    private GroupFragment mGroupFragment;

    private List<File> mFileList;

    /**
     * Key is the contact or group id, value is the name shown in the dialog. The fragments change
     * this live map through getSelectedCubeMap, and HashMap order decides the order of names and
     * sends.
     */
    private Map<String, String> mSelectedCubeMap = new HashMap<>();

    protected void initData() {
        super.initData();

        List<Fragment> list = new LinkedList<>();

        // Must run before the list is filled, or null fragments would be handed to the adapter.
        initFragment();

        list.add(mRecentFragment);
        list.add(mMeFriendsFragment);
        list.add(mGroupFragment);
        mViewPager.setAdapter(new SharePagerAdapter(getSupportFragmentManager(), list));

        selectedTab(TAB1);
    }

    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_DATA);
        // Reads the list stored by start; if the bundle or list is absent, the next line throws.
        mFileList = (List<File>) bundle.getSerializable(BUNDLE_SHARE_LIST);
        i.a("cloudz", "文件列表：" + mFileList.toString());
    }

    /**
     * Each fragment gets this activity as its selection provider; onDestroy undoes this with
     * removeISelectMapProvider.
     */
    private void initFragment() {
        mRecentFragment = RecentFragment.newInstance();
        mRecentFragment.setISelectMapProvider(this);

        mMeFriendsFragment = MeFriendsFragment.newInstance();
        mMeFriendsFragment.setISelectMapProvider(this);

        mGroupFragment = GroupFragment.newInstance();
        mGroupFragment.setISelectMapProvider(this);
    }

    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreTv.setOnClickListener(this);
        mRecentBtn.setOnClickListener(this);
        mMeFriendsBtn.setOnClickListener(this);
        mGroupBtn.setOnClickListener(this);
        // Keeps the tab buttons in step when the user swipes instead of tapping a tab.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedTab(position);
            }
        });
    }

    @Override
    protected void initPresenter() {

    }

    protected void initView() {

        getArguments();

        initTitleView();

        mRecentBtn = (Button) findViewById(R.id.recent_btn);
        mMeFriendsBtn = (Button) findViewById(R.id.me_friends_btn);
        mGroupBtn = (Button) findViewById(R.id.group_contacts_btn);

        mViewPager = (SlideViewPager) findViewById(R.id.view_pager);
    }

    private void initTitleView() {
        //初始化titleView
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv  = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(R.string.share);
        mTitleMoreTv  = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreTv.setText(R.string.title_operate_btn_send);
    }


    private void resetTab() {
        mRecentBtn.setSelected(false);
        mMeFriendsBtn.setSelected(false);
        mGroupBtn.setSelected(false);
    }

    private void selectedTab(int tabNumber) {

        resetTab();
        // A number outside 0 to 2 leaves all three buttons unselected but is still passed to the
        // pager.
        switch (tabNumber) {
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

        mCurrentTab = tabNumber;
        // false jumps without animation. When called from onPageSelected, the pager is already on
        // that page, so this does not start another page change.
        mViewPager.setCurrentItem(mCurrentTab, false);
    }


    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                showConfirmDialog();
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

    private void showConfirmDialog() {

        // With nothing selected, the dialog is skipped and p.a is called with a message instead.
        if (!mSelectedCubeMap.isEmpty()) {
            // Final so the positive-button listener can use it; ids are added in the same
            // iteration order as the names.
            final List<String> cubeList = new ArrayList<>();
            StringBuffer stringBuffer = new StringBuffer();
            for(Map.Entry<String, String> item : mSelectedCubeMap.entrySet()) {
                String cube = item.getKey();
                stringBuffer.append(item.getValue()).append("、");
                cubeList.add(cube);
            }
            // The map is non-empty here, so there is always a trailing separator to drop: {A→Ann,
            // B→Bob} builds "Ann、Bob、" and ends as "Ann、Bob".
            stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length() - 1);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确定发送给：");
            builder.setMessage(stringBuffer);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Sending happens before finish, while the activity is still a valid context
                    // for sendFile.
                    sendFileByCube(cubeList);
                    SelectedShareUsersActivity.this.finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });



            builder.show();
        } else {
            p.a(SelectedShareUsersActivity.this, "没有选择联系人");
        }
    }

    private void sendFileByCube(List<String> selectCubes) {
        // With no files nothing is sent, yet the dialog still closes the screen.
        if (mFileList == null || mFileList.size() == 0) {
            return;
        }

        // Every file goes to every selected id: 2 contacts and 3 files make 6 sendFile calls, each
        // a separate message.
        for (String cube : selectCubes) {
            for (File file : mFileList) {
                sendFile(cube, file);
            }
        }
    }

    @Override
    public void onSelectedCubeMapChanged() {
        // A non-empty selection shows the count on the send button and enables it; an empty one
        // restores the plain label and disables it.
        if (!mSelectedCubeMap.isEmpty() && mSelectedCubeMap.size() > 0) {
            mTitleMoreTv.setText(getString(R.string.send_count, mSelectedCubeMap.size()));
            mTitleMoreTv.setEnabled(true);
        } else {
            mTitleMoreTv.setText(R.string.send);
            mTitleMoreTv.setEnabled(false);
        }
    }

    @Override
    public Map<String, String> getSelectedCubeMap() {
        return mSelectedCubeMap;
    }

    public static void start(Context context, List<File> list) {
        Intent intent = new Intent(context, SelectedShareUsersActivity.class);
        Bundle bundle = new Bundle();
        // The cast throws ClassCastException if the caller's List implementation is not
        // Serializable.
        bundle.putSerializable(BUNDLE_SHARE_LIST, (Serializable) list);
        intent.putExtra(BUNDLE_DATA, bundle);
        context.startActivity(intent);
    }

    /**
     * fragment 适配器
     */
    private class SharePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragmentList;

        /**
         * FragmentPagerAdapter keeps each fragment once it is created; getItem only hands back the
         * instances built in initFragment.
         */
        public SharePagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.mFragmentList = list;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList == null ? null : mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList == null ? 0 : mFragmentList.size();
        }
    }

    /**
     * Keys shared by start and getArguments; both sides must use the same names for the file list
     * to arrive.
     */
    public static final String BUNDLE_SHARE_LIST = "bundle_share_list";
    public static final String BUNDLE_DATA = "bundle_data";

    public static final String SHARE_CUBE_IDS = "share_cubeids";
    public static final String SHARE_USERS = "share_users";


    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before initData created the fragments.
        if (mGroupFragment != null) {
            mGroupFragment.removeISelectMapProvider(this);
        }
        if (mMeFriendsFragment != null) {
            mMeFriendsFragment.removeISelectMapProvider(this);
        }
        if (mRecentFragment != null) {
            mRecentFragment.removeISelectMapProvider(this);
        }
        super.onDestroy();
    }

    /**
     * 发送选中单个文件消息
     */
    protected void sendFile(String cube, File file) {
        // Each file becomes its own message addressed from the current user's id to the given
        // receiver id.
        FileMessage message = new FileMessage(file);
        message.setSender(k.a().cube);
        message.setReceiver(cube);
        message.setStatus(MessageStatus.CREATE);

        /**设置groupId*/
        if (!TextUtils.isEmpty(cube) && cube.startsWith("g")) {
            message.setGroupId(cube);
        }
        // The status moves to INPROGRESS, and the message is passed to g and h, only when
        // sendMessage returns true; otherwise it stays at CREATE and nothing more happens.
        if (CubeEngine.getInstance().getMessageService().sendMessage(message)) {
            message.setStatus(MessageStatus.INPROGRESS);
            g.a().d(this, message);
            h.a().a(this, message);
        }
    }
}
