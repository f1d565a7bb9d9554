package com.garsavan.app;

import android.content.Intent;

import com.garsavan.app.ui.login.LoginActivity;
import com.garsavan.app.ui.login.LoginStartActivity;

import org.junit.Test;

/** The logged-out landing page: its login button leads to the login screen. */
public class LoginStartTest extends AppHost {

    @Test
    public void loginButtonOpensTheLogin() {
        LoginStartActivity start = open(new Intent(app, LoginStartActivity.class));
        tap(start.findViewById(R.id.login_btn));
        next(LoginActivity.class);
    }
}
