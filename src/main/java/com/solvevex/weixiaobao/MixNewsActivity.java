/*
 * Lists the articles queued in the TempArticle table and merges them into one stored News record.
 * A background thread fetches each article's details by URL, saves one cover image per article to
 * the app file directory, writes one NewsArticle per queued row under the new News id, and deletes
 * the queued rows. onStart reloads the list from the table each time the screen becomes visible,
 * and the clear menu item deletes all queued rows after confirmation. The hasMixed flag records
 * that something changed, so that Up returns RESULT_OK to the caller.
 */
package com.solvevex.weixiaobao;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.adapter.NewsArticleAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.db.TempArticle;
import com.solvevex.weixiaobao.func.LocalMaterialActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MixNewsActivity extends AppCompatActivity {
    private NewsArticleAdapter newsArticleAdapter;
    private TextView btnClear;
    private TextView tvNodata;
    private LinearLayout llDataBox;
    private NoScrollListview lvNewsArticle;
    /**
     * Holds the snapshot from the last onStart. The clear-menu check and clearMisNews both work on
     * it, so rows queued since then are not seen until the next onStart.
     */
    private List<TempArticle> tempArticles;
    /**
     * Set after a successful mix, after a confirmed clear, or on an OK result for request 100. It
     * is read only when Up is pressed.
     */
    private boolean hasMixed=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_mix_news);
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar!=null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);//显示返回键
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mActionBar.setElevation(0);
        }
        tvNodata=(TextView)findViewById(R.id.tv_no_data);
        llDataBox=(LinearLayout)findViewById(R.id.ll_data_box);
        lvNewsArticle=(NoScrollListview)findViewById(R.id.lv_news_article);
        newsArticleAdapter=new NewsArticleAdapter(this,new ArrayList<HashMap<String, String>>(),lvNewsArticle);
        lvNewsArticle.setAdapter(newsArticleAdapter);
        lvNewsArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(getApplicationContext(), WebActivity.class);
                // The url and title come from the row view's ViewHolder tag, not the data list, so
                // every row view the adapter returns must carry that tag.
                NewsArticleAdapter.ViewHolder viewHolder = (NewsArticleAdapter.ViewHolder) view.getTag();
                Bundle bundle=new Bundle();
                bundle.putString("url",viewHolder.url);
                bundle.putString("title","详情");
                bundle.putString("headline",viewHolder.title);
                it.putExtras(bundle);
                startActivity(it);
            }
        });
        btnClear=(TextView)findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MixNewsActivity.this,"Composition");
                File SDCardRoot = Environment.getExternalStorageDirectory();
                // When the external storage root is not writable, the click stops here: nothing is
                // fetched or written, and ToolUtil.getReadFilePermission is left to handle the
                // access.
                if(!SDCardRoot.canWrite()){
                    ToolUtil.getReadFilePermission(MixNewsActivity.this);
                    return;
                }
                final LoadingDialog dialog = new LoadingDialog(MixNewsActivity.this);
                dialog.showIndicator("正在合成...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDatabase db= DBHelper.getHelper(getApplicationContext()).getWritableDatabase();
                        if(db.isOpen()){
                            try{
                                // The transaction on this handle is marked successful only after
                                // every article is stored. endTransaction in finally runs on every
                                // path, including exceptions.
                                db.beginTransaction();
                                List<TempArticle> data= DBHelper.getHelper(getApplicationContext()).getTempArticleDao().queryForAll();
                                if(data.size()==0){
                                    // An empty queue reaches the user as this exception's message,
                                    // shown by the catch block.
                                    throw new Exception("合成器文章为空，请先添加");
                                }

                                List<HashMap<String,String>> responseData=new ArrayList<>();
                                // This first pass fetches every article before any row is written.
                                // A network or JSON failure on, say, the third of five articles
                                // therefore aborts before a News record is created.
                                for(int i=0;i<data.size();i++){
                                    TempArticle row=data.get(i);
                                    Response response= MPWeixinUtil.getArticleInfo(row.getUrl());
                                    JSONObject jsonObject=new JSONObject(response.body().string());
                                    HashMap<String,String> item=new HashMap<>();
                                    item.put("title",jsonObject.getString("title"));
                                    item.put("author",jsonObject.getString("author"));
                                    item.put("digest",jsonObject.getString("desc"));
                                    // show_cover_pic is kept as a string in the map and parsed
                                    // back to an int when the NewsArticle is built.
                                    item.put("show_cover_pic",String.valueOf(jsonObject.getInt("show_cover_pic")));
                                    item.put("cdn_url",jsonObject.getString("cdn_url"));
                                    // Every "data-src" in the fetched HTML becomes "src", so image
                                    // tags carry a plain src attribute.
                                    item.put("content",jsonObject.getString("content").replace("data-src","src"));
                                    item.put("source_url",jsonObject.getString("source_url"));
                                    item.put("article_url",row.getUrl());
                                    responseData.add(item);
                                }
                                News news=new News();
                                Account curAccount= WebchatComponent.getCurrentAccountInfo();
                                if(curAccount!=null){
                                    news.setOriginalUsername(curAccount.getOriginalUsername());
                                }
                                // user_id comes from the Setting row whose key is "user_id". A
                                // null value stores 0, while a missing row leaves the user id
                                // unset. A non-numeric value throws NumberFormatException and
                                // aborts the mix.
                                List<Setting> settings=DBHelper.getHelper(getApplicationContext()).getSettingDao().queryForEq("key","user_id");
                                if(settings.size()>0){
                                    if(settings.get(0).getValue()!=null){
                                        news.setUserId(Integer.valueOf(settings.get(0).getValue()));
                                    }else {
                                        news.setUserId(0);
                                    }
                                }
                                news.setCreateTime(System.currentTimeMillis());
                                // This runs before the article loop, which reads news.get_id() to
                                // link each NewsArticle to this record.
                                DBHelper.getHelper(getApplicationContext()).getNewsDao().createOrUpdate(news);
                                for(int i=0;i<responseData.size();i++){
                                    HashMap<String,String> row=responseData.get(i);
                                    // Each cover is saved as <current millis>.jpg in
                                    // MyApplication.appFileDir, and its absolute path becomes the
                                    // article's cover image.
                                    File file=new File(MyApplication.appFileDir,System.currentTimeMillis()+".jpg");
                                    String imgUrl=row.get("cdn_url");
                                    Boolean res;
                                    // URLs lacking "?wx_fmt=jpeg" get it appended, so ".../abc" is
                                    // downloaded as ".../abc?wx_fmt=jpeg". The stored cdn_url
                                    // keeps the unmodified value.
                                    if(!imgUrl.contains("?wx_fmt=jpeg")){
                                        String builderImgUrl = imgUrl + "?wx_fmt=jpeg";
                                        res=MPWeixinUtil.saveRemoteFile(builderImgUrl, file,"","");
                                    }else {
                                        res= MPWeixinUtil.saveRemoteFile(imgUrl, file,"","");
                                    }
                                    // A failed download aborts through the catch block, so
                                    // setTransactionSuccessful is never called.
                                    if(!res){
                                        dialog.hideIndicator();
                                        throw new Exception("保存文件失败");
                                    }
                                    NewsArticle newsArticle=new NewsArticle();
                                    newsArticle.setNewsId(news.get_id());
                                    newsArticle.setTitle(row.get("title"));
                                    newsArticle.setAuthor(row.get("author"));
                                    newsArticle.setCoverImage(file.getAbsolutePath());
                                    newsArticle.setShowCoverpic(Integer.parseInt(row.get("show_cover_pic")));
                                    newsArticle.setDigest(row.get("digest"));
                                    newsArticle.setCdnUrl(row.get("cdn_url"));
                                    newsArticle.setContent(row.get("content"));
                                    newsArticle.setSourceUrl(row.get("source_url"));
                                    newsArticle.setArticleUrl(row.get("article_url"));
                                    // Index i keeps the queryForAll order of the queue as the
                                    // article order within the News.
                                    newsArticle.setIndex(i);
                                    newsArticle.setCreateTime(System.currentTimeMillis());
                                    DBHelper.getHelper(getApplicationContext()).getNewsArticleDao().createOrUpdate(newsArticle);
                                    // data.get(i) pairs with responseData.get(i) because the first
                                    // loop added exactly one map per queued row, in order.
                                    DBHelper.getHelper(getApplicationContext()).getTempArticleDao().delete(data.get(i));
                                }
                                db.setTransactionSuccessful();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reached only after a full mix. It opens
                                        // LocalMaterialActivity with request code 100, whose OK
                                        // result also sets hasMixed.
                                        hasMixed=true;
                                        dialog.hideIndicator();
                                        Intent it = new Intent(getApplicationContext(),LocalMaterialActivity.class);
                                        startActivityForResult(it,100);
                                    }
                                });
                            }catch (final Exception e){
                                // Exceptions without a message, such as a NullPointerException,
                                // fall back to "系统错误".
                                final String msg=e.getMessage()!=null?e.getMessage():"系统错误";
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(dialog!=null) {
                                            dialog.hideIndicator();
                                        }
                                        Toast.makeText(MixNewsActivity.this,msg,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }finally {
                                db.endTransaction();
                            }
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is rebuilt each time the activity becomes visible, so returning from
        // LocalMaterialActivity after a mix shows the emptied queue.
        List<HashMap<String,String>> data=new ArrayList<>();
        try {
            tempArticles= DBHelper.getHelper(getApplicationContext()).getTempArticleDao().queryForAll();
            for(int i=0;i<tempArticles.size();i++){
                TempArticle row=tempArticles.get(i);
                HashMap<String,String> item=new HashMap<>();
                item.put("title", row.getTitle());
                item.put("cover_url", row.getCoverUrl());
                item.put("url", row.getUrl());
                data.add(item);
            }
        } catch (SQLException e) {

        }
        // A query failure is swallowed above and leaves data empty, so the screen falls back to
        // the no-data view.
        if(data.size()>0){
            tvNodata.setVisibility(View.GONE);
            llDataBox.setVisibility(View.VISIBLE);
            newsArticleAdapter.setData(data);
        }else {
            llDataBox.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 10, 0, "清空合成器").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean windco;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Only Up reports a result here: RESULT_OK when hasMixed is set, otherwise the
            // Activity default of RESULT_CANCELED.
            if(hasMixed) {
                setResult(RESULT_OK);
            }
            finish();
            windco=true;
        } else {
            if(id==10){
                MobclickAgent.onEvent(MixNewsActivity.this,"EmptyComposition");
                // The decision uses the snapshot taken in the last onStart.
                if(tempArticles.size()>0) {
                    deleteDialog();
                }else {
                    Toast.makeText(getApplicationContext(),"未添加文章",Toast.LENGTH_SHORT).show();
                }
            }
            // The clear item still falls through to the base class, which supplies the return
            // value.
            windco=super.onOptionsItemSelected(item);
        }
        return windco;
    }
    /**
     * Deletes the rows of the last onStart snapshot one at a time. If a delete throws, the earlier
     * rows are already gone, and the list view is left as it was while the error is toasted.
     */
    private void clearMisNews(){
        try {
            for (int i=0;i<tempArticles.size();i++) {
                DBHelper.getHelper(getApplicationContext()).getTempArticleDao().delete(tempArticles.get(i));
            }
            newsArticleAdapter.setData(new ArrayList<HashMap<String, String>>());
            llDataBox.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(),"清空成功",Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            Toast.makeText(getApplicationContext(),e.getMessage()!=null?e.getMessage():"系统错误",Toast.LENGTH_SHORT).show();
        }
    }
    private void deleteDialog(){
        // Reuses the remark dialog layout as a plain confirmation: its input container is hidden,
        // leaving only the tip text and the two buttons.
        View view = View.inflate(this, R.layout.dialog_remark_fans, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        LinearLayout llet=(LinearLayout)view.findViewById(R.id.ll_remark_fans);
        Button btnRemark=(Button)view.findViewById(R.id.btn_remark_fans);
        Button btnCancle=(Button)view.findViewById(R.id.btn_remark_fans_cancle);
        TextView tvTip=(TextView)view.findViewById(R.id.tv_fans_dialog);
        tvTip.setText("确定要清空合成器吗？");
        llet.setVisibility(View.GONE);
        final AlertDialog dialog=builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog ignores Back and outside touches, so it closes only through one of its two
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
        btnRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMisNews();
                // hasMixed is set even when clearMisNews caught an SQLException, so Up reports
                // RESULT_OK after any confirmed clear.
                hasMixed=true;
                dialog.dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request 100, the LocalMaterialActivity started after a mix, also marks
        // the result that Up returns.
        if(requestCode==100&&resultCode==RESULT_OK){
            hasMixed=true;
        }
    }
}
