/*
 * Simulates Bob's engine by hand: it pushes a file message to Ann's cube over the talk connection,
 * waits for the push's ack, and then posts the file as multipart form data to the server's message
 * upload url. Ann's open chat then has to show the bubble with its not-downloaded label, and a tap
 * on the file must bring it to the received label.
 */
package com.garsavan.app;

import android.os.Environment;
import android.view.View;

import com.garsavan.app.ui.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Behind the licence check, a file Bob sends reaches Ann once its upload is done: the bubble
 * shows it not downloaded, and a tap fetches it through the server until it shows received.
 */
public class EngineFileReceiveTest extends MessagingHost {

    @Test
    public void aFileFromBobIsDownloadedOnTap() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        annAndBob();
        ChatActivity chat = openBobsChat();
        View messages = chat.findViewById(R.id.chat_message_lv);
        // The size sent in the push is this array's length, so it matches what is uploaded.
        byte[] content = "north ridge".getBytes("UTF-8");
        // Bob's engine pushes the message, then uploads its file.
        bobClient.send("CubeMessaging", "push", new JSONObject().put("data", new JSONObject().put("type", "file")
                .put("sn", System.currentTimeMillis()).put("from", new JSONObject().put("name", bobCube))
                .put("to", new JSONObject().put("name", annCube)).put("time", new JSONObject().put("send", System.currentTimeMillis()))
                .put("file", new JSONObject().put("name", "plan.txt").put("size", content.length).put("modified", 1L))));
        // The upload waits for the push's ack, which keeps the order the class describes: message
        // first, then file.
        waitUntil("Bob's push answered", () -> bobClient.received("push-ack") != null);
        RequestBody upload = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("tracker", bobCube + "," + annCube).addFormDataPart("type", "file")
                .addFormDataPart("name", "plan.txt")
                .addFormDataPart("file", "plan.txt", RequestBody.create(MediaType.parse("application/octet-stream"), content)).build();
        // The upload goes straight to the local server's HTTP port; the response is closed without
        // being read.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + httpPort + "/message/upload/").post(upload).build()).execute().close();

        // Both the file's name and the not-downloaded label must show before the tap.
        waitUntil("the file's bubble", () -> shows(messages, "plan.txt") && shows(messages, "未下载"));
        tap(bubble(chat, "plan.txt").findViewById(R.id.file_container_layout));
        waitUntil("the file received", () -> shows(messages, "已接收"));
    }
}
