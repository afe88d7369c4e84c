/*
 * Searches the current account's material articles by typed text and shows the results in a paged
 * list. A search from the keyboard, or a resume while the box holds text, calls searchFans. It
 * resets the page to 1 and installs a fresh empty adapter: MassImgtxtAdpter when type equals
 * MASS_SEARCH, otherwise WechatMaterialAdapter. loadSearchData then fetches one page through
 * MPWeixinUtil.searchMaterialArticle and posts the reply to the main thread, where it is appended
 * to the adapter chosen by the same type test. Stopping a scroll at the bottom requests the next
 * page, and the footer view serves as the loading indicator until a page arrives.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.WechatMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.mass.MassImgtxtAdpter;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMaterialActivity extends Activity implements AdapterView.OnItemClickListener {

    private EditText etSearch;
    private ImageView ivClean;
    /**
     * Adapter used when type is anything other than MASS_SEARCH; searchFans replaces it on every
     * new search.
     */
    private WechatMaterialAdapter mAdapter;
    /**
     * Adapter used only when type equals MASS_SEARCH. loadSearchData picks this one or mAdapter by
     * the same test, so both places must agree on type.
     */
    private MassImgtxtAdpter adapter;


    private ListView lvFansList;
    private View vFooterMore;
    private TextView tvLoadMore;
    /**
     * One-based page number; loadSearchData turns it into an offset of ten items per page.
     */
    private int page=1;
    private String query="";
    /**
     * Read from the launching intent (default 0) and handed unchanged to each new
     * WechatMaterialAdapter.
     */
    private int message_tag;
    private ProgressBar pbLoadProgress;
    /**
     * Set by onScroll while the last row is visible, and consumed by onScrollStateChanged so that
     * each stop at the bottom loads only one page.
     */
    private boolean isBottom=false;
    private boolean isLoading=false;
    private boolean noMore=false;
    private int searchSeq=0;

    /**
     * Never filled here; the same list instance is passed to every WechatMaterialAdapter this
     * activity builds.
     */
    private List<String> historyList=new ArrayList<String>();

    /**
     * Taken from the intent extra "type" (default 0) and compared with MASS_SEARCH (10) both when
     * the adapter is built and when results are appended.
     */
    private int type =0;
    private int MASS_SEARCH=10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this,R.color.gobal_color);
        setContentView(R.layout.activity_search);
        message_tag=getIntent().getIntExtra("message_tag",0);
        type=getIntent().getIntExtra("type",0);
        initView();
        bindView();

    }

    private void initView(){
        etSearch=(EditText)findViewById(R.id.et_article_search);
        ivClean=(ImageView)findViewById(R.id.iv_clean_search);

        // Inflated once and reused, because the footer is attached to and detached from the list
        // many times during paging.
        vFooterMore = View.inflate(this,R.layout.footer_more,null);
        lvFansList = (ListView)findViewById(R.id.lv_search_result);
        lvFansList.setHeaderDividersEnabled(false);
        lvFansList.setFooterDividersEnabled(false);
        tvLoadMore = (TextView)vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar)vFooterMore.findViewById(R.id.pb_load_progress);

        etSearch.setHint("标题/作者/摘要");
    }

    private void bindView(){

        //滑到底了,加载
        lvFansList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The page is advanced before the request so that it asks for the new page. The
                // request uses the query of the last search, so editing the box without searching
                // does not change what later pages query. Clearing isBottom stops a later idle
                // event, with no new scroll, from loading another page.
                if(isBottom && !isLoading && !noMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    page ++;
                    //加载数据
                    loadSearchData(page,query);
                    isBottom = false;

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //第一个可见项加上可见项数等于总行数，则代表滑到最底部
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);

            }
        });

        findViewById(R.id.tv_cancle_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchMaterialActivity.this.finish();

            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the box holds text.
                if("".equals(etSearch.getText().toString())){
                    ivClean.setVisibility(View.GONE);
                }else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });

        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
                etSearch.requestFocus();
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Empty text starts no search, but the search action is still consumed by
                // returning true; other actions fall through to the default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)){
                    if (!"".equals(etSearch.getText().toString())) {
                        if(lvFansList.getFooterViewsCount()==0){
                            lvFansList.addFooterView(vFooterMore);
                        }
                        searchFans();
                    }
                    return true;

                }
                return false;
            }
        });
    }

    /**
     * Starts a new search from page 1 by installing an empty adapter of the kind that matches
     * type, so earlier results disappear before the first page arrives.
     */
    private void searchFans(){

        page=1;
        query=etSearch.getText().toString();
        searchSeq++;
        noMore=false;
        if(type==MASS_SEARCH){
            adapter = new MassImgtxtAdpter(this,new JSONArray(),new ArrayList<String>());
            lvFansList.setAdapter(adapter);
        }else {
            mAdapter = new WechatMaterialAdapter(new JSONArray(),this,message_tag,historyList);
            lvFansList.setAdapter(mAdapter);
        }

        loadSearchData(page,etSearch.getText().toString());



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 from scratch on every resume while the box holds text, including after
        // returning from another screen.
        if(!"".equals(etSearch.getText().toString())){
            searchFans();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    /**
     * Hides the soft keyboard using the search box's window token. It is called only after a
     * non-empty page has arrived.
     */
    private void hideKeyboard() {
        InputMethodManager im = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Fetches one page for content and appends it to the active adapter. The footer is attached if
     * needed and set to its loading state first. All view changes from the reply are posted to the
     * main looper. Nothing is requested when there is no current account, and a reply whose
     * base_resp.ret is not 0 is dropped, which leaves the footer showing loading.
     */
    private void loadSearchData(final int page,String content){


        if(lvFansList.getFooterViewsCount()==0){
            lvFansList.addFooterView(vFooterMore);
        }
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
        isLoading=true;
        final int seq=searchSeq;
        //计算从哪一个位置请求数据
        int begin = (page - 1) * 10;
        try {
            Account account= WebchatComponent.getCurrentAccountInfo();
            if(account!=null) {
                MPWeixinUtil.searchMaterialArticle(account.getCookie(), account.getToken(), begin, content, new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            if (json.getJSONObject("base_resp").getInt("ret") == 0) {

                                // Declared final so the posted Runnable can read it on the main
                                // thread.
                                final JSONArray items = json.getJSONObject("app_msg_info").getJSONArray("item");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (seq != searchSeq) {
                                            return;
                                        }
                                        isLoading = false;
                                        try {
                                            pbLoadProgress.setVisibility(View.GONE);
                                            // If page 1 comes back empty, the no-data text is shown
                                            // while the progress bar is hidden. If a
                                            // later page comes back empty, the footer is removed,
                                            // which ends the paging.
                                            if (items.length() == 0) {

                                                noMore = true;
                                                if (page == 1) {
                                                    tvLoadMore.setText("暂无数据");
                                                    tvLoadMore.setVisibility(View.VISIBLE);
                                                } else {
                                                    lvFansList.removeFooterView(vFooterMore);
                                                }

                                            } else {
                                                hideKeyboard();
                                                // On success the footer is removed and the items are
                                                // appended. Both branches pass an empty list as the
                                                // second argument.
                                                lvFansList.removeFooterView(vFooterMore);
                                                if(type==MASS_SEARCH){
                                                    adapter.addAllData(items,new ArrayList<String>());
                                                    adapter.notifyDataSetChanged();
                                                }else {
                                                    mAdapter.addAllData(items,new ArrayList<String>());
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            }

                                        }catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e) {
            // Failures while reading the account or starting the request are only logged.
            e.printStackTrace();
        }

    }

}
