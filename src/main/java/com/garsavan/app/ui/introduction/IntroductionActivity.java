/*
 * Runs the introduction screen. A ViewPager pages through three background images, a row of dots
 * marks the current page, and an enter button shown only on the last page opens LoginStartActivity
 * and closes this screen. initView builds one dot per image and selects page 0. initData builds
 * one IntroductionFragment per image and attaches the pager listener. Page changes flow through
 * onPageSelected into setCurrentSelectedPage, which keeps the dots and the button in step with
 * mCurrentIndex.
 */
package com.garsavan.app.ui.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralverel.tools.util.DensityUtil;
import com.ralverel.tools.util.DisplayUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.introduction.adapter.IntroductionAdapter;
import com.garsavan.app.ui.introduction.adapter.IntroductionFragment;
import com.garsavan.app.ui.login.LoginStartActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends BaseActivity implements  ViewPager.OnPageChangeListener{
    private int mCurrentIndex = 0;
    /**
     * Each entry becomes one pager page and one dot, so adding a drawable here adds both; the last
     * entry is the page that reveals the enter button.
     */
    private static final int[] imageArray = {
            R.drawable.introduction_bg1,
            R.drawable.introduction_bg2,
            R.drawable.introduction_bg3
    };
    private ViewPager mViewPager;
    private LinearLayout mIntroductionDotLayout;
    private Button mInToBtn;
    /**
     * Sized from imageArray so dot index i always matches page i, which setCurrentSelectedPage
     * relies on.
     */
    private ImageView[] dotArray = new ImageView[imageArray.length];




    @Override
    protected int getLayoutId() {
        return R.layout.activity_introduction;
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mIntroductionDotLayout = (LinearLayout) findViewById(R.id.introduction_dot_layout);
        mInToBtn = (Button) findViewById(R.id.into_btn);
        mInToBtn.setOnClickListener(this);

        // The dots are created in code so their count follows imageArray rather than a fixed
        // layout.
        for (int i = 0; i < dotArray.length; i++) {
            dotArray[i] = new ImageView(this);

            dotArray[i].setImageResource(R.drawable.selector_dot_introduction);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 4dp right margin, converted to pixels for the device density, spaces the dots; the
            // last dot gets it too.
            params.setMargins(0, 0, DensityUtil.dp2px(this, 4.0f), 0);
            dotArray[i].setLayoutParams(params);

            mIntroductionDotLayout.addView(dotArray[i]);
        }
        //设置当前选中的dot
        setCurrentSelectedPage(mCurrentIndex);
    }

    @Override
    protected void initData() {
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < imageArray.length; i++) {
            IntroductionFragment fragment = IntroductionFragment.newInstance(imageArray[i]);
            fragmentList.add(fragment);
        }

        // The adapter receives the prebuilt fragment list, so page i shows imageArray[i].
        IntroductionAdapter adapter = new IntroductionAdapter(getSupportFragmentManager(),fragmentList);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
        // Selecting mCurrentIndex, which is 0 at start, matches the dot state already set in
        // initView.
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.into_btn:
                startActivity(new Intent(this,LoginStartActivity.class));
                // finish removes the introduction from the back stack, so back from the login
                // start screen does not return here.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the full-screen setting is in place before the base
        // class runs its own onCreate.
        DisplayUtil.setFullScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Storing the position keeps mCurrentIndex in step with the pager for later
        // setCurrentSelectedPage calls.
        mCurrentIndex = position;
        setCurrentSelectedPage(mCurrentIndex);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置当前选中的页面
     * @param currentIndex
     */
    private void setCurrentSelectedPage(int currentIndex) {
        // Only the dot at currentIndex is enabled, so the dot's selector drawable can mark the
        // current page. The button check depends only on currentIndex, so it gives the same result
        // on each pass. With three images, index 2 shows the button, while indices 0 and 1 hide it
        // with GONE, which also frees its layout space.
        for (int i = 0; i < dotArray.length; i++) {
            if (currentIndex == i) {
                dotArray[i].setEnabled(true);
            } else {
                dotArray[i].setEnabled(false);
            }
            if (currentIndex == dotArray.length - 1) {
                mInToBtn.setVisibility(View.VISIBLE);
            } else {
                mInToBtn.setVisibility(View.GONE);
            }
        }
    }
}
