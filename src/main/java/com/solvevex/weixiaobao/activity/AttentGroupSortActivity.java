/*
 * Reorders the follow groups (the default group "未分组" is not among them), opened by
 * AttentionManageActivity for result with the groups in a Bundle ("list": maps of name, id and
 * num). A row's arrow moves the group up one place; "完成" sends the new order to the backend
 * (/follow/sortGroup, ids joined by ",") and returns RESULT_OK, so the caller reloads its groups.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The order of groups in the list is the order sent to the backend, so a row's arrow and the "完成"
 * item work on the same list.
 */
public class AttentGroupSortActivity extends BaseActivity {

    /**
     * This id differs from android.R.id.home, so the back arrow still reaches BaseActivity and
     * finishes the screen without saving.
     */
    private static final int MENU_DONE = 1;
    /**
     * The adapter and the "完成" handler share this list, and rows are swapped in place.
     */
    private final List<HashMap<String, String>> groups = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attent_group_sort);
        setTitle("分组排序");
        Bundle extras = getIntent().getExtras();
        // With no extras or no "list", the screen shows no rows, and "完成" then sends an empty
        // "ids" string.
        ArrayList<?> given = extras == null ? null : extras.getParcelableArrayList("list");
        if (given != null) {
            for (Object o : given) {
                // Each element is cast to a map of strings without a check.
                @SuppressWarnings("unchecked") HashMap<String, String> map = (HashMap<String, String>) o;
                groups.add(map);
            }
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return groups.size();
            }

            @Override
            public Object getItem(int position) {
                return groups.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is the row's position, so it changes whenever rows move.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The click listener is set again on every call, so a recycled row never keeps the
                // position it had before.
                View view = convertView != null ? convertView
                        : View.inflate(AttentGroupSortActivity.this, R.layout.item_attent_group_sort, null);
                HashMap<String, String> group = groups.get(position);
                ((TextView) view.findViewById(R.id.tv_sort_group_name)).setText(group.get("name"));
                String num = group.get("num");
                ((TextView) view.findViewById(R.id.tv_sort_group_num)).setText(num == null ? "" : "（" + num + "）");
                View up = view.findViewById(R.id.iv_sort_group_up);
                // The first row cannot move up, so position - 1 is never negative. INVISIBLE keeps
                // the space the arrow takes, which keeps rows aligned.
                up.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: rows A, B, C; tapping the arrow on C (position 2) swaps indices
                        // 2 and 1, giving A, C, B.
                        Collections.swap(groups, position, position - 1);
                        // Redrawing calls getView again, which gives every arrow its new position.
                        notifyDataSetChanged();
                    }
                });
                return view;
            }
        };
        ((ListView) findViewById(R.id.lv_group_sort)).setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_DONE, 0, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, the back arrow among them, are handled by BaseActivity.
        if (item.getItemId() != MENU_DONE) {
            return super.onOptionsItemSelected(item);
        }
        StringBuilder ids = new StringBuilder();
        for (HashMap<String, String> g : groups) {
            // The separator goes only between ids: ids 5, 3 and 8 become "5,3,8".
            ids.append(ids.length() > 0 ? "," : "").append(g.get("id"));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("ids", ids.toString());
        WxbHttpComponent.getInstance().getActionCareWeb("/follow/sortGroup", params, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                JSONObject reply;
                try {
                    // A body that cannot be read or parsed becomes an empty object. Its errcode
                    // then falls back to -1, and the user sees "排序失败".
                    reply = new JSONObject(response.body().string());
                } catch (Exception e) {
                    reply = new JSONObject();
                }
                final JSONObject r = reply;
                // The outcome touches the activity, so it is moved to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only errcode 0 counts as saved; on any other value the screen stays open
                        // with the server's msg.
                        if (r.optInt("errcode", -1) == 0) {
                            // RESULT_OK tells the caller to reload its groups.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showToast(AttentGroupSortActivity.this, r.optString("msg", "排序失败"));
                        }
                    }
                });
            }
        }, null);
        return true;
    }
}
