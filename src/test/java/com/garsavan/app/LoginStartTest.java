package com.garsavan.app;

import android.content.Intent;

import com.garsavan.app.ui.conference.quickconference.QuickConferenceActivity;
import com.garsavan.app.ui.login.LoginActivity;
import com.garsavan.app.ui.login.LoginStartActivity;
import com.garsavan.app.ui.register.mobile.RegisterByMobileActivity;

import org.junit.Test;

/** The logged-out landing page leads to the login, the sign-up and the guest join. */
public class LoginStartTest extends AppHost {

    @Test
    public void reachesLoginRegisterAndQuickConference() {
        LoginStartActivity start = open(new Intent(app, LoginStartActivity.class));
        tap(start.findViewById(R.id.login_btn));
        next(LoginActivity.class);
        back();
        tap(start.findViewById(R.id.register_btn));
        next(RegisterByMobileActivity.class);
        back();
        tap(start.findViewById(R.id.join_conference_btn));
        next(QuickConferenceActivity.class);
    }
}
