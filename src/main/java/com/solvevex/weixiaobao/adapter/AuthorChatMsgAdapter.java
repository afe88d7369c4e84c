/*
 * Binds a list of chat messages, held as JSON objects, to rows of a pull-to-refresh list, picking
 * a left or right bubble layout by sender or an article-list layout for "mpnews" messages. getView
 * reads the message fields, reuses or re-inflates a row through ViewHolder, then fills and shows
 * only the views that fit the message type: text, image, video, voice or articles. Voice playback
 * goes through one static MediaPlayer that playVoice creates and that the click, completion and
 * error paths release and set back to null. The row position being played is kept in
 * playVoicePosition so a re-bound row can show the animated icon again. addAllData puts newer
 * messages ahead of the current list and clean empties it, and both refresh the list.
 */
package com.solvevex.weixiaobao.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.PictureActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.AuthorFansInfoActivity;
import com.solvevex.weixiaobao.activity.VedioPlayerActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.ImageUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorChatMsgAdapter extends BaseAdapter {
    private static final int ITEMCOUNT = 2;// 消息类型的数量
    /**
     * Static, so it is shared by every instance of this adapter and by the static playVoice; null
     * when nothing is loaded, and each stop path in this class releases it and then sets it to
     * null.
     */
    public static MediaPlayer mediaPlayer;
    public boolean isAutoScroll = true;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<JSONObject> lMessages;
    /**
     * Positions, as strings, of rows whose GifView was given its animation resource; the GifView's
     * own tag marks that it already has the resource, so it is set only once per view.
     */
    private List<String> voiceTags = new ArrayList<String>();
    private List<String> voiceLengths = new ArrayList<String>();
    private String currentFansId;
    /**
     * Position of the row whose voice clip was last tapped; -1 until the first tap. getView
     * compares it with the row position so a re-bound row keeps showing the animation while the
     * player is still playing.
     */
    private int playVoicePosition = -1;
    /**
     * Bubble width limits taken from the screen width in the constructor; for example, a
     * 1080-pixel-wide screen gives 648 and 162.
     */
    private int ItemMaxWidth, ItemMinWidth;
    private PullToRefreshListView lvMessages;
    String nameFans;
    /**
     * Avatar URL drawn on rows whose "sender" is 0; rows with any other sender show the logo read
     * from a local file instead.
     */
    String headUrl;
    /** 图文所有的id **/
    private int[] iDividerRID = {R.id.send_history_divider_1, R.id.send_history_divider_2,
            R.id.send_history_divider_3, R.id.send_history_divider_4,
            R.id.send_history_divider_5, R.id.send_history_divider_6,
            R.id.send_history_divider_7};
    private int[] iLayoutRID = {R.id.send_history_layout_1, R.id.send_history_layout_2,
            R.id.send_history_layout_3, R.id.send_history_layout_4,
            R.id.send_history_layout_5, R.id.send_history_layout_6,
            R.id.send_history_layout_7, R.id.send_history_layout_8};
    private int[] iTitleRID = {R.id.send_history_title_1, R.id.send_history_title_2,
            R.id.send_history_title_3, R.id.send_history_title_4,
            R.id.send_history_title_5, R.id.send_history_title_6,
            R.id.send_history_title_7, R.id.send_history_title_8};
    private int[] iCoverImageRID = {R.id.send_history_cover_image_1, R.id.send_history_cover_image_2,
            R.id.send_history_cover_image_3, R.id.send_history_cover_image_4,
            R.id.send_history_cover_image_5, R.id.send_history_cover_image_6,
            R.id.send_history_cover_image_7, R.id.send_history_cover_image_8};
    /**
     * Supplies the original username used to build every media URL, and the fake id that names the
     * logo file.
     */
    Account account;

    /**
     * @param context 上下文
     * @param data    数据
     */
    public AuthorChatMsgAdapter(Context context
            , List<JSONObject> data
            , PullToRefreshListView lvMessages
            , String currentFansId,
                                String nameFans,
                                String headUrl,
                                Account account
    ) {
        mContext = context;
        // The caller's list is kept by reference until addAllData or clean replaces it with a new
        // list.
        lMessages = data;
        this.lvMessages = lvMessages;
        this.currentFansId = currentFansId;
        mInflater = LayoutInflater.from(mContext);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        ItemMaxWidth = (int) (outMetrics.widthPixels * 0.6f);
       ItemMinWidth = (int) (outMetrics.widthPixels * 0.15f);
        this.nameFans=nameFans;
        this.headUrl=headUrl;
        this.account=account;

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
        return position;
    }

    // 消息类型的数量
    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    /**
     * Any nonzero "sender" counts as a platform message. For example, {"sender":2} gives true,
     * {"sender":0} gives false, and a missing or non-numeric sender falls into the catch and also
     * gives false.
     */
    public boolean isPlatformMsg(JSONObject item) {
        boolean result = false;
        try {
            int sender = item.getInt("sender");
            if (sender != 0) {
                result = true;
            }
        } catch (JSONException e) {

        }
        return result;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final JSONObject item = lMessages.get(position);
            final boolean isPlatformMsg = isPlatformMsg(item);
            final long msgId;
            // A message with no "id" gets 0, which is then passed as text to the copy dialog.
            if (item.has("id"))
                msgId = item.optLong("id");
            else
                msgId = 0;
            final String type;
            if (item.has("msg_type"))
                type = item.getString("msg_type");
            else
                type = "";
            String msgContent;
            if (item.has("msg_content"))
                msgContent = item.getString("msg_content").toString();
            else
                msgContent = "";
            final String content = msgContent;
            // Expression spans are built for every row whatever its type, though only text rows
            // display them.
            final SpannableString ssContent = FaceConversionUtil.getInstace().getExpressionString(mContext, content);
            final ViewHolder holder;
            // No view to reuse: the layout follows the type and the sender, and every view is
            // looked up once and kept in the holder.
            if (convertView == null) {
                //第一次创建
                holder = new ViewHolder();
                if (type.equals("mpnews")) {
                    // 创建图文列表
                    convertView = mInflater.inflate(R.layout.send_all_history_item, null);
                    holder.isImageText = true;
                } else {
                    if (isPlatformMsg) {
                        convertView = mInflater.inflate(R.layout.chat_item_text_left, null);
                    } else {
                        convertView = mInflater.inflate(R.layout.chat_item_text_right, null);
                    }
                }

                holder.ivHeadImg = (ImageView) convertView.findViewById(R.id.fans_head);
                holder.tvMsgTime = (TextView) convertView.findViewById(R.id.msg_time);
                holder.tvMsgComtent = (TextView) convertView.findViewById(R.id.msg_content);
                holder.ivMsgImg = (ImageView) convertView.findViewById(R.id.msg_img);
                holder.ibMsgVoice = (ImageView) convertView.findViewById(R.id.msg_voice);
                holder.ibVedioBg = (ImageView) convertView.findViewById(R.id.iv_play_vedio);
                holder.gifMsgVoice = (GifView) convertView.findViewById(R.id.gif_chat);
                holder.voice_length = (TextView) convertView.findViewById(R.id.voice_length);
                holder.message_box = (RelativeLayout) convertView.findViewById(R.id.message_box);
                holder.rlVedio = (RelativeLayout) convertView.findViewById(R.id.rl_play_vedio);
                holder.send_history_item_time = (TextView) convertView.findViewById(R.id.send_history_time);
                // 查找图文相对布局
                for (int i = 0; i < 8; i++) {
                    holder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                    holder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                    holder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                    if (i != 7) {
                        holder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                    }
                }
                holder.isPlatformMsg = isPlatformMsg;
                convertView.setTag(holder);
            } else {
                // getItemViewType is not overridden, so BaseAdapter reports one view type and a
                // recycled view may have been built for any layout. The holder flags decide
                // whether it can be reused.
                if (type.equals("mpnews")) {
                    ViewHolder oldHolder = (ViewHolder) convertView.getTag();
                    // A recycled chat bubble cannot show articles, so the article layout is
                    // inflated in its place.
                    if (!oldHolder.isImageText) {
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.send_all_history_item, null);
                        // This holder only has the article views, so a later chat row that
                        // receives it is re-inflated by the isImageText check below.
                        holder.send_history_item_time = (TextView) convertView.findViewById(R.id.send_history_time);
                        // 查找图文相对布局
                        for (int i = 0; i < 8; i++) {
                            holder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                            holder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                            holder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                            if (i != 7) {
                                holder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                            }
                        }
                        holder.isImageText = true;
                        convertView.setTag(holder);
                    } else {
                        holder = oldHolder;
                    }
                } else {
                    ViewHolder oldHolder = (ViewHolder) convertView.getTag();
                    // Re-inflate when the recycled bubble is on the other side or came from an
                    // article row; otherwise the views of the old holder are reused as they are.
                    if (oldHolder.isPlatformMsg != isPlatformMsg || oldHolder.isImageText) {
                        holder = new ViewHolder();
                        if (isPlatformMsg) {
                            convertView = mInflater.inflate(R.layout.chat_item_text_left, null);
                        } else {
                            convertView = mInflater.inflate(R.layout.chat_item_text_right, null);
                        }
                        holder.lvMessages = lvMessages;
                        holder.ivHeadImg = (ImageView) convertView.findViewById(R.id.fans_head);
                        holder.tvMsgTime = (TextView) convertView.findViewById(R.id.msg_time);
                        holder.tvMsgComtent = (TextView) convertView.findViewById(R.id.msg_content);
                        holder.ivMsgImg = (ImageView) convertView.findViewById(R.id.msg_img);
                        holder.ibMsgVoice = (ImageView) convertView.findViewById(R.id.msg_voice);
                        holder.ibVedioBg = (ImageView) convertView.findViewById(R.id.iv_play_vedio);
                        holder.gifMsgVoice = (GifView) convertView.findViewById(R.id.gif_chat);
                        holder.voice_length = (TextView) convertView.findViewById(R.id.voice_length);
                        holder.message_box = (RelativeLayout) convertView.findViewById(R.id.message_box);
                        holder.rlVedio = (RelativeLayout) convertView.findViewById(R.id.rl_play_vedio);
                        holder.isPlatformMsg = isPlatformMsg;
                        holder.isImageText = false;
                        convertView.setTag(holder);
                    } else {
                        holder = oldHolder;
                    }
                }
            }

            // The article layout has its own time view, so the flag decides which one gets the
            // "MM-dd HH:mm" text. A message without "msg_create_time" keeps the text of the
            // recycled row.
            if (item.has("msg_create_time")) {
                long milliseconds = (long) item.getInt("msg_create_time");
                String dateStr = ToolUtil.formatDataTime(milliseconds, "MM-dd HH:mm");
                if (holder.isImageText) {
                    holder.send_history_item_time.setText(dateStr);
                } else {
                    holder.tvMsgTime.setText(dateStr);
                }
            }
            // Each type branch sets the visibility of all the content views, because a recycled
            // holder still shows whatever the previous row left visible.
            if ("text".equals(type)) {
                holder.tvMsgComtent.setVisibility(View.VISIBLE);
                holder.rlVedio.setVisibility(View.GONE);
                holder.ivMsgImg.setVisibility(View.GONE);
                holder.ibMsgVoice.setVisibility(View.GONE);
                holder.gifMsgVoice.setVisibility(View.GONE);
                holder.voice_length.setVisibility(View.GONE);
                holder.tvMsgComtent.setText(ssContent, TextView.BufferType.SPANNABLE);
                //设置自动识别链接
                holder.tvMsgComtent.setAutoLinkMask(Linkify.ALL);
                // Rows with sender 0 pass tag 0 and other rows pass tag 4; copyContent treats both
                // the same way and offers a copy option. Returning false leaves the long press
                // unconsumed.
                holder.tvMsgComtent.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (!isPlatformMsg) {
                            copyContent(ssContent, 0, msgId + "");
                        } else {
                            copyContent(ssContent, 4, msgId + "");
                        }
                        return false;
                    }
                });
            } else if ("video".equals(type) || "shortvideo".equals(type)) {


                holder.tvMsgComtent.setVisibility(View.GONE);
                holder.rlVedio.setVisibility(View.VISIBLE);
                holder.ivMsgImg.setVisibility(View.GONE);
                holder.ibMsgVoice.setVisibility(View.GONE);
                holder.gifMsgVoice.setVisibility(View.GONE);
                holder.voice_length.setVisibility(View.GONE);

                // The thumbnail comes from "ThumbMediaId" and the playable URL from "MediaId". If
                // "MediaId" is missing, getString throws, the outer catch logs the error, and the
                // row is returned as bound so far.
                setVdeioImgData(holder.ibVedioBg, content);
                JSONObject obj = new JSONObject(content);

                String realId = obj.getString("MediaId");
                String ImgUrl = WxbHttpComponent.getInstance().
                        getMsgTempMaterialAction(account.getOriginalUsername(), realId, "video");
                // The URL is kept on the view itself so the listener reads the URL of the row
                // currently bound, not a value captured from an earlier bind.
                holder.rlVedio.setTag(ImgUrl);
                holder.rlVedio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Toast.makeText(mContext, "正在加载...", Toast.LENGTH_SHORT).show();

                            Intent it = new Intent(mContext, VedioPlayerActivity.class);
                            it.putExtra("url", (String) v.getTag());
                            mContext.startActivity(it);
                        } catch (Exception e) {
                        }
                    }
                });

            } else if ("image".equals(type)) {
                holder.ivMsgImg.setVisibility(View.VISIBLE);
                holder.rlVedio.setVisibility(View.GONE);
                holder.tvMsgComtent.setVisibility(View.GONE);
                holder.ibMsgVoice.setVisibility(View.GONE);
                holder.gifMsgVoice.setVisibility(View.GONE);
                holder.voice_length.setVisibility(View.GONE);
                setImgData(holder.ivMsgImg, content);
            } else if ("voice".equals(type)) {
                holder.ivMsgImg.setVisibility(View.GONE);
                holder.rlVedio.setVisibility(View.GONE);
                holder.tvMsgComtent.setVisibility(View.GONE);
                holder.ibMsgVoice.setVisibility(View.VISIBLE);
                holder.gifMsgVoice.setVisibility(View.GONE);

                // The static icon is chosen by side; it is hidden while the animation plays.
                if (isPlatformMsg) {
                    holder.ibMsgVoice.setImageResource(R.mipmap.sender_voice_node_playing);
                } else {
                    holder.ibMsgVoice.setImageResource(R.mipmap.receiver_voice_node_playing);
                }
                // The row being played is re-bound, for example after scrolling, so the animation
                // is shown again instead of the static icon.
                if (mediaPlayer != null && mediaPlayer.isPlaying() && position == playVoicePosition) {
                    holder.ibMsgVoice.setVisibility(View.GONE);
                    holder.gifMsgVoice.setVisibility(View.VISIBLE);
                }

                final String path = content;
                holder.message_box.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Any clip already playing, in this row or another, is stopped and
                        // released before the new one starts.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            notifyDataSetChanged();
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        holder.ibMsgVoice.setVisibility(View.GONE);
                        holder.gifMsgVoice.setVisibility(View.VISIBLE);
                        playVoicePosition = position;
                        if (!isPlatformMsg) {
                            // The animation resource is loaded only the first time this view is
                            // tapped; the position stored as the tag marks that it is already
                            // loaded.
                            if (holder.gifMsgVoice.getTag() == null) {
                                voiceTags.add(position + "");
                                holder.gifMsgVoice.setTag(position + "");
                                holder.gifMsgVoice.setGifImage(R.mipmap.gif_chat_left);
                            }
                            holder.gifMsgVoice.setGifImageType(GifView.GifImageType.COVER);
                            playVoice(mContext, path, 0, holder, account);
                        } else {
                            if (holder.gifMsgVoice.getTag() == null) {
                                voiceTags.add(position + "");
                                holder.gifMsgVoice.setTag(position + "");
                                holder.gifMsgVoice.setGifImage(R.mipmap.gif_chat_right);
                            }
                            holder.gifMsgVoice.setGifImageType(GifView.GifImageType.COVER);
                            playVoice(mContext, path, 1, holder, account);
                        }
                    }
                });
                // Tapping the animation while a clip plays stops it early and puts the static icon
                // back; with nothing playing it does nothing.
                holder.gifMsgVoice.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            holder.ibMsgVoice.setVisibility(View.VISIBLE);
                            holder.gifMsgVoice.setVisibility(View.GONE);
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                });
            } else if ("mpnews".equals(type)) {
                JSONObject sendHistory = new JSONObject(content);
                // Android's org.json gives the text "null" when "news" is a JSON null, so that
                // case is skipped and the slots keep their previous content.
                if (sendHistory.has("news")) {
                    String newsArray = sendHistory.getString("news");
                    if (!"null".equals(newsArray)) {
                        JSONArray sendHistoryItem = new JSONArray(newsArray);
                        // Slots beyond the array are hidden. For example, with 3 articles, slots 0
                        // to 2 are shown, dividers 0 and 1 are shown, divider 2 is hidden as the
                        // last one, and slots 3 to 7 and dividers 3 to 6 are hidden.
                        for (int i = 0; i < 8; i++) {
                            if (i < sendHistoryItem.length()) {
                                JSONObject history_item = sendHistoryItem.getJSONObject(i);
                                holder.lTvTitle.get(i).setText(history_item.has("title") ? history_item.getString("title") : "");
                                ImageView ivCoverImage = holder.lIvCoverImage.get(i);
                                holder.lLayout.get(i).setVisibility(View.VISIBLE);
                                if (i < holder.lIvDivider.size()) {
                                    holder.lIvDivider.get(i).setVisibility(i == sendHistoryItem.length() - 1 ? View.GONE : View.VISIBLE);
                                }
                                // Only the first slot falls back to the large default image; the
                                // others use the small one.
                                int errId = (i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default);
                                WebchatComponent.displayImage(mContext, ivCoverImage, history_item.getString("thumb_url"), errId, R.mipmap.article_default);
                                holder.lLayout.get(i).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                    }
                                });
                            } else {
                                holder.lTvTitle.get(i).setText("");
                                ImageView ivCoverImage = holder.lIvCoverImage.get(i);
                                ivCoverImage.setImageBitmap(null);
                                holder.lLayout.get(i).setVisibility(View.GONE);
                                if (i != 7) {
                                    holder.lIvDivider.get(i).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
            // The tag is set again so the holder chosen in any branch above stays attached to the
            // returned view.
            convertView.setTag(holder);
            // Rows with sender 0 load the round avatar from headUrl; other rows read the logo file
            // saved under the account's fake id.
            if (!isPlatformMsg) {
                WebchatComponent.displayRoundImage(mContext, holder.ivHeadImg,headUrl, R.mipmap.icon_user, R.mipmap.icon_user,10);
            } else {
                // The whole file is read into one buffer sized by available(). If the file is
                // missing, the exception goes to the outer catch, so the avatar click listener
                // below is not attached for that row.
                InputStream in = MyApplication.getMyContext().openFileInput("logo_" + account.getFakeId());
                int len = in.available();
                byte[] buffer = new byte[len];
                in.read(buffer);
                in.close();
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

                // A 12-pixel corner radius here, against 10 for the avatar loaded from headUrl.
                bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 12.0f);


                holder.ivHeadImg.setImageBitmap(bitmap);

            }
            holder.ivHeadImg.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Only the avatar on rows with sender 0 opens the profile, passing
                    // currentFansId as "id"; taps on other avatars do nothing.
                    if (!isPlatformMsg) {
                        Intent it = new Intent(mContext, AuthorFansInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", currentFansId);
                        it.putExtras(bundle);
                        mContext.startActivity(it);
                    }

                }
            });
        } catch (Exception e) {
            // Any failure while binding stops the remaining steps, and the view is returned in
            // whatever state it reached.
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * An empty content string, or JSON without "ThumbMediaId", leaves the image view as it is.
     * Invalid JSON is only logged.
     */
    private void setVdeioImgData(ImageView imageView, String content) {
        if ("".equals(content)) {
        } else {
            try {
                JSONObject obj = new JSONObject(content);
                String realId = "";
                if (obj.has("ThumbMediaId")) {
                    realId = obj.getString("ThumbMediaId");
                }
                if ("".equals(realId)) {
                } else {
                    String ImgUrl = WxbHttpComponent.getInstance().
                            getMsgTempMaterialAction(account.getOriginalUsername(), realId, "thumb");
                    WebchatComponent.displayImage(mContext, imageView, ImgUrl
                            , R.mipmap.article_default, R.mipmap.article_default);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    // 是否全部enable 如果是false则不能对分割线等事件做出响应
    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled, every row reports disabled, so the list itself handles no row
        // clicks; taps reach only the listeners set on child views in getView.
        return false;
    }

    //当前cell是否enabled
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Builds and shows the long-press dialog. For tags 0 and 4 the first option reads "复制" and
     * copies the plain text; for any other tag it reads "下载图片" and its tap only closes the dialog.
     * The second option is always hidden.
     */
    private void copyContent(final SpannableString content, final int tag, final String id) {
        View view = View.inflate(mContext, R.layout.dialog_chat_message, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        TextView tvCopy = (TextView) view.findViewById(R.id.tv_copy_messages);
        TextView tvSave = (TextView) view.findViewById(R.id.tv_save_messages);

        if (tag == 0 || tag == 4) {
            tvCopy.setText("复制");
            tvCopy.setVisibility(View.VISIBLE);
        } else {
            tvCopy.setText("下载图片");
        }
        // Hidden for every tag, so the dialog offers a single action.
        tvSave.setVisibility(View.GONE);

        final AlertDialog dialog = builder.create();
        dialog.show();
        tvCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tag == 0 || tag == 4) {
                    copyContent(content.toString());
                } else {

                }
                // The dialog closes after the tap whatever the tag was.
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads "PicUrl" from the JSON content. A missing or empty URL shows the default image;
     * otherwise the image is loaded and tapping it opens PictureActivity with the URL as "src".
     */
    public void setImgData(ImageView imageView, String content) {
        if ("".equals(content)) {

        } else {
            try {
                JSONObject obj = new JSONObject(content);
                String ImgUrl = "";
                if (obj.has("PicUrl")) {
                    ImgUrl = obj.getString("PicUrl");
                }
                if ("".equals(ImgUrl)) {
                    imageView.setImageResource(R.mipmap.article_default);
                } else {
                    WebchatComponent.displayImage(mContext, imageView, ImgUrl
                            , R.mipmap.article_default, R.mipmap.article_default);
                    final String picUrl = ImgUrl;
                    imageView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent it = new Intent(mContext, PictureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("src", picUrl);
                            it.putExtras(bundle);

                            // The flag lets the activity start even when mContext is not an
                            // Activity context.
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            mContext.startActivity(it);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * 加载数据
     */
    public boolean addAllData(List<JSONObject> data) {
        // New messages go ahead of the current ones. For example, current [a, b] plus data [c]
        // gives [c, a, b]. With an empty data list nothing changes and false is returned.
        boolean res = false;

        List<JSONObject> oldMessages = lMessages;//临时保存已有的对象。
        if (data.size() > 0) {
            lMessages = new ArrayList<JSONObject>();
            lMessages.addAll(data);                   //添加新的[消息对象]
            // The result is that of adding the old messages, so it is false when the current list
            // was empty, even though the new data was added.
            res = lMessages.addAll(oldMessages);        //重新添加旧对象
            notifyDataSetChanged();                   //刷新UI
        }
        return res;
    }

    /**
     * 删除所有
     */
    public boolean clean() {
        // A new list is assigned rather than clearing the current one, so a list the caller passed
        // in is left untouched.
        lMessages = new ArrayList<JSONObject>();
        notifyDataSetChanged();
        return true;
    }


    /**
     * The content is JSON holding the clip's "MediaId"; without it nothing plays. Preparation runs
     * asynchronously, and a failure to set the source is logged and the player released.
     */
    public static void playVoice(final Context mContext, final String path, final int flag, final ViewHolder holder, final Account account) {
        try {
            // Invalid JSON throws here and is caught at the end, which shows the exception
            // message, or "系统错误" when there is none, as a toast.
            JSONObject obj = new JSONObject(path);
            String realId = "";
            if (obj.has("MediaId")) {
                realId = obj.getString("MediaId");
            }
            if ("".equals(realId)) {

            } else {

                // The "voice" kind of the same URL builder is used for the image and video rows
                // with "thumb" and "video".
                String requestUrl = WxbHttpComponent.getInstance().getMsgTempMaterialAction(account.getOriginalUsername(), realId, "voice");
                // Assigning the shared static player here replaces any previous reference; any
                // player still held, such as one still preparing, is released first.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                // The player is reset before its stream type and data source are set.
                mediaPlayer.reset();

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Uri uri = Uri.parse(com.solvevex.weixiaobao.utils.OkhttpUtil.url(requestUrl));
                try {
                    mediaPlayer.setDataSource(mContext, uri);
                    // Playback starts only once asynchronous preparation has finished, so the UI
                    // thread is not blocked while the clip loads.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }

                // On completion the shared player is released and nulled, and the holder passed in
                // gets its static icon back in place of the animation.
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        holder.gifMsgVoice.setVisibility(View.GONE);
                        holder.ibMsgVoice.setVisibility(View.VISIBLE);
                    }
                });
                //播放错误时调用
                mediaPlayer.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
            }
        } catch (Exception e) {

            Toast.makeText(mContext, e.getMessage() != null ? e.getMessage() : "系统错误", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 复制内容到剪切板
     */
    @SuppressWarnings("deprecation")
    private void copyContent(String content) {
        // The text is put on the clipboard as plain text with a null label, and a toast confirms
        // it.
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
        Toast.makeText(mContext, "复制完成", Toast.LENGTH_SHORT).show();
    }

    // 重用对象
    private static class ViewHolder {
        /**
         * These two flags record which layout the holder's views came from; getView compares them
         * with the next message to decide whether to reuse the view or inflate a new one.
         */
        public boolean isPlatformMsg = false;
        public boolean isImageText = false;
        public ImageView ivHeadImg;
        public TextView tvMsgTime;
        public TextView tvMsgComtent;
        public ImageView ivMsgImg;
        public ImageView ibMsgVoice;
        public ImageView ibVedioBg;
        public GifView gifMsgVoice;
        public TextView voice_length;
        public RelativeLayout message_box;
        public RelativeLayout rlVedio;
        /**
         * Eight article slots, filled in the order of the id arrays, so index i of each list
         * belongs to slot i.
         */
        public List<RelativeLayout> lLayout = new ArrayList<>();
        public List<TextView> lTvTitle = new ArrayList<>();
        public List<ImageView> lIvCoverImage = new ArrayList<>();
        public List<ImageView> lIvDivider = new ArrayList<>();
        public TextView send_history_item_time;
        public PullToRefreshListView lvMessages;
    }
}
