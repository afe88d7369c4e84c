/*
 * Looks up articles by the entered text and shows each one's source reprint status, loading more
 * pages as the list is scrolled, and returns the selected entry to the caller. The grab button
 * resets page to 0 and calls setListView. setListView requests page*count onward from
 * MPWeixinUtil.checkAppmsgCopyrightstatAction, maps each list item with Gson and updates the
 * adapter and footer on the UI thread. Stopping a scroll at the bottom loads the next page. The
 * confirm menu item returns the adapter's selection as the "data" extra. On creation, JSON saved
 * under SAVE_REPRINT_CONTENT is read once and then removed.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemReprintArticleAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.ReprintArticleData;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchReprintArticleActivity extends BaseActivity {
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.et_meta_edit_article_url)
    EditText etAccount;
    @Bind(R.id.iv_clean_url)
    ImageView ivClean;
    @Bind(R.id.btn_meta_edit_grab)
    TextView btnMetaEditGrab;
    private Account account;
    private List<ReprintArticleData> list = new ArrayList<>();

    private ProgressBar pbLoadProgress;
    private TextView tvLoadMore;
    private View vFooterMore;
    private ItemReprintArticleAdapter adapter;
    /**
     * True while the last row is on screen. onScroll sets it and onScrollStateChanged clears it,
     * so one scroll to the bottom loads only one page.
     */
    boolean isBottom = false;
    private Gson gson;
    /**
     * Zero-based page index, and the request offset is page*count. For example, page 2 with count
     * 15 asks for items 30 to 44.
     */
    int page = 0;
    private int position;
    int count = 15;
    private String appId;
    /**
     * Items whose source_reprint_status equals this value get chooseype 1; all others get 0.
     */
    public static String reprint_type = "EN_SOURCE_REPRINT_STATUS_REPRINT_WITHOUT_MODIFY";//转载
    /**
     * Preference key for saved reprint content; onCreate reads it and then removes it.
     */
    public String SAVE_REPRINT_CONTENT = "SAVE_REPRINT_CONTENT";
    JSONArray articles;
    Context mContext = this;
    public String share_type = "EN_SOURCE_REPRINT_STATUS_REJECT_REPRINT";// 拒绝转载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_reprint_article);
        ButterKnife.bind(this);
        try {
            // position is -1 when the extra is absent.
            position = getIntent().getIntExtra("position", -1);
            appId = getIntent().getStringExtra("appId");
            // An appId of "0" skips the preference, leaving any saved content stored. A missing
            // appId still reads it, because the literal is compared against null.
            if (!"0".equals(appId)) {
                String articlesStr = (String) SPUtils.get(this, SAVE_REPRINT_CONTENT, "");
                // Removed right after reading, so the saved content is used once and a later
                // launch starts without it.
                SPUtils.remove(this, SAVE_REPRINT_CONTENT);
                if (!"".equals(articlesStr)) {
                    articles = new JSONArray(articlesStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        setView();
    }

    private void initView() {
        account = WebchatComponent.getCurrentAccountInfo();
        gson = new Gson();
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        // The footer is attached before setAdapter and then hidden, so it takes no space until a
        // search starts.
        listView.addFooterView(vFooterMore);
        vFooterMore.setVisibility(View.GONE);
        adapter = new ItemReprintArticleAdapter(this);
        listView.setAdapter(adapter);
    }

    private void setView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Text starting with the mp.weixin.qq.com prefix is a lookup by link, so
                    // scrolling never asks for more pages for it.
                    if (!etAccount.getText().toString().startsWith("https://mp.weixin.qq.com/")) {
                        //如果是一个url就禁止滑动加载。
                        isBottom = false;
                        // isBottom is cleared before loading, so further idle events at the same
                        // spot do not request another page.
                        page++;
                        setListView();
                    }
                }
            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                // True only when the last visible row is the last row, which includes the footer
                // while it is attached.
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    ivClean.setVisibility(View.VISIBLE);
                } else {
                    ivClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAccount.setText("");
            }
        });
        btnMetaEditGrab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(etAccount.getText())) {
                    // A new search starts from page 0, so setListView clears the adapter and
                    // selection before showing results.
                    page = 0;
                    setListView();
                    hideSoftInput();
                }
            }
        });
    }

    private void setListView() {
        String key = etAccount.getText().toString();
        vFooterMore.setVisibility(View.VISIBLE);
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(vFooterMore);
        }
        // A fresh list for each request, so it holds only this page's items when handed to the
        // adapter.
        final List<ReprintArticleData> pageList = new ArrayList<>();
        final int requestPage = page;
        list = pageList;
        // Offset page*count and limit count select the page; for example, page 1 asks for 15 items
        // starting at 15.
        MPWeixinUtil.checkAppmsgCopyrightstatAction(account.getCookie(), account.getToken(), key, page
                * count, count, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // A missing base_resp or ret throws JSONException, caught below, and the
                    // footer shows the no-data text.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("base_resp");
                    final int ret = jsonObject1.getInt("ret");
                    // ret 0 is success; any other code goes to the else branch and is shown in the
                    // footer.
                    if (ret == 0) {
                        if (jsonObject.has("list")) {
                            JSONArray items = jsonObject.getJSONArray("list");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonObject2 = items.getJSONObject(i);
                                ReprintArticleData reprintArticleData = gson.fromJson(jsonObject2.toString(),
                                        ReprintArticleData.class);
                                if (reprintArticleData.source_reprint_status.equals(reprint_type)) {
                                    reprintArticleData.chooseype = 1;
                                } else {
                                    reprintArticleData.chooseype = 0;
                                }
                                pageList.add(reprintArticleData);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vFooterMore.setVisibility(View.VISIBLE);
                                tvLoadMore.setTextColor(getResources().getColor(R.color.material_chose_ok));
                                // Only the first page clears the adapter and its selection;
                                // later pages go to setData without clearing.
                                if (requestPage == 0) {
                                    adapter.clear();
                                    adapter.setSelected(null);
                                }
                                if (pageList.size() > 0) {
                                    adapter.setData(pageList);
                                    tvLoadMore.setText(R.string.load_finish);
                                } else {
                                    tvLoadMore.setText(R.string.load_no_data);
                                }
                                // Once the adapter holds any rows the footer is detached, so the
                                // status text is left on screen only when the list is still empty.
                                // In that case it is replaced by the no-data message with the
                                // spinner hidden.
                                if (adapter.getCount() > 0) {
                                    if (listView.getFooterViewsCount() > 0) {
                                        listView.removeFooterView(vFooterMore);
                                    }
                                } else {
                                    tvLoadMore.setText("暂无数据.");
                                    pbLoadProgress.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vFooterMore.setVisibility(View.VISIBLE);
                                pbLoadProgress.setVisibility(View.GONE);
                                // Code 64701 gets its own invalid-link message; any other code is
                                // appended to the no-results text.
                                if (ret == 64701) {
                                    tvLoadMore.setText("不是有效的公众号原创文章链接");
                                } else {
                                    tvLoadMore.setText("暂无搜索结果 " + ret);
                                }
                                // Error text is red; the success path sets the material_chose_ok
                                // colour again, so the next good response resets it.
                                tvLoadMore.setTextColor(getResources().getColor(R.color.red_cancle));
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pbLoadProgress.setVisibility(View.GONE);
                            tvLoadMore.setText(R.string.load_no_data);
                            tvLoadMore.setTextColor(getResources().getColor(R.color.red_cancle));
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the one onOptionsItemSelected checks.
        menu.add(0, 10, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                // Without a selection the tap does nothing and the screen stays open.
                if (adapter != null && adapter.getSelect() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("data", adapter.getSelect());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is hidden if the input method is not active or there is no focused view with a
        // window token.
        if (imm.isActive()) {
            View currentFocus = this.getCurrentFocus();
            if (currentFocus != null && currentFocus.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
