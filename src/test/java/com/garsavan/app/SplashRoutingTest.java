package com.garsavan.app;

import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.introduction.IntroductionActivity;
import com.garsavan.app.ui.login.LoginStartActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Where the launcher's splash leads once CoreService has started the engine. */
public class SplashRoutingTest extends AppHost {

    @Test
    public void firstLaunchShowsTheGuideOnce() {
        launch();
        next(IntroductionActivity.class);
        assertFalse(AppSettings.getBoolean("is_show_guide", true));
    }

    @Test
    public void noSavedUserGoesToLoginStart() {
        AppSettings.putBoolean("is_show_guide", false);
        launch();
        next(LoginStartActivity.class);
    }

    @Test
    public void savedUserAutoLogsInWithItsToken() throws Exception {
        JsonObject data = signUp("ann@garsavan.test", "secret1");
        // Renamed from another device since: the auto-login's answer carries the new name.
        post("/tenant/update", "token", data.get("token").getAsString(), "id", data.getAsJsonObject("tenant").get("id").getAsString(), "name", "Ann Lee");
        rememberSession(data);
        launch();
        next(MainActivity.class);
        assertEquals("Ann Lee", AppSettings.getUserInfo().name);
        assertEquals(data.get("token").getAsString(), AppSettings.getUserInfo().token);
    }

    @Test
    public void failedAutoLoginGoesToLoginStart() throws Exception {
        JsonObject data = signUp("ann@garsavan.test", "secret1");
        rememberSession(data);
        // Signed in on another device since: the kept token is no longer valid.
        post("/auth/signin", "email", "ann@garsavan.test", "pwd", md5("secret1"));
        launch();
        next(LoginStartActivity.class);
        assertFalse(AppSettings.getBoolean("is_login", true));
    }
}
