/*
 * Hosts the file-picking screen. The request code from the launching intent decides how its single
 * local-files page is created, and a pager with a tab strip shows that page. Back navigation
 * either posts an RxBus event so the page can leave a subfolder, or closes the screen. A static
 * field exposes the latest live instance to other code.
 */
package com.garsavan.app.ui.fileupload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.widget.PagerSlidingTabStrip;
import com.garsavan.app.R;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.fileupload.fragment.LocalFileFragment;
import com.garsavan.app.widget.SlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class FileUploadActivity extends BaseActivity {
    /**
     * Set on every create, so it points at the most recently created instance, and cleared when
     * that instance is destroyed.
     */
    public static FileUploadActivity instance = null;
    /**
     * Request codes passed through start() and handed to the local-files page; here only
     * REQUEST_CODE_CONFERENCE changes the page's second argument.
     */
    public static final int REQUEST_CODE_WHITEBOARD = 1;//白板分享上传文件
    public static final int REQUEST_CODE_CHAT = 2;//聊天上传文件
    public static final int REQUEST_CODE_CONFERENCE = 3;//空会议上传文件
    /**
     * Intent extra key under which start() stores the request code.
     */
    public static final String REQUEST_CODE = "request_code";

    private int mRequestCode;
    private List<TabInfo> tabList;
    public MyPagerAdapter adapter;
    private SlideViewPager pager = null;
    private PagerSlidingTabStrip tabs;

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fileupload;
    }

    private void getArguments() {
        // Falls back to -1 when the extra is absent, which matches none of the three request
        // codes.
        mRequestCode = getIntent().getIntExtra(REQUEST_CODE, -1);
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("选择文件");
    }

    @Override
    protected void initView() {
        // Must run before the page is built, because mRequestCode is read when the fragment is
        // created below.
        getArguments();
        initTitleView();

        pager = (SlideViewPager) findViewById(R.id.view_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        tabList = new ArrayList<>();
        // The second argument is true only for the empty-meeting request code.
        tabList.add(new TabInfo("本地文件", LocalFileFragment.newInstance(mRequestCode, mRequestCode == REQUEST_CODE_CONFERENCE)));

        adapter = new MyPagerAdapter(getSupportFragmentManager(), tabList);

        pager.setAdapter(adapter);
        // Tab titles come from getPageTitle of the adapter set on the pager just above.
        tabs.setViewPager(pager);
    }

    @Override
    protected void initListener() {
        // The activity itself receives the click; onClick below closes the screen for the title
        // back button.
        mTitleBackBtn.setOnClickListener(this);
    }

    public static void start(Context context, int request_code) {
        Intent intent = new Intent(context, FileUploadActivity.class);
        // NEW_TASK lets callers pass a context that is not an activity, such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(REQUEST_CODE, request_code);
        context.startActivity(intent);
    }

    /**
     * Serves pages straight from tabList, so page order and titles follow the order in which
     * TabInfo entries were added.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private List<TabInfo> tabList;

        public MyPagerAdapter(FragmentManager fm, List<TabInfo> tabList) {
            super(fm);
            this.tabList = tabList;
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return tabList.get(position).getFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position).getTitle();
        }
    }

    /**
     * Pairs a tab label with the fragment shown for it.
     */
    public class TabInfo {
        private String title;
        private Fragment fragment;

        public TabInfo(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getTitle() {
            return title;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if no newer instance has replaced it, so destroying an old screen
        // cannot null out a live one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the local files page (the only page added) is not at its root folder, back is
        // posted over RxBus so it can go up a level.
        if (!LocalFileFragment.isRoot && pager.getCurrentItem() == 0) {
            RxBus.getInstance().post("event_back_2", 0);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }
}
