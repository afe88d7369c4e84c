/*
 * An article of the article tab (ranked, viral, followed, keyword, favourite, searched or
 * recommended) shown in a web page, with the actions its callers pass the data for: collect it
 * into a favourite group (or take it out again), add it to the article combiner ("can_mix" "1"),
 * follow the account that published it and open articles similar to it. Extras (a Bundle of
 * strings): id (the article), headline, url, nick_name, wx_origin_id, is_collect ("1" collected),
 * article_category (the list it came from, shown as the title), can_mix; the list screens also
 * pass cover, read/like numbers and dates, which the page itself shows.
 */
package com.solvevex.weixiaobao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.activity.article.AdjectiveArticleActivity;
import com.solvevex.weixiaobao.adapter.ItemDialogRoupAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.TempArticle;
import com.solvevex.weixiaobao.fragment.AttentionFragment;
import com.solvevex.weixiaobao.fragment.CollectsFragment;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.CustomEditTextDialog;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The four action buttons all route to onClick. Every action reads the article's ids from the
 * extras bundle. The collected flag drives the collect button's text and picks between removing
 * and adding.
 */
public class ArticleWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This holds the extras, or an empty Bundle when there are none, so the getString lookups
     * never run on a null Bundle.
     */
    private Bundle data;
    private TextView tvCollect;
    private TextView tvMix;
    /**
     * This starts from the is_collect extra and changes only after the backend answers a favourite
     * call with errcode 0.
     */
    private boolean collected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_web);
        data = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String category = data.getString("article_category");
        // A missing or empty article_category falls back to the generic title.
        setTitle(TextUtils.isEmpty(category) ? "文章详情" : category);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setSubtitle(data.getString("headline"));
        }
        WebView webView = (WebView) findViewById(R.id.wv_article_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A link tapped in the page is rewritten with WebActivity.address and loaded in this same
        // WebView. Returning true marks the load as handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(WebActivity.address(url));
                return true;
            }
        });
        // The default is "", so when the url extra is missing the page stays blank instead of
        // loading nothing.
        String url = data.getString("url", "");
        if (url.length() > 0) {
            webView.loadUrl(WebActivity.address(url));
        }
        tvCollect = (TextView) findViewById(R.id.tv_article_collect);
        tvMix = (TextView) findViewById(R.id.tv_article_mix);
        // Only the exact string "1" counts as collected. A missing extra or any other value starts
        // the button as not collected.
        collected = "1".equals(data.getString("is_collect"));
        showCollected();
        // Unless can_mix is "1" the combiner button is hidden, yet showMixed still sets its text.
        tvMix.setVisibility("1".equals(data.getString("can_mix")) ? View.VISIBLE : View.GONE);
        showMixed();
        tvCollect.setOnClickListener(this);
        tvMix.setOnClickListener(this);
        findViewById(R.id.tv_article_follow).setOnClickListener(this);
        findViewById(R.id.tv_article_similar).setOnClickListener(this);
        TextView tvAccount = (TextView) findViewById(R.id.tv_article_account);
        tvAccount.setText(data.getString("nick_name", ""));
    }

    @Override
    public void onClick(View v) {
        // The order of these checks matters: similar and combiner are handled before the login
        // check, so they work while logged out. Only collect and follow ask for login.
        int id = v.getId();
        if (id == R.id.tv_article_similar) {
            Intent it = new Intent(this, AdjectiveArticleActivity.class);
            it.putExtra("id", data.getString("id", ""));
            startActivity(it);
        } else if (id == R.id.tv_article_mix) {
            addToMix();
        } else if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            // Collecting and following are kept by the backend account.
            WxbHttpComponent.loginRemind(this);
        } else if (id == R.id.tv_article_collect) {
            // The button toggles. A collected article is removed at once with /favorite/del (state
            // false). An uncollected one first needs a group chosen.
            if (collected) {
                HashMap<String, String> params = new HashMap<>();
                params.put("articleId", data.getString("id", ""));
                call("/favorite/del", params, "已取消收藏", false);
            } else {
                loadCollectGroups();
            }
        } else if (id == R.id.tv_article_follow) {
            followAccount();
        }
    }

    private void showCollected() {
        tvCollect.setText(collected ? "已收藏" : "收藏");
    }

    /** Marks the combiner button when the article is already among the combiner's articles. */
    private void showMixed() {
        try {
            // The article counts as added when any TempArticle row has the same url. If the query
            // throws, the button keeps whatever text it had.
            boolean in = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao()
                    .queryForEq("url", data.getString("url", "")).size() > 0;
            tvMix.setText(in ? "已加入合成器" : "加入合成器");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Posts params to a favourite path; on success the article's collected state becomes state. */
    private void call(final String path, HashMap<String, String> params, final String done, final boolean state) {
        // The reply body is read inside the callback, and all view changes are posted through
        // runOnUiThread.
        WxbHttpComponent.getInstance().getActionCareWeb(path, params, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                String body = response.body().string();
                final JSONObject reply = parse(body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only errcode 0 counts as success. A body that is not JSON parses to an
                        // empty object, so errcode defaults to -1 and the user sees "操作失败".
                        if (reply.optInt("errcode", -1) == 0) {
                            collected = state;
                            showCollected();
                            // The favourites tab reloads its groups and lists when it shows again.
                            CollectsFragment.needChangeData = 1;
                            ToastUtils.showToast(ArticleWebActivity.this, done);
                        } else {
                            ToastUtils.showToast(ArticleWebActivity.this, reply.optString("msg", "操作失败"));
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * This never throws and never returns null. A malformed body becomes an empty object, so every
     * opt lookup on it falls back to its default.
     */
    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Fetches the favourite groups and lets the user pick one (or create one) for the article. */
    private void loadCollectGroups() {
        WxbHttpComponent.getInstance().getData("/favorite/getGroup", new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                // Each row of data becomes a map of id to group_id and name to group_name. A
                // missing data array yields an empty list.
                JSONObject reply = parse(response.body().string());
                final ArrayList<HashMap<String, String>> groups = new ArrayList<>();
                JSONArray rows = reply.optJSONArray("data");
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", row.optString("group_id"));
                    map.put("name", row.optString("group_name"));
                    groups.add(map);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The picker opens even with no groups, because the user can still create
                        // one from it.
                        chooseGroupDialog(groups);
                    }
                });
            }
        });
    }

    private void chooseGroupDialog(final List<HashMap<String, String>> groups) {
        // The reply can arrive after the activity has started closing, and this guard keeps a
        // dialog from being attached to it then.
        if (isFinishing()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_choose_group, null);
        final ItemDialogRoupAdapter adapter = new ItemDialogRoupAdapter(this, groups, "");
        ListView listView = (ListView) view.findViewById(R.id.lv_dialog);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap only marks the row in the adapter. Nothing is sent until the sure button
                // is pressed.
                adapter.setSelect(position);
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        RelativeLayout newGroup = (RelativeLayout) view.findViewById(R.id.ll_new_group);
        // The new-group row closes this picker before it opens the name dialog, so only one dialog
        // is up at a time.
        newGroup.setVisibility(View.VISIBLE);
        newGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                newGroupDialog();
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code treats -1 as no row selected.
                if (adapter.getSelcted() == -1) {
                    ToastUtils.showToast(ArticleWebActivity.this, "请选择分组");
                    return;
                }
                dialog.dismiss();
                // The selected position indexes the same groups list the adapter shows, so it maps
                // straight to that row's group_id.
                collectInto(groups.get(adapter.getSelcted()).get("id"));
            }
        });
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is 80% of the display width; for example, a 1080-pixel-wide display gives
            // 864 pixels.
            lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
            window.setAttributes(lp);
        }
    }

    /**
     * Both the group picker and the new-group flow end here, and both post /favorite/add with
     * state true.
     */
    private void collectInto(String groupId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", data.getString("id", ""));
        params.put("groupId", groupId);
        call("/favorite/add", params, "收藏成功", true);
    }

    /** Creates a favourite group and collects the article into it. */
    private void newGroupDialog() {
        CustomEditTextDialog.showDialog(this, "新建收藏分组", "8个汉字或16个字符", "", 16, "", new CustomEditTextDialog.Callback() {
            @Override
            public void exec(String name) throws IOException {
                // An empty name is refused before any request is made.
                if (name.length() == 0) {
                    ToastUtils.showToast(ArticleWebActivity.this, "请输入分组名称");
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("name", name);
                WxbHttpComponent.getInstance().getActionCareWeb("/favorite/addGroup", params, new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        final JSONObject reply = parse(response.body().string());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (reply.optInt("errcode", -1) == 0) {
                                    // The new group's id is taken from the reply's group_id, and
                                    // the article is collected into it at once. Creating a group
                                    // therefore costs two requests.
                                    collectInto(reply.optString("group_id"));
                                } else {
                                    ToastUtils.showToast(ArticleWebActivity.this, reply.optString("msg", "操作失败"));
                                }
                            }
                        });
                    }
                }, null);
            }
        });
    }

    /** Follows the account that published the article, into the default group. */
    private void followAccount() {
        final String originId = data.getString("wx_origin_id", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                try {
                    // The follow reply carries its error text under "message", while the favourite
                    // calls read "msg".
                    JSONObject reply = WxbHttpComponent.getInstance().newFollowAccount("0", originId);
                    if (reply.optInt("errcode", -1) == 0) {
                        // This flag is raised only after a successful follow.
                        AttentionFragment.Change_State = 1;
                        msg = "关注成功";
                    } else {
                        msg = reply.optString("message", "关注失败");
                    }
                } catch (Exception e) {
                    msg = "关注失败";
                }
                final String text = msg;
                // This runs on its own thread, so the toast is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ArticleWebActivity.this, text);
                    }
                });
            }
        }).start();
    }

    /**
     * Adds the article to the combiner (TempArticle rows, at most 8), with its title and cover as
     * the article page gives them, as the article lists' add icon does.
     */
    private void addToMix() {
        final String url = data.getString("url", "");
        try {
            // The duplicate check runs before the limit check, so a full combiner still reports an
            // article it already holds as existing.
            if (DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().queryForEq("url", url).size() > 0) {
                ToastUtils.showToast(this, "文章已存在");
                return;
            }
            // countOf > 7 refuses when 8 or more rows exist. With 7 rows the add goes ahead, so
            // the combiner holds at most 8.
            if (DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf() > 7) {
                ToastUtils.showToast(this, "文章最多只能添加8篇");
                return;
            }
        } catch (Exception e) {
            ToastUtils.showToast(this, "系统错误");
            return;
        }
        MPWeixinUtil.getArticleInfo(url, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                JSONObject info = parse(response.body().string());
                JSONObject base = info.optJSONObject("base_resp");
                String msg;
                // Success needs base_resp.ret to be 0 and a non-empty cdn_url. Otherwise nothing
                // is stored and a failure toast is shown.
                if (base != null && base.optInt("ret", -1) == 0 && info.optString("cdn_url").length() > 0) {
                    try {
                        TempArticle article = new TempArticle();
                        article.setTitle(info.optString("title"));
                        article.setUrl(url);
                        article.setCoverUrl(info.optString("cdn_url"));
                        article.setCreateTime(System.currentTimeMillis());
                        DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().createOrUpdate(article);
                        // ARTICLE_MIX is broadcast only after the row is written.
                        sendBroadcast(new Intent("ARTICLE_MIX"));
                        msg = "已加入合成器";
                    } catch (Exception e) {
                        msg = "系统错误";
                    }
                } else {
                    msg = "该文章未添加成功";
                }
                final String text = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // showMixed reruns on the UI thread after every outcome, so the button
                        // text follows the database rather than the toast.
                        showMixed();
                        ToastUtils.showToast(ArticleWebActivity.this, text);
                    }
                });
            }
        });
    }
}
