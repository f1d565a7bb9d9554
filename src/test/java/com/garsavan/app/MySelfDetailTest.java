/*
 * Checks the user's own detail screen, which is reached before each test through the title head
 * and the user screen after a sign-in. Results the screen starts for are answered by hand. A
 * picked or captured picture is passed through the crop screen, and the test waits until the
 * server's face address changes and matches the stored one before downloading and measuring it.
 * The sex and birthday dialogs, and the edit screen for name, e-mail and mobile, are each checked
 * against the server's user record, the stored user info or the text shown.
 */
package com.garsavan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.preview.PreviewImageActivity;
import com.garsavan.app.ui.user.UserActivity;
import com.garsavan.app.ui.user.modify.ModifySelfInfoActivity;
import com.garsavan.app.ui.user.myselfdetail.MySelfDetailActivity;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** My details: the avatar (gallery or camera, cropped, uploaded, previewed), sex, birthday, name, e-mail, mobile and the QR card. */
public class MySelfDetailTest extends AccountHost {

    private MySelfDetailActivity detail;
    /**
     * The server's record for the signed-in user, read directly to see what the app saved.
     */
    private ApiServer.User ann;

    /** The device's media store as far as a camera start needs it: a scanned file keeps its own address. */
    public static class MediaScanner extends DeviceProvider {
        /**
         * Answers the file address of the path asked for, so a capture's output path can be read
         * back from its intent.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    @Before
    public void openDetail() throws Exception {
        // Registered before the sign-in, so the media store answers for any later camera start.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        MainActivity main = signedIn("ann@garsavan.test", "secret1");
        // Only Ann has signed up, so the first server user is hers.
        ann = server.users.values().iterator().next();
        tap(main.findViewById(R.id.title_head_iv));
        tap(next(UserActivity.class).findViewById(R.id.mine_rlayout));
        detail = next(MySelfDetailActivity.class);
    }

    private String shown(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** A picture of the size, as a gallery or a camera keeps it. */
    private static void picture(File file, int width, int height) throws Exception {
        // Creates the folders first, so the camera's output path can be written even when its
        // folder is new.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        }
    }

    /** Taps the avatar row and the menu's item. */
    private void chooseAvatarFrom(String item) {
        tap(detail.findViewById(R.id.head_layout));
        Dialog menu = waitForDialog();
        tap(find(menu.getWindow().getDecorView(), item));
    }

    /** The crop screen runs on the picture and hands it back; waits for the upload; answers the uploaded picture. */
    private BufferedImage croppedAndUploaded(String before) throws Exception {
        // Opens the crop screen from the intent the detail screen started, then hands its result
        // back to the detail screen.
        ShadowActivity.IntentForResult crop = startedForResult(detail, CropImageActivity.class.getName());
        returnFrom(open(crop.intent), detail, crop);
        // The new face must differ from the one passed in and match the stored user's face, so
        // both the upload and the local update are done.
        waitUntil("the upload", () -> !ann.face.equals(before) && ann.face.equals(AppSettings.getUserInfo().face));
        return ImageIO.read(new ByteArrayInputStream(readAll(new URL(ann.face))));
    }

    private static byte[] readAll(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedUploadedAndPreviewed() throws Exception {
        chooseAvatarFrom("从相册选择");
        ShadowActivity.IntentForResult pick = startedForResult(detail, Intent.ACTION_PICK);
        File chosen = new File(app.getCacheDir(), "gallery.png");
        picture(chosen, 900, 600);
        answer(detail, pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        BufferedImage uploaded = croppedAndUploaded("");
        // The assertions expect a 900 by 600 picture to come back 512 square, and the 200 by 300
        // capture below to come back 200 square.
        assertEquals(512, uploaded.getWidth());
        assertEquals(512, uploaded.getHeight());

        chooseAvatarFrom("拍照");
        ShadowActivity.IntentForResult capture = startedForResult(detail, MediaStore.ACTION_IMAGE_CAPTURE);
        picture(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 300);
        // No data intent is sent back, because the camera wrote to the output path the intent
        // named.
        answer(detail, capture, Activity.RESULT_OK, null);
        // Passing the current face makes the wait need a newer upload.
        uploaded = croppedAndUploaded(ann.face);
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());

        tap(detail.findViewById(R.id.portrait_iv));
        PreviewImageActivity preview = next(PreviewImageActivity.class);
        // The preview gets the uploaded face's address as the first path of its list.
        assertEquals(ann.face, preview.getIntent().getStringArrayListExtra("image_path_list").get(0));
    }

    @Test
    public void sexAndBirthdayAreSaved() {
        tap(detail.findViewById(R.id.sex_layout));
        AlertDialog sex = (AlertDialog) waitForDialog();
        // Picks the list's first item, which the checks below expect to be stored as sex 1.
        sex.getListView().performItemClick(sex.getListView().getChildAt(0), 0, 0);
        waitUntil("the sex", () -> ann.sex == 1 && "男".equals(shown(R.id.sex_tv)));
        assertEquals(1, AppSettings.getUserInfo().sex);

        tap(detail.findViewById(R.id.birthday_layout));
        Dialog picker = waitForDialog();
        // DatePicker months count from zero, so month 4 is May and the saved date reads
        // 1990-05-17.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1990, 4, 17);
        confirm(picker);
        waitUntil("the birthday", () -> "1990-05-17".equals(ann.birthday) && "1990-05-17".equals(shown(R.id.birthday_tv)));
    }

    @Test
    public void nameEmailAndMobileAreModifiedAndTheQrCardShowsTheName() throws Exception {
        modify(R.id.nickname_layout, "Ann Lee");
        assertEquals("Ann Lee", shown(R.id.name_tv));
        assertEquals("Ann Lee", ann.name);
        modify(R.id.email_layout, "ann.work@garsavan.test");
        assertEquals("ann.work@garsavan.test", shown(R.id.email_tv));
        modify(R.id.mobile_layout, "13812345678");
        assertEquals("13812345678", shown(R.id.mobile_tv));
        assertEquals("13812345678", AppSettings.getUserInfo().profile.mobile);
        // Reads the profile back from the server with Ann's token, so the e-mail and mobile are
        // checked as the server keeps them.
        JsonObject kept = post("/tenant", "token", ann.token, "id", String.valueOf(ann.id)).getAsJsonObject("data");
        assertEquals("ann.work@garsavan.test", kept.getAsJsonObject("tenant").getAsJsonObject("profile").get("email").getAsString());
        assertEquals("13812345678", kept.getAsJsonObject("tenant").getAsJsonObject("profile").get("mobile").getAsString());

        tap(detail.findViewById(R.id.qrcode_layout));
        Dialog card = waitForDialog();
        // The QR card shows the name that was just changed.
        assertEquals("Ann Lee", ((TextView) card.findViewById(R.id.my_name_tv)).getText().toString());
    }

    /**
     * Opens the edit screen for one row, types the value, saves, then hands the result back to the
     * detail screen. All three rows use the same email_edt field.
     */
    private void modify(int row, String value) {
        tap(detail.findViewById(row));
        ShadowActivity.IntentForResult started = startedForResult(detail, ModifySelfInfoActivity.class.getName());
        ModifySelfInfoActivity modify = open(started.intent);
        // The field must not already hold the value, or the checks after saving would prove
        // nothing.
        assertNotEquals(value, ((TextView) modify.findViewById(R.id.email_edt)).getText().toString());
        type(modify, R.id.email_edt, value);
        tap(modify.findViewById(R.id.title_more_btn));
        // The test waits for the edit screen to finish before returning its result to the detail
        // screen.
        waitUntil("the change to be saved", modify::isFinishing);
        returnFrom(modify, detail, started);
    }
}
