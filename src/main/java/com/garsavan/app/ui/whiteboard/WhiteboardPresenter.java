/*
 * Connects the whiteboard view to messaging: on start it listens on the RxManager for the
 * file-share event and forwards each path to the view, and outgoing frames are filled in and sent
 * through the shared MessageManager.
 */
package com.garsavan.app.ui.whiteboard;

import android.content.Context;

import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.manager.MessageManager;

import cube.service.message.WhiteboardFrameMessage;

import rx.functions.Action1;

public class WhiteboardPresenter extends WhiteboardContract.Presenter {

    @Override
    public void onStart() {
        mRxManager.on("event_whiteboard_file_share", new Action1<Object>() {
            @Override
            public void call(Object path) {
                // The event payload is cast to String, so any other payload type throws
                // ClassCastException here.
                mView.shareFile((String) path);
            }
        });
    }

    @Override
    public void sendWhiteboardMessage(Context context, ChatType chatType, String to, String from, WhiteboardFrameMessage message) {
        // The message returned by the setup call replaces the argument, so what gets sent is the
        // configured message.
        message = MessageManager.getInstance().setupWhiteboardFrameMessage(context, chatType, to, from, message);

        MessageManager.getInstance().sendMessage(context, message);
    }

}
