/*
 * Shows one pushed article, fetched by the "id" extra, in a WebView, and offers a copy-link action
 * in the menu. onCreate starts a worker thread that fetches the article JSON. It then posts to the
 * main looper, which builds an HTML header from the escaped title, date and account name and
 * renders it followed by the article content. The menu action copies the link only when the
 * current account's original username equals the "origin_id" extra. Otherwise it searches the
 * stored accounts: it switches to a matching account that has a token, or opens AccountActivity
 * with that account's saved login filled in. Network work always runs on new threads, and every
 * view update is posted back through a main-looper Handler.
 */
package com.solvevex.weixiaobao.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.func.WechatMaterialAddActivity;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LookPushArticleActivity extends AppCompatActivity {

    /**
     * Receives the article HTML; JavaScript, DOM storage and database storage are enabled on it in
     * onCreate.
     */
    private WebView webView;
    private TextView tvGain;
    private LinearLayout llSend;
    /**
     * Article id from the launching intent; both the content fetch and the link fetch use it.
     */
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_mode_choose);
        ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }
        // Read before the worker thread starts, so the thread and the later menu action both see
        // the same id.
        id = getIntent().getStringExtra("id");
        tvGain = (TextView) findViewById(R.id.tv_mode_pay);
        llSend = (LinearLayout) findViewById(R.id.ll_mode_choose);
        // The activity_mode_choose layout also holds a send bar and a pay row; both are hidden so
        // only the WebView shows.
        llSend.setVisibility(View.GONE);
        findViewById(R.id.rl_mode_pay).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.wv_mode);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The fetch runs off the main thread. Any exception, including a missing "errcode" key, is
        // printed and a short toast tells the user the article could not be loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonObject = WxbHttpComponent.getInstance().getArticleContent(id);
                    // Read on the worker thread; for any non-zero value the posted runnable does
                    // nothing, so nothing is rendered.
                    final int ret = jsonObject.getInt("errcode");
                    // A Handler on the main looper is needed because the WebView may only be
                    // touched on the UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ret == 0) {
                                try {
                                    String content = jsonObject.getString("content");
                                    String title = jsonObject.getString("title");
                                    String create_time = jsonObject.getString("create_time");
                                    String time = create_time;
                                    // Keeps only the part before the first space, so a value of
                                    // the form "yyyy-MM-dd HH:mm:ss" shows as "yyyy-MM-dd"; a
                                    // value with no space is shown as is.
                                    if (create_time.contains(" ")) {
                                        time = create_time.split(" ")[0];
                                    }
                                    final String weixin_name = jsonObject.getString("weixin_name");
                                    // Title, date and name are HTML-encoded so any markup in them
                                    // shows as text, while the article content is appended raw
                                    // after the opening rich_media_content div.
                                    final String headStr = "<div class=\"rich_media\"><div class=\"rich_media_inner\"><div class=\"rich_media_area_primary\"><h2 class=\"rich_media_title\">"+TextUtils.htmlEncode(title)+
                                            "</h2><div class=\"rich_media_meta_list\"><em id=\"post-date\" class=\"rich_media_meta rich_media_meta_text\">"+TextUtils.htmlEncode(time)+
                                            "</em><a class=\"rich_media_meta rich_media_meta_link rich_media_meta_nickname\" href=\"javascript:void(0);\" id=\"post-user\">"+TextUtils.htmlEncode(weixin_name)+"</a>" +
                                            "</div><div class=\"rich_media_content\">";
                                    ToolUtil.showAdaptiveWebview(headStr + content, webView);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LookPushArticleActivity.this, "文章加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the id that onOptionsItemSelected switches on; the label reads "Copy link"
        // and SHOW_AS_ACTION_ALWAYS keeps it in the action bar.
        menu.add(Menu.NONE,10,0,"复制链接").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so the analytics start and end
        // calls pair up.
        MobclickAgent.onPageStart("ChooseArticleLinkPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChooseArticleLinkPage");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Copy-link item added in onCreateOptionsMenu.
            case 10:
                MobclickAgent.onEvent(this,"CopyLink");
                Account account = WebchatComponent.getCurrentAccountInfo();
                String origin_id = getIntent().getStringExtra("origin_id");
                // The copy path runs only when a current account exists and its original username
                // equals the article's origin_id; in every other case the account-switch or login
                // path below runs.
                if (account != null && origin_id.equals(account.getOriginalUsername())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The link string is fetched on a worker thread; if it fails, the
                                // exception is printed and nothing is copied or opened.
                                final String url = WxbHttpComponent.getInstance().getArticleContentStr(id);
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Copies the link, then opens WechatMaterialAddActivity
                                        // with request code 100 and a bundle of fixed values (type
                                        // 0, fileId "0", and zero for message_tag, position and
                                        // isMedia).
                                        ToolUtil.copyArticleLink(LookPushArticleActivity.this, url);
                                        Intent it = new Intent(LookPushArticleActivity.this, WechatMaterialAddActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type",0);
                                        bundle.putString("fileId","0");
                                        bundle.putInt("message_tag",0);
                                        bundle.putInt("position",0);
                                        bundle.putInt("isMedia",0);
                                        it.putExtras(bundle);
                                        startActivityForResult(it,100);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // The toast asks the user to log in to this follower account first.
                    Toast.makeText(this,"请先登录该带粉账号",Toast.LENGTH_SHORT).show();
                    String name = "";
                    String password = "";
                    boolean exists = false;
                    Intent intent = new Intent(this, AccountActivity.class);
                    try {
                        // Rows are sorted by account_id descending, so when several rows share the
                        // origin id, the newest one is the one used.
                        List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder().orderBy("account_id", false).query();
                        for (int i = 0; i < accounts.size(); i++) {
                            Account accountInfo = accounts.get(i);
                            if (accountInfo.getOriginalUsername().equals(origin_id)) {
                                // A non-null token means a saved session, so the code switches to
                                // that account. Without a token, the stored login name and
                                // password are kept for the login screen. Either way the loop
                                // stops at the first match.
                                if (accountInfo.getToken() != null) {
                                    exists = true;
                                    this.swapAccount(accountInfo);
                                    break;
                                } else {
                                    name = accountInfo.getLoginAccount();
                                    password = accountInfo.getLoginPassword();
                                    break;
                                }
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // The login screen also opens when no row matches or the query throws; name
                    // and password are then still empty strings.
                    if (!exists) {
                        intent.putExtra("cloud", 4);
                        intent.putExtra("name", name);
                        intent.putExtra("password", password);
                        startActivity(intent);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Makes the account current at once, then requests the home page with its token. Only when
     * base_resp.ret is 0 does it save the login pair through PreferenceUtil.setGestureMessage and
     * show a "switched, you can continue" toast after 100 ms. If ret is non-zero or the JSON fails
     * to parse, the account stays current but nothing is shown.
     */
    private void swapAccount(final Account account) {
        WebchatComponent.setCurrentAccount(account);
        // The token goes into the query string, and f=json asks for a JSON reply, which the
        // callback parses below.
        String homePageUrl = "https://mp.weixin.qq.com/cgi-bin/home?t=home/index&lang=zh_CN&token="+account.getToken()+"&f=json";
        WechatRequest wechatRequest = new WechatRequest(homePageUrl, account);
        WechatRequestComponent.call(LookPushArticleActivity.this, wechatRequest, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                try {
                    JSONObject jsonObject=new JSONObject(reponseStr);
                    JSONObject statusObj = jsonObject.getJSONObject("base_resp");
                    int status = statusObj.getInt("ret");
                    if (status == 0)    {
                        PreferenceUtil.setGestureMessage(LookPushArticleActivity.this,account.getLoginAccount(),account.getLoginPassword());
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LookPushArticleActivity.this, "切换成功，可继续进行操作", Toast.LENGTH_SHORT).show();
                            }
                        },100);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Puts the given text on the system clipboard as a plain-text clip with a null label,
     * replacing whatever was there.
     */
    public void copyArticleLink(String result) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null,  result);
        clipboard.setPrimaryClip(clip);
    }

}
