/*
 * Previews a promoted article template in a WebView, followed by a block for each matched account,
 * and submits the shown template together with all those accounts. onCreate reads id, pos, day and
 * account from the intent. A worker thread then fills articleList from getMediaDoc and, only if
 * that succeeds, qrcodeList from getMediaMatch, before the main thread renders article 0 and shows
 * gain_coin. The "更换模板" menu item moves doc_pos to the next article and re-renders. Tapping the
 * send layout submits the current article id and the comma-joined account ids through
 * setMediaAccount, then returns RESULT_OK and broadcasts SUBMIT_MEDIA_ARTICLE.
 */
package com.solvevex.weixiaobao.activity;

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

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseModelActivity extends AppCompatActivity {
    /**
     * Index into articleList of the article currently previewed and submitted. It starts at 0 to
     * match the first render and is changed only by the menu.
     */
    private int doc_pos = 0;
    /**
     * Each map has id, title, content (article HTML) and create_time. The list is written on the
     * worker thread.
     */
    private List<HashMap<String, String>> articleList = new ArrayList<HashMap<String, String>>();
    /**
     * Each map has id, pay_coin, wx_name, wx_desc and qrcode_url. Every entry is both rendered and
     * submitted; there is no per-account selection.
     */
    private List<HashMap<String, String>> qrcodeList = new ArrayList<HashMap<String, String>>();
    private String id;
    private int pos;
    /**
     * Shown as the post date in the preview header and sent unchanged with the submission.
     */
    private String day;
    private String account;
    private WebView webView;
    private LinearLayout llSend;
    private TextView tvGain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_mode_choose);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        id = getIntent().getStringExtra("id");
        pos = getIntent().getIntExtra("pos", 0);
        day = getIntent().getStringExtra("day");
        account = getIntent().getStringExtra("account");
        tvGain = (TextView) findViewById(R.id.tv_mode_pay);
        llSend = (LinearLayout) findViewById(R.id.ll_mode_choose);
        webView = (WebView) findViewById(R.id.wv_mode);
        WebSettings webSettings = webView.getSettings();
        // The rendered article HTML may rely on scripts and web storage, so JavaScript, DOM
        // storage and the database are enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.setHorizontalScrollBarEnabled(false); //水平滚动条不显示
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both requests run synchronously on this worker thread. The match request is
                    // only made when the article request returns errcode 0.
                    JSONObject result = WxbHttpComponent.getInstance().getMediaDoc(id);
                    int status = result.getInt("errcode");
                    if (status == 0) {
                        JSONArray data = result.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject value = data.getJSONObject(i);
                            HashMap<String, String> valueMap = new HashMap<String, String>();
                            valueMap.put("id", value.getString("id"));
                            valueMap.put("title", value.getString("title"));
                            valueMap.put("content", value.getString("content"));
                            valueMap.put("create_time", value.getString("create_time"));
                            articleList.add(valueMap);
                        }
                        JSONObject result2 = WxbHttpComponent.getInstance().getMediaMatch(id, pos);
                        int status2 = result2.getInt("errcode");
                        if (status2 == 0) {
                            JSONArray data2 = result2.getJSONArray("data");
                            for (int i = 0; i < data2.length(); i++) {
                                JSONObject value = data2.getJSONObject(i);
                                HashMap<String, String> valueMap = new HashMap<String, String>();
                                valueMap.put("id", value.getString("id"));
                                valueMap.put("pay_coin", value.getString("pay_coin"));
                                valueMap.put("wx_name", value.getString("wx_name"));
                                valueMap.put("wx_desc", value.getString("wx_desc"));
                                valueMap.put("qrcode_url", value.getString("qrcode_url"));
                                qrcodeList.add(valueMap);
                            }
                            // The gain_coin value is read as a string and displayed exactly as
                            // received.
                            final String gain = result2.getString("gain_coin");

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    // Renders article 0 on the UI thread, which agrees with
                                    // doc_pos's initial value of 0.
                                    setWebView(0);
                                    tvGain.setText(gain);
                                    dialog.hideIndicator();
                                }
                            });
                        } else {
                            // If matching fails, the articles are kept but qrcodeList stays empty.
                            // Both the preview and the submit click then do nothing.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    dialog.hideIndicator();
                                }
                            });
                        }


                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(ChooseModelActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
        // The click listener is attached right away. A click before loading completes is ignored
        // because both lists are still empty.
        setView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page start/end and resume/pause calls are paired across onResume and onPause so
        // Umeng analytics can time the page.
        MobclickAgent.onPageStart("CarryUserArticlePage"); // 统计页面
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CarryUserArticlePage");
        MobclickAgent.onPause(this);
    }

    /**
     * Builds the whole preview page as one HTML string: a header with title, date and account
     * name, then the article body, then one block per matched account. Nothing is rendered unless
     * both lists are non-empty.
     */
    private void setWebView(int position) {
        if (qrcodeList.size() > 0) {
            if (articleList.size() > 0) {
                HashMap<String, String> hashMap = articleList.get(position);
                // The article body is inserted as markup. Title, date and account name go through
                // escapeHtml, so characters such as < and & show as text.
                String doc = hashMap.get("content");
                String title = escapeHtml(hashMap.get("title"));
                String day = escapeHtml(this.day);
                String account = escapeHtml(this.account);
                String headStr = "<div class=\"rich_media\"><div class=\"rich_media_inner\"><div class=\"rich_media_area_primary\"><h2 class=\"rich_media_title\">" + title + "</h2><div class=\"rich_media_meta_list\"><em id=\"post-date\" class=\"rich_media_meta rich_media_meta_text\">" + day + "</em><a class=\"rich_media_meta rich_media_meta_link rich_media_meta_nickname\" href=\"javascript:void(0);\" id=\"post-user\">" + account + "</a></div><div class=\"rich_media_content\">" + doc;
                String allAccoutStr = "";
                for (int i = 0; i < qrcodeList.size(); i++) {
                    HashMap<String, String> qrcodeMap = qrcodeList.get(i);
                    String wx_name = escapeHtml(qrcodeMap.get("wx_name"));
                    String wx_desc = escapeHtml(qrcodeMap.get("wx_desc"));
                    String qrcode_url = escapeHtml(qrcodeMap.get("qrcode_url"));
                    // Each account block shows the name in large blue text, a 258px QR image, a
                    // small arrow, the description, and a dashed divider. Repeated concatenation
                    // grows the string once per account.
                    allAccoutStr = allAccoutStr + "<section><p style=\"max-width: 100%; min-height: 1em; white-space: pre-wrap; color: rgb(62, 62, 62); line-height: 25.6px; box-sizing: border-box !important; word-wrap: break-word !important; background-color: rgb(255, 255, 255);\"><br></p><p style=\"margin-top: 5px; margin-bottom: 5px; max-width: 100%; min-height: 1em; white-space: pre-wrap; color: rgb(62, 62, 62); widows: auto; font-family: 微软雅黑; font-size: 14px; text-align: center; line-height: 1.5em; box-sizing: border-box !important; word-wrap: break-word !important; background-color: rgb(255, 255, 255);\"><span style=\"max-width: 100%; letter-spacing: 0px; color: rgb(61, 170, 214); box-sizing: border-box !important; word-wrap: break-word !important;\"><strong style=\"max-width: 100%; box-sizing: border-box !important; word-wrap: break-word !important;\"><span style=\"max-width: 100%; font-size: 20px; letter-spacing: 0px; box-sizing: border-box !important; word-wrap: break-word !important;\">" + wx_name + "</span></strong></span></p><p style=\"max-width: 100%; min-height: 1em; white-space: pre-wrap; color: rgb(62, 62, 62); line-height: 25.6px; text-align: center; box-sizing: border-box !important; word-wrap: break-word !important; background-color: rgb(255, 255, 255);\"><img data-s=\"300,640\" data-type=\"jpeg\" data-ratio=\"1\" data-w=\"258\" src=\"" + qrcode_url + "\" style=\"box-sizing: border-box !important; word-wrap: break-word !important; visibility: visible !important;width:258px;\"><br style=\"max-width: 100%; box-sizing: border-box !important; word-wrap: break-word !important;\"><span style=\"max-width: 100%; font-family: 微软雅黑, sans-serif; font-size: 12px; widows: auto; color: rgb(217, 150, 148); line-height: 19.2px; box-sizing: border-box !important; word-wrap: break-word !important;\">▼</span><span style=\"max-width: 100%; color: rgb(61, 170, 214); font-family: 微软雅黑, sans-serif; font-size: 12px; line-height: 19px; widows: auto; box-sizing: border-box !important; word-wrap: break-word !important;\"> </span></p><p style=\"max-width: 100%; min-height: 1em; white-space: pre-wrap; color: rgb(62, 62, 62); line-height: 25.6px; text-align: center; box-sizing: border-box !important; word-wrap: break-word !important; background-color: rgb(255, 255, 255);\"><span style=\"max-width: 100%; font-family: 宋体; font-size: 14px; line-height: 1.6; box-sizing: border-box !important; word-wrap: break-word !important;\">" + wx_desc + "</span></p><p style=\"max-width: 100%; min-height: 1em; white-space: pre-wrap; color: rgb(62, 62, 62); line-height: 25.6px; text-align: justify; box-sizing: border-box !important; word-wrap: break-word !important; background-color: rgb(255, 255, 255);\"><span style=\"max-width: 100%; font-family: 宋体; font-size: 14px; line-height: 1.6; box-sizing: border-box !important; word-wrap: break-word !important;\"></span></p><p style=\"line-height: 25.6px; white-space: normal;\"><br></p><section style=\"max-width: 100%; color: rgb(62, 62, 62); line-height: 25.6px; white-space: normal; box-sizing: border-box !important; word-wrap: break-word !important; background-color: rgb(255, 255, 255);\"><section style=\"max-width: 100%; box-sizing: border-box; word-wrap: break-word !important;\"><section class=\"\" style=\"margin-top: 0.5em; margin-bottom: 0.5em; max-width: 100%; box-sizing: border-box; word-wrap: break-word !important;\"><section class=\"\" style=\"max-width: 100%; box-sizing: border-box; border-top-style: dashed; border-top-width: 1px; border-top-color: rgb(160, 160, 160); word-wrap: break-word !important;\"></section></section></section></section><p><br></p></section>";
                }
                String content = headStr + allAccoutStr;
                webView.reload();
                // ToolUtil.showAdaptiveWebview receives the finished HTML and loads it into the
                // WebView.
                ToolUtil.showAdaptiveWebview(content, webView);
            }
        }
    }

    /**
     * Null passes through unchanged. Otherwise TextUtils.htmlEncode replaces markup characters,
     * for example "A&B" becomes "A&amp;B".
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private void setView() {
        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ChooseModelActivity.this, "Submit");
                if (articleList.size() > 0) {
                    if (qrcodeList.size() > 0) {
                        // Uses doc_pos so the submitted article is the one on screen.
                        HashMap<String, String> doc = articleList.get(doc_pos);
                        String docId = doc.get("id");
                        String expand_id = "";
                        // Joins every account id with commas and no trailing separator, for
                        // example ids 7, 9 and 12 give "7,9,12".
                        for (int i = 0; i < qrcodeList.size(); i++) {
                            HashMap<String, String> stringStringHashMap = qrcodeList.get(i);
                            if (i == 0) {
                                expand_id = expand_id + stringStringHashMap.get("id");
                            } else {
                                expand_id = expand_id + "," + stringStringHashMap.get("id");
                            }
                        }
                        final LoadingDialog dialog = new LoadingDialog(ChooseModelActivity.this);

                        dialog.showIndicator();
                        // The callback handles the raw response and moves all UI work onto the
                        // main looper.
                        WxbHttpComponent.getInstance().setMediaAccount(id, pos, day, "", expand_id, docId, new WxbHttpComponent.HttpCallback() {
                            @Override
                            public void exec(Response response) throws IOException {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    final int ret = jsonObject.getInt("errcode");
                                    // "message" is optional. Without it the failure toast reads
                                    // just "提交失败 ".
                                    final String msg = jsonObject.has("message") ? jsonObject.getString("message") : "";
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ret == 0) {
                                                MobclickAgent.onEvent(ChooseModelActivity.this, "Submit_Succeed");
                                                // The result is set before finish so the caller
                                                // receives RESULT_OK.
                                                setResult(RESULT_OK);
                                                finish();
                                                dialog.hideIndicator();
                                                // Announces the submission to any receiver
                                                // registered for the SUBMIT_MEDIA_ARTICLE action.
                                                sendBroadcast(new Intent("SUBMIT_MEDIA_ARTICLE"));
                                            } else {
                                                MobclickAgent.onEvent(ChooseModelActivity.this, "Submit_Failed");
                                                Toast.makeText(ChooseModelActivity.this, "提交失败 " + msg, Toast.LENGTH_SHORT).show();
                                                dialog.hideIndicator();
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ChooseModelActivity.this, "提交失败 ", Toast.LENGTH_SHORT).show();
                                            dialog.hideIndicator();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is handled in onOptionsItemSelected as the template switch.
        menu.add(Menu.NONE, 10, Menu.NONE, "更换模板").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 10:
                // Switching only happens with two or more articles, and it wraps around. With 3
                // articles, doc_pos 2 becomes -1 and then 0, so the first article shows again.
                if (articleList.size() > 1) {
                    if (doc_pos == articleList.size() - 1) {
                        doc_pos = -1;
                    }
                    doc_pos++;
                    setWebView(doc_pos);
                }

                break;
        }
        return true;
    }
}
