package com.garsavan.app;

import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.google.gson.JsonObject;

import static org.junit.Assert.assertEquals;

/** What the conference tests share: conferences arranged by another client, and screen results. */
public abstract class ConferenceHost extends AppHost {

    protected JsonObject ann, bob;
    protected MainActivity main;

    /** Bob and Ann have accounts; Ann has signed in and is at the main screen. */
    protected void annSignedIn() throws Exception {
        bob = signUp("bob@garsavan.test", "secret2");
        ann = signUp("ann@garsavan.test", "secret1");
        rememberSession(ann);
        launch();
        main = next(MainActivity.class);
    }

    /** Opens the conference's detail from the main screen, once its number shows. */
    protected ConferenceDetailActivity detail(JsonObject conference) {
        ConferenceDetailActivity.start(main, conference.get("conferenceId").getAsLong(), 1);
        ConferenceDetailActivity detail = next(ConferenceDetailActivity.class);
        TextView number = (TextView) detail.findViewById(R.id.conference_number_tv);
        waitUntil("the conference's detail", () -> number.getText().length() > 0);
        return detail;
    }

    /** The founder arranges a conference on the server, as another device would; answers it. */
    protected JsonObject arrange(JsonObject founder, String subject, String password, long start, String attachments,
                                 long... others) throws Exception {
        StringBuilder members = new StringBuilder("[" + founder.getAsJsonObject("tenant").get("id").getAsLong());
        for (long id : others) {
            members.append(',').append(id);
        }
        JsonObject answer = post("/v2/conference/create", "token", founder.get("token").getAsString(), "subject", subject,
                "password", password, "startTime", String.valueOf(start), "howLong", "60", "members", members + "]",
                "attachments", attachments);
        assertEquals(200, answer.get("state").getAsInt());
        return answer.getAsJsonObject("data");
    }

    protected static long id(JsonObject signedIn) {
        return signedIn.getAsJsonObject("tenant").get("id").getAsLong();
    }
}
