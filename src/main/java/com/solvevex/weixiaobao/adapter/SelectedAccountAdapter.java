/*
 * Binds a list of media account entities to rows of the selected_account layout, showing name, id,
 * average read estimate, a verification badge and a head image loaded asynchronously. The
 * constructor configures the shared ImageLoader singleton and builds the display options that
 * every load in this adapter uses. getView reuses recycled rows through a ViewHolder kept in the
 * view tag, and initializeViews rebinds each field on every call so no value from an earlier row
 * survives. Each row's image view is tagged with its entity so a late load can tell whether the
 * row still shows that account.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.MediaAccountEntity;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.List;

public class SelectedAccountAdapter extends BaseAdapter {

	private Context context;
	private List<MediaAccountEntity> objects;
	private LayoutInflater layoutInflater;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	public SelectedAccountAdapter(Context context,
			List<MediaAccountEntity> objects) {
		super();
		this.context = context;
		this.objects = objects;
		layoutInflater = LayoutInflater.from(context);

		// The configuration is built on the application context, not the adapter's context, and
		// gives the loader an LRU-limited memory cache and simple default options.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(
				MyApplication.getMyContext())
				.memoryCache(new LRULimitedMemoryCache(2097152))
				.defaultDisplayImageOptions(
						DisplayImageOptions.createSimple()).build();
		imageLoader.init(imageLoaderConfig);

		// Per-load options: cache in memory and on disk, decode as RGB_565, clear the view before
		// loading, and fade the result in over 500 milliseconds.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(500)).build();

	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public MediaAccountEntity getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// ViewHolder stored as the tag; a recycled row already carries its holder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.selected_account,
					null);
			convertView.setTag(new ViewHolder(convertView));
		}
		initializeViews(getItem(position),
				(ViewHolder) convertView.getTag());
		return convertView;
	}

	private void initializeViews(final MediaAccountEntity object,
			final ViewHolder holder) {
		holder.tvNickNameItem.setText(object.getWx_name());
		holder.tvAliasItem.setText(object.getWx_id());
		// The text is a fixed label followed by the entity's average read number, joined by string
		// concatenation.
		holder.tvReadNum.setText("预估阅读：" + object.getIdx1_read_num_avg());
		
		String is_weixin_verify = object.getIs_weixin_verify();
		// When the verify flag is null the badge is hidden.
		if (is_weixin_verify != null) {
			// Only the exact string "1" shows the badge; any other value, such as "0" or "", hides
			// it.
			if ("1".equals(is_weixin_verify)) {
				holder.ivHasRenzhen
						.setVisibility(View.VISIBLE);
			} else {
				holder.ivHasRenzhen
						.setVisibility(View.GONE);
			}
		} else {
			holder.ivHasRenzhen.setVisibility(View.GONE);
		}

		// The bitmap is applied only if the row still shows this account when loading finishes.
		holder.rrivHeadimg.setTag(object);
		// The default image is set before loading starts so a recycled row never shows the
		// previous account's picture while it waits.
		holder.rrivHeadimg.setImageResource(R.mipmap.article_default);
		imageLoader.loadImage(object.getQrcode_url(),options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// The check compares identity with the tag: if the row was recycled for account B
				// before account A's image arrived, the tag is B and A's bitmap is dropped. An
				// accepted bitmap goes through ToolUtil.zoomImage with 430 by 430 and then
				// ToolUtil.toRoundBitmap before it is set.
				if (loadedImage != null && holder.rrivHeadimg.getTag() == object) {
					Bitmap bt = ToolUtil.zoomImage(loadedImage, 430.0, 430.0);
					Bitmap bitmap = ToolUtil.toRoundBitmap(bt);
					holder.rrivHeadimg
							.setImageBitmap(bitmap);
				}
			}
		});
		
	}

	/**
	 * Caches the five child views of one row so findViewById runs only when a row is first
	 * inflated.
	 */
	protected class ViewHolder {
		private RoundRectImageView rrivHeadimg;
		private TextView tvNickNameItem;
		private ImageView ivHasRenzhen;
		private TextView tvAliasItem;
		private TextView tvReadNum;

		public ViewHolder(View view) {
			rrivHeadimg = (RoundRectImageView) view
					.findViewById(R.id.rriv_headimg);
			tvNickNameItem = (TextView) view
					.findViewById(R.id.tv_nick_name_item);
			ivHasRenzhen = (ImageView) view
					.findViewById(R.id.iv_has_renzhen);
			tvAliasItem = (TextView) view
					.findViewById(R.id.tv_alias_item);
			tvReadNum = (TextView) view
					.findViewById(R.id.tv_read_num);

		}
	}

}
