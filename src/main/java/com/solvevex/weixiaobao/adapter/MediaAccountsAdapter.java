/*
 * Binds a list of MediaAccountEntity records to rows that show name, id, article counts, read
 * averages, sex ratio, a round head image and a verified badge. Each row also has a toggle icon
 * that saves the account to, or deletes it from, the local database. The constructor initializes
 * the shared ImageLoader and builds display options. getView inflates or reuses a row, and
 * initializeViews fills it, then hands the toggle to setAddedAccount. That method looks the
 * account up by raw_id through the DBHelper DAO and, on each change, posts an icon swap and an
 * "ADD_MEDIA_ACCOUNT" broadcast to the main looper.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.MediaAccountEntity;
import com.solvevex.weixiaobao.utils.RoundImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MediaAccountsAdapter extends BaseAdapter {

    /**
     * Backing list read by getCount and getItem; addItem copies new entities into it and clean
     * swaps in an empty list.
     */
    private List<MediaAccountEntity> objects = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    ImageLoader imageLoader;
    DisplayImageOptions options;
    private List<String> choosedList = new ArrayList<>();


    public MediaAccountsAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // The configuration uses the application context and a 2 MB LRU memory cache; ImageLoader
        // is a process-wide singleton, so this init affects every user of getInstance.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.getMyContext())
                .memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader.init(config);
        // Bitmaps are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
        // pixel instead of 4, halving the memory each head image takes.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500))//图片加载后渐入的动画时间
                .build();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public MediaAccountEntity getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items are added or the list is cleaned.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is offered; its ViewHolder rides on the
        // tag, so every later bind reuses the looked-up views instead of calling findViewById
        // again.
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_* attributes from
            // media_accounts are not applied.
            convertView = layoutInflater.inflate(R.layout.media_accounts, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews(position, getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(int position, final MediaAccountEntity object, final ViewHolder holder) {

        holder.tvExpandAccount.setText(object.getWx_name());
        holder.tvExpandId.setText(object.getWx_id());

        // The two counters are joined with a slash, so 12 and 30 display as "12/30"; the read line
        // below uses the same "a/b" form.
        holder.tvArticlePianshu.setText(object.getCount_push_latest_30() + "/" + object.getCount_article_latest_30());
        holder.tvArticleRead.setText(  object.getIdx1_read_num_avg() + "/" + object.getAvg_read_num_non_top());

        // A percentage of exactly "0" shows as "--" and anything else gets "%", so male "62" and
        // female "0" display as "男 62%    女  --".
        String nan = object.getSex_male();
        String nv = object.getSex_female();
        if ("0".equals(nv)) {
            nv = "--";
        } else {
            nv += "%";
        }
        if ("0".equals(nan)) {
            nan = "--";
        } else {
            nan += "%";
        }
        holder.tvFansSex.setText("男 " + nan + "    女  " + nv);

        // The loader is given no target view, so the bitmap is set on the holder directly; the
        // view is cleared and tagged with its url so a late load for another position is ignored.
        holder.ivExpandHead.setImageBitmap(null);
        holder.ivExpandHead.setTag(R.id.iv_expand_head, object.getQrcode_url());
        imageLoader.loadImage(object.getQrcode_url(), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                if (loadedImage != null && imageUri != null
                        && imageUri.equals(holder.ivExpandHead.getTag(R.id.iv_expand_head))) {
                    // The image is scaled to 430 by 430 and then cropped round by ToolUtil before
                    // being set, and only when the url check above still matches this row.
                    Bitmap bt = ToolUtil.zoomImage(loadedImage, 430, 430);
                    Bitmap bitmap = ToolUtil.toRoundBitmap(bt);
                    holder.ivExpandHead.setImageBitmap(bitmap);
                }
            }
        });
        // The badge shows only for the exact string "1"; every other value, null included, sets
        // GONE, which also hides a badge left on a recycled row.
        if ("1".equals(object.getIs_weixin_verify())) {
            holder.ivRenzheng.setVisibility(View.VISIBLE);
        } else {
            holder.ivRenzheng.setVisibility(View.GONE);
        }

        /**
         * 设置添加到公众号
         */
        setAddedAccount(position, object, holder);
    }

    /**
     * 设置添加到公众号
     */
    private void setAddedAccount(int position, final MediaAccountEntity object, final ViewHolder holder) {


        // raw_id is captured once per bind and drives both the click toggle and the initial icon;
        // when it is null, clicks do nothing and the icon stays on "add".
        final String raw_id = object.getRaw_id();

        holder.tvAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click checks whether raw_id is already stored: stored rows are deleted,
                // unstored ones are saved, and every failure ends in the toast below.
                try {
                    if (null != raw_id) {
                        List<MediaAccountEntity> mediaAccountEntities = DBHelper.getHelper(MyApplication.getMyContext()).getMediaAccountEntityDao()
                                .queryForEq("raw_id", raw_id);
                        //已保存的账号
                        if (mediaAccountEntities.size() == 0
                                && DBHelper.getHelper(MyApplication.getMyContext()).getMediaAccountEntityDao().countOf() > 500) {
                            throw new Exception("添加的接单账号最多选择500个");
                        }
                        if (mediaAccountEntities.size() > 0) {
                            //如果之前已添加 则取消
                            //移除
                            if ("".equals(raw_id)) {
                                throw new JSONException("获取账号信息失败");
                            }
                            // Every row matching raw_id is deleted, not just the first, then the
                            // icon returns to "add".
                            DBHelper.getHelper(context).getMediaAccountEntityDao().delete(mediaAccountEntities);
                            // The icon swap and broadcast are posted to the main looper, so they
                            // run after this click handler returns and on the UI thread.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.tvAddAccount.setImageResource(R.mipmap.icon_add_account);
                                    context.sendBroadcast(new Intent("ADD_MEDIA_ACCOUNT"));
                                }
                            });
                        } else {
                            //未添加 则保存
                            //添加
                            if ("".equals(raw_id)) {
                                throw new JSONException("获取账号信息失败");
                            }
                            // The current time in milliseconds is stamped on the entity before
                            // createOrUpdate stores it.
                            object.setAdded_time(System.currentTimeMillis());
                            DBHelper.getHelper(context).getMediaAccountEntityDao().createOrUpdate(object);
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.tvAddAccount.setImageResource(R.mipmap.icon_remove_account);
                                    context.sendBroadcast(new Intent("ADD_MEDIA_ACCOUNT"));
                                }
                            });
                        }
                    }
                } catch (final Exception e) {
                    // Every exception, including the limit and empty-id ones, becomes a short
                    // toast of its message, or "系统错误" when the message is null.
                    String tips = e.getMessage() != null ? e.getMessage() : "系统错误";
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // The icon is reset to "add" on every bind before the lookup, so a recycled row never
        // keeps the previous account's "remove" state; a SQLException leaves it on "add".
        holder.tvAddAccount.setImageResource(R.mipmap.icon_add_account);
        if (null != raw_id) {
            List<MediaAccountEntity> mediaAccountEntities = null;
            try {
                mediaAccountEntities = DBHelper.getHelper(MyApplication.getMyContext()).getMediaAccountEntityDao()
                        .queryForEq("raw_id", raw_id);
                if (mediaAccountEntities.size() > 0) {
                    //已保存的账号
                    MediaAccountEntity storedAccount = mediaAccountEntities.get(0);
                    // Only the first stored match is compared, and a matching raw_id switches the
                    // icon to "remove".
                    if (storedAccount.getRaw_id().equals(raw_id)) {
                        holder.tvAddAccount.setImageResource(R.mipmap.icon_remove_account);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty lists are ignored without a refresh; otherwise the entities are appended after
     * the current ones.
     */
    public void addItem(List<MediaAccountEntity> list) {
        if (list != null && list.size() > 0) {
            objects.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list by replacing it with a new one and refreshes the view.
     */
    public void clean() {
        objects = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views; the toggle is the ImageView found under id tv_expand_fans, held in
     * tvAddAccount.
     */
    protected class ViewHolder {

        private TextView tvExpandAccount, tvExpandId, tvArticlePianshu, tvFansSex, tvArticleRead;
        private ImageView tvAddAccount, ivRenzheng;
        private RoundImageView ivExpandHead;

        public ViewHolder(View view) {
            ivExpandHead = (RoundImageView) view.findViewById(R.id.iv_expand_head);
            ivRenzheng = (ImageView) view.findViewById(R.id.iv_has_renzhen);
            tvExpandAccount = (TextView) view.findViewById(R.id.tv_expand_account);
            tvExpandId = (TextView) view.findViewById(R.id.tv_expand_id);
            // The toggle image is looked up by id tv_expand_fans and cast to ImageView.
            tvAddAccount = (ImageView) view.findViewById(R.id.tv_expand_fans);
            tvArticlePianshu = (TextView) view.findViewById(R.id.tv_article_pianshu);
            tvArticleRead = (TextView) view.findViewById(R.id.tv_article_read);
            tvFansSex = (TextView) view.findViewById(R.id.tv_fans_sex);
        }
    }
}
