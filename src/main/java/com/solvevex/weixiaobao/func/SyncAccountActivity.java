/*
 * Pushes one locally stored multi-article material to one or more remote accounts, either creating
 * a new remote message or editing the one recorded earlier, and keeps local relation rows that map
 * each account and article to its remote ids. The screen loads the material and its ordered
 * articles from the intent's news extra and lists the saved accounts. The menu action runs
 * syncMaterial on a worker thread inside one database transaction, calling createNews or
 * updateNews for each ticked account. Accounts whose cover upload returns INVALID_ARGS, or whose
 * edit-page request gives no response, are added to tagList on the main thread. Tapping such an
 * account logs it in again with its stored credentials and retries createNews or updateNews with a
 * tag that makes them hide the dialog and clear the mark. Background steps reach views and tagList
 * only by posting to the main looper.
 */
package com.solvevex.weixiaobao.func;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.SyncAccountAdapter;
import com.solvevex.weixiaobao.component.WebChatLoginComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.NewsArticleRelation;
import com.solvevex.weixiaobao.db.NewsRelation;
import com.solvevex.weixiaobao.utils.GsonUtil;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selected material in data, the account list, and tagList, which is passed to the
 * adapter in onCreate and again in notifyList.
 */
public class SyncAccountActivity extends BaseActivity {
    /**
     * Its checkList holds the positions of ticked rows as strings, read by syncWeixinAccount.
     */
    private SyncAccountAdapter adapter;
    private ListView lv;
    private LinearLayout llTip;
    private ImageView ivTip;

    /**
     * Ordered by account_id descending; ListView row positions index into this list, so it is
     * reloaded together with the adapter in notifyList.
     */
    private List<Account> accounts = null;
    /**
     * Stays null if the news extra gives no article list; built once in onCreate and reused for
     * every sync.
     */
    private LocalMaterialItem data;
    /**
     * Only the batch sync dialog; retries started from onItemClick create their own local dialog
     * and pass it down.
     */
    private LoadingDialog dialog;

    /**
     * Upload ret value that uploadCoverImage returns in place of a fileid; it marks the account in
     * tagList, and createNews and updateNews stop that account when they see it.
     */
    private int INVALID_ARGS = 200002;
    /**
     * Tag values passed as the tag argument of createNews and updateNews after a re-login;
     * syncMaterial passes -1, which matches neither, so their posted success handlers do nothing
     * in batch mode.
     */
    private int CREATE_LOGIN = 1;
    private int UPDATE_LOGIN = 2;
    /**
     * Original usernames of accounts that need a fresh login; entries are added and removed only
     * inside runnables posted to the main looper, and onItemClick reacts only to rows whose
     * username is listed.
     */
    private ArrayList<String> tagList = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // screen.
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            bar.setElevation(0);

        setContentView(R.layout.activity_local_weixin_ads);
        // Must run before the adapter and click listener are attached, since lv is looked up
        // there.
        initView();
        try {
            // The caller must put a parcelable News under the key news; its articles are fetched
            // by its id in ascending index order so the remote message keeps the local article
            // order.
            News news = getIntent().getExtras().getParcelable("news");
            List<NewsArticle> articles = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao()
                    .queryBuilder().orderBy("index", true).where().eq("news_id", news.get_id()).query();
            if (articles!=null){
                data = new LocalMaterialItem(news, articles);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            // Same ordering as notifyList, so row positions stay consistent after a reload.
            accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder().orderBy("account_id", false).query();
            if (accounts != null){
                adapter = new SyncAccountAdapter(accounts, this, tagList, data);
                lv.setAdapter(adapter);
            }
        } catch (SQLException e) {
            e.printStackTrace(); }

        // A tap only matters when the tapped account is in tagList; then that one account is
        // logged in again and the material is created or updated for it, depending on whether a
        // NewsRelation already links the account to this news.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                if (tagList.size()>0){
                    // index is the row position, which matches accounts because the adapter was
                    // built from the same list.
                    final Account account = accounts.get(index);
                    if (tagList.contains(account.getOriginalUsername())){
                        // This local dialog shadows the field and travels through login to
                        // createNews or updateNews, which hide it when they finish.
                        final LoadingDialog dialog = new LoadingDialog(SyncAccountActivity.this);
                        dialog.showIndicator("正在重新同步...");
                        try {
                            // The lookup runs on the main thread; no relation selects
                            // CREATE_LOGIN, an existing one selects UPDATE_LOGIN so its msgId can
                            // be edited.
                            List<NewsRelation> newsRelations = DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().queryBuilder().where()
                                    .eq("origin_id", account.getOriginalUsername()).and().eq("news_id", data.getNews().get_id()).query();
                            if (newsRelations.size()==0){
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        login(null, CREATE_LOGIN, data, account, dialog);

                                    }
                                });

                            }else {
                                // Only the first matching relation is used if several exist.
                                final NewsRelation newsRelation = newsRelations.get(0);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        login(newsRelation, UPDATE_LOGIN, data, account, dialog);
                                    }
                                });
                            }
                        } catch (SQLException e) {
                            // On a query failure no login is started, so the dialog is hidden here
                            // or it would stay on screen.
                            if (dialog!=null){
                                dialog.hideIndicator();
                            }
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.lv_weixin_ads);
        llTip = (LinearLayout) findViewById(R.id.ll_local_ads_top);
        ivTip = (ImageView) findViewById(R.id.iv_tell_care);
    }

    @Override
    public void onResume(){
        super.onResume();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 10 is the only item added; onOptionsItemSelected treats every item other than home as
        // this one.
        menu.add(0, 10, 0, "同步").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen; any other item starts the batch sync and then falls through to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }else{
            syncWeixinAccount();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the ticked accounts in list order and hands them to syncMaterial.
     */
    private void syncWeixinAccount() {
        List<Account> accountList = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            // Positions are matched as strings: with three accounts and checkList holding "0" and
            // "2", accounts.get(0) and accounts.get(2) are chosen.
            if (adapter.checkList.contains(i+"")){
                Account account = accounts.get(i);
                accountList.add(account);
            }
        }
        // The empty check uses checkList; with nothing ticked a toast asks the user to choose an
        // account and no thread starts.
        if (adapter.checkList.size() > 0){
            syncMaterial(data, accountList);
        }else {
            Toast.makeText(this, "请选择要同步的公众号", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The dialog is shown on the calling thread, then all network and database work runs on a new
     * thread.
     */
    private void syncMaterial(final LocalMaterialItem data, final List<Account> accountList) {
        // Kept in the field so the posted runnables can change its text and hide it.
        dialog = new LoadingDialog(this);
        dialog.showIndicator("正在同步...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All creates and updates for every selected account run inside one transaction on
                // the helper's writable database.
                SQLiteDatabase database = DBHelper.getHelper(MyApplication.getMyContext()).getWritableDatabase();
                if (database.isOpen()) {
                    try {
                        database.beginTransaction();
                        boolean isSuccess = false;
                        // count counts only accounts that returned true; with three accounts where
                        // the second returns false after an INVALID_ARGS upload, the text shows
                        // 1/3 and then 2/3, and the run still ends with the completion toast.
                        int count = 0;
                        for (int i = 0; i < accountList.size(); i++) {
                            ArrayList<String> tagList = new ArrayList<>();
                            QueryBuilder<NewsRelation, Integer> newsRelationQueryBuilder =
                                    DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().queryBuilder();
                            List<NewsRelation> newsRelations = newsRelationQueryBuilder.where().eq("origin_id", accountList.get(i).getOriginalUsername())
                                    .and().eq("news_id", data.getNews().get_id()).query();
                            // No relation means the account never received this material, so a new
                            // remote message is created; otherwise the recorded msgId is edited.
                            // tag -1 and a null dialog keep both methods from touching tagList or
                            // any dialog.
                            if (newsRelations.size()==0){
                                isSuccess = createNews(data, accountList.get(i), -1, null);
                            }else {
                                NewsRelation newsRelation = newsRelations.get(0);
                                isSuccess = updateNews(newsRelation, data, accountList.get(i), -1, null);
                            }

                            if (isSuccess){
                                count++;
                                // Copied into a final local because the runnable runs later, after
                                // count may have changed.
                                final int finalCount = count;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog!=null){
                                            dialog.indicatorDlg.setText("正在同步（"+ finalCount +"/"+ accountList.size() +"）...");
                                        }
                                    }
                                });
                            }
                            // Completion depends on the last index, not on success, so a false
                            // return for the last account still commits. An exception for any
                            // account skips this, and endTransaction then rolls the whole batch
                            // back.
                            if (i==accountList.size()-1){
                                database.setTransactionSuccessful();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog!=null){
                                            try {
                                                // The account list is reloaded before the dialog is
                                                // hidden and the completion toast shown.
                                                notifyList();
                                                dialog.hideIndicator();
                                                Toast.makeText(SyncAccountActivity.this, "同步完成", Toast.LENGTH_SHORT).show();
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (final Exception e) {
                        // Any exception from the queries, createNews or updateNews ends the loop
                        // for all remaining accounts; a null message is shown as the generic text,
                        // while the empty message thrown for ret 64512 is not null and is shown as
                        // it is.
                        final String message = e.getMessage() != null ? e.getMessage() : "系统错误";
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog!=null){
                                    dialog.hideIndicator();
                                }
                                Toast.makeText(SyncAccountActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // Runs on every path, closing the transaction; without
                        // setTransactionSuccessful it is rolled back.
                        database.endTransaction();

                    }
                }
            }
        }).start();
    }

    private void notifyList() throws SQLException {
        // Rereads accounts with the same ordering as onCreate and gives the adapter the new list
        // and the current tagList; it runs on the main thread because the adapter feeds the
        // ListView.
        accounts = DBHelper.getHelper(MyApplication.getMyContext()).
                getAccountDao().queryBuilder().orderBy("account_id", false).query();
        adapter.addAllData(accounts, tagList);
    }

    /**
     * Uploads each article's cover, then asks the remote side to create one multi-article message
     * and, only on ret 0, saves a NewsRelation with status 10 and the returned appMsgId plus one
     * NewsArticleRelation per article. Returns false when an upload gives INVALID_ARGS and throws
     * for any other nonzero ret.
     */
    private boolean createNews(final LocalMaterialItem data, final Account account, final int tag, final LoadingDialog dialog) throws Exception {
        boolean isSuccess = false;
        List<HashMap<String, String>> articles = new ArrayList<>();
        List<NewsArticleRelation> articleRelations = new ArrayList<>();
        // Built in memory with status 0 and written only after a successful create, so a failed
        // create leaves no rows.
        NewsRelation newsRelation = new NewsRelation();
        newsRelation.setOriginId(account.getOriginalUsername());
        newsRelation.setNewsId(data.getNews().get_id());
        newsRelation.setStatus(0);
        newsRelation.setCreateTime(System.currentTimeMillis());

        // Covers are uploaded one by one in article order; uploads finished before a failing one
        // are not undone here.
        for (int i = 0; i < data.getItems().size(); i++) {
            NewsArticle newsArticle = data.getItems().get(i);
            // INVALID_ARGS aborts the whole account with false; no relation rows are written.
            int fileId = uploadCoverImage(newsArticle, account);
            if (fileId == INVALID_ARGS) {
                hideIndicatorLater(dialog);
                return false;
            }
            NewsArticleRelation newsArticleRelation = new NewsArticleRelation();
            // The relation id is set and the row saved only after newsRelation has been saved.
            newsArticleRelation.setNewsArticleId(newsArticle.get_id());
            newsArticleRelation.setFileId(fileId);
            newsArticleRelation.setCoverImage(newsArticle.getCoverImage());
            // The position is stored so updateNews can match and reorder the articles later.
            newsArticleRelation.setIndex(i);
            newsArticleRelation.setCreateTime(System.currentTimeMillis());
            articleRelations.add(newsArticleRelation);

            HashMap<String, String> map = buildRequestParamsByNewsArticle(newsArticle);
            // fileid ties the uploaded cover to this article in the create request.
            map.put("fileid", String.valueOf(fileId));
            articles.add(map);
        }

        // articles is in the same order as data.getItems(), so the remote message keeps the local
        // order.
        Response response = MPWeixinUtil.createNewsAppMsg(account.getCookie(),account.getToken(), articles);
        JSONObject jsonObject = new JSONObject(response.body().string());
        // A missing base_resp or ret makes getInt throw a JSONException, which reaches the caller
        // like the explicit errors below.
        int ret = jsonObject.getJSONObject("base_resp").getInt("ret");
        if (ret == 0) {
            newsRelation.setStatus(10);
            // appMsgId is stored as msgId; updateNews later uses it to fetch and edit this
            // message.
            newsRelation.setMsgId(jsonObject.getInt("appMsgId"));
            newsRelation.setUpdateTime(System.currentTimeMillis());
            DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().createOrUpdate(newsRelation);
            for (NewsArticleRelation newsArticleRelation : articleRelations) {
                newsArticleRelation.setNewsRelationId(newsRelation.get_id());
                DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().createOrUpdate(newsArticleRelation);
            }
            isSuccess = true;
            // The posted handler acts only for CREATE_LOGIN or UPDATE_LOGIN: it clears the
            // account's re-login mark, reloads the list, hides the retry dialog and confirms; for
            // tag -1 from syncMaterial it does nothing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (tag==CREATE_LOGIN || tag==UPDATE_LOGIN){
                        try {
                            tagList.remove(account.getOriginalUsername());
                            notifyList();
                            if (dialog!=null){
                                dialog.hideIndicator();
                            }
                            Toast.makeText(SyncAccountActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else{
            // Each listed ret maps to its own exception message, which the caller shows as a
            // toast; unlisted codes produce a message ending in the number.
            switch (ret) {
                case 64506:
                    throw new Exception("同步失败,链接不合法");
                case 64552:
                    throw new Exception("原文链接地址不合法");
                case 64507:
                case 64510:
                case 64511:
                    throw new Exception("内容不能包多个语音，请调整");//声音错误
                case 64550:
                    throw new Exception("请勿插入已群发的图文消息链接");
                case 64512:
                    // For 64512 a blocking tips dialog is posted to the main thread, and the
                    // thrown exception carries an empty message.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showDialogTips(SyncAccountActivity.this);
                        }
                    });
                    throw new Exception("");
                case 10801:
                case 10802:
                    throw new Exception("不能有违反公众平台协议、相关法律法规和政策的内容，请重新编辑。");
                default:
                    throw new Exception("同步失败"+ret);
            }
        }
        return isSuccess;
    }

    /**
     * Static and given a Context, so it needs only a live activity; it is called on the main
     * thread, which createNews ensures by posting it. Back and outside touches can't cancel the
     * dialog, so the button is the only way to close it.
     */
    public static void showDialogTips(final Context context){
        final  View dialogView = View.inflate(context, R.layout.dialog_remark_tips, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final Button btnRemark = (Button) dialogView.findViewById(R.id.btn_remark_fans);
        TextView  tvTitle = (TextView) dialogView.findViewById(R.id.tv_fans_dialog);
        tvTitle.setText("文章中语音错误，请前往功能模块中的微信素材-新建素材重新导入文章链接");
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        btnRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the edit page for the recorded msgId, then either recreates the message or brings
     * the article relations in line with data and sends an update. ret -1 is treated as the
     * message no longer existing; a null response marks the account in tagList and returns false.
     */
    private boolean updateNews(final NewsRelation newsRelation, final LocalMaterialItem data, final Account account, final int tag, final LoadingDialog dialog) throws Exception {
        WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/appmsg?t=media/appmsg_edit&action=edit&lang=zh_CN&type=10&isMul=1&f=json", account);
        wechatRequest.setQuery("appmsgid",String.valueOf(newsRelation.getMsgId()));
        wechatRequest.setQuery("token", account.getToken());
        // callAccount receives the activity as its context; a null result is the only case that
        // leads to the re-login mark below.
        String wxResp = WechatRequestComponent.callAccount(SyncAccountActivity.this, wechatRequest);
        if (wxResp!=null){
            JSONObject wxRespJson = new JSONObject(wxResp);
            boolean isExist = true;
            int ret = wxRespJson.getJSONObject("base_resp").getInt("ret");
            if (ret==-1){
                isExist = false;
            }
            if (!isExist){
                // The stale relation and all its article relations are deleted first, so
                // createNews inserts fresh rows without a second relation for the same account and
                // news.
                DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().delete(newsRelation);
                List<NewsArticleRelation> newsArticleRelation = DBHelper.getHelper(MyApplication.getMyContext())
                        .getNewsArticleRelationDao().queryForEq("news_relation_id", newsRelation.get_id());
                for (int j = 0; j < newsArticleRelation.size(); j++) {
                    DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().delete(newsArticleRelation.get(j));
                }
                // Returns what createNews returns, with the same tag and dialog, so a tap-started
                // retry finishes through createNews's handler.
                return createNews(data, account, tag, dialog);
            }else {
                List<HashMap<String, String>> articles = new ArrayList<>();
                QueryBuilder<NewsArticleRelation, Integer> articleRelationQueryBuilder =
                        DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().queryBuilder();
                // Snapshot of the current relation ids, taken before the loop below changes or
                // adds rows, so leftovers can be found afterwards.
                List<NewsArticleRelation> newsArticleRelations = articleRelationQueryBuilder.orderBy("index", true)
                        .where().eq("news_relation_id", newsRelation.get_id()).query();
                List<Integer> oldNewsArticleRelationIds = new ArrayList<>();
                for (int i = 0; i < newsArticleRelations.size(); i++) {
                    oldNewsArticleRelationIds.add(newsArticleRelations.get(i).get_id());
                }

                List<Integer> newNewsArticleRelationIds = new ArrayList<>();
                for (int i = 0; i < data.getItems().size(); i++) {
                    NewsArticle newsArticle = data.getItems().get(i);

                    QueryBuilder<NewsArticleRelation, Integer> articleRelationQueryBuilder1 =
                            DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().queryBuilder();
                    // Matches by relation and article id, so an article keeps its stored fileid
                    // even when its position changed.
                    List<NewsArticleRelation> relations = articleRelationQueryBuilder1.orderBy("index", true)
                            .where().eq("news_relation_id", newsRelation.get_id()).and().eq("news_article_id", newsArticle.get_id()).query();
                    NewsArticleRelation newsArticleRelation;

                    // The article has no relation for this message yet, so its cover is uploaded
                    // and a row is created with the current index.
                    if (relations.size()==0){
                        // INVALID_ARGS aborts the account with false, as in createNews.
                        int fileId = uploadCoverImage(newsArticle, account);
                        if (fileId == INVALID_ARGS) {
                            hideIndicatorLater(dialog);
                            return false;
                        }
                        newsArticleRelation = new NewsArticleRelation();
                        newsArticleRelation.setNewsRelationId(newsRelation.get_id());
                        newsArticleRelation.setNewsArticleId(newsArticle.get_id());
                        newsArticleRelation.setFileId(fileId);
                        newsArticleRelation.setCoverImage(newsArticle.getCoverImage());
                        newsArticleRelation.setIndex(i);
                        newsArticleRelation.setCreateTime(System.currentTimeMillis());
                        DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().createOrUpdate(newsArticleRelation);
                    }else {
                        newsArticleRelation = relations.get(0);
                        // The cover is uploaded again only when its local path differs from the
                        // one recorded; otherwise the stored fileid is reused.
                        if (!newsArticleRelation.getCoverImage().equals(newsArticle.getCoverImage())){
                            int fileId = uploadCoverImage(newsArticle, account);
                            if (fileId == INVALID_ARGS) {
                                hideIndicatorLater(dialog);
                                return false;
                            }
                            newsArticleRelation.setFileId(fileId);
                            newsArticleRelation.setCoverImage(newsArticle.getCoverImage());
                        }
                        // The index is rewritten on every pass so reordered articles get their new
                        // position.
                        newsArticleRelation.setIndex(i);
                        DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().createOrUpdate(newsArticleRelation);
                    }

                    HashMap<String, String> map = buildRequestParamsByNewsArticle(newsArticle);
                    map.put("fileid", String.valueOf(newsArticleRelation.getFileId()));
                    articles.add(map);
                    // The id of a new row is read after createOrUpdate so it can be compared with
                    // the old ids.
                    newNewsArticleRelationIds.add(newsArticleRelation.get_id());
                }

                // Removes rows for articles no longer in the material: old ids 5, 6, 7 and new ids
                // 5, 7, 9 delete only row 6.
                for (int i = 0; i < oldNewsArticleRelationIds.size(); i++) {
                    if (!newNewsArticleRelationIds.contains(oldNewsArticleRelationIds.get(i))){
                        List<NewsArticleRelation> relations = DBHelper.getHelper(MyApplication.getMyContext()).
                                getNewsArticleRelationDao().queryForEq("_id", oldNewsArticleRelationIds.get(i));
                        if (relations.size()>0){
                            DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().delete(relations.get(0));
                        }
                    }
                }
                // Local rows are already written at this point; in syncMaterial a failure here
                // throws and the transaction is rolled back.
                Response response = MPWeixinUtil.updateNewsAppMsg(account.getCookie(),
                        account.getToken(), newsRelation.getMsgId(), articles);
                JSONObject jsonObject = new JSONObject(response.body().string());
                int updateRet = jsonObject.getJSONObject("base_resp").getInt("ret");
                boolean isSuccess = false;
                if (updateRet == 0) {
                    isSuccess = true;
                    newsRelation.setStatus(10);
                    newsRelation.setUpdateTime(System.currentTimeMillis());
                    DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().createOrUpdate(newsRelation);
                    // Only UPDATE_LOGIN triggers the main-thread cleanup here; createNews, reached
                    // when the message was missing, handles both tags.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (tag==UPDATE_LOGIN){
                                try {
                                    tagList.remove(account.getOriginalUsername());
                                    notifyList();
                                    if (dialog!=null){
                                        dialog.hideIndicator();
                                    }
                                    Toast.makeText(SyncAccountActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }else{
                    throw new Exception("同步失败"+updateRet);
                }
                return true;
            }

        }else {
            // No response: the account is marked for re-login on the main thread, and for a
            // tap-started retry the list is reloaded and the dialog hidden; the method then
            // returns false.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!tagList.contains(account.getOriginalUsername())){
                        tagList.add(account.getOriginalUsername());
                    }
                    if (tag==UPDATE_LOGIN){
                        try {
                            notifyList();
                            if (dialog!=null){
                                dialog.hideIndicator();
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        return false;
    }

    /**
     * An upload refused as invalid ends the account's sync: the dialog, if any, is hidden on the
     * main thread.
     */
    private void hideIndicatorLater(final LoadingDialog dialog) {
        // Posted because callers may run on syncMaterial's worker thread; a null dialog, as
        // syncMaterial passes, is skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog!=null){
                    dialog.hideIndicator();
                }
            }
        });
    }

    /**
     * Shared by createNews and updateNews so both requests use the same field names; the caller
     * adds fileid afterwards.
     */
    private HashMap<String, String> buildRequestParamsByNewsArticle(NewsArticle newsArticle) {
        HashMap<String, String> map = new HashMap<>();
        map.put("title", newsArticle.getTitle());
        map.put("content", newsArticle.getContent());
        map.put("digest", newsArticle.getDigest());
        map.put("author", newsArticle.getAuthor());
        map.put("show_cover_pic", String.valueOf(newsArticle.getShowCoverpic()));
        map.put("sourceurl", newsArticle.getSourceUrl());
        return map;
    }


    /**
     * 上传图片
     * @return 上传后的 fileid，或 INVALID_ARGS 错误码
     */
    public int uploadCoverImage(NewsArticle newsArticle, Account account) throws JSONException, IOException {
        // The cover path is copied to a new file under appFileDir named by the current time in
        // milliseconds, and compression works on that copy, not on the stored cover path.
        File fromfile = new File(newsArticle.getCoverImage());
        File toFile=new File(MyApplication.appFileDir,System.currentTimeMillis()+".jpg");
        ToolUtil.copyfile(fromfile, toFile,true);

        ToolUtil.compressBitmap(toFile.getAbsolutePath(), 0.8f, 0.8f, 500);
        String path = toFile.getAbsolutePath();
        // The upload uses the account's cookie, token and original username; on success the
        // reply's content field is the fileid.
        Response response = MPWeixinUtil.uploadMaterial(account.getCookie(), account.getToken(), account.getOriginalUsername(), path);
        JSONObject jsonObject = new JSONObject(response.body().string());
        int ret = jsonObject.getJSONObject("base_resp").getInt("ret");
        if (ret== 0) {
            ret = jsonObject.getInt("content");
        } else {
            // INVALID_ARGS is returned instead of thrown, after posting the account into tagList,
            // so the caller can stop that account without aborting a whole batch; any other error
            // is thrown.
            if (ret==INVALID_ARGS){
                final String originalUsername = account.getOriginalUsername();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!tagList.contains(originalUsername)){
                            tagList.add(originalUsername);
                        }
                    }
                });
            }else {
                throw new JSONException("上传图片失败"+ret);
            }
        }
        // Returns either the fileid or INVALID_ARGS; callers tell them apart only by comparing
        // with INVALID_ARGS.
        return ret;
    }
    
    /**
     * Logs in with the account's stored credentials and, when that works, refreshes the Account
     * row and runs createNews or updateNews with position as the tag. newsRelation is read only
     * for UPDATE_LOGIN and is null for CREATE_LOGIN.
     */
    private void login(final NewsRelation newsRelation, final int position, final LocalMaterialItem data, final Account account, final LoadingDialog dialog) {
        String loginAccount = account.getLoginAccount();
        String password = account.getLoginPassword();
        final String loginAccount1 = loginAccount;
        final String password1 = password;

        WebChatLoginComponent.getLoginValue(loginAccount, password, new WebChatLoginComponent.WechatCallback() {
            // Text for the final toast; the value 1 marks success and skips both the toast and the
            // hide, since createNews or updateNews then close the dialog themselves.
            String message = null;
            @Override
            public void exec(Response response) throws IOException {
                WebChatLoginComponent.LoginResponsObj respObj = GsonUtil.JsonToObj(response.body().string(), WebChatLoginComponent.LoginResponsObj.class);
                if (respObj.base_resp != null) {
                    // Each group of error codes opens AccountActivity prefilled with the same
                    // credentials and sets a message; unknown codes do the same with the code and
                    // err_msg in the text.
                    switch (respObj.base_resp.ret) {
                        case -27:
                        case 200027:
                            toLoginActivity(loginAccount1,password1);
                            message = "验证码错误";
                            break;

                        case -23:
                        case 200002:
                        case 200021:
                        case 200023:
                            toLoginActivity(loginAccount1,password1);
                            message = "密码错误";
                            break;

                        case -8:
                        case -7:
                        case 200007:
                        case 200008:
                            toLoginActivity(loginAccount1,password1);
                            message = "需要输入验证码";
                            break;
                        case 0:
                            try {
                                // A redirect to the phone validation template counts as a failed
                                // login.
                                if (respObj.redirect_url.indexOf("/cgi-bin/readtemplate?t=user/validate_phone_tmpl") != -1) {
                                    toLoginActivity(account.getLoginAccount(),password1);
                                    throw new Exception("您的账号存在风险，登录失败");
                                } else {
                                    // Cookies from each step are parsed and passed to the next
                                    // request; the token comes from the redirect URL's query.
                                    HashMap<String, String> wechatCookie = WebChatLoginComponent.setValuetWechatCookie(response.headers("Set-Cookie"));
                                    String token = Uri.parse(respObj.redirect_url).getQueryParameter("token");
                                    final String SettingUrl = "https://mp.weixin.qq.com/cgi-bin/settingpage?t=setting/index&action=index&token="+token+"&lang=zh_CN&f=json";

                                    Response respHome = MPWeixinUtil.request("https://mp.weixin.qq.com"+respObj.redirect_url+"&f=json",
                                            WebChatLoginComponent.getValueWechatCookie(wechatCookie));
                                    JSONObject retJsonHome = new JSONObject(respHome.body().string());
                                    int homeRet = retJsonHome.getJSONObject("base_resp").getInt("ret");
                                    // The home page must answer ret 0 before the settings page is
                                    // read; the settings JSON supplies original_username and the
                                    // profile fields below.
                                    if (homeRet==0){
                                        Response resp = MPWeixinUtil.request(SettingUrl, WebChatLoginComponent.getValueWechatCookie(WebChatLoginComponent.setValuetWechatCookie(respHome.headers("Set-Cookie"))));
                                        JSONObject retJson = new JSONObject(resp.body().string());
                                        int ret = retJson.getJSONObject("base_resp").getInt("ret");
                                        if (ret == 0) {
                                            wechatCookie = WebChatLoginComponent.setValuetWechatCookie(resp.headers("Set-Cookie"));
                                            // Gender counts are read for the previous day only,
                                            // formatted as year-month-day and used as both begin
                                            // and end date.
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.add(Calendar.DATE, -1);
                                            Date date = calendar.getTime();
                                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                            String day = df.format(date);

                                            String SexUrl = "https://mp.weixin.qq.com/misc/useranalysis?action=attr&begin_date="+day+"&end_date="+day+"&token="+token+"&lang=zh_CN&f=json";
                                            Response respSex = MPWeixinUtil.request(SexUrl, WebChatLoginComponent.getWechatCookie());
                                            JSONObject retJsonSex = new JSONObject(respSex.body().string());
                                            // Counts stay 0 when any level of user_portrait is
                                            // missing; in the first list entry, attr_value 1 sets
                                            // maleNum and 2 sets femaleNum, and other values are
                                            // ignored.
                                            String maleNum = "0"; String femaleNum = "0";
                                            if (retJsonSex.has("user_portrait")){
                                                JSONObject baseRespSex = retJsonSex.getJSONObject("user_portrait");
                                                if (baseRespSex.has("list")){
                                                    JSONArray list = baseRespSex.getJSONArray("list");
                                                    if (list.length()>0){
                                                        JSONObject object = list.getJSONObject(0);
                                                        if (object.has("genders")){
                                                            JSONArray genders = object.getJSONArray("genders");
                                                            for (int i = 0; i < genders.length(); i++) {
                                                                JSONObject type = genders.getJSONObject(i);
                                                                String tip = type.getString("attr_value");
                                                                if ("1".equals(tip)){
                                                                    maleNum = type.getString("user_count");
                                                                }else if ("2".equals(tip)){
                                                                    femaleNum = type.getString("user_count");
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            JSONObject userInfoJson = MPWeixinUtil.getUserInfo(token,WebChatLoginComponent.getWechatCookie());
                                            JSONObject userInfo;
                                            if (userInfoJson.has("user_info")){
                                                userInfo = userInfoJson.getJSONObject("user_info");
                                            }else {
                                                userInfo = new JSONObject();
                                            }

                                            JSONObject settingInfo;
                                            if (retJson.has("setting_info")){
                                                settingInfo = retJson.getJSONObject("setting_info");
                                            }else {
                                                settingInfo = new JSONObject();
                                            }

                                            String OriginalUsername;
                                            if (settingInfo.has("original_username")){
                                                OriginalUsername = settingInfo.getString("original_username")
                                                        ;
                                            }else {
                                            OriginalUsername = "";
                                            }
                                            // Matching by original_username makes a login update
                                            // the existing row; a new Account is made only when no
                                            // row matches.
                                            List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao()
                                                    .queryForEq("original_username", OriginalUsername);
                                            Account amodel;
                                            if (accounts.size() == 0) {
                                                amodel = new Account();
                                                amodel.setOriginalUsername(settingInfo.getString("original_username"));
                                                amodel.setCancleAuthor(0);

                                            } else {
                                                amodel = accounts.get(0);
                                            }

                                            // Cookie and token are replaced here; createNews and
                                            // updateNews then read them from amodel, the refreshed
                                            // row, not from the account passed in.
                                            amodel.setCookie(WebChatLoginComponent.getValueWechatCookie(wechatCookie));
                                            amodel.setToken(token);
                                            amodel.setUserName(settingInfo.has("username") ? settingInfo.getString("username") : "");
                                            amodel.setNickName(userInfo.has("nick_name") ? userInfo.getString("nick_name") : "");
                                            amodel.setFakeId(userInfo.has("fake_id") ? userInfo.getString("fake_id") : "");
                                            amodel.setIsWxVerify(userInfo.has("is_wx_verify") ? userInfo.getInt("is_wx_verify") : 0);
                                            amodel.setIsVip(userInfo.has("is_vip") ? userInfo.getInt("is_vip") : 0);
                                            amodel.setServiceType(userInfo.has("service_type") ? userInfo.getInt("service_type") : 0);
                                            // location_info, contractor_info and intro are read
                                            // without has checks, so a missing one throws and is
                                            // caught below as a failed login.
                                            amodel.setLocationInfo(settingInfo.getJSONObject("location_info").getString("position"));
                                            amodel.setContractorInfo(settingInfo.getJSONObject("contractor_info")
                                                    .getString("name"));
                                            amodel.setIntroSignature(settingInfo.getJSONObject("intro").getString("signature"));
                                            amodel.setFansNum(settingInfo.getString("total_fans_num"));
                                            amodel.setMaleFansNum(maleNum);
                                            amodel.setFemaleFansNum(femaleNum);

                                            // The head image is saved to a private file named
                                            // logo_ plus the fake id; a non-success HTTP status
                                            // closes the body and throws.
                                            Response respImg = MPWeixinUtil.request("https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + amodel.getFakeId() + "&lang=zh_CN&token=" + amodel.getToken(), amodel.getCookie());
                                            if (!respImg.isSuccessful()) {
                                                respImg.body().close();
                                                throw new IOException("Unexpected code " + respImg);
                                            }
                                            FileOutputStream outputStream = openFileOutput("logo_" + amodel.getFakeId(), MODE_PRIVATE);
                                            try {
                                                outputStream.write(respImg.body().bytes());
                                            } finally {
                                                outputStream.close();
                                            }

                                            // The account row is saved before the material work,
                                            // so the new session is stored even if the sync then
                                            // fails.
                                            DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(amodel);
                                            message = "1";
                                            // Return values are ignored; success and the
                                            // INVALID_ARGS stop close the dialog through the
                                            // methods' own posted handlers, and thrown errors land
                                            // in the catch below and become the toast text.
                                            if (position== CREATE_LOGIN){
                                                createNews(data, amodel, position, dialog);
                                            }else if (position== UPDATE_LOGIN){
                                                updateNews(newsRelation, data, amodel, position, dialog);
                                            }
                                    // Leaves the switch with message 1, skipping the catch.
                                    break;
                                        } else {
                                            toLoginActivity(loginAccount1,password1);
                                            throw new Exception("登录失败");
                                        }
                                    }else {
                                        toLoginActivity(loginAccount, password);
                                        throw new Exception("登录失败");
                                    }
                                }

                            }catch (Exception e){
                                // Any failure in this branch, including errors thrown by
                                // createNews or updateNews, becomes the toast text.
                                message = e.getMessage();
                                e.printStackTrace();
                            }
                            break;

                        default:
                            toLoginActivity(loginAccount,password);
                            message = "异常 : ["+respObj.base_resp.ret+":"+respObj.base_resp.err_msg+"]";
                            break;
                    }
                    // Runs after every outcome; only a message other than 1 hides the dialog and
                    // shows a centered toast.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!"1".equals(message)){
                                if (dialog!=null){
                                    dialog.hideIndicator();
                                }
                                Toast toast = Toast.makeText(MyApplication.getMyContext(), message, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 跳转到登录页面
     */
    private void toLoginActivity(final String loginAccount1, final String password1) {
        // Opens the login screen with cloud set to 4 and the credentials as name and password
        // extras; the login callback calls it for the failure codes above.
        Intent intent = new Intent(SyncAccountActivity.this, AccountActivity.class);
        intent.putExtra("cloud", 4);
        intent.putExtra("name", loginAccount1);
        intent.putExtra("password", password1);
        startActivity(intent);
    }


}
