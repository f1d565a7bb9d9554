/*
 * Settings menu that opens the notification, account-and-safety and about screens, and clears all
 * chat history after a confirm dialog. It is the view side of SettingContract: the confirm button
 * calls the presenter's emptyMessage with the current user's cube value, and the presenter calls
 * showLoading and hideLoading here around the work. The account-and-safety entry is hidden when no
 * account is stored, so that screen can only be reached when one exists.
 */
package com.garsavan.app.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.widget.CustomLoadingDialog;

public class SettingActivity extends BaseActivity<SettingPresenter, SettingModel> implements SettingContract.View {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mNewMessageTv;
    private TextView mClearMessageTv;
    private TextView mAccountSafeTv;
    private TextView mAboutRalverelTv;
    /**
     * Built in initView; showLoading and hideLoading check it for null, so a call before then does
     * nothing.
     */
    private CustomLoadingDialog mLoadingDialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Nothing is loaded here; every view and the dialog are set up in initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mNewMessageTv.setOnClickListener(this);
        mClearMessageTv.setOnClickListener(this);
        mAccountSafeTv.setOnClickListener(this);
        mAboutRalverelTv.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // Text shown while chat history is being cleared, the only task this dialog serves on this
        // page.
        mLoadingDialog.setLoadingText("正在清除聊天记录");

        mTitleNameTv = findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("设置");
        mTitleBackBtn = findViewById(R.id.title_back_btn);
        mNewMessageTv = findViewById(R.id.new_message_tv);
        mClearMessageTv = findViewById(R.id.clear_message_tv);
        mAccountSafeTv = findViewById(R.id.account_safe_tv);
        mAboutRalverelTv = findViewById(R.id.about_ralverel_tv);

        // An empty or missing stored account under user_account hides the account-and-safety
        // entry.
        String account = AppSettings.getString("user_account", "");
        if (TextUtils.isEmpty(account)) {
            mAccountSafeTv.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.new_message_tv:
                startActivity(new Intent(this, NewMsgAlertActivity.class));
                break;
            case R.id.clear_message_tv:
                clearMessage();
                break;
            case R.id.account_safe_tv:
                startActivity(new Intent(this, AccountAndSafeActivity.class));
                break;
            case R.id.about_ralverel_tv:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    private void clearMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要清空所有的聊天记录吗？");
        builder.setPositiveButton(getString(R.string.confirm2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirm dialog is dismissed first, then the presenter clears all messages,
                // passing the current user's cube.
                dialog.dismiss();
                mPresenter.emptyMessage(AppSettings.getUserInfo().cube);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A cancel only closes the dialog; nothing is deleted unless the positive button is
        // pressed.
        builder.show();
    }

    @Override
    public void showMsg(String text) {
        ToastUtil.showToast(mContext, text);
    }

    @Override
    public void showLoading() {
        // Guarded so repeated calls neither show the dialog twice nor touch it before it exists.
        if (null != mLoadingDialog && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // Dismisses only a dialog that is showing, so a hide with no matching show does nothing.
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

}
