/*
 * Fills a list with account rows, letting the user tick rows while blocking rows whose account is
 * marked as already added or unavailable. The constructor takes the account rows, a context and a
 * list of maps keyed by original username, whose values give each account's state. getView builds
 * each row, loads its logo and names, reads the state from those maps and attaches a click
 * handler. That handler toggles the row in checkList or, for blocked rows, shows a toast or a
 * dialog. checkList and usedList hold row positions as strings and are public, so callers can read
 * the selection.
 */
package com.solvevex.weixiaobao.func;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalWeixinAdapter extends BaseAdapter {
	
	public List<Account> mData;
	private Context mContext;
	private ArrayList<Map<String,String>> useTag;
	/**
	 * Positions of ticked rows as decimal strings such as "3", toggled by row clicks.
	 */
	public List<String> checkList = new ArrayList<String>();
	/**
	 * Positions of blocked rows, appended each time a row is built, so a position may appear more
	 * than once; contains() still answers correctly.
	 */
	public List<String> usedList = new ArrayList<String>();
	
	public LocalWeixinAdapter(List<Account> mData, Context mContext,
			ArrayList<Map<String, String>> useTag) {
		super();
		this.mData = mData;
		this.mContext = mContext;
		this.useTag = useTag;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Row whose account id matches the current account, or -1 until such a row is built; it is
	 * only set here, never cleared.
	 */
	public int selectedPosition = -1;

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so check state is
		// restored from checkList into that view's tag.
		final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_local_ads, parent, false);
		try{
		final ImageView itemLogo = (ImageView) itemView.findViewById(R.id.item_logo);		
		final RelativeLayout item = (RelativeLayout) itemView.findViewById(R.id.rl_ads_item);
		final TextView itemAccount = (TextView) itemView.findViewById(R.id.item_account);
		TextView itemName = (TextView) itemView.findViewById(R.id.item_name);
		final ImageView ivCheck = (ImageView) itemView.findViewById(R.id.iv_item_ads_check);
		TextView tvTip1 = (TextView) itemView.findViewById(R.id.tv_advertise_has_added);
		final Account row = mData.get(position);
		// Rows without a fake id are shown as not logged in, with no tick and no click handler.
		if(row.getFakeId() != null){
			Account CurAccount = WebchatComponent.getCurrentAccountInfo(); 
			if(CurAccount != null){
				if(CurAccount.getAccountId()==row.getAccountId()){
					selectedPosition = position;
				}
			}

			// Logo is cached in a private file named after the account's fake id
			try{
			InputStream inputStream = MyApplication.getMyContext().openFileInput("logo_"+row.getFakeId());
			// available() is taken as the file length so the logo is read in one call; any
			// failure, such as a missing file, keeps the layout's default image.
			int len = inputStream.available(); 
			byte[ ] buffer = new byte[len];
			inputStream.read(buffer);
			inputStream.close();
			itemLogo.setImageBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
			}catch(Exception e){
			}
			
			itemView.setTag(row.getAccountId());
			itemAccount.setText(row.getNickName());
			itemName.setText(row.getUserName());
			if(checkList.contains(""+position)){
				ivCheck.setImageResource(R.mipmap.mass_voice_selected);
				// The tick's tag mirrors its state (1 ticked, 0 not), and the click handler reads
				// it back instead of checkList.
				ivCheck.setTag(1);
			}else{
				ivCheck.setTag(0);
			}
			// Stays empty unless a tag-2 map supplies tips; empty tips make a blocked click show a
			// toast instead of a dialog.
			String tips = "";
			// Tag values: 0 selectable, 1 already added, 2 unavailable with description and tips
			for(int i = 0;i<useTag.size();i++){
				Map<String, String> map = useTag.get(i);
				if(map.containsKey(row.getOriginalUsername())){
					// If several maps hold the username, later ones override visibility and text;
					// a non-numeric value throws into the outer catch, leaving the row half
					// filled.
					int tag = Integer.parseInt(map.get(row.getOriginalUsername()));
					
					if(tag == 0){
						ivCheck.setVisibility(View.VISIBLE);
					}else if(tag == 1){
						usedList.add(""+position);
						ivCheck.setVisibility(View.INVISIBLE);
						tvTip1.setVisibility(View.VISIBLE);
						tvTip1.setText("已添加");
					}else if(tag == 2)
					{
						usedList.add(""+position);
						ivCheck.setVisibility(View.INVISIBLE);
						tvTip1.setVisibility(View.VISIBLE);
						tvTip1.setText(map.get("desc"));
						tips = map.get("tips");
					}
				}
			}
			// Copied to a final local so the anonymous listener can capture it.
			final String finalTips = tips;
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A blocked row never toggles: position 2 with tag 1 is in usedList and goes
					// to the message branch.
					if(!usedList.contains(""+position)){
						int check  = (Integer) ivCheck.getTag();
						if(check == 0){
							ivCheck.setImageResource(R.mipmap.mass_voice_selected);
							checkList.add(""+position);
							
							ivCheck.setTag(1);
						}else{
							ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
							// Passing a String removes by value, not by index.
							checkList.remove(""+position);
							
							ivCheck.setTag(0);
						}
					}else{
						if("".equals(finalTips)){
							Toast.makeText(mContext, "该账号已添加", Toast.LENGTH_SHORT).show();
						}else{
							View view = View.inflate(mContext, R.layout.dialog_bind_phone6, null);
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setView(view);
							final AlertDialog dialog2;
							Button btnRemark = (Button) view.findViewById(R.id.btn_bind6);
							TextView tvTitle = (TextView) view.findViewById(R.id.tv_bind_reminder6);
							TextView tv2 = (TextView) view.findViewById(R.id.tv_bind_reminder6_2);
							tvTitle.setText(finalTips);
							btnRemark.setText("确定");
							tv2.setVisibility(View.GONE);
							dialog2 = builder.create();
							// The dialog ignores back presses and outside touches, so only the
							// button closes it.
							dialog2.setCanceledOnTouchOutside(false);
							dialog2.setCancelable(false);
							dialog2.show();
							btnRemark.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog2.dismiss();
								}
							});
							
						}
					}
				}
			});
		}else{
			tvTip1.setVisibility(View.VISIBLE);
			tvTip1.setText("未登录");
			ivCheck.setVisibility(View.INVISIBLE);
			itemAccount.setText(row.getNickName());
			itemName.setText("");
		}
		
		}catch(Exception e){
			
		}	
		return itemView;
	}

}
