/*
 * Resets a mobile account's password through the SMS code path. Setup registers the account with
 * its hashed password, opens the mobile recovery screen from login and requests a code. One test
 * enters the code the server issued, sets a new password twice and signs in with it. The other
 * enters a wrong code and checks that no further screen starts.
 */
package com.garsavan.app;

import android.app.Dialog;
import android.content.Intent;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.forgetpassword.ForgetPwdActivity;
import com.garsavan.app.ui.forgetpassword.mobile.MobileActivity;
import com.garsavan.app.ui.forgetpassword.mobile.MobileActivity2;
import com.garsavan.app.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password by mobile: the SMS code is checked, the new password is set twice and then logs in. */
public class ForgotPasswordByMobileTest extends AccountHost {

    private LoginActivity login;
    private MobileActivity mobile;

    @Before
    public void askForACode() {
        ServerState.mobileAccount(server, "13812345678", md5("secret1"));
        login = open(new Intent(app, LoginActivity.class));
        tap(login.findViewById(R.id.forget_pwd_tv));
        tap(next(ForgetPwdActivity.class).findViewById(R.id.mobile_layout));
        mobile = next(MobileActivity.class);
        type(mobile, R.id.mobile_edt, "13812345678");
        tap(mobile.findViewById(R.id.get_verif_code_btn));
    }

    @Test
    public void codeAndNewPasswordTwiceResetItAndItLogsIn() {
        type(mobile, R.id.verif_code_et, smsCode("13812345678"));
        tap(mobile.findViewById(R.id.next_step_btn));
        MobileActivity2 reset = next(MobileActivity2.class);
        type(reset, R.id.new_pwd1_edt, "newpwd1");
        type(reset, R.id.new_pwd2_edt, "newpwd1");
        tap(reset.findViewById(R.id.ok_btn));
        Dialog done = waitForDialog();
        assertEquals("密码已重置，请登录", message(done));
        confirm(done);
        // Confirming the reset dialog returns to login, where only the new password is typed and
        // it must reach the main screen.
        LoginActivity again = next(LoginActivity.class);
        type(again, R.id.login_account, "13812345678");
        type(again, R.id.login_password, "newpwd1");
        tap(again.findViewById(R.id.login_btn));
        next(MainActivity.class);
    }

    @Test
    public void wrongCodeIsRefused() {
        // Picks whichever of two six-digit codes differs from the issued one, so the entry is
        // wrong whatever code the server sent.
        String wrong = smsCode("13812345678").equals("000000") ? "111111" : "000000";
        type(mobile, R.id.verif_code_et, wrong);
        tap(mobile.findViewById(R.id.next_step_btn));
        waitForToast("验证码错误");
        // No activity was started, so the second reset screen never opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
