/*
 * Binds a list of string-keyed message rows to message_item list rows, showing each sender's round
 * avatar, display name, a one-line preview of the latest message, a short time label and an unread
 * badge. The backing list belongs to the caller: setData swaps it without a refresh, add appends
 * to it and refreshes, and clear replaces it with a new empty list. getView wraps all binding in
 * one try block, so a malformed row leaves the view partly bound and is still returned.
 */
package com.solvevex.weixiaobao.adapter.fragadapter;

import android.annotation.SuppressLint;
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
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AuthorMessageAdapter extends BaseAdapter {

	/**
	 * The list held here is the caller's own list, so appends through add are visible to the
	 * caller.
	 */
	public List<HashMap<String, String>> messageData;
	private Context mContext;
	private List<String> fansIds = new ArrayList<>();

	public AuthorMessageAdapter(List<HashMap<String, String>> data, Context context) {
		this.messageData = data;
		this.mContext = context;
	}

	public int getCount() {

		return messageData.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			HashMap<String, String> row = messageData.get(position);
			// The preview stays empty when msg_type is missing, null or not one of the handled
			// types.
			String content = "";
			if (row.containsKey("msg_type") && row.get("msg_type") != null)

			{
				String type = row.get("msg_type");
				// Text rows show msg_content as sent, and a text row without content stays empty;
				// image, voice and video types (including shortvideo) get fixed bracketed labels
				// instead.
				if (type.equals("text")) {
					if (row.containsKey("msg_content") && row.get("msg_content") != null) {
						content = row.get("msg_content");
					}
				} else if ("image".equals(type)) {
					content = "[图片]";
				} else if ("voice".equals(type)) {
					content = "[语音]";
				} else if ("video".equals(type) || "shortvideo".equals(type)) {
					content = "[视频]";
				}
			}

			final ViewHolder viewHolder;
			// Child views are looked up once per inflated row and cached in a ViewHolder; recycled
			// rows get the holder back from the view's tag.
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
			String fansHeadUrl = row.get("headimgurl");
			// The avatar is only requested when a non-empty URL is present, with icon_user as both
			// the placeholder and the error image.
			if (fansHeadUrl != null && !"".equals(fansHeadUrl))
				WebchatComponent.displayRoundImage(mContext, viewHolder.ivFansHead, fansHeadUrl, R.mipmap.icon_user,
						R.mipmap.icon_user, 10);
			viewHolder.hmData = row;
			// The tag is set on every bind, which attaches the holder to newly inflated views;
			// hmData lets code holding the view reach the bound row.
			convertView.setTag(viewHolder);
			
			
			String remarkName = row.get("remark");
			String nickName = row.get("nickname");
			String name = "";
			// A non-empty remark is shown with the nickname in full-width brackets, e.g. remark
			// "Ann" and nickname "a1" give "Ann（a1）"; if either key is null, the name is blank.
			if(nickName != null && remarkName != null) {
				if("".equals(remarkName)) {
					name = nickName;
				} else {
					name = remarkName + "（" + nickName + "）";
				}
			}
			viewHolder.tvFansNickname.setText(name);
			// Newlines are removed and the text trimmed so the preview fits one line before
			// FaceConversionUtil builds the SpannableString.
			String tempStr = content.replace("\n", "").trim();
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, tempStr);
			viewHolder.tvMessageContent.setText(spannableString);

			if (row.containsKey("msg_create_time") && row.get("msg_create_time") != null) {
				// A non-numeric msg_create_time throws NumberFormatException here, which the outer
				// catch absorbs and leaves the time label unchanged.
				String time = ToolUtil.formatDataTime(Integer.parseInt(row.get("msg_create_time")), "MM-dd HH:mm");
				if (time.contains(" ")) {
					// monthDay is the MM-dd part, matched by contains against yesterday and today
					// formatted as yyyy-MM-dd: a yesterday match shows the yesterday label, a
					// today match shows only HH:mm, and anything else shows only MM-dd.
					String monthDay = time.split(" ")[0];

					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -1);
					Date date = cal.getTime();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					String yesterday = simpleDateFormat.format(date);

					Calendar cal2 = Calendar.getInstance();
					// Adding zero days leaves the current date, so this is today.
					cal2.add(Calendar.DATE, 0);
					Date date2 = cal2.getTime();
					String today = simpleDateFormat.format(date2);
					if (yesterday.contains(monthDay)) {
						viewHolder.tvMessageTime.setText("昨天");
					} else if (today.contains(monthDay)) {
						viewHolder.tvMessageTime.setText(time.split(" ")[1]);
					} else {
						viewHolder.tvMessageTime.setText(time.split(" ")[0]);
					}
				} else {
					// Without a space the formatted value is shown whole.
					viewHolder.tvMessageTime.setText(time);
				}

			}
			// The badge appears only for a positive count; zero or below hides it with GONE, and a
			// missing key leaves the badge as it was.
			if (row.get("new_messages_count") != null) {
				int number = Integer.parseInt(row.get("new_messages_count"));
				if (number > 0) {
					viewHolder.tvNewNumber.setText("" + number);
					viewHolder.tvNewNumber.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvNewNumber.setText("");
					viewHolder.tvNewNumber.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Null or empty input is ignored, so no refresh is triggered.
	 */
	public void add(List<HashMap<String, String>> data) {
		if (data != null && data.size() > 0) {
			messageData.addAll(data);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * A new list is assigned rather than clearing the old one, so the caller's list keeps its
	 * rows; the method always returns true.
	 */
	public boolean clear() {
		messageData = new ArrayList<>();
		fansIds.clear();
		this.notifyDataSetChanged();
		return true;
	}

	public class ViewHolder implements Cloneable {
		public ImageView ivFansHead;
		public TextView tvFansNickname;
		public TextView tvMessageContent;
		public TextView tvMessageTime;
		public TextView tvNewNumber;
		public HashMap<String, String> hmData;
	}

	/**
	 * No notifyDataSetChanged is called here, so the caller must refresh the list itself.
	 */
	public void setData(List<HashMap<String, String>> data) {

		messageData = data;
	}

}
