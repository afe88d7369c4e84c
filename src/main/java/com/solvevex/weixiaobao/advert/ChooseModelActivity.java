/*
 * Shows a preview of one ad copy template in a WebView, with a block for each matched account
 * (name, alias, QR code, description) added below the article. It lets the user cycle through
 * templates or ask for a new account match. onCreate reads the raw id, the list position and a
 * serialized AdsmediaMatchData from the launching Intent. It builds the preview from that data and
 * starts a background fetch of two template lists, whose order depends on the data's expand type.
 * Cycling and rematching both change the shared data object, redraw the preview and broadcast it
 * with action CHANGE_ACCOUNT_MATCH_DOC plus pos, so a receiver can update the matching entry.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.AdsmediaMatchData;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投放Activity Activity-换模板、换账号
 */

public class ChooseModelActivity extends BaseActivity {
    /**
     * Preview surface; initView assigns it, and it must run before initWebView because setWebView
     * reloads and fills it.
     */
    private WebView webView;
    @Bind(R.id.ll_mode_choose)
    LinearLayout llModeChoose;
    @Bind(R.id.ll_mode_match)
    LinearLayout llModeMatch;
    /**
     * Index in articleList of the template shown last; it starts at 0, so the first cycle shows
     * index 1.
     */
    private int doc_pos = 0;
    /**
     * Push position taken from data; it is sent to getMediaMatch on the safe-ads path and copied
     * back into rematched data.
     */
    private int pushPos;
    /**
     * day is the date part of create_time before its first space, and account is the nickname
     * shown in the preview header. raw_id comes from the Intent and identifies the item in both
     * match requests.
     */
    String day = "", account = "",raw_id="";
    /**
     * Position passed in by the launcher (default 0), sent back unchanged in every broadcast.
     */
    int pos = 0;
    /**
     * Templates that the choose button cycles through. The first loadDocList response fills it,
     * and a rematch rebuilds it when the expand type changes.
     */
    private List<HashMap<String, String>> articleList = new ArrayList<>();
    /**
     * Templates from /adsmedia/doc, whichever order the two requests ran in.
     */
    private List<HashMap<String, String>> articleAccountList = new ArrayList<>();
    /**
     * Templates from /adsmedia/doc2, whichever order the two requests ran in.
     */
    private List<HashMap<String, String>> articleDocList = new ArrayList<>();
    /**
     * Accounts parsed from account_data, one HTML block each; setWebView draws nothing while this
     * is empty.
     */
    private List<HashMap<String, String>> qrcodeList = new ArrayList<>();
    /**
     * The match record on screen. changeDoc edits it in place, a rematch replaces it, and both
     * broadcasts carry it.
     */
    private AdsmediaMatchData data = null;
    /**
     * "gzh" or "grh", set by loadDocList from the expand type; after a rematch it is compared to
     * decide whether articleList must be rebuilt.
     */
    private String account_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_match_doc);
        ButterKnife.bind(this);
        // The view setup comes first, and the extras are read before initWebView and loadDocList,
        // because both dereference webView and data.
        initView();
        raw_id = getIntent().getStringExtra("raw_id");
        pos = getIntent().getIntExtra("pos",0);
        // If the extra is missing, data stays null and initWebView throws at its first call on it.
        data = (AdsmediaMatchData) getIntent().getSerializableExtra("data");
        initWebView();
        loadDocList(data);
        setView();
    }

    /**
     * Fills qrcodeList from account_data, but only when the text begins with "[", so an object or
     * an empty string adds no accounts. Missing keys become "". If data has an id, it then sets
     * account, pushPos and day and draws that template.
     */
    private void initWebView() {
        qrcodeList.clear();
        String account_data = data.getAccount_data();
        if (account_data != null && !account_data.equals("") && account_data.startsWith("[")) {
            try {
                JSONArray jsonArray = new JSONArray(account_data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    map.put("id", jsonObject.has("id") ? jsonObject.getString("id") : "");
                    map.put("ads_name", jsonObject.has("ads_name") ? jsonObject.getString("ads_name") : "");
                    map.put("ads_type", jsonObject.has("ads_type") ? jsonObject.getString("ads_type") : "");
                    map.put("ads_alias", jsonObject.has("ads_alias") ? jsonObject.getString("ads_alias") : "");
                    map.put("ads_desc", jsonObject.has("ads_desc") ? jsonObject.getString("ads_desc") : "");
                    map.put("qrcode_url", jsonObject.has("qrcode_url") ? jsonObject.getString("qrcode_url") : "");
                    qrcodeList.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (data.getId() != null) {
            account = data.getAccount_name();
            pushPos = data.getPush_pos();
            String create_time = data.getCreate_time();
            // A create_time with no space leaves day as it was, so the header shows the previous
            // or empty date.
            if (create_time.contains(" ")) {
                day = create_time.split(" ")[0];
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("id", data.getId());
            map.put("title", data.getTitle());
            map.put("content", data.getContent());
            map.put("create_time", data.getCreate_time());
            setWebView(map);
        }
    }

    /**
     * Shows a loading indicator, then fetches both template lists in order on a worker thread, the
     * list for the current type first. Only the first response goes into articleList, so cycling
     * offers only templates of the current type. The second list is kept so a rematch can switch
     * types. The lists are filled on this worker thread.
     */
    private void loadDocList(final AdsmediaMatchData data) {
        final LoadingDialog dialog = new LoadingDialog(ChooseModelActivity.this);
        dialog.showIndicator();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstUrl,lastUrl;
                try {
                    // Any expand type other than "gzh" is treated as "grh" and starts with
                    // /adsmedia/doc2.
                    if (data.getExpand_type().equals("gzh")) {
                        account_type = "gzh";
                        firstUrl="/adsmedia/doc";
                        lastUrl="/adsmedia/doc2";
                    } else {
                        account_type = "grh";
                        firstUrl="/adsmedia/doc2";
                        lastUrl="/adsmedia/doc";
                    }
                    JSONObject jsonObject = WxbHttpComponent.getInstance().getMediaDoc(firstUrl);
                    // A nonzero errcode shows the server message, or a fallback text with the code
                    // appended, as a toast.
                    final int ret = jsonObject.getInt("errcode");
                    String msg2;
                    if (jsonObject.has("message")) {
                        msg2 = jsonObject.getString("message");
                    } else {
                        msg2 = "获取模板失败" + ret;
                    }
                    final String msg = msg2;
                    if (ret == 0) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject article = array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // getString throws for a missing field; the outer catch then stops
                            // both loops, keeping the entries added so far.
                            map.put("id", article.getString("id"));
                            map.put("title", article.getString("title"));
                            map.put("content", article.getString("content"));
                            map.put("thumb_image", article.getString("thumb_image"));
                            map.put("create_time", article.getString("create_time"));
                            // With the gzh order this goes to articleAccountList and with grh to
                            // articleDocList, matching the endpoint that was used.
                            if (account_type.equals("gzh")) {
                                articleAccountList.add(map);
                            } else {
                                articleDocList.add(map);
                            }
                            articleList.add(map);
                        }
                        // The indicator closes after the first list; the second request runs with
                        // no indicator and no error message.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(ChooseModelActivity.this, msg);
                                dialog.hideIndicator();
                            }
                        });
                    }
                    // Fetches the other type's templates into its own list only, ready for a
                    // rematch that changes the expand type.
                    JSONObject jsonObject2 = WxbHttpComponent.getInstance().getMediaDoc(lastUrl);
                    final int  ret2 = jsonObject2.getInt("errcode");
                    if(ret2==0){
                        JSONArray array = jsonObject2.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject article = array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", article.getString("id"));
                            map.put("title", article.getString("title"));
                            map.put("content", article.getString("content"));
                            map.put("thumb_image", article.getString("thumb_image"));
                            map.put("create_time", article.getString("create_time"));
                            // Checking firstUrl sends this second response to the list of the
                            // endpoint it came from: doc2 results go to articleDocList and doc
                            // results go to articleAccountList.
                            if (firstUrl.equals("/adsmedia/doc")) {
                                articleDocList.add(map);
                            } else {
                                articleAccountList.add(map);
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                } catch (Exception e) {
                    // Network or parsing failures close the indicator, with a notice when no
                    // template was loaded; lists keep whatever was added before the failure.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            if (articleList.isEmpty()) {
                                ToastUtils.showToast(ChooseModelActivity.this, "获取模板失败");
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sets up the preview WebView with JavaScript, DOM storage and database storage enabled and no
     * horizontal scrollbar.
     */
    private void initView() {
        webView = (WebView) this.findViewById(R.id.wv_mode);
        WebSettings webSettings = webView.getSettings();
        //设置js可用
        webSettings.setJavaScriptEnabled(true);
        //设置DOM缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //关闭水平方向的滚动条
        webView.setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking; the page name must match the one ended in onPause so the visit is
        // paired.
        MobclickAgent.onPageStart("CarryUserArticlePage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CarryUserArticlePage");
        MobclickAgent.onPause(this);
    }
    //设置预览网页
    private void setWebView(HashMap<String, String> map) {
        // Draws only when at least one account is known; otherwise the previous preview stays.
        // Title, day and account are escaped, while content is inserted as raw HTML because it is
        // the article body.
        if (qrcodeList.size() > 0) {
            String doc = map.get("content");
            String title = map.get("title");
            String headStr = "<div class=\"rich_media\">" +
                    "<div class=\"rich_media_inner\">" +
                    "<div class=\"rich_media_area_primary\">" +
                    "<h2 class=\"rich_media_title\">" + escapeHtml(title) + "</h2>" +
                    "<div class=\"rich_media_meta_list\">" +
                    "<em id=\"post-date\" class=\"rich_media_meta rich_media_meta_text\">" + escapeHtml(day) + "</em>" +
                    "<a class=\"rich_media_meta rich_media_meta_link rich_media_meta_nickname\" " +
                    "href=\"javascript:void(0);\" id=\"post-user\">" + escapeHtml(account) + "</a>" +
                    "</div>" +
                    "<div class=\"rich_media_content\">" +
                    doc;
            String allAccoutStr = "";
            // Adds one styled block per account in list order, so the preview shows as many QR
            // codes as qrcodeList holds.
            for (int i = 0; i < qrcodeList.size(); i++) {
                HashMap<String, String> qrcodeItem = qrcodeList.get(i);
                String ads_name = qrcodeItem.get("ads_name");
                String ads_type = qrcodeItem.get("ads_type");
                String ads_alias = qrcodeItem.get("ads_alias");
                String ads_desc = qrcodeItem.get("ads_desc");
                String qrcode_url = qrcodeItem.get("qrcode_url");
                // gzh accounts get a scan-to-follow hint; every other type gets a
                // scan-to-add-friend hint.
                String tip = "gzh".equals(ads_type) ? "长按二维码“识别”关注" : "长按二维码“识别”并添加好友";
                allAccoutStr += "<a style=\"font-size: 16px;color: #4a90e2;cursor: pointer;display: block;border-top: 1px dashed #ccc;" +
                        "overflow: hidden;text-align: center;font-size: 14px;padding-top: 20px;\">" +
                        escapeHtml(ads_name) + "</a>" +
                        "<p style=\"margin: 0;text-align: center;\">微信号：" + escapeHtml(ads_alias) + "</p>" +
                        "<p style=\"margin: 0;text-align: center;\"><img " +
                        "src=\"" + escapeHtml(qrcode_url) + "\" alt=\"\" " +
                        "style=\"display: block;max-width: 200px !important;margin: 5px auto;\"></p>" +
                        "<p style=\"margin: 0;text-align: center;\"><span " +
                        "style=\"color: #d82821\">" + tip + "</span></p>" +
                        "<p style=\"text-align: left;margin: 0 20px 20px;\">" +
                        "<span style=\"font-weight: 700\">简介：</span>" + escapeHtml(ads_desc) +
                        "</p>";
            }
            String content = headStr + allAccoutStr;
            // Reloads, then hands the full HTML to ToolUtil, which renders it into the view.
            webView.reload();
            ToolUtil.showAdaptiveWebview(content, webView);
        }
    }

    private static String escapeHtml(String s) {
        // Passes null through; when concatenated into the page it then appears as the text "null".
        return s == null ? null : TextUtils.htmlEncode(s);
    }


    private void setView() {
        llModeChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ChooseModelActivity.this, "Submit");
                //检查其他模板
                if (articleList.size() > 1) {
                    Intent intent = new Intent();
                    intent.setAction("CHANGE_ACCOUNT_MATCH_DOC");
                    // Must run before putExtra so the broadcast carries the newly chosen
                    // template's fields.
                    changeDoc();
                    intent.putExtra("data", data);
                    intent.putExtra("pos",pos);
                    LocalBroadcastManager.getInstance(ChooseModelActivity.this).sendBroadcast(intent);
                } else {
                    ToastUtils.showToast(ChooseModelActivity.this, "暂无更多模板");
                }
            }
        });

        llModeMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Asks the server for a new account match; see loadAccountData.
               loadAccountData();
            }
        });
    }

    private void changeDoc() {
        // Wraps to the start: with 3 templates, doc_pos goes 0 → 1 → 2 → 0.
        if (doc_pos == articleList.size() - 1) {
            doc_pos = -1;
        }
        doc_pos++;
        HashMap<String, String> map = articleList.get(doc_pos);
        // The preview uses only the map's title and content; day and account stay as initWebView
        // set them.
        setWebView(map);
        // Copies the chosen template onto data so the broadcast and later rematches see it.
        data.setId(map.get("id"));
        data.setTitle(map.get("title"));
        data.setTitle(map.get("title"));
        data.setThumb_image(map.get("thumb_image"));
        data.setContent(map.get("content"));
        data.setCreate_time(map.get("create_time"));

    }

    /**
     * Requests a new match on a worker thread and applies it on the main thread. It replaces data,
     * keeps the local push position, account name and safe-ads flag, picks the next template of
     * the returned type, redraws the preview and broadcasts the result.
     */
    private void loadAccountData() {
        final LoadingDialog dialog = new LoadingDialog(ChooseModelActivity.this);
        dialog.showIndicator("重新匹配中...");
        final Gson gson = new Gson();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Safe ads use the push position in the request; other ads use only raw_id.
                    final boolean isSafeAds = data.isSafeAds;
                    JSONObject jsonObject = null;
                    if (isSafeAds) {
                        jsonObject = WxbHttpComponent.getInstance().getMediaMatch(raw_id, pushPos);
                    } else {
                        jsonObject = WxbHttpComponent.getInstance().getMediaMatchMore(raw_id);
                    }
                    final int ret = jsonObject.getInt("errcode");
                    final JSONObject jsonObject1 = jsonObject;
                    String msg1 = "";
                    if (jsonObject.has("message")) {
                        msg1 = jsonObject.getString("message");
                    } else {
                        msg1 = "获取失败" + ret;
                    }
                    final String msg = msg1;
                    if (ret == 0) {
                        // A successful response without "doc" only closes the indicator and leaves
                        // the current match unchanged.
                        if (jsonObject.has("doc")) {
                            final JSONArray array = jsonObject.getJSONArray("data");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // At least 5 matched accounts are needed. With fewer, a notice
                                    // is shown and confirming it closes the activity.
                                    if (array.length() > 4) {
                                        try {
                                            JSONObject jsonObject2 = jsonObject1.getJSONObject("doc");
                                            // Gson rebuilds data from the "doc" object, so the
                                            // fields set below, which come from elsewhere in the
                                            // response or from local state, must be restored
                                            // afterwards.
                                            data = gson.fromJson(jsonObject2.toString(),
                                                    AdsmediaMatchData.class);
                                            data.setSingle_price(jsonObject1.has("single_price") ?
                                                    jsonObject1.getString("single_price") : "0");
                                            data.setPush_pos(pushPos);
                                            data.isSafeAds = isSafeAds;
                                            data.setAccount_name(account);
                                            data.setAccount_num(array.length());
                                            // The raw account array is stored as text so
                                            // initWebView can parse it into qrcodeList again.
                                            data.setAccount_data(array.toString());
                                            // Each of keys "1", "2" and "3" gives a min/max pair
                                            // for positions _$1 to _$3. A missing key leaves
                                            // that position null.
                                            if (jsonObject1.has("forecast_gain_array")) {
                                                JSONObject forecast_gain_array = jsonObject1.getJSONObject("forecast_gain_array");
                                                AdsmediaMatchData.PosForecastGainBean pos_forecast_gain = new AdsmediaMatchData.PosForecastGainBean();
                                                AdsmediaMatchData.ForecastGainMoneyEntity entity = new AdsmediaMatchData.ForecastGainMoneyEntity();
                                                JSONObject forecast_gain_money = forecast_gain_array.optJSONObject("1");
                                                if (forecast_gain_money != null) {
                                                    entity.setMin(forecast_gain_money.getString("min"));
                                                    entity.setMax(forecast_gain_money.getString("max"));
                                                    pos_forecast_gain.set_$1(entity);
                                                } else {
                                                    pos_forecast_gain.set_$1(null);
                                                }

                                                entity = new AdsmediaMatchData.ForecastGainMoneyEntity();
                                                forecast_gain_money = forecast_gain_array.optJSONObject("2");
                                                if (forecast_gain_money != null) {
                                                    entity.setMin(forecast_gain_money.getString("min"));
                                                    entity.setMax(forecast_gain_money.getString("max"));
                                                    pos_forecast_gain.set_$2(entity);
                                                } else {
                                                    pos_forecast_gain.set_$2(null);
                                                }

                                                entity = new AdsmediaMatchData.ForecastGainMoneyEntity();
                                                forecast_gain_money = forecast_gain_array.optJSONObject("3");
                                                if (forecast_gain_money != null) {
                                                    entity.setMin(forecast_gain_money.getString("min"));
                                                    entity.setMax(forecast_gain_money.getString("max"));
                                                    pos_forecast_gain.set_$3(entity);
                                                } else {
                                                    pos_forecast_gain.set_$3(null);
                                                }
                                                data.setPos_forecast_gain(pos_forecast_gain);
                                            }
                                            // When the returned type differs, articleList is
                                            // rebuilt from the cached list of that type and
                                            // doc_pos is reset. This relies on loadDocList's
                                            // second request having finished.
                                            if (!data.getExpand_type().equals(account_type)) {
                                                account_type = data.getExpand_type();
                                                doc_pos = 0;
                                                articleList = new ArrayList<HashMap<String, String>>();
                                                if ("gzh".equals(account_type)) {
                                                    for (int i = 0; i < articleAccountList.size(); i++) {
                                                        articleList.add(articleAccountList.get(i));
                                                    }
                                                }
                                                if ("grh".equals(account_type)) {
                                                    for (int i = 0; i < articleDocList.size(); i++) {
                                                        articleList.add(articleDocList.get(i));
                                                    }
                                                }
                                            }
                                            // Same wrap-and-advance as changeDoc; after a type
                                            // switch doc_pos is 0, so index 1 is shown first.
                                            // An empty list keeps the template from "doc".
                                            if (!articleList.isEmpty()) {
                                                if (doc_pos == articleList.size() - 1) {
                                                    doc_pos = -1;
                                                }
                                                doc_pos++;
                                                HashMap<String, String> map = articleList.get(doc_pos);
                                                data.setId(map.get("id"));
                                                data.setTitle(map.get("title"));
                                                data.setTitle(map.get("title"));
                                                data.setThumb_image(map.get("thumb_image"));
                                                data.setContent(map.get("content"));
                                                data.setCreate_time(map.get("create_time"));
                                            }
                                            // Parses the new account list and redraws the preview
                                            // with the chosen template.
                                            initWebView();
                                            Intent intent = new Intent();
                                            intent.setAction("CHANGE_ACCOUNT_MATCH_DOC");
                                            // The receiver gets the same pos it was given, with
                                            // the fully rebuilt data.
                                            intent.putExtra("pos", pos);
                                            intent.putExtra("data", data);
                                            LocalBroadcastManager.getInstance(ChooseModelActivity.this).sendBroadcast(intent);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Closes the indicator even when parsing fails, because
                                        // the catch falls through to here.
                                        dialog.hideIndicator();
                                    } else {
                                        ShowTipsDialog.showNotice(ChooseModelActivity.this, "提示", "匹配账号少于5个，暂无法生成文案", new ShowTipsDialog.Callback() {
                                            @Override
                                            public void exec() throws IOException {
                                                ChooseModelActivity.this.finish();
                                            }
                                        });
                                        dialog.hideIndicator();
                                    }
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                }
                            });
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A nonzero errcode shows the server message or the fallback text,
                                // and leaves the current match in place.
                                ToastUtils.showToast(ChooseModelActivity.this, msg);
                                dialog.hideIndicator();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures here, including the request itself, are printed, close the
                    // indicator and show a notice.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(ChooseModelActivity.this, "获取失败");
                            dialog.hideIndicator();
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds no items but returns true, so the menu is still shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; every item, handled or not, is reported as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
