/*
 * Lists order documents; each row shows its plan name after a fixed label and its article title,
 * with single selection marked by the iv_selc image. Selection is kept in selectedPos (-1 for
 * none) and shown on tap by changing row views directly rather than redrawing the list. getView
 * also sets the mark from selectedPos, so recycled rows come back right. The first selection after
 * construction or clear sends a local SELECT_MATCH_DOC broadcast; later ones do not.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.DocExpandData;

import java.util.ArrayList;
import java.util.List;

public class ItemHistoryDocAdapter extends BaseAdapter {
	private List<DocExpandData> data;
	private Context context;
	private LayoutInflater layoutInflater;
	int selectedPos=-1;
	/**
	 * Needed to find the live row of the previous selection when the user taps another row.
	 */
	ListView listView;
	public ItemHistoryDocAdapter(ListView listView,Context context, List<DocExpandData> data) {
		this.listView=listView;
		this.data = data;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DocExpandData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_history_doc, null);
			convertView.setTag(new ViewHolder(convertView));
		}

		initializeViews(getItem(position), ((ViewHolder) convertView.getTag()));
		setView(getItem(position), ((ViewHolder) convertView.getTag()),position);
		return convertView;
	}

	private void initializeViews(DocExpandData object, ViewHolder holder) {
		holder.tvTitle.setText("派单主题："+object.getPlan_name());
		holder.tvArticle.setText(object.getTitle());
	}

	private void setView(DocExpandData item,final ViewHolder holder, final int position) {
		// A new listener per bind captures this row's holder and position.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.ivSelc.setVisibility(View.VISIBLE);
				if (selectedPos!=-1){
					// Hide the mark on the previously selected row
					if (position!=selectedPos){
						// When the old row is scrolled off screen this gets a detached view, so
						// the change is not seen; that row is drawn unmarked anyway once
						// selectedPos moves.
						getViewByPosition(selectedPos, listView).findViewById(R.id.iv_selc).setVisibility(View.INVISIBLE);
					}
				}else {
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SELECT_MATCH_DOC"));
				}
				selectedPos=position;
			}
		});
		// Recycled views are set both ways, so a reused row never keeps another row's mark.
		if (selectedPos==position){
			holder.ivSelc.setVisibility(View.VISIBLE);
		}else {
			holder.ivSelc.setVisibility(View.INVISIBLE);
		}
	}
	public View getViewByPosition(int pos, ListView lv){
		final int firstListItemPosition  =lv.getFirstVisiblePosition();
		// Example: with first visible position 10 and 5 children, positions 10 to 14 are on screen
		// and position 12 maps to child index 2.
		final int lastListItemPosition  = firstListItemPosition + lv.getChildCount() -1;
		if (pos < firstListItemPosition 	|| pos >lastListItemPosition) {
			// Off-screen positions get a freshly built row that is not attached to the list.
			return getView(pos, null,  lv);
		}else{
			final int childIndex =pos -firstListItemPosition;
			return  lv.getChildAt(childIndex);
		}
	}
	public int getSelectPos() {
		return selectedPos;
	}

	public void clear() {
		// selectedPos is reset, so it cannot refer to a row from the old data.
		selectedPos=-1;
		// A new list replaces the old one, so the caller's list is left as it was and later
		// addAllData calls fill the new one.
		data=new ArrayList<>();
		notifyDataSetChanged();
	}

	public boolean addAllData(List<DocExpandData> list) {
		// Returns the result of List.addAll, which is true when at least one item was added.
		boolean res=data.addAll(list);
		notifyDataSetChanged();
		return  res;
	}

	  protected class ViewHolder {
      private LinearLayout item;
	  private TextView tvTitle;
	  private TextView tvArticle;
	  private ImageView ivSelc;


	    public ViewHolder(View view) {
			tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvArticle = (TextView) view.findViewById(R.id.tv_article);
			ivSelc = (ImageView) view.findViewById(R.id.iv_selc);
			item = (LinearLayout) view.findViewById(R.id.ll_item);
	  }
  }

}
