/*
 * Shows a pushed copywriting article in a WebView and lets the user copy its link into WeChat,
 * within the order's schedule. onCreate reads the "id" extra and starts two worker threads. One
 * fetches the article and renders its title, date, account name and body as HTML on the main
 * thread. The other, loadDetails, runs only when a "doc" extra is present; it fetches the order
 * and stores its date and time window in fields. The copy-link menu item reads those fields to
 * either show a not-yet-time notice or call setCopy, which makes the order's account current
 * (switching, or sending the user to log in) before copyArticleLink fetches the URL, copies it and
 * opens WechatActivity.
 */
package com.solvevex.weixiaobao.advert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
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
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.activity.WechatActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.func.LocalMaterialActivity;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is shared with another screen, so onCreate hides its payment row and send bar and
 * uses only the WebView.
 */
public class LookPushArticleActivity extends BaseActivity {

    /**
     * Renders the HTML built in onCreate; JavaScript, DOM storage and database APIs are enabled
     * before anything is loaded.
     */
    private WebView webView;

    private TextView tvGain;

    /**
     * Send bar from the shared layout; it is always hidden here.
     */
    private LinearLayout llSend;

    /**
     * Start date of the order's push window. The empty default means no schedule is known, and the
     * copy-link action then skips every date check and goes straight to setCopy. It stays empty
     * when no "doc" extra was passed, the fetch fails, or the order's ads_type is not "doc".
     */
    private String s_date = "";
    /**
     * End date; it appears only in the notice text and is never compared.
     */
    private String e_date;
    /**
     * Daily start and end times. Empty, null or the text "null" in either one makes the notice say
     * the time is unrestricted.
     */
    private String s_time = "";
    private String e_time = "";
    /**
     * "1" limits pushing to weekdays; any other value, including the default "0", allows every
     * day.
     */
    private String is_workday = "0";
    /**
     * Article id from the "id" extra, sent to getArticleContent, getOrderDetails and
     * getArticleContentStr.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_choose);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Elevation can only be set from API 21, so the bar is flattened only there.
        if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        // Must be read before loadDetails and the thread below start, since both send it to the
        // server.
        id = getIntent().getStringExtra("id");

        tvGain = (TextView) findViewById(R.id.tv_mode_pay);
        llSend = (LinearLayout) findViewById(R.id.ll_mode_choose);
        llSend.setVisibility(View.GONE);
        findViewById(R.id.rl_mode_pay).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.wv_mode);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置支持DOM存储API
        webSettings.setDomStorageEnabled(true);
        //设置支持数据库API
        webSettings.setDatabaseEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // Starts the order fetch in parallel with the article fetch below; neither waits for the
        // other.
        loadDetails();
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在加载...");

        //获取文案详情
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonObject = WxbHttpComponent.getInstance()
                            .getArticleContent(id);
                    // Only errcode 0 renders anything; any other code leaves the WebView blank
                    // once the indicator is hidden.
                    final int ret = jsonObject.getInt("errcode");
                    // The WebView and the dialog may only be touched on the main thread, so the
                    // result is handed over through a main-looper Handler.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            if (ret == 0) {
                                try {
                                    String content = jsonObject.getString("content");
                                    String title = jsonObject.getString("title");
                                    String create_time = jsonObject.getString("create_time");
                                    String tag = "";
                                    // suffix is optional and is appended right after the body when
                                    // present.
                                    if(jsonObject.has("suffix")){
                                        tag = jsonObject.getString("suffix");
                                    }
                                    // Keeps only the part before the first space, so a value
                                    // shaped like "yyyy-MM-dd HH:mm:ss" shows as "yyyy-MM-dd".
                                    if (create_time.contains(" ")) {
                                        create_time = create_time.split(" ")[0];
                                    }
                                    String wName = jsonObject.getString("weixin_name");

                                    // Builds the page as a rich_media header holding the title,
                                    // the date and the account nickname, followed by the content
                                    // and suffix. ToolUtil.showAdaptiveWebview then loads it into
                                    // the WebView.
                                    String headStr = "<div class=\"rich_media\">" +
                                            "<div class=\"rich_media_inner\">" +
                                            "<div class=\"rich_media_area_primary\">" +
                                            "<h2 class=\"rich_media_title\">" + title + "</h2>"
                                            +
                                            "<div class=\"rich_media_meta_list\"><em id=\"post-date\" class=\"rich_media_meta rich_media_meta_text\">" + create_time + "" +
                                            "</em>" +
                                            "<a class=\"rich_media_meta rich_media_meta_link rich_media_meta_nickname\" href=\"javascript:void(0);\" id=\"post-user\">" + wName + "" +
                                            "</a>" +
                                            "</div>" +
                                            "<div class=\"rich_media_content\">" + content + tag;
                                    ToolUtil.showAdaptiveWebview(headStr, webView);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Hides the indicator a second time, one second after the fetch returned.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(LookPushArticleActivity.this, "文章加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Does nothing without a "doc" extra. Otherwise, on a worker thread, it fetches the order for
     * id. When errcode is 0 and plan.ads_type is "doc", it copies the first order's dates, times
     * and is_workday into the fields. The fields are written on this thread and read later by
     * onOptionsItemSelected, so a tap before the fetch finishes still sees s_date empty and copies
     * without checks.
     */
    private void loadDetails() {
        if (getIntent().hasExtra("doc")) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final JSONObject object = WxbHttpComponent.getInstance()
                                .getOrderDetails(id);
                        int code = object.getInt("errcode");
                        if (code == 0) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            JSONObject node_object = jsonObject.getJSONObject("plan");
                            JSONArray orders_object = jsonObject.getJSONArray("orders");
                            String ads_type = node_object.getString("ads_type");
                            if ("doc".equals(ads_type)) {
                                // Only the first order is read; an empty orders array throws, the
                                // catch below swallows it, and the fields keep their defaults.
                                JSONObject order = orders_object.getJSONObject(0);
                                s_date = order.getString("s_date");
                                e_date = order.getString("e_date");
                                s_time = order.getString("s_time");
                                e_time = order.getString("e_time");
                                e_time = order.getString("e_time");
                                is_workday = order.getString("is_workday");
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Adds two icons that are always shown, with the ids onOptionsItemSelected switches on: 20
     * opens the help page and 10 copies the link.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem help = menu.add(Menu.NONE, 20, Menu.NONE, null);
        help.setIcon(R.mipmap.icon_help);
        help.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem item = menu.add(Menu.NONE, 10, Menu.NONE, null);
        item.setIcon(R.mipmap.icon_copy_link);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * The page name matches the one ended in onPause, so the analytics start and end calls pair
     * up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChooseArticleLinkPage");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChooseArticleLinkPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Handles the up arrow, copy link (10) and help (20); it returns true for every item,
     * including unknown ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 10://复制链接

                MobclickAgent.onEvent(this, "CopyLink");
                // No known schedule, so the link is copied without any date or weekday check.
                if ("".equals(s_date)) {
                    setCopy();
                } else {
                    String time = "";
                    // Builds the time label shown in the notice. If either time is missing the
                    // label reads as unrestricted. If both are longer than five characters, each
                    // is cut to five: "08:00:00" and "22:00:00" give "08:00至22:00". Otherwise both
                    // are joined unchanged.
                    if (s_time == null || e_time == null || "".equals(s_time) || "".equals(e_time)
                            || "null".equals(s_time) || "null".equals(e_time)) {
                        time = "不限";
                    } else if (s_time.length() > 5 && e_time.length() > 5) {
                        time = s_time.substring(0, 5)
                                + "至"
                                + e_time.substring(0, 5);
                    } else {
                        time = s_time + "至" + e_time;
                    }
                    // The weekday suffix is added to the notice text only for weekday-only orders.
                    boolean worDay = "1".equals(is_workday) ? true : false;
                    try {
                        String day = "";
                        if (worDay) {
                            day = "（周一至周五）";
                        }
                        // An s_date without "-" is not compared as yyyy-MM-dd, so the link is
                        // copied directly.
                        if (s_date.contains("-")) {
                            // When DateUtils.compareDate returns true for the date from
                            // getOtherDateTime(0) against s_date, a notice with the window is
                            // shown instead of copying. Its callback does nothing.
                            if (DateUtils.compareDate(DateUtils.getOtherDateTime(0), s_date,
                                    "yyyy-MM-dd")) {
                                ShowTipsDialog.showNotice(this, "提示：",
                                        "还未到文案推广时间，文案指定推文日期为："
                                                + s_date + "~" + e_date + day
                                                + "，指定推文时段为：" + time
                                                + "，请在指定推文日期内进行推送",
                                        new ShowTipsDialog.Callback() {
                                            @Override
                                            public void exec() throws IOException {
                                            }
                                        });
                            } else {

                                // A weekday-only order gets the same notice when
                                // DateUtils.isWeekendMethod reports a weekend day; otherwise
                                // copying proceeds.
                                if (worDay && DateUtils.isWeekendMethod(DateUtils.getOtherDateTime(0))) {
                                    ShowTipsDialog.showNotice(this, "提示：",
                                            "还未到文案推广时间，文案指定推文日期为："
                                                    + s_date + "~" + e_date + day
                                                    + "，指定推文时段为：" + time
                                                    + "，请在指定推文日期内进行推送",
                                            new ShowTipsDialog.Callback() {
                                                @Override
                                                public void exec() throws IOException {
                                                }
                                            });
                                } else {
                                    setCopy();
                                }

                            }
                        } else {

                            setCopy();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 20:

                // Opens HelpDetailsActivity with a fixed title and page address.
                Intent doc_help = new Intent(this, HelpDetailsActivity.class);
                doc_help.putExtra("title", "添加文案帮助");
                doc_help.putExtra("url", "https://m.help-site.example/index/helpadddoc");
                startActivity(doc_help);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Copying only works when the order's account, given by the "origin_id" extra, is the current
     * account. When it matches, the copy runs on a worker thread. Otherwise stored accounts are
     * searched: one with a token is switched to silently, one without is logged in again, and with
     * no stored accounts the user is sent to AccountActivity.
     */
    private void setCopy() {
        Account account = WebchatComponent.getCurrentAccountInfo();
        String origin_id = getIntent().getStringExtra("origin_id");
        if (account != null && origin_id.equals(account.getOriginalUsername())) {
            // copyArticleLink makes a blocking HTTP call, so it must not run on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        copyArticleLink();
                    } catch (Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(LookPushArticleActivity.this, "复制链接失败，请重试");
                            }
                        });
                    }
                }
            }).start();
        } else {
            List<Account> accounts = null;
            boolean hasAccount = false;
            Intent it = new Intent(this, AccountActivity.class);
            Account account1 = null;
            String name = "";
            String pass = "";
            try {
                // All stored accounts, highest account_id first (false means descending), so when
                // the same original username is stored twice the newest row wins.
                accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao()
                        .queryBuilder().orderBy("account_id", false).query();
                if (accounts.size() > 0) {
                    for (int i = 0; i < accounts.size(); i++) {
                        account1 = accounts.get(i);
                        if (account1.getOriginalUsername().equals(origin_id)) {
                            // A stored token lets swapAccount switch without asking for
                            // credentials; it copies the link itself once the switch succeeds.
                            if (account1.getToken() != null) {
                                hasAccount = true;
                                swapAccount(account1);
                                break;
                            } else {
                                // No token, so the saved credentials are kept to decide below
                                // whether a fresh login can be tried.
                                name = account1.getLoginAccount();
                                pass = account1.getLoginPassword();
                                break;
                            }
                        }
                    }
                } else {
                    // No accounts stored at all, so the user is asked to log in and
                    // AccountActivity opens.
                    ToastUtils.showToast(this, "请先登录该接单账号");
                    startActivity(it);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // account1 holds the last account the loop looked at, whether it matched or not. If
            // nothing matched, name is still empty and AccountActivity opens. A matched account
            // with a saved login name goes to ToolUtil.loginWeixinAccount instead.
            if (!hasAccount && account1 != null) {
                Toast.makeText(this, "请先登录该接单账号", Toast.LENGTH_LONG).show();
                if (!"".equals(name)) {
                    ToolUtil.loginWeixinAccount(this, account1);
                } else {
                    startActivity(it);
                }
            }
        }
    }

    /**
     * Fetches the article's link with a blocking call. Then, on the main thread, it copies the
     * link, tells the user to import it into WeChat materials, and opens WechatActivity with
     * all-zero extras and request code 100.
     */
    private void copyArticleLink() throws Exception {
        final String url = WxbHttpComponent.getInstance().getArticleContentStr(id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToolUtil.copyArticleLink(LookPushArticleActivity.this, url, "");
                ToastUtils.showToast(LookPushArticleActivity.this,
                        "文案链接复制成功，请在微信素材中导入地址");
                //打开微信页面
                Intent it = new Intent(LookPushArticleActivity.this, WechatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("fileId", "0");
                bundle.putInt("message_tag", 0);
                bundle.putInt("position", 0);
                bundle.putInt("isMedia", 0);
                it.putExtras(bundle);
                startActivityForResult(it, 100);
            }
        });
    }

    private void toSaveArticle(final Context mContext) {
        View view = View.inflate(mContext, R.layout.dialog_copy_article, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        TextView tvCopy = (TextView) view.findViewById(R.id.tv_copy_messages);
        TextView tvSave = (TextView) view.findViewById(R.id.tv_save_messages);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_save_cancle);
        final AlertDialog dialog = builder.create();
        dialog.show();
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //打开微信页面
                Intent it = new Intent(LookPushArticleActivity.this, WechatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("fileId", "0");
                bundle.putInt("message_tag", 0);
                bundle.putInt("position", 0);
                bundle.putInt("isMedia", 0);
                it.putExtras(bundle);
                startActivityForResult(it, 100);
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //打开本地素材页面
                Intent it = new Intent(LookPushArticleActivity.this, LocalMaterialActivity.class);
                Bundle bundle = new Bundle();
                it.putExtras(bundle);
                startActivity(it);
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
     * Switches the current account using its stored token. It builds a request for the account's
     * home page and sends it through WechatRequestComponent.callLogin. The callback parses the
     * response and, only when base_resp.ret is 0, finishes the switch and copies the link. Any
     * other ret or parse error leaves the account unchanged and copies nothing.
     */
    private void swapAccount(final Account account) {
        String TOKEN_PATH = "https://mp.weixin.qq.com/cgi-bin/home?t=home/index&lang=zh_CN&token="
                + account.getToken() + "&f=json";
        final WechatRequest wechatRequest = new WechatRequest(TOKEN_PATH, account);
        WechatRequestComponent.callLogin(account, this, wechatRequest,
                new WechatRequestComponent.Callback() {
                    @Override
                    public void exec(String reponseStr) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(reponseStr);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("base_resp");
                            if (jsonObject1.getInt("ret") == 0) {
                                // Saves this account's login name and password as the stored
                                // credentials before the switch is announced.
                                PreferenceUtil.setGestureMessage(LookPushArticleActivity.this, account.getLoginAccount(),
                                        account.getLoginPassword()); //保存账号
                                // Sets the static switch flag, then broadcasts
                                // SWAP_CURRENT_ACCOUNT and shows the success toast on the main
                                // thread, where toasts must be shown.
                                MainActivity.SWAP_ACCOUNT = 1;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LookPushArticleActivity.this.sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                                        Toast.makeText(LookPushArticleActivity.this, "快速切换账号成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Making the account current before copying means a later tap
                                // finds origin_id matching in setCopy and copies directly.
                                WebchatComponent.setCurrentAccount(account);
                                copyArticleLink();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
