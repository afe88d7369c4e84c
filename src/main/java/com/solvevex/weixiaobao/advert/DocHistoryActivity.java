/*
 * Past ad copies (历史文案) of the advertiser, opened from the copy editor
 * (advert.SetDocArticleActivity, request code 100) to reuse one: the user's dispatch plans from the
 * backend (getAdsdocList, all states) that carry an article, one row per plan
 * (adapter.ItemHistoryDocAdapter, single choice). "确定" returns the chosen plan as the
 * Serializable extra "data" with RESULT_OK; the editor then copies its title, cover, link and body.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.ItemHistoryDocAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.DocExpandData;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DocHistoryActivity extends BaseActivity {
    private ListView listView;
    private TextView tvEmpty;
    /**
     * Holds the listed plans and the single chosen position that the 确定 action reads.
     */
    private ItemHistoryDocAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_doc_history);
        setTitle("历史文案");
        listView = (ListView) findViewById(R.id.lv_doc_history);
        tvEmpty = (TextView) findViewById(R.id.tv_doc_history_empty);
        // Starts empty; load fills it once, on the main thread, after all pages are fetched.
        adapter = new ItemHistoryDocAdapter(listView, this, new ArrayList<DocExpandData>());
        listView.setAdapter(adapter);
        load();
    }

    /**
     * Fetches on a plain worker thread and hands one finished list to the UI, so the adapter is
     * touched only on the main thread and only once per load.
     */
    private void load() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DocExpandData> docs = new ArrayList<DocExpandData>();
                String error = null;
                try {
                    Gson gson = new Gson();
                    // Every page of the user's plans; only those with an article are offered.
                    for (int page = 1; page <= 50; page++) {
                        JSONObject json = WxbHttpComponent.getInstance().getAdsdocList(page, "", "", "");
                        // A missing errcode counts as -1, a failure; the shown text prefers
                        // "message", then "msg", then the default.
                        if (json.optInt("errcode", -1) != 0) {
                            error = json.optString("message", json.optString("msg", "获取失败"));
                            break;
                        }
                        JSONArray array = json.optJSONArray("data");
                        if (array == null || array.length() == 0) {
                            break;
                        }
                        for (int i = 0; i < array.length(); i++) {
                            DocExpandData doc = gson.fromJson(array.getJSONObject(i).toString(), DocExpandData.class);
                            // A plan counts as carrying an article when its title is non-null and
                            // non-empty; the rest are dropped.
                            if (doc.getTitle() != null && doc.getTitle().length() > 0) {
                                docs.add(doc);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or network exception also ends paging: a failure on page 3 keeps
                    // the rows of pages 1 and 2 and sets the generic error.
                    error = "获取失败";
                }
                final String finalError = error;
                // Back on the main looper the error, if any, is shown as a toast, yet the rows
                // fetched before it are still listed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hideIndicator();
                        if (finalError != null) {
                            ToastUtils.showToast(DocHistoryActivity.this, finalError);
                        }
                        adapter.addAllData(docs);
                        // The empty text shows only when no plan with a title came back, whether
                        // or not there was an error.
                        tvEmpty.setVisibility(docs.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 10, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 10) {
            // Any position outside 0..count-1, such as no choice at all, is refused with a toast
            // and the screen stays open.
            int pos = adapter.getSelectPos();
            if (pos < 0 || pos >= adapter.getCount()) {
                ToastUtils.showToast(this, "请选择文案");
            } else {
                Intent intent = new Intent();
                // Puts the chosen DocExpandData itself into "data"; RESULT_OK is set only on this
                // path, so backing out leaves the default cancelled result.
                intent.putExtra("data", adapter.getItem(pos));
                setResult(RESULT_OK, intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
