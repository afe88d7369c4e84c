/*
 * Backs a list of locally stored multi-article materials. Each row shows up to eight article slots
 * with titles and cover images, a creation time, a synced or unsynced icon and four action areas.
 * The cloud-save and sync areas first require a login, then run judegArticleComplete, which strips
 * voice blocks and checks titles, covers and content before running a DealCallback.
 * uploadCloudMaterial updates an existing cloud copy or falls back to saveNewMaterial, and both
 * write the returned cloud id back to the News row through DBHelper. Deletion removes the News and
 * its articles from the database and then from mData, the same list object the caller passed in.
 */
package com.solvevex.weixiaobao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.solvevex.weixiaobao.activity.LocalArticleDetailsActivity;
import com.solvevex.weixiaobao.activity.SyncAuthorAccountActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.NewsRelation;
import com.solvevex.weixiaobao.func.LocalMaterialItem;
import com.solvevex.weixiaobao.func.LocalNewsEditActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.ShowTipsDialog;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The context must be an Activity, because the login-reminder paths cast it to AppCompatActivity
 * or Activity.
 */
public class LocalMaterialAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference; add, clear and deleteMaterial change it in place and
     * then call notifyDataSetChanged.
     */
    private List<LocalMaterialItem> mData;
    /**
     * Used for inflating rows, starting activities, showing dialogs and showing toasts.
     */
    private Context mContext;

    public LocalMaterialAdapter(List<LocalMaterialItem> data, Context context) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads rows straight from mData, so nothing here depends on this return value.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids of later rows shift down by one after a deletion.
        return position;
    }

    /**
     * Resource ids of the eight article slots. Index i in this array and in the three arrays below
     * belongs to the same slot. getView walks exactly eight indexes, so each array needs at least
     * eight entries.
     */
    private int[] iLayoutRID = new int[] {R.id.article_layout_1,
            R.id.article_layout_2, R.id.article_layout_3,
            R.id.article_layout_4, R.id.article_layout_5,
            R.id.article_layout_6, R.id.article_layout_7,
            R.id.article_layout_8};

    private int[] iTitleRID = new int[] {R.id.article_title_1,
            R.id.article_title_2, R.id.article_title_3,
            R.id.article_title_4, R.id.article_title_5,
            R.id.article_title_6, R.id.article_title_7,
            R.id.article_title_8};

    private int[] iCoverImageRID = new int[] {R.id.article_cover_image_1,
            R.id.article_cover_image_2, R.id.article_cover_image_3,
            R.id.article_cover_image_4, R.id.article_cover_image_5,
            R.id.article_cover_image_6, R.id.article_cover_image_7,
            R.id.article_cover_image_8};

    private int[] iDividerRID = new int[] {R.id.article_divider_1,
            R.id.article_divider_2, R.id.article_divider_3,
            R.id.article_divider_4, R.id.article_divider_5,
            R.id.article_divider_6, R.id.article_divider_7,
            R.id.article_divider_8};


    /**
     * Binds one material row. It fills or hides each article slot, looks up the sync state for the
     * current account and attaches the four action listeners. Any exception thrown while binding
     * is caught, and the view is returned as far as it was bound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LocalMaterialItem row = mData.get(position);
        try {
            ViewHolder holder;
            // A fresh row is inflated with attachToRoot false, because the ListView attaches it
            // itself. Its views are looked up once and cached in a new ViewHolder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.activity_func_local_material_item,
                                parent,
                                false);
                holder = new ViewHolder();
                holder.tvButton1 = (TextView) convertView.findViewById(R.id.button_1);
                holder.tvButton2 = (TextView) convertView.findViewById(R.id.button_2);
                holder.tvButton3 = (TextView) convertView.findViewById(R.id.button_3);
                holder.tvButton4 = (TextView) convertView.findViewById(R.id.button_4);
                holder.lvItem1 = (LinearLayout) convertView.findViewById(R.id.ll_material_item1);
                holder.lvItem2 = (LinearLayout) convertView.findViewById(R.id.ll_material_item2);
                holder.lvItem3 = (LinearLayout) convertView.findViewById(R.id.ll_material_item3);
                holder.lvItem4 = (LinearLayout) convertView.findViewById(R.id.ll_material_item4);
                holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.ivSend = (ImageView) convertView.findViewById(R.id.iv_manage_send);
                // Fills the holder's four slot lists in slot order, so index i in each list refers
                // to the views of slot i.
                for (int i = 0; i < 8; ++i) {
                    holder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                    holder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                    holder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                    holder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                }
            } else {
                // A recycled row reuses the holder that was stored as its tag on an earlier bind.
                holder = (ViewHolder) convertView.getTag();
            }
            // lmData is reassigned on every bind, so the edit listener, which reads
            // finalHolder1.lmData, sees the row now shown rather than the one the view was first
            // inflated for.
            holder.lmData = row;
            convertView.setTag(holder);
            // The create time is stored in milliseconds and converted to seconds for formatting;
            // for example, 86400000 becomes 86400.
            holder.tvCreateTime.setText(
                    ToolUtil.formatDataTime(row.getNews().getCreateTime() / 1000L
                            , "yyyy-MM-dd HH:mm:ss"));
            for (int i = 0; i < 8; ++i) {
                holder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                holder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                holder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                holder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                // Slots whose index is below the article count are filled and shown. With 3
                // articles, slots 0 to 2 are shown and slots 3 to 7 are blanked and hidden, so a
                // recycled row keeps no stale titles or covers.
                if (i < row.getItems().size()) {
                    holder.lTvTitle.get(i).setText(row.getItems().get(i).getTitle());
                    final ImageView mIvCoverImage = holder.lIvCoverImage.get(i);
                    final NewsArticle article = row.getItems().get(i);
                    // The cover URL, or an empty string when there is none, is stored as the
                    // view's tag and read back as the image source. The default drawable is passed
                    // for both of the component's image arguments.
                    mIvCoverImage.setTag(article.getCdnUrl() != null
                            ? article.getCdnUrl() : "");
                    WebchatComponent.displayImage(mContext,
                            mIvCoverImage,
                            (String) mIvCoverImage.getTag(),
                            R.mipmap.article_default,
                            R.mipmap.article_default);
                    // Tapping a filled slot opens that article's details. The article object is
                    // sent as an extra, so NewsArticle has to be Serializable or Parcelable.
                    holder.lLayout.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, LocalArticleDetailsActivity.class);
                            intent.putExtra("article", article);
                            mContext.startActivity(intent);
                        }
                    });
                    holder.lLayout.get(i).setVisibility(View.VISIBLE);
                    holder.lIvDivider.get(i).setVisibility(View.VISIBLE);
                } else {
                    holder.lTvTitle.get(i).setText("");
                    // Clearing the bitmap drops a cover left behind by an earlier row.
                    holder.lIvCoverImage.get(i).setImageBitmap(null);
                    holder.lLayout.get(i).setVisibility(View.GONE);
                    holder.lIvDivider.get(i).setVisibility(View.GONE);
                }
            }
            // Captured for the cloud-save, sync and delete listeners below, which read the row
            // bound during this call.
            LocalMaterialItem data = holder.lmData;
            // The sync icon is looked up when a current account exists; with no account it is
            // shown as not synced.
            Account account = WebchatComponent.getCurrentAccountInfo();
            if (account != null) {
                // Queries NewsRelation rows that link this account's origin id to this News id.
                // Any match at all counts as synced.
                QueryBuilder<NewsRelation, Integer> qb = DBHelper.getHelper(MyApplication.getMyContext())
                        .getNewsRelationDao().queryBuilder();
                List<NewsRelation> nrs = qb.where()
                        .eq("origin_id",
                                account.getOriginalUsername())
                        .and()
                        .eq("news_id",
                                data.getNews().get_id())
                        .query();
                if (nrs.size() > 0) {
                    holder.ivSend.setImageResource(R.mipmap.icon_has_tongbu);
                } else {
                    holder.ivSend.setImageResource(R.mipmap.icon_weitongbu);
                }
            } else {
                holder.ivSend.setImageResource(R.mipmap.icon_weitongbu);
            }
            // A final copy of the holder so the anonymous listener can read lmData when the tap
            // happens.
            ViewHolder finalHolder1 = holder;
            finalHolder1.lvItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MobclickAgent.onEvent(mContext, "EditLocalMaterial");
                        Intent it = new Intent(mContext, LocalNewsEditActivity.class);
                        Bundle bundle = new Bundle();
                        // The News id is passed as a string in the bundle under the key "id".
                        bundle.putString("id", "" + finalHolder1.lmData.getNews().get_id());
                        it.putExtras(bundle);
                        // NEW_TASK lets the start succeed even if the context is not an Activity.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.lvItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(mContext, "SavetoCloud_Material");
                    // Without a login, only the reminder is shown and no upload is attempted.
                    if(!WxbHttpComponent.getInstance().isLoggedIn()) {
                        WxbHttpComponent.loginRemind((AppCompatActivity)mContext);
                    }else {
                        // The upload runs only after the articles pass the completeness check, or
                        // after the user dismisses the voice-removal notice.
                        judegArticleComplete(data, new DealCallback() {
                            @Override
                            public void exec() {
                                uploadCloudMaterial(data);
                            }
                        });
                    }
                }
            });

            //关联公众号button点击事件
            holder.lvItem4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As with cloud save, login and then the completeness check come before the
                    // sync screen opens with the News as a Parcelable.
                    MobclickAgent.onEvent(mContext, "Synchronize");
                    if(!WxbHttpComponent.getInstance().isLoggedIn()) {
                        WxbHttpComponent.loginRemind((Activity)mContext);
                    }else {
                        judegArticleComplete(data, new DealCallback() {
                            @Override
                            public void exec() {
                                Intent intent = new Intent(mContext, SyncAuthorAccountActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("news", data.getNews());
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }
            });

            //删除button点击事件
            holder.lvItem3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is deleted only after the user confirms. The position is the one
                    // captured when this row was bound.
                    deleteDialog(data, position);
                }
            });

        } catch (Exception e) {
            ;
        }
        return convertView;
    }

    /**
     * A continuation that judegArticleComplete runs once the articles pass its checks, possibly
     * only after the user dismisses a notice.
     */
    public static interface DealCallback {
        public void exec();
    }



    /**
     * Shows a loading indicator, then creates a new cloud material when the News has no cloud id.
     * Otherwise it asks the server to update the existing cloud material and handles the result in
     * the callback.
     */
    private void uploadCloudMaterial (LocalMaterialItem data) {
        try {
            String cloundId = data.getNews().getCloudId();
            final LoadingDialog dialog = new LoadingDialog(mContext);
            dialog.showIndicator();
            // A null or empty cloud id means the material was never uploaded, so the create path
            // is taken.
            if (cloundId == null || cloundId.equals("")) {
                saveNewMaterial(data, dialog);
            } else {
                WxbHttpComponent.getInstance().updateCloudMaterial(data, new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        // Posting through a main-looper Handler keeps the dialog and toast work on
                        // the UI thread, whichever thread runs this callback.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        String message = "";
                        try {
                            String respStr = response.body().string();
                            JSONObject resp = new JSONObject(respStr);
                            // errcode 0 means the update succeeded, and 404 triggers a create
                            // instead. Code 1 asks the user before creating, and any other code
                            // yields a failure text that includes the server's msg field.
                            if(resp.has("errcode")) {
                                int errorCode = resp.getInt("errcode");
                                if(errorCode == 0) {
                                    message = "上传成功";
                                } else if(errorCode == 404) {
                                    MobclickAgent.onEvent(MyApplication.getMyContext() , "BDSC_cunYDCG") ;
                                    // The create call is made synchronously inside this callback.
                                    // On errcode 0 its id field becomes the News cloud id and is
                                    // saved, so the next upload takes the update path.
                                    Response createResp = WxbHttpComponent.getInstance().syncCreateCloudMaterial(data);
                                    JSONObject jo = new JSONObject(createResp.body().string());
                                    if(jo.getInt("errcode") == 0) {
                                        message = "上传成功";
                                        // the new cloud id comes from the create response
                                        News news = data.getNews();
                                        news.setCloudId(jo.getString("id"));
                                        DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao().update(news);
                                    }else{
                                        message = "上传失败";
                                    }
                                }else {
                                    MobclickAgent.onEvent(MyApplication.getMyContext() , "BDSC_cunYDSB") ;
                                    // For code 1, the user is asked whether to upload the material
                                    // as new. Confirming runs saveNewMaterial with the same
                                    // loading dialog. The toast posted below still runs, with an
                                    // empty message.
                                    if (errorCode == 1) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ConfirmAlertDialog.showNotice(mContext
                                                        , "提示",
                                                        "更新失败，当前微小宝ID下不存在此素材，是否继续上传素材？", "确定", "取消",
                                                        new ConfirmAlertDialog.SureCallback() {
                                                            @Override
                                                            public void exec() throws Exception {
                                                                saveNewMaterial(data, dialog);
                                                            }

                                                        },
                                                        new ConfirmAlertDialog.CancleCallback() {
                                                            @Override
                                                            public void exec() throws Exception {
                                                            }
                                                        });
                                            }
                                        });
                                    } else {
                                        message = "上传失败" + (resp.has("msg") ? resp.getString("msg") : "");
                                    }
                                }
                            } else if(resp.has("resp")) {
                                message = resp.getString("message");
                            }
                        }catch(Exception e) {
                            // The exception's message becomes the toast text.
                            message = e.getMessage();
                        }
                        // Copied into a final local so the posted Runnable can read it.
                        final String toastMsg = message;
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
        } catch (Exception e) {

        }
    }

    /**
     * Creates the material on the server. On success it saves the returned id as the News cloud
     * id. In every outcome it hides the indicator and shows a toast on the main thread.
     */
    private void saveNewMaterial(final LocalMaterialItem data, final LoadingDialog dialog) {
        WxbHttpComponent.getInstance().createCloudMaterial(data,
                new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        String message;
                        try {
                            String respStr = response.body().string();
                            JSONObject resp = new JSONObject(respStr);
                            // Success needs errcode to be present and equal to 0. A body without
                            // errcode is treated as a failure.
                            if (resp.has("errcode") && resp.getInt("errcode") == 0) {
                                MobclickAgent.onEvent(MyApplication.getMyContext() , "BDSC_cunYDCG") ;
                                message = "上传成功";
                                News news = data.getNews();
                                // Storing the id makes later uploads of this News go through the
                                // update path in uploadCloudMaterial.
                                news.setCloudId(resp.getString("id"));
                                DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao().update(news);
                            } else {
                                MobclickAgent.onEvent(MyApplication.getMyContext() , "BDSC_cunYDSB") ;
                                message = "上传失败" + (resp.has("msg") ? resp.getString("msg") : "");
                            }
                        } catch (Exception e) {
                            message = e.getMessage();
                        }

                        final String toastMsg = message;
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

    /**
     * Checks every article in order and collects 1-based positions of articles with voice blocks
     * and with empty content. Voice blocks are removed in memory and in the database along the
     * way, even when a later check blocks the callback.
     */
    private void judegArticleComplete(LocalMaterialItem data, final DealCallback callback) {
        boolean hasVoice = false;
        boolean hasContent = true;
        boolean hasTitle = true;
        StringBuilder location = new StringBuilder();
        StringBuilder contents = new StringBuilder();
        List<NewsArticle> articles = data.getItems();
        for (int i = 0; i < articles.size(); i++) {
            NewsArticle newsArticle = articles.get(i);
            String content = newsArticle.getContent() != null ? newsArticle.getContent() : "";
            // A voice tag marks the article. Its 1-based position is appended with a trailing
            // comma, for example "1,3,".
            if (content.contains("<mpvoice")) {
                hasVoice = true;
                int index = i + 1;
                location.append(index + ",");
                // Removes the text from the first "<mpvoice" through the first "</mpvoice>",
                // including the closing tag. For example, "a<mpvoice x></mpvoice>b" becomes "ab".
                // Every identical copy of that span is removed too, because String.replace
                // replaces all matches.
                if (content.contains("voice_encode_fileid") && content.contains("<mpvoice") && content.contains("</mpvoice>")) {
                    String voiceId = content.substring(content.indexOf("<mpvoice"),
                            content.indexOf("</mpvoice>")) + "</mpvoice>";
                    content = content.replace(voiceId, "");
                }
                // The stripped content is also set on the in-memory article, so later uploads from
                // this item send it without the voice block.
                newsArticle.setContent(content);

                try {
                    // Looks up the stored article with the same news_id and index and writes the
                    // stripped content back to it. A database error is only printed and does not
                    // stop the checks.
                    NewsArticle lastNewsArticle = DBHelper.getHelper(mContext).getNewsArticleDao()
                            .queryBuilder().where()
                            .eq("news_id", newsArticle.getNewsId()).and()
                            .eq("index", newsArticle.getIndex()).queryForFirst();
                    if (lastNewsArticle != null) {
                        lastNewsArticle.setContent(content);
                        DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao()
                                .createOrUpdate(lastNewsArticle);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Runs after stripping, so an article whose only content was a voice block counts as
            // empty.
            if ("".equals(content)) {
                hasContent = false;
                int index = i + 1;
                contents.append(index + ",");
            }
            String title = newsArticle.getTitle() != null ? newsArticle.getTitle() : "";
            String cdnUrl = newsArticle.getCdnUrl() != null ? newsArticle.getCdnUrl() : "";
            // A missing title or a missing cover URL in any article blocks the callback.
            if ("".equals(title) || "".equals(cdnUrl)) {
                hasTitle = false;
            }
        }
        // Only one outcome is chosen, in this order of priority: a missing title or cover first,
        // then empty content, then the voice notice. With no problems found, the callback runs
        // directly.
        if (!hasTitle) {
            String tip = "请先完善标题封面信息";
            showTips(tip);
        } else if (!hasContent) {
            // The trailing comma is cut off, so "2,4," becomes "2,4". The collected positions are
            // non-empty here, because hasContent is false only after at least one position was
            // appended.
            String tip = "第" + contents.substring(0, contents.length() - 1) + "篇内容为空，请先完善";
            showTips(tip);
        } else if (hasVoice) {
            String title = "提示";
            String desc = "由于语音素材不支持操作，第" + location.substring(0, location.length() - 1) + "篇素材中包含的语音已被过滤删除，若需该语音可至微信素材中新建编辑";
            // The callback runs only when the notice's own callback fires, so the action waits on
            // the user.
            ShowTipsDialog.showNotice(mContext, title, desc, new ShowTipsDialog.Callback() {
                @Override
                public void exec() {
                    callback.exec();
                }
            });
        } else {
            callback.exec();
        }
    }

    /**
     * Shows a notice whose callback does nothing, so the pending action is dropped.
     */
    private void showTips(String tip) {
        ShowTipsDialog.showNotice(mContext,
                "提示",
                tip,
                new ShowTipsDialog.Callback() {
                    @Override
                    public void exec() throws IOException {
                    }
                });
    }


    /**
     * Asks for confirmation and calls deleteMaterial only through the dialog's callback.
     */
    private void deleteDialog(final LocalMaterialItem data, final int position) {
        dialogUtil.showNotice(mContext
                , "提示",
                "确定要删除该素材吗？",
                new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        deleteMaterial(data, position);
                    }

                });
    }


    /**
     * Deletes the News row and then each of its article rows. The row is removed from mData and
     * the list refreshed only if all of these deletes return without an exception. On an
     * exception, a toast shows its message, or a fallback text when the message is null.
     */
    private void deleteMaterial(LocalMaterialItem data, int position) {
        try {
            DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao().delete(data.getNews());
            List<NewsArticle> newsArticles = data.getItems();
            for (int j = 0; j < newsArticles.size(); j++) {
                DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().delete(newsArticles.get(j));
            }
            // remove(int) removes by index, so the position must still match this row in mData.
            mData.remove(position);
            notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(mContext, e.getMessage() != null ? e.getMessage() : "系统错误"
                    , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends each item in order and notifies after each one. It always returns true, and an empty
     * list leaves the data unchanged.
     */
    public boolean add(List<LocalMaterialItem> newslist) {
        for (int i = 0; i < newslist.size(); i++) {
            LocalMaterialItem data = newslist.get(i);
            mData.add(data);
            notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Empties the shared list in place and refreshes the view; it always returns true.
     */
    public boolean clear() {
        mData.clear();
        notifyDataSetChanged();
        return true;
    }

    /**
     * Like DealCallback, but its exec may throw IOException.
     */
    public interface Callback {
        public void exec() throws IOException;
    }

    /**
     * Holds the looked-up views of one inflated row and the item it currently shows. It is stored
     * as the row's tag and fetched again on each rebind.
     */
    public class ViewHolder implements Cloneable {
        public LocalMaterialItem lmData;
        public LinearLayout lvItem1;
        public LinearLayout lvItem2;
        public LinearLayout lvItem3;
        public LinearLayout lvItem4;

        /**
         * One entry per article slot, in the same order as iLayoutRID; the three lists below
         * follow the same order.
         */
        public List<RelativeLayout> lLayout = new ArrayList<RelativeLayout>();

        public List<TextView> lTvTitle = new ArrayList<TextView>();

        public List<ImageView> lIvCoverImage = new ArrayList<ImageView>();

        public List<ImageView> lIvDivider = new ArrayList<ImageView>();

        public TextView tvButton1;
        public TextView tvButton2;
        public TextView tvButton3;
        public TextView tvButton4;
        public TextView tvCreateTime;
        public ImageView ivSend;
    }

    /**
     * Maps an article to request fields keyed by their parameter names. show_cover_pic is turned
     * into a string, and any null getter result is stored as a null value, which HashMap allows.
     */
    private HashMap<String, String> buildRequestParamsByNewsArticle(NewsArticle newsArticle) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("title", newsArticle.getTitle());
        map.put("content", newsArticle.getContent());
        map.put("digest", newsArticle.getDigest());
        map.put("author", newsArticle.getAuthor());
        map.put("show_cover_pic", String.valueOf(newsArticle.getShowCoverpic()));
        map.put("sourceurl", newsArticle.getSourceUrl());
        return map;
    }
}
