/*
 * "Hold to talk" button of the chat screens. Pressing it starts recording from the microphone
 * (AMR narrow band, the format of voice messages) into the app's files; a floating panel shows the
 * elapsed seconds and the input level. Releasing the finger ends the recording and hands the
 * length in seconds and the file path to the AudioFinishRecorderListener. Sliding the finger up
 * off the button and releasing there cancels it; recordings shorter than one second are dropped
 * with a hint; at 60 seconds the recording ends by itself as if released.
 */
package com.solvevex.weixiaobao.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;

import java.io.File;

public class AudioRecordButton extends Button {
    /**
     * Recordings are kept only if they reach MIN_MS; at MAX_MS the tick ends them by itself, and
     * TICK_MS sets ten panel updates a second.
     */
    private static final long MIN_MS = 1000;
    private static final long MAX_MS = 60 * 1000;
    private static final long TICK_MS = 100;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_WANT_CANCEL = 2;

    /**
     * Bound to the main looper, so the tick and the delayed dismiss run on the UI thread, where
     * the recorder, the button text and the panel are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int cancelDistance;
    /**
     * Any state other than STATE_NORMAL also means a recorder is running, which is why the touch
     * handlers and onDetachedFromWindow check it before finishing.
     */
    private int state = STATE_NORMAL;
    private MediaRecorder recorder;
    private File recordFile;
    /**
     * Taken from elapsedRealtime, so a change of the wall clock during a recording does not change
     * its length.
     */
    private long startTime;
    private AudioFinishRecorderListener listener;

    private Dialog panel;
    private TextView tvTime, tvHint;
    private ProgressBar pbLevel;

    /**
     * Reschedules itself every TICK_MS while recording. Once elapsed reaches MAX_MS it finishes as
     * a normal release, so the listener gets the file. Level example: a peak of 16384 gives 16384
     * * 100 / 32767 = 50 percent.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_NORMAL) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            if (elapsed >= MAX_MS) {
                finishRecording(false);
                return;
            }
            tvTime.setText((elapsed / 1000) + "\"");
            int level = 0;
            try {
                // getMaxAmplitude is the peak since the last call, 0..32767.
                level = recorder == null ? 0 : recorder.getMaxAmplitude() * 100 / 32767;
            } catch (RuntimeException e) {
                level = 0;
            }
            pbLevel.setProgress(level);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50dp in pixels; at density 2.0 that is 100px.
        cancelDistance = (int) (50 * getResources().getDisplayMetrics().density);
        // The default background is used only when the layout sets no android:background, so an
        // explicit background in XML wins.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            setBackgroundResource(R.drawable.views_record_button_bg);
        }
        setText(R.string.views_record_press);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Calls super for the pressed look and returns true, so this view keeps receiving
                // the MOVE and UP events of the gesture.
                super.onTouchEvent(event);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state != STATE_NORMAL) {
                    setState(isCancelPosition(event.getX(), event.getY()) ? STATE_WANT_CANCEL : STATE_RECORDING);
                }
                return true;
            case MotionEvent.ACTION_UP:
                super.onTouchEvent(event);
                if (state != STATE_NORMAL) {
                    finishRecording(state == STATE_WANT_CANCEL);
                }
                return true;
            // The parent took the gesture away, so the recording is dropped as if the finger had
            // been released in the cancel area.
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                if (state != STATE_NORMAL) {
                    finishRecording(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Above the button by more than 50dp, or beside it, counts as "cancel". */
    private boolean isCancelPosition(float x, float y) {
        // Below the button by more than cancelDistance also counts. Example with a height of 120px
        // and density 2.0: cancel when y < -100 or y > 220, or when x is outside 0..width.
        return x < 0 || x > getWidth() || y < -cancelDistance || y > getHeight() + cancelDistance;
    }

    /**
     * Falls back from the external "voice" folder, to an internal "voice" folder, to the files
     * folder itself when the folder cannot be made. The name is the current time in milliseconds.
     */
    private File newRecordFile() {
        File dir = getContext().getExternalFilesDir("voice");
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "voice");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            dir = getContext().getFilesDir();
        }
        return new File(dir, System.currentTimeMillis() + ".amr");
    }

    private void startRecording() {
        // A second DOWN during a recording would otherwise open a second MediaRecorder and lose
        // the first file.
        if (state != STATE_NORMAL) {
            return;
        }
        recordFile = newRecordFile();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare, then
            // start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No microphone permission, or the microphone is busy.
            e.printStackTrace();
            releaseRecorder();
            deleteFile();
            Toast.makeText(getContext(), R.string.views_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // startTime is set only after start() succeeded, so elapsed measures real recording time.
        startTime = SystemClock.elapsedRealtime();
        // showPanel must run before setState, because setState writes to tvHint, which showPanel
        // creates on first use.
        showPanel();
        setState(STATE_RECORDING);
        handler.post(tick);
    }

    /**
     * Stops the recording. A cancelled or too short recording is deleted; any other is reported to
     * the listener.
     */
    private void finishRecording(boolean cancel) {
        // Stops the tick first, so it cannot read from a recorder that is about to be released.
        handler.removeCallbacks(tick);
        // Measured before stop(), so the time stop() takes is not counted.
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = true;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop right after start: no audio was written
                stopped = false;
            }
        }
        releaseRecorder();
        // Going back to STATE_NORMAL before the branches makes a later UP, CANCEL or detach do
        // nothing for this recording.
        setState(STATE_NORMAL);
        if (cancel) {
            dismissPanel();
            deleteFile();
            return;
        }
        if (!stopped || elapsed < MIN_MS) {
            deleteFile();
            tvHint.setText(R.string.views_record_too_short);
            tvHint.setBackgroundColor(0);
            // The "too short" hint stays on the panel for 800 ms, and then the panel closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissPanel();
                }
            }, 800);
            return;
        }
        dismissPanel();
        // Capped at 60 seconds, so a tick that is late by 80 ms still reports 60.0. Example: an
        // elapsed time of 2350 ms reports 2.35.
        float seconds = Math.min(elapsed, MAX_MS) / 1000f;
        if (listener != null && recordFile != null) {
            // The file is kept and is now the listener's to use or delete.
            listener.onFinished(seconds, recordFile.getAbsolutePath());
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void deleteFile() {
        if (recordFile != null && recordFile.exists() && !recordFile.delete()) {
            // When the delete fails, the file is removed at exit. Setting recordFile to null makes
            // repeated calls do nothing.
            recordFile.deleteOnExit();
        }
        recordFile = null;
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_RECORDING:
                setText(R.string.views_record_release);
                tvHint.setText(R.string.views_record_slide_up);
                tvHint.setBackgroundColor(0);
                break;
            case STATE_WANT_CANCEL:
                setText(R.string.views_record_release);
                tvHint.setText(R.string.views_record_want_cancel);
                tvHint.setBackgroundColor(getResources().getColor(R.color.views_record_cancel));
                break;
            // STATE_NORMAL leaves tvHint alone, so a "too short" hint set after it stays visible
            // until the panel closes.
            default:
                setText(R.string.views_record_press);
                break;
        }
    }

    private void showPanel() {
        // The dialog and its views are built once and reused for every later recording.
        if (panel == null) {
            panel = new Dialog(getContext(), R.style.ViewsDialog);
            View view = View.inflate(getContext(), R.layout.views_dialog_record, null);
            tvTime = (TextView) view.findViewById(R.id.views_record_time);
            tvHint = (TextView) view.findViewById(R.id.views_record_hint);
            pbLevel = (ProgressBar) view.findViewById(R.id.views_record_level);
            panel.setContentView(view);
            panel.setCancelable(false);
            if (panel.getWindow() != null) {
                // The finger stays on the button: the panel must not take the touches.
                panel.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // The screen behind the panel is not darkened.
                panel.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // Drops the pending 800 ms dismiss of an earlier short recording, which would otherwise
        // close this new panel. The tick is posted only after this line.
        handler.removeCallbacksAndMessages(null);
        tvTime.setText("0\"");
        pbLevel.setProgress(0);
        try {
            panel.show();
        } catch (RuntimeException e) {
            // the window is going away; recording goes on without the panel
        }
    }

    private void dismissPanel() {
        if (panel != null && panel.isShowing()) {
            try {
                panel.dismiss();
            } catch (RuntimeException e) {
                // window already gone
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window while recording counts as a cancel: the file is deleted and the
        // listener is not called.
        if (state != STATE_NORMAL) {
            finishRecording(true);
        }
        dismissPanel();
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Called on the UI thread only for recordings that were not cancelled and lasted at least one
     * second, with seconds between 1 and 60.
     */
    public interface AudioFinishRecorderListener {
        /**
         * @param seconds  length of the recording
         * @param filePath the AMR file
         */
        void onFinished(float seconds, String filePath);
    }
}
