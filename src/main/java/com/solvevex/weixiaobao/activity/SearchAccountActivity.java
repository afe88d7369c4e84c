/*
 * Lets the user look up an account either by pasting an article link or by typing a keyword, and
 * then follow it into a chosen group. A search action on the text field sends link text to
 * getAccount, which fills a single account card, and sends other text to showSearchList and
 * loadAccounts, which page results into a list as the user scrolls to the bottom. Following goes
 * through chooseGroupDialog, whose group list comes from loadData, and then chooseAccountGroup
 * sends the request. Every network call runs on a new thread and posts its UI changes back through
 * a main-looper Handler. A broadcast receiver reacts to follow requests and follow results sent
 * from elsewhere in the app.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemDialogRoupAdapter;
import com.solvevex.weixiaobao.adapter.SearchAccountAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.fragment.AttentionFragment;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.CustomEditTextDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAccountActivity extends Activity {

    /**
     * Holds either a pasted article link or a search keyword; searchAccount decides which from its
     * contents.
     */
    private EditText etSearch;
    /**
     * bFollow carries the card account's wx_origin_id as its tag, set in getAccount; bHas replaces
     * it on screen once that account is followed.
     */
    private TextView bFollow,bHas;

    private ImageView ivClean;
    private LinearLayout llAccountBox;
    private TextView tvNickName,tvCancle,tvAlias,tvTips;
    private RoundRectImageView ivHeadImg;
    private ListView lv;

    private ProgressBar pbLoadProgress;
    private View vFooterMore;
    private TextView tvLoadMore;
    private MyBroadcastReceiver mBroadcastReceiver;
    /**
     * Rows backing mAdapter, keyed wx_origin_id, name, weixin_id, avatar and is_followed_by_user.
     * They are recreated when page 1 loads and appended to on later pages.
     */
    private ArrayList<HashMap<String,String>> alData;
    private SearchAccountAdapter mAdapter;
    /**
     * Current keyword-search page. showSearchList resets it to 1 and the scroll listener
     * increments it.
     */
    private int page = 1;
    /**
     * Set by onScroll whenever the last row is visible, and consumed when scrolling comes to rest.
     */
    private boolean isBottom = false;
    /**
     * True while a page request of the current search has not come back yet.
     */
    private boolean isLoading = false;
    /**
     * Set once the current search returns an empty page or fails, and cleared when page 1 loads.
     */
    private boolean noMore = false;
    /**
     * Last submitted search text, reused when loading further pages.
     */
    private String key = "";
    /**
     * Follow groups keyed name, id and num. It stays null until loadData's first response arrives,
     * so until then the follow button does nothing.
     */
    private ArrayList<HashMap<String , String>> groupData;
    /**
     * Shared by the group dialog and loadData; its selected position is used as an index into
     * groupData.
     */
    private ItemDialogRoupAdapter groupAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_search_account);
        // initView must run before setView, because setView attaches listeners to the views it
        // looks up.
        initView();
        setView();
        // Fetches the groups up front with no list to refresh, so groupData is ready when a follow
        // dialog opens.
        loadData(null);
        // Registered here and unregistered in onDestroy, so broadcasts are handled only while this
        // screen exists.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ADD_ATTENTION_ACCOUNT");
        intentFilter.addAction("BANGDAN_FOLLOW_ACCOUNT");
        registerReceiver(mBroadcastReceiver,intentFilter);
    }

    private void setView(){
        bFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(groupData != null){
                    // Tag 1 marks a follow from the single-account card, so success toggles the
                    // card's buttons instead of reloading the list.
                    chooseGroupDialog(1 , bFollow.getTag().toString());
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds some text.
                if("".equals(etSearch.getText().toString())){
                    ivClean.setVisibility(View.GONE);
                }else{
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling settles with the last row visible.
                // Resetting isBottom stops a later idle event without new scrolling from asking
                // again.
                if(scrollState== SCROLL_STATE_IDLE && isBottom && !isLoading && !noMore){
                    page++;
                    loadAccounts(key,page);
                    isBottom = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 items in total, first visible index 12 and 8 visible gives 12 + 8 =
                // 20, so the bottom is reached.
                isBottom = totalItemCount == (firstVisibleItem + visibleItemCount);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a search. Any other action returns
                // false so the default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchAccount();
                    handled = true;
                }
                return handled;
            }
        });
    }
    /**
     * When logged in, fetches the follow groups on a background thread and rebuilds groupData on
     * the main thread. Each group's num is the length of its accounts array. A non-null listView,
     * passed after a new group is created, gets a fresh adapter so the open dialog shows the new
     * group. When not logged in, nothing happens and groupData keeps its previous value.
     */
    private void loadData(final ListView listView){
        if (WxbHttpComponent.getInstance().isLoggedIn()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final JSONObject accounts = WxbHttpComponent.getInstance().followAccountsGroup();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {

                                // groupData is replaced before parsing starts, so a response
                                // without data leaves it empty. A JSONException part-way through
                                // keeps only the groups read so far.
                                groupData = new ArrayList<HashMap<String, String>>();
                                try {
                                    if(accounts.has("data")){
                                        JSONArray data = accounts.getJSONArray("data");
                                        if(data.length()>0){
                                            for(int i = 0;i <data.length(); i ++){
                                                JSONObject group = data.getJSONObject(i);
                                                HashMap<String, String> map = new HashMap<String, String>();
                                                map.put("name",group.getString("group_name"));
                                                map.put("id",group.getString("group_id"));
                                                JSONArray array = group.getJSONArray("accounts");
                                                map.put("num",array.length()+"");
                                                groupData.add(map);
                                            }
                                        }
                                        if(listView != null){
                                            // Replaces the shared groupAdapter, so the dialog's
                                            // confirm button reads its selection from this new
                                            // adapter.
                                            groupAdapter = new ItemDialogRoupAdapter(SearchAccountActivity.this, groupData, "");
                                            listView.setAdapter(groupAdapter);
                                        }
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
            }).start();

        }
    }

    /**
     * Shows the group picker for wx_origin_id and, on confirm, calls chooseAccountGroup with the
     * same tag. Tag 1 comes from the card's follow button and 0 from the receiver. The dialog
     * can't be cancelled by touching outside it or by pressing back, so only its own two buttons
     * close it.
     */
    private void chooseGroupDialog(final int tag, final String wx_origin_id) {

        LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.dialog_choose_group, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                SearchAccountActivity.this);
        builder.setView(view);
        final TextView tvEnter = (TextView) view.findViewById(R.id.tv_sure);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        RelativeLayout newGroup = (RelativeLayout) view.findViewById(R.id.ll_new_group);
        newGroup.setVisibility(View.VISIBLE);

        final ListView listView = (ListView) view.findViewById(R.id.lv_dialog);

        // A fresh adapter over the current groupData is built each time the dialog opens.
        groupAdapter = new ItemDialogRoupAdapter(
                SearchAccountActivity.this, groupData, "");
        listView.setAdapter(groupAdapter);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Example: on a 1080 by 1920 display the dialog becomes 1152 pixels tall and 864 pixels
        // wide.
        p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6

        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        // Size attributes are applied after show(), so the window setup does not reset them.
        dialogWindow.setAttributes(p);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a row only marks the selection; nothing is sent until confirm is
                // pressed.
                groupAdapter.setSelect(position);
            }
        });
        newGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newGooupDialog(listView);
            }
        });
        tvEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selection of -1 means no row is chosen. In that case a toast asks for a group
                // and the dialog stays open.
                if(groupAdapter != null &&groupAdapter.getSelcted() != -1){
                    chooseAccountGroup(tag , groupData.get(groupAdapter.getSelcted()).get("id"), wx_origin_id);
                    dialog.dismiss();
                }else {
                    ToastUtils.showToast(SearchAccountActivity.this , "请选择分组");
                }
            }
        });
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Asks for a new group name with a length limit of 16. Empty input is ignored; any other name
     * is passed to addCollectGroup.
     */
    private void newGooupDialog(final ListView listView) {

        CustomEditTextDialog.showDialog(SearchAccountActivity.this, "新建分组", "8个汉字或16个字符", "", 16, "", new CustomEditTextDialog.Callback() {
            @Override
            public void exec(String cont) throws IOException {
                if (!"".equals(cont)) {
                    addCollectGroup(cont , listView);
                }
            }
        });
    }
    /**
     * Creates the group on a background thread. A missing errcode counts as -1, which is a
     * failure, and the server's message, if any, is appended to the failure toast. On success it
     * sets AttentionFragment.needChangeData to 1 and reloads the groups into the dialog's list.
     * Exceptions are only logged.
     */
    private void addCollectGroup(final String name, final ListView listView) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    final JSONObject accounts = WxbHttpComponent.getInstance().addFollowGroup(name);
                    final String msg = accounts.has("message") ? accounts.getString("message"):"";
                    final int ret = accounts.has("errcode") ? accounts.getInt("errcode") : -1;
                    if (ret == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                hideKeyboard();
                                AttentionFragment.needChangeData = 1;
                                loadData(listView);
                            }
                        });
                    }else{
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Toast.makeText(SearchAccountActivity.this,"操作失败" +msg, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Follows the card's account by the id stored in bFollow's tag, without choosing a group.
     * Success requires errcode to be present and 0. An exception's message is shown, or a fixed
     * failure text if the message is null.
     */
    private void followAccount(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    String id = bFollow.getTag().toString();
                    final JSONObject jsonObject = WxbHttpComponent.getInstance().follow(id);
                    if(jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext() , "关注成功",Toast.LENGTH_SHORT).show();
                                    bHas.setVisibility(View.VISIBLE);
                                    bFollow.setVisibility(View.GONE);
                            }
                        });
                    }else{
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext() , "关注失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (final Exception e) {
                    final String message = e.getMessage() != null ? e.getMessage() : "关注失败";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext() , message,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows a loading indicator, then asks the server to follow original_id into groupId. On
     * success it toasts, hides the indicator and updates the screen according to tag. It also
     * broadcasts SETTING_ARTICLE_ACCOUNT so other screens can react.
     */
    private void chooseAccountGroup(final int tag, final String groupId, final String original_id){
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("请稍后...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    final JSONObject accounts = WxbHttpComponent.getInstance().newFollowAccount(groupId, original_id);
                    if(accounts.has("errcode") &&  accounts.getInt("errcode") == 0){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Toast.makeText(SearchAccountActivity.this,"关注成功",Toast.LENGTH_SHORT).show();
                                dialog.hideIndicator();
                                if(tag == 1){
                                    bHas.setVisibility(View.VISIBLE);
                                    bFollow.setVisibility(View.GONE);
                                }else {
                                    // Reloads the keyword results from page 1, so each row's
                                    // followed state comes fresh from the server.
                                    showSearchList();
                                }
                                sendBroadcast(new Intent("SETTING_ARTICLE_ACCOUNT"));

                            }
                        });
                    }else {
                        // If message is absent, getString throws and control falls to the catch
                        // below, which hides the indicator without a toast.
                        final String message = accounts.getString("message");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Toast.makeText(SearchAccountActivity.this, message, Toast.LENGTH_SHORT).show();
                                dialog.hideIndicator();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if(dialog != null){
                                dialog.hideIndicator();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Looks up the screen's views. The footer view is inflated once here but not attached;
     * loadAccounts and showSearchList add and remove it as needed.
     */
    private void initView(){
        etSearch = (EditText) findViewById(R.id.et_search_account);
        bFollow = (TextView) findViewById(R.id.btn_follow_item);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        bHas = (TextView) findViewById(R.id.btn_follow_has);
        ivClean = (ImageView) findViewById(R.id.iv_search_account_clean);
        llAccountBox = (LinearLayout) findViewById(R.id.account_box);
        tvNickName = (TextView) findViewById(R.id.nick_name);
        tvCancle = (TextView)findViewById(R.id.tv_cancle_search);
        tvAlias = (TextView) findViewById(R.id.alias);
        ivHeadImg = (RoundRectImageView) findViewById(R.id.headimg);
        lv = (ListView) findViewById(R.id.lv_search_account);

        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        lv.setHeaderDividersEnabled(false);
        lv.setFooterDividersEnabled(false);

        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

        ivClean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void searchAccount(){
        // Empty input only shows a toast, and the previous results stay on screen.
        if(TextUtils.isEmpty(etSearch.getText().toString()) || "".equals(etSearch.getText().toString())){
            Toast.makeText(this,"请输入搜索内容",Toast.LENGTH_SHORT).show();
        }else{
            key = etSearch.getText().toString();
            tvTips.setVisibility(View.GONE);
            // Text containing the article link prefix is treated as a link: the list is hidden and
            // a single account card is fetched. Any other text is treated as a keyword.
            if(key.contains("http://mp.weixin.qq.com/")){
                lv.setVisibility(View.GONE);
                //链接
                getAccount(key);
            }else {
                //关键词
                showSearchList();
            }
            hideKeyboard();
        }
    }

    /**
     * Starts a new keyword search. It hides the card, detaches the old adapter, removes the footer
     * if present and restarts from page 1.
     */
    private void showSearchList(){
        llAccountBox.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        lv.setAdapter(null);
        if(lv.getFooterViewsCount() > 0){
            lv.removeFooterView(vFooterMore);
        }
        page = 1;
        loadAccounts(key,page);
    }
    /**
     * Fetches one page of results on a background thread. Page 1 first replaces alData and the
     * adapter, so old rows disappear. On the main thread, a non-empty page is appended to alData,
     * removes the footer and refreshes the list, while an empty page leaves the
     * footer showing its no-more-data text. When errcode is missing or non-zero, nothing is posted
     * and the footer keeps its loading text.
     */
    private void loadAccounts(final String key,final int page){
        // The footer is added before setAdapter runs below, because older ListView versions accept
        // footers only before an adapter is set.
        if(lv.getFooterViewsCount() ==  0){
            lv.addFooterView(vFooterMore);
        }
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
        if(page == 1){
            alData = new ArrayList<HashMap<String, String>>();
            mAdapter = new SearchAccountAdapter(alData,this);
            lv.setAdapter(mAdapter);
            noMore = false;
        }
        isLoading = true;
        final ArrayList<HashMap<String, String>> target = alData;
        new Thread(new Runnable() {
            public void run() {
                final List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                try {
                    final JSONObject accounts = WxbHttpComponent.getInstance().searchAccounts(key,page);
                    if(accounts.has("errcode") && accounts.getInt("errcode") == 0){
                            JSONArray data = accounts.getJSONArray("data");
                            if(data.length() > 0 ){
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject row = data.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("wx_origin_id",row.getString("wx_origin_id"));
                                    map.put("name",row.getString("name"));
                                    // The server field wx_alias is stored under the key weixin_id.
                                    map.put("weixin_id",row.getString("wx_alias"));
                                    map.put("avatar",row.getString("avatar"));
                                    map.put("is_followed_by_user",row.getString("is_followed_by_user"));
                                    list.add(map);
                                }
                            }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                if(target != alData){
                                    return;
                                }
                                isLoading = false;
                                if(list.size() > 0){
                                    alData.addAll(list);
                                    lv.removeFooterView(vFooterMore);
                                    mAdapter.notifyDataSetChanged();
                                }else{
                                    noMore = true;
                                    pbLoadProgress.setVisibility(View.GONE);
                                    tvLoadMore.setText("暂无更多数据.");
                                }
                            }
                        });
                    }else{
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                if(target == alData){
                                    isLoading = false;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if(target != alData){
                                return;
                            }
                            isLoading = false;
                            noMore = true;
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
     * Looks up the account behind an article link and fills the single-account card. followed
     * defaults to 0 when absent, and 1 shows the already-followed state. Tapping the card opens
     * RankAccountArticleActivity with the id and the account name. A response without gzh_info
     * gives a toast asking for a correct link.
     */
    private void getAccount(final String url){
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在获取...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = WxbHttpComponent.getInstance().followQuery(url);
                    if(jsonObject.has("gzh_info")){
                        // gzh_info is read as a string and parsed into its own object, so the code
                        // expects it to arrive as JSON text.
                        final JSONObject gzhInfo = new JSONObject(jsonObject.getString("gzh_info"));
                        final String wx_origin_id = gzhInfo.getString("wx_origin_id");
                        final String nickName = gzhInfo.getString("name");
                        final String alias = gzhInfo.getString("weixin_id");
                        final String headImg = gzhInfo.getString("avatar");
                        final int hasAttented = gzhInfo.has("followed")?gzhInfo.getInt("followed"):0;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                dialog.hideIndicator();
                                tvNickName.setText(nickName);
                                tvAlias.setText(alias);
                                if(hasAttented == 1){
                                    bHas.setVisibility(View.VISIBLE);
                                    bFollow.setVisibility(View.GONE);
                                }else{
                                    bHas.setVisibility(View.GONE);
                                    bFollow.setVisibility(View.VISIBLE);
                                }
                                // The follow button's click handler later reads this tag as the
                                // account id.
                                bFollow.setTag(wx_origin_id);

                                WebchatComponent.displayImage(getApplicationContext(),ivHeadImg, headImg, R.mipmap.article_default, R.mipmap.article_default);

                                llAccountBox.setVisibility(View.VISIBLE);
                                llAccountBox.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(SearchAccountActivity.this,RankAccountArticleActivity.class);
                                        intent.putExtra("id", wx_origin_id);
                                        intent.putExtra("account", nickName);
                                        startActivity(intent);
                                    }
                                });

                            }
                        });
                    }else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                dialog.hideIndicator();
                                Toast.makeText(SearchAccountActivity.this,"请输入正确的链接地址",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (final Exception e) {
                    // Falls back to a fixed error text when the exception has no message.
                    final String message = e.getMessage() != null ? e.getMessage() : "数据错误";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(getApplicationContext() , message , Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
    private void hideKeyboard(){

        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS lets the system keep the keyboard open if the user opened it explicitly.
        // Uses the search box's window token, so it works while no view has focus.
        im.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * ADD_ATTENTION_ACCOUNT opens the group picker with tag 0 for the given wx_origin_id, so a
     * successful follow reloads the keyword list. BANGDAN_FOLLOW_ACCOUNT marks the first row whose
     * wx_origin_id matches the id extra as followed, with value "1", and refreshes the list.
     * Nothing changes when no search has loaded rows yet, because alData is then null.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if("ADD_ATTENTION_ACCOUNT".equals(intent.getAction())){
                String wx_origin_id = intent.getStringExtra("wx_origin_id");

                chooseGroupDialog(0 , wx_origin_id);
            }
            if("BANGDAN_FOLLOW_ACCOUNT".equals(intent.getAction())){
                String id = intent.getStringExtra("id");
                if(alData != null){
                    for(int i = 0; i < alData.size(); i++){
                        HashMap<String , String> map = alData.get(i);
                        if(id.equals(map.get("wx_origin_id"))){
                            map.put("is_followed_by_user","1");
                            alData.set(i,map);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking is started here and ended in onPause under the same page name.
        MobclickAgent.onPageStart("GZ_TJGZdeGZH");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GZ_TJGZdeGZH");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();

    }
}
