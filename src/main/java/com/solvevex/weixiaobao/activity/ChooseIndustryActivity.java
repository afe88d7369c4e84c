/*
 * Shows a checkable list of industry tags loaded from the server and hands the chosen tag ids and
 * their names back to the caller. onCreate reads the ids already chosen from the launching
 * intent's "industry" extra. A worker thread then fetches the tags, puts a "不限" entry with id -1
 * first, and builds the adapter on the main thread. The confirm menu item takes the checked ids
 * from the adapter, looks up their names in the shared list, and finishes with RESULT_OK.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ChooseIndustryAdapter;
import com.solvevex.weixiaobao.advert.ExpandSettingActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseIndustryActivity extends AppCompatActivity {
    /**
     * Holds one id/tag_name map per tag, with the -1 entry at index 0. It is filled on the worker
     * thread and read on the main thread only after the post at the end of loading.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Starts as the ids from the intent so the adapter can pre-check them. On confirm it is
     * replaced by the adapter's current checks.
     */
    private ArrayList<String> industrys = new ArrayList<String>();
    ListView listView;
    ChooseIndustryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_choose_industry);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        listView = (ListView) findViewById(R.id.lv_choose_industry);
        // The launching intent must carry extras; the "industry" list may be absent, in which case
        // null is passed to the adapter.
        industrys = getIntent().getExtras().getStringArrayList("industry");

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在加载...");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    list = new ArrayList<HashMap<String, String>>();
                    JSONObject result = WxbHttpComponent.getInstance().getExpandTags();
                    int status = result.getInt("errcode");
                    if (status == 0) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // The sentinel id -1 stands for the "no limit" choice and is returned like
                        // any other id if checked.
                        map.put("id", "-1");
                        map.put("tag_name", "不限");
                        list.add(map);
                        JSONArray data = result.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject value = data.getJSONObject(i);
                            HashMap<String, String> values = new HashMap<String, String>();
                            values.put("id", value.getString("id"));
                            values.put("tag_name", value.getString("tag_name"));
                            list.add(values);
                        }
                        // The adapter and ListView may only be touched on the UI thread, so the
                        // results are posted to the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                dialog.hideIndicator();
                                adapter = new ChooseIndustryAdapter(list, ChooseIndustryActivity.this, industrys);
                                listView.setAdapter(adapter);
                            }
                        });
                    } else {
                        showLoadFailure(dialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadFailure(dialog);
                }
            }
        });
        thread.start();
    }

    private void showLoadFailure(final LoadingDialog dialog) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                dialog.hideIndicator();
                Toast.makeText(ChooseIndustryActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the one onOptionsItemSelected treats as confirm.
        menu.add(Menu.NONE, 10, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 10:
                // The adapter is null until loading finishes, so confirming before then does
                // nothing.
                if (adapter != null) {
                    industrys = adapter.getChecks();
                    if (industrys.size() > 0) {
                        Intent intent = new Intent(this, ExpandSettingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("industry", industrys);
                        List<String> inds = new ArrayList<String>();
                        // Names are collected in list order, not in check order. For example,
                        // checks ["5", "-1"] against list [-1, 3, 5] yield ["不限", name of 5].
                        for (int i = 0; i < list.size(); i++) {
                            HashMap<String, String> map = list.get(i);
                            if (industrys.contains(map.get("id"))) {
                                inds.add(map.get("tag_name"));
                            }
                        }
                        // The cast holds because inds was created as an ArrayList.
                        bundle.putStringArrayList("industry_name", (ArrayList<String>) inds);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // An empty selection keeps the screen open and only shows a toast.
                        Toast.makeText(this, "请选择行业", Toast.LENGTH_SHORT).show();
                    }

                }

                break;
        }
        return true;
    }

}
