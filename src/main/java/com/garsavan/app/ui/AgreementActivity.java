/*
 * Opens a WebView page whose URL and title choice come from a launch Bundle built by start.
 * getArguments reads the bundle, the title is picked from the flag, and the URL is loaded in
 * initData; the back button closes the screen.
 */
package com.garsavan.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {
    private TextView mTitle;
    private ImageButton mBackBtn;
    private WebView mWebView;

    private String mUrl;
    private int mFlag;      //1 服务协议; 2 隐私条款

    /**
     * Precondition: the intent carries the "data" bundle that start builds; the keys "fileUrl" and
     * "flag" here must match the ones start writes.
     */
    private void getArguments() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        mUrl = bundle.getString("fileUrl");
        mFlag = bundle.getInt("flag");
    }

    /**
     * Wraps url and flag in a Bundle under "data", the same keys getArguments reads back, then
     * launches the activity from the given context.
     */
    public static void start(Context context, String url, int flag) {
        Intent intent = new Intent(context, AgreementActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileUrl", url);
        bundle.putInt("flag", flag);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mBackBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // The arguments are read first so that mFlag is set before the title check below.
        getArguments();
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        mBackBtn = (ImageButton) findViewById(R.id.title_back_btn);

        mBackBtn.setVisibility(View.VISIBLE);
        mWebView = (WebView) findViewById(R.id.webView);

        // Any flag other than 1 or 2 leaves the title text as the layout sets it.
        if (mFlag == 1) {
            mTitle.setText("服务协议");
        } else if (mFlag == 2) {
            mTitle.setText("隐私条款");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }
}
