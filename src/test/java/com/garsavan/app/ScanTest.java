/*
 * Each test signs Ann in, opens the scanner from the main screen's "+" menu, and calls the preview
 * surface's callbacks so the scanner starts. The test then feeds camera frames that show a QR code
 * of a chosen text through see(), and checks where the app goes: the PC login confirmation, a
 * user's detail, the group prompt, the browser, or a toast. The login-code tests get keys from
 * ScanRoutes and ask it who signed in with each key. see() uses reflection to reach the
 * CameraManager singleton's camera, the shadow camera's preview callback and the CaptureHandler's
 * previewing flag.
 */
package com.garsavan.app;

import android.Manifest;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.garsavan.app.zxing.decoding.CaptureHandler;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.ApiServer;
import server.ScanRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan from the main screen's "+": what the camera's QR code says decides where the app goes. */
public class ScanTest extends AppHost {

    /**
     * The preview size in pixels that see() sets on the camera and draws into; HEIGHT is the
     * shorter side, so it limits how far the code can be scaled.
     */
    private static final int WIDTH = 400, HEIGHT = 300;

    private MainActivity main;
    private ScanActivity scan;

    @Before
    public void openScan() throws Exception {
        main = signedIn("ann@garsavan.test", "secret1");
        scan = fromPlus(main, R.id.tab_btn1, R.id.scan_tv, ScanActivity.class);
        // The preview surface appears; the screen opens the camera on it and starts decoding.
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        // The fake holder has nothing of its own to report, so each callback the screen registered
        // on it is called by hand with the holder.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        settle();
    }

    @Test
    public void loginCodeConfirmedSignsTheUserInOnThePc() {
        // The key is issued by the test server, so the scanned JSON names a key the server knows.
        String key = ScanRoutes.of(server).issueQrKey();
        see("{\"qrKey\":\"" + key + "\"}");
        ScanConfirmLoginActivity confirm = next(ScanConfirmLoginActivity.class);
        tap(confirm.findViewById(R.id.btn_scan_confirm_login));
        waitUntil("the confirmation", confirm::isFinishing);
        // The server records which user confirmed the key, and that must be the id of the
        // signed-in user.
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
        // signedInBy answers 0 here, meaning that no user confirmed the key.
        assertEquals(0, ScanRoutes.of(server).signedInBy(key));
        assertFalse(AppSettings.getBoolean("is_login_on_pc", false));
    }

    @Test
    public void loginCodeExpiredBeforeConfirmingSaysSoAndStoresNothing() {
        String key = ScanRoutes.of(server).issueQrKey();
        see("{\"qrKey\":\"" + key + "\"}");
        ScanConfirmLoginActivity confirm = next(ScanConfirmLoginActivity.class);
        // The PC's code runs out while the user reads the confirmation.
        server.route("/auth/qr/login", r -> ApiServer.answer(7001, null));
        tap(confirm.findViewById(R.id.btn_scan_confirm_login));
        waitUntil("the server's answer", () -> "二维码已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        assertTrue("no flag stored", AppSettings.getBoolean("is_login_on_pc", true));
    }

    @Test
    public void unknownLoginCodeSaysItExpired() {
        // This key was never issued, so the server does not know it.
        see("{\"qrKey\":\"gone\"}");
        waitUntil("the server's answer", () -> "二维码已过期".equals(ShadowToast.getTextOfLatestToast()));
        // After the expired-code toast the scanner stays open.
        assertFalse(scan.isFinishing());
    }

    @Test
    public void userCodeOpensTheUsersDetail() throws Exception {
        // signUp's answer holds a "tenant" object that carries both Bob's id and the address of
        // his QR image.
        JsonObject bob = signUp("bob@garsavan.test", "secret2").getAsJsonObject("tenant");
        // The QR image that Bob's card loads, held up to Ann's camera.
        see(decoded(bob.get("qrCode").getAsString()));
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        // The detail screen gets the scanned user's id as "user_id" inside the "data" bundle
        // extra.
        assertEquals(bob.get("id").getAsLong(), detail.getIntent().getBundleExtra("data").getLong("user_id"));
    }

    /** The text of the QR image at the address. */
    private static String decoded(String address) throws Exception {
        BufferedImage image = ImageIO.read(new URL(address));
        // getRGB returns packed ARGB ints, row by row with a stride of the image width, which is
        // the layout RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // HybridBinarizer thresholds the luminance into black and white for QRCodeReader; if no
        // code is found, decode throws, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    @Test
    public void groupCodeIsNotYetAllowed() {
        see("groupinfo?id=5&device=android");
        // The group code first brings up a question dialog; its positive button must lead to the
        // no-permission toast and close the scanner.
        waitUntil("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("暂无权限", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void webAddressOpensTheBrowser() {
        see("https://garsavan.test/welcome");
        // peek does not consume the started intent, so getNextStartedActivity below still returns
        // it.
        waitUntil("the browser", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://garsavan.test/welcome"), browser.getData());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void otherTextIsShown() {
        see("hello there");
        // Text that is neither a login key, a user code, a group code nor a web address comes back
        // as a toast prefixed with "result:".
        waitUntil("the text", () -> "result:hello there".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedCameraClosesTheScanner() {
        // Closes the scanner that openScan opened, so a new one starts with the camera permission
        // denied.
        back();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ScanActivity asking = fromPlus(main, R.id.tab_btn1, R.id.scan_tv, ScanActivity.class);
        // The user answers the system's permission dialog with Deny.
        Fragment request = asking.getFragmentManager().findFragmentByTag(RxPermissions.RequestFragment.class.getName());
        // The RxPermissions request fragment is found by its class-name tag and handed a DENIED
        // result for CAMERA, which is what the user's Deny would deliver.
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertTrue(asking.isFinishing());
        assertEquals("请开启打开摄像头的权限", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The camera shows a QR code of the text, frame after frame (NV21, the code black on white)
     * until the scanner stops previewing; the phone turns a quarter between frames, as a hand
     * does, since the decoder misses a few codes when upright.
     */
    private void see(String text) {
        try {
            Field field = CameraManager.class.getDeclaredField("camera");
            field.setAccessible(true);
            // The camera the scanner opened is read from the CameraManager singleton's private
            // field.
            Camera camera = (Camera) field.get(CameraManager.getInstance());
            Camera.Parameters parameters = camera.getParameters();
            // Fixing the preview size makes each frame's byte count and the size the decoder
            // assumes agree with WIDTH×HEIGHT.
            parameters.setPreviewSize(WIDTH, HEIGHT);
            camera.setParameters(parameters);
            Field callback = ShadowCamera.class.getDeclaredField("previewCallback");
            callback.setAccessible(true);
            Field previewing = CaptureHandler.class.getDeclaredField("previewing");
            previewing.setAccessible(true);
            // Asking for 0×0 makes QRCodeWriter return the code at one pixel per module, quiet
            // zone included.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
            // A version 1 code with its quiet zone is 29 modules wide, so scale is 300/29 = 10.
            // The drawn code is then 290 pixels, so left is (400-290)/2 = 55 and top is
            // (300-290)/2 = 5.
            int scale = HEIGHT / code.getWidth(), left = (WIDTH - code.getWidth() * scale) / 2, top = (HEIGHT - code.getHeight() * scale) / 2;
            for (int turn = 0; turn < 4; turn++) {
                // An NV21 frame is the WIDTH×HEIGHT Y plane followed by half as many interleaved
                // chroma bytes: 400×300×3/2 = 180000. Filling it with 255 makes it all white, and
                // only the Y plane at the front is then darkened.
                byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
                Arrays.fill(frame, (byte) 255);
                for (int y = 0; y < code.getHeight() * scale; y++) {
                    for (int x = 0; x < code.getWidth() * scale; x++) {
                        int cx = x / scale, cy = y / scale;
                        // Even turns draw the code upright. Odd turns read module (cy,
                        // width-1-cx), which turns the code a quarter clockwise: the frame's top
                        // row shows the code's left column from bottom to top. Turns 0 and 2 are
                        // the same, and so are turns 1 and 3.
                        if (turn % 2 == 0 ? code.get(cx, cy) : code.get(cy, code.getWidth() - 1 - cx)) {
                            // The byte index of pixel (left+x, top+y) in the row-major Y plane.
                            frame[(top + y) * WIDTH + left + x] = 0;
                        }
                    }
                }
                // The one-shot callback the scanner armed takes this frame and is spent.
                Camera.PreviewCallback armed = (Camera.PreviewCallback) callback.get(shadowOf(camera));
                // Clearing the field before the frame goes in means that a non-null value
                // afterwards can only be a callback the scanner armed again to ask for another
                // frame.
                callback.set(shadowOf(camera), null);
                armed.onPreviewFrame(frame, camera);
                // The scanner counts as done when its handler is gone or has stopped previewing,
                // which is what a successful decode leads to.
                Callable<Boolean> stopped = () -> scan.getHandler() == null || !previewing.getBoolean(scan.getHandler());
                // Waits for one of two outcomes: the scanner stopped, or it re-armed the callback
                // because this frame did not decode.
                waitUntil("the decoder", () -> stopped.call() || callback.get(shadowOf(camera)) != null);
                if (stopped.call()) {
                    return;
                }
            }
            // Four frames passed without the scanner stopping.
            throw new AssertionError("no frame of " + text + " decoded");
        } catch (Exception e) {
            // Only Exceptions are wrapped here; the AssertionErrors from waitUntil and from the
            // line above are Errors and pass through unchanged.
            throw new AssertionError(e);
        }
    }
}
