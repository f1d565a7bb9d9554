package com.garsavan.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The steps the account, profile and settings tests share: typing, SMS codes, dialogs, toasts and activity results. */
public abstract class AccountHost extends AppHost {

    /** Types into a field as a user does, replacing what it held. */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Waits for the SMS code the server sends to the mobile, as its owner reads it. */
    protected String smsCode(String mobile) {
        waitUntil("the SMS code for " + mobile, () -> ServerState.smsCode(server, mobile) != null);
        return ServerState.smsCode(server, mobile);
    }

    /** Waits until a toast shows the text. */
    protected void waitForToast(String text) {
        waitUntil("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a dialog that is shown; answers it. */
    protected Dialog waitForDialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The message an alert dialog shows. */
    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the dialog's positive button. */
    protected void confirm(Dialog dialog) {
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        tap(button);
    }

    /** Takes the intent the activity started for a result, checking its action or component. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity activity, String actionOrClass) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(actionOrClass, intent.getAction() != null ? intent.getAction() : intent.getComponent().getClassName());
        // The app's own record of the start is consumed as well.
        shadowOf(app()).getNextStartedActivity();
        return started;
    }

    /** Hands a result back to the activity that asked for it, then lets the app run. */
    protected void answer(Activity activity, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        settle();
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
