package com.garsavan.app;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.garsavan.app.manager.ConferenceFloatManager;

import cube.core.CubeEngineImpl;
import cube.core.CubeSettings;
import cube.core.License2;
import cube.service.CubeEngine;
import cubeserver.CubeHttpServer;
import cubeserver.CubeTalkServer;
import cubeserver.SipServer;
import net.cellcloud.talk.TalkService;

/**
 * The tries behind the licence check, in test code alone: the engine's servers' replacement
 * (stubs/cubeserver) runs on loopback, and {@link #licencePassed()} puts the engine where a passed
 * licence check leaves it, in memory, its server settings naming the replacement. Nothing is
 * written to disk or served, and the app's own code then registers against the replacement.
 */
public abstract class EngineHost extends AppHost {

    protected CubeHttpServer cubeHttp;
    protected CubeTalkServer cubeTalk;
    protected SipServer sip;
    protected int httpPort, talkPort;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    @Before
    public void startCubeServers() throws Exception {
        cubeHttp = new CubeHttpServer();
        httpPort = cubeHttp.start(0);
        cubeTalk = new CubeTalkServer(cubeHttp);
        talkPort = cubeTalk.start(0);
        // One backend: the REST side tells the engine's side of its groups and conferences.
        server.engine = cubeTalk;
        // The engine calls SIP at the conference's host on the fixed port 5060.
        sip = new SipServer(cubeTalk);
        sip.start(5060);
    }

    @After
    public void stopCubeServers() throws Exception {
        // The screens close while the engine still runs (a conference screen leaves its engine on close).
        finishActivities();
        for (Client client : clients) {
            client.socket.close();
        }
        // A new process holds no conference left in the background, nor its float window.
        ConferenceFloatManager.getInstance().dismiss();
        ConferenceFloatManager.setSavedConference(null);
        // A new process's engine holds no licence, no connection and no recent registration.
        CubeEngine.getInstance().shutdown();
        licence().set(CubeEngine.getInstance(), new License2());
        Field last = CubeEngineImpl.class.getDeclaredField("lastRegisterTime");
        last.setAccessible(true);
        last.set(CubeEngine.getInstance(), 0L);
        TalkService.getInstance().stop();
        sip.stop();
        cubeTalk.stop();
        cubeHttp.stop();
        settle();
    }

    private static Field licence() throws NoSuchFieldException {
        Field field = CubeEngineImpl.class.getDeclaredField("licenseInfo");
        field.setAccessible(true);
        return field;
    }

    /** The licence as a passed check leaves it in the engine's memory, naming the replacement. */
    protected void licencePassed() throws Exception {
        long now = System.currentTimeMillis();
        JSONObject server = new JSONObject().put("host", "127.0.0.1").put("port", talkPort).put("uploadPort", httpPort);
        JSONObject text = new JSONObject().put("cubeServer", server)
                .put("cubeHttpServer", new JSONObject().put("host", "127.0.0.1").put("port", httpPort))
                .put("iceServers", new org.json.JSONArray().put(new JSONObject().put("host", "127.0.0.1").put("port", talkPort)))
                .put("conference", new JSONObject().put("url", "http://127.0.0.1:" + httpPort + "/conference/capture"))
                .put("version", "1").put("appkey", "garsavan").put("appid", "garsavan")
                .put("updateTime", now).put("beginDate", now - 86400000L).put("endDate", now + 86400000L);
        License2 licence = (License2) licence().get(CubeEngine.getInstance());
        Method parse = License2.class.getDeclaredMethod("parse", String.class);
        parse.setAccessible(true);
        parse.invoke(licence, text.toString());
        CubeSettings.init(app);
        CubeSettings.setLicenseUpdateTime(now);
        if (CubeEngine.getInstance().isStarted()) {
            ((CubeEngineImpl) CubeEngine.getInstance()).applyLicenseToNucleus();
        }
    }

    /** Another user's client of the replacement, logged in as the cube id. */
    protected Client client(String cube) throws Exception {
        Client client = new Client(new Socket(InetAddress.getLoopbackAddress(), talkPort));
        clients.add(client);
        client.send("CubeSignaling", "login", new JSONObject().put("data", new JSONObject().put("name", cube)
                .put("password", "").put("device", new JSONObject().put("name", "Test").put("deviceId", "test-" + cube))));
        waitUntil("the second user's login", () -> client.received("login-ack") != null);
        return client;
    }

    /** The floating window of that kind the app has put on the screen, or null. */
    protected View floating(Class<? extends View> kind) {
        View found = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            found = kind.isInstance(view) ? view : found;
        }
        return found;
    }

    /** Touches a floating window where it stands, as a tap: down and up at one point. */
    protected void touch(View window) {
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
    }

    /** A client that speaks the talk protocol's JSON lines and keeps every line it receives. */
    protected static class Client {
        final Socket socket;
        private final OutputStream out;
        public final List<JSONObject> lines = new CopyOnWriteArrayList<>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(new JSONObject(line));
                    }
                } catch (IOException | JSONException e) {
                    // The connection ended.
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        public void send(String cellet, String action, JSONObject params) throws Exception {
            out.write((new JSONObject().put("cellet", cellet).put("action", action).put("params", params) + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** The params of the last line received with the action, or null. */
        public JSONObject received(String action) {
            JSONObject found = null;
            for (JSONObject line : lines) {
                if (action.equals(line.optString("action"))) {
                    found = line.optJSONObject("params");
                }
            }
            return found;
        }
    }
}
