/*
 * The articles of an official account to link to (activity.AccountLinkActivity): title and
 * address per row; addAllData appends a page.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.SearchArticleLink;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter owns its own list, which starts empty; rows only ever grow, because nothing here
 * removes or replaces them.
 */
public class ItemAccountArticleLinkAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<SearchArticleLink> data = new ArrayList<>();

    public ItemAccountArticleLinkAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The page is appended after the rows already shown; ArrayList.addAll throws on a null list,
     * so callers must pass a list, even an empty one.
     */
    public void addAllData(List<SearchArticleLink> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SearchArticleLink getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each row shows the article's title above its address, and both texts are rewritten on every
     * call, so a recycled row never keeps another article's text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_account_article_link, parent, false);
        }
        SearchArticleLink link = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_link_title)).setText(link.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_link_url)).setText(link.getLink());
        return convertView;
    }
}
