/*
 * Chooses a mini-program to put in the article (rich editor "更多" panel -> 小程序). It lists the
 * account's recently used mini-programs (operate_appmsg sub=common_weapp) until the user searches
 * (sub=search_weapp with the typed key). A row opens activity.WeappAddActivity (request 100), whose
 * "html" result is handed on to the editor with RESULT_OK. An empty search key is refused with a
 * toast.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.SearchWeappAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.WeappData;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchWeAppActivity extends BaseActivity {

    private EditText etKey;
    private TextView tvTip;
    private ListView lv;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_weapp);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("选择小程序");
        account = WebchatComponent.getCurrentAccountInfo();
        etKey = (EditText) findViewById(R.id.et_weapp_key);
        tvTip = (TextView) findViewById(R.id.tv_weapp_tip);
        lv = (ListView) findViewById(R.id.lv_weapp);
        lv.setAdapter(new SearchWeappAdapter(this, new ArrayList<WeappData>()));
        findViewById(R.id.tv_weapp_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = etKey.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    ToastUtils.showToast(SearchWeAppActivity.this, "请输入要搜索的小程序");
                    return;
                }
                search(key);
            }
        });
        if (account == null) {
            ToastUtils.showToast(this, "请先登录公众号");
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator();
        MPWeixinUtil.getWeappAction(account.getCookie(), account.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                show(response, dialog, "最近使用", "暂无最近使用的小程序，请搜索");
            }
        });
    }

    private void search(String key) {
        if (account == null) {
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator();
        MPWeixinUtil.search_weappAction(account.getCookie(), account.getToken(), key, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                show(response, dialog, "搜索结果", "没有找到相关小程序");
            }
        });
    }

    /** Replaces the list with the reply's items (on the main thread); none shows the empty text. */
    private void show(Response response, final LoadingDialog dialog, final String tip, final String empty) throws IOException {
        final List<WeappData> list = new ArrayList<>();
        String error = null;
        try {
            JSONObject json = new JSONObject(response.body().string());
            int ret = json.getJSONObject("base_resp").getInt("ret");
            if (ret != 0) {
                error = "加载失败 " + ret;
            } else {
                JSONArray items = json.optJSONArray("items");
                Gson gson = new Gson();
                for (int i = 0; items != null && i < items.length(); i++) {
                    list.add(gson.fromJson(items.getJSONObject(i).toString(), WeappData.class));
                }
            }
        } catch (Exception e) {
            error = "加载失败";
        }
        final String err = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialog.hideIndicator();
                if (err != null) {
                    ToastUtils.showToast(SearchWeAppActivity.this, err);
                }
                tvTip.setText(list.isEmpty() ? empty : tip);
                lv.setAdapter(new SearchWeappAdapter(SearchWeAppActivity.this, list));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null && data.hasExtra("html")) {
            Intent result = new Intent();
            result.putExtra("html", data.getStringExtra("html"));
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
