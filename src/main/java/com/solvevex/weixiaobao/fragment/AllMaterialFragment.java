/*
 * Shows a paged list of article analytics for the current account, fetched three articles at a
 * time over a window ending yesterday. Page 1 is requested on every resume and on each
 * account-switch broadcast, and it replaces the adapter. Later pages are requested when the list
 * stops scrolling with its last item visible, and they are appended to the same adapter. A footer
 * row shows loading state while a request runs. Replies are applied on the main thread and ignored
 * if the adapter was replaced after the request went out.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.ImgTxtAdapter;
import com.solvevex.weixiaobao.func.ImgTxtDetailActivity;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllMaterialFragment extends Fragment {
    private View view;
    private ListView listView;
    /**
     * Cleared only when a later page comes back empty, and set again whenever page 1 is loaded.
     */
    private boolean hasMore = true;
    private ImgTxtAdapter mAdapter;
    private int curPage = 1;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    /**
     * Index of the last visible list row, updated on every scroll and read when scrolling settles.
     */
    private int lastItemIndex;
    private BroadcastReceiver mBroadcastReceiver;
    private Account account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.activity_func_imgtxt, container, false);

        initView(view);
        setView();

        // 监听切换账号广播
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        // Registered here and unregistered in onDestroyView, which ties the receiver to the
        // lifetime of this fragment's view.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the account and restarts at page 1 on every resume, so returning to the screen
        // always rebuilds the list from an empty adapter.
        account = WebchatComponent.getCurrentAccountInfo();
        curPage = 1;
        loadData(curPage);
        MobclickAgent.onPageStart("danpianTW");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("danpianTW");
        MobclickAgent.onPause(getActivity());
    }

    private void initView(View view) {
        vFooterMore = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        listView = (ListView) view.findViewById(R.id.imgtext_list);
    }

    private void setView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row view's tag is cast to String and passed as "table_data" to the
                // detail screen.
                String tableData = (String) view.getTag();
                Intent it = new Intent(getActivity(), ImgTxtDetailActivity.class);
                it.putExtra("table_data", tableData);
                startActivity(it);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //判断滚动到底部
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && hasMore && lastItemIndex == mAdapter.getCount() -1 ) {
                    curPage ++;
                    loadData(curPage);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount -1;
            }
        });
    }

    public void loadData(final int page) {
        // Without a current account no request is made and the footer is left as it is.
        if (account != null) {
            // Removing before adding keeps a single footer when a load starts while the footer is
            // still attached.
            listView.removeFooterView(vFooterMore);
            listView.addFooterView(vFooterMore);
            tvLoadMore.setText(R.string.loading);
            pbLoadProgress.setVisibility(View.VISIBLE);
            // Page 1 swaps in a fresh empty adapter and reopens paging, discarding rows from any
            // earlier account or visit.
            if (page == 1) {
                hasMore = true;
                mAdapter = new ImgTxtAdapter(MyApplication.getMyContext(), new JSONArray());
                listView.setAdapter(mAdapter);
            }
            // Captured so the reply can check that it still belongs to the adapter it was
            // requested for.
            final ImgTxtAdapter requestAdapter = mAdapter;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            // The end date is yesterday and the begin date is 31 days before today, both as
            // yyyy-MM-dd, giving a 31-day inclusive window.
            calendar.add(Calendar.DATE, -1);
            String endDate = simpleDateFormat.format(calendar.getTime());

            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -31);

            String beginDate = simpleDateFormat.format(calendar.getTime());

            WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com/misc/appmsganalysis?action=all", account);
            wechatRequest.setQuery("begin_date", beginDate);
            wechatRequest.setQuery("end_date", endDate);
            wechatRequest.setQuery("order_by", "1");
            wechatRequest.setQuery("order_direction", "2");
            wechatRequest.setQuery("page_num", page+"");
            // Each page holds three articles, and page_num comes straight from the caller's page
            // counter, which starts at 1.
            wechatRequest.setQuery("page_size", "3");
            wechatRequest.setQuery("token", account.getToken());
            wechatRequest.setQuery("lang", "zh_CN");
            wechatRequest.setQuery("f", "json");
            // A new random value each time makes every request URL differ.
            wechatRequest.setQuery("random", Math.random()+"");
            WechatRequestComponent.call(getActivity(), wechatRequest, new WechatRequestComponent.Callback() {

                @Override
                public void exec(String reponseStr) throws IOException {
                    try {
                        JSONObject respJSONObject = new JSONObject(reponseStr);
                        // A non-zero ret skips the update entirely, leaving the footer showing its
                        // loading text and spinner.
                        if (respJSONObject.getJSONObject("base_resp").getInt("ret") == 0) {
                            // total_article_data arrives as a JSON string and is parsed a second
                            // time, and a missing list is handled the same way as an empty one.
                            JSONObject articleData = new JSONObject(respJSONObject.getString("total_article_data"));
                            JSONArray data = (articleData.has("list") ? articleData.getJSONArray("list") : null);
                            final JSONArray finalData = data;
                            // View and adapter changes are posted to the main looper so they run
                            // on the UI thread, whichever thread delivers the reply.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // A page 1 load started after this request has replaced
                                    // mAdapter, so this reply is stale and dropped.
                                    if (requestAdapter != mAdapter) {
                                        return;
                                    }
                                    // An empty first page keeps the footer as a notice line with
                                    // no spinner. An empty later page removes the footer and
                                    // ends paging.
                                    if (finalData ==  null || finalData.length() == 0) {
                                        if (page == 1) {
                                            tvLoadMore.setText("仅统计了图文发出后7天内的数据，请知悉。");
                                            pbLoadProgress.setVisibility(View.GONE);
                                        } else {
                                            hasMore = false;
                                            listView.removeFooterView(vFooterMore);
                                        }
                                    } else {
                                        listView.removeFooterView(vFooterMore);
                                        mAdapter.addItems(finalData);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }  catch (Exception e) {
                        // Any parse or access failure is only printed, leaving the list and footer
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same reset as onResume: reload page 1 for the newly selected account.
            if ("SWAP_CURRENT_ACCOUNT".equals(intent.getAction())) {
                account = WebchatComponent.getCurrentAccountInfo();
                curPage = 1;
                loadData(curPage);
            }
        }
    }

}
