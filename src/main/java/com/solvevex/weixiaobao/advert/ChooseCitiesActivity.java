/*
 * Lets the user pick cities from a JSON list and broadcasts the choice. onCreate reads three
 * extras from the launching intent: the city JSON, the ids already chosen and a tid. It hands them
 * to a ChooseCityAdapter on the list, and taps on the select-all row are forwarded to that
 * adapter. Pressing menu item 10 collects the adapter's checked ids and sends them as the "city"
 * string list in a CHOOSE_EXPAND_CITY broadcast. The caller must listen for that broadcast action,
 * because no activity result is set.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.ChooseCityAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseCitiesActivity extends BaseActivity {
    /**
     * 已选id
     */
    private ArrayList<String> cityIds = new ArrayList<String>();
    ChooseCityAdapter adapter;
    ListView listView;
    LinearLayout llCheck;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_choose_industry);
        llCheck = (LinearLayout) findViewById(R.id.ll_mode_choose);
        listView = (ListView) findViewById(R.id.lv_choose_industry);
        llCheck.setVisibility(View.VISIBLE);
        Bundle extras = getIntent().getExtras();
        String json = extras.getString("citys");
        cityIds = extras.getStringArrayList("city");
        String fid = extras.getString("tid");
        // If the JSON does not parse, the error is only printed and adapter stays null; the menu
        // handler checks for that before reading the selection.
        try {
            adapter = new ChooseCityAdapter(new JSONArray(json), this, cityIds, fid);
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        llCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.setCheckAll();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 10, Menu.NONE, "确定").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 10:
                if (adapter != null) {
                    cityIds = adapter.getCheck();
                    // An empty selection keeps the screen open and shows a toast asking for a
                    // city, instead of broadcasting an empty list.
                    if (cityIds.size() > 0) {
                        Intent intent = new Intent("CHOOSE_EXPAND_CITY");
                        Bundle bundle =new Bundle();
                        bundle.putStringArrayList("city",cityIds);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        finish();
                    } else {

                        Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case android.R.id.home:
                finish();

                break;

        }
        return true;
    }
}
