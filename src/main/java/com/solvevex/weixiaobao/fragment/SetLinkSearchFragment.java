/*
 * Lets the user search public accounts by keyword and pick one, or a default entry for the current
 * account, to send with the "text" argument to AccountLinkActivity. A search from the keyboard
 * action or a tapped history tag resets the page to 0 and calls loadAccounts. loadAccounts fetches
 * a page on a worker thread and posts the parsed rows back to the main thread into data and the
 * adapter. Reaching the list's end while idle asks for the next page until one comes back empty.
 * Each keyword is saved to a comma-joined preferences string, newest first, which feeds the
 * history tag cloud.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.AccountLinkActivity;
import com.solvevex.weixiaobao.adapter.ItemSearchAccountAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.SearchLinkAccount;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetLinkSearchFragment extends Fragment{

    @Bind(R.id.et_account)
    EditText etArticleUrl;
    @Bind(R.id.iv_clean)
    ImageView ivClean;
    /**
     * The footer parts are built in initView. The footer is attached while a page loads and after
     * an empty page, and removed once a page with rows arrives.
     */
    private ProgressBar pbLoadProgress;
    private TextView tvLoadMore;
    private View vFooterMore;
    @Bind(R.id.tv_search)
    TextView tvSearch;
    @Bind(R.id.listView)
    ListView lv;

    ItemSearchAccountAdapter mAdapter;

    private Account account;
    private Gson gson;
    /**
     * Read from the "text" argument and passed on unchanged by both ways of opening
     * AccountLinkActivity.
     */
    private String text;
    /**
     * Zero-based page index; a request asks for offset page*10, so page 2 starts at row 20.
     * Stepped back by one when that page's request fails.
     */
    private int page=0;
    private boolean isBottom = false;
    /**
     * True while a page request is running. Read and written on the main thread only.
     */
    private boolean isLoading = false;
    /**
     * Set when a page comes back empty, so no further page is asked for until a new search.
     */
    private boolean isEnd = false;
    /**
     * The keyword of the current search. loadAccounts sends this field, not its parameter, and
     * page-0 loads save it to history.
     */
    private String key="";
    /**
     * Rows of the current search in list order. Each page-0 load replaces it with a new list, and
     * callbacks compare against that identity to drop stale replies.
     */
    List<SearchLinkAccount> data = new ArrayList<>();
    @Bind(R.id.ll_no_history)
    TextView llNoHistory;
    @Bind(R.id.id_flowlayout)
    TagFlowLayout mFlowLayout;
    /**
     * Only the tag display is capped at this many entries; saveSearchHistory keeps every keyword.
     */
    private int History_Size = 10;
    /**
     * Preferences key holding the history as one string of comma-terminated keywords, newest
     * first, such as "b,a,c,".
     */
    private String SEARCH_HISTORY = "search_article_link_history";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding comes first because the clean action, getHistory and initView all use the bound
        // views.
        View view = inflater.inflate(R.layout.set_link_search, null);
        ButterKnife.bind(this, view);
        ViewToolUtils.showEditTextCleanAction(etArticleUrl,ivClean);
        gson = new Gson();
        // Read once. Its cookie and token go with every search request, and its nickname names the
        // default entry in onClick.
        account = WebchatComponent.getCurrentAccountInfo();
        Bundle bundle = getArguments();
        if (bundle != null){
            text = bundle.getString("text");
        }
        getHistory();
        initView();
        return view;
    }

    private void initView() {
        // Inflated once and reused; loadAccounts attaches it only when the list has no footer yet.
        vFooterMore = View.inflate(getActivity(), R.layout.footer_more, null);
        lv.setHeaderDividersEnabled(false);
        lv.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Needs an idle list, the end in view, no request running and no empty page yet.
                // For example, stopping with the footer visible after page 1 asks for page 2.
                if (scrollState == SCROLL_STATE_IDLE && isBottom && !isLoading && !isEnd) {
                    page++;
                    loadAccounts(key, page);
                    isBottom = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first 5, visible 5, total 10 gives 5 + 5 == 10, so the end is in view.
                // The total counts the footer, so while it is attached the footer itself must
                // show.
                isBottom = ((totalItemCount == firstVisibleItem + visibleItemCount));
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with data because the list has no header views. The footer
                // row is added as not selectable, so its position, past the end of data, is never
                // clicked.
                SearchLinkAccount searchLinkAccount = data.get(position);
                Intent intent = new Intent(getActivity(),AccountLinkActivity.class);
                intent.putExtra("data",searchLinkAccount);
                intent.putExtra("text",text);
                // Started through the activity, so the result for request code 100 reaches the
                // activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent,100);
            }
        });

        etArticleUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etArticleUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search and is reported as handled;
                // other actions return false and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAccount();
                    return true;
                }
                return false;
            }
        });
    }

    private void searchAccount() {
        // Empty input only shows a toast; key, page and the list stay as they were.
        if(TextUtils.isEmpty(etArticleUrl.getText().toString()) || "".equals(etArticleUrl.getText().toString())){
            Toast.makeText(getActivity(),"请输入搜索内容",Toast.LENGTH_SHORT).show();
        }else{
            key = etArticleUrl.getText().toString();
            // Input containing the fixed article-URL prefix hides the list and starts no request,
            // though key still holds it.
            if (key.contains("http://mp.weixin.qq.com/")){
                lv.setVisibility(View.GONE);
            }else{
                showSearchList();
            }
            hideKeyboard();
        }
    }

    private void showSearchList() {
        lv.setVisibility(View.VISIBLE);
        // Detaching the adapter first keeps old rows from showing until loadAccounts installs a
        // fresh one for page 0.
        lv.setAdapter(null);
        if(lv.getFooterViewsCount()>0){
            lv.removeFooterView(vFooterMore);
        }
        page=0;
        loadAccounts(key,page);
    }


    private void loadAccounts(final String keyWord,final int page) {
        // Adding the footer as not selectable keeps it from being clicked, and the count check
        // stops it from being added twice.
        if (lv.getFooterViewsCount() == 0) {
            lv.addFooterView(vFooterMore, null, false);
        }
        tvLoadMore.setText(R.string.loading);
        isLoading = true;
        pbLoadProgress.setVisibility(View.VISIBLE);
        // Page 0 starts a new search: it records the keyword, clears the end flag and swaps in a
        // new list and adapter before any reply arrives.
        if (page==0){
            saveSearchHistory(key);
            isEnd = false;
            data = new ArrayList<SearchLinkAccount>();
            mAdapter = new ItemSearchAccountAdapter(getActivity());
            lv.setAdapter(mAdapter);
        }
        // A reply to an earlier search, whose rows are no longer the list's, is dropped.
        final List<SearchLinkAccount> rows = data;
        // The network call runs off the main thread; every field and view change is posted back to
        // the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the page value captured for this call, not the field; page 3 asks from
                    // row 30.
                    Response response = MPWeixinUtil.searchAccountAction(account.getCookie(), account.getToken(), key, page*10);
                    final JSONObject accounts = new JSONObject(response.body().string());

                    // Only a base_resp with ret 0 counts as success. If base_resp is missing,
                    // reading ret again for the toast throws a JSONException, which is caught and
                    // printed, so no toast shows.
                    if (accounts.has("base_resp")
                            && accounts.getJSONObject("base_resp").getInt("ret") == 0) {
                        JSONArray array = accounts.getJSONArray("list");
                        final List<SearchLinkAccount> list = new ArrayList<SearchLinkAccount>();
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject row = array.getJSONObject(i);
                                // Each row is turned back into JSON text and parsed by Gson into a
                                // SearchLinkAccount.
                                SearchLinkAccount articleData = gson.fromJson(row.toString(), SearchLinkAccount.class);
                                list.add(articleData);
                            }
                            // data and the adapter both receive these items on the main thread
                            // below.
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the reply if the view is gone or a newer page-0 load has
                                // replaced data.
                                if (getView() == null || rows != data) {
                                    return;
                                }
                                isLoading = false;
                                // A page with rows removes the footer until the next scroll load
                                // adds it back. An empty page keeps the footer as an end message
                                // and sets isEnd, which stops further scroll loads.
                                if (list.size() > 0) {
                                    lv.removeFooterView(vFooterMore);
                                    data.addAll(list);
                                    (mAdapter).addAllData(list);

                                } else {
                                    isEnd = true;
                                    pbLoadProgress.setVisibility(View.GONE);
                                    tvLoadMore.setText("暂无更多数据.");
                                }
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (rows != data) {
                                    return;
                                }
                                isLoading = false;
                                // Steps back only if no other load has moved the page since, so
                                // the next scroll retries the same page. For example, a failed
                                // page 3 leaves page at 2, and the next idle stop at the bottom
                                // asks for 3 again.
                                if (SetLinkSearchFragment.this.page == page) {
                                    SetLinkSearchFragment.this.page = page - 1;
                                }
                                pbLoadProgress.setVisibility(View.GONE);
                                tvLoadMore.setText("暂无更多数据.");
                                try {
                                    ToastUtils.showToast(getActivity(), "加载失败 "+accounts.getJSONObject("base_resp").getInt("ret"));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Network, I/O and JSON errors end up here. The state is reset as in the
                    // failure branch, but the toast shows the exception's message.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (rows != data) {
                                return;
                            }
                            ToastUtils.showToast(getActivity(), e.getMessage());
                            isLoading = false;
                            if (SetLinkSearchFragment.this.page == page) {
                                SetLinkSearchFragment.this.page = page - 1;
                            }
                            pbLoadProgress.setVisibility(View.GONE);
                            tvLoadMore.setText("暂无更多数据.");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 强制隐藏输入法键盘
     */
    private void hideKeyboard() {
        //隐藏键盘
        InputMethodManager im = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        im.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs the binder's unbind, which nulls the bound view fields, so none may be used after
        // this.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.tv_search)
    public void onClick() {
        //这里写一个假的公众号来表示缺省
        SearchLinkAccount linkAccount = new SearchLinkAccount();
        // The default entry carries the current account's nickname and an empty fakeid. It goes
        // out with request code 100, the same way as a picked search row.
        linkAccount.setNickname(account.getNickName());
        linkAccount.setFakeid("");
        Intent intent = new Intent(getActivity(),AccountLinkActivity.class);
        intent.putExtra("data",linkAccount);
        intent.putExtra("text",text);
        getActivity().startActivityForResult(intent,100);
    }
    private void getHistory() {
        // The tag cloud shows only when the history key exists in preferences; otherwise the
        // no-history view shows.
        if (SPUtils.contains(getActivity(), SEARCH_HISTORY)){
            mFlowLayout.setVisibility(View.VISIBLE);
            llNoHistory.setVisibility(View.GONE);
            initSearchView();
        }else{
            mFlowLayout.setVisibility(View.GONE);
            llNoHistory.setVisibility(View.VISIBLE);
        }
    }

    private void initSearchView() {

        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Read once; tag clicks index into this same array, so keywords saved later appear only
        // when the view is created again.
        final String[] tmpHistory = getSearchHistory();
        mFlowLayout.setAdapter(new TagAdapter<String>(tmpHistory)
        {
            @Override
            public View getView(FlowLayout parent, int position,String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.tv_gif_flowlayout,
                        mFlowLayout,false);
                tv.setText(s);
                return tv;
            }
        });
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
        {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent)
            {
                // The cursor is moved to the end, then a page-0 load starts directly. This skips
                // the URL check in searchAccount and makes the list visible.
                etArticleUrl.setText(tmpHistory[position]);
                Editable etext = etArticleUrl.getText();
                Selection.setSelection(etext, etext.length());
                // page and key are set before loadAccounts, which reads key both for saving and
                // for the request.
                page = 0;
                key = etext.toString();
                lv.setVisibility(View.VISIBLE);
                loadAccounts(key,page);
                return true;
            }
        });
    }

    private String[] getSearchHistory() {
        String Str = SPUtils.get(getActivity(), SEARCH_HISTORY,"").toString();
        // split drops trailing empty strings, so "b,a,c," gives three entries, while an empty
        // store gives a single empty entry.
        String[] tmpHistory = Str.split(",");
        // Saves insert at the front, so these are the newest; twelve stored entries come back as
        // entries 0 to 9.
        if(tmpHistory.length>History_Size) {
            String[] tmpHistory2 = new String[History_Size];
            System.arraycopy(tmpHistory, 0, tmpHistory2, 0, History_Size);
            return tmpHistory2;
        }
        return tmpHistory;
    }

    private void saveSearchHistory(String keyword) {
        // The trimmed keyword is both compared and stored.
        String text = keyword.trim();
        String Str = SPUtils.get(getActivity(), SEARCH_HISTORY,"").toString();
        String[] tmpHistory = Str.split(",");

        ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
        int length = history.size();

        // split never returns an empty array, so this branch always runs. A matching entry is
        // removed, then the keyword goes to the front; "a,b,c," with " b " becomes "b,a,c,".
        if (length>0){
            for (int i=0;i<history.size();i++){
                if (text.equals(history.get(i))){
                    history.remove(i);
                    break;
                }
            }
            history.add(0,text);
        }

        // On a first save the store is empty, giving [""], so "x" is written as "x,,"; the
        // trailing empties vanish on the next split.
        if (history.size()>0){
            StringBuilder sb = new StringBuilder();
            for (int j=0;j<history.size();j++){
                sb.append(history.get(j)+",");
            }

            // Each entry ends with a comma, the format getSearchHistory splits.
            SPUtils.put(getActivity(),SEARCH_HISTORY,sb.toString());
        }else{
            SPUtils.put(getActivity(),SEARCH_HISTORY,text);
        }
    }
}
