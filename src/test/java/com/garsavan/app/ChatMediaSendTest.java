package com.garsavan.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.SXMessageType;
import com.garsavan.app.data.model.databasemodel.TbMessage;
import com.garsavan.app.data.repository.MessageRepository;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.record.RecordVideoActivity;
import com.google.gson.JsonObject;
import com.ralverel.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import com.garsavan.app.data.model.SXMessageStatus;

import cube.core.VoiceRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gallery images, a photo taken from the picker, a voice clip held to talk and a short video, sent
 * from the program's start where the licence check keeps the engine shut: each is stored, shown, and
 * marked failed.
 */
public class ChatMediaSendTest extends ChatHost {

    /** The device's gallery: the images MediaStore lists, newest first. */
    public static class Gallery extends DeviceProvider {
        /**
         * The provider is created by Robolectric, so tests pass it its rows through this static
         * array. They set it before setupContentProvider registers the provider.
         */
        static String[] paths = new String[0];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The projection, selection and sort are ignored; each path becomes one row in a
            // single DATA column, in the order of the array.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /** The media scan a camera intent's file goes through answers the file's own uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The argument is taken as a file path and answered as its file-scheme uri.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /**
     * Set by hikers() and read by stored() and sentAndFailed().
     */
    private ChatActivity chat;

    /**
     * Bob founds the group with Ann in it, and the chat is opened as Ann. Storage is mounted
     * before the chat opens, so the media code sees external storage.
     */
    private ChatActivity hikers() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        createGroup(signUp("bob@garsavan.test", "secret2"), "Hikers", ann);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat = openGroupChat(ann, "Hikers");
        return chat;
    }

    /** The chat's stored rows, oldest first. */
    private List<TbMessage> stored() {
        // The chat id comes from the chat_data bundle of the intent that opened the chat.
        String chatId = chat.getIntent().getBundleExtra("chat_data").getString("chat_id");
        // Blocks on the first emission of up to 100 group-chat rows starting at offset 0.
        return MessageRepository.getInstance().queryMessageList(chatId, ChatType.GROUP_CHAT.type, 0, 100).toBlocking().first();
    }

    /** Waits for the one sent row of the type, shown as failed; answers it. */
    private TbMessage sentAndFailed(String type) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_message_lv);
        // Both counts must be 1 so that getChildAt(0) is the laid-out bubble of the single
        // message.
        waitUntil("the bubble", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View failed = list.getChildAt(0).findViewById(R.id.msg_status_iv);
        waitUntil("the failed mark", () -> failed.getVisibility() == View.VISIBLE);
        List<TbMessage> rows = stored();
        assertEquals(1, rows.size());
        assertEquals(type, rows.get(0).getMessageType());
        // The stored status can lag behind the failed mark on screen, so storage is polled again
        // rather than trusting the rows read above.
        waitUntil("the stored failure", () -> stored().get(0).getMessageStatus() == SXMessageStatus.Failed.getStatus());
        // The returned row was read before the status check, so its own status may not yet be
        // Failed; callers use only its type, path and duration.
        return rows.get(0);
    }

    /**
     * Touches the centre of the view, and the caller supplies the down time so the down and up
     * events belong to one gesture.
     */
    static void touch(View view, int action, long down) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void galleryImagesPickedAreSentEachAsAnImage() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File ridge = new File(dcim, "ridge.png");
        // Writes the bytes of the base64 literal as ridge.png in the DCIM directory, the path the
        // gallery lists.
        Files.write(ridge.toPath(), android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        // The paths are set before the provider is registered, so its first query lists the image.
        Gallery.paths = new String[]{ridge.getAbsolutePath()};
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        hikers();
        tap(chat.findViewById(R.id.chat_more_btn));
        tap(chat.findViewById(R.id.chat_image_btn));
        ImageGridActivity picker = next(ImageGridActivity.class);
        GridView grid = findGrid(picker.getWindow().getDecorView());
        // A count of 2 means the camera cell plus the single gallery image.
        waitUntil("the gallery", () -> grid.getAdapter().getCount() == 2);
        // The first cell takes a photo; the second is the gallery's image.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        settle();
        // Taps the picker's button by the label that shows one image picked.
        tapText(picker.getWindow().getDecorView(), "完成(1/5)");
        returnResult(chat, picker);

        TbMessage image = sentAndFailed(SXMessageType.Image.getType());
        // Picked without "original", the image is compressed into a copy that is sent.
        assertTrue(image.getFilePath().contains(".thumb"));
        // The compressed copy exists on disk, not just as a path in the row.
        assertTrue(new File(image.getFilePath()).exists());
    }

    @Test
    public void aPhotoTakenWhileThePickerWasEndedIsSent() throws Exception {
        // With an empty gallery, the only cell left is the camera cell.
        Gallery.paths = new String[0];
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        hikers();
        tap(chat.findViewById(R.id.chat_more_btn));
        tap(chat.findViewById(R.id.chat_image_btn));
        ImageGridActivity picker = next(ImageGridActivity.class);
        GridView grid = findGrid(picker.getWindow().getDecorView());
        waitUntil("the camera cell", () -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The camera intent is captured so that its output path can be written and its result
        // handed back to the picker.
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The system ends the picker while the camera app is open; it comes back from its saved state.
        Bundle saved = new Bundle();
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(picker, saved);
        picker.finish();
        // The new picker is built with the same intent and the saved bundle, so the camera's
        // output path must survive from the saved state.
        ImageGridActivity again = Robolectric.buildActivity(ImageGridActivity.class, picker.getIntent()).setup(saved).get();
        // Writes the image to the output path as the camera app would, before the result arrives.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        // The result goes to the rebuilt picker, not to the finished one.
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        returnResult(chat, again);

        sentAndFailed(SXMessageType.Image.getType());
    }

    /**
     * Searches depth first and returns the first GridView in child order, or null when there is
     * none; callers assume a grid exists.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVoiceClipHeldToTalkIsSent() throws Exception {
        hikers();
        // Switches the input to the hold-to-talk button, which the next assertion checks is shown.
        tap(chat.findViewById(R.id.chat_voice_btn));
        View talk = chat.findViewById(R.id.chat_pressed_to_speak_btn);
        assertTrue(talk.isShown());
        long down = SystemClock.uptimeMillis();
        touch(talk, MotionEvent.ACTION_DOWN, down);
        // The recorder times the clip by the clock; a clip of a second or less is refused as too short.
        Thread.sleep(2300);
        touch(talk, MotionEvent.ACTION_UP, down);
        settle();
        // The recorder's volume poll ends with the recording.
        Field poll = VoiceRecorder.class.getDeclaredField("handler");
        poll.setAccessible(true);
        // The handler is static, so it is read with a null instance; no message with what 1 may
        // remain queued once recording has stopped.
        assertFalse(((Handler) poll.get(null)).hasMessages(1));

        TbMessage voice = sentAndFailed(SXMessageType.Voice.getType());
        // A hold of 2.3 seconds gives a clip of at least 2 seconds.
        assertTrue(voice.getDuration() >= 2);
        // The bubble shows the duration followed by a double quote; shown fails unless exactly one
        // view has that text.
        shown(chat.findViewById(R.id.chat_message_lv), voice.getDuration() + "\"");
    }

    @Test
    public void aShortVideoHeldToRecordIsSent() throws Exception {
        hikers();
        tap(chat.findViewById(R.id.chat_more_btn));
        tap(chat.findViewById(R.id.chat_shortvideo_btn));
        RecordVideoActivity record = next(RecordVideoActivity.class);
        View button = record.findViewById(R.id.record_btn);
        long down = SystemClock.uptimeMillis();
        touch(button, MotionEvent.ACTION_DOWN, down);
        // The recorder counts whole seconds on its own timer.
        Thread.sleep(2300);
        touch(button, MotionEvent.ACTION_UP, down);
        settle();
        // The play button shows once a clip has been recorded.
        assertEquals(View.VISIBLE, record.findViewById(R.id.play_btn).getVisibility());
        tap(record.findViewById(R.id.send_btn));
        returnResult(chat, record);

        TbMessage video = sentAndFailed(SXMessageType.Video.getType());
        assertTrue(video.getDuration() >= 2);
        // The recorded video file exists on disk at the stored path.
        assertTrue(new File(video.getFilePath()).exists());
    }
}
