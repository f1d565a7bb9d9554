/*
 * Shows a password-change form with old, new and confirm fields and a save button, and adds itself
 * to the shared ActivityStack before setting its layout. It attaches a listener only to the
 * title-bar back button, which finishes the screen.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.ui.manager.ActivityStack;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_modifypwd);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        TextView titleTextView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTextView.setText("修改密码");
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);

        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_new_pwd2);
        saveButton = (Button) findViewById(R.id.bt_save);
    }

    @Override
    public void onClick(View view) {
        // Only the back button id is handled; any other view falls through to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
