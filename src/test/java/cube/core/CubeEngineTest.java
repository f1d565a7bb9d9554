package cube.core;

import android.app.Application;

import net.cellcloud.talk.TalkService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.DeviceInfo;
import cube.service.RegistrationListener;
import cube.service.Session;
import licenseserver.RefusingLicenseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CubeEngineTest {

    private final RefusingLicenseServer licenseServer = new RefusingLicenseServer();

    @After
    public void tearDown() {
        CubeEngine.getInstance().shutdown();
        licenseServer.stop();
        System.clearProperty("cube.license.server");
    }

    @Test
    public void engineStartsUnderRobolectric() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(CubeEngine.getInstance().startup(app));
        ShadowLooper.idleMainLooper();
        assertTrue(CubeEngine.getInstance().isStarted());
        assertTrue(CubeEngine.getInstance().getCallService() != null);
    }

    @Test
    public void registerWithoutLicenceIsRefusedAndTimesOutWithoutConnecting() throws Exception {
        int port = licenseServer.start(0);
        System.setProperty("cube.license.server", "http://127.0.0.1:" + port);
        CubeEngine engine = CubeEngine.getInstance();
        assertTrue(engine.startup(RuntimeEnvironment.getApplication()));
        ShadowLooper.idleMainLooper();
        final List<CubeError> failures = new ArrayList<>();
        engine.addRegistrationListener(new RegistrationListener() {
            public void onRegistrationProgress(Session session) { }
            public void onRegistrationSucceed(Session session) { }
            public void onRegistrationCleared(Session session) { }
            public void onRegistrationFailed(Session session, CubeError error) { failures.add(error); }
            public void onDeviceOnline(Session session, DeviceInfo self, List<DeviceInfo> others) { }
            public void onDeviceOffline(Session session, DeviceInfo self, List<DeviceInfo> others) { }
        });
        assertTrue(engine.register("10001", "secret", "Alice"));
        // The engine asks the licence server; the stand-in's refusal is answered with HTTP 200,
        // which stamps the update time but loads no licence.
        long deadline = System.currentTimeMillis() + 10000;
        while (CubeSettings.getLicenseUpdateTime() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("licence server was asked", CubeSettings.getLicenseUpdateTime() > 0);
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals(1, failures.size());
        assertEquals(CubeErrorCode.RegisterTimeout.getCode(), failures.get(0).code);
        assertFalse(TalkService.getInstance().isCalled("CubeSignaling"));
    }
}
