/*
 * Ann opens the chat details for Bob and goes on to the report screen. A submit with no reason
 * must only show the toast. A submit with two reasons and a note must bring up the result dialog,
 * and its confirm button must finish the screen. A complaint about an id no user has must leave
 * the screen open and show a failure toast instead.
 */
package com.garsavan.app;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.ui.chat.detail.ChatDetailActivity;
import com.garsavan.app.ui.user.freinddetail.report.ReportActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Reporting a user from the chat's details: at least one reason, then the complaint and its dialog. */
public class ReportTest extends SocialHost {

    @Test
    public void aReasonIsNeededThenTheComplaintGoes() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        JsonObject bob = user("bob@garsavan.test", "Bob");
        // The chat detail is started with Bob's numeric id and his Cube id, so the report concerns
        // a real second user.
        ChatDetailActivity.start(signedIn(ann), id(bob), cube(bob));
        ChatDetailActivity chat = next(ChatDetailActivity.class);
        tap(chat.findViewById(R.id.report_layout));
        ReportActivity report = next(ReportActivity.class);

        tap(report.findViewById(R.id.title_more_btn));
        assertEquals("请至少选择一个举报原因", ShadowToast.getTextOfLatestToast());
        // A null latest dialog shows that the empty submit produced the toast and nothing else.
        assertNull(ShadowDialog.getLatestDialog());

        // Picking two reasons and then typing a note checks that several selections and free text
        // are sent together.
        tap(report.findViewById(R.id.ads_layout));
        tap(report.findViewById(R.id.cheat_layout));
        ((EditText) report.findViewById(R.id.text_edt)).setText("spam links");
        tap(report.findViewById(R.id.title_more_btn));
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("举报已提交，我们会尽快处理", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        tap(done.getButton(DialogInterface.BUTTON_POSITIVE));
        // isFinishing turns true once the activity has called finish(), so the confirm button must
        // close the report screen.
        assertTrue(report.isFinishing());
    }

    @Test
    public void aComplaintTheServerRefusesIsReported() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        // 999999 serves both as the numeric id and as the Cube id, and no user created in this
        // test has it; the test expects the server to refuse the complaint.
        ChatDetailActivity.start(signedIn(ann), 999999, "999999");
        tap(next(ChatDetailActivity.class).findViewById(R.id.report_layout));
        ReportActivity report = next(ReportActivity.class);
        tap(report.findViewById(R.id.rumor_layout));
        tap(report.findViewById(R.id.title_more_btn));
        waitUntil("the answer", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused complaint the report screen must still be open.
        assertFalse(report.isFinishing());
    }
}
