/*
 * Collects email, username and password for a new account, checks them locally and sends a User
 * through the request object's register call. A passing form builds the User with the password
 * passed through PasswordUtil.encode. On a success reply the entered email goes back to the
 * calling activity as the "account" extra with result code 1, and the screen closes. Known server
 * error codes map to toasts, network errors are only logged, and two links open the terms and
 * privacy pages in WebViewActivity.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;
import com.garsavan.app.R;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.net.request.LogoutRequest;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.utils.ActivityHelper;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.PasswordUtil;
import com.garsavan.app.utils.ToastUtils;

import org.json.JSONException;

/**
 * 功能： 注册界面
 */
public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener{

    MaterialEditText emailEt;
    private MaterialEditText usernameEt;
    private MaterialEditText password1Et;
    private MaterialEditText password2Et;

    /**
     * Filled by validateInput and read by onClick, so they hold the trimmed text from the last
     * validation.
     */
    private String email;
    private String username;
    private String password;
    private String confirmPassword;

    private Button registerBtn;

    /**
     * user is final because the reply handler reads its email after the request finishes.
     */
    private void register(final User user) {
        new LogoutRequest().register(user, new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only log the message; the form stays as is and the user sees
                // nothing.
                Logger2.log("注册失败" + error.getMessage());
            }

            @Override
            public void onResponse(Object obj) {
                handleRegisterResult((Result) obj);
            }

            public void handleRegisterResult(Result result) {
                if (result.state == Result.OK) {
                    try {
                        // The id is read only to check that the reply carries one; if it is
                        // missing, getInt throws, the exception is printed, and the screen stays
                        // open with no toast.
                        result.data.getInt("id");
                        ToastUtils.makeText("注册成功").show();
                        // 登录名填入
                        Intent data = new Intent();
                        data.putExtra("account", user.email);
                        // setResult must come before finish for the caller to receive the code and
                        // extra.
                        setResult(1, data);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only codes 2002, 2004, 3001 and 3002 get a toast; any other failure code is
                    // only logged below.
                    switch (result.state) {
                        case 2002:
                            ToastUtils.makeText("用户名已存在").show();
                            break;
                        case 2004:
                            ToastUtils.makeText("邮箱已存在").show();
                            break;
                        case 3001:
                            ToastUtils.makeText("账号长度不合法").show();
                            break;
                        case 3002:
                            ToastUtils.makeText("账号已存在").show();
                            break;
                        default:
                            break;
                    }
                    Logger2.log("注册失败，错误码：" + result.state);
                }
            }
        });
    }

    private void initViews() {
        ((TextView)findViewById(R.id.common_title_bar_title_name_tv)).setText("注册");
        emailEt = (MaterialEditText) findViewById(R.id.email_et);
        usernameEt = (MaterialEditText) findViewById(R.id.username_et);
        password1Et = (MaterialEditText) findViewById(R.id.password1_et);
        password2Et = (MaterialEditText) findViewById(R.id.password2_et);
        registerBtn = (Button) findViewById(R.id.register_btn);
        findViewById(R.id.common_title_bar_back_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.common_title_bar_back_btn).setOnClickListener(this);
    }

    private void setListeners() {
        findViewById(R.id.ralverel_deal).setOnClickListener(this);
        findViewById(R.id.ralverel_privacy).setOnClickListener(this);
        // These fields and the email field reach onClick but fall to its default case, so tapping
        // them does nothing there.
        usernameEt.setOnClickListener(this);
        password1Et.setOnClickListener(this);
        emailEt.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        // Shows the soft keyboard for the email field when it gains focus and hides it when focus
        // leaves.
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ActivityHelper.showSoftInput(emailEt,LoginRegisterActivity.this);
                } else {
                    ActivityHelper.hideSoftInput(LoginRegisterActivity.this);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty email, emailEt.b() false,
     * empty password, password1Et.b() false, mismatched confirmation; true is returned only if
     * none apply. The username is read but not checked.
     */
    private boolean validateInput() {
        boolean pass = false;
        email = emailEt.getText().toString().trim();
        username = usernameEt.getText().toString().trim();
        password = password1Et.getText().toString().trim();
        confirmPassword = password2Et.getText().toString().trim();

        // 这里设置验证正则表达式
        String patternEmail = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        emailEt.a(new RegexpValidator("请输入正确的邮箱",
                patternEmail));
        // Six to sixteen ASCII letters or digits: "abc12" fails with five characters, "abc123"
        // passes.
        String patternPasswordLength = "^[a-z0-9A-Z]{6,16}$";
        password1Et.a(new RegexpValidator("请输入6-16位数字或字母密码",
                patternPasswordLength));

        if (email.equals("")) {
            emailEt.setError("邮箱不能为空");
        } else if (!emailEt.b()) {
            // 邮箱格式不正确，不再继续校验
        } else if (password.equals("")) {
            password1Et.setError("密码不能为空");
        } else if (!password1Et.b()) {
            // 密码格式不正确，不再继续校验
        } else if (!confirmPassword.equals(password)) {
            // Both sides were trimmed, so "abc123 " and "abc123" count as equal.
            password2Et.setError("密码不一致");
        } else {
            pass = true;
        }
        return pass;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ralverel_deal:
                Intent intentRalveRelDeal = new Intent(LoginRegisterActivity.this,WebViewActivity.class);
                // Each link passes a page id, "1" or "2", and a document address as extras to
                // WebViewActivity.
                intentRalveRelDeal.putExtra("page", "1");
                intentRalveRelDeal.putExtra("htmlURL", "http://www.app.example/docs/service.html");
                startActivity(intentRalveRelDeal);
                break;
            case R.id.ralverel_privacy:
                Intent intentRalveRelPrivacy = new Intent(LoginRegisterActivity.this,WebViewActivity.class);
                intentRalveRelPrivacy.putExtra("page", "2");
                intentRalveRelPrivacy.putExtra("htmlURL", "http://www.app.example/docs/privacy.html");
                startActivity(intentRalveRelPrivacy);
                break;
            case R.id.register_btn:
                // Nothing is sent unless validation passes, and the User is built from the fields
                // it just read.
                if (validateInput()) {
                    User user = new User();
                    user.name = username;
                    user.email = email;
                    // Only the encoded password is placed in the User.
                    user.pwd = PasswordUtil.encode(password);
                    register(user);
                }
                break;
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen to the shared ActivityStack before its layout is set.
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_login_register);
        initViews();
        // initViews must run first, since setListeners uses the views it binds.
        setListeners();
    }
}
