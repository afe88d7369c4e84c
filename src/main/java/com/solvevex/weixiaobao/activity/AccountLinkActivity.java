/*
 * Shows a paged list of article links for the account passed in the "data" extra, and returns the
 * link the user picks as the activity result. onCreate reads the current account's cookie and
 * token and the target fakeid. loadAccounts then fetches ten entries per page on a worker thread
 * and posts list updates back to the main looper. Stopping a scroll at the end of the list raises
 * page and fetches the next batch. Tapping a row returns its link with either the incoming text or
 * the row title.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemAccountArticleLinkAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.SearchArticleLink;
import com.solvevex.weixiaobao.entity.SearchLinkAccount;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLinkActivity extends BaseActivity {

    @Bind(R.id.tv_account)
    TextView tvAccount;
    @Bind(R.id.listView)
    ListView lv;
    private Gson gson;
    ItemAccountArticleLinkAdapter mAdapter;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    /**
     * Zero-based page index. The request offset is page * 10, so page 2 asks for entries from
     * offset 20.
     */
    private int page = 0;
    /**
     * Set by onScroll whenever the last row is visible, then used and cleared once scrolling goes
     * idle.
     */
    private boolean isBottom = false;
    /**
     * True while a page request is running. Read and written on the main thread only.
     */
    private boolean isLoading = false;
    /**
     * Row clicks index into this list by position, so it must hold the same items in the same
     * order as mAdapter.
     */
    List<SearchArticleLink> data = new ArrayList<>();
    private Account account;
    private String fakeid;
    /**
     * Text supplied by the caller. When it is non-empty it is returned instead of the clicked
     * article's title.
     */
    private String text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_link);
        ButterKnife.bind(this);
        gson=new Gson();
        account = WebchatComponent.getCurrentAccountInfo();
        // The caller must pass a SearchLinkAccount under "data". Its fakeid selects whose articles
        // are searched.
        SearchLinkAccount linkAccount= (SearchLinkAccount) getIntent().getSerializableExtra("data");
        tvAccount.setText(linkAccount.getNickname());
        fakeid=linkAccount.getFakeid();
        text=getIntent().getStringExtra("text");
        setView();
        loadAccounts(page);
    }

    private void setView() {
        vFooterMore= View.inflate(this,R.layout.footer_more,null);
        lv.setHeaderDividersEnabled(false);
        lv.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only an idle scroll that ended at the bottom starts a load, so one fling sends
                // one request rather than one per scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom && !isLoading){
                    page++;
                    loadAccounts(page);
                    isBottom=false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 25 rows, first visible row 15 and 10 rows visible, 15 + 10 == 25,
                // so the bottom is reached. The footer counts toward totalItemCount.
                isBottom = (totalItemCount == firstVisibleItem + visibleItemCount);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the launching intent, so the result also carries the original extras
                // alongside text and link.
                Intent intent = getIntent();
                SearchArticleLink articleLink = data.get(position);
                if (!"".equals(text))
                    intent.putExtra("text",text);
                else
                intent.putExtra("text",articleLink.getTitle());
                intent.putExtra("link",articleLink.getLink());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Shows the loading footer, resets the list and adapter for page 0, then runs the request off
     * the main thread. If base_resp has "ret" 0 and items came back, the footer is removed and the
     * items are appended. An empty page, a nonzero ret or any exception leaves the footer with a
     * no-more-data message, and the last two also show a toast.
     */
    private void loadAccounts(final int page) {
        // Each successful page removes the footer, so it is added again before every load. The
        // check stops a second copy being added.
        if (lv.getFooterViewsCount()==0) {
            lv.addFooterView(vFooterMore, null, false);
        }
        tvLoadMore.setText(R.string.loading);
        isLoading = true;
        pbLoadProgress.setVisibility(View.VISIBLE);
        // Page 0 starts from a fresh list and adapter, so an earlier result set is not kept.
        if (page==0) {
            data=new ArrayList<SearchArticleLink>();
            mAdapter=new ItemAccountArticleLinkAdapter(this);
            lv.setAdapter(mAdapter);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The offset counts entries, so page 3 sends 30.
                    Response response=MPWeixinUtil.searchAccountArticleAction(account.getCookie(),account.getToken(),fakeid,page * 10);
                    final JSONObject accounts=new JSONObject(response.body().string());
                    if (accounts.has("base_resp") && accounts.getJSONObject("base_resp").getInt("ret") == 0){
                        JSONArray jsonArray=accounts.getJSONArray("app_msg_list");
                        final List<SearchArticleLink> list=new ArrayList<SearchArticleLink>();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SearchArticleLink articleData = gson.fromJson(jsonObject.toString(), SearchArticleLink.class);
                                list.add(articleData);
                            }
                            // data and the adapter both receive these items on the main thread
                            // below.
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                if (list.size() > 0) {
                                    lv.removeFooterView(vFooterMore);
                                    data.addAll(list);
                                    mAdapter.addAllData(list);
                                } else {
                                    pbLoadProgress.setVisibility(View.GONE);
                                    tvLoadMore.setText("暂无更多数据.");
                                }
                            }
                        });
                    }else
                    {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                AccountLinkActivity.this.page = page - 1;
                                pbLoadProgress.setVisibility(View.GONE);
                                tvLoadMore.setText("暂无更多数据.");
                                try {
                                    // Shows the server's nonzero ret in the toast. When base_resp
                                    // itself is missing, this lookup throws and the JSONException
                                    // is only printed, so no toast appears.
                                    ToastUtils.showToast(AccountLinkActivity.this,"加载失败 "+accounts.getJSONObject("base_resp").getInt("ret"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }catch (final Exception e){
                    // Network, body and parse errors all end up here. The message is shown as a
                    // toast and the footer shows no-more-data until the next bottom scroll.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(AccountLinkActivity.this,e.getMessage());
                            isLoading = false;
                            AccountLinkActivity.this.page = page - 1;
                            pbLoadProgress.setVisibility(View.GONE);
                            tvLoadMore.setText("暂无更多数据.");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
