package com.garsavan.app;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.scan.login.ScanConfirmLoginActivity;
import com.garsavan.app.ui.scan.scan.ScanActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.ScanRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan from the main screen's "+": what the camera's QR code says decides where the app goes. */
public class ScanTest extends AppHost {

    private static final int WIDTH = 400, HEIGHT = 300;

    private MainActivity main;
    private ScanActivity scan;

    @Before
    public void openScan() throws Exception {
        main = signedIn("ann@garsavan.test", "secret1");
        tap(main.findViewById(R.id.title_more_btn));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.scan_tv));
        scan = next(ScanActivity.class);
        // The preview surface appears; the screen opens the camera on it and starts decoding.
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        settle();
    }

    @Test
    public void loginCodeConfirmedSignsTheUserInOnThePc() {
        String key = ScanRoutes.of(server).issueQrKey();
        see("{\"qrKey\":\"" + key + "\"}");
        ScanConfirmLoginActivity confirm = next(ScanConfirmLoginActivity.class);
        tap(confirm.findViewById(R.id.btn_scan_confirm_login));
        waitUntil("the confirmation", confirm::isFinishing);
        assertEquals(AppSettings.getUserInfo().id, ScanRoutes.of(server).signedInBy(key));
        assertTrue(AppSettings.getBoolean("is_login_on_pc", false));
    }

    @Test
    public void loginCodeCancelledSignsNobodyIn() {
        String key = ScanRoutes.of(server).issueQrKey();
        see("{\"qrKey\":\"" + key + "\"}");
        ScanConfirmLoginActivity confirm = next(ScanConfirmLoginActivity.class);
        tap(confirm.findViewById(R.id.btn_scan_cancel_login));
        waitUntil("the cancellation", confirm::isFinishing);
        assertEquals(0, ScanRoutes.of(server).signedInBy(key));
        assertFalse(AppSettings.getBoolean("is_login_on_pc", false));
    }

    @Test
    public void unknownLoginCodeSaysItExpired() {
        see("{\"qrKey\":\"gone\"}");
        waitUntil("the server's answer", () -> "二维码已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.isFinishing());
    }

    @Test
    public void userCodeOpensTheUsersDetail() throws Exception {
        long bob = signUp("bob@garsavan.test", "secret2").getAsJsonObject("tenant").get("id").getAsLong();
        see("tenantinfo?id=" + bob + "&device=android");
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        assertEquals(bob, detail.getIntent().getBundleExtra("data").getLong("user_id"));
    }

    @Test
    public void webAddressOpensTheBrowser() {
        see("https://garsavan.test/welcome");
        waitUntil("the browser", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://garsavan.test/welcome"), browser.getData());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void otherTextIsShown() {
        see("hello there");
        waitUntil("the text", () -> "result:hello there".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The camera's next preview frame (NV21, the code black on white) shows a QR code of the text. */
    private void see(String text) {
        try {
            Field field = CameraManager.class.getDeclaredField("camera");
            field.setAccessible(true);
            Camera camera = (Camera) field.get(CameraManager.getInstance());
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(WIDTH, HEIGHT);
            camera.setParameters(parameters);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
            byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    frame[y * WIDTH + x] = (byte) (code.get(x, y) ? 0 : 255);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
