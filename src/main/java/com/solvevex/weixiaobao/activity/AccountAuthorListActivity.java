/*
 * Authorization management (side menu rl_swap_authorize, after the 微小宝 login): lists the
 * official accounts authorized to the 微小宝 platform, as the backend returns them from
 * getMpWechatList (data[{id, name, wx_alias, wx_origin_id, avatar, reauth, biz}]), in
 * AccountAuthorAdapter; a row whose authorization must be renewed (reauth 1) shows the renew
 * button, which the adapter leads to the authorization QR. The button below authorizes the
 * current account (ToolUtil.toAccountAuthorQrcode), or any account through AuthorQrcodeActivity
 * when no account is logged in here. The list is fetched again on every onResume, so an
 * authorization made meanwhile shows up on return.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.AuthorQrcodeActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.AccountAuthorAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the official accounts authorized to the backend and starts authorization for the current
 * account; every return to the screen reloads the list.
 */
public class AccountAuthorListActivity extends BaseActivity {

    private ListView lvAuthor;
    private TextView tvEmpty;
    private LoadingDialog dialog;
    /** Original ids of the accounts in the list, with their reauth flag. */
    private final HashMap<String, String> authorized = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_account_author_list);
        setTitle(R.string.tab_author_title);
        lvAuthor = (ListView) findViewById(R.id.lv_author_list);
        tvEmpty = (TextView) findViewById(R.id.tv_author_empty);
        dialog = new LoadingDialog(this);
        findViewById(R.id.tv_author_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorizeCurrent();
            }
        });
    }

    /**
     * The list is fetched again on each resume, so an authorization finished on the QR screen
     * shows up when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAuthorList();
    }

    /**
     * Three cases: no current account opens the general QR screen. A reauth flag of "0" only shows
     * a toast. A flag of "1", or an account missing from the list, opens the QR for that account.
     */
    private void authorizeCurrent() {
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account == null) {
            startActivity(new Intent(this, AuthorQrcodeActivity.class));
        } else if ("0".equals(authorized.get(account.getOriginalUsername()))) {
            ToastUtils.showToast(this, "当前公众号「" + account.getNickName() + "」已授权");
        } else {
            ToolUtil.toAccountAuthorQrcode(this, account);
        }
    }

    private void loadAuthorList() {
        dialog.showIndicator("正在加载...");
        WxbHttpComponent.getInstance().getMpWechatList(new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                // The code starts at -1, so a body that fails to parse before errcode is read
                // takes the failure branch on the main thread.
                int ret = -1;
                String msg = "";
                final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    ret = jsonObject.optInt("errcode", -1);
                    msg = jsonObject.optString("msg", "");
                    JSONArray data = jsonObject.optJSONArray("data");
                    // Rows are collected only when errcode is 0; a missing "data" array gives an
                    // empty list.
                    for (int i = 0; ret == 0 && data != null && i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", item.optString("id"));
                        map.put("name", item.optString("name"));
                        map.put("wx_alias", item.optString("wx_alias"));
                        map.put("wx_origin_id", item.optString("wx_origin_id"));
                        map.put("avatar", item.optString("avatar"));
                        // A missing reauth counts as 0 and is stored as the text "0" or "1", which
                        // authorizeCurrent compares against.
                        map.put("reauth", String.valueOf(item.optInt("reauth", 0)));
                        rows.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final int code = ret;
                final String message = msg;
                // The list and the toasts touch views, so the result is handed to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is hidden before the finishing check, so it is dismissed
                        // even when the screen is closing.
                        dialog.hideIndicator();
                        if (isFinishing()) {
                            return;
                        }
                        // A nonzero code shows the backend's message, if there is one, and passes
                        // the code to ToolUtil.reLoginWxbAccount. The old list and map are kept.
                        if (code != 0) {
                            if (message.length() > 0) {
                                ToastUtils.showToast(AccountAuthorListActivity.this, message);
                            }
                            ToolUtil.reLoginWxbAccount(AccountAuthorListActivity.this, code);
                            return;
                        }
                        // The map is rebuilt from this reply only. If two rows share an original
                        // id, the later row's flag wins.
                        authorized.clear();
                        for (HashMap<String, String> row : rows) {
                            authorized.put(row.get("wx_origin_id"), row.get("reauth"));
                        }
                        lvAuthor.setAdapter(new AccountAuthorAdapter(rows, AccountAuthorListActivity.this));
                        // An empty reply clears the list through a new adapter and shows the empty
                        // hint.
                        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
