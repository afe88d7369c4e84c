/*
 * Lists the fans of the current account in a pull-to-refresh list, using cursor paging. The openid
 * and create time of the last user in each page become the start of the next request. Pull-down
 * and an account-swap broadcast reset the cursor and page and then reload, while pull-up advances
 * the page. Each response is parsed on the callback's thread and applied on the main thread, but
 * only if it belongs to the newest request. The group list from the last response is passed to the
 * search screen. When no account is set, an empty panel with a link to the account screen is shown
 * instead.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.FansInfoActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.SearchFansActivity;
import com.solvevex.weixiaobao.adapter.FansAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansFragment extends Fragment {
    public static int FANS_STATE = 0;


    PullToRefreshListView lvFansList;
    private FansAdapter fansAdapter;

    private LinearLayout llNoCont, llCont;
    private TextView tvAuthor;
    LinearLayout rlSearch;


    /**
     * Group list JSON from the latest applied response. It stays null until a response is applied,
     * and the search row only sends it when it is set.
     */
    private JSONArray groups;

    /**
     * Page 1 means the response replaces the list; any larger value means it is appended.
     */
    int page = 1;
    /**
     * Together with begin_create_time, this is the paging cursor. "-1" is the value sent for the
     * first page, and both are reset together with page.
     */
    private String begin_openid = "-1";
    private String begin_create_time = "-1";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View chatView = inflater.inflate(R.layout.activity_fanslist, container, false);
        initView(chatView, inflater);

        // The adapter is created empty before the first load, so every response callback has an
        // adapter to fill.
        fansAdapter = new FansAdapter(new JSONArray(), new JSONArray(), getActivity(), 0);
        lvFansList.setAdapter(fansAdapter);
        loadFansData();

        bindView();

        // Registered on the host activity; onDestroyView unregisters it if it was created.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);


        return chatView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    private void initView(View chatView, LayoutInflater inflater) {
        rlSearch = (LinearLayout) chatView.findViewById(R.id.rl_search);
        rlSearch.setVisibility(View.VISIBLE);

        llNoCont = (LinearLayout) chatView.findViewById(R.id.ll_article_nocontent);
        llCont = (LinearLayout) chatView.findViewById(R.id.ll_msg_cont);
        tvAuthor = (TextView) chatView.findViewById(R.id.btn_arc_attention);
        lvFansList = (PullToRefreshListView) chatView.findViewById(R.id.lv_help);
        // Opens the search screen. The group list is sent only once a response has supplied it.
        chatView.findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchFansActivity.class);
                if (groups != null) {
                    intent.putExtra("groups", groups.toString());
                }
                startActivity(intent);
            }
        });
    }

    private void bindView() {
        lvFansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(MyApplication.getMyContext(), "FS_dianFSjinruLTCK");
                // The row's tag is the FansAdapter ViewHolder, whose hmData supplies the fan id
                // and nickname for the detail screen.
                FansAdapter.ViewHolder viewHolder = (FansAdapter.ViewHolder) view.getTag();
                if (viewHolder != null) {

                    Intent it = new Intent(getActivity(), FansInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", viewHolder.hmData.get("id"));
                    bundle.putString("nick_name", viewHolder.hmData.get("nick_name"));
                    it.putExtras(bundle);
                    it.putExtra("send", 1);
                    startActivity(it);
                }
            }
        });

        // BOTH enables pull-down (restart from the first page) and pull-up (next page).
        lvFansList.setMode(PullToRefreshBase.Mode.BOTH);
        lvFansList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets the cursor and sets page to 1, so the response clears the adapter before
                // adding rows.
                begin_openid = "-1";
                begin_create_time = "-1";
                page = 1;
                loadFansData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps the cursor from the last applied response. page becomes greater than 1, so
                // the response is appended.
                page++;
                loadFansData();
            }

        });
    }

    private boolean isBottom = false;

    /**
     * Increased on each load; a response from an older load is not applied.
     */
    private int requestSeq = 0;


    /**
     * Requests one page of up to 20 fans from the start of the current cursor. On success it
     * updates groups and the cursor and fills the adapter; on any outcome it ends the refresh
     * spinner.
     */
    public void loadFansData() {
        if (page == 1 ) {
        }
        // Example: a pull-up sends seq 3, then an account swap sends seq 4. When the seq 3
        // response arrives, requestSeq is 4, so its groups, cursor and rows are dropped.
        final int seq = ++requestSeq;
        // Captures the page at send time, because a later pull or broadcast can change page before
        // this response arrives.
        final int reqPage = page;
        try {
            Account account = WebchatComponent.getCurrentAccountInfo();
            // With no current account, no request is sent; the empty panel is shown instead.
            if (account != null) {
                llCont.setVisibility(View.VISIBLE);
                llNoCont.setVisibility(View.GONE);

                MPWeixinRequestConfig.Config getFans = MPWeixinRequestConfig.getInstance().getFans;
                WechatRequest wechatRequest = new WechatRequest(getFans.url, account);
                wechatRequest.setQuery("groupid", "-2");
                wechatRequest.setQuery("begin_openid", begin_openid);
                wechatRequest.setQuery("begin_create_time", begin_create_time);
                wechatRequest.setQuery("limit", "20");
                wechatRequest.setQuery("offset", "0");
                wechatRequest.setQuery("backfoward", "1");
                wechatRequest.setQuery("ajax", "1");
                wechatRequest.setQuery("random", "0.20991147286258638");

                // The callback parses the JSON on whatever thread it runs on. All view and field
                // updates are posted to the main looper.
                WechatRequestComponent.call(getContext(), wechatRequest, new WechatRequestComponent.Callback() {
                    public void exec(String reponseStr) throws IOException {
                        JSONObject bodyJson = null;
                        try {
                            bodyJson = new JSONObject(reponseStr);

                            // Throws JSONException if group_info is missing; that skips this whole
                            // response and only stops the refresh.
                            String sGroupList = bodyJson.getString("group_info");
                            JSONObject groupsJson = new JSONObject(sGroupList);
                            final JSONArray newGroups = groupsJson.getJSONArray("group_info_list");

                            // Without user_list, only the groups are refreshed, and the list and
                            // cursor stay as they were.
                            if (bodyJson.has("user_list")) {

                                JSONArray contacts_json = bodyJson.getJSONObject("user_list").getJSONArray("user_info_list");
                                // remember the last user as the start of the next page
                                String nextOpenid = null;
                                String nextCreateTime = null;
                                // For an empty page, nextOpenid stays null, so the applied cursor
                                // is not moved and the next pull-up repeats the same start.
                                if (contacts_json.length() > 0) {
                                    JSONObject lastUser = null;
                                    lastUser = contacts_json.getJSONObject(contacts_json.length() - 1);
                                    nextOpenid = lastUser.getString("user_openid");
                                    nextCreateTime = lastUser.getString("user_create_time");
                                }
                                final String finalOpenid = nextOpenid;
                                final String finalCreateTime = nextCreateTime;
                                final JSONArray finalFansAry = contacts_json;

                                // The adapter, list view, groups and cursor are changed only on the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A stale response does not call onRefreshComplete. The
                                        // spinner is left for the newer request to stop.
                                        if (seq != requestSeq) {
                                            return;
                                        }
                                        groups = newGroups;
                                        fansAdapter.resetGroups(newGroups);
                                        if (finalOpenid != null) {
                                            begin_openid = finalOpenid;
                                            begin_create_time = finalCreateTime;
                                        }

                                        lvFansList.onRefreshComplete();

                                        // page is the value from when the request was sent.
                                        if (reqPage == 1) {
                                            // A response from a first-page request replaces every
                                            // row instead of appending.
                                            fansAdapter.clear();
                                        }

                                        if (finalFansAry.length() > 0) {
                                            fansAdapter.add(finalFansAry);
                                        }

                                        if (fansAdapter.getCount() > 0) {
                                        }
                                    }
                                });

                            } else {

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Groups follow the same staleness check, but the spinner
                                        // is stopped either way.
                                        if (seq == requestSeq) {
                                            groups = newGroups;
                                        }
                                        lvFansList.onRefreshComplete();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure changes no rows, groups or cursor; it only stops the
                            // spinner.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    lvFansList.onRefreshComplete();
                                }
                            });
                        }
                    }

                });
            } else {
                llCont.setVisibility(View.GONE);
                llNoCont.setVisibility(View.VISIBLE);
                lvFansList.onRefreshComplete();

                // The click listener is set again each time a load finds no account.
                tvAuthor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), AccountActivity.class));
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null)
            getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An account swap resets the cursor and page exactly as a pull-down does, so the new
            // account's first page replaces the list.
            if ("SWAP_CURRENT_ACCOUNT".equals(action)) {
                begin_openid = "-1";
                begin_create_time = "-1";
                page = 1;

                loadFansData();
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver;

}
