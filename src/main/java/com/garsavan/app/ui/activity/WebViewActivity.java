/*
 * Displays a web page whose address comes in the htmlURL extra, titled by the page extra. A value
 * of "1" gives the service agreement title 服务协议, "2" gives the privacy terms title 隐私条款, and any
 * other value keeps the layout's title. A missing address loads nothing and shows a 加载数据出错 toast
 * instead.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.utils.ToastUtils;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // initViews must come first, since loadPage writes to titleText and webView.
        initViews();
        loadPage();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void loadPage() {
        String htmlUrl = getIntent().getStringExtra("htmlURL");
        String page = getIntent().getStringExtra("page");
        if (page.equals("1")){
            titleText.setText("服务协议");
        } else if (page.equals("2")){
            titleText.setText("隐私条款");
        }
        if (htmlUrl != null){
            webView.loadUrl(htmlUrl);
        } else {
            ToastUtils.makeText("加载数据出错").show();
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        // The back button is made visible here; its click listener, which closes the screen, is
        // attached later in bindListeners.
        backButton.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webView);
    }

    private WebView webView;
    private TextView backButton;
    private TextView titleText;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }
}
