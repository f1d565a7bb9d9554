package com.garsavan.app;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.garsavan.app.manager.AudioPlayerManager;
import com.garsavan.app.ui.chat.ChatActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A voice clip the app recorded and sent plays when its bubble is tapped, through
 * VoicePlayClickListener and AudioPlayerManager: its icon shows it playing until the clip ends, and
 * a second tap stops it. Unplugging a wired headset pauses it.
 */
public class VoicePlayTest extends ChatHost {

    /** A new process makes its player on the new application. */
    @Before
    @After
    public void forgetPlayer() throws Exception {
        Field instance = AudioPlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aSentClipPlaysWhenTappedAndATapStopsIt() throws Exception {
        // The device's player knows the clip as a two-second sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        createGroup(signUp("bob@garsavan.test", "secret2"), "Hikers", ann);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity chat = openGroupChat(ann, "Hikers");
        tap(chat.findViewById(R.id.chat_voice_btn));
        View talk = chat.findViewById(R.id.chat_pressed_to_speak_btn);
        long down = SystemClock.uptimeMillis();
        ChatMediaSendTest.touch(talk, MotionEvent.ACTION_DOWN, down);
        Thread.sleep(2300);
        ChatMediaSendTest.touch(talk, MotionEvent.ACTION_UP, down);
        settle();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_message_lv);
        waitUntil("the clip's bubble", () -> list.getChildCount() == 1);
        View clip = list.getChildAt(0).findViewById(R.id.chat_content_iv);

        tap(clip);
        assertTrue(AudioPlayerManager.getInstance().isPlaying());
        assertTrue(clip.isSelected());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(AudioPlayerManager.getInstance().isPlaying());
        assertFalse(clip.isSelected());

        tap(clip);
        assertTrue(clip.isSelected());
        tap(clip);
        assertFalse(AudioPlayerManager.getInstance().isPlaying());
        assertFalse(clip.isSelected());

        // Unplugging a wired headset sends both broadcasts; the clip stays paused, not played aloud.
        tap(clip);
        assertTrue(AudioPlayerManager.getInstance().isPlaying());
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        settle();
        assertFalse(AudioPlayerManager.getInstance().isPlaying());
    }
}
