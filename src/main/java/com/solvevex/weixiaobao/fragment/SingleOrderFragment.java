/*
 * Shows one paged, pull-to-refresh list of orders, using a promotion-order layout when order_type
 * is 0, 2 or 3 and a media-order layout for any other value. onCreateView reads the arguments set
 * by newInstance, picks the adapter, starts loading page 1 and registers a receiver on the hosting
 * activity. Each load runs WxbHttpComponent on a new thread and posts the result back to the main
 * thread, where loadFinish or loadMediaFinish fills the adapter. The page field is shared between
 * the refresh listener and those main-thread callbacks: pull-up raises it before a request, and
 * the callbacks lower it again when that page fails or is empty. A "CHOOSE_EXPAND_CITY" broadcast
 * shows a hint above the list, but only for the media layout.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ExpandOrderAdapter;
import com.solvevex.weixiaobao.adapter.MediaOrderAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.WnToastView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Meant to be built through newInstance so that getArgsData finds a bundle; with no arguments the
 * fields keep their defaults of order_type 0, is_my_order 0 and empty strings.
 */
public class SingleOrderFragment extends Fragment {


    /**
     * Page number of the most recent request, starting at 1.
     */
    int page = 1;
    LinearLayout footermorelayout;

    /**
     * 文章列表页
     */
    PullToRefreshListView lvArticles;
    String article_type = "";
    /**
     * When 1, loadTopArticles sends an empty ads_type; the value is also handed to whichever
     * adapter is built.
     */
    int is_my_order = 0;
    View vFoot;
    WnToastView null_wn_toast;
    TextView tvTip;
    /**
     * Chooses both the adapter and the request: 0, 2 and 3 match the expand constants below, and
     * every other value, 1 included, falls through to the media branch.
     */
    int order_type = 0;
    private ExpandOrderAdapter articlesAdapter;
    private MediaOrderAdapter mediaAdapter;
    private Gson gson;
    private BroadcastReceiver mBroadcastReceiver;
    private static final String ARTICLE_TYPE = "type";
    private static final int pagesize = 10;
    private static final String ARTICLE_TAG = "tag";
    private static final String ACCOUNT_ID = "id";
    private static final String MY_ORDER = "my_order";
    /**
     * Compared against order_type; the media case is reached by exclusion, so MEDIA_TYPE itself is
     * never tested.
     */
    private int EXPAND_TYPE = 0;
    private int EXPAND_PERSONAL_TYPE = 2;
    private int EXPAND_DOC_TYPE = 3;
    private int MEDIA_TYPE = 1;
    private String expand_account_id = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_order_list, container, false);
        initView(view);
        initFootView();
        // Must run before the adapter choice below, which reads order_type and is_my_order from
        // the bundle.
        getArgsData();
        gson = new Gson();
        page = 1;

        // Exactly one of articlesAdapter and mediaAdapter is created, and the load callbacks use
        // the matching one, so order_type must not change after this point.
        if (order_type == EXPAND_TYPE || order_type == EXPAND_PERSONAL_TYPE || order_type == EXPAND_DOC_TYPE) {
            articlesAdapter = new ExpandOrderAdapter(getActivity(), new JSONArray(), is_my_order);
            lvArticles.setAdapter(articlesAdapter);
        } else {
            mediaAdapter = new MediaOrderAdapter(getActivity(), new JSONArray(), is_my_order);
            lvArticles.setAdapter(mediaAdapter);
        }

        // The request runs in the background; its result is posted to the main thread after this
        // method returns.
        loadArticleData(page);
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHOOSE_EXPAND_CITY");

        // Registered on the activity rather than the fragment, so onDestroyView has to unregister
        // it.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        // Enables both pull directions; loadFinish can switch this back to DISABLED when page 1 is
        // empty.
        pulltoRefresh();

        //初始化和城市切换有关
        tvTip.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null) {
            // The field is cleared afterwards so a repeated call skips the unregister.
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * page is passed as a final argument, so the worker requests the page that was current when
     * this was called, even if the field changes before the response arrives.
     */
    private void loadArticleData(final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTopArticles(page);
            }
        }).start();
    }

    /**
     * Runs on a worker thread. Any exception, including a missing "data" array, is only printed.
     * In that case the refresh is completed on the main thread and a failure toast is shown.
     */
    private void loadTopArticles(final int page) {
        try {
            JSONObject joBody;
            String ads_type = "";
            // For example, order_type 2 with is_my_order 0 sends "grh", while the same order_type
            // with is_my_order 1 sends "".
            if (is_my_order != 1) {
                if (order_type == EXPAND_TYPE) {
                    ads_type = "gzh";
                } else if (order_type == EXPAND_DOC_TYPE) {
                    ads_type = "doc";
                } else if (order_type == EXPAND_PERSONAL_TYPE) {
                    ads_type = "grh";
                }
            }

            // The three expand branches make identical calls and differ only through ads_type,
            // which was set above.
            if (order_type == EXPAND_TYPE) {
                joBody = WxbHttpComponent.getInstance().getExpandOrder(page, article_type, "", ads_type, expand_account_id, "");
            } else if (order_type == EXPAND_PERSONAL_TYPE) {
                joBody = WxbHttpComponent.getInstance().getExpandOrder(page, article_type, "", ads_type, expand_account_id, "");
            } else if (order_type == EXPAND_DOC_TYPE) {
                joBody = WxbHttpComponent.getInstance().getExpandOrder(page, article_type, "", ads_type, expand_account_id, "");
            } else {
                joBody = WxbHttpComponent.getInstance().getMediaOrder(page, article_type, expand_account_id, "");
            }
            JSONArray jaData = joBody.getJSONArray("data");
            if (order_type == EXPAND_TYPE || order_type == EXPAND_PERSONAL_TYPE || order_type == EXPAND_DOC_TYPE) {
                loadFinish(jaData, "暂无相关订单");
            } else {
                loadMediaFinish(jaData, "暂无相关订单");
            }
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    footermorelayout.setVisibility(View.GONE);
                    lvArticles.onRefreshComplete();
                    ToastUtils.showToast(getActivity(), "加载失败");
                    // Rolls back only if no newer pull has changed the field. If a request for
                    // page 3 fails while page is still 3, page becomes 2; if a pull-down has reset
                    // page to 1 in the meantime, it stays 1.
                    if (page > 1 && SingleOrderFragment.this.page == page) {
                        SingleOrderFragment.this.page--;
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread. Rows from page 1 replace the adapter contents and rows from later
     * pages are appended. An empty page 1 leaves the existing rows in place.
     */
    private void loadFinish(final JSONArray data, final String tip) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 滑动时的加载图标
                footermorelayout.setVisibility(View.GONE);
                lvArticles.onRefreshComplete();
                if (data.length() > 0) {
                    if (SingleOrderFragment.this.page == 1) {
                        // Clearing only on page 1 is what makes a pull-down replace the list
                        // instead of appending to it.
                        articlesAdapter.clear();
                    }
                    articlesAdapter.addAllData(data);
                }
                // The hint and the toast depend on the adapter being empty, not only on this
                // batch. An empty first page disables pulling and adds the empty footer; an empty
                // adapter on a later page shows the toast.
                if (articlesAdapter.getCount() <= 0) {
                    if (SingleOrderFragment.this.page == 1) {
                        lvArticles.setMode(PullToRefreshBase.Mode.DISABLED);
                        addFootorData(tip);
                    } else {
                        ToastUtils.showToast(getActivity(), "已无更多内容");
                    }
                }
                // For example, a pull-up to page 4 that returns [] sets page back to 3, so the
                // next pull-up asks for page 4 again.
                if (data.length() <= 0 && SingleOrderFragment.this.page > 1) {
                    SingleOrderFragment.this.page--;
                }
            }
        });
    }

    /**
     * Same steps as loadFinish, applied to mediaAdapter for the media layout.
     */
    private void loadMediaFinish(final JSONArray data, final String tip) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 滑动时的加载图标
                footermorelayout.setVisibility(View.GONE);
                lvArticles.onRefreshComplete();
                if (data.length() > 0) {
                    if (SingleOrderFragment.this.page == 1) {
                        mediaAdapter.clear();
                    }
                    mediaAdapter.addAllData(data);
                }
                if (mediaAdapter.getCount() <= 0) {
                    if (SingleOrderFragment.this.page == 1) {
                        lvArticles.setMode(PullToRefreshBase.Mode.DISABLED);
                        addFootorData(tip);
                    } else {
                        ToastUtils.showToast(getActivity(), "已无更多内容");
                    }
                }
                if (data.length() <= 0 && SingleOrderFragment.this.page > 1) {
                    SingleOrderFragment.this.page--;
                }
            }
        });
    }

    private void initView(View view) {
        footermorelayout = (LinearLayout) view.findViewById(R.id.footer_more_layout);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        lvArticles = (PullToRefreshListView) view.findViewById(R.id.plv_single_article);
    }

    private void initFootView() {
        // Inflated without a parent and attached to the list only by addFootorData.
        vFoot = LayoutInflater.from(getActivity()).inflate(R.layout.list_null_hint, null);
        null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
    }

    public void addFootorData(String tip) {
        null_wn_toast.setWnToast(tip);
        null_wn_toast.setWnImage(R.mipmap.icon_empty_article);
        // Each call adds vFoot as a footer that cannot be selected; the only caller is the
        // empty-first-page case.
        lvArticles.getRefreshableView().addFooterView(vFoot, null, false);
    }

    /**
     * articleTag is stored under "tag" and read back as order_type, so it decides between the
     * expand and media layouts.
     */
    public static SingleOrderFragment newInstance(String articleType, int articleTag, String expand_account_id, int is_my_order) {
        Bundle bundle = new Bundle();
        bundle.putString(ARTICLE_TYPE, articleType);
        bundle.putInt(ARTICLE_TAG, articleTag);
        bundle.putInt(MY_ORDER, is_my_order);
        bundle.putString(ACCOUNT_ID, expand_account_id);
        SingleOrderFragment fragment = new SingleOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void getArgsData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle returns null for a missing string key and 0 for a missing int key, so an
            // absent tag selects EXPAND_TYPE.
            article_type = bundle.getString(ARTICLE_TYPE);
            order_type = bundle.getInt(ARTICLE_TAG);
            is_my_order = bundle.getInt(MY_ORDER);
            expand_account_id = bundle.getString(ACCOUNT_ID);
        }
    }

    private void pulltoRefresh() {
        lvArticles.setMode(PullToRefreshBase.Mode.BOTH);
        lvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the load callback clear the adapter before adding rows.
                page = 1;
                loadArticleData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request and rolled back after a failed or empty page, so
                // the next pull asks for that page again.
                page++;
                loadArticleData(page);
            }
        });
    }

    // 切换城市后，媒体订单列表显示推送提示
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the media layout reacts; the three expand branches are empty. Once shown, the
            // tip stays visible until onCreateView hides it again.
            if ("CHOOSE_EXPAND_CITY".equals(intent.getAction())) {
                if (order_type == EXPAND_TYPE) {

                } else if (order_type == EXPAND_PERSONAL_TYPE) {

                } else if (order_type == EXPAND_DOC_TYPE) {

                } else {
                    tvTip.setText("推送后需点击\"完成推送\"才可进入已推送状态");
                    tvTip.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
