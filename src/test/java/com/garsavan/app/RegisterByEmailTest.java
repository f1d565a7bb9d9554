/*
 * Checks sign-up by e-mail, reached from the landing page through the mobile sign-up screen. A new
 * address registers and a dialog about the activation mail leads to the login screen; the account
 * is then checked by a server sign-in. An address that already exists gets a dialog that also
 * leads to the login.
 */
package com.garsavan.app;

import android.app.Dialog;
import android.content.Intent;

import com.garsavan.app.ui.login.LoginActivity;
import com.garsavan.app.ui.login.LoginStartActivity;
import com.garsavan.app.ui.register.email.RegisterByEmailActivity;
import com.garsavan.app.ui.register.mobile.RegisterByMobileActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign-up by e-mail: the account is made, the "activation mail sent" dialog leads to the login. */
public class RegisterByEmailTest extends AccountHost {

    /**
     * The register button opens mobile sign-up first; the e-mail form is one more tap from there.
     */
    private RegisterByEmailActivity openRegister() {
        LoginStartActivity start = open(new Intent(app, LoginStartActivity.class));
        tap(start.findViewById(R.id.register_btn));
        RegisterByMobileActivity byMobile = next(RegisterByMobileActivity.class);
        tap(byMobile.findViewById(R.id.register_by_email_btn));
        return next(RegisterByEmailActivity.class);
    }

    @Test
    public void emailAndPasswordRegisterThenTheDialogOpensLogin() throws Exception {
        RegisterByEmailActivity register = openRegister();
        type(register, R.id.email_edt, "bob@garsavan.test");
        type(register, R.id.pwd_edt, "secret1");
        tap(register.findViewById(R.id.register_btn));
        Dialog sent = waitForDialog();
        assertEquals("激活链接已发送至邮箱，请登录邮箱激活", message(sent));
        confirm(sent);
        next(LoginActivity.class);
        // Confirming the dialog also closes the sign-up screen.
        assertTrue(register.isFinishing());
        // The server accepts the e-mail with the MD5 of the password, so the account exists with
        // that password.
        assertEquals(200, post("/auth/signin", "email", "bob@garsavan.test", "pwd", md5("secret1")).get("state").getAsInt());
    }

    @Test
    public void aTakenEmailIsSentToTheLogin() throws Exception {
        // Registered beforehand, so the form's attempt hits an address already in use.
        signUp("bob@garsavan.test", "secret1");
        RegisterByEmailActivity register = openRegister();
        type(register, R.id.email_edt, "bob@garsavan.test");
        type(register, R.id.pwd_edt, "other12");
        tap(register.findViewById(R.id.register_btn));
        Dialog taken = waitForDialog();
        assertEquals("该邮箱已被注册，请直接登录或找回密码", message(taken));
        confirm(taken);
        next(LoginActivity.class);
    }
}
