/*
 * Lets the user pick locally stored accounts and push one locally saved multi-article news item to
 * each of them through the remote sync service. onCreate loads the news and its ordered articles
 * into a LocalMaterialItem. onResume reloads the accounts and fetches the remote authorized list,
 * whose origin id, auth id and biz are kept for matching. The menu action pairs each checked row
 * with its auth id and biz, and syncMaterial runs createNews for each account on a background
 * thread, posting progress to the main looper. On success createNews records relation rows, and
 * the two source-url flags set while building requests are reported and cleared after the last
 * account.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.SyncAuthorAccountAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.NewsArticleRelation;
import com.solvevex.weixiaobao.db.NewsRelation;
import com.solvevex.weixiaobao.func.LocalMaterialItem;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncAuthorAccountActivity extends BaseActivity {

  private ListView lv;
  /**
   * Stays null until onResume queries it, and its order (account_id descending) defines the row
   * positions that the adapter's checkList refers to.
   */
  private List<Account> accounts = null;
  private SyncAuthorAccountAdapter adapter;
  private ArrayList<String> tagList = new ArrayList<>();
  private LoadingDialog dialog;
  /**
   * Stays null if the article query in onCreate throws, and is shared with the adapter and every
   * createNews call.
   */
  private LocalMaterialItem data;
  private ImageView ivTip;
  private LinearLayout llTip;
  /**
   * Filled in parallel with authorIdList from the same remote response; authorList holds only
   * origin ids for the adapter, authorIdList keeps origin id, auth id and biz together for
   * syncWeixinAccount.
   */
  private List<String> authorList;
  private List<HashMap<String, String>> authorIdList;
  /**
   * Both flags are set inside buildRequestParamsByNewsArticle across all accounts of one sync run
   * and cleared in showSourceUrlTips.
   */
  private boolean hasChangeSourceUrl = false;
  private boolean hasRemoveSourceUrl = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_local_weixin_ads);
    initView();

    try {
      // The "news" extra is required; without extras this dereference throws before the query.
      News news = getIntent().getExtras().getParcelable("news");
      // Ordering by index ascending keeps the articles in their stored order, which createNews
      // reuses as the relation index and the request order.
      List<NewsArticle> articles = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().queryBuilder()
          .orderBy("index", true).where().eq("news_id", news.get_id()).query();
      if (articles != null) {
        data = new LocalMaterialItem(news, articles);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

  }

  /**
   * Needs accounts to be loaded first, so it is only called from onResume after the account query.
   */
  private void getAddedAccount() {
    List<String> list = new ArrayList<>();
    for (int i = 0; i < accounts.size(); i++) {
      list.add(accounts.get(i).getOriginalUsername());
    }
    // Fresh lists on every call keep a repeated onResume from appending the remote ids a second
    // time.
    authorList = new ArrayList<>();
    authorIdList = new ArrayList<>();

    final LoadingDialog dialog = new LoadingDialog(this);
    dialog.showIndicator("正在加载...");

    try {
      WxbHttpComponent.getInstance().getMpWechatList(new WxbHttpComponent.HttpCallback() {
        @Override
        public void exec(Response response) throws IOException {
          try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            int ret;
            // A response without errcode is treated as -1, so it takes the failure branch below.
            if (jsonObject.has("errcode")) {
              ret = jsonObject.getInt("errcode");
            } else {
              ret = -1;
            }
            if (ret == 0) {
              final JSONArray jaData = jsonObject.getJSONArray("data");

              // Adapter and view changes are posted to the main looper rather than made inside the
              // callback.
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                  dialog.hideIndicator();
                  try {
                    if (jaData != null) {
                      if (jaData.length() > 0) {
                        for (int i = 0; i < jaData.length(); i++) {
                          // A missing key makes getString throw; the catch below then leaves the
                          // lists holding only the entries read so far and no adapter is set.
                          String id = jaData.getJSONObject(i).getString("wx_origin_id");
                          String auth_id = jaData.getJSONObject(i).getString("id");
                          String biz = jaData.getJSONObject(i).getString("biz");
                          authorList.add(id);
                          HashMap<String, String> map = new HashMap<>();
                          // The key is spelled "orignal_id" here and must be spelled the same way
                          // in the lookup in syncWeixinAccount.
                          map.put("orignal_id", id);
                          map.put("auth_id", auth_id);
                          map.put("biz", biz);
                          authorIdList.add(map);
                        }
                      }
                    }
                    if (accounts != null) {
                      adapter = new SyncAuthorAccountAdapter(accounts, SyncAuthorAccountActivity.this, tagList, data,
                          authorList);
                      lv.setAdapter(adapter);
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });

            } else {
              // On a non-zero errcode the code is handed to reLoginWxbAccount, and the local
              // accounts are still shown with an empty authorList.
              ToolUtil.reLoginWxbAccount(SyncAuthorAccountActivity.this, ret);
              showAccountsOnMain(dialog);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            showAccountsOnMain(dialog);
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the local accounts when the remote list could not be read, hiding the indicator on the
   * main looper first.
   */
  private void showAccountsOnMain(final LoadingDialog dialog) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        dialog.hideIndicator();
        if (accounts != null) {
          adapter = new SyncAuthorAccountAdapter(accounts, SyncAuthorAccountActivity.this, tagList, data, authorList);
          lv.setAdapter(adapter);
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
  public void onResume() {
    super.onResume();
    try {
      accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder()
          .orderBy("account_id", false).query();

      getAddedAccount();
    } catch (SQLException e) {
      e.printStackTrace();
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Item id 10; onOptionsItemSelected does not check it, so any item other than home starts the
    // sync.
    menu.add(Menu.NONE, 10, 0, "同步").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    // When external storage is not writable only the permission request is made; the user has to
    // tap sync again afterwards.
    File sd = Environment.getExternalStorageDirectory();
    if (!sd.canWrite()) {
      ToolUtil.getReadFilePermission(this);
    } else {
      syncWeixinAccount();
    }
    return super.onOptionsItemSelected(item);
  }

  private void syncWeixinAccount() {
    List<Account> accountList = new ArrayList<>();
    List<String> authIds = new ArrayList<>();
    List<String> bizIds = new ArrayList<>();
    // checkList stores row positions as strings, so with rows 0 and 2 checked it holds "0" and "2"
    // and accountList gets those two accounts in row order.
    for (int i = 0; i < accounts.size(); i++) {
      if (adapter != null && adapter.checkList != null && adapter.checkList.size() > 0
          && adapter.checkList.contains("" + i)) {
        Account account = accounts.get(i);
        accountList.add(account);
      }
    }

    // Matches each selected account to its remote entry by origin id; syncMaterial reads authIds
    // and bizIds at the same index as accountList, so each selected account needs a match here.
    for (int k = 0; k < accountList.size(); k++) {
      for (int j = 0; j < authorIdList.size(); j++) {
        HashMap<String, String> map = authorIdList.get(j);
        Account account = accountList.get(k);
        if (account.getOriginalUsername().equals(map.get("orignal_id"))) {
          authIds.add(map.get("auth_id"));
          bizIds.add(map.get("biz"));
          break;
        }
      }
    }

    // An empty or missing checkList only shows a toast and nothing is sent.
    if (adapter != null && adapter.checkList != null && adapter.checkList.size() > 0) {
      syncMaterial(data, accountList, authIds, bizIds);
    } else {
      Toast.makeText(this, "请选择要同步的公众号", Toast.LENGTH_SHORT).show();
    }
  }

  private void syncMaterial(final LocalMaterialItem data, final List<Account> accountList, final List<String> authIds,
      final List<String> bizIds) {
    // Kept in the field as well as passed on, so createNews and uploadCoverImage hide or report
    // through the same indicator.
    dialog = new LoadingDialog(this);
    dialog.showIndicator("正在同步...");

    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // Accounts are synced one after another on this thread; a false result hides the
          // indicator but the loop still continues with the next account.
          for (int i = 0; i < accountList.size(); i++) {
            final boolean res = createNews(data, accountList.get(i), authIds.get(i), bizIds.get(i), dialog);
            final int finalI = i;
            new Handler(Looper.getMainLooper()).post(new Runnable() {

              @Override
              public void run() {
                if (res) {
                  // Completion runs only when the last account succeeds; with three accounts the
                  // text shows (1/3) and (2/3) after the first two, then the list is reloaded and
                  // the tips are shown.
                  if (finalI == accountList.size() - 1) {
                    if (dialog != null) {
                      try {
                        notifyList();
                        dialog.hideIndicator();
                        Toast.makeText(SyncAuthorAccountActivity.this, "同步完成", Toast.LENGTH_SHORT).show();
                        showSourceUrlTips();
                      } catch (SQLException e) {
                        e.printStackTrace();
                      }
                    }
                  } else {
                    if (dialog != null) {
                      dialog.indicatorDlg.setText("正在同步（" + (finalI + 1) + "/" + accountList.size() + "）...");
                    }
                  }
                } else {
                  dialog.hideIndicator();
                }
              }
            });
          }
        } catch (Exception e) {
          e.printStackTrace();
          // Any exception from createNews, such as a missing errcode in the sync response, ends
          // the whole loop and is reported here.
          DealNetResponse.showExceptionErrorMsg(SyncAuthorAccountActivity.this, e, dialog);
        }
      }
    }).start();
  }

  /**
   * Reports which source-link changes happened during the run; both flags are cleared even when no
   * dialog is shown, so the next run starts fresh.
   */
  private void showSourceUrlTips() {
    if (hasChangeSourceUrl || hasRemoveSourceUrl) {
      String tip;
      if (hasChangeSourceUrl && hasRemoveSourceUrl) {
        // 有改变也有过滤掉
        tip = "原文链接失效，已帮您更新；公众号主页链接不支持同步到其它公众号，已被过滤删除";
      } else if (hasChangeSourceUrl) {
        // 只有改变
        tip = "原文链接失效，已帮您更新";
      } else {
        // 只有过滤掉
        tip = "公众号主页链接不支持同步到其它公众号，已被过滤删除";
      }
      ShowTipsDialog.showNotice(this, "提示", tip, new ShowTipsDialog.Callback() {
        @Override
        public void exec() throws IOException {}
      });
    }
    hasChangeSourceUrl = false;
    hasRemoveSourceUrl = false;

  }

  /**
   * Requeries the accounts in the same order as onResume and hands them to the existing adapter,
   * so adapter must already be set.
   */
  private void notifyList() throws SQLException {
    accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder()
        .orderBy("account_id", false).query();
    adapter.addAllData(accounts, tagList);
  }

  /**
   * Returns true only when every article's cover is uploaded and the sync call returns errcode 0;
   * failure notices are posted here or by uploadCoverImage before false is returned.
   */
  private boolean createNews(final LocalMaterialItem data, final Account account, String auth_id, String biz,
      final LoadingDialog dialog) throws Exception {
    List<HashMap<String, String>> articles = new ArrayList<>();
    List<NewsArticleRelation> articleRelations = new ArrayList<>();
    NewsRelation newsRelation = new NewsRelation();
    newsRelation.setOriginId(account.getOriginalUsername());
    newsRelation.setNewsId(data.getNews().get_id());
    // Status 0 is the initial value; it becomes 10 only after a successful sync, just before the
    // row is saved.
    newsRelation.setStatus(0);
    newsRelation.setCreateTime(System.currentTimeMillis());
    for (int i = 0; i < data.getItems().size(); i++) {
      NewsArticle newsArticle = data.getItems().get(i);
      // An empty media id means the cover step failed, and the loop stops at that article.
      String thumb_media_id = uploadCoverImage(newsArticle, auth_id, dialog, i);
      if ("".equals(thumb_media_id)) {
        // 封面上传失败，停止处理后续文章
        break;
      }

      NewsArticleRelation newsArticleRelation = new NewsArticleRelation();
      // The relation id is set and the row saved only after newsRelation has been saved.
      newsArticleRelation.setNewsArticleId(newsArticle.get_id());
      newsArticleRelation.setIndex(i);
      newsArticleRelation.setCreateTime(System.currentTimeMillis());
      articleRelations.add(newsArticleRelation);

      HashMap<String, String> map = buildRequestParamsByNewsArticle(newsArticle, biz);
      map.put("thumb_media_id", String.valueOf(thumb_media_id));
      articles.add(map);
    }

    // Sizes match only when no article was skipped; with three articles and a failed second cover
    // only one map was built, so false is returned without a sync call.
    if (articles.size() == data.getItems().size()) {
      String result = WxbHttpComponent.getInstance().syncAuthorMaterial(auth_id, articles);
      // A null or empty reply is shown as a failure for this account, with a hint that the
      // articles may contain voice.
      if (result == null || "".equals(result)) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            if (dialog != null) {
              dialog.hideIndicator();
            }
            ShowTipsDialog.showNotice(SyncAuthorAccountActivity.this, "提示",
                account.getNickName() + "：同步失败(文章中可能包含语音)", new ShowTipsDialog.Callback() {
                  @Override
                  public void exec() throws IOException {}
                });
          }
        });
        return false;
      }
      JSONObject jsonObject = new JSONObject(result);
      // getInt throws when errcode is missing, and the exception propagates to the catch in
      // syncMaterial.
      int ret = jsonObject.getInt("errcode");
      String msg;
      if (jsonObject.has("msg")) {
        msg = jsonObject.getString("msg");
      } else {
        msg = "";
      }
      if (ret != 0) {
        final String s = msg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            if (dialog != null) {
              dialog.hideIndicator();
            }
            ShowTipsDialog.showNotice(SyncAuthorAccountActivity.this, "提示", account.getNickName() + "：" + s,
                new ShowTipsDialog.Callback() {
                  @Override
                  public void exec() throws IOException {}
                });
          }
        });
        return false;
      }

      newsRelation.setStatus(10);
      newsRelation.setUpdateTime(System.currentTimeMillis());
      // The news relation is saved first so that get_id returns the id the article relations below
      // point to.
      DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().createOrUpdate(newsRelation);
      for (NewsArticleRelation newsArticleRelation : articleRelations) {
        newsArticleRelation.setNewsRelationId(newsRelation.get_id());
        DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().createOrUpdate(newsArticleRelation);
      }

    } else {
      // 某一篇文章的封面上传失败
      return false;
    }
    return true;
  }

  private HashMap<String, String> buildRequestParamsByNewsArticle(NewsArticle newsArticle, String biz) {
    HashMap<String, String> map = new HashMap<>();
    map.put("title", newsArticle.getTitle());
    String content = dealContent(newsArticle.getContent());
    map.put("content", content);
    map.put("digest", newsArticle.getDigest());
    map.put("author", newsArticle.getAuthor());
    map.put("show_cover_pic", String.valueOf(newsArticle.getShowCoverpic()));

    String rawSourceUrl = newsArticle.getSourceUrl();
    // The change flag is raised only when ToolUtil rewrote the URL and isSourceUrlWrong returns
    // true for the result.
    String sourceUrl = ToolUtil.dealSourceUrl(rawSourceUrl);
    if (!sourceUrl.equals(rawSourceUrl)) {
      if (ToolUtil.isSourceUrlWrong(sourceUrl)) {
        hasChangeSourceUrl = true;
      }
    }

    // Runs after the ToolUtil rewrite, so the biz check sees the already rewritten link.
    sourceUrl = dealSourceUrl(sourceUrl, biz);
    map.put("content_source_url", sourceUrl);
    return map;
  }

  // source_url中的biz与sync_biz不同时，说明是其它公众号的主页链接，不支持同步，去掉原文链接
  private String dealSourceUrl(String source_url, String sync_biz) {
    // For a link like "...?__biz=XYZ==&mid=1#wechat_redirect" the text from "__biz=" to the first
    // "==" plus "==" gives "XYZ=="; if that differs from sync_biz the link is dropped and the
    // remove flag is set.
    if (source_url.contains("#wechat_redirect") && source_url.contains("__biz=") && source_url.contains("==")) {
      String ret = source_url.substring(source_url.indexOf("__biz="), source_url.indexOf("=="));
      ret = ret + "==";
      ret = ret.replace("__biz=", "");
      if (!ret.equals(sync_biz)) {
        hasRemoveSourceUrl = true;
        return "";
      }
    }
    return source_url;
  }

  // data-src改为src并转义单引号，v.qq.com视频iframe保留data-src
  private String dealContent(String cont) {
    String s1 = cont.replace("data-src", "src");
    String s2 = s1.replace("'", "\\'");
    return s2.replace(" src=\"https://v.qq.com/iframe/preview.html?", " data-src=\"https://v.qq.com/iframe/"
        + "preview.html?");
  }

  /**
   * Downloads the article cover to a temporary jpg named by the current time, uploads it with
   * auth_id and returns the media id; every failure is shown through dialog and yields an empty
   * string.
   */
  public String uploadCoverImage(NewsArticle newsArticle, String auth_id, LoadingDialog dialog, int pos)
      throws JSONException, IOException {
    String media_id = "";
    try {
      String cdnUrl = newsArticle.getCdnUrl();
      cdnUrl = ToolUtil.dealCdnUrl(cdnUrl);
      File toFile = new File(MyApplication.appFileDir, System.currentTimeMillis() + ".jpg");
      Boolean res = MPWeixinUtil.saveRemoteFile(cdnUrl, toFile, "", "");
      if (!res) {
        // pos is zero-based, so the message counts articles from 1.
        throw new Exception("第" + (pos + 1) + "篇图文下载封面失败");
      }
      String path = toFile.getAbsolutePath();
      JSONObject jsonObject = WxbHttpComponent.getInstance().uploadCoverPic(path, auth_id);
      int ret = jsonObject.getInt("errcode");
      String msg;
      if (jsonObject.has("msg")) {
        msg = jsonObject.getString("msg");
      } else {
        msg = "";
      }
      if (ret != 0) {
        throw new Exception("第" + (pos + 1) + "篇图文上传封面失败 " + msg);
      } else {
        // A zero errcode without data or media_id still returns an empty string, which stops
        // createNews without an error message.
        if (jsonObject.has("data")) {
          JSONObject object = jsonObject.getJSONObject("data");
          if (object.has("media_id")) {
            media_id = object.getString("media_id");
          }
        }
      }
      // The temporary file is deleted only on this success path.
      if (path != null && !path.equals("")) {
        ToolUtil.deleteFile(new File(path));
      }
    } catch (Exception e) {
      e.printStackTrace();
      DealNetResponse.showExceptionErrorMsg(this, e, dialog);
      media_id = "";
    }
    return media_id;
  }

}
