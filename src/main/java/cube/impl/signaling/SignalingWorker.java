/*
 * Declares the call-signaling channel, which is also a ResponseListener. It registers an account
 * and sends invites, answers, media consultations, ICE candidates as JSON and terminations to a
 * number or account. Listeners are added and removed for incoming events. start takes an Android
 * Context, and wakeup and sleep return booleans alongside isWorking and isCalling.
 */
package cube.impl.signaling;

import android.content.Context;

import cube.core.MediaController;
import cube.core.SignalingListener;
import cube.core.ResponseListener;

import org.json.JSONObject;

public interface SignalingWorker extends ResponseListener {

    public void addListener(SignalingListener listener);

    public void removeListener(SignalingListener listener);

    public boolean isWorking();

    public boolean isCalling();

    public boolean wakeup();

    public boolean sleep();

    public boolean start(Context context);

    public void stop();

    public boolean register(String username, String password);

    public boolean unregister();

    public boolean sendInvite(String numberOrAccount, String sdp);

    public boolean sendAnswer(String numberOrAccount, String sdp);

    public boolean sendMediaConsult(String numberOrAccount, MediaController.ConsultType consultType);

    public boolean sendCandidate(String numberOrAccount, JSONObject candidate);

    public boolean sendTerminate(String numberOrAccount);
}
