/*
 * Lists the user's stored accounts with a per-account tag from the server, in one of two modes
 * chosen by the "type" extra. Each onResume reloads accounts that have a fakeId from the local
 * database. getAddedAccount then asks the server for a tag per original username on a worker
 * thread. getData's main-thread post may narrow accounts by the returned fan limit before the
 * adapter is built from accounts and useList. The confirm menu item sends the checked rows'
 * details as parallel lists and finishes with RESULT_OK when errcode is 0.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.AddMediaFansAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFansAccountActivity extends BaseActivity {

    private AddMediaFansAdapter adapter;
    ListView lv;
    LinearLayout llNo;
    TextView tip;
    TextView tvLimit;
    TextView tvLogin;
    private List<Account> accounts = new ArrayList<Account>();
    /**
     * Holds one single-entry map per account, from original username to the server's tag, in the
     * order accounts had at query time. It is handed to the adapter together with accounts.
     */
    private ArrayList<Map<String, String>> useList = new ArrayList<>();
    /**
     * Any type other than EXPAND_TYPE takes the media branch of the request, submit and analytics
     * checks.
     */
    int type = 0;//默认扩号
    private int EXPAND_TYPE = 0;
    private int MEDIA_TYPE = 1;
    /**
     * Fan threshold taken from the server's "fanslimit". It stays 0 when that key is absent and is
     * shown in the empty-state text.
     */
    int limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_weixin_ads);
        lv = (ListView) findViewById(R.id.lv_weixin_ads);
        type = getIntent().getIntExtra("type", 0);
        llNo = (LinearLayout) findViewById(R.id.ll_data_nocontent);
        tip = (TextView) findViewById(R.id.tv_media_tip);
        tvLimit = (TextView) findViewById(R.id.tv_fans_limit);
        tvLogin = (TextView) findViewById(R.id.btn_attention);
        if (type == MEDIA_TYPE) {
            tip.setVisibility(View.VISIBLE);
            setTitle("添加带粉账号");
        }
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFansAccountActivity.this, AccountActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // orderBy with false sorts by account_id descending, so the highest ids come first.
            List<Account> listAccount = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder().orderBy("account_id", false).query();
            accounts = new ArrayList<>();
            for (int i = 0; i < listAccount.size(); i++) {
                // Accounts without a fakeId are skipped. addExpandAccount later encodes the fakeId
                // of every listed account.
                if (listAccount.get(i).getFakeId() != null) {
                    accounts.add(listAccount.get(i));
                }
            }
            // Runs on every resume, so returning from the login screen opened by tvLogin refreshes
            // the list.
            getAddedAccount(accounts);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (type == EXPAND_TYPE) {
            MobclickAgent.onPageStart("AddIncreasingAccountNumberPage");
        } else {
            MobclickAgent.onPageStart("AddCarryUserAccountNumberPage");
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == EXPAND_TYPE) {
            MobclickAgent.onPageEnd("AddIncreasingAccountNumberPage");
        } else {
            MobclickAgent.onPageEnd("AddCarryUserAccountNumberPage");
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Shows a loading dialog and queries the server with every account's original username on a
     * worker thread. On the main thread it then either binds the adapter or shows the empty view
     * with the fan limit text.
     */
    private void getAddedAccount(List<Account> data) {
        final List<String> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i).getOriginalUsername());
        }
        final LoadingDialog dialog=new LoadingDialog(this);
        dialog.showIndicator("正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getData queues its own main-thread post before returning, ahead of the one
                // below. Any fanslimit filtering of accounts is therefore done before the empty
                // check runs and the adapter is built.
                useList = getData(list,dialog);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hideIndicator();
                        // Example: with fanslimit 1000 and no account above 1000 fans, the filter
                        // leaves accounts empty. This branch then asks the user to log in an
                        // account with more than 1000 fans.
                        if (accounts.size() > 0) {
                            adapter = new AddMediaFansAdapter(accounts, AddFansAccountActivity.this, useList);
                            lv.setAdapter(adapter);
                        } else {
                            lv.setVisibility(View.GONE);
                            tip.setVisibility(View.GONE);
                            tvLimit.setText("请先登录粉丝数量大于" + limit + "的公众号");
                            llNo.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Calls the expand or media check with the username list and turns "data" into one map per
     * name. A name missing from "data" gets no map, and the rest are still built. It returns an
     * empty list when errcode is not "0", when data is empty, or on an IO or JSON error, which
     * also says 加载失败.
     */
    private ArrayList<Map<String, String>> getData(List<String> list, LoadingDialog dialog) {
        ArrayList<Map<String, String>> uses = new ArrayList<>();
        JSONObject jo;
        try {
            if (type == EXPAND_TYPE) {
                // The cast holds because getAddedAccount always passes an ArrayList.
                jo = WxbHttpComponent.getInstance().checkExpandAccount((ArrayList<String>) list);
            } else {
                jo = WxbHttpComponent.getInstance().checkMediaAccount((ArrayList<String>) list);
            }
            final String errcode = jo.getString("errcode");
            if ("0".equals(errcode)) {
                final JSONObject data = jo.getJSONObject("data");
                if (data.length() > 0) {
                    Map<String, String> map;
                    for (int i = 0; i < list.size(); i++) {
                        map = new HashMap<>();
                        String id = list.get(i);
                        // Each tag is looked up by the account's original username; a name that
                        // "data" lacks is skipped, and the adapter shows its row as addable.
                        if (!data.has(id)) {
                            continue;
                        }
                        String tag = data.getString(list.get(i));
                        map.put(id, tag);
                        uses.add(map);
                    }
                    final JSONObject object = jo;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (object.has("fanslimit")) {
                                try {
                                    limit = object.getInt("fanslimit");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                tip.setText(Html.fromHtml("为您找到以下符合条件<font color=#46c68b>(粉丝数大于" + limit + "的账号)</font>的账号"));
                                List<Account> limitAccount=new ArrayList<>();
                                for (int i=0;i<accounts.size();i++) {
                                    Account account=accounts.get(i);
                                    // Example: with limit 1000, "1500" is kept while "800" and
                                    // null are dropped. fansNum must parse as an integer, or
                                    // Integer.parseInt throws here.
                                    if (account.getFansNum() != null && Integer.parseInt(account.getFansNum()) > limit){
                                        limitAccount.add(account);
                                    }
                                }
                                // From here on, positions in the adapter's checkList refer to this
                                // filtered list.
                                accounts = limitAccount;
                                tip.setVisibility(View.VISIBLE);
                            }
                            lv.setVisibility(View.VISIBLE);
                            llNo.setVisibility(View.GONE);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            lv.setVisibility(View.GONE);
                            tip.setVisibility(View.GONE);
                            llNo.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the dialog early and shows the raw errcode as a toast. The later
                        // post in getAddedAccount still runs and either binds the list or shows
                        // the empty view.
                        dialog.hideIndicator();
                        Toast.makeText(AddFansAccountActivity.this,errcode,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AddFansAccountActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return uses;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the confirm action that onOptionsItemSelected routes to addExpandAccount.
        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, "确定");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 1:
                addExpandAccount();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Collects the checked accounts into parallel lists, with each account at the same index in
     * every list. It then sends them with the expand or media call on a worker thread.
     */
    private void addExpandAccount() {
        if (adapter != null && adapter.checkList.size() > 0) {
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> originIds = new ArrayList<>();
            ArrayList<String> headUrls = new ArrayList<>();
            ArrayList<String> desc = new ArrayList<>();
            ArrayList<String> fans = new ArrayList<>();
            ArrayList<String> biz = new ArrayList<>();
            ArrayList<String> weixinVertifys = new ArrayList<>();
            for (int i = 0; i < accounts.size(); i++) {
                // checkList holds row positions as strings, so row 2 is matched as "2". Those
                // positions index accounts, the same list the adapter shows.
                if (adapter.checkList.contains("" + i)) {
                    Account account = accounts.get(i);
                    names.add(account.getNickName());
                    ids.add(account.getUserName());
                    fans.add(account.getFansNum());
                    weixinVertifys.add(account.getIsWxVerify() + "");
                    originIds.add(account.getOriginalUsername());
                    // The fakeId is passed through ToolUtil.encryptBASE64 and sent as the biz
                    // value.
                    String bizs = ToolUtil.encryptBASE64(account.getFakeId());
                    biz.add(bizs);
                    // The head image address is a QR code address built from the account's user
                    // name.
                    headUrls.add("http://open.weixin.qq.com/qr/code/?username=" + account.getUserName());
                    desc.add(account.getIntroSignature());
                }
            }
            final LoadingDialog dialog=new LoadingDialog(this);
            dialog.showIndicator("正在添加...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject;
                        if (type == EXPAND_TYPE) {
                            jsonObject = WxbHttpComponent.getInstance().addExpandAccount(names, ids, originIds, desc, headUrls);
                        } else {
                            jsonObject = WxbHttpComponent.getInstance().addMediaAccount(names, ids, originIds, fans, weixinVertifys, null, headUrls, biz, desc);
                        }
                        String message = "";
                        if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }
                        // errcode 0 means success. Any other value shows "add failed" followed by
                        // the server's message, or by nothing when there is no message.
                        int ret = jsonObject.getInt("errcode");
                        if (ret == 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                }
                            });
                            // The caller gets RESULT_OK only on success. A failure keeps the
                            // screen open so the selection can be sent again.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            final String finalMessage = message;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                    Toast.makeText(AddFansAccountActivity.this, "添加失败 " + finalMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                Toast.makeText(AddFansAccountActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();

        } else {
            // Nothing is sent while the adapter is not built yet or no row is checked.
            Toast.makeText(this, "请选择要添加的账号", Toast.LENGTH_SHORT).show();
        }
    }
}
