/*
 * Hosts the file-sharing screen as a two-tab pager, with a grid fragment and a list fragment. Both
 * fragments get the "requestCode" int extra, which defaults to 0. onCreate reads that extra before
 * initViews, setupPager and bindListeners run in order, because setupPager needs the views
 * initViews finds.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.ui.fragment.FileGridFragment;
import com.garsavan.app.ui.fragment.FileListFragment;
import com.garsavan.app.ui.widget.HomeViewPager;
import com.garsavan.app.ui.widget.PagerSlidingTabStrip;

/**
 * 文件共享
 */
public class FileUploadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set on create and on every start, so it holds the most recently shown instance, and cleared
     * when that instance is destroyed.
     */
    public static FileUploadActivity instance = null;
    private TextView titleView, backButton;
    private HomeViewPager viewPager = null;
    private PagerSlidingTabStrip tabStrip;
    public FileUploadPagerAdapter pagerAdapter;
    /**
     * Slot 0 holds the grid fragment and slot 1 the list fragment, both set in setupPager.
     */
    Fragment[] fragments = new Fragment[2];
    public String tag = null;
    private int requestCode = 0;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        viewPager = (HomeViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    }

    private void setupPager() {
        titleView.setText("文件共享");
        // The adapter and tab strip are wired before the fragments array below is filled.
        pagerAdapter = new FileUploadPagerAdapter(this, f());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Uses requestCode, which onCreate has already read from the intent by this point.
        fragments[0] = FileGridFragment.newInstance(requestCode);
        fragments[1] = FileListFragment.newInstance(requestCode);

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, finish is called explicitly as well.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_fileupload);
        requestCode = getIntent().getIntExtra("requestCode", 0);
        initViews();
        setupPager();
        bindListeners();
    }


    @Override
    protected void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If a newer instance has since taken over the static field, destroying this older one
        // leaves that reference in place.
        if (instance == this) {
            instance = null;
        }
    }
}
