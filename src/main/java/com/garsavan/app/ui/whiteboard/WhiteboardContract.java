/*
 * Defines the MVP contract for the whiteboard screen: the view can share a file path and show or
 * hide a loading message, the model adds nothing, and the presenter must turn a whiteboard frame
 * into a sent message.
 */
package com.garsavan.app.ui.whiteboard;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.ChatType;

import cube.service.message.WhiteboardFrameMessage;

public interface WhiteboardContract {
    interface Model extends BaseModel {
    }

    interface View extends BaseView {
        void shareFile(String path);

        void showLoading(String msg);

        void hideLoading();
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void sendWhiteboardMessage(Context context, ChatType chatType, String to, String from, WhiteboardFrameMessage whiteboardFrameMessage);
    }
}
