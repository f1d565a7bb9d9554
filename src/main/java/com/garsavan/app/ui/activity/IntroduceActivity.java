/*
 * Runs the first-launch flow: a 2-second fade on the start layout, then either swipeable intro
 * pages or a jump to the next screen. During the fade, a stored user with email and password is
 * logged in automatically if the network is up. The SharedPreferences flag "is_show" in file
 * "introduce_page" picks between pages and jump; it reads true until the enter button stores
 * false. The ViewPager, bottom dots and enter button exist only after initPages swaps the layout,
 * so the page and dot callbacks depend on that call having run, and currentPage keeps the dots in
 * step with the pager.
 */
package com.garsavan.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.bean.Result;
import com.garsavan.app.ui.adapter.ViewPagerAdapter;
import com.garsavan.app.utils.FirstRunHelper;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.LoginCallback;
import com.garsavan.app.utils.NetworkUtil;
import com.garsavan.app.utils.OrientationUtil;
import com.garsavan.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：初次运行时，引导页
 */
public class IntroduceActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Created in initPages, so it is null while the start layout is shown.
     */
    private ViewPager viewPager;
    private List<View> pageViews;
    private ViewPagerAdapter pagerAdapter;
    /**
     * One dot per intro image; a disabled dot marks the current page.
     */
    private ImageView[] dots;                                           //底部小点
    /**
     * Shown only on the last page, see onPageSelected.
     */
    private LinearLayout intoAppButton;                                 //完成按钮
    /**
     * Index of the dot that is currently disabled; only selectDot and initDots change it.
     */
    private int currentPage;                                            //当前页
    SharedPreferences prefs;
    /**
     * Its length fixes how many pages and dots are built and bounds every index check below.
     */
    private static final int[] introduceImages = { R.drawable.introduce_initiation1, R.drawable.introduce_initiation2, R.drawable.introduce_initiation3 };  //引导页图片

    /**
     * Ignores indices outside the image range, so a stray tag cannot move the pager past its
     * pages.
     */
    private void goToPage(int i) {
        if (i >= 0 && i < introduceImages.length)
            viewPager.setCurrentItem(i);
    }

    /**
     * 设置当前选中的小点
     */
    private void selectDot(int i) {
        // Out-of-range or unchanged indices return early; the equality check makes a second call
        // for the same page harmless, as when a dot click both moves the pager and calls this
        // directly.
        if (i < 0 || i > introduceImages.length - 1 || currentPage == i) {
            return;
        }
        // Example: with currentPage 0 and i 2, dot 2 is disabled, dot 0 is re-enabled and
        // currentPage becomes 2.
        dots[i].setEnabled(false);
        dots[currentPage].setEnabled(true);
        currentPage = i;
    }

    /**
     * 开始动画
     */
    private void startSplashAnimation() {
        LinearLayout splashView = (LinearLayout) findViewById(R.id.root_view);
        // 淡入
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.6f, 1f);
        // Fades from 60% to full opacity over 2000 ms; the choice of next screen waits for this to
        // end.
        mAlphaAnimation.setDuration(2000);
        splashView.startAnimation(mAlphaAnimation);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // A state of 0 means no network: only a toast is shown and no login is tried, but
                // the flow still continues when the fade ends.
                int netWorkState = NetworkUtil.getNetworkState(IntroduceActivity.this);
                if (netWorkState == 0) {
                    ToastUtils.makeText("网络不可用").show();
                } else {
                    // Auto-login needs both email and password on the shared current user; its
                    // result is only logged and does not change which screen comes next.
                    if (RalveRelApplication.currentUser != null && RalveRelApplication.currentUser.getEmail() != null && RalveRelApplication.currentUser.getPwd() != null) {
                        FirstRunHelper.autoLogin(RalveRelApplication.currentUser.getEmail(), RalveRelApplication.currentUser.getPwd(), new LoginCallback() {
                            @Override
                            public void onResult(int state) {
                                if (state == Result.OK) {
                                    Logger2.log("自动登录成功");
                                } else {
                                    Logger2.log("自动登录失败");
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Defaults to true, so the pages appear until the enter button stores false; prefs
                // was assigned in onCreate before the animation began.
                if (prefs.getBoolean("is_show", true)) {
                    initPages();
                } else {
                    gotoNextScreen();
                }
            }
        });
    }

    /**
     * 初始化引导页
     */
    final void initPages() {
        // 显示引导页
        setContentView(R.layout.app_start_introduce_view);
        // setContentView above replaces the start layout, so every view lookup below must come
        // after it.
        pageViews = new ArrayList<View>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
        );
        // Each image becomes one full-size, center-cropped ImageView, in order, and the list
        // becomes the adapter's pages.
        for (int i = 0; i < introduceImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(introduceImages[i]);
            pageViews.add(imageView);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // Page changes come back to this activity so the dots and enter button follow swipes.
        viewPager.setOnPageChangeListener(this);

        // 获取按钮
        intoAppButton = (LinearLayout) findViewById(R.id.into_app_button);
        intoAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the flag synchronously before leaving, so the next launch skips
                // the pages.
                prefs.edit().putBoolean("is_show", false).commit();
                gotoNextScreen();
            }
        });

        // Dots are set up last because they are looked up in the layout loaded above.
        initDots();
    }

    /**
     * 初始化底部小点
     */
    private void initDots() {
        // Expects the container to hold at least as many ImageView children as there are images,
        // in page order; fewer or other views would fail here.
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[introduceImages.length];
        for (int i = 0; i < introduceImages.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            // The tag carries the page index that onClick reads back.
            dots[i].setTag(Integer.valueOf(i));
        }
        currentPage = 0;
        // Page 0 starts selected, matching the pager's first page.
        dots[currentPage].setEnabled(false);
    }

    /**
     * 进入主界面或登录界面
     */
    final void gotoNextScreen() {
        // Same check as the auto-login: a user with email and password goes to the main screen,
        // anyone else to login.
        if (RalveRelApplication.currentUser != null && RalveRelApplication.currentUser.getEmail() != null && RalveRelApplication.currentUser.getPwd() != null) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // finish removes this activity, so back from the next screen does not return here.
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        selectDot(arg0);
        // Index 2 is the last of the three pages, the only one that shows the enter button.
        if (arg0 == 2) {
            intoAppButton.setVisibility(View.VISIBLE);
        } else {
            intoAppButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in initDots gives the page index.
        int i = ((Integer) v.getTag()).intValue();
        goToPage(i);
        selectDot(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtil.lockOrientation(this);
        // The start layout holds root_view, which the fade animates; prefs must be assigned before
        // the fade ends because its end handler reads it.
        setContentView(R.layout.app_start);
        // 初始化共享对象，判断是否启动过
        prefs = getSharedPreferences("introduce_page", Context.MODE_PRIVATE);
        // 设置开场动画
        startSplashAnimation();
    }
}
