/*
 * Shows a paged list of timer items for one account, fetched through WxbHttpComponent. Pull-down
 * reloads page 1 and pull-up fetches the next page. The page field holds the last requested page;
 * loadPage sends the request, and its callback posts every list and footer change to the main
 * looper. The adapter is cleared only for page 1; other pages are appended. A SETTING_WXB_TIMER
 * broadcast, registered for the life of the view, restarts from page 1, and the account id and
 * message_tag are read once when the view is built.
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
import android.widget.ListView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.TimerAdpter;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.WnToastView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerSendWxbFragment extends Fragment {

    private PullToRefreshListView listView;
    private TimerAdpter mAdapter;
    /**
     * Page numbers start at 1; only a page-1 result clears the adapter or shows the empty hint on
     * success.
     */
    private int page = 1;
    private Gson gson;
    /**
     * Stays null when the arguments have no id key, and is sent as it stands with every request.
     */
    private String account_id;
    private int message_tag = 0;
    private BroadcastReceiver mBroadcastReceiver;
    private Account curAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_func_send_history, null);

        listView = (PullToRefreshListView)view.findViewById(R.id.sah_list);
        gson = new Gson();

        Intent intent = getActivity().getIntent();
        // Taken from the host activity's intent rather than the fragment arguments, and given to
        // TimerAdpter once.
        message_tag = intent.getIntExtra("message_tag", 0);
        mAdapter = new TimerAdpter(new JSONArray(), getActivity(), message_tag);
        listView.setAdapter(mAdapter);

        this.curAccount = WebchatComponent.getCurrentAccountInfo();
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        initFootView();

        // getArguments is used without a null check, so this fragment has to be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        if (bundle.containsKey("id")) {
            account_id = bundle.getString("id");
        }

        // initFootView has already run by this point, which matters because both the success path
        // and the failure path can call addFootorData.
        loadPage(page);

        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SETTING_WXB_TIMER");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the field before loading makes the success handler take the page-1
                // branch and clear the old rows.
                page = 1;
                loadPage(page);
            }

            // page is increased before the request and is rolled back on failure, so a failed
            // pull-up asks for that page again next time.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadPage(page);
            }
        });
        return view;
    }

    WnToastView null_wn_toast;
    View vFoot;

    private void initFootView() {
        vFoot = LayoutInflater.from(getActivity()).inflate(R.layout.list_null_hint, null);
        null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
    }

    /**
     * vFoot is removed before it is added, so repeated failures still leave a single copy of the
     * footer.
     */
    public void addFootorData() {
        null_wn_toast.setWnToast("暂无数据");
        null_wn_toast.setWnImage(R.mipmap.icon_empty_data);
        listView.getRefreshableView().removeFooterView(vFoot);
        listView.getRefreshableView().addFooterView(vFoot, null, false);
    }

    public void loadPage(final int page) {
        WxbHttpComponent.getInstance().getTimerAuthorData(page, account_id, false, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {

                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    if (response.isSuccessful()) {
                        String respStr = response.body().string();
                        // An empty body, an unsuccessful status and a nonzero errcode all end in
                        // the catch below, so they all get the same rollback and empty hint.
                        if (respStr.equals("")) {
                            throw new Exception("加载错误");
                        }

                        JSONObject resp = new JSONObject(respStr);

                        if (resp.getInt("errcode") != 0) {
                            // The errcode goes to the relogin helper before the load is treated as
                            // failed.
                            ToolUtil.reLoginWxbAccount(getActivity(), resp.getInt("errcode"));
                            throw new Exception("加载错误");
                        }

                        final JSONArray data = resp.getJSONArray("data");
                        // The value is discarded, but getInt throws when totalCount is missing or
                        // not numeric, which sends the response down the failure path.
                        resp.getInt("totalCount");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listView.getRefreshableView().getFooterViewsCount() > 0) {
                                    listView.getRefreshableView().removeFooterView(vFoot);
                                }
                                // Every successful result releases the pull indicator, whichever
                                // branch follows.
                                listView.onRefreshComplete();
                                if (data.length() > 0) {
                                    // Old rows are cleared only when page 1 arrives, so after a
                                    // pull-down they stay visible until the new data is in hand.
                                    if (page == 1) {
                                        mAdapter.clear();
                                    }

                                } else {

                                    // An empty later page changes nothing on screen, because the
                                    // empty hint is added only for page 1.
                                    if (page == 1) {
                                        mAdapter.clear();
                                        addFootorData();
                                    }
                                }
                                mAdapter.addAllData(data);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        throw new Exception("加载错误");
                    }
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The rollback applies only while the field still equals this
                            // request's page. For example, if page 3 fails after a pull-down has
                            // reset the field to 1, the field stays 1.
                            if (page > 1 && TimerSendWxbFragment.this.page == page) {
                                TimerSendWxbFragment.this.page = page - 1;
                            }
                            // On failure the empty hint is attached whatever the page, below any
                            // rows already shown.
                            addFootorData();
                            listView.onRefreshComplete();
                        }
                    });
                }

            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Unregisters the receiver that onCreateView registered on the same activity.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("SETTING_WXB_TIMER".equals(action)) {
                // A timer-setting broadcast resets paging and reloads from page 1.
                page = 1;
                loadPage(page);
            }
        }
    }

}
