/*
 * Signs Ann in and checks that the engine session carries her cube id. It then logs out through
 * the user screen and verifies that the server, the engine and the app settings have all dropped
 * her, and that both earlier screens are closing.
 */
package com.garsavan.app;

import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.login.LoginStartActivity;
import com.garsavan.app.ui.user.UserActivity;

import org.junit.Test;

import cube.service.CubeEngine;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log out from "Mine": the server forgets the token, the engine lets the user go, the app forgets them. */
public class LogoutTest extends AppHost {

    @Test
    public void logOutSignsOutUnregistersAndReturnsToLoginStart() throws Exception {
        MainActivity main = signedIn("ann@garsavan.test", "secret1");
        // Only Ann has signed up, so the first server user is hers.
        ApiServer.User ann = server.users.values().iterator().next();
        assertEquals(ann.cube, CubeEngine.getInstance().getSession().getCubeId());
        tap(main.findViewById(R.id.title_head_iv));
        UserActivity mine = next(UserActivity.class);
        tap(mine.findViewById(R.id.exit_login_btn));
        next(LoginStartActivity.class);
        waitUntil("the sign-out", () -> ann.token == null && AppSettings.getUserInfo() == null);
        assertNull(CubeEngine.getInstance().getSession().getCubeId());
        // The default is true, so this passes only if a false value was actually stored.
        assertFalse(AppSettings.getBoolean("is_login", true));
        assertTrue(main.isFinishing() && mine.isFinishing());
    }
}
