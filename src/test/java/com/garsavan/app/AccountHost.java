package com.garsavan.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.login.LoginActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cube.core.MessageServiceImpl;
import cube.service.CubeEngine;
import cube.service.message.MessageListener;
import cube.service.message.Receiver;
import cube.service.message.Sender;
import cube.service.message.TextMessage;
import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /** Waits for a dialog that is shown, other than the loading one; answers it. */
    protected Dialog waitForDialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof com.garsavan.app.widget.CustomLoadingDialog));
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

    /** Logs in from the login screen as the user does; answers the main screen. */
    protected MainActivity loggedIn(String account, String password) {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        type(login, R.id.login_account, account);
        type(login, R.id.login_password, password);
        tap(login.findViewById(R.id.login_btn));
        return next(MainActivity.class);
    }

    /** Waits until the activity starts another for a result, checks its action or class, and takes it. */
    protected ShadowActivity.IntentForResult startedForResult(Activity caller, String actionOrClass) {
        waitUntil("a start for a result", () -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(actionOrClass, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        // The application's record of the same start is taken as well.
        shadowOf(app).getNextStartedActivity();
        return started;
    }

    /** Hands a result back to the activity that asked for it, then lets the app run. */
    protected void answer(Activity caller, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(caller).receiveResult(started.intent, resultCode, data);
        settle();
    }

    /** Hands the result the finished activity set back to the activity that started it. */
    protected void returnFrom(Activity callee, Activity caller, ShadowActivity.IntentForResult started) {
        assertTrue(callee.isFinishing());
        answer(caller, started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** A text message the engine hands to the app, from the named sender to the receiver's cube. */
    protected void receive(String fromCube, String fromName, String toCube, String text) {
        TextMessage message = new TextMessage(text, new Receiver(toCube), new Sender(fromCube, fromName), System.nanoTime());
        message.setSendTimestamp(System.currentTimeMillis());
        for (MessageListener listener : ((MessageServiceImpl) CubeEngine.getInstance().getMessageService()).getListeners()) {
            listener.onReceived(message);
        }
        settle();
    }

    /** The first view of the type under the given one. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
