/*
 * Shows an article or a video page inside the app. Extras: "url" the page, "title" the bar's title;
 * optionally "article" (its headline), "account" (the account that published it) and "cover" (its
 * cover picture), which are shown in a card above the page. Links open inside the page and back
 * walks back through them first. Addresses are rewritten the way OkhttpUtil rewrites requests, so
 * a stand-in server (property weixiaobao.server) serves them when set.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;

public class ArticleDetailsActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? "详情" : title);

        String headline = getIntent().getStringExtra("article");
        if (!TextUtils.isEmpty(headline)) {
            findViewById(R.id.ll_article_head).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_article_headline)).setText(headline);
            String account = getIntent().getStringExtra("account");
            ((TextView) findViewById(R.id.tv_article_account)).setText(account != null ? account : "");
            String cover = getIntent().getStringExtra("cover");
            if (!TextUtils.isEmpty(cover)) {
                WebchatComponent.displayImage(this, (ImageView) findViewById(R.id.iv_article_cover), cover,
                        R.mipmap.article_default, R.mipmap.article_default);
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.pb_article_details);
        webView = (WebView) findViewById(R.id.wv_article_details);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(WebActivity.address(url));
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(WebActivity.address(url));
        }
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
