/*
 * Checks sign-up by mobile number against the fake server. `openRegister` types the number, asks
 * for a code and waits for the "sent" toast. A correct code and a password register the account,
 * which then logs in. A wrong code shows the server's message and opens no screen.
 */
package com.garsavan.app;

import android.content.Intent;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.login.LoginActivity;
import com.garsavan.app.ui.login.LoginStartActivity;
import com.garsavan.app.ui.register.mobile.RegisterByMobileActivity;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up by mobile: the number is checked, an SMS code is sent, code and password register the account. */
public class RegisterByMobileTest extends AccountHost {

    /**
     * Returns only after the code toast, so the fake server has issued a code for this number.
     */
    private RegisterByMobileActivity openRegister(String mobile) {
        LoginStartActivity start = open(new Intent(app, LoginStartActivity.class));
        tap(start.findViewById(R.id.register_btn));
        RegisterByMobileActivity register = next(RegisterByMobileActivity.class);
        type(register, R.id.mobile_edt, mobile);
        tap(register.findViewById(R.id.get_verify_code_btn));
        waitForToast("验证码已发送");
        return register;
    }

    @Test
    public void codeAndPasswordRegisterAndTheAccountLogsIn() {
        RegisterByMobileActivity register = openRegister("13812345678");
        // `smsCode` gives the code the fake server issued for this number.
        type(register, R.id.verify_code_edt, smsCode("13812345678"));
        type(register, R.id.pwd_edt, "secret1");
        tap(register.findViewById(R.id.register_btn));
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.login_account, "13812345678");
        type(login, R.id.login_password, "secret1");
        tap(login.findViewById(R.id.login_btn));
        next(MainActivity.class);
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        RegisterByMobileActivity register = openRegister("13912345678");
        // Picks a code sure to differ: "000000" unless that is the real one, then "111111".
        String wrong = smsCode("13912345678").equals("000000") ? "111111" : "000000";
        type(register, R.id.verify_code_edt, wrong);
        type(register, R.id.pwd_edt, "secret1");
        tap(register.findViewById(R.id.register_btn));
        waitForToast("验证码错误");
        // No screen was started, so the failed sign-up stays on the form.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
