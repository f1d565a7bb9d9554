/*
 * A camera autofocus callback that forwards each focus result to a Handler, as a message with the
 * configured id and the success flag as its object. The handler is cleared after one delivery, so
 * setHandlerAndMessageId must be called again before the next focus request.
 */
package com.garsavan.app.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {

  private static final String TAG = AutoFocusCallbackHandler.class.getSimpleName();

  private Handler handler;
  private int messageId;

  void setHandlerAndMessageId(Handler handler,int messageId) {
    this.handler = handler;
    this.messageId = messageId;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
      // success is autoboxed to a Boolean and stored as message.obj.
      Message message = handler.obtainMessage(messageId, success);
      // Deliver the focus result to the handler after 1500 ms, only once.
      handler.sendMessageDelayed(message, 1500L);
      // Dropping the reference sends later callbacks to the log branch until a new handler is set.
      handler = null;
    } else {
      Log.d(TAG, "Got auto-focus callback, but no handler for it");
    }
  }

}
