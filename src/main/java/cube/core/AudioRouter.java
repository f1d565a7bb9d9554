package cube.core;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes call audio to the earpiece or the speaker phone through the system AudioManager. start
 * switches to communication mode and stop restores the mode and speaker state found at start. The
 * given Runnable runs after every route change.
 */
public final class AudioRouter {

    public enum AudioRoute {
        SPEAKER_PHONE,
        EARPIECE
    }

    private final AudioManager audioManager;

    private final Runnable onStateChange;

    private AudioRoute route = AudioRoute.EARPIECE;

    private int savedMode = AudioManager.MODE_NORMAL;

    private boolean savedSpeakerOn = false;

    private AudioRouter(Context context, Runnable onStateChange) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.onStateChange = onStateChange;
    }

    public static AudioRouter create(Context context, Runnable onStateChange) {
        return new AudioRouter(context, onStateChange);
    }

    public void start() {
        this.savedMode = this.audioManager.getMode();
        this.savedSpeakerOn = this.audioManager.isSpeakerphoneOn();
        this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        this.setRoute(this.route);
    }

    public void stop() {
        this.audioManager.setSpeakerphoneOn(this.savedSpeakerOn);
        this.audioManager.setMode(this.savedMode);
    }

    public AudioRoute getRoute() {
        return this.route;
    }

    public void setRoute(AudioRoute route) {
        this.route = route;
        this.audioManager.setSpeakerphoneOn(AudioRoute.SPEAKER_PHONE == route);
        this.onStateChange.run();
    }
}
