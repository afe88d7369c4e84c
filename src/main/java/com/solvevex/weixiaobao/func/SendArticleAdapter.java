/*
 * Turns a JSON array of sent-history messages into list rows for voice, image, video, text and
 * multi-article entries. getView picks a layout from each row's "type" and keeps the looked-up
 * views in a ViewHolder tagged on the row. When a recycled row was built for a different type,
 * getView inflates a new one. It then fills the views and attaches click handlers that open the
 * picture viewer, a web page or the comment list, or play audio. Voice playback goes through one
 * static MediaPlayer shared by every row, so starting a clip stops the previous one and clears
 * that row's state text.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.PictureActivity;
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

public class SendArticleAdapter extends BaseAdapter {
	private LayoutInflater lInflater;
	/**
	 * Message type codes compared with each row's "type". They match the numeric case labels used
	 * in getView's two switches, so changing a code means changing both places.
	 */
	public int sendHistoryTypeVoice = 3;
	private int sendHistoryTypeImageText = 9;
	private int sendHistoryTypeImage = 2;
	private int sendHistoryTypeVideo = 16;
	private int sendHistoryTypeText = 1;
	private Context mContext;
	/**
	 * Backing array. getCount treats null as zero rows, addAllData appends into this same array,
	 * and clear swaps in a new empty one.
	 */
	private JSONArray mData = null;
	/**
	 * Fetched from the current account on the first getView and then kept. Its token is built into
	 * the image request URLs.
	 */
	private Account account = null;
	/**
	 * Static, so one clip plays at a time across every row and adapter instance. playHistoryVoice
	 * releases the old player before creating a new one, and the completion handler nulls the
	 * field when that player finishes.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * URI of the last voice clip handed to the player, set by playHistoryVoice.
	 */
	public static Uri uri;
	/** The state text of the row whose clip mediaPlayer holds, cleared when another row stops it. */
	private static TextView playingState;
	/**
	 * Seven divider ids against eight slot ids below: one divider after each slot except the last.
	 * This is why getView skips the divider lookup for slot 7.
	 */
	private int[] iDividerRID = new int[] { R.id.send_history_divider_1, R.id.send_history_divider_2, R.id.send_history_divider_3,
			R.id.send_history_divider_4, R.id.send_history_divider_5, R.id.send_history_divider_6, R.id.send_history_divider_7 };
	private int[] iDividerRID2 = new int[] { R.id.send_history_divider_01, R.id.send_history_divider_02, R.id.send_history_divider_03,
			R.id.send_history_divider_04, R.id.send_history_divider_05, R.id.send_history_divider_06, R.id.send_history_divider_07 };
	/**
	 * Eight ids per array. Index i in every array names the views of the i-th article slot in the
	 * multi-article layout.
	 */
	private int[] iLayoutRID = new int[] { R.id.send_article_layout_1, R.id.send_article_layout_2, R.id.send_article_layout_3,
			R.id.send_article_layout_4, R.id.send_article_layout_5, R.id.send_article_layout_6, R.id.send_article_layout_7,
			R.id.send_article_layout_8 };
	private int[] iTitleRID = new int[] { R.id.send_history_article_title_1, R.id.send_history_article_title_2, R.id.send_history_article_title_3,
			R.id.send_history_article_title_4, R.id.send_history_article_title_5, R.id.send_history_article_title_6, R.id.send_history_article_title_7,
			R.id.send_history_article_title_8 };
	private int[] iTimeRID = new int[] { R.id.send_history_article_time_1, R.id.send_history_article_time_2, R.id.send_history_article_time_3,
			R.id.send_history_article_time_4, R.id.send_history_article_time_5, R.id.send_history_article_time_6, R.id.send_history_article_time_7,
			R.id.send_history_article_time_8 };
	private int[] iCoverImageRID = new int[] { R.id.send_history_cover_image_1, R.id.send_history_cover_image_2, R.id.send_history_cover_image_3,
			R.id.send_history_cover_image_4, R.id.send_history_cover_image_5, R.id.send_history_cover_image_6, R.id.send_history_cover_image_7,
			R.id.send_history_cover_image_8 };
	private int[] iReadCountID = new int[] { R.id.send_history_article_message_1, R.id.send_history_article_message_2,
			R.id.send_history_article_message_3, R.id.send_history_article_message_4, R.id.send_history_article_message_5,
			R.id.send_history_article_message_6, R.id.send_history_article_message_7, R.id.send_history_article_message_8 };

	private int[] iGoodCountID = new int[] { R.id.send_history_article_good_1, R.id.send_history_article_good_2, R.id.send_history_article_good_3,
			R.id.send_history_article_good_4, R.id.send_history_article_good_5, R.id.send_history_article_good_6, R.id.send_history_article_good_7,
			R.id.send_history_article_good_8 };
	private int[] iCommentCountID = new int[] { R.id.send_history_article_comment_1, R.id.send_history_article_comment_2,
			R.id.send_history_article_comment_3, R.id.send_history_article_comment_4, R.id.send_history_article_comment_5,
			R.id.send_history_article_comment_6, R.id.send_history_article_comment_7, R.id.send_history_article_comment_8 };

	private int[] iCommentImgID = new int[] { R.id.iv_history_article_comment_1, R.id.iv_history_article_comment_2, R.id.iv_history_article_comment_3,
			R.id.iv_history_article_comment_4, R.id.iv_history_article_comment_5, R.id.iv_history_article_comment_6, R.id.iv_history_article_comment_7,
			R.id.iv_history_article_comment_8 };
	private int[] iLookCommentID = new int[] { R.id.send_history_article_look_comment_1, R.id.send_history_article_look_comment_2,
			R.id.send_history_article_look_comment_3, R.id.send_history_article_look_comment_4, R.id.send_history_article_look_comment_5,
			R.id.send_history_article_look_comment_6, R.id.send_history_article_look_comment_7, R.id.send_history_article_look_comment_8 };

	/**
	 * Views looked up once per inflated row. The four flags record which single-item layout the
	 * holder was built for. A holder with all flags false belongs to the multi-article layout, and
	 * getView relies on this when deciding whether a recycled row can be reused.
	 */
	public class ViewHolder implements Cloneable {
		/**
		 * Eight entries each, added in slot order, so get(i) returns the views for the i-th
		 * article.
		 */
		public List<RelativeLayout> lLayout = new ArrayList<RelativeLayout>();
		public List<TextView> lTvTitle = new ArrayList<TextView>();
		public List<TextView> lTvTime = new ArrayList<TextView>();
		public List<ImageView> lIvCoverImage = new ArrayList<ImageView>();
		/**
		 * Only seven entries each, because slot 7 has no divider after it.
		 */
		public List<ImageView> lIvDivider = new ArrayList<ImageView>();
		public List<ImageView> lIvDivider2 = new ArrayList<ImageView>();
		public List<ImageView> lIvComment = new ArrayList<ImageView>();
		public List<TextView> lTvReadCount = new ArrayList<TextView>();
		public List<TextView> lTvGoodCount = new ArrayList<TextView>();
		public List<TextView> lTvCommentCount = new ArrayList<TextView>();
		public List<TextView> lTvLookComment = new ArrayList<TextView>();

		// 语音
		public ImageView voiceBtn;
		public TextView voiceState;
		public TextView voiceTitle;
		public TextView voiceSendTime;
		// 文字
		public TextView textSendTime;
		public TextView historyText;
		public ImageView imgText;
		// 图片
		public ImageView historyImg;
		public TextView imageTitle;
		public TextView imageSendTime;
		// 视频
		public ImageView videoPlay;
		public TextView videoTime;
		public TextView videoTitle;

		public boolean isVoice = false;
		public boolean isVideo = false;
		public boolean isText = false;
		public boolean isImage = false;

	}

	public SendArticleAdapter(JSONArray pData, Context pContext) {
		mData = pData;
		mContext = pContext;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.length();
	}

	/**
	 * Returns null instead of throwing when the position is out of range, the array is null or the
	 * entry is not an object. getView then fails on its first field read, and its catch handles
	 * the failure.
	 */
	@Override
	public JSONObject getItem(int position) {
		JSONObject object = null;
		try {
			object = mData.getJSONObject(position);
		} catch (Exception e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row in two phases. First it makes sure convertView carries a holder built for this
	 * row's type, either by creating, reusing or replacing it. Then it fills that holder by type.
	 * Any exception, such as a missing JSON key, is printed, and the method returns whatever
	 * convertView it holds at that moment, which may be only partly filled.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {

			final JSONObject row = getItem(position);
			int type = row.getInt("type");

			if (account == null) {
				account = WebchatComponent.getCurrentAccountInfo();
			}
			// "multi_item" is read on the next line for every type, not only articles. A row
			// without it therefore ends in the catch before any view exists.
			ViewHolder viewHolder;

			// convertview为空，第一次创建view（调用adapter的时候创建view，此后，调用的都是convertview）
			final JSONArray sendHistoryItem = row.getJSONArray("multi_item");
			// 先判断convertview是否为空，以便判断是否是第一次调用view,
			if (convertView == null) {
				// A fresh holder starts with all flags false, and each case below sets only its
				// own flag.
				viewHolder = new ViewHolder();
				// 判断当前这个item对应的类型是哪种类型的，然后创建相对应的view
				switch (type) {
				// Cases 3, 2, 16 and 1 share one layout and map the same title, time and cover ids
				// to different holder fields. Only voice also looks up the play-state text.
				case 3:
					// 语音view:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_others, parent, false);
					viewHolder.voiceTitle = (TextView) convertView.findViewById(R.id.send_history_article_title);
					viewHolder.voiceBtn = (ImageView) convertView.findViewById(R.id.send_history_cover_image);
					viewHolder.voiceState = (TextView) convertView.findViewById(R.id.send_history_article_play);
					viewHolder.voiceSendTime = (TextView) convertView.findViewById(R.id.send_history_article_time);
					viewHolder.isVoice = true;
					break;
				case 2:
					// 图片view:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_others, null);
					viewHolder.historyImg = (ImageView) convertView.findViewById(R.id.send_history_cover_image);
					viewHolder.imageTitle = (TextView) convertView.findViewById(R.id.send_history_article_title);
					viewHolder.imageSendTime = (TextView) convertView.findViewById(R.id.send_history_article_time);
					viewHolder.isImage = true;
					break;
				case 16:
					// 视频view:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_others, null);
					viewHolder.videoPlay = (ImageView) convertView.findViewById(R.id.send_history_cover_image);
					viewHolder.videoTime = (TextView) convertView.findViewById(R.id.send_history_article_time);
					viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.send_history_article_title);
					viewHolder.isVideo = true;
					break;
				case 1:
					// 文字view:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_others, null);
					viewHolder.imgText = (ImageView) convertView.findViewById(R.id.send_history_cover_image);
					viewHolder.textSendTime = (TextView) convertView.findViewById(R.id.send_history_article_time);
					viewHolder.historyText = (TextView) convertView.findViewById(R.id.send_history_article_title);
					viewHolder.isText = true;
					break;
				// Type 9 and any unlisted type get the eight-slot article layout, whose holder
				// keeps all flags false.
				case 9:
				default:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_article, parent, false);
					// 首先对每一个内容模块确定能否展示，已经规定内容是8个
					for (int i = 0; i < 8; i++) {
						viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
						viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
						viewHolder.lTvTime.add((TextView) convertView.findViewById(iTimeRID[i]));
						viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
						viewHolder.lTvCommentCount.add((TextView) convertView.findViewById(iCommentCountID[i]));
						viewHolder.lTvGoodCount.add((TextView) convertView.findViewById(iGoodCountID[i]));
						viewHolder.lTvReadCount.add((TextView) convertView.findViewById(iReadCountID[i]));
						viewHolder.lTvLookComment.add((TextView) convertView.findViewById(iLookCommentID[i]));
						viewHolder.lIvComment.add((ImageView) convertView.findViewById(iCommentImgID[i]));

						// The divider arrays hold seven ids, so slot 7 is skipped.
						if (i != 7) {
							viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
							viewHolder.lIvDivider2.add((ImageView) convertView.findViewById(iDividerRID2[i]));
						}
					}
					break;
				}
				// convertview已经创建好了，我们需要设置holde，将刚才定义好的view添加进去，缓存
				convertView.setTag(viewHolder);

			} else { // 当convertview不为空的时候
				// 我们首先要做的是，判断缓存池中的相同类型的convertview是否已经被使用了
				if (type == sendHistoryTypeImage) {
					// 所以我们需要从holder中获取被标记的是否为voice、image、text、video
					viewHolder = (ViewHolder) convertView.getTag();
					// 判断是否已经被标记，false ==> 取反，true==>取反
					if (!viewHolder.isImage) {
						// 如果image没有被标记，就重新创建一个item viewHolder，不从缓存中获取
						viewHolder = new ViewHolder();
						// The recycled row was built for another type, so its views cannot hold an
						// image row. A new row is inflated and tagged, and convertView is replaced
						// so the new view is the one returned.
						convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_others, null);
						viewHolder.historyImg = (ImageView) convertView.findViewById(R.id.send_history_cover_image);
						viewHolder.imageTitle = (TextView) convertView.findViewById(R.id.send_history_article_title);
						viewHolder.imageSendTime = (TextView) convertView.findViewById(R.id.send_history_article_time);
						viewHolder.isVoice = false;
						viewHolder.isText = false;
						viewHolder.isImage = true;
						viewHolder.isVideo = false;
						convertView.setTag(viewHolder);

					}

				} else if (type == sendHistoryTypeText) {

					// Same rule for text rows: a holder flagged isText is reused as it is;
					// anything else is rebuilt.
					viewHolder = (ViewHolder) convertView.getTag();
					if (!viewHolder.isText) {
						viewHolder = new ViewHolder();
						convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_others, null);

						viewHolder.textSendTime = (TextView) convertView.findViewById(R.id.send_history_article_time);
						viewHolder.historyText = (TextView) convertView.findViewById(R.id.send_history_article_title);
						viewHolder.imgText = (ImageView) convertView.findViewById(R.id.send_history_cover_image);
						viewHolder.isVoice = false;
						viewHolder.isText = true;
						viewHolder.isImage = false;
						viewHolder.isVideo = false;
						convertView.setTag(viewHolder);

					}

				} else if (type == sendHistoryTypeVideo) {
					// 从holder中获取被标记的是否为voice、image、text、video
					viewHolder = (ViewHolder) convertView.getTag();
					// 判断是否已经被标记，false ==> 取反，true==>取反
					if (!viewHolder.isVideo) {
						// 如果video没有被标记，就重新创建一个item viewHolder，不从缓存中获取
						viewHolder = new ViewHolder();
						// Video rows follow the same rule; only a holder flagged isVideo is
						// reused.
						convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_others, null);
						viewHolder.videoPlay = (ImageView) convertView.findViewById(R.id.send_history_cover_image);
						viewHolder.videoTime = (TextView) convertView.findViewById(R.id.send_history_article_time);
						viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.send_history_article_title);
						viewHolder.isVoice = false;
						viewHolder.isText = false;
						viewHolder.isImage = false;
						viewHolder.isVideo = true;
						convertView.setTag(viewHolder);

					}

				} else if (type == sendHistoryTypeVoice) {
					// 从holder中获取被标记的是否为voice、image、text、video
					viewHolder = (ViewHolder) convertView.getTag();
					// 判断是否已经被标记，false ==> 取反，true==>取反
					if (!viewHolder.isVoice) {
						// 如果voice没有被标记，就重新创建一个item viewHolder，不从缓存中获取
						viewHolder = new ViewHolder();
						// The rebuilt voice row also looks up voiceState, because the click
						// handler plays only when that view is not null.
						convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_others, null);
						viewHolder.voiceState = (TextView) convertView.findViewById(R.id.send_history_article_play);
						viewHolder.voiceBtn = (ImageView) convertView.findViewById(R.id.send_history_cover_image);
						viewHolder.voiceTitle = (TextView) convertView.findViewById(R.id.send_history_article_title);
						viewHolder.voiceSendTime = (TextView) convertView.findViewById(R.id.send_history_article_time);
						viewHolder.isVoice = true;
						viewHolder.isText = false;
						viewHolder.isImage = false;
						viewHolder.isVideo = false;
						convertView.setTag(viewHolder);

					}

				} else {

					// For article rows the test is reversed. A holder carrying any single-item
					// flag is rebuilt, while an all-false holder was built for articles and is
					// reused.
					viewHolder = (ViewHolder) convertView.getTag();
					if (viewHolder.isVoice || viewHolder.isImage || viewHolder.isText || viewHolder.isVideo) {
						// 如果被标记为其他类型，就重新创建一个图文 viewHolder，不从缓存中获取
						viewHolder = new ViewHolder();
						convertView = LayoutInflater.from(mContext).inflate(R.layout.send_all_history_item, parent, false);
						convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_article, parent, false);
						// 首先对每一个内容模块确定能否展示，已经规定内容是8个
						for (int i = 0; i < 8; i++) {
							viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
							viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
							viewHolder.lTvTime.add((TextView) convertView.findViewById(iTimeRID[i]));
							viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
							viewHolder.lTvCommentCount.add((TextView) convertView.findViewById(iCommentCountID[i]));
							viewHolder.lTvGoodCount.add((TextView) convertView.findViewById(iGoodCountID[i]));
							viewHolder.lTvReadCount.add((TextView) convertView.findViewById(iReadCountID[i]));
							viewHolder.lTvLookComment.add((TextView) convertView.findViewById(iLookCommentID[i]));
							viewHolder.lIvComment.add((ImageView) convertView.findViewById(iCommentImgID[i]));

							if (i != 7) {
								viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
								viewHolder.lIvDivider2.add((ImageView) convertView.findViewById(iDividerRID2[i]));
							}
						}
						// Flags are cleared explicitly to keep the all-false convention that marks
						// article holders.
						viewHolder.isVoice = false;
						viewHolder.isImage = false;
						viewHolder.isText = false;
						viewHolder.isVideo = false;
						convertView.setTag(viewHolder);

					}

				}
			}

			// Formats "date_time" with the full pattern. The substring up to the first space then
			// keeps only the yyyy-MM-dd part, which every row type shows.
			String time = ToolUtil.formatDataTime(row.getInt("date_time"), "yyyy-MM-dd HH:mm:ss");
			time = time.substring(0, time.indexOf(" "));
			switch (type) {
			case 3:
				// 语音
				// 标题
				viewHolder.voiceTitle.setText("[语音]" + row.getString("title"));
				// 时间
				viewHolder.voiceSendTime.setText(time);
				// 播发封面
				viewHolder.voiceBtn.setImageResource(R.mipmap.icon_history_voice);
				// The message id identifies the clip. It is final so the click listener below can
				// capture it.
				final String voice_id = row.getString("id");
				String voice_url = "https://mp.weixin.qq.com/cgi-bin/getvoicedata?msgid=" + voice_id + "&fileid=&source=mass&token="
						+ account.getToken() + "&lang=zh_CN";
				try {
					@SuppressWarnings("unused")
					String voiceUrl = MPWeixinUtil.getHistoryVoiceDataUrl(WebchatComponent.getCurrentAccountInfo().getToken(), voice_id);
					// Copied into a final local so the anonymous listener can capture this row's
					// holder.
					final ViewHolder holder = viewHolder;

					// 播放语音
					viewHolder.voiceBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If a clip is still playing, it is stopped and the state text of the
							// row that started it is blanked, so only one row shows the playing
							// state. playHistoryVoice then releases this player and builds a new
							// one.
							if (null != mediaPlayer) {
								// 关闭mediaPlayer同级其他的媒体播放器
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
									playingState.setText("");
									mediaPlayer.reset();
								}
							}
							if (holder.voiceState != null) {
								playHistoryVoice(mContext, holder.voiceState, voice_id);
							}
						}
					});

				} catch (Exception e) {
					e.getMessage().toString();
				}
				break;

			case 2:
				// 图片
				String id = row.getString("id");
				// The thumbnail and full-size URLs differ only in the mode parameter. Both carry
				// the cached account token, the message id and the row's date_time.
				String fakeid = row.getString("fakeid");
				String data_time = row.getString("date_time");
				String image_url = "https://mp.weixin.qq.com/cgi-bin/getimgdata?token=" + account.getToken() + "&msgid=" + id
						+ "&mode=small&source=mass&fileId=0&ow=" + data_time;
				final String big_image_url = "https://mp.weixin.qq.com/cgi-bin/getimgdata?token=" + account.getToken() + "&msgid=" + id
						+ "&mode=big&source=mass&fileId=0&ow=" + data_time;
				viewHolder.imageSendTime.setText(time);
				viewHolder.imageTitle.setText("[图片]");
				WebchatComponent.displayImage(mContext, viewHolder.historyImg, image_url, R.mipmap.article_default, R.mipmap.article_default);
				viewHolder.historyImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the full-size image. FLAG_ACTIVITY_NEW_TASK lets startActivity
						// succeed when mContext is not an Activity.
						Intent it = new Intent(mContext, PictureActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("src", big_image_url);
						it.putExtras(bundle);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(it);
					}
				});

				break;

			case 16:
				// 视频
				// 视频标题
				viewHolder.videoTitle.setText("[视频]" + row.getString("title"));
				// 时间
				viewHolder.videoTime.setText(time);
				// 视频链接
				final String video_url = row.getString("content_url");
				// Tapping the cover opens content_url in the web screen, with a fixed title and
				// the mixed button flag passed as the string "false".
				viewHolder.videoPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext, WebActivity.class);
						it.putExtra("title", "视频播放");
						it.putExtra("url", video_url);
						it.putExtra("isShowMixedBtn", "false");
						mContext.startActivity(it);
					}
				});
				// The cover comes from the first multi_item entry. A non-empty cover is loaded
				// with the video icon as both placeholder and error image; otherwise the icon is
				// set as the background.
				JSONArray videoArray = row.getJSONArray("multi_item");
				if (!videoArray.getJSONObject(0).getString("cover").equals("") && videoArray.getJSONObject(0).getString("cover") != null) {

					WebchatComponent.displayImage(mContext, viewHolder.videoPlay, videoArray.getJSONObject(0).getString("cover"),
							R.mipmap.icon_history_vedio, R.mipmap.icon_history_vedio);

				} else {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						viewHolder.videoPlay.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_history_vedio));
					} else {
						viewHolder.videoPlay.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_history_vedio));
					}
				}
				break;
			case 1:
				// 文字
				viewHolder.textSendTime.setText(time);
				viewHolder.imgText.setImageResource(R.mipmap.icon_history_text);
				viewHolder.historyText.setText("[文字]" + row.getString("content"));
				break;

			case 9:
				// Fills all eight slots. Slot i shows the i-th article while i is below the length
				// of multi_item; the remaining slots are blanked and hidden. Example with three
				// articles: slots 0 to 2 are shown, dividers 0 and 1 stay visible, divider 2 is
				// hidden because it follows the last article, and slots 3 to 7 with dividers 3 to
				// 6 are hidden.
				for (int i = 0; i < 8; i++) {
					// 获取图文消息列表的第i个位置元素
					if (i < sendHistoryItem.length()) {
						final JSONObject history_item = sendHistoryItem.getJSONObject(i);
						final String title = history_item.getString("title");
						// The shown title is entity-decoded. The comment screen and web page
						// receive the raw title.
						viewHolder.lTvTitle.get(i).setText("[图文]" + ToolUtil.htmlspecialcharsDecode(title));
						String read_num = history_item.getString("read_num");
						viewHolder.lTvReadCount.get(i).setText(read_num);
						String like_num = history_item.getString("like_num");
						viewHolder.lTvGoodCount.get(i).setText(like_num);
						// 判断在当前这片图文消息列表中是否存在评论、评论数
						if (history_item.has("comment_num")) {
							viewHolder.lIvComment.get(i).setVisibility(View.VISIBLE);
							viewHolder.lTvLookComment.get(i).setVisibility(View.VISIBLE);
							final String commentId = history_item.getString("comment_id");
							final String num = history_item.getString("comment_num");
							String comment_num = history_item.getString("comment_num");
							viewHolder.lTvCommentCount.get(i).setText(comment_num);
							viewHolder.lTvLookComment.get(i).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// With a count of "0", tapping the link does nothing.
									if (!"0".equals(num)) {
										Intent intent = new Intent(mContext, ArticleCommentActivity.class);
										intent.putExtra("title", title);
										intent.putExtra("commentId", commentId);
										mContext.startActivity(intent);
									}
								}
							});
						} else {
							// Reset explicitly because views are recycled. Otherwise a slot that
							// showed comments for an earlier row would keep that row's listener
							// and count.
							viewHolder.lIvComment.get(i).setVisibility(View.GONE);
							viewHolder.lTvLookComment.get(i).setVisibility(View.GONE);
							viewHolder.lTvLookComment.get(i).setOnClickListener(null);
							viewHolder.lTvCommentCount.get(i).setText("");
						}
						// Every slot shows the message-level date, not a per-article one.
						viewHolder.lTvTime.get(i).setText(time);
						final ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
						viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
						final String url = history_item.getString("content_url");
						// The nickname comes from the outer message row, not from the article
						// item.
						final String nickName = row.get("nick_name").toString();
						viewHolder.lLayout.get(i).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								// 标题
								bundle.putString("title", "详情");
								// The article URL is entity-decoded before loading, the same way
								// the title is decoded for display.
								bundle.putString("url", ToolUtil.htmlspecialcharsDecode(url));
								// 头部标题
								bundle.putString("headline", title);
								// 昵称
								bundle.putString("nick_name", nickName);
								Intent it = new Intent(mContext, WebActivity.class);
								it.putExtras(bundle);
								mContext.startActivity(it);
							}
						});
						// Guards slot 7, which has no entry in the seven-item divider lists.
						if (i < viewHolder.lIvDivider.size()) {
							viewHolder.lIvDivider.get(i).setVisibility(i == sendHistoryItem.length() - 1 ? View.GONE : View.VISIBLE);
							viewHolder.lIvDivider2.get(i).setVisibility(i == sendHistoryItem.length() - 1 ? View.GONE : View.VISIBLE);
						}

						// Slot 0 uses the big default image as its placeholder and the other slots
						// use the small one. All slots fall back to the small image on error.
						WebchatComponent.displayImage(mContext, ivCoverImage, history_item.getString("cover"), i == 0
								? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);
					} else {
						viewHolder.lTvTitle.get(i).setText("");
						viewHolder.lTvTime.get(i).setText("");
						ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
						// Clears the bitmap so a recycled, hidden slot keeps no cover from an
						// earlier row.
						ivCoverImage.setImageBitmap(null);
						viewHolder.lLayout.get(i).setVisibility(View.GONE);

						if (i != 7) {
							viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
							viewHolder.lIvDivider2.get(i).setVisibility(View.GONE);
						}
					}
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Appends each object of data to the backing array in order. Returns true only when every item
	 * was appended; on a failure, items before the failing index stay appended. With a null
	 * backing array and non-empty data, the first put throws and the result is false. The list
	 * does not refresh until notifyDataSetChanged is called.
	 */
	public boolean addAllData(JSONArray data) {
		boolean bRet = false;
		try {
			for (int i = 0; i < data.length(); i++) {
				data.getJSONObject(i);
				mData.put(data.getJSONObject(i));
			}
			bRet = true;
		} catch (Exception e) {
		}
		return bRet;
	}

	/**
	 * Streams a history voice message with the current account's cookie; prepareAsync() does not
	 * block the calling thread, here the UI thread. The previous static mediaPlayer is released
	 * before it is replaced.
	 */
	public static void playHistoryVoice(final Context context, final TextView textView, String id) {

		// This method is static, so it reads the account itself instead of the adapter's cached
		// field. The account cookie is sent as a request header along with the data source.
		Account account = WebchatComponent.getCurrentAccountInfo();
		String requestUrl = MPWeixinUtil.getHistoryVoiceDataUrl(account.getToken(), id);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", account.getCookie());
		try {
			// The old player is released before the field is overwritten, so its resources are not
			// left held.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// Recorded before the new player exists, so playingState names this row whenever a
			// later click finds mediaPlayer playing.
			playingState = textView;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The request URL is passed through OkhttpUtil.url before being parsed into the data
			// source URI.
			uri = Uri.parse(com.solvevex.weixiaobao.utils.OkhttpUtil.url(requestUrl));
			mediaPlayer.setDataSource(context, uri, headers);
			// Playback starts and the text is set once prepareAsync() below has prepared the
			// stream.
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					textView.setText("正在播放...");
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.stop();
					mp.release();
					return false;
				}
			});
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the text is cleared and the player released. The static field
					// is nulled only if it still points at this player, because a newer clip may
					// already have replaced it.
					mp.stop();
					textView.setText("");
					mp.release();
					if (mediaPlayer == mp) {
						mediaPlayer = null;
					}
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			// Returns immediately; the outcome arrives through the listeners set above.
			mediaPlayer.prepareAsync();

		} catch (Exception e) {
			// A failure while setting up, for example in setDataSource, releases the half-built
			// player and shows the exception message, or the fallback text when the message is
			// null.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			Toast.makeText(context, e.getMessage() != null ? e.getMessage() : "系统错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Swaps in a new empty array rather than emptying the old one, so a later addAllData has a
	 * non-null target. It notifies so the list redraws empty, and always returns true.
	 */
	public boolean clear() {
		mData = new JSONArray();
		notifyDataSetChanged();
		return true;
	}
}
