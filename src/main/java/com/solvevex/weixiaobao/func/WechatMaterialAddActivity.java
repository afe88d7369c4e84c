/*
 * Edits one article of a multi-article WeChat material. On entry, the screen loads the article
 * JSON handed over under the SAVE_CONTENT key, or a local draft row from the MaterialArticle
 * table, and binds its fields to form widgets. On save, it copies the widgets back into `article`,
 * rewrites content images, settles the in-article ad choice, stores `article` into `articles` at
 * `position` and posts the whole array to operate_appmsg. Cover images from the camera, gallery,
 * material library or article body all go through uploadPic, which fills "cover" and "file_id".
 * The body itself is edited elsewhere and returns through the MaterialArticles event. A 10-second
 * timer autosaves the form as a draft, and a successful save deletes that draft.
 */
package com.solvevex.weixiaobao.func;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.OriginateArticleActivity;
import com.solvevex.weixiaobao.activity.ReprintWhiteListActivity;
import com.solvevex.weixiaobao.activity.WechatContentImageActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbEditorComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.MaterialArticle;
import com.solvevex.weixiaobao.entity.EBSaveWechatArticle;
import com.solvevex.weixiaobao.entity.MaterialArticles;
import com.solvevex.weixiaobao.func.mass.WechatImageActivity;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.FileUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.ShowTipsDialog;
import com.solvevex.weixiaobao.view.WheelView;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network reply is parsed on a worker thread and handed back to the UI thread before widgets
 * or dialogs are touched. Nearly all failures are caught and either printed or shown as a toast,
 * so nothing here throws out of a lifecycle method.
 */
public class WechatMaterialAddActivity extends BaseActivity {

    /**
     * Account whose cookie and token sign every platform request made here (upload, image list,
     * save, voice). It is read once in onCreate and never checked for null.
     */
    private Account curAccount;
    private Intent it;

    /**
     * Comment switch. Its state becomes need_open_comment in getData and OpenComment in the draft,
     * and it controls whether the message-type row is visible.
     */
    @Bind(R.id.sw_meta_edit_message)
    SwitchCompat swHasMessage;
    /**
     * Original-declaration switch. When on, the author comes from tvOriginalAuthor and the
     * category and reward fields are sent; when off, those fields are cleared from `article`.
     */
    @Bind(R.id.sw_meta_edit_original)
    SwitchCompat swOriginal;

    @Bind(R.id.tv_reward_tip)
    TextView tvRewardTip;
    /**
     * Shows the username returned by OriginateArticleActivity, which is passed back to that screen
     * when the user changes the declaration.
     */
    @Bind(R.id.tv_appreciate_author)
    TextView tvAuthorWechat;
    /**
     * Bound here and then looked up again in initView by the same id, so both assignments hold the
     * same view.
     */
    @Bind(R.id.tv_article_category)
    TextView tvCategory;
    @Bind(R.id.tv_allow_reprint)
    TextView tvAllowReprint;
    /**
     * Author name chosen on the declaration screen. While the declaration is on, getData sends
     * this value as "author" instead of the editable author field.
     */
    @Bind(R.id.tv_originate_author)
    TextView tvOriginalAuthor;
    /**
     * Message-type row. It is shown only when comments are on and message_tag is 1.
     */
    private LinearLayout llMsgType;
    private TextView tvMsgType;
    /**
     * Cover preview. Tapping it opens the source chooser in showActDialog.
     */
    private ImageView ivMedaEditCover;

    @Bind(R.id.sw_ads_mode)
    SwitchCompat swAdsMode;
    @Bind(R.id.ll_ads_mode)
    LinearLayout llAdsMode;

    /**
     * Link that reopens the declaration screen prefilled with the current values. It is visible
     * only while the declaration is on.
     */
    @Bind(R.id.tv_change_original)
    TextView tvChangeOriginal;
    /**
     * Block holding the declaration details. openAppreciate, setNetData and setDBData show it, and
     * switching the declaration off hides it.
     */
    @Bind(R.id.ll_originate)
    LinearLayout llOriginal;
    /**
     * Reward sub-block. It is visible only when can_reward is 1 and writerid is non-empty.
     */
    @Bind(R.id.ll_reward_content)
    LinearLayout llRewardContent;
    @Bind(R.id.tv_author_tip)
    TextView tvAuthorTip;

    /**
     * Source-link field. Every value written into it passes through ToolUtil.dealSourceUrl first,
     * except values restored from `article` or a draft.
     */
    private EditText etMetaEditUrl;
    private TextView tvTabContent;
    private ImageView btnMetaEditGrab;
    /**
     * Field for the link of an existing article, which grabArticle imports.
     */
    private EditText etMetaEditArticleUrl;
    private EditText etMetaEditTitle;
    private EditText etMetaEditAuthor;
    private EditText etMetaEditSummary;
    private SwitchCompat swMetaEditShowCover;

    /**
     * Index in `articles` of the article edited here. It is read from the extras with a default of
     * -1 and is the slot setAdsContent overwrites before the whole array is saved.
     */
    private int position = 0;

    /**
     * Working copy of the edited article. Load, cover upload, content events, import and save all
     * read and write this one object, and its keys (title, author, digest, cover, file_id,
     * content, …) are the ones posted to the platform.
     */
    private JSONObject article = new JSONObject();

    /**
     * Every article of the material, parsed from the SAVE_CONTENT value. It is sent whole, so the
     * other articles are saved unchanged alongside the edited one.
     */
    private JSONArray articles = new JSONArray();
    /**
     * Material id. Both null and "0" make the save request a "create" rather than an "update".
     * Together with fileId it is also the key of the local draft row.
     */
    private String appId = "";
    private String fileId = "";
    /**
     * Key under which the serialized articles, or the body text, are handed between this screen
     * and the content editor through SPUtils.
     */
    public String SAVE_CONTENT = "SAVE_CONTENT";

    private String[] articleTypes = new String[]{"文学", "金融财经", "房产", "时事政治", "社会新闻", "工业农业", "汽车", "科技互联网", "教育培训", "艺术文化",
            "美妆时尚", "娱乐", "旅游", "健康医疗", "体育", "餐饮美食", "母婴育儿", "情感", "历史", "军事", "宗教", "星座占卜", "幽默笑话", "图片", "视频", "其他"};
    private String[] reprintTypes = new String[]{"允许转载", "禁止转载"};
    /**
     * Index 0 allows comments from everyone and index 1 only from followers. That index is what
     * getData sends as only_fans_can_comment and what the draft stores as MsgType.
     */
    private String[] messageTypes = new String[]{"所有人可留言", "仅关注后可留言"};
    private String[] adsModeTypes = new String[]{"智能插入", "手动插入", "不插入广告"};
    /**
     * Defaults to 1 but is overwritten from the extras with a default of 0. Only when it is 1 do
     * the message-type row, the followers-only flag and the declaration and reward fields take
     * part in loading, validation and getData.
     */
    private int message_tag = 1;
    private Context context;

    /**
     * Becomes true one second after the fields are filled. Until then, programmatic setChecked
     * calls on the comment switch do not trigger the scroll to the bottom.
     */
    private boolean isEnter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sequence matters: views are bound and wired first, then the extras and stored
        // articles are read, then showView fills the form from `article`. The draft timer starts
        // only after that.
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && actionBar != null) {
            actionBar.setElevation(0f);
        }
        // Keeps the soft keyboard closed when the screen opens, even though it is full of edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_news_meta_edit);
        // ButterKnife must bind before setView, because the listeners installed there use bound
        // views such as swHasMessage and swOriginal.
        ButterKnife.bind(this);
        context = this;
        initView();
        setView();
        it = getIntent();
        Bundle bundle = it.getExtras();

        curAccount = WebchatComponent.getCurrentAccountInfo();

        appId = getIntent().getStringExtra("appId");
        fileId = getIntent().getStringExtra("fileId");

        // Any failure while parsing leaves `article` as an empty object, and the form simply opens
        // blank.
        try {
            // With position -1, the length check passes for any array, getJSONObject(-1) throws,
            // and the catch leaves `article` empty.
            position = bundle.getInt("position", -1);
            // When appId is "0", nothing is read from SAVE_CONTENT and `articles` stays empty. The
            // key is removed right after reading so that a later screen does not pick up stale
            // data.
            if (!"0".equals(appId)) {
                String articlesStr = (String) SPUtils.get(WechatMaterialAddActivity.this, SAVE_CONTENT, "");
                SPUtils.remove(WechatMaterialAddActivity.this, SAVE_CONTENT);
                if (!"".equals(articlesStr)) {
                    articles = new JSONArray(articlesStr);
                }
                // fileId "-1" means a new article, so the form starts blank. For example, with 3
                // stored articles and position 5, the length check fails and a new empty object is
                // used.
                if (!"-1".equals(fileId)) {
                    article = articles.length() > position ? articles.getJSONObject(position) : new JSONObject();
                } else {
                    article = new JSONObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This read is outside the try, so a missing extras bundle fails here rather than being
        // swallowed.
        message_tag = bundle.getInt("message_tag", 0);

        // Must run after `article` is loaded, because setNetData reads it directly.
        showView();

        // Registration lets onEventMainThread receive the edited body. The matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
        // The first autosave happens 10 s after opening, then every 10 s. The task only posts
        // message 1, and `handler` performs the save.
        timer.schedule(task, 10000, 10000);
    }

    /**
     * Looks up the views that are not bound through annotations. It must run before setView
     * attaches listeners to them.
     */
    private void initView() {
        tvTabContent = (TextView) findViewById(R.id.tv_tab_content);
        etMetaEditArticleUrl = (EditText) findViewById(R.id.et_meta_edit_article_url);
        btnMetaEditGrab = (ImageView) findViewById(R.id.btn_meta_edit_grab);
        etMetaEditTitle = (EditText) findViewById(R.id.et_meta_edit_title);
        etMetaEditAuthor = (EditText) findViewById(R.id.et_meta_edit_author);
        etMetaEditSummary = (EditText) findViewById(R.id.et_meta_edit_summary);
        etMetaEditUrl = (EditText) findViewById(R.id.et_meta_edit_url);
        ivMedaEditCover = (ImageView) findViewById(R.id.iv_meda_edit_cover);
        swMetaEditShowCover = (SwitchCompat) findViewById(R.id.sw_meta_edit_showcover);
        llMsgType = (LinearLayout) findViewById(R.id.ll_article_msg);
        tvMsgType = (TextView) findViewById(R.id.tv_article_msg);
        tvCategory = (TextView) findViewById(R.id.tv_article_category);
        scrollView = (ScrollView) findViewById(R.id.sc_news_meta);
        ivCleanUrl = (ImageView) findViewById(R.id.iv_clean_url);
        ivCleanTitle = (ImageView) findViewById(R.id.iv_clean_title);
        ivCleanAuthor = (ImageView) findViewById(R.id.iv_clean_author);
        ivCleanSummary = (ImageView) findViewById(R.id.iv_clean_summary);
        ivCleanLink = (ImageView) findViewById(R.id.iv_clean_link);
    }

    private ScrollView scrollView;

    private ImageView ivCleanUrl;
    ImageView ivCleanTitle;
    ImageView ivCleanAuthor;
    ImageView ivCleanSummary;
    ImageView ivCleanLink;

    private void setView() {
        // Each field is paired with its clear icon through ViewToolUtils.
        ViewToolUtils.showEditTextCleanAction(etMetaEditArticleUrl,ivCleanUrl);
        ViewToolUtils.showEditTextCleanAction(etMetaEditTitle,ivCleanTitle);
        ViewToolUtils.showEditTextCleanAction(etMetaEditAuthor,ivCleanAuthor);
        ViewToolUtils.showEditTextCleanAction(etMetaEditSummary,ivCleanSummary);
        ViewToolUtils.showEditTextCleanAction(etMetaEditUrl,ivCleanLink);
        etMetaEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only warns once the title reaches 64 characters; the text itself is not cut
                // here.
                if (etMetaEditTitle.getText().toString().length() >= 64) {
                    Toast.makeText(WechatMaterialAddActivity.this, "文章标题限制为64个字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
        etMetaEditSummary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same warning pattern for the summary, with the threshold at 120 characters.
                if (etMetaEditSummary.getText().toString().length() >= 120) {
                    Toast.makeText(WechatMaterialAddActivity.this, "文章标题限制为120个字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
        llMsgType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a wheel picker preselected from the row's current text: index 1 if it
                // shows the followers-only text, otherwise index 0. Only the OK button copies the
                // selected entry back into tvMsgType, and onSelected does nothing.
                View outerView = LayoutInflater.from(WechatMaterialAddActivity.this).inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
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
                new AlertDialog.Builder(WechatMaterialAddActivity.this)
                        .setTitle("留言类型：")
                        .setView(outerView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvMsgType.setText(messageTypes[wv.getSeletedIndex()]);
                            }
                        })
                        .show();
            }
        });
        btnMetaEditGrab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event before importing from the URL field.
                MobclickAgent.onEvent(WechatMaterialAddActivity.this, "GrabArticle");
                grabArticle();
            }
        });

        tvTabContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the body editor with request code 0, whose result can return a source
                // link. The current body is handed over through SPUtils under SAVE_CONTENT rather
                // than as an extra, and it is "" when the body is blank.
                Intent it = new Intent(WechatMaterialAddActivity.this, WechatMaterialContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                String cont = "";
                try {
                    if (article.has("content") && !article.getString("content").trim().equals("")) {
                        cont = article.getString("content");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SPUtils.put(WechatMaterialAddActivity.this, SAVE_CONTENT, cont);
                bundle.putString("appId", appId);
                bundle.putString("fileId", fileId);
                bundle.putString("fileId", fileId);
                bundle.putString("fileId", fileId);
                it.putExtras(bundle);
                startActivityForResult(it, 0);
            }
        });
        ivMedaEditCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActDialog();
            }
        });
        swHasMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The message-type row is shown only when message_tag is 1. The 100 ms delay lets
                // the row lay out before fullScroll moves the page down, and isEnter stops this
                // scroll while the form is being filled on load.
                if (isChecked) {
                    if (message_tag == 1) {
                        llMsgType.setVisibility(View.VISIBLE);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isEnter) {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }
                    }, 100);
                    MobclickAgent.onEvent(WechatMaterialAddActivity.this, "Editor_MessageOnWX");
                } else {
                    llMsgType.setVisibility(View.GONE);
                    MobclickAgent.onEvent(WechatMaterialAddActivity.this, "Editor_MessageOffWX");
                }
            }
        });
        swOriginal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // isPressed tells a user tap apart from setChecked(true) in setNetData or
                    // setDBData, so only a real tap opens OriginateArticleActivity. The
                    // "firstOpen" flag lets the result handler turn the switch back off if the
                    // user leaves without choosing.
                    if (buttonView.isPressed()) {
                        Intent intent = new Intent(WechatMaterialAddActivity.this, OriginateArticleActivity.class);
                        intent.putExtra("firstOpen", true);
                        startActivityForResult(intent, 50);
                    }
                    MobclickAgent.onEvent(WechatMaterialAddActivity.this, "Editor_OriginalStatementOnWX");
                } else {
                    MobclickAgent.onEvent(WechatMaterialAddActivity.this, "Editor_OriginalStatementOffWX");
                    // Turning the declaration off re-enables the author field and hides the
                    // declaration block and its change link.
                    ViewToolUtils.setEditTextEnable(etMetaEditAuthor, true);

                    llOriginal.setVisibility(View.GONE);
                    tvChangeOriginal.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.tv_white_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accounts allowed to reprint the original article; the list comes back under CONTENT_WHITELIST_CODE.
                Intent intent = new Intent(WechatMaterialAddActivity.this, ReprintWhiteListActivity.class);
                intent.putExtra("white_list", article.optString("ori_white_list"));
                startActivityForResult(intent, CONTENT_WHITELIST_CODE);
            }
        });
        tvChangeOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the declaration screen prefilled with the current category, author,
                // reward and reprint state. The result arrives under CONTENT_APPRECIATE_CODE (50).
                Intent intent = new Intent(WechatMaterialAddActivity.this, OriginateArticleActivity.class);
                intent.putExtra("author", tvOriginalAuthor.getText().toString());
                intent.putExtra("category", tvCategory.getText().toString());
                intent.putExtra("can_reward", can_reward);
                intent.putExtra("username", tvAuthorWechat.getText().toString());
                intent.putExtra("writerid", writerid);
                intent.putExtra("allow_reprint", allow_reprint);
                startActivityForResult(intent, 50);
            }
        });
    }

    /**
     * Shows the declaration block and locks the author field, because while the declaration is on
     * the author comes from tvOriginalAuthor.
     */
    private void openAppreciate() {
        llOriginal.setVisibility(View.VISIBLE);
        ViewToolUtils.setEditTextEnable(etMetaEditAuthor, false);
        tvChangeOriginal.setVisibility(View.VISIBLE);
    }

    /**
     * Target Uri returned when the camera is launched. The capture result needs it to find the
     * photo, and the result is ignored if it is null.
     */
    private Uri caputerPicUri;
    /**
     * Request codes that onActivityResult dispatches on. Code 0 is the body editor.
     */
    private final int REQUEST_PHOTO_CODE = 10;
    private final int REQUEST_CAPTURE_CODE = 20;
    private final int WEIXIN_PICTURE_CODE = 30;
    private final int CONTENT_PICTURE_CODE = 40;
    private final int CONTENT_APPRECIATE_CODE = 50;
    private final int CONTENT_WHITELIST_CODE = 60;


    /**
     * The chooser dialog cannot be dismissed by tapping outside or pressing back, so it closes
     * only through one of its options or Cancel. The "from content" option stays open and shows a
     * toast when the body has no usable images.
     */
    private void showActDialog() {
        View view1 = View.inflate(this, R.layout.dialog_pic_choose, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view1);
        TextView tvEnter = (TextView) view1.findViewById(R.id.tv_fans_dialog_1);
        TextView tvRename = (TextView) view1.findViewById(R.id.tv_fans_dialog_rename);
        TextView tvDel = (TextView) view1.findViewById(R.id.tv_fans_dialog_del);
        TextView tvCancle = (TextView) view1.findViewById(R.id.tv_fans_dialog_cancle);
        TextView tvContent = (TextView) view1.findViewById(R.id.tv_choose_content);

        tvEnter.setText("拍照");
        tvRename.setText("从相册选择");
        tvDel.setText("从微信素材库选择");

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caputerPicUri = FileUtils.toCaptureAction(context, REQUEST_CAPTURE_CODE);
                dialog.dismiss();
            }
        });
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.toPhotoAction(context, REQUEST_PHOTO_CODE);
                dialog.dismiss();
            }
        });
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WechatImageActivity.class);
                intent.putExtra("single", 0);
                startActivityForResult(intent, WEIXIN_PICTURE_CODE);
                dialog.dismiss();
            }
        });
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    List<String> imgList = new ArrayList<>();

                    String[] srcs = article.getString("content").split("src=");
                    if (srcs.length > 1) {
                        for (int i = 1; i < srcs.length; i++) {
                            String[] split = srcs[i].split("\"");
                            if (srcs.length > 0 && split.length > 1) {
                                String src = split[1];
                                if (src.startsWith("http") && !src.endsWith(".gif") && !src.endsWith("wx_fmt=gif") && !src.startsWith("https://v.qq.com")) {
                                    imgList.add(src);
                                }
                            }
                        }
                    }
                    if (imgList.size() > 0) {
                        Intent intent = new Intent(context, WechatContentImageActivity.class);
                        intent.putStringArrayListExtra("list", (ArrayList<String>) imgList);
                        startActivityForResult(intent, CONTENT_PICTURE_CODE);
                        dialog.dismiss();
                    } else {
                        ToastUtils.showToast(WechatMaterialAddActivity.this, "未获取到正文中的图片");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Left empty so the default finish never runs. Leaving the screen goes through the
     * confirmation in onKeyDown or the home button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so the form keeps its prior state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    try {
                        Bundle bundle = data.getExtras();
                        if (bundle.containsKey("articleLink")) {
                            String source_url = bundle.getString("articleLink");
                            // The link from the body editor is normalised by
                            // ToolUtil.dealSourceUrl, and an empty result leaves the link field
                            // unchanged.
                            source_url = ToolUtil.dealSourceUrl(source_url, context);
                            if (!"".equals(source_url)) {
                                etMetaEditUrl.setText(source_url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_PHOTO_CODE:
                    try {
                        Uri originalUri = data.getData();
                        // A gallery pick is resolved to a file path, compressed by
                        // FileUtils.compressWeixinPicture, and then uploaded as the cover.
                        uploadPic(context, FileUtils.compressWeixinPicture(ToolUtil.getMediaPicturePath(originalUri, context)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CAPTURE_CODE:
                    try {
                        // The photo is read only when external storage is mounted and a target Uri
                        // was recorded when the camera was launched.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && caputerPicUri != null) {
                            String path = ToolUtil.getRealFilePath(getApplicationContext(), caputerPicUri);
                            uploadPic(context, FileUtils.compressWeixinPicture(path));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case WEIXIN_PICTURE_CODE:
                    try {
                        if (data.hasExtra("cdn_url")) {
                            // Only the first picked item is used. The image already exists in the
                            // material library, so its URL and file_id go straight into `article`
                            // without an upload.
                            String cdn_url = data.getStringArrayListExtra("cdn_url").get(0);
                            String file_id = data.getStringArrayListExtra("file_id").get(0);
                            article.put("cover", cdn_url);
                            article.put("file_id", file_id);
                            showCover(article);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CONTENT_PICTURE_CODE:
                    try {
                        if (data.hasExtra("image")) {
                            final String cdn_url = data.getStringExtra("image");
                            // The body image is downloaded on a worker thread into a
                            // timestamp-named .jpg under MyApplication.appFileDir. uploadPic is
                            // called back on the UI thread because it shows a loading dialog and
                            // starts its own thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final File file = new File(MyApplication.appFileDir, System.currentTimeMillis() + ".jpg");
                                    final Boolean res = MPWeixinUtil.saveRemoteFile(cdn_url, file, "", "");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!res) {
                                                ToastUtils.showToast(WechatMaterialAddActivity.this, "保存封面失败");
                                            } else {
                                                uploadPic(context, FileUtils.compressWeixinPicture(file.getAbsolutePath()));
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CONTENT_APPRECIATE_CODE:
                    try {
                        // An "author" extra means the user confirmed the declaration. Without one,
                        // "firstOpen" means the first opening was abandoned, so the switch is
                        // turned back off.
                        if (data.hasExtra("author")) {
                            openAppreciate();
                            String category = data.getStringExtra("category");
                            tvCategory.setText(category);
                            String author = data.hasExtra("author") ? data.getStringExtra("author") : "";
                            tvOriginalAuthor.setText(author);
                            etMetaEditAuthor.setText(author);

                            can_reward = data.getIntExtra("can_reward", 0);
                            writerid = data.hasExtra("writerid") ? data.getStringExtra("writerid") : "";
                            // The reward details are shown only when the declaration screen
                            // returned can_reward 1 and a non-empty writerid. Otherwise the reward
                            // labels reset, and the reprint label reads as off.
                            if (can_reward == 1 && !"".equals(writerid)) {
                                llRewardContent.setVisibility(View.VISIBLE);
                                tvRewardTip.setText("赞赏归属");
                                String author_username = data.hasExtra("username") ? data.getStringExtra("username") : "";
                                tvAuthorWechat.setText(author_username);

                                allow_reprint = data.hasExtra("allow_reprint") ? data.getIntExtra("allow_reprint", 0) : 0;
                                if (allow_reprint == 1) {
                                    tvAllowReprint.setText("开启");
                                } else {
                                    tvAllowReprint.setText("关闭");
                                }
                            } else {
                                llRewardContent.setVisibility(View.GONE);
                                tvRewardTip.setText("赞赏");
                                tvAuthorWechat.setText("未开启");
                                tvAllowReprint.setText("关闭");
                            }
                        } else {
                            if (data.hasExtra("firstOpen")) {
                                swOriginal.setChecked(false);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CONTENT_WHITELIST_CODE:
                    try {
                        article.put("ori_white_list", data.getStringExtra("white_list"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Displays the "cover" URL from the given JSON, or "" when it has none, in the cover view with
     * the two placeholder drawables.
     */
    private void showCover(JSONObject jsonObject) {
        try {
            String cover = jsonObject.has("cover") ? jsonObject.getString("cover") : "";
            WebchatComponent.displayImage(context, ivMedaEditCover, cover, R.mipmap.article_default, R.mipmap.icon_add_material_img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a compressed local image as the cover in two calls. The upload returns the new
     * file_id in "content". The image list is then searched for that file_id to obtain its
     * cdn_url. A non-zero ret, a missing "content" or a file_id absent from the returned list all
     * end in a toast.
     */
    public void uploadPic(Context context, final String path) {
        showLoading(context, "正在上传封面...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response uploadResp = MPWeixinUtil.uploadMaterial(curAccount.getCookie(), curAccount.getToken(), curAccount.getOriginalUsername(), path);
                    final JSONObject uploadRespJson = new JSONObject(uploadResp.body().string());
                    final int retCode = uploadRespJson.getJSONObject("base_resp").getInt("ret");
                    // ret 200039 gets its own message; any other non-zero ret shows a message with
                    // the code appended.
                    if (retCode != 0 || !uploadRespJson.has("content")) {
                        if (retCode == 200039) {
                            throw new Exception("上传图片过大");
                        }
                        throw new Exception("保存封面失败" + uploadRespJson.getJSONObject("base_resp").getInt("ret"));
                    }
                    // This local fileId shadows the field, and it is the value later stored as the
                    // article's "file_id".
                    String fileId = uploadRespJson.getString("content");

                    Response imgListResponse = MPWeixinUtil.getImgList(curAccount.getCookie(), curAccount.getToken());
                    String img_cdn_url = "";
                    String imgListBody = imgListResponse.body().string();
                    JSONObject imgListObject = new JSONObject(imgListBody);

                    if (imgListObject.getJSONObject("base_resp").getInt("ret") != 0) {
                        throw new Exception("上传封面失败" + imgListObject.getJSONObject("base_resp").getInt("ret"));
                    }
                    JSONArray file_item = imgListObject.getJSONObject("page_info").getJSONArray("file_item");
                    int length = file_item.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject imgItem = file_item.getJSONObject(i);
                        String this_file_id = imgItem.getString("file_id");
                        String this_cdn_url = imgItem.getString("cdn_url");
                        if (this_file_id.equals(fileId)) {
                            img_cdn_url = this_cdn_url;
                        }
                    }
                    if (img_cdn_url == null || img_cdn_url.equals("")) {
                        throw new Exception("上传封面失败");
                    }

                    final String _img_cdn_url = img_cdn_url;
                    // `article` and the cover view are updated only on the main looper, which
                    // keeps them off the upload thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                article.put("cover", _img_cdn_url);
                                article.put("file_id", fileId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            showCover(article);
                            hideLoading();
                        }
                    });
                    // The temporary compressed file is deleted only after a successful upload; on
                    // failure it is left on disk.
                    if (path != null && !path.equals("")) {
                        ToolUtil.deleteFile(new File(path));
                    }
                } catch (final Exception e) {
                    final String msg = e.getMessage() != null ? e.getMessage() : "系统错误";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.showToast(getApplicationContext(), msg);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Copies the form into `article`: trimmed title, author, digest and source_url, plus the cover
     * and comment flags as 0/1. Under message_tag 1 it also sets or removes the followers-only
     * flag and the declaration and reward keys. Any exception is swallowed, so a failure part way
     * leaves `article` partly updated.
     */
    protected void getData() {
        try {
            String title = etMetaEditTitle.getText().toString().trim();
            String author = etMetaEditAuthor.getText().toString().trim();
            String summary = etMetaEditSummary.getText().toString().trim();
            int isShowCoverPic = swMetaEditShowCover.isChecked() ? 1 : 0;
            int hasMessage = swHasMessage.isChecked() ? 1 : 0;
            String sourceUrl = etMetaEditUrl.getText().toString().trim();
            article.put("title", title);
            article.put("author", author);
            article.put("digest", summary);
            article.put("show_cover_pic", isShowCoverPic);
            article.put("need_open_comment", hasMessage);
            article.put("source_url", sourceUrl);
            if (message_tag == 1) {
                int onlyFansComment = 0;
                boolean hasMsg = swHasMessage.isChecked();
                if (hasMsg) {
                    String msgType = tvMsgType.getText().toString().trim();
                    // Any text other than messageTypes[0] counts as followers-only, so the flag is
                    // 1 for it.
                    onlyFansComment = msgType.equals(messageTypes[0]) ? 0 : 1;
                    article.put("only_fans_can_comment", onlyFansComment);
                } else {
                    if (article.has("only_fans_can_comment")) {
                        article.remove("only_fans_can_comment");
                    }
                }

                boolean hasOriginal = swOriginal.isChecked();
                // With the declaration on, "author" is overwritten with tvOriginalAuthor. The
                // reward fields are sent only when can_reward is 1; otherwise they are forced to 0
                // and "".
                if (hasOriginal) {
                    String originalAuthor = tvOriginalAuthor.getText().toString().trim();
                    String category = tvCategory.getText().toString().trim();

                    article.put("author", originalAuthor);
                    article.put("original_article_type", category);
                    if (can_reward == 1) {
                        article.put("can_reward", can_reward);
                        article.put("writerid", writerid);
                        article.put("allow_reprint", allow_reprint);
                    } else {
                        article.put("allow_reprint", 0);
                        article.put("can_reward", 0);
                        article.put("writerid", "");

                    }
                } else {
                    // With the declaration off, writerid and allow_reprint are reset and the
                    // declaration keys are removed, so an article that was declared before goes
                    // out without them.
                    article.put("writerid", "");
                    article.put("allow_reprint", 0);
                    if (article.has("original_article_type")) {
                        article.remove("original_article_type");
                    }
                    if (article.has("reprint_permit_type")) {
                        article.remove("reprint_permit_type");
                    }
                    if (article.has("can_reward")) {
                        article.remove("can_reward");
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * can read widgets. The timer thread cannot do that itself.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // message sent by the autosave timer task
            if (msg.what == 1) {
                try {
                    saveCurrentArticle(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Runs `task` on its own background thread. It is cancelled in onDestroy, which also stops the
     * autosaves from continuing after the screen is gone.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops later autosave messages from being posted after the
        // screen is destroyed.
        timer.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 10 is matched in onOptionsItemSelected to start the save.
        menu.add(0, 10, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                // If external storage is not writable, a permission request is made instead of
                // saving, and the user has to tap save again.
                File sd = Environment.getExternalStorageDirectory();
                if (!sd.canWrite()) {
                    ToolUtil.getReadFilePermission(this);
                } else {
                    saveWechatMaterial();
                }
                break;
            case android.R.id.home:
                // Both the up button and the back key ask for confirmation before finishing, since
                // unsaved edits are lost.
                dialogUtil.showNotice(this, "提示", "文章编辑后未保存，确认返回吗？", new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        finish();
                    }
                });
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is intercepted (repeat count 0); returning true consumes it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            dialogUtil.showNotice(this, "提示", "文章编辑后未保存，确认返回吗？", new dialogUtil.Callback() {
                @Override
                public void exec() throws IOException {
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Validates in a fixed order: the declaration fields (only under message_tag 1 with the switch
     * on) and the body are checked before getData. The title and cover are checked after it,
     * because getData refreshes the title from the form. Each failure is a thrown message shown as
     * a toast. On success, changeErrorImage continues the save asynchronously.
     */
    private void saveWechatMaterial() {
        try {
            String category = tvCategory.getText().toString();
            if (message_tag == 1 && swOriginal.isChecked()) {
                if ("".equals(category) || "请选择".equals(category)) {
                    throw new Exception("请选择文章类别");
                }
                String author = tvOriginalAuthor.getText().toString();
                if ("".equals(author)) {
                    throw new Exception("作者不能为空");
                }
            }

            if (!article.has("content") || article.getString("content").trim().equals("")) {
                throw new Exception("正文内容不能为空");
            }
            getData();

            // The source link is normalised before upload and written back to its field, so the
            // user sees the value that is actually sent.
            if (article.has("source_url") && !article.getString("source_url").trim().equals("")) {
                String source_url = article.getString("source_url").trim();
                source_url = ToolUtil.dealSourceUrl(source_url, this);
                article.put("source_url", source_url);
                final String finalSource_url = source_url;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        etMetaEditUrl.setText(finalSource_url);
                    }
                });
            }

            if (!article.has("title") || article.getString("title").trim().equals("")) {
                throw new Exception("标题不能为空");
            }

            // A cover is required as a file_id, which only uploadPic, a library pick or a draft
            // restore provide.
            if (!article.has("file_id") || article.getString("file_id").trim().equals("")) {
                throw new Exception("封面不能为空");
            }
            if ("0".equals(article.getString("file_id"))) {
            }

            changeErrorImage(article.getString("content"), "src=");
        } catch (final Exception e) {
            final String msg = e.getMessage() != null ? e.getMessage() : "系统错误";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WechatMaterialAddActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * have_insert_ads, insert_ad_mode and categories_list come from the MaterialArticles event or
     * the loaded article. have_insert_ads 1 means ad settings already arrived from the body
     * editor.
     */
    private int have_insert_ads = 0;

    private String categories_list;
    private int can_reward = 0;
    private String writerid = "";
    private int allow_reprint = 0;
    private int insert_ad_mode = 0;

    /**
     * Last step before sending. It stores the processed body and then settles the ad fields. A
     * null body is passed on the retry after ret 15806, which keeps the current content. Every
     * path that proceeds ends in setAdsContent.
     */
    private void finishContent(final String cont, final LoadingDialog dialog, final int confirm_treatment) {
        try {
            if (cont != null) {
                article.put("content", cont);
            }
            if (have_insert_ads == 1) {
                // For example, with mode 2 and a 500-character body, the user is asked whether to
                // save anyway; the dialog text explains the 600 threshold as 300 characters on
                // each side. "Yes" continues without writing insert_ad_mode or categories_list
                // into `article`, and "no" stops the save.
                if (insert_ad_mode == 2 && article.getString("content").length() < 600) {
                    ConfirmAlertDialog.showNotice(WechatMaterialAddActivity.this, "提示", "该文章内无符合智能插入文中广告的位置（广告位置前后必须超过300个字符，且只能插入在段落之间的位置），是否仍然保存", "确定", "暂不", new ConfirmAlertDialog.SureCallback() {
                        @Override
                        public void exec() throws Exception {
                            setAdsContent(dialog, confirm_treatment);
                        }
                    }, new ConfirmAlertDialog.CancleCallback() {
                        @Override
                        public void exec() throws Exception {

                        }
                    });
                } else {
                    article.put("insert_ad_mode", insert_ad_mode);
                    article.put("categories_list", categories_list);

                    setAdsContent(dialog, confirm_treatment);
                }
            } else {
                //如果从数据库里面获取没有插入广告字段请求服务器
                if (!article.has("insert_ad_mode")) {
                    // Without ad fields in `article`, the account's ad setting is fetched. The
                    // offer to add ads appears only when the reply has "advert_setting" and the
                    // body is over 600 characters. Accepting copies insert_ad_mode and
                    // categories_list into `article`; declining, not qualifying or an unreadable
                    // reply saves without them.
                    MPWeixinUtil.getAdsSettingAction(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                final JSONObject jsonObject1 = new JSONObject(response.body().string());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (jsonObject1.has("advert_setting") && article.getString("content").length() > 600) {
                                                ConfirmAlertDialog.showNotice(WechatMaterialAddActivity.this, "提示", "将根据流量主广告的智能设置在群发文章时加上文中广告（文中广告前后必须满300字，否则会插入失败），是否确认加上广告", "加广告", "不加广告", new ConfirmAlertDialog.SureCallback() {
                                                    @Override
                                                    public void exec() throws Exception {
                                                        JSONObject advert_setting = jsonObject1.getJSONObject("advert_setting");
                                                        insert_ad_mode = advert_setting.has("insert_ad_mode") ? advert_setting.getInt("insert_ad_mode") : 0;
                                                        article.put("insert_ad_mode", insert_ad_mode);
                                                        article.put("categories_list", advert_setting.has("categories_list") ? advert_setting.getString("categories_list") : "");
                                                        setAdsContent(dialog, confirm_treatment);
                                                    }
                                                }, new ConfirmAlertDialog.CancleCallback() {
                                                    @Override
                                                    public void exec() throws Exception {
                                                        setAdsContent(dialog, confirm_treatment);
                                                    }
                                                });
                                            } else {
                                                setAdsContent(dialog, confirm_treatment);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            setAdsContent(dialog, confirm_treatment);
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    setAdsContent(dialog, confirm_treatment);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Under mode 2, any "<mpcpc … ></mpcpc>" markup in the body is passed through
     * ToolUtil.dealWrongContent first. Then `article` replaces the slot at `position` in
     * `articles`, and the whole array is saved as an edit (isEdit 2).
     */
    private void setAdsContent(final LoadingDialog dialog, int confirm_treatment) throws JSONException {
        if (insert_ad_mode == 2) {
            if (article.has("content") && article.getString("content").contains("<mpcpc") && article.getString("content").contains("></mpcpc>")) {
                article.put("content", ToolUtil.dealWrongContent(article.getString("content"), "<mpcpc", "></mpcpc>"));
            }
        }

        articles.put(position, article);
        saveWechatMaterial(this, dialog, appId, articles, 2, confirm_treatment, new WechatMaterialEditActivity.SuccessCallback() {
            @Override
            public void exec() {
                try {

                    // After a successful save, the draft row for this appId and fileId is deleted,
                    // so the next opening does not offer the stale draft. The screen then returns
                    // RESULT_OK and finishes.
                    if(!"".equals(appId)){

                        List<MaterialArticle> materialArticles = DBHelper.getHelper(MyApplication.getMyContext()).getMaterialArticleDao().queryBuilder().where().eq("app_id", appId).and().eq("file_id", fileId).query();
                        DBHelper.getHelper(MyApplication.getMyContext()).getMaterialArticleDao().delete(materialArticles);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    //保存微信文章
    public void saveWechatMaterial(Context context, final LoadingDialog dialog, String appId, final JSONArray adapterData, final int isEdit, int confirm_treatment, final WechatMaterialEditActivity.SuccessCallback callback) throws JSONException {
        // null and "0" are treated the same as "", so a material with either id is created rather
        // than updated.
        if (appId == null || "0".equals(appId)) {
            appId = "";
        }
        try {
            WechatRequest wr = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_appmsg?t=ajax-response&lang=zh_CN", curAccount);
            HashMap<String, String> postData = new HashMap<>();

            postData.put("token", curAccount.getToken());
            postData.put("lang", "zh_CN");
            postData.put("f", "json");
            postData.put("count", adapterData.length() + "");
            postData.put("AppMsgId", appId == null ? "" : appId);
            postData.put("ajax", "1");
            postData.put("vid", "");
            postData.put("operate_from", "Chrome");
            postData.put("random", Math.random() + "");
            postData.put("confirm", "1");
            if (confirm_treatment != 0) {
                postData.put("confirm_treatment", "" + confirm_treatment);
            }

            WebchatComponent.saveWechatDetailData(adapterData, postData);
            wr.setPostData(postData);
            wr.setQuery("sub", "".equals(appId) ? "create" : "update");
            WechatRequestComponent.call(context, wr, new WechatRequestComponent.Callback() {
                @Override
                public void exec(String reponseStr) throws IOException {
                    try {
                        JSONObject resp = new JSONObject(reponseStr);
                        // A reply without "ret" counts as success.
                        int retCode = resp.has("ret") ? resp.getInt("ret") : 0;
                        int confirm_treatment = 0;
                        if (resp.has("confirm_treatment")) {
                            confirm_treatment = resp.getInt("confirm_treatment");
                        }

                        final int ret = retCode;
                        final int finalConfirmTreatment = confirm_treatment;
                        // Results are handled on the main looper. ret 0 runs the callback and
                        // posts EBSaveWechatArticle with isEdit. ret 15806 asks for confirmation
                        // and reruns finishContent with a new loading dialog and the server's
                        // confirm_treatment. ret 200002 shows a fixed list of likely causes. Any
                        // other code goes to DealNetResponse.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.hideIndicator();
                                }
                                if (ret == 0) {
                                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                    callback.exec();
                                    EventBus.getDefault().post(new EBSaveWechatArticle(isEdit));
                                } else if (ret == 15806) {
                                    ConfirmAlertDialog.showNotice(WechatMaterialAddActivity.this, "提示", "你所编辑的图文消息可能含有涉嫌不当使用国家机关、国家机关工作人员的名义或形象的表述内容，包括但不限于姓名、缩写、代指名称等<br/><br/>你可以继续保存或发布该图文消息，若保存或发布后，经核实涉嫌含有上述相关内容的，将可能被作删除、屏蔽等处理。", "确认保存", "取消", new ConfirmAlertDialog.SureCallback() {
                                        @Override
                                        public void exec() throws Exception {
                                            LoadingDialog dialog = new LoadingDialog(WechatMaterialAddActivity.this);
                                            dialog.showIndicator("正在保存...");
                                            finishContent(null, dialog, finalConfirmTreatment);
                                        }
                                    }, new ConfirmAlertDialog.CancleCallback() {
                                        @Override
                                        public void exec() throws Exception {

                                        }
                                    });
                                } else if (ret == 200002) {
                                    ShowTipsDialog.showNotice(context, "提示", "参数错误:<br/>1、封面不支持gif图片，请更换封面<br/>2、标题中包含特殊字符<br/>3、未知错误", new ShowTipsDialog.Callback() {
                                        @Override
                                        public void exec() throws IOException {

                                        }
                                    });
                                } else {
                                    DealNetResponse.showWeixinErrorMsg(context, ret);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.hideIndicator();
                                }
                                ToastUtils.showToast(context, "保存失败 " + e.getMessage());
                            }
                        });
                    }
                }
            });
        } catch (final Exception e) {
            // A failure while building or sending the request hides the given dialog and shows the
            // exception message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.hideIndicator();
                    }
                    ToastUtils.showToast(context, "保存失败 " + e.getMessage());
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Used on save. It adds data-ratio and data-w attributes to every "<img " tag and replaces
     * each http src with the key from ToolUtil.replaceWeixinImg, working on a worker thread. A
     * body without "src=" goes straight to finishContent with no dialog.
     */
    private void changeErrorImage(final String content, final String split) {
        final String[] srcs = content.split(split);
        if (srcs.length > 1) {
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.showIndicator("正在保存...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String cont = content.replace("<img ", "<img data-ratio=\"0.66796875\" data-w=\"auto\" ");
                    for (int i = 1; i < srcs.length; i++) {
                        String segment = srcs[i];
                        if (split.equals("src=")) {
                            String[] splits = segment.split("\"");
                            if (srcs.length > 0 && splits.length > 1) {
                                String src = splits[1];
                                if (src.startsWith("http")) {
                                    String key = ToolUtil.replaceWeixinImg(WechatMaterialAddActivity.this, src, dialog);
                                    cont = cont.replace(src, key);
                                }
                            }
                        } else {
                            if (segment.startsWith("http")) {
                                String key = ToolUtil.replaceWeixinImg(WechatMaterialAddActivity.this, segment, dialog);
                                cont = cont.replace(segment, key);
                            }
                        }
                        final int finalI = i;
                        final String finalCont = cont;
                        // Each pass posts a 200 ms delayed check, but only the one for the last
                        // index acts, and by then finalCont holds every replacement. For example,
                        // three "src=" occurrences give srcs.length 4 and i from 1 to 3, so only
                        // finalI == 3 hides the dialog and continues the save.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (finalI == srcs.length - 1) {
                                    dialog.hideIndicator();
                                    finishContent(finalCont, dialog, 0);
                                }
                            }
                        }, 200);
                    }
                }
            }).start();
        } else {
            finishContent(content, null, 0);
        }
    }

    /**
     * Imports from the URL field, and needs writable external storage first. An empty field does
     * nothing. "/fansorder/getHtmlArticle" links show a warning the user must accept before the
     * import starts.
     */
    private void grabArticle() {
        File sd = Environment.getExternalStorageDirectory();
        if (!sd.canWrite()) {
            ToolUtil.getReadFilePermission(WechatMaterialAddActivity.this);
        } else {
            final String articleUrl = etMetaEditArticleUrl.getText().toString().trim();
            if (!articleUrl.equals("")) {
                if (articleUrl.contains("/fansorder/getHtmlArticle")) {
                    ConfirmAlertDialog.showNotice(WechatMaterialAddActivity.this, "提示", "1.<font color=#f73d3d>请勿修改文案内容</font>，否则将不予结算<br/>2.接单文案群发前，请先<font color=#f73d3d>发送微信预览</font>，确认无误后再群发<br/>3.请先<font color=#f73d3d>关闭公众号图片的水印设置</font>", "继续导入", "取消", new ConfirmAlertDialog.SureCallback() {
                        @Override
                        public void exec() throws Exception {
                            setGrabContent(articleUrl);
                        }
                    }, new ConfirmAlertDialog.CancleCallback() {
                        @Override
                        public void exec() throws Exception {

                        }
                    });
                } else {
                    setGrabContent(articleUrl);
                }
            }
        }
    }

    /**
     * Fetches the article on a worker thread. "/fansorder/getHtmlArticle" links use
     * WxbHttpComponent. Other links use MPWeixinUtil.getArticleInfo, falling back to
     * WxbEditorComponent.fetchArticle when the reply does not start with "{". The form is then
     * filled on the UI thread.
     */
    private void setGrabContent(final String articleUrl) {
        final LoadingDialog dialog = new LoadingDialog(WechatMaterialAddActivity.this);
        ToastUtils.showToastShort(context, "正在导入...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject fetchedJson = null;
                try {
                    if (articleUrl.contains("/fansorder/getHtmlArticle")) {
                        fetchedJson = WxbHttpComponent.getInstance().getArticleByUrl(articleUrl);

                        // A non-zero errcode aborts the import. errcode 401 gets its own message;
                        // otherwise the reply's msg is shown, or a generic one.
                        if (fetchedJson.has("errcode") && fetchedJson.getInt("errcode") != 0) {
                            if (fetchedJson.getInt("errcode") == 401) {
                                throw new JSONException("文章地址已失效，请重新复制");
                            }
                            throw new JSONException(fetchedJson.has("msg") ? fetchedJson.getString("msg") : "请重新复制");
                        }
                    } else {
                        Response response = MPWeixinUtil.getArticleInfo(articleUrl);
                        if (response == null) {
                            throw new Exception("获取失败，请确认该链接为微信文章的地址链接");
                        } else {
                            String res = response.body().string();
                            if (res.startsWith("{")) {
                                fetchedJson = new JSONObject(res);
                            } else {
                                Response editorResponse = WxbEditorComponent.getInstance().fetchArticle(articleUrl);
                                if (editorResponse != null) {
                                    String fetchedBody = editorResponse.body().string();
                                    if (fetchedBody.startsWith("{")) {
                                        fetchedJson = new JSONObject(fetchedBody);
                                    }
                                }
                            }
                        }
                    }

                    // A null result, or one whose JSON begins with {"error":400, means the link is
                    // unsupported. A non-zero base_resp.ret aborts with errmsg, or the code itself
                    // when there is no errmsg.
                    if (fetchedJson == null || fetchedJson.toString().startsWith("{\"error\":400,")) {
                        throw new Exception("获取文章信息失败，不支持导入该链接");
                    }

                    JSONObject baseResp;
                    if (fetchedJson.has("base_resp")) {
                        baseResp = fetchedJson.getJSONObject("base_resp");
                    } else {
                        baseResp = new JSONObject();
                    }
                    if (baseResp.has("ret") && baseResp.getInt("ret") != 0) {
                        String errMsg = baseResp.has("errmsg") ? baseResp.getString("errmsg") : "" + baseResp.getInt("ret");
                        throw new Exception("获取文章信息失败:" + errMsg);
                    }

                    // A video page only triggers a toast; the import still continues.
                    if (fetchedJson.has("video_page_info")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(WechatMaterialAddActivity.this, "该文章为视频类型，可返回上个页面新增视频消息素材或在正文中导入该视频");
                            }
                        });
                    }

                    final JSONObject jsonObject = fetchedJson;

                    // The cover comes from "cdn_url" or else "headImg", and the literal string
                    // "null" means none. A failed cover download aborts the whole import before
                    // any field is filled.
                    String cover = "";
                    if (fetchedJson.has("cdn_url")) {
                        cover = jsonObject.getString("cdn_url");
                    } else if (fetchedJson.has("headImg")) {
                        cover = jsonObject.getString("headImg");
                    }

                    File file = null;
                    if (!"".equals(cover) && !"null".equals(cover)) {
                        cover = ToolUtil.dealCdnUrl(cover);

                        file = new File(MyApplication.appFileDir, System.currentTimeMillis() + ".jpg");
                        Boolean res = MPWeixinUtil.saveRemoteFile(cover, file, "", "");
                        if (!res) {
                            throw new Exception("保存封面失败");
                        }
                    }

                    final File finalFile = file;

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int show_cover_pic = 0;
                                if (finalFile != null) {
                                    // Uploading the downloaded cover runs in parallel with the
                                    // field filling below, and it sets "cover" and "file_id" when
                                    // done.
                                    uploadPic(context, FileUtils.compressWeixinPicture(finalFile.getAbsolutePath()));
                                }
                                etMetaEditTitle.setText(jsonObject.has("title") ? jsonObject.getString("title") : "");

                                String authorName = jsonObject.has("author") ? jsonObject.getString("author") : "";
                                etMetaEditAuthor.setText("null".equals(authorName) ? "" : authorName);

                                String desc = jsonObject.has("desc") ? jsonObject.getString("desc") : "";
                                if (desc.length() > 120) {
                                    ToastUtils.showToast(WechatMaterialAddActivity.this, "摘要字数超过限制，已删除结尾部分文字");
                                }
                                etMetaEditSummary.setText(desc);

                                String source = jsonObject.has("source_url") ? jsonObject.getString("source_url") : "";
                                source = ToolUtil.dealSourceUrl(source, WechatMaterialAddActivity.this);

                                etMetaEditUrl.setText(source);

                                show_cover_pic = jsonObject.has("show_cover_pic") ? jsonObject.getInt("show_cover_pic") : 0;
                                if (show_cover_pic > 0) {
                                    swMetaEditShowCover.setChecked(true);
                                } else {
                                    swMetaEditShowCover.setChecked(false);
                                }
                                // Imported articles always open with comments on. getData then
                                // syncs `article` with the filled fields before the body is
                                // stored.
                                swHasMessage.setChecked(true);
                                getData();
                                // "content" is preferred over "content_noencode", and the chosen
                                // text goes through ToolUtil.dealArticleContent.
                                String curContent = jsonObject.has("content") ? jsonObject.getString("content") : jsonObject.has("content_noencode") ? jsonObject.getString("content_noencode") : "";
                                curContent = ToolUtil.dealArticleContent(curContent, false);
                                article.put("content", curContent);

                                if (curContent.contains("voice_encode_fileid")) {
                                    // Only the first voice id is imported. For example,
                                    // `voice_encode_fileid="abc"` splits into the part after the
                                    // opening quote, and the next split on the quote leaves "abc".
                                    String voiceId = curContent.split("voice_encode_fileid=\"")[1].split("\"")[0];
                                    addVoiceContent(voiceId, dialog);
                                }

                                if (articleUrl.contains("/fansorder/getHtmlArticle")) {
                                    // Order-link imports get their images replaced twice: once for
                                    // values after "src=" and once for values after "&quot;".
                                    changeErrorImage(article, dialog, "src=");
                                    changeErrorImage(article, dialog, "&quot;");
                                }
                            } catch (JSONException e) {
                                showToastLong(context, "导入失败 " + e.getMessage());

                                e.printStackTrace();
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToastLong(WechatMaterialAddActivity.this, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private void changeErrorImage(JSONObject article, final LoadingDialog dialog, final String split) {
        try {
            dialog.showIndicator("正在导入...");
            final String content = article.getString("content");
            if (content.contains(split)) {
                final String[] srcs = content.split(split);
                if (srcs.length > 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<String[]> replaced = new ArrayList<>();
                            for (int i = 1; i < srcs.length; i++) {
                                String segment = srcs[i];
                                if (split.equals("src=")) {
                                    String[] srcParts = segment.split("\"");
                                    if (srcs.length > 0 && srcParts.length > 1) {
                                        String src = srcParts[1];
                                        if (src.startsWith("http")) {
                                            String key = ToolUtil.replaceWeixinImg(WechatMaterialAddActivity.this, src, dialog);
                                            replaced.add(new String[]{src, key});
                                        }
                                    }
                                } else {
                                    if (segment.startsWith("http")) {
                                        String key = ToolUtil.replaceWeixinImg(WechatMaterialAddActivity.this, segment, dialog);
                                        replaced.add(new String[]{segment, key});
                                    }
                                }
                                final int finalI = i;
                                // As in the save path, only the delayed check for the last index
                                // hides the dialog, here after 100 ms.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalI == srcs.length - 1) {
                                            dialog.hideIndicator();
                                        }
                                    }
                                }, 100);
                            }

                            // The replacements are made on the main thread in the body as it is
                            // then, which may already hold the other pass's or the voice's.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String cont = article.getString("content");
                                        if (!cont.contains("<img data-ratio=\"0.66796875\" data-w=\"auto\" ")) {
                                            cont = cont.replace("<img ", "<img data-ratio=\"0.66796875\" data-w=\"auto\" ");
                                        }
                                        for (String[] pair : replaced) {
                                            cont = cont.replace(pair[0], pair[1]);
                                        }
                                        article.put("content", cont);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).start();


                } else {
                    if (dialog != null) {
                        dialog.hideIndicator();
                    }
                }
            } else {
                if (dialog != null) {
                    dialog.hideIndicator();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts non-overlapping occurrences, because the search restarts after each match. For
     * example, "aaaa" with key "aa" gives 2.
     */
    public static int countLength(String text, String key) {
        int count = 0, index = 0;
        while ((index = text.indexOf(key, index)) != -1) {
            index = index + key.length();
            count++;
        }
        return count;
    }

    /**
     * Needs writable storage. The voice is downloaded to a timestamp-named .mp3 on a worker thread
     * and uploaded again through upLoadingVoice. If a new id comes back, the old id in the body is
     * replaced and saveCurrentArticle(true) forces that body into the draft. The temporary file is
     * deleted on both outcomes.
     */
    private void addVoiceContent(final String voiceId, final LoadingDialog dialog) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (!sd.canWrite()) {
                ToolUtil.getReadFilePermission(this);
            } else {
                dialog.showIndicator("正在导入语音...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final File file = new File(MyApplication.appFileDir, System.currentTimeMillis() + ".mp3");
                        final Boolean res = MPWeixinUtil.saveVoiceFile(voiceId, file);
                        if (!res) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    Toast.makeText(WechatMaterialAddActivity.this, "导入语音失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            final String encodeFileId = upLoadingVoice(WechatMaterialAddActivity.this, file.getAbsolutePath());
                            if (!"".equals(encodeFileId)) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            article.put("content", article.getString("content").replace(voiceId, encodeFileId));
                                            saveCurrentArticle(true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    Toast.makeText(WechatMaterialAddActivity.this, "导入语音成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Blocks on three requests, which is why this class calls it from a worker thread. It fetches
     * a media_ticket, uploads the file with it, then creates the voice material from the upload's
     * "content" id. It returns encode_file_id, or "" on any failure. The context must be an
     * Activity because of the cast.
     */
    public static String upLoadingVoice(Context context, String filePath) {
        String encodeFileId = "";
        try {
            Account curAccount = WebchatComponent.getCurrentAccountInfo();
            Response response = MPWeixinUtil.getisUserInfoURL(curAccount.getCookie(), curAccount.getToken());
            String ticketResp = response.body().string();
            JSONObject ticketRespObj = new JSONObject(ticketResp);
            JSONObject ticketBaseResp = ticketRespObj.getJSONObject("base_resp");

            if (!ticketBaseResp.has("ret")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            String mediaTicket = "";
            if (ticketBaseResp.has("media_ticket")) {
                mediaTicket = ticketBaseResp.getString("media_ticket");
            }
            String ticketId = "";
            // The upload is tagged with the account's user name, or the original username when the
            // user name is empty.
            if (curAccount.getUserName() != null && !curAccount.getUserName().equals("")) {
                ticketId = curAccount.getUserName();
            } else {
                ticketId = curAccount.getOriginalUsername();
            }

            Response uploadResp = MPWeixinUtil.uploadVoiceBymediaTicket(curAccount.getCookie(), curAccount.getToken(), ticketId, mediaTicket, filePath);
            JSONObject uploadJson = new JSONObject(uploadResp.body().string());

            if (uploadJson.getJSONObject("base_resp").getInt("ret") != 0) {
                throw new Exception("上传失败");
            }


            WechatRequest createVoiceRequest = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_voice?oper=create", curAccount);
            createVoiceRequest.setQuery("token", curAccount.getToken());

            HashMap<String, String> postData = new HashMap<>();
            postData.put("token", curAccount.getToken());
            postData.put("lang", "zh_CN");
            postData.put("ajax", "1");
            postData.put("random", Math.random() + "");
            postData.put("tmpencodeid", uploadJson.getString("content"));
            postData.put("category", "");
            postData.put("title", "");
            createVoiceRequest.setPostData(postData);
            String createResp = WechatRequestComponent.call((Activity) context, createVoiceRequest);
            JSONObject createRespObj = new JSONObject(createResp);
            if (createRespObj.getJSONObject("base_resp").getInt("ret") != 0) {
                throw new Exception("文件上传之后创建失败");
            }
            encodeFileId = createRespObj.getString("encode_file_id");
        } catch (Exception e) {
            e.printStackTrace();
        }


        return encodeFileId;
    }

    /**
     * Receives the edited body from the content editor along with the ad choices made there. No
     * thread mode is given, so EventBus runs this on the posting thread. finishContent later reads
     * the three ad fields.
     */
    @Subscribe
    public void onEventMainThread(MaterialArticles event) {
        try {
            String cont = event.getMaterial();
            article.put("content", cont);
            String source_url = ToolUtil.dealSourceUrl(event.getArticleLink(), context);
            if (!"".equals(source_url)) {
                etMetaEditUrl.setText(source_url);
            }
            insert_ad_mode = event.insert_ad_mode;
            have_insert_ads = event.have_insert_ads;
            categories_list = event.categories_list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A draft is looked for only when both appId and fileId extras exist. If one is found, the
     * user chooses between the draft and the passed-in article; otherwise the form is filled from
     * `article`.
     */
    private void showView() {
        Intent intent = getIntent();
        if (intent.hasExtra("appId") && intent.hasExtra("fileId")) {
            try {
                SQLiteDatabase db = DBHelper.getHelper(this).getWritableDatabase();
                if (db.isOpen()) {
                    try {
                        db.beginTransaction();

                        MaterialArticle weixinArticle = DBHelper.getHelper(MyApplication.getMyContext()).getMaterialArticleDao().queryBuilder().where().eq("app_id", appId).and().eq("file_id", fileId).queryForFirst();

                        if (weixinArticle != null) {
                            showDialog(weixinArticle);
                        } else {
                            setNetData();
                        }

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setNetData();
        }
    }

    /**
     * Fills the form from `article`, touching only the keys that are present. The value "true"
     * or 1 for only_fans_can_comment selects the followers-only type. The declaration
     * block is shown only when original_article_type exists.
     */
    private void setNetData() {
        try {

            if (article.has("title")) {
                etMetaEditTitle.setText(article.getString("title"));
            }
            if (article.has("author")) {
                etMetaEditAuthor.setText(article.getString("author"));
            }
            if (article.has("digest")) {
                etMetaEditSummary.setText(article.getString("digest"));
            }

            showCover(article);
            if (article.has("show_cover_pic")) {
                if (article.getInt("show_cover_pic") != 0) {
                    swMetaEditShowCover.setChecked(true);
                }
            }
            if (article.has("need_open_comment") && article.getInt("need_open_comment") != 0) {
                swHasMessage.setChecked(true);
                if (message_tag == 1) {
                    llMsgType.setVisibility(View.VISIBLE);
                }
                if (article.has("only_fans_can_comment")) {
                    String msgType = article.has("only_fans_can_comment") ? article.getString("only_fans_can_comment") : "";
                    if (!"true".equals(msgType) && !"1".equals(msgType)) {
                        tvMsgType.setText(messageTypes[0]);
                    } else {
                        tvMsgType.setText(messageTypes[1]);
                    }
                }
            }

            // The source link is copied only into an empty field, so a link already entered is not
            // overwritten.
            if (article.has("source_url") && "".equals(etMetaEditUrl.getText().toString())) {
                String source = article.getString("source_url");
                etMetaEditUrl.setText(source);
            }

            if (article.has("original_article_type")) {
                swOriginal.setChecked(true);
                ViewToolUtils.setEditTextEnable(etMetaEditAuthor, false);
                tvChangeOriginal.setVisibility(View.VISIBLE);
                llOriginal.setVisibility(View.VISIBLE);
                String original_article_type = article.getString("original_article_type");
                tvCategory.setText(original_article_type);
                tvOriginalAuthor.setText(article.getString("author"));

                can_reward = article.has("can_reward") ? article.getInt("can_reward") : 0;
                writerid = article.has("writerid") ? article.getString("writerid") : "";

                if (can_reward == 1 && !"".equals(writerid)) {
                    llRewardContent.setVisibility(View.VISIBLE);
                    String author_username = article.has("author_username") ? article.getString("author_username") : "";
                    tvRewardTip.setText("赞赏归属");
                    tvAuthorWechat.setText(author_username);

                    allow_reprint = article.has("allow_reprint") ? article.getInt("allow_reprint") : 0;
                    if (allow_reprint == 1) {
                        tvAllowReprint.setText("开启");
                    } else {
                        tvAllowReprint.setText("关闭");
                    }
                } else {
                    tvAllowReprint.setText("关闭");
                    llRewardContent.setVisibility(View.GONE);
                }
            } else {
                llOriginal.setVisibility(View.GONE);
            }
            //广告部分
            if (article.has("insert_ad_mode")) {
                //纪录插入广告的模式
                insert_ad_mode = article.getInt("insert_ad_mode");
                categories_list = article.getString("categories_list");
                if (insert_ad_mode == 2) {
                } else if (insert_ad_mode == 1) {
                }
            }
            // The one-second delay lets the setChecked listeners from filling the form run before
            // isEnter enables scrolling.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isEnter = true;
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from a draft row. Content, cover URL and file_id are copied into `article`
     * only when non-empty, so values already loaded stay when the draft lacks them. The reward
     * username still comes from `article`, because the draft row does not supply one here.
     */
    private void setDBData(MaterialArticle materialArticle) {
        try {
            etMetaEditTitle.setText(materialArticle.getTitle());
            etMetaEditAuthor.setText(materialArticle.getAuthor());
            etMetaEditSummary.setText(materialArticle.getDigest());
            if (materialArticle.getCdnUrl() != null && !"".equals(materialArticle.getCdnUrl())) {
                WebchatComponent.displayImage(this, ivMedaEditCover, materialArticle.getCdnUrl(), R.mipmap.loading, R.mipmap.article_default);
                article.put("cover", materialArticle.getCdnUrl());
            }
            if (materialArticle.getContent() != null && !"".equals(materialArticle.getContent())) {
                article.put("content", materialArticle.getContent());
            }
            if (materialArticle.getCoverId() != null && !"".equals(materialArticle.getCoverId())) {
                article.put("file_id", materialArticle.getCoverId());
            }
            if (materialArticle.getShowCoverpic() != 0) {
                swMetaEditShowCover.setChecked(true);
            } else {
                swMetaEditShowCover.setChecked(false);
            }
            if (materialArticle.getOpenComment() != 0) {
                if (message_tag == 1) {
                    llMsgType.setVisibility(View.VISIBLE);
                }
                swHasMessage.setChecked(true);
                if (materialArticle.getMsgType() == 1) {
                    tvMsgType.setText(messageTypes[1]);
                } else {
                    tvMsgType.setText(messageTypes[0]);
                }
            } else {
                llMsgType.setVisibility(View.GONE);
                swHasMessage.setChecked(false);
            }
            if (materialArticle.getArticleCategory() != null && !materialArticle.getArticleCategory().equals("")) {
                swOriginal.setChecked(true);
                llOriginal.setVisibility(View.VISIBLE);
                tvCategory.setText(materialArticle.getArticleCategory());
                tvOriginalAuthor.setText(materialArticle.getAuthor());

                can_reward = materialArticle.getCan_reward();
                writerid = materialArticle.getWriterid() != null ? materialArticle.getWriterid() : "";
                if (can_reward == 1 && !"".equals(writerid)) {
                    llRewardContent.setVisibility(View.VISIBLE);
                    String author_username = article.has("author_username") ? article.getString("author_username") : "";
                    tvRewardTip.setText("赞赏归属");
                    tvAuthorWechat.setText(author_username);
                }
            } else {
                swOriginal.setChecked(false);
                llOriginal.setVisibility(View.GONE);
            }
            String source = materialArticle.getSourceUrl();
            etMetaEditUrl.setText(source);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isEnter = true;
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The choice cannot be deferred: "yes" loads the draft and "no" loads the article that was
     * passed in.
     */
    private void showDialog(final MaterialArticle weixinArticle) {
        ConfirmAlertDialog.showNotice(WechatMaterialAddActivity.this, "提示", "是否使用草稿箱中的文章内容？", "是", "否", new ConfirmAlertDialog.SureCallback() {
            @Override
            public void exec() {
                setDBData(weixinArticle);
            }
        }, new ConfirmAlertDialog.CancleCallback() {
            @Override
            public void exec() throws Exception {
                setNetData();
            }
        });
    }

    /**
     * Autosaves the form into the draft row keyed by appId and fileId; an empty appId skips it. A
     * new row is created only when the title is non-empty, but an existing row is updated
     * regardless. Called with isGrab true after a voice import.
     */
    private void saveCurrentArticle(boolean isGrab) {

        try {
            if (!"".equals(appId)) {

                MaterialArticle newsArticle = DBHelper.getHelper(MyApplication.getMyContext()).getMaterialArticleDao().queryBuilder().where().eq("app_id", appId).and().eq("file_id", fileId).queryForFirst();

                if (newsArticle == null && !"".equals(etMetaEditTitle.getText().toString())) {
                    newsArticle = new MaterialArticle();
                    newsArticle.setNewsId(appId);
                    newsArticle.setfileId(fileId);
                }

                if (newsArticle != null) {
                    newsArticle.setTitle(etMetaEditTitle.getText().toString());
                    newsArticle.setAuthor(etMetaEditAuthor.getText().toString());
                    newsArticle.setDigest(etMetaEditSummary.getText().toString());
                    if (swMetaEditShowCover.isChecked()) {
                        newsArticle.setShowCoverpic(1);
                    } else {
                        newsArticle.setShowCoverpic(0);
                    }
                    if (swHasMessage.isChecked()) {
                        newsArticle.setOpenComment(1);
                        if (messageTypes[0].equals(tvMsgType.getText().toString())) {
                            newsArticle.setMsgType(0);
                        } else {
                            newsArticle.setMsgType(1);
                        }
                    } else {
                        newsArticle.setOpenComment(0);
                    }

                    if (swOriginal.isChecked()) {
                        newsArticle.setArticleCategory(tvCategory.getText().toString());
                        if (!"".equals(tvOriginalAuthor.getText().toString())) {
                            newsArticle.setAuthor(tvOriginalAuthor.getText().toString());
                        }
                        newsArticle.setCan_reward(can_reward);
                        newsArticle.setWriterid(writerid);
                    } else {
                        // Switching the declaration off clears the stored category, writer and
                        // reward, and sets IsReprint to 1. A null category also enters this
                        // branch.
                        if (!"".equals(newsArticle.getArticleCategory())) {
                            newsArticle.setArticleCategory("");
                            newsArticle.setWriterid("");
                            newsArticle.setCan_reward(0);
                            newsArticle.setIsReprint(1);
                        }
                    }
                    if (article.has("content")) {
                        // Body text is written only into an empty draft body, unless isGrab is
                        // set. For example, a timer save after the draft already holds a body
                        // keeps the old body, while the voice-import save replaces it.
                        if (newsArticle.getContent() == null || "".equals(newsArticle.getContent())) {
                            newsArticle.setContent(article.getString("content"));
                        } else {
                            if (isGrab) {
                                newsArticle.setContent(article.getString("content"));
                            }
                        }
                    }

                    if (article.has("cover") && !"".equals(article.getString("cover"))) {
                        newsArticle.setCdnUrl(article.getString("cover"));
                    }
                    if (article.has("file_id") && !"".equals(article.getString("file_id"))) {
                        newsArticle.setCoverId(article.getString("file_id"));
                    }
                    String source = etMetaEditUrl.getText().toString();
                    newsArticle.setSourceUrl(source);

                    // createOrUpdate inserts a new row or updates the existing one, depending on
                    // whether the object was loaded from the table.
                    DBHelper.getHelper(MyApplication.getMyContext()).getMaterialArticleDao().createOrUpdate(newsArticle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
