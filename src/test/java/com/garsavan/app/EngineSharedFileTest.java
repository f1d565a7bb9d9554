package com.garsavan.app;

import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.manager.FileManager;

import org.json.JSONObject;
import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

/**
 * Behind the licence check, a file of Ann's cloud disk that she shares with Bob reaches him as a
 * file message through the server, with a url that serves the file.
 */
public class EngineSharedFileTest extends MessagingHost {

    @Test
    public void aSharedCloudFileReachesBob() throws Exception {
        annAndBob();
        String base = "http://127.0.0.1:" + httpPort;
        OkHttpClient http = new OkHttpClient();
        FormBody prepare = new FormBody.Builder().add("account", annCube).add("action", "prepareUpload")
                .add("newFiles", "[{\"tmpId\":\"1\",\"fileName\":\"map.txt\"}]").build();
        String sn;
        try (okhttp3.Response answer = http.newCall(new Request.Builder().url(base + "/file/uploader").post(prepare).build()).execute()) {
            sn = new JSONObject(answer.body().string()).getJSONObject("fileIds").getString("1");
        }
        RequestBody part = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("account", annCube)
                .addFormDataPart("fileId", sn)
                .addFormDataPart("file", "map.txt", RequestBody.create(MediaType.parse("text/plain"), "the ridge trail")).build();
        http.newCall(new Request.Builder().url(base + "/file/uploader/part").post(part).build()).execute().close();

        openApp();
        waitUntil("the cloud disk's sync", () -> FileDiskRepository.getInstance().getDao().queryByName("map.txt").size() == 1);
        FileManager.getInstance().shareFile(main, sn, bobCube);
        JSONObject message = bobPulls();
        assertEquals("file", message.getString("type"));
        assertEquals(annCube, message.getJSONObject("from").getString("name"));
        try (okhttp3.Response got = http.newCall(new Request.Builder().url(message.getJSONObject("file").getString("url")).build()).execute()) {
            assertEquals("the ridge trail", got.body().string());
        }
    }
}
