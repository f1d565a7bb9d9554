/*
 * Runs a camera QR scanner and routes each decoded text to a follow-up action. The preview
 * surface's lifecycle and onResume share the hasSurface flag to decide who opens the camera
 * through CameraManager and creates the CaptureHandler, which later reports results to
 * handleDecode. handleDecode picks a branch by content: a JSON login code goes to the presenter,
 * whose answer arrives in isScanSuccess and opens the confirm-login screen. Other branches open a
 * contact detail screen, a join-group dialog or a browser, or show the text as a toast. onPause
 * closes the camera and drops the handler, so every resume reopens both.
 */
package com.garsavan.app.ui.scan.scan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.NetworkUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.scan.login.ScanConfirmLoginActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.zxing.camera.CameraManager;
import com.garsavan.app.zxing.decoding.CaptureHandler;
import com.garsavan.app.zxing.decoding.InactivityTimer;
import com.garsavan.app.zxing.view.ViewfinderView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class ScanActivity extends BaseActivity<ScanPresenter, ScanModel> implements SurfaceHolder.Callback, ScanContract.View {

    private ViewfinderView viewfinderView;

    private TextView mTitle;
    private ImageButton mBackBtn;
    /**
     * Decoding loop for the open camera; null while the camera is closed, created in initCamera
     * and cleared in onPause.
     */
    private CaptureHandler handler;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to open the camera at
     * once or wait for the callback.
     */
    private boolean hasSurface;
    /**
     * Passed to CaptureHandler when it is created; onResume resets both this and characterSet to
     * null.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on every resume from the ringer mode.
     */
    private boolean playBeep;
    private boolean vibrate;

    /**
     * Key from the last scanned login code, kept so goToScanConfirmLoginActivity can pass it on
     * after the presenter reports success.
     */
    private String qrKey;
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        // Must run before any CameraManager.getInstance() call in initCamera or onPause.
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        mTitle.setText("扫一扫");
        mBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        // This listener is replaced by initListener, which routes the button to onClick; both
        // paths finish the screen.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

    }

    /**
     * 跳转到扫描登录页
     */
    private void goToScanConfirmLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), ScanConfirmLoginActivity.class);
        intent.putExtra("qrKey", qrKey);
        // The scanner finishes before the confirm screen starts, so back from that screen does not
        // return here.
        finish();
        startActivity(intent);
    }

    @Override
    protected void initListener() {
        // Replaces the listener set in initView with this activity's onClick.
        mBackBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are what camera previews need on older Android versions.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn the beep off; vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = true;

        // Only a warning; scanning goes on without a network.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_LONG).show();
        }

        // The request answers asynchronously, so on the hasSurface path the camera may already
        // have been opened; if permission is refused the screen closes.
        RxPermissions.getInstance(this).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (!granted) {
                    finish();
                    ToastUtil.showToast(ScanActivity.this, "请开启打开摄像头的权限");
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quitting and clearing the handler lets initCamera build a fresh one after the next
        // resume.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer lives from initView until destroy, unlike the camera, which is released on every
        // pause.
        inactivityTimer.shutdown();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guard keeps a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Next onResume sees false and registers the callback again instead of opening the camera.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null whenever the camera is closed, between onPause and the next initCamera.
     */
    public Handler getHandler() {
        return handler;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Any open failure returns early with no handler, so no decoding starts and the user gets
        // no message.
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Reuses an existing handler; only onPause clears it.
        if (handler == null) {
            handler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Each decode counts as user activity for the inactivity timer.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = rawResult.getText();
        Logger.info("扫到的字符串-->" + resultString);
        if (resultString.equals("")) {
            Toast.makeText(ScanActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else if (resultString.contains("qrKey")) {
            try {
                JSONObject jo = new JSONObject(resultString);
                qrKey = jo.getString("qrKey");
                // Sends confirmLogin as "false"; the presenter answers through isScanSuccess or
                // showMsg.
                mPresenter.scanLogin(String.valueOf(AppSettings.getUserInfo().id), qrKey, String.valueOf(false));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resultString.contains("tenantinfo")) {
            // Example: "tenantinfo?id=42&device=x" gives "42", then 42; a missing "id=" or
            // "&device", or a non-number, raises NumberFormatException and shows the failure toast
            // without leaving the scanner.
            String idValue = extractId(resultString);
            long id;
            try {
                if (idValue == null) {
                    throw new NumberFormatException();
                }
                id = Long.parseLong(idValue);
            } catch (NumberFormatException e) {
                Toast.makeText(ScanActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
                return;
            }
            FriendDetailActivity.start(this, id, null);
            finish();
        } else if (resultString.contains("groupinfo")) {
            String groupId = extractId(resultString);
            // Both dialog buttons close the scanner.
            showJoinGroupDialog();
        } else if (resultString.startsWith("http://") || resultString.startsWith("https://")) {
            // Only http and https URLs are handed to a viewer app; the scanner then closes.
            Uri uri = Uri.parse(resultString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            this.startActivity(intent);
            //成功后关闭
            finish();
        } else {
            // Any other text is shown as a toast and the scanner stays open.
            Toast.makeText(ScanActivity.this, "result:" + resultString, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the text between the first "id=" and the next "&device". Example: "a?id=7&device=1"
     * has "id=" at 2, so start is 5 and "&device" is at 6, giving "7". That first "id=" may also
     * be the tail of a longer key; null when either marker is absent.
     */
    private String extractId(String resultString) {
        int start = resultString.indexOf("id=");
        if (start < 0) {
            return null;
        }
        start += 3;
        int end = resultString.indexOf("&device", start);
        if (end < 0) {
            return null;
        }
        return resultString.substring(start, end);
    }

    private void showJoinGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons dismiss it, and both finish the activity.
        builder.setMessage("确定要加入该群聊？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        showMsg("暂无权限");
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void isScanSuccess(boolean isScanSuccess) {
        if (isScanSuccess) {
            goToScanConfirmLoginActivity();
        } else {
            showMsg("扫描失败！");
        }
    }

    /**
     * ScanPresenter never calls this or the two loading callbacks below.
     */
    @Override
    public void isSuccessLogin(boolean isSuccessLogin) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    private void playBeepSoundAndVibrate() {
        // The beep needs both the ringer check and an existing player.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
