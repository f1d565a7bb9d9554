package com.garsavan.app.manager;

import android.content.Context;
import android.os.SystemClock;

import com.garsavan.app.widget.CallFloatView;

/**
 * Holds the one floating window of a connected call: made when the call connects, hidden while
 * CallActivity is in front, shown while it is not, and removed when the call ends.
 */
public class CallFloatManager {
    private static CallFloatManager instance;

    private CallFloatView mFloatView;
    private boolean mCallScreenInFront;

    public static synchronized CallFloatManager getInstance() {
        if (instance == null) {
            instance = new CallFloatManager();
        }
        return instance;
    }

    /**
     * The window outlives the call screen, so it is built on the application context. It stays
     * hidden until the call screen leaves the front.
     */
    public void show(Context context, int iconId, String callId, int callState, long chronometerBase) {
        dismiss();
        mFloatView = new CallFloatView(context.getApplicationContext(), iconId, callId, callState, chronometerBase);
        if (!mCallScreenInFront) {
            mFloatView.show();
        }
    }

    public void setCallState(int callState) {
        if (mFloatView != null) {
            mFloatView.setCallState(callState);
        }
    }

    public void setCallIcon(int iconId) {
        if (mFloatView != null) {
            mFloatView.setIconId(iconId);
        }
    }

    /**
     * The base of the running call's timer, or now when no call has connected yet.
     */
    public long getChronometerBase() {
        return mFloatView != null ? mFloatView.getCallTime() : SystemClock.elapsedRealtime();
    }

    public void resume() {
        mCallScreenInFront = true;
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }

    public void pause() {
        mCallScreenInFront = false;
        if (mFloatView != null) {
            mFloatView.show();
        }
    }

    public void reset() {
        dismiss();
    }

    public void dismiss() {
        if (mFloatView != null) {
            mFloatView.destroy();
            mFloatView = null;
        }
    }
}
