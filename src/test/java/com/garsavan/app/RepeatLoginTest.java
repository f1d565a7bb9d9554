/*
 * Signs Ann in, opens and leaves the user screen, then signs her in again straight through the
 * server so this device's token goes stale. Opening her own detail screen must then raise the
 * alert. The test checks that the alert is not owned by the screen she already left, that it
 * carries the other-device message, and that confirming it opens the login start screen and clears
 * both the stored user and the Cube session id.
 */
package com.garsavan.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.login.LoginStartActivity;
import com.garsavan.app.ui.user.UserActivity;
import com.garsavan.app.ui.user.myselfdetail.MySelfDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cube.service.CubeEngine;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An answer with state 307 (signed in elsewhere) shows the "logged in on another device" dialog, which signs out. */
public class RepeatLoginTest extends AppHost {

    @Test
    public void staleTokenShowsTheDialogAndSignsOut() throws Exception {
        MainActivity main = signedIn("ann@garsavan.test", "secret1");
        // A screen the user opened and left again hears no more of the app.
        tap(main.findViewById(R.id.title_head_iv));
        // Kept only so the dialog loop below can prove that no dialog belongs to this
        // already-closed screen.
        UserActivity left = next(UserActivity.class);
        back();
        // Signed in on another device: the server no longer takes this device's token.
        post("/auth/signin", "email", "ann@garsavan.test", "pwd", md5("secret1"));
        tap(main.findViewById(R.id.title_head_iv));
        UserActivity mine = next(UserActivity.class);
        tap(mine.findViewById(R.id.mine_rlayout));
        // The dialog is awaited only after this screen opens, so its requests are the ones
        // expected to meet the stale token.
        next(MySelfDetailActivity.class);
        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            Context owner = shown.getContext();
            // A dialog's context can be a wrapper around its activity, so base contexts are
            // unwrapped until an Activity is reached; a context that is neither an Activity nor a
            // ContextWrapper would fail the cast with a ClassCastException.
            while (!(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            assertNotSame("a dialog on the screen left", left, owner);
        }
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("另外一台设备上登录"));
        tap(dialog.getButton(Dialog.BUTTON_POSITIVE));
        next(LoginStartActivity.class);
        // The sign-out is polled rather than asserted at once, because it may finish after the
        // login screen is already showing.
        waitUntil("the sign-out", () -> AppSettings.getUserInfo() == null);
        assertNull(CubeEngine.getInstance().getSession().getCubeId());
    }
}
