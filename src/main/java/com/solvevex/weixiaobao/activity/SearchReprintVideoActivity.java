/*
 * Finds Tencent videos to put in a video item of a material (activity.OtherAppmsgActivity, "腾讯视频").
 * The user pastes a Tencent Video link or a published article link; the MP platform lists the
 * video ids in it (video_mgr get_vid_list), and each id's cover and title are asked for
 * (videoplayer get_mp_video_cover). Tapping a video returns RESULT_OK with "data", a TechatVideoData.
 * A link that is not a web address is refused with a toast before anything is sent.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.TechatVideoData;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchReprintVideoActivity extends BaseActivity {

    private EditText etUrl;
    private TextView tvEmpty;
    private final List<TechatVideoData> videos = new ArrayList<>();
    private ArrayAdapter<TechatVideoData> adapter;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_reprint_video);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("腾讯视频");
        account = WebchatComponent.getCurrentAccountInfo();
        etUrl = (EditText) findViewById(R.id.et_video_url);
        tvEmpty = (TextView) findViewById(R.id.tv_video_empty);
        ListView lv = (ListView) findViewById(R.id.lv_video);
        adapter = new ArrayAdapter<TechatVideoData>(this, R.layout.item_reprint_video, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_reprint_video, parent, false);
                }
                TechatVideoData video = getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_video_title)).setText(
                        TextUtils.isEmpty(video.title) ? video.vid : video.title);
                WebchatComponent.displayImage(SearchReprintVideoActivity.this,
                        (ImageView) convertView.findViewById(R.id.iv_video_cover), video.cover,
                        R.mipmap.video_defualt, R.mipmap.video_defualt);
                return convertView;
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("data", videos.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.tv_video_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(etUrl.getText().toString().trim());
            }
        });
    }

    private void search(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            ToastUtils.showToast(this, "请输入正确的视频链接");
            return;
        }
        if (account == null) {
            ToastUtils.showToast(this, "请先登录公众号");
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator();
        videos.clear();
        adapter.notifyDataSetChanged();
        MPWeixinUtil.getArticleVid(account.getCookie(), account.getToken(), url, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                final List<String> vids = new ArrayList<>();
                final boolean[] failed = {false};
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONArray list = json.optJSONArray("vid_list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        vids.add(list.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed[0] = true;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hideIndicator();
                        if (failed[0]) {
                            tvEmpty.setText("加载失败，请重试");
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else if (vids.isEmpty()) {
                            tvEmpty.setText("查无视频");
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                            for (String vid : vids) {
                                addVideo(vid);
                            }
                        }
                    }
                });
            }
        });
    }

    /** Lists the video at once and fills in its cover and title when they come back. */
    private void addVideo(String vid) {
        final TechatVideoData video = new TechatVideoData();
        video.vid = vid;
        video.title = "";
        video.cover = "";
        videos.add(video);
        adapter.notifyDataSetChanged();
        MPWeixinUtil.getvideocCoverAction(account.getCookie(), account.getToken(), vid, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    final JSONObject json = new JSONObject(response.body().string());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            video.cover = json.optString("cover_url", "");
                            video.title = json.optString("title", "");
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
