/*
 * Lets the user browse provinces read from the bundled JSON asset while keeping a list of chosen
 * area ids, which arrives in the starting intent under "city" and is handed back under the same
 * key on leaving. The ids are shown as one summary line built by ToolUtil.showCityById, or "不限"
 * when nothing is chosen. The shared areaIds field can be replaced from three places: the
 * ChoosedCitiesActivity result (request 10), a "CHOOSE_EXPAND_CITY" broadcast, or not at all. Each
 * replacement re-renders the summary and pushes the list into the adapter. Back and the up arrow
 * both end the screen through returnResult.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevex.weixiaobao.ChoosedCitiesActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ChooseProviceAdapter;
import com.solvevex.weixiaobao.advert.ExpandSettingActivity;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChooseProvinceActivity extends AppCompatActivity {
    ListView listView;
    ChooseProviceAdapter adapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives while this
     * activity exists.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private LinearLayout llHas;
    /**
     * The current selection. It is replaced as a whole, never merged, by the child screen's result
     * and by broadcasts.
     */
    private ArrayList<String> areaIds;
    private List<String> provices;
    TextView tvHas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_choose_city);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }

        tvHas = (TextView) findViewById(R.id.tv_accoutn_industry);
        listView = (ListView) findViewById(R.id.lv_choose_industry);
        llHas = (LinearLayout) findViewById(R.id.ll_choosed_area);
        setTitle("地区选择");
        // The starting intent must carry extras with a "city" list. Without extras getExtras()
        // returns null and this line throws.
        areaIds = getIntent().getExtras().getStringArrayList("city");
        showView();

        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHOOSE_EXPAND_CITY");
        registerReceiver(mBroadcastReceiver, intentFilter);

        llHas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty selection the tap does nothing.
                if (areaIds.size() > 0) {
                    Intent intent = new Intent(ChooseProvinceActivity.this, ChoosedCitiesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("city", areaIds);
                    intent.putExtras(bundle);
                    // Request code 10 is the one onActivityResult checks.
                    startActivityForResult(intent, 10);
                }
            }
        });
    }

    private void showView() {
        StringBuilder sb = ToolUtil.showCityById(this, areaIds);
        // A non-empty builder loses its last character before display. For example, a builder of
        // length 6 shows its first 5 characters. An empty builder shows "不限".
        tvHas.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
        AssetManager assets = getAssets();
        InputStream is = null;
        try {
            is = assets.open("provice_city.json");
            // The asset is read line by line and joined without newlines, which JSON parsing
            // tolerates. The whole text must form a single JSON array.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer stringBuffer = new StringBuffer();
            String str;
            while ((str = br.readLine()) != null) {
                stringBuffer.append(str);
            }
            JSONArray array = new JSONArray(stringBuffer.toString());
            adapter = new ChooseProviceAdapter(array, this, areaIds);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream on both the success and the failure
            // path.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added. Returning true only lets the framework show the (empty) menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow returns the selection exactly as back does.
                returnResult();
                break;
            default:
                break;
        }
        return true;
    }

    private void returnResult() {
        Intent intent = new Intent(ChooseProvinceActivity.this, ExpandSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("city", areaIds);
        intent.putExtras(bundle);
        // The caller receives the selection through setResult under "city". The component set on
        // the intent plays no part in delivery.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back event is intercepted. Repeated events from a held key fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnResult();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // The list returned by ChoosedCitiesActivity replaces the current selection.
            areaIds = data.getExtras().getStringArrayList("city");
            StringBuilder sb = ToolUtil.showCityById(this, areaIds);
            tvHas.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
            adapter.setCityData(areaIds);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Handles "CHOOSE_EXPAND_CITY" broadcasts by adopting the list in their extras and refreshing
     * the summary and adapter, the same steps onActivityResult takes.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CHOOSE_EXPAND_CITY".equals(intent.getAction())) {
                areaIds = intent.getExtras().getStringArrayList("city");
                StringBuilder sb = ToolUtil.showCityById(ChooseProvinceActivity.this, areaIds);
                tvHas.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
                adapter.setCityData(areaIds);
            }
        }
    }
}
