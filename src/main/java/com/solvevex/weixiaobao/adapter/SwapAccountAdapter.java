/*
 * Shows one circular logo per stored account, read from an app-private file named "logo_" followed
 * by the account's fake id. Each call inflates a new row, reads the file into a byte array and
 * decodes it into the image view. If the file is missing or cannot be read, the IOException is
 * printed and the row keeps whatever image its layout defines.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.view.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SwapAccountAdapter extends BaseAdapter{
    private List<Account> accounts;
    private Context mContext;

    public SwapAccountAdapter(List<Account> accounts,Context mContext) {
            this.accounts =  accounts;
            this.mContext = mContext;
        }
        @Override
        public int getCount() {
            return accounts.size();
        }
        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_swap_accounts,parent,false);
            ImageView iv = (CircleImageView) view.findViewById(R.id.iv_account_change);
            Account acc;
            byte[] buffer;
            try {
                acc = accounts.get(position);
                InputStream bis = MyApplication.getMyContext().openFileInput("logo_" + acc.getFakeId());
                // The buffer is sized from available() and passed to a single read call, and then
                // the whole buffer is decoded.
                int lenght = bis.available();
                buffer = new byte[lenght];
                bis.read(buffer);
                bis.close();
                iv.setImageBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return view;
        }

}
