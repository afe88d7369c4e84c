/*
 * Edits one shared item inside a list of articles and saves the whole list back: a video
 * (share_page_type 5), a voice clip (7) or a picture (8). onCreate reads the type, then
 * setOriginalData restores the item at position from the JSON list left in SPUtils under
 * SAVE_REPRINT_CONTENT. showActDialog starts one of two pickers for the type, and onActivityResult
 * copies the chosen media's id and cover into the share_* and picture_* fields. The save menu item
 * writes those fields, the title, the guide words and the comment settings into article, puts it
 * back at position and passes the list to WebchatComponent.saveWechatMaterial. Gallery pictures
 * are uploaded on a worker thread whose results are posted to the main looper.
 */
package com.solvevex.weixiaobao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.AppmsgVideoData;
import com.solvevex.weixiaobao.entity.TechatVideoData;
import com.solvevex.weixiaobao.func.mass.VoiceRecordActivity;
import com.solvevex.weixiaobao.func.mass.WechatImageActivity;
import com.solvevex.weixiaobao.func.mass.WechatVoiceActivity;
import com.solvevex.weixiaobao.utils.FileUtils;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.WheelView;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppmsgActivity extends BaseActivity {

    /**
     * Tapping this label only shows a toast saying the title cannot be changed, and only when it
     * has text. The title that is filled from media and saved is etMetaEditTitle.
     */
    @Bind(R.id.tv_meta_edit_title)
    TextView tvMetaEditTitle;
    /**
     * Written from the chosen video's or voice clip's title, or from the restored article, and
     * saved as the article's title.
     */
    @Bind(R.id.et_meta_edit_title)
    TextView etMetaEditTitle;
    @Bind(R.id.et_meta_edit_summary)
    EditText etMetaEditSummary;
    @Bind(R.id.iv_clean_summary)
    ImageView ivCleanSummary;
    @Bind(R.id.ll_meta_edit_message)
    LinearLayout llMetaMessage;
    /**
     * Its checked state decides need_open_comment on save and, through the listener set in
     * setView, whether llMsgType is shown.
     */
    @Bind(R.id.sw_meta_edit_message)
    SwitchCompat swHasMessage;
    @Bind(R.id.ll_article_msg)
    LinearLayout llMsgType;
    /**
     * Holds one of the messageTypes labels. On save its text is compared with messageTypes[0]:
     * that label gives only_fans_can_comment 0, and any other text gives 1.
     */
    @Bind(R.id.tv_article_msg)
    TextView tvMsgType;
    /**
     * Shown in place of selectContent once media has been restored or picked. Both views open the
     * same chooser dialog.
     */
    @Bind(R.id.tv_readjust)
    TextView tvReadjust;
    @Bind(R.id.tv_add_tip)
    TextView tvAddTip;
    @Bind(R.id.select_content)
    LinearLayout selectContent;
    @Bind(R.id.iv_video)
    ImageView ivVideo;
    @Bind(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @Bind(R.id.ll_video)
    LinearLayout llVideo;
    @Bind(R.id.iv_picture)
    ImageView ivPicture;
    @Bind(R.id.ll_picture)
    LinearLayout llPicture;
    @Bind(R.id.iv_voice)
    ImageView ivVoice;
    @Bind(R.id.tv_voice_title)
    TextView tvVoiceTitle;
    @Bind(R.id.tv_voice_length)
    TextView tvVoiceLength;
    @Bind(R.id.ll_voice)
    LinearLayout llVoice;
    @Bind(R.id.tv_type_tip)
    TextView tvTypeTip;//分享内容类型

    /**
     * Request codes that onActivityResult switches on, so each value must stay distinct.
     */
    private final int REQUEST_PHOTO_CODE = 10;
    private final int WEIXIN_VIDEO_CODE = 20;//微信视频
    private final int WEIXIN_PICTURE_CODE = 30;//微信图片
    private final int TECHAT_VIDEO_CODE = 40;//腾讯视频
    private final int WEIXIN_VOICE_CODE = 50;//微信语音

    private final int NEW_VOICE_CODE=60;//新建语音


    private AppmsgVideoData.MultiItemBean videoData;
    private int share_page_type; // 5视频，7语音，8图片
    /**
     * An empty string means nothing has been chosen. While the field for the current type is
     * empty, save refuses with a toast and back closes the screen without asking.
     */
    String share_video_id = "";
    String share_video_cover = "";
    String share_voice_id = "";
    String picture_fileId = "";
    String picture_cover = "";

    /**
     * The value "0" skips loading the stored list, which leaves articles null.
     */
    private String appId;
    /**
     * Holds -1 when the intent has no position extra.
     */
    private int position;
    /**
     * The full list that is saved. article is its element at position; it is edited in place and
     * written back with articles.put(position, article).
     */
    JSONArray articles;
    JSONObject article;
    private long myMillisInFuture;

    /**
     * Index 0 lets anyone comment and index 1 only followers. The wheel dialog and the save code
     * both depend on this order.
     */
    private String[] messageTypes = new String[]{"所有人可留言", "仅关注后可留言"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_appmsg);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // The default 0 matches no case, so no labels, pickers or media checks apply.
        share_page_type = intent.getIntExtra("share_page_type", 0);
        // Only voice and picture change the labels; video (5) keeps the layout's defaults.
        switch (share_page_type) {
            case 7:
                tvTypeTip.setText("语音");
                tvAddTip.setText("添加语音");
                break;
            case 8:
                etMetaEditTitle.setText("分享图片");
                tvTypeTip.setText("图片");
                tvAddTip.setText("添加图片");
                break;
        }
        // Must run after ButterKnife.bind because it writes to the bound views.
        setOriginalData(intent);
        setView();
    }

    /**
     * Restores an existing item. The stored list is read once and its key removed right away, so a
     * later launch finds nothing unless the list is written again. The element at position is
     * shown only when the list exists and the intent has no "new" extra. Any JSON failure is
     * printed and ends the restore at that point, so anything already set stays as it is.
     */
    private void setOriginalData(Intent intent) {
        try {
            position = getIntent().getIntExtra("position", -1);
            appId = getIntent().getStringExtra("appId");
            if (!"0".equals(appId)) {
                String articlesStr = (String) SPUtils.get(this, "SAVE_REPRINT_CONTENT", "");
                SPUtils.remove(this, "SAVE_REPRINT_CONTENT");
                if (!"".equals(articlesStr))
                    articles = new JSONArray(articlesStr);
            }
            if (articles != null && !intent.hasExtra("new")) {
                // With three stored articles, position 1 loads the second element and position 3
                // yields an empty object. A position of -1 passes the length test, but the lookup
                // throws, which ends the restore in the catch.
                article = articles.length() > position ? articles.getJSONObject(position) : new JSONObject();
                switch (share_page_type) {
                    case 5:
                        llVideo.setVisibility(View.VISIBLE);
                        // The video cover comes from cdn_url, and the video id comes from the
                        // first entry of share_videoinfo.
                        share_video_cover = article.has("cdn_url") ? article.getString("cdn_url") : "";
                        WebchatComponent.displayImage(this, ivVideo, share_video_cover, R.mipmap.video_defualt, R.mipmap.video_defualt);
                        if (article.has("share_videoinfo")) {
                            JSONArray share_voiceinfo = article.getJSONArray("share_videoinfo");
                            if (share_voiceinfo.length() > 0) {
                                JSONObject jsonObject = share_voiceinfo.getJSONObject(0);
                                share_video_id = jsonObject.has("video_id") ? jsonObject.getString("video_id") : "";
                            }
                        }
                        break;
                    case 7:
                        llVoice.setVisibility(View.VISIBLE);
                        if (article.has("share_voiceinfo")) {
                            JSONArray share_voiceinfo = article.getJSONArray("share_voiceinfo");
                            if (share_voiceinfo.length() > 0) {
                                JSONObject jsonObject = share_voiceinfo.getJSONObject(0);
                                tvVoiceTitle.setText(jsonObject.has("title") ? jsonObject.getString("title") : "");
                                share_voice_id = jsonObject.has("file_id") ? jsonObject.getString("file_id") : "";
                                // getInt throws when play_length is absent. The restore then ends
                                // in the catch, after the title and id have already been set.
                                int playLength = jsonObject.getInt("play_length");
                                // play_length is passed as seconds, the unit setVoiceLength
                                // expects.
                                setVoiceLength(playLength);
                            }
                        }
                        break;
                    case 8:
                        llPicture.setVisibility(View.VISIBLE);
                        WebchatComponent.displayImage(this, ivPicture, article.has("cover") ? article.getString("cover") : "", R.mipmap.video_defualt, R.mipmap.video_defualt);
                        if (article.has("share_imageinfo")) {
                            JSONArray array = article.getJSONArray("share_imageinfo");
                            if (array.length() > 0) {
                                JSONObject share_imageinfo = array.getJSONObject(0);
                                // getString throws when either key is missing, which ends the
                                // restore before the title and comment settings are shown.
                                picture_cover = share_imageinfo.getString("cdn_url");
                                picture_fileId = share_imageinfo.getString("file_id");
                            }
                        }
                        break;
                }
                // Makes the same swap onActivityResult makes: the add prompt is hidden and the
                // re-pick link shown.
                selectContent.setVisibility(View.GONE);
                tvReadjust.setVisibility(View.VISIBLE);
                etMetaEditTitle.setText(article.has("title") ? article.getString("title") : "");
                // Html.fromHtml renders any markup in guide_words, and setSelection puts the
                // cursor at the end of the text.
                etMetaEditSummary.setText(Html.fromHtml(article.has("guide_words") ? article.getString("guide_words") : ""));
                etMetaEditSummary.setSelection(etMetaEditSummary.getText().toString().length());
                // Comments count as on only when need_open_comment is present and nonzero.
                // Otherwise the type row is hidden and the switch turned off; this method never
                // turns the switch on.
                if (article.has("need_open_comment") && (article.getInt("need_open_comment") != 0)) {
                    if (article.has("only_fans_can_comment")) {
                        // The value is compared as a string, so "true" or "1" selects the
                        // followers label. Any other value shows messageTypes[0].
                        String msgType = article.has("only_fans_can_comment") ? article.getString("only_fans_can_comment") : "";
                        if (!"true".equals(msgType) && !"1".equals(msgType)) {
                            tvMsgType.setText(messageTypes[0]);
                        } else {
                            tvMsgType.setText(messageTypes[1]);
                        }
                    }
                } else {
                    llMsgType.setVisibility(View.GONE);
                    swHasMessage.setChecked(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is attached after setOriginalData has run, so the setChecked call made during
     * restore does not trigger it. It only follows later user toggles.
     */
    private void setView() {
        swHasMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llMsgType.setVisibility(View.VISIBLE);
                } else {
                    llMsgType.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick({R.id.tv_meta_edit_title, R.id.tv_article_msg, R.id.tv_readjust, R.id.select_content, R.id.iv_clean_summary, R.id.iv_video_play, R.id.iv_voice})
    public void onViewClicked(View view) {
        final WheelView wv;
        switch (view.getId()) {
            case R.id.tv_meta_edit_title:
                if (!TextUtils.isEmpty(tvMetaEditTitle.getText())) {
                    ToastUtils.showToast(this, "分享图文标题不可修改");
                }
                break;
            case R.id.iv_clean_summary:
                etMetaEditSummary.setText("");
                break;
            case R.id.tv_article_msg:
                View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
                wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                // Preselects the wheel from the current label. Any text other than the followers
                // label starts at index 0.
                if (messageTypes[1].equals(tvMsgType.getText().toString())) {
                    wv.setSeletion(1);
                } else {
                    wv.setSeletion(0);
                }
                wv.setOffset(2);
                wv.setItems(Arrays.asList(messageTypes));
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });
                new android.app.AlertDialog.Builder(this)
                        .setTitle("留言类型：")
                        .setView(outerView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The wheel index is read only when the user confirms. Dismissing
                                // the dialog another way leaves the label as it was.
                                tvMsgType.setText(messageTypes[wv.getSeletedIndex()]);
                            }
                        })
                        .show();
                break;
            case R.id.tv_readjust:
                showActDialog();
                break;
            case R.id.select_content:
                showActDialog();
                break;
            case R.id.iv_video_play:
                Intent intent = new Intent(this, ArticleDetailsActivity.class);
                // Opens the player page for share_video_id in the in-app web view. An empty id
                // still opens the page.
                intent.putExtra("url", "https://v.qq.com/iframe/player.html?vid=" + share_video_id + "&auto=0&tiny=0");
                intent.putExtra("title", "文章内容");
                startActivity(intent);
                break;
        }
    }

    /**
     * Offers two sources for each type. tvEnter opens the in-app pickers, and tvRename opens the
     * alternative source: video search, voice recording or the photo gallery. Outside touches and
     * back are disabled, so the dialog closes only through its buttons, and each button dismisses
     * it after starting its activity. With share_page_type 8, tvEnter starts WechatImageActivity
     * with WEIXIN_PICTURE_CODE and tvRename opens the gallery with REQUEST_PHOTO_CODE.
     */
    private void showActDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_come_choose, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        TextView tvEnter = (TextView) dialogView.findViewById(R.id.tv_fans_dialog_1);
        TextView tvRename = (TextView) dialogView.findViewById(R.id.tv_fans_dialog_rename);
        final android.app.AlertDialog dialog = builder.create();
        // For type 5, tvRename keeps its layout text.
        if (share_page_type == 7) {
            tvRename.setText("新建语音");
        }
        if (share_page_type == 8) {
            tvRename.setText("相册");
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (share_page_type) {
                    case 5:
                        intent = new Intent(OtherAppmsgActivity.this, AppmsgVideoActivity.class);
                        startActivityForResult(intent, WEIXIN_VIDEO_CODE);
                        break;
                    case 7:
                        intent = new Intent(OtherAppmsgActivity.this, WechatVoiceActivity.class);
                        startActivityForResult(intent, WEIXIN_VOICE_CODE);
                        break;
                    case 8:
                        Intent intent1 = new Intent(OtherAppmsgActivity.this, WechatImageActivity.class);
                        intent1.putExtra("single",0);
                        startActivityForResult(intent1, WEIXIN_PICTURE_CODE);
                        break;
                }
                dialog.dismiss();
            }
        });
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (share_page_type) {
                    case 5:
                        Intent intent = new Intent(OtherAppmsgActivity.this, SearchReprintVideoActivity.class);
                        startActivityForResult(intent, TECHAT_VIDEO_CODE);
                        break;
                    case 7:
                        Intent intent1 = new Intent(new Intent(OtherAppmsgActivity.this,VoiceRecordActivity.class));
                        intent1.putExtra("voice_tag",1);
                        startActivityForResult(intent1, NEW_VOICE_CODE);
                        break;
                    case 8:
                        FileUtils.toPhotoAction(OtherAppmsgActivity.this, REQUEST_PHOTO_CODE);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_fans_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Any OK result swaps the add prompt for the re-pick link before the request code is checked.
     * Cancelled results change nothing. Each branch fills the fields that save reads and shows the
     * matching preview; the video and voice branches also copy the media title into the article
     * title.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            selectContent.setVisibility(View.GONE);
            tvReadjust.setVisibility(View.VISIBLE);
            switch (requestCode) {
                // The gallery image is compressed to a local path and uploaded. picture_fileId and
                // picture_cover change only when the upload thread posts back, so a save before
                // then still uses the earlier values.
                case REQUEST_PHOTO_CODE:
                    llPicture.setVisibility(View.VISIBLE);
                    Uri originalUri = data.getData();
                    String selectPicturePath = ToolUtil.getMediaPicturePath(originalUri, this);
                    String compressedPicturePath = FileUtils.compressWeixinPicture(selectPicturePath);
                    uploadPic(this, compressedPicturePath);
                    break;
                case WEIXIN_VIDEO_CODE:
                    videoData = (AppmsgVideoData.MultiItemBean) data.getSerializableExtra("data");
                    llVideo.setVisibility(View.VISIBLE);
                    etMetaEditTitle.setText(videoData.getTitle());
                    share_video_id = videoData.getContent();
                    share_video_cover = videoData.getCover();
                    WebchatComponent.displayImage(OtherAppmsgActivity.this, ivVideo, share_video_cover, R.mipmap.video_defualt, R.mipmap.video_defualt);
                    break;
                case TECHAT_VIDEO_CODE:
                    llVideo.setVisibility(View.VISIBLE);
                    TechatVideoData techatVideoData = (TechatVideoData) data.getSerializableExtra("data");
                    share_video_id = techatVideoData.getVid();
                    etMetaEditTitle.setText(techatVideoData.getTitle());
                    share_video_cover = techatVideoData.cover;
                    WebchatComponent.displayImage(OtherAppmsgActivity.this, ivVideo, share_video_cover, R.mipmap.video_defualt, R.mipmap.video_defualt);
                    break;
                case WEIXIN_VOICE_CODE:
                    llVoice.setVisibility(View.VISIBLE);
                    share_voice_id = data.getStringExtra("file_id");
                    try {
                        JSONObject voiceInfo = new JSONObject(data.getStringExtra("voice_info"));
                        tvVoiceTitle.setText(voiceInfo.getString("title"));
                        etMetaEditTitle.setText(voiceInfo.getString("title"));
                        int playLength = voiceInfo.getInt("play_length");
                        // Here play_length goes through formatDuration, which reads milliseconds,
                        // so 75000 shows as "01:15".
                        tvVoiceLength.setText(formatDuration(playLength));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case NEW_VOICE_CODE:
                    llVoice.setVisibility(View.VISIBLE);
                    share_voice_id = data.getStringExtra("file_id");
                    tvVoiceTitle.setText(data.getStringExtra("title"));
                    etMetaEditTitle.setText(data.getStringExtra("title"));
                    // A missing extra defaults to 0, which shows as "00:00".
                    long playLength = data.getLongExtra("play_length",0);
                    tvVoiceLength.setText(formatDuration(playLength));
                    break;

                case WEIXIN_PICTURE_CODE:
                    // Only the first entry of each list is used. A result without cdn_url leaves
                    // the picture fields untouched, but the prompt swap above has already
                    // happened.
                    if (data.hasExtra("cdn_url")) {
                        llPicture.setVisibility(View.VISIBLE);
                        ArrayList<String> imaList = data.getStringArrayListExtra("cdn_url");
                        ArrayList<String> fileIdList = data.getStringArrayListExtra("file_id");
                        String cdn_url = imaList.get(0);
                        String file_id = fileIdList.get(0);
                        picture_fileId = file_id;
                        picture_cover = cdn_url;
                        WebchatComponent.displayImage(this, ivPicture, cdn_url, R.mipmap.video_defualt, R.mipmap.video_defualt);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on a new thread. It uploads the file as material for the current account, then fetches
     * the image list and scans it for the returned file id to learn that image's cdn_url. The ids
     * and the preview are set on the main looper, because save reads those fields and views may
     * only be touched there. Every failure becomes an exception whose message is shown as a toast
     * after the loading view is hidden.
     */
    public void uploadPic(Context context, final String path) {
        showLoading(context, "正在上传图片...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Account curAccount = WebchatComponent.getCurrentAccountInfo();
                    Response uploadResp = MPWeixinUtil.uploadMaterial(curAccount.getCookie(), curAccount.getToken(), curAccount.getOriginalUsername(), path);
                    JSONObject uploadRespJson = new JSONObject(uploadResp.body().string());
                    int retCode = uploadRespJson.getJSONObject("base_resp").getInt("ret");
                    // A nonzero ret or a missing content key counts as a failed upload.
                    if (retCode != 0 || !uploadRespJson.has("content")) {
                        // ret 200039 gets a specific too-large message; any other failing code is
                        // appended to a generic save-failed message.
                        if (retCode == 200039)
                            throw new Exception("上传图片过大");
                        throw new Exception("保存封面失败" + uploadRespJson.getJSONObject("base_resp").getInt("ret"));
                    }
                    final String fileId = uploadRespJson.getString("content");
                    Response imgListResponse = MPWeixinUtil.getImgList(curAccount.getCookie(), curAccount.getToken());

                    String img_cdn_url = "";
                    String imgListBody = imgListResponse.body().string();
                    JSONObject imgListObject = new JSONObject(imgListBody);
                    if (imgListObject.getJSONObject("base_resp").getInt("ret") == 0) {
                        JSONArray file_item = imgListObject.getJSONObject("page_info").getJSONArray("file_item");
                        int length = file_item.length();
                        // The loop keeps scanning after a match, so the last item with the same
                        // file_id wins.
                        for (int i = 0; i < length; i++) {
                            JSONObject fileItem = file_item.getJSONObject(i);
                            String this_file_id = fileItem.getString("file_id");
                            String this_cdn_url = fileItem.getString("cdn_url");
                            if (this_file_id.equals(fileId)) {
                                img_cdn_url = this_cdn_url;
                            }
                        }
                    } else {
                        throw new Exception("上传封面失败" + imgListObject.getJSONObject("base_resp").getInt("ret"));
                    }
                    // An uploaded id missing from the listed items leaves img_cdn_url empty and is
                    // reported as a failure.
                    if (img_cdn_url == null || img_cdn_url.equals("")) {
                        throw new Exception("上传封面失败");
                    }
                    final String finalCdnUrl = img_cdn_url;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            picture_fileId = fileId;
                            picture_cover = finalCdnUrl;
                            WebchatComponent.displayImage(OtherAppmsgActivity.this, ivPicture, finalCdnUrl, R.mipmap.video_defualt, R.mipmap.video_defualt);
                            hideLoading();
                        }
                    });
                    // The file at path is deleted only on success. The catch path leaves it in
                    // place.
                    if (path != null && !path.equals("")) {
                        ToolUtil.deleteFile(new File(path));
                    }
                } catch (Exception e) {
                    // An exception with no message falls back to a generic system-error text.
                    final String message = e.getMessage() != null ? (e.getMessage()) : ("系统错误");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.showToast(getApplicationContext(), message);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Splits milliseconds into zero-padded fields and adds the hour field only when showHour() is
     * true. For 75000: seconds = 75 % 60 = 15 and minutes = 1, giving "01:15".
     */
    private String formatDuration(long millis) {
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours = millis / (1000 * 60 * 60);
        StringBuilder b = new StringBuilder();
        if (showHour()) {
            b.append(hours == 0 ? "00" : hours < 10 ? "0" + hours : String.valueOf(hours));
            b.append(":");
        }
        b.append(minutes == 0 ? "00" : minutes < 10 ? "0" + minutes : String.valueOf(minutes));
        b.append(":");
        b.append(seconds == 0 ? "00" : seconds < 10 ? "0" + seconds : String.valueOf(seconds));
        return b.toString();
    }

    /**
     * Decides from myMillisInFuture, not from the value being formatted.
     */
    private boolean showHour() {
        return myMillisInFuture / (1000 * 60 * 60) > 0;
    }

    /**
     * Takes seconds, not milliseconds. 125 gives minutes 2 and seconds 5, shown as "02:05".
     * Minutes are not wrapped at 60, so 3700 shows "61:40".
     */
    private void setVoiceLength(int playLength) {
        String s = "";
        int seconds = playLength % 60;
        if (seconds < 10) {
            s = "0" + String.valueOf(seconds);
        } else {
            s = String.valueOf(seconds);
        }
        String m = "";
        int minutes = playLength / 60;
        if (minutes < 10) {
            m = "0" + String.valueOf(minutes);
        } else {
            m = String.valueOf(minutes);
        }
        tvVoiceLength.setText(m + ":" + s);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the save action handled in onOptionsItemSelected.
        menu.add(Menu.NONE, 10, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, including unhandled ones. Only a failed media check returns
     * false, and it does so before anything is written.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result = false;
        switch (item.getItemId()) {
            case 10:
                try {
                    if (article == null) {
                        article = new JSONObject();
                    }else {
                        // Removes the info arrays restored from the stored list, so the saved
                        // object carries only the share_* keys written below.
                        article.remove("share_videoinfo");
                        article.remove("share_voiceinfo");
                        article.remove("share_imageinfo");
                    }
                    switch (share_page_type) {
                        case 5:
                            if ("".equals(share_video_id)) {
                                ToastUtils.showToast(this, "请选择分享视频");
                                return result;
                            }
                            article.put("share_video_id", share_video_id);
                            article.put("cover", share_video_cover);
                            break;
                        case 7:
                            if ("".equals(share_voice_id)) {
                                ToastUtils.showToast(this, "请选择分享音频");
                                return result;
                            }
                            article.put("share_voice_id", share_voice_id);
                            break;
                        case 8:
                            if ("".equals(picture_fileId)) {
                                ToastUtils.showToast(this, "请选择分享图片");
                                return result;
                            }
                            article.put("cover", picture_cover);
                            // share_imageinfo is stored as a JSON-formatted string value, not as a
                            // nested object.
                            article.put("share_imageinfo", "{\"list\":[{\"file_id\":" + picture_fileId + ",\"cdn_url\":\"" + picture_cover + "\"}]}");
                            break;
                    }
                    article.put("title", etMetaEditTitle.getText().toString());
                    article.put("guide_words", etMetaEditSummary.getText().toString());
                    article.put("file_id", "0");
                    article.put("share_page_type", share_page_type);
                    // need_open_comment is stored as the string "1" or "0", while
                    // only_fans_can_comment is stored as an int.
                    article.put("need_open_comment", swHasMessage.isChecked() ? "1" : "0");
                    if (swHasMessage.isChecked()) {
                        String msgType = tvMsgType.getText().toString().trim();
                        int commentType = (msgType.equals(messageTypes[0]) ? 0 : 1);
                        article.put("only_fans_can_comment", commentType);
                    } else {
                        // Turning comments off drops the follower setting so no stale value is
                        // saved.
                        if (article.has("only_fans_can_comment")) {
                            article.remove("only_fans_can_comment");
                        }
                    }
                    // Replaces the element at position, or appends it when position equals the
                    // list length. A negative position throws JSONException, which is caught and
                    // printed, and nothing is saved.
                    // Without the stored list a save would replace the whole material with this
                    // one item, so it is refused.
                    if (articles == null) {
                        ToastUtils.showToast(this, "没有可保存的素材列表");
                        return result;
                    }
                    articles.put(position, article);
                    // finish() runs only when the callback reports ret 0. Any other result keeps
                    // the screen open with the edits intact.
                    WebchatComponent.saveWechatMaterial(this, appId, articles, 2, new WebchatComponent.SuccessCallback() {
                        @Override
                        public void exec(int ret) {
                            if (ret == 0) {
                                finish();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Asks for confirmation only when the current type's media id is set. For a type
            // outside 5, 7 and 8, home does nothing.
            case android.R.id.home:
                switch (share_page_type) {
                    case 5:
                        if(!"".equals(share_video_id)){
                            sureFinish();
                        }else {
                            finish();
                        }
                        break;
                    case 7:
                        if(!"".equals(share_voice_id)){
                            sureFinish();
                        }else {
                            finish();
                        }
                        break;
                    case 8:
                        if(!"".equals(picture_fileId)){
                            sureFinish();
                        }else {
                            finish();
                        }
                        break;
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Handles the first back press the same way as the home item and consumes it. Key repeats
        // and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            switch (share_page_type) {
                case 5:
                    if(!"".equals(share_video_id)){
                        sureFinish();
                    }else {
                        finish();
                    }
                    break;
                case 7:
                    if(!"".equals(share_voice_id)){
                        sureFinish();
                    }else {
                        finish();
                    }
                    break;
                case 8:
                    if(!"".equals(picture_fileId)){
                        sureFinish();
                    }else {
                        finish();
                    }
                    break;
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * finish() runs only from the dialog's callback, so declining keeps the screen and its unsaved
     * edits.
     */
    private void sureFinish() {
        dialogUtil.showNotice(this, "提示", "文章编辑后未保存，确认返回吗？", new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                finish();
            }
        });
    }
}
