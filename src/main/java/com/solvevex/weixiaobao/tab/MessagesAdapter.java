/*
 * Binds a list of stored Message records to conversation rows. Each row shows a display name, a
 * one-line summary of the content with expression spans, a relative time label, an unread badge
 * and an avatar. getView derives every shown value from the Message at its position. add and clear
 * refresh the list themselves, while setData only swaps the reference and leaves the refresh to
 * the caller.
 */
package com.solvevex.weixiaobao.tab;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessagesAdapter extends BaseAdapter {
	/**
	 * Held by reference rather than copied, so add appends to the caller's own list.
	 */
	public List<Message> messageData;
	private Context mContext;
	private List<String> fansIds = new ArrayList<String>();
	public MessagesAdapter(List<Message> messagesData, Context mContext) {

		this.messageData = messagesData;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {

		return messageData.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			
			Message row = messageData.get(position);
			String content = "";
			// 按消息类型生成摘要文字
			switch (row.getType()) {
			// Only type 1 shows the stored text; each other listed type shows a bracketed label.
			case 1:
				content = row.getContent();
				break;
			case 2:

				content = "[图片]";

				break;
			case 3:
				content = "[语音]";
				break;
			case 15:

				content = "[视频]";

				break;
			case 62:
				content = "[小视频]";
				break;
			case 10:
				content = "[图文消息]";
				break;
			// An unlisted type code leaves the summary empty, so the row shows no content text.
			default:
				break;
			}

			// Formatted as month-day and hour:minute, for example "03-05 14:20", which the label
			// logic below splits on the space.
			String dateTime = ToolUtil.formatDataTime(row.getDateTime(), "MM-dd HH:mm");

			// With no current account the token is empty, so the row is still inflated and bound.
			Account account = WebchatComponent.getCurrentAccountInfo();
			String fansHeadUrl = MPWeixinUtil.fansHeadUrl(String.valueOf(row.getFakeId()), account == null ? "" : account.getToken());

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.ivFansHead = (ImageView) convertView.findViewById(R.id.fans_head);
				viewHolder.tvFansNickname = (TextView) convertView.findViewById(R.id.fans_nickname);
				viewHolder.tvMessageContent = (TextView) convertView.findViewById(R.id.message_content);
				viewHolder.tvMessageTime = (TextView) convertView.findViewById(R.id.message_time);
				viewHolder.tvNewNumber = (TextView) convertView.findViewById(R.id.new_number);
				

			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.hmData = row;
			convertView.setTag(viewHolder);
			String remarkName = row.getRemarkName();// 微信备注
			String nickName = row.getNickName();// 微信昵称
			String name = "".equals(remarkName) ? nickName : (remarkName + "（" + nickName + "）");
			viewHolder.tvFansNickname.setText(name);

			// Newlines are removed and the ends trimmed so the text fits one summary line;
			// "hi\nthere " becomes "hithere".
			content = content.replace("\n", "").trim();
			SpannableString faceContent = FaceConversionUtil.getInstace().getExpressionString(mContext, content);

			viewHolder.tvMessageContent.setText(faceContent);
			
			// The message's MM-dd part is looked for inside yesterday's and today's yyyy-MM-dd
			// strings, with yesterday checked first. Yesterday shows a fixed label, today shows
			// only HH:mm, and any other day shows only MM-dd.
			if(dateTime.contains(" ")){
				String d = dateTime.split(" ")[0];
				Calendar cal_1 = Calendar.getInstance();//获取当前日期 
				cal_1.add(Calendar.DATE, -1);
				Date dt_1 =cal_1.getTime();
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String yesterday = sdf.format(dt_1); //昨天  

				Calendar cal_2 = Calendar.getInstance();//获取当前日期 
				cal_2.add(Calendar.DATE, 0);
				Date dt_2 =cal_2.getTime();  
				String today = sdf.format(dt_2); //今天
				if(yesterday.contains(d)){
					viewHolder.tvMessageTime.setText("昨天");
				}else if(today.contains(d)){
					viewHolder.tvMessageTime.setText(dateTime.split(" ")[1]);
				}else{
					viewHolder.tvMessageTime.setText(dateTime.split(" ")[0]);
				}
			}else{
				// A value with no space is shown unchanged.
				viewHolder.tvMessageTime.setText(dateTime);
			}
			
			viewHolder.ivFansHead.setTag(fansHeadUrl);
			// A positive count shows the badge. Zero or less clears and hides it, so a recycled
			// row never keeps an old count.
			if(row.getNewNumber()>0){
				
				viewHolder.tvNewNumber.setText(String.valueOf(row.getNewNumber()));
				viewHolder.tvNewNumber.setVisibility(View.VISIBLE);
			}else{
				
				viewHolder.tvNewNumber.setText("");
				viewHolder.tvNewNumber.setVisibility(View.GONE);
			}
			// The placeholder replaces any image left from a recycled row before displayFansHead
			// is handed the fake id.
			viewHolder.ivFansHead.setImageResource(R.mipmap.icon_user);
			WebchatComponent.displayFansHead(mContext, viewHolder.ivFansHead, String.valueOf(row.getFakeId()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	/**
	 * Appends in place to messageData and refreshes once, even when the list is empty; it returns
	 * true in every case.
	 */
	public boolean add(List<Message> msdata) {
		
			
				for (int i = 0; i < msdata.size(); i++) {
					this.messageData.add(msdata.get(i));
				}
				this.notifyDataSetChanged();
			

		return true;
	}

	public boolean clear() {

		// Replaces the list instead of emptying it, so the list given at construction or through
		// setData keeps its messages.
		this.messageData = new ArrayList<Message>();
		this.fansIds.clear();
		this.notifyDataSetChanged();
		return true;
	}
	/**
	 * Swaps the reference only; the caller has to call notifyDataSetChanged for the rows to
	 * change.
	 */
	public void setData(List<Message> messagesData){
		this.messageData = messagesData ;
		
	}

	/**
	 * Caches the row's views, and hmData holds the bound Message itself; it is stored as the row
	 * view's tag.
	 */
	public class ViewHolder implements Cloneable {
		public ImageView ivFansHead;

		public TextView tvFansNickname;

		public TextView tvMessageContent;

		public TextView tvMessageTime;
		
		public TextView tvNewNumber;
		
		public Message hmData;

	}

}
