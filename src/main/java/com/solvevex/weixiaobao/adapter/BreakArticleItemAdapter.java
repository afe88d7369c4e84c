/*
 * Lists flagged articles held as BreakArticleData objects, showing cover, title, deletion reason,
 * and publish and violation times with their leading year part dropped. Tapping a row opens
 * BreakArticleWebActivity with the row's query URL rewritten from the "/weixin?" path to
 * "/weixinwap?". Data enters only through addAllData, which appends and refreshes; clear empties
 * the list without a refresh.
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
import com.solvevex.weixiaobao.activity.BreakArticleWebActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.entity.BreakArticleData;

import java.util.ArrayList;
import java.util.List;

public class BreakArticleItemAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Starts empty, and clear replaces it with a new list rather than clearing it in place.
	 */
	private List<BreakArticleData> objects = new ArrayList<BreakArticleData>();

	public BreakArticleItemAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}
 
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public BreakArticleData getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the root layout's own layout parameters are dropped
			// and the list view supplies its defaults.
			convertView = layoutInflater.inflate(R.layout.break_article_item, null);
			convertView.setTag(new ViewHolder(convertView));
		}
 
		initializeViews(getItem(position), (ViewHolder) convertView.getTag());
		return convertView;
	}

	private void initializeViews(BreakArticleData object, ViewHolder holder) {
		
		// The cover URL is stored as the view's tag and read back for the load call.
		holder.ivArticlePic.setTag(object.getCover());
		WebchatComponent.displayImage(context, holder.ivArticlePic, (String) holder.ivArticlePic.getTag(),R.mipmap.article_default,R.mipmap.article_default);
		
		holder.articleTitle.setText(object.getTitle());
		
		String push_date=object.getPush_date();
		// Drops the first five characters only when the string is longer than five and contains a
		// dash. A value in the form "YYYY-MM-DD hh:mm" is shown as "MM-DD hh:mm", while a short or
		// dash-free value is shown unchanged.
		if(push_date.length()>5&&push_date.contains("-")) {
			push_date = push_date.substring(5);
		}
		String violation_time=object.getViolation_time();
		if(violation_time.length()>5&&violation_time.contains("-")) {
			violation_time = violation_time.substring(5);
		}
		holder.goodTimes.setText("发布时间："+push_date);
		holder.readTimes.setText("违规时间："+violation_time);
		
		holder.tvArticleAccount.setText(object.getDel_reason());
		final String sogou_query_url = object.getSogou_query_url();
		// The listener reads the URL back from the view's tag at click time, so a click uses the
		// URL of the row the view currently shows.
		holder.rlMaterialItem.setTag(sogou_query_url);
		holder.rlMaterialItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BreakArticleWebActivity.class);
				// String.replace changes every occurrence of "/weixin?", not only the first.
				intent.putExtra("url",((String)v.getTag()).replace("/weixin?","/weixinwap?"));
				context.startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unused")
	protected class ViewHolder {
		private RelativeLayout rlMaterialItem;

		private RelativeLayout rlArticlePic;
		private ImageView ivArticlePic;
		private TextView articleTitle;

		private RelativeLayout rlTime;
		private TextView tvArticleAccount;
		private TextView readTimes;
		private TextView goodTimes;

  
		public ViewHolder(View view) {
			rlMaterialItem = (RelativeLayout) view
					.findViewById(R.id.rl_material_item);
			rlArticlePic = (RelativeLayout) view.findViewById(R.id.rl_article_pic);
			ivArticlePic = (ImageView) view
					.findViewById(R.id.iv_article_pic);
			articleTitle = (TextView) view.findViewById(R.id.article_title);
			rlTime = (RelativeLayout) view.findViewById(R.id.rl_time);
			tvArticleAccount = (TextView) view.findViewById(R.id.tv_article_time);
			
			readTimes = (TextView) view.findViewById(R.id.read_times);
			
			goodTimes = (TextView) view.findViewById(R.id.good_times);

		}
	}

	/**
	 * Only swaps in a new empty list. The view keeps showing the old rows until
	 * notifyDataSetChanged runs, for instance through addAllData.
	 */
	public void clear() {
		objects = new ArrayList<BreakArticleData>();
	}

	public void addAllData(List<BreakArticleData> data) {
		objects.addAll(data);
		notifyDataSetChanged();
	}
}
