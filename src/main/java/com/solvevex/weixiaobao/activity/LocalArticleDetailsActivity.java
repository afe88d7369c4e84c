/*
 * Shows a locally stored article that arrives as a Parcelable under the "article" extra. The title
 * goes into a text view. The HTML body is rewritten slightly and rendered in a WebView with
 * JavaScript, DOM storage and database enabled. Umeng analytics is told when the page resumes and
 * pauses. The WebView is destroyed after a delay once the activity is destroyed.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.utils.ToolUtil;

public class LocalArticleDetailsActivity extends BaseActivity {

    WebView webView;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invest_ads);

        ActionBar ab = getSupportActionBar();
        if (ab!=null)
            ab.setDisplayHomeAsUpEnabled(true);

        if (ab!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            ab.setElevation(0);
        }
        tvTitle = (TextView) findViewById(R.id.tv_inverst_ads);

        webView = (WebView) findViewById(R.id.wv_introduce_function);
        WebSettings webSettings = webView.getSettings();
        //支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置是否支持DOM存储
        webSettings.setDomStorageEnabled(true);
        //设置是否支持数据库
        webSettings.setDatabaseEnabled(true);

        // The extra is read without a null check; each null field below falls back to an empty
        // string.
        NewsArticle article = this.getIntent().getParcelableExtra("article");

        String title = "";
        if (article.getTitle()!=null)
            title = article.getTitle();
        tvTitle.setText(title);
        String content ="";
        if (article.getContent()!=null)
            content = article.getContent();
        String url="";
        if (article.getSourceUrl()!=null)
            url = article.getSourceUrl();
        String cdn = "";
        if (article.getCdnUrl()!=null)
            cdn = article.getCdnUrl();
        article.getShowCoverpic();

        // Renames every "data-src" to "src" so those image addresses are the ones loaded, removes
        // "tp=webp" text, and prefixes rich_media wrapper divs so the body sits inside those
        // classes.
        content = content.replace("data-src", "src").replace("tp=webp","");
        content="<div class=\"rich_media\"><div class=\"rich_media_inner\"><div class=\"rich_media_area_primary\">" +
                "<div class=\"rich_media_content\">" + content;
        ToolUtil.showAdaptiveWebview(content, webView); //适应任意屏幕大小

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes the screen.
        if (id == android.R.id.home) {
            this.finish();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call for Umeng page and session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Delay before the WebView is destroyed, taken from the platform's zoom controls timeout.
     */
    private static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //延时销毁webview
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted on the main looper, so destroy runs after super.onDestroy has returned and the
        // timeout has passed.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                webView.destroy();
                webView.setVisibility(View.GONE);
            }
        }, ZOOM_CONTROLS_TIMEOUT);
    }

}
