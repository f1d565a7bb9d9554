/*
 * Collects one email address and returns it to the caller wrapped in an EmailContacts object. The
 * caller must pass a Bundle under the "data" extra holding "result_code". That value is read in
 * initView and later used as the activity's result code in place of RESULT_OK. The confirm button
 * stays disabled until the field has text, and on press the trimmed text is checked against an
 * address pattern before it is returned under "email_contacts".
 */
package com.garsavan.app.ui.conference.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.widget.ClearEditText;

/**
 * <p>
 * 功能：输入邮箱
 */

public class InputEmailActivity extends BaseActivity {
    private ClearEditText mEmailEt;
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;

    private int mResultCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_email;
    }

    @Override
    protected void initView() {
        // Runs before the title and field are bound, since it only reads the incoming extras.
        getArguments();

        //title
        initTitleView();

        mEmailEt = (ClearEditText) findViewById(R.id.email_address_et);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        // Enables confirm whenever the field is non-empty. Spaces alone count as text here, and
        // the trimmed check in onClick handles that case.
        mEmailEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (TextUtils.isEmpty(s)) {
                    mTitleMoreBtn.setEnabled(false);
                } else {
                    mTitleMoreBtn.setEnabled(true);
                }
            }
        });
    }

    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");


        // Bundle.getInt returns 0 when the key is missing, so the result code then falls back to
        // 0.
        mResultCode = bundle.getInt("result_code");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);

        mTitleNameTv.setText(getString(R.string.label_conference_input_email));
        // Starts disabled because the field starts empty; the text watcher toggles it from then
        // on.
        mTitleMoreBtn.setEnabled(false);
        mTitleMoreBtn.setVisibility(View.VISIBLE);
        mTitleMoreBtn.setText(getString(R.string.title_operater_btn_string));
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
                String emailStr = mEmailEt.getText().toString().trim();
                if (TextUtils.isEmpty(emailStr)) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.warn_email_address_null));
                } else {
                    if (emailStr.matches("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$")) {
                        EmailContacts emailContacts = new EmailContacts();
                        emailContacts.email = emailStr;

                        Intent data = new Intent();
                        data.putExtra("email_contacts", emailContacts);
                        // The result carries the code the caller supplied, so a caller that starts
                        // this screen for different purposes can tell the replies apart.
                        setResult(mResultCode, data);

                        finish();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.warn_email_address_error));
                    }
                }
                break;
        }
    }
}
