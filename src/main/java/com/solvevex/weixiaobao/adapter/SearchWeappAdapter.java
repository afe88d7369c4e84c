/*
 * Shows Weapp search results from WeappData entries as rows with a name and an icon, reusing
 * inflated rows through a ViewHolder kept in the tag. Tapping a row starts WeappAddActivity for a
 * result with request code 100, passing the appid, main page, icon URL and name. The context must
 * be a SearchWeAppActivity, because startActivityForResult is called on it after a cast. clear and
 * addAllData change the list and refresh the view at once.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.SearchWeAppActivity;
import com.solvevex.weixiaobao.activity.WeappAddActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.entity.WeappData;

import java.util.ArrayList;
import java.util.List;

public class SearchWeappAdapter extends BaseAdapter {
    private Context context;
    private List<WeappData> objects;
    private LayoutInflater layoutInflater;

    public SearchWeappAdapter(Context context, List<WeappData> hotTopicDatas) {
        this.context = context;
        objects = hotTopicDatas;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public WeappData getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_weapp, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag(),position);
        return convertView;
    }

    private void initializeViews(final WeappData object, ViewHolder holder, final int position) {

            // A null headimg_url becomes an empty string, so the String cast and displayImage get
            // a non-null value; the tag is set before displayImage reads it back.
            holder.rrivHeadimg.setTag(object.headimg_url!=null ? object.headimg_url : "");
            holder.tvRankNum.setText(object.nickname);
            WebchatComponent.displayImage(context, holder.rrivHeadimg, (String) holder.rrivHeadimg.getTag(), R.mipmap.gzh_avatar, R.mipmap.gzh_avatar);
            // The appid stored in the row's tag is read back as the "id" extra, so it always
            // matches the item last bound to this row.
            holder.rlMaterialItem.setTag(object.appid);
            holder.rlMaterialItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras carry the appid under "id", plus main_page, headimg_url and
                    // nickname, read from the item captured at bind time.
                    Intent intent = new Intent(context,WeappAddActivity.class);
                    final String id = (String) v.getTag();
                    intent.putExtra("id", id);
                    intent.putExtra("page",object.main_page);
                    intent.putExtra("headimg_url",object.headimg_url);
                    intent.putExtra("name",object.nickname);
                    ((SearchWeAppActivity)context).startActivityForResult(intent,100);

                }
            });

    }

    /**
     * Holds the name text, icon and clickable container, each looked up once when a row is
     * inflated.
     */
    protected class ViewHolder {
        private TextView tvRankNum;
        private ImageView rrivHeadimg;
        private RelativeLayout rlMaterialItem;


        public ViewHolder(View view) {

            tvRankNum = (TextView) view.findViewById(R.id.tv_webapp);
            rrivHeadimg = (ImageView) view.findViewById(R.id.iv_weapp);

            rlMaterialItem = (RelativeLayout) view.findViewById(R.id.rl_item);
        }
    }

    /**
     * Replaces the list and refreshes the view; the caller's original list is left as it was.
     */
    public void clear() {
        objects = new ArrayList<WeappData>();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, which stays the caller's list until clear replaces it, then
     * redraws.
     */
    public void addAllData(List<WeappData> datas) {
        objects.addAll(datas);
        notifyDataSetChanged();
    }
}
