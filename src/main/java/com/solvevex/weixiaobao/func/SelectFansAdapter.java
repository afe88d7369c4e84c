/*
 * Backs the fan-selection list, where each row shows a sender's nickname, message time and avatar
 * plus a check icon. Selection is kept as row positions in listCheck, and choosedFans holds the
 * ids preselected by the activity. Before drawing, getView adds the position of any row whose fake
 * id is in choosedFans to listCheck. Tapping a row toggles it through a 0/1 tag on the check icon.
 * Unticking a preselected fan blanks its choosedFans entry to "", which
 * SelectFansActivity.selectFans then skips.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectFansAdapter extends BaseAdapter {

    public List<Message> messageData;
    /**
     * Checked positions as strings, such as "3". SelectFansActivity reads it to map rows back to
     * its own data list.
     */
    public List<String> listCheck = new ArrayList<>();
    private Context mContext;
    private List<String> fansIds = new ArrayList<>();
    /**
     * Entries are overwritten with "" rather than removed, so indexes stay stable while the click
     * handler loops over the list.
     */
    public List<String> choosedFans = new ArrayList<>();

    public SelectFansAdapter(List<Message> messageData, Context mContext,ArrayList<String> choosedFans) {

        this.messageData = messageData;
        this.mContext = mContext;
        this.choosedFans = choosedFans;
    }

    @Override
    public int getCount() {
        return messageData.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so rows are reached through messageData directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        try {

            final Message row = messageData.get(position);
            final int delPost = position;
            String dateTime = ToolUtil.formatDataTime(row.getDateTime(), "MM-dd HH:mm");

            String fansHeadUrl = MPWeixinUtil.fansHeadUrl(String.valueOf(row.getFakeId()), WebchatComponent.getCurrentAccountInfo().getToken());

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_fans, parent, false);
                holder = new ViewHolder();
                holder.ivFansHead = (ImageView) convertView.findViewById(R.id.fans_head);
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_item_fans_select);
                holder.tvFansNickname = (TextView) convertView.findViewById(R.id.fans_nickname);
                holder.tvMessageTime = (TextView) convertView.findViewById(R.id.message_time);
                holder.item = (LinearLayout) convertView.findViewById(R.id.ll_item_fans_select);
            } else {
                // A recycled view carries its holder as a tag; the tag is set again below for
                // newly inflated views.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.hmData = row;
            convertView.setTag(holder);
            holder.tvFansNickname.setText(row.getNickName());
            holder.tvMessageTime.setText(dateTime);
            // The avatar URL is stored on the image view and a placeholder is shown before
            // displayFansHead fills in the fan's head image.
            holder.ivFansHead.setTag(fansHeadUrl);
            holder.ivFansHead.setImageResource(R.mipmap.icon_user);


            WebchatComponent.displayFansHead(mContext, holder.ivFansHead, String.valueOf(row.getFakeId()));

            // Tag 0 means unticked. It is set from listCheck on every bind because a recycled view
            // still carries the previous row's tag.
            holder.ivCheck.setTag(listCheck.contains("" + position) ? 1 : 0);

            if(choosedFans.size() > 0){
                for(int i = 0;  i < choosedFans.size(); i++){
                    if(row.getFakeId().equals(choosedFans.get(i))){
                        // The position is added only once, however many times the row is bound or
                        // its id appears in choosedFans.
                        if(!listCheck.contains("" + position)){
                            listCheck.add("" + position);
                        }
                        holder.ivCheck.setTag(1);
                    }
                }
            }

            if(listCheck.contains("" + position)){
                holder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
            }else{
                holder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
            }

            final ViewHolder finalHolder = holder;
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag, not listCheck, decides the direction: 0 ticks the row and 1 unticks
                    // it, and the tag is flipped to match.
                    int ivTag = (Integer) finalHolder.ivCheck.getTag();
                    if(ivTag == 0){
                        finalHolder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                        listCheck.add(""+delPost);
                        finalHolder.ivCheck.setTag(1);
                    }else{
                        finalHolder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                        // remove with a String argument removes the first equal position string,
                        // not an index.
                        listCheck.remove(""+delPost);
                        finalHolder.ivCheck.setTag(0);
                        if(choosedFans.size() > 0){
                            for(int i = 0;  i < choosedFans.size(); i++){
                                if(row.getFakeId().equals(choosedFans.get(i))){
                                    // Blanks the preselected id so that selectFans does not add it
                                    // back after the user untick.
                                    choosedFans.set(i,"");
                                }
                            }
                        }
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Appends in order and refreshes the list, always returning true.
     */
    public boolean add(List<Message> data) {
        for (int i = 0; i < data.size(); i++) {
            this.messageData.add(data.get(i));
        }
        notifyDataSetChanged();
        return true;
    }

    public boolean clear() {
        // Assigns a new list instead of clearing the old one, so a list passed in through the
        // constructor or setData keeps its contents.
        this.messageData = new ArrayList<>();
        this.fansIds.clear();
        notifyDataSetChanged();
        return true;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list after replacing the
     * data.
     */
    public void setData(List<Message> data) {
        this.messageData = data;
    }

    public class ViewHolder implements Cloneable {

        public Message hmData;
        public ImageView ivFansHead;
        public ImageView ivCheck;
        public TextView tvFansNickname;
        public TextView tvMessageTime;
        private LinearLayout item;
    }
}
