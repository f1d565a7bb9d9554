/*
 * Shows a titled screen with a two-page ViewPager holding a download list fragment and an upload
 * list fragment, and binds a tab strip to that pager. The two fragments are created once as fields
 * and the same array goes to the inner adapter, so page 0 is downloads and page 1 is uploads both
 * in the pager and in the adapter's titles. initListener relies on initView having already looked
 * up the title buttons. Clicks on the back and more buttons come back through this activity's
 * onClick.
 */
package com.garsavan.app.ui.filemanager.transfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.d.p;
import com.ralverel.tools.widget.PagerSlidingTabStrip;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.ui.filemanager.transfer.download.DownloadListFragment;
import com.garsavan.app.ui.filemanager.transfer.upload.UploadListFragment;

public class TransferActivity extends BaseActivity {

    private ViewPager mViewPager;
    /**
     * Created together with the activity instance; getItem hands back these same objects rather
     * than building new fragments.
     */
    private DownloadListFragment downloadFragment = DownloadListFragment.newInstance();
    private UploadListFragment uploadFragment = UploadListFragment.newInstance();
    /**
     * This order fixes page order, index 0 downloads and index 1 uploads, and the adapter's titles
     * array must follow the same order.
     */
    private BaseFragment[] fragments = new BaseFragment[]{downloadFragment, uploadFragment};

    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;
    private ImageButton mTitleMoreBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_list;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(getString(R.string.transfer_list));
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleMoreBtn = (ImageButton) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setVisibility(View.VISIBLE);
        mTitleMoreBtn.setImageDrawable(getResources().getDrawable(R.drawable.more_selector));

        mViewPager = (ViewPager) findViewById(R.id.transfer_vp);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        // With only two pages, a limit of one keeps the page beside the visible one alive, so both
        // fragments stay attached while swiping.
        mViewPager.setOffscreenPageLimit(1);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.transfer_pager_strip);
        // Bound after setAdapter, so the strip can read the page count and titles from the
        // adapter.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
    }


    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back_btn) {
            finish();
        }
        if (id == R.id.title_more_btn) {
            p.a(mContext, "更多");
        }
    }


    /**
     * getCount follows the fragment array's length while titles holds exactly two entries, so both
     * arrays must stay the same length or getPageTitle throws for the extra index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        BaseFragment[] fragments;
        private String[] titles = new String[]{"下载列表", "上传列表"};

        public ViewPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


}
