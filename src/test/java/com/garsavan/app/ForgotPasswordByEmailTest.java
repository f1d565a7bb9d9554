/*
 * Walks from the login screen through the forgot-password choice to the e-mail recovery screen.
 * One account is registered, and the server keeps a count of reset-mail requests. Each test
 * submits an address, then checks the sent dialog or the error toast and how many mails the server
 * took.
 */
package com.garsavan.app;

import android.app.Dialog;
import android.content.Intent;

import com.garsavan.app.ui.forgetpassword.ForgetPwdActivity;
import com.garsavan.app.ui.forgetpassword.email.EmailActivity;
import com.garsavan.app.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import server.ApiServer;
import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Forgot password by e-mail: a registered address gets the reset mail and the dialog; an unknown one a prompt; a refused send a message. */
public class ForgotPasswordByEmailTest extends AccountHost {

    private EmailActivity email;
    private AtomicInteger mails;

    @Before
    public void openEmailRecovery() throws Exception {
        signUp("ann@garsavan.test", "secret1");
        // The counter the assertions read: it must be 1 after a registered address and stay 0
        // after an unknown one.
        mails = ServerState.okCount(server, "/auth/retrievepwd");
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        tap(login.findViewById(R.id.forget_pwd_tv));
        tap(next(ForgetPwdActivity.class).findViewById(R.id.email_layout));
        email = next(EmailActivity.class);
    }

    @Test
    public void registeredAddressGetsTheResetMail() {
        type(email, R.id.email_edt, "ann@garsavan.test");
        tap(email.findViewById(R.id.ok_btn));
        Dialog sent = waitForDialog();
        assertEquals("一封邮件已发送到ann@garsavan.test,请登录邮箱完成密码重置。", message(sent));
        assertEquals(1, mails.get());
        confirm(sent);
        // Confirming the sent dialog closes the recovery screen.
        assertTrue(email.isFinishing());
    }

    @Test
    public void failedResetMailIsNotReportedAsSent() {
        // The reset route answers 500 here, so the screen must show the failure toast and never
        // the sent dialog.
        server.route("/auth/retrievepwd", r -> ApiServer.answer(500, null));
        type(email, R.id.email_edt, "ann@garsavan.test");
        tap(email.findViewById(R.id.ok_btn));
        waitForToast("发送重置密码邮件失败");
        assertNull("no \"mail sent\" dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownAddressIsAskedAgain() {
        type(email, R.id.email_edt, "nobody@garsavan.test");
        tap(email.findViewById(R.id.ok_btn));
        waitForToast("请输入注册或绑定邮箱");
        assertEquals(0, mails.get());
    }
}
