/*
 * Shows a paged, pull-to-refresh ranking of accounts for one keyword and keeps a follow flag on
 * each row up to date. onCreateView reads the keyword, builds the adapter, loads page 1 and
 * registers a "BANGDAN_FOLLOW_ACCOUNT" receiver on the activity. Each page is fetched with
 * getRankArticleAction on a new thread, parsed into RankAccountData objects with Gson, and handed
 * to loadFinish on the main thread. loadFinish appends the rows to the data list and to the
 * adapter, and rolls back the page counter when a page comes back empty or fails. The receiver
 * searches that same data list by wx_origin_id, marks the matching account as followed and
 * refreshes the adapter.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemRankAccountsAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.RankAccountData;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.WnToastView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleRankAccountFragment extends Fragment {


    /**
     * Page number of the most recent request; pull-up raises it and the load callbacks lower it on
     * failure or an empty result.
     */
    int page = 1;
    LinearLayout footermorelayout;

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * 文章列表页
     */
    PullToRefreshListView lvArticles;
    private String keyWord;
    View vFoot;
    WnToastView null_wn_toast;

    ItemRankAccountsAdapter articlesAdapter;
    private Gson gson;
    private static final String KEY_WORD = "keyWord";

    /**
     * Rows the follow receiver searches. A page-1 request replaces it with a new empty list, and
     * each loadFinish appends to it.
     */
    List<RankAccountData> data = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_break_article, container, false);
        footermorelayout = (LinearLayout) view.findViewById(R.id.footer_more_layout);
        lvArticles = (PullToRefreshListView) view.findViewById(R.id.plv_single_article);
        initFootView();
        // Must run before the adapter is built, because the adapter receives keyWord.
        getArgsData();
        gson = new Gson();
        articlesAdapter = new ItemRankAccountsAdapter(keyWord,getActivity(), data, false);
        lvArticles.setAdapter(articlesAdapter);
        page = 1;
        loadArticleData(page);
        pulltoRefresh();
        mBroadcastReceiver = new SingleRankAccountFragment.MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BANGDAN_FOLLOW_ACCOUNT");
        // Registered on the activity, so it must be unregistered in onDestroyView.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null){
            // mBroadcastReceiver is not cleared here, so this check passes on every call.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * The keyword is the only argument; getArgsData leaves keyWord null when no bundle is set.
     */
    public static SingleRankAccountFragment newInstance(String keyWord) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_WORD,keyWord);
        SingleRankAccountFragment fragment = new SingleRankAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void getArgsData() {
        Bundle bundle = getArguments();
        if (bundle != null){
            keyWord= bundle.getString(KEY_WORD);
        }
    }

    private void initFootView() {
        vFoot = LayoutInflater.from(getActivity()).inflate(R.layout.list_null_hint, null);
        null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
    }

    public void addFootorData() {
        null_wn_toast.setWnToast("暂无公众号");
        lvArticles.getRefreshableView().addFooterView(vFoot, null, false);
    }

    private void loadArticleData(final int page) {
        // Reset on the calling thread before the request starts, so rows from the new first page
        // do not follow older ones.
        if (page == 1){
            data = new ArrayList<>();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking network call, which is why it runs on this worker thread.
                    JSONObject joBody = WxbHttpComponent.getInstance().getRankArticleAction(page, keyWord);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    JSONArray jaData = joBody.getJSONArray("data");
                    List<RankAccountData> list = new ArrayList<>();
                    // Each element is converted back to a string and parsed by Gson, so a
                    // malformed entry throws and sends the whole page to the catch block.
                    for (int i = 0; i < jaData.length(); i++) {
                        JSONObject jsonObject = jaData.getJSONObject(i);
                        RankAccountData articleData = gson.fromJson(jsonObject.toString(), RankAccountData.class);
                        list.add(articleData);
                    }
                    loadFinish(list);
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getActivity(), e.getMessage());
                            // Undoes a pull-up only if the field still holds this request's page.
                            // A failed page 2 returns page to 1, but not if a pull-down has
                            // already reset it.
                            if (page > 1 && SingleRankAccountFragment.this.page == page) {
                                SingleRankAccountFragment.this.page--;
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread. Page 1 with rows clears the adapter before adding them, and later
     * pages append.
     */
    private void loadFinish(final List<RankAccountData> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Appended on the main thread, where the receiver reads the same list.
                SingleRankAccountFragment.this.data.addAll(data);
                // 滑动时的加载图标
                footermorelayout.setVisibility(View.GONE);
                lvArticles.onRefreshComplete();
                if (data.size() > 0) {
                    if (SingleRankAccountFragment.this.page == 1) {
                        articlesAdapter.clear();
                    }
                    articlesAdapter.addAllData(data);

                }
                // If the adapter is still empty, page 1 disables pulling and adds the "暂无公众号"
                // footer; a later page only shows a toast.
                if (articlesAdapter.getCount() <= 0) {
                    if (SingleRankAccountFragment.this.page == 1) {
                        lvArticles.setMode(PullToRefreshBase.Mode.DISABLED);
                        addFootorData();
                    } else {
                        ToastUtils.showToast(getActivity(), "已无更多内容");
                    }
                }
                // For example, an empty page 3 sets page back to 2, so the next pull-up requests
                // page 3 again.
                if (data.size() <= 0 && SingleRankAccountFragment.this.page > 1) {
                    SingleRankAccountFragment.this.page--;
                }

            }
        });
    }

    private void pulltoRefresh() {
        lvArticles.setMode(PullToRefreshBase.Mode.BOTH);
        lvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes loadArticleData start a fresh data list and makes loadFinish clear
                // the adapter.
                page = 1;
                loadArticleData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request and undone on failure or an empty result.
                page++;
                loadArticleData(page);
            }
        });
    }
//更新关注状态
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
             // The extra "id" is compared with each row's wx_origin_id. Only the first match is
             // set to followed (1), then the adapter is refreshed and the loop stops; if nothing
             // matches, nothing changes.
             if ("BANGDAN_FOLLOW_ACCOUNT".equals(intent.getAction())){
                String id = intent.getStringExtra("id");
                for (int i = 0; i < data.size(); i++) {
                    RankAccountData po = data.get(i);
                    if (id.equals(po.getWx_origin_id())) {
                        po.setIs_followed_by_user(1);
                        data.set(i,po);
                        articlesAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        }
    }
}
