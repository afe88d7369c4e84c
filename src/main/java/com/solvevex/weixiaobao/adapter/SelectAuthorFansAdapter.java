/*
 * Backs a list of fan rows, each a string map that getView reads for the time, avatar, display
 * name and openid, with a check mark on every row. Checked rows are kept as position strings in
 * listCheck. Openids in choosedFans, passed in by the constructor, mark rows as checked: when a
 * row with a matching openid is bound, its position is added to listCheck. Tapping a row flips its
 * check icon tag between 0 and 1 and updates listCheck; unchecking also blanks the row's openid in
 * choosedFans. chooseAll checks every current position and turns tapping off until cleanAll
 * empties both lists and turns it back on.
 */
package com.solvevex.weixiaobao.adapter;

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
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAuthorFansAdapter extends BaseAdapter {
    /**
     * Rows keyed by "msg_create_time", "headimgurl", "remark", "nickname" and "openid". clear and
     * setData replace the whole list; add appends to it.
     */
    public List<HashMap<String, String>> messageData;
    /**
     * Holds checked rows as decimal position strings such as "3". contains and remove compare
     * strings, so every caller must use the same "" + position form.
     */
    public List<String> listCheck = new ArrayList<String>();
    /**
     * Openids that should show as checked. When a row is unchecked, its entry is overwritten with
     * "" rather than removed, so the list keeps its size.
     */
    public List<String> choosedFans = new ArrayList<>();
    /**
     * Set to false by chooseAll, which makes row taps do nothing until cleanAll sets it back.
     */
    boolean canSelect = true;
    private Context mContext;

    public SelectAuthorFansAdapter(List<HashMap<String, String>> messageData,
                             Context mContext, ArrayList<String> fans) {
        this.messageData = messageData;
        this.mContext = mContext;
        // Stores the caller's list itself, so the click handler's set(i, "") writes into that
        // caller's list.
        choosedFans = fans;
    }

    public int getCount() {
        return messageData.size();
    }

    /**
     * Returns null for every position. Row data is read from messageData or from the holder's
     * hmData.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder holder;
            // A new view is inflated and gets a new holder. A recycled view reuses the holder that
            // setTag stored on it further down.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_select_fans, parent, false);

                holder = new ViewHolder();
                holder.ivFansHead = (ImageView) convertView
                        .findViewById(R.id.fans_head);
                holder.ivCheck = (ImageView) convertView
                        .findViewById(R.id.iv_item_fans_select);
                holder.tvFansNickname = (TextView) convertView
                        .findViewById(R.id.fans_nickname);
                holder.tvMessageTime = (TextView) convertView
                        .findViewById(R.id.message_time);
                holder.item = (LinearLayout) convertView
                        .findViewById(R.id.ll_item_fans_select);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HashMap<String, String> row = messageData.get(position);

            // Parses msg_create_time as an int and formats it as "MM-dd HH:mm". A missing or
            // non-numeric value throws here; the catch at the end takes the exception, and the
            // view comes back only partly bound.
            String dateString = ToolUtil.formatDataTime(
                    Integer.parseInt(row.get("msg_create_time")), "MM-dd HH:mm");

            holder.tvMessageTime.setText(dateString);

            String mHeadUrl = "";

            if (row.containsKey("headimgurl")) {
                mHeadUrl = row.get("headimgurl");
            }

            String roundUrl = mHeadUrl;

            // Loads the avatar only when the URL is non-null and non-empty; otherwise the
            // ImageView is left as it was.
            if (roundUrl != null && !"".equals(roundUrl)) {
                WebchatComponent.displayRoundImage(mContext,
                        holder.ivFansHead, roundUrl, R.mipmap.icon_user,
                        R.mipmap.icon_user, 10);
            }

            holder.hmData = row;
            convertView.setTag(holder);

            String fansRemark = row.get("remark");
            String fansNickname = row.get("nickname");

            String fansName = "";
            // With an empty remark the nickname is shown alone. With remark "R" and nickname "N"
            // the row shows "R（N）". If either key is missing, the name is blank.
            if (fansNickname != null && fansRemark != null) {
                if ("".equals(fansRemark)) {
                    fansName = fansNickname;
                } else {
                    fansName = fansRemark + "（" + fansNickname + "）";
                }
            }
            holder.tvFansNickname.setText(fansName);

            // The icon's tag (1 checked, 0 unchecked) is what the click handler reads. It is set
            // before the choosedFans pass below, which can raise it to 1.
            holder.ivCheck.setTag(listCheck.contains("" + position) ? 1 : 0);

            // Any openid in choosedFans that matches this row adds the position to listCheck. The
            // contains check stops the same position being added again when the row is bound
            // again.
            if (choosedFans.size() > 0) {
                for (int i = 0; i < choosedFans.size(); i++) {
                    if (row.get("openid").equals(choosedFans.get(i))) {
                        if (!listCheck.contains("" + position)) {
                            listCheck.add("" + position);
                        }
                        holder.ivCheck.setTag(1);
                    }
                }
            }
            // The icon is chosen after the choosedFans pass, so pre-chosen rows show as selected.
            if (listCheck.contains("" + position)) {
                holder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
            } else {
                holder.ivCheck
                        .setImageResource(R.mipmap.mass_voice_not_selected);
            }

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After chooseAll has run, taps are ignored until cleanAll.
                    if (canSelect) {
                        int ivTag = (Integer) holder.ivCheck.getTag();

                        if (ivTag == 0) {
                            holder.ivCheck
                                    .setImageResource(R.mipmap.mass_voice_selected);
                            listCheck.add("" + position);
                            holder.ivCheck.setTag(1);
                        } else {
                            holder.ivCheck
                                    .setImageResource(R.mipmap.mass_voice_not_selected);
                            // remove takes a String here, so it removes by value, not by index.
                            listCheck.remove("" + position);
                            holder.ivCheck.setTag(0);
                            // Blanking the openid keeps the choosedFans pass in getView from
                            // checking this position again on the next bind.
                            if (choosedFans.size() > 0) {
                                for (int i = 0; i < choosedFans.size(); i++) {
                                    if (row.get("openid").equals(
                                            choosedFans.get(i))) {
                                        choosedFans.set(i, "");
                                    }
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

    public class ViewHolder implements Cloneable {
        public ImageView ivFansHead;
        public ImageView ivCheck;
        public TextView tvFansNickname;
        public TextView tvMessageTime;
        public HashMap<String, String> hmData;

        private LinearLayout item;

    }

    /**
     * With chooseAll, each new row is checked by its position in the whole list, after the rows
     * already present.
     */
    public boolean add(List<HashMap<String, String>> data, boolean chooseAll) {
        // Rows are appended in order. For example, with 10 rows present and 3 added under
        // chooseAll, "10", "11" and "12" join listCheck. The method always returns true.
        for (int i = 0; i < data.size(); i++) {
            messageData.add(data.get(i));
            if (chooseAll) {
                listCheck.add("" + (messageData.size() - 1));
            }
        }
        this.notifyDataSetChanged();
        return true;
    }

    /**
     * The data list and listCheck are replaced; choosedFans keeps its openids.
     */
    public boolean clear() {
        // canSelect is left as it is, so after chooseAll, taps stay disabled until cleanAll.
        messageData = new ArrayList<HashMap<String, String>>();
        listCheck = new ArrayList<String>();
        this.notifyDataSetChanged();
        return true;
    }

    public void chooseAll() {
        // Starts fresh selection lists and marks positions 0 to size-1. Rows added later through
        // add(data, false) stay unchecked.
        canSelect = false;
        choosedFans = new ArrayList<String>();
        listCheck = new ArrayList<String>();

        for (int i = 0; i < messageData.size(); i++) {
            if (!listCheck.contains("" + i))
                listCheck.add("" + i);
        }
        this.notifyDataSetChanged();
    }

    public void cleanAll() {
        // Unchecks every row, drops the pre-chosen openids and turns taps back on.
        canSelect = true;
        choosedFans = new ArrayList<String>();
        listCheck = new ArrayList<String>();
        this.notifyDataSetChanged();
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, and keeps listCheck as it is, so stored
     * positions now point at rows of the new list.
     */
    public void setData(List<HashMap<String, String>> data) {
        messageData = data;
    }
}
