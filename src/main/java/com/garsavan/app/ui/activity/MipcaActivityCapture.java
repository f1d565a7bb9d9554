/*
 * Runs a barcode scan screen. It opens the shared CameraManager on a preview surface, hands
 * decoding to a CaptureActivityHandler, and acts on each decoded text in handleDecode. The camera
 * opens only once a surface exists: directly in onResume when hasSurface is already set, or later
 * from surfaceCreated. onPause tears the handler and camera down so the next resume rebuilds them.
 * Decoded text routes four ways: tenant links open a contact detail screen with a parsed numeric
 * id, group links query the server and may show a join dialog, http or https text goes to an
 * ACTION_VIEW intent, and anything else appears in a toast.
 */
package com.garsavan.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.garsavan.app.R;
import com.garsavan.app.net.request.LogoutRequest;
import com.garsavan.app.bean.Result;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.utils.NetworkUtil;
import com.garsavan.app.utils.ToastUtils;
import com.garsavan.app.zxing.camera.CameraManager;
import com.garsavan.app.zxing.decoding.CaptureActivityHandler;
import com.garsavan.app.zxing.decoding.InactivityTimer;
import com.garsavan.app.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * Initializes the camera and controls the scanning view.
 */

public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Decode handler. It is null until initCamera succeeds and is reset to null in onPause, which
     * is how initCamera knows to build a new one.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
     * camera can be opened at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * This field and characterSet are reset to null on every resume and passed unchanged into the
     * handler built by initCamera.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Created in onCreate, notified on each decode, and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on each resume from the ringer mode; a beep also needs mediaPlayer to be
     * non-null.
     */
    private boolean playBeep;
    private boolean vibrate;
    private TextView backButton;
    private TextView titleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // CameraManager is set up here, before onResume, onPause or initCamera reach it through
        // getInstance.
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        titleTextView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTextView.setText("扫一扫");
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // No surface yet, so surfaceCreated will set this flag and open the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the timer created in onCreate before the activity is torn down.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quit the decode handler before stopping the preview and closing the camera. Nulling it
        // lets initCamera reopen the camera and build a fresh handler on the next resume.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        CameraManager.getInstance().stopPreview();
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // After a pause the surface may still exist, so the camera is reopened at once; on first
        // start the callback defers initCamera to surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer type is set for camera preview; newer platform levels ignore this
            // deprecated setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent or vibrate ringer modes turn the beep off; vibration stays on regardless.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = true;
        // Only a warning: scanning continues offline, though the group lookup in handleDecode
        // needs the network.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_LONG)
                    .show();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
        // surface that is gone.
        hasSurface = false;

    }


    /**
     * Opens the camera on the given surface and creates the decode handler. If openDriver throws,
     * the method returns quietly with handler still null, so no decoding happens until a later
     * surface or resume calls it again.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Skipped when a handler already exists, so a second call without an onPause in between
        // reuses it.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    /**
     * @param rawResult The contents of the barcode.
     * @param bundle    The captured barcode image.
     */
    public void handleDecode(com.garsavan.app.bean.Result rawResult, Bitmap bundle) {
        // Records the scan with the inactivity timer, then gives sound and vibration feedback
        // before routing the text.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = rawResult.getText();
        // An empty decoded text counts as a failed scan.
        if (resultString.equals("")) {
            Toast.makeText(MipcaActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            if (resultString.contains("tenantinfo")) {
                String tenantId;
                long tenantIdValue;
                try {
                    // Takes the text between the first '=' and '&device='. For
                    // 'tenantinfo?id=42&device=abc' that is '42', parsed to 42L. A missing
                    // '&device=' makes the end index -1 and throws IndexOutOfBoundsException, and
                    // a non-numeric slice throws NumberFormatException; both end in the failure
                    // toast.
                    tenantId = resultString.substring(resultString.indexOf("=") + 1, resultString.indexOf("&device="));
                    tenantIdValue = Long.parseLong(tenantId);
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    Toast.makeText(MipcaActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), AddContactDetailInfoActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putLong("id", tenantIdValue);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bundle", bundle2);
                startActivity(intent);
                // The scanner closes itself after handing the id to the detail screen.
                finish();
            } else if (resultString.contains("groupinfo")) {
                // The whole prefix before '&device=' is sent as the group id, so
                // 'groupinfo?gid=5&device=x' sends 'groupinfo?gid=5'.
                String id = resultString.substring(0, resultString.indexOf("&device="));
                LogoutRequest logoutRequest = new LogoutRequest();
                logoutRequest.getGroupInfo(id, new ResponseCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(Object object) {
                        Result result = (Result) object;
                        handleResult(result);
                    }

                    private void handleResult(Result result) {
                        // Only an OK state leads to the join dialog; other states are dropped with
                        // no message.
                        if (result.state == Result.OK) {
                            showJoinGroupDialog();
                        }
                    }
                });

            } else {
                if (resultString.startsWith("http://") || resultString.startsWith("https://")) {
                    Uri uri = Uri.parse(resultString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(MipcaActivityCapture.this, "result:" + resultString, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Confirmation dialog shown after a successful group lookup. It cannot be cancelled, so the
     * user must press a button. Both buttons dismiss it and finish the scanner; the positive
     * button also shows a toast and sends no request.
     */
    final void showJoinGroupDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要加入该群聊？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        ToastUtils.makeText("暂无权限").show();
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void playBeepAndVibrate() {
        // The beep is skipped when the ringer mode is not normal or when mediaPlayer is null.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms; the platform requires the VIBRATE permission for this call.
            vibrator.vibrate(200);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start plays the sound from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Public accessors for code that holds this activity, such as the handler that initCamera
     * builds with it.
     */
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

}
