/*
 * Screen for binding or changing the account's mobile number, run in one of three modes held in
 * status. In the already-bound mode a code is sent to the stored number, and once the presenter
 * confirms it the screen reopens itself in change mode. In the other modes the user types a number
 * and requests a code, and confirm asks the presenter whether that number belongs to an account
 * before calling verifyMobile. Presenter results come back through the View callbacks, and
 * TimeCount keeps the send button disabled for 120 seconds after a code is sent.
 */
package com.garsavan.app.ui.binding.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.setting.AccountAndSafeActivity;
import com.garsavan.app.widget.ClearEditText;

public class BindingMobileActivity extends BaseActivity<BindingMobilePresenter, BindingMobileModel> implements BindingMobileContract.View {
    private ImageButton mBackBt;
    private TextView mTitleNameTv;
    private TextView mTitleConfirmTv;

    private ClearEditText mMobileEdt;
    private EditText mVerifyCodeEdt;
    private TextView getVerifBtn;
    /**
     * Read once when the instance is created, so a number saved later by the presenter's
     * verifyMobile does not change this field while the screen runs.
     */
    private String mobile= AppSettings.getUserInfo().mobile;
    /**
     * Holds one of the three mode constants below; it is set in initView and used by clicks and
     * callbacks to choose their branch.
     */
    private int status;
    private TextView mBindMobilePrompt;
    private  TextView mobileTv;

    /**
     * Mode values are also passed as the "status" intent extra; an absent extra reads as 0, which
     * initView replaces after checking the stored user.
     */
    private final int NO_BINDING_OR_CHANGE_BINDING=1;//未绑定和修改的
    private final int HAS_BINDING=2;//已经绑定了
    private final int MOTIFY_BINDING_MOBILE=3;//修改绑定手机号

    @Override
    protected int getLayoutId() {
        return R.layout.activity_binding_mobile;
    }

    @Override
    protected void initView() {
        // A zero status means the caller chose no mode: a non-null, non-zero auth.mobile on the
        // stored user selects HAS_BINDING, and anything else selects NO_BINDING_OR_CHANGE_BINDING.
        status = getIntent().getIntExtra("status", 0);
        if (status==0){
            if (AppSettings.getUserInfo()!=null&&AppSettings.getUserInfo().auth!=null&&AppSettings.getUserInfo().auth.mobile!=null&&AppSettings.getUserInfo().auth.mobile.longValue()!=0L){
                status=HAS_BINDING;
                Logger.log("HAS_BINDING-->");
            }else {
                status=NO_BINDING_OR_CHANGE_BINDING;
                Logger.log("NO_BINDING_OR_CHANGE_BINDING-->");
            }
        }
        mBackBt= (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleConfirmTv = (TextView) findViewById(R.id.title_more_btn);
        mBindMobilePrompt= (TextView) findViewById(R.id.bind_mobile_prompt);
        mMobileEdt = (ClearEditText) findViewById(R.id.mobile_edt);
        mobileTv=(TextView) findViewById(R.id.mobile_tv);
        // Only HAS_BINDING hides the input field and shows the masked stored number instead,
        // because in that mode the code goes to the number already on the account.
        switch (status) {
            case NO_BINDING_OR_CHANGE_BINDING:
                mTitleNameTv.setText("绑定手机");
                mMobileEdt.setVisibility(View.VISIBLE);
                mobileTv.setVisibility(View.GONE);
                mBindMobilePrompt.setText(R.string.bind_mobile_prompt);
                break;
            case HAS_BINDING:
                mTitleNameTv.setText("修改绑定手机号");
                mMobileEdt.setVisibility(View.GONE);
                mobileTv.setVisibility(View.VISIBLE);
                mobileTv.setText(buildString());
                mBindMobilePrompt.setText(R.string.modify_bind_mobile);
                break;
            case MOTIFY_BINDING_MOBILE:
                mTitleNameTv.setText("修改绑定手机号");
                mMobileEdt.setVisibility(View.VISIBLE);
                mobileTv.setVisibility(View.GONE);
                mBindMobilePrompt.setText(R.string.bind_mobile_prompt);
                break;
        }
        mVerifyCodeEdt = (EditText) findViewById(R.id.verify_code_edt);
        getVerifBtn = (TextView) findViewById(R.id.get_verif_btn);
        mTitleConfirmTv.setEnabled(true);
    }

    /**
     * Keeps indexes 0–2 and 7–10 and masks the middle four, so it expects an 11-character number:
     * 13812345678 becomes 当前手机号：138****5678. A null or empty number gives an empty string.
     */
    private String buildString() {
        String mobileInfo="";
        if (mobile==null||"".equals(mobile))return mobileInfo;
        mobileInfo="当前手机号："+mobile.subSequence(0, 3)+"****"+mobile.subSequence(7, 11);
        return mobileInfo;
    }

    @Override
    protected void initListener() {
        mBackBt.setOnClickListener(this);
        getVerifBtn.setOnClickListener(this);
        mTitleConfirmTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                checkVerifyCode();
                break;
            case R.id.get_verif_btn:
                getVerifyCode();
                break;
        }
    }

    //检查验证码
    private void checkVerifyCode() {
        // In the entry modes the code is not checked here; the typed number goes to
        // checkAccountExist, and the code is sent later with verifyMobile from mobileInExist or
        // mobileExist. In HAS_BINDING the code is checked against the stored number.
        String s = mVerifyCodeEdt.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            switch (status) {
                case NO_BINDING_OR_CHANGE_BINDING:
                case MOTIFY_BINDING_MOBILE:
                    String mobileNumber = mMobileEdt.getText().toString().trim();
                    Logger.log("cloudz", mobileNumber);
                    mPresenter.checkAccountExist(mobileNumber);
                    break;
                case HAS_BINDING:
                    mPresenter.checkVerificationCode(mobile,s);
                    break;
            }
        } else {
            ToastUtil.showToast(mContext, "验证码不能为空");
        }
    }

    //检查发送验证码
    private void getVerifyCode() {
        switch (status) {
            case NO_BINDING_OR_CHANGE_BINDING:
            case MOTIFY_BINDING_MOBILE:
                // If the typed number is the one already bound, a dialog is shown instead of
                // sending a code, and its OK button also closes the screen.
                if (AppSettings.getUserInfo().auth!=null&&AppSettings.getUserInfo().auth.mobile!=null&&AppSettings.getUserInfo().auth.mobile.longValue()!=0L&&mMobileEdt.getText().toString().trim().equals(AppSettings.getUserInfo().mobile)){
                    new AlertDialog.Builder(mContext)
                            .setMessage("当前手机号已绑定，无需再次绑定")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .create()
                            .show();
                }else {
                    // Accepts exactly 11 digits: a 1, then 3, 4, 5, 7 or 8, then nine more digits.
                    // So 15012345678 passes, while 16012345678 and 1501234567 fail.
                    if (mMobileEdt.getText().toString().matches("^[1][34578][0-9]{9}$")) {
                        mPresenter.getVerificationCode(mMobileEdt.getText().toString());
                    } else {
                        ToastUtil.showToast(mContext, "请输入正确的手机号");
                    }
                }
                break;
            case HAS_BINDING:
                mPresenter.getVerificationCode(mobile);
                break;

        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(BindingMobileActivity.this,msg);
    }

    @Override
    public void mobileInExist(String mobileNumber) {//账户不存在
        // The number belongs to no account, so it can be bound; this sends the stored user's id as
        // tenantId, the number and the trimmed code typed earlier.
        mPresenter.verifyMobile(String.valueOf(AppSettings.getUserInfo().id), mobileNumber, mVerifyCodeEdt.getText().toString().trim());
        Logger.log("账户不存在，就绑定手机--》");
    }

    @Override
    public void mobileExist(String mobileNumber) {//账户存在,要检查是否和当前账户手机号相同
        // An existing account is accepted only when its number is this user's own stored number; a
        // number owned by anyone else blocks the binding.
        if (mobileNumber .equals(AppSettings.getUserInfo().mobile)) {
            mPresenter.verifyMobile(String.valueOf(AppSettings.getUserInfo().id), mobileNumber, mVerifyCodeEdt.getText().toString().trim());
        } else {
            showMsg("该手机号已被绑定！");
        }
    }

    @Override
    public void countDown() {
        // The button stays disabled until TimeCount.onFinish, so no new code can be requested
        // during the countdown.
        getVerifBtn.setEnabled(false);
        time.start();
    }

    @Override
    public void verifyCodeSuccess(String verifyCode) {
        switch (status){
            case NO_BINDING_OR_CHANGE_BINDING:
                mPresenter.verifyMobile(String.valueOf(AppSettings.getUserInfo().id),AppSettings.getUserInfo().mobile, verifyCode);
                break;
            case HAS_BINDING:
                // The stored number is confirmed, so the screen restarts itself in
                // MOTIFY_BINDING_MOBILE mode. FLAG_ACTIVITY_FORWARD_RESULT passes the original
                // caller's result target to the new instance, so the result set in its
                // verifyMobileSuccess reaches the screen that opened this one.
                Intent intent=new Intent(this,BindingMobileActivity.class);
                intent.putExtra("status",MOTIFY_BINDING_MOBILE);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void verifyMobileSuccess() {
        showMsg("绑定手机号成功！");
        // Returns the launching intent with RESULT_CODE_BINDING so the caller can tell that a
        // binding succeeded.
        setResult(AccountAndSafeActivity.RESULT_CODE_BINDING, getIntent());
        finish();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            getVerifBtn.setText(R.string.resend);
            getVerifBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the fraction, so 119500 ms left shows as 119 seconds.
            getVerifBtn.setText("重新发送(" + millisUntilFinished / 1000 + "秒)");
        }

    }
    TimeCount time = new TimeCount(120000, 1000);

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks do not touch the button after the activity is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }


}
