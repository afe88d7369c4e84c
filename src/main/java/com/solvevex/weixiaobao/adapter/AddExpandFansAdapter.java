/*
 * Lists accounts for a single-choice picker. Each row shows a logo read from app-private storage,
 * the nickname, the user name and a check mark whose state comes from useTag. Rows with status 0
 * or no status can be tapped. A tap marks that row, clears the mark on the row at the previous
 * selectedPos via getViewByPosition, and stores the new position. getView reads that position to
 * redraw the mark whenever a row is rebuilt, and callers read the choice with getSelectedPos.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.Account;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddExpandFansAdapter extends BaseAdapter {
	public List<Account> mData;
	/**
	 * -1 means nothing is chosen; otherwise this is the index into mData of the one chosen row.
	 */
	private int selectedPos = -1;
	private Context mContext;
	/**
	 * Each map links an account's original username to a status string. "0" leaves the row
	 * selectable, while "1" and "2" hide the check mark and show a tip instead.
	 */
	private ArrayList<Map<String,String>> useTag ;
	/**
	 * The list this adapter feeds; it is used only to find the on-screen row of the previous
	 * selection.
	 */
	ListView lv;
	/**
	 * Shared across all rows and reset to 0 for each row drawn, so a row whose username
	 * matches no map in useTag counts as status 0.
	 */
	private int tag;
	public AddExpandFansAdapter(ListView lv,List<Account> mData,Context mContext,ArrayList<Map<String,String>> useTag){
		this.mData = mData;
		this.mContext = mContext;
		this.useTag = useTag;
		this.lv = lv;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is not reused, so each row
		// starts from the layout's default visibility and text.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_local_ads, parent, false);
		try {
			ImageView itemLogo = (ImageView)view.findViewById(R.id.item_logo);
			RelativeLayout item = (RelativeLayout)view.findViewById(R.id.rl_ads_item);
			TextView itemAccount = (TextView)view.findViewById(R.id.item_account);
			TextView itemName = (TextView)view.findViewById(R.id.item_name);
			final ImageView ivCheck = (ImageView)view.findViewById(R.id.iv_item_ads_check);
			TextView tvTip = (TextView)view.findViewById(R.id.tv_advertise_has_added);
			Account row = mData.get(position);
			if(row.getFakeId() != null){
				// A missing logo file only leaves the logo empty; the rest of the row is still drawn.
				try {
					InputStream fis = MyApplication.getMyContext().openFileInput("logo_"+row.getFakeId());
					// Sizes the buffer from available(), reads once, then decodes the bytes as a
					// bitmap.
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);
					fis.close();
					itemLogo.setImageBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
				} catch (Exception e) {
					e.printStackTrace();
				}
				view.setTag(row.getAccountId());
				itemAccount.setText(row.getNickName());
				itemName.setText(row.getUserName());
				
				ivCheck.setVisibility(View.VISIBLE);
				// Reset before the scan. If several maps hold the same username, the last one's
				// value decides the check mark and whether the row gets a click listener. A
				// non-numeric value makes parseInt throw, which the outer catch swallows, so the
				// row is only partly filled.
				tag = 0;
				for (int i = 0; i < useTag.size(); i++) {
					Map<String, String> map = useTag.get(i);
					if(map.containsKey(row.getOriginalUsername())){
						tag = Integer.parseInt(map.get(row.getOriginalUsername()));
						if(tag == 0){
							ivCheck.setVisibility(View.VISIBLE);
						}else if (tag == 1) {
							ivCheck.setVisibility(View.INVISIBLE);
							tvTip.setVisibility(View.VISIBLE);
							tvTip.setText("已添加");
							tvTip.setTextColor(mContext.getResources().getColor(R.color.history_voice_length));
						}else if (tag == 2) {
							ivCheck.setVisibility(View.INVISIBLE);
							tvTip.setVisibility(View.VISIBLE);
							tvTip.setText("已被其他用户添加带粉");
							tvTip.setTextColor(mContext.getResources().getColor(R.color.history_voice_length));
						}
					}
				}
				// Only status-0 rows become tappable; rows marked 1 or 2 get no listener.
				if(tag==0){
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ivCheck.setImageResource(R.mipmap.mass_voice_selected);
							if(selectedPos != -1){
								if(position != selectedPos){ //当选中的条目不再同一个时才处理
									// The previous row is fetched so its mark can be cleared at
									// once. If that row is scrolled out, a detached view is built
									// instead, and the correct mark appears when the row is next
									// drawn from selectedPos.
									View view = getViewByPosition(selectedPos,lv);
									ImageView ivCheck = (ImageView)view.findViewById(R.id.iv_item_ads_check);
									ivCheck.setImageResource(R.mipmap.mass_voice_not_selected); 
								}
							}
							setSelectedPos(position);
						}
					});
				}
				// Redraws the mark from selectedPos, so a re-created row shows the current choice.
				if(selectedPos == position) {
					ivCheck.setImageResource(R.mipmap.mass_voice_selected);
				}else{
					ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
				}
			}else {
				// Without a fake id the row shows the not-logged-in tip, hides the check mark and
				// gets no click listener, so it can never be selected.
				tvTip.setVisibility(View.VISIBLE);
				tvTip.setText("未登录");
				ivCheck.setVisibility(View.INVISIBLE);
				itemAccount.setText(row.getNickName());
				itemName.setText("");
			}
		} catch (Exception e) {}
		return view;
	}
	
	/**
	 * Returns the on-screen child for an adapter position, or a fresh detached view from getView
	 * when the position is scrolled out. Example: first visible 5 with 4 children covers 5..8, so
	 * pos 7 gives child index 2 and pos 10 builds a new view.
	 */
	public View getViewByPosition(int pos, ListView lv) {   
		final int firstListItemPosition = lv.getFirstVisiblePosition();   
		final int lastListItemPosition = firstListItemPosition   
				+ lv.getChildCount() - 1;   

		if (pos < firstListItemPosition || pos > lastListItemPosition) {   
			return getView(pos, null , lv);   
		} else {   
			final int childIndex = pos - firstListItemPosition;   
			return lv.getChildAt(childIndex);   
		}   
	}
	
	public void setSelectedPos(int pos) {
		selectedPos = pos;
	}
	
	public int getSelectedPos() {
		return selectedPos;
	}

	public void setLimit(int limit) {
		
	}

}
