/*
 * Screen shown after a login QR code is scanned, letting the signed-in user confirm or cancel the
 * login for that key. The key arrives as the "qrKey" intent extra, and both buttons send the saved
 * user id and the key to the presenter with a "true" or "false" flag. The presenter shows and
 * hides the loading dialog and calls loginOrCancelSuccess when the server answers OK.
 */
package com.garsavan.app.ui.scan.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.widget.CustomLoadingDialog;

public class ScanConfirmLoginActivity extends BaseActivity<ScanConfirmLoginPresenter,ScanConfirmLoginModel> implements ScanConfirmLoginContract.View {
    private ImageButton mTitleBackBtn;
    private TextView mTvScanLogin;
    private Button mBtnScanLogin;
    private Button mBtnScanLoginCancel;
    private TextView mTitleNameTv;
    private CustomLoadingDialog mLoadingDialog;
    private String qrKey;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_confirm;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(R.string.confirm_login);
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);

        mTvScanLogin = (TextView) findViewById(R.id.tv_scan_confirm_login_hint_1);
        // The hint text is built from the saved user's name, and getUserInfo() is dereferenced
        // directly here and again in onClick.
        mTvScanLogin.setText(getString(R.string.you_wll_use)+ AppSettings.getUserInfo().name+getString(R.string.login));

        mBtnScanLogin = (Button) findViewById(R.id.btn_scan_confirm_login);
        mBtnScanLoginCancel = (Button) findViewById(R.id.btn_scan_cancel_login);
        mLoadingDialog = new CustomLoadingDialog(mContext);
        // Touches outside the dialog do not dismiss it, so it stays up until hideLoading runs.
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {
        // getStringExtra returns null when the extra is absent, and that null would be passed on
        // as the key.
        qrKey = getIntent().getStringExtra("qrKey");
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mBtnScanLogin.setOnClickListener(this);
        mBtnScanLoginCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UserEntity userInfo = AppSettings.getUserInfo();

        switch (v.getId()) {
            case R.id.title_back_btn: finish(); break;
            case R.id.btn_scan_confirm_login:
                // Confirm and cancel make the same call, and only the flag differs, sent as the
                // string "true" or "false".
                mPresenter.scanLogin(String.valueOf(userInfo.id), qrKey, String.valueOf(true)); break;
            case R.id.btn_scan_cancel_login:
                mPresenter.scanLogin(String.valueOf(userInfo.id), qrKey, String.valueOf(false)); break;
        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void showLoading() {
        // Skips show() when the dialog is already visible.
        if (mLoadingDialog.isShowing()) return;
        mLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void loginOrCancelSuccess(boolean isLogin) {
        Logger.info("isLogin-->"+isLogin);
        // Cancel also lands here with false, so this path clears the stored flag as well as
        // setting it.
        AppSettings.putBoolean("is_login_on_pc",isLogin);
        finish();
    }
}
