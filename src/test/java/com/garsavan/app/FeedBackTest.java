package com.garsavan.app;

import android.app.Dialog;
import android.view.View;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.user.UserActivity;
import com.garsavan.app.ui.user.feedback.FeedBackActivity;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback: an e-mail and a text reach the server and the thank-you dialog closes the screen; an empty text can't be sent. */
public class FeedBackTest extends AccountHost {

    @Test
    public void feedbackIsSentOnlyWithATextAndThanked() throws Exception {
        MainActivity main = signedIn("ann@garsavan.test", "secret1");
        AtomicInteger received = ServerState.okCount(server, "/feedback");
        tap(main.findViewById(R.id.title_head_iv));
        tap(next(UserActivity.class).findViewById(R.id.feedback_tv));
        FeedBackActivity feedback = next(FeedBackActivity.class);
        View submit = feedback.findViewById(R.id.title_more_btn);
        assertFalse(submit.isEnabled());
        type(feedback, R.id.email_et, "ann@garsavan.test");
        type(feedback, R.id.feedback_et, "   ");
        assertFalse(submit.isEnabled());

        type(feedback, R.id.feedback_et, "The calendar could show weeks.");
        tap(submit);
        Dialog thanks = waitForDialog();
        assertEquals(feedback.getString(R.string.feedback_success_tip), message(thanks));
        assertEquals(1, received.get());
        confirm(thanks);
        assertTrue(feedback.isFinishing());
    }
}
