/*
 * Shows account search results in a list view, one SearchLinkAccount per row with avatar,
 * nickname, a labeled alias and an account-type label. getView inflates a row only when no view is
 * handed back for reuse and keeps its ButterKnife-bound holder in the view tag. initializeViews
 * then overwrites every displayed widget from the item, so a reused row shows nothing of its
 * previous account. Rows are added only through addAllData.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.entity.SearchLinkAccount;
import com.solvevex.weixiaobao.func.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemSearchAccountAdapter extends BaseAdapter {
    private List<SearchLinkAccount> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ItemSearchAccountAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public SearchLinkAccount getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the row position.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_search_account, null);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        initializeViews(getItem(position), holder);
        return view;
    }


    private void initializeViews(final SearchLinkAccount object, ViewHolder holder) {
        // The avatar url goes into the tag and is read back at once as the image source, with
        // gzh_avatar used both while loading and on failure.
        holder.rrivHeadimg.setTag(object.getRound_head_img());
        WebchatComponent.displayImage(context,holder.rrivHeadimg,(String)holder.rrivHeadimg.getTag(),
                R.mipmap.gzh_avatar,R.mipmap.gzh_avatar);
        holder.tvNickNameItem.setText(object.getNickname());
        // The alias is prefixed with a fixed label, so a null alias shows the label followed by
        // the text null.
        holder.tvAliasItem.setText("微信号："+object.getAlias());
        // Only service_type 2 is labeled as a service account; every other value, including 0 or
        // any unknown code, is labeled as a subscription account.
        if (object.getService_type() == 2){
            holder.tvType.setText("服务号");
        }else {
            holder.tvType.setText("订阅号");
        }
    }



    static class ViewHolder {
        @Bind(R.id.rl_item)
        RelativeLayout rlItem;
        @Bind(R.id.rriv_headimg)
        RoundRectImageView rrivHeadimg;
        @Bind(R.id.tv_nick_name_item)
        TextView tvNickNameItem;
        @Bind(R.id.tv_alias_item)
        TextView tvAliasItem;
        @Bind(R.id.tv_type)
        TextView tvType;

        ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }
    }

    public void addAllData(List<SearchLinkAccount> list){
        // Appends to the existing rows; nothing in this class removes rows, so each call adds to
        // the list shown.
        objects.addAll(list);
        notifyDataSetChanged();
    }
}
