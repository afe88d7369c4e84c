/*
 * Shows a list of locally stored material entries, one row per entry, and tracks which rows the
 * user has selected. Each row has a creation time and up to eight article slots, each with a title
 * and a cover image. getView fills a reused or newly inflated row through a ViewHolder kept in the
 * view's tag, and marks the row's selection state. The selection set, selectPositions, is keyed by
 * row index, so add, selectAll, removeData and clear each update it together with mData before
 * refreshing the list.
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
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.func.LocalMaterialItem;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalManageAdapter extends BaseAdapter {
    private List<LocalMaterialItem> mData;
    private Context mContext;
    /**
     * Selected rows are stored as decimal strings of their index, for example "3", so every lookup
     * builds the same string form with ""+position.
     */
    public List<String> selectPositions = new ArrayList<>();
    /**
     * These four arrays line up by index: entry i of each holds the ids for article slot i, and
     * getView walks indices 0 to 7 across all of them.
     */
    private int[] iDividerRID = new int[]{R.id.article_divider_1, R.id.article_divider_2, R.id.article_divider_3,
            R.id.article_divider_4, R.id.article_divider_5, R.id.article_divider_6, R.id.article_divider_7, R.id.article_divider_8};
    private int[] iLayoutRID = new int[]{R.id.article_layout_1, R.id.article_layout_2, R.id.article_layout_3,
            R.id.article_layout_4, R.id.article_layout_5, R.id.article_layout_6, R.id.article_layout_7,R.id.article_layout_8};
    private int[] iTitleRID = new int[]{R.id.article_title_1, R.id.article_title_2, R.id.article_title_3,
            R.id.article_title_4, R.id.article_title_5, R.id.article_title_6, R.id.article_title_7, R.id.article_title_8};
    private int[] iCoverImageRID = new int[]{R.id.article_cover_image_1, R.id.article_cover_image_2, R.id.article_cover_image_3,
            R.id.article_cover_image_4, R.id.article_cover_image_5, R.id.article_cover_image_6,
        R.id.article_cover_image_7, R.id.article_cover_image_8};

    public LocalManageAdapter(List<LocalMaterialItem> data, Context context)  {
        // The caller's list is kept by reference, so add, removeData and clear change that same
        // list in place.
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index is the item id, so ids move whenever rows are removed or inserted before
        // them.
        return position;
    }


    /**
     * Holds one row's view references so a recycled row can skip findViewById. lmData points at
     * the entry the row currently shows.
     */
    public class ViewHolder implements Cloneable{
        public TextView tvCreateTime;
        public LinearLayout lButtonGroup;
        public LocalMaterialItem lmData;
        public LinearLayout item;
        private ImageView ivSelect;

        public List<RelativeLayout> lLayout = new ArrayList<>();
        public List<TextView> lTvTitle = new ArrayList<>();
        public List<ImageView> lIvCoverImage = new ArrayList<>();
        public List<ImageView> lIvDivider = new ArrayList<>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LocalMaterialItem row = mData.get(position);

        try {
            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
                // A new row is inflated only when there is no view to recycle, and its eight slots
                // are looked up once here.
                convertView = mLayoutInflater.inflate(R.layout.activity_func_local_material_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
                viewHolder.lButtonGroup = (LinearLayout) convertView.findViewById(R.id.button_group_item);
                viewHolder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_manage_material);
                viewHolder.item = (LinearLayout) convertView.findViewById(R.id.ll_manage_material);

                for (int i = 0; i < 8; i++) {
                    viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                    viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                    viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                    viewHolder.lIvDivider.add((ImageView)convertView.findViewById(iDividerRID[i]));
                }
            } else {
                // A recycled row already carries its holder in its tag, set further down on the
                // first pass.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.lmData = row;
            convertView.setTag(viewHolder);
            // The stored creation time is divided by 1000 before formatting, so a value of 5000 is
            // passed on as 5.
            viewHolder.tvCreateTime.setText(ToolUtil.formatDataTime(row.getNews().getCreateTime()/1000, "yyyy-MM-dd HH:mm:ss"));
            for (int i = 0; i < 8; i++) {
                viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                viewHolder.lIvDivider.add((ImageView)convertView.findViewById(iDividerRID[i]));

                // Slots up to the entry's article count are filled and shown. With three articles,
                // slots 0 to 2 are shown and slots 3 to 7 are hidden.
                if (i < row.getItems().size()) {
                    viewHolder.lTvTitle.get(i).setText(row.getItems().get(i).getTitle());

                    ImageView imageView = viewHolder.lIvCoverImage.get(i);
                    NewsArticle article = row.getItems().get(i);
                    // The cover URL is stored as the image view's tag, with an empty string when
                    // it is null, and that tag is what gets passed to the image loader.
                    imageView.setTag(article.getCdnUrl() != null ? article.getCdnUrl() : "");
                    final int defaultRes = R.mipmap.article_default;
                    WebchatComponent.displayImage(this.mContext, imageView, (String) imageView.getTag(), defaultRes, defaultRes);

                    viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
                    viewHolder.lIvDivider.get(i).setVisibility(View.VISIBLE);
                } else {
                    // A recycled row may still hold an earlier entry's text and image, so unused
                    // slots are cleared as well as hidden.
                    viewHolder.lTvTitle.get(i).setText("");
                    viewHolder.lIvCoverImage.get(i).setImageBitmap(null);
                    viewHolder.lLayout.get(i).setVisibility(View.GONE);
                    viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
                }
            }

            LocalMaterialItem data = viewHolder.lmData;
            viewHolder.lButtonGroup.setVisibility(View.GONE);
            viewHolder.ivSelect.setVisibility(View.VISIBLE);
            // The selection icon is set again on every bind, because a recycled row may still show
            // the state of the row it held before.
            if (selectPositions.contains(""+position)) {
                viewHolder.ivSelect.setImageResource(R.mipmap.mass_voice_selected);
            } else {
                viewHolder.ivSelect.setImageResource(R.mipmap.mass_voice_not_selected);
            }
            final ViewHolder holder = viewHolder;
            // The listener captures this row's position and holder. Each click toggles that index
            // in selectPositions and swaps the icon directly, without refreshing the whole list.
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectPositions.contains(""+position)) {
                        selectPositions.remove(""+position);
                        holder.ivSelect.setImageResource(R.mipmap.mass_voice_not_selected);
                    } else {
                        selectPositions.add(""+position);
                        holder.ivSelect.setImageResource(R.mipmap.mass_voice_selected);
                    }
                }
            });
        } catch (Exception ex) {

        }
        return convertView;
    }

    /**
     * New entries go on the end of the list. When tag is 1 their indices are also marked selected:
     * with 3 existing entries, adding two selects "3" and "4".
     */
    public boolean add(List<LocalMaterialItem> data, int tag) {
        int length = mData.size();
        for (int i = 0; i < data.size(); i++) {
            LocalMaterialItem item = data.get(i);
            mData.add(item);
            if (tag == 1) {
                int k = length + i;
                selectPositions.add(""+k);
            }
        }
        notifyDataSetChanged();
        return true;
    }

    public void selectAll() {
        for (int i = 0; i < mData.size(); i++) {
            // The contains check keeps an index from being stored twice when some rows are already
            // selected.
            if (!selectPositions.contains(""+i)) {
                selectPositions.add(""+i);
            }
        }
        notifyDataSetChanged();
    }

    public boolean removeData() {
        // walk backwards so removals don't shift the indices still to be checked
        for (int i = mData.size() - 1; i >= 0; i --) {
            // selectPositions is cleared once the loop ends, so no stored string is left to
            // refer to the items that moved into those positions.
            if (selectPositions.contains(""+i)) {
                // The entry is looked up by index and then removed by object, so the list's own
                // equality decides which element goes.
                LocalMaterialItem item = mData.get(i);
                mData.remove(item);
            }
        }
        selectPositions.clear();
        notifyDataSetChanged();
        return true;
    }

    /**
     * The data and selectPositions are both cleared, so no old selection applies to rows added
     * later at those positions.
     */
    public boolean clear() {
        this.mData.clear();
        selectPositions.clear();
        notifyDataSetChanged();
        return true;
    }


}
