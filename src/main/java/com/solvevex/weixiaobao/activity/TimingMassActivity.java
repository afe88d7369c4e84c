/*
 * Lists scheduled mass-send tasks, either for the currently selected official account or for all
 * of the logged-in user's accounts. Two tabs switch between the two lists, and more pages load as
 * the user scrolls to the end. onResume asks the server whether the current account is authorized:
 * only an authorized account's id is stored and triggers the first load, otherwise an
 * authorization dialog is shown. Tab clicks go through swipe, which restyles the tabs and calls
 * reloadData; reloadData resets paging and calls loadPage, which fetches in a callback and posts
 * results to the main thread. The add button and the add menu item both open TimingSettingActivity
 * with the same extras.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.TimerAdpter;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description :定时群发设置主界面
 */
public class TimingMassActivity extends BaseActivity {

    protected ListView listView;

    protected LinearLayout emptyView; //没有内容的UI
    private Button addBtn;
    private boolean currentTab = false;// false 为当前公众号，true 为全部
    private int selectedColor, notSelectedColor, notSelectedUnderlineColor;
    /**
     * Number of the last requested page; reloadData resets it to 1 and each scroll-triggered load
     * increments it before calling loadPage.
     */
    protected int curPage = 0;
    /**
     * Position of the last visible row, written by onScroll and compared with the adapter count
     * when scrolling stops.
     */
    private int lastItemIndex;
    private TimerAdpter mAdapter; //从服务器取到的数据整理成对应的格式
    private int loadGeneration = 0; // incremented by reloadData; results of older requests are ignored
    /**
     * Cleared when the server reports no tasks or returns an empty page, which stops
     * scroll-triggered loads until reloadData sets it again.
     */
    private boolean hasMore = true;
    private TextView tabCurrentText, tabAllText, tvLoadMore;
    private View underLine1, underLine2, vFooterMore;
    private RelativeLayout tabCurrent, tabAll;
    private ProgressBar pbLoadProgress;
    private int message_tag; //从消息传过来的，供定时群发使用
    /**
     * Stays empty until onResume confirms authorization, and loadPage does nothing while it is
     * empty.
     */
    private String account_id = ""; //授权公众号的id
    /**
     * Stays empty unless a login_id was saved, in which case the all tab loads nothing.
     */
    private String user_id = ""; //登录拿到的login_id

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_func_timer);
        listView = (ListView) findViewById(R.id.timer_task);
        emptyView = (LinearLayout) findViewById(R.id.empty_notice);

        // Defaults to 0 when the caller sends no tag; it is forwarded to the adapter and to
        // TimingSettingActivity.
        message_tag = getIntent().getIntExtra("message_tag", 0);

        // The footer shows a spinner while loading or an error text on failure; loadPage adds it
        // before each request and removes it when a page arrives.
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling stops with the last adapter row visible:
                // with 20 rows loaded, a last visible index of 19 equals 20 - 1, so page curPage +
                // 1 is requested.
                if (scrollState == SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount() - 1 && hasMore) {
                    curPage++;
                    // The all tab pages by user_id and the current-account tab by account_id,
                    // matching the id swipe used for page 1.
                    if (currentTab) {
                        loadPage(curPage, user_id);
                    } else
                        loadPage(curPage, account_id);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first visible row 12 with 8 rows showing gives 12 + 8 - 1 = 19.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        tabCurrent = ((RelativeLayout) findViewById(R.id.tab_current));
        tabAll = ((RelativeLayout) findViewById(R.id.tab_all));
        tabCurrentText = ((TextView) findViewById(R.id.tab_current_text));
        tabAllText = ((TextView) findViewById(R.id.tab_all_text));
        underLine1 = findViewById(R.id.tab_underline_1);
        underLine2 = findViewById(R.id.tab_underline_2);
        // getColor(int, Theme) exists from API 23 on; older releases use the single-argument form.
        selectedColor = Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?getResources().getColor(R.color.timer_word,null):getResources().getColor(R.color.timer_word);
        notSelectedColor = Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?getResources().getColor(R.color.timer_word_black,null):getResources().getColor(R.color.timer_word_black);
        notSelectedUnderlineColor = Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?getResources().getColor(R.color.timer_underline_not_selected,null):getResources().getColor(R.color.timer_underline_not_selected);
        tabCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only reacts when switching away from the other tab, so tapping the tab already
                // selected does not reload.
                if (currentTab) {
                    currentTab = false;
                    swipe();
                }
            }
        });

        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!currentTab) {
                    currentTab = true;
                    swipe();
                }
            }
        });
        addBtn = (Button) findViewById(R.id.timer_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(TimingMassActivity.this, "SetTimingMassanding");
                // auth_id is still empty if onResume has not finished or the account is not
                // authorized.
                Intent intent = new Intent(TimingMassActivity.this, TimingSettingActivity.class);
                intent.putExtra("auth_id", account_id);
                intent.putExtra("message_tag", message_tag);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is refreshed when returning from
        // TimingSettingActivity; nothing is loaded when no account is selected.
        final Account account = WebchatComponent.getCurrentAccountInfo();
        if (account != null) {
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.showIndicator();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The network call runs on a separate thread, and the result is handled on
                        // the main thread through a main-looper Handler.
                        final JSONObject joBody = WxbHttpComponent.getInstance().getMpWechatAuthor(account.getOriginalUsername());
                        final Object data;
                        data = joBody.get("account");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    dialog.hideIndicator();
                                    // An account value that is a JSON array is treated as not
                                    // authorized: the authorization dialog is shown and no tasks
                                    // are loaded.
                                    if (data.toString().startsWith("[")) {
                                        ToolUtil.showAuthorChooseDialog(TimingMassActivity.this, "授权后支持多账号同步素材，实时获取粉丝新消息通知，已认证过的公众号可支持定时群发", account);
                                    } else {
                                        JSONObject jsonObject = joBody.getJSONObject("account");
                                        int reauth = 0;
                                        if (jsonObject.has("reauth")) {
                                            reauth = jsonObject.getInt("reauth");
                                        }
                                        // reauth == 1 also leads to the authorization dialog, and
                                        // a missing reauth key counts as 0.
                                        if (reauth == 1) {
                                            ToolUtil.showAuthorChooseDialog(TimingMassActivity.this, "授权后支持多账号同步素材，实时获取粉丝新消息通知，已认证过的公众号可支持定时群发", account);
                                        } else {
                                            // Only this branch sets account_id, so loadPage does
                                            // nothing for an unauthorized account.
                                            account_id = joBody.getJSONObject("account").getString("id");
                                            reloadData(currentTab ? user_id : account_id);
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    }
                }
            }).start();
        }
        if (SPUtils.contains(this, "login_id")) {
            user_id = (String) SPUtils.get(this, "login_id", "");
        }
    }

    /**
     * Restyles both tabs for the new currentTab value and reloads from page 1 with the id that
     * matches the tab.
     */
    private void swipe() {
        if (currentTab) {
            tabCurrentText.setTextColor(notSelectedColor);
            underLine1.setBackgroundColor(notSelectedUnderlineColor);
            tabAllText.setTextColor(selectedColor);
            underLine2.setBackgroundColor(selectedColor);
            reloadData(user_id);

        } else {
            tabCurrentText.setTextColor(selectedColor);
            underLine1.setBackgroundColor(selectedColor);
            tabAllText.setTextColor(notSelectedColor);
            underLine2.setBackgroundColor(notSelectedUnderlineColor);
            reloadData(account_id);

        }
    }

    /**
     * Clears the rows shown and resets paging before fetching page 1; the parameter shadows the
     * field of the same name.
     */
    private void reloadData(String account_id) {
        if (mAdapter != null) {mAdapter.clear();}
        loadGeneration++;
        curPage = 1;
        hasMore = true;
        loadPage(curPage, account_id);
    }

    private void loadPage(int loadPage, final String account_id) {

        // The tab is captured at request time so the callback can tell whether the user switched
        // tabs while the request was in flight.
        final boolean curTabLocal = this.currentTab;
        final int page = loadPage;
        final int generation = loadGeneration;

        // Without an id there is nothing to request, so the footer and adapter are left untouched.
        if ("".equals(account_id)) return;

        // Adding the footer before the first setAdapter keeps this valid on older Android
        // releases, which reject footers added after the adapter.
        if (listView.getFooterViewsCount() == 0) listView.addFooterView(vFooterMore);
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        // The adapter is created once and empty; afterwards it is only cleared and appended to.
        if (listView.getAdapter() == null) {
            mAdapter = new TimerAdpter(new JSONArray(), this, message_tag);
            listView.setAdapter(mAdapter);
        }

        // currentTab is sent along with the id so the request matches the selected tab.
        WxbHttpComponent.getInstance().getTimerAuthorData(page, account_id, currentTab, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {

                // All view changes in this callback are posted to the main thread through this
                // Handler.
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    // 切换过标签后返回的旧结果直接丢弃
                    if (curTabLocal == TimingMassActivity.this.currentTab) {
                        if (response.isSuccessful()) {
                            String respStr = response.body().string();
                            if (respStr.equals("")) throw new Exception("加载错误");
                            final JSONObject resp = new JSONObject(respStr);
                            // errcode 0 means success; any other code goes to reLoginWxbAccount
                            // and then shows as a load error in the footer.
                            if (resp.getInt("errcode") == 0) {


                                final JSONArray data = resp.getJSONArray("data");

                                final int totalCount = resp.getInt("totalCount");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (generation != loadGeneration) return;
                                        listView.removeFooterView(vFooterMore);
                                        // A zero total shows the empty layout, an empty page after
                                        // earlier pages just ends paging, and otherwise the rows
                                        // are appended and the list redrawn.
                                        if (totalCount == 0) {
                                            listView.setEmptyView(emptyView);
                                            hasMore = false;
                                        } else if (data.length() == 0) {
                                            hasMore = false;
                                        } else {
                                            mAdapter.addAllData(data);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                ToolUtil.reLoginWxbAccount(TimingMassActivity.this, resp.getInt("errcode"));
                                throw new Exception("加载错误");
                            }
                        } else {
                            throw new Exception("加载错误");
                        }

                    }
                } catch (Exception e) {

                    // Any failure, including an empty body or a JSON parse error, leaves the
                    // footer in place with error text and no spinner.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvLoadMore.setText("加载错误");
                            pbLoadProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_timer, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button closes this screen.
            case android.R.id.home:
                finish();
                break;
            // Same action as the add button: opens TimingSettingActivity with the account id and
            // the message tag.
            case R.id.action_add:
                MobclickAgent.onEvent(this, "SetTimingMassanding");
                Intent intent = new Intent(this, TimingSettingActivity.class);
                intent.putExtra("auth_id", account_id);
                intent.putExtra("message_tag", message_tag);
                startActivity(intent);
                break;
        }
        return true;
    }
}
