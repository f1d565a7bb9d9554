/*
 * Adds a recording duration, starting at 0, to the file message and fixes the message type to
 * Voice.
 */
package com.garsavan.app.data.model.viewmodel.message;

import com.garsavan.app.data.model.SXMessageType;

public class VoiceMessageViewModel extends FileMessageViewModel {
    private int duration = 0;

    public VoiceMessageViewModel() {
        super(SXMessageType.Voice);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
