/*
 * Lets conference screens receive events from the CubeEngine conference service. It registers
 * itself as a listener after the parent onCreate and removes itself after the parent onDestroy;
 * the three callbacks are empty hooks for subclasses.
 */
package com.garsavan.app.base;

import android.os.Bundle;

import cube.service.CubeEngine;
import cube.service.conference.Conference;
import cube.service.conference.ConferenceListener;
import cube.service.conference.ControlAction;

/**
 * 多人会议父类，如果用到多人会议，继承它
 */
public abstract class BaseConferenceActivity<T extends BasePresenter, E extends BaseModel> extends BaseCallActivity<T, E>
        implements ConferenceListener {

    @Override
    public void onConferenceApplied(Conference conference) {
    }

    @Override
    public void onConferenceClosed() {
    }

    @Override
    public void onConferenceUpdated(Conference conference, ControlAction controlAction, String cubeId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate, so conference events reach this listener only after initView
        // and initData have run.
        CubeEngine.getInstance().getConferenceService().addConferenceListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CubeEngine.getInstance().getConferenceService().removeConferenceListener(this);
    }
}
