/*
 * Renders the followed accounts held in contactData, one row per map, and handles each row's two
 * actions. The delete action asks for confirmation, then sends the unfollow request on a
 * background thread. On success it switches to the main looper to drop the row by id, refresh the
 * list and set AttentionFragment.Change_State. The edit action opens ManageFollowAccountActivity
 * with the row's id and group. The constructor keeps the caller's list objects rather than copies,
 * so setData and the unfollow callback change lists the creator also holds.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.fragment.AttentionFragment;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.newfunc.ManageFollowAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowAccountAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Each map is expected to carry "id", "name", "group_id", "group_name", "weixin_id" and
     * "avatar". getCount and getView read only this list, and the unfollow callback removes from
     * it in place.
     */
    private ArrayList<HashMap<String, String>> contactData;
    private ArrayList<HashMap<String, String>> groupData;

    public FollowAccountAdapter(ArrayList<HashMap<String, String>> contactData, ArrayList<HashMap<String, String>> groupData, Context mContext){
        this.contactData = contactData;
        this.groupData = groupData;
        this.mContext = mContext;
    }
    /**
     * Caches a row's child views so a recycled row skips findViewById. It is stored as the row's
     * tag when the row is inflated and read back on reuse.
     */
    public static class ViewHolder implements Cloneable {
        public TextView tvFansNickname;
        public TextView tvFansGroupName;
        public TextView tvAccount;
        private RoundRectImageView ivHead;
        public TextView ivDel;
        public TextView ivEdit;
    }
    @Override
    public int getCount() {
        return contactData.size();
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
        ViewHolder viewHolder;
        // The row layout is inflated only when the list has no recycled view to hand back;
        // otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_follow_account, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvFansNickname = (TextView) convertView.findViewById(R.id.item_swap_account);
            viewHolder.tvFansGroupName = (TextView) convertView.findViewById(R.id.item_gzh_type);
            viewHolder.tvAccount = (TextView) convertView.findViewById(R.id.item_swap_name);
            viewHolder.ivHead = (RoundRectImageView) convertView.findViewById(R.id.item_swap_logo);
            viewHolder.ivEdit = (TextView) convertView.findViewById(R.id.tv_fans_move);
            viewHolder.ivDel = (TextView) convertView.findViewById(R.id.tv_fans_remark);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        HashMap<String, String> row = contactData.get(position);
        final String id = row.get("id");
        final String name = row.get("name");
        String group_id = row.get("group_id");
        // group_id must be a decimal integer string; a missing or non-numeric value makes parseInt
        // throw out of getView.
        final int groupId = Integer.parseInt(group_id);
        viewHolder.tvFansNickname.setText(name);
        // The label comes from the row only for non-zero groups, e.g. group_id "0" shows "未分组"
        // while "3" shows row.get("group_name").
        String group_name = "未分组";
        if (groupId==0){
            group_name = "未分组";
        }else {
            group_name = row.get("group_name");
        }
        viewHolder.tvFansGroupName.setText(group_name);
        viewHolder.tvAccount.setText(row.get("weixin_id"));
        // The avatar address is stored on the image view and read straight back for the loader.
        // The same mipmap is passed for both placeholder arguments.
        viewHolder.ivHead.setTag(row.get("avatar"));
        WebchatComponent.displayImage(mContext, viewHolder.ivHead, (String) viewHolder.ivHead.getTag(), R.mipmap.gzh_avatar, R.mipmap.gzh_avatar);
        viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is passed along, but the removal after a successful unfollow
                // matches by id.
                cancelFollowDialog(name, id, position);
            }
        });

        // group_name is reassigned above, so the anonymous listener needs this final copy.
        final String finalGroup_name = group_name;
        viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext,"OA_Edit Group");
                // id is sent as a String extra and group_id as an int extra, so the receiving
                // activity must read them with those types.
                Intent intent = new Intent(mContext, ManageFollowAccountActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", finalGroup_name);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * The positive button starts the unfollow and dismisses at once, without waiting for the
     * request. The negative button only closes the dialog.
     */
    private void cancelFollowDialog(String name, final String id,final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定要取消关注"+name+"吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelFollow(id,position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    /**
     * The network call runs on a new thread so it stays off the UI thread. Both outcomes are
     * posted to a Handler on the main looper, because the list and toasts may only be touched
     * there.
     */
    private void cancelFollow(final String id,final int position){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-zero errcode leaves the list unchanged and shows nothing. A
                    // non-numeric id throws NumberFormatException here and ends in the toast
                    // below.
                    if (WxbHttpComponent.getInstance().unFollow(Integer.parseInt(id)).getInt("errcode") == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Sets the static flag AttentionFragment.Change_State to 1 before
                                // the row is removed.
                                AttentionFragment.Change_State = 1;
                                // Removes the row whose id matches, so changes to the list while
                                // the request was in flight cannot remove another row.
                                for (int i = 0; i < contactData.size(); i++) {
                                    if (id.equals(contactData.get(i).get("id"))) {
                                        contactData.remove(i);
                                        break;
                                    }
                                }
                                notifyDataSetChanged();
                                MobclickAgent.onEvent(mContext,"OA_Unfollow");
                            }
                        });
                    }
                } catch (Exception e) {
                    // Falls back to a fixed text when the exception carries no message, since a
                    // null text would not make a useful toast.
                    final String message =e.getMessage() != null ?e.getMessage():"取消关注失败";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();

    }
    /**
     * Appends to the existing lists and never clears them. groupdata is added only when data is
     * non-empty, so a call with empty data adds nothing to either list.
     */
    public void setData(List<HashMap<String, String>> data,List<HashMap<String, String>> groupdata) {
            if (data.size() > 0) {
                contactData.addAll(data);
                groupData.addAll(groupdata);
            }

    }

}
