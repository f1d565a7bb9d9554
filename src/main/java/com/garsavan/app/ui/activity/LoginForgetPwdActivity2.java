/*
 * Shows a password-recovery confirmation that puts the account from the "account" extra into the
 * second hint text; both the OK button and the title-bar back button just close the screen.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsavan.app.R;

public class LoginForgetPwdActivity2 extends BaseActivity implements View.OnClickListener{

    private TextView hint1Tv;
    private TextView hint2Tv;
    private Button okBtn;

    private String account;

    private void initViews() {
        hint1Tv = (TextView) findViewById(R.id.hint_tv1);
        hint2Tv = (TextView) findViewById(R.id.hint_tv2);
        okBtn = (Button) findViewById(R.id.ok_btn);

        ((TextView)findViewById(R.id.common_title_bar_title_name_tv)).setText("找回密码");
        findViewById(R.id.common_title_bar_back_btn).setVisibility(View.VISIBLE);
        // The back button and the OK button share onClick, which tells them apart by view id.
        findViewById(R.id.common_title_bar_back_btn).setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    private void fillAccount() {
        // Needs initViews to have run, since hint2Tv is bound there; onCreate calls them in that
        // order.
        hint2Tv.setText(account);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                finish();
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
        setContentView(R.layout.activity_login_forget_pwd2);

        // Read before the views are filled; a caller that omits the extra leaves account null.
        account = getIntent().getStringExtra("account");
        initViews();
        fillAccount();
    }
}
