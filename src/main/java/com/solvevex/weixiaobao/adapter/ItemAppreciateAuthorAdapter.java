/*
 * The authors found by the reward-author search (fragment.ChooseAppreciateAuthorFragment): each
 * row shows the author's name and WeChat user name; setData replaces the rows.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.AppreciateAuthorData;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the article-link adapter, each search result replaces the rows instead of being appended
 * to them.
 */
public class ItemAppreciateAuthorAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<AppreciateAuthorData> data = new ArrayList<>();

    public ItemAppreciateAuthorAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The given list itself becomes the backing data, so later changes to it by the caller show up
     * on the next redraw; null clears the rows by swapping in an empty list.
     */
    public void setData(List<AppreciateAuthorData> list) {
        data = list != null ? list : new ArrayList<AppreciateAuthorData>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppreciateAuthorData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is inflated only when no recycled view is given; both texts are then set for the
     * author at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_appreciate_author, parent, false);
        }
        // The nickname is shown as it is, while a missing username becomes empty text, so the
        // second line is blank for authors without one.
        AppreciateAuthorData author = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_author_nickname)).setText(author.nickname);
        ((TextView) convertView.findViewById(R.id.tv_author_username)).setText(author.username != null ? author.username : "");
        return convertView;
    }
}
