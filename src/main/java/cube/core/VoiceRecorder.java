/*
 * Records one voice clip at a time from the microphone into the voice directory, keeping its state
 * in static fields. startRecording creates and starts a MediaRecorder and posts a Handler message.
 * Once a second that message reports a smoothed volume to the listener and recomputes the elapsed
 * seconds from the start time. stopRecordingTo stops the recorder and wraps the file in a
 * VoiceClipMessage, discarding clips of at most one second. The Handler calls stopRecording itself
 * once maxSeconds is reached.
 */
package cube.core;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.media.VoiceRecordListener;
import cube.service.message.VoiceClipMessage;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    /**
     * Weight given to each new amplitude sample; the previous volume keeps the remaining 0.3.
     */
    private static final double MIN_SMOOTHING = 0.7;

    private static MediaRecorder recorder = null;

    private static VoiceRecordListener listener = null;

    private static double currentVolume = 0.0;

    /**
     * Wall-clock start of the current recording in milliseconds. Durations are worked out from it
     * rather than counted.
     */
    private static long startTime = -1;

    /** 录制文件名 */
    private static File outputFile = null;

    /** 已录制时长，单位秒 */
    private static int recordedSeconds = 0;

    /**
     * Milliseconds between Handler polls.
     */
    private static int pollInterval = 1000;

    private static VoiceClipMessage clipMessage = null;

    protected static VoiceClipMessage stopRecording() {
        return stopRecordingTo(null);
    }

    /**
     * Once a clip has been built, later calls return the cached message with a new receiver. The
     * duration is truncated to whole seconds, so a stop after 1.9 s gives 1 and is discarded,
     * while 2.0 s gives 2 and is kept.
     */
    protected static VoiceClipMessage stopRecordingTo(String target) {
        if (null != clipMessage) {
            clipMessage.setReceiver(target);
            return clipMessage;
        }

        handler.removeMessages(1);

        // record time
        recordedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);

        // The discard releases the recorder, so the block below is skipped and null is returned.
        // onVoiceRecordStop is still sent after the failure.
        if (recordedSeconds <= 1) {
            discardRecording();
            if (null != listener) {
                listener.onVoiceRecordFailed(new CubeError(CubeErrorCode.VoiceClipTooShort.getCode(), "voice too short"));
            }
        }

        if (recorder != null) {
            // stop finalises the file before release. recorder is then cleared, so the next
            // startRecording builds a fresh one.
            recorder.stop();
            recorder.release();
            recorder = null;

            clipMessage = new VoiceClipMessage(outputFile);
            clipMessage.setDuration(recordedSeconds);
        }

        if (null != listener) {
            listener.onVoiceRecordStop(outputFile, recordedSeconds);
        }

        return clipMessage;
    }

    /**
     * Handler() binds to the Looper of the thread that initialises this class, so that thread
     * needs one. Message 1 re-posts itself every pollInterval ms until the recording stops.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The volume is reported only when a listener is set, but the elapsed time is
                    // recomputed on every poll.
                    if (null != recorder && null != listener) {
                        updateVolume();
                    }

                    recordedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);

                    // With maxSeconds at 300, the first poll that sees 300 or more elapsed seconds
                    // stops the recording instead of posting again.
                    if (recordedSeconds >= maxSeconds) {
                        VoiceRecorder.handler.removeMessages(1);

                        // Stop the recording.
                        stopRecording();
                    } else {
                        VoiceRecorder.handler.sendEmptyMessageDelayed(1, pollInterval);
                    }
                    break;
            }
        }
    };

    /** 最长语音时长 秒 */
    private static long maxSeconds = 5 * 60;

    /**
     * A new recorder is made only when none exists. If one is already running, it goes on with its
     * own start time and output file, and true is returned. If prepare or start fails, the recorder
     * is released and false is returned.
     */
    protected static boolean startRecording(VoiceRecordListener listener) {
        boolean isSDcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   // 判断sdcard是否存在
        if (!isSDcardExist) {
            return false;
        }

        // The cached message is cleared even when an existing recording carries on, so the next
        // stop builds a new message.
        VoiceRecorder.clipMessage = null;
        VoiceRecorder.listener = listener;
        if (null != VoiceRecorder.recorder) {
            return true;
        }
        VoiceRecorder.startTime = System.currentTimeMillis();

        // The file is named after the start time in milliseconds with an .amr suffix. A creation
        // failure is printed, and recording still uses the path.
        String recordFile = VoiceRecorder.startTime + ".amr";

        VoiceRecorder.outputFile = new File(CubeSettings.getVoicePath(), recordFile);

        if (!VoiceRecorder.outputFile.exists()) {
            try {
                VoiceRecorder.outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (VoiceRecorder.recorder == null) {
            VoiceRecorder.recorder = new MediaRecorder();
            // The setters follow the order MediaRecorder requires: source, output format, encoder,
            // output file, then prepare and start.
            VoiceRecorder.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            VoiceRecorder.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            VoiceRecorder.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            VoiceRecorder.recorder.setOutputFile(VoiceRecorder.outputFile.getAbsolutePath());

            try {
                VoiceRecorder.recorder.prepare();
                VoiceRecorder.recorder.start();
                VoiceRecorder.currentVolume = 0.0;
            } catch (IllegalStateException e) {
                System.out.print(e.getMessage());
                VoiceRecorder.recorder.release();
                VoiceRecorder.recorder = null;
                return false;
            } catch (IOException e) {
                System.out.print(e.getMessage());
                VoiceRecorder.recorder.release();
                VoiceRecorder.recorder = null;
                return false;
            }

            // The first poll comes after pollInterval; handleMessage keeps posting it again from
            // then on.
            VoiceRecorder.handler.sendEmptyMessageDelayed(1, VoiceRecorder.pollInterval);

            if (null != VoiceRecorder.listener)
                VoiceRecorder.listener.onVoiceRecordStart();
        }

        return true;
    }

    /**
     * Stops polling and releases the recorder without calling stop. The file is deleted only when
     * a recorder was active, but the listener is notified either way.
     */
    protected static void discardRecording() {
        handler.removeMessages(1);
        if (null != recorder) {
            recorder.release();
            recorder = null;

            if (outputFile.exists()) {
                outputFile.delete();
            }
        }

        if (null != listener) {
            listener.onDiscardVoiceRecord();
        }
    }

    /**
     * Turns the peak amplitude since the last call into a 0 to 100 level by exponential smoothing,
     * and reports it to the listener.
     */
    private static double updateVolume() {
        if (null != recorder) {
            // 新采样占 MIN_SMOOTHING 的权重，与上一次音量做平滑
            VoiceRecorder.currentVolume =
                    recorder.getMaxAmplitude() / 3300.0 * MIN_SMOOTHING +
                            (1 - MIN_SMOOTHING) * VoiceRecorder.currentVolume;
        }

        // Starting from 0, a sample of 6600 gives 2 * 0.7 = 1.4, so 14. A second 6600 gives 1.4 +
        // 0.3 * 1.4 = 1.82, so 18. Values over 100 are capped.
        int db = (int) (VoiceRecorder.currentVolume * 10);

        if (db > 100) {
            db = 100;
        }

        if (null != listener) {
            listener.onVoiceVolumeChange(db);
        }

        return db;
    }
}
