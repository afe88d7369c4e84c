/*
 * Lists accounts held as string maps, showing name, id, follower count, a rounded head image and,
 * for accounts on sale, two sets of four prices with totals scaled by the follower count. getView
 * reuses recycled views through ViewHolder and calls setView first. setView stores the row's
 * is_onsale in the shared field onSale, which getView's edit block then reads, so that call order
 * matters. In edit mode (edit == 1), tapping a row of an on-sale account toggles a check icon.
 * Selected positions are kept in listCheck and mirrored into each map's "isCheck". The constructor
 * initialises the shared ImageLoader singleton with a 2 MB LRU memory cache.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeixinAdsAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap<String, String>> data;
    /**
     * Only 1 enables the selection UI; any other value skips that block entirely, leaving the
     * check icon and background as the layout defines them.
     */
    private int edit;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Holds only the is_onsale of the row most recently passed to setView; it is meaningful only
     * right after that call in getView.
     */
    private String onSale;
    /**
     * Positions are stored as decimal strings such as "3", so listCheck.remove("3") removes by
     * value; an int argument would instead pick List.remove(int) and remove by index.
     */
    private List<String> listCheck= new ArrayList<>();


    public WeixinAdsAdapter(List<HashMap<String, String>> data, Context mContext, int edit) {
        this.data = data;
        this.mContext = mContext;
        this.edit = edit;

        imageLoader = ImageLoader.getInstance();
        // 内存缓存空间配置为2M
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(MyApplication.getMyContext()).memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        imageLoader.init(imageLoaderConfig);

        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory; images
        // are cached both in memory and on disk and fade in over 500 ms.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // Child views are looked up once per inflated view and reached again through the tag when
        // the view is recycled.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_ads_price, null);

            viewHolder.iv = (RoundImageView) convertView.findViewById(R.id.iv_item_ads_icon);
            viewHolder.ivCheck= (ImageView) convertView.findViewById(R.id.iv_item_ads_icon_check);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_ads_title);
            viewHolder.tvId = (TextView) convertView.findViewById(R.id.tv_item_ads_name);
            viewHolder.tvFans = (TextView) convertView.findViewById(R.id.tv_item_ads_count);
            viewHolder.item= (LinearLayout) convertView.findViewById(R.id.ll_ads_ads_item);

            viewHolder.tvHp1 = (TextView) convertView.findViewById(R.id.tv_ads_price00);
            viewHolder.tvHp2 = (TextView) convertView.findViewById(R.id.tv_ads_price10);
            viewHolder.tvHp3 = (TextView) convertView.findViewById(R.id.tv_ads_price20);
            viewHolder.tvHp4 = (TextView) convertView.findViewById(R.id.tv_ads_price30);
            viewHolder.tvHpTotal1 = (TextView) convertView.findViewById(R.id.tv_ads_price01);
            viewHolder.tvHpTotal2 = (TextView) convertView.findViewById(R.id.tv_ads_price11);
            viewHolder.tvHpTotal3 = (TextView) convertView.findViewById(R.id.tv_ads_price21);
            viewHolder.tvHpTotal4 = (TextView) convertView.findViewById(R.id.tv_ads_price31);

            viewHolder.tvSp1 = (TextView) convertView.findViewById(R.id.tv_ads_price00_2);
            viewHolder.tvSp2 = (TextView) convertView.findViewById(R.id.tv_ads_price10_2);
            viewHolder.tvSp3 = (TextView) convertView.findViewById(R.id.tv_ads_price20_2);
            viewHolder.tvSp4 = (TextView) convertView.findViewById(R.id.tv_ads_price30_2);
            viewHolder.tvSpTotal1 = (TextView) convertView.findViewById(R.id.tv_ads_price01_2);
            viewHolder.tvSpTotal2 = (TextView) convertView.findViewById(R.id.tv_ads_price11_2);
            viewHolder.tvSpTotal3 = (TextView) convertView.findViewById(R.id.tv_ads_price21_2);
            viewHolder.tvSpTotal4 = (TextView) convertView.findViewById(R.id.tv_ads_price31_2);


            viewHolder.llreh= (LinearLayout) convertView.findViewById(R.id.ll_ads_receive1);
            viewHolder.llres= (LinearLayout) convertView.findViewById(R.id.ll_ads_receive2);
            viewHolder.rlreh= (RelativeLayout) convertView.findViewById(R.id.rl_ads_noreceive1);
            viewHolder.rlres= (RelativeLayout) convertView.findViewById(R.id.rl_ads_noreceive2);

            viewHolder.llContent= (LinearLayout) convertView.findViewById(R.id.ll_item_ads_price_cont);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // map is the live element of data, so the "isCheck" written by the click listener is
        // visible to anyone holding the same list.
        final HashMap<String, String> map = data.get(position);

        setView(viewHolder, map);

        if (edit==1) {
            viewHolder.ivCheck.setVisibility(View.VISIBLE);


            // From API 23 getColor takes a theme argument, passed as null here; older versions use
            // the single-argument form.
            viewHolder.llContent.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            mContext.getResources().getColor(R.color.color_ads_item_edit_cont, null) :
                            mContext.getResources().getColor(R.color.color_ads_item_edit_cont)
            );

            // Only "1" enables selection. Any other value, including null, hides the check icon
            // and removes the click listener, so a recycled view cannot keep toggling a row that
            // is not on sale.
            if ("1".equals(onSale)) {
                if (viewHolder.ivCheck.getTag() == null) {
                    viewHolder.ivCheck.setTag(0);
                }

                 // The icon and the ivCheck tag both follow listCheck, so a recycled view starts
                 // from this row's state.
                 if (listCheck.contains(position+"")) {
                     viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                     viewHolder.ivCheck.setTag(1);
                 }else {
                     viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                     viewHolder.ivCheck.setTag(0);
                 }

                viewHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads the tag rather than searching listCheck; both are
                        // kept in step at bind time and on each tap. For example, tapping
                        // unselected position 4 adds "4" and sets isCheck "1", and a second tap
                        // removes "4" again.
                        int ivTag = (int) viewHolder.ivCheck.getTag();
                        if (ivTag == 0) {
                            viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                            listCheck.add(position+"");
                            map.put("isCheck","1");
                            viewHolder.ivCheck.setTag(1);
                        } else {
                            viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                            listCheck.remove(position+"");
                            map.put("isCheck","0");
                            viewHolder.ivCheck.setTag(0);
                        }
                    }
                });
            } else {
                viewHolder.ivCheck.setVisibility(View.GONE);
                viewHolder.item.setOnClickListener(null);
            }
        }

        return convertView;
    }

    private void setView(final ViewHolder viewHolder, HashMap<String, String> map) {
        viewHolder.tvTitle.setText(map.get("weixin_name"));
        viewHolder.tvId.setText(map.get("weixin_id"));
        // 字符串的数据改为int
        int fans = Integer.parseInt(map.get("fans_num"));
        viewHolder.tvFans.setText(fans + "");

        // The image is loaded with no target view and set later in the callback. The icon view is
        // tagged with the requested uri, and a late result for another uri is ignored.
        final String headImage = map.get("head_image");
        viewHolder.iv.setTag(headImage);
        imageLoader.loadImage(headImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Object current = viewHolder.iv.getTag();
                if (imageUri == null ? current != null : !imageUri.equals(current)) {
                    return;
                }
                Bitmap bitmap = ToolUtil.toRoundBitmap(loadedImage);
                viewHolder.iv.setImageBitmap(bitmap);
            }
        });

        String s=map.get("weixin_origin_id");
            onSale = map.get("is_onsale");
        // "0" shows the non-receiving layouts and skips all price parsing. Any other value,
        // including null, shows the price layouts, and all eight price fields must then hold
        // integer strings.
        if ("0".equals(onSale)){
            viewHolder.rlreh.setVisibility(View.VISIBLE);
            viewHolder.rlres.setVisibility(View.VISIBLE);
            viewHolder.llreh.setVisibility(View.GONE);
            viewHolder.llres.setVisibility(View.GONE);
        }else {
            viewHolder.rlreh.setVisibility(View.GONE);
            viewHolder.rlres.setVisibility(View.GONE);
            viewHolder.llreh.setVisibility(View.VISIBLE);
            viewHolder.llres.setVisibility(View.VISIBLE);

            // 获取数据,并设置为int
            int sdata1 = Integer.parseInt(map.get("multi_first_price2"));
            int sdata2 = Integer.parseInt(map.get("multi_second_price2"));
            int sdata3 = Integer.parseInt(map.get("multi_other_price2"));
            int sdata4 = Integer.parseInt(map.get("single_price2"));

            int hdata1 = Integer.parseInt(map.get("multi_first_price"));
            int hdata2 = Integer.parseInt(map.get("multi_second_price"));
            int hdata3 = Integer.parseInt(map.get("multi_other_price"));
            int hdata4 = Integer.parseInt(map.get("single_price"));

            // 设置数据,元/篇
            viewHolder.tvHp1.setText(hdata1/100 + "");
            viewHolder.tvHp2.setText(hdata2/100 + "");
            viewHolder.tvHp3.setText(hdata3/100 + "");
            viewHolder.tvHp4.setText(hdata4/100 + "");

            viewHolder.tvSp1.setText(sdata1/100 + "");
            viewHolder.tvSp2.setText(sdata2/100 + "");
            viewHolder.tvSp3.setText(sdata3/100 + "");
            viewHolder.tvSp4.setText(sdata4/100 + "");

            // 钱计算,单位是万
            viewHolder.tvHpTotal1.setText((long) (hdata1/100) * fans /10000+"");
            viewHolder.tvHpTotal2.setText((long) (hdata2/100) * fans /10000+"");
            viewHolder.tvHpTotal3.setText((long) (hdata3/100) * fans /10000+"");
            viewHolder.tvHpTotal4.setText((long) (hdata4/100) * fans /10000+"");

            viewHolder.tvSpTotal1.setText((long) (sdata1/100) * fans /10000+"");
            viewHolder.tvSpTotal2.setText((long) (sdata2/100) * fans /10000+"");
            viewHolder.tvSpTotal3.setText((long) (sdata3/100) * fans /10000+"");
            viewHolder.tvSpTotal4.setText((long) (sdata4/100) * fans /10000+"");

        }

    }

    /**
     * The fields are private, but the enclosing adapter can still read and write them because this
     * is a nested class.
     */
    public static class ViewHolder {
        private LinearLayout item;
        public ImageView ivCheck;

        private RoundImageView iv;
        private TextView tvTitle;
        private TextView tvId;
        private TextView tvFans;

        private TextView tvHp1, tvHp2, tvHp3, tvHp4;
        private TextView tvHpTotal1, tvHpTotal2, tvHpTotal3, tvHpTotal4;
        private TextView tvSp1, tvSp2, tvSp3, tvSp4;
        private TextView tvSpTotal1, tvSpTotal2, tvSpTotal3, tvSpTotal4;

        private RelativeLayout rlreh, rlres;

        private LinearLayout llreh, llres,llContent;


    }

}
