/*
 * Email password-recovery screen. It checks the typed address against a pattern on the device, and
 * only a match is passed to EmailPresenter for a server check. The presenter reports back through
 * showMsg for messages, and through emailHasSend once the reset mail has gone out; that shows a
 * dialog whose button ends this screen.
 */
package com.garsavan.app.ui.forgetpassword.email;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.widget.ClearEditText;

public class EmailActivity extends BaseActivity<EmailPresenter, EmailModel> implements EmailContract.View {

    private ClearEditText mEmailEdt;
    private Button mOkBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_has_send_email;
    }

    @Override
    protected void initView() {

        TextView title = (TextView) findViewById(R.id.title_name_tv);
        title.setText("邮箱找回密码");

        mEmailEdt = (ClearEditText) findViewById(R.id.email_edt);
        mOkBtn = (Button) findViewById(R.id.ok_btn);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.ok_btn:
                String email = mEmailEdt.getText().toString().trim();
                //邮箱正则
                String regex = "^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$";
                if (email.matches(regex)) {
                    mPresenter.checkEmailExisted(email);
                } else {
                    showMsg("邮箱格式不正确");
                }
                break;

        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void emailHasSend(final String email) {
        // The dialog text includes the address, and its button both dismisses the dialog and
        // finishes the activity.
        new AlertDialog.Builder(mContext)
                .setMessage("一封邮件已发送到"+email+",请登录邮箱完成密码重置。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }
}
