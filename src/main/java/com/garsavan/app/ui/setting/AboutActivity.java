/*
 * Shows the about screen: the title text, the app's version name read through AppInfoUtils, and
 * two entries that open AgreementActivity with a page address and a type code. Views are looked up
 * in initView, filled in initData and wired to the activity's own onClick in initListener, so the
 * lookups must already have happened when the other two steps run.
 */
package com.garsavan.app.ui.setting;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppInfoUtils;
import com.garsavan.app.ui.AgreementActivity;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mVersionTv;
    private TextView mAgreementTv;
    private TextView mPrivacyTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {
        super.initData();
        // Reads the version name for this app; mVersionTv must already have been found by initView
        // or setText fails on null.
        String versionName = AppInfoUtils.getVersionName(this);
        mVersionTv.setText(versionName);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mAgreementTv.setOnClickListener(this);
        mPrivacyTv.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        initTitleView();
        mVersionTv = findViewById(R.id.version_tv);
        mAgreementTv = findViewById(R.id.agreement_tv);
        mPrivacyTv = findViewById(R.id.privacy_tv);
    }

    private void initTitleView() {
        mTitleBackBtn = findViewById(R.id.title_back_btn);
        mTitleNameTv = findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(getString(R.string.about_ralverel));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.agreement_tv://用户协议
                // The last argument, 1 here and 2 for the privacy entry, is the only thing besides
                // the address that tells the two pages apart for AgreementActivity.
                AgreementActivity.start(this, "https://vendor.example/product/agreement.html", 1);
                break;
            case R.id.privacy_tv://隐私政策
                AgreementActivity.start(this, "http://www.vendor-docs.example/app/privacy.html", 2);
                break;
        }
    }

}
