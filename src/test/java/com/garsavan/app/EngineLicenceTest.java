package com.garsavan.app;

import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.user.UserActivity;

import net.cellcloud.talk.TalkService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cube.core.CubeSettings;
import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.DeviceInfo;
import cube.service.RegistrationListener;
import cube.service.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The engine starts with the app; the login registers the user with it, which meets the licence
 * check: the refusing licence server keeps it shut, and the app goes on for what needs no engine.
 */
public class EngineLicenceTest extends AppHost {

    @Test
    public void registrationIsRefusedAndTheAppGoesOn() throws Exception {
        List<Integer> failures = new ArrayList<>();
        RegistrationListener listener = new RegistrationListener() {
            public void onRegistrationProgress(Session session) { }
            public void onRegistrationSucceed(Session session) { }
            public void onRegistrationCleared(Session session) { }
            public void onRegistrationFailed(Session session, CubeError error) { failures.add(error.code); }
            public void onDeviceOnline(Session session, DeviceInfo self, List<DeviceInfo> others) { }
            public void onDeviceOffline(Session session, DeviceInfo self, List<DeviceInfo> others) { }
        };
        CubeEngine.getInstance().addRegistrationListener(listener);
        try {
            MainActivity main = signedIn("ann@garsavan.test", "secret1");
            assertTrue(CubeEngine.getInstance().isStarted());
            assertEquals(server.users.values().iterator().next().cube, CubeEngine.getInstance().getSession().getCubeId());
            waitUntil("the licence server's answer", () -> CubeSettings.getLicenseUpdateTime() > 0);
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
            assertEquals(Collections.singletonList(CubeErrorCode.RegisterTimeout.getCode()), failures);
            assertFalse(TalkService.getInstance().isCalled("CubeSignaling"));
            tap(main.findViewById(R.id.title_head_iv));
            UserActivity mine = next(UserActivity.class);
            assertEquals(server.users.values().iterator().next().cube, ((TextView) mine.findViewById(R.id.m_code_tv)).getText().toString());
        } finally {
            CubeEngine.getInstance().removeRegistrationListener(listener);
        }
    }
}
