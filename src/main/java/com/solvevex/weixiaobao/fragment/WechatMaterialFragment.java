/*
 * Lists the account's WeChat materials page by page, loading the next page when scrolling stops on
 * the last row, and marks which materials appear in the send history. Each load first fetches the
 * history slice at the same offset on a worker thread and collects its file_id values. It then
 * requests the material slice, whose callback posts to the main looper to append the items
 * together with those ids and to update the footer. The footer serves as both the loading
 * indicator and the no-materials message. On creation the fragment also probes the mass-send page,
 * and it registers with EventBus so that a saved-article event restarts the list from page 1.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.SearchMaterialActivity;
import com.solvevex.weixiaobao.adapter.WechatMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.EBSaveWechatArticle;
import com.solvevex.weixiaobao.func.WechatMaterialAddActivity;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class WechatMaterialFragment extends Fragment {
    /**
     * Public and shared by the scroll listener and the event handler; in this class it only goes
     * up by one before a next-page load or back to 1.
     */
    public int page = 1;
    private ListView listView;
    /**
     * The page size, and also the step between begin offsets, so page 3 starts at begin 20.
     */
    private int count = 10;
    /**
     * ListView position of the last visible row, updated on every scroll callback and checked when
     * scrolling stops.
     */
    private int lastItemIndex;
    private View vFooterMore;
    private TextView tvLoadMore;
    /**
     * Static, so its value is shared by all instances; when it is 0 the add-material button is
     * shown and wired.
     */
    public static int send_tag = 0;
    private ProgressBar pbLoadProgress;
    private WechatMaterialAdapter mAdapter;
    private Account account;
    private int message_tag;

    private List<String> historyList = new ArrayList<>();

    private LinearLayout add;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initView must run before setView, which uses the views it finds, and setArguments must
        // run before loadPage so the adapter is built with the right message_tag.
        View view = inflater.inflate(R.layout.activity_func_local_material, container, false);
        initView(inflater, view);
        setArguments();
        setView();

        // Must be set before loadPage, whose requests read the account's cookie and token.
        account = WebchatComponent.getCurrentAccountInfo();

        /**
         * 判断微信中是否有认证，如果没有，跳转到微信中认证。
         */
        WechatRequest masssendpage =
                new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", account);
        masssendpage.setQuery("token", account.getToken());

        // The probe's result only triggers the verification prompt; the loadPage call below does
        // not depend on it.
        WechatRequestComponent.call(getActivity(), masssendpage, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                // 返回json没有成功是返回html界面
                if (reponseStr.startsWith("<")) {
                    WechatMaterialAdapter.agreeVertifyClick(getActivity());
                }
            }
        });

        loadPage(page);
        // Registered here and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }



    private void setView() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 10 rows and the footer already removed, stopping with first
                // visible 3 and 7 visible gives lastItemIndex 9, which equals 10 - 1, so page 2 is
                // loaded.
                if (scrollState == SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount() - 1) {
                    page++;
                    loadPage(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No header views are added here, so ListView position i is adapter row i.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });



        llSearch.setVisibility(View.VISIBLE);

        // With send_tag nonzero, the add button keeps its layout visibility and gets no click
        // handler here.
        if (send_tag == 0) { //不是发送
            add.setVisibility(View.VISIBLE);

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "NewWeichatMaterial");
                    Intent it = new Intent(getActivity(), WechatMaterialAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fileId", "-1");
                    bundle.putString("appId", "0");
                    bundle.putInt("message_tag", message_tag);
                    bundle.putInt("position", 0);
                    it.putExtras(bundle);
                    startActivity(it);
                }
            });
        }
        //搜索
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SearchMaterialActivity.class);
                intent.putExtra("message_tag", message_tag);
                startActivity(intent);
            }
        });
    }

    private void initView(LayoutInflater inflater, View view) {
        vFooterMore = inflater.inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        llSearch = (LinearLayout) view.findViewById(R.id.rl_search);
        add = (LinearLayout) view.findViewById(R.id.add_material_btn);
        listView = (ListView)view.findViewById(R.id.FLM_list);
    }

    private LinearLayout llSearch;

    /**
     * mAdapter is null only before the first loadPage; any save event empties the rows at once and
     * reloads from page 1, dropping rows from later pages.
     */
    @Subscribe
    public void onEventMainThread(EBSaveWechatArticle event) {
        if (mAdapter != null) {
            mAdapter.clear();
        }

        page = 1;
        loadPage(page);
    }

    /**
     * An overload of Fragment.setArguments, not an override; it reads message_tag with a default
     * of 0 and needs a non-null arguments bundle.
     */
    private void setArguments() {
        Bundle bundle = getArguments();
        message_tag = bundle.getInt("message_tag", 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPageStart here pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("WXTWSC");
        MobclickAgent.onResume(getActivity());
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXTWSC");
        MobclickAgent.onPause(getActivity());
        
    }

    /**
     * The "loading" footer is added on each call unless it is still attached, and the result
     * handler removes it again. The adapter is created only once, on the first call.
     */
    public void loadPage(final int page) {
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(vFooterMore);
        }
        // Resets the footer text, which an empty first page may have turned into the no-materials
        // message.
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        if (listView.getAdapter() == null) {
            mAdapter = new WechatMaterialAdapter(new JSONArray(), getActivity(), message_tag, historyList);
            listView.setAdapter(mAdapter);
        }

        // begin is the zero-based item offset: page 1 gives 0 and page 2 gives 10 with count 10.
        int begin = (page - 1) * count;
        setSendedTag(page, begin);
    }

    private void setSendedTag(final int page, final int begin) {
        // getHistoryListData returns the Response directly, so it runs on this new thread and
        // stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // requested is set just before each getData call is reached, so an exception after
                // that point does not trigger a second getData from the catch. An exception before
                // it, such as an unparsable body, still loads the materials with no sent marks.
                boolean requested = false;
                // Fetches 10 history entries from the same begin offset used for the materials,
                // pairing each material page with the history slice at that offset.
                Response response = MPWeixinUtil.getHistoryListData(account.getCookie(), account.getToken(), begin, 10);
                try {
                    JSONObject resp = new JSONObject(response.body().string());

                    if (resp.has("msg_items")) {
                        JSONObject jj = new JSONObject(resp.getString("msg_items"));
                        // If base_resp.ret is nonzero, the materials still load, just without
                        // any sent marks.
                        if (resp.getJSONObject("base_resp").getInt("ret") == 0) {
                            if (jj.has("msg_item")) {
                                final JSONArray items = jj.getJSONArray("msg_item");
                                requested = true;
                                // 由于在子线程中不能操作UI，所以需要在main线程中调用设置给控件的方法。
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Only items that carry a file_id contribute; these
                                            // ids are the sent marks for this page.
                                            List<String> list = new ArrayList<>();
                                            if (items.length() >= 0) {
                                                for (int i = 0; i < items.length(); i++) {
                                                    JSONObject jsonObject = items.getJSONObject(i);
                                                    if (jsonObject.has("file_id")) {
                                                        String file_id = jsonObject.getString("file_id");
                                                        list.add(file_id);
                                                    }
                                                }
                                            }

                                            // getData receives the ids for the rows it will add,
                                            // and addSendedTag hands the same ids to the adapter.
                                            getData(page, begin, list);
                                            mAdapter.addSendedTag(list);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }
                                });
                            } else {
                                // A missing msg_item array, a nonzero ret or a missing msg_items
                                // key each load the materials with an empty id list.
                                requested = true;
                                // In these branches getData is called on the worker thread, while
                                // the branch above calls it from the main thread.
                                getData(page, begin, new ArrayList<String>());
                            }
                        } else {
                            requested = true;
                            getData(page, begin, new ArrayList<String>());
                        }
                    } else {
                        requested = true;
                        getData(page, begin, new ArrayList<String>());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!requested) {
                        getData(page, begin, new ArrayList<String>());
                    }
                }
            }
        }).start();
    }

    private void getData(final int page, final int begin, final List<String> list) {
        MPWeixinRequestConfig.Config getMaterial = MPWeixinRequestConfig.getInstance().getMaterial;
        WechatRequest wechatRequest = new WechatRequest(getMaterial.url, account);
        // Query values are sent as strings, with count as the page size.
        wechatRequest.setQuery("begin", begin + "");
        wechatRequest.setQuery("count", count + "");

        WechatRequestComponent.call(getActivity(), wechatRequest, new WechatRequestComponent.Callback() {

            @Override
            public void exec(String reponseStr) throws IOException {
                try {
                    JSONObject resp = new JSONObject(reponseStr);
                    // With a nonzero ret nothing is posted, so the footer keeps showing the
                    // loading text and spinner.
                    if (resp.getJSONObject("base_resp").getInt("ret") == 0) {
                        final JSONArray items = resp.getJSONObject("app_msg_info").getJSONArray("item");

                        // 由于在子线程中不能操作UI，所以需要在main线程中调用设置给控件的方法。
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An empty page 1 turns the footer into the no-materials
                                    // message and keeps it attached; an empty later page just
                                    // removes the footer.
                                    if (items.length() == 0) {
                                        if (page == 1) {
                                            tvLoadMore.setText("素材库里没有图文");
                                            pbLoadProgress.setVisibility(View.GONE);
                                        } else {
                                            listView.removeFooterView(vFooterMore);
                                        }
                                    } else {
                                        // The footer comes off once rows arrive, and the next
                                        // loadPage puts it back.
                                        listView.removeFooterView(vFooterMore);
                                        // list carries the sent-mark ids gathered for this page's
                                        // history slice.
                                        mAdapter.addAllData(items, list);
                                        mAdapter.notifyDataSetChanged();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop reaching this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
