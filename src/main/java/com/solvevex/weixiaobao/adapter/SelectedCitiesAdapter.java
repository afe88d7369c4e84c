/*
 * Shows a list of city ids as grid items, each labeled with the name that
 * ToolUtil.getSingleCityById returns for the id. The public canMove flag switches the adapter into
 * a delete mode: showDeleteTag and removeDeleteTag set or clear it and refresh, and while it is
 * set each item shows its remove icon and a tap removes that city. The list passed in is changed
 * in place, and getData returns that same list, so the caller sees every removal and addition.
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
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.List;

public class SelectedCitiesAdapter extends BaseAdapter{
    private List<String> cityId;
    private Context mContext;
    private String chooseTag = "全部";
    private int selectPos = 0;
    public boolean canMove = false;
    public SelectedCitiesAdapter(List<String> cityId,Context mContext) {
            this.cityId = cityId;
            this.mContext = mContext;
        }
        @Override
        public int getCount() {
            return cityId.size();
        }
        @Override
        public Object getItem(int position) {
            return cityId.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so no view
            // state carries over between rows.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_arc,parent,false);
            final ImageView iv = (ImageView) view.findViewById(R.id.iv_remove_);
            TextView tvName  = (TextView) view.findViewById(R.id.tv_arc_acc);
            RelativeLayout item  = (RelativeLayout) view.findViewById(R.id.rl_gv_arc);
            tvName.setText(ToolUtil.getSingleCityById(mContext,cityId.get(position)));
            // Only the visible state is set here; when canMove is false the icon keeps the
            // visibility the layout gives it.
            if(canMove)
                iv.setVisibility(View.VISIBLE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if(canMove) {
                            // position is the index this row was bound with; after the removal
                            // notifyDataSetChanged rebinds all rows, so later taps use the new
                            // indexes. For [a, b, c], tapping b leaves [a, c], and c's row is then
                            // bound to index 1.
                            cityId.remove(position);
                            notifyDataSetChanged();
                        }
                }

            });


            return view;
        }
        public void setSelectPos(String pos){
            chooseTag = pos;
            notifyDataSetChanged();
        }
        public void setSelectPos(int pos){
            this.selectPos = pos;
            // Throws from List.get when pos is outside 0 to count - 1.
            chooseTag = cityId.get(pos);
            notifyDataSetChanged();
        }
    public  List<String> getData() {
        return cityId;
    }

    public void showDeleteTag(){
        canMove = true;
        notifyDataSetChanged();
    }

    public void removeDeleteTag(){
        canMove = false;
        notifyDataSetChanged();
    }

    /**
     * Clears the flag without notifyDataSetChanged, so rows already drawn keep their remove icons
     * until the next refresh.
     */
    public void setCanMove(){
        this.canMove = false;
    }
    public void add(String articleCategory) {
        cityId.add(articleCategory);
        notifyDataSetChanged();
    }

    public void delete(ArticleCategory articleCategory) {
        cityId.remove(articleCategory);
        notifyDataSetChanged();
    }
}
