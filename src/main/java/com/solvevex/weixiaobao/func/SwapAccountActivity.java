/*
 * Lists the official accounts saved in the local Account table and lets the user switch the
 * current one, filter by name, delete one along with its stored messages and article data, and
 * upload or download the list to and from the cloud. A click logs in again through
 * WechatRequestComponent. When base_resp.ret is zero, it rewrites the row, makes the copy
 * WebchatComponent's current account and broadcasts SWAP_CURRENT_ACCOUNT. Worker threads and
 * network callbacks post their toasts and list updates to the main looper. The listeners,
 * callbacks and lifecycle methods share the fields accountList, useList, isFrist and
 * currentAccount.
 */
package com.solvevex.weixiaobao.func;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.AccountAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.db.SingleArticleTotalData;
import com.solvevex.weixiaobao.utils.AESUtil;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.SoftKeyboardUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//快速切换公众号
public class SwapAccountActivity extends BaseActivity {
    /**
     * Search box whose trimmed text filters the account list by nick name or user name.
     */
    @Bind(R.id.et_search_account)
    EditText etArticleUrl;
    /**
     * Account list; its adapter is replaced only when getAddedAccount runs with isFrist set.
     */
    private ListView listAccount;
    /**
     * Clear button, visible only while the search box holds text.
     */
    @Bind(R.id.iv_search_account_clean)
    ImageView ivClean;
    /**
     * Registered in onCreate and unregistered in onDestroy; either of its two actions finishes
     * this screen.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Next page for loadMapAccount's download loop; it is reset to 1 before each download and
     * advanced after each request.
     */
    private int page = 1;
    //控制刷新
    private boolean isFrist = true;
    /**
     * Adapter currently on the list; getAddedAccount's callback updates its author tags.
     */
    private AccountAdapter accountAdapter;
    /**
     * Last list read from the database. searchAccount filters it, and updateDBAccount replaces it
     * with its own one-username query.
     */
    private List<Account> accountList;
    /**
     * Account last clicked; the login callback, loginExitAccount and onActivityResult all read it.
     */
    private Account currentAccount;
    /**
     * Entries from getMpWechatList; every getAddedAccount call makes a new list and later hands it
     * to the adapter.
     */
    private ArrayList<JSONObject> useList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉阴影
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        setContentView(R.layout.activity_swap_account);
        //使用butterknife
        ButterKnife.bind(this);
        //初始化控件
        listAccount = (ListView) this.findViewById(R.id.lv_swap_account);
        // 1 is ListView.CHOICE_MODE_SINGLE, so at most one row is checked at a time.
        listAccount.setChoiceMode(1);
        setTitle("切换公众号");
        //设置监听
        setView();
        // The receiver closes this screen after a scan login or a change of current account,
        // including the SWAP_CURRENT_ACCOUNT this screen sends itself after a switch or a delete.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SCAN_ACCOUNT_LOGIN");
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        //注册广播
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * If attaching a listener throws, the exception is printed and the listeners after it are not
     * attached.
     */
    private void setView() {
        try {
            listAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    final AccountAdapter adapter = (AccountAdapter) listAccount.getAdapter();
                    currentAccount = (Account) adapter.getItem(position);
                    // There are four cases. An account with a fake id and a password is switched
                    // in place by logging in again, while one with a fake id but an empty password
                    // goes to loginExitAccount. An account without a fake id is logged in through
                    // ToolUtil if it has a password, and otherwise also goes to loginExitAccount.
                    // A null password counts as set, because only the exact empty string is
                    // tested.
                    if (currentAccount.getFakeId() != null) {
                        if (!"".equals(currentAccount.getLoginPassword())) {
                            // Resets the badge of the previously selected row; -1 means nothing
                            // was selected. If that row is off screen, getViewByPosition returns a
                            // new view built by the adapter rather than one on screen.
                            if (adapter.selectedPosition != -1) {
                                TextView tv = (TextView) getViewByPosition(adapter.selectedPosition, listAccount).findViewById(R.id.tv_item_swap_id);
                                tv.setText("可切换");
                                tv.setBackgroundResource(R.drawable.bg_swap_account);
                                tv.setTextColor(getResources().getColor(R.color.history_voice_text));
                            }
                            // Kept so the failure paths can restore the earlier selection.
                            final int oldPosition = adapter.selectedPosition;
                            adapter.selectedPosition = position;
                            // The clicked row shows the current badge at once, before the login
                            // result is known.
                            TextView tvState = (TextView) view.findViewById(R.id.tv_item_swap_id);
                            tvState.setText("当前");
                            tvState.setBackgroundResource(R.drawable.bg_green_status);
                            tvState.setTextColor(getResources().getColor(R.color.white));

                            final LoadingDialog dialog = new LoadingDialog(SwapAccountActivity.this);
                            // The home URL carries the account's token and f=json, so the reply is
                            // JSON that the callback parses for base_resp.
                            String url = "https://mp.weixin.qq.com/cgi-bin/home?t=home/index&lang=zh_CN&token=" + currentAccount.getToken() + "&f=json";
                            WechatRequest wechatRequest = new WechatRequest(url, currentAccount);
                            //登录公众号并验证是否登录成功
                            WechatRequestComponent.callLogin((Account) adapter.getItem(position), SwapAccountActivity.this, wechatRequest, new WechatRequestComponent.Callback() {
                                @Override
                                public void exec(String reponseStr) throws IOException {
                                    try {
                                        // A reply that is not JSON, or that lacks base_resp.ret,
                                        // lands in the JSONException branch, which restores the
                                        // selection and opens a full login.
                                        JSONObject joBody = new JSONObject(reponseStr);
                                        // The switch counts as done only when base_resp.ret is 0;
                                        // any other value redraws the rows as they were and says so.
                                        boolean ret = joBody.getJSONObject("base_resp").getInt("ret") == 0;
                                        if (ret) {
                                            // Re-saves the row as a copy; null means no row has
                                            // this original username or the database call failed,
                                            // and the switch stops with a toast.
                                            Account updated = updateDBAccount(currentAccount);
                                            if (updated == null) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(SwapAccountActivity.this, "切换账号失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                return;
                                            }
                                            PreferenceUtil.setGestureMessage(SwapAccountActivity.this, currentAccount.getLoginAccount(), currentAccount.getLoginPassword());
                                            MainActivity.SWAP_ACCOUNT = 1;
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This broadcast also reaches this screen's own
                                                    // receiver, which finishes it.
                                                    sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                                                    Toast.makeText(SwapAccountActivity.this, "快速切换账号成功", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            // The returned copy, not the clicked item, becomes the
                                            // current account, because updateDBAccount deleted the
                                            // clicked item's row.
                                            WebchatComponent.setCurrentAccount(updated);
                                        } else {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Restoring selectedPosition and redrawing undoes
                                                    // the badge change made before the request.
                                                    adapter.selectedPosition = oldPosition;
                                                    adapter.notifyDataSetChanged();
                                                    Toast.makeText(SwapAccountActivity.this, "切换账号失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.selectedPosition = oldPosition;
                                                adapter.notifyDataSetChanged();
                                                Toast.makeText(SwapAccountActivity.this, "切换账号失败，请重新登录", Toast.LENGTH_SHORT).show();
                                                // Falls back to a full login for the same account.
                                                ToolUtil.loginWeixinAccount(SwapAccountActivity.this, currentAccount);
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            loginExitAccount();
                        }
                    } else {
                        if (!"".equals(currentAccount.getLoginPassword())) {
                            ToolUtil.loginWeixinAccount(SwapAccountActivity.this, currentAccount);
                        } else {
                            loginExitAccount();
                        }
                    }
                    // Logged on every click as soon as it is handled, before any login result
                    // arrives.
                    MobclickAgent.onEvent(SwapAccountActivity.this, "SwitchAccount_Succeed");
                }
            });
            listAccount.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Deleting is off when the screen was opened with the addAccount extra; the
                    // long press is consumed either way.
                    if (!getIntent().hasExtra("addAccount")) {
                        deleteLocalAccount(position);
                    }
                    return true;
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
                    // Empty text resets the list: isFrist makes getAddedAccount build a fresh
                    // adapter from all stored accounts. Any other text re-runs the filter with the
                    // trimmed keyword on every change.
                    if ("".equals(etArticleUrl.getText().toString())) {
                        ivClean.setVisibility(View.GONE);
                        isFrist = true;
                        setListView();
                        SoftKeyboardUtil.hideSoftKeyboard(etArticleUrl);
                    } else {
                        ivClean.setVisibility(View.VISIBLE);
                        String keyword = etArticleUrl.getText().toString().trim();
                        searchAccount(keyword);
                    }
                }
            });
            etArticleUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean isConsumed = false;
                    // The search key runs the same filter. It is consumed even when the box is
                    // empty, so the keyboard does nothing else with it.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!TextUtils.isEmpty(etArticleUrl.getText())) {
                            String keyword = etArticleUrl.getText().toString().trim();
                            searchAccount(keyword);
                        }
                        isConsumed = true;
                    }
                    return isConsumed;
                }
            });
            ivClean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text already triggers afterTextChanged's reset; the lines
                    // after it repeat that reset directly.
                    etArticleUrl.setText("");
                    isFrist = true;
                    setListView();
                    SoftKeyboardUtil.hideSoftKeyboard(etArticleUrl);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索公众号
     */
    private void searchAccount(String keyword) {
        // Case-sensitive substring match on nick name first, then user name; the else stops an
        // account that matches both from being added twice. For example, keyword ab keeps abc and
        // xab but not AB. Nothing happens before accountList has been loaded.
        if (accountList != null) {
            List<Account> searchAccounts = new ArrayList<>();
            for (int i = 0; i < accountList.size(); i++) {
                Account account = accountList.get(i);
                if (account.getNickName() != null && account.getNickName().contains(keyword)) {
                    searchAccounts.add(account);
                } else if (account.getUserName() != null && account.getUserName().contains(keyword)) {
                    searchAccounts.add(account);
                }
            }
            // Only a non-empty result replaces the list, through a fresh adapter; with no match
            // the old list stays and a toast is shown.
            if (searchAccounts.size() > 0) {
                isFrist = true;
                getAddedAccount(searchAccounts);
            } else {
                ToastUtils.showToast(this, "暂无搜索结果");
            }
        }
    }

    /**
     * Opens AccountActivity with the clicked account's login name so the user can sign in again;
     * onActivityResult handles request code 101 on return.
     */
    private void loginExitAccount() {
        MobclickAgent.onEvent(this, "kuaisuqiehuanGZHSB");
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra("exits", 5);
        intent.putExtra("name", currentAccount.getLoginAccount());
        startActivityForResult(intent, 101);
    }

    /*删除本地公众号*/
    private void deleteLocalAccount(final int position) {
        // The item comes from the adapter's own data, so position refers to what is shown, which
        // may be a search result.
        AccountAdapter adapter = (AccountAdapter) listAccount.getAdapter();
        // Read before the dialog, so the confirm step compares against the account that was
        // current at long-press time.
        final Account currentAccountInfo = WebchatComponent.getCurrentAccountInfo();
        final Account item = adapter.mData.get(position);
        String accountName = item.getNickName();
        dialogUtil.showNotice(this, "提示", "确认要删除  " + accountName + "  吗?", new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                try {
                    MobclickAgent.onEvent(SwapAccountActivity.this, "DeleteOA");
                    try {
                        // Deleting the current account first clears it and broadcasts the change,
                        // which also finishes this screen; the rest of exec still runs.
                        if (currentAccountInfo != null) {
                            if (currentAccountInfo.getAccountId() == item.getAccountId()) {
                                WebchatComponent.setCurrentAccount(null);
                                sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                            }
                        }
                        //删除消息
                        if (item.getToUin() != null) {
                            // Messages are matched by to_uin and article data by
                            // original_username. A failure in this block is printed and does not
                            // stop the account row from being deleted below.
                            List<FakeMessage> fMessage = DBHelper.getHelper(MyApplication.getMyContext()).getFakeMessageDao().queryBuilder().where().eq("to_uin", item.getToUin()).query();
                            if (fMessage.size() > 0) {
                                DBHelper.getHelper(MyApplication.getMyContext()).getFakeMessageDao().delete(fMessage);
                            }
                        }
                        List<SingleArticleTotalData> query = DBHelper.getHelper(SwapAccountActivity.this).getSingleArticleDataDao().queryBuilder().where().eq("original_username", item.getOriginalUsername()).query();
                        if (query.size() > 0) {
                            DBHelper.getHelper(SwapAccountActivity.this).getSingleArticleDataDao().delete(query);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Deletes the row, then drops the same position from the adapter so the list
                    // matches without a reload.
                    DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().delete(item);
                    adapter.mData.remove(position);
                    adapter.notifyDataSetChanged();
                    if (currentAccountInfo != null) {
                        if (currentAccountInfo.getAccountId() == item.getAccountId()) {
                            WebchatComponent.delCurrentAccount();
                        }
                    }
                    // When signed in to the remote service, a worker thread also removes the
                    // account there; its errors are only printed.
                    if (WxbHttpComponent.getInstance().isLoggedIn()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WxbHttpComponent.getInstance().removeMsgAccount(item.getOriginalUsername());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Replaces the stored row for currentAccount's original username with a field-by-field copy.
     * The first match is deleted and the copy is saved with createOrUpdate. Fields not copied,
     * such as the account id and cloud id, keep Account's defaults. Returns the copy, or null when
     * no row matches or a SQLException occurs, and leaves accountList holding this query's result.
     */
    private Account updateDBAccount(Account currentAccount) {
        Account amodel = null;
        try {
            accountList = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", currentAccount.getOriginalUsername());
            if (accountList.size() > 0) {
                Account oldAccount = accountList.get(0);
                DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().delete(oldAccount);
                amodel = new Account();
                amodel.setOriginalUsername(oldAccount.getOriginalUsername());
                amodel.setLoginAccount(oldAccount.getLoginAccount());
                amodel.setLoginPassword(oldAccount.getLoginPassword());
                amodel.setCookie(oldAccount.getCookie());
                amodel.setToken(oldAccount.getToken());
                amodel.setUserName(oldAccount.getUserName());
                amodel.setNickName(oldAccount.getNickName());
                amodel.setFakeId(oldAccount.getFakeId());
                amodel.setIsWxVerify((int) oldAccount.getIsWxVerify());
                amodel.setIsVip((int) oldAccount.getIsVip());
                amodel.setServiceType((int) oldAccount.getServiceType());
                amodel.setLocationInfo(oldAccount.getLocationInfo());
                amodel.setContractorInfo(oldAccount.getContractorInfo());
                amodel.setIntroSignature(oldAccount.getIntroSignature());
                amodel.setFansNum(oldAccount.getFansNum());
                amodel.setMaleFansNum(oldAccount.getMaleFansNum());
                amodel.setFemaleFansNum(oldAccount.getfemaleFansNum());
                amodel.setCancleMsgAuthor(oldAccount.getCancleMsgAuthor());
                amodel.setCancleAuthor(oldAccount.getCancleAuthor());
                // to_uin is copied only when present; otherwise the copy keeps its default.
                if (oldAccount.getToUin() != null) {
                    amodel.setToUin(oldAccount.getToUin());
                }
                amodel.setHasNewMsg(oldAccount.getHasNewMsg());
                amodel.setHasAuthorMessage(oldAccount.getHasAuthorMessage());
                amodel.setHasLoginWxb(oldAccount.getHasLoginWxb());
                amodel.setMsgNewTime(oldAccount.getMsgNewTime());
                amodel.setReportReadDate(oldAccount.getReportReadDate());
                amodel.setReportFansDate(oldAccount.getReportFansDate());
                amodel.setOpenCurrentMsg(oldAccount.getOpenCurrentMsg());
                amodel.setMedia_ticket(oldAccount.getMedia_ticket());
                DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(amodel);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return amodel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GZHLB");
        MobclickAgent.onResume(this);
        // Reloads accounts every time the screen returns. After the first load isFrist is false,
        // so only accountList and the remote tags are refreshed, not the adapter rows.
        setListView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GZHLB");
        MobclickAgent.onPause(this);
    }

    private void setListView() {
        try {
            // All stored accounts, highest account_id first; any exception leaves the list as it
            // was.
            accountList = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder().orderBy("account_id", false).query();
            getAddedAccount(accountList);
        } catch (Exception e) {
        }
    }

    /**
     * Shows data when isFrist is set. If the user is signed in to the remote service, it then
     * fetches getMpWechatList and passes the entries to the adapter as author tags. useList is
     * replaced on every call, so the callback fills the list made by this call.
     */
    private void getAddedAccount(List<Account> data) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i).getOriginalUsername());
        }

        useList = new ArrayList<>();
        // Clearing the flag here means later calls keep the current adapter and its rows.
        if (isFrist) {
            isFrist = false;
            accountAdapter = new AccountAdapter(data, this, useList, 1);
            listAccount.setAdapter(accountAdapter);
        }

        if (WxbHttpComponent.getInstance().isLoggedIn()) {
            final LoadingDialog dialog = new LoadingDialog(this);
            List<String> origins = new ArrayList<>();
            try {
                WxbHttpComponent.getInstance().getMpWechatList(new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // Only errcode 0 fills the tags; any other code, or a missing errcode,
                            // just hides the indicator.
                            if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
                                final JSONArray jaData = jsonObject.getJSONArray("data");
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        try {
                                            if (jaData != null && jaData.length() > 0) {
                                                for (int i = 0; i < jaData.length(); i++) {
                                                    useList.add(jaData.getJSONObject(i));
                                                }
                                            }
                                            // setAuthorTag is called even when data was empty,
                                            // with an empty list.
                                            accountAdapter.setAuthorTag(useList, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the row on screen for pos, or a newly built view from the adapter when pos is
     * outside the visible range. Example: first visible 5 with 4 children gives last 8; pos 7 is
     * child 2, while pos 10 goes to getView(10, null, listView).
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return for request 101 saves the login pair and closes this screen
        // with RESULT_OK; any other result leaves it open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (currentAccount != null) {
                        PreferenceUtil.setGestureMessage(this, currentAccount.getLoginAccount(), currentAccount.getLoginPassword());
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
            }
        }
    }

    /*添加同步按钮*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 10 is the only added item; onOptionsItemSelected treats every non-home item as this
        // one.
        menu.add(0, 10, 0, "同步").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            // When not signed in to the remote service, it prompts for sign-in instead of opening
            // the sync dialog.
            if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                WxbHttpComponent.loginRemind(this);
            } else {
                syncAccount();
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with RESULT_OK; super is never called, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return false;
    }


    /**
     * Shows a dialog with upload and download buttons; each button dismisses it before starting
     * its task.
     */
    private void syncAccount() {
        View view = View.inflate(this, R.layout.dialog_swap_account, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        view.findViewById(R.id.btn_swap_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                addMapAccount();
            }
        });
        view.findViewById(R.id.btn_swap_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadMapAccount();
            }
        });
    }

    /*点击上传按钮*/
    private void addMapAccount() {
        MobclickAgent.onEvent(MyApplication.getMyContext(), "TBGZH_SCdaoYD");
        // Four parallel lists with one entry per stored account at the same index, sent together
        // in one upload.
        final ArrayList<String> loginNames = new ArrayList<String>();
        final ArrayList<String> loginPass = new ArrayList<String>();
        final ArrayList<String> nickName = new ArrayList<String>();
        final ArrayList<String> originId = new ArrayList<String>();
        try {
            List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder().orderBy("account_id", false).query();
            for (int i = 0; i < accounts.size(); i++) {
                Account account = accounts.get(i);
                loginNames.add(account.getLoginAccount());
                nickName.add(account.getNickName());
                originId.add(account.getOriginalUsername());
                // Each password is encrypted with AESUtil and newlines are removed from the
                // result. An empty password is sent as the encryption of the empty string, so
                // every account keeps its slot.
                if (!"".equals(account.getLoginPassword())) {
                    String decrypt = account.getLoginPassword();
                    String encrypt = AESUtil.encrypt(decrypt);
                    loginPass.add(encrypt.replace("\n", ""));
                } else {
                    loginPass.add(AESUtil.encrypt("").replace("\n", ""));
                }
            }
            // Uploads only when at least one account is stored; the request runs on a worker
            // thread.
            if (originId.size() > 0) {
                final LoadingDialog dialog = new LoadingDialog(this);
                dialog.showIndicator("正在上传...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject joBody = WxbHttpComponent.getInstance().addMapAccount(originId, loginNames, loginPass, nickName);
                            // errcode is compared as text. A non-zero numeric code goes to
                            // reLoginWxbAccount, and any exception shows a generic failure.
                            if (joBody.has("errcode")) {
                                final String errcode = joBody.getString("errcode");
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("0".equals(errcode)) {
                                            dialog.hideIndicator();
                                            Toast.makeText(SwapAccountActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            dialog.hideIndicator();
                                            try {
                                                ToolUtil.reLoginWxbAccount(SwapAccountActivity.this, Integer.parseInt(errcode));
                                            } catch (NumberFormatException e) {
                                                // a non-numeric errcode asks for no new login
                                            }
                                            Toast.makeText(SwapAccountActivity.this, "上传失败：" + errcode, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                    Toast.makeText(SwapAccountActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                Toast.makeText(this, "暂无新增账号", Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*点击下载按钮*/
    private void loadMapAccount() {
        // Downloads the cloud account list page by page on a worker thread and stores the entries
        // not saved yet.
        page = 1;
        MobclickAgent.onEvent(MyApplication.getMyContext(), "TBGZH_XZdaoBD");

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在同步...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean flag = true;
                    while (flag) {
                        JSONObject joBody = WxbHttpComponent.getInstance().gainCloudAccountList(page);
                        // page advances before the reply is checked, so it always points at the
                        // next page.
                        page++;
                        // A null body or one without errcode ends the download as failed.
                        if (joBody != null && joBody.has("errcode")) {
                            int errcode = joBody.getInt("errcode");
                            if (errcode == 0) {
                                String total = joBody.getString("total");
                                JSONArray array = joBody.getJSONArray("data");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject data = array.getJSONObject(j);
                                    String cloundId = "";
                                    String orignId = "";
                                    String username = "";
                                    String nickName = "";
                                    String rawPassword = "";
                                    // Missing keys leave empty strings.
                                    if (data.has("id")) {
                                        cloundId = data.getString("id");
                                    }
                                    if (data.has("mp_id")) {
                                        orignId = data.getString("mp_id");
                                    }
                                    if (data.has("mp_username")) {
                                        username = data.getString("mp_username");
                                    }
                                    if (data.has("mp_nickname")) {
                                        nickName = data.getString("mp_nickname");
                                    }
                                    if (data.has("mp_password")) {
                                        rawPassword = data.getString("mp_password");
                                    }
                                    // decrypt runs even on an empty value; NUL characters are
                                    // stripped only when the raw value was non-empty.
                                    String password = AESUtil.decrypt(rawPassword);
                                    if (!"".equals(rawPassword)) {
                                        if (password.contains("\0")) {
                                            password = password.replace("\0", "");
                                        }
                                    }
                                    // Stored only when no row has this mp_id as its original
                                    // username.
                                    addLocalAccount(cloundId, orignId, username, password, nickName);
                                }
                                // A page with fewer than 100 entries is the last one. For example,
                                // 250 accounts arrive as 100, 100 and 50, so three requests are
                                // made and the list reloads after the third.
                                if (array.length() < 100) {
                                    flag = false;
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.hideIndicator();
                                            // Forces a fresh adapter so the downloaded rows show.
                                            isFrist = true;
                                            setListView();
                                            MyApplication.reportLocalAccount(SwapAccountActivity.this,false);
                                        }
                                    });
                                }
                            } else {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                    }
                                });
                                // For a non-zero errcode, the indicator is hidden and the code
                                // passes to reLoginWxbAccount; this call runs on the worker
                                // thread.
                                ToolUtil.reLoginWxbAccount(SwapAccountActivity.this, errcode);
                                flag = false;
                            }
                        } else {
                            // Thrown so the failure handler below covers this case too.
                            throw new JSONException("no errcode");
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(SwapAccountActivity.this, "同步失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /*删除在云端的备份*/
    private void deleteMapAccount(Account item) {
        // Asks the server to delete this account's cloud copy by its cloud id. A cloud id of 0
        // means the account was never uploaded, so only a toast is shown.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(""+item.getCloudId());
        final long cloundId = item.getCloudId();
        if(0!=cloundId){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject joBody = WxbHttpComponent.getInstance().deleteMapAccount(ids);
                        if (joBody.has("errcode")) {
                            final String errcode = joBody.getString("errcode");
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ("0".equals(errcode)) {
                                        Toast.makeText(SwapAccountActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(SwapAccountActivity.this, "删除失败：" + errcode, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else {
            Toast.makeText(this, "该公众账号未在云端保存", Toast.LENGTH_SHORT).show();
        }

    }

    /*添加到本地*/
    private void addLocalAccount(String cloundId, String orignId, String username, String password, String nickName) {
        try {

            // Rows with the same original username are left untouched, so repeated downloads
            // neither duplicate nor overwrite accounts; cloundId is not stored.
            if (DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", orignId).size() == 0) {
                Account amodel = new Account();
                amodel.setOriginalUsername(orignId);
                amodel.setLoginAccount(username);
                amodel.setLoginPassword(password);
                amodel.setNickName(nickName);
                DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(amodel);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    //广播接收
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either action closes this screen.
            if ("SCAN_ACCOUNT_LOGIN".equals(intent.getAction()) || "SWAP_CURRENT_ACCOUNT".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
