/*
 * Reacts to wired-headset broadcasts by switching the shared AudioPlayerManager between speaker
 * and headset output, and pauses playback when audio is about to move to the speaker.
 */
package com.garsavan.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.manager.AudioPlayerManager;

/**
 * 描述：耳机广播
 */
public class HeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            //检测有线耳机拔出
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                // Becoming noisy arrives before output moves to the speaker, so playback is paused
                // first and then routed to the speaker.
                ToastUtil.showToast(context, "耳机已拔出");
                AudioPlayerManager.getInstance().pausePlayback();
                AudioPlayerManager.getInstance().useSpeaker();
                break;

            //检测有线耳机事件
            case Intent.ACTION_HEADSET_PLUG:
                // State is 1 when plugged and 0 when unplugged; a missing extra defaults to 0 and
                // counts as an unplug, which reroutes without pausing or a toast.
                int state = intent.getIntExtra("state", 0);
                if (state == 1) {//插入
                    ToastUtil.showToast(context, "耳机已插入");
                    AudioPlayerManager.getInstance().useWiredHeadset();
                } else if (state == 0) {//拔出
                    AudioPlayerManager.getInstance().useSpeaker();
                }
                break;
        }
    }
}
