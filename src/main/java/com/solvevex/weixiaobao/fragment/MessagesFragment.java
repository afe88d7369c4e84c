/*
 * Shows the fan message conversations for the current account in one of two modes, chosen by
 * isAuthor. In local mode, rows come from the ORMLite Message table and are paged by offset. A
 * pull-down runs GrabRemoteMessage on a worker thread, which walks the remote message pages and
 * writes new rows into the FakeMessage and Message tables before the list is reread. In authorized
 * mode, loadAuthorMessage fetches conversations from WxbHttpComponent as string maps, pages by a
 * min_time cursor and drops repeated openids through oldList. setListAdapter picks the mode from
 * the login state and the account's verify flag; onResume, account-swap broadcasts and chat
 * results rerun it, and worker results reach the views only through main-looper Handlers.
 */
package com.solvevex.weixiaobao.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.AuthorQrcodeActivity;
import com.solvevex.weixiaobao.ChatActivity;
import com.solvevex.weixiaobao.LoginActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.AuthorChatActivity;
import com.solvevex.weixiaobao.adapter.MessagesAdapter;
import com.solvevex.weixiaobao.adapter.fragadapter.AuthorMessageAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.func.ChatEmoji;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class MessagesFragment extends Fragment {
    /**
     * Holds the rows last read from the Message table by loadMsgData or getNewMsgData. Each of
     * those calls replaces it rather than appending to it.
     */
    private List<Message> data;
    /**
     * Rows per local page. loadMsgData steps its offset by this value, and getNewMsgData
     * multiplies it by page to get a limit.
     */
    private int pageSize = 20;
    PullToRefreshListView lvMessagesList;//消息列表
    /**
     * One-based page counter shared by both modes. Pull-up increments it; setListAdapter, an
     * authorized pull-down, a chat result and the receiver reset it to 1.
     */
    int page = 1;
    MessagesAdapter messagesAdapter;//消息adapter
    /**
     * Adapter for authorized mode. Its rows are HashMaps keyed by openid, nickname, headimgurl and
     * the other names filled in loadAuthorMessage.
     */
    AuthorMessageAdapter authorMessageAdapter;
    /**
     * Taken from tv_load_more and used as the empty-list notice. It is shown only for an empty
     * first page, so an empty later page leaves the loaded rows alone.
     */
    TextView tvNoData;//无数据提示
    /**
     * The account the list was built for. onResume and the SWAP_CURRENT_ACCOUNT branch compare its
     * original username with WebchatComponent's current account to decide whether to rebuild.
     */
    private Account account;
    //无公众号授权问题
    private LinearLayout llNoAuthor;
    /**
     * Button inside llNoAuthor that opens AuthorQrcodeActivity. It sets needChange first, so the
     * list is rebuilt on return.
     */
    private TextView tvToAuthor;
    /**
     * Emoji lists read from FaceConversionUtil when the view is created.
     */
    private List<List<ChatEmoji>> emojis;
    /**
     * Rows of the last non-empty authorized page. removeRepeat checks the next page's openids
     * against it, so every place that empties min_time also resets this list.
     */
    private List<HashMap<String, String>> oldList;
    /**
     * Mode switch read at event time by item clicks, pulls, onResume and the receiver: true
     * selects the server conversation path, false the local table path.
     */
    private boolean isAuthor;
    /**
     * Overwritten by each successful authorized response (empty when absent) and passed to
     * AuthorChatActivity on item click.
     */
    private String auth_id;
    /**
     * Paging cursor for authorized mode. Empty requests the newest page and makes
     * loadAuthorMessage clear the adapter and zero new_msg_count. After a page that keeps rows, it
     * holds the server's min_time for the next pull-up.
     */
    private String min_time = "";
    /**
     * Shown, together with the public-account login prompt, only when ToolUtil.hasLogin reports no
     * local login.
     */
    private LinearLayout llNoCont;//无内容提示
    private LinearLayout llCont;//消息内容
    /**
     * Created and registered in onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Button inside llNoCont; setListAdapter relabels it and points it at AccountActivity.
     */
    private TextView tvAuthor;
    /**
     * Prompt text inside llNoCont, set by setListAdapter when there is no local login.
     */
    private TextView tvAuthorTip;
    /**
     * Set just before leaving for an authorization screen. onResume consumes it and reruns
     * setListAdapter.
     */
    private boolean needChange = false;//是否需要重新加载账号
    /**
     * Running total of new_messages_count over the rows removeRepeat kept since min_time was last
     * empty. It is sent in AUTHOR_MESSAGE_COUNT after each page that keeps rows.
     */
    private int new_msg_count = 0;
    /**
     * Lets loadAuthorMessage's authorization dialog appear once per account. The
     * SWAP_CURRENT_ACCOUNT branch clears it again.
     */
    private boolean showDialog = false;
    /**
     * Static so code outside this instance can request a reload. onResume resets it to 0 before
     * rebuilding, so each request triggers one rebuild.
     */
    public static int Login_State = 0;// 0 为默认状态，1 表示需要重新加载消息列表

    /**
     * Inflates the layout, looks up the views and binds listeners, loads the current account,
     * builds the list and registers the receiver. initView must come before bindView and
     * setListAdapter, because both use the view fields it sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View chatView = inflater.inflate(R.layout.frag_msg, container, false);
        initView(chatView);
        bindView();
        // 获取表情数据
        emojis = FaceConversionUtil.getInstace().emojiLists;
        // 每次进入聊天界面都重新获取表情文字和文字数量，所以如果在后台更改了数据，会及时反映到用户进入的聊天界面中。
        FaceConversionUtil.getInstace().getFileText(getActivity());
        // Must be set before setListAdapter, which reads it for the mode choice and for the
        // account-row lookups.
        account = WebchatComponent.getCurrentAccountInfo();
        setListAdapter(false);
        //注册广播
        mBroadcastReceiver = new MyBroadcastReceiver();
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        // The receiver sorts these four actions: SWAP_CURRENT_ACCOUNT may rebuild the list, and
        // the other three reload its rows.
        intentFilter.addAction("NOTIFY_NEW_MESSAGE");
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        intentFilter.addAction("SIGN_READ_ALL");
        intentFilter.addAction("AUTHOR_READ_ALL");
        // Registered on the application context rather than the activity, so only the unregister
        // in onDestroyView ends it. Each view creation registers a new receiver.
        MyApplication.getMyContext().registerReceiver(mBroadcastReceiver, intentFilter);
        return chatView;
    }

    /**
     * 初始化view
     */
    private void initView(View chatView) {
        llNoAuthor = (LinearLayout) chatView.findViewById(R.id.ll_no_author);
        tvToAuthor = (TextView) chatView.findViewById(R.id.tv_to_author);
        lvMessagesList = (PullToRefreshListView) chatView.findViewById(R.id.plv_messages_list);
        // The view behind tvNoData, the empty-list notice.
        tvNoData = (TextView) chatView.findViewById(R.id.tv_load_more);
        llNoCont = (LinearLayout) chatView.findViewById(R.id.ll_article_nocontent);
        llCont = (LinearLayout) chatView.findViewById(R.id.ll_msg_cont);
        tvAuthor = (TextView) chatView.findViewById(R.id.btn_arc_attention);
        tvAuthorTip = (TextView) chatView.findViewById(R.id.tv_arc_tip2);
    }

    /**
     * Chooses the screen from three states. With no local login, llNoCont shows a button to
     * AccountActivity. With a live WxbHttpComponent session, the list shows in local mode when
     * getIsWxVerify is 0 and in authorized mode otherwise. Without a session, local mode shows
     * only if getHasLoginWxb is 1, and otherwise the list is left as it was. swapAccount is passed
     * through to loadAuthorMessage.
     */
    private void setListAdapter(boolean swapAccount) {
        // Hidden first so that only the no-login branch shows it again.
        llNoCont.setVisibility(View.GONE);
        if (ToolUtil.hasLogin(getActivity())) {//非全新用户
            if (WxbHttpComponent.getInstance().isLoggedIn()) {//登录微小宝成功
                llCont.setVisibility(View.VISIBLE);
                // Starts a background check that toggles only the llNoAuthor banner. Nothing waits
                // for it, so the list below loads at the same time.
                showAuthGet();
                // Registers the pull listeners before any adapter is set. They read isAuthor at
                // pull time, so the mode chosen below decides what a pull does.
                pulltoRefresh();
                if (account != null) {
                    // Both modes restart from the first page here.
                    page = 1;
                    if (account.getIsWxVerify() == 0) {//非微信认证
                        setSimpleAdapter();
                    } else {//微信认证
                        // An empty cursor and an empty oldList make loadAuthorMessage treat the
                        // reply as a fresh first page: the adapter is cleared and every row is
                        // kept.
                        min_time = "";
                        oldList = new ArrayList<>();
                        isAuthor = true;
                        // A new empty adapter is attached before the request, so rows from the
                        // previous account do not stay visible while it loads.
                        authorMessageAdapter = new AuthorMessageAdapter(new ArrayList<HashMap<String, String>>(), MyApplication.getMyContext());
                        lvMessagesList.setAdapter(authorMessageAdapter);
                        loadAuthorMessage(page, account, true, swapAccount);
                    }
                }
            } else {//未登录微小宝
                // Reached when a local login exists but no session does. An account that has not
                // been prompted keeps its current view here; onResume then offers remindLoginWxb
                // for it.
                if (account.getHasLoginWxb() == 1) {//已经提示过登录操作
                    llCont.setVisibility(View.GONE);
                    setSimpleAdapter();
                }
            }
        } else {
            llCont.setVisibility(View.GONE);
            llNoCont.setVisibility(View.VISIBLE);
            // The no-login path leaves llCont hidden and offers only the public-account login.
            tvAuthorTip.setText("请先进行公众号登录，登录成功后即可查看粉丝消息");
            tvAuthor.setText("登录公众号");
            tvAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), AccountActivity.class));
                }
            });
        }
    }

    /**
     * 设置老的消息列表
     */
    private void setSimpleAdapter() {
        // Switches to local mode. It shows the list, may start the authorization prompt check,
        // attaches a fresh MessagesAdapter and fills it from the database.
        llCont.setVisibility(View.VISIBLE);
        // Starts the background check that may show showChooseDialog. It runs only while the
        // stored row has not been marked as prompted.
        setAccountAuthor();
        isAuthor = false;
        pulltoRefresh();
        messagesAdapter = new MessagesAdapter(new ArrayList<Message>(), MyApplication.getMyContext(), true);
        lvMessagesList.setAdapter(messagesAdapter);
        // Loads the page currently in the field. setListAdapter has reset it to 1, but the
        // dialog-cancel callers leave it as it was.
        loadMsgData(page);
    }

    /**
     * 授权弹窗提醒
     */
    private void showAuthGet() {
        // Looks up the stored row by original username on the calling thread. On a new thread it
        // then asks WxbHttpComponent for the authorization state and posts the answer to the main
        // looper. llNoAuthor is shown when account is an array, or an object with reauth 1, and
        // hidden for any other object.
        try {
            // The query only decides whether the check runs. The worker reads the field account,
            // not the row found here.
            List<Account> list = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", account.getOriginalUsername());
            if (list.size() > 0) {
                final Account account = list.get(0);
                //查询该公众号微小宝中是否已授权
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The session is rechecked on the worker thread; without it no request
                            // is made and the banner keeps its state.
                            if (WxbHttpComponent.getInstance().isLoggedIn()) {
                                final JSONObject joBody = WxbHttpComponent.getInstance().getMpWechatAuthor(MessagesFragment.this.account.getOriginalUsername());
                                int errcode = 0;
                                if (joBody.has("errcode")) {
                                    errcode = joBody.getInt("errcode");
                                }
                                // Read as a plain Object because the server may return a JSON
                                // array or a JSON object under account. A missing key throws,
                                // which the outer catch absorbs and leaves the banner unchanged.
                                final Object data = joBody.get("account");
                                // Views may be changed only on the main thread, so the result is
                                // posted to its looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Tested on the printed form because data may be a
                                            // JSONArray or a JSONObject; for example, an empty
                                            // array prints as [] and shows the banner.
                                            if (data.toString().startsWith("[")) {//尚未授权以及取消授权
                                                llNoAuthor.setVisibility(View.VISIBLE);
                                            } else {
                                                JSONObject jsonObject = joBody.getJSONObject("account");
                                                int reauth = 0;
                                                if (jsonObject.has("reauth")) {
                                                    reauth = jsonObject.getInt("reauth");
                                                }
                                                if (reauth == 1) {//待重新授权
                                                    llNoAuthor.setVisibility(View.VISIBLE);
                                                } else {//已授权
                                                    llNoAuthor.setVisibility(View.GONE);
                                                }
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
                }).start();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same remote check as showAuthGet but shows showChooseDialog instead of a banner. It
     * runs only while the stored row's getHasAuthorMessage is 0, and cancelling the dialog stores
     * 1, so a declined prompt does not come back.
     */
    private void setAccountAuthor() {
        try {
            List<Account> list = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", account.getOriginalUsername());
            if (list.size() > 0) {
                // This local variable shadows the field. The flag check uses this stored row,
                // while the dialog below receives the field account.
                Account account = list.get(0);
                if (account.getHasAuthorMessage() == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (WxbHttpComponent.getInstance().isLoggedIn()) {
                                    final JSONObject joBody = WxbHttpComponent.getInstance().getMpWechatAuthor(MessagesFragment.this.account.getOriginalUsername());
                                    int errcode = 0;
                                    if (joBody.has("errcode")) {
                                        errcode = joBody.getInt("errcode");
                                    }
                                    final Object data = joBody.get("account");
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (data.toString().startsWith("[")) {//尚未授权以及取消授权
                                                    showChooseDialog(MessagesFragment.this.account);
                                                } else {
                                                    JSONObject jsonObject = joBody.getJSONObject("account");
                                                    int reauth = 0;
                                                    if (jsonObject.has("reauth")) {
                                                        reauth = jsonObject.getInt("reauth");
                                                    }
                                                    // reauth 1 prompts as well; any other object value
                                                    // leaves the screen as it is.
                                                    if (reauth == 1) {//待重新授权
                                                        showChooseDialog(MessagesFragment.this.account);
                                                    }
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
                    }).start();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹窗选择是否去公众号授权
     */
    private void showChooseDialog(final Account account) {
        // Confirm sends the user to the QR authorization screen through ToolUtil. Cancel marks the
        // account as prompted in the database, which both setAccountAuthor and the errcode 1
        // branch of loadAuthorMessage check.
        ConfirmAlertDialog.showNotice(getActivity(), "提示", "授权后支持多账号同步素材，实时获取粉丝新消息通知，已认证过的公众号可支持定时群发", "去授权", "忽略", new ConfirmAlertDialog.SureCallback() {
            @Override
            public void exec() throws IOException {
                ToolUtil.toAccountAuthorQrcode(getActivity(), account);
            }
        }, new ConfirmAlertDialog.CancleCallback() {
            @Override
            public void exec() throws IOException {
                try {
                    // The row is reloaded by original username and saved, so the write is based on
                    // the stored copy instead of the passed object.
                    List<Account> list = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", account.getOriginalUsername());
                    if (list.size() > 0) {
                        Account amodel = list.get(0);
                        amodel.setHasAuthorMessage(1);
                        DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(amodel);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载授权公众号消息
     */
    private void loadAuthorMessage(final int page, final Account currentAccount, final boolean frist, boolean swap) {
        // Fetches one page of server conversations for the account. An empty cursor marks a fresh
        // first page, so the unread total restarts from zero here.
        if ("".equals(min_time)) {
            new_msg_count = 0;
        }
        if (currentAccount != null) {
            // The indicator shows only for page 1 of a load called with frist true (setListAdapter
            // and chat results), never for pulls or broadcasts. Every page-1 completion hides it.
            final LoadingDialog dialog = new LoadingDialog(getActivity());
            if (dialog != null && page == 1 && frist)
                dialog.showIndicator();
            // min_time is the cursor, empty for the newest page. The first callback handles a
            // reply and posts every view change to the main looper. The no-network callback only
            // hides the indicator.
            WxbHttpComponent.getInstance().getAccountMessageAction(currentAccount.getOriginalUsername(), "", min_time, new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        final JSONObject jsonObject = new JSONObject(response.body().string());
                        // errcode is required. A reply without it, or with a body that is not
                        // JSON, goes to the final catch, which only hides the indicator and ends
                        // the refresh.
                        final int ret = jsonObject.getInt("errcode");
                        if (ret == 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray data = jsonObject.getJSONArray("data");
                                        // Overwritten on every successful page; item clicks pass
                                        // the latest value to AuthorChatActivity.
                                        auth_id = jsonObject.has("auth_id") ? jsonObject.getString("auth_id") : "";
                                        if (data.length() > 0) {
                                            List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject object = data.getJSONObject(i);
                                                JSONObject msg = object.getJSONObject("last_message");
                                                JSONObject fans = object.getJSONObject("fans_info");
                                                // Rows whose fans_info has no usable headimgurl are
                                                // dropped. A JSON null reads back as the text null,
                                                // so a fan with headimgurl null never reaches the
                                                // list.
                                                if (fans.has("headimgurl") && fans.getString("headimgurl") != null && !"null".equals(fans.getString("headimgurl"))) {
                                                    // Each row is flattened to strings. Missing keys
                                                    // become empty, except new_messages_count, which
                                                    // defaults to "0".
                                                    HashMap<String, String> map = new HashMap<>();
                                                    map.put("openid", object.has("openid") ? object.getString("openid") : "");
                                                    map.put("new_messages_count", object.has("new_messages_count") ? object.getString("new_messages_count") : "0");
                                                    map.put("id", msg.has("id") ? msg.getString("id") : "");
                                                    map.put("sender", msg.has("sender") ? msg.getString("sender") : "");
                                                    map.put("msg_id", msg.has("msg_id") ? msg.getString("msg_id") : "");
                                                    map.put("msg_content", msg.has("msg_content") ? msg.getString("msg_content") : "");
                                                    map.put("msg_type", msg.has("msg_type") ? msg.getString("msg_type") : "");
                                                    map.put("msg_create_time", msg.has("msg_create_time") ? msg.getString("msg_create_time") : "");
                                                    map.put("nickname", fans.has("nickname") ? fans.getString("nickname") : "");
                                                    map.put("remark", fans.has("remark") ? fans.getString("remark") : "");
                                                    map.put("headimgurl", fans.has("headimgurl") ? fans.getString("headimgurl") : "");
                                                    // removeRepeat decides whether the map is kept and
                                                    // adds its unread count to new_msg_count.
                                                    removeRepeat(list, object, map);
                                                }
                                            }
                                            // oldList is replaced only by a page that keeps rows,
                                            // so the next page is checked against that page alone,
                                            // not against every page loaded so far.
                                            if (list.size() > 0) {
                                                oldList = new ArrayList<HashMap<String, String>>();
                                                oldList.addAll(list);
                                                // Clearing happens only on a fresh first page and
                                                // only after rows have arrived, so a refresh that
                                                // brings nothing keeps the rows already shown.
                                                if ("".equals(min_time) && authorMessageAdapter != null) {
                                                    authorMessageAdapter.clear();
                                                }
                                                tvNoData.setVisibility(View.GONE);
                                                authorMessageAdapter.add(list);
                                                // The cursor moves on only after a page that keeps
                                                // rows. If every row on a page is dropped, min_time
                                                // stays where it was and the next pull-up sends the
                                                // same cursor.
                                                min_time = jsonObject.has("min_time") ? jsonObject.getString("min_time") : "";
                                                // Sends the running total, not just this page's
                                                // count. For example, 3 unread on page 1 and 2 more
                                                // on page 2 send 3 and then 5.
                                                Intent intent = new Intent("AUTHOR_MESSAGE_COUNT");
                                                intent.putExtra("AUTHOR_MESSAGE_COUNT", new_msg_count);
                                                MyApplication.getMyContext().sendBroadcast(intent);
                                            } else if (page == 1) {
                                                tvNoData.setVisibility(View.VISIBLE);
                                            }
                                        } else if (page == 1) {
                                            tvNoData.setVisibility(View.VISIBLE);
                                        }
                                        // Ends the pull spinner on both the success and the empty
                                        // paths.
                                        lvMessagesList.onRefreshComplete();
                                        if (dialog != null && page == 1)
                                            dialog.hideIndicator();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        lvMessagesList.onRefreshComplete();
                                        if (dialog != null && page == 1)
                                            dialog.hideIndicator();
                                    }
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null && page == 1)
                                        dialog.hideIndicator();
                                    lvMessagesList.onRefreshComplete();
                                    // errcode 1 is handled as not authorized. An account already
                                    // marked as prompted falls back to local mode and sends
                                    // VERTIFY_MSG_ACCOUNT; otherwise the dialog appears once,
                                    // guarded by showDialog.
                                    if (ret == 1) {//未授权
                                        // This reads the field account, not currentAccount, so the
                                        // flag checked is the one on the fragment's copy.
                                        if (account.getHasAuthorMessage() == 1) {//提醒过
                                            setSimpleAdapter();
                                            getActivity().sendBroadcast(new Intent("VERTIFY_MSG_ACCOUNT"));
                                        } else if (!showDialog) {
                                            showDialog = true;
                                            ConfirmAlertDialog.showNotice(getActivity(), "提示", "授权后支持多账号同步素材，实时获取粉丝新消息通知，已认证过的公众号可支持定时群发", "去授权", "忽略", new ConfirmAlertDialog.SureCallback() {
                                                @Override
                                                public void exec() throws IOException {
                                                    // Set before leaving, so that onResume rebuilds the
                                                    // list and picks up the new authorization state.
                                                    needChange = true;
                                                    ToolUtil.toAccountAuthorQrcode(getActivity(), account);
                                                }
                                            }, new ConfirmAlertDialog.CancleCallback() {
                                                @Override
                                                public void exec() throws IOException {
                                                    //拒绝授权
                                                    getActivity().sendBroadcast(new Intent("VERTIFY_MSG_ACCOUNT"));

                                                    // Marks the stored row as prompted so later errcode
                                                    // 1 replies go straight to local mode, then switches
                                                    // to local mode.
                                                    try {
                                                        List<Account> list = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", account.getOriginalUsername());
                                                        if (list.size() > 0) {
                                                            Account amodel = list.get(0);
                                                            amodel.setHasAuthorMessage(1);
                                                            DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(amodel);
                                                        }
                                                    } catch (SQLException e) {
                                                        e.printStackTrace();
                                                    }
                                                    setSimpleAdapter();
                                                }
                                            });
                                        }
                                    } else if (ret == 401) {//微小宝未登录
                                        // Session expired. remindLoginWxb offers login, and its
                                        // cancel path also switches to local mode. Other nonzero
                                        // errcodes only hide the indicator and end the refresh.
                                        ToastUtils.showToast(getActivity(), "微小宝登录失效，请重新登录");
                                        remindLoginWxb(account);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && page == 1)
                                    dialog.hideIndicator();
                                lvMessagesList.onRefreshComplete();
                            }
                        });
                    }
                }
            }, new WxbHttpComponent.NoWebHttpCallback() {
                @Override
                public void exec() throws IOException {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the indicator for any page, unlike the reply paths, which hide
                            // it only on page 1.
                            dialog.hideIndicator();
                        }
                    });
                }
            });
        }
    }

    /**
     * 消息去重
     */
    private void removeRepeat(List<HashMap<String, String>> list, JSONObject object, HashMap<String, String> map) throws JSONException {
        // On a fresh first page (empty min_time) every row is kept and counted. On a later page, a
        // row is kept only if its openid is not in oldList; for example, with oldList holding a
        // and b, a page bringing b and c adds only c and its count.
        if (!"".equals(min_time)) {
            boolean hasRepeat = false;
            if (oldList != null && oldList.size() > 0) {
                for (int j = 0; j < oldList.size(); j++) {
                    HashMap<String, String> oldRow = oldList.get(j);
                    // map.get("openid") is never null here, because loadAuthorMessage stores an
                    // empty string when openid is missing.
                    if (map.get("openid").equals(oldRow.get("openid"))) {//重复数据
                        hasRepeat = true;
                        break;
                    }
                }
            }
            if (!hasRepeat) {
                // A count that is not numeric throws. This ends the whole page in
                // loadAuthorMessage's JSONException catch, so nothing from it is shown.
                new_msg_count += (object.has("new_messages_count") ? object.getInt("new_messages_count") : 0);
                list.add(map);
            }
        } else {
            new_msg_count += (object.has("new_messages_count") ? object.getInt("new_messages_count") : 0);
            list.add(map);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the current account on every resume, because another screen may have switched or
        // changed it.
        Account currentAccount = WebchatComponent.getCurrentAccountInfo();
        // Offers login when there is no session and the account has not been prompted. Cancelling
        // stores getHasLoginWxb 1 in the database and in WebchatComponent, which stops the prompt.
        if (!WxbHttpComponent.getInstance().isLoggedIn() && currentAccount != null && currentAccount.getHasLoginWxb() != 1) {
            remindLoginWxb(currentAccount);
        }
        if (account != null && currentAccount != null) {
            // A different original username means another account was selected while the fragment
            // was away, so the list is rebuilt for it.
            if (!account.getOriginalUsername().equals(currentAccount.getOriginalUsername())) {
                account = currentAccount;
                setListAdapter(false);
            }
        } else {
            // When either side is null, the field is only replaced here; a rebuild happens only if
            // the flags below ask for one.
            account = currentAccount;
        }
        // Both flags are cleared before the rebuild, so each request causes one rebuild.
        if (needChange || Login_State == 1 ) {
            Login_State = 0;
            needChange = false;
            setListAdapter(false);
        } else if (!isAuthor && messagesAdapter != null) {
            getNewMsgData(page);
            MyApplication.getMyContext().sendBroadcast(new Intent("SIGN_READ_ALL"));
        }
    }

    /**
     * 提醒用户登录微小宝
     */
    private void remindLoginWxb(final Account currentAccountInfo) {
        // Confirm opens LoginActivity with request code 100. Cancel stores hasLoginWxb 1 on the
        // row found by original username, makes that row the current account and switches to local
        // mode.
        ConfirmAlertDialog.showNotice(getActivity(), "提示", "登录微小宝，并将公众号授权给微小宝，可以实时接受粉丝消息提醒", "去登录", "忽略", new ConfirmAlertDialog.SureCallback() {
            @Override
            public void exec() throws IOException {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(it, 100);
            }
        }, new ConfirmAlertDialog.CancleCallback() {
            @Override
            public void exec() throws IOException {
                try {
                    //代表tip提示过
                    List<Account> list = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", currentAccountInfo.getOriginalUsername());
                    if (list.size() > 0) {
                        Account account = list.get(0);
                        account.setHasLoginWxb(1);
                        DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(account);
                        // Updating the cached current account stops onResume, which reads it
                        // through getCurrentAccountInfo, from prompting again.
                        WebchatComponent.setCurrentAccount(account);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Runs even when the row lookup fails, so cancelling always leaves the list in
                // local mode.
                setSimpleAdapter();
            }
        });
    }

    /**
     * Plain pass-throughs to Fragment with no added behavior.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 绑定view，添加事件监听
     */
    private void bindView() {
        //无公众号授权问题 初始化按钮绑定事件
        tvToAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a session, the user is sent to log in instead of to authorization.
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    WxbHttpComponent.loginRemind(getActivity());
                    return;
                }
                if (WebchatComponent.getCurrentAccountInfo() != null) {
                    // Set before leaving, so onResume rebuilds once the authorization screen
                    // closes.
                    needChange = true;
                    Intent intent = new Intent(getActivity(), AuthorQrcodeActivity.class);
                    intent.putExtra("wx_origin_id", WebchatComponent.getCurrentAccountInfo().getOriginalUsername());
                    startActivity(intent);
                }
            }
        });
        // The row's tag is cast to the holder type of the adapter matching isAuthor, so isAuthor
        // must agree with the adapter attached to the list.
        lvMessagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isAuthor) {
                    Intent it = new Intent(getActivity(), ChatActivity.class);
                    MessagesAdapter.ViewHolder vh = (MessagesAdapter.ViewHolder) view.getTag();
                    if (vh != null) {
                        Bundle bundle = new Bundle();
                        // A local row opens ChatActivity with its fake id and nickname.
                        bundle.putString("id", String.valueOf(vh.hmData.getFakeId()));
                        bundle.putString("nick_name", vh.hmData.getNickName());
                        it.putExtras(bundle);
                        startActivity(it);
                    }
                } else {//授权公众号消息
                    Intent it = new Intent(getActivity(), AuthorChatActivity.class);
                    AuthorMessageAdapter.ViewHolder vh = (AuthorMessageAdapter.ViewHolder) view.getTag();
                    if (vh != null) {
                        Bundle bundle = new Bundle();
                        // An authorized row passes its openid as id, plus auth_id and the current
                        // account. It is started for result 101, so onActivityResult can reload
                        // from the first page on RESULT_OK.
                        bundle.putString("id", String.valueOf(vh.hmData.get("openid")));
                        bundle.putString("nick_name", vh.hmData.get("nickname"));
                        bundle.putString("headimgurl", vh.hmData.get("headimgurl"));
                        bundle.putString("auth_id", auth_id);
                        it.putExtra("account",WebchatComponent.getCurrentAccountInfo());
                        it.putExtras(bundle);
                        startActivityForResult(it, 101);
                    }
                }
                // Counted on every item click, including clicks where no screen opens because the
                // row had no holder.
                MobclickAgent.onEvent(MyApplication.getMyContext(), "XX_XXLBjinruliaoLTCK");
            }
        });
    }

    //下拉刷新、上拉加载
    private void pulltoRefresh() {
        // Both pull directions are enabled. The listener reads isAuthor when a pull happens, so
        // calling this again just installs an equal listener.
        lvMessagesList.setMode(PullToRefreshBase.Mode.BOTH);
        lvMessagesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isAuthor) {
                    // A local pull-down fetches new remote messages into the database before
                    // rereading it.
                    getNewMessage();
                } else {
                    // An authorized pull-down restarts from a fresh first page without the
                    // indicator.
                    page = 1;
                    min_time = "";
                    oldList = new ArrayList<HashMap<String, String>>();
                    loadAuthorMessage(page, WebchatComponent.getCurrentAccountInfo(), false, true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isAuthor) {
                    // Local pull-up reads the next offset page from the database and appends it.
                    page++;
                    loadMsgData(page);
                } else {
                    // For authorized pull-up, the server cursor is min_time from the previous
                    // page; page only affects the indicator and the empty notice.
                    page++;
                    loadAuthorMessage(page, WebchatComponent.getCurrentAccountInfo(), false, true);
                }
            }
        });
    }

    /**
     * 获取新消息
     */
    private void getNewMessage() {
        // Calls GrabRemoteMessage on a worker thread, 50 rows per page, starting with the marker
        // first_page and passing each call the id it returned. The loop stops when a call returns
        // empty. That happens when the page's first row is already stored, the page is empty, the
        // request fails or ret is nonzero. For example, two pages whose first rows are new,
        // followed by one whose first row is stored, take three requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int pageSize = 50, isRead = 0, page = 1;
                String firstId = "first_page";
                // 逐页抓取，直到没有新消息
                while (!"".equals(firstId)) {
                    firstId = GrabRemoteMessage(page, pageSize, isRead, firstId);
                    page++;
                }
                // Captures the fragment's page rather than the loop counter, so the reload covers
                // as many rows as are shown now.
                final int finalPage = MessagesFragment.this.page;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        lvMessagesList.onRefreshComplete();
                        // A fresh adapter is filled with the newest pageSize * page rows, so rows
                        // brought in by earlier pull-ups stay visible after the refresh.
                        messagesAdapter = new MessagesAdapter(new ArrayList<Message>(), MyApplication.getMyContext(), true);
                        lvMessagesList.setAdapter(messagesAdapter);
                        getNewMsgData(finalPage);
                    }
                });
            }
        }).start();
    }

    /**
     * 获取消息列表相关数据
     *
     * @param page 页数
     */
    public void loadMsgData(int page) {
        try {
            // Offset is (page - 1) * pageSize. For example, page 3 with pageSize 20 skips 40 rows
            // and reads the next 20 in descending msg_id order.
            long start_pos = (page - 1) * pageSize;
            Account account = WebchatComponent.getCurrentAccountInfo();
            if (account != null) {
                String toUin = null;
                if (account != null) {
                    data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder().orderBy("msg_id", false).offset(start_pos).limit((long) pageSize).where().eq("to_uin", account.getFakeId()).query();//按照msg_id降序查询
                    toUin = account.getToUin();
                } else {
                    data = new ArrayList<Message>();
                }
                // Rows are matched on the account's to_uin, which GrabRemoteMessage stores after a
                // fetch. An account with no to_uin yet shows no rows.
                if (toUin != null) {
                    data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder().orderBy("msg_id", false).offset(start_pos).limit((long) pageSize).where().eq("to_uin", toUin).query();//按照msg_id降序查询
                } else {
                    data = new ArrayList<Message>();
                }
                // Ends the pull spinner through a post delayed by 300 ms rather than a direct
                // call.
                lvMessagesList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lvMessagesList.onRefreshComplete();
                    }
                }, 300);
                if (data.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    // Appends through add. getNewMsgData instead hands the whole window to
                    // addAllData.
                    messagesAdapter.add(data);
                } else {
                    if (page == 1) {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no current account, only the empty notice is shown.
                tvNoData.setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示新获取的消息相关数据
     *
     * @param page 页数
     */
    public void getNewMsgData(int page) {
        try {
            // Reads from offset 0 with limit pageSize * page, so page 2 with pageSize 20 rereads
            // the newest 40 rows in one query. It takes the account from
            // getCurrentAccountInfoFromDB rather than getCurrentAccountInfo.
            long start_pos = 0;
            long end_pos = pageSize * page;
            Account account = WebchatComponent.getCurrentAccountInfoFromDB();
            if (account != null) {
                String toUin = null;
                if (account != null) {
                    data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder().orderBy("msg_id", false).offset(start_pos).limit(end_pos).where().eq("to_uin", account.getFakeId()).query();//按照msg_id降序查询
                    toUin = account.getToUin();
                } else {
                    data = new ArrayList<Message>();
                }
                // Same to_uin rule as in loadMsgData: no to_uin means an empty result.
                if (toUin != null) {
                    data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder().orderBy("msg_id", false).offset(start_pos).limit(end_pos).where().eq("to_uin", toUin).query();//按照msg_id降序查询
                } else {
                    data = new ArrayList<Message>();
                }
                lvMessagesList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lvMessagesList.onRefreshComplete();
                    }
                }, 300);
                if (data.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    // Gets the whole window. getNewMessage calls this on a fresh adapter, while
                    // onResume and the receiver call it on the adapter already attached.
                    messagesAdapter.addAllData(data);
                } else {
                    if (page == 1) {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                tvNoData.setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 抓取消息
     */
    private String GrabRemoteMessage(int page, int pageSize, int isRead, String frommsgid) {
        // Becomes the id of the page's first row only when that row is new. It stays empty
        // otherwise, which ends getNewMessage's loop.
        String msgId = "";//记录本次抓取，最新的一个消息id
        String to_uin = null;
        Account currentAccount = WebchatComponent.getCurrentAccountInfoFromDB();
        Response response = null;
        if (currentAccount != null) {
            // A request is made only with a current account. Without one, response stays null and
            // the method returns empty.
            response = MPWeixinUtil.getMessages(currentAccount.getCookie(), currentAccount.getToken(), page, pageSize, frommsgid);
        }
        if (response != null && response.isSuccessful()) {
            // All writes for the page run in one transaction. setTransactionSuccessful is reached
            // only if nothing throws, so any failure rolls back the page's rows and the to_uin
            // update.
            SQLiteDatabase db = DBHelper.getHelper(MyApplication.getMyContext()).getWritableDatabase();
            if (db.isOpen()) {
                try {
                    db.beginTransaction();
                    Dao<FakeMessage, Integer> fakeMessageDao = DBHelper.getHelper(MyApplication.getMyContext()).getFakeMessageDao();
                    Dao<Message, Integer> messageDao = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao();
                    JSONObject jsonObject = new JSONObject(response.body().string());//请求返回的结果
                    int ret = jsonObject.getJSONObject("base_resp").getInt("ret");
                    // A nonzero base_resp.ret returns empty without writing; finally still ends
                    // the transaction.
                    if (ret != 0) {//返回失败
                        return "";
                    }
                    // msg_items arrives as a string that holds JSON, so it is parsed a second
                    // time.
                    String msgItems = jsonObject.getString("msg_items");
                    JSONObject msgItemsJson = new JSONObject(msgItems);
                    JSONArray msgItem = msgItemsJson.getJSONArray("msg_item");
                    for (int i = 0; i < msgItem.length(); i++) {
                        JSONObject row = msgItem.getJSONObject(i);
                        // The loop stops at the first id already in FakeMessage and treats the
                        // rest of the page as already stored.
                        FakeMessage r = fakeMessageDao.queryBuilder().where().eq("msg_id", row.getLong("id")).queryForFirst();
                        if (r != null) {//表示该消息在数据库中已经存在了，则直接退出记录
                            break;
                        } else {//该消息为新消息
                            // Only the first row of the page can set msgId. If that row is already
                            // stored, the method returns empty and fetching stops.
                            if (i == 0) {
                                msgId = row.getString("id");
                            }
                            int msgType = row.getInt("type");
                            //新消息自动静默
                            if (currentAccount.getOpenCurrentMsg() == 1 && msgType != 6 && msgType != 1) {
                                MPWeixinUtil.saveMessage(currentAccount.getCookie(), currentAccount.getToken(), row.getString("id"), "1");
                            }
                            FakeMessage msg = new FakeMessage();
                            msg.setMsgId(row.getLong("id"));
                            msg.setType(row.getInt("type"));
                            msg.setIsRead(isRead);
                            msg.setFakeId(row.getString("fakeid"));
                            // Only the entities &quot; and &#39; are turned back into a double
                            // quote and an apostrophe; any other entity is stored as sent.
                            msg.setNickName(row.getString("nick_name").replace("&quot;", "\"").replace("&#39;", "'"));
                            msg.setMsgStatus(row.getInt("msg_status"));
                            msg.setMultiItem(row.getJSONArray("multi_item").toString());
                            msg.setToUin(row.getString("to_uin"));
                            // to_uin comes from the first new row. It is used for the summary
                            // lookups below and saved on the account at the end.
                            if (to_uin == null) {
                                to_uin = String.valueOf(row.getString("to_uin"));
                            }
                            msg.setDateTime(row.getInt("date_time"));
                            if (row.has("has_reply")) {
                                msg.setHasReply(row.getInt("has_reply"));
                            }
                            if (row.has("content")) {
                                msg.setContent(row.getString("content"));
                            }
                            if (row.has("source")) {
                                msg.setSource(row.getString("source"));
                            }
                            if (row.has("play_length")) {
                                msg.setPlayLength(row.getInt("play_length"));
                            }
                            if (row.has("length")) {
                                msg.setLength(row.getInt("length"));
                            }
                            if (row.has("refuse_reason")) {
                                msg.setRefuseReason(row.getString("refuse_reason"));
                            }
                            if (row.has("cdn_video_url")) {
                                msg.setCdnVideoUrl(row.getString("cdn_video_url"));
                            }
                            if (row.has("cdn_video_thumb_url")) {
                                msg.setCdnVideoThumbUrl(row.getString("cdn_video_thumb_url"));
                            }
                            if (row.has("copyright_status")) {
                                msg.setCopyRightStatus(row.getInt("copyright_status"));
                            }
                            if (row.has("copyright_type")) {
                                msg.setCopyRightType(row.getInt("copyright_type"));
                            }
                            // Every new row is kept in FakeMessage, even when the summary step
                            // below skips it.
                            fakeMessageDao.createOrUpdate(msg);
                            // Message keeps one summary row per fan and to_uin, with an unread
                            // counter. If this id is newer than the stored summary, the count is 1
                            // for unread (isRead 0) or 0 for read, plus the old counter; an old
                            // count of 2 with an unread message gives 3. An empty to_uin skips the
                            // lookup and creates the row with 1.
                            int newNumber = 1;
                            if (to_uin != null && to_uin.length() > 0) {
                                Message oldMessage = messageDao.queryBuilder().where().eq("fake_id", row.getString("fakeid")).and().eq("to_uin", to_uin).queryForFirst();
                                if (oldMessage == null || oldMessage.getMsgId() < row.getLong("id")) {//已经是新消息
                                    newNumber = isRead == 1 ? 0 : 1;
                                    if (oldMessage != null) {
                                        newNumber += oldMessage.getNewNumber();
                                    }
                                    if (oldMessage != null) {
                                        // The old summary is deleted and a new one created,
                                        // instead of being updated in place.
                                        messageDao.delete(oldMessage);
                                    }
                                } else {//此消息已经不是新消息了
                                    // An id no newer than the stored summary leaves that row
                                    // unchanged, and the loop moves to the next message.
                                    continue;
                                }
                            }
                            Message message = new Message();
                            message.setMsgId(row.getLong("id"));
                            message.setType(row.getInt("type"));
                            message.setFakeId(row.getString("fakeid"));
                            message.setNickName(row.getString("nick_name").replace("&quot;", "\"").replace("&#39;", "'"));
                            message.setMsgStatus(row.getInt("msg_status"));
                            message.setToUin(row.getString("to_uin"));
                            message.setDateTime(row.getInt("date_time"));
                            if (row.has("remark_name")) {
                                message.setRemarkName(row.getString("remark_name"));
                            } else {
                                // An absent remark_name is stored as an empty string.
                                message.setRemarkName("");
                            }
                            if (row.has("has_reply")) {
                                message.setHasReply(row.getInt("has_reply"));
                            }
                            if (row.has("content")) {
                                message.setContent(row.getString("content"));
                            }
                            if (row.has("source")) {
                                message.setSource(row.getString("source"));
                            }
                            message.setNewNumber(newNumber);
                            messageDao.createOrUpdate(message);
                        }
                    }
                    // Saved because loadMsgData and getNewMsgData both filter rows by the
                    // account's to_uin.
                    if (to_uin != null && currentAccount != null) {
                        currentAccount.setToUin(to_uin);
                        DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(currentAccount);
                        // the cached current account too, which screens such as MessageActivity read
                        WebchatComponent.getCurrentAccountInfo().setToUin(to_uin);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Always runs. Without setTransactionSuccessful, ending the transaction rolls
                    // the page back.
                    db.endTransaction();
                }
            }
        } else if (response != null) {
            // A failed response's body is closed here. A successful one is consumed by string(),
            // which OkHttp closes once it has been read.
            try {
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msgId;
    }

    /**
     * 从授权消息聊天页返回后刷新列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 101 from AuthorChatActivity is handled. On RESULT_OK the authorized list reloads
        // from a fresh first page with the indicator.
        switch (requestCode) {

            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    page = 1;
                    min_time = "";
                    oldList = new ArrayList<HashMap<String, String>>();
                    loadAuthorMessage(page, account, true, false);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. The receiver sits on the application
        // context and would otherwise keep calling into this fragment's views.
        if (mBroadcastReceiver != null) {
            MyApplication.getMyContext().unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * service || activity 发送广播
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Allows the authorization dialog again, then rebuilds with swapAccount true when the
            // original username differs or either account is null.
            if ("SWAP_CURRENT_ACCOUNT".equals(intent.getAction())) {
                showDialog = false;
                Account currentAccount = WebchatComponent.getCurrentAccountInfo();
                if (account != null && currentAccount != null) {
                    if (!account.getOriginalUsername().equals(currentAccount.getOriginalUsername())) {
                        account = currentAccount;
                        setListAdapter(true);
                    }
                } else {
                    account = currentAccount;
                    setListAdapter(true);
                }
            } else if ("NOTIFY_NEW_MESSAGE".equals(intent.getAction()) || "AUTHOR_READ_ALL".equals(intent.getAction()) || "SIGN_READ_ALL".equals(intent.getAction())) {
                // The other three actions trigger a reload. Local mode rereads the shown window
                // from the database; authorized mode resets the cursor and fetches the first page
                // without the indicator.
                if (!isAuthor && messagesAdapter != null) {
                    getNewMsgData(page);
                } else {
                    page = 1;
                    min_time = "";
                    oldList = new ArrayList<HashMap<String, String>>();
                    loadAuthorMessage(page, account, false, true);
                }
            }
        }
    }
}
