/*
 * Displays one saved message passed in through intent extras: type 1 shows the "content" text with
 * expression codes turned into spans by FaceConversionUtil, and type 3 shows a voice button that
 * streams the clip identified by "id". playVoice builds the voice URL from the current account's
 * token, sends the account cookie with the stream request, and swaps the button for an animated
 * GIF while audio plays. Completion, a playback error or a tap on the GIF puts the button back.
 * Any other type leaves the screen without content.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.util.HashMap;

public class SaveMessageDetailActivity extends BaseActivity {

    private ImageView ivSource;
    /**
     * Replaced by a new player on every play tap; it is stopped and released when playback ends or
     * the GIF is tapped.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Animation shown in place of ivSource while audio plays.
     */
    private GifView gif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_message_detail);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        // type 1: text message, type 3: voice message
        switch(getIntent().getIntExtra("type", 0)){
            case 1:
                TextView tv = (TextView) findViewById(R.id.tv_save_message);
                tv.setVisibility(View.VISIBLE);
                SpannableString content = FaceConversionUtil.getInstace().getExpressionString(this, getIntent().getStringExtra("content"));
                tv.setText(content, TextView.BufferType.SPANNABLE);
                break;
            case 3:
                final String id = getIntent().getStringExtra("id");
                ivSource = (ImageView) findViewById(R.id.iv_save_message_voice);
                gif = (GifView) findViewById(R.id.gif_save_message);
                ivSource.setVisibility(View.VISIBLE);
                if(getIntent().hasExtra("play_length")){
                    // play_length is in milliseconds and is rounded up to whole seconds, e.g.
                    // "2500" gives 2.5, then 3, shown as 3''; a non-numeric value throws
                    // NumberFormatException here.
                    String length = String.valueOf((int)Math.ceil(Integer.parseInt(getIntent().getStringExtra("play_length")) / 1000.0)) + "''";
                    TextView tvLength = (TextView) findViewById(R.id.tv_save_voice_length);
                    tvLength.setVisibility(View.VISIBLE);
                    tvLength.setText(length);
                }
                ivSource.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(SaveMessageDetailActivity.this, id, ivSource);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Loads the "large" image for id from source into iv, building the URL with the current
     * account's token and passing R.mipmap.loading and R.mipmap.article_default as placeholder
     * images.
     */
    public void setImgData(final ImageView iv, final String id , final String source){
        Account account =  WebchatComponent.getCurrentAccountInfo();
        final String imgDataUrl = MPWeixinUtil.getImgDataUrl(account.getToken(), id, "large" , source);
        WebchatComponent.displayImage(this, iv, imgDataUrl, R.mipmap.loading, R.mipmap.article_default);
    }

    /**
     * Streams the voice clip with MediaPlayer; prepareAsync() starts it once the stream is ready,
     * so this call does not block. The Cookie header is passed to setDataSource so the
     * voice URL is requested with the account's session. Any exception during setup becomes a
     * toast, falling back to "系统错误" when it has no message.
     */
    public void playVoice(final Context context, String id, final ImageView ivSource){
        final Account account = WebchatComponent.getCurrentAccountInfo();
        final String requestUrl = MPWeixinUtil.getVoiceDataUrl(account.getToken(), id);
        final HashMap<String ,String> headers = new HashMap<>();
        headers.put("Cookie", account.getCookie());
        try{
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Uri uri = Uri.parse(com.solvevex.weixiaobao.utils.OkhttpUtil.url(requestUrl));
            mediaPlayer.setDataSource(context, uri, headers);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
            ivSource.setVisibility(View.GONE);
            gif.setVisibility(View.VISIBLE);
            gif.setGifImage(R.mipmap.gif_play_voice);
            gif.setGifImageType(GifView.GifImageType.COVER);
            // After release the player cannot be restarted; the next tap on ivSource builds a new
            // one.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    ivSource.setVisibility(View.VISIBLE);
                    gif.setVisibility(View.GONE);
                }
            });
            // Returning false makes MediaPlayer call the completion listener as well, which then
            // stops and releases the player.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                    ivSource.setVisibility(View.VISIBLE);
                    gif.setVisibility(View.GONE);
                    return false;
                }
            });
            if(gif.getVisibility()==View.VISIBLE){
                // A tap on the GIF ends the clip early, releases the player and restores the play
                // button.
                gif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mediaPlayer != null && mediaPlayer.isPlaying()){
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            ivSource.setVisibility(View.VISIBLE);
                            gif.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }catch (Exception e){
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            Toast.makeText(context, e.getMessage() != null ? e.getMessage() : "系统错误",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No items are added; returning true still lets the empty menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The up arrow closes the screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
