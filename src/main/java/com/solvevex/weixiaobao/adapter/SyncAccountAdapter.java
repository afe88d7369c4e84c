/*
 * Lists accounts for syncing one local material item and lets the user tick the accounts to sync
 * to. Each row shows the account's logo, names and a sync status: a NewsRelation row matching the
 * account's original username and the item's news id counts as synced, and an original username in
 * usedList marks a failed sync that cannot be ticked. Ticked rows are kept in the public checkList
 * as row indexes written as strings, and selectedPosition records the row of the current account.
 * addAllData replaces the accounts, the failed list and the ticks together.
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

import com.j256.ormlite.stmt.QueryBuilder;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.NewsRelation;
import com.solvevex.weixiaobao.func.LocalMaterialItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SyncAccountAdapter extends BaseAdapter{
    public List<Account> mData;
    private Context mContext;
    /**
     * Entries are row indexes turned into strings, such as "2"; they point into mData, so they
     * hold only while mData is unchanged, which is why addAllData clears them.
     */
    public List<String> checkList = new ArrayList<String>();
	/**
	 * Holds original usernames, matched against getOriginalUsername; the constructor replaces this
	 * empty list with the caller's list.
	 */
	public ArrayList<String> usedList = new ArrayList<String>();
	/**
	 * Stays -1 until a row for the current account is bound; it is only set here, never reset.
	 */
	public int selectedPosition = -1;
	private LocalMaterialItem data;

    public SyncAccountAdapter(List<Account> mData,Context mContext, ArrayList<String> usedList,LocalMaterialItem data) {
            this.mData =  mData;
            this.mContext = mContext;
            this.usedList = usedList;
            this.data = data;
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
            // A new row is inflated on each call, and all binding sits in a try with an empty
            // catch: any exception, such as from the database query, leaves the row bound only up
            // to that point and still returns it.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_local_ads,parent,false);
			try {
				final ImageView itemLogo = (ImageView) view
						.findViewById(R.id.item_logo);
				final RelativeLayout item = (RelativeLayout) view
						.findViewById(R.id.rl_ads_item);
				TextView itemAccount = (TextView) view
						.findViewById(R.id.item_account);
				TextView itemName = (TextView) view.findViewById(R.id.item_name);
				final ImageView ivCheck = (ImageView) view
						.findViewById(R.id.iv_item_ads_check);
				final TextView tvTip1 = (TextView) view
						.findViewById(R.id.tv_advertise_has_added);
				ivCheck.setVisibility(View.VISIBLE);
				Account row = mData.get(position);
				// A null fake id is the not-logged-in case: the status text is set, the tick
				// hidden, the user name cleared and no click listener set.
				if (row.getFakeId() != null) {
					
					try {
						// The logo is read and decoded from the "logo_" file; any failure is
						// ignored and the layout's image stays.
						InputStream bis = MyApplication.getMyContext().openFileInput("logo_" + row.getFakeId());
			            int lenght = bis.available();
			            byte[] buffer = new byte[lenght];
			            bis.read(buffer);
			            bis.close();

						itemLogo.setImageBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
					} catch (Exception e) {
					}
					view.setTag(row.getAccountId());
					itemAccount.setText(row.getNickName());
					itemName.setText(row.getUserName());
					// Only an empty password string marks the account as logged out; a null
					// password takes this branch.
					if (!"".equals(row.getLoginPassword())) {
						Account CurAccount = WebchatComponent.getCurrentAccountInfo();
						if(CurAccount!= null && CurAccount.getAccountId()== row.getAccountId()){
							selectedPosition = position;
						}

						ivCheck.setTag(0);
						// Looks for relation rows whose origin_id equals the account's original
						// username and whose news_id equals the material's news id; any match
						// shows the synced label, none the not-synced label.
						QueryBuilder<NewsRelation, Integer> queryBuilder = DBHelper
								.getHelper(MyApplication.getMyContext()).getNewsRelationDao()
								.queryBuilder();
						List<NewsRelation> newsRelations = queryBuilder.where()
								.eq("origin_id", row.getOriginalUsername()).and()
								.eq("news_id", data.getNews().get_id())
								.query();
						tvTip1.setVisibility(View.VISIBLE);
						if (newsRelations.size() > 0) {
							tvTip1.setText("已同步成功");
						} else {
							tvTip1.setText("未同步");
						}
						// A failed account overrides the synced label with the failure text, hides
						// the tick and gets no click listener, so a tap cannot put it into
						// checkList.
						if (usedList.contains(row.getOriginalUsername())) {
							ivCheck.setVisibility(View.INVISIBLE);
							tvTip1.setText("同步失败，请点击重试");
						} else {
							item.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Toggles this row's index in checkList and swaps the tick
									// image at once, without a refresh.
									if (!checkList.contains(position + "")) {
										ivCheck.setImageResource(R.mipmap.mass_voice_selected);
										checkList.add(position + "");
									} else {
										ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
										checkList.remove(position + "");
									}
								}
							});
						}
						// The tick image is restored from checkList on each bind, since rows are
						// recreated on every refresh.
						if (checkList.contains(position + "")) {
							ivCheck.setImageResource(R.mipmap.mass_voice_selected);
						} else {
							ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
						}
					} else {
						tvTip1.setVisibility(View.VISIBLE);
						tvTip1.setText("已退出");
						ivCheck.setVisibility(View.INVISIBLE);
					}
				} else {
					tvTip1.setVisibility(View.VISIBLE);
					tvTip1.setText("未登录");
					ivCheck.setVisibility(View.INVISIBLE);
					itemAccount.setText(row.getNickName());
					itemName.setText("");
				}

			} catch (Exception e) {
			}
			
			return view;
        }

        /**
         * The accounts and failed names are copied into new lists, so later changes to the
         * caller's lists do not reach the adapter, and the ticks are cleared because old indexes
         * may not match the new accounts.
         */
        public void addAllData(List<Account> accounts, ArrayList<String> list) {
			mData = new ArrayList<Account>();
			mData.addAll(accounts);
			usedList = new ArrayList<String>();
			usedList.addAll(list);
			checkList = new ArrayList<String>();
			notifyDataSetChanged();
		}
}
