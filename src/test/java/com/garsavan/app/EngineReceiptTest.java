package com.garsavan.app;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.CubeCallback;
import cube.service.message.MessageEntity;

import static org.junit.Assert.assertEquals;

/**
 * Behind the licence check, Bob's receipt for Ann's text goes through the server and Ann's engine
 * marks her text receipted; a receipt for a message Bob sent himself is refused.
 */
public class EngineReceiptTest extends MessagingHost {

    @Test
    public void theReceiverReceiptsTheText() throws Exception {
        annAndBob();
        send(openBobsChat(), "read me");
        long sn = bobPulls().getLong("sn");

        bobClient.send("CubeMessaging", "receipt", new JSONObject().put("data", new JSONObject().put("sn", sn)));
        waitUntil("Bob's receipt answered", () -> bobClient.received("receipt-ack") != null);
        assertEquals(200, bobClient.received("receipt-ack").getJSONObject("state").getInt("code"));
        waitUntil("Ann's text receipted", () -> receipted(sn));

        long his = textFromBob(annCube, "mine");
        waitUntil("Bob's push answered", () -> bobClient.received("push-ack") != null);
        bobClient.lines.clear();
        bobClient.send("CubeMessaging", "receipt", new JSONObject().put("data", new JSONObject().put("sn", his)));
        waitUntil("the refusal", () -> bobClient.received("receipt-ack") != null);
        assertEquals(403, bobClient.received("receipt-ack").getJSONObject("state").getInt("code"));
    }

    private boolean receipted(long sn) {
        AtomicBoolean receipted = new AtomicBoolean();
        CubeEngine.getInstance().getMessageService().queryMessage(sn, new CubeCallback<MessageEntity>() {
            @Override
            public void onSucceed(MessageEntity message) {
                receipted.set(message.isReceipted());
            }

            @Override
            public void onFailed(CubeError error) {
            }
        });
        return receipted.get();
    }
}
