/*
 * Shows ad categories as a checklist and tracks the selected category ids, as strings, in adsList.
 * Tapping a row toggles its id in adsList and swaps the check icon directly, without a full
 * refresh. setChoosed, choosedAll and clearAll replace the whole selection and redraw. getChoosed
 * hands the current selection list back to the caller.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.AdsCategory;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class ChangeCopyrightAdapter extends BaseAdapter {

    private ArrayList<AdsCategory> data;
    private Context mContext;
    /**
     * Selected ids are kept as the decimal strings of getCategory_id, so id 7 is stored as "7" and
     * every lookup must use the same form.
     */
    private List<String> adsList = new ArrayList<>();

    public ChangeCopyrightAdapter(ArrayList<AdsCategory> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and ignores convertView, so no recycled state carries
        // over between rows.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fans_group, parent, false);
        TextView tvName = (TextView) convertView.findViewById(R.id.item_fans_group);
        LinearLayout item = (LinearLayout) convertView.findViewById(R.id.ll_fans_item);
        final ImageView ivTag = (ImageView) convertView.findViewById(R.id.iv_item_fans_check);

        AdsCategory map = data.get(position);
        tvName.setText(map.getName());

         final String category_id = String.valueOf(map.getCategory_id());
        if (adsList.contains(category_id)) {
            ivTag.setImageResource(R.mipmap.mass_voice_selected);
        } else {
            ivTag.setImageResource(R.mipmap.mass_voice_not_selected);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only deselecting sends the CHOOSE_ADS broadcast; selecting a row sends nothing.
                if (adsList.contains(category_id)) {
                    adsList.remove(category_id);
                    ivTag.setImageResource(R.mipmap.mass_voice_not_selected);
                    Intent intentLogin = new Intent();
                    intentLogin.setAction("CHOOSE_ADS");
                    mContext.sendBroadcast(intentLogin);
                } else {
                    adsList.add(category_id);
                    ivTag.setImageResource(R.mipmap.mass_voice_selected);
                }
            }
        });

        return convertView;
    }

    /**
     * Appends to the list passed to the constructor, which the caller shares.
     */
    public void setData(ArrayList<AdsCategory> groupData) {
        data.addAll(groupData);
        notifyDataSetChanged();
    }

    public void setChoosed(List<String> adsList) {
        // Keeps the caller's list itself, so later row taps add to and remove from that same list.
        this.adsList = adsList;
        notifyDataSetChanged();
        return;
    }

    public void choosedAll() {
        adsList = new ArrayList<>();
        for (AdsCategory it : data) {
            adsList.add(it.getCategory_id() + "");
        }
        notifyDataSetChanged();
    }

    public void clearAll() {
    	adsList = new ArrayList<>();
        notifyDataSetChanged();
    }


    public ArrayList<String> getChoosed() {
        // The cast holds for lists built inside this class; callers of setChoosed must pass an
        // ArrayList for it to succeed.
        return (ArrayList<String>) adsList;
    }
}
