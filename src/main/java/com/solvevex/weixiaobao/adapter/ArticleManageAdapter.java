/*
 * Binds article rows, each a map of string fields, into recycled item views that show the title,
 * date, total and new comment counts, the cover image and a comment on/off control. A row whose
 * "tag" field is "1" is in selection mode, where tapping it toggles a check icon and records the
 * position in listCheck; otherwise a tap on a row with comments opens ArticleCommentActivity. The
 * comment control either turns comments on directly or, to turn them off, asks first through a
 * notice dialog. Both paths go through changeCommentStatus, which sends the request on a worker
 * thread and flips the row's "enabled" value on the main thread when the reply's base_resp.ret is
 * "0". list and listCheck hold positions as strings and are cleared only by addAllData.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.ArticleCommentActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleManageAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<HashMap<String, String>> data;// 当前全部数据
	/**
	 * Positions, as strings, of rows bound with a nonzero comment count; filled during getView.
	 */
	private List<String> list = new ArrayList<>();
	public List<String> listCheck = new ArrayList<>();// 被选中条目的位置

	public ArticleManageAdapter(List<HashMap<String, String>> data, Context context) {
		super();
		this.data = data;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return (data == null) ? 0 : data.size();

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 复用ViewHolder
		final ViewHolder holder;
		// Views are recycled, so every field that differs by row must be set again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.item_article_manage, null);

			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_article_manage_time);
			holder.tvClose = (TextView) convertView.findViewById(R.id.tv_article_close);
			holder.tvComment = (TextView) convertView.findViewById(R.id.tv_article_comment);
			holder.tvNewComment = (TextView) convertView.findViewById(R.id.tv_message_number);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_article_manage_title2);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_article_manage);
			holder.item = (LinearLayout) convertView.findViewById(R.id.ll_article_manage_2);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_article_check);
			holder.llReply = (RelativeLayout) convertView.findViewById(R.id.rl_article_check);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, String> map = data.get(position);

		String num = map.get("total_comment_cnt");
		holder.tvComment.setText(num);
		// string转double转int转string 时间
		Double times = Double.parseDouble(map.get("date_time"));
		// The double is rounded to a long before formatting, and the substring keeps only the text
		// before the first space, so a "yyyy-MM-dd HH:mm:ss" value is shown as its date alone.
		String time = ToolUtil.formatDataTime(Math.round(times), "yyyy-MM-dd HH:mm:ss");
		time = time.substring(0, time.indexOf(" "));

		holder.tvTime.setText(time);

		// Only &quot; is decoded; other HTML entities stay in the title as they are.
		final String title = map.get("title").replace("&quot;", "\"");

		holder.tvTitle.setText(title);

		final boolean has_new_comment;
		if (map.containsKey("new_comment_cnt")) {
			String tag = map.get("new_comment_cnt");

			int num2 = Integer.parseInt(tag);

			// A new_comment_cnt of "5" shows "5", "150" shows "99+", and "0" or less hides the
			// badge.
			if (num2 > 0) {
				holder.tvNewComment.setVisibility(View.VISIBLE);
				if (num2 > 99) {
					holder.tvNewComment.setText("99+");
				} else {
					holder.tvNewComment.setText(tag);
				}
				has_new_comment = true;
			} else {
				has_new_comment = false;
				holder.tvNewComment.setVisibility(View.GONE);
			}
		} else {
			has_new_comment = false;
		}
		final String commentId = map.get("comment_id");
		WebchatComponent.displayImage(mContext, holder.iv, map.get("cover"),R.mipmap.article_default, R.mipmap.article_default);

		// 获取是否启用
		final String enable = map.get("enabled");

		// 留言开关状态
		if ("0".equals(enable)) {
			// An enabled value of "0" means comments are off, so the control offers to turn them
			// on.
			holder.tvClose.setText("开启留言");
		} else {
			holder.tvClose.setText("关闭留言");
		}

		// Rows with any comments are recorded so a click in normal mode can open them. The list
		// grows until the data is replaced and can hold duplicates.
		if (!"0".equals(num)) {
			list.add("" + position);
		}

		if (map.containsKey("tag")) {
			if ("1".equals(map.get("tag"))) {
				// In selection mode the control shows only a closed notice or nothing.
				holder.llReply.setVisibility(View.VISIBLE);

				if ("0".equals(enable)) {
					holder.tvClose.setText("已关闭留言");
				} else {
					holder.tvClose.setText("");
				}
			}else {
				holder.llReply.setVisibility(View.GONE);
			}
		}


		// The check icon tag follows listCheck on each bind, so the first click after a rebind
		// toggles the row's current state.
		holder.ivCheck.setTag(listCheck.contains("" + position) ? 1 : 0);

		if (listCheck.contains("" + position)) {
			holder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
		} else {
			holder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
		}
		// Item tag 0 marks selection mode and 1 normal mode; itemTag copies it for the click
		// handler below.
		if (holder.llReply.getVisibility() == View.VISIBLE) {
			holder.item.setTag(0);
		}
		if (holder.llReply.getVisibility() == View.GONE) {
			holder.item.setTag(1);
		}

		final int itemTag = (int) holder.item.getTag();

		final ViewHolder holder2 = holder;

		holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The icon tag is read at click time, so repeated taps alternate between selecting
				// and deselecting.
				int ivTag = (int) holder2.ivCheck.getTag();

				if (itemTag == 0) {
					if (ivTag == 0) {
						holder2.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
						listCheck.add("" + position);
						// isCheck mirrors listCheck inside the row map as "1" or "0".
						map.put("isCheck", "1");
						holder2.ivCheck.setTag(1);
					} else {
						holder2.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
						listCheck.remove("" + position);
						map.put("isCheck", "0");
						holder2.ivCheck.setTag(0);
					}
				} else {
					// In normal mode only rows recorded in list, those with comments, open the
					// comment screen.
					if (list.contains("" + position)) {
						Intent intent = new Intent(mContext, ArticleCommentActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("commentId", commentId);
						intent.putExtra("has_new_comment", has_new_comment);
						mContext.startActivity(intent);
					}

				}
			}
		});
		holder.tvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Turning comments on needs no confirmation; turning them off goes through the
				// notice dialog first.
				if ("0".equals(enable)) {
					changeCommentStatus(map, "0", "1");
				} else {
					cancelFollowDialog(map);
				}
			}
		});
		return convertView;
	}

	private void cancelFollowDialog(final HashMap<String, String> map) {
		dialogUtil.showNotice(mContext, "提示", "关闭留言后将关闭整个精选留言区域，粉丝不能留言也不能看到精选留言。", new dialogUtil.Callback() {

			@Override
			public void exec() throws IOException {
				changeCommentStatus(map, "1", "0");
			}
		});
	}

	private void changeCommentStatus(final HashMap<String, String> map, final String status, final String enable) {
		final LoadingDialog mLoadingDialog = new LoadingDialog(mContext);
		String seq = map.get("seq");
		// The request carries the row's seq plus one, so a stored "4" is sent as "5"; a
		// non-numeric seq throws here.
		final int requestSeq = Integer.parseInt(seq) + 1;
		final String commentId = map.get("comment_id");
		final String id = map.get("id");
		// The request is sent only when status matches the row's current enabled value, so a tap
		// on a row whose value has already changed sends nothing.
		if (status.equals(map.get("enabled"))) {
			new Thread(new Runnable() {
				public void run() {

					Account account = WebchatComponent.getCurrentAccountInfo();
					MPWeixinUtil.setChangeCommentStatus(account.getCookie(), account.getToken(), enable, commentId,
							id, "" + requestSeq, new MPWeixinUtil.MPWeixinCallback() {
								public void exec(Response r) throws IOException {
									try {
										JSONObject jsonObject = null;
										jsonObject = new JSONObject(r.body().string());
										JSONObject object = jsonObject.getJSONObject("base_resp");
										final String ret = object.getString("ret");
										// The map is changed and the list refreshed only on the
										// main thread, after the reply is parsed.
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												if ("0".equals(ret)) {
													// Enabled becomes the opposite of status: status "1"
													// stores "0", and status "0" stores "1".
													if ("1".equals(status)) {
														map.put("enabled", "0");
													} else {
														map.put("enabled", "1");
													}
													notifyDataSetChanged();
												}
												mLoadingDialog.hideIndicator();
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
				}
			}).start();
		} else {
			mLoadingDialog.hideIndicator();
		}
	}

	public boolean add(List<HashMap<String, String>> newDataList) {
		// Appends only when data exists and the new list is non-empty; the list is still refreshed
		// and true returned in every case.
		if (data != null && newDataList.size() > 0) {
			data.addAll(newDataList);
		}
		notifyDataSetChanged();
		return true;
	}

	public boolean addAllData(List<HashMap<String, String>> newDataList) {
		// Copies into a new list, so the caller's list is no longer shared; list and listCheck are
		// cleared because their positions refer to the old rows.
		data = new ArrayList<>();
		data.addAll(newDataList);
		list.clear();
		listCheck.clear();
		notifyDataSetChanged();
		return true;
	}

	public static class ViewHolder {
		private LinearLayout item;
		private TextView tvTitle;
		private TextView tvTime;
		private ImageView iv;
		private TextView tvClose;
		private TextView tvComment;
		private TextView tvNewComment;
		public ImageView ivCheck;
		private RelativeLayout llReply;

	}
}
