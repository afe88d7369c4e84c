/*
 * Fills one list row per stored Account for an account-switching list. Each row shows which
 * account is current, whether it is logged in, never logged in or logged out, and a saved logo and
 * verification badge. While tag is 0, getView matches each account's original username against
 * "wx_origin_id" in the shared useTag JSON list to choose the authorization icon. setAuthorTag
 * swaps that list and mode and redraws, and setAccountExit only redraws after the caller has
 * changed mData. The authorization button starts the QR-code flow through ToolUtil, or sends an
 * account with an empty password to AccountActivity.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.RoundImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountAdapter extends BaseAdapter {

    /**
     * The adapter keeps this list by reference, so callers that change it must then trigger
     * notifyDataSetChanged, for example through setAccountExit, for the rows to follow.
     */
    public List<Account> mData;
    private Context mContext;
    /**
     * Authorization records, each read for the keys "wx_origin_id" and "reauth"; consulted only
     * while tag is 0.
     */
    private ArrayList<JSONObject> useTag;
    /**
     * Mode switch: 0 picks the authorization icon from useTag, and any other value hides that icon
     * on every row.
     */
    public int tag;
    /**
     * Changes only when the current account's row is drawn, so it holds the position of the last
     * such row drawn.
     */
    public int selectedPosition = -1;// 默认都没选中

    public AccountAdapter(List<Account> mData, Context mContext, ArrayList<JSONObject> useTag, int tag) {
        this.mData = mData;
        this.mContext = mContext;
        this.useTag = useTag;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // A fresh view is inflated for every row and convertView is ignored, so no state from a
        // recycled row carries into this one.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_swap_account, parent, false);
        // Any exception inside is swallowed and the partly filled row is still returned. Examples
        // are a JSONException from a record without "wx_origin_id" or a null original username.
        try {
            RoundImageView itemLogo = (RoundImageView) view.findViewById(R.id.item_swap_logo);
            ImageView ivRenzhen = (ImageView) view.findViewById(R.id.iv_has_renzhen);
            TextView itemAccount = (TextView) view.findViewById(R.id.item_swap_account);
            TextView itemName = (TextView) view.findViewById(R.id.item_swap_name);
            TextView tvSelect = (TextView) view.findViewById(R.id.tv_item_swap_id);
            TextView gzhType = (TextView) view.findViewById(R.id.item_gzh_type);
            final ImageView tvAuthor = (ImageView) view.findViewById(R.id.tv_item_author);
            final Account row = mData.get(position);
            gzhType.setVisibility(View.GONE);


            tvAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The password is read at click time from the captured row. An empty password
                    // marks a logged-out account, while a null password is not equal to "" and
                    // counts as set.
                    if (!"".equals(row.getLoginPassword())) {
                        ToolUtil.toAccountAuthorQrcode(mContext, row);
                    } else {
                        Toast.makeText(mContext, "请先登录该账号", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, AccountActivity.class);
                        intent.putExtra("exits", 5);
                        intent.putExtra("name", row.getLoginAccount());
                        mContext.startActivity(intent);
                    }

                }
            });

            // Three states follow: a password with a fakeId (logged in), a password without a
            // fakeId, and an empty password (logged out).
            if (!"".equals(row.getLoginPassword())) {
                if (row.getFakeId() != null) {
                    final Account CurAccount = WebchatComponent
                            .getCurrentAccountInfo();
                    if (CurAccount != null) {
                        // Only the current account's row gets the highlighted label and white
                        // text; other logged-in rows keep the layout's default label.
                        if (CurAccount.getAccountId() == row.getAccountId()) {
                            selectedPosition = position;
                            tvSelect.setText("当前");
                            tvSelect.setBackgroundResource(R.drawable.bg_green_status);
                            tvSelect.setTextColor(mContext.getResources().getColor(R.color.white));
                        }
                    }
                    // The logo is read from the private file "logo_" + fakeId. If that file is
                    // missing, the row keeps the default logo and the rest of the row is still
                    // filled in.
                    if (row.getFakeId() != null && !"".equals(row.getFakeId())) {
                        try {
                            InputStream in = MyApplication.getMyContext().openFileInput("logo_" + row.getFakeId());

                            byte[] buffer = new byte[in.available()];
                            in.read(buffer);
                            in.close();
                            itemLogo.setImageBitmap(
                                    BitmapFactory.decodeByteArray(buffer, 0,
                                            buffer.length));
                        } catch (Exception e) {
                            // no stored logo; keep the layout default
                        }


                    }
                    // The badge shows only when the verify flag is exactly 1.
                    if (row.getIsWxVerify() == 1) {
                        ivRenzhen.setVisibility(View.VISIBLE);
                    } else {
                        ivRenzhen.setVisibility(View.GONE);
                    }

                } else {
                    tvSelect.setText("未登录");
                    tvSelect.setBackgroundResource(R.drawable.bg_swap_account);
                    // Rows that have a password but no fakeId hide the user name line.
                    itemName.setVisibility(View.GONE);
                }
            } else {
                tvSelect.setText("已退出");
                tvSelect.setBackgroundResource(R.drawable.bg_swap_account);
                // Logged-out rows still try the saved logo. Unlike the logged-in branch, an empty
                // fakeId is not skipped, so the lookup of "logo_" alone just falls into the catch.
                if (row.getFakeId() != null) {
                    try {
                        InputStream in = MyApplication.getMyContext().openFileInput("logo_" + row.getFakeId());

                        byte[] buffer = new byte[in.available()];
                        in.read(buffer);
                        in.close();
                        itemLogo.setImageBitmap(
                                BitmapFactory.decodeByteArray(buffer, 0,
                                        buffer.length));
                    } catch (Exception e) {
                        // no stored logo; keep the layout default
                    }
                }


            }
            itemAccount.setText(row.getNickName());
            itemName.setText(row.getUserName());

            // A record whose "wx_origin_id" equals the account's original username decides the
            // icon: "reauth" 0 hides it and any other value shows the update icon. With several
            // matches the last one wins, because the loop does not stop. With no match the
            // first-authorization icon is shown.
            if (tag == 0) {
                boolean has = false;
                for (int i = 0; i < useTag.size(); i++) {
                    JSONObject object = useTag.get(i);
                    if (row.getOriginalUsername().equals(object.getString("wx_origin_id"))) {
                        int reauthor = object.getInt("reauth");
                        has = true;
                        if (reauthor == 0) {
                            tvAuthor.setVisibility(View.GONE);
                        } else {
                            tvAuthor.setVisibility(View.VISIBLE);
                            tvAuthor.setImageDrawable(ToolUtil.getDrawable(mContext, R.mipmap.icon_update_author));
                        }
                    }
                }
                if (!has) {
                    tvAuthor.setVisibility(View.VISIBLE);
                    tvAuthor.setImageDrawable(ToolUtil.getDrawable(mContext, R.mipmap.icon_to_author));
                }
            } else {
                tvAuthor.setVisibility(View.GONE);
            }


        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Only triggers a redraw, so every row rereads login state and the current account.
     */
    public void setAccountExit() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the authorization list and mode together, then redraws so every row's icon is
     * recomputed; tag must be 0 for icons to appear.
     */
    public void setAuthorTag(ArrayList<JSONObject> useTag, int tag) {
        this.useTag = useTag;
        this.tag = tag;
        notifyDataSetChanged();
    }

}
