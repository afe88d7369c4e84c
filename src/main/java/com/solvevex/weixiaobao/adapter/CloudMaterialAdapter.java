/*
 * Shows a list of cloud-stored article groups and lets the user download a group into the local
 * database or delete it from the cloud. Each row is a JSON object holding a "news" object and an
 * "article" array. getView fills a recycled row with up to eight article slots and wires two click
 * handlers. The download handler calls the HTTP component, then upserts a News row and its
 * NewsArticle rows inside one SQLite transaction. Delete goes through a confirm dialog, then the
 * HTTP call; on success the row leaves mData on the main thread and local copies lose their cloud
 * article ids. Both flows report through a toast posted to the main looper, which also hides the
 * loading indicator.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BaseAdapter whose rows come straight from mData, with the row position used as the item id.
 */
public class CloudMaterialAdapter extends BaseAdapter {
    /**
     * Each element must carry an "article" array and a "news" object with string "create_time" and
     * "id" fields, or getView fails for that row. addAllData admits only rows with a non-empty
     * article array.
     */
    private List<JSONObject> mData;                                                 //填充的数据列表
    private Context mContext;                                                       //上下文对象
	/**
	 * Four parallel id tables of eight entries each: slot i of a row uses index i of every table.
	 * The length 8 matches the loop bound in getView, so adding a slot means extending all four
	 * tables and both loops.
	 */
	private int[] iDividerRID = new int[] {     //数据
        R.id.article_divider_1,
        R.id.article_divider_2,
        R.id.article_divider_3,
        R.id.article_divider_4,
        R.id.article_divider_5,
        R.id.article_divider_6,
        R.id.article_divider_7,
        R.id.article_divider_8,
    };
    /**
     * Container of each article slot; hiding it hides that whole slot.
     */
    private int[] iLayoutRID = new int[] {     //数据
        R.id.article_layout_1,
        R.id.article_layout_2,
        R.id.article_layout_3,
        R.id.article_layout_4,
        R.id.article_layout_5,
        R.id.article_layout_6,
        R.id.article_layout_7,
        R.id.article_layout_8,
    };
    /**
     * Title text of each article slot.
     */
    private int[] iTitleRID = new int[] {     //数据
        R.id.article_title_1,
        R.id.article_title_2,
        R.id.article_title_3,
        R.id.article_title_4,
        R.id.article_title_5,
        R.id.article_title_6,
        R.id.article_title_7,
        R.id.article_title_8,
    };
    /**
     * Cover image of each article slot; slot 0 gets the large placeholder in getView.
     */
    private int[] iCoverImageRID = new int[] {     //数据
        R.id.article_cover_image_1,
        R.id.article_cover_image_2,
        R.id.article_cover_image_3,
        R.id.article_cover_image_4,
        R.id.article_cover_image_5,
        R.id.article_cover_image_6,
        R.id.article_cover_image_7,
        R.id.article_cover_image_8,
    };

    /**
     * The list reference is stored as given, so adds and removes made here are seen by the
     * caller's list and the other way round.
     */
    public CloudMaterialAdapter(List<JSONObject> list, Context context) {
        this.mData = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // One list row per element of mData.
        return mData.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the raw JSONObject; getView casts it back.
        return mData.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when rows are removed.
        return position;
    }

    /**
     * Caches the views found once per inflated row and is stored as the row's tag. The four lists
     * are filled in slot order, so index i always matches index i of the id tables.
     */
    public class ViewHolder implements Cloneable{
        public List<RelativeLayout> lLayout = new ArrayList<RelativeLayout>();
        public List<TextView> lTvTitle = new ArrayList<TextView>();
        public List<ImageView> lIvCoverImage = new ArrayList<ImageView>();

        /**
         * Divider shown above or between slots, hidden together with its slot.
         */
        public List<ImageView> lIvDivider = new ArrayList<ImageView>();
        /**
         * Tapping lvItem1 starts the download; lvItem3 starts the delete; lvItem2 and lvItem4 are
         * always hidden in this adapter.
         */
        public LinearLayout lvItem1;
        public LinearLayout lvItem2;
        public LinearLayout lvItem3;
        public LinearLayout lvItem4;
        public TextView tvButton1;
        public TextView tvButton2;
        public TextView tvCreateTime;
        public ImageView tvButtonImageView;
        public ImageView ivSend;
        public LinearLayout lLayoutSend;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is printed and convertView is returned as it stands, so one
        // malformed row does not stop the list.
        try {
            ViewHolder viewHolder = null;
            // The row is parsed before any inflation, so a row missing "article" or "news" throws
            // here.
            final JSONObject row = (JSONObject) getItem(position);
            JSONArray articles = row.getJSONArray("article");
            JSONObject news = row.getJSONObject("news");
            // A fresh row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_func_local_material_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvButton1 = (TextView)convertView.findViewById(R.id.button_1);
                viewHolder.tvButtonImageView = (ImageView)convertView.findViewById(R.id.iv_material_item1);
                viewHolder.ivSend = (ImageView)convertView.findViewById(R.id.iv_manage_send);

                viewHolder.lvItem1 = (LinearLayout)convertView.findViewById(R.id.ll_material_item1);
                viewHolder.lvItem2 = (LinearLayout)convertView.findViewById(R.id.ll_material_item2);
                viewHolder.lvItem3 = (LinearLayout)convertView.findViewById(R.id.ll_material_item3);
                viewHolder.lvItem4 = (LinearLayout)convertView.findViewById(R.id.ll_material_item4);
                viewHolder.tvCreateTime = (TextView)convertView.findViewById(R.id.tv_create_time);
                viewHolder.lLayoutSend = (LinearLayout)convertView.findViewById(R.id.send_image_text);

                // Looks up all eight slots once so binding never needs findViewById again.
                for(int i=0;i < 8;i++) {
                    viewHolder.lLayout.add((RelativeLayout)convertView.findViewById(iLayoutRID[i]));
                    viewHolder.lTvTitle.add((TextView)convertView.findViewById(iTitleRID[i]));
                    viewHolder.lIvCoverImage.add((ImageView)convertView.findViewById(iCoverImageRID[i]));
                    viewHolder.lIvDivider.add((ImageView)convertView.findViewById(iDividerRID[i]));
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every visibility and label is reset on each bind because a recycled view keeps
            // whatever state its previous row left. Cloud rows hide the send controls and show a
            // download button labelled "下载" next to the delete entry.
            viewHolder.ivSend.setVisibility(View.GONE);
            viewHolder.lLayoutSend.setVisibility(View.GONE);
            viewHolder.tvButton1.setText("下载");
            viewHolder.tvButton1.setVisibility(View.VISIBLE);
            viewHolder.lvItem1.setVisibility(View.VISIBLE);
            viewHolder.lvItem2.setVisibility(View.GONE);
            viewHolder.lvItem3.setVisibility(View.VISIBLE);
            viewHolder.lvItem4.setVisibility(View.GONE);
            viewHolder.tvButtonImageView.setImageResource(R.mipmap.cloud_download);

            // Slots below the article count are filled and shown; the rest are cleared and hidden.
            // With three articles, slots 0 to 2 show and 3 to 7 are hidden; articles past the
            // eighth are never shown.
            for(int i=0;i < 8;i++) {
                if(i<articles.length()) {
                    JSONObject theArticle = articles.getJSONObject(i);
                    // getString throws if an article lacks "title", which aborts binding the rest
                    // of this row.
                    viewHolder.lTvTitle.get(i).setText(theArticle.getString("title"));
                    ImageView image = viewHolder.lIvCoverImage.get(i);
                    viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
                    viewHolder.lIvDivider.get(i).setVisibility(View.VISIBLE);
                    // Thumbnail URLs are loaded with the scheme the server returns.
                    String url = theArticle.getString("thumb_image");
                    // The first slot gets the large placeholder and the others the small one; the
                    // last argument is always the small one.
                    WebchatComponent.displayImage(mContext, image, url,
                        i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default,
                        R.mipmap.article_default);
                } else {
                    // Clearing the bitmap keeps a recycled row from showing a cover left over from
                    // an earlier row.
                    viewHolder.lTvTitle.get(i).setText("");
                    viewHolder.lIvCoverImage.get(i).setImageBitmap(null);
                    viewHolder.lLayout.get(i).setVisibility(View.GONE);
                    viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
                }
            }

            // Slashes in the creation time become dashes, so "a/b/c" displays as "a-b-c".
            viewHolder.tvCreateTime.setText(news.getString("create_time").replace("/", "-"));
            // The news id is kept as the view tag and read back in the click handlers below.
            viewHolder.lvItem3.setTag(news.getString("id"));
            viewHolder.lvItem1.setTag(news.getString("id"));
            viewHolder.lvItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records an analytics event before anything else, even if storage is not
                    // writable.
                    MobclickAgent.onEvent(mContext, "DownloadCloudMaterial");
                    final String id = (String) view.getTag();
                    // If external storage is not writable, it only asks for permission and stops;
                    // the user has to tap again after granting it.
                    File sd = Environment.getExternalStorageDirectory();
                    if (!sd.canWrite()) {
                        ToolUtil.getReadFilePermission(mContext);
                    } else {
                        // The indicator stays up until the runnable posted at the end of the HTTP
                        // callback hides it.
                        final LoadingDialog dialog = new LoadingDialog(mContext);
                        dialog.showIndicator();
                        WxbHttpComponent.getInstance().downloadCloudMatertial(id, new WxbHttpComponent.HttpCallback() {
                            @Override
                            public void exec(Response response) throws IOException {
                                // A handler on the main looper is used so the dialog and the toast
                                // are touched on the UI thread, whatever thread runs this
                                // callback.
                                Handler handler = new Handler(Looper.getMainLooper());
                                String msg = "";
                                try {
                                    String resp = response.body().string();
                                    JSONObject respJson = new JSONObject(resp);
                                    // A non-zero errcode ends the flow with a failure message and
                                    // leaves the database untouched.
                                    if (respJson.getInt("errcode") != 0) {
                                        msg = "下载失败。";
                                    } else {
                                        // The transaction is opened on the helper's writable
                                        // database, so the DAO writes below commit or roll back
                                        // together.
                                        SQLiteDatabase db = DBHelper.getHelper(MyApplication.getMyContext()).getWritableDatabase();
                                        if (db.isOpen()) {
                                                JSONArray data = respJson.getJSONArray("data");
                                                try {
                                                    db.beginTransaction();
                                                    String asUsername = null;
                                                    Account curAccount = WebchatComponent.getCurrentAccountInfo();
                                                    // With no current account, the empty string is used
                                                    // as the owner, both for the lookup and for a new
                                                    // row.
                                                    asUsername = curAccount != null ? curAccount.getOriginalUsername() : null;

                                                    Dao<News, Integer> newsDao = DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao();
                                                    // A group is identified by owner plus cloud id. A
                                                    // match only gets its update time refreshed and
                                                    // keeps its creation time; otherwise a new row is
                                                    // built with this cloud id.
                                                    List<News> newss = newsDao.queryBuilder().where()
                                                        .eq("original_username", (asUsername != null ? asUsername : ""))
                                                        .and().eq("cloud_id", id).query();
                                                    News news = null;
                                                    if (newss.size() > 0) {
                                                        news = newss.get(0);
                                                        news.setUpdateTime(System.currentTimeMillis());
                                                    } else {
                                                        news = new News();
                                                        news.setOriginalUsername(asUsername != null ? asUsername : "");
                                                        news.setCreateTime(System.currentTimeMillis());
                                                        news.setCloudId(id);
                                                    }
                                                    // The stored "user_id" setting is parsed as an
                                                    // integer. A non-numeric value throws, is caught
                                                    // below, becomes the toast text and rolls the
                                                    // transaction back.
                                                    List<Setting> settings = DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().queryForEq("key", "user_id");
                                                    if(settings.size() > 0) {
                                                        Setting setting = settings.get(0);
                                                        news.setUserId(Integer.valueOf(setting.getValue()));
                                                    }

                                                    // For a new row, createOrUpdate assigns the
                                                    // generated id, which get_id() relies on in the
                                                    // article queries that follow.
                                                    newsDao.createOrUpdate(news);

                                                    // Sync the local articles with the downloaded ones: create, update or delete the surplus
                                                    Dao<NewsArticle, Integer> newsArticleDao = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao();
                                                    // Local articles are matched to downloaded ones by
                                                    // list position as returned by the query, not by
                                                    // cloud article id.
                                                    List<NewsArticle> newsArticlelist = newsArticleDao.queryForEq("news_id", news.get_id());
                                                    // With no local articles, one row is created per
                                                    // downloaded article, in server order.
                                                    if(newsArticlelist.size() == 0) {
                                                        for(int i=0; i < data.length(); ++i) {
                                                            JSONObject jsonArticle = data.getJSONObject(i);
                                                            NewsArticle newsArticle = new NewsArticle();
                                                                        newsArticle.setNewsId(news.get_id());
                                                                        newsArticle.setCloudArticleId(jsonArticle.getString("id"));
                                                                        newsArticle.setTitle(jsonArticle.getString("title"));
                                                                        newsArticle.setAuthor(jsonArticle.getString("author"));
                                                                        newsArticle.setShowCoverpic(jsonArticle.getInt("show_cover_pic"));
                                                                        newsArticle.setCdnUrl(jsonArticle.getString("fileid"));
                                                                        newsArticle.setDigest(jsonArticle.getString("digest"));
                                                                        newsArticle.setContent(jsonArticle.getString("content"));
                                                                        newsArticle.setSourceUrl(jsonArticle.getString("sourceurl"));
                                                                        // The index follows the server order, and the
                                                                        // creation time is set to now.
                                                                        newsArticle.setIndex(i);
                                                                        newsArticle.setCreateTime(System.currentTimeMillis());
                                                            DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().createOrUpdate(newsArticle);
                                                        }
                                                    } else {
                                                        // When at least as many articles were downloaded as
                                                        // exist locally, the first local rows are
                                                        // overwritten and the extra ones are created. With 2
                                                        // local and 3 downloaded, rows 0 and 1 are rewritten
                                                        // and a third is added.
                                                        if(data.length() >= newsArticlelist.size()) {
                                                            for(int i=0; i < data.length(); ++i) {
                                                                JSONObject jsonArticle = data.getJSONObject(i);
                                                                NewsArticle newsArticle = null;
                                                                if(i < newsArticlelist.size()) {
                                                                    newsArticle = newsArticlelist.get(i);
                                                                } else {
                                                                    // Only reached for positions past the existing local
                                                                    // rows.
                                                                    newsArticle = new NewsArticle();

                                                                }
                                                                        newsArticle.setNewsId(news.get_id());
                                                                        newsArticle.setCloudArticleId(jsonArticle.getString("id"));
                                                                        newsArticle.setTitle(jsonArticle.getString("title"));
                                                                        newsArticle.setAuthor(jsonArticle.getString("author"));
                                                                        newsArticle.setShowCoverpic(jsonArticle.getInt("show_cover_pic"));
                                                                        newsArticle.setCdnUrl(jsonArticle.getString("fileid"));
                                                                        newsArticle.setDigest(jsonArticle.getString("digest"));
                                                                        newsArticle.setContent(jsonArticle.getString("content"));
                                                                        newsArticle.setSourceUrl(jsonArticle.getString("sourceurl"));
                                                                        newsArticle.setIndex(i);
                                                                        // The creation time is reset to now even when an
                                                                        // existing article is overwritten.
                                                                        newsArticle.setCreateTime(System.currentTimeMillis());
                                                                DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().createOrUpdate(newsArticle);
                                                            }
                                                        } else if(data.length() < newsArticlelist.size()){
                                                            for(int i=0; i < newsArticlelist.size(); ++i) {
                                                                NewsArticle newsArticle = newsArticlelist.get(i);
                                                                // Positions past the downloaded count have no
                                                                // counterpart, so those local articles go.
                                                                if(i >= data.length()) {
                                                                    DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().delete(newsArticle);
                                                                } else {
                                                                    JSONObject jsonArticle = data.getJSONObject(i);
                                                                                newsArticle.setNewsId(news.get_id());
                                                                                newsArticle.setCloudArticleId(jsonArticle.getString("id"));
                                                                                newsArticle.setTitle(jsonArticle.getString("title"));
                                                                                newsArticle.setAuthor(jsonArticle.getString("author"));
                                                                                newsArticle.setShowCoverpic(jsonArticle.getInt("show_cover_pic"));
                                                                                newsArticle.setCdnUrl(jsonArticle.getString("fileid"));
                                                                                newsArticle.setDigest(jsonArticle.getString("digest"));
                                                                                newsArticle.setContent(jsonArticle.getString("content"));
                                                                                newsArticle.setSourceUrl(jsonArticle.getString("sourceurl"));
                                                                                newsArticle.setIndex(i);
                                                                                newsArticle.setCreateTime(System.currentTimeMillis());
                                                                    DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().createOrUpdate(newsArticle);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Reached only when every write above succeeded; any
                                                    // exception skips it, and endTransaction then rolls
                                                    // everything back.
                                                    db.setTransactionSuccessful();
                                                    msg = "下载成功";
                                                } catch (Exception ex) {
                                                    // The exception's message becomes the toast text in
                                                    // place of the success message.
                                                    msg = ex.getMessage();
                                                } finally {
                                                    // The transaction is always ended, committing only
                                                    // if it was marked successful.
                                                    db.endTransaction();
                                                }
                                        } else {
                                            // Caught by the outer catch just below, so its message
                                            // is what the toast shows.
                                            throw new Exception("数据库打开失败");
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any parse or I/O failure ends up as the toast text as well.
                                    msg = e.getMessage();
                                }
                                // A final copy is needed because the anonymous Runnable below can
                                // only capture effectively final locals.
                                final String toastMsg = msg;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }
            });
            // The delete entry reads the cloud id from its tag, set during this bind.
            viewHolder.lvItem3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records an analytics event before the confirmation dialog opens.
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "YDSC_SC");
                    String cloudId = (String)view.getTag();
                    // The position is passed along, but the removal itself matches rows by cloud
                    // id.
                    deleteDialog(cloudId, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Asks for confirmation; deleteMaterial runs only from the dialog's callback.
     */
    private void deleteDialog(final String cloudId, final int position) {
        dialogUtil.showNotice(mContext, "提示", "确定要删除该素材？", new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                deleteMaterial(cloudId, position);
            }
        });
    }

    /**
     * Deletes the group on the server, then updates the list and the local database. The indicator
     * shown here is hidden by the last runnable posted below.
     */
    private void deleteMaterial(final String cloudId, final int position) {
        final LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.showIndicator();
        WxbHttpComponent.getInstance().deleteCloudMaterial(cloudId, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                final Handler handler = new Handler(Looper.getMainLooper());
                String msg = "";
                try {
                    String resp = response.body().string();
                    JSONObject respJson = new JSONObject(resp);
                    // On success, the list removal is posted to the main thread first, and the
                    // local cleanup then runs on the callback's thread.
                    if(respJson.getInt("errcode") == 0) {
                        msg = "删除成功";
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This removes the row whose cloud id matches, so changes to the
                                // list while the request was in flight cannot remove another row.
                                for (int i = 0; i < mData.size(); i++) {
                                    JSONObject news = mData.get(i).optJSONObject("news");
                                    if (news != null && cloudId.equals(news.optString("id"))) {
                                        // Removing inside the loop is fine only because the loop
                                        // breaks at once.
                                        mData.remove(i);
                                        break;
                                    }
                                }
                                // Called on the main thread, where the adapter's backing list must
                                // change.
                                notifyDataSetChanged();
                            }
                        });
                        // Local copies are kept: every News row with this cloud id, whatever its
                        // owner, gets a fresh update time, and its articles get an empty cloud
                        // article id.
                        SQLiteDatabase db = DBHelper.getHelper(MyApplication.getMyContext()).getWritableDatabase();
                        if(db.isOpen()) {
                            db.beginTransaction();
                            try {
                                Dao<News, Integer> newsDao = DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao();
                                List<News> newss = null;
                                newss = newsDao.queryForEq("cloud_id", cloudId);
                                if (newss.size() > 0) {
                                    for(int i=0; i < newss.size(); ++i) {
                                        News news = newss.get(i);
                                        news.setUpdateTime(System.currentTimeMillis());
                                        newsDao.createOrUpdate(news);
                                        Dao<NewsArticle,Integer> articleDao = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao();
                                        // Articles are found through the local news id, not
                                        // through the cloud id.
                                        List<NewsArticle> newsArticles = articleDao.queryForEq("news_id", news.get_id());
                                        for(int j=0; j < newsArticles.size(); ++j) {
                                            NewsArticle article = newsArticles.get(j);
                                            // Emptying the cloud article id unlinks the local
                                            // article from the cloud article that was deleted.
                                            article.setCloudArticleId("");
                                            articleDao.createOrUpdate(article);
                                        }
                                    }
                                }
                                // Commits the cleanup only if every update above succeeded.
                                db.setTransactionSuccessful();
                            } catch (Exception ex) {
                            } finally {
                                db.endTransaction();
                            }
                        }
                    } else {
                        // A non-zero errcode leaves both the list and the local database
                        // unchanged.
                        msg = "删除失败";
                    }
                } catch (Exception e) {
                    // Parse or I/O failures become the toast text.
                    msg = e.getMessage();
                }
                final String toastmsg = msg;
                // Both runnables go to the same main-looper queue, so the row is removed before
                // this toast shows.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hideIndicator();
                        Toast.makeText(mContext, toastmsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 添加一组数据
     */
    public boolean addAllData(JSONArray jArray) {
        try {
            for (int i = 0; i < jArray.length(); ++i) {
                JSONObject row = jArray.getJSONObject(i);
                if(row.has("article")) {
                    JSONArray articles = row.getJSONArray("article");
                    if(articles.length() > 0) {
                        mData.add(row);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 清空现有数据
     */
    public boolean clear(){
        mData.clear();
        this.notifyDataSetChanged();
        return true;
    }
}
