/*
 * Lists accounts as checkable rows and records which ones are checked. Each account is a map with
 * a nickname key and an optional openid key. The result lives in two parallel public lists:
 * openidList holds the checked openids and nameList holds the nickname at the same index.
 * getChickList and getNameList return those same list objects. getView reuses a row's holder
 * through the view tag, initializeViews draws the check mark from openidList, and each row's click
 * toggles its membership in both lists together.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemWhiteListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Map<String,String>> objects;
    /**
     * Index i of openidList and index i of nameList describe the same checked row, and every add
     * and remove below changes both lists to keep that pairing.
     */
    public List<String> openidList = new ArrayList<>();
    public List<String> nameList = new ArrayList<>();

    public ItemWhiteListAdapter(Context context, List<Map<String,String>> objects) {
        this.context = context;
        this.objects = objects;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.objects.size();
    }

    @Override
    public Map<String,String> getItem(int position) {
        return this.objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The holder is stored as the view tag, so a recycled row skips the view lookups.
            convertView = layoutInflater.inflate(R.layout.item_white_list, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final Map<String,String> object, final ViewHolder holder) {
        holder.itemAccount.setText(object.get("nickname"));
        final String openid;
        if(object.containsKey("openid")) {
            openid = object.get("openid");
        }else{
            openid = "";
        }
        // When the openid is already checked, its nickname is rewritten at the same index in
        // nameList, which keeps the pair current as rows are redrawn.
        if(openidList.contains(openid)){
            nameList.set(openidList.indexOf(openid),object.get("nickname"));
            holder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
        }else{
            holder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
        }

        // A new listener is set on every bind, so a recycled row acts on its current item's openid
        // and holder rather than those of the item it showed before.
        holder.rlAdsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!openidList.contains(openid)){
                    openidList.add(openid);
                    nameList.add(object.get("nickname"));
                    holder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                }else{
                    // The name is removed by index before the openid is removed, because indexOf
                    // needs the openid to still be in the list. In the other order the lookup
                    // would return -1.
                    nameList.remove(openidList.indexOf(openid));
                    openidList.remove(openid);
                    holder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                }
            }
        });
    }

    static class ViewHolder {
        @Bind(R.id.rl_ads_item)
        RelativeLayout rlAdsItem;
        @Bind(R.id.item_logo)
        ImageView itemLogo;
        @Bind(R.id.item_account)
        TextView itemAccount;
        @Bind(R.id.iv_item_ads_check)
        ImageView ivCheck;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public List<String> getChickList(){
        return openidList;
    }
    public List<String> getNameList(){
        return nameList;
    }
}
