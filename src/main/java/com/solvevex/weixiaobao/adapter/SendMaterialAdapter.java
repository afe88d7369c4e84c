/*
 * Lists sent materials as article rows with title, date, like count, comment info and cover, and
 * lets the user tick rows for a later bulk action. The ticked state lives in the public
 * selectPositions list as row indexes written as decimal strings, so callers read the selection by
 * index into the items list. getView binds content through initializeViews, then draws and toggles
 * the tick from selectPositions, while addAllData and selectAll fill the selection for whole
 * batches. Rows whose item is marked deleted hide the tick and are never added by addAllData or
 * selectAll.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.entity.SendMaterial;
import com.solvevex.weixiaobao.func.ArticleCommentActivity;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class SendMaterialAdapter extends BaseAdapter {

	private Context context;
	private List<SendMaterial> objects = new ArrayList<SendMaterial>();
	private LayoutInflater layoutInflater;
	/**
	 * Each entry is a row index turned into a string, such as "3"; contains and remove compare by
	 * string value, so "3" matches only row 3.
	 */
	public List<String> selectPositions = new ArrayList<String>();

	public SendMaterialAdapter(List<SendMaterial> objects,
			Context context) {
		super();
		this.context = context;
		this.objects = objects;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public SendMaterial getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their ViewHolder in the tag; a new row is inflated only when there is
		// nothing to reuse.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.send_material,
					null);
			convertView.setTag(new ViewHolder(convertView));
		}
		initializeViews(getItem(position),
				(ViewHolder) convertView.getTag());
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		// The tick image is set from selectPositions on every bind because a recycled row may
		// still show the tick of another index.
		if (selectPositions.contains(position + "")) {
			viewHolder.ivSelect
					.setImageResource(R.mipmap.mass_voice_selected);
		} else {
			viewHolder.ivSelect
					.setImageResource(R.mipmap.mass_voice_not_selected);
		}
		// A new listener is set on each bind, capturing this row's position and holder, so a
		// recycled row toggles its current index. The click updates the list and the image
		// directly, without a full refresh.
		viewHolder.ivSelect.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (selectPositions.contains(position + "")) {
					selectPositions.remove(position + "");
					viewHolder.ivSelect
							.setImageResource(R.mipmap.mass_voice_not_selected);
				} else {
					selectPositions.add(position + "");
					viewHolder.ivSelect
							.setImageResource(R.mipmap.mass_voice_selected);
				}
			}
		});

		return convertView;
	}

	private void initializeViews(final SendMaterial history_item,
			final ViewHolder viewHolder) {
		// The title is decoded for display only; both click handlers pass on the raw title.
		final String title = history_item
				.getTitle();
		viewHolder.sendHistoryArticleTitle1.setText(ToolUtil.htmlspecialcharsDecode(title));
		viewHolder.sendHistoryArticleTime1.setText(history_item
				.getRead_num()
				+ "");
		viewHolder.sendHistoryArticleGood1.setText(history_item
				.getLike_num()
				+ "");
		// Comment views are shown or hidden on every bind, because a recycled row may still show
		// the comment views of an earlier item.
		if (history_item.getComment_id() != 0) { 
			viewHolder.ivHistoryArticleComment1
					.setVisibility(View.VISIBLE);
			viewHolder.sendHistoryArticleComment1.setVisibility(View.VISIBLE);
			final int commentId = history_item.getComment_id();
			int num = history_item.getComment_num();
			// The look-comments link shows only when the comment count is above zero; with zero
			// comments the count text still shows "0".
			if (num > 0) {
				viewHolder.sendHistoryArticleLookComment1
				.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sendHistoryArticleLookComment1
				.setVisibility(View.GONE);
			}
			viewHolder.sendHistoryArticleComment1
					.setText(history_item.getComment_num() + "");
			// Opens the comment screen with the raw title and the comment id passed as a string
			// extra.
			viewHolder.sendHistoryArticleLookComment1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ArticleCommentActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("commentId", commentId + "");
					context.startActivity(intent);
					
				}
			});
		} else {
			viewHolder.ivHistoryArticleComment1.setVisibility(View.GONE);
			viewHolder.sendHistoryArticleComment1.setVisibility(View.GONE);
			viewHolder.sendHistoryArticleLookComment1.setVisibility(View.GONE);
			// Dropping the listener keeps a recycled row from opening the comments of an earlier
			// item.
			viewHolder.sendHistoryArticleLookComment1.setOnClickListener(null);
		}

		if (history_item.getIs_deleted()==1) { // 被删除
			// INVISIBLE keeps the tick's space in the layout so deleted rows stay aligned with the
			// others, and an invisible view takes no taps.
			viewHolder.ivSelect.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.ivSelect.setVisibility(View.VISIBLE);
		}
		
		// The item's date_time is formatted with the pattern shown, and the result replaces the
		// text of the time view.
		String time = ToolUtil.formatDataTime(
				history_item.getDate_time(),
				"yyyy-MM-dd HH:mm:ss");
		
		viewHolder.sendHistoryArticleTime1.setText(time);
		final String url = history_item.getContent_url();
		final String nickName = history_item.getNick_name();
		// A tap on the row opens WebActivity with a fixed title, the decoded content url, the raw
		// title as headline and the account's nick name.
		viewHolder.sendArticleLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "详情");
				bundle.putString("url", ToolUtil.htmlspecialcharsDecode(url));
				bundle.putString("headline", title);
				bundle.putString("nick_name", nickName);
				Intent it = new Intent(context, WebActivity.class);
				it.putExtras(bundle);
				context.startActivity(it);
			}
		});

		// 封面
		WebchatComponent.displayImage(context,viewHolder.sendHistoryCoverImage1,
				history_item.getCover(), R.mipmap.article_default,
				R.mipmap.article_default);
	}

	/**
	 * Appends a page of items; with delTag 1 it also preselects each new non-deleted item at its
	 * index after the append. Example: with 5 items loaded and a list of 3 where only the second
	 * is deleted, it adds "5" and "7". Any other delTag leaves the selection as it is.
	 */
	public void addAllData(List<SendMaterial> list,int delTag) {
		int length = objects.size();
		if(list.size()>0){
			objects.addAll(list);
		}
		if (delTag == 1) {
			for (int i = 0; i < list.size(); i++) {
				int k = length+i;
				if (list.get(i).getIs_deleted()==0) {
					selectPositions.add(k+"");
				}
			}
		}
		notifyDataSetChanged();
	}

	protected class ViewHolder {
		private RelativeLayout sendArticleLayout1;
		private ImageView sendHistoryCoverImage1;
		private TextView sendHistoryArticleTitle1;
		private TextView sendHistoryArticleTime1;
		private ImageView viewDivide1;
		private RelativeLayout rlSendArticleCountLayout;
		private ImageView ivHistoryArticleMessage1;
		private TextView sendHistoryArticleMessage1;
		private ImageView ivHistoryArticleGood1;
		private TextView sendHistoryArticleGood1;
		private ImageView ivHistoryArticleComment1;
		private TextView sendHistoryArticleComment1;
		private TextView sendHistoryArticleLookComment1;
		private ImageView ivSelect;

		public ViewHolder(View view) {
			sendArticleLayout1 = (RelativeLayout) view
					.findViewById(R.id.send_article_layout_1);
			sendHistoryCoverImage1 = (ImageView) view
					.findViewById(R.id.send_history_cover_image_1);
			sendHistoryArticleTitle1 = (TextView) view
					.findViewById(R.id.send_history_article_title_1);
			sendHistoryArticleTime1 = (TextView) view
					.findViewById(R.id.send_history_article_time_1);
			viewDivide1 = (ImageView) view.findViewById(R.id.view_divide_1);
			rlSendArticleCountLayout = (RelativeLayout) view
					.findViewById(R.id.rl_send_article_count_layout);
			ivHistoryArticleMessage1 = (ImageView) view
					.findViewById(R.id.iv_history_article_message_1);
			sendHistoryArticleMessage1 = (TextView) view
					.findViewById(R.id.send_history_article_message_1);
			ivHistoryArticleGood1 = (ImageView) view
					.findViewById(R.id.iv_history_article_good_1);
			sendHistoryArticleGood1 = (TextView) view
					.findViewById(R.id.send_history_article_good_1);
			ivHistoryArticleComment1 = (ImageView) view
					.findViewById(R.id.iv_history_article_comment_1);
			sendHistoryArticleComment1 = (TextView) view
					.findViewById(R.id.send_history_article_comment_1);
			sendHistoryArticleLookComment1 = (TextView) view
					.findViewById(R.id.send_history_article_look_comment_1);
			ivSelect = (ImageView) view.findViewById(R.id.iv_manage_material);
		}
	}
	/**
	 * Adds every index whose item is not deleted and is not already present, so repeated calls add
	 * no duplicates; entries already in the list are never removed.
	 */
	public void selectAll(){
		for (int i = 0; i < objects.size(); i++) {
			if (!selectPositions.contains(i+"") && objects.get(i).getIs_deleted() == 0) {
				selectPositions.add(i+"");
			}
		}
		notifyDataSetChanged();
	}


}
