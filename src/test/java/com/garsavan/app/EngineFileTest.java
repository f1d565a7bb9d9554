package com.garsavan.app;

import android.os.Environment;
import android.view.View;

import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.repository.MessageRepository;
import com.garsavan.app.ui.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;

/**
 * Behind the licence check, a file Ann sends from the chat is uploaded; Bob is told of it once
 * the file is there, and fetches it by the url his message carries; Ann's bubble shows it sent.
 */
public class EngineFileTest extends MessagingHost {

    @Test
    public void aSentFileReachesBobWithItsUrl() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(com.ralverel.tools.util.StorageUtil.getSdcardPath(), "route.txt");
        Files.write(file.toPath(), "north ridge".getBytes(StandardCharsets.UTF_8));
        annAndBob();
        ChatActivity chat = openBobsChat();
        sendFile(chat, "route.txt");

        JSONObject message = bobPulls();
        assertEquals("file", message.getString("type"));
        assertEquals("route.txt", message.getJSONObject("file").getString("name"));
        try (okhttp3.Response got = new OkHttpClient().newCall(new Request.Builder()
                .url(message.getJSONObject("file").getString("url")).build()).execute()) {
            assertEquals("north ridge", got.body().string());
        }
        long sn = message.getLong("sn");
        waitUntil("Ann's file sent", () -> MessageRepository.getInstance().queryMessageBySn(sn).toBlocking().first()
                .getMessageStatus() == SXMessageStatus.Success.getStatus());
        View status = bubble(chat, "route.txt").findViewById(R.id.msg_status_iv);
        assertEquals(View.GONE, status.getVisibility());
    }
}
