/*
 * Runs one story in a group chat named Hikers that Bob creates with Ann. Two texts are sent; one
 * is copied to the clipboard and the other deleted, after which the recent list falls back to the
 * earlier text. The chat is then reopened from that list and a photo is sent through the camera.
 * For that, MediaScanner is registered under the media store's authority and records the path the
 * chat hands it; the test writes a picture at that path and delivers the camera's result. The
 * photo's preview is opened from its bubble and again from the group detail's image history.
 */
package com.garsavan.app;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.group.detail.GroupDetailActivity;
import com.garsavan.app.ui.chat.history.image.ChatHistoryImageActivity;
import com.garsavan.app.ui.preview.PreviewMessageImageActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The local message actions: copy a text, delete a message (the recent row falls back), open a photo's preview. */
public class MessageActionsTest extends ChatHost {

    @Test
    public void copyDeleteAndPreviewAPhoto() throws Exception {
        JsonObject ann = named("ann@garsavan.test", "Ann");
        createGroup(named("bob@garsavan.test", "Bob"), "Hikers", ann);
        ChatActivity chat = openGroupChat(ann, "Hikers");
        send(chat, "first");
        send(chat, "second");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_message_lv);
        // The long presses below need both bubbles in the list, and the later text is the one
        // waited on.
        waitUntil("the bubbles", () -> shows(list, "second"));

        pressText(list, "first");
        tapText(shadowOf(app).getLatestPopupWindow().getContentView(), "复制");
        assertEquals("first", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        pressText(list, "second");
        tapText(shadowOf(app).getLatestPopupWindow().getContentView(), "删除");
        // Checked at once, without waiting for any answer.
        assertFalse(shows(list, "second"));
        back();
        tap(main.findViewById(R.id.tab_btn1));
        // With the later text deleted, the row's last message is the first one, shown with its
        // sender's name.
        waitUntil("the recent row's earlier message", () -> shows(main.findViewById(R.id.message_recent_rv), "Ann: first"));

        // A photo: the camera app writes it where the chat asked, and the chat sends it.
        tapText(main.findViewById(R.id.message_recent_rv), "Hikers");
        ChatActivity again = opened("Hikers");
        tap(again.findViewById(R.id.chat_more_btn));
        List<String> scanned = new ArrayList<>();
        MediaScanner media = new MediaScanner(scanned);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Binds the provider to the app and the media authority before it is registered to answer
        // the resolver.
        media.attachInfo(app, info);
        // The registered instance shares the scanned list with the test, which then reads the path
        // it received.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        tap(again.findViewById(R.id.chat_camera_btn));
        ShadowActivity.IntentForResult camera = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The first path the chat handed to the media store is where the capture has to be
        // written.
        File photo = new File(scanned.get(0));
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // An empty intent comes back, because the picture is already in the file the chat named.
        shadowOf(again).receiveResult(camera.intent, ChatActivity.RESULT_OK, new Intent());
        RecyclerView messages = (RecyclerView) again.findViewById(R.id.chat_message_lv);
        // Two items remain: the first text, which survived the deletion, and the photo, so the
        // photo's bubble is at position 1.
        waitUntil("the photo's bubble", () -> messages.getAdapter().getItemCount() == 2);
        View image = messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chat_content_iv);
        tap(image);
        PreviewMessageImageActivity preview = next(PreviewMessageImageActivity.class);
        waitUntil("the preview's page", () -> "1/1".equals(((TextView) preview.findViewById(R.id.indicator_tv)).getText().toString()));

        // The group's images, from its detail, open the same preview.
        back();
        tap(again.findViewById(R.id.chat_title_content_layout));
        GroupDetailActivity detail = next(GroupDetailActivity.class);
        // Waits on the detail screen until Ann appears in its member grid.
        waitUntil("the detail", () -> shows(detail.findViewById(R.id.members_gv), "Ann"));
        tap(detail.findViewById(R.id.chat_image_layout));
        ChatHistoryImageActivity images = next(ChatHistoryImageActivity.class);
        GridView grid = (GridView) images.findViewById(R.id.gridView);
        // The group's image history holds the one photo that was sent.
        waitUntil("the photo in the grid", () -> grid.getChildCount() == 1);
        tap(grid.getChildAt(0).findViewById(R.id.image_view));
        PreviewMessageImageActivity again2 = next(PreviewMessageImageActivity.class);
        waitUntil("the preview's page", () -> "1/1".equals(((TextView) again2.findViewById(R.id.indicator_tv)).getText().toString()));
    }

    /** The device's media store: the platform has it scan the file a capture intent names. */
    private static class MediaScanner extends DeviceProvider {
        /**
         * The paths received, in order; this is the same list the test reads.
         */
        private final List<String> scanned;

        MediaScanner(List<String> scanned) {
            this.scanned = scanned;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
            return out;
        }
    }
}
