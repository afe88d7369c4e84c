/*
 * Shows sent-message groups, each a JSONArray of up to eight articles, as rows of eight fixed
 * article slots, and lets the user pick a single article URL across the whole list. Each slot is
 * filled from one article object, reading "title", "content_url", "cover" and "is_deleted"; unused
 * slots are hidden. Tapping a cover opens WebActivity for that article, tapping the check icon
 * toggles the chosen URL, and getUrl reports it. A static helper also plays a history voice
 * message through one shared MediaPlayer, fetched with the current account's token and cookie.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseArticleLinkAdapter extends BaseAdapter {
	private List<JSONArray> mData;
	private Context mContext;
	private LayoutInflater lInflater;
	private int choosePos = -1;
	/**
	 * The single selected article URL, empty when nothing is chosen. A slot shows as checked when
	 * this equals its decoded content_url.
	 */
	private String chooseUrl = "";

	private Account account = null;
	/**
	 * Seven dividers for eight slots: divider i sits after slot i, so the last slot has none.
	 */
	private int[] iDividerRID = new int[]{
		R.id.send_history_divider_1,
		R.id.send_history_divider_2,
		R.id.send_history_divider_3,
		R.id.send_history_divider_4,
		R.id.send_history_divider_5,
		R.id.send_history_divider_6,
		R.id.send_history_divider_7,
	};
	/**
	 * Each bind uses index i of these arrays for slot i, so they must keep the same order and
	 * eight entries each.
	 */
	private int[] iLayoutRID = new int[]{
		R.id.send_article_layout_1,
		R.id.send_article_layout_2,
		R.id.send_article_layout_3,
		R.id.send_article_layout_4,
		R.id.send_article_layout_5,
		R.id.send_article_layout_6,
		R.id.send_article_layout_7,
		R.id.send_article_layout_8,
	};
	private int[] iTitleRID = new int[]{
		R.id.send_history_article_title_1,
		R.id.send_history_article_title_2,
		R.id.send_history_article_title_3,
		R.id.send_history_article_title_4,
		R.id.send_history_article_title_5,
		R.id.send_history_article_title_6,
		R.id.send_history_article_title_7,
		R.id.send_history_article_title_8,
	};
	private int[] iCoverImageRID = new int[]{
		R.id.send_history_cover_image_1,
		R.id.send_history_cover_image_2,
		R.id.send_history_cover_image_3,
		R.id.send_history_cover_image_4,
		R.id.send_history_cover_image_5,
		R.id.send_history_cover_image_6,
		R.id.send_history_cover_image_7,
		R.id.send_history_cover_image_8,
	};

	private int[] ivChooseID = new int[] {
			R.id.iv_article_check1,
			R.id.iv_article_check2,
			R.id.iv_article_check3,
			R.id.iv_article_check4,
			R.id.iv_article_check5,
			R.id.iv_article_check6,
			R.id.iv_article_check7,
			R.id.iv_article_check8,
	};

	public ChooseArticleLinkAdapter(List<JSONArray> mData, Context context) {
		this.mData = mData;
		this.mContext = context;

	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public JSONArray getItem(int position) {
		// Any failure, such as an index out of range, yields null instead of an exception.
		JSONArray item = null;
		try {
			item = mData.get(position);
		} catch (Exception e) {}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Any exception during binding, such as a missing JSON key in an article, is only logged,
		// and the view is returned as far as it was filled.
		try {
			if (account == null) {
				account = WebchatComponent.getCurrentAccountInfo();
			}

			JSONArray sendHistoryItem = mData.get(position);

			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_article_link, parent, false);
				// The holder lists are filled in slot order, so list index i matches slot i; the
				// divider list stops at seven entries.
				for (int i = 0; i < 8; i ++) {
					viewHolder.lLayout.add((LinearLayout) convertView.findViewById(iLayoutRID[i]));
					viewHolder.lTvTitle.add((TextView)convertView.findViewById(iTitleRID[i]));
					viewHolder.lIvCoverImage.add((ImageView)convertView.findViewById(iCoverImageRID[i]));
					viewHolder.ivChooseImage.add((ImageView)convertView.findViewById(ivChooseID[i]));
					if (i != 7) {
						viewHolder.lIvDivider.add((ImageView)convertView.findViewById(iDividerRID[i]));
					}
				}
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//子项内的图文 文章布局等事件及图片加载处理
			for (int i = 0; i < 8; i ++ ) {

				// Example: a group of three articles fills slots 0 to 2 and hides the divider
				// after slot 2, since it is the last. Slots 3 to 7 take the else branch, which
				// blanks and hides them and their dividers.
				if (i < sendHistoryItem.length()) {
					final JSONObject history_item = sendHistoryItem.getJSONObject(i);
					final String title = history_item.getString("title");
					viewHolder.lTvTitle.get(i).setText(ToolUtil.htmlspecialcharsDecode(title));
					final ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
					viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
					// The decoded URL is both the link opened on tap and the key compared with
					// chooseUrl.
					final String url =ToolUtil.htmlspecialcharsDecode(history_item.getString("content_url"));
					viewHolder.lIvCoverImage.get(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("title","详情");
							bundle.putString("url",url);
							bundle.putString("headline",title);
							Intent it = new Intent(mContext,WebActivity.class);
							it.putExtras(bundle);
							mContext.startActivity(it);
						}
					});
					if (i < viewHolder.lIvDivider.size()) {
						viewHolder.lIvDivider.get(i).setVisibility((i == sendHistoryItem.length() - 1) ?View.GONE : View.VISIBLE);
					}

					// The first slot gets the large placeholder, the others the small one.
					WebchatComponent.displayImage(mContext, ivCoverImage, history_item.getString("cover"), i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);
					if(chooseUrl.equals(url)) {
						viewHolder.ivChooseImage.get(i).setImageResource(R.mipmap.mass_voice_selected);
					} else {
						viewHolder.ivChooseImage.get(i).setImageResource(R.mipmap.mass_voice_not_selected);
					}

					// An article marked 1 can still be unchecked if it is already chosen, but
					// cannot be newly chosen.
					final int isDeleted = history_item.getInt("is_deleted");
					viewHolder.ivChooseImage.get(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Choosing replaces any earlier choice, and notifyDataSetChanged
							// redraws every row so the old check icon clears.
							if(chooseUrl.equals(url)) {
								chooseUrl = "";
								notifyDataSetChanged();
							} else if (isDeleted == 1){
								Toast.makeText(mContext,"该文章已被删除，无法选择",Toast.LENGTH_SHORT).show();
							} else {
								chooseUrl = url;
								notifyDataSetChanged();
							}
						}
					});
				} else {
					viewHolder.lTvTitle.get(i).setText("");
					viewHolder.lIvCoverImage.get(i).setImageBitmap(null);
					viewHolder.lLayout.get(i).setVisibility(View.GONE);
					if (i != 7) {
						viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
					}
				}


			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Appends to the list given to the constructor. It returns false if the append throws, for
	 * example when that list is null or unmodifiable, and refreshes nothing in either case.
	 */
	public boolean addAllData(List<JSONArray> _mData)
	{
		try{
			mData.addAll(_mData);
			return true;
		}
		catch (Exception e){
			return false;
		}
	}

	/**
	 * Returns the chosen article URL, or an empty string when none is chosen.
	 */
	public String getUrl() {
		return chooseUrl;
	}

	/**
	 * Per-row lists of slot views, indexed by slot.
	 */
	public class ViewHolder implements Cloneable {
		public List<LinearLayout> lLayout = new ArrayList<LinearLayout>();;
		public List<TextView> lTvTitle = new ArrayList<TextView>();;
		public List<ImageView> lIvCoverImage = new ArrayList<ImageView>();
		public List<ImageView> ivChooseImage = new ArrayList<>();
		public List<ImageView> lIvDivider = new ArrayList<ImageView>();
	}


	// 播放语音
	public static MediaPlayer mediaPlayer;
	/**
	 * Static player and URI; a new call releases any earlier player before replacing the
	 * reference.
	 */
	public static Uri uri;
	/**
	 * Builds the voice URL from the current account's token and the message id, sends the account
	 * cookie as a request header and prepares the stream asynchronously. The text view shows a
	 * playing notice on start and is cleared on completion. Any exception during setup releases
	 * the player and shows the exception message, or a generic one.
	 */
	public static void playHistoryVoice(
			final Context context,
			final TextView textView,
			String id) {
		Account account = WebchatComponent.getCurrentAccountInfo();
		String requestUrl = MPWeixinUtil.getHistoryVoiceDataUrl(account.getToken(), id);
		final HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", account.getCookie());

		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			uri = Uri.parse(com.solvevex.weixiaobao.utils.OkhttpUtil.url(requestUrl));
			mediaPlayer.setDataSource(context, uri, headers);

			// prepareAsync() does not block; playback starts and the text is set once the
			// prepared listener fires.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					textView.setText("正在播放...");
				}
			});

			// Superseded by the listener set below, since a MediaPlayer keeps only one error
			// listener.
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							mp.stop();
							mp.release();
							return false;
						} 
					});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					textView.setText("");
					mp.release();
					// Nulls the static field only if it still points to this player, so a newer
					// player started in the meantime is not lost.
					if (mediaPlayer == mp) {
						mediaPlayer = null;
					}
				}

			});
			// Returning false makes MediaPlayer call the completion listener next, which releases
			// the player and clears the text.
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(context,"播放失败", Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			mediaPlayer.prepareAsync();
		}
		catch (Exception e) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			Toast.makeText(context, (null != e.getMessage() ? e.getMessage() : "系统错误"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the list instead of clearing it, so the caller's original list is left untouched,
	 * then redraws; chooseUrl is kept.
	 */
	public boolean clear() {
		this.mData = new ArrayList<>();
		this.notifyDataSetChanged();
		return true;
	}
}
