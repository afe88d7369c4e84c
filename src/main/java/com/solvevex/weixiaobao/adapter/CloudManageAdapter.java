/*
 * Shows cloud rich-media items, each a JSON object with an "article" array and a "news" object, as
 * cards with up to eight article slots and a selection mark. Row views are reused through
 * ViewHolder, and each bind fills or hides all eight slots so a recycled view shows nothing stale.
 * Selection lives in selectPositions as position strings. Taps toggle it, and selectAll fills it,
 * as does addAllData when its Tag is 1. Items are appended with addAllData, taken out with
 * removeData and all dropped with clear.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云图文适配器可用于管理云图文
 */

public class CloudManageAdapter extends BaseAdapter {

    private List<JSONObject> mData; //数据
    private Context mContext;
    /**
     * Positions are stored as decimal strings, e.g. "3", so every lookup builds the key with "" +
     * position.
     */
    public List<String> selectPositions = new ArrayList<>(); //记录被选中的position用来标示

    /**
     * Index i of each of these four id arrays belongs to article slot i, and every array needs
     * eight entries to match the loops in getView.
     */
    private final int[] iDividerRID = new int[]{R.id.article_divider_1, R.id.article_divider_2,
            R.id.article_divider_3, R.id.article_divider_4, R.id.article_divider_5,
            R.id.article_divider_6, R.id.article_divider_7, R.id.article_divider_8};
    private final int[] iLayoutRID = new int[]{R.id.article_layout_1, R.id.article_layout_2,
            R.id.article_layout_3, R.id.article_layout_4, R.id.article_layout_5,
            R.id.article_layout_6, R.id.article_layout_7, R.id.article_layout_8};
    private final int[] iTitleRID = new int[]{R.id.article_title_1, R.id.article_title_2,
            R.id.article_title_3, R.id.article_title_4, R.id.article_title_5,
            R.id.article_title_6, R.id.article_title_7, R.id.article_title_8};
    private final int[] iCoverImageRID = new int[]{R.id.article_cover_image_1, R.id.article_cover_image_2,
            R.id.article_cover_image_3, R.id.article_cover_image_4, R.id.article_cover_image_5,
            R.id.article_cover_image_6, R.id.article_cover_image_7, R.id.article_cover_image_8};

    public CloudManageAdapter(List<JSONObject> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //获取数据
        try {
            JSONObject row = (JSONObject) getItem(position);
            JSONArray articles = row.getJSONArray("article");
            JSONObject news = row.getJSONObject("news");
            final ViewHolder holder;
            // The eight slot views are looked up only once per inflated view and then cached in
            // the holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_func_local_material_item, parent, false);
                holder = new ViewHolder();
                holder.item = (LinearLayout) convertView.findViewById(R.id.ll_manage_material);
                holder.lButtonGroup = (LinearLayout) convertView.findViewById(R.id.button_group_item);
                holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_manage_material);
                holder.ivSend = (ImageView) convertView.findViewById(R.id.iv_manage_send);
                holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
                //list list添加文章
                for (int i = 0; i < 8; i++) {
                    // The lists are filled in slot order, so get(i) in the bind loop reaches slot
                    // i.
                    holder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                    holder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                    holder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                    holder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            /**隐藏相关按钮*/
            holder.ivSend.setVisibility(View.GONE);
            // The share/edit/delete row and the send icon are hidden; only the selection icon is
            // used here.
            holder.lButtonGroup.setVisibility(View.GONE);
            holder.ivSelect.setVisibility(View.VISIBLE);
            /**最后设置数据*/
            for (int i = 0; i < 8; i++) {
                // Articles beyond the eighth are not shown. Slots past the article count are
                // cleared and hidden, so a reused view keeps no older titles or images.
                if (i < articles.length()) {
                    JSONObject article = articles.getJSONObject(i);
                    holder.lTvTitle.get(i).setText(article.getString("title"));
                    ImageView iv = holder.lIvCoverImage.get(i);
                    holder.lLayout.get(i).setVisibility(View.VISIBLE);
                    holder.lIvDivider.get(i).setVisibility(View.VISIBLE);
                    //设置图片
                    String imgURL = article.getString("thumb_image");
                    // Slot 0 passes the big default resource where the other slots pass the small
                    // one.
                    if (i == 0) {
                        //第一张是大图
                        WebchatComponent.displayImage(mContext, iv, imgURL, R.mipmap.article_default_big, R.mipmap.article_default);
                    } else {
                        WebchatComponent.displayImage(mContext, iv, imgURL, R.mipmap.article_default, R.mipmap.article_default);
                    }
                } else {
                    //清空数据
                    holder.lTvTitle.get(i).setText("");
                    holder.lIvCoverImage.get(i).setImageBitmap(null);
                    holder.lLayout.get(i).setVisibility(View.GONE);
                    holder.lIvDivider.get(i).setVisibility(View.GONE);
                }
            }
            // Slashes become dashes, so "a/b/c" shows as "a-b-c".
            holder.tvCreateTime.setText(news.getString("create_time").replace("/", "-"));
            // The icon is set on every bind, since a recycled view may still show another row's
            // state.
            if (selectPositions.contains("" + position)) {
                holder.ivSelect.setImageResource(R.mipmap.mass_voice_selected);
            } else {
                holder.ivSelect.setImageResource(R.mipmap.mass_voice_not_selected);
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap updates selectPositions and this icon in place, without a refresh.
                    if (selectPositions.contains("" + position)) {
                        selectPositions.remove("" + position);
                        holder.ivSelect.setImageResource(R.mipmap.mass_voice_not_selected);
                    } else {
                        selectPositions.add("" + position);
                        holder.ivSelect.setImageResource(R.mipmap.mass_voice_selected);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 添加一组数据
     */
    public boolean addAllData(JSONArray data, int Tag) {
        // Only objects whose "article" array is non-empty are added. With Tag 1, each added item's
        // new index is also marked selected: e.g. with 3 items already present, two added items
        // become "3" and "4". Returns false if parsing fails, and items added before the failure
        // stay in place.
        boolean flag;
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                if (jsonObject.has("article")) {
                    JSONArray article = jsonObject.getJSONArray("article");
                    if (article.length() > 0) {
                        mData.add(jsonObject);
                        //如果点击了全选
                        if (Tag == 1) {
                            int k = mData.size() - 1;
                            selectPositions.add(k + "");
                        }
                    }
                }
            }
            notifyDataSetChanged();
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 删除所有选中项目
     */
    public boolean removeData(List<JSONObject> delData) {
        // Each object is removed through List.remove, which matches by equals, so delData is
        // expected to hold entries taken from this list.
        boolean flag;
        try {
            for (int i = 0; i < delData.size(); i++) {
                mData.remove(delData.get(i));
            }
            notifyDataSetChanged();
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 将selectedPositions全部填满
     */
    public void selectAll() {
        // Marks every index from 0 to size-1, skipping any already present so no index appears
        // twice.
        for (int i = 0; i < mData.size(); i++) {
            if (!selectPositions.contains(i + "")) {
                selectPositions.add(i + "");
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清空mData
     */
    public boolean clear() {
        // Empties the data list and redraws; the result is always true.
        this.mData.clear();
        notifyDataSetChanged();
        return true;
    }

    /**
     * Caches a row's fixed views plus four per-slot lists. ivSelect and ivSend are private, but
     * the adapter can still reach them because this is an inner class.
     */
    public class ViewHolder implements Cloneable {
        public LinearLayout item;
        public LinearLayout lButtonGroup; //"分享"、"修改"以及“删除”一排按钮的布局
        private ImageView ivSelect; //是否选中的图标
        private ImageView ivSend; //这个不显示，没有但是要定义
        public TextView tvCreateTime;
        //list list添加文章
        public List<RelativeLayout> lLayout = new ArrayList<>();
        public List<TextView> lTvTitle = new ArrayList<>();
        public List<ImageView> lIvCoverImage = new ArrayList<>();
        public List<ImageView> lIvDivider = new ArrayList<>();
    }
}
