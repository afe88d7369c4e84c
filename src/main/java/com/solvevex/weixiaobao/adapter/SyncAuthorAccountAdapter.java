/*
 * Binds a list of accounts into a list view, one freshly inflated row per position. Each row shows
 * the account's logo, names, and whether the news item in data has already been synced to that
 * account. Accounts whose original username is in authorTag can be ticked, and their ticks are
 * kept in checkList as position strings. Every other account gets an author button instead, which
 * opens the authorization QR screen or sends the user to log in first. addAllData replaces the
 * accounts, usedList and checkList together, then redraws.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.NewsRelation;
import com.solvevex.weixiaobao.func.LocalMaterialItem;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SyncAuthorAccountAdapter extends BaseAdapter {

    /**
     * Accounts shown, indexed by list position, so the position strings in checkList refer to
     * entries of this list.
     */
    public List<Account> mData;
    /**
     * Ticked rows as decimal position strings, e.g. "3" for the fourth row; they stay valid only
     * while mData keeps its order.
     */
    public List<String> checkList = new ArrayList<>();
    public ArrayList<String> usedList = new ArrayList<>();
    private Context mContext;
    private LocalMaterialItem data;
    /**
     * Original usernames that decide a row's mode: a member gets a tick and a sync tip, a
     * non-member gets the author button.
     */
    List<String> authorTag;

    public SyncAuthorAccountAdapter(List<Account> mData, Context mContext, ArrayList<String> usedList, LocalMaterialItem data, List<String> authorTag) {
        this.mData = mData;
        this.mContext = mContext;
        this.usedList = usedList;
        this.data = data;
        this.authorTag = authorTag;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new view is inflated on every call, so each row's icons,
        // texts and listeners are set from scratch here.
        View view = LayoutInflater.from(mContext).inflate(com.solvevex.weixiaobao.R.layout.item_local_ads, parent, false);
        // Any failure while binding, such as a missing view or a database error, is swallowed, and
        // the partly filled view is still returned.
        try {
            ImageView itemLogo = view.findViewById(com.solvevex.weixiaobao.R.id.item_logo);
            final RelativeLayout item = view.findViewById(com.solvevex.weixiaobao.R.id.rl_ads_item);
            TextView itemAccount = view.findViewById(com.solvevex.weixiaobao.R.id.item_account);
            TextView itemName = view.findViewById(com.solvevex.weixiaobao.R.id.item_name);
            final ImageView ivCheck = view.findViewById(com.solvevex.weixiaobao.R.id.iv_item_ads_check);
            TextView tvTip1 = view.findViewById(com.solvevex.weixiaobao.R.id.tv_sync_state);
            ImageView tvAuthor = view.findViewById(com.solvevex.weixiaobao.R.id.tv_item_author);
            ivCheck.setVisibility(View.VISIBLE);
            final Account row = mData.get(position);
            if (authorTag.contains(row.getOriginalUsername())) {

            }
            // The tip is reset before the mode is chosen, so a non-member row ends with it hidden
            // and empty.
            tvTip1.setVisibility(View.GONE);
            tvTip1.setText("");
            // Non-member rows get no click listener on the item, so tapping them can never add
            // their position to checkList.
            if (!authorTag.contains(row.getOriginalUsername())) {
                tvAuthor.setVisibility(View.VISIBLE);
                ivCheck.setVisibility(View.INVISIBLE);
                tvTip1.setVisibility(View.GONE);
            } else {
                tvAuthor.setVisibility(View.GONE);
                ivCheck.setVisibility(View.VISIBLE);
                tvTip1.setVisibility(View.VISIBLE);
                tvTip1.setText("未同步");
                tvTip1.setTextColor(mContext.getResources().getColor(R.color.view_func_user_3));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is stored as a String, so the remove below calls
                        // remove(Object) and drops the matching entry, not the entry at that
                        // index.
                        if (!checkList.contains(position + "")) {
                            ivCheck.setImageResource(com.solvevex.weixiaobao.R.mipmap.mass_voice_selected);
                            checkList.add(position + "");
                        } else {
                            ivCheck.setImageResource(com.solvevex.weixiaobao.R.mipmap.mass_voice_not_selected);
                            checkList.remove(position + "");
                        }
                    }
                });
            }
            // Because the view is new, the tick icon is restored from checkList on each bind; for
            // non-member rows the icon is invisible anyway.
            if (checkList.contains(position+ "")) {
                ivCheck.setImageResource(com.solvevex.weixiaobao.R.mipmap.mass_voice_selected);
            } else {
                ivCheck.setImageResource(com.solvevex.weixiaobao.R.mipmap.mass_voice_not_selected);
            }

            // Rows with a fake id get the cached logo, account id tag and user name; rows without
            // one show only the nickname.
            if (row.getFakeId() != null) {
                // Reads the whole logo file cached under "logo_" plus the fake id; if the file is
                // absent the logo is left unset and the rest of this row is still filled in.
                try {
                    InputStream in = MyApplication.getMyContext().openFileInput("logo_" + row.getFakeId());    //获得输入流
                    int length = in.available();
                    byte[] temp = new byte[length];
                    in.read(temp);
                    in.close();
                    itemLogo.setImageBitmap(BitmapFactory.decodeByteArray(temp, 0, temp.length));
                } catch (Exception e) {

                }
                view.setTag(row.getAccountId());
                itemAccount.setText(row.getNickName());
                itemName.setText(row.getUserName());
                if (!"".equals(row.getLoginPassword())) {

                }
            } else {
                itemAccount.setText(row.getNickName());
            }
            // Looks up NewsRelation rows whose origin_id is this account's original username and
            // whose news_id is the current news item's id. Any match switches the tip to the
            // synced text. The tip stays hidden for non-member rows, because only member rows made
            // it visible above.
            Dao<NewsRelation, Integer> newsRelationDao = DBHelper.getHelper(MyApplication.getMyContext()).getNewsRelationDao();
            QueryBuilder<NewsRelation, Integer> queryNewsRelationBuilder = newsRelationDao.queryBuilder();
            List<NewsRelation> results = queryNewsRelationBuilder.where().eq("origin_id", row.getOriginalUsername()).and().eq("news_id", data.getNews().get_id()).query();
            if (results.size() > 0) {
                tvTip1.setText("已同步");
                tvTip1.setTextColor(mContext.getResources().getColor(R.color.history_voice_length));
            } else {
                if(authorTag.contains(row.getOriginalUsername())){
                    tvTip1.setText("未同步");
                    tvTip1.setTextColor(mContext.getResources().getColor(R.color.view_func_user_3));
                }
            }
            // Three cases: a fake id with a non-empty login password opens the QR screen; a fake
            // id with an empty password shows a toast and opens AccountActivity with exits 5 and
            // the login account as name; no fake id opens the QR screen directly.
            tvAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (row.getFakeId() != null) {
                        if (!"".equals(row.getLoginPassword())) {
                            ToolUtil.toAccountAuthorQrcode(mContext, row);
                        } else {
                            Toast.makeText(mContext, "请先登录该账号", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, AccountActivity.class);
                            intent.putExtra("exits", 5);
                            intent.putExtra("name", row.getLoginAccount());
                            mContext.startActivity(intent);
                        }
                    } else {
                        ToolUtil.toAccountAuthorQrcode(mContext, row);
                    }
                }
            });
        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Both lists are copied into new ArrayLists, so later changes to the caller's lists do not
     * reach the adapter. checkList is emptied because its old positions would point at different
     * accounts in the new list.
     */
    public void addAllData(List<Account> list, ArrayList<String> usedList) {
        mData = new ArrayList<Account>();
        mData.addAll(list);
        this.usedList = new ArrayList<>();
        this.usedList.addAll(usedList);
        checkList = new ArrayList<String>();
        notifyDataSetChanged();
    }
}
