/*
 * A web page inside the app: articles (a material's preview link, an article sent to a fan, a
 * mass-send history item, an ad order's article), videos and help pages. Extras (plain or in a
 * Bundle): "url" the page, "title" the bar's title ("详情" when absent), "headline" the article's
 * title, shown under it. Links open inside the page; back walks back through them first. When the
 * app points at a stand-in server (property weixiaobao.server), the address is rewritten the way
 * OkhttpUtil rewrites requests.
 */
package com.solvevex.weixiaobao;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.utils.OkhttpUtil;
import com.squareup.okhttp.HttpUrl;

public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setId(R.id.wv_web);
        setContentView(webView);
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? "详情" : title);
        ActionBar bar = getSupportActionBar();
        String headline = getIntent().getStringExtra("headline");
        if (bar != null && !TextUtils.isEmpty(headline)) {
            bar.setSubtitle(headline);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(address(url));
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(address(url));
        }
    }

    /** The address to load: url, or where the stand-in server serves it. */
    public static String address(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        HttpUrl target = parsed == null ? null : OkhttpUtil.rewrite(parsed);
        return target != null ? target.toString() : url;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
