/*
 * Shows the account and security menu. onCreate hands the activity to ActivityStack, inflates the
 * layout, then calls initViews and bindListeners. The order matters because bindListeners uses the
 * backButton set by initViews, and every findViewById needs the layout in place. onClick finishes
 * on back, opens ModifyPwdActivity for the password row, and shows a toast for two other rows.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.utils.ToastUtils;

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {


    private TextView backButton;


    /**
     * 添加监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        // Six views share onClick below; rl_lock and rl_more_setting have no case there, so taps
        // on them fall to default and do nothing.
        findViewById(R.id.mine_seting_accountandsafe).setOnClickListener(this);
        findViewById(R.id.rl_login_phone_number).setOnClickListener(this);
        findViewById(R.id.rl_login_password).setOnClickListener(this);
        findViewById(R.id.rl_lock).setOnClickListener(this);
        findViewById(R.id.rl_more_setting).setOnClickListener(this);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.common_title_bar_title_name_tv)).setText("帐号与安全");

        //返回按钮
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            case R.id.rl_login_password:
                // Opens the password screen on top; this activity is not finished and stays
                // underneath.
                startActivity(new Intent(AccountSafeActivity.this, ModifyPwdActivity.class));
                break;
            case R.id.mine_seting_accountandsafe:
                ToastUtils.makeToast("开发中").show();
                break;
            case R.id.rl_login_phone_number:
                ToastUtils.makeToast("开发中").show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed to ActivityStack's shared instance on creation, before the layout or any view
        // exists.
        ActivityStack.getInstance().addActivity(AccountSafeActivity.this);
        setContentView(R.layout.activity_accoutsafe);
        initViews();
        bindListeners();
    }
}
