/*
 * Shows a list of orders from a JSONArray of order objects, one row per object. getView reuses row
 * views through a ViewHolder kept in the view's tag. initAdapterView fills the texts, colours and
 * time labels according to the order's numeric status. setAdapterView then sets click listeners
 * that open either the account screen or the order details screen, using extras read from the same
 * JSON object. clear and addAllData change the backing array and call notifyDataSetChanged so the
 * list redraws.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.AccountInfoActivity;
import com.solvevex.weixiaobao.advert.OrderDetailsActivity;
import com.solvevex.weixiaobao.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandOrderAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Backing rows, stored as passed in; getCount calls length() on it directly, so it must not be
	 * null.
	 */
	private JSONArray data;
	private int tag;
	
	public ExpandOrderAdapter(Context context,JSONArray orderData,int tag){
		this.data = orderData;
		this.mContext = context;
		this.tag = tag;
	}
	
	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// JSONArray.get throws JSONException for an index out of range, which is caught here, so
		// such a position yields null.
		Object entity = null;
		try {
			entity = data.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row inflates the layout and looks up every child once, keeping them in a holder
		// stored as the tag. A recycled row just reads the holder back.
		if(null == convertView){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_order_list, null);
			holder.account = (TextView) convertView.findViewById(R.id.tv_order_account);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_order_account_add);
			holder.accountAdd = (TextView) convertView.findViewById(R.id.tv_order_account_add);
			holder.ivZhitou = (TextView) convertView.findViewById(R.id.iv_zhitou);
			holder.view = convertView.findViewById(R.id.view_order_account_add);
			holder.state = (TextView) convertView.findViewById(R.id.tv_order_state);
			holder.id = (TextView) convertView.findViewById(R.id.tv_order_id);
			holder.time = (TextView) convertView.findViewById(R.id.tv_order_time);
			holder.timeTip = (TextView) convertView.findViewById(R.id.tv_order_timetip);
			holder.coin = (TextView) convertView.findViewById(R.id.tv_order_coin);
			holder.coinTip = (TextView) convertView.findViewById(R.id.tv_order_cointip);
			holder.orderpos = (TextView) convertView.findViewById(R.id.tv_order_position);
			holder.rlAccount = (RelativeLayout) convertView.findViewById(R.id.rl_order_account);
			holder.rlAccountAdd = (RelativeLayout) convertView.findViewById(R.id.rl_order_account_add);
			holder.item = (LinearLayout) convertView.findViewById(R.id.ll_order);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A missing key or an unparsable number stops binding this row part way. A recycled row
		// then keeps the rest of its earlier texts and listeners.
		try {
			final JSONObject expandFans = data.getJSONObject(position);
			initAdapterView(holder, expandFans);
			setAdapterView(holder,expandFans,position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	
	/**
	 * Listeners are set again on every bind so a recycled row's clicks refer to the current object
	 * and not the one it showed before. The account block opens the account screen; the add block
	 * and the whole row open order details.
	 */
	private void setAdapterView(ViewHolder holder,
			final JSONObject expandFans, int position) {
		holder.rlAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				turnOrderDetials(expandFans);
			}
		});
		
		holder.rlAccountAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toOrderDetails(expandFans);
			}
		});
		
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toOrderDetails(expandFans);
			}
		});
	}

	/**
	 * Always sends type 1. If reading any field fails, the activity still starts with only the
	 * extras that were added before the failure.
	 */
	private void toOrderDetails(JSONObject expandFans) {
		Intent intent = new Intent(mContext,OrderDetailsActivity.class);
		intent.putExtra("type", 1);
		try {
			// Status arrives as a string. For 15, a fixed label replaces the server's status_name.
			if(Integer.parseInt(expandFans.getString("status")) ==15){
				intent.putExtra("status_name", "待结算");
			}else{
				intent.putExtra("status_name", expandFans.getString("status_name"));
			}
			intent.putExtra("status", expandFans.getInt("status"));
			intent.putExtra("id", expandFans.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mContext.startActivity(intent);
	}

	private void turnOrderDetials(JSONObject expandFans) {
		Intent intent = new Intent(mContext,AccountInfoActivity.class);
		try {
			intent.putExtra("account", expandFans.getString("media_name"));
			intent.putExtra("id", expandFans.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mContext.startActivity(intent);
	}
	

	private void initAdapterView(ViewHolder holder, JSONObject expandFans)
			throws Exception {
		// These visibilities are reset on every bind because rows are reused.
		holder.view.setVisibility(View.VISIBLE);
		holder.rlAccountAdd.setVisibility(View.VISIBLE);
		holder.imageView.setVisibility(View.GONE);
		// A "doc" ad shows plan_name. Every other ads_type shows ads_account_name.
		if (expandFans.getString("ads_type").equals("doc")) {
			holder.accountAdd.setText("推广标的：" + expandFans.getString("plan_name"));
		} else {
			holder.accountAdd.setText("推广标的：" + expandFans.getString("ads_account_name"));
		}
		holder.account.setText("接单公众号：" + expandFans.getString("media_name"));
		
		// is_select is optional and defaults to "0". Only the exact string "1" shows the marker.
		String is_select = "0";
		if(expandFans.has("is_select")){
			is_select = expandFans.getString("is_select");
		}
		if("1".equals(is_select)){
			holder.ivZhitou.setVisibility(View.VISIBLE);
		}else{
			holder.ivZhitou.setVisibility(View.GONE);
		}
		
		String id = expandFans.getString("id");
		holder.id.setText("订单号：" + id);
		
		// A non-numeric status throws NumberFormatException, which ends up in getView's catch.
		int state = Integer.parseInt(expandFans.getString("status"));
		holder.state.setText(expandFans.getString("status_name"));
		// Each known status sets the colour, both tip labels, the amount and the time. Any other
		// value leaves these views as they were, so a recycled row keeps its old labels.
		switch (state) {
		case 0://待推送
			holder.state.setTextColor(mContext.getResources().getColor(R.color.view_func_user_3));
			holder.timeTip.setText("计划推送时间");
			holder.coinTip.setText("预估支出");
			JSONObject consume = expandFans.getJSONObject("forecast_consume_money");
			// The forecast is shown as a range, for example min 100 and max 200 gives "100~200".
			holder.coin.setText(consume.getString("min") + "~" +consume.getString("max"));
			setTime(holder, expandFans, "push_date");
			break;
		case 10://待结算
			holder.state.setTextColor(mContext.getResources().getColor(R.color.view_func_user_3));
			holder.timeTip.setText("推送时间");
			holder.coinTip.setText("预估支出");
			holder.state.setText("待结算");
			JSONObject consume2 = expandFans.getJSONObject("forecast_consume_money");
			holder.coin.setText(consume2.getString("min") + "~" +consume2.getString("max"));
			String real_push_time = expandFans.getString("real_push_time");
			// An empty real_push_time shows "--". Otherwise the number is formatted as "yyyy-MM-dd
			// HH:mm:ss" (19 chars), and substring(5,16) keeps "MM-dd HH:mm", dropping the year and
			// the seconds.
			if(!"".equals(real_push_time)){
				long timeLong = Long.parseLong(real_push_time);
				String push_date = DateUtils.formatDataTime(timeLong, "yyyy-MM-dd HH:mm:ss");
				if(push_date.length() > 16){
					holder.time.setText(push_date.substring(5,16));
				}else{
					holder.time.setText(push_date);
				}
				
			}else{
				holder.time.setText("--");
			}
			break;
		case 15://待验收
			holder.state.setTextColor(mContext.getResources().getColor(R.color.view_func_user_3));
			holder.timeTip.setText("推送时间");
			holder.coinTip.setText("预估支出");
			holder.state.setText("待验收");
			JSONObject consume3 = expandFans.getJSONObject("forecast_consume_money");
			holder.coin.setText(consume3.getString("min") + "~" +consume3.getString("max"));
			String real_push_time3 = expandFans.getString("real_push_time");
			if(!"".equals(real_push_time3)){
				long timeLong = Long.parseLong(real_push_time3);
				String push_date = DateUtils.formatDataTime(timeLong, "yyyy-MM-dd HH:mm:ss");
				if(push_date.length() > 16){
					holder.time.setText(push_date.substring(5,16));
				}else{
					holder.time.setText(push_date);
				}
			}else{
				holder.time.setText("--");
			}
			break;
			
		// A cancelled order has no amount, only the cancel time.
		case -10://取消
			holder.state.setTextColor(mContext.getResources().getColor(R.color.history_voice_length));
			holder.timeTip.setText("取消时间");
			holder.coinTip.setText("预估支出");
			holder.coin.setText("--");
			setTime(holder, expandFans, "cancel_time");
			break;

		case 20://已完成
			holder.state.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
			holder.timeTip.setText("结算时间");
			holder.coinTip.setText("实际支出");
			holder.coin.setText(expandFans.getString("consume_money"));
			setTime(holder, expandFans, "finished_time");
			break;

		default:
			break;
		}
		
		String pos = "-";
		// Positions 1 to 8 map to numerals. Any other value keeps "-" in the label.
		int position = expandFans.getInt("position");
		switch (position) {
		case 1:
			pos = "一";
			break;
		case 2:
			pos = "二";
			break;
		case 3:
			pos = "三";
			break;
		case 4:
			pos = "四";
			break;
		case 5:
			pos = "五";
			break;
		case 6:
			pos = "六";
			break;
		case 7:
			pos = "七";
			break;
		case 8:
			pos = "八";
			break;

		default:
			break;
		}
		holder.orderpos.setText("多图文第" + pos + "条");
	}

	/**
	 * Reads a date string under key str. Empty gives "--". Longer than 16 chars, such as
	 * "yyyy-MM-dd HH:mm:ss", is cut to chars 5 to 15, "MM-dd HH:mm". Exactly 10 chars,
	 * "yyyy-MM-dd", drops the year to give "MM-dd". Any other length is shown as is.
	 */
	private void setTime(ViewHolder holder, JSONObject expandFans,String str) throws JSONException {
		String push_date = expandFans.getString(str);
		if(null == push_date || "".equals(push_date)){
			holder.time.setText("--");
		}else{
			if(push_date.length() > 16){
				holder.time.setText(push_date.substring(5,16));
			}else if(push_date.length() == 10){
				holder.time.setText(push_date.substring(5));
			}else{
				holder.time.setText(push_date);
			}
		}
	}
	
	public void clear(){
		// Replaces the array instead of emptying it, so an array the caller passed to the
		// constructor is no longer tracked.
		data = new JSONArray();
		notifyDataSetChanged();
	}
	
	/**
	 * Appends each entry of list. An entry that is not a JSONObject is skipped with a stack trace;
	 * one call to notify follows the loop.
	 */
	public void addAllData(JSONArray list){
		for(int i=0;i<list.length();i++){
			
			try {
				data.put(list.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Holds the child views looked up once per inflated row.
	 */
	static class ViewHolder {
		private TextView account;
		private ImageView imageView;
		private TextView accountAdd;
		private TextView ivZhitou;
		private View view;
		private TextView state;
		private TextView id;
		private TextView time;
		private TextView timeTip;
		private TextView coin;
		private TextView coinTip;
		private TextView orderpos;
		private RelativeLayout rlAccount;
		private RelativeLayout rlAccountAdd;
		private LinearLayout item;
		
	}
}
