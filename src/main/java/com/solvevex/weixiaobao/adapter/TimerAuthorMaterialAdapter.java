/*
 * Shows a JSON array of materials as single-choice rows. Each material has a media_id and a
 * content.news_item array of articles, drawn into eight fixed article slots. The current choice is
 * tracked by newAppId and selectedPos. setSelectedPos, or getView when it draws the chosen row,
 * copies that material's first title, article count and trimmed article JSON into fields that
 * callers read back through the getters. While nothing is chosen yet, oldAppId preselects the
 * matching material the first time it is drawn. addAllData appends a further page to the array,
 * and clear swaps in an empty array.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerAuthorMaterialAdapter extends BaseAdapter {

    private JSONArray mData;
    private Context mContext;
    /**
     * Position of the chosen material; -1 until something is chosen.
     */
    private int selectedPos = -1;
    /**
     * media_id of the chosen material; null means no choice yet, which lets oldAppId take effect
     * in getView.
     */
    private String newAppId;
    private String title = null;
    private String desc = null;
    private String thumb_media_id = null;
    private String total_count = null;
    /**
     * JSON text of the chosen material's articles, with their content and digest set to empty
     * strings, as built by setItemData.
     */
    private String itemData = null;
    /**
     * media_id given at construction, used only to preselect a row while newAppId is still null.
     */
    private String oldAppId;

    public TimerAuthorMaterialAdapter(JSONArray mData, String oldAppId, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
        this.oldAppId = oldAppId;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject object = null;
        try {
            // Returns null for an out-of-range or non-object entry; getView then fails on it and
            // returns the row's view unfilled.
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
     * The four id arrays are parallel: index i in each gives the divider, layout, title and cover
     * of article slot i, for eight slots matching the loops in getView.
     */
    private int[] iDividerRID = {R.id.article_divider_1,
            R.id.article_divider_2,
            R.id.article_divider_3,
            R.id.article_divider_4,
            R.id.article_divider_5,
            R.id.article_divider_6,
            R.id.article_divider_7,
            R.id.article_divider_8
    };

    private int[] iLayoutRID = {R.id.article_layout_1,
            R.id.article_layout_2,
            R.id.article_layout_3,
            R.id.article_layout_4,
            R.id.article_layout_5,
            R.id.article_layout_6,
            R.id.article_layout_7,
            R.id.article_layout_8
    };

    private int[] iTitleRID = {R.id.article_title_1,
            R.id.article_title_2,
            R.id.article_title_3,
            R.id.article_title_4,
            R.id.article_title_5,
            R.id.article_title_6,
            R.id.article_title_7,
            R.id.article_title_8
    };

    private int[] iCoverImageRID = {R.id.article_cover_image_1,
            R.id.article_cover_image_2,
            R.id.article_cover_image_3,
            R.id.article_cover_image_4,
            R.id.article_cover_image_5,
            R.id.article_cover_image_6,
            R.id.article_cover_image_7,
            R.id.article_cover_image_8
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder viewHolder;
            // On a new view, the holder keeps references to all eight slots so recycled views skip
            // the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_func_timer_material_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvCreateTime = (TextView)convertView.findViewById(R.id.tv_create_time);
                viewHolder.radioButton = (ImageView)convertView.findViewById(R.id.radio_btn);
                // The holder's lists are filled here once per new view, and the tag is set at once
                // so the view stays reusable even if binding its row fails.
                for (int i = 0; i < 8; i++) {
                    viewHolder.lLayout.add((RelativeLayout)convertView.findViewById(iLayoutRID[i]));
                    viewHolder.lTvTitle.add((TextView)convertView.findViewById(iTitleRID[i]));
                    viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                    viewHolder.lIvDivider.add((ImageView)convertView.findViewById(iDividerRID[i]));
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // getItem returns null for a bad position or a non-object entry; the next line then
            // throws and the view is returned unbound.
            JSONObject row = getItem(position);

            final String appId = row.getString("media_id");
            JSONObject content = row.getJSONObject("content");
            final JSONArray multiItem = content.getJSONArray("news_item");
            // Until something is picked, the material matching oldAppId is taken as selected when
            // it is drawn, and newAppId is moved to it.
            if (newAppId==null&&oldAppId!=null&&appId.equals(oldAppId)) {
                viewHolder.radioButton.setImageResource(R.mipmap.mass_voice_selected);
                this.setSelectedPos(position);
                this.setTitle(multiItem.getJSONObject(0).getString("title"));
                this.setTotal_count(multiItem.length() + "");
                this.setItemData(multiItem);
                newAppId=appId;
            } else if (newAppId!=null&&newAppId.equals(appId)) {
                this.setSelectedPos(position);
                this.setTitle(multiItem.getJSONObject(0).getString("title"));
                this.setTotal_count(multiItem.length() + "");
                this.setItemData(multiItem);
                viewHolder.radioButton.setImageResource(R.mipmap.mass_voice_selected);
            } else {
                viewHolder.radioButton.setImageResource(R.mipmap.mass_voice_not_selected);
            }
            convertView.setTag(viewHolder);

            // Each bind appends eight more views to every holder list, but get(i) reads index i,
            // which holds the views added when the holder was created.
            for (int i = 0; i < 8; i++) {
                viewHolder.lLayout.add((RelativeLayout)convertView.findViewById(iLayoutRID[i]));
                viewHolder.lTvTitle.add((TextView)convertView.findViewById(iTitleRID[i]));
                viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                viewHolder.lIvDivider.add((ImageView)convertView.findViewById(iDividerRID[i]));

                // Slots past the article count are cleared and hidden. For example, with 3
                // articles, slots 0 to 2 are filled and slots 3 to 7 are set to GONE.
                if (i < multiItem.length()) {
                    JSONObject article = multiItem.getJSONObject(i);
                    viewHolder.lTvTitle.get(i).setText(article.getString("title"));
                    ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
                    viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
                    viewHolder.lIvDivider.get(i).setVisibility(ImageView.VISIBLE);
                    // The first slot uses the large default image while loading; the other slots
                    // use the small one.
                    WebchatComponent.displayImage(mContext, ivCoverImage, article.getString("thumb_url"), i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);
                } else {
                    viewHolder.lTvTitle.get(i).setText("");
                    viewHolder.lIvCoverImage.get(i).setImageBitmap(null);
                    viewHolder.lLayout.get(i).setVisibility(View.GONE);
                    viewHolder.lIvDivider.get(i).setVisibility(ImageView.GONE);
                }
            }
            // The content's create_time is formatted as a full date and time string.
            viewHolder.tvCreateTime.setText(ToolUtil.formatDataTime(content.getInt("create_time"), "yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Appends the objects one at a time. A non-object entry stops the loop and returns false, and
     * the entries before it stay appended. No redraw is triggered, so the caller must call
     * notifyDataSetChanged.
     */
    public boolean addAllData(JSONArray data) {
        boolean res = false;
        try {
            for (int i = 0; i < data.length(); i++) {
                mData.put(data.getJSONObject(i));
            }
            res = true;
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * selectedPos is set first. If the row lookup fails (for -1 getItem gives null), the exception
     * is swallowed and newAppId and the other fields keep their previous values.
     */
    public void setSelectedPos(int pos) {
        this.selectedPos = pos;
        try {
            JSONObject itemLocal = getItem(selectedPos);
            this.newAppId=itemLocal.getString("media_id");
            JSONArray items = itemLocal.getJSONObject("content").getJSONArray("news_item");
            this.setTitle(items.getJSONObject(0).getString("title"));
            this.setItemData(items);
            this.setTotal_count(items.length() + "");
        } catch (Exception e) {

        }

    }

    public int getSelectedPos() {
        return this.selectedPos;
    }

    /**
     * With org.json, getJSONObject returns the stored object, so blanking content and digest here
     * also changes the articles held in mData. An entry that is not an object is skipped after
     * printing its trace.
     */
    public void setItemData(JSONArray item) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < item.length(); i++) {
            try {
                JSONObject object = item.getJSONObject(i);
                object.put("content", "");
                object.put("digest", "");

                array.put(i, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.itemData = array.toString();
    }

    public String getItemData() {
        return this.itemData;
    }

    public String getNewAppId() {
        return newAppId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setThumb_media_id(String media_id) {
        this.thumb_media_id = media_id;
    }

    public String getThumb_media_id() {
        return this.thumb_media_id;
    }

    public void setTotal_count(String count) {
        this.total_count = count;
    }

    public String getTotal_count() {
        return this.total_count;
    }

    /**
     * Only the data is replaced; selectedPos, newAppId and the copied fields keep their values.
     */
    public boolean clear() {
        this.mData = new JSONArray();
        this.notifyDataSetChanged();
        return true;
    }

    public class ViewHolder implements Cloneable {
        public TextView tvCreateTime;
        public ImageView radioButton;

        public List<RelativeLayout> lLayout = new ArrayList<RelativeLayout>();
        public List<TextView> lTvTitle = new ArrayList<TextView>();
        public List<ImageView> lIvCoverImage = new ArrayList<ImageView>();
        public List<ImageView> lIvDivider = new ArrayList<ImageView>();
    }
}
