/*
 * Shows the user agreement (用户协议) of the app's backend account in a WebView. Opened from the
 * "agreement" link of RegisterActivity. The page is the same user-agreement page that
 * view.PrivacyAgreementDialog links to; when the app is pointed at a stand-in server (system
 * property weixiaobao.server), the address is rewritten the same way OkhttpUtil rewrites requests.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.squareup.okhttp.HttpUrl;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.OkhttpUtil;

public class AgreementActivity extends BaseActivity {

    /** The user agreement page (see PrivacyAgreementDialog's "用户协议" link). */
    private static final String AGREEMENT_URL = "https://h5.example/treaty/user";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bar.setElevation(0);
            }
        }
        setTitle(R.string.acct_agreement_title);

        progressBar = (ProgressBar) findViewById(R.id.pb_agreement);
        webView = (WebView) findViewById(R.id.wv_agreement);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links inside the agreement stay in this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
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

        webView.loadUrl(agreementUrl());
    }

    /** The agreement address, sent to the stand-in server when one is configured. */
    private String agreementUrl() {
        HttpUrl target = OkhttpUtil.rewrite(HttpUrl.parse(AGREEMENT_URL));
        return target != null ? target.toString() : AGREEMENT_URL;
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through pages opened from links inside the agreement.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
