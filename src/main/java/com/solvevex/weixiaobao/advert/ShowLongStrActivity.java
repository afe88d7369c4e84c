/*
 * Shows a text too long for its row in full: the text of a mass send (SendHistoryAdapter,
 * HistoryManageAdapter) or the whole region / industry list of an ad order (OrderDetailsActivity).
 * Extras: "content" the text, "title" the bar's title ("详情" when absent). The text can be
 * selected and copied.
 */
package com.solvevex.weixiaobao.advert;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;

public class ShowLongStrActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_long_str);
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? "详情" : title);
        String content = getIntent().getStringExtra("content");
        ((TextView) findViewById(R.id.tv_long_str)).setText(content == null ? "" : content);
    }
}
