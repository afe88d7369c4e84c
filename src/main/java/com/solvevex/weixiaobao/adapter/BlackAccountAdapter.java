/*
 * Fills a list of blacklisted accounts from string maps, one row per map, showing each account's
 * name, alias and a rounded head image fetched by URL. Each row's delete icon opens a confirmation
 * dialog. On confirm, the account id goes to a remote delete call, and only a JSON reply with
 * errcode 0 leads to a toast and a broadcast of BlackListActivity.DELETE_State. The adapter never
 * removes the row itself, so the list changes only when a receiver of that broadcast reloads it.
 * The list passed in is held by reference and grown by setData.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.BlackListActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackAccountAdapter extends BaseAdapter {

    /**
     * Backing rows, shared with the caller. Each map is read for the keys "id", "wx_name",
     * "wx_alias" and "qrcode_url"; a missing key yields null text or a null id.
     */
    private ArrayList<HashMap<String, String>> contactData;
    /**
     * Must be an AppCompatActivity, because the delete dialog casts it to one.
     */
    private Context mContext;
    DisplayImageOptions options;

    public BlackAccountAdapter(ArrayList<HashMap<String, String>> contactData, Context mContext) {
        this.contactData = contactData;
        this.mContext = mContext;
        // Images are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel instead
        // of four) and shown with a 500 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Holder pattern: a new row view is inflated and its child views are looked up once, then
        // a recycled view reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_black, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvFansNickname = (TextView) convertView.findViewById(R.id.tv_nick_name_item);
            viewHolder.tvAccount = (TextView) convertView.findViewById(R.id.tv_alias_item);
            viewHolder.ivHead = (RoundRectImageView) convertView.findViewById(R.id.rriv_headimg);
            viewHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del_black);
            viewHolder.ivEdit = (TextView) convertView.findViewById(R.id.btn_follow_item);
            viewHolder.ivHas = (TextView) convertView.findViewById(R.id.btn_follow_has);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> row = contactData.get(position);

        // Final so the click listener below can send this row's id when the dialog is confirmed.
        final String id = row.get("id");
        String name = row.get("wx_name");
        viewHolder.tvFansNickname.setText(name);

        String account = row.get("wx_alias");

        viewHolder.tvAccount.setText(account);
        // The tag records which URL this row currently wants; a recycled view gets its new tag
        // here before its previous load finishes.
        viewHolder.ivHead.setTag(row.get("qrcode_url"));
        final ViewHolder holder = viewHolder;
        // loadImage does not bind to the view, so the listener sets the bitmap itself, and only
        // while the row's tag still holds the URI that was requested.
        ImageLoader.getInstance().loadImage((String) viewHolder.ivHead.getTag(), options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null && imageUri != null && imageUri.equals(holder.ivHead.getTag())) {
                    // Scaling to 430 by 430 before rounding means every head image is rounded at
                    // the same size.
                    Bitmap bt = ToolUtil.zoomImage(loadedImage, 430, 430);
                    Bitmap bitmap = ToolUtil.toRoundBitmap(bt);
                    holder.ivHead.setImageBitmap(bitmap);
                }

            }
        });

        // Set on every bind so a recycled view does not keep the visibility it had for another
        // row.
        viewHolder.ivDel.setVisibility(View.VISIBLE);

        viewHolder.ivEdit.setVisibility(View.GONE);

        viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms, so cancelling leaves the account
                // listed.
                dialogUtil.showNotice((AppCompatActivity) mContext, "提示", "确定要将该账号移出黑名单？", new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        WxbHttpComponent.getInstance().delBlackAccount(id,new WxbHttpComponent.HttpCallback(){
                            @Override
                            public void exec(Response response) throws IOException {
                                try {
                                    // A body that is not a JSON object throws JSONException, which
                                    // is only logged. A reply without errcode, or with a non-zero
                                    // errcode, does nothing, so the user sees no message.
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    if (jsonObject.has("errcode") && 0 ==jsonObject.getInt("errcode")) {
                                        // Posted to the main looper so the toast and broadcast run
                                        // on the UI thread, whichever thread delivers the
                                        // response.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext,"删除成功",Toast.LENGTH_SHORT).show();
                                                mContext.sendBroadcast(new Intent(BlackListActivity.DELETE_State));
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Appends rows to the shared list and ignores an empty list. It calls no notifyDataSetChanged,
     * so the caller must trigger the refresh.
     */
    public void setData(List<HashMap<String, String>> data) {
        if (data.size() > 0) {
            contactData.addAll(data);
        }
    }

    /**
     * Cached child views of one row, kept in the row view's tag.
     */
    public static class ViewHolder implements Cloneable {

        public TextView tvFansNickname;
        public TextView tvAccount;
        private ImageView ivDel;
        private RoundRectImageView ivHead;
        public TextView ivEdit;
        public TextView ivHas;

    }


}
