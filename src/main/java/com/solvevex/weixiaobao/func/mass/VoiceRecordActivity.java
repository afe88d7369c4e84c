/*
 * Records a voice clip from the microphone to an AMR-WB file on external storage, lets the user
 * play it back with a countdown, and returns the result to the caller. A single operate button
 * drives a three-state cycle held in status: waiting starts recording, recording stops it, and
 * finished deletes the clip and records again. A chronometer tick stops recording once
 * voicePlayLength is reached. The voice_tag extra picks what the confirm menu item does: tag 0
 * returns the local file path, while tag 1 asks for a name, uploads the file on a worker thread,
 * polls until transcoding ends and returns the server file id. The recorder, player, countdown and
 * current file are shared fields, so each start path first releases the previous player and
 * countdown, and onDestroy frees whatever is still held.
 */
package com.solvevex.weixiaobao.func.mass;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.CustomEditTextDialog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class VoiceRecordActivity extends BaseActivity {
    /**
     *  主窗口视图
     */

    private ImageView iv;
    /**
     * Holds the playing or finished label beside playText; playRecord and resetMyCount switch it.
     */
    private TextView statusTextView;
    private TextView tvLength;
    /**
     * Container that is visible only after a recording has stopped; it holds the playback link.
     */
    private LinearLayout finshTxt;
    /**
     * Tap target for playback, and also the label the countdown writes the remaining time into.
     */
    private TextView playText;
    private GifView gifImageView;
    /**
     * One button whose action depends on status; its label is changed to name the next action.
     */
    private Button btnOpreate;
    /**
     * Shows elapsed recording time; its tick listener enforces the length limit.
     */
    private Chronometer chronometer;

    /**
     * Non-null only while a recording is held. startRecord builds one only when it is null, and
     * stopRecord and onDestroy release it and set it back to null.
     */
    private MediaRecorder recorder;
    /**
     * Launching intent, read for voice_tag and reused as the result intent on the tag 0 path.
     */
    private Intent it;
    private MediaPlayer player;
    /**
     * Current clip. It is set to null when the file is deleted (on restart or a failed stop),
     * after which playback shows a failure toast and confirm does nothing.
     */
    private File soundFile;

    /**
     * Countdown shown during playback; it is null whenever no countdown is running.
     */
    private MyCountDownTimer myCount;
    private final int CONST_STATUS_WAIT = 0;
    private final int CONST_STATUS_DOING = 1;
    private final int CONST_STATUS_FINISH = 2;
    /**
     * Moves from WAIT to DOING in startRecord and from DOING to FINISH in stopRecord;
     * restartRecord moves FINISH back to DOING through startRecord. No code returns it to WAIT.
     */
    private int status = CONST_STATUS_WAIT;

    /**
     * Millisecond timestamp taken when a recording starts; it is used as the file name and,
     * divided by 1000, as the returned title.
     */
    private long fileTitle;
    /**
     * Recording limit in milliseconds: 60,000 (one minute) by default, multiplied by 60 to
     * 3,600,000 (one hour) when tag is 1. It also caps the play length reported by the server
     * after upload.
     */
    private long voicePlayLength = 60 * 1000;
    /**
     * The voice_tag extra. 0 returns the local file and 1 uploads it. Any other value takes the
     * upload branch of the menu but keeps the one-minute limit, because only 1 raises the limit.
     */
    private int tag = 0;
    private boolean newState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_record);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        btnOpreate = (Button) findViewById(R.id.btn_opreate);
        gifImageView = (GifView) findViewById(R.id.gif);
        iv = (ImageView) findViewById(R.id.iv_gif);
        chronometer = (Chronometer) findViewById(R.id.voice_chronometer);
        finshTxt = (LinearLayout) findViewById(R.id.voice_finish_text);
        playText = (TextView) findViewById(R.id.voice_play_text);
        statusTextView = (TextView) findViewById(R.id.voice_record_status);
        tvLength = (TextView) findViewById(R.id.tv_voice_length);

        // The limit is raised here, before any recording can start, so the chronometer check
        // always sees the final value.
        it = getIntent();
        tag = it.getIntExtra("voice_tag", 0);
        if (tag == 1) {
            tvLength.setText("语音最长1小时");
            voicePlayLength = 60 * voicePlayLength;
        }

        bindClick();
    }

    private void bindClick() {
        btnOpreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts, stops or redoes a recording depending on the current
                // state.
                if (status == CONST_STATUS_WAIT) {
                    File sd = Environment.getExternalStorageDirectory();
                    // When external storage is not writable, only a permission request is made and
                    // recording does not start, so the user must tap again. The analytics event
                    // below is logged in both cases.
                    if (!sd.canWrite()) {
                        ToolUtil.getReadFilePermission(VoiceRecordActivity.this);
                    } else {
                        startRecord();
                    }
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "XJYY_kaishiluyin");
                } else if (status == CONST_STATUS_DOING) {
                    stopRecord();
                } else if (status == CONST_STATUS_FINISH) {
                    restartRecord();
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "XJYY_chonglu");
                }
            }
        });
        // Runs on every tick and computes elapsed time as now minus the base set when recording
        // started. For example, with the 60,000 ms limit the first tick at or past 60 s calls
        // stopRecord; its status guard makes any later call do nothing, and it stops the
        // chronometer.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long now = SystemClock.elapsedRealtime();
                long elapsed = now - chronometer.getBase();
                if (elapsed >= voicePlayLength) {
                    stopRecord();
                }
            }
        });

        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecord();
                MobclickAgent.onEvent(MyApplication.getMyContext(), "XJYY_shitingluyin");
            }
        });
    }

    // 开始录音
    private void startRecord() {
        try {
            // All recording work happens only when ToolUtil.getRecordVoicePermission returns
            // false; when it returns true, the method changes nothing.
            if (!ToolUtil.getRecordVoicePermission(this)){
                iv.setVisibility(View.GONE);
                gifImageView.setVisibility(View.VISIBLE);
                gifImageView.setGifImage(R.mipmap.gif_voice);
                gifImageView.setGifImageType(GifView.GifImageType.COVER);

                // Label and status change before the recorder is built, so the next tap goes to
                // stopRecord.
                btnOpreate.setText("结束录音");
                status = CONST_STATUS_DOING;

                // A recorder that is already held is left as it is, so a repeated start cannot
                // open a second file.
                if (recorder == null) {
                    // Clips go in a sounds directory on external storage, which is created on
                    // first use.
                    File dir = new File(Environment.getExternalStorageDirectory(), "sounds");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    fileTitle = System.currentTimeMillis();
                    // 使用MediaRecorder的过程：
                    // 设置录音和播放的音频来源
                    // 设置录制的声音的输出格式（必须在设置声音编码格式之前设置）
                    // 设置声音编码的格式
                    // 调用prepare（）方法
                    soundFile = new File(dir, fileTitle + ".amr");
                    // The file is created up front; a creation failure is only logged, and the
                    // recorder still gets the path.
                    if (!soundFile.exists()) {
                        try {
                            soundFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    // Output format and encoder are both AMR-WB, which matches the .amr extension;
                    // the output file must also be set before prepare.
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                    recorder.setOutputFile(soundFile.getAbsolutePath());
                    try {
                        recorder.prepare();
                        recorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopRecord();
                        Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                // Ends any running playback and its countdown, so only the recorder is active and
                // the labels return to their idle text.
                stopPlayer();
                resetMyCount();

                if (chronometer.getVisibility() == View.GONE) {
                    chronometer.setVisibility(View.VISIBLE);
                }
                // Resetting the base to now makes both the displayed time and the tick listener's
                // elapsed time count from zero for this recording.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                if (finshTxt.getVisibility() == View.VISIBLE) {
                    finshTxt.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 停止录音
    private void stopRecord() {
        try{
            // The status guard means only the first caller (a button tap or the limit tick) does
            // any work; later calls return at once.
            if (status == CONST_STATUS_DOING) {
                btnOpreate.setText("重新录音");
                status = CONST_STATUS_FINISH;

                iv.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iv.setImageDrawable(getResources().getDrawable(R.mipmap.mass_voice_bg_white, null));
                } else {
                    iv.setImageDrawable(getResources().getDrawable(R.mipmap.mass_voice_bg_white));
                }


                if (recorder != null) {
                    // 停止前先移除错误监听
                    recorder.setOnErrorListener(null);
                    try {
                        // MediaRecorder.stop throws when no valid audio was captured, for example
                        // when it is stopped right after start. The unusable file is then deleted
                        // and soundFile is cleared.
                        recorder.stop();
                    } catch (Exception e) {

                        e.printStackTrace();
                        soundFile.delete();
                        soundFile = null;
                    } finally {
                        // 录音结束
                        recorder.release();
                        // Release runs in finally, so the native recorder is freed whether or not
                        // stop succeeded. Setting recorder to null lets the next startRecord build a
                        // fresh recorder and a new file.
                        recorder = null;
                    }
                }
                chronometer.stop();
                chronometer.setVisibility(View.GONE);
                finshTxt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Deletes the previous clip and then records again. Because recorder is null after stopRecord,
     * startRecord creates a new file with a new timestamp.
     */
    private void restartRecord() {
        //重新录音
        if (soundFile != null) {
            try {
                soundFile.delete();
                soundFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        startRecord();
    }

    /**
     * Plays the current clip from the start, using a new MediaPlayer each time. The play animation
     * is shown before the null check, and a missing clip ends with a failure toast.
     */
    private void playRecord() {

        iv.setVisibility(View.GONE);
        gifImageView.setVisibility(View.VISIBLE);
        gifImageView.setGifImage(R.mipmap.gif_play_voice);
        gifImageView.setGifImageType(GifView.GifImageType.COVER);
        if (soundFile == null) {
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // The old player and countdown are released first, so tapping during playback restarts it
        // instead of overlapping two players.
        stopPlayer();
        resetMyCount();
        player = new MediaPlayer();
        // On completion, restores the static icon and resets the countdown and its labels.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                iv.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iv.setImageDrawable(getResources().getDrawable(R.mipmap.mass_voice_bg_white, null));
                } else {
                    iv.setImageDrawable(getResources().getDrawable(R.mipmap.mass_voice_bg_white));
                }
                Toast.makeText(VoiceRecordActivity.this, "播放结束", Toast.LENGTH_SHORT).show();
                resetMyCount();
            }
        });
        try {
            String path = soundFile.getAbsolutePath();
            // prepare is synchronous, so getDuration is valid right after it and gives the
            // countdown length in milliseconds.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.prepare();
            player.start();
            statusTextView.setText("正在播放，");
            // The timer ticks once per second; for example, a 45,000 ms clip shows 00:45 in
            // playText and counts down from there, and onFinish then restores the labels.
            myCount = new MyCountDownTimer(player.getDuration(), 1000, playText);
            myCount.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the player only if it is playing, then resets and releases it to free the native
     * player. A null player afterwards means no playback exists.
     */
    private void stopPlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * Cancels the countdown and restores the labels, but changes nothing, labels included, when no
     * countdown exists. The finally clears myCount even if cancel throws. It is called from the
     * timer's own onFinish, from playback completion, and before any new playback or recording.
     */
    private void resetMyCount() {
        if (myCount != null) {
            try {
                myCount.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                myCount = null;
            }
            statusTextView.setText("完成,");
            playText.setText("点击试听");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mass_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            // Confirm action; when there is no clip it does nothing.
            case R.id.action_sure:
                if (soundFile != null) {
                    // tag 0 does not check status and returns the path and title in the launching
                    // intent. For example, fileTitle 12,345,678 gives the title "12345".
                    if (tag == 0) {
                        it.putExtra("local_voice_path", soundFile.getAbsolutePath());
                        it.putExtra("voice_title", String.valueOf(fileTitle / 1000));
                        setResult(Activity.RESULT_OK, it);
                        finish();
                    } else if (status == CONST_STATUS_FINISH) {
                        showDialog();
                    } else {
                        Toast.makeText(this, "录音尚未完成", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return true;
    }

    private void showDialog() {
        // The callback passes the entered text straight to uploadSend, where it becomes the voice
        // title.
        CustomEditTextDialog.showDialog(this, "新建语音", "请填入语音名称，最多14个字", "", 28, "", new CustomEditTextDialog.Callback() {
            @Override
            public void exec(final String cont) throws IOException {
                uploadSend(cont);
            }
        });

    }

    /**
     * Runs the upload chain on a new thread: fetch a media ticket, upload the file, create the
     * voice entry with the given name, then poll until the server reports that transcoding is
     * done. Every failure path hides the loading indicator through the main looper and shows a
     * toast. Does nothing when there is no current account.
     */
    private void uploadSend(final String name) {
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        if (curAccount != null) {
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.showIndicator("正在上传语音...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first response must carry base_resp.ret 0; media_ticket is optional
                        // and stays empty when absent.
                        Response mediaResp = MPWeixinUtil.getisUserInfoURL(curAccount.getCookie(), curAccount.getToken());
                        String mediaResText = mediaResp.body().string();
                        JSONObject mediaObj = new JSONObject(mediaResText);
                        JSONObject mediaBaseResp = mediaObj.getJSONObject("base_resp");
                        if (mediaBaseResp.has("ret") && mediaBaseResp.getInt("ret") == 0) {
                            String mediaTicket = "";
                            if (mediaBaseResp.has("media_ticket")) {
                                mediaTicket = mediaBaseResp.getString("media_ticket");
                            }
                            // fakeId uses the account user name, or the original user name when
                            // the user name is null or empty.
                            String fakeId = "";
                            if (curAccount.getUserName() != null && !curAccount.getUserName().equals("")) {
                                fakeId = curAccount.getUserName();
                            } else {
                                fakeId = curAccount.getOriginalUsername();
                            }
                            // The upload counts as successful only when base_resp.ret is 0; its
                            // content field is the temporary id passed to the create call as
                            // tmpencodeid.
                            Response uploadResp = MPWeixinUtil.uploadVoiceBymediaTicket(curAccount.getCookie(), curAccount.getToken(), fakeId, mediaTicket, soundFile.getAbsolutePath());
                            JSONObject voiceJson = new JSONObject(uploadResp.body().string());
                            JSONObject baseRespObj = voiceJson.getJSONObject("base_resp");
                            if (baseRespObj.getInt("ret") == 0) {
                                WechatRequest request = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_voice?oper=create", curAccount);
                                request.setQuery("token", curAccount.getToken());
                                // Form fields for the create call; random gets a new Math.random
                                // value and title carries the name from the dialog.
                                HashMap<String, String> data = new HashMap<>();
                                data.put("token", curAccount.getToken());
                                data.put("lang", "zh_CN");
                                data.put("ajax", "1");
                                data.put("random", "" + Math.random() + "");
                                data.put("tmpencodeid", voiceJson.getString("content"));
                                data.put("category", "");
                                data.put("title", name);
                                request.setPostData(data);
                                String postResp = WechatRequestComponent.call(VoiceRecordActivity.this, request);
                                JSONObject voiceResJson = new JSONObject(postResp);
                                JSONObject baseResObj = voiceResJson.getJSONObject("base_resp");
                                // On success, the response supplies file_id, an optional title
                                // (empty when absent) and encode_file_id, which the status poll
                                // uses.
                                if (baseResObj.getInt("ret") == 0) {
                                    String fileId = voiceResJson.getString("file_id");
                                    String title = "";
                                    if (voiceResJson.has("title")) {
                                        title = voiceResJson.getString("title");
                                    }
                                    String encodeFileId = voiceResJson.getString("encode_file_id");
                                    {
                                        WechatRequest voiceGetRequest = new WechatRequest("https://mp.weixin.qq.com//cgi-bin/operate_voice?oper=voice_get", curAccount);
                                        voiceGetRequest.setQuery("token", curAccount.getToken());
                                        voiceGetRequest.setQuery("lang", "zh_CN");
                                        voiceGetRequest.setQuery("f", "json");
                                        voiceGetRequest.setQuery("ajax", "1");

                                        // encode_file_id is URL-encoded as UTF-8 before it goes
                                        // into the query.
                                        voiceGetRequest.setQuery("fileid", URLEncoder.encode(encodeFileId, "UTF-8"));
                                        long playLength = 0;
                                        // Polls up to 30 times with a 200 ms sleep before each
                                        // request, so it waits at least 6 seconds in total before
                                        // giving up. trans_state starts at -1, so if no reply
                                        // succeeds, the check below fails.
                                        int pollInterval = 200;
                                        int trans_state = -1;
                                        // 轮询转码状态，直到转码完成或次数用尽
                                        for (int i = 0; i < 30; i++) {
                                            Thread.sleep(pollInterval);
                                            try {
                                                // random changes on every poll, so no two poll
                                                // requests carry the same query.
                                                voiceGetRequest.setQuery("random", String.valueOf(Math.random()));
                                                String getResp = WechatRequestComponent.call(VoiceRecordActivity.this, voiceGetRequest);
                                                JSONObject voiceGetResJson = new JSONObject(getResp);
                                                JSONObject getbaseResObj = voiceGetResJson.getJSONObject("base_resp");
                                                // A failed or unparsable poll is swallowed by the
                                                // empty catch and the loop tries again. Only a reply
                                                // with ret 0 updates trans_state and playLength, and
                                                // trans_state 1 ends the loop.
                                                if (getbaseResObj.getInt("ret") == 0) {
                                                    trans_state = voiceGetResJson.getInt("trans_state");
                                                    playLength = voiceGetResJson.getLong("play_length");
                                                    if (trans_state == 1) {
                                                        break;
                                                    }
                                                }

                                            } catch (Exception ee) {
                                            }
                                        }
                                        // Exceptions thrown here reach the outer catch, which
                                        // hides the indicator and shows the message.
                                        if (trans_state != 1) {
                                            throw new Exception("转码失败");
                                        }
                                        // The server's play_length is compared directly with
                                        // voicePlayLength, the same field that capped the
                                        // chronometer.
                                        if (playLength > voicePlayLength) {
                                            throw new Exception("经微信平台转码语音长度超过时长，不能发送！");
                                        }
                                        // The indicator is hidden on the main thread through a
                                        // posted runnable because the upload runs on the worker
                                        // thread.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            public void run() {
                                                if (dialog != null) {
                                                    dialog.hideIndicator();
                                                }
                                            }
                                        });
                                        // The caller gets the server ids and play length, not the
                                        // local path; setResult and finish are called from the
                                        // worker thread.
                                        Intent intent = new Intent();
                                        intent.putExtra("file_id", fileId);
                                        intent.putExtra("title", title);
                                        intent.putExtra("play_length", playLength);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }

                                } else {
                                    // The indicator is hidden before throwing, and the outer catch
                                    // posts a second hide as well.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.hideIndicator();
                                            }
                                        }
                                    });
                                    throw new Exception("文件上传之后创建失败");
                                }
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        if (dialog != null) {
                                            dialog.hideIndicator();
                                        }
                                    }
                                });
                                throw new Exception("上传失败");
                            }
                        } else {
                            // A missing or non-zero ticket ret shows its own toast, and this
                            // branch does not throw.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    if (dialog != null) {
                                        dialog.hideIndicator();
                                    }
                                    Toast.makeText(VoiceRecordActivity.this, "获取media_ticket失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        final String msg = e.getMessage() != null ? e.getMessage() : "上传失败";
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                if (dialog != null) {
                                    dialog.hideIndicator();
                                }
                                Toast.makeText(VoiceRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }


    /**
     * Writes the remaining playback time into a TextView on each tick and clears itself through
     * resetMyCount when it finishes.
     */
    private class MyCountDownTimer extends CountDownTimer {

        private TextView showMillsTextView;
        /**
         * Total length, kept so every tick uses the same format, with or without hours.
         */
        private long myMillisInFuture;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView showMillsTextView) {
            super(millisInFuture, countDownInterval);
            this.showMillsTextView = showMillsTextView;
            this.myMillisInFuture = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            showMillsTextView.setText(formatDuration(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            resetMyCount();
        }

        /**
         * True when the total is at least one hour (3,600,000 ms).
         */
        private boolean showHour() {
            return myMillisInFuture / (1000 * 60 * 60) > 0;
        }


        /**
         * Splits millis into two-digit fields, adding hours only when the total reached an hour.
         * For example, 3,725,000 ms gives 1 h, 2 min and 5 s, which prints as "01:02:05" when
         * hours are shown. 45,000 ms with a short total gives "00:45".
         */
        private String formatDuration(long millis) {
            long seconds = millis / 1000 % 60;
            long minutes = millis / (1000 * 60) % 60;
            long hours = millis / (1000 * 60 * 60);
            StringBuilder sb = new StringBuilder();
            if (showHour()) {
                // Single digits get a leading zero; two-digit and larger values print as they are.
                sb.append(hours == 0 ? "00" : hours < 10 ? "0" + hours : String.valueOf(hours));
                sb.append(":");
            }
            sb.append(minutes == 0 ? "00" : minutes < 10 ? "0" + minutes : String.valueOf(minutes));
            sb.append(":");
            sb.append(seconds == 0 ? "00" : seconds < 10 ? "0" + seconds : String.valueOf(seconds));
            return sb.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and recorder the same way stopPlayer and stopRecord do, without
        // touching the views. A recording still running at destroy keeps its file if stop succeeds
        // and loses it if stop throws.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
        if (recorder != null) {
            // 停止前先移除错误监听
            recorder.setOnErrorListener(null);
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                soundFile.delete();
                soundFile = null;
            } finally {
                // 录音结束
                recorder.release();
                recorder = null;
            }
        }
        resetMyCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onResume here pair with onPageEnd and onPause below, using the same page
        // name, to mark the visible period for the analytics SDK.
        MobclickAgent.onPageStart("xinjianYY");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("xinjianYY");
        MobclickAgent.onPause(this);
    }


}
