/*
 * One page of the chat screens' emoji panel (ChatActivity, AuthorChatActivity): a grid cell per
 * ChatEmoji of the page, showing its picture; the last cell is the delete key. getItem gives the
 * ChatEmoji, which the screens' onItemClick inserts into the input box.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvevex.weixiaobao.func.ChatEmoji;

import java.util.List;

public class FaceAdapter extends BaseAdapter {

    /** Height of a cell, in dp. */
    private static final int CELL_DP = 40;

    private final Context context;
    private final List<ChatEmoji> emojis;

    public FaceAdapter(Context context, List<ChatEmoji> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = new ImageView(context);
            int height = Math.round(CELL_DP * context.getResources().getDisplayMetrics().density);
            iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int pad = height / 5;
            iv.setPadding(pad, pad, pad, pad);
        }
        ChatEmoji emoji = emojis.get(position);
        iv.setImageResource(emoji.getId());
        iv.setContentDescription(emoji.getCharacter().length() > 0 ? emoji.getCharacter() : "删除");
        return iv;
    }
}
