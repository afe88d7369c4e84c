/*
 * Shows a list of sent messages as chat rows, using either a single-message layout or an
 * eight-slot article layout, and wires each row to its actions. getView parses the row's
 * multi-item JSON into an array, reuses or re-inflates the row view depending on the holder's
 * isImageText flag, and then fills widgets by message type. Text rows open a copy dialog on long
 * press, image rows open a picture screen and video rows open a player. Voice rows play through
 * the one static MediaPlayer, and article slots fetch a preview URL through MPWeixinUtil before
 * opening a web screen. The tap handler releases any current player before playVoice creates the
 * next one, and the completion and error listeners clear it again; addAllData replaces the rows
 * and add appends to them.
 */
package com.solvevex.weixiaobao.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.FansInfoActivity;
import com.solvevex.weixiaobao.PictureActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.activity.VedioPlayerActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgHistoryAdapter extends BaseAdapter {

	/**
	 * Reported as the view type count; the layout for a recycled view is instead picked by
	 * checking the holder's isImageText and isPlatformMsg flags in getView.
	 */
	private static final int ITEMCOUNT = 2;

	/**
	 * Backing rows for getCount and getView; the constructor keeps the caller's list object, while
	 * addAllData swaps in a fresh ArrayList.
	 */
	private List<FakeMessage> lMessages;

	private Context mContext;
	private LayoutInflater mInflater;
	private int ItemMaxWidth;
	private int ItemMinWidth;

	/**
	 * Static, so one player is shared by every adapter instance and by the static playVoice; null
	 * means nothing is loaded or playing.
	 */
	public static MediaPlayer mediaPlayer;
	public boolean isAutoScroll = true;
	/**
	 * Sent as the "id" extra whenever any row's head image is tapped, whatever fakeid that row
	 * carries.
	 */
	private String currentFansId;

	private List<String> voiceLengths = new ArrayList<String>();
	/**
	 * Position of the last tapped voice row, -1 before any tap; getView compares it so a rebound
	 * row that is still playing shows the animated GIF.
	 */
	private int playVoicePosition = -1;
	/**
	 * Tapped voice positions kept as strings, each added once.
	 */
	private List<String> voiceTags = new ArrayList<String>();

	/**
	 * Seven divider ids for eight article slots, since no divider follows the last slot; each loop
	 * below skips index 7 when filling or hiding dividers.
	 */
	private int[] iDividerRID = { R.id.send_history_divider_1, R.id.send_history_divider_2, R.id.send_history_divider_3, R.id.send_history_divider_4, R.id.send_history_divider_5, R.id.send_history_divider_6, R.id.send_history_divider_7 };

	/**
	 * Eight slot ids, so an article row can show at most eight entries and any further entries in
	 * the JSON are ignored.
	 */
	private int[] iLayoutRID = { R.id.send_history_layout_1, R.id.send_history_layout_2, R.id.send_history_layout_3, R.id.send_history_layout_4, R.id.send_history_layout_5, R.id.send_history_layout_6, R.id.send_history_layout_7, R.id.send_history_layout_8 };

	private int[] iTitleRID = { R.id.send_history_title_1, R.id.send_history_title_2, R.id.send_history_title_3, R.id.send_history_title_4, R.id.send_history_title_5, R.id.send_history_title_6, R.id.send_history_title_7, R.id.send_history_title_8 };

	private int[] iCoverImageRID = { R.id.send_history_cover_image_1, R.id.send_history_cover_image_2, R.id.send_history_cover_image_3, R.id.send_history_cover_image_4, R.id.send_history_cover_image_5, R.id.send_history_cover_image_6, R.id.send_history_cover_image_7, R.id.send_history_cover_image_8 };

	/**
	 * Keeps the given list without copying it and derives bubble width limits from the default
	 * display's width.
	 */
	public ChatMsgHistoryAdapter(Context context, List<FakeMessage> lMessages, String currentFansId) {
		this.mContext = context;
		this.lMessages = lMessages;
		this.currentFansId = currentFansId;
		this.mInflater = LayoutInflater.from(context);

		WindowManager wm = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// With a 1080 px wide display this gives 648 and 162; the int cast drops any fraction.
		ItemMaxWidth = (int) (outMetrics.widthPixels * 0.6f);
		ItemMinWidth = (int) (outMetrics.widthPixels * 0.15f);
	}

	/**
	 * Returning false here and from isEnabled makes the list treat no row as clickable or
	 * selectable, so clicks only reach the listeners set on child views.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return lMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are added before others.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			// An out-of-range position throws here and is caught by the catch at the end of the
			// method.
			FakeMessage row = lMessages.get(position);

			final long id = row.getMsgId();
			final int type = row.getType();
			final String fakeid = row.getFakeId();
			final String nickName = row.getNickName();
			
			String dateTime = ToolUtil.formatDataTime(row.getDateTime(), "MM-dd HH:mm");
			// Null content becomes an empty string before emoticon codes are turned into spans, so
			// the face conversion always gets text.
			final SpannableString content = FaceConversionUtil.getInstace().getExpressionString(mContext, row.getContent() != null ? row.getContent() : "");
			final String source = row.getSource();

			// Stays empty when there is no multi-item text; getJSONType picks array parsing,
			// otherwise a single object is wrapped, so "{...}" yields a one-element array the
			// article loop can walk the same way.
			JSONArray sendHistoryItem = new JSONArray();
			if (row.getMultiItem() != null) {
				String str = row.getMultiItem();
				if (ToolUtil.getJSONType(str)) {
					sendHistoryItem = new JSONArray(str);
				} else {
					JSONObject jsonObject = new JSONObject(str);
					sendHistoryItem.put(jsonObject);
				}
			}

			ViewHolder viewHolder;
			// A fresh view looks up every widget id in both layouts, so ids absent from the
			// inflated layout leave null fields; the slot lists always end with eight layouts,
			// titles and covers and seven dividers.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				if (type == 6) {
					convertView = mInflater.inflate(R.layout.send_all_history_item, null);
					viewHolder.isImageText = true;
				} else {
					convertView = mInflater.inflate(R.layout.chat_item_text_right, null);
				}

				viewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.fans_head);
				viewHolder.tvMsgTime = (TextView) convertView.findViewById(R.id.msg_time);
				viewHolder.tvMsgComtent = (TextView) convertView.findViewById(R.id.msg_content);
				viewHolder.ivMsgImg = (ImageView) convertView.findViewById(R.id.msg_img);
				viewHolder.ibMsgVoice = (ImageView) convertView.findViewById(R.id.msg_voice);
				viewHolder.ibVedioBg = (ImageView) convertView.findViewById(R.id.iv_play_vedio);
				viewHolder.gifMsgVoice = (GifView) convertView.findViewById(R.id.gif_chat);
				viewHolder.voice_length = (TextView) convertView.findViewById(R.id.voice_length);
				viewHolder.message_box = (RelativeLayout) convertView.findViewById(R.id.message_box);
				viewHolder.rlVedio = (RelativeLayout) convertView.findViewById(R.id.rl_play_vedio);

				viewHolder.send_history_item_time = (TextView) convertView.findViewById(R.id.send_history_time);

				for (int i = 0; i < 8; i++) {
					viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
					viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
					viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
					if (i != 7)
						viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
				}

				viewHolder.isPlatformMsg = false;

				convertView.setTag(viewHolder);
			} else {
				// 重用前对重要属性判断是否处于类型统一，若不统一则重新加载布局；上一个条目
				// 若为图文模式，下一条为文本则重新加载。

				if (type == 6) {
					viewHolder = (ViewHolder) convertView.getTag();
					// A rebuilt article holder only resolves the time and slot widgets, leaving
					// the chat widgets null.
					if (!viewHolder.isImageText) {
						viewHolder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.send_all_history_item, null);

						viewHolder.send_history_item_time = (TextView) convertView.findViewById(R.id.send_history_time);

						for (int i = 0; i < 8; i++) {
							viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
							viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
							viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
							if (i != 7)
								viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
						}

						viewHolder.isImageText = true;
						convertView.setTag(viewHolder);
					}
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					// Any recycled view that was not a plain chat row is replaced, so the chat
					// widgets below are resolved again for this row.
					if (viewHolder.isPlatformMsg || viewHolder.isImageText) {
						viewHolder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_text_right, null);
						viewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.fans_head);
						viewHolder.tvMsgTime = (TextView) convertView.findViewById(R.id.msg_time);
						viewHolder.tvMsgComtent = (TextView) convertView.findViewById(R.id.msg_content);
						viewHolder.ivMsgImg = (ImageView) convertView.findViewById(R.id.msg_img);
						viewHolder.ibMsgVoice = (ImageView) convertView.findViewById(R.id.msg_voice);
						viewHolder.ibVedioBg = (ImageView) convertView.findViewById(R.id.iv_play_vedio);
						viewHolder.gifMsgVoice = (GifView) convertView.findViewById(R.id.gif_chat);
						viewHolder.voice_length = (TextView) convertView.findViewById(R.id.voice_length);
						viewHolder.message_box = (RelativeLayout) convertView.findViewById(R.id.message_box);
						viewHolder.rlVedio = (RelativeLayout) convertView.findViewById(R.id.rl_play_vedio);

						viewHolder.isPlatformMsg = false;
						viewHolder.isImageText = false;
						convertView.setTag(viewHolder);
					}
				}
			}

			// The two layouts keep the time in different TextViews, so the holder flag picks which
			// one is set.
			if (viewHolder.isImageText) {
				viewHolder.send_history_item_time.setText(dateTime);
			} else {
				viewHolder.tvMsgTime.setText(dateTime);
			}

		    // Type 1 is text, 2 image, 3 voice, 4 and 62 video, 6 articles; other types only get
		    // the time and head image.
		    switch (type) {
				case 1:
					viewHolder.tvMsgComtent.setVisibility(View.VISIBLE);
					viewHolder.rlVedio.setVisibility(View.GONE);
					viewHolder.ivMsgImg.setVisibility(View.GONE);
					viewHolder.ibMsgVoice.setVisibility(View.GONE);
					viewHolder.gifMsgVoice.setVisibility(View.GONE);
					viewHolder.voice_length.setVisibility(View.GONE);
		
					viewHolder.tvMsgComtent.setText(content, TextView.BufferType.SPANNABLE);
					viewHolder.tvMsgComtent.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
		
							// Tag 0 puts the dialog in copy mode, and the message id goes in as a
							// string.
							copyContent(content, 0, id + "");
		
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
					break;
		
				case 2:
		
					viewHolder.ivMsgImg.setVisibility(View.VISIBLE);
					viewHolder.rlVedio.setVisibility(View.GONE);
					viewHolder.tvMsgComtent.setVisibility(View.GONE);
					viewHolder.ibMsgVoice.setVisibility(View.GONE);
					viewHolder.gifMsgVoice.setVisibility(View.GONE);
					viewHolder.voice_length.setVisibility(View.GONE);
		
					// The thumbnail uses "large" mode, and the same mode is used for the full view
					// URL below.
					setImgData(viewHolder.ivMsgImg, String.valueOf(id), "large",source);
		
					// Built once at bind time with the current account token and captured by the
					// click listener.
					final String imgDataUrl = MPWeixinUtil.getImgDataUrl(WebchatComponent.getCurrentAccountInfo().getToken(), String.valueOf(id), "large", source);
					viewHolder.ivMsgImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(mContext, PictureActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("src", imgDataUrl);
							it.putExtras(bundle);
							// NEW_TASK lets the activity start even when mContext is not an
							// Activity.
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(it);
						}
					});
					break;
		
				case 3:
		
					viewHolder.ivMsgImg.setVisibility(View.GONE);
					viewHolder.rlVedio.setVisibility(View.GONE);
					viewHolder.tvMsgComtent.setVisibility(View.GONE);
					viewHolder.ibMsgVoice.setVisibility(View.VISIBLE);
					viewHolder.gifMsgVoice.setVisibility(View.GONE);
					viewHolder.voice_length.setVisibility(View.VISIBLE);
		
					viewHolder.ibMsgVoice.setImageResource(R.mipmap.receiver_voice_node_playing);
					int length = row.getPlayLength();
		
					// The length is in milliseconds and rounded up to whole seconds: 1500 gives 2
					// and shows 2'', and 0 shows 0''.
					viewHolder.voice_length.setText(String.valueOf((int) Math.ceil(length / 1000.0)) + "''");
		
					// Only the row matching playVoicePosition switches to the GIF, and only while
					// the shared player reports it is playing.
					if ((mediaPlayer != null && mediaPlayer.isPlaying() && (position == (playVoicePosition)))) {
						viewHolder.ibMsgVoice.setVisibility(View.GONE);
						viewHolder.gifMsgVoice.setVisibility(View.VISIBLE);
					}
		        
					// Final copy for the listeners; it points at the holder this view had when
					// bound.
					final ViewHolder holder = viewHolder;
		
					viewHolder.message_box.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
		
							// Tapping a voice row stops whatever is playing and releases the player
							// first, because only one static player exists; the refresh puts the old
							// row back to its idle icon.
							if (mediaPlayer != null) {
								notifyDataSetChanged();
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
								}
								mediaPlayer.release();
								mediaPlayer = null;
							}
		
							holder.ibMsgVoice.setVisibility(View.GONE);
							holder.gifMsgVoice.setVisibility(View.VISIBLE);
							// Recorded so a later getView on this position shows the playing GIF.
							playVoicePosition = position;
		
							// The GIF resource is loaded on every tap, since the row's view may be
							// recycled; positions are remembered as strings in voiceTags.
							if (!voiceTags.contains(position + "")) {
								voiceTags.add(position + "");
							}
							holder.gifMsgVoice.setGifImage(R.mipmap.gif_chat_left);
		
							holder.gifMsgVoice.setGifImageType(GifView.GifImageType.COVER);
		
							// Tag 0 makes playVoice use the received-voice URL rather than the
							// own-voice one.
							playVoice(mContext, String.valueOf(id), 0, holder);
						}
					});
		
					viewHolder.gifMsgVoice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		
							// Stops only when the player reports playing; during the async prepare
							// isPlaying is false, so a tap then does nothing.
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								holder.ibMsgVoice.setVisibility(View.VISIBLE);
								holder.gifMsgVoice.setVisibility(View.GONE);
								mediaPlayer.stop();
								mediaPlayer.reset();
								mediaPlayer.release();
								mediaPlayer = null;
							}
						}
					});
					break;
		
				case 4:
				case 62:
		
					viewHolder.tvMsgComtent.setVisibility(View.GONE);
					viewHolder.rlVedio.setVisibility(View.VISIBLE);
					viewHolder.ivMsgImg.setVisibility(View.GONE);
					viewHolder.ibMsgVoice.setVisibility(View.GONE);
					viewHolder.gifMsgVoice.setVisibility(View.GONE);
					viewHolder.voice_length.setVisibility(View.GONE);
		
					// The video cover image is loaded in "small" mode.
					setImgData(viewHolder.ibVedioBg, String.valueOf(id), "small",source);
		
					final String vedioUrl = MPWeixinUtil.getMyMedioDataUrl(WebchatComponent.getCurrentAccountInfo().getToken(), id + "");
		
					// The URL rides on the view's tag and is read back from the clicked view in
					// onClick.
					viewHolder.rlVedio.setTag(vedioUrl);
		
					viewHolder.rlVedio.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Any exception from building or starting the intent is swallowed
								// after the toast.
								Toast.makeText(mContext, "正在加载...", Toast.LENGTH_SHORT).show();
								Intent it = new Intent(mContext, VedioPlayerActivity.class);
								it.putExtra("url", (String) v.getTag());
								mContext.startActivity(it);
							} catch (Exception e) {
							}
						}
					});
		
					break;
		
				case 6:
		
					// Read once per bind and captured by every slot's click listener.
					final Account curAccount = WebchatComponent.getCurrentAccountInfo();
		
					// All eight slots are visited: slots within the array are filled and shown,
					// and the rest are cleared and hidden so a recycled view shows no stale
					// articles.
					for (int i = 0; i < 8; i++) {
						if (i < sendHistoryItem.length()) {
		
							JSONObject history_item = sendHistoryItem.getJSONObject(i);
		
							viewHolder.lTvTitle.get(i).setText(history_item.has("title") ? history_item.getString("title") : "");
		
							final ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
		
							viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
		
							final int finalI = i;
		
							String articleMsgId_tmp = "";
							// Without msg_id an empty string is sent as the article id.
							if (history_item.has("msg_id")) {
								articleMsgId_tmp = history_item.getString("msg_id");
							}
		
							// Like the guarded title read above, a missing "title" gives an empty
							// string.
							String title_temp = history_item.has("title") ? history_item.get("title").toString() : "";
		
							final String articleMsgId = articleMsgId_tmp;
		
							final String title = title_temp;
		
							viewHolder.lLayout.get(i).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
		
									// The slot index is passed one-based, so the first slot sends
									// 1.
									MPWeixinUtil.getMaterialArticle(curAccount.getCookie(), curAccount.getToken(), articleMsgId, (finalI + 1), new MPWeixinUtil.MPWeixinCallback() {
										@Override
										public void exec(final Response response) throws IOException {
											try {
												// The body is parsed on the callback's thread; the
												// result is then posted to the main looper because
												// starting the activity and showing a toast touch
												// the UI.
												final JSONObject jsonObject = new JSONObject(response.body().string());
		
												JSONObject base = jsonObject.getJSONObject("base_resp");
												// A missing ret counts as -1, which ends in the
												// failure toast.
												final int ret = base.has("ret") ? base.getInt("ret") : -1;
		
												Handler mHandler = new Handler(Looper.getMainLooper());
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														if (ret == 0) {
		
															String url = null;
															try {
																// If temp_url is absent the trace is printed and the
																// web screen still opens with a null url.
																url = jsonObject.getString("temp_url");
															} catch (JSONException e) {
																e.printStackTrace();
															}
		
															Bundle bundle = new Bundle();
															bundle.putString("title", "详情");
															bundle.putString("url", url);
															bundle.putString("headline", title);
															bundle.putString("wechat_preview", "false");
															bundle.putString("nick_name", nickName);
		
															Intent it = new Intent(mContext, WebActivity.class);
															it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															it.putExtras(bundle);
		
															mContext.startActivity(it);
														} else {
															Toast.makeText(mContext, "打开文章失败" + ret, Toast.LENGTH_SHORT).show();
														}
													}
												});
		
											} catch (JSONException e) {
												// A malformed body or missing base_resp is only
												// logged, and nothing is shown to the user.
												e.printStackTrace();
											}
										}
									});
		
								}
							});
		
							// The divider under slot i is hidden when i is the last entry: with 3
							// entries dividers 0 and 1 show and 2 is hidden.
							if (i < viewHolder.lIvDivider.size()) {
								viewHolder.lIvDivider.get(i).setVisibility(i == (sendHistoryItem.length() - 1) ? View.GONE : View.VISIBLE);
							}
		
							// getString throws when "cover" is absent, which jumps to the outer
							// catch and leaves later slots unbound; the first slot uses the larger
							// default image.
							WebchatComponent.displayImage(mContext, ivCoverImage, history_item.getString("cover"), i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);
		
						} else {
							viewHolder.lTvTitle.get(i).setText("");
							final ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
							// Clears any cover left from a recycled view.
							ivCoverImage.setImageBitmap(null);
		
							viewHolder.lLayout.get(i).setVisibility(View.GONE);
		
							// Slot 7 has no divider, so index 7 is skipped.
							if (i != 7)
								viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
						}
		
					}
		
					convertView.setTag(viewHolder);
		
					// Sets the same formatted time again on the article time view.
					viewHolder.send_history_item_time.setText(ToolUtil.formatDataTime(row.getDateTime(), "MM-dd HH:mm"));
		
					break;

				default:
		
					break;
	    }

		// The head image is looked up by the row's fakeid, though tapping it opens currentFansId's
		// profile.
		WebchatComponent.displayFansHead(mContext, viewHolder.ivHeadImg, fakeid);

		viewHolder.ivHeadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, FansInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", currentFansId);
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});
		
		} catch (Exception e) {
			// Any exception while binding is only logged, and convertView is returned as far as it
			// was bound.
			e.printStackTrace();
		}
		return convertView;
	}
	
	private void playVedio(String id) {
	}
	
	/**
	 * Shows a dialog whose first action copies the text when tag is 0 or 4 and is labelled for
	 * image download otherwise; with other tags the click only closes the dialog.
	 */
	private void copyContent(final SpannableString content, final int tag, final String id) {

		View view = View.inflate(mContext, R.layout.dialog_chat_message, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
	
		TextView tvCopy = (TextView) view.findViewById(R.id.tv_copy_messages);
		TextView tvSave = (TextView) view.findViewById(R.id.tv_save_messages);
	
		if (tag != 0 && tag != 4) {
			tvCopy.setText("下载图片");
		} else {
			tvCopy.setText("复制");
			tvCopy.setVisibility(View.VISIBLE);
		}
	
		// The save action is hidden, so only the first action can be tapped in this dialog.
		tvSave.setVisibility(View.GONE);
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		tvCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tag == 0 || tag == 4) {
					// toString drops the emoticon spans, so the clipboard gets the raw text.
					copyContent(content.toString());
				}
				dialog.dismiss();
			}
		});

		// Read when the dialog is built and captured for the save request.
		final Account curAccount = WebchatComponent.getCurrentAccountInfo();

		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MPWeixinUtil.saveMessage(curAccount.getCookie(), curAccount.getToken(), id, "1", new MPWeixinUtil.MPWeixinCallback() {
					@Override
					public void exec(Response response) throws IOException {
						// A non-successful HTTP response ends without any message.
						if (response.isSuccessful()) {
							try {
								String resp = response.body().string();
								final JSONObject ret = new JSONObject(resp);
								// A non-zero ret inside base_resp shows the failure toast with the
								// whole response JSON appended.
								if (ret.getJSONObject("base_resp").getInt("ret") != 0) {
									Toast.makeText(mContext, "收藏失败" + ret, Toast.LENGTH_SHORT).show();
								} else {
									// The success toast is posted to the main looper because the
									// callback runs outside the list's drawing path.
									Handler mHandler = new Handler(Looper.getMainLooper());
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}	
				});
				dialog.dismiss();
			}	
		});
	}
	
	/**
	 * Builds the image URL from the current token, id, mode and source, then loads it with the
	 * loading and fail placeholders.
	 */
	public void setImgData(ImageView imageView, String id, String mode,String source) {
		
		String imgDataUrl = MPWeixinUtil.getImgDataUrl(WebchatComponent.getCurrentAccountInfo().getToken(), id, mode,source);
		WebchatComponent.displayImage(mContext, imageView, imgDataUrl, R.mipmap.loading, R.mipmap.fail);
	}

	/**
	 * The list is replaced with a new one, so the list passed to the constructor is no longer
	 * referenced. With empty data the rows are cleared and a refresh is sent.
	 */
	public void addAllData(List<FakeMessage> data) {

		lMessages = new ArrayList<FakeMessage>();
		if (data.size() > 0) {
			lMessages.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list in place, which may be the caller's own list from the
	 * constructor; an empty list triggers no refresh.
	 */
	public void add(List<FakeMessage> data) {

		if (data.size() > 0) {
			lMessages.addAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Static so it can be called without an adapter; it loads the voice stream with the account
	 * cookie as a request header and wires listeners that restore the row's icons.
	 */
	public static void playVoice(final Context context, final String id, int tag, final ViewHolder holder) {

		final Account account = WebchatComponent.getCurrentAccountInfo();

		String requestUrl = "";

		// Tag 0 picks the received-voice URL and any other tag the account's own-voice URL.
		if (tag == 0) {
			requestUrl = MPWeixinUtil.getVoiceDataUrl(account.getToken(), id);
		} else {
			requestUrl = MPWeixinUtil.getMyVoiceDataUrl(account.getToken(), id);
		}

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", account.getCookie());

		try {

			// Overwrites the shared field without releasing the old player, so callers release it
			// first, as the voice row's tap handler does.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// The request URL is passed through OkhttpUtil.url before parsing.
			Uri uri = Uri.parse(com.solvevex.weixiaobao.utils.OkhttpUtil.url(requestUrl));

			mediaPlayer.setDataSource(context, uri, headers);
			try {
				// Preparing runs asynchronously so the calling thread is not blocked; playback
				// starts once the stream is ready, and a failed prepare is reported to the
				// error listener below.
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			// On completion the shared player is stopped, released and cleared, and the captured
			// holder goes back to the static icon.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					holder.gifMsgVoice.setVisibility(View.GONE);
					holder.ibMsgVoice.setVisibility(View.VISIBLE);
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					// The failed player is released here and the row goes back to its static
					// icon; returning true keeps the completion listener from running as well.
					Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
					mp.release();
					// The field is cleared only if it still holds this player, so a newer player
					// created by a later tap is kept.
					if (mediaPlayer == mp) {
						mediaPlayer = null;
					}
					holder.gifMsgVoice.setVisibility(View.GONE);
					holder.ibMsgVoice.setVisibility(View.VISIBLE);
					return true;
				}
			});

		} catch (Exception e) {
			// Errors from creating the player or setting the source show their message, or the
			// fallback text when the message is null.
			Toast.makeText(context, (e.getMessage() == null ? "系统错误" : e.getMessage()), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Puts the text on the clipboard as a plain-text clip with no label and confirms with a toast.
	 */
	private void copyContent(String content) {

		ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
		Toast.makeText(mContext, "复制完成", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Caches one row's widgets; isImageText marks the article layout, and the slot lists hold
	 * eight entries each except the dividers, which hold seven.
	 */
	private static class ViewHolder {
		public boolean isPlatformMsg = false;
		public boolean isImageText = false;

		public List<RelativeLayout> lLayout = new ArrayList<RelativeLayout>();
		public List<TextView> lTvTitle = new ArrayList<TextView>();
		public List<ImageView> lIvCoverImage = new ArrayList<ImageView>();
		public List<ImageView> lIvDivider = new ArrayList<ImageView>();

		public TextView send_history_item_time;
		public ImageView ivHeadImg;
		public ImageView ivMsgImg;
		public ImageView ibVedioBg;
		public TextView tvMsgTime;
		public TextView tvMsgComtent;
		public ImageView ibMsgVoice;
		public GifView gifMsgVoice;
		public TextView voice_length;
		public RelativeLayout message_box;
		public RelativeLayout rlVedio;
	}
}
