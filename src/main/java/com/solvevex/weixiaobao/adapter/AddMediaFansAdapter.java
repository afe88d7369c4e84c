/*
 * Lists accounts for a multi-choice picker that uses the same row layout and useTag status rules
 * as the single-choice adapter. Status "1" or "2" hides the check mark and shows a tip; status "0"
 * or no entry leaves the mark shown. checkList holds the chosen positions as strings. Tapping a
 * row with a visible mark adds or removes its position, and getView redraws the mark from
 * checkList whenever a row is built. Callers read checkList directly to get the choice.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.Account;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddMediaFansAdapter extends BaseAdapter {
	public List<Account> mData;
	private Context mContext;
	private ArrayList<Map<String,String>> useTag ;
	/**
	 * Entries are row positions in mData written as strings, such as "3". Each position appears at
	 * most once, because a tap adds it only when it is missing and otherwise removes it.
	 */
	public List<String> checkList = new ArrayList<String>();
	public AddMediaFansAdapter(List<Account> mData,Context mContext,ArrayList<Map<String,String>> useTag){
		this.mData = mData;
		this.mContext = mContext;
		this.useTag = useTag;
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
		// A fresh view is inflated on every call, so visibility starts from the layout defaults.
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
				try {
					InputStream fis = MyApplication.getMyContext().openFileInput("logo_"+row.getFakeId());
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
				// Every map holding the username is applied in turn. A later "0" shows the check
				// mark again but keeps any tip an earlier match set.
				for (int i = 0; i < useTag.size(); i++) {
					Map<String, String> map = useTag.get(i);
					if(map.containsKey(row.getOriginalUsername())){
						int tag = Integer.parseInt(map.get(row.getOriginalUsername()));
						if (tag == 0) {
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
				
				// The position must be in the same string form the click listener stores, or
				// contains would never match.
				if(checkList.contains(""+position)) {
					ivCheck.setImageResource(R.mipmap.mass_voice_selected);
				}else{
					ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
				}
				
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows marked as taken have an invisible check mark, so taps on them
						// change nothing.
						if (ivCheck.getVisibility() == View.VISIBLE) {
							if (!checkList.contains(""+position)) {
								ivCheck.setImageResource(R.mipmap.mass_voice_selected);
								checkList.add(""+position);
							}else {
								ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
								// A String argument selects remove(Object), so this deletes the
								// matching entry rather than the element at that index.
								checkList.remove(""+position);
							}
						}
					}
				});
			}else {
				// With no fake id the row gets the not-logged-in tip, a hidden check mark and no
				// click listener, so its position can never enter checkList.
				tvTip.setVisibility(View.VISIBLE);
				tvTip.setText("未登录");
				ivCheck.setVisibility(View.INVISIBLE);
				itemAccount.setText(row.getNickName());
				itemName.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void setLimit(int limit) {
		
	}

}
