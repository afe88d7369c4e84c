/*
 * Lists accounts to switch between, each row showing a round avatar read from a private file and
 * the account's nickname. Rows for accounts with a fake id also carry the account id as their view
 * tag. getView inflates a fresh row every time and swallows any error, so a row that fails partway
 * still returns the inflated view.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.view.CircleImageView;

import java.io.InputStream;
import java.util.List;

public class LeftSwapAccountAdapter extends BaseAdapter {
    public List<Account> mData;
    private Context mContext;

    public LeftSwapAccountAdapter(List<Account> data, Context context) {
        super();
        this.mData = data;
        this.mContext = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so avatars and tags never carry over between
        // rows.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_left_swap, parent, false);
        try {
            CircleImageView itemLogo = (CircleImageView) convertView.findViewById(R.id.iv_gzh_avatar);
            TextView itemAccount = (TextView) convertView.findViewById(R.id.tv_gzh_avatar);
            Account row = mData.get(position);
            if (row.getFakeId() != null) {
                // Any password other than the empty string, including null, leads to the
                // getCurrentAccountInfo call before the avatar is read.
                if (!"".equals(row.getLoginPassword())) {
                    WebchatComponent.getCurrentAccountInfo();
                }
                // the avatar is cached in a private file named after the fake id
                try {
                    InputStream fis = MyApplication.getMyContext().openFileInput("logo_" + row.getFakeId());
                    // The file is read into a single buffer and decoded. If decoding fails the
                    // bitmap is null and the image is cleared; if the file is missing, the default
                    // avatar stays.
                    int length = fis.available();
                    byte[] buffer = new byte[length];
                    fis.read(buffer);
                    fis.close();
                    Bitmap bit = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    itemLogo.setImageBitmap(bit);
                } catch (Exception e) {
                }
                // The account id is tagged whether or not the avatar loads; a failed read only
                // leaves the default avatar.
                convertView.setTag(row.getAccountId());
            }
            // The nickname is set for every row, including rows without a fake id, which get no
            // avatar and no tag.
            itemAccount.setText(row.getNickName());
        } catch (Exception e) {
        }
        return convertView;
    }
}
