/*
 * Lists fan groups as rows with a check icon and records the user's choices in two public lists of
 * row positions. hasGroup holds the group ids that are already chosen; those rows start ticked,
 * and the other rows start unticked. Ticking a row that is not in hasGroup adds its position to
 * checkList. Unticking a row that is in hasGroup adds its position to cancleList. Every row is
 * rebuilt from these lists, so the ticks survive scrolling.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FansGroupsAdapter extends BaseAdapter {
    private List<Map<String, String>> data;
    private Context mContext;
    /**
     * Positions, as decimal strings, of rows not in hasGroup that the user has ticked.
     */
    public List<String> checkList=new ArrayList<String>();
    /**
     * Positions, as decimal strings, of rows in hasGroup that the user has unticked.
     */
    public List<String> cancleList=new ArrayList<>();


    /**
     * Comma-separated group ids; an empty string means no row starts ticked.
     */
    private String hasGroup;

    public FansGroupsAdapter(List<Map<String, String>> list, Context mContext,String hasGroup) {
        this.data = list;
        this.mContext = mContext;
        this.hasGroup=hasGroup;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated every time and convertView is ignored, so the tag state is rebuilt
        // from hasGroup, checkList and cancleList on every call.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fans_group, parent, false);
        try {
            final ImageView ivCheck=(ImageView)view.findViewById(R.id.iv_item_fans_check);
            LinearLayout item=(LinearLayout)view.findViewById(R.id.ll_fans_item);
            TextView itemAccount=(TextView)view.findViewById(R.id.item_fans_group);
            Map<String, String> map = data.get(position);
            itemAccount.setText(map.get("group_name"));
            final String groupId=map.get("group_id");
            // The tag holds the row state: 0 is unticked and 1 is ticked for groups not in
            // hasGroup, 3 is ticked and 4 is unticked for groups in hasGroup.
            ivCheck.setTag(0);
            // Positions are stored as strings, so position 2 is looked up as "2".
            if(checkList.contains(position+"")){
                ivCheck.setTag(1);
                ivCheck.setImageResource(R.mipmap.mass_voice_selected);
            }
            // With hasGroup "101,205" and groupId "205", the row gets tag 3 unless cancleList
            // holds its position, in which case it gets 4; this overrides any tag that checkList
            // set.
            if(!"".equals(hasGroup)){
                String[] hasGroups = hasGroup.split(",");
                for (int i=0;i<hasGroups.length;i++){
                    if(hasGroups[i].equals(groupId)){
                        if(cancleList.contains(position+"")){
                            ivCheck.setTag(4);
                            ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                        }else{
                            ivCheck.setTag(3);
                            ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                        }
                    }
                }
            }


            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click moves the row between 0 and 1, or between 3 and 4, so a row never
                    // leaves the pair that its hasGroup membership chose.
                    int check =(int)ivCheck.getTag();
                    if (check==0){
                        ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                        checkList.add(position+"");
                        ivCheck.setTag(1);
                    }else if(check==1){
                        ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                        // The argument is a String, so List.remove(Object) removes that entry
                        // rather than the entry at an index.
                        checkList.remove(position+"");
                        ivCheck.setTag(0);
                    }
                    else if(check==3){
                        ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                        cancleList.add(position+"");
                        ivCheck.setTag(4);
                    }else if(check==4){
                        ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                        cancleList.remove(position+"");
                        ivCheck.setTag(3);
                    }

                }
            });

        } catch (Exception e) {

        }
        return view;
    }



}
