/*
 * Drives the login screen: account and password login, an avatar preview for a known account, and
 * third-party login through UMShareAPI OAuth. LoginPresenter makes the requests and calls back
 * through showLoading, showErrorInfo, updateUserFace and gotoMainPage. Text watchers keep the
 * login button enabled only while both trimmed fields are non-empty. Leaving the account field
 * with a valid email or mobile number asks the presenter whether the account exists, so its avatar
 * can be shown. The account and avatar URL saved in AppSettings are read when the instance is
 * created and are used in onResume to prefill the form.
 */
package com.garsavan.app.ui.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.Md5Util;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.forgetpassword.ForgetPwdActivity;
import com.garsavan.app.ui.register.mobile.RegisterByMobileActivity;
import com.garsavan.app.widget.ClearEditText;
import com.garsavan.app.widget.CustomLoadingDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity<LoginPresenter,LoginModel> implements LoginContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreTv;
    private Button mLoginBtn;
    private TextView mForgetPasswordTv;
    private TextView mDividerTv;
    private ImageButton mLoginByWeixinBtn;
    private ImageButton mLoginByQQBtn;
    private ImageButton mLoginByBlogBtn;
    private ClearEditText mUsernameEt;
    private ClearEditText mPasswordEt;
    private ImageView  mUserHeadIv;

    /**
     * Filled by checkInfo from the trimmed fields; the login click reads them only after checkInfo
     * returns true.
     */
    private String mAccount;
    private String mPassword;

    private CustomLoadingDialog mLoadingDialog = null;

    /**
     * Read once when this instance is built, so a value stored later, such as the account saved by
     * LoginPresenter.login, is seen only by a new instance.
     */
    private String account = AppSettings.getString("user_account", "");
    private String head = AppSettings.getString("user_face", "");


    /**
     * Set in initView; loginAuth and onActivityResult both use it, so neither may run before
     * initView.
     */
    private UMShareAPI mShareAPI = null;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        initTitleView();

        mUserHeadIv = (ImageView) findViewById(R.id.user_head_iv);
        mUsernameEt = (ClearEditText) findViewById(R.id.login_account);
        mPasswordEt = (ClearEditText) findViewById(R.id.login_password);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mForgetPasswordTv = (TextView) findViewById(R.id.forget_pwd_tv);
        mDividerTv = (TextView) findViewById(R.id.divider_tv);
        mDividerTv.setText("其他方式登录");
        mLoginByWeixinBtn = (ImageButton) findViewById(R.id.login_by_weixin_btn);
        mLoginByQQBtn = (ImageButton) findViewById(R.id.login_by_qq_btn);
        mLoginByBlogBtn = (ImageButton) findViewById(R.id.login_by_blog_btn);

        // Created once here and reused by showLoading and the OAuth flow; touches outside the
        // dialog cannot dismiss it while a login is running.
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在登录");

        mShareAPI = UMShareAPI.get(this);

    }
    
    private void initTitleView(){
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(getString(R.string.login));
        mTitleMoreTv = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreTv.setText(getString(R.string.register));
        // The title's more button is relabeled as register and leads to RegisterByMobileActivity
        // in onClick.
        mTitleMoreTv.setEnabled(true);
    }

    @Override
    public void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mForgetPasswordTv.setOnClickListener(this);


        mLoginByWeixinBtn.setOnClickListener(this);
        mLoginByQQBtn.setOnClickListener(this);
        mLoginByBlogBtn.setOnClickListener(this);

        mUsernameEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // name holds the trimmed password here, and the button needs both fields filled.
                // Example: an account typed with an empty password leaves the button disabled.
                String name = mPasswordEt.getText().toString().trim();

                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(editable)) {
                    setLoginBtnEnable(true);
                } else {
                    setLoginBtnEnable(false);
                }

                if (editable != null) {
                    // The avatar follows the text. An exact match with the saved account shows the
                    // saved head URL. Anything else resets to default_head, which also clears an
                    // avatar shown earlier for another account.
                    if (editable.toString().equals(account)) {
                        ImageLoader.display(head, mContext, mUserHeadIv, R.drawable.default_head);
                    } else {
                        ImageLoader.display(R.drawable.default_head, mContext, mUserHeadIv, R.drawable.default_head);
                    }
                }
            }
        });



        mPasswordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Mirrors the account watcher, so editing either field re-evaluates the same rule.
                String name = mUsernameEt.getText().toString().trim();
                if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(editable)){
                    setLoginBtnEnable(true);
                }else{
                    setLoginBtnEnable(false);
                }
            }
        });


        mUsernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when the field loses focus, so it happens once per edit
                // rather than on every keystroke.
                if (!hasFocus) {
                    String name = mUsernameEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        //验证账号是否存在
                        if (name.matches("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$")
                                || name.matches("^[1][34578][0-9]{9}$")) {
                            // A successful reply that carries a user reaches updateUserFace, which
                            // shows that account's avatar.
                            mPresenter.checkAccountExisted(name);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                startActivity(new Intent(this, RegisterByMobileActivity.class));
                break;
            case R.id.login_btn:
                if(checkInfo()){
                    // The password is hashed with Md5Util before it leaves the screen, so the
                    // presenter and model only see the hash.
                    mPresenter.login(mAccount,Md5Util.md5(mPassword));
                }
                break;
            case R.id.forget_pwd_tv:
                startActivity(new Intent(this,ForgetPwdActivity.class));
                break;
            // The third-party buttons start OAuth, and the result arrives in umAuthListener.
            case R.id.login_by_qq_btn:
                loginAuth(SHARE_MEDIA.QQ);
                break;
            case R.id.login_by_blog_btn:
                loginAuth(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved avatar is shown only when an account is also saved, since the avatar belongs
        // to that account.
        if (!TextUtils.isEmpty(head) && !TextUtils.isEmpty(account)) {
            ImageLoader.display(head, this, mUserHeadIv, R.drawable.default_head);
        }
        if (!TextUtils.isEmpty(account)) {
            // setText fires the account text watcher, which refreshes the avatar and the button
            // state; setSelection puts the cursor after the prefilled text.
            mUsernameEt.setText(account);
            mUsernameEt.setSelection(account.length());
        }
    }

    /**
     * 检查输入信息
     * @return
     */
    private boolean checkInfo(){
        // Checks run in a fixed order and stop at the first failure, each showing one toast: empty
        // account, empty password, password format, then account format. Example: with an account
        // filled and password abc12, the 6 to 12 alphanumeric rule fails, so the account format is
        // never checked.
        boolean result = false;

        mAccount = mUsernameEt.getText().toString().trim();
        mPassword = mPasswordEt.getText().toString().trim();
        if (TextUtils.isEmpty(mAccount)) {
           mUsernameEt.setShakeAnimation();
            ToastUtil.showToast(this, "手机号或邮箱不能为空");
        } else if (TextUtils.isEmpty(mPassword)) {
            mPasswordEt.setShakeAnimation();
            ToastUtil.showToast(this,"密码不能为空");
        } else if (!mPassword.matches("^[a-z0-9A-Z]{6,12}$")) {
            ToastUtil.showToast(this, "密码应该为6-12位数字或字母");
        }else if (!mAccount.matches("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$") && !mAccount.matches("^[1][34578][0-9]{9}$")){
            ToastUtil.showToast(this, "手机号或邮箱格式不正确");
        } else {
            result = true;

        }
        return result;
    }

    private void setLoginBtnEnable(boolean enable) {
        mLoginBtn.setEnabled(enable);
    }

    @Override
    public void showErrorInfo(String info) {
        ToastUtil.showToast(mContext, info);
    }

    @Override
    public void showLoading(boolean isShow) {
        // The dialog changes only when its state differs from the flag, so repeated calls with the
        // same flag have no effect.
        if (mLoadingDialog != null) {
            if (isShow && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
            if (!isShow && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the focused edit field the keyboard is hidden, and the event is then
        // dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final View v = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(v, ev)) {
                KeyboardUtil.hideKeyboard(v);
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions take the same path as the base Activity: the window's view tree first,
        // then onTouchEvent if nothing consumed the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    @Override
    public void updateUserFace(String url) {
        ImageLoader.display(url, mContext, mUserHeadIv, R.drawable.default_head);
    }





    /**
     * Receives the OAuth result started in loginAuth and maps each platform's fields to the
     * matching presenter call: uid and access_token for SINA, openid and access_token for QQ and
     * WEIXIN.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            mLoadingDialog.show();
            // Logs only the keys of the returned map, not the values.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                Logger.log("LoginAuth", "key = " + entry.getKey());
            }
            if (platform != null) {
                if (platform == SHARE_MEDIA.SINA) {
                    String uid = data.get("uid");
                    String token = data.get("access_token");

                    mLoadingDialog.show();
                    mPresenter.loginByWeiBo(uid, token);
                } else if (platform == SHARE_MEDIA.QQ) {
                    String openId = data.get("openid");
                    String accessToken = data.get("access_token");


                    mPresenter.loginByQq(openId, accessToken);
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    String openId = data.get("openid");
                    String accessToken = data.get("access_token");
                    mPresenter.loginByWeiXin(openId, accessToken);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancellation both show the user the same message.
            showErrorInfo("登录失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            showErrorInfo("登录失败");
        }
    };

    public void loginAuth(SHARE_MEDIA type) {
        // The loading dialog's underlying Dialog is handed to the library's Config before
        // authorization starts.
        Config.dialog = mLoadingDialog.getDialog();
        mShareAPI.doOauthVerify(LoginActivity.this, type, umAuthListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the OAuth flow started by doOauthVerify complete and reach
        // umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void gotoMainPage() {
        // finish closes the login screen once the main page opens.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
