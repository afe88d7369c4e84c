/*
 * Shows a web page in a WebView in one of two modes, chosen by the "title" extra of the launching
 * intent. In plain mode the "url" extra is loaded directly. In summary mode it fetches up to three
 * pages of ten history messages through MPWeixinUtil, one page after another, and combines them
 * with the fan statistics JSON from the "data" extra into 7-day and 30-day stats objects. It sends
 * those through WxbHttpComponent and loads the report URL the server returns. The url, imgUrl and
 * content fields filled along the way feed the share popup and the copy-link action, which the
 * options menu offers only in summary mode.
 */
package com.solvevex.weixiaobao.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ShareWindow;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakArticleWebActivity extends BaseActivity {

    /**
     * Report URL shared by the share targets and copyLink; it stays empty until a successful
     * report response sets it, and the plain-mode article URL is never stored here.
     */
    String url = "";
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Used by onDestroy as the delay before the WebView is destroyed.
     */
    private static final long ZOOM_CONTROLS_TIMEOUT =
            ViewConfiguration.getZoomControlsTimeout();
    /**
     * The three views below are injected by ButterKnife.bind in onCreate, so they are null before
     * that call.
     */
    @Bind(R.id.iv_money_back)
    ImageView ivMoneyBack;
    @Bind(R.id.rl_title)
    RelativeLayout rlTitle;
    @Bind(R.id.iv_msg_more)
    ImageView ivMsgMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.break_activity_web);
        ButterKnife.bind(this);
        // Without a title extra the activity keeps its default title and always takes the
        // plain-mode branch below, because the mode check compares the same extra.
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
        // initView must run before either branch, since setWebView reads the webView and
        // progressBar fields it assigns.
        initView();
        if ("数据汇总".equals(getIntent().getStringExtra("title"))){
            showLoading(BreakArticleWebActivity.this,"小宝正在加紧计算您的数据~");
            // Both counts default to 0 when the extra is absent; todayTotalUser goes into both
            // stats objects and the share text, while todayAddUser is used only in the share text.
            todayTotalUser = getIntent().getIntExtra("fans", 0);
            todayAddUser = getIntent().getIntExtra("new", 0);
            accountInfo= WebchatComponent.getCurrentAccountInfo();
            String fansStr=getIntent().getStringExtra("data");
            JSONArray jsonArray=new JSONArray();
            // Starts the paged fetch at page 0 with an empty accumulator, and the same array
            // instance is passed down through every page.
            getReadData(fansStr,jsonArray, 0);

        }else {
            showLoading(BreakArticleWebActivity.this);
            String articleUrl = getIntent().getStringExtra("url");
            setWebView(articleUrl);
        }

    }

    /**
     * Avatar URL from the report response, passed as the image to every share target; it stays
     * empty if the response has no account object.
     */
    String imgUrl="";
    private String shareTitle="";
    /**
     * Share text, rebuilt from the fan counts each time a non-home menu item is chosen in summary
     * mode.
     */
    private String content = "";
    private int todayTotalUser;
    private int todayAddUser;

    /**
     * Current account whose cookie, token and original username drive the history requests and the
     * report; it is set only in summary mode.
     */
    private Account accountInfo;

    /**
     * Fetches page index of the message history and appends its msg_item entries to jsonArray. It
     * then calls itself for the next page until index 2 has been added, so at most three requests
     * of ten items each run strictly one after another. After the last page it hands the merged
     * array to getAccountData, which therefore runs inside the network callback rather than on the
     * UI thread.
     */
    private void getReadData(final String fansStr, final JSONArray  jsonArray,final int index){
        // The offset is index*10, so the three pages start at 0, 10 and 20 and together cover up
        // to the 30 most recent messages.
        MPWeixinUtil.getHistoryListDatas(accountInfo.getCookie(), accountInfo.getToken(), index*10, 10, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject resp = new JSONObject(response.body().string());
                    JSONObject msgItemList=new JSONObject(resp.getString("msg_items"));
                    // When base_resp.ret is not 0, nothing further is requested; that case and any
                    // exception here hide the loading dialog and toast the message.
                    if (0 == resp.getJSONObject("base_resp").getInt("ret")) {
                        JSONArray items = msgItemList.getJSONArray("msg_item");

                        // Items are appended in response order, so the accumulated array keeps
                        // page 0 first and page 2 last.
                        for(int i=0;i<items.length();i++){
                            jsonArray.put(items.get(i));
                        }
                        // Index 0 and 1 trigger the next page; only the call with index 2 falls
                        // through to the aggregation step.
                        if (index<2){
                            getReadData(fansStr,jsonArray,index+1);
                        }else{
                            String materialStr =jsonArray.toString();
                            // An empty fans string ends the flow with only the loading dialog
                            // hidden: no toast and no report.
                            if("".equals(fansStr)||"".equals(materialStr)){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                });
                                return;
                            }
                            getAccountData(fansStr,materialStr);
                        }
                    } else {
                        throw new JSONException("base_resp ret " + resp.getJSONObject("base_resp").getInt("ret"));
                    }
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.showToast(BreakArticleWebActivity.this, e.getMessage());
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the report payload from the fan list and the merged message list and posts it. Fan
     * figures come from the last 30 entries of the fan list, with the newest 7 counted in both
     * windows. Message figures come from comparing each message's date_time with the cut-offs for
     * 7 and 30 days back. Any exception while building or sending hides the loading dialog and
     * toasts the message.
     */
    private void getAccountData(String fansStr,String materialStr){
        try {
            JSONObject data = new JSONObject();
            JSONObject data1 = new JSONObject();
            JSONObject data2 = new JSONObject();
            int new_fans_num1=0,new_fans_num2=0,net_growth_fans_num1=0,net_growth_fans_num2=0;
            JSONArray fansList=new JSONArray(fansStr);
            if(fansList.length()>0) {
                int count = 0;
                // Walks backwards from the last entry over at most 30 entries; the i >= 0 guard
                // skips indices that go below zero when the list is shorter than 30.
                for (int i = fansList.length() - 1; i >= (fansList.length() - 30); i--) {
                    if (i >= 0) {
                        JSONObject jsonObject = fansList.getJSONObject(i);
                        int new_user = jsonObject.has("new_user") ? jsonObject.getInt("new_user") : 0;
                        int netgain_user = jsonObject.has("netgain_user") ? jsonObject.getInt("netgain_user") : 0;
                        // The first 7 entries visited, the newest ones, go into both windows and
                        // the rest only into the 30-day totals. For example, with 10 entries whose
                        // new_user values are all 2, new_fans_num1 is 14 and new_fans_num2 is 20.
                        if (count < 7) {
                            new_fans_num1 = new_fans_num1 + new_user;
                            net_growth_fans_num1 = net_growth_fans_num1 + netgain_user;
                            new_fans_num2 = new_fans_num2 + new_user;
                            net_growth_fans_num2 = net_growth_fans_num2 + netgain_user;
                        } else {
                            new_fans_num2 = new_fans_num2 + new_user;
                            net_growth_fans_num2 = net_growth_fans_num2 + netgain_user;
                        }
                        count++;
                    }
                }
            }
            // Both stats objects report the same total fan count taken from the intent; only the
            // new and net-growth figures differ per window.
            data1.put("fans_num",todayTotalUser);
            data1.put("new_fans_num",new_fans_num1);
            data1.put("net_growth_fans_num",net_growth_fans_num1);

            data2.put("fans_num",todayTotalUser);
            data2.put("new_fans_num",new_fans_num2);
            data2.put("net_growth_fans_num",net_growth_fans_num2);

            int push_count = 0;//后台7天内推送次数
            int articles_count = 0;//后台7天内文章个数
            int total_read_num = 0;//7天内总阅读数
            double open_rate1 = 0;
            double open_rate1_all = 0;
            int top_articles_count = 0;//7天内头条文章篇数
            int notop_articles_count = 0;//7天内非条文章篇数
            int top_total_read_num = 0;//头条7天内阅读总数
            int top_total_like_num = 0;//头条7天内点赞总数
            int notop_total_read_num = 0;//非头条7天内阅读总数
            int notop_total_like_num = 0;//非头条7天内点赞总数
            int total_like_num = 0;//7天内总点赞数
            int push_count2 = 0;//后台30天内推送次数
            int articles_count2 = 0;//后台30天内文章个数
            int total_read_num2 = 0;//30天内总阅读数
            double open_rate2 = 0;
            double open_rate2_all = 0;
            int top_articles_count2 = 0;//30天内头条文章篇数
            int notop_articles_count2 = 0;//30天内非条文章篇数
            int top_total_read_num2 = 0;//头条30天内阅读总数
            int top_total_like_num2 = 0;//头条30天内点赞总数
            int notop_total_read_num2 = 0;//非头条30天内阅读总数
            int notop_total_like_num2 = 0;//非头条30天内点赞总数
            int total_like_num2 = 0;//30天内总点赞数
            int maxRead=0;
            int maxLike=0;
            String maxTitle="";
            String  maxUrl="";
            int maxRead2=0;
            int maxLike2=0;
            String    maxTitle2="";
            String  maxUrl2="";

            JSONArray materialData=new JSONArray(materialStr);

            // Each merged history item is one push; only items of type 9 contribute article-level
            // figures from their multi_item array.
            for (int i = 0; i < materialData.length(); i++) {
                JSONObject item=materialData.getJSONObject(i);
                int type = item.getInt("type");
                long date_time = 0;
                // The first item without a date_time ends the whole loop, so every later item is
                // left out of all counts.
                if(!item.has("date_time")){
                    break;
                }
                date_time = item.has("date_time")?item.getLong("date_time"):0;
                // Each cut-off is the date string ToolUtil returns for offset -7 or -30, taken at
                // midnight and divided by 1000 before it is compared with date_time. It is
                // recomputed on every iteration.
                String sevenday = ToolUtil.getOtherDateTime(-7) + " 00:00:00";
                String moerday = ToolUtil.getOtherDateTime(-30) + " 00:00:00";
                long seven = (DateUtils.formatDataTimeLong(sevenday, "yyyy-MM-dd HH:mm:ss") / 1000);
                long month = (DateUtils.formatDataTimeLong(moerday, "yyyy-MM-dd HH:mm:ss") / 1000);
                // Pushes inside 7 days count in both windows; older pushes that are still inside
                // 30 days count only in the 30-day window; anything older is ignored.
                if (date_time >= seven) {
                    push_count++;
                    push_count2++;
                }else if (date_time>=month){
                    push_count2++;
                }
                // The message-level succ count is shared by all articles of that message and
                // serves as the divisor of each article's open rate; 0 when send_stat or succ is
                // missing.
                int succ = 0;
                if (item.has("send_stat")) {
                    JSONObject send_stat = item.getJSONObject("send_stat");
                    succ = send_stat.has("succ") ? send_stat.getInt("succ") : 0;
                }
                if (type == 9) {
                    JSONArray multi_item = item.getJSONArray("multi_item");
                    for (int j = 0; j < multi_item.length(); j++) {
                        JSONObject articleItem = multi_item.getJSONObject(j);
                        int seq = articleItem.has("seq") ? articleItem.getInt("seq") : 0;
                        int read_num = articleItem.has("read_num") ? articleItem.getInt("read_num") : 0;
                        int like_num = articleItem.has("like_num") ? articleItem.getInt("like_num") : 0;
                        if (date_time >= seven) {
                            articles_count++;
                            articles_count2++;
                            total_read_num = total_read_num + read_num;
                            total_read_num2 = total_read_num2 + read_num;
                            total_like_num = total_like_num + like_num;
                            total_like_num2 = total_like_num2 + like_num;
                            // An article whose seq is 0, or has no seq, is treated as the top
                            // article; every other seq counts as non-top.
                            if (seq == 0) {
                                top_articles_count++;
                                top_total_read_num = top_total_read_num + read_num;
                                top_total_like_num = top_total_like_num + like_num;
                                top_articles_count2++;
                                top_total_read_num2 = top_total_read_num2 + read_num;
                                top_total_like_num2 = top_total_like_num2 + like_num;
                            } else {
                                notop_articles_count++;
                                notop_total_read_num = notop_total_read_num + read_num;
                                notop_total_like_num = notop_total_like_num + like_num;
                                notop_articles_count2++;
                                notop_total_read_num2 = notop_total_read_num2 + read_num;
                                notop_total_like_num2 = notop_total_like_num2 + like_num;
                            }
                            // Because the comparison is strict, the first article met with the
                            // highest read count wins ties. A 7-day best also overwrites the
                            // 30-day best, since the 7-day window lies inside the 30-day one.
                            if(read_num>maxRead){
                                maxRead=read_num;
                                maxLike=like_num;
                                maxTitle=articleItem.has("title")?articleItem.getString("title"):"";
                                maxUrl=articleItem.has("content_url")?articleItem.getString("content_url"):"";
                                maxRead2=read_num;
                                maxLike2=like_num;
                                maxTitle2=articleItem.has("title")?articleItem.getString("title"):"";
                                maxUrl2=articleItem.has("content_url")?articleItem.getString("content_url"):"";
                            }
                            // Sums one ratio per article, from ArithUtils.div of read_num by succ
                            // with scale 4, or 0 when succ is 0; the sum is averaged after the
                            // loop.
                            open_rate1_all =open_rate1_all+ ((succ == 0) ? 0 : ArithUtils.div(read_num, succ, 4));
                            open_rate2_all =open_rate2_all+ ((succ == 0) ? 0 : ArithUtils.div(read_num, succ, 4));
                        }else if (date_time>=month){
                            articles_count2++;
                            total_read_num2 = total_read_num2 + read_num;
                            total_like_num2 = total_like_num2 + like_num;
                            if (seq == 0) {
                                top_articles_count2++;
                                top_total_read_num2 = top_total_read_num2 + read_num;
                                top_total_like_num2 = top_total_like_num2 + like_num;
                            } else {
                                notop_articles_count2++;
                                notop_total_read_num2 = notop_total_read_num2 + read_num;
                                notop_total_like_num2 = notop_total_like_num2 + like_num;
                            }
                            // The 30-day best is compared here only against older articles; a
                            // maxRead2 already set from the 7-day branch can still be replaced by
                            // a higher older article.
                            if(read_num>maxRead2){
                                maxRead2=read_num;
                                maxLike2=like_num;
                                maxTitle2=articleItem.has("title")?articleItem.getString("title"):"";
                                maxUrl2=articleItem.has("content_url")?articleItem.getString("content_url"):"";
                            }
                            open_rate2_all =open_rate2_all+ ((succ == 0) ? 0 : ArithUtils.div(read_num, succ, 4));
                        }
                    }
                }

            }
            // Average open rate is the summed ratios divided by the article count. For example,
            // ratios 0.25 and 0.15 over 2 articles give 0.2. A sum of 0, including the case of no
            // articles, yields 0 without dividing.
            open_rate1 = open_rate1 + ((open_rate1_all == 0) ?0: ArithUtils.div(open_rate1_all, articles_count,4));
            open_rate2 = open_rate2 + ((open_rate2_all == 0) ?0: ArithUtils.div(open_rate2_all, articles_count2,4));
            data1.put("open_rate", open_rate1);
            data2.put("open_rate", open_rate2);
            data1.put("push_count", push_count);
            data1.put("articles_count", articles_count);
            data1.put("total_read_num", total_read_num);
            // Averages use integer division and truncate, so 250 reads over 3 top articles report
            // 83; a zero article count reports 0 instead of dividing.
            data1.put("avg_read_num_idx1", (top_articles_count == 0 ? 0 : (top_total_read_num / top_articles_count)));
            data1.put("avg_read_num_non_top", (notop_articles_count == 0 ? 0 : (notop_total_read_num/notop_articles_count )));
            data1.put("total_like_num", total_like_num);
            data1.put("avg_like_num_idx1", (top_articles_count == 0 ? 0 : (top_total_like_num / top_articles_count)));
            data1.put("avg_like_num_non_top", (notop_articles_count == 0 ? 0 : (notop_total_like_num / notop_articles_count)));
            JSONObject best_article = new JSONObject();
            best_article.put("title", maxTitle);
            best_article.put("url", maxUrl);
            best_article.put("read_num", maxRead);
            best_article.put("like_num", maxLike);
            data1.put("best_article",  best_article);

            data2.put("push_count", push_count2);
            data2.put("articles_count", articles_count2);
            data2.put("total_read_num", total_read_num2);
            data2.put("avg_read_num_idx1", (top_articles_count2 == 0 ? 0 : (top_total_read_num2 / top_articles_count2)));
            data2.put("avg_read_num_non_top", (notop_articles_count2 == 0 ? 0 : (notop_total_read_num2/notop_articles_count2)));
            data2.put("total_like_num", total_like_num2);
            data2.put("avg_like_num_idx1", (top_articles_count2 == 0 ? 0 : (top_total_like_num2 / top_articles_count2)));
            data2.put("avg_like_num_non_top", (notop_articles_count2 == 0 ? 0 : (notop_total_like_num2 / notop_articles_count2)));
            JSONObject best_article2 = new JSONObject();
            best_article2.put("title", maxTitle2);
            best_article2.put("url", maxUrl2);
            best_article2.put("read_num", maxRead2);
            best_article2.put("like_num", maxLike2);
            data2.put("best_article",  best_article2);


            // The payload carries the app version name with an "android-" prefix, the account's
            // original username, and the two windows under stats_7 and stats_30.
            data.put("version", "android-" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            data.put("wx_origin_id",accountInfo.getOriginalUsername());
            data.put("stats_7", data1);
            data.put("stats_30", data2);
            if (null != data) {
                // The report response is read inside this callback; success and failure are
                // decided by DealNetResponse, and the callbacks below update the activity's fields
                // and WebView.
                WxbHttpComponent.getInstance().reportWeekAction(data.toString(), new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(final Response response) throws IOException {
                        try {
                            String body = response.body().string();
                            final JSONObject jsonObject = new JSONObject(body);

                            DealNetResponse.dealWxbResponse(BreakArticleWebActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                                @Override
                                public void exec() throws JSONException {
                                    // A successful response without a url leaves the loading
                                    // dialog up and the page blank, since nothing here hides it.
                                    if (jsonObject.has("url")) {
                                        String reportUrl = jsonObject.getString("url");
                                        url = reportUrl.startsWith("http")?reportUrl:"http:"+reportUrl;
                                        // Collapses the doubled slash before the report path for
                                        // that one host; other URLs are not changed by this
                                        // replace.
                                        url=url.replace("data.report-host.example//report", "data.report-host.example/report");
                                        if(jsonObject.has("account")){
                                            JSONObject account=jsonObject.getJSONObject("account");
                                            imgUrl=account.has("avatar")?account.getString("avatar"):"";
                                        }
                                        // Loading the report is what eventually hides the loading
                                        // dialog, through the progress callback in setWebView.
                                        setWebView(url);
                                    }
                                }
                            }, new DealNetResponse.FailureCallback() {
                                @Override
                                public void exec() {
                                    hideLoading();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    ToastUtils.showToast(BreakArticleWebActivity.this,e.getMessage());
                    }
            });
            e.printStackTrace();
        }
    }


    /**
     * Enables JavaScript, DOM storage and databases, starts the load, then sets zoom and layout
     * options and installs fresh clients. Each call replaces the clients set by any earlier call.
     */
    private void setWebView(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.loadUrl(url);

        // 设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);//有些网站使用了viewport，得用这个属性来设置网页自适应
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//把所有内容放到WebView组件等宽的一列中
        webSettings.setLoadWithOverviewMode(true);


        // This client keeps every followed link inside this WebView and hides the top progress bar
        // after a page finishes.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The progress bar is hidden 500 ms after a page finishes, and only if the page
                // has nonzero content height; otherwise it stays visible.
                if (webView.getContentHeight() != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
            //拦截url
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true means no link is handed to another app.
                view.loadUrl(url);

                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                progressBar.setProgress(newProgress);
                // The loading dialog from onCreate is dismissed once progress passes 90, before
                // the page has fully finished.
                if (newProgress >90){
                    hideLoading();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    /**
     * Must run before setWebView, which dereferences both fields.
     */
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.webView);

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        // The page is reloaded each time the activity pauses.
        webView.reload();
        super.onPause();


    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
        // Destruction is posted to the main looper and delayed by the zoom-controls timeout, so
        // the WebView outlives super.onDestroy by that interval.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.destroy();
                webView.setVisibility(View.GONE);
            }
        }, ZOOM_CONTROLS_TIMEOUT);

    }
    @OnClick({R.id.iv_money_back, R.id.iv_msg_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The overflow action item, id 10 with an icon and no title, exists only in summary mode;
        // in plain mode the menu is empty.
        if ("数据汇总".equals(getIntent().getStringExtra("title"))) {
            menu.add(0, 10, 0, null).setIcon(R.mipmap.icon_mores).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }
    private PopupWindow window = null;
    @Override
    
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar home button closes the activity outright, without stepping back through
        // WebView history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        }else {
            // In summary mode any other selected item builds the share text from the fan counts
            // and opens the share popup, before the default handling runs.
            if ("数据汇总".equals(getIntent().getStringExtra("title"))) {
                content = "公众号汇总数据：总粉丝" + todayTotalUser + "；新增" + todayAddUser + "个粉丝。";
                shareView(initShareView());
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * Shows v as a full-width popup anchored to the bottom of the web_activity root and dims the
     * window to alpha 0.8 after 500 ms. On dismiss it restores alpha 1 after 200 ms using the same
     * params object.
     */
    private void shareView(View v) {
        window = new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        // Setting a background drawable, together with focusable, lets the popup close on an
        // outside touch or on back, which triggers the dismiss listener.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setAnimationStyle(R.style.popwindow_anim_style);
        window.showAtLocation((View) findViewById(R.id.web_activity), Gravity.BOTTOM, 0, 0);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha=0.8f;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setAttributes(params);
            }
        },500);

        window.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                params.alpha=1f;

                // 延时设置背景透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                },200);
            }
        });
    }

    private View initShareView() {
        // The account is read when the popup view is built, so every share button uses the
        // nickname current at that moment.
        final Account account= WebchatComponent.getCurrentAccountInfo();
        View shareView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window_share, null);
        // The view with id ll_details_care in the shared popup layout is hidden but keeps its
        // space, because INVISIBLE is used rather than GONE.
        shareView.findViewById(R.id.ll_details_care).setVisibility(View.INVISIBLE);
        shareView.findViewById(R.id.ll_share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // Each share target closes the popup first, then shares the account nickname,
                // imgUrl, content and the report url; only the media constant differs between the
                // four buttons.
                ShareWindow.customShare(BreakArticleWebActivity.this, account.getNickName(), imgUrl, 0, content,url, SHARE_MEDIA.WEIXIN);
            }
        });
        shareView.findViewById(R.id.ll_share_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                ShareWindow.customShare(BreakArticleWebActivity.this, account.getNickName(), imgUrl, 0, content,url, SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        shareView.findViewById(R.id.ll_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                ShareWindow.customShare(BreakArticleWebActivity.this, account.getNickName(), imgUrl, 0, content,url, SHARE_MEDIA.QQ);
            }
        });
        shareView.findViewById(R.id.ll_share_qqzeon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                ShareWindow.customShare(BreakArticleWebActivity.this, account.getNickName(), imgUrl, 0, content,url, SHARE_MEDIA.QZONE);
            }
        });
        shareView.findViewById(R.id.ll_details_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the share buttons, copying leaves the popup open.
                copyLink();
            }
        });
        shareView.findViewById(R.id.tv_share_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        return shareView;
    }
    /**
     * Puts the current report url on the system clipboard as plain text with a null label, even
     * when it is still empty, and confirms with a short toast.
     */
    private void copyLink(){
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(null, url);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);

        Toast.makeText(BreakArticleWebActivity.this,"复制链接完成",Toast.LENGTH_SHORT).show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//捕捉返回键，如果webview能够返回上一页，就返回上一页
        // Back walks the WebView history first; only when there is no page to go back to does it
        // finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();//返回操作
                return true;
            }else{
                finish();
            }
        }
        // Keys other than back, and back after finish, return false, and super.onKeyDown is never
        // called.
        return false;
    }

}
