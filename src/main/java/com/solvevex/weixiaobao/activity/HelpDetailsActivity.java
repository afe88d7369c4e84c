/*
 * Shows one help document in a WebView, taking its content from one of three intent extras. A
 * "url" extra loads a page directly. Otherwise an "id" extra fetches the document from the server,
 * and failing that a "content" extra supplies the HTML. Fetched or supplied HTML is wrapped in
 * fixed div markup and rendered through ToolUtil.showAdaptiveWebview. Rendered documents get a
 * feedback menu item unless titled "派单文案". onResume and onPause report page views for four known
 * urls plus session time to analytics.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpDetailsActivity extends BaseActivity {

    WebView webView;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invest_ads);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0f);
        }

        tvTitle = (TextView) findViewById(R.id.tv_inverst_ads);
        webView = (WebView) findViewById(R.id.wv_introduce_function);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);           // HTML5

        webSettings.setDatabaseEnabled(true);

        final String title = getIntent().getStringExtra("title");
        // A "url" extra wins: the page loads as is, the title goes to the action bar and the
        // in-page title view is hidden.
        if (getIntent().hasExtra("url")) {
            tvTitle.setVisibility(View.GONE);
            setTitle(title);
            String url = getIntent().getStringExtra("url");
            webView.loadUrl(url);

        } else {
            // Without a url, an "id" extra fetches the document from the server; otherwise the
            // "content" extra supplies the HTML directly.
            if (getIntent().hasExtra("id")) {
                final LoadingDialog dialog=new LoadingDialog(HelpDetailsActivity.this);
                // The loading indicator is hidden in both the success and the failure callback.
                dialog.showIndicator();
                WxbHttpComponent.getInstance().getSingleDocAction(getIntent().getStringExtra("id"), new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body().string());
                            DealNetResponse.dealWxbResponse(HelpDetailsActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                                @Override
                                public void exec() throws JSONException {
                                    dialog.hideIndicator();
                                    if(jsonObject.has("data")) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        // A missing content field renders only the wrapper markup.
                                        String content = data.has("content") ? data.getString("content") : "";
                                        // The body is placed inside nested rich_media div
                                        // containers before display; the same prefix is used for
                                        // the "content" extra below.
                                        String headStr = "<div class=\"rich_media\"><div class=\"rich_media_inner\"><div class=\"rich_media_area_primary\"><div class=\"rich_media_content\">";
                                        ToolUtil.showAdaptiveWebview(headStr + content, webView);
                                    }

                                }
                            }, new DealNetResponse.FailureCallback() {
                                @Override
                                public void exec() {
                                    dialog.hideIndicator();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                String content = getIntent().getStringExtra("content");
                String headStr = "<div class=\"rich_media\"><div class=\"rich_media_inner\"><div class=\"rich_media_area_primary\"><div class=\"rich_media_content\">";
                ToolUtil.showAdaptiveWebview(headStr + content, webView);
            }
            // Runs immediately in the id and content cases, before any fetched document arrives:
            // the "派单文案" title goes to the action bar, and any other title goes to the in-page
            // text view.
            if("派单文案".equals(title)){
                tvTitle.setVisibility(View.GONE);
                setTitle(title);
            }else{
                tvTitle.setText(title);
            }

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().hasExtra("url")) {
        } else {
           // The feedback item (id 10) appears only for rendered content whose action bar title is
           // not "派单文案"; loaded urls get no menu items.
           if(!"派单文案".equals(getTitle())) {
               menu.add(0, 10, 0, "反馈").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
           }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == android.R.id.home) {
            HelpDetailsActivity.this.finish();
            result = true;
        } else {
            // Any item other than home, which here is the feedback item, opens the feedback
            // screen.
            Intent it = new Intent(HelpDetailsActivity.this, CommentAndFeedbackActivity.class);

            startActivity(it);
            result = super.onOptionsItemSelected(item);

        }
        return result;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each of four known help urls maps to a named analytics page; onPause ends the same
        // names, so the two lists must stay in step.
        if (getIntent().hasExtra("url")) {

            if (getIntent().getStringExtra("url").equals("http://m.app.example/index/sell")) {
                MobclickAgent.onPageStart("ZFanlizhanshi"); //统计页面
            }
            if (getIntent().getStringExtra("url").equals("http://m.app.example/index/buy")) {
                MobclickAgent.onPageStart("CKqitarenDFSY"); //统计页面
            }if (getIntent().getStringExtra("url").equals("https://m.app.example/index/helpsell")) {
                MobclickAgent.onPageStart("DFCZBZ"); //统计页面
            }if (getIntent().getStringExtra("url").equals("https://m.app.example/index/helpbuy")) {
                MobclickAgent.onPageStart("ZFCZAL"); //统计页面
            }

        }

        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(getIntent().hasExtra("url")) {
            if (getIntent().getStringExtra("url").equals("http://m.app.example/index/sell")) {
                MobclickAgent.onPageEnd("ZFanlizhanshi"); //统计页面
            }
            if (getIntent().getStringExtra("url").equals("http://m.app.example/index/buy")) {
                MobclickAgent.onPageEnd("CKqitarenDFSY"); //统计页面
            }
            if (getIntent().getStringExtra("url").equals("https://m.app.example/index/helpsell")) {
                MobclickAgent.onPageEnd("DFCZBZ"); //统计页面
            }
            if (getIntent().getStringExtra("url").equals("https://m.app.example/index/helpbuy")) {
                MobclickAgent.onPageEnd("ZFCZAL"); //统计页面
            }
        }
        // Pairs with MobclickAgent.onResume to close the timed session.
        MobclickAgent.onPause(this);
    }
}
