/*
 * Edits a conference subject. It prefills the text field from the "subject" extra it was started
 * with, and on confirm returns the trimmed text under the same key with RESULT_OK. A blank entry
 * keeps the screen open and marks the field with an error instead. Back finishes without setting a
 * result.
 */
package com.garsavan.app.ui.conference.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;

public class ConferenceSubjectActivity extends BaseActivity implements View.OnClickListener{
    private EditText mSubjectEt;
    private ImageButton mBackBtn;
    private TextView operateBtn;

    private String subject;
    public ConferenceSubjectActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs after super.onCreate and writes into mSubjectEt, so it expects initView to
        // have bound that field already.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conference_subject;
    }


    @Override
    protected void initData() {
        String extraSubject = getIntent().getStringExtra("subject");
        // An absent or empty extra leaves the field with whatever the layout defines.
        if(!TextUtils.isEmpty(extraSubject)){
            mSubjectEt.setText(extraSubject);
        }
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.title_name_tv);
        if (title != null) {
            title.setText(getString(R.string.title_conference_subject));
        }

        operateBtn = (TextView) findViewById(R.id.title_more_btn);
        if (operateBtn != null) {
            operateBtn.setEnabled(true);
            operateBtn.setText("确定");
            operateBtn.setVisibility(View.VISIBLE);
        }

        mBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mSubjectEt = (EditText) findViewById(R.id.et_subject);
    }

    @Override
    protected void initListener() {
        super.initListener();
        operateBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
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
                String confSubject = mSubjectEt.getText().toString().trim();
                // Trimming first means input of only spaces counts as empty and is rejected; for
                // example, "  Weekly sync  " is returned as "Weekly sync".
                if(!TextUtils.isEmpty(confSubject)) {
                    Intent result = new Intent();
                    result.putExtra("subject", confSubject);
                    setResult(RESULT_OK, result);
                    finish();
                }else{
                    // setError marks the field itself rather than showing a toast, and the
                    // activity stays open for another try.
                    mSubjectEt.setError("会议主题不能为空");
                }
                break;
        }
    }
}
