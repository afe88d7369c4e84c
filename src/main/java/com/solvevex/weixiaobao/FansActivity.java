/*
 * The fans of one tag, opened from the fan-tag screen (FansManageActivity) and from the data
 * dashboard's "today's users" cells. Extras: group_id (tag id; "-2" = all fans, "1" = the
 * blacklist, "2" = starred) and group_name (the title); new_friend = 1 keeps only the fans who
 * followed since yesterday. Fans come 20 at a time from the MP user_tag get_user_list call, as in
 * FansFragment, paged by the last fan's openid / create time; pull down reloads, pull up loads
 * more. Rows are FansAdapter's (tag, blacklist; in the blacklist its "移出黑名单" mode); a tap
 * opens FansInfoActivity. When a tag or remark was changed elsewhere (FansFragment.FANS_STATE)
 * the list is reloaded on return.
 */
package com.solvevex.weixiaobao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.FansAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.fragment.FansFragment;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansActivity extends BaseActivity {

    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView lvFans;
    private TextView tvEmpty;
    private FansAdapter fansAdapter;
    private String groupId;
    /** Only fans who followed at or after this time (seconds), or 0 for all. */
    private long followedSince;
    private String beginOpenid = "-1";
    private String beginCreateTime = "-1";
    /** Set when the last page was short or older than followedSince: nothing more to load. */
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_fans_list);
        groupId = getIntent().getStringExtra("group_id");
        if (groupId == null) {
            groupId = "-2";
        }
        String groupName = getIntent().getStringExtra("group_name");
        if (getIntent().getIntExtra("new_friend", 0) == 1) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.add(Calendar.DATE, -1);
            followedSince = cal.getTimeInMillis() / 1000;
            groupName = "新增用户";
        }
        setTitle(groupName != null ? groupName : "全部用户");

        tvEmpty = (TextView) findViewById(R.id.tv_fans_empty);
        lvFans = (PullToRefreshListView) findViewById(R.id.plv_fans_list);
        fansAdapter = new FansAdapter(new JSONArray(), new JSONArray(), this, "1".equals(groupId) ? 1 : 0);
        lvFans.setAdapter(fansAdapter);
        lvFans.setMode(PullToRefreshBase.Mode.BOTH);
        lvFans.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (noMore) {
                    lvFans.post(new Runnable() {
                        @Override
                        public void run() {
                            lvFans.onRefreshComplete();
                        }
                    });
                } else {
                    loadFans(false);
                }
            }
        });
        lvFans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FansAdapter.ViewHolder holder = (FansAdapter.ViewHolder) view.getTag();
                if (holder != null && holder.hmData != null) {
                    Intent it = new Intent(FansActivity.this, FansInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", holder.hmData.get("id"));
                    bundle.putString("nick_name", holder.hmData.get("nick_name"));
                    it.putExtras(bundle);
                    it.putExtra("send", 1);
                    startActivity(it);
                }
            }
        });
        FansFragment.FANS_STATE = 0;
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (FansFragment.FANS_STATE == 1) {
            FansFragment.FANS_STATE = 0;
            reload();
        }
    }

    private void reload() {
        beginOpenid = "-1";
        beginCreateTime = "-1";
        noMore = false;
        loadFans(true);
    }

    private void loadFans(final boolean firstPage) {
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account == null) {
            finish();
            return;
        }
        MPWeixinRequestConfig.Config getFans = MPWeixinRequestConfig.getInstance().getFans;
        WechatRequest wechatRequest = new WechatRequest(getFans.url, account);
        wechatRequest.setQuery("groupid", groupId);
        wechatRequest.setQuery("begin_openid", beginOpenid);
        wechatRequest.setQuery("begin_create_time", beginCreateTime);
        wechatRequest.setQuery("limit", String.valueOf(PAGE_SIZE));
        wechatRequest.setQuery("offset", "0");
        wechatRequest.setQuery("backfoward", "1");
        wechatRequest.setQuery("ajax", "1");
        wechatRequest.setQuery("random", String.valueOf(Math.random()));
        WechatRequestComponent.call(this, wechatRequest, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                JSONArray groups = null;
                final JSONArray fans = new JSONArray();
                boolean last = true;
                try {
                    JSONObject body = new JSONObject(reponseStr);
                    if (body.has("group_info")) {
                        groups = new JSONObject(body.getString("group_info")).getJSONArray("group_info_list");
                    }
                    if (body.has("user_list")) {
                        Object userList = body.get("user_list");
                        JSONObject users = userList instanceof JSONObject ? (JSONObject) userList
                                : new JSONObject(userList.toString());
                        JSONArray list = users.getJSONArray("user_info_list");
                        last = list.length() < PAGE_SIZE;
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject user = list.getJSONObject(i);
                            beginOpenid = user.getString("user_openid");
                            beginCreateTime = user.getString("user_create_time");
                            if (user.optLong("user_create_time") >= followedSince) {
                                fans.put(user);
                            } else {
                                // the list is newest first: the rest followed earlier still
                                last = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            lvFans.onRefreshComplete();
                        }
                    });
                    return;
                }
                final JSONArray finalGroups = groups;
                final boolean finalLast = last;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        lvFans.onRefreshComplete();
                        if (finalGroups != null) {
                            fansAdapter.resetGroups(finalGroups);
                        }
                        if (firstPage) {
                            fansAdapter.clear();
                        }
                        fansAdapter.add(fans);
                        noMore = finalLast;
                        tvEmpty.setVisibility(fansAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
