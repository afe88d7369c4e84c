/*
 * Lists the accounts stored in the local database, highest account_id first, and lets the user
 * pick some to pass on to AdsSettingPriceActivity. Each onResume reloads the accounts and builds a
 * LocalWeixinAdapter over them and the shared useList. A background thread then sends their
 * original usernames to WxbHttpComponent.checkAddedId and posts the parsed per-account status back
 * to the main thread, where useList is refilled and the adapter notified. The confirm menu item
 * reads the positions checked in the adapter and sends the chosen accounts' fields as parallel
 * string lists.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.LocalWeixinAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地公众号添加
 * com.solvevex.weixiaobao.func
 */
public class LocalWeixinAccountActivity extends BaseActivity {
    private ListView lv;
    private LinearLayout llTip;
    private ImageView ivTip;
    /**
     * Null until the first onResume; addWeixinAccount indexes it with the same positions the
     * adapter uses.
     */
    private List<Account> accounts = null;
    private LocalWeixinAdapter adapter;
    /**
     * Shared with the adapter by reference and refilled only on the main thread, one status map
     * per account answered.
     */
    private ArrayList<Map<String, String>> useList = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //显示返回按钮
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        // Removes the action bar shadow on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bar != null) {
            bar.setElevation(0);
        }
        setContentView(R.layout.activity_local_weixin_ads);


        initView();
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.lv_weixin_ads);
        llTip = (LinearLayout) findViewById(R.id.ll_local_ads_top);
        // The top tip layout is shown and its image hidden.
        llTip.setVisibility(View.VISIBLE);
        ivTip = (ImageView) findViewById(R.id.iv_tell_care);
        ivTip.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Reloaded on every resume so the list reflects the current table; the new adapter
            // shows whatever useList held until the fresh statuses arrive.
            accounts = DBHelper
                    .getHelper(MyApplication.getMyContext())
                    .getAccountDao().queryBuilder().orderBy("account_id", false).query();
            adapter = new LocalWeixinAdapter(accounts, this, useList);
            lv.setAdapter(adapter);
            // Called on every resume. useList is cleared before each new set of status maps is
            // added to it.
            getAddedAccount(accounts);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void getAddedAccount(final List<Account> data) {
        // Usernames are copied on the main thread before the thread starts, in the same order as
        // data, so getData can pair each response entry with its account.
        final List<String> list = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i).getOriginalUsername());
        }
        new Thread(new Runnable() {
            public void run() {
                final ArrayList<Map<String, String>> result = getData(list);
                // useList and the adapter belong to the UI, so the result is applied through a
                // handler on the main looper rather than from this worker thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        useList.clear();
                        useList.addAll(result);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    private ArrayList<Map<String, String>> getData(List<String> list) {
        ArrayList<Map<String, String>> uses = new ArrayList<Map<String, String>>();
        try {
            // The cast holds because getAddedAccount passes the ArrayList it built.
            JSONObject joBody = WxbHttpComponent.getInstance().checkAddedId((ArrayList<String>) list);
            String errcode = joBody.getString("errcode");
            // Any errcode other than "0" yields an empty list; an IO or JSON error returns the
            // maps built before it, so the list can be shorter than the accounts.
            if ("0".equals(errcode)) {
                JSONObject data = joBody.getJSONObject("data");
                JSONObject desc = joBody.getJSONObject("desc");
                for (int i = 0; i < list.size(); i++) {
                    // Each map keys the account's status tag by its own username: for 'gh_a' with
                    // data {'gh_a':'2'} and desc {'gh_a':['x','y']} it holds gh_a→2, desc→x,
                    // tips→y; any other tag gets an empty desc and no tips.
                    Map<String, String> map = new HashMap<String, String>();
                    String id = list.get(i);
                    String tag = data.getString(list.get(i));
                    map.put(id, tag);
                    if ("2".equals(tag)) {
                        JSONArray array = desc.getJSONArray(list.get(i));
                        String des = array.getString(0);
                        map.put("desc", des);
                        String tips = array.getString(1);
                        map.put("tips", tips);
                    } else {
                        map.put("desc", "");
                    }
                    uses.add(map);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uses;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 10, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home only finishes; every other item, here just the "确定" item with id 10, runs
        // addWeixinAccount and then goes to the superclass.
        if (item.getItemId() == android.R.id.home) {

            finish();

            return true;
        } else {
            addWeixinAccount();
        }

        return super.onOptionsItemSelected(item);
    }

    private void addWeixinAccount() {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> originIds = new ArrayList<String>();
        ArrayList<String> fans = new ArrayList<String>();
        ArrayList<String> weixinVertifys = new ArrayList<String>();
        ArrayList<String> desc = new ArrayList<String>();
        ArrayList<String> biz = new ArrayList<String>();
        // checkList holds positions as strings, so position i is matched as "i"; each chosen
        // account adds one entry to every list, keeping the lists aligned by index.
        for (int i = 0; i < accounts.size(); i++) {

            if (adapter.checkList.contains(i + "")) {
                Account account = accounts.get(i);
                names.add(account.getNickName());
                ids.add(account.getUserName());
                originIds.add(account.getOriginalUsername());
                fans.add(account.getFansNum());
                weixinVertifys.add(account.getIsWxVerify() + "");
                // The fake id is passed through ToolUtil.encryptBASE64 and sent under "biz".
                String bizs = ToolUtil.encryptBASE64(account.getFakeId());
                biz.add(bizs);
                desc.add(account.getIntroSignature());

            }

        }
        // With nothing checked a toast is shown instead of opening the next screen.
        if (adapter.checkList.size() > 0) {
            Intent intent = new Intent(LocalWeixinAccountActivity.this, AdsSettingPriceActivity.class);
            intent.putStringArrayListExtra("names", names);
            intent.putStringArrayListExtra("ids", ids);
            intent.putStringArrayListExtra("originIds", originIds);
            intent.putStringArrayListExtra("fans", fans);
            intent.putStringArrayListExtra("weixinVertifys", weixinVertifys);
            intent.putStringArrayListExtra("desc", desc);
            intent.putStringArrayListExtra("biz", biz);
            startActivity(intent);
        } else {
            Toast.makeText(LocalWeixinAccountActivity.this, "请选择要添加的公众号", Toast.LENGTH_SHORT).show();
        }

    }

}
