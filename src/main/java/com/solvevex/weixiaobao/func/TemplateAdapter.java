/*
 * Backs a list of HTML template snippets, drawing each row as a WebView that wraps the snippet in
 * a small page linked to a preview stylesheet from the app's assets, plus a check icon. The
 * snippet list is passed in by the caller and grows through addAllData. One selected position,
 * where -1 means none, is compared with each row's position in getView, and setSelectedPos redraws
 * the rows so only that row shows the selected icon.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvevex.weixiaobao.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends BaseAdapter{
    /**
     * Holds the caller's list itself, so addAllData appends to the same list the constructor
     * received.
     */
    private List<String> styles;
	private Context mContext;

    /**
     * -1 means nothing is selected, and getSelectedPos hands this value back unchanged.
     */
    private int selectedPos=-1;

    public List<String> list=new ArrayList<>();
	
	public TemplateAdapter(List<String> styles, Context mContext) {
		this.styles = styles;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return styles.size();
	}

	@Override
	public Object getItem(int position) {
		return styles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder;
        // The row layout is inflated only when no recycled view is offered, and child lookups are
        // cached in the view's tag so recycled rows skip findViewById.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_template, null);
            viewHolder.wv = (WebView) convertView.findViewById(R.id.wv_template);
            viewHolder.ivCheck= (ImageView)convertView.findViewById(R.id.iv_template);
            viewHolder.item = (RelativeLayout)convertView.findViewById(R.id.rl_template);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

		viewHolder.wv.setClickable(false);
		viewHolder.wv.setFocusable(false);
        // The snippet is stored on the WebView and read back for loading, so a recycled row
        // reloads its WebView with the new position's HTML on every bind.
        viewHolder.wv.setTag(styles.get(position));
		showWebview((String) viewHolder.wv.getTag(), viewHolder.wv);

        // Both branches set the icon because a recycled row may still show the previous row's
        // state.
        if(position!=selectedPos){
            viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
        }else {
            viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
        }

		return convertView;
	}


	private void showWebview(String html, WebView wv) {
    	// The snippet goes right after the head with no body tag, and the relative stylesheet href
    	// is resolved against the base URL passed below.
    	String htmlPage = "<!DOCTYPE html>\n" +
				"<html>\n" +
				"\n" +
				"<head>\n" +
				"    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />\n" +
				"    <link rel=\"stylesheet\" type=\"text/css\" href=\"preview_system.css\" />\n" +
				"</head>\n\n" +
				"" + html + "</html>";
        // The base URL names a file in the asset folder, so the relative href "preview_system.css"
        // resolves to that same asset.
        wv.loadDataWithBaseURL("file:///android_asset/preview_" +
                "system.css", htmlPage, "text/html", "UTF-8", null);
	}

    public void setSelectedPos(int pos){
        selectedPos=pos;
        // Refreshing redraws visible rows, so the previously selected row switches back to the
        // unselected icon.
        notifyDataSetChanged();

    }

    public int getSelectedPos(){
        return selectedPos;
    }

	private static class ViewHolder {
		private WebView wv;
		private ImageView ivCheck;
		private RelativeLayout item;
	}

	/**
	 * Returns false if anything throws, for example a null mData. Items appended before the
	 * failure stay in the list, and no refresh happens.
	 */
	public boolean addAllData(List<String> mData){
		try {
			for (int i = 0; i < mData.size(); i++) {
				styles.add(mData.get(i));
			}
			this.notifyDataSetChanged();
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
}
