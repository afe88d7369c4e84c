/*
 * Shows Message rows with the sender's nickname, a one-line preview, a day-aware time, an optional
 * new-count badge and the sender's head image. getView maps the message type to preview text and
 * formats the time, then passes that time to showDifferDayTime. It finally asks WebchatComponent
 * to load the head for the sender's fakeId. The list is public and held by reference. add appends
 * to it, addAllData and clear swap in new lists, and setData replaces it without a refresh.
 */
package com.solvevex.weixiaobao.adapter;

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
     * Held by reference: the constructor and setData keep the caller's list, so add writes into
     * it, while addAllData and clear detach it by creating a new list.
     */
    public List<Message> messageData;

    private Context mContext;
    /**
     * When false, the badge is never touched, so it stays as the layout or the previous bind left
     * it.
     */
    boolean needShowNew;

    private List<String> fansIds = new ArrayList<String>();

    public MessagesAdapter(List<Message> messageData, Context context, boolean needShowNew) {
        this.messageData = messageData;
        mContext = context;
        this.needShowNew = needShowNew;
    }

    @Override
    public int getCount() {
        return messageData.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers must read messageData.get(position) themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Message row = messageData.get(position);
            String content = "";

            // Only type 1 shows the message text; types 2, 3, 4, 10 and 62 show a bracketed label,
            // and any other type leaves the preview empty.
            switch (row.getType()) {
                case 2:
                    content = "[图片]";
                    break;
                case 3:
                    content = "[语音]";
                    break;
                case 1:
                    content = row.getContent();
                    break;
                case 62:
                    content = "[小视频]";
                    break;
                case 10:
                    content = "[图文消息]";
                    break;
                case 4:
                    content = "[视频]";
                    break;
                default:
                    break;
            }


            // The "MM-dd HH:mm" form matters: showDifferDayTime splits on its space and matches
            // the "MM-dd" part against yesterday's and today's dates.
            String dateTime = ToolUtil.formatDataTime(row.getDateTime(), "MM-dd HH:mm");

            // Reads the current account token on every bind; with no current account the token is
            // empty, so the row is still inflated and bound.
            Account account = WebchatComponent.getCurrentAccountInfo();
            String original_headimg = MPWeixinUtil.fansHeadUrl(String.valueOf(row.getFakeId()), account == null ? "" : account.getToken());

            ViewHolder holder = null;

            // A holder is built only for a freshly inflated row; recycled rows take it from the
            // tag, which is set again below on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false);
                holder = new ViewHolder();
                holder.ivFansHead = (ImageView) convertView.findViewById(R.id.fans_head);
                holder.tvFansNickname = (TextView) convertView.findViewById(R.id.fans_nickname);
                holder.tvMessageContent = (TextView) convertView.findViewById(R.id.message_content);
                holder.tvMessageTime = (TextView) convertView.findViewById(R.id.message_time);
                holder.tvNewNumber = (TextView) convertView.findViewById(R.id.new_number);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.hmData = row;
            convertView.setTag(holder);


            String remarkName = row.getRemarkName();
            String nickName = row.getNickName();
            String nick = "";
            // An empty remark shows only the nickname; otherwise the row reads remark followed by
            // the nickname in full-width parentheses.
            if ("".equals(remarkName)) {
                nick = nickName;
            } else {
                nick = remarkName + "（" + nickName + "）";
            }

            holder.tvFansNickname.setText(nick);

            // Newlines are stripped and the text trimmed before emoji spans are built, so the
            // preview stays on one line.
            content = content.replace("\n", "").trim();

            SpannableString expressionContent = FaceConversionUtil.getInstace().getExpressionString(mContext, content);
            holder.tvMessageContent.setText(expressionContent, TextView.BufferType.SPANNABLE);

            showDifferDayTime(dateTime, holder);

            // The head view is tagged with the url built from fakeId and token, and the
            // placeholder icon is set first so a recycled row never shows another sender's head
            // while displayFansHead loads.
            holder.ivFansHead.setTag(original_headimg);

            if (needShowNew) {
                // A count above zero shows the badge with that number; zero or less clears and
                // hides it, undoing a badge left on a recycled row.
                if (row.getNewNumber() > 0) {
                    holder.tvNewNumber.setText(String.valueOf(row.getNewNumber()));
                    holder.tvNewNumber.setVisibility(View.VISIBLE);
                } else {
                    holder.tvNewNumber.setText("");
                    holder.tvNewNumber.setVisibility(View.GONE);
                }
            }

            holder.ivFansHead.setImageResource(R.mipmap.icon_user);
            WebchatComponent.displayFansHead(mContext, holder.ivFansHead, String.valueOf(row.getFakeId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * 判断消息时间是否是昨天今天还是具体时间
     */
    private void showDifferDayTime(String dateTime, ViewHolder holder) {
        // Without a space the formatted value is shown unchanged. Otherwise its day part is
        // matched as a substring of yesterday's and then today's "yyyy-MM-dd" string: yesterday
        // shows "昨天", today shows only the time, and any other day shows the day part.
        if (dateTime.contains(" ")) {
            String day_today = dateTime.split(" ")[0];

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            Date date = calendar.getTime();

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String day_yes = dateFormat.format(date);


            Calendar calendar_today = Calendar.getInstance();
            // Adding zero days leaves the calendar on today; the yesterday check above runs first,
            // so it takes precedence.
            calendar_today.add(Calendar.DATE, 0);
            Date date2 = calendar_today.getTime();

            String day_today_ = dateFormat.format(date2);

            if (day_yes.contains(day_today)) {
                //昨天
                holder.tvMessageTime.setText("昨天");
            } else if (day_today_.contains(day_today)) {
                //今天 显示具体时间
                holder.tvMessageTime.setText(dateTime.split(" ")[1]);
            } else {
                //其他时间 直接显示日期
                holder.tvMessageTime.setText(dateTime.split(" ")[0]);
            }
        } else {
            holder.tvMessageTime.setText(dateTime);
        }
    }

    /**
     * 添加列表数据
     */
    public boolean add(List<Message> data) {
        // Appends into the current list, possibly the caller's, and refreshes even when nothing
        // was added; the result is always true.
        if (data != null && data.size() > 0) {
            messageData.addAll(data);
        }

        notifyDataSetChanged();

        return true;
    }

    /**
     * 添加全部数据
     */
    public boolean addAllData(List<Message> data) {
        // Copies data into a fresh list, so later changes to the caller's list are not seen; a
        // null data throws from addAll.
        messageData = new ArrayList<Message>();
        messageData.addAll(data);
        notifyDataSetChanged();
        return true;
    }


    /**
     * 清空数据
     */
    public boolean clear() {
        messageData = new ArrayList<Message>();
        // fansIds is emptied here along with the messages.
        fansIds.clear();
        notifyDataSetChanged();
        return true;
    }

    /**
     * 设置列表数据
     */
    public void setData(List<Message> data) {
        // Does not refresh; a caller must follow with notifyDataSetChanged to show the new list.
        messageData = data;
    }

    public class ViewHolder implements Cloneable {
        public ImageView ivFansHead;
        public TextView tvFansNickname;
        public TextView tvMessageContent;
        public TextView tvMessageTime;
        public TextView tvNewNumber;

        /**
         * The message last bound to this row.
         */
        public Message hmData;
    }

}
