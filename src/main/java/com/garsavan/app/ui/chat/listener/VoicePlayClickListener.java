package com.garsavan.app.ui.chat.listener;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.garsavan.app.manager.AudioPlayerManager;

/**
 * Plays a voice clip through AudioPlayerManager when its bubble is tapped. A tap on the clip that
 * is playing stops it; a tap on another clip stops the current one and plays the new one. While
 * the clip plays, its icon is selected and, when the row's layout gives it an animation drawable
 * (each direction's layout has its own), the animation runs.
 */
public class VoicePlayClickListener implements View.OnClickListener {

    /**
     * Path of the clip now playing, or null.
     */
    private static String sPlayingPath;

    private final String mPath;
    private final ImageView mVoiceIv;

    public VoicePlayClickListener(Context context, String path, ImageView voiceIv, boolean received) {
        this.mPath = path;
        this.mVoiceIv = voiceIv;
    }

    @Override
    public void onClick(View v) {
        AudioPlayerManager player = AudioPlayerManager.getInstance();
        boolean same = player.isPlaying() && mPath.equals(sPlayingPath);
        // Stopping calls the playing clip's listener, which resets that clip's icon.
        player.stopPlayback();
        if (same) {
            return;
        }

        sPlayingPath = mPath;
        player.play(mPath, new AudioPlayerManager.PlaybackListener() {
            @Override
            public void onPrepared() {
                showPlaying(true);
            }

            @Override
            public void onComplete() {
                sPlayingPath = null;
                showPlaying(false);
            }

            @Override
            public void stop() {
                sPlayingPath = null;
                showPlaying(false);
            }
        });
    }

    private void showPlaying(boolean playing) {
        mVoiceIv.setSelected(playing);
        Drawable drawable = mVoiceIv.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            if (playing) {
                animation.start();
            } else {
                animation.stop();
                animation.selectDrawable(0);
            }
        }
    }
}
