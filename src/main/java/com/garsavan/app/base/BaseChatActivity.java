/*
 * Switches chat audio between speaker and earpiece while the activity is started. onStart
 * registers the proximity sensor and a headset broadcast receiver, and onSensorChanged routes
 * playback and turns the screen off with a proximity wake lock when something is near. onStop
 * unregisters both and releases the wake lock, so the screen is not left off after the activity
 * stops.
 */
package com.garsavan.app.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.garsavan.app.manager.AudioPlayerManager;
import com.garsavan.app.broadcast.HeadsetReceiver;

/**
 * 多媒体相关的父类
 */
public abstract class BaseChatActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E>
        implements SensorEventListener {

    protected PowerManager.WakeLock wakeLock;
    protected PowerManager powerManager;

    protected SensorManager sensorManager;
    protected Sensor sensor;
    //耳机线控的监听
    protected HeadsetReceiver headsetReceiver;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // When AudioPlayerManager reports route 1, sensor readings are ignored entirely.
        if (AudioPlayerManager.getInstance().getAudioRoute() == 1) {
            return;
        }

        float distance = sensorEvent.values[0];
        // A reading equal to the maximum range means nothing is near. For a sensor with range 5, a
        // reading of 5 during playback selects the speaker with the screen on, and any lower
        // value, such as 0, selects the earpiece with the screen off.
        if (AudioPlayerManager.getInstance().isPlaying()) {
            //播放的时候根据距离切换扬声器和听筒
            if (distance == sensor.getMaximumRange()) {
                //使用扬声器
                AudioPlayerManager.getInstance().useSpeaker();
                //屏幕亮
                setScreenOn();
            } else {
                //使用听筒
                AudioPlayerManager.getInstance().useEarpiece();
                //屏幕灭
                setScreenOff();
            }
        } else {
            // When nothing is playing, only a far reading acts, restoring the speaker and the
            // screen; a near reading changes nothing.
            if (distance == sensor.getMaximumRange()) {
                AudioPlayerManager.getInstance().useSpeaker();
                //屏幕亮
                setScreenOn();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Registering in onStart pairs it with onStop, so the sensor is idle while the activity is
        // hidden.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        headsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // A new receiver is created on each start, so the one unregistered in onStop is the one
        // registered here.
        registerReceiver(headsetReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sensorManager.unregisterListener(this);
        unregisterReceiver(headsetReceiver);
        setScreenOn();
    }

    protected void setScreenOff() {
        // The lock is created lazily and acquired on every call, so repeated near readings acquire
        // it again with no release in between.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "ChatActivity");
        }
        wakeLock.acquire();
    }

    protected void setScreenOn() {
        if (wakeLock != null) {
            // With reference counting off, this single release frees all earlier acquires; the
            // field is then nulled so the next setScreenOff builds a new lock.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }
}
