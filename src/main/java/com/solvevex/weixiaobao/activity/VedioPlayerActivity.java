/*
 * Plays the video of a fan message (or of a saved one): extra "url" is the video's address, from
 * the MP platform (getvideodata, fetched with the current account's cookie) or from the 微小宝
 * backend (getMsgTempMaterialAction, whose address carries its own token); optional "title" names
 * the bar ("视频播放" when absent). The video starts at once, with the standard play/pause
 * controls; a video that cannot be played is reported and the screen closes.
 */
package com.solvevex.weixiaobao.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.OkhttpUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.squareup.okhttp.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class VedioPlayerActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? "视频播放" : title);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        videoView.setId(R.id.vv_vedio_player);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url) || HttpUrl.parse(url) == null) {
            ToastUtils.showToast(this, "视频地址无效");
            finish();
            return;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        HttpUrl target = OkhttpUtil.rewrite(parsed);
        Map<String, String> headers = new HashMap<String, String>();
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (parsed.host().endsWith("weixin.qq.com") && account != null && account.getCookie() != null) {
            headers.put("Cookie", account.getCookie());
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.showToast(VedioPlayerActivity.this, "视频加载失败");
                finish();
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(target != null ? target.toString() : url), headers);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
