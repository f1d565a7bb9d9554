/*
 * Shared base for the app's screens. Each instance registers with ActivityStack from onCreate to
 * onDestroy, and resumes or pauses CubeEngine with its own lifecycle, so every subclass must call
 * through to these super methods. Touches are intercepted to hide the soft keyboard when a press
 * lands outside the focused EditText. As a ReLoginListener it reacts to the same account signing
 * in elsewhere by clearing the local session and forcing the user back to LoginActivity, and
 * logoutToLogin runs the same teardown without a prompt.
 */
package com.garsavan.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.garsavan.app.AppPreferences;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.api.request.LogoutRequest;
import com.garsavan.app.bean.Result;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.listener.ReLoginListener;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.ui.manager.AppStateManager;
import com.garsavan.app.ui.widget.CommonDialog;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.TimeFormatter;

import cube.service.CubeEngine;

public class BaseActivity extends FragmentActivity implements ReLoginListener {

    /**
     * Subclasses set this to false to keep the keyboard open on outside presses; ACTION_DOWN then
     * takes the same path as every other event in dispatchTouchEvent.
     */
    protected boolean touchToHideKeyboard = true;
    /**
     * Set to the activity itself in onCreate; the warning dialog's button uses it to start
     * LoginActivity.
     */
    Context context;



    /**
     * Places the caret after the last character; text that is not Spannable is left unchanged.
     */
    public void moveCursorToEnd(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Override
    public void onAccountReLogin(String cubeId, long cubeTimestamp, String platformKey, String vendorName, String version) {
        Logger2.log("账号重复登录：userId="+cubeTimestamp+"，plat="+platformKey+"，vendor="+vendorName+"，version="+version);
        //如果不是自己的token就提醒，如果是自己的平台就提醒
        if(!cubeId.equals(RalveRelApplication.currentUser.token) && ("Android".equals(platformKey) || "iphone".equals(platformKey))) {
            // The session is torn down before the dialog appears, so local data is gone even if
            // the user never presses the button.
            clearSession();
            showOtherDeviceLoginWarning(platformKey,vendorName);
        }
    }
    private void showOtherDeviceLoginWarning(String platformKey, String vendorName) {
        String equipment;
        // Only iPhone logins show the platform name; any other platform shows the vendor name sent
        // with the event.
        if("iphone".equals(platformKey)) {
            equipment = "iphone";
        } else {
            equipment =  vendorName;
        }
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage("当前账号于"+ TimeFormatter.format(System.currentTimeMillis())
                + "在" + equipment +"设备上登录。若非本人操作，你的登录密码可能已经泄漏，请及时修改密码或联系客服。");
        dialog.setPositiveButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closes every registered activity, then starts LoginActivity in a new task so it
                // still opens once the stack is empty.
                ActivityStack.getInstance().finishAll();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        // Not cancelable, so the button is the only way out of the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns true only when v is an EditText and the point lies outside its window rectangle;
     * null or other views give false. Comparisons are strict, so a press exactly on an edge counts
     * as outside; for a field at left 0 with width 100, both x 0 and x 100 count as outside.
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        boolean outside = false;
        if (v != null) {
            if (v instanceof EditText) {
                int[] leftTop = {0, 0};
                v.getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                if (event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom) {
                    outside = false;
                } else {
                    outside = true;
                }
            }
        }

        return outside;
    }

    /**
     * 点击EditText之外的空白区域来关闭软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN with the flag on reaches the keyboard check; that branch then hands the
        // event to the normal activity dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchToHideKeyboard) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, event)) {
                InputMethodManager mInputMethodManager = (InputMethodManager)
                        this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mInputMethodManager != null) {
                    // v is non-null here because isOutsideEditText returns false for null.
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }

        // Other events go straight to the window, falling back to onTouchEvent when no view
        // consumes them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public android.content.Context getAppContext() {
        // After onCreate this returns the activity itself, because onCreate fills the field; the
        // application context is used only before that.
        if (context == null) {
            context = RalveRelApplication.getAppContext();
        }
        return context;
    }

    protected void clearSession() {
        //告诉服务器退出登录，这里不管返回是否正确，都要清理本地数据
        LogoutRequest request = new LogoutRequest();
        // The request is fire-and-forget: both callbacks ignore the outcome, and the local cleanup
        // below runs at once without waiting for the reply.
        request.execute(new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(Object response) {
                handleResult((Result) response);
            }

            public void handleResult(Result result) {
            }
        });

        // Clears the ready flag, unregisters from CubeEngine, wipes saved preferences and then the
        // message cache.
        RalveRelApplication.ready = false;
        CubeEngine.getInstance().unregister();
        AppPreferences.clear();
        //退出时清空自己的消息的缓存
        RalveRelApplication.clearMessageCache();
    }

    protected  void logoutToLogin() {
        clearSession();

        // Same exit sequence as the re-login dialog's button.
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Paired with unregister in onDestroy, so finishAll only reaches activities that have not
        // been destroyed.
        ActivityStack.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the pause in onStop; this screen is also recorded as the resumed activity in
        // AppStateManager.
        CubeEngine.getInstance().resume();
        AppStateManager.getInstance().setResumedActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CubeEngine.getInstance().pause();
    }

}
