/*
 * Signs Ann up, uploads a 40×10 PNG as her face and renames her, then starts the app with the
 * renamed session and opens the user screen from the main screen's avatar. It checks the shown
 * name, the mCode from the sign-up answer and the avatar's shape. Then it taps each row in turn,
 * expecting the matching screen and returning with back before the next tap.
 */
package com.garsavan.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.blacklist.blacklist.BlackListActivity;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.setting.SettingActivity;
import com.garsavan.app.ui.user.UserActivity;
import com.garsavan.app.ui.user.feedback.FeedBackActivity;
import com.garsavan.app.ui.user.myselfdetail.MySelfDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/** "Mine": the user's avatar, name and number, and the rows that open the user's screens. */
public class UserActivityTest extends AccountHost {

    @Test
    public void showsTheUserAndOpensEachRow() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        uploadFace(ann, png.toByteArray());
        // The session is taken from the update's answer, so the kept user info already carries the
        // new name when the app launches.
        rememberSession(post("/tenant/update", "token", ann.get("token").getAsString(), "name", "Ann").getAsJsonObject("data"));
        launch();
        MainActivity main = next(MainActivity.class);
        tap(main.findViewById(R.id.title_head_iv));
        UserActivity mine = next(UserActivity.class);

        assertEquals("Ann", ((TextView) mine.findViewById(R.id.username_tv)).getText().toString());
        assertEquals(ann.getAsJsonObject("tenant").get("mCode").getAsString(), ((TextView) mine.findViewById(R.id.m_code_tv)).getText().toString());
        ImageView head = (ImageView) mine.findViewById(R.id.head_iv);
        // Image loading is asynchronous, so the test polls until the avatar is in place.
        waitUntil("the avatar", () -> {
            Drawable shown = head.getDrawable();
            // When the view holds a LayerDrawable, its top layer is the image that ends up on
            // screen, so only that layer is measured.
            if (shown instanceof LayerDrawable) {
                shown = ((LayerDrawable) shown).getDrawable(((LayerDrawable) shown).getNumberOfLayers() - 1);
            }
            return shown != null && shown.getIntrinsicWidth() == 4 * shown.getIntrinsicHeight();
        });

        opens(mine, R.id.mine_rlayout, MySelfDetailActivity.class);
        opens(mine, R.id.my_file_tv, FileManagerActivity.class);
        opens(mine, R.id.blacklist_tv, BlackListActivity.class);
        opens(mine, R.id.feedback_tv, FeedBackActivity.class);
        opens(mine, R.id.settings_tv, SettingActivity.class);
    }

    /**
     * Back returns to the user screen, so each following row is tapped on the same UserActivity
     * instance.
     */
    private void opens(UserActivity mine, int row, Class<? extends Activity> screen) {
        tap(mine.findViewById(row));
        next(screen);
        back();
    }
}
