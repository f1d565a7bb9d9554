package com.garsavan.app;

import com.garsavan.app.data.repository.FileDiskRepository;

import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.ApiServer;

import cube.service.CubeEngine;
import cube.service.RegistrationState;

import static org.junit.Assert.assertEquals;

/**
 * Behind the licence check, the app's own sign-in registers the user with the engine's servers'
 * replacement; the app hears it: CoreService syncs the user's cloud disk into the local table.
 */
public class EngineRegistrationTest extends EngineHost {

    @Test
    public void registrationCompletesAndTheAppSyncsTheCloudDisk() throws Exception {
        licencePassed();
        ApiServer.User ann = server.users.get(signUp("ann@garsavan.test", "secret1").getAsJsonObject("tenant").get("id").getAsLong());
        FormBody mkdir = new FormBody.Builder().add("account", ann.cube).add("parentSN", "").add("name", "Reports").build();
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + httpPort + "/file/mkdir").post(mkdir).build()).execute().close();

        rememberSession(post("/auth/signin", "email", "ann@garsavan.test", "pwd", md5("secret1")).getAsJsonObject("data"));
        launch();
        next(com.garsavan.app.ui.MainActivity.class);
        waitUntil("the registration", () -> CubeEngine.getInstance().getSession().getRegistrationState() == RegistrationState.RegistrationSucceed);
        assertEquals(1, cubeTalk.sessions(ann.cube).size());
        waitUntil("the cloud disk's sync", () -> FileDiskRepository.getInstance().getDao().queryByName("Reports").size() == 1);
    }
}
