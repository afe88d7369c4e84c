/*
 * The songs of the QQ music search (newfunc.AddQQMusicActivity). Each row is a map of the reply's
 * fields (songname, singername, albumname, picurl, duration in seconds, ...); setData appends a
 * page, so the rows keep the order of the activity's raw list.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchMusicAdapter extends BaseAdapter {

    /**
     * The list given to the constructor is kept as the same object: setData appends to it, so the
     * caller's list grows with every page and the positions here match its indexes.
     */
    private final List<HashMap<String, String>> data;
    private final Context context;

    public SearchMusicAdapter(ArrayList<HashMap<String, String>> data, Context context) {
        this.data = data;
        this.context = context;
    }

    /**
     * Appends, never replaces: each page's rows follow those already shown, and nothing here
     * clears them.
     */
    public void setData(List<HashMap<String, String>> page) {
        data.addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: only a first use inflates, and every field below is set again on each
        // call, so a reused row keeps no text or picture of its previous song.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_music, parent, false);
        }
        HashMap<String, String> song = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_music_song)).setText(song.get("songname"));
        // The album joins the singer only when present and non-empty: singer "A" with album "B"
        // shows "A - B", and with a missing or empty album just "A".
        String album = song.get("albumname");
        ((TextView) convertView.findViewById(R.id.tv_music_singer)).setText(song.get("singername")
                + (album != null && album.length() > 0 ? " - " + album : ""));
        ((TextView) convertView.findViewById(R.id.tv_music_duration)).setText(duration(song.get("duration")));
        WebchatComponent.displayImage(context, (ImageView) convertView.findViewById(R.id.iv_music_pic),
                song.get("picurl"), R.mipmap.article_default, R.mipmap.article_default);
        return convertView;
    }

    /** "245" (seconds) -> "04:05"; anything else is shown as it is. */
    private static String duration(String seconds) {
        try {
            // Minutes are not folded into hours: "3725" gives 62 minutes and 5 seconds, shown as
            // "62:05".
            int s = Integer.parseInt(seconds);
            return String.format("%02d:%02d", s / 60, s % 60);
        } catch (Exception e) {
            // A null string makes parseInt throw as well and ends here as an empty text; a
            // non-numeric value such as "3:20" is shown unchanged.
            return seconds != null ? seconds : "";
        }
    }
}
