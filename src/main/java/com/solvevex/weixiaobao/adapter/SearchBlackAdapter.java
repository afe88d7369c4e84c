/*
 * Lists accounts found by a search so the user can add them to a blacklist, binding each string
 * map to a recycled row through a ViewHolder. Avatars are fetched with Universal Image Loader's
 * loadImage, and the callback draws each one after scaling and rounding it. A row counts as
 * already added when its "id" appears in the cares list given at construction. Otherwise the add
 * button calls addBlackAccount, and on errcode 0 it shows a toast, sets
 * BlackListActivity.ADD_State to 1 and broadcasts "ADD_BLACK_ACCOUNT". Both lists are held by
 * reference until clear replaces the row list.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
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
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBlackAdapter extends BaseAdapter {

    /**
     * Row maps are read through the keys "id", "wx_name", "wx_alias" and "qrcode_url".
     */
    private ArrayList<HashMap<String, String>> contactData;
    /**
     * Ids already on the blacklist; when this is null or empty, every row shows the add button.
     */
    private ArrayList<String> cares;
    private Context mContext;
    DisplayImageOptions options;

    public SearchBlackAdapter(
            ArrayList<HashMap<String, String>> contactData, Context mContext, ArrayList<String> cares) {
        super();
        this.contactData = contactData;
        this.mContext = mContext;
        this.cares = cares;
        // Built once per adapter and shared by every loadImage call; results are cached in memory
        // and on disk, and RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500))//设置渐显效果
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
        ViewHolder viewHolder;
        // Inflation and child lookup happen only for a new row; a recycled row carries its holder
        // in the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_black, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvFansNickname = (TextView) convertView.findViewById(R.id.tv_nick_name_item);
            viewHolder.tvAccount = (TextView) convertView.findViewById(R.id.tv_alias_item);
            viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.rriv_headimg);
            viewHolder.ivEdit = (TextView) convertView.findViewById(R.id.btn_follow_item);
            viewHolder.ivHas = (TextView) convertView.findViewById(R.id.btn_follow_has);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final HashMap<String, String> row = contactData.get(position);
        final String id = row.get("id");
        String name = row.get("wx_name");
        viewHolder.tvFansNickname.setText(name);
        viewHolder.tvAccount.setText(row.get("wx_alias"));

        // The tag holds the URL this row currently expects, and the load callback compares against
        // it so a recycled row does not take another row's image.
        viewHolder.ivHead.setTag(row.get("qrcode_url"));
        // A final copy lets the anonymous listener reach the holder.
        final ViewHolder holder = viewHolder;
        // loadImage does not bind to the view, so the callback sets the bitmap itself after
        // scaling it to 430 by 430 and rounding it; a late load is skipped once the view's tag
        // no longer holds its URL.
        ImageLoader.getInstance().loadImage((String) viewHolder.ivHead.getTag(), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if(loadedImage != null && imageUri != null && imageUri.equals(holder.ivHead.getTag())) {
                    Bitmap bt = ToolUtil.zoomImage(loadedImage, 430.0, 430.0);
                    Bitmap bitmap = ToolUtil.toRoundBitmap(bt);
                    holder.ivHead.setImageBitmap(bitmap);
                }
            }
        });

        // Linear scan of cares; id.equals throws if the row has no "id" while cares is non-empty.
        // For cares ["7","12"] and id "12", the second pass sets hasCare to true.
        boolean hasCare = false;
        if(cares != null && cares.size() > 0){
            for(int i = 0;i < cares.size();i++){
                if(id.equals(cares.get(i))){
                    hasCare = true;
                }
            }
        }

        // Labels and visibility are reassigned on every bind, so a recycled row shows only its own
        // state.
        viewHolder.ivEdit.setText("添加");
        viewHolder.ivHas.setText("已添加");
        if (hasCare) {
            viewHolder.ivHas.setVisibility(View.VISIBLE);
            viewHolder.ivEdit.setVisibility(View.GONE);
        } else {
            viewHolder.ivHas.setVisibility(View.GONE);
            viewHolder.ivEdit.setVisibility(View.VISIBLE);
        }
        viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries this row's id, and the reply body is parsed as JSON. Only
                // errcode 0 counts as success; any other reply shows nothing.
                WxbHttpComponent.getInstance().addBlackAccount(id, new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0 ) {
                                // The success steps are posted to the main looper so the Toast is
                                // shown on the UI thread, whatever thread exec runs on.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext,"添加成功",Toast.LENGTH_SHORT).show();
                                        BlackListActivity.ADD_State = 1;
                                        mContext.sendBroadcast(new Intent("ADD_BLACK_ACCOUNT"));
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

        return convertView;
    }

    /**
     * Appends without notifying, so the caller must call notifyDataSetChanged; an empty list is
     * skipped.
     */
    public void setData(List<HashMap<String, String>> HashMaps){
        if(HashMaps.size()>0){
            contactData.addAll(HashMaps);
        }
    }

    /**
     * Points the adapter at a new empty list and redraws, leaving the caller's list untouched;
     * later setData calls append to this new list.
     */
    public void clear(){
        contactData = new ArrayList<>();
        notifyDataSetChanged();
    }

    public static class ViewHolder implements Cloneable {
        public TextView tvFansNickname;
        public TextView tvAccount;
        private ImageView ivHead;
        public TextView ivEdit;
        public TextView ivHas;
    }
}
