/*
 * Binds a list of string maps, one per coin ledger entry, into rows built from item_coin_list,
 * picking the icon, amount sign and amount colour from the entry's numeric "type" and the
 * adapter-wide key. Rows are recycled through a ViewHolder kept in each view's tag. Tapping a row
 * opens CoinOrderDetailsActivity with the entry's "id" and the adapter's key passed as "type".
 * setData appends more entries to the held list and refreshes, while clear swaps in an empty list.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.CoinOrderDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CoinOrderAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, so entries added by setData also appear in that list until
	 * clear replaces the field.
	 */
	private ArrayList<HashMap<String, String>> data;
	private int choosePosition = 0;
	private String lastMonth = "";
	/**
	 * Selects which of the two type tables getView uses (0 versus any other value) and is
	 * forwarded to the details screen as its "type" extra.
	 */
	private int key;

	/**
	 * Caches the row's child views so a recycled row is rebound without repeating findViewById.
	 */
	public static class ViewHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCoin;
		public TextView tvMonth;
		public RelativeLayout item;
		public ImageView iv;
		public View div;
	}

	private Context mContext;

	public CoinOrderAdapter(ArrayList<HashMap<String, String>> data, Context mContext, int key) {
		super();
		this.data = data;
		this.key = key;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_coin_list, parent, false);
			view.setTag(viewHolder);
			viewHolder.item = (RelativeLayout) view.findViewById(R.id.rl_coin_list);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_coin_title);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_coin_time);
			viewHolder.tvCoin = (TextView) view.findViewById(R.id.tv_coin_num);
			viewHolder.div = view.findViewById(R.id.view_month_div);
			viewHolder.tvMonth = (TextView) view.findViewById(R.id.tv_coinlist_month);
			viewHolder.iv = (ImageView) view.findViewById(R.id.iv_coin_title);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Each entry is read for "remark", "create_time", "type" and "id", plus "income" or "pay"
		// depending on the type; "month" is present only on entries that should show a month
		// header.
		final Map<String, String> map = data.get(position);
		viewHolder.tvName.setText(map.get("remark"));
		viewHolder.tvTime.setText(map.get("create_time"));

		// Both branches set visibility because a recycled row keeps whatever the previous entry
		// left; for example a "month" of "3" shows the header as 3 followed by the month suffix.
		if (map.containsKey("month")) {
			viewHolder.tvMonth.setVisibility(View.VISIBLE);
			viewHolder.div.setVisibility(View.VISIBLE);
			viewHolder.tvMonth.setText(map.get("month") + "月");
		} else {
			viewHolder.tvMonth.setVisibility(View.GONE);
			viewHolder.div.setVisibility(View.GONE);
		}

		// The id is captured per bind and the listener is replaced on every bind, so a recycled
		// row always opens the entry it currently shows.
		final String id = map.get("id");
		// A missing or non-numeric "type" makes Integer.parseInt throw NumberFormatException, so
		// every entry must carry a numeric type.
		int type = Integer.parseInt(map.get("type"));
		viewHolder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, CoinOrderDetailsActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", key);
				mContext.startActivity(intent);
			}
		});
		// An absent "fee" key leaves the empty string, which the type 80 branch treats as no fee.
		String fee = "";
		if (map.containsKey("fee")) {
			fee = map.get("fee");
		}

		// With key 0, types 10 to 100 are mapped; income-type rows are prefixed "+" in the global
		// colour, outgoing rows "-" in red, and freeze types 70 and 75 show "--" in grey.
		if (key == 0) {
			switch (type) {
			case 10: {
				viewHolder.iv.setImageResource(R.mipmap.icon_zengsong);
				viewHolder.tvCoin.setText("+" + map.get("income"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			}
				break;
			case 20: {
				// Type 20 replaces the remark set earlier with a fixed title; the next bind of
				// this row resets the title from "remark" again.
				viewHolder.tvName.setText("支付宝充值");
				viewHolder.iv.setImageResource(R.mipmap.icon_zhifubao);
				viewHolder.tvCoin.setText("+" + map.get("income"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			}
				break;
			case 30: {
				viewHolder.iv.setImageResource(R.mipmap.icon_xiaofei);
				viewHolder.tvCoin.setText("-" + map.get("pay"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.red_cancle));
			}
				break;

			case 40: {
				viewHolder.iv.setImageResource(R.mipmap.icon_zhuangqu);
				viewHolder.tvCoin.setText("+" + map.get("income"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			}
				break;
			case 50: {
				viewHolder.iv.setImageResource(R.mipmap.icon_kouchu);
				viewHolder.tvCoin.setText("-" + map.get("pay"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.red_cancle));
			}
				break;
			case 60: {
				viewHolder.iv.setImageResource(R.mipmap.icon_tuihuan);
				viewHolder.tvCoin.setText("+" + map.get("income"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			}
				break;
			case 70: {
				viewHolder.iv.setImageResource(R.mipmap.icon_dongjie);
				viewHolder.tvCoin.setText("--");
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.history_voice_text));
			}
				break;
			case 75: {
				viewHolder.iv.setImageResource(R.mipmap.icon_jiedong);
				viewHolder.tvCoin.setText("--");
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.history_voice_text));
			}
				break;
			case 80: {

				// A non-empty fee is appended in parentheses after the amount, e.g. pay "100" and
				// fee "2" give "-100" followed by the bracketed fee of 2.
				if (!"".equals(fee)) {
					viewHolder.tvCoin.setText("-" + map.get("pay") + "（手续费" + fee + "元）");
				} else {
					viewHolder.tvCoin.setText("-" + map.get("pay"));
				}
				viewHolder.iv.setImageResource(R.mipmap.icon_tixian);
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.red_cancle));
			}
				break;
			case 90: {
				viewHolder.iv.setImageResource(R.mipmap.icon_duihuanrenminbi);
				// The sign here is chosen by type, not by field: type 90 shows "income" with "-"
				// and type 95 shows "pay" with "+".
				viewHolder.tvCoin.setText("-" + map.get("income"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.red_cancle));
			}
				break;
			case 95: {
				viewHolder.iv.setImageResource(R.mipmap.icon_duihuanjinbi);
				viewHolder.tvCoin.setText("+" + map.get("pay"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			}
				break;
			case 100: {
				viewHolder.iv.setImageResource(R.mipmap.icon_recommend_type);
				viewHolder.tvCoin.setText("+" + map.get("income"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			}
			default:
				break;
			}
		} else {
			// For any non-zero key, type 20 keeps its remark title and uses a different icon, type
			// 80 shows the plain payment without a fee, and types 90, 95 and 100 are not handled.
			switch (type) {
			case 10: {
				viewHolder.iv.setImageResource(R.mipmap.icon_zengsong);
				viewHolder.tvCoin.setText("+" + map.get("income"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			}
				break;
			case 20: {
				viewHolder.iv.setImageResource(R.mipmap.icon_duihuanjinbi);
				viewHolder.tvCoin.setText("+" + map.get("income"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			}
				break;
			case 30: {
				viewHolder.iv.setImageResource(R.mipmap.icon_xiaofei);
				viewHolder.tvCoin.setText("-" + map.get("pay"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.red_cancle));
			}
				break;

			case 40: {
				viewHolder.iv.setImageResource(R.mipmap.icon_zhuangqu);
				viewHolder.tvCoin.setText("+" + map.get("income"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			}
				break;
			case 50: {
				viewHolder.iv.setImageResource(R.mipmap.icon_kouchu);
				viewHolder.tvCoin.setText("-" + map.get("pay"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.red_cancle));
			}
				break;
			case 60: {
				viewHolder.iv.setImageResource(R.mipmap.icon_tuihuan);
				viewHolder.tvCoin.setText("+" + map.get("income"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			}
				break;
			case 70: {
				viewHolder.iv.setImageResource(R.mipmap.icon_dongjie);
				viewHolder.tvCoin.setText("--");
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.history_voice_text));
			}
				break;
			case 75: {
				viewHolder.iv.setImageResource(R.mipmap.icon_jiedong);
				viewHolder.tvCoin.setText("--");
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.history_voice_text));
			}
				break;
			case 80: {
				viewHolder.iv.setImageResource(R.mipmap.icon_duihuanrenminbi);
				viewHolder.tvCoin.setText("-" + map.get("pay"));
				viewHolder.tvCoin.setTextColor(mContext.getResources().getColor(R.color.red_cancle));
			}
				break;

			default:
				break;
			}

		}
		return view;
	}

	/**
	 * Appends rather than replaces, so repeated calls accumulate pages in order.
	 */
	public void setData(ArrayList<HashMap<String, String>> data) {
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Swaps in a fresh list instead of clearing the old one, so the caller's original list is left
	 * intact and later setData calls fill the new list.
	 */
	public void clear() {
		this.data = new ArrayList<HashMap<String, String>>();
		notifyDataSetChanged();
	}
}
