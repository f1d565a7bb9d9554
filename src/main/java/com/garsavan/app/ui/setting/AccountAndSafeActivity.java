/*
 * Shows whether a mobile number and an email are bound to the signed-in user, and opens the
 * screens that bind them or change the password. verifyBinding reads the user from AppSettings
 * once the views are built. Both binding screens are started for a result with
 * REQ_CODE_ACCOUNT_SAFE, and when one of them returns RESULT_CODE_BINDING the two status labels
 * are read again. The password screen is started without a result, so nothing on this page is
 * refreshed after it.
 */
package com.garsavan.app.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.binding.email.BindingEmailActivity;
import com.garsavan.app.ui.binding.mobile.BindingMobileActivity;
import com.garsavan.app.ui.setting.updatepwd.UpdatePwdActivity;

/**
 * 账号与安全页面
 */
public class AccountAndSafeActivity extends BaseActivity {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private LinearLayout mVerifyMobileLayout;
    private TextView mVerifyMobileTv;
    private LinearLayout mVerifyEmailLayout;
    private TextView mVerifyEmailTv;
    private TextView mModifyPwdTv;

    /**
     * Request code shared by both binding screens; onActivityResult matches only on this code, so
     * a mobile result and an email result are handled the same way and both labels are refreshed.
     */
    public static int REQ_CODE_ACCOUNT_SAFE = 2;
    /**
     * Result code a binding screen has to return for this page to refresh its labels; any other
     * result code leaves them as they were.
     */
    public static int RESULT_CODE_BINDING = 3;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_and_safe;
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mModifyPwdTv.setOnClickListener(this);
        mVerifyMobileLayout.setOnClickListener(this);
        mVerifyEmailLayout.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mTitleNameTv = findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("账号与安全");
        mTitleBackBtn = findViewById(R.id.title_back_btn);
        mVerifyMobileLayout = findViewById(R.id.verify_mobile_layout);
        mVerifyEmailLayout = findViewById(R.id.verify_email_layout);
        mModifyPwdTv = findViewById(R.id.modify_pwd_tv);
        mVerifyMobileTv = findViewById(R.id.verify_mobile_tv);
        mVerifyEmailTv = findViewById(R.id.verify_email_tv);
        // Called only after every view is found, because it writes into mVerifyMobileTv and
        // mVerifyEmailTv.
        verifyBinding();
    }


    /**
     * 显示手机和邮箱的绑定状态
     */
    private void verifyBinding() {
        Logger.d("verifyBinding-->user" + AppSettings.getUserInfo());
        // A mobile counts as bound only when auth exists and auth.mobile is non-null and not zero;
        // the text shown comes from the user's own mobile string, not from auth.
        if (AppSettings.getUserInfo().auth != null && AppSettings.getUserInfo().auth.mobile != null && (AppSettings.getUserInfo().auth.mobile != 0l)) {
            mVerifyMobileTv.setText(AppSettings.getUserInfo().mobile);//user.mobile存储的字符串
        } else {
            mVerifyMobileTv.setText(getResources().getString(R.string.not_binding));
        }
        // The email is shown when auth exists and auth.email is not zero; otherwise the not-bound
        // text is used.
        if (AppSettings.getUserInfo().auth != null && (AppSettings.getUserInfo().auth.email != 0L)) {
            mVerifyEmailTv.setText(AppSettings.getUserInfo().email);
        } else {
            mVerifyEmailTv.setText(getResources().getString(R.string.not_binding));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("AccountAndSafeActivity  onActivityResult--》requestCode：" + requestCode + "  resultCode：" + resultCode);
        if (requestCode == REQ_CODE_ACCOUNT_SAFE) {
            if (resultCode == RESULT_CODE_BINDING) {
                //绑定之后获取最新的绑定值
                verifyBinding();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.verify_mobile_layout:
                startActivityForResult(new Intent(this, BindingMobileActivity.class), REQ_CODE_ACCOUNT_SAFE);
                break;
            case R.id.verify_email_layout:
                startActivityForResult(new Intent(this, BindingEmailActivity.class), REQ_CODE_ACCOUNT_SAFE);
                break;
            case R.id.modify_pwd_tv:
                startActivity(new Intent(this, UpdatePwdActivity.class));
                break;
        }
    }


}
