package net.cellcloud.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.cellcloud.talk.dialect.ActionDialect;

import org.json.JSONObject;
import org.junit.Test;

/** Loopback check of the TalkService replacement: one JSON line out, one back. */
public class TalkServiceLoopbackTest {

    @Test(timeout = 30000)
    public void talkSendsOneJsonLineAndRepliesReachDialogue() throws Exception {
        final String cellet = new String("CubeSignaling");
        final CountDownLatch contacted = new CountDownLatch(1);
        final CountDownLatch replied = new CountDownLatch(1);
        final CountDownLatch quitted = new CountDownLatch(1);
        final AtomicReference<String> contactedCellet = new AtomicReference<String>();
        final AtomicReference<String> dialogueCellet = new AtomicReference<String>();
        final AtomicReference<Primitive> reply = new AtomicReference<Primitive>();

        TalkListener listener = new TalkListener() {
            @Override
            public void dialogue(String name, Primitive primitive) {
                dialogueCellet.set(name);
                reply.set(primitive);
                replied.countDown();
            }

            @Override
            public void contacted(String name, String tag) {
                contactedCellet.set(name);
                contacted.countDown();
            }

            @Override
            public void quitted(String name, String tag) {
                quitted.countDown();
            }

            @Override
            public void failed(String name, TalkServiceFailure failure) {
            }
        };

        TalkService service = TalkService.getInstance();
        service.addListener(listener);
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        try {
            assertTrue(service.call(new String[]{cellet},
                    new InetSocketAddress("127.0.0.1", server.getLocalPort()), new TalkCapacity(true, 10, 5000)));
            Socket peer = server.accept();
            peer.setSoTimeout(5000);
            assertTrue(contacted.await(5, TimeUnit.SECONDS));
            assertSame(cellet, contactedCellet.get());
            assertTrue(service.isCalled("CubeSignaling"));

            ActionDialect request = new ActionDialect();
            request.setAction("login");
            request.appendParam("name", "alice");
            assertTrue(service.talk(cellet, request));

            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
            JSONObject line = new JSONObject(in.readLine());
            assertEquals("CubeSignaling", line.getString("cellet"));
            assertEquals("login", line.getString("action"));
            assertEquals("alice", line.getJSONObject("params").getString("name"));

            JSONObject params = new JSONObject().put("token", "12345678")
                    .put("state", new JSONObject().put("code", 200));
            JSONObject answer = new JSONObject().put("cellet", "CubeSignaling")
                    .put("action", "login-ack").put("params", params);
            OutputStream out = peer.getOutputStream();
            out.write((answer.toString() + "\n").getBytes("UTF-8"));
            out.flush();

            assertTrue(replied.await(5, TimeUnit.SECONDS));
            assertSame(cellet, dialogueCellet.get());
            assertTrue(reply.get().isDialectal());
            assertTrue(reply.get().getDialect() instanceof ActionDialect);
            ActionDialect got = (ActionDialect) reply.get().getDialect();
            assertEquals("login-ack", got.getAction());
            assertEquals("12345678", got.getParamAsString("token"));
            assertEquals(200, got.getParamAsJSON("state").getInt("code"));

            service.hangUp(new String[]{cellet});
            assertTrue(quitted.await(5, TimeUnit.SECONDS));
            assertFalse(service.isCalled(cellet));
            peer.close();
        } finally {
            service.removeListener(listener);
            service.hangUp(new String[]{cellet});
            server.close();
        }
    }
}
