/*
 * Shows the about screen. onCreate inflates the layout, then initViews finds the title bar and
 * text views, bindListeners attaches this activity as click handler, and fillInfo writes the
 * version name and the last update date. That order matters because bindListeners and fillInfo
 * dereference fields that only initViews assigns. onClick finishes on back, and opens
 * WebViewActivity with a page code and a page address for the privacy and service rows. The
 * version row shows a toast of Version.getDescription().
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.utils.StorageUtils;
import com.garsavan.app.utils.ToastUtils;
import com.garsavan.app.utils.TimeUtils;

import cube.service.Version;

public class AboutRalverelActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;                                //返回按钮
    private TextView versionText;                               //版本号
    private TextView updateTimeText;                            //更新时间
    private TextView privacyText;                               //隐私条约
    private TextView dealText;                                  //服务条约


    /**
     * Shared by both policy clicks; each click replaces it with a fresh Intent, so it carries
     * nothing from one click to the next.
     */
    private Intent webIntent;


    /**
     * 添加监听器
     */
    private void bindListeners() {
        // The version_rl row gets its listener in initViews instead, so all four clickable views
        // end up in the same onClick.
        privacyText.setOnClickListener(this);
        dealText.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    /**
     * 初始化应用信息
     */
    private void fillInfo() {
        //版本号
        String version = StorageUtils.getVersionName(this);
        versionText.setText(version);

        //更新时间
        long updateTime = TimeUtils.getUpdateTime(this);
        // Formats the update time as year, month and day only, dropping the time of day.
        String dataStr = TimeUtils.format("yyyy-MM-dd", Long.valueOf(updateTime));
        updateTimeText.setText(dataStr);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.common_title_bar_title_name_tv)).setText("关于悦聊");
        //返回按钮
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);

        //版本号
        versionText = (TextView) findViewById(R.id.version_text);
        //更新时间
        updateTimeText = (TextView) findViewById(R.id.update_time_text);

        //隐私条约
        privacyText = (TextView) findViewById(R.id.ralverel_privacy);
        //服务条约
        dealText = (TextView) findViewById(R.id.ralverel_deal);


        // This row's listener is attached here rather than in bindListeners; both routes lead to
        // onClick.
        findViewById(R.id.version_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:                //返回
                finish();
                break;
            case R.id.ralverel_privacy:                           //隐私条款
                webIntent = new Intent(this, WebViewActivity.class);
                // The page extra is a string code, "2" for privacy and "1" for service, sent to
                // WebViewActivity alongside htmlURL.
                webIntent.putExtra("page", "2");
                webIntent.putExtra("htmlURL", "http://www.vendor.example/app/privacy.html");
                startActivity(webIntent);
                break;
            case R.id.ralverel_deal:                              //服务条约
                webIntent = new Intent(this, WebViewActivity.class);
                webIntent.putExtra("page", "1");
                webIntent.putExtra("htmlURL", "http://www.vendor.example/app/service.html");
                startActivity(webIntent);
                break;

            case R.id.version_rl:
                ToastUtils.makeToast(Version.getDescription()).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Views must be found before listeners are bound and info is filled, or those steps hit
        // null fields.
        initViews();
        bindListeners();
        fillInfo();
    }
}
