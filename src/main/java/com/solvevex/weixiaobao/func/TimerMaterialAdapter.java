/*
 * Renders rows of a JSON array of material items, each with app_id, title, multi_item and
 * create_time fields. Each row shows up to eight article slots and a radio icon. It also holds the
 * single selection: the selected position, plus the app id, title and article count derived from
 * it. These are set by setSelectedPos, and also during getView when a row matches the caller's app
 * id or the current selection. The activity appends pages through addAllData, reads the selection
 * through the getters, and empties the data with clear.
 */
package com.solvevex.weixiaobao.func;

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
import org.json.JSONObject;

public class TimerMaterialAdapter extends BaseAdapter {
    private JSONArray mData;
    private Context mContext;
    private String oldAppId;
    private String newAppId;
    /**
     * Four parallel arrays of view ids, indexed by article slot 0 to 7, used to find each slot's
     * views in an inflated row.
     */
    private int[] iDividerRID =   {R.id.article_divider_1,R.id.article_divider_2,R.id.article_divider_3,R.id.article_divider_4,R.id.article_divider_5,R.id.article_divider_6,R.id.article_divider_7,R.id.article_divider_8};
    private int[] iLayoutRID =    {R.id.article_layout_1,R.id.article_layout_2,R.id.article_layout_3,R.id.article_layout_4,R.id.article_layout_5,R.id.article_layout_6,R.id.article_layout_7,R.id.article_layout_8};
    private int[] iTitleRID = {R.id.article_title_1,R.id.article_title_2,R.id.article_title_3,R.id.article_title_4,R.id.article_title_5,R.id.article_title_6,R.id.article_title_7,R.id.article_title_8};
    private int[] iCoverImageRID = {R.id.article_cover_image_1,R.id.article_cover_image_2,R.id.article_cover_image_3,R.id.article_cover_image_4,R.id.article_cover_image_5,R.id.article_cover_image_6,R.id.article_cover_image_7,R.id.article_cover_image_8};
    /**
     * -1 means nothing is selected. The activity checks this value before clearing the old row's
     * icon.
     */
    private int selectedPos = -1;
    private String title1=null;
    /**
     * Article count of the selected row, stored as a string because the activity passes it on as a
     * string extra.
     */
    private String total_count=null;

    public TimerMaterialAdapter(JSONArray data,String oldAppId,Context context) {
        mData = data;
        mContext = context;
        this.oldAppId = oldAppId;
    }

    @Override

    public int getCount() {
        // A null array counts as zero rows.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject object = null;
        try {
            // Returns null when the position is outside the array or the entry is not an object.
            object = mData.getJSONObject(position);
        } catch (Exception ignored) {
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        try {
            // A new row view gets a holder filled with the eight slot views of each kind, stored
            // in its tag at once. A recycled view reuses the holder stored in its tag.
            if(convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_func_timer_material_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
                viewHolder.radioButton = (ImageView) convertView.findViewById(R.id.radio_btn);
                for(int i=0;i<8;i++){
                    viewHolder.lLayout.add((RelativeLayout)convertView.findViewById(iLayoutRID[i]));
                    viewHolder.lTvTitle.add((TextView)convertView.findViewById(iTitleRID[i]));
                    viewHolder.lIvCoverImage.add((ImageView)convertView.findViewById(iCoverImageRID[i]));
                    viewHolder.lIvDivider.add((ImageView)convertView.findViewById(iDividerRID[i]));
                }
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            JSONObject row = getItem(position);
            String appId = row.getString("app_id");
            JSONArray multiItem = row.getJSONArray("multi_item");
            // Until something is picked, the caller's app id is checked first. A matching row is
            // marked selected and becomes newAppId, so it is reported even if the user never taps.
            if(newAppId==null&&oldAppId!=null&&appId.equals(oldAppId)){
                viewHolder.radioButton.setImageResource(R.mipmap.mass_voice_selected);
                setSelectedPos(position);
                setTitle1( row.getString("title"));
                setTotal_count(""+multiItem.length());
                newAppId = appId;
            }else if(newAppId!=null&&newAppId.equals(appId)){
                setSelectedPos(position);
                setTitle1( row.getString("title"));
                setTotal_count(""+multiItem.length());
                viewHolder.radioButton.setImageResource(R.mipmap.mass_voice_selected);
            }else{
                viewHolder.radioButton.setImageResource(R.mipmap.mass_voice_not_selected);
            }
            // The tag is set after the branch so newly inflated views also carry their holder for
            // later reuse.
            convertView.setTag(viewHolder);

            for(int i=0;i<8;i++){
                viewHolder.lLayout.add((RelativeLayout)convertView.findViewById(iLayoutRID[i]));
                viewHolder.lTvTitle.add((TextView)convertView.findViewById(iTitleRID[i]));
                viewHolder.lIvCoverImage.add((ImageView)convertView.findViewById(iCoverImageRID[i]));
                viewHolder.lIvDivider.add((ImageView)convertView.findViewById(iDividerRID[i]));
                // Example: a multi_item of length 3 shows slots 0 to 2 and hides slots 3 to 7.
                // Articles past the eighth are not shown, though total_count still counts them.
                if(i<multiItem.length()){
                    JSONObject article = multiItem.getJSONObject(i);
                    viewHolder.lTvTitle.get(i).setText(article.getString("title"));
                    ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
                    viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
                    viewHolder.lIvDivider.get(i).setVisibility(View.VISIBLE);
                    // Slot 0 uses the big default image and the other slots use the small one.
                    WebchatComponent.displayImage(mContext, ivCoverImage, article.getString("cover"), i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);
                }else{
                    viewHolder.lTvTitle.get(i).setText("");
                    viewHolder.lIvCoverImage.get(i).setImageBitmap(null);
                    viewHolder.lLayout.get(i).setVisibility(View.GONE);
                    viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
                }
            }
            // create_time is formatted with the given date-time pattern.
            viewHolder.tvCreateTime.setText(ToolUtil.formatDataTime(row.getInt("create_time"), "yyyy-MM-dd HH:mm:ss"));

        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    public boolean addAllData(JSONArray data) {
        try {
            // Appends in order. If an element is not an object, the method returns false and keeps
            // the elements already appended.
            for (int i = 0; i < data.length(); i++) {
                mData.put(data.getJSONObject(i));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    //以下为设置选定项的函数
    public void setSelectedPos(int newSelectedPos){
        // The position is stored first. The app id, title and count are then read from that row,
        // and if the row is missing the earlier values stay.
        selectedPos=newSelectedPos;
        try{
            JSONObject itemLocal = getItem(selectedPos);
            newAppId = itemLocal.getString("app_id");
            setTitle1(itemLocal.getString("title"));
            setTotal_count(itemLocal.getJSONArray("multi_item").length()+"");
        }catch (Exception e){
        }
    }
    public int getSelectedPos(){return selectedPos;}
    public String getNewAppId(){
        return newAppId;
    }
    public void setTitle1(String title1){
        this.title1 = title1;
    }
    public String getTitle1(){
        return title1;
    }
    public void setTotal_count(String total_count){this.total_count=total_count;}
    public String getTotal_count(){
        return total_count;
    }
    public boolean clear( ) {
        // Replaces the data with an empty array and leaves the selection fields unchanged.
        mData = new JSONArray();
        this.notifyDataSetChanged( );
        return true;
    }

    /**
     * Holds one row's views, with each list indexed by article slot.
     */
    public class ViewHolder implements Cloneable {
        public List<RelativeLayout> lLayout = new ArrayList<RelativeLayout>();
        public List<TextView> lTvTitle  = new ArrayList<TextView>();
        public List<ImageView> lIvCoverImage  = new ArrayList<ImageView>();
        public List<ImageView> lIvDivider  = new ArrayList<ImageView>();
        public TextView tvCreateTime;
        public ImageView radioButton;
    }
}
