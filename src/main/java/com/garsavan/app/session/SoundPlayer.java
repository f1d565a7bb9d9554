/*
 * Plays one looping sound from a single shared SoundPool: load starts playback as soon as loading
 * completes, and release stops it and frees the pool so the next load builds a new one.
 */
package com.garsavan.app.session;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {
    protected static SoundPool soundPool = null;
    private static int soundId = 0;
    private static int streamId = 0;
    private static AudioManager audioManager;

    public static void release() {
        if (soundPool != null) {
            soundPool.stop(streamId);
            soundPool.release();
            soundPool = null;
        }
    }

    public static void load(int resId, Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (soundPool == null) {
            // The stream type is fixed when the pool is created, using the voice-call stream in
            // communication mode and music otherwise; later loads reuse this pool.
            soundPool = new SoundPool(1, audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, 50);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Loops forever (-1) at half volume on both channels until release stops it.
                streamId = soundPool.play(soundId, 0.5f, 0.5f, 1, -1, 1f);
            }
        });
        soundId = soundPool.load(context, resId, 1);
    }
}
