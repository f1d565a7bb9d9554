/*
 * Sends from a group chat while the message engine stays shut, and checks the failure path. The
 * first test listens on the engine through a proxy, checks that a text is shown with the failed
 * mark and reported failed once, then taps the mark to resend and expects a second failure with
 * the same code. The second test sends a local file and waits for its bubble to show the failed
 * mark.
 */
package com.garsavan.app;

import android.os.Environment;
import android.view.View;

import com.garsavan.app.ui.chat.ChatActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.message.MessageListener;

import static org.junit.Assert.assertEquals;

/**
 * Sending from the program's start, where the licence check keeps the engine shut: the message is
 * kept and shown, the engine reports that it failed, the bubble shows it, and resend tries again.
 */
public class ChatSendTest extends ChatHost {

    @Test
    public void aTextThatFailsIsKeptShownAsFailedAndResent() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        createGroup(signUp("bob@garsavan.test", "secret2"), "Hikers", ann);
        List<Integer> failures = new ArrayList<>();
        // The proxy records the CubeError code from the second argument of each onMessageFailed
        // call. It answers equals and hashCode by identity, so the service can match the listener
        // when it is removed, and returns null for every other method.
        MessageListener listener = (MessageListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MessageListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onMessageFailed")) {
                        failures.add(((CubeError) args[1]).code);
                    }
                    return method.getName().equals("equals") ? (Object) (proxy == args[0])
                            : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : null;
                });
        ChatActivity chat = openGroupChat(ann, "Hikers");
        // Added after the chat opens and before sending, so the send's failure is heard.
        CubeEngine.getInstance().getMessageService().addMessageListener(listener);
        try {
            // The text ends with a character outside the Basic Multilingual Plane, written as a
            // surrogate pair.
            send(chat, "see you at 8 \uD83D\uDE00");
            waitUntil("the bubble", () -> shows(chat.findViewById(R.id.chat_message_lv), "see you at 8 \uD83D\uDE00"));
            View failed = bubble(chat, "see you at 8 \uD83D\uDE00").findViewById(R.id.msg_status_iv);
            waitUntil("the failed mark", () -> failed.getVisibility() == View.VISIBLE);
            // The first send failed exactly once.
            assertEquals(1, failures.size());

            // Tapping the failed mark resends the message.
            tap(failed);
            waitUntil("the resend's failure", () -> failures.size() == 2);
            // The resend fails with the same error code as the first send.
            assertEquals(failures.get(0), failures.get(1));

        } finally {
            // The engine is a singleton, so the listener is removed even when an assertion fails.
            CubeEngine.getInstance().getMessageService().removeMessageListener(listener);
        }
    }

    @Test
    public void aFilePickedFromLocalFilesIsKeptAndShownAsFailed() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        createGroup(signUp("bob@garsavan.test", "secret2"), "Hikers", ann);
        // Storage is mounted before the file is written, so the local file list can show it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(com.ralverel.tools.util.StorageUtil.getSdcardPath(), "route.txt");
        Files.write(file.toPath(), "north ridge".getBytes(StandardCharsets.UTF_8));
        ChatActivity chat = openGroupChat(ann, "Hikers");
        sendFile(chat, "route.txt");
        waitUntil("the file's bubble", () -> shows(chat.findViewById(R.id.chat_message_lv), "route.txt"));
        // bubble walks up from the file's name to its message row, where the status mark lives.
        View failed = bubble(chat, "route.txt").findViewById(R.id.msg_status_iv);
        waitUntil("the failed mark", () -> failed.getVisibility() == View.VISIBLE);
    }
}
