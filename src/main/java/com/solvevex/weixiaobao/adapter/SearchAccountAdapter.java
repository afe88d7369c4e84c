/*
 * Binds rows of string maps from a public account search into a ListView, reusing inflated rows
 * through a ViewHolder kept in each row's tag. Each row shows the name, "weixin_id" and avatar.
 * Depending on "is_followed_by_user", it also shows either a followed marker or a follow button.
 * The follow button only sends an "ADD_ATTENTION_ACCOUNT" broadcast carrying "wx_origin_id", while
 * tapping the row opens RankAccountArticleActivity for that account. The list passed in is held by
 * reference, so setData appends to the caller's own list.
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
import com.solvevex.weixiaobao.activity.RankAccountArticleActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公共号搜索
 */

public class SearchAccountAdapter extends BaseAdapter {
    /**
     * Each map is one account read through the keys "wx_origin_id", "name", "weixin_id", "avatar"
     * and "is_followed_by_user"; getCount and getView index it by position.
     */
    private ArrayList<HashMap<String, String>> contactData;
    private Context mContext;

    public SearchAccountAdapter(
            ArrayList<HashMap<String, String>> contactData, Context mContext) {
        super();
        this.contactData = contactData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return contactData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children looked up once; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_accounts, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvFansNickname = (TextView) convertView.findViewById(R.id.tv_nick_name_item);
            viewHolder.tvAccount = (TextView) convertView.findViewById(R.id.tv_alias_item);
            viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.rriv_headimg);
            viewHolder.ivEdit = (ImageView) convertView.findViewById(R.id.btn_follow_item);
            viewHolder.ivHas = (ImageView) convertView.findViewById(R.id.btn_follow_has);
            viewHolder.item = (RelativeLayout)convertView.findViewById(R.id.rl_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final HashMap<String, String> row = contactData.get(position);
        final String wx_origin_id = row.get("wx_origin_id");
        String name = row.get("name");
        viewHolder.tvFansNickname.setText(name);
        viewHolder.tvAccount.setText(row.get("weixin_id"));

        // The tag holds the avatar URL, which is read back as the URL for displayImage; gzh_avatar
        // serves as both the placeholder and the failure image.
        viewHolder.ivHead.setTag(row.get("avatar"));
        WebchatComponent.displayImage(mContext, viewHolder.ivHead, (String) viewHolder.ivHead.getTag(), R.mipmap.gzh_avatar, R.mipmap.gzh_avatar);

        final String is_followed_by_user = row.get("is_followed_by_user");
        // Only the exact string "1" counts as followed, and a missing key or any other value shows
        // the follow button. Both branches set both views, so a recycled row never keeps the
        // previous row's state.
        if ("1".equals(is_followed_by_user)) {
            viewHolder.ivHas.setVisibility(View.VISIBLE);
            viewHolder.ivEdit.setVisibility(View.GONE);
        } else {
            viewHolder.ivHas.setVisibility(View.GONE);
            viewHolder.ivEdit.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind, so each closure captures this position's
        // wx_origin_id rather than that of the row the view was first built for.
        viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ADD_ATTENTION_ACCOUNT");
                intent.putExtra("wx_origin_id", wx_origin_id);
                mContext.sendBroadcast(intent);
            }
        });
        viewHolder.item.setTag(wx_origin_id);
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RankAccountArticleActivity.class);
                // The tag was set to wx_origin_id just above, so the "id" and "wx_origin_id"
                // extras carry the same value.
                final String id = (String) v.getTag();
                intent.putExtra("id", id);
                intent.putExtra("account", row.get("name"));
                intent.putExtra("wx_origin_id",row.get("wx_origin_id"));
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must notify before new rows
     * appear; an empty list is skipped.
     */
    public void setData(List<HashMap<String, String>> HashMaps){
        if(HashMaps.size()>0){
            contactData.addAll(HashMaps);
        }
    }
    public static class ViewHolder implements Cloneable {
        public TextView tvFansNickname;
        public TextView tvAccount;
        private ImageView ivHead;
        public ImageView ivEdit;
        public ImageView ivHas;
        private RelativeLayout item;
    }
}
