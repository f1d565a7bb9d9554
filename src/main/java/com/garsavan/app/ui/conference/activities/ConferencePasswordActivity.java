/*
 * Lets the user enter an optional conference password and returns it to the caller as the activity
 * result. The title bar's right-hand button submits and its back button cancels. Both are looked
 * up in initView and wired to onClick in initListener, so initView must run first.
 */
package com.garsavan.app.ui.conference.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;

public class ConferencePasswordActivity extends BaseActivity {
    private EditText mPwdEt;
    private ImageButton mBackBtn;
    private TextView operateBtn;

    public ConferencePasswordActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conference_password;
    }


    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.title_name_tv);
        if (title != null) {
            title.setText(getString(R.string.title_conference_pwd));
        }

        operateBtn = (TextView) findViewById(R.id.title_more_btn);
        if (operateBtn != null) {
            operateBtn.setEnabled(true);
            operateBtn.setText(getString(R.string.title_operater_btn_string));
            operateBtn.setVisibility(View.VISIBLE);
        }

        mPwdEt = (EditText) findViewById(R.id.et_password);
        mBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
    }

    @Override
    protected void initListener() {
        super.initListener();
        operateBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }


    /******************************* public methods ****************************************/
    public void back(View view){
        // Finishes without setting a result, the same as the back-button case in onClick.
        finish();
    }

    /***********************************OnClickListener**************************************/
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();

                break;
            case R.id.title_more_btn:
                String confPd = mPwdEt.getText().toString().trim();
                // Only the trimmed length is checked. " 1234 " becomes "1234" and is returned,
                // "12345" shows the toast and keeps the screen open, and an empty field is
                // accepted and returns an empty string.
                if(confPd.length() == 4 || TextUtils.isEmpty(confPd)) {
                    Intent result = new Intent();
                    // The caller reads the value from the "password" extra, and RESULT_OK marks
                    // success. The back button finishes without setting any result.
                    result.putExtra("password", confPd);
                    setResult(RESULT_OK, result);
                    finish();
                }else{
                    ToastUtil.showToast(getApplicationContext(), "密码由4位数字组成");
                }
                break;
        }
    }
}
