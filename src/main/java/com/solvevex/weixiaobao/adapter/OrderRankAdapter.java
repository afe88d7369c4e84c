/*
 * Shows a ranking of order rows, each a map of strings, with a 1-based rank, alternating
 * background, name, an asynchronously loaded and rounded image, a pay column whose text depends on
 * the status given at construction, and a marker on the row of the logged-in user. The constructor
 * configures the shared ImageLoader singleton and builds the display options every image request
 * in getView uses. getView inflates a fresh row on each call and reads fields from the row's map
 * by key. setData appends to the held list and refreshes.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.RoundImageView;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderRankAdapter extends BaseAdapter {

    ImageLoader imageLoader;
    DisplayImageOptions options;

    private ArrayList<HashMap<String, String>> data;
    private Context mContext;
    private int status;

    public OrderRankAdapter(ArrayList<HashMap<String, String>> data, Context context, int status) {
        super();
        this.data = data;
        this.status = status;
        this.mContext = context;

        // The loader is a process-wide singleton, configured from the application context with an
        // LRU memory cache of 2 * 1024 * 1024 = 2,097,152 bytes.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.getMyContext())
                .memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader.init(config);
        // Images are cached in memory and on disk and decoded as RGB_565, 2 bytes per pixel
        // instead of 4 for ARGB_8888, with a 500 ms fade-in displayer.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        this.options = options;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused: each call inflates a new row, so the image callback below
        // only writes into this row's image view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_status, parent, false);

        final TextView tvRank = (TextView) view.findViewById(R.id.tv_order_rank);
        final TextView tvName = (TextView) view.findViewById(R.id.tv_order_name);
        final TextView tvPay = (TextView) view.findViewById(R.id.tv_order_pay);
        ImageView tvMe = (ImageView) view.findViewById(R.id.tv_order_me);
        LinearLayout item = (LinearLayout) view.findViewById(R.id.ll_order_rank);
        final RoundImageView ivHead = (RoundImageView) view.findViewById(R.id.iv_order_rank);

        // Rank is 1-based, so position 0 shows "1".
        tvRank.setText((position+1)+"");
        // Even positions (ranks 1, 3, 5...) get the table background color and odd ones white;
        // from API 23 (M) the getColor overload taking a theme is called with no theme.
        if (position%2==0){
            item.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    mContext.getResources().getColor(R.color.view_func_table_bg,null):
                    mContext.getResources().getColor(R.color.view_func_table_bg));
        }else{
            item.setBackgroundColor(Color.WHITE);
        }
        Map<String, String> map = data.get(position);
        tvName.setText(map.get("wx_name"));
        // The image at qrcode_url is loaded to a bitmap; on completion it is scaled to 430 by 430,
        // made round and set on ivHead, and a null bitmap leaves the image view as it is.
        ImageLoader.getInstance().loadImage(map.get("qrcode_url"),options,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri,view,loadedImage);
                if(null != loadedImage){
                    Bitmap bt = ToolUtil.zoomImage(loadedImage, 430, 430);
                    Bitmap bitmap = ToolUtil.toRoundBitmap(bt);
                    ivHead.setImageBitmap(bitmap);
                }
            }
        });

        // Status 20 shows consume_coin, -10 shows "--", and any other status shows a range, e.g.
        // min "5" and max "20" give "5~20".
        if (status==20)
          tvPay.setText(map.get("consume_coin"));
        else if (status==-10)
            tvPay.setText("--");
        else
          tvPay.setText(map.get("min")+"~"+map.get("max"));

        // The marker's visibility is set only when a login_id is stored and the row has
        // expand_user_id; otherwise the layout's default visibility stays.
        if(SPUtils.contains(mContext,"login_id") && map.containsKey("expand_user_id")){
            if (map.get("expand_user_id").equals(SPUtils.get(mContext,"login_id",""))) {
                tvMe.setVisibility(View.VISIBLE);
            }else{
                tvMe.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public void setData(ArrayList<HashMap<String, String>> groupData) {
        // Appends rather than replaces, and since data is the list given to the constructor, the
        // caller's list grows as well.
        this.data.addAll(groupData);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        private TextView tvRank;
        private TextView tvName;
        private RoundImageView ivHead;
        private ImageView tvMe;
        private TextView tvPay;
        private LinearLayout item;
    }


}
