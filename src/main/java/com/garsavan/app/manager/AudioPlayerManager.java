/*
 * Plays one audio source at a time through a single shared MediaPlayer and switches output between
 * speakerphone and non-speaker routes through the system AudioManager. The sole instance is built
 * lazily from the app context; building it sets the music stream, puts the audio mode into
 * communication (in-call on old platforms) and turns speakerphone on. play resets the player,
 * loads the URI asynchronously and starts it once prepared, reporting to the caller's
 * PlaybackListener. On completion it stops the player and picks the route again from whether a
 * wired headset is plugged in. Pause and resume are linked through the paused flag.
 */
package com.garsavan.app.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.garsavan.app.App;

import java.io.IOException;

public class AudioPlayerManager {
    private static AudioPlayerManager instance;

    private Context context;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    private String url;
    /**
     * Kept so stopPlayback can tell the listener of the latest play call that playback was
     * stopped.
     */
    private PlaybackListener callback;
    /**
     * Set only by pausePlayback, so resumePlayback restarts only a player this class paused; play
     * clears it.
     */
    private boolean paused = false;

    private int audioRoute = 0; // 0 = speaker, 1 = headset, 2 = earpiece.

    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                instance = new AudioPlayerManager();
            }
        }
        return instance;
    }

    public interface PlaybackListener {
        void onPrepared();

        void onComplete();

        void stop();
    }

    /**
     * Order matters: context must be assigned before initAudioManager, which uses it to look up
     * the audio service.
     */
    private AudioPlayerManager() {
        context = App.getAppContext();
        initMediaPlayer();
        initAudioManager();
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    private void initAudioManager() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Communication mode exists from Honeycomb on; older platforms fall back to in-call mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        audioManager.setSpeakerphoneOn(true);
    }

    public void play(String url, final PlaybackListener listener) {
        this.url = url;
        this.callback = listener;
        this.paused = false;

        try {
            // reset returns a previously used player to the idle state, where setDataSource is
            // allowed, so play can be called repeatedly.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(this.url));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    listener.onPrepared();
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onComplete();
                    // Stopping and then re-picking the route means the next track follows the
                    // current headset state.
                    mediaPlayer.stop();
                    updateAudioRoute();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            // A failed setDataSource is reported through stop, so the caller learns playback never
            // started.
            listener.stop();
        }
    }

    //停止播放
    public void stopPlayback() {
        // A paused player is not playing, so stopping it here does nothing and the listener is not
        // told.
        if (isPlaying()) {
            try {
                mediaPlayer.stop();
                callback.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return true;
        }
        return false;
    }

    //暂停播放
    public void pausePlayback() {
        // paused is set only when something was actually playing, so a resume after a no-op pause
        // does nothing.
        if (isPlaying()) {
            paused = true;
            mediaPlayer.pause();
        }
    }

    //继续播放
    public void resumePlayback() {
        if (paused) {
            paused = false;
            mediaPlayer.start();
        }
    }

    public void useSpeaker() {
        audioRoute = 0;
        audioManager.setSpeakerphoneOn(true);
    }

    public void useEarpiece() {
        audioRoute = 2;
        audioManager.setSpeakerphoneOn(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Speakerphone goes off and the music stream is raised to its maximum; flag 0 shows no
            // volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    0);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0); // use 100% volume.
        }
    }

    public void useWiredHeadset() {
        audioRoute = 1;
        audioManager.setSpeakerphoneOn(false);
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    /**
     * Runs after each completion and chooses only between wired headset and speaker, never
     * earpiece.
     */
    public void updateAudioRoute() {
        if (audioManager.isWiredHeadsetOn()) {
            useWiredHeadset();
        } else {
            useSpeaker();
        }
    }
}
