/*
 * Binds authorization records, each a map of strings, to recycled list rows showing name, alias,
 * avatar and a re-authorize button. A ViewHolder kept in each row view's tag caches the child
 * views. When "reauth" is 1, the button finds the stored Account with the same original username
 * through DBHelper and starts the QR-code flow for it. When no such account is stored, it opens
 * AuthorQrcodeActivity instead. setData appends batches to the shared list, and removeData deletes
 * one row and redraws.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.AuthorQrcodeActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class AccountAuthorAdapter extends BaseAdapter {

    /**
     * Each map is read for "name", "wx_alias", "wx_origin_id", "avatar" and a numeric "reauth".
     * The list is shared with the caller and grown in place by setData.
     */
    private List<HashMap<String, String>> contactData;
    private Context mContext;

    public AccountAuthorAdapter(List<HashMap<String, String>> contactData, Context mContext) {
        this.contactData = contactData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return contactData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so row data has to be read from the list passed in rather than through
        // getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_author_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvFansNickname = (TextView) convertView.findViewById(R.id.tv_nick_name_item);
            viewHolder.tvAccount = (TextView) convertView.findViewById(R.id.tv_alias_item);
            viewHolder.ivHead = (RoundRectImageView) convertView.findViewById(R.id.rriv_headimg);
            viewHolder.ivAuthor = (ImageView) convertView.findViewById(R.id.iv_account_author);

            viewHolder.ivEdit = (ImageView) convertView.findViewById(R.id.tv_item_author);
            viewHolder.ivHas = (TextView) convertView.findViewById(R.id.btn_follow_has);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> row = contactData.get(position);
        viewHolder.ivAuthor.setVisibility(View.VISIBLE);

        String name = row.get("name");
        viewHolder.tvFansNickname.setText(name);

        final String wx_alias = row.get("wx_alias");
        final String wx_origin_id = row.get("wx_origin_id");
        viewHolder.tvAccount.setText(wx_alias);

        // The avatar URL is kept on the image view's tag and read back. An empty URL shows the
        // default icon, while a null one is not equal to "" and goes to displayImage.
        viewHolder.ivHead.setTag(row.get("avatar"));

        if (!"".equals((String) viewHolder.ivHead.getTag())) {
            WebchatComponent.displayImage(mContext, viewHolder.ivHead, (String) viewHolder.ivHead.getTag(), R.mipmap.icon_user,R.mipmap.icon_user);
        }else {
            viewHolder.ivHead.setImageResource(R.mipmap.icon_user);
        }


        // parseInt throws on a missing or non-numeric "reauth", and getView does not catch it. A
        // value of 0 hides the button and 1 shows it with a click handler.
        final int reauthor = Integer.parseInt(row.get("reauth"));
        if (reauthor == 0) {
            viewHolder.ivEdit.setVisibility(View.GONE);
        } else if (reauthor == 1) {
            viewHolder.ivEdit.setVisibility(View.VISIBLE);
            viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // All stored accounts are read with account_id descending (ascending
                        // false). If several share the original username, the one with the highest
                        // account_id is used, because the loop breaks on the first match.
                        List<Account> dataList = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder().orderBy("account_id", false).query();
                        boolean have = false;
                        for (int i = 0; i < dataList.size(); i++) {
                            if (wx_origin_id.equals(dataList.get(i).getOriginalUsername())) {
                                have = true;
                                ToolUtil.toAccountAuthorQrcode(mContext, dataList.get(i));
                                break;
                            }
                        }
                        // No stored account has this original id, so AuthorQrcodeActivity is
                        // opened with no extras.
                        if (!have) {
                            Intent intent = new Intent(mContext, AuthorQrcodeActivity.class);
                            mContext.startActivity(intent);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        return convertView;
    }

    public void setData(List<HashMap<String, String>> data) {
        // Empty batches are skipped; otherwise the shared list is appended to in place, with no
        // redraw call in this method.
        if (data.size() > 0) {
            contactData.addAll(data);
        }
    }

    public void removeData(int pos) {
        // pos must be a valid index into the data list, or remove throws before any redraw.
        contactData.remove(pos);
        notifyDataSetChanged();
    }


    /**
     * One instance lives in each row view's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder implements Cloneable {
        public TextView tvFansNickname;
        public TextView tvAccount;
        private ImageView ivDel;
        private ImageView ivAuthor;
        public TextView ivHas;
        public ImageView ivEdit;
        private RoundRectImageView ivHead;
    }

}
