/*
 * Shows a screen for editing the login phone number with a title bar and a save button; back
 * closes it and save only shows a toast. Views are bound in initViews and listeners set in
 * setListeners, so onCreate must keep that order.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.utils.ToastUtils;

/**
 * 功能：编辑手机号
 */
public class LoginPhoneNumActivity extends BaseActivity implements View.OnClickListener{

    private Button saveBtn;
    private TextView backBtn;
    /**
     * 设置监听
     */
    private void setListeners() {
        // backBtn and saveBtn are null until initViews runs.
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }
    /**
     *  初始化控件
     */
    private void initViews() {
        ((TextView)findViewById(R.id.common_title_bar_title_name_tv)).setText("登录手机号");
        backBtn =  (TextView) findViewById(R.id.common_title_bar_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        saveBtn = (Button) findViewById(R.id.bt_save);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler and are told apart by view id.
        switch (view.getId()) {
            case R.id.bt_save:
                ToastUtils.makeText("正在开发").show();
                break;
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
        setContentView(R.layout.activity_loginphonenum);
        initViews();
        setListeners();
    }

}
