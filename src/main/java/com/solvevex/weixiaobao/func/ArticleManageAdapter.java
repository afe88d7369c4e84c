/*
 * Binds a list of article rows, each a map of strings, to recycled row views showing comment
 * total, date, title, cover and a closed label. In selection mode a tap toggles the row's
 * checkmark, recording its position as a string in listCheck and writing "isCheck" into that row's
 * map. In view mode a tap opens ArticleCommentActivity, but only for rows whose position was
 * recorded in list when last bound with a comment total other than "0". Both lists are keyed by
 * position, so they describe positions, not articles.
 */
package com.solvevex.weixiaobao.func;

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
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ArticleManageAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Kept by reference, so the "isCheck" values written on tap land in the caller's own maps.
	 */
	private List<HashMap<String, String>> data;
	//对评论总数不为0的记录集合，记录的内容是当前行对应的 postion
	private List<String> list = new ArrayList<>();
	// 已选中的行对应的 position
	public List<String> listCheck =new ArrayList<>();

	public ArticleManageAdapter(List<HashMap<String, String>> data, Context mContext) {
		super();
		this.data = data;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an article if the data is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// Views are inflated once and their children cached in a ViewHolder on the view's tag;
		// recycled views skip the findViewById lookups.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.item_article_manage, null);

			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_article_manage_time);
			viewHolder.tvClose = (TextView) convertView.findViewById(R.id.tv_article_close);
			viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_article_comment);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_article_manage_title2);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_article_manage);
			viewHolder.item = (LinearLayout) convertView.findViewById(R.id.ll_article_manage_2);

			viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_article_check);
			viewHolder.llReply = (RelativeLayout) convertView.findViewById(R.id.rl_article_check);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, String> map = data.get(position);

		// 评论总数
		String num = map.get("total_comment_cnt");
		viewHolder.tvComment.setText(num);

		// 发表时间
		Double date_time = Double.parseDouble(map.get("date_time"));
		// The value is parsed as a double and rounded to the nearest whole value. A missing or
		// non-numeric "date_time" throws here.
		String timeFormat = ToolUtil.formatDataTime(Math.round(date_time), "yyyy-MM-dd HH:mm:ss");
		// Keeps only the text before the first space, so a "yyyy-MM-dd HH:mm:ss" result is cut to
		// its yyyy-MM-dd part.
		String time =  timeFormat.substring(0, timeFormat.indexOf(" "));
		viewHolder.tvTime.setText(time);

		// 标题
		final String title = map.get("title").replace("&quot;", "\"");
		viewHolder.tvTitle.setText(title);

		// 评论Id
		final String commentId = map.get("comment_id");

		// 列表序号
		final String seq = map.get("seq");

		// 封面图片
		WebchatComponent.displayImage(mContext, viewHolder.iv, map.get("cover"), R.mipmap.article_default,
				R.mipmap.article_default);

		String enabled = map.get("enabled");
		// Only the exact string "0" shows the closed label; any other value, including a missing
		// key, hides it.
		if ("0".equals(enabled)) {
			viewHolder.tvClose.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvClose.setVisibility(View.GONE);
		}

		//如果评论总数不等于0
		if(!"0".equals(num)){
			//加入到集合
			list.add(position+"");
		}else{
			// Every binding of a row with comments appends its position again, so duplicates build
			// up; removeAll with a singleton drops all copies at once when the total becomes "0".
			list.removeAll(Collections.singleton(position+""));
		}

		//如果map有tag这个key
		if (map.containsKey("tag")) {
			//如果值为1
			if ("1".equals(map.get("tag"))) {
				//checkbox显示出来
				viewHolder.llReply.setVisibility(View.VISIBLE);
			} else {
				//checkbox隐藏
				viewHolder.llReply.setVisibility(View.GONE);
			}
		}

		//如果当前位置已选中
		if(listCheck.contains(position+"")){
			//设置为选中状态，状态标记为1
			viewHolder.ivCheck.setTag(1);
			// The tag mirrors the image (1 selected, 0 not) so the click handler can read the
			// current state without checking listCheck.
			viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
		}else{
			//设置为非选中状态，状态标记为0
			viewHolder.ivCheck.setTag(0);
			viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
		}

		//如果checkboxUserd的状态为显示，也就是判断为选择模式模式
		if (viewHolder.llReply.getVisibility() == View.VISIBLE) {
			//当前item的状态标记为0
			viewHolder.item.setTag(0);
		}
		//如果checkboxUserd的状态为隐藏，也就是判断为查看模式
		if (viewHolder.llReply.getVisibility() == View.GONE) {
			//当前item的状态标记为1
			viewHolder.item.setTag(1);
		}

		// Captured at bind time: 0 when the checkbox area is visible (selection mode), 1 when it
		// is gone (view mode).
		final int itemTag = (Integer)viewHolder.item.getTag();
		final ViewHolder holder = viewHolder;

		viewHolder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read at click time, so repeated taps alternate between selecting and
				// deselecting.
				int ivTag = (Integer)holder.ivCheck.getTag();
				//是否为选择模式
				if(itemTag ==0 ){
					//如果checkbox的状态标签为未选中
					if(ivTag==0){
						//选中button图标替换
						holder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
						//存入集合
						listCheck.add(position+"");
						//数据集中isCheck的状态标签为1
						map.put("isCheck", "1");
						//当前checkbox的状态标记为选中
						holder.ivCheck.setTag(1);
					}
					//如果checkbox的状态标签为选中
					else{
						//取消按钮图标替换
						holder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
						//从集合中移除
						listCheck.remove(position+"");
						//数据集中isCheck的状态标签为0
						map.put("isCheck", "0");
						//当前checkbox的状态标记为未选中
						holder.ivCheck.setTag(0);
					}
				}else{
					//如果评论总数不等于0
					if (list.contains(position + "")) {
						// 点击ListItem，如果评论总数为0，则什么也不做；如果评论总数不为0，则跳转至对应的评论列表中
						Intent intent = new Intent(mContext, ArticleCommentActivity.class);
						// The comment list opens only for positions recorded in list at the
						// last binding, meaning rows whose comment total was not "0".
						intent.putExtra("title", title);
						intent.putExtra("commentId", commentId);
						mContext.startActivity(intent);
					}
				}
			}
		});

		return convertView;

	}

	/**
	 * Cached on each row view's tag; all fields are rebound on every getView call because a
	 * recycled view carries the previous row's state.
	 */
	public static class ViewHolder {

		// 文章封面
		private ImageView iv;

		// 发表时间
		private TextView tvTime;

		// 已关闭
		private TextView tvClose;

		// 评论总数
		private TextView tvComment;

		/**
		 * Its visibility, driven by the row's "tag" value, decides whether the row is in selection
		 * or view mode.
		 */
		private RelativeLayout llReply;

		public ImageView ivCheck;

		// 标题
		private TextView tvTitle;

		//文章内部item
		private LinearLayout item;

	}

}
