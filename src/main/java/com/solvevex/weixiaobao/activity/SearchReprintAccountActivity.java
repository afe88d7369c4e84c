/*
 * Lets the user search official accounts by nickname or WeChat ID and hand the chosen one back to
 * the caller. Pressing the keyboard's search action runs searchMusic, which stores the query in
 * key and passes it to loadMusicData. loadMusicData shows a loading footer and calls
 * MPWeixinUtil.searchacctReprint with the current account's cookie and token. The callback turns
 * each search_list entry into SearchWhiteData with Gson and posts the outcome to the main looper.
 * Tapping a result puts its nickname and openid into the result intent and finishes. The footer,
 * adapter, Gson and account are set up in onCreate and shared by every later search.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemSearchWhiteAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.SearchWhiteData;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchReprintAccountActivity extends Activity {
    private Gson gson;
    /**
     * Taken from WebchatComponent once at creation; its cookie and token go with every search
     * request.
     */
    private Account account;
    /**
     * Footer holding a progress bar and status text. It is attached while a search runs and
     * removed once results arrive.
     */
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;

    @Bind(R.id.et_search_account)
    EditText etArticleUrl;
    @Bind(R.id.iv_search_account_clean)
    ImageView ivClean;
    @Bind(R.id.tv_cancle_search)
    TextView tvCancleSearch;
    @Bind(R.id.lv_search_music)
    ListView lv;
    private ItemSearchWhiteAdapter mAdapter;
    /**
     * Last submitted query. It starts empty, and loadMusicData does nothing for an empty query.
     */
    String key = "";
    @Bind(R.id.rl_search_cancle)
    LinearLayout rlSearchCancle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform refuses it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_add_qqmusic);
        // Binding must come before the bound fields are used; lv is read two lines below.
        ButterKnife.bind(this);
        mAdapter = new ItemSearchWhiteAdapter(this);
        lv.setAdapter(mAdapter);
        account = WebchatComponent.getCurrentAccountInfo();
        gson = new Gson();
        setView();
    }

    /**
     * 初始化视图
     */
    private void setView() {
        // The hint tells the user the field takes a nickname or a WeChat ID.
        etArticleUrl.setHint("请输入公众号的昵称或微信号");
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        lv.setHeaderDividersEnabled(false);
        lv.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etArticleUrl.setText("");
            }
        });
        tvCancleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
                // The clear icon shows only while the field has text. Tapping it empties the
                // field, so this also hides the icon again.
                if ("".equals(etArticleUrl.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
        etArticleUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action returns true, marking the event consumed; other editor
                // actions keep their default handling.
                boolean  isEnter=false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        searchMusic();
                        hideKeyboard();
                        isEnter=true;
                        break;
                }
                return  isEnter;
            }
        });
    }


    /**
     * 搜索公众号
     */
    private void searchMusic() {
        // Empty input only shows a toast: no request is sent and key keeps its previous value.
        if (TextUtils.isEmpty(etArticleUrl.getText().toString()) || "".equals(etArticleUrl.getText().toString())) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
        } else {
            key = etArticleUrl.getText().toString();
            loadMusicData(key);
        }
    }

    private void loadMusicData(String key) {
        if (!"".equals(key)) {
            // The footer is added only when none is attached, so repeated searches never stack
            // footers. A successful search removes it, and the next search adds it back.
            if (lv.getFooterViewsCount() == 0) {
                lv.addFooterView(vFooterMore);
            }
            tvLoadMore.setText(R.string.loading);
            pbLoadProgress.setVisibility(View.VISIBLE);
            MPWeixinUtil.searchacctReprint(account.getCookie(), account.getToken(), key, new MPWeixinUtil
                    .MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        // A body that is not JSON throws JSONException, and the footer then stops
                        // its spinner and shows a load failure.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        final List<SearchWhiteData> datas = new ArrayList<SearchWhiteData>();
                        // A response without search_list gives an empty list, which is handled the
                        // same as no matches.
                        if (jsonObject.has("search_list")) {
                            JSONArray search_list = jsonObject.getJSONArray("search_list");
                            for (int i = 0; i < search_list.length(); i++) {
                                JSONObject jsonObject1 = search_list.getJSONObject(i);
                                SearchWhiteData searchWhiteData = gson.fromJson(jsonObject1.toString(), SearchWhiteData
                                        .class);
                                datas.add(searchWhiteData);
                            }
                        }
                        // Views are changed only inside this Runnable posted to the main looper,
                        // never directly from exec.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // With matches, the adapter gets the new list and the footer is
                                // removed. With none, the footer stays, its spinner is hidden and
                                // the no-results text is shown.
                                if (datas.size() > 0) {
                                    mAdapter.setData(datas);
                                    lv.removeFooterView(vFooterMore);
                                    // The listener is replaced on every successful search, so it
                                    // reads from that search's datas. There are no header views,
                                    // so the clicked position is the index into datas.
                                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            if (position >= datas.size()) {
                                                return;
                                            }
                                            SearchWhiteData searchWhiteData = datas.get(position);
                                            // The launching intent is reused, so the result
                                            // carries the caller's original extras plus nickname
                                            // and openid.
                                            Intent intent = getIntent();
                                            intent.putExtra("nickname", searchWhiteData.nickname);
                                            intent.putExtra("openid", searchWhiteData.openid);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    pbLoadProgress.setVisibility(View.GONE);
                                    tvLoadMore.setText("无搜索结果");
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadProgress.setVisibility(View.GONE);
                                tvLoadMore.setText("加载失败");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
