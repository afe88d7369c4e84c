/*
 * Shows the entries listed under timesend_msg.sent_list in the current account's WeChat home info,
 * in a list with pull gestures turned off. onCreateView builds the list and adapter, reads the
 * current account once, runs the first load and registers a receiver so that a
 * DELETE_HISTORY_ARTICLE broadcast reloads the list. onDestroyView unregisters that receiver.
 * loadPage parses the response into a fresh list and a type-change count, then posts the UI work
 * to the main looper. There it either hands both to the adapter or swaps in an empty adapter and
 * shows the empty-data footer.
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
import com.solvevex.weixiaobao.adapter.ItemTimerSendMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.TimerSendMaterialData;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.view.WnToastView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerSendWeixinFragment extends Fragment {
    /**
     * Assigned only in onCreateView, so every loadPage uses the cookie and token of the account
     * that was current when the view was built.
     */
    private Account curAccount;
    /**
     * Each load with a non-empty timesend_msg replaces this with a new list rather than clearing
     * it, and that new list is the one passed to the adapter.
     */
    private List<TimerSendMaterialData> list = new ArrayList<>();
    private ItemTimerSendMaterialAdapter adapter;
    private PullToRefreshListView listView;
    private Gson gson;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_func_send_history, null);
        listView = (PullToRefreshListView)view.findViewById(R.id.sah_list);
        gson = new Gson();
        adapter = new ItemTimerSendMaterialAdapter(getActivity());
        listView.setAdapter(adapter);

        this.curAccount = WebchatComponent.getCurrentAccountInfo();
        // With pull gestures disabled, this class reloads only from onCreateView and from the
        // delete broadcast.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        // This must run before loadPage, because the load's result handler can call addFootorData,
        // which uses vFoot and null_wn_toast.
        initFootView();
        loadPage();

        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DELETE_HISTORY_ARTICLE");
        // The receiver is registered on the host activity, so it has to be unregistered in
        // onDestroyView.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        return view;
    }


    /**
     * The empty-state footer and its hint view are built once by initFootView and reused for every
     * empty result.
     */
    WnToastView null_wn_toast;
    View vFoot;

    private void initFootView() {
        vFoot = LayoutInflater.from(getActivity()).inflate(R.layout.list_null_hint, null);
        null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
    }

    /**
     * Sets the empty-data hint text and image, then attaches vFoot as a non-selectable footer; it
     * does not detach vFoot first, so both callers remove it before calling.
     */
    public void addFootorData() {
        null_wn_toast.setWnToast("暂无数据");
        null_wn_toast.setWnImage(R.mipmap.icon_empty_data);
        listView.getRefreshableView().addFooterView(vFoot, null, false);
    }

    /**
     * Reset at the start of each loadPage and incremented once for each sent_list entry the loop
     * visits.
     */
    int sendTimes = 0;

    public void loadPage() {
        sendTimes = 0;
        // If the response is unsuccessful, the JSON fails to parse or dealWeixinResponse takes its
        // failure path, this class does nothing further and the list keeps its previous content.
        MPWeixinUtil.getHomeInfo(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        final JSONObject ret = new JSONObject(response.body().string());
                        DealNetResponse.dealWeixinResponse(getActivity(), ret, "", new DealNetResponse.SucceedCallback() {
                            @Override
                            public void exec() throws JSONException {
                                // A missing timesend_msg key is treated like an empty string,
                                // which leads to the empty-data footer in the else branch.
                                String timesend_msg = "";
                                if (ret.has("timesend_msg")) {
                                    timesend_msg = ret.getString("timesend_msg");
                                }
                                if (!"".equals(timesend_msg)) {
                                    list = new ArrayList<>();

                                    // timesend_msg holds JSON as a string, so it is parsed a
                                    // second time; if sent_list is absent the loop runs zero times
                                    // and the empty footer is shown.
                                    JSONObject jsonObject = new JSONObject(timesend_msg);
                                    JSONArray sent_list = new JSONArray();
                                    if (jsonObject.has("sent_list")) {
                                        sent_list = jsonObject.getJSONArray("sent_list");
                                    }

                                    // count is the number of type changes between consecutive
                                    // entries, where an entry of type 0 is never counted and the
                                    // first entry is never counted. Example: types 1,1,2,0,2 give
                                    // 2: index 2 changes 1 to 2, index 3 is type 0 and is skipped,
                                    // and index 4 changes 0 to 2.
                                    int count = 0;
                                    int type_temp = 1;
                                    for (int i = 0; i < sent_list.length(); i++) {
                                        sendTimes++;
                                        JSONObject jsonObject1 = sent_list.getJSONObject(i);
                                        int type = jsonObject1.getInt("type");
                                        if (i > 0 && type != 0 && type != type_temp) {
                                            count++;
                                        }

                                        type_temp = type;
                                        // Each entry is converted from its JSON text into
                                        // TimerSendMaterialData with Gson.
                                        TimerSendMaterialData sendMaterialData = gson.fromJson(jsonObject1.toString(), TimerSendMaterialData.class);
                                        list.add(sendMaterialData);
                                    }

                                    // 由于在子线程中不能操作UI，所以需要在main线程中调用设置给控件的方法。
                                    final int finalCount = count;
                                    // count is copied into finalCount because the Runnable can
                                    // only capture effectively final locals.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The only footer this class adds is vFoot, so it is
                                                // taken off before deciding again whether the list
                                                // is empty.
                                                if (listView.getRefreshableView().getFooterViewsCount() > 0) {
                                                    listView.getRefreshableView().removeFooterView(vFoot);
                                                }

                                                if (list.size() > 0) {
                                                    adapter.setData(list, finalCount);
                                                } else {
                                                    // An empty result swaps in a new adapter with no
                                                    // data instead of calling setData, so rows from an
                                                    // earlier load disappear.
                                                    adapter = new ItemTimerSendMaterialAdapter(getActivity());
                                                    listView.setAdapter(adapter);
                                                    addFootorData();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    // An empty or missing timesend_msg gets the same empty-state
                                    // handling as an empty sent_list.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listView.getRefreshableView().getFooterViewsCount() > 0) {
                                                listView.getRefreshableView().removeFooterView(vFoot);
                                            }
                                            adapter = new ItemTimerSendMaterialAdapter(getActivity());
                                            listView.setAdapter(adapter);
                                            addFootorData();
                                        }
                                    });
                                }
                            }
                        }, new DealNetResponse.FailureCallback() {
                            @Override
                            public void exec() {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
        // This pairs with the registration in onCreateView; once it runs, the delete broadcast no
        // longer reaches loadPage.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // With no paging here, a delete broadcast simply reloads the whole list.
            if ("DELETE_HISTORY_ARTICLE".equals(action)) {
                loadPage();
            }
        }
    }
}
