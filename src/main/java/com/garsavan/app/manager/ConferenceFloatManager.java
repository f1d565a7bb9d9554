package com.garsavan.app.manager;

import android.content.Context;

import com.garsavan.app.widget.ConferenceFloatView;

import cube.service.conference.Conference;

/**
 * Holds the one floating window of a joined conference, hidden while ConferenceVideoActivity is in
 * front and shown while it is not, and the engine conference saved while that screen is away.
 */
public class ConferenceFloatManager {
    private static ConferenceFloatManager instance;
    private static Conference sSavedConference;

    private ConferenceFloatView mFloatView;
    private boolean mConferenceScreenInFront;

    public static synchronized ConferenceFloatManager getInstance() {
        if (instance == null) {
            instance = new ConferenceFloatManager();
        }
        return instance;
    }

    public static void setSavedConference(Conference conference) {
        sSavedConference = conference;
    }

    public static Conference getSavedConference() {
        return sSavedConference;
    }

    /**
     * The window outlives the conference screen, so it is built on the application context.
     */
    public void init(Context context, String callId, boolean isVideoConference, String subject) {
        dismiss();
        mFloatView = new ConferenceFloatView(context.getApplicationContext(), callId, isVideoConference);
        mFloatView.setConferenceSubject(subject);
        if (!mConferenceScreenInFront) {
            mFloatView.show();
        }
    }

    public boolean isVideoEnabled() {
        return mFloatView != null && mFloatView.isVideoConference();
    }

    /**
     * The member's state in the saved conference, or null when none is saved or he is not in it.
     */
    public Conference.Status getMemberStatus(String cube) {
        return sSavedConference != null ? sSavedConference.getMemberStatus(cube) : null;
    }

    public void resume() {
        mConferenceScreenInFront = true;
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }

    public void pause() {
        mConferenceScreenInFront = false;
        if (mFloatView != null) {
            mFloatView.show();
        }
    }

    public void clear() {
        dismiss();
    }

    public void dismiss() {
        if (mFloatView != null) {
            mFloatView.destroy();
            mFloatView = null;
        }
    }
}
