/*
 * Lets the user turn message notifications on or off, and with them sound and vibration. The
 * stored preferences `message_notify` (default true), `message_sound` (default true) and
 * `message_vibrate` (default false) set the switches when the page opens. Switch changes are
 * passed to the `UnreadCountManager` singleton, and this class never writes `AppPreferences`
 * itself. `onCreate` runs `loadSettings` before `bindListeners`, so the first `setChecked` calls
 * happen before any listener is attached.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.garsavan.app.AppPreferences;
import com.garsavan.app.R;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.ui.manager.UnreadCountManager;

/**
 * 新消息通知
 */
public class NewsNotifyActivity extends BaseActivity implements View.OnClickListener {
    private SwitchButton notifyToggle;
    private LinearLayout soundVibrateLayout;

    private SwitchButton soundToggle;
    private SwitchButton vibrateToggle;

    private TextView titleTv;
    private TextView backBtn;

    /**
     * Re-reads the sound and vibrate preferences on every call, shows them on the two switches,
     * and passes them to the manager. It then shows the sound/vibrate row only when `enabled` is
     * true.
     */
    final void applySettings(boolean enabled) {
        boolean soundEnabled = AppPreferences.getBoolean("message_sound", true);
        soundToggle.setChecked(soundEnabled);

        boolean vibrateEnabled = AppPreferences.getBoolean("message_vibrate", false);
        vibrateToggle.setChecked(vibrateEnabled);

        // The manager is given the stored values here, so it matches the switches even before the
        // user touches them.
        UnreadCountManager.getInstance(this).setSoundEnabled(AppPreferences.getBoolean("message_sound", true));
        UnreadCountManager.getInstance(this).setVibrateEnabled(AppPreferences.getBoolean("message_vibrate", false));

        if (enabled) {
            soundVibrateLayout.setVisibility(View.VISIBLE);
        } else {
            // `GONE` hides the sound and vibrate switches while notifications are off, but their
            // stored values are left as they are.
            soundVibrateLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        titleTv = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        backBtn = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText("新消息通知");

        soundVibrateLayout = (LinearLayout) findViewById(R.id.sound_and_vibrate_layout);

        notifyToggle = (SwitchButton) findViewById(R.id.news_notify_toggle);
        soundToggle = (SwitchButton) findViewById(R.id.news_sound_toggle);
        vibrateToggle = (SwitchButton) findViewById(R.id.news_vibrate_toggle);
    }

    private void loadSettings() {
        boolean enabled = AppPreferences.getBoolean("message_notify", true);
        notifyToggle.setChecked(enabled);

        applySettings(enabled);
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);

        notifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The manager learns the new notify state first. `applySettings` then reloads
                // sound and vibrate from preferences and shows or hides their row to match.
                UnreadCountManager.getInstance(NewsNotifyActivity.this).setNotifyEnabled(checked);
                applySettings(checked);
            }
        });

        soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Only the manager is updated, and the switch keeps the position the user chose.
                UnreadCountManager.getInstance(NewsNotifyActivity.this).setSoundEnabled(checked);
            }
        });

        vibrateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Same as the sound switch: the choice goes to the manager only.
                UnreadCountManager.getInstance(NewsNotifyActivity.this).setVibrateEnabled(checked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_news_notify);

        initViews();
        // The switches get their stored values here, while no change listener is attached yet.
        loadSettings();
        bindListeners();
    }
}
