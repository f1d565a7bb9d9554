/*
 * Shows a swipeable preview of the image paths passed in the intent extra `image_path_list`,
 * always opening on the first image. `onCreate` must read that extra before calling `initViews`,
 * because the pager adapter is built from `imagePaths` there. The back button finishes the page.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.ui.widget.HackyViewPager;

import java.util.List;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv;
    private TextView backBtn;

    private HackyViewPager viewPager;

    private List<String> imagePaths;

    private void initViews() {
        titleTv = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTv.setText("图片预览");
        backBtn = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backBtn.setVisibility(View.VISIBLE);

        viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        // `imagePaths` is handed over exactly as read from the intent, and it is null when the
        // extra is missing.
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, f(), imagePaths);
        viewPager.setAdapter(adapter);
        // The preview always opens on page 0, whatever image was tapped to get here.
        viewPager.setCurrentItem(0);
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_preview_image);
        // Must stay before `initViews`, which builds the adapter from this list.
        imagePaths = getIntent().getStringArrayListExtra("image_path_list");

        initViews();
        bindListeners();
    }
}
