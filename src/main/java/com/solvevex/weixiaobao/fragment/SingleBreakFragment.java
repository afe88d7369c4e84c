/*
 * Shows a paged, pull-to-refresh list of article entries fetched for an integer keyWord that
 * newInstance places in the arguments. onCreateView finds the views, reads the arguments, creates
 * the adapter and loads page 1. loadArticleData fetches on a background thread, maps each element
 * of "data" with Gson, and passes the list to loadFinish or loadFailed, which run on the main
 * thread. The shared page field tracks the latest request: pull-down resets it to 1, pull-up
 * increments it, and the handlers step it back when a later page fails or comes back empty.
 */
package com.solvevex.weixiaobao.fragment;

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
import com.solvevex.weixiaobao.adapter.BreakArticleItemAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.BreakArticleData;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.WnToastView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleBreakFragment extends Fragment {
    /**
     * Argument key under which newInstance stores keyWord and getArgsData reads it back.
     */
    private final static String KEY_WORD = "keyWord";
    BreakArticleItemAdapter articlesAdapter;
    PullToRefreshListView lvArticles;
    WnToastView null_wn_toast;
    private int keyWord;
    private LinearLayout footermorelayout;
    private Gson gson;
    View vFoot;
    /**
     * Page number of the latest request, starting at 1. The main-thread handlers read this field,
     * not the parameter passed to the loader, to decide whether to clear the list or step the page
     * back.
     */
    int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_break_article, container, false);
        footermorelayout = (LinearLayout) view.findViewById(R.id.footer_more_layout);
        lvArticles = (PullToRefreshListView) view.findViewById(R.id.plv_single_article);
        initFootView();
        // Arguments are read before the first load so the request uses the passed keyWord; without
        // arguments, keyWord stays 0.
        getArgsData();
        // gson and the adapter must exist before loadArticleData starts, since the background
        // thread and loadFinish use them.
        gson = new Gson();
        articlesAdapter = new BreakArticleItemAdapter(getActivity());
        lvArticles.setAdapter(articlesAdapter);
        page = 1;
        loadArticleData(page);
        pulltoRefresh();
        return view;
    }

    /**
     * Putting keyWord in the arguments Bundle keeps it available when the system recreates the
     * fragment with its arguments.
     */
    public static SingleBreakFragment newInstance(int keyWord) {
        Bundle args = new Bundle();
        args.putInt(KEY_WORD, keyWord);
        SingleBreakFragment frag = new SingleBreakFragment();
        frag.setArguments(args);
        return frag;
    }

    private void getArgsData() {
        Bundle bundle = this.getArguments();
        if (null != bundle) {
            keyWord = bundle.getInt(KEY_WORD);
        }
    }

    private void initFootView() {
        // The footer is inflated once here but attached to the list only by addFootorData.
        vFoot = LayoutInflater.from(getActivity()).inflate(R.layout.list_null_hint, null);
        null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
    }

    public void addFootorData() {
        null_wn_toast.setWnToast("暂无相关文章");
        null_wn_toast.setWnImage(R.mipmap.icon_empty_article);
        // Passing false makes the footer non-selectable; loadFinish calls this when page 1 leaves
        // the adapter with no items.
        lvArticles.getRefreshableView().addFooterView(vFoot, null, false);
    }

    private void loadArticleData(final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The page parameter is the value captured when the load started. On a JSON or
                    // IO error loadFailed completes the refresh indicator, shows a toast and steps
                    // a later page back, so the next pull-up asks for it again.
                    JSONArray jaData = WxbHttpComponent.getInstance().violationArticleAction(page, keyWord, "").getJSONArray("data");
                    List<BreakArticleData> list = new ArrayList<BreakArticleData>();
                    for (int i = 0; i < jaData.length(); i++) {
                        JSONObject jo = jaData.getJSONObject(i);
                        // Each element is turned back into a JSON string and mapped by Gson onto
                        // BreakArticleData; an empty array gives an empty list, which loadFinish
                        // treats as no results.
                        BreakArticleData bd = gson.fromJson((jo.toString()), BreakArticleData.class);
                        list.add(bd);
                    }
                    loadFinish(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    loadFailed();
                }
            }
        }).start();
    }

    private void loadFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                footermorelayout.setVisibility(View.GONE);
                lvArticles.onRefreshComplete();
                // Page 1 is never lowered, so page stays at least 1; for example, a failed load of
                // page 3 leaves page at 2.
                if (page > 1) {
                    page -= 1;
                }
                ToastUtils.showToast(getActivity(), "加载失败");
            }
        });
    }

    private void loadFinish(final List<BreakArticleData> data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                footermorelayout.setVisibility(View.GONE);
                lvArticles.onRefreshComplete();
                // The adapter is cleared only when page 1 returns data. A pull-down that comes
                // back empty keeps the old items, so the adapter count stays above zero and no
                // empty footer is added.
                if (data.size() > 0) {
                    if (page == 1)
                        articlesAdapter.clear();
                    articlesAdapter.addAllData(data);
                }
                // On page 1 an adapter with no items turns off pulling and shows the footer; on
                // later pages an empty result shows a toast and steps the page number back.
                if (page == 1 ? articlesAdapter.getCount() <= 0 : data.size() <= 0) {
                    if (page == 1) {
                        // DISABLED turns off both pull directions, so the empty hint stays in
                        // place with no way to refresh from this list.
                        lvArticles.setMode(PullToRefreshBase.Mode.DISABLED);
                        addFootorData();
                    } else {
                        ToastUtils.showToast(getActivity(), "已无更多内容");
                        // For example, an empty page 4 sets page back to 3, so the next pull-up
                        // requests 4 again.
                        page -= 1;
                    }
                }
            }
        });


    }

    private void pulltoRefresh() {
        lvArticles.setMode(PullToRefreshBase.Mode.BOTH);
        lvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 before loading makes loadFinish clear the old items when the new
                // first page arrives with data.
                page = 1;
                loadArticleData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is increased before loading and is lowered again when that page
                // comes back empty, so a further pull-up asks for the same number.
                page += 1;
                loadArticleData(page);
            }
        });
    }
}
