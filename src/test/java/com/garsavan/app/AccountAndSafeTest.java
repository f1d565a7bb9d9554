/*
 * Drives the account and security screens under Robolectric against the test API server: binding a
 * mobile number with the SMS code the server issues, binding an e-mail and resending the mail, and
 * changing the password. Each test reaches AccountAndSafeActivity the way a user would and relies
 * on the AccountHost helpers to type, wait for toasts and dialogs, and hand activity results back.
 * Assertions check both the text on screen and the state stored on the server, so a change that
 * only updates the UI is caught.
 */
package com.garsavan.app;

import android.widget.TextView;

import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.binding.email.BindingEmailActivity;
import com.garsavan.app.ui.binding.email.SendEmailSuccessActivity;
import com.garsavan.app.ui.binding.mobile.BindingMobileActivity;
import com.garsavan.app.ui.login.LoginStartActivity;
import com.garsavan.app.ui.setting.AccountAndSafeActivity;
import com.garsavan.app.ui.setting.SettingActivity;
import com.garsavan.app.ui.setting.updatepwd.UpdatePwdActivity;
import com.garsavan.app.ui.user.UserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicInteger;

import server.ApiServer;
import server.ServerState;

import static org.junit.Assert.assertEquals;

/** Account and security: bind a mobile with an SMS code, bind an e-mail (and resend), change the password. */
public class AccountAndSafeTest extends AccountHost {

    /**
     * Follows the user's path from the main screen's head icon through the user screen and the
     * settings screen.
     */
    private AccountAndSafeActivity openAccountAndSafe(MainActivity main) {
        tap(main.findViewById(R.id.title_head_iv));
        tap(next(UserActivity.class).findViewById(R.id.settings_tv));
        tap(next(SettingActivity.class).findViewById(R.id.account_safe_tv));
        return next(AccountAndSafeActivity.class);
    }

    private static String text(AccountAndSafeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsAMobileWithTheSmsCode() throws Exception {
        signUp("ann@garsavan.test", "secret1");
        AccountAndSafeActivity safe = openAccountAndSafe(loggedIn("ann@garsavan.test", "secret1"));
        // A newly signed-up account shows the not_binding text before any mobile number is bound.
        assertEquals(safe.getString(R.string.not_binding), text(safe, R.id.verify_mobile_tv));
        tap(safe.findViewById(R.id.verify_mobile_layout));
        // The binding screen is started for a result, and that result is later handed back with
        // returnFrom so the safe screen can show the new number.
        ShadowActivity.IntentForResult started = startedForResult(safe, BindingMobileActivity.class.getName());
        BindingMobileActivity binding = open(started.intent);
        type(binding, R.id.mobile_edt, "13812345678");
        tap(binding.findViewById(R.id.get_verif_btn));
        // smsCode waits until the server has issued a code for this number, so the code is typed
        // only after the request from get_verif_btn has been handled.
        type(binding, R.id.verify_code_edt, smsCode("13812345678"));
        tap(binding.findViewById(R.id.title_more_btn));
        waitForToast("绑定手机号成功！");
        // returnFrom asserts that the binding screen is finishing, then passes its result code and
        // intent back to the safe screen.
        returnFrom(binding, safe, started);
        assertEquals("13812345678", text(safe, R.id.verify_mobile_tv));
        // Takes the first stored user and relies on ann being the only account in this test.
        assertEquals("13812345678", server.users.values().iterator().next().mobile);
    }

    @Test
    public void bindsAnEmailAndResendsTheMail() throws Exception {
        // Bob is created directly on the server with the md5 of his password, unlike ann, who
        // signs up through the app.
        ApiServer.User bob = ServerState.mobileAccount(server, "13812345678", md5("secret1"));
        // Counts successful requests to /auth/email so that the first send and the resend can be
        // told apart.
        AtomicInteger mails = ServerState.okCount(server, "/auth/email");
        AccountAndSafeActivity safe = openAccountAndSafe(loggedIn("13812345678", "secret1"));
        assertEquals(safe.getString(R.string.not_binding), text(safe, R.id.verify_email_tv));
        tap(safe.findViewById(R.id.verify_email_layout));
        BindingEmailActivity binding = open(startedForResult(safe, BindingEmailActivity.class.getName()).intent);
        type(binding, R.id.email_edt, "bob@garsavan.test");
        type(binding, R.id.email_psw_edt, "secret1");
        tap(binding.findViewById(R.id.title_more_btn));
        SendEmailSuccessActivity sent = next(SendEmailSuccessActivity.class);
        assertEquals("bob@garsavan.test", ((TextView) sent.findViewById(R.id.email_tv)).getText().toString());
        assertEquals("bob@garsavan.test", bob.email);
        // Exactly one mail at this point: the bind itself sent it.
        assertEquals(1, mails.get());
        // The screen closes as the mail goes out again; the request is on its way before it is gone.
        sent.findViewById(R.id.resend_email_btn).performClick();
        // Polls every 10 ms for up to 10 seconds, because performClick returns before the resent
        // request has been counted.
        for (long deadline = System.currentTimeMillis() + 10000; mails.get() < 2 && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
        }
        assertEquals(2, mails.get());
    }

    @Test
    public void changingThePasswordSignsOutAndTheNewOneLogsIn() throws Exception {
        signUp("ann@garsavan.test", "secret1");
        AccountAndSafeActivity safe = openAccountAndSafe(loggedIn("ann@garsavan.test", "secret1"));
        tap(safe.findViewById(R.id.modify_pwd_tv));
        UpdatePwdActivity update = next(UpdatePwdActivity.class);
        // A wrong old password comes first: the toast appears and the screen stays open, so the
        // same fields are reused for the retry.
        type(update, R.id.old_pwd_edt, "wrong12");
        type(update, R.id.new_pwd1_edt, "newpwd1");
        type(update, R.id.new_pwd2_edt, "newpwd1");
        tap(update.findViewById(R.id.ok_btn));
        waitForToast("密码不正确");

        // Only the old password is typed again, since both new-password fields still hold newpwd1.
        type(update, R.id.old_pwd_edt, "secret1");
        tap(update.findViewById(R.id.ok_btn));
        next(LoginStartActivity.class);
        // The stored user info is polled until it is cleared rather than checked once, so the
        // sign-out can finish after the login screen appears.
        waitUntil("the sign-out", () -> AppSettings.getUserInfo() == null);
        // Signs in straight against the API with the md5 of the new password; a state of 200 shows
        // the change reached the server.
        assertEquals(200, post("/auth/signin", "email", "ann@garsavan.test", "pwd", md5("newpwd1")).get("state").getAsInt());
    }
}
