/*
 * Hosts a three-page picker (the Recent, MeFriend and Group fragments) for sending one file to a
 * recipient the user taps. It reads the file and a share mode from the launch bundle that start()
 * writes. It keeps the ViewPager and three tab buttons in step through selectedTab(). The list
 * adapters call showShareDialog(); on confirm, the presenter reduces the file to an sn or a path,
 * the model sends it, and the screen closes. A map of selected recipient ids to names is held here
 * behind a getter and a setter.
 */
package com.garsavan.app.ui.filemanager.share;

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
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.ui.filemanager.share.fragment.group.GroupFragment;
import com.garsavan.app.ui.filemanager.share.fragment.mefriend.MeFriendFragment;
import com.garsavan.app.ui.filemanager.share.fragment.recent.RecentFragment;
import com.garsavan.app.widget.SlideViewPager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 分享文件
 */
public class ShareFileActivity extends BaseActivity<ShareFilePresenter, ShareFileModel> implements ShareFileContract.View {

    /**
     * Tab indices double as ViewPager page positions, so they must match the order in which
     * initData() adds the fragments.
     */
    private static final int TAB1 = 0;
    private static final int TAB2 = 1;
    private static final int TAB3 = 2;

    //分享网盘，分享我的已接收文件
    public static final int SHARE_FILE_DISK = 3;
    /**
     * Together with SHARE_FILE_DISK, these are the only tabType values showShareDialog() acts on.
     * 3 shares the disk file by its sn, and 4 sends the received file's local path as a chat
     * message. Any other value sends nothing.
     */
    public static final int SHARE_MY_RECEIVED = 4;

    //文件列表
    private FileListViewModel fileListViewModel;
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreTv;
    private Button mRecentBtn, mMeFriendsBtn, mGroupBtn;
    private SlideViewPager mViewPager;
    private int mCurrentTab = 0;
    /**
     * This default is always overwritten in getArguments(). Bundle.getInt returns 0 when "tabType"
     * is absent, and 0 matches neither share mode.
     */
    private int mTabType = SHARE_FILE_DISK; //默认选中网盘
    /**
     * Maps recipient cube to display name. getSelectedCubeMap() hands out this same instance, not
     * a copy, and setSelectedCubeMap() swaps the reference.
     */
    private Map<String, String> mSelectedCubeMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forward_message;
    }

    @Override
    protected void initView() {
        // Runs first so that fileListViewModel and mTabType are set. It throws if the intent lacks
        // the "data" bundle that start() adds.
        getArguments();
        initTitleView();
        mRecentBtn = (Button) findViewById(R.id.recent_btn);
        mMeFriendsBtn = (Button) findViewById(R.id.me_friends_btn);
        mGroupBtn = (Button) findViewById(R.id.group_contacts_btn);
        mViewPager = (SlideViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        super.initData();
        // Insertion order fixes the page positions: Recent is 0, MeFriend is 1 and Group is 2,
        // matching TAB1 to TAB3.
        List<Fragment> fragments = new LinkedList<>();
        fragments.add(RecentFragment.newInstance());
        fragments.add(MeFriendFragment.newInstance());
        fragments.add(GroupFragment.newInstance());

        mViewPager.setAdapter(new RelayPagerAdapter(getSupportFragmentManager(), fragments));
        // Opens on the first page with its button highlighted.
        selectedTab(TAB1);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Relies on initView() and initTitleView() having already filled these view fields;
        // otherwise the calls throw NullPointerException.
        mTitleBackBtn.setOnClickListener(this);
        mRecentBtn.setOnClickListener(this);
        mMeFriendsBtn.setOnClickListener(this);
        mGroupBtn.setOnClickListener(this);

        // Swiping goes through the same selectedTab() path as a button click, so the highlighted
        // button follows the visible page.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedTab(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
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
     * 获取参数
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        fileListViewModel = (FileListViewModel) bundle.getSerializable("file");
        mTabType = bundle.getInt("tabType");
    }

    /**
     * 初始化titleView
     */
    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("分享");
        mTitleMoreTv = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreTv.setVisibility(View.GONE);
    }

    /**
     * Clears all three buttons, marks the one for this position, and jumps the pager there without
     * animation. A position outside 0 to 2 leaves every button unselected but is still passed to
     * the pager.
     */
    private void selectedTab(int position) {
        resetTab();
        switch (position) {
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
        mCurrentTab = position;
        mViewPager.setCurrentItem(mCurrentTab,false);
    }

    private void resetTab() {
        mRecentBtn.setSelected(false);
        mMeFriendsBtn.setSelected(false);
        mGroupBtn.setSelected(false);
    }

    /**
     * Builds the intent in the shape getArguments() reads: a "data" bundle holding the
     * serializable file under "file" and the share mode under "tabType".
     */
    public static void start(Context context, FileListViewModel file, int tabType) {
        Intent intent = new Intent(context, ShareFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", file);
        bundle.putInt("tabType", tabType);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    public Map<String, String> getSelectedCubeMap() {
        return mSelectedCubeMap;
    }

    /**
     * 更新选中的
     */
    public void setSelectedCubeMap(Map<String, String> selectedCubeMap) {
        mSelectedCubeMap = selectedCubeMap;
    }

    private class RelayPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentList;

        public RelayPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            mFragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // With a null list, getCount() reports 0, so this is never asked for a page.
            return mFragmentList == null ? null : mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList == null ? 0 : mFragmentList.size();
        }
    }

    @Override
    public void showErrorInfo(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    /**
     * Called by the adapters on each row tap; cube is the recipient. chatType is only used in
     * SHARE_MY_RECEIVED mode, while disk sharing passes just the cube.
     */
    public void showShareDialog(final String cube, String name, final ChatType chatType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("确定分享给：");
        builder.setMessage(name);
        //添加AlertDialog.Builder对象的setPositiveButton()方法
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When no file was passed in, confirming sends nothing, yet the screen still
                // closes below.
                if (fileListViewModel != null) {
                    switch (mTabType) {
                        case SHARE_FILE_DISK
                                :
                            mPresenter.shareFileDiskFiles(mContext, fileListViewModel, cube);
                            break;
                        case SHARE_MY_RECEIVED :
                            // The sender is the logged-in user's cube from AppSettings, and the
                            // tapped row's cube is the target.
                            String source = AppSettings.getUserInfo().cube;
                            mPresenter.shareMyReceivedFiles(mContext, chatType,  source, cube, fileListViewModel);
                            break;
                    }
                }
                dialog.dismiss();
                // Closes the picker after every confirm, whether or not a share was issued, so at
                // most one recipient is confirmed per launch.
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog. The adapter's toggle of the tapped row in its
                // selection map stays as it is.
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
