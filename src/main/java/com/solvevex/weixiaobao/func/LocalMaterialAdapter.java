/*
 * Shows locally stored multi-article materials in a list and runs the actions on each row: edit,
 * save to the cloud, delete, and sync to the account. getView binds a reused row view to one
 * LocalMaterialItem and wires four tap areas that open activities, start cloud requests through
 * WxbHttpComponent, or open a delete confirmation. Cloud save keeps the server id in News.cloudId,
 * so the first save creates and later saves update. syncMaterial runs createNews or updateNews on
 * a worker thread inside a SQLite transaction; these upload covers, write NewsRelation and
 * NewsArticleRelation rows, then post the articles. Results reach the user as toasts posted to the
 * main looper.
 */
package com.solvevex.weixiaobao.func;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.NewsArticleRelation;
import com.solvevex.weixiaobao.db.NewsRelation;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mData is kept by reference, so add, clear and deleteMaterial also change the list the caller
 * passed in.
 */
public class LocalMaterialAdapter extends BaseAdapter{
    private List<LocalMaterialItem> mData;
    /**
     * Some paths cast this context: the cloud-save login reminder casts it to AppCompatActivity
     * and updateNews casts it to Activity. Those paths need an activity context.
     */
    private Context mContext;
    /**
     * The four id arrays are read in parallel by index 0 to 7, so slot i in each one belongs to
     * the same article position. A row with more than eight articles shows only its first eight.
     */
    private int[] iDividerRID = new int[]{
            R.id.article_divider_1,
            R.id.article_divider_2,
            R.id.article_divider_3,
            R.id.article_divider_4,
            R.id.article_divider_5,
            R.id.article_divider_6,
            R.id.article_divider_7,
            R.id.article_divider_8
    };

    private int[] iLayoutRID = new int[]{
            R.id.article_layout_1,
            R.id.article_layout_2,
            R.id.article_layout_3,
            R.id.article_layout_4,
            R.id.article_layout_5,
            R.id.article_layout_6,
            R.id.article_layout_7,
            R.id.article_layout_8
    };
    private int[] iTitleRID = new int[]{
            R.id.article_title_1,
            R.id.article_title_2,
            R.id.article_title_3,
            R.id.article_title_4,
            R.id.article_title_5,
            R.id.article_title_6,
            R.id.article_title_7,
            R.id.article_title_8
    };

    private int[] iCoverImageRID = new int[]{
            R.id.article_cover_image_1,
            R.id.article_cover_image_2,
            R.id.article_cover_image_3,
            R.id.article_cover_image_4,
            R.id.article_cover_image_5,
            R.id.article_cover_image_6,
            R.id.article_cover_image_7,
            R.id.article_cover_image_8
    };

    public LocalMaterialAdapter(List<LocalMaterialItem> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    /**
     * Counts the rows in the shared list. This includes rows added through add, and it drops rows
     * removed by deleteMaterial.
     */
    public int getCount() {
        return mData.size();
    }

    /**
     * Returns null for every position. The row object is reached through mData or
     * ViewHolder.lmData instead.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * The id is the position itself, so after a delete every later row's id goes down by one.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the view and holder on first use and reuses them when a view is recycled. On every
     * call it rebinds the text, images, visibility and all four click listeners, so each listener
     * holds the row and position that are bound now.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row is read before the try, so a position outside mData throws out of getView
        // instead of being caught below.
        final LocalMaterialItem row = mData.get(position);
        try {
            ViewHolder viewHolder = null;
            // The holder is made only for a freshly inflated view. The loop adds the eight slot
            // views in array order, so list index i matches the id arrays.
            if (convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_func_local_material_item,parent,false);
                viewHolder = new ViewHolder();

                viewHolder.tvButton1 = (TextView) convertView.findViewById(R.id.button_1);
                viewHolder.tvButton2 = (TextView) convertView.findViewById(R.id.button_2);
                viewHolder.tvButton3 = (TextView) convertView.findViewById(R.id.button_3);
                viewHolder.tvButton4 = (TextView) convertView.findViewById(R.id.button_4);

                viewHolder.lvItem1 = (LinearLayout) convertView.findViewById(R.id.ll_material_item1);
                viewHolder.lvItem2 = (LinearLayout) convertView.findViewById(R.id.ll_material_item2);
                viewHolder.lvItem3 = (LinearLayout) convertView.findViewById(R.id.ll_material_item3);
                viewHolder.lvItem4 = (LinearLayout) convertView.findViewById(R.id.ll_material_item4);

                viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);


                for (int i = 0; i < 8; i++) {
                    viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                    viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                    viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                    viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                }
            }else {
                // A recycled view carries the holder that setTag stored on an earlier bind.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Points the holder at the row being bound now, which the edit listener reads through
            // holder.lmData.
            viewHolder.lmData = row;
            convertView.setTag(viewHolder);

            // The stored create time is divided by 1000 before formatting. A value of
            // 1500000000000 reaches the formatter as 1500000000.
            viewHolder.tvCreateTime.setText(ToolUtil.formatDataTime(row.getNews().getCreateTime()/1000L, "yyyy-MM-dd HH:mm:ss"));

            // Fills the slots that have an article and clears and hides the rest. This stops a
            // recycled view from showing titles or images left over from a longer row. A row with
            // 3 articles shows slots 0 to 2 and sets slots 3 to 7 to GONE.
            for (int i = 0; i < 8; i++) {
                if (i < row.getItems().size()){
                    viewHolder.lTvTitle.get(i).setText(row.getItems().get(i).getTitle());
                    ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
                    // The cover is decoded from its local file path each time the row is bound.
                    ivCoverImage.setImageBitmap(ToolUtil.getLoacalBitmap(row.getItems().get(i).getCoverImage()));

                    viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
                    viewHolder.lIvDivider.get(i).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lTvTitle.get(i).setText("");
                    viewHolder.lIvCoverImage.get(i).setImageBitmap(null);

                    viewHolder.lLayout.get(i).setVisibility(View.GONE);
                    viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
                }
            }
            // data and holder are final copies for the listeners below. At bind time both refer to
            // the same row.
            final LocalMaterialItem data = viewHolder.lmData;
            final ViewHolder holder = viewHolder;
            // Edit opens LocalNewsEditActivity and passes the News id as a string under the key
            // "id". FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when mContext is not an
            // activity.
            viewHolder.lvItem1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MobclickAgent.onEvent(mContext, "EditLocalMaterial");
                        Intent it = new Intent(mContext, LocalNewsEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", String.valueOf(holder.lmData.getNews().get_id()));
                        it.putExtras(bundle);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(it);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Save to cloud needs a logged-in user, otherwise the login reminder is shown. A
            // non-empty cloudId means the material was saved before, so it goes to update. A null
            // or empty cloudId goes to create.
            viewHolder.lvItem2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(mContext, "SavetoCloud_Material");
                    if (!WxbHttpComponent.getInstance().isLoggedIn()){
                        WxbHttpComponent.loginRemind((AppCompatActivity) mContext);
                    } else {
                        try {
                            String cloundId = data.getNews().getCloudId();
                            // The indicator is shown before the request. Each callback hides it in
                            // its main-looper post.
                            final LoadingDialog dialog = new LoadingDialog(mContext);
                            dialog.showIndicator();
                            if (cloundId != null && !cloundId.equals("")){
                                WxbHttpComponent.getInstance().updateCloudMaterial(data, new WxbHttpComponent.HttpCallback() {
                                    @Override
                                    public void exec(Response response) throws IOException {
                                        // The callback posts its dialog and toast work to the main
                                        // looper, because those views must be touched on the UI
                                        // thread.
                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        String message;
                                        try {
                                            String respStr = response.body().string();
                                            JSONObject resp = new JSONObject(respStr);
                                            // errcode 0 counts as success. errcode 404 makes a
                                            // synchronous create call inside this callback and
                                            // stores the returned id. Any other errcode shows the
                                            // failure text.
                                            if (resp.has("errcode")) {
                                                int errorCode = resp.getInt("errcode");
                                                if (errorCode == 0){
                                                    message = "上传成功";
                                                }  else if (errorCode == 404){
                                                    //创建
                                                    Response createResp = WxbHttpComponent.getInstance().syncCreateCloudMaterial(data);
                                                    JSONObject createJson = new JSONObject(createResp.body().string());
                                                    int errcode = createJson.getInt("errcode");
                                                    message = (errcode == 0) ? "上传成功" : "上传失败";
                                                    if (errcode == 0) {
                                                        News news = data.getNews();
                                                        // The new cloudId is read from the create
                                                        // response and stored only on errcode 0.
                                                        news.setCloudId(createJson.getString("id"));
                                                        DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao().update(news);
                                                    }
                                                }else {
                                                    message = "上传失败";
                                                }
                                            } else {
                                                // With no errcode, the toast uses "message" only
                                                // when a "resp" key is present. Otherwise the toast
                                                // text is empty.
                                                message = (resp.has("resp")) ? resp.getString("message") : "";
                                            }
                                        }catch (Exception e){
                                            // Any parse, IO or database error becomes the toast
                                            // text.
                                            message = e.getMessage();
                                        }
                                        final String toastMsg = message;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.hideIndicator();
                                                Toast.makeText(mContext, toastMsg,Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                            }else {
                                // On errcode 0 the returned id is saved as cloudId on the News
                                // row. The next tap on this row then takes the update branch.
                                WxbHttpComponent.getInstance().createCloudMaterial(data, new WxbHttpComponent.HttpCallback() {
                                    @Override
                                    public void exec(Response response) throws IOException {
                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        String message;
                                        try {
                                            String respStr = response.body().string();
                                            JSONObject resp = new JSONObject(respStr);
                                            if (resp.has("errcode") && resp.getInt("errcode") == 0) {
                                                message = "上传成功";
                                                News news = data.getNews();
                                                news.setCloudId(resp.getString("id"));
                                                DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao().update(news);
                                            } else {
                                                // On failure, the server's "message" is shown when a
                                                // "resp" key exists, otherwise a generic failure
                                                // text.
                                                if (resp.has("resp")){
                                                    message = resp.getString("message");
                                                } else{
                                                    message = "上传失败";
                                                }
                                            }
                                        }catch (Exception e){
                                            message = e.getMessage();
                                        }

                                        final String toastMsg = message;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.hideIndicator();
                                                Toast.makeText(mContext, toastMsg,Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                            }
                        } catch (Exception e){

                        }
                    }
                }
            });
            // Sync opens SyncAccountActivity and passes the whole row as a Parcelable under
            // "data".
            viewHolder.lvItem4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(mContext, "Synchronize");
                    Intent intent = new Intent(mContext, SyncAccountActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", data);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
            // Delete asks for confirmation first, passing the position captured when this row was
            // bound.
            viewHolder.lvItem3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog(data,position);
                }
            });
        } catch(Exception e){

        }
        return convertView;
    }

    /**
     * Shows a progress indicator, then on a worker thread decides between createNews and
     * updateNews. It looks for a NewsRelation matching the current account's original username and
     * this News id. createNews and updateNews either return true or throw, so each run ends in one
     * of the two posted toasts.
     */
    private void syncMaterial(final LocalMaterialItem data){

        final LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.showIndicator("正在同步...");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The database is only opened inside the worker thread. If it is not open, the
                // whole body is skipped.
                SQLiteDatabase db = DBHelper.getHelper(MyApplication.getMyContext()).getWritableDatabase();
                if (db.isOpen()){
                    try {
                        db.beginTransaction();
                        Account account = WebchatComponent.getCurrentAccountInfo();

                        QueryBuilder<NewsRelation, Integer> queryBuilder = DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().queryBuilder();
                        List<NewsRelation> newsRelations = queryBuilder
                                .where().
                                        eq("origin_id", account.getOriginalUsername()).
                                        and().
                                        eq("news_id", data.getNews().get_id())
                                .query();

                        boolean res;
                        // No relation means this account has never received the material, so it is
                        // created. Otherwise the first matching relation is updated.
                        if (newsRelations.size() == 0){
                            res = createNews(data);
                        } else {
                            NewsRelation newsRelation = newsRelations.get(0);
                            res = updateNews(newsRelation,data);
                        }

                        // The transaction is marked successful only here. If an exception is
                        // thrown, endTransaction in the finally block rolls it back.
                        if (res){
                            db.setTransactionSuccessful();
                            Handler handyHandler = new Handler(Looper.getMainLooper());
                            handyHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null) {
                                        dialog.hideIndicator();
                                    }
                                    Toast.makeText(mContext, "成功同步到公众号素材中心", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }


                    } catch (Exception e) {
                        // Falls back to a generic system-error text when the exception carries no
                        // message.
                        final String message = (e.getMessage() != null)?e.getMessage():"系统错误";
                        Handler handyHandler = new Handler(Looper.getMainLooper());
                        handyHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog!=null){
                                    dialog.hideIndicator();
                                }
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // The finally block ends the transaction on both success and failure. This
                        // commits only when setTransactionSuccessful was reached.
                        db.endTransaction();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 删除素材
     */
    private void deleteDialog(final LocalMaterialItem data, final int position){
        // Reuses the fan-remark dialog layout as a yes/no prompt. The remark input area is hidden
        // and the prompt text replaced.
        View view = View.inflate(mContext, R.layout.dialog_remark_fans, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        LinearLayout llRemark = (LinearLayout) view.findViewById(R.id.ll_remark_fans);
        Button btnRemark = (Button) view.findViewById(R.id.btn_remark_fans);
        Button btnCancle = (Button) view.findViewById(R.id.btn_remark_fans_cancle);
        TextView tv  = (TextView) view.findViewById(R.id.tv_fans_dialog);
        tv.setText("确定要删除该素材？");
        llRemark.setVisibility(View.GONE);
        final AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled by touch or back, so only the two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Confirming deletes the row first and then dismisses the dialog.
        btnRemark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMaterial(data,position);
                dialog.dismiss();
            }
        });
        btnCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes the News row, then each article's cover file (when its path is non-empty) and its
     * NewsArticle row. After that it drops the row from mData and refreshes the list. If any step
     * throws, the remaining steps are skipped and the error is shown as a toast.
     */
    private void deleteMaterial(LocalMaterialItem data, int position){
        try {
            DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao().delete(data.getNews());
            List<NewsArticle> newsArticles = data.getItems();
            for (int i = 0; i < newsArticles.size(); i++) {
                String path = newsArticles.get(i).getCoverImage();
                if (path!=null && !path.equals("")){
                    ToolUtil.deleteFile(new File(path));
                }
                DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().delete(newsArticles.get(i));
            }
            // remove(int) removes by index, using the position captured when the row was bound.
            mData.remove(position);
            LocalMaterialAdapter.this.notifyDataSetChanged();
        }catch (Exception e){
            String message = (e.getMessage()!= null)?e.getMessage():"系统错误";
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Appends each item and calls notifyDataSetChanged after every single one. An empty list
     * changes nothing and still returns true.
     */
    public boolean add(List<LocalMaterialItem> data) {
        for (int i = 0; i < data.size(); i++) {
            LocalMaterialItem item = data.get(i);
            mData.add(item);
            LocalMaterialAdapter.this.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Empties the shared list and refreshes. It always returns true.
     */
    public boolean clear(){
        mData.clear();
        LocalMaterialAdapter.this.notifyDataSetChanged();
        return true;
    }



    /**
     * First saves a NewsRelation with status 0, so that it gets the generated _id the article
     * relations point to. Then for each article it uploads the cover, records the resulting fileId
     * and index, and builds a request map. All maps are posted in one createNewsAppMsg call. On
     * success it stores status 10 and the returned appMsgId, which updateNews later uses.
     */
    private boolean createNews(LocalMaterialItem data) throws Exception {
        List<java.util.HashMap<String,String>> articles = new ArrayList<java.util.HashMap<String, String>>();
        Account account = WebchatComponent.getCurrentAccountInfo();
        NewsRelation newsRelation = new NewsRelation();
        newsRelation.setOriginId(account.getOriginalUsername());
        newsRelation.setNewsId(data.getNews().get_id());
        newsRelation.setStatus(0);
        newsRelation.setCreateTime(System.currentTimeMillis());
        DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().createOrUpdate(newsRelation);

        for(int i=0;i<data.getItems().size();i++){
            NewsArticle newsArticle = data.getItems().get(i);
            // The cover is uploaded before the relation row is written. A failed upload throws out
            // of the loop, and syncMaterial then rolls back the rows written so far.
            int fileId = uploadCoverImage(newsArticle);

            NewsArticleRelation newsArticleRelation = new NewsArticleRelation();
            newsArticleRelation.setNewsRelationId(newsRelation.get_id());
            newsArticleRelation.setNewsArticleId(newsArticle.get_id());
            newsArticleRelation.setFileId(fileId);
            newsArticleRelation.setCoverImage(newsArticle.getCoverImage());
            newsArticleRelation.setIndex(i);
            newsArticleRelation.setCreateTime(System.currentTimeMillis());
            DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().createOrUpdate(newsArticleRelation);

            java.util.HashMap<String,String> map = buildRequestParamsByNewsArticle(newsArticle);
            map.put("fileid", String.valueOf(fileId));
            articles.add(map);
        }

        Response response = MPWeixinUtil.createNewsAppMsg(account.getCookie(), account.getToken(), articles);
        JSONObject jsonObject = new JSONObject(response.body().string());
        // The result code is read from base_resp.ret, and any non-zero value counts as failure.
        final int ret = jsonObject.getJSONObject("base_resp").getInt("ret");
        if (ret != 0){
            Handler handyHandler = new Handler(Looper.getMainLooper());
            handyHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the listed codes get a specific toast. Every failure then throws, and
                    // syncMaterial toasts the exception text as well. For example, ret 64506 shows
                    // the invalid-link toast and then a toast reading 同步失败64506.
                    switch (ret) {
                        case 64506:
                            Toast.makeText(mContext, "同步失败,链接不合法", Toast.LENGTH_SHORT).show();
                            break;
                        case 64507:
                        case 64510:
                        case 64511:
                            Toast.makeText(mContext, "内容不能包多个语音，请调整", Toast.LENGTH_SHORT).show();
                            break;
                        case 64512:
                            Toast.makeText(mContext, "文章中语音内容不合法。", Toast.LENGTH_SHORT).show();
                            break;
                        case 64550:
                            Toast.makeText(mContext, "请勿插入已群发的图文消息链接", Toast.LENGTH_SHORT).show();
                            break;
                        case 10801:
                        case 10802:
                            Toast.makeText(mContext, "不能有违反公众平台协议、相关法律法规和政策的内容，请重新编辑。", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });
            throw new Exception("同步失败"+ret);
        }

        // The relation is marked with status 10 and keyed to the returned appMsgId, which
        // updateNews sends back as the message id.
        newsRelation.setStatus(10);
        newsRelation.setMsgId(jsonObject.getInt("appMsgId"));
        newsRelation.setUpdateTime(System.currentTimeMillis());
        DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().createOrUpdate(newsRelation);

        return true;
    }

    /**
     * First asks the server whether the stored msgId still exists. If it does not, the local
     * relation and its article relations are deleted and the material is created again through
     * createNews. Otherwise it reconciles the article relations with the current articles and
     * sends one update.
     */
    private boolean updateNews(NewsRelation newsRelation, LocalMaterialItem data) throws Exception {
        Account account = WebchatComponent.getCurrentAccountInfo();

        //检查更新
        WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/appmsg?t=media/appmsg_edit&action=edit&lang=zh_CN&type=10&isMul=1&f=json", account);
        // The stored msgId and the account token are added as query parameters to the existence
        // check.
        wechatRequest.setQuery("appmsgid",String.valueOf(newsRelation.getMsgId()));
        wechatRequest.setQuery("token",account.getToken());

        // The existence check goes through WechatRequestComponent, which needs mContext cast to
        // Activity.
        String wxResp = WechatRequestComponent.call((Activity) mContext, wechatRequest);
        JSONObject wxRespJson = new JSONObject(wxResp);
        boolean isExist = true;
        // Only ret -1 counts as missing. Any other value, including other errors, takes the update
        // branch.
        if (wxRespJson.getJSONObject("base_resp").getInt("ret") == -1){
            isExist = false;
        }

        if (!isExist){
            DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().delete(newsRelation);
            // The article relations of the deleted relation are found by its _id and removed one
            // by one before the material is created again.
            List<NewsArticleRelation> newsArticleRelation = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().queryForEq("news_relation_id",newsRelation.get_id());
            for (int j=0;j< newsArticleRelation.size();j++){
                DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().delete(newsArticleRelation.get(j));
            }
            return createNews(data);
        }else{
            List<java.util.HashMap<String,String>> articles = new ArrayList<java.util.HashMap<String, String>>();
            /**
             * 删除被编辑掉的文章
             */
            QueryBuilder<NewsArticleRelation, Integer> queryBuilder = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().queryBuilder();
            List<NewsArticleRelation> newsArticleRelations = queryBuilder.orderBy("index", true)
                    .where()
                    .eq("news_relation_id", newsRelation.get_id())
                    .query();

            // Takes a snapshot of the existing relation ids before the loop, because the loop may
            // add new relations.
            List<Integer> oldNewsArticleRelationIds = new ArrayList<>();
            for (int i=0;i<newsArticleRelations.size();i++){
                oldNewsArticleRelationIds.add(newsArticleRelations.get(i).get_id());
            }

            List<Integer> newNewsArticleRelationIds = new ArrayList<>();
            // Looks up each current article's relation by (news_relation_id, news_article_id). A
            // missing relation means a newly added article, so its cover is uploaded and the
            // relation created.
            for(int i=0;i<data.getItems().size();i++){
                NewsArticle newsArticle = data.getItems().get(i);
                QueryBuilder<NewsArticleRelation, Integer> qBuilder = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().queryBuilder();
                List<NewsArticleRelation> relations = qBuilder.orderBy("index", true)
                        .where()
                        .eq("news_relation_id", newsRelation.get_id())
                        .and()
                        .eq("news_article_id", newsArticle.get_id())
                        .query();

                NewsArticleRelation newsArticleRelation;
                if (relations.size() == 0){
                    int fileId = uploadCoverImage(newsArticle);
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
                    // A cover is uploaded again only when its local path string changed. An
                    // unchanged path reuses the stored fileId.
                    if (!newsArticleRelation.getCoverImage().equals(newsArticle.getCoverImage())){
                        int fileId = uploadCoverImage(newsArticle);
                        newsArticleRelation.setFileId(fileId);
                        newsArticleRelation.setCoverImage(newsArticle.getCoverImage());
                    }
                    // The index is rewritten to the article's current position so a reordering is
                    // saved. An article moved from slot 2 to slot 0 gets index 0.
                    newsArticleRelation.setIndex(i);
                    DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().createOrUpdate(newsArticleRelation);
                }

                java.util.HashMap<String,String> map = buildRequestParamsByNewsArticle(newsArticle);
                map.put("fileid", String.valueOf(newsArticleRelation.getFileId()));
                articles.add(map);
                newNewsArticleRelationIds.add(newsArticleRelation.get_id());
            }

            // Deletes the relations whose articles were removed from the material. With old ids
            // [5,6,7] and new ids [5,7,9], only relation 6 is deleted.
            for (int i=0;i<oldNewsArticleRelationIds.size();i++){
                if (!newNewsArticleRelationIds.contains(oldNewsArticleRelationIds.get(i))){
                    // Reloads the relation by _id before deleting it. An id that is no longer
                    // found is skipped.
                    List<NewsArticleRelation> relations = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().queryForEq("_id", oldNewsArticleRelationIds.get(i));
                    if (relations.size()>0){
                        DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleRelationDao().delete(relations.get(0));
                    }
                }
            }
            // Sends the stored msgId and the complete rebuilt article list in one request.
            Response response = MPWeixinUtil.updateNewsAppMsg(account.getCookie(), account.getToken(),newsRelation.getMsgId() ,articles);

            JSONObject jsonObject = new JSONObject(response.body().string());
            // Any non-zero ret throws a generic failure, without the per-code toasts that
            // createNews shows.
            if (jsonObject.getJSONObject("base_resp").getInt("ret") != 0){
                throw new Exception("同步失败");
            }

            newsRelation.setStatus(10);
            newsRelation.setUpdateTime(System.currentTimeMillis());
            DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao().createOrUpdate(newsRelation);

        }

        return true;
    }

    /**
     * Builds the per-article request fields. show_cover_pic is converted to a string. The caller
     * adds "fileid" afterwards.
     */
    private java.util.HashMap<String,String> buildRequestParamsByNewsArticle(NewsArticle newsArticle){
        java.util.HashMap<String,String> map = new java.util.HashMap<>();
        map.put("title",newsArticle.getTitle());
        map.put("content",newsArticle.getContent());
        map.put("digest",newsArticle.getDigest());
        map.put("author",newsArticle.getAuthor());
        map.put("show_cover_pic",String.valueOf(newsArticle.getShowCoverpic()));
        map.put("sourceurl",newsArticle.getSourceUrl());
        return map;
    }

    /**
     * Uploads the article's local cover file with the current account's cookie, token and original
     * username. A non-zero base_resp.ret throws. On success it returns the "content" field as the
     * file id that createNews and updateNews store in NewsArticleRelation.
     */
    public int uploadCoverImage(NewsArticle newsArticle) throws JSONException, IOException {
        Account account = WebchatComponent.getCurrentAccountInfo();
        Response response = MPWeixinUtil.uploadMaterial(account.getCookie(), account.getToken(), account.getOriginalUsername(), newsArticle.getCoverImage());
        JSONObject jsonObject = new JSONObject(response.body().string());
        int ret = jsonObject.getJSONObject("base_resp").getInt("ret");
        if (ret != 0){
            throw new JSONException("上传图片失败");
        }
        return jsonObject.getInt("content");
    }

    /**
     * Stored as the row view's tag. lmData is the row bound now. The four lists hold the eight
     * article slots in the same order as the adapter's id arrays.
     */
    public class ViewHolder implements Cloneable{
        public TextView tvButton1;
        public TextView tvButton2;
        public TextView tvButton3;
        public TextView tvButton4;
        public TextView tvCreateTime;
        public LocalMaterialItem lmData;
        public LinearLayout lvItem1;
        public LinearLayout lvItem2;
        public LinearLayout lvItem3;
        public LinearLayout lvItem4;
        public List<RelativeLayout> lLayout = new ArrayList<>();
        public List<TextView> lTvTitle = new ArrayList<>();
        public List<ImageView> lIvCoverImage = new ArrayList<>();
        public List<ImageView> lIvDivider = new ArrayList<>();
    }

    /**
     * A no-argument hook whose exec may throw IOException.
     */
    public interface Callback{
        void exec() throws IOException;
    }
}
