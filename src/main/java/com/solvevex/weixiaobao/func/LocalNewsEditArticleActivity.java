/*
 * Edits one article's metadata (title, author, summary, source link, cover image and the
 * show-cover flag) and keeps it in a local database. Input comes from intent extras naming news
 * and article ids, from a fetched web article, from the content editor screen and from the image
 * picker. All of it gathers in the form fields and the shared parameters JSON object. A timer
 * posts to a main-thread handler every 30 seconds so saveCurrentArticle writes a draft row keyed
 * by news id and article id. saveArticleContent later uploads the cover on a worker thread, writes
 * the final NewsArticle, deletes the draft and closes the screen.
 */
package com.solvevex.weixiaobao.func;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.LocalMaterialArticle;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.entity.MaterialArticles;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNewsEditArticleActivity extends BaseActivity {

    /**
     * 上个页面得到的文章id
     */
    private int newsId = 0;
    /**
     * Id of the NewsArticle being edited. It stays 0 for a new article, and 0 or -1 both make
     * saveArticleContent create a new row. It also serves as the file_id key of the draft row.
     */
    private int articleId = 0;
    /**
     * Working copy of the article passed between methods, with every value stored as a string.
     * getParametersData writes the form values, grabArticle adds article_url and content,
     * setOriginalData and setDBData add news_id and content, and a MaterialArticles event replaces
     * the whole object.
     */
    private JSONObject parameters = new JSONObject();
    private TextView tvTabContent;
    private EditText etMetaEditArticleUrl;
    private ImageView btnMetaEditGrab;
    private EditText etMetaEditTitle;
    private EditText etMetaEditAuthor;
    private EditText etMetaEditSummary;
    private EditText etMetaEditUrl;
    private ImageView ivMedaEditCover;
    /**
     * These two hidden labels hold the cover source. Picking a local image empties the CDN label,
     * and a grab empties the path label; saveArticleContent reads whichever one is set.
     */
    private TextView tvMedaEditCoverPath;// 存放本地图片地址
    private TextView tvMedaEditCdnUrl;// 存放已上传图片地址
    private SwitchCompat swMetaEditShowCover;
    private Bitmap newCoverBitmap;// 封面图bitmap
    /**
     * newCoverPath is the app-dir copy of the picked image, and a grab empties it again. When it
     * is set, saveCurrentArticle prefers it over the draft's stored cover.
     */
    private String newCoverPath;
    private ImageView ivCleanUrl;
    /**
     * These four fields are injected by ButterKnife.bind in onCreate. The other views are found in
     * initView.
     */
    @Bind(R.id.iv_clean_title)
    ImageView ivCleanTitle;
    @Bind(R.id.iv_clean_author)
    ImageView ivCleanAuthor;
    @Bind(R.id.iv_clean_summary)
    ImageView ivCleanSummary;
    @Bind(R.id.iv_clean_link)
    ImageView ivCleanLink;
    /**
     * Preference key under which the parameters JSON is stored before the content editor opens.
     */
    public String SAVE_CONTENT = "SAVE_CONTENT";
    private Intent it;
    // 定时自动保存当前编辑的文章
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the timer task sends what 1. The save runs here on the main thread because it
            // reads the form views.
            if (msg.what == 1) {
                try {
                    saveCurrentArticle(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Cancelled and set to null in onDestroy. A cancelled Timer cannot be rescheduled, so the task
     * is scheduled only once, in onCreate.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // The task runs on the timer's own thread, so it only posts a message and never
            // touches views.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Order matters here. initView must find the views before setView attaches listeners, and the
     * ids must be parsed before showView loads data. Example: extras news_id "5" and article_id
     * "12" give newsId 5, articleId 12 and parameters {news_id:"5", id:"12"}.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar;
        if ((bar = getSupportActionBar()) != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }
        setContentView(R.layout.activity_news_meta_edit);
        ButterKnife.bind(this);
        // 设置软键盘总是隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
        setView();
        it = getIntent();
        Bundle bundle = it.getExtras();
        // The ids arrive as strings. A non-numeric value makes parseInt throw, and a null bundle
        // throws too. The empty catch then leaves the remaining ids at 0.
        try {
            // Each id is stored only when it is present and non-empty. parameters keeps news_id
            // under "news_id" and the article id under "id".
            if (bundle.containsKey("news_id")) {
                if (bundle.getString("news_id") != null && !bundle.getString("news_id").equals("")) {
                    newsId = Integer.parseInt(bundle.getString("news_id"));
                    parameters.put("news_id", String.valueOf(newsId));
                }
            }
            if (bundle.containsKey("article_id")) {
                if (bundle.getString("article_id") != null && !bundle.getString("article_id").equals("")) {
                    articleId = Integer.parseInt(bundle.getString("article_id"));
                    parameters.put("id", String.valueOf(articleId));
                }
            }
        } catch (Exception e) {
        }
        // showView() reads the intent again and parses both ids, skipping that path when the
        // article id is empty. When it throws, onCreate aborts.
        showView();
        // Lets EventBus deliver MaterialArticles events to onEventMainThread. onDestroy removes
        // the registration.
        EventBus.getDefault().register(this);
        // 每30秒自动保存一次
        timer.schedule(task, 30000L, 30000L);
    }

    /**
     * Wires each field's clear button, the length warnings, the grab button, the tab to the
     * content editor and the cover picker. initView and ButterKnife.bind must already have run.
     */
    private void setView() {
        // 文章链接
        ViewToolUtils.showEditTextCleanAction(etMetaEditArticleUrl, ivCleanUrl);
        // 文章标题
        ViewToolUtils.showEditTextCleanAction(etMetaEditTitle, ivCleanTitle);
        // 作者
        ViewToolUtils.showEditTextCleanAction(etMetaEditAuthor, ivCleanAuthor);
        // 摘要
        ViewToolUtils.showEditTextCleanAction(etMetaEditSummary, ivCleanSummary);
        // 原文url
        ViewToolUtils.showEditTextCleanAction(etMetaEditUrl, ivCleanLink);
        // 标题超长时进行提示
        etMetaEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns on every change once the title reaches 64 characters, but never cuts the
                // text. Each further keystroke at that length shows another toast.
                if (etMetaEditTitle.getText().toString().length() >= 64) {
                    Toast.makeText(LocalNewsEditArticleActivity.this, "文章标题限制为64个字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 摘要
        etMetaEditSummary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same warning for the summary at 120 or more characters, again without
                // truncating.
                if (etMetaEditSummary.getText().toString().length() >= 120) {
                    Toast.makeText(LocalNewsEditArticleActivity.this, "文章摘要限制为120个字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 抓取按钮
        btnMetaEditGrab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grabArticle();
            }
        });
        // 前往文章内容编辑页
        tvTabContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pulls the current form into parameters first. The whole object reaches the
                // editor through preferences under SAVE_CONTENT, and only the two ids travel in
                // the bundle, and only when newsId is non-zero.
                getParametersData(1);
                Intent it = new Intent(LocalNewsEditArticleActivity.this, LocalNewsEditArticleContentActivity.class);
                Bundle bundle = new Bundle();
                try {
                    SPUtils.put(LocalNewsEditArticleActivity.this, SAVE_CONTENT, parameters.toString());
                    if (newsId != 0) {
                        bundle.putInt("newsId", newsId);
                        bundle.putInt("articleId", articleId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                it.putExtras(bundle);
                // Request code 0 comes back to onActivityResult, which may copy an articleLink
                // extra into the source url field.
                startActivityForResult(it, 0);
            }
        });
        // 选择本地封面图
        ivMedaEditCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断SD卡是否可写
                File sd = Environment.getExternalStorageDirectory();
                // The picker opens only when external storage is writable. Otherwise a permission
                // request is made instead.
                if (sd.canWrite()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 10 brings the chosen image back to onActivityResult.
                        startActivityForResult(intent, 10);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(LocalNewsEditArticleActivity.this, "error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    ToolUtil.getReadFilePermission(LocalNewsEditArticleActivity.this);
                }
            }
        });
    }

    /**
     * Finds the views that ButterKnife does not bind. It must run after setContentView.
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
        tvMedaEditCoverPath = (TextView) findViewById(R.id.tv_meda_edit_cover_path);
        tvMedaEditCdnUrl = (TextView) findViewById(R.id.tv_meda_edit_cdn_url);
        swMetaEditShowCover = (SwitchCompat) findViewById(R.id.sw_meta_edit_showcover);
        ivCleanUrl = (ImageView) findViewById(R.id.iv_clean_url);
    }


    @Override
    protected void onStart() {
        super.onStart();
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
     * Stopping the timer here keeps the auto-save from starting after the activity is gone. The
     * EventBus registration made in onCreate is removed as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取text窗口的json数据
     */
    protected void getParametersData(int content) {
        // Copies the form into parameters, trimming each text. show_cover_pic becomes "1" or "0",
        // and the CDN url passes through ToolUtil.dealCdnUrl. Both branches on content write the
        // same source_url, so the argument does not change the result. news_id, id, content and
        // article_url are left as they were, and a JSONException is swallowed.
        try {
            String title = etMetaEditTitle.getText().toString().trim();
            String author = etMetaEditAuthor.getText().toString().trim();
            String summary = etMetaEditSummary.getText().toString().trim();
            String cover = tvMedaEditCoverPath.getText().toString().trim();
            String cdn = tvMedaEditCdnUrl.getText().toString().trim();
            int show_cover_pic = swMetaEditShowCover.isChecked() ? 1 : 0;
            String source_url = etMetaEditUrl.getText().toString().trim();
            parameters.put("title", title);
            parameters.put("author", author);
            parameters.put("summary", summary);
            parameters.put("show_cover_pic", String.valueOf(show_cover_pic));
            if (content == 0) {
                parameters.put("source_url", source_url);
            } else {
                parameters.put("source_url", source_url);
            }
            parameters.put("cover_path", cover);
            cdn = ToolUtil.dealCdnUrl(cdn);
            parameters.put("cdn_url", cdn);
        } catch (JSONException e) {

        }
    }

    /**
     * Fetches the article behind the link field on a worker thread and fills the form on the main
     * thread. Links containing /fansorder/getHtmlArticle go through WxbHttpComponent. Any other
     * link goes to MPWeixinUtil.getArticleInfo and must return text that starts with "{". In both
     * cases base_resp.ret must be 0, or the thrown message is toasted. An empty link does nothing.
     */
    private void grabArticle() {
        // Created on the calling main thread and used only by changeErrorImage for fansorder
        // links.
        final LoadingDialog dialog = new LoadingDialog(this);
        final String articleUrl = etMetaEditArticleUrl.getText().toString().trim();
        if (!articleUrl.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject;
                        if (articleUrl.contains("/fansorder/getHtmlArticle")) {
                            jsonObject = WxbHttpComponent.getInstance().getArticleByUrl(articleUrl);
                            // A non-zero errcode fails. Code 401 gets a fixed message, and other
                            // codes use msg when present.
                            if (jsonObject.has("errcode") && jsonObject.getInt("errcode") != 0) {
                                if (jsonObject.getInt("errcode") == 401) {
                                    throw new Exception("文章地址已失效，请重新复制");
                                } else {
                                    throw new Exception(jsonObject.has("msg") ? jsonObject.getString("msg") : "请重新复制");
                                }
                            }
                        } else {
                            Response response = MPWeixinUtil.getArticleInfo(articleUrl);
                            String res = response.body().string();
                            if (!res.startsWith("{")) {
                                throw new Exception("获取失败，请确认该链接为微信文章的地址链接");
                            } else {
                                jsonObject = new JSONObject(res);
                            }
                        }
                        //获取成功
                        if (jsonObject.getJSONObject("base_resp").getInt("ret") != 0) {
                            throw new Exception("获取文章信息失败");
                        }
                        final JSONObject finalJsonObject = jsonObject;
                        // View updates must run on the main looper, so the parsed object is posted
                        // there.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                {
                                    try {
                                        // 收起键盘
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // The link field's token is used, as no view may have focus
                                        // here.
                                        imm.hideSoftInputFromWindow(etMetaEditArticleUrl.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        // Fansorder articles get a warning toast, and their images
                                        // are replaced further down.
                                        if (articleUrl.contains("/fansorder/getHtmlArticle")) {
                                            ToastUtils.showToast(LocalNewsEditArticleActivity.this, "请勿修改文案内容，否则将不予结算");
                                        }
                                        // 设置title
                                        etMetaEditTitle.setText(finalJsonObject.has("title") ? finalJsonObject.getString("title") : "");
                                        // 设置作者
                                        etMetaEditAuthor.setText(finalJsonObject.has("author") ? finalJsonObject.getString("author") : "");
                                        // 设置摘要
                                        etMetaEditSummary.setGravity(Gravity.LEFT);
                                        // optString("desc") gives an empty string when desc is
                                        // absent. The toast only
                                        // warns; the code does no truncation itself.
                                        if (finalJsonObject.optString("desc").length() > 120) {
                                            ToastUtils.showToast(LocalNewsEditArticleActivity.this, "摘要字数超过限制，已去除结尾部分文字");
                                        }
                                        etMetaEditSummary.setText(finalJsonObject.has("desc") ? finalJsonObject.getString("desc") : "");
                                        // Clearing the local path and newCoverPath makes the
                                        // fetched CDN url the cover source for both kinds of save.
                                        tvMedaEditCoverPath.setText("");
                                        newCoverPath = "";
                                        // 设置封面图片
                                        tvMedaEditCdnUrl.setText(finalJsonObject.has("cdn_url") ? finalJsonObject.getString("cdn_url") : "");
                                        // 设置原文url
                                        String source_url = finalJsonObject.has("source_url") ? finalJsonObject.getString("source_url") : "";
                                        // dealSourceUrl is applied the same way in
                                        // onActivityResult and before the final save.
                                        source_url = ToolUtil.dealSourceUrl(source_url, LocalNewsEditArticleActivity.this);
                                        etMetaEditUrl.setText(source_url);
                                        // 文章链接
                                        parameters.put("article_url", articleUrl);
                                        // 设置显示封面图
                                        if (finalJsonObject.getInt("show_cover_pic") > 0) {
                                            swMetaEditShowCover.setChecked(true);
                                        } else {
                                            swMetaEditShowCover.setChecked(false);
                                        }
                                        // 设置封面图
                                        WebchatComponent.displayImage(LocalNewsEditArticleActivity.this, ivMedaEditCover, finalJsonObject.getString("cdn_url"), R.mipmap.article_default, R.mipmap.article_default);
                                        // 设置正文
                                        String content = finalJsonObject.has("content") ? finalJsonObject.getString("content") : finalJsonObject.has("content_noencode") ? finalJsonObject.getString("content_noencode") : "";
                                        content = content.replace("data-src", "src");
                                        // Only the first mpvoice element is removed. The substring
                                        // runs from the first <mpvoice to the first </mpvoice>,
                                        // and the closing tag is appended so the whole element
                                        // matches. The toast appears whenever voice_encode_fileid
                                        // occurs, even if the tags are absent.
                                        if (content.contains("voice_encode_fileid")) {
                                            if (content.contains("<mpvoice") && content.contains("</mpvoice>")) {
                                                String voiceId = content.substring(content.indexOf("<mpvoice"), content.indexOf("</mpvoice>")) + "</mpvoice>";
                                                content = content.replace(voiceId, "");
                                            }
                                            ToastUtils.showToast(LocalNewsEditArticleActivity.this, "文章中语音素材已被过滤删除，若需该语音可至微信素材中新建编辑");
                                        }
                                        // 设置正文
                                        parameters.put("content", ToolUtil.changeHtmlSpecialcharsDecode(content));
                                        // Only fansorder links go through image replacement, which
                                        // saves again once the rewritten content is ready.
                                        if (articleUrl.contains("/fansorder/getHtmlArticle")) {
                                            changeErrorImage(parameters, dialog);
                                        }
                                        // 自动保存
                                        saveCurrentArticle(1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (final Exception e) {
                        // e.getMessage() carries the failure texts thrown above, shown on the main
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToastLong(LocalNewsEditArticleActivity.this, e.getMessage());
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 替换文章中的图片地址
     */
    private void changeErrorImage(final JSONObject article, final LoadingDialog dialog) {
        try {
            dialog.showIndicator("正在导入...");
            final String content = article.getString("content");
            final String[] srcs = content.split("src=");
            // When there is no src= at all, the indicator is hidden at once and nothing is saved.
            if (srcs.length > 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String cont = content;
                        for (int i = 1; i < srcs.length; i++) {
                            String[] split = srcs[i].split("\"");
                            if (split.length > 1) {
                                String src = split[1];
                                if (src.startsWith("http")) {
                                    String key = ToolUtil.replaceWeixinImg(src, dialog);
                                    // replace rewrites every occurrence of that url in cont, not
                                    // only the one at this position.
                                    cont = cont.replace(src, key);
                                }
                            }
                            // A delayed post is queued for every slot, but only the one for the
                            // last index hides the indicator.
                            final int finalI = i;
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalI == srcs.length - 1) {
                                        dialog.hideIndicator();
                                    }
                                }
                            }, 100);
                        }
                        final String finalCont = cont;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // grabArticle passes the activity's parameters object as
                                    // article, so the auto-save below sees the new content.
                                    article.put("content", finalCont);
                                    saveCurrentArticle(1);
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
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Subscribe
    public void onEventMainThread(MaterialArticles event) {
        try {
            String str = event.getMaterial();
            parameters = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK results are used. Request 0 is the content editor, whose articleLink extra
     * fills the source url field after dealSourceUrl. Request 10 is the image picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 可以根据多个请求代码来作相应的操作
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    try {
                        Bundle bundle = data.getExtras();
                        if (bundle.containsKey("articleLink")) {
                            String source_url = bundle.getString("articleLink");
                            source_url = ToolUtil.dealSourceUrl(source_url, this);
                            etMetaEditUrl.setText(source_url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    try {
                        Uri originalUri = data.getData(); //获得图片的uri
                        String path = ToolUtil.getMediaPicturePath(originalUri, this);
                        // The picked image is copied into the app's file directory under a
                        // millisecond-timestamp name. Compression and later saves then work on the
                        // copy rather than the picked file.
                        File file = new File(MyApplication.appFileDir, System.currentTimeMillis() + ".jpg");
                        ToolUtil.copyfile(new File(path), file, true);
                        // Copies larger than 512500 bytes are compressed in place by
                        // ToolUtil.compressBitmap with the arguments 0.5, 0.5 and 500.
                        if (file.length() > 512500L) {
                            ToolUtil.compressBitmap(file.getAbsolutePath(), 0.5f, 0.5f, 500);
                        }
                        newCoverPath = file.getAbsolutePath();
                        // Emptying the CDN label makes the local copy the cover source for both
                        // kinds of save.
                        tvMedaEditCdnUrl.setText("");
                        tvMedaEditCoverPath.setText(newCoverPath);
                        newCoverBitmap = ToolUtil.getLoacalBitmap(file.getAbsolutePath());
                        ivMedaEditCover.setImageBitmap(newCoverBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 添加title menu
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save action with item id 10 and always shows it in the action bar.
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, 10, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Item 10 starts saveArticleContent, then falls through to default, so the superclass supplies
     * the result. The up arrow finishes the screen without saving.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 10:
                saveArticleContent();
            default:
                result = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                finish();
                return true;
        }
        return result;
    }

    /**
     * Asks whether to save and runs saveArticleContent on confirmation. That method does its work
     * on its own thread, so this catch only sees failures raised before the thread starts.
     */
    protected void dialog() {
        dialogUtil.showNotice(this, "提示", "是否要保存?", new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                try {
                    saveArticleContent();
                } catch (Exception e) {
                    Toast.makeText(LocalNewsEditArticleActivity.this, e.getMessage() != null ? e.getMessage() : "系统错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Final save, run on a worker thread inside a database transaction. It checks title and
     * content, makes sure a local cover file exists, uploads it and looks up its CDN url. It then
     * creates the News row if needed, finds or creates the NewsArticle, deletes the draft, writes
     * the article and finishes the activity. Any thrown message is toasted on the main thread, and
     * finally ends the transaction either way.
     */
    private void saveArticleContent() {
        ToastUtils.showToast(this, "正在保存...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = DBHelper.getHelper(LocalNewsEditArticleActivity.this).getWritableDatabase();
                    if (db.isOpen()) {
                        try {
                            db.beginTransaction();
                            // Refreshes parameters from the form first, so the title, cover_path
                            // and cdn_url checked below match what is on screen.
                            getParametersData(0); // 获取文案信息
                            // The title must be non-empty, and content must be present and
                            // non-empty. The thrown message becomes the toast.
                            if (parameters.getString("title").equals("")) {
                                throw new Exception("标题不能为空");
                            } else if (!parameters.has("content") || parameters.getString("content").equals("")) {
                                throw new Exception("正文内容不能为空");
                            }
                            // Without write access, a permission request is made and the method
                            // returns. finally still ends the transaction, and no toast is shown.
                            File sdcardDir = Environment.getExternalStorageDirectory();
                            if (!sdcardDir.canWrite()) {
                                ToolUtil.getReadFilePermission(LocalNewsEditArticleActivity.this);
                                return;
                            }
                            String path;
                            // Choosing the cover: with no local path but a CDN url, the remote
                            // image is downloaded into the app dir and its path stored. With a
                            // local path, a copy is compressed at 0.8 scale and that copy is
                            // uploaded. With neither, cover_path stays empty and the check below
                            // fails.
                            if (parameters.getString("cover_path").equals("")) {// 没有选择更换封面图
                                if (!parameters.getString("cdn_url").equals("")) {// 封面已上传，下载到本地
                                    File file = new File(MyApplication.appFileDir, System.currentTimeMillis() + ".jpg");
                                    file.getAbsolutePath();
                                    Boolean res = MPWeixinUtil.saveRemoteFile(parameters.getString("cdn_url"), file, "", "");
                                    if (!res) {
                                        throw new Exception("保存封面失败");
                                    }
                                    parameters.put("cover_path", file.getAbsolutePath());
                                }
                                path = parameters.getString("cover_path");
                            } else {// 选择了封面图
                                File file = new File(MyApplication.appFileDir, System.currentTimeMillis() + ".jpg");
                                ToolUtil.copyfile(new File(parameters.getString("cover_path")), file, true);
                                ToolUtil.compressBitmap(file.getAbsolutePath(), 0.8f, 0.8f, 500);
                                path = file.getAbsolutePath();
                            }
                            if (parameters.getString("cover_path").equals("")) {
                                throw new Exception("封面不能为空");
                            }
                            Account curAccount = WebchatComponent.getCurrentAccountInfo();
                            String fileId;
                            // The upload uses the current account's cookie, token and original
                            // username. The file id from its response is matched against the image
                            // list below.
                            Response response = MPWeixinUtil.uploadMaterial(curAccount.getCookie(), curAccount.getToken(), curAccount.getOriginalUsername(), path);
                            JSONObject object = new JSONObject(response.body().string());
                            // This fails when ret is 200039 or the content key is absent.
                            // Otherwise getString("content") supplies the file id.
                            if (object.getJSONObject("base_resp").getInt("ret") == 200039 || !object.has("content")) { // 上传素材失败
                                throw new Exception("保存图片失败" + object.getJSONObject("base_resp").getInt("ret"));
                            } else { // 上传素材成功
                                fileId = object.getString("content");
                            }
                            // 上传成功以后去拿到图片的地址
                            response = MPWeixinUtil.getImgList(curAccount.getCookie(), curAccount.getToken());
                            object = new JSONObject(response.body().string());
                            if (object.getJSONObject("base_resp").getInt("ret") != 0) {
                                throw new Exception("上传图片失败" + object.getJSONObject("base_resp").getInt("ret"));
                            }
                            // Scans the image list for the entry whose file_id equals the uploaded
                            // id. A later match overwrites an earlier one, and no match at all
                            // ends in failure.
                            JSONArray file_item = object.getJSONObject("page_info").getJSONArray("file_item");
                            String this_file_id;
                            String this_cdn_url;
                            String img_cdn_url = "";
                            int length = file_item.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject fileObject = file_item.getJSONObject(i);
                                this_file_id = fileObject.getString("file_id");
                                this_cdn_url = fileObject.getString("cdn_url");
                                if (this_file_id.equals(fileId)) {
                                    img_cdn_url = this_cdn_url;
                                }
                            }
                            if (img_cdn_url == null || img_cdn_url.equals("")) {
                                throw new Exception("上传图片失败");
                            }
                            // The new CDN url replaces the old one, so the stored article points
                            // at this upload.
                            parameters.put("cdn_url", img_cdn_url);
                            //获取news
                            int originalId = newsId;
                            // newsId 0 or -1 means no News row exists yet. One is created with the
                            // stored user_id setting, when present, and the current account's
                            // username, and its id becomes newsId. originalId, taken just before,
                            // keeps the old value so the draft lookup below uses the key the draft
                            // was saved under.
                            if (newsId == 0 || newsId == -1) {
                                News news = new News();
                                news.setCreateTime(System.currentTimeMillis());
                                List<Setting> list = DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().queryForEq("key", "user_id");
                                if (list.size() > 0 && list.get(0).getValue() != null) {
                                    news.setUserId(Integer.valueOf(list.get(0).getValue()));
                                }
                                if (curAccount != null) {
                                    news.setOriginalUsername(curAccount.getOriginalUsername());
                                }
                                DBHelper.getHelper(LocalNewsEditArticleActivity.this).getNewsDao().createOrUpdate(news);
                                newsId = news.get_id();
                                parameters.put("news_id", String.valueOf(newsId));
                            }
                            //获取article
                            NewsArticle newsArticle = null;
                            // An existing articleId loads that row. Otherwise the new article gets
                            // an index one past the highest index in this news, or 0 when there is
                            // none; for example, with indexes 0 and 1 present, the new article
                            // gets 2.
                            if (articleId != 0 && articleId != -1) {
                                newsArticle = DBHelper.getHelper(LocalNewsEditArticleActivity.this).getNewsArticleDao().queryBuilder().where().eq("_id", articleId).queryForFirst();
                            } else {
                                int index = 0;
                                NewsArticle last = DBHelper.getHelper(LocalNewsEditArticleActivity.this).getNewsArticleDao().queryBuilder().orderBy("index", false).where().eq("news_id", newsId).queryForFirst();
                                if (last != null) {
                                    index = last.getIndex() + 1;
                                }
                                newsArticle = new NewsArticle();
                                newsArticle.setIndex(index);
                                newsArticle.setCreateTime(System.currentTimeMillis());
                            }
                            //删除本地暂存的文章
                            if (newsId != 0) {
                                // Deletes every draft that matches the original news id and this
                                // article id, querying again after each delete until none is left.
                                LocalMaterialArticle article = DBHelper.getHelper(MyApplication.getMyContext()).getLocalMaterialArticleDao().queryBuilder().where().eq("news_id", originalId).and().eq("file_id", articleId).queryForFirst();
                                while (article != null) {
                                    DBHelper.getHelper(MyApplication.getMyContext()).getLocalMaterialArticleDao().delete(article);
                                    article = DBHelper.getHelper(MyApplication.getMyContext()).getLocalMaterialArticleDao().queryBuilder().where().eq("news_id", originalId).and().eq("file_id", articleId).queryForFirst();
                                }
                            }
                            newsArticle.setNewsId(newsId);
                            newsArticle.setTitle(parameters.getString("title"));
                            newsArticle.setAuthor(parameters.getString("author"));
                            newsArticle.setDigest(parameters.getString("summary"));
                            newsArticle.setCoverImage(parameters.getString("cover_path"));
                            newsArticle.setCdnUrl(parameters.getString("cdn_url"));
                            // show_cover_pic is "0" or "1" here, since getParametersData has just
                            // written it.
                            newsArticle.setShowCoverpic(Integer.valueOf(parameters.getString("show_cover_pic")));
                            // The content is stored as is. grabArticle already decoded it
                            // once before storing it.
                            newsArticle.setContent(parameters.getString("content"));
                            String source_url = parameters.getString("source_url");
                            // dealSourceUrl runs again on the stored value, because the field may
                            // have been edited by hand.
                            source_url = ToolUtil.dealSourceUrl(source_url, LocalNewsEditArticleActivity.this);
                            newsArticle.setSourceUrl(source_url);
                            if (parameters.has("article_url")) {
                                newsArticle.setArticleUrl(parameters.getString("article_url"));
                            }
                            DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().createOrUpdate(newsArticle);
                            // The row's id after createOrUpdate is copied back, so parameters
                            // names the saved row.
                            parameters.put("id", String.valueOf(newsArticle.get_id()));
                            db.setTransactionSuccessful();
                            // The success toast is posted with a 1.5 second delay, while finish()
                            // is called right away from this thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(LocalNewsEditArticleActivity.this, "保存成功");
                                }
                            }, 1500);
                            finish();
                        } catch (final Exception e) {
                            // Validation and upload errors arrive here with their own message. A
                            // null message is replaced by a generic one.
                            final String message = e.getMessage() != null ? e.getMessage() : "系统错误";
                            final Handler handler1 = new Handler(Looper.getMainLooper());
                            handler1.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(LocalNewsEditArticleActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // Without setTransactionSuccessful, endTransaction rolls back whatever
                            // this transaction covers.
                            db.endTransaction();
                        }
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        e.getMessage();
                    }
                }
            }
        }).start();
    }

    public void onRequestPermissionsResult(int requestCode, String[] grantPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, grantPermissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == 10) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
            }
        }
    }

    /**
     * 根据传递进来的news id 和 article id 分别去查询文章内容
     */
    private void showView() {
        // With both ids present and a non-empty article id, a matching draft (news_id, file_id)
        // lets the user choose between the draft and the stored article. With no draft, the stored
        // article is first copied into a draft and then shown. In every other case only
        // setOriginalData runs, which shows nothing unless articleId is positive.
        Intent intent = getIntent();
        if (intent.hasExtra("news_id")&&intent.hasExtra("article_id")&&!"".equals(intent.getStringExtra("article_id"))) {
            newsId = Integer.parseInt(getIntent().getStringExtra("news_id"));
            articleId = Integer.parseInt(getIntent().getStringExtra("article_id"));
            SQLiteDatabase db = DBHelper.getHelper(this).getWritableDatabase();
            if (db.isOpen()) {
                try {
                    db.beginTransaction();
                    LocalMaterialArticle weixinArticle = DBHelper.getHelper(MyApplication.getMyContext()).getLocalMaterialArticleDao().queryBuilder().where().eq("news_id", newsId).and().eq("file_id", articleId).queryForFirst();
                    if (weixinArticle != null) {
                        // The form is filled only from the dialog's callbacks, with either the
                        // draft or the stored article.
                        showDialog(weixinArticle);
                    } else {
                        //保存一次article到localArticle
                        saveArticle(newsId, articleId);
                        setOriginalData();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }

            }
        } else {
            setOriginalData();
        }
    }

    /**
     * 从已保存的文章中读取数据
     */
    private void setOriginalData() {
        // Loads the NewsArticle with articleId into the form, only for positive ids, and takes
        // newsId from that row. The source url is filled only when the field is empty, so a link
        // returned from the content editor is kept. A cover picked earlier wins over the stored
        // one, and an empty stored cover shows the add-image icon. Content goes into parameters,
        // since this screen has no field for it.
        int artId = articleId;
        try {
            if (artId > 0) {
                NewsArticle newsArticle = DBHelper.getHelper(this).getNewsArticleDao().queryBuilder().where().eq("_id", articleId).queryForFirst();
                if (newsArticle != null) {
                    newsId = newsArticle.getNewsId();
                    etMetaEditTitle.setText(newsArticle.getTitle());
                    etMetaEditAuthor.setText(newsArticle.getAuthor());
                    tvMedaEditCdnUrl.setText(newsArticle.getCdnUrl());
                    etMetaEditSummary.setGravity(Gravity.LEFT);
                    etMetaEditSummary.setText(newsArticle.getDigest());
                    if ("".equals(etMetaEditUrl.getText().toString())) {
                        String source_url = newsArticle.getSourceUrl();
                        etMetaEditUrl.setText(source_url);
                    }
                    if (newCoverBitmap == null) {
                        tvMedaEditCoverPath.setText(newsArticle.getCoverImage());
                        // 如果封面为空则默认设置成icon_add_material_img
                        if (newsArticle.getCoverImage() != null && !newsArticle.getCoverImage().equals("")) {
                            ivMedaEditCover.setImageBitmap(ToolUtil.getLoacalBitmap(newsArticle.getCoverImage()));
                        } else {
                            ivMedaEditCover.setImageResource(R.mipmap.icon_add_material_img);
                        }
                    } else {
                        tvMedaEditCoverPath.setText(newCoverPath);
                        ivMedaEditCover.setImageBitmap(newCoverBitmap);
                    }
                    int showCoverPic = newsArticle.getShowCoverpic();
                    if (showCoverPic > 0) {
                        swMetaEditShowCover.setChecked(true);
                    } else {
                        swMetaEditShowCover.setChecked(false);
                    }
                    parameters.put("news_id", String.valueOf(newsId));
                    parameters.put("content", newsArticle.getContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置localArticle数据
     */
    private void setDBData(LocalMaterialArticle article) {
        // Fills the form from a draft row. A non-empty local cover path is shown first. A
        // non-empty CDN url then overrides it, emptying the path label and loading the remote
        // image, so the CDN url wins when both exist.
        try {
            etMetaEditTitle.setText(article.getTitle());
            etMetaEditAuthor.setText(article.getAuthor());
            etMetaEditSummary.setText(article.getDigest());
            tvMedaEditCdnUrl.setText(article.getCdnUrl());
            tvMedaEditCoverPath.setText(article.getCoverImage());
            String coverImagePath = article.getCoverImage();
            if (coverImagePath != null && !"".equals(coverImagePath)) {
                tvMedaEditCdnUrl.setText("");
                tvMedaEditCoverPath.setText(coverImagePath);
                ivMedaEditCover.setImageBitmap(ToolUtil.getLoacalBitmap(coverImagePath));
            }
            if (article.getCdnUrl() != null && !"".equals(article.getCdnUrl())) {
                tvMedaEditCdnUrl.setText(article.getCdnUrl());
                tvMedaEditCoverPath.setText("");
                WebchatComponent.displayImage(this, ivMedaEditCover, article.getCdnUrl(), R.mipmap.loading, R.mipmap.article_default);
            }
            if (article.getShowCoverpic() != 0) {
                swMetaEditShowCover.setChecked(true);
            } else {
                swMetaEditShowCover.setChecked(false);
            }
            String source_url = article.getSourceUrl();
            etMetaEditUrl.setText(source_url);
            // newsId is the value parsed in showView, the same key the draft was found under.
            parameters.put("news_id", String.valueOf(newsId));
            parameters.put("content", article.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存一次article到localArticle
     */
    private void saveArticle(int newsId, int articleId) {
        // Copies the stored NewsArticle into a new draft keyed by the given news id and by article
        // id as file_id, so later auto-saves update the draft rather than the real row. The CDN
        // url goes to the form label, not to the draft. A missing row does nothing.
        try {
            NewsArticle parameter = DBHelper.getHelper(this).getNewsArticleDao().queryBuilder().where().eq("_id", articleId).queryForFirst();
            if (parameter != null) {
                LocalMaterialArticle newsArticle = new LocalMaterialArticle();
                newsArticle.setTitle(parameter.getTitle());
                newsArticle.setAuthor(parameter.getAuthor());
                newsArticle.setDigest(parameter.getDigest());
                newsArticle.setCoverImage(parameter.getCoverImage());
                tvMedaEditCdnUrl.setText(parameter.getCdnUrl());
                newsArticle.setShowCoverpic(parameter.getShowCoverpic());
                newsArticle.setSourceUrl(parameter.getSourceUrl());
                newsArticle.setNewsId(newsId);
                newsArticle.setfileId(articleId);
                if (parameter.getContent() != null) {
                    newsArticle.setContent(parameter.getContent());
                }
                DBHelper.getHelper(MyApplication.getMyContext()).getLocalMaterialArticleDao().createOrUpdate(newsArticle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes loads the draft through setDBData. No loads the stored article through setOriginalData.
     */
    private void showDialog(final LocalMaterialArticle weixinArticle) {
        ConfirmAlertDialog.showNotice(this, "提示", "是否使用之前未保存的文章内容？", "是", "否", new ConfirmAlertDialog.SureCallback() {
            @Override
            public void exec() {
                setDBData(weixinArticle);
            }
        }, new ConfirmAlertDialog.CancleCallback() {
            @Override
            public void exec() throws Exception {
                setOriginalData();
            }
        });
    }

    /**
     * 保存当前正在编辑的文章到本地暂存
     */
    private void saveCurrentArticle(int tag) {
        // Writes the form into the draft row for (newsId, articleId), creating one only when none
        // exists and the title is not empty. The timer calls it with tag 0 and the grab flow with
        // tag 1, but the tag does not change what is saved.
        try {
            LocalMaterialArticle newsArticle = DBHelper.getHelper(MyApplication.getMyContext()).getLocalMaterialArticleDao().queryBuilder().where().eq("news_id", newsId).and().eq("file_id", articleId).queryForFirst();
            if (newsArticle == null && !"".equals(etMetaEditTitle.getText().toString())) {
                newsArticle = new LocalMaterialArticle();
                newsArticle.setNewsId(newsId);
                newsArticle.setfileId(articleId);
            }
            newsArticle.setTitle(etMetaEditTitle.getText().toString());
            newsArticle.setAuthor(etMetaEditAuthor.getText().toString());
            newsArticle.setDigest(etMetaEditSummary.getText().toString());
            // A picked cover path replaces the draft's cover. Otherwise the stored cover is left
            // unchanged.
            if (newCoverPath != null && !"".equals(newCoverPath)) {
                newsArticle.setCoverImage(newCoverPath);
            } else if ("".equals(newsArticle.getCoverImage())) {
                newsArticle.setCoverImage("");
            }
            // The CDN label is saved trimmed, or as an empty string when it is blank.
            if (!"".equals(tvMedaEditCdnUrl.getText().toString())) {
                newsArticle.setCdnUrl(tvMedaEditCdnUrl.getText().toString().trim());
            } else {
                newsArticle.setCdnUrl("");
            }
            if (swMetaEditShowCover.isChecked()) {
                newsArticle.setShowCoverpic(1);
            } else {
                newsArticle.setShowCoverpic(0);
            }
            String source_url = etMetaEditUrl.getText().toString();
            newsArticle.setSourceUrl(source_url);
            // Content is copied only when parameters holds a non-empty value, so otherwise the
            // draft keeps its earlier content.
            if (parameters.has("content") && !"".equals(parameters.getString("content"))) {
                newsArticle.setContent(parameters.getString("content"));
            }
            DBHelper.getHelper(MyApplication.getMyContext()).getLocalMaterialArticleDao().createOrUpdate(newsArticle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
