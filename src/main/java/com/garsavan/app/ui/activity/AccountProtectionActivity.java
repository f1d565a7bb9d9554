/*
 * Shows the account protection screen, with a back button and one switch. onCreate inflates the
 * layout, then runs initViews before bindListeners, because the listeners go on the views
 * initViews finds. Flipping the switch only shows an on or off toast; the state is not saved
 * anywhere in this class.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.garsavan.app.R;
import com.garsavan.app.utils.ToastUtils;

public class AccountProtectionActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private SwitchButton protectionSwitch;


    private void bindListeners() {
        backButton.setOnClickListener(this);
        // The new state arrives as isChecked; the listener only toasts and keeps nothing, so the
        // switch resets when the screen is recreated.
        protectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ToastUtils.makeToast("打开了").show();
                }else{
                    ToastUtils.makeToast("关闭了").show();
                }
            }
        });
    }

    private void initViews() {
        ((TextView) findViewById(R.id.common_title_bar_title_name_tv)).setText("帐号保护");

        //返回按钮
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);

        protectionSwitch = (SwitchButton) findViewById(R.id.switch_protection);
    }


    @Override
    public void onClick(View view) {
        // Only the back button is registered with this activity, so it is the one case here; the
        // switch uses its own listener.
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_protection);
        initViews();
        bindListeners();
    }
}
