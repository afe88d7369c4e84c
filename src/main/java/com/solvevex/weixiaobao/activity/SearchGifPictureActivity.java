/*
 * Lets the user search a remote GIF service by keyword, page through results in a grid, select
 * images and return their URLs to the caller. A search starts from the keyboard's search action or
 * a tap on a history tag. loadData saves the keyword, raises searchId and requests page 1;
 * scrolling to the bottom and stopping requests later pages. Responses are handled on the main
 * looper and dropped if searchId has moved on, so a late reply to an old search cannot overwrite a
 * new one. History is one comma-joined string in SPUtils storage, and a SELECT_IMAGE_COUNT
 * broadcast updates the selection label.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.SelectGifPictureAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.SoftKeyboardUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGifPictureActivity extends Activity {

    @Bind(R.id.rl_search_cancle)
    LinearLayout rlSearchCancle;
    @Bind(R.id.et_article_search)
    EditText etArticleSearch;
    @Bind(R.id.iv_clean_search)
    ImageView ivCleanSearch;
    @Bind(R.id.tv_cancle_search)
    TextView tvCancleSearch;
    @Bind(R.id.id_gridView)
    GridView gridView;
    @Bind(R.id.id_bottom_ly)
    RelativeLayout idBottomLy;
    @Bind(R.id.id_choose_dir)
    TextView idChooseDir;
    @Bind(R.id.id_total_count)
    TextView mImageCount;
    @Bind(R.id.id_flowlayout)
    TagFlowLayout mFlowLayout;
    @Bind(R.id.ll_no_history)
    TextView llNoHistory;
    @Bind(R.id.ll_empty)
    LinearLayout llEmpty;

    private SelectGifPictureAdapter gifPictureAdapter;
    /**
     * Last page requested, starting at 1. It is raised before each further request and lowered
     * again if parsing that page throws.
     */
    int page = 1;
    int pageSize = 28;
    /**
     * Set by onScroll when the last adapter item is on screen; read when scrolling goes idle.
     */
    boolean isBottom = false;
    /**
     * True while a page request for the current search is pending.
     */
    boolean isLoading = false;
    /**
     * True once the current search returned a page with no images.
     */
    boolean isLastPage = false;
    /**
     * Raised by every new search. Responses carrying an older value are ignored.
     */
    int searchId = 0;
    /**
     * Cap on the tags shown; getSearchHistory cuts the stored list to this many, while the stored
     * string itself is not shortened.
     */
    private  int History_Size = 10;
    /**
     * SPUtils key holding the comma-joined search history.
     */
    private String SEARCH_HISTORY = "search_gif_history";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.search_gif_picture);
        // Must run before setView and getHistory, which use the bound views.
        ButterKnife.bind(this);
        gifPictureAdapter = new SelectGifPictureAdapter(this);
        gridView.setAdapter(gifPictureAdapter);
        setView();
        getHistory();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SELECT_IMAGE_COUNT");
        this.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void setView() {
        ViewToolUtils.showEditTextCleanAction(etArticleSearch, ivCleanSearch);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // All four checks keep paging to one request at a time and stop it after an empty
                // page. E.g. with page 3 shown and the list idle at the bottom, page becomes 4 and
                // loadData(4) runs.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom && !isLoading && !isLastPage) {
                    page++;
                    loadData(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // E.g. first visible 20, 8 visible, 28 items in total gives 20 + 8 == 28, so the
                // bottom is reached.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        etArticleSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean action = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Page 1 makes loadData treat this as a new search, not a further page.
                    page = 1;
                    loadData(page);
                    action = true;
                }
                // Other editor actions return false, so the editor handles them itself.
                return action;
            }
        });
    }

    private void loadData(final int page) {
        // With an empty field nothing is sent and no state changes.
        if (!TextUtils.isEmpty(etArticleSearch.getText())) {
            final String keyword = etArticleSearch.getText().toString().trim();
            // Only a new search saves the keyword, redraws history tags, clears isLastPage and
            // raises searchId so any responses still pending for earlier searches are ignored.
            if (page == 1) {
                saveSearchHistory(keyword);
                getHistory();
                searchId++;
                isLastPage = false;
            }
            // Captured per request and compared with searchId when the response arrives.
            final int requestId = searchId;
            isLoading = true;
            try {
                int start = (page) * 30;
                WxbHttpComponent.getInstance().getGifImage(page, pageSize, keyword, new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        // The body is read here, before posting, and the parsing and view updates
                        // then run on the main looper.
                        final String str = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A stale response returns without touching isLoading, which now
                                // belongs to the newer request.
                                if (requestId != searchId) {
                                    return;
                                }
                                isLoading = false;
                                try {
                                    JSONObject jsonObject = new JSONObject(str);
                                    // A missing code stays -1 and falls into the failure toast.
                                    int code = -1;
                                    if (jsonObject.has("code")) {
                                        code = jsonObject.getInt("code");
                                    }
                                    if (code == 200) {
                                        if (jsonObject.has("data")) {
                                            JSONObject js = jsonObject.getJSONObject("data");
                                            if (js.has("images")) {
                                                List<String> list = new ArrayList<>();
                                                JSONArray data = js.getJSONArray("images");
                                                for (int i = 0; i < data.length(); i++) {
                                                    JSONObject object = data.getJSONObject(i);
                                                    // Prefers url, then fixedUrl, else an empty string;
                                                    // every entry is added, so the list has as many
                                                    // items as the images array.
                                                    String url = object.has("url") ? object.getString("url") : object.has("fixedUrl") ? object.getString("fixedUrl") : "";
                                                    list.add(url);
                                                }
                                                // The first page replaces the adapter contents and
                                                // switches between the grid and the empty view;
                                                // later pages only append.
                                                if (page == 1) {
                                                    if (list.size() > 0) {
                                                        llEmpty.setVisibility(View.GONE);
                                                        gridView.setVisibility(View.VISIBLE);
                                                    } else {
                                                        llEmpty.setVisibility(View.VISIBLE);
                                                        gridView.setVisibility(View.GONE);
                                                    }
                                                    gifPictureAdapter.removeAllItem();
                                                    SoftKeyboardUtil.hideSoftKeyboard(etArticleSearch);
                                                }
                                                gifPictureAdapter.addData(list);
                                                // An empty page marks the end, so scrolling stops
                                                // loading until the next search.
                                                isLastPage = list.isEmpty();
                                            }
                                        }
                                    } else {
                                        // The toast shows the failure prefix, the server's msg if
                                        // present, then the code, e.g. msg "busy" and code 500
                                        // give prefix + "busy500".
                                        ToastUtils.showToast(SearchGifPictureActivity.this, "请求失败" + (jsonObject.has("msg") ? jsonObject.getString("msg") : "") + code);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // When a later page fails to parse, page is moved back so the
                                    // next idle scroll asks for the same page again.
                                    if (page > 1) {
                                        SearchGifPictureActivity.this.page = page - 1;
                                    }
                                    ToastUtils.showToast(SearchGifPictureActivity.this, "请求失败");
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Cleared so a failure while sending does not block later scroll loads.
                isLoading = false;
            }
        }
    }


    @OnClick({R.id.id_total_count, R.id.tv_cancle_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle_search:
                finish();
                break;
            case R.id.id_total_count:
                Intent it = getIntent();
                // At least one image must be selected. The URLs go under cdn_url into the intent
                // that started this activity, which is returned as the result.
                if(gifPictureAdapter!=null&&gifPictureAdapter.getSelectImgs().size()>0){
                    it.putStringArrayListExtra("cdn_url", (ArrayList<String>) gifPictureAdapter.getSelectImgs());
                    setResult(RESULT_OK, it);
                    finish();
                }else{
                    ToastUtils.showToast(this,"请选择要添加的图片~");
                }

                break;
        }
    }

    private void getHistory() {
         // Whether history exists depends only on the key being stored, not on its content.
         if(SPUtils.contains(this,SEARCH_HISTORY)){
             mFlowLayout.setVisibility(View.VISIBLE);
             llNoHistory.setVisibility(View.GONE);
             initSearchView();
         }else{
             mFlowLayout.setVisibility(View.GONE);
             llNoHistory.setVisibility(View.VISIBLE);
         }
    }

    private void initSearchView() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // The same array backs both the adapter and the click handler, so a tag position indexes
        // the word it shows.
        final String[] tmpHistory = getSearchHistory();
        mFlowLayout.setAdapter(new TagAdapter<String>(tmpHistory) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.tv_gif_flowlayout, mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });

        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The cursor is moved to the end of the filled-in word, then a fresh page-1 search
                // runs.
                etArticleSearch.setText(tmpHistory[position]);
                Editable etext = etArticleSearch.getText();
                Selection.setSelection(etext, etext.length());
                page = 1;
                loadData(page);
                return true;
            }
        });
    }

    private String[] getSearchHistory(){
        String tmp = SPUtils.get(this, SEARCH_HISTORY,"").toString();
        // Stored history ends with a comma; String.split drops trailing empty parts, so "dog,cat,"
        // reads as [dog, cat].
        String[] tmpHistory = tmp.split(",");
        int length = tmpHistory.length;
        // E.g. 12 stored words give the first 10, the most recent ones, since new words are put at
        // the front.
        if(length>History_Size){
            String[] tmpHistory1 = new String[History_Size];
            for (int i = 0; i < History_Size; i++) {
                tmpHistory1[i] = tmpHistory[i];
            }
            return tmpHistory1;
        }
        return  tmpHistory;
    }

    /**
     * Moves the keyword to the front of the stored list, removing its older copy. E.g. stored
     * "cat,dog," and saving "dog" gives [cat, dog], then [cat], then [dog, cat], written as
     * "dog,cat,".
     */
    private void saveSearchHistory(String str) {
        String text = str.trim();
        String tmp = SPUtils.get(this, SEARCH_HISTORY,"").toString();
        String[] tmpHistory = tmp.split(",");
        ArrayList<String> historyList =new ArrayList<String>(Arrays.asList(tmpHistory));
        int length = historyList.size();

        if (historyList.size() > 0 ) {
            for (int i = 0; i < historyList.size(); i++) {
                // Only the first match is removed; loop exits right away so indices stay valid
                // after remove.
                if (text.equals(historyList.get(i))) {
                    historyList.remove(i);
                    break;
                }
            }

            historyList.add(0,text);
        }

        if(historyList.size()>0){
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < historyList.size(); i++) {
                // Each entry is followed by a comma; the trailing one is dropped again by split on
                // read.
                sb.append(historyList.get(i)+",");
            }
            SPUtils.put(this,SEARCH_HISTORY,sb.toString());
        }else{
            SPUtils.put(this,SEARCH_HISTORY,text);
        }

    }


    BroadcastReceiver mBroadcastReceiver;

    /**
     * A count above zero switches the confirm view to its active color and background and shows
     * e.g. "3/9"; zero or a missing extra restores the inactive style and "0/9".
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SELECT_IMAGE_COUNT".equals(intent.getAction())) {
                int count=intent.getIntExtra("count", 0);
                if (count>0){
                    mImageCount.setTextColor(ToolUtil.getResourceColor(SearchGifPictureActivity.this, R.color.white));
                    mImageCount.setBackgroundResource(R.drawable.bg_sure_pic1);
                    idChooseDir.setText(count+"/9");
                }else {
                    mImageCount.setTextColor(ToolUtil.getResourceColor(SearchGifPictureActivity.this, R.color.color_select_no));
                    mImageCount.setBackgroundResource(R.drawable.bg_sure_pic);
                    idChooseDir.setText("0/9");
                }

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees Glide's memory cache of loaded GIFs, then unregisters the receiver registered in
        // onCreate.
        Glide.get(this).clearMemory();
        unregisterReceiver(mBroadcastReceiver);
    }
}
