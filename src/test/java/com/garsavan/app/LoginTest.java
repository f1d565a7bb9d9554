/*
 * Drives the login screen against a freshly signed-up account: each test starts from a new sign-up
 * and a new LoginActivity, with the two text fields looked up once. Tests fill the fields, tap
 * buttons and check where control went: the next started activity, the stored session or the
 * latest toast. Checks that depend on the server's reply wait on a condition first, while local
 * refusals are read at once.
 */
package com.garsavan.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.login.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen: account and password, the account's avatar, its checks and the social sign-ins. */
public class LoginTest extends AppHost {

    private JsonObject ann;
    private LoginActivity login;
    private EditText account;
    private EditText password;

    @Before
    public void openLogin() throws Exception {
        // signUp answers the server's JSON, which is kept so a test can read the new account's id
        // from its tenant object.
        ann = signUp("ann@garsavan.test", "secret1");
        login = open(new Intent(app, LoginActivity.class));
        account = (EditText) login.findViewById(R.id.login_account);
        password = (EditText) login.findViewById(R.id.login_password);
    }

    @Test
    public void accountAndPasswordLogInAndOpenMain() {
        account.setText("ann@garsavan.test");
        password.setText("secret1");
        tap(login.findViewById(R.id.login_btn));
        next(MainActivity.class);
        // The id from the sign-up answer must equal the stored user's id, so the session saved
        // after login belongs to this account.
        assertEquals(ann.getAsJsonObject("tenant").get("id").getAsLong(), AppSettings.getUserInfo().id);
        assertTrue(AppSettings.getBoolean("is_login", false));
    }

    @Test
    public void leavingTheAccountFieldShowsItsAvatar() throws Exception {
        // A picture four times as wide as high, unlike the default head.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        uploadFace(ann, png.toByteArray());
        ImageView head = (ImageView) login.findViewById(R.id.user_head_iv);
        account.requestFocus();
        account.setText("ann@garsavan.test");
        // Focus first goes to the account field and then moves on, so the field loses focus after
        // it already holds the address.
        password.requestFocus();
        waitUntil("the account's avatar", () -> {
            Drawable shown = head.getDrawable();
            if (shown instanceof LayerDrawable) {
                // When the picture comes wrapped in layers, the last layer is drawn on top, and
                // that is the one measured.
                shown = ((LayerDrawable) shown).getDrawable(((LayerDrawable) shown).getNumberOfLayers() - 1);
            }
            // Comparing the width with four times the height, rather than with exactly 40 by 10,
            // holds at any display scaling of the 40x10 picture.
            return shown != null && shown.getIntrinsicWidth() == 4 * shown.getIntrinsicHeight();
        });
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        account.setText("ann@garsavan.test");
        password.setText("wrong12");
        tap(login.findViewById(R.id.login_btn));
        // The toast only follows the server's reply, so the test waits for any toast before
        // comparing its text.
        waitUntil("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyAccountIsRefusedBeforeAsking() {
        tap(login.findViewById(R.id.login_btn));
        // This is read without waiting: with both fields left empty from the setup, the refusal is
        // already shown when tap returns.
        assertEquals("手机号或邮箱不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void qqAndWeiboReportThatSignInIsNotAvailable() {
        tap(login.findViewById(R.id.login_by_qq_btn));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // Clears the first button's toast, so the next assertion can pass only on a toast from the
        // second social button.
        ShadowToast.reset();
        tap(login.findViewById(R.id.login_by_blog_btn));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
