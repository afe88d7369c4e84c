/*
 * Supplies a list view with stored Account rows, one row per account. Rows with a fake id are
 * shown as logged in, with an avatar read from the app's private file "logo_<fakeId>", the account
 * type and the user name; the row matching WebchatComponent's current account is marked as chosen
 * and recorded in selectedPosition. Rows without a fake id are labelled "未登录".
 */
package com.solvevex.weixiaobao.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.RoundRectImageView;

import java.io.InputStream;
import java.util.List;

public class AccountAdapter extends BaseAdapter {

    /**
     * Assigned only inside getView, when the current account's row is bound, so it stays -1 until
     * that row has been displayed.
     */
    public int selectedPosition = -1;// 选中的位置

    private Context mContext;
    public List<com.solvevex.weixiaobao.db.Account> mData;

    public AccountAdapter(List<com.solvevex.weixiaobao.db.Account> data,Context context){
        this.mData=data;
        this.mContext=context;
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
        // The list position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no view state from
        // an earlier row carries over.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_swap_account, parent,false);
        try {
            RoundRectImageView itemLogo=(RoundRectImageView) view.findViewById(R.id.item_swap_logo);//头像
            ImageView ivChoose = (ImageView) view.findViewById(R.id.iv_item_swap_ok);     //选中
            TextView itemAccount=(TextView) view.findViewById(R.id.item_swap_account);
            TextView itemName=(TextView) view.findViewById(R.id.item_swap_name);
            TextView tvSelect=(TextView) view.findViewById(R.id.tv_item_swap_id);
            TextView gzhType = (TextView) view.findViewById(R.id.item_gzh_type);
            Account row=mData.get(position);

            if (row.getFakeId()!=null){
                // 标记当前登录的账号
                Account CurAccount = WebchatComponent.getCurrentAccountInfo();
                if(CurAccount != null && CurAccount.getAccountId() == row.getAccountId()) {
                    selectedPosition = position;
                    tvSelect.setVisibility(View.GONE);
                    ivChoose.setVisibility(View.VISIBLE);
                }
                //获取头像
                try {
                    // Reads the whole cached avatar into a buffer sized by available() and decodes
                    // it; if the file is absent or unreadable, the error is logged and the
                    // layout's default image stays.
                    InputStream in = MyApplication.getMyContext().openFileInput("logo_"+row.getFakeId());
                    int length=in.available();
                    byte[] bs = new byte[length];
                    in.read(bs);
                    in.close();
                    Bitmap bmp= BitmapFactory.decodeByteArray(bs, 0,bs.length);
                    itemLogo.setImageBitmap(bmp);
                } catch (Exception e) {
                    Log.e("AccountAdapter", "Failed to load avatar", e);
                }
                // A service type of 2 shows as 服务号; any other value shows as 订阅号.
                gzhType.setText(row.getServiceType() == 2 ? "服务号" : "订阅号");
                // The tag holds the account id for code that handles taps on this row.
                view.setTag(row.getAccountId());
                itemName.setText(row.getUserName());
            }else{
                tvSelect.setText("未登录");
                gzhType.setVisibility(View.GONE);
                itemName.setVisibility(View.GONE);
            }
            itemAccount.setText(row.getNickName());

        }catch (Exception e){
            // A binding error is logged, and the partly filled row is still returned.
            Log.e("AccountAdapter", "Failed to bind account row", e);
        }

        return view;
    }


}
