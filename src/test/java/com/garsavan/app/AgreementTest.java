/*
 * Opens the service agreement and privacy pages from both registration screens and from the About
 * screen, checking each page's title and loaded address and that Back closes it. The read helper
 * does one round trip per link, so each test calls it once per link per screen.
 */
package com.garsavan.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.garsavan.app.ui.AgreementActivity;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.login.LoginStartActivity;
import com.garsavan.app.ui.register.email.RegisterByEmailActivity;
import com.garsavan.app.ui.register.mobile.RegisterByMobileActivity;
import com.garsavan.app.ui.setting.AboutActivity;
import com.garsavan.app.ui.setting.SettingActivity;
import com.garsavan.app.ui.user.UserActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service agreement and the privacy terms, from the sign-up screens and from "About". */
public class AgreementTest extends AccountHost {

    /** Taps the link, checks the page's title and address, and comes back. */
    private void read(Activity from, int link, String title, String page) {
        // Opening the link must start the agreement screen; next fails if another activity starts
        // instead.
        tap(from.findViewById(link));
        AgreementActivity agreement = next(AgreementActivity.class);
        assertEquals(title, ((TextView) agreement.findViewById(R.id.title_name_tv)).getText().toString());
        String loaded = shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl();
        // Only the path's end is compared, so the test holds whatever server address the page is
        // loaded from; on failure the message shows the loaded address.
        assertTrue(loaded, loaded.endsWith(page));
        tap(agreement.findViewById(R.id.title_back_btn));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void registerScreensOpenAgreementAndPrivacy() {
        // The register button opens the mobile registration screen, which itself links to the
        // e-mail one; both must show the same two links.
        LoginStartActivity start = open(new Intent(app, LoginStartActivity.class));
        tap(start.findViewById(R.id.register_btn));
        RegisterByMobileActivity byMobile = next(RegisterByMobileActivity.class);
        read(byMobile, R.id.agreement_tv, "服务协议", "/agreement.html");
        read(byMobile, R.id.ralverel_privacy, "隐私条款", "/privacy.html");
        tap(byMobile.findViewById(R.id.register_by_email_btn));
        RegisterByEmailActivity byEmail = next(RegisterByEmailActivity.class);
        read(byEmail, R.id.agreement_tv, "服务协议", "/agreement.html");
        read(byEmail, R.id.ralverel_privacy, "隐私条款", "/privacy.html");
    }

    @Test
    public void aboutOpensAgreementAndPrivacy() throws Exception {
        // About is reached through the head icon, the user page and settings.
        MainActivity main = signedIn("ann@garsavan.test", "secret1");
        tap(main.findViewById(R.id.title_head_iv));
        tap(next(UserActivity.class).findViewById(R.id.settings_tv));
        tap(next(SettingActivity.class).findViewById(R.id.about_ralverel_tv));
        AboutActivity about = next(AboutActivity.class);
        read(about, R.id.agreement_tv, "服务协议", "/agreement.html");
        read(about, R.id.privacy_tv, "隐私条款", "/privacy.html");
    }
}
