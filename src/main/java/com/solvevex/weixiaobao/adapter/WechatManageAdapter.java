/*
 * Lists materials from a JSON array as multi-select rows. Each material carries a multi_item array
 * of articles shown in eight fixed slots with title and cover. A slot shows a video marker for
 * share_page_type 5, and for 7 it swaps the cover for a voice marker. Ticks live in
 * selectPositions as position strings and are toggled by tapping a row. addAllData with tag 1
 * pre-ticks the appended rows, and selectAll ticks every row.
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
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WechatManageAdapter extends BaseAdapter {

    private JSONArray mData;
    private Context mContext;

    /**
     * Ticked rows as decimal strings such as "0" or "12"; clear() does not empty it, so ticks on
     * old positions remain.
     */
    public List<String> selectPositions = new ArrayList<>();
    private int tag;

    public WechatManageAdapter(JSONArray mData, Context mContext, int tag) {
        this.mData = mData;
        this.mContext = mContext;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject object = null;
        try {
            object = mData.getJSONObject(position);
        } catch (Exception e) {

        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The six id arrays are parallel: index i in each gives the views for article slot i, for the
     * eight slots created in getView.
     */
    private int[] iDividerRID = {
            R.id.article_divider_1_public,
            R.id.article_divider_2_public,
            R.id.article_divider_3_public,
            R.id.article_divider_4_public,
            R.id.article_divider_5_public,
            R.id.article_divider_6_public,
            R.id.article_divider_7_public,
            R.id.article_divider_8_public
    };

    private int[] iLayoutRID = {R.id.article_layout_1_public,
            R.id.article_layout_2_public,
            R.id.article_layout_3_public,
            R.id.article_layout_4_public,
            R.id.article_layout_5_public,
            R.id.article_layout_6_public,
            R.id.article_layout_7_public,
            R.id.article_layout_8_public
    };

    private int[] iTitleRID = {R.id.article_title_1_public,
            R.id.article_title_2_public,
            R.id.article_title_3_public,
            R.id.article_title_4_public,
            R.id.article_title_5_public,
            R.id.article_title_6_public,
            R.id.article_title_7_public,
            R.id.article_title_8_public
    };

    private int[] iCoverImageRID = {R.id.article_cover_image_1_public,
            R.id.article_cover_image_2_public,
            R.id.article_cover_image_3_public,
            R.id.article_cover_image_4_public,
            R.id.article_cover_image_5_public,
            R.id.article_cover_image_6_public,
            R.id.article_cover_image_7_public,
            R.id.article_cover_image_8_public
    };
    private int[] ivVideoRId = {
            R.id.article_video_1,
            R.id.article_video_2,
            R.id.article_video_3,
            R.id.article_video_4,
            R.id.article_video_5,
            R.id.article_video_6,
            R.id.article_video_7,
            R.id.article_video_8
    };
    private int[] ivVoiceRId = {
            R.id.article_voice_1,
            R.id.article_voice_2,
            R.id.article_voice_3,
            R.id.article_voice_4,
            R.id.article_voice_5,
            R.id.article_voice_6,
            R.id.article_voice_7,
            R.id.article_voice_8
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final JSONObject row = getItem(position);
            String tv1 = "";
            if (row.has("title")) {
                tv1 = row.getString("title");
            }
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_func_public_material_item, parent, false);
                holder = new ViewHolder();
                holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time_public);
                holder.lButtonGroup = (LinearLayout) convertView.findViewById(R.id.button_group_item);
                holder.item = (LinearLayout)convertView.findViewById(R.id.ll_manage_material);
                holder.ivSelect = (ImageView)convertView.findViewById(R.id.iv_manage_material);
                for (int i = 0; i < 8; i++) {
                    holder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                    holder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                    holder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                    holder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                    holder.lIvVideo.add((ImageView) convertView.findViewById(ivVideoRId[i]));
                    holder.lIvVoice.add((ImageView) convertView.findViewById(ivVoiceRId[i]));
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled view carries the previous row's icon, so the tick is set from
            // selectPositions on every bind.
            if(selectPositions.contains(""+position)){
                holder.ivSelect.setImageResource(R.mipmap.mass_voice_selected);
            }else {
                holder.ivSelect.setImageResource(R.mipmap.mass_voice_not_selected);
            }
            // The listener is replaced on each bind, so it always toggles the position currently
            // shown. Removing a String calls remove(Object), and the icon is changed directly
            // without a redraw.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectPositions.contains("" + position)){
                        selectPositions.remove("" + position);
                        holder.ivSelect.setImageResource(R.mipmap.mass_voice_not_selected);
                    }else {
                        selectPositions.add("" + position);
                        holder.ivSelect.setImageResource(R.mipmap.mass_voice_selected);
                    }
                }
            });

            // A row without multi_item throws here, and the exception skips the rest of this row's
            // binding.
            JSONArray multiItem = row.getJSONArray("multi_item");
            for (int i = 0; i < 8; i++) {
                if (i < multiItem.length()) {
                    JSONObject article = multiItem.getJSONObject(i);
                    holder.lTvTitle.get(i).setText(article.getString("title"));
                    ImageView ivCoverImage = holder.lIvCoverImage.get(i);
                    holder.lIvCoverImage.get(i).setVisibility(View.VISIBLE);
                    holder.lIvVideo.get(i).setVisibility(View.GONE);
                    holder.lIvVoice.get(i).setVisibility(View.GONE);
                    // A missing share_page_type counts as 0, which shows only the cover. Both
                    // markers are hidden first so a recycled slot does not keep one.
                    int share_page_type = 0;
                    if (article.has("share_page_type")) {
                        share_page_type = article.getInt("share_page_type");
                    }
                    // Type 5 adds the video marker over the cover; type 7 hides the cover and
                    // shows the voice marker instead.
                    if (share_page_type == 5) {
                        holder.lIvVideo.get(i).setVisibility(View.VISIBLE);
                    }
                    if(share_page_type == 7){
                        holder.lIvCoverImage.get(i).setVisibility(View.GONE);
                        holder.lIvVoice.get(i).setVisibility(View.VISIBLE);
                    }
                    holder.lLayout.get(i).setVisibility(View.VISIBLE);
                    holder.lIvDivider.get(i).setVisibility(ImageView.VISIBLE);
                    // The cover image is loaded from the article's cover field, with the large
                    // default for the first slot.
                    WebchatComponent.displayImage(mContext, ivCoverImage, article.getString("cover"), i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);

                    String articleContent = article.get("title").toString();
                    Account curAccount = WebchatComponent.getCurrentAccountInfo();
                    String curAccountId = curAccount.getNickName();


                } else {
                    // Unused slots are emptied and their layout is set to GONE, which also hides
                    // any marker inside them.
                    holder.lTvTitle.get(i).setText("");
                    holder.lIvCoverImage.get(i).setImageBitmap(null);
                    holder.lLayout.get(i).setVisibility(View.GONE);
                    holder.lIvDivider.get(i).setVisibility(ImageView.GONE);
                }
            }
            // The button group is hidden and the select icon shown on every bind, so rows always
            // appear in selection mode.
            holder.tvCreateTime.setText(ToolUtil.formatDataTime(row.getInt("create_time"), "yyyy-MM-dd HH:mm:ss"));
            holder.lButtonGroup.setVisibility(View.GONE);
            holder.ivSelect.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * New items take positions from the old length onward. For example, with 20 items already
     * present and 10 new ones with tag 1, "20" through "29" are ticked. A non-object entry stops
     * the loop and returns false, and nothing is redrawn.
     */
    public boolean addAllData(JSONArray data,int tag) {
        boolean res = false;
        try {
            int index = mData.length();
            for (int i = 0; i < data.length(); i++) {
                mData.put(data.getJSONObject(i));
                if(tag==1) {
                    int k = index + i;
                    selectPositions.add(k+"");
                }
            }
            res = true;
        } catch (Exception e) {

        }
        return res;
    }


    /**
     * The contains check keeps each position string in the list once; the redraw then shows every
     * row ticked.
     */
    public void selectAll(){
        for (int i = 0; i < mData.length(); i++) {
             if(!selectPositions.contains(i+"")){
                 selectPositions.add(i+"");
             }
        }
        notifyDataSetChanged();
    }
    public boolean clear() {
        this.mData = new JSONArray();
        this.notifyDataSetChanged();
        return true;
    }

    public class ViewHolder implements Cloneable {
        public LinearLayout lButtonGroup;
        public TextView tvCreateTime;
        public LinearLayout item;
        private ImageView ivSelect;

        public List<RelativeLayout> lLayout = new ArrayList<RelativeLayout>();
        public List<TextView> lTvTitle = new ArrayList<TextView>();
        public List<ImageView> lIvCoverImage = new ArrayList<ImageView>();
        public List<ImageView> lIvDivider = new ArrayList<ImageView>();
        public List<ImageView> lIvVideo = new ArrayList<>();
        public List<ImageView> lIvVoice = new ArrayList<>();
    }


}
