/*
 * Binds one fan conversation, a list of chat-message JSON objects, to ListView rows. Each row gets
 * a left or right chat bubble, or an eight-slot article layout. getView reads each JSONObject's
 * fields and checks flags kept in the recycled view's ViewHolder to decide whether the view can be
 * reused or must be reinflated. It then shows only the child views that fit the message type:
 * text, image, voice, video or article. Voice playback goes through one static MediaPlayer plus
 * playVoicePosition, so starting a clip releases the previous one, and the playing row keeps its
 * animation when it is rebound. Image, voice, video and article requests use URLs or calls from
 * MPWeixinUtil, built from the current account's token and, where needed, its cookie.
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
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

public class ChatMsgViewAdapter extends BaseAdapter {
    /**
     * Returned by getViewTypeCount. getItemViewType is not overridden, so BaseAdapter's default
     * reports type 0 for every row, and any recycled view may reach any position. getView
     * therefore checks the ViewHolder flags itself before reusing a view.
     */
    private static final int ITEMCOUNT = 2;// 消息类型的数量
    public boolean isAutoScroll = true;
    private Context mContext;
    /**
     * Holds row positions as strings, each added once when that row's voice is first tapped.
     */
    private List<String> voiceTags = new ArrayList<String>();
    private List<String> voiceLengths = new ArrayList<String>();
    /**
     * The caller's list is kept by reference, not copied, so addAllData appends to the same list
     * the caller passed in.
     */
    private List<JSONObject> lMessages;
    private LayoutInflater mInflater;
    /**
     * Static, so it is shared by every adapter instance and by the static playVoice. A null value
     * means no player is alive. It is set in playVoice and cleared on stop, completion, error or
     * release.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Written when a voice row is tapped. getView compares it with the bound position to keep the
     * GIF showing while mediaPlayer reports it is playing.
     */
    private  int playVoicePosition = -1 ;//正在播放的ListView的位置
    private ListView lvMessages;
    /**
     * Both widths are computed once in the constructor from the screen width: 15% and 60% of it.
     */
    private int ItemMinWidth;
    private int ItemMaxWidth;
    /**
     * isPlatformMsg treats any message whose fakeid differs from this id as sent by the platform
     * side, not by the fan.
     */
    private String currentFansId;

    /**
     * View ids of the eight article slots on the article layout, indexed 0 to 7. They are matched
     * by index with the title and cover arrays below.
     */
    private int[] iLayoutRID ={R.id.send_history_layout_1,R.id.send_history_layout_2,R.id.send_history_layout_3,R.id.send_history_layout_4,
            R.id.send_history_layout_5,R.id.send_history_layout_6,R.id.send_history_layout_7,R.id.send_history_layout_8};

    private int[] iTitleRID ={R.id.send_history_title_1,R.id.send_history_title_2,R.id.send_history_title_3,R.id.send_history_title_4,
            R.id.send_history_title_5,R.id.send_history_title_6,R.id.send_history_title_7,R.id.send_history_title_8};

    private int[] iCoverImageRID ={R.id.send_history_cover_image_1,R.id.send_history_cover_image_2,R.id.send_history_cover_image_3,R.id.send_history_cover_image_4,
            R.id.send_history_cover_image_5,R.id.send_history_cover_image_6,R.id.send_history_cover_image_7,R.id.send_history_cover_image_8};

    /**
     * Only seven divider ids, because a divider sits between two neighbouring slots. Every loop
     * that touches dividers skips index 7 or checks the list size first.
     */
    private int[] iDividerRID = {R.id.send_history_divider_1,R.id.send_history_divider_2,R.id.send_history_divider_3,R.id.send_history_divider_4,
            R.id.send_history_divider_5,R.id.send_history_divider_6,R.id.send_history_divider_7,};

    public ChatMsgViewAdapter(Context context, List<JSONObject> lMessages, ListView lvMessages, String currentFansId) {
        this.mContext = context;
        this.lMessages = lMessages;
        this.lvMessages = lvMessages;
        this.currentFansId = currentFansId;
        mInflater = LayoutInflater.from(context);
        // The display metrics are read once, so the widths stay fixed for the adapter's life. For
        // example, a 1080 px wide screen gives ItemMaxWidth 648 and ItemMinWidth 162.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);// 获得窗口大小
        ItemMaxWidth = (int) (outMetrics.widthPixels * 0.6f);
        ItemMinWidth = (int) (outMetrics.widthPixels * 0.15f);
    }

    @Override
    public int getCount() {
        return lMessages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no object. Row data is read straight from lMessages by position inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    /**
     * Returning false for every row, together with areAllItemsEnabled, stops the ListView's own
     * row selection. Taps still reach the click listeners set on child views.
     */
    @Override
    public boolean isEnabled(int position) {
        // 聊天消息不能点击
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    /**
     * Compares the message's fakeid with currentFansId. If "fakeid" is missing, the JSONException
     * is swallowed and the result stays false, so such a row is drawn as a fan message.
     */
    public boolean isPlatformMsg(JSONObject item) {
        boolean isPlatformMsg = false;
        try {
            String fakeid = item.getString("fakeid");
            isPlatformMsg = !fakeid.equals(currentFansId);
        } catch (JSONException e) {
        }
        return isPlatformMsg;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final JSONObject row = lMessages.get(position);
            boolean isPlatformMsg = this.isPlatformMsg(row);
            // Optional fields fall back to 0 or an empty string when absent. "date_time" is read
            // without a has() check, so a row missing it throws and is left mostly unbound.
            final long id = row.has("id") ? row.getLong("id") : 0;
            final int type = row.has("type") ? row.getInt("type") : 0;
            final String fakeid = row.has("fakeid") ? row.getString("fakeid") : "";
            final String nickName = row.has("nick_name") ? row.getString("nick_name") : "";
            final String dateTime = ToolUtil.formatDataTime(row.getInt("date_time"),
                    "MM-dd HH:mm");
            String msgComtent = row.has("content") ? row.getString("content").toString() : "";
            // Message text is turned into a SpannableString by FaceConversionUtil. The spannable
            // is what the text case displays and what a long press copies.
            final SpannableString content = FaceConversionUtil.getInstace().getExpressionString(
                    mContext, msgComtent);
            final String source = row.has("source") ? row.getString("source") : "";
            JSONArray sendHistoryItem = new JSONArray();
            // "multi_item" may hold an array or a single object. The object case is wrapped into a
            // one-element array, so the article loop always iterates a JSONArray. With no
            // "multi_item", the array stays empty and every slot is hidden.
            if(row.has("multi_item") ){
                String str = row.getString("multi_item");
                if (ToolUtil.getJSONType(str)) {
                     sendHistoryItem = row.getJSONArray("multi_item");// 如果为JSONArray对象，需要的代码
                } else {
                    JSONObject  jsonObject = row.getJSONObject("multi_item");
                    // 如果为JSONObject对象，需要的代码
                    sendHistoryItem.put(jsonObject);
                }
            }
            ViewHolder viewHolder;
            // On a fresh view the layout is chosen by message kind: type 6 gets the article
            // layout, other platform messages the left bubble, and fan messages the right bubble.
            if (convertView == null) { // 第一次初始化
                viewHolder = new ViewHolder();
                if (type == 6) {
                    convertView = mInflater.inflate(R.layout.send_all_history_item, null);
                    viewHolder.isImageText = true;
                }else {
                    if (isPlatformMsg) {
                        convertView = mInflater.inflate(R.layout.chat_item_text_left, null);
                    } else {
                        convertView = mInflater.inflate(R.layout.chat_item_text_right, null);
                    }
                }
                viewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.fans_head);
                viewHolder.tvMsgTime = (TextView) convertView.findViewById(R.id.msg_time);
                viewHolder.tvMsgComtent = (TextView) convertView.findViewById(R.id.msg_content);
                viewHolder.ivMsgImg = (ImageView) convertView.findViewById(R.id.msg_img);
                viewHolder.ibMsgVoice = (ImageView) convertView.findViewById(R.id.msg_voice);
                viewHolder.ibVedioBg = (ImageView) convertView.findViewById(R.id.iv_play_vedio);
                viewHolder.gifMsgVoice = (GifView) convertView.findViewById(R.id.gif_chat);
                viewHolder.voice_length = (TextView)convertView.findViewById(R.id.voice_length);
                viewHolder.message_box = (RelativeLayout)convertView.findViewById(R.id.message_box);
                viewHolder.rlVedio = (RelativeLayout)convertView.findViewById(R.id.rl_play_vedio);
                viewHolder.send_history_item_time = (TextView) convertView.findViewById(R.id.send_history_time);
                // Fills the slot lists with the views found for the eight title, cover and layout
                // ids, and seven dividers, so indexes match the id arrays.
                for(int i = 0 ; i < 8 ;i ++){
                    viewHolder.lLayout.add((RelativeLayout)convertView.findViewById(iLayoutRID[i]));
                    viewHolder.lTvTitle.add((TextView)convertView.findViewById(iTitleRID[i]));
                    viewHolder.lIvCoverImage.add((ImageView)convertView.findViewById(iCoverImageRID[i]));
                    if(i != 7)
                    viewHolder.lIvDivider.add((ImageView)convertView.findViewById(iDividerRID[i]));
                }
                // The flags stored in the holder record which layout was inflated, and the reuse
                // checks below compare them with the current row.
                viewHolder.isPlatformMsg = isPlatformMsg;
                convertView.setTag(viewHolder);
            } else {
                if (type == 6){
                    viewHolder = (ViewHolder) convertView.getTag();
                    // An article row can reuse only a view already inflated with the article
                    // layout. Otherwise a new article view and holder are built, and the recycled
                    // view is ignored.
                    if(viewHolder == null || !viewHolder.isImageText){
                        viewHolder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.send_all_history_item, null);
                        viewHolder.send_history_item_time = (TextView) convertView.findViewById(R.id.send_history_time);
                        for(int i = 0 ; i < 8 ;i ++){
                            viewHolder.lLayout.add((RelativeLayout)convertView.findViewById(iLayoutRID[i]));
                            viewHolder.lTvTitle.add((TextView)convertView.findViewById(iTitleRID[i]));
                            viewHolder.lIvCoverImage.add((ImageView)convertView.findViewById(iCoverImageRID[i]));
                            if(i != 7)
                                viewHolder.lIvDivider.add((ImageView)convertView.findViewById(iDividerRID[i]));
                        }
                        viewHolder.isImageText = true;
                        convertView.setTag(viewHolder);
                    }
                }else {
                    viewHolder = (ViewHolder) convertView.getTag();
                    // A chat row is reinflated when the recycled view has no holder, was built for
                    // the other side, or is an article layout. For example, a fan message landing
                    // on a left-bubble view fails the isPlatformMsg match and gets a fresh
                    // right-bubble view.
                    if (viewHolder == null || viewHolder.isPlatformMsg != isPlatformMsg || viewHolder.isImageText) {
                        viewHolder = new ViewHolder();
                        if (isPlatformMsg) {
                            convertView = mInflater.inflate(R.layout.chat_item_text_left, null);
                        } else {
                            convertView = mInflater.inflate(R.layout.chat_item_text_right, null);
                        }
                        viewHolder.lvMessages = lvMessages;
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
                        viewHolder.isPlatformMsg = isPlatformMsg;
                        viewHolder.isImageText = false;
                        convertView.setTag(viewHolder);
                    }
                }
            }

            // The two layouts keep the timestamp in different views, so the holder flag picks
            // which one to fill.
            if(viewHolder.isImageText){
                viewHolder.send_history_item_time.setText(dateTime);
            }else {
                viewHolder.tvMsgTime.setText(dateTime);
            }
            switch (type) {
                // Each case sets the visibility of every message view in the bubble. A recycled
                // view may still show views from an earlier message type, so all of them must be
                // reset.
                case 1: // 文本消息
                    viewHolder.tvMsgComtent.setVisibility(View.VISIBLE);
                    viewHolder.rlVedio.setVisibility(View.GONE);
                    viewHolder.ivMsgImg.setVisibility(View.GONE);
                    viewHolder.ibMsgVoice.setVisibility(View.GONE);
                    viewHolder.gifMsgVoice.setVisibility(View.GONE);
                    viewHolder.voice_length.setVisibility(View.GONE);
                    viewHolder.tvMsgComtent.setText(content, TextView.BufferType.SPANNABLE);
                    viewHolder.tvMsgComtent.setAutoLinkMask(Linkify.ALL);
                    // Returning false leaves the long press unconsumed. The dialog's tag is 0 for
                    // fan text and 4 for platform text, and both show the copy action.
                    viewHolder.tvMsgComtent.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(!isPlatformMsg) {
                                copyContent(content,0,id+"");
                            }else {
                                copyContent(content, 4,id+"");
                            }
                            return false;

                        }
                    });
                    break;
                // The thumbnail is loaded in "large" mode. The same token, id, mode and source
                // build the URL handed to PictureActivity, so the full view opens the same image.
                case 2: // 图片消息

                    viewHolder.ivMsgImg.setVisibility(View.VISIBLE);
                    viewHolder.rlVedio.setVisibility(View.GONE);
                    viewHolder.tvMsgComtent.setVisibility(View.GONE);
                    viewHolder.ibMsgVoice.setVisibility(View.GONE);
                    viewHolder.gifMsgVoice.setVisibility(View.GONE);
                    viewHolder.voice_length.setVisibility(View.GONE);
                    setImgData(viewHolder.ivMsgImg, String.valueOf(id), "large", source);
                    final  String imgDataUrl =  MPWeixinUtil.getImgDataUrl(
                            WebchatComponent.getCurrentAccountInfo().getToken(),
                            String.valueOf(id), "large", source);

                    viewHolder.ivMsgImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(mContext,PictureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("src", imgDataUrl);
                            it.putExtras(bundle);
                            // mContext is not guaranteed to be an Activity. Starting an activity
                            // from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(it);
                        }
                    });

                    break;
                // The bubble icon depends on side. The duration label turns "play_length"
                // milliseconds into whole seconds, rounding up.
                case 3: // 语音消息
                    viewHolder.ivMsgImg.setVisibility(View.GONE);
                    viewHolder.rlVedio.setVisibility(View.GONE);
                    viewHolder.tvMsgComtent.setVisibility(View.GONE);
                    viewHolder.ibMsgVoice.setVisibility(View.VISIBLE);
                    viewHolder.gifMsgVoice.setVisibility(View.GONE);
                    viewHolder.voice_length.setVisibility(View.VISIBLE);
                    if(isPlatformMsg){
                        viewHolder.ibMsgVoice.setImageResource(R.mipmap.sender_voice_node_playing);
                    }else {
                        viewHolder.ibMsgVoice.setImageResource(R.mipmap.receiver_voice_node_playing);
                    }
                    String playLength = row.has("play_length") ? row.getString("play_length") :"";
                    // For example, "2300" gives 2300/1000.0 = 2.3, ceil 3, shown as 3''. An empty
                    // or non-numeric play_length makes parseInt throw, and the outer catch ends
                    // binding.
                    viewHolder.voice_length.setText(String.valueOf((int)Math.ceil(Integer.parseInt(playLength)/1000.0)) + "''");
                    // On rebind, the row whose position matches playVoicePosition swaps the static
                    // icon for the GIF while audio is playing. Other rows keep the icon set just
                    // above.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (position == playVoicePosition) {
                            viewHolder.ibMsgVoice.setVisibility(View.GONE);
                            viewHolder.gifMsgVoice.setVisibility(View.VISIBLE);
                        }
                    }
                    // A final copy of the holder, so the click listeners and the playback
                    // callbacks can reach this row's icon and GIF views.
                    final ViewHolder holder = viewHolder;
                    viewHolder.message_box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A clip already playing is stopped and released first.
                            // notifyDataSetChanged makes the list rebind its rows, so the row that
                            // showed the animation is redrawn with the static icon.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                notifyDataSetChanged();
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            holder.ibMsgVoice.setVisibility(View.GONE);
                            holder.gifMsgVoice.setVisibility(View.VISIBLE);
                            playVoicePosition = position;
                            if(!isPlatformMsg) {
                                // voiceTags holds positions as strings. The GIF resource is set
                                // on every tap, since a recycled or new view may not hold it yet.
                                if(!voiceTags.contains(""+position)) {
                                    voiceTags.add(""+position);
                                }
                                holder.gifMsgVoice.setGifImage(R.mipmap.gif_chat_left);
                                holder.gifMsgVoice.setGifImageType(GifView.GifImageType.COVER);
                                //粉丝发来的语音
                              playVoice(mContext, String.valueOf(id), 0,holder);
                            }else {
                                if(!voiceTags.contains(""+position)){
                                    voiceTags.add(""+position);
                                }
                                holder.gifMsgVoice.setGifImage(R.mipmap.gif_chat_right);
                                holder.gifMsgVoice.setGifImageType(GifView.GifImageType.COVER);
                                //公众号发出的语音
                                playVoice(mContext, String.valueOf(id),  1,holder);
                            }
                        }
                    });
                    // Tapping the animation while audio plays stops and releases the player and
                    // restores this row's icon. If nothing is playing, the tap does nothing.
                    viewHolder.gifMsgVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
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
                    break;
                // Types 4 and 62 share the video layout. The cover is loaded in "small" mode into
                // the view behind the play overlay.
                case 4: // 视频消息
                case 62:
                    viewHolder.tvMsgComtent.setVisibility(View.GONE);
                    viewHolder.rlVedio.setVisibility(View.VISIBLE);
                    viewHolder.ivMsgImg.setVisibility(View.GONE);
                    viewHolder.ibMsgVoice.setVisibility(View.GONE);
                    viewHolder.gifMsgVoice.setVisibility(View.GONE);
                    viewHolder.voice_length.setVisibility(View.GONE);
                    setImgData(viewHolder.ibVedioBg, String.valueOf(id), "small", source);
                    final Account account = WebchatComponent.getCurrentAccountInfo();

                    String vedioUrl = MPWeixinUtil.getMyMedioDataUrl(account.getToken(),
                            id + "");

                    // The video URL is stored on the clickable view's tag, and the listener reads
                    // it back from v.getTag(). A recycled view therefore opens the URL of the row
                    // it is currently bound to.
                    viewHolder.rlVedio.setTag(vedioUrl);
                    viewHolder.rlVedio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any exception from starting the player activity is swallowed after
                            // the loading toast has been shown.
                            Intent it = null;
                            try {
                                Toast.makeText(mContext, "正在加载...",
                                        Toast.LENGTH_SHORT).show();
                                it = new Intent(mContext,
                                        VedioPlayerActivity.class);
                                String url=(String) v.getTag();
                                it.putExtra("url", url);
                                mContext.startActivity(it);
                            } catch (Exception e) {

                            }
                        }
                    });
                    break;
                // Fills up to eight article slots from sendHistoryItem. For example, with 3 items,
                // slots 0 to 2 are shown and dividers 0 and 1 stay visible. Divider 2 is hidden
                // because it follows the last item. Slots 3 to 7 and dividers 3 to 6 are cleared
                // and hidden.
                case 6: // 文章
                        //设置标题
                        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
                        for (int i = 0; i < 8; i++) {
                            if(i < sendHistoryItem.length()){
                                JSONObject history_item = sendHistoryItem.getJSONObject(i);
                                viewHolder.lTvTitle.get(i).setText(history_item.has("title") ? history_item.getString("title") : "");
                                final ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
                                viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
                                // Copies the loop index and message fields into finals so each
                                // slot's listener keeps its own values.
                                final int finalI = i;
                                final String msg_id = history_item.has("msg_id") ? history_item.getString("msg_id") : "";
                                // A missing "title" gives an empty headline, as in the has() guard
                                // just above.
                                final String title = history_item.has("title") ? history_item.getString("title") : "";
                                viewHolder.lLayout.get(i).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The article is requested with the slot's msg_id and a
                                        // 1-based index, so slot 0 sends 1. The reply is parsed in
                                        // the callback.
                                        MPWeixinUtil.getMaterialArticle(curAccount.getCookie(), curAccount.getToken(),
                                                msg_id, finalI + 1, new MPWeixinUtil.MPWeixinCallback() {
                                                    @Override
                                                    public void exec(Response response) throws IOException {
                                                        try {
                                                            JSONObject data;
                                                            final JSONObject jsonObject = new JSONObject(response.body().string());
                                                            data = jsonObject.getJSONObject("base_resp");
                                                            // A missing "ret" is taken as -1, so it falls into
                                                            // the failure toast branch.
                                                            final int ret = data.has("ret") ? data.getInt("ret") : -1;
                                                            // The result is posted to the main looper, so the
                                                            // toast and startActivity run on the UI thread
                                                            // whatever thread runs the callback.
                                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (ret == 0) {
                                                                        String url = null;
                                                                        try {
                                                                            // On a missing "temp_url" a failure toast is shown
                                                                            // and nothing opens.
                                                                            url = jsonObject.getString("temp_url");
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            Toast.makeText(mContext, "打开文章失败", Toast.LENGTH_SHORT).show();
                                                                            return;
                                                                        }
                                                                        // WebActivity receives a fixed title, the temporary
                                                                        // URL, the slot's headline, the sender's nick_name,
                                                                        // and "false" as a string, not a boolean, for
                                                                        // wechat_preview.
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
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                    }
                                });

                                // Guards index 7, which has no divider entry.
                                if (i < viewHolder.lIvDivider.size()) {
                                    viewHolder.lIvDivider.get(i).setVisibility((i == sendHistoryItem.length() - 1) ? View.GONE : View.VISIBLE);
                                }
                                // "cover" is read without a has() check, so a slot without a cover
                                // throws and stops the rest of the binding. The first slot uses
                                // the big default image as its loading placeholder.
                                WebchatComponent.displayImage(mContext, ivCoverImage, history_item.getString("cover"), (i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default), R.mipmap.article_default);
                            }
                            else {
                                viewHolder.lTvTitle.get(i).setText("");
                                ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
                                // A hidden slot's title and bitmap are cleared as well, so a
                                // recycled article view keeps no stale content from a longer
                                // article list.
                                ivCoverImage.setImageBitmap(null);
                                viewHolder.lLayout.get(i).setVisibility(View.GONE);
                                if (i != 7) {
                                    viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
                                }
                            }
                        }
                    convertView.setTag(viewHolder);
                    viewHolder.send_history_item_time.setText(ToolUtil.formatDataTime(row.getInt("date_time"),
                            "MM-dd HH:mm"));
                    break;
                default:
                    break;
            }
            // 头像
            WebchatComponent.displayFansHead(mContext, viewHolder.ivHeadImg, fakeid);
            viewHolder.ivHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only fan messages react to an avatar tap. The profile page always gets
                    // currentFansId, not the row's fakeid.
                    if (!isPlatformMsg) {
                        Intent it = new Intent(mContext, FansInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", currentFansId);
                        it.putExtras(bundle);
                        mContext.startActivity(it);
                    }
                }
            });

        } catch (Exception e) {

        }
        // When an exception occurs, the view is returned as far as it got. If the failure came
        // before inflation, an empty view stands in for the missing one.
        if (convertView == null) {
            convertView = new View(mContext);
        }
        return convertView;
    }

    private void playVedio(String id){

    }

    /**
     * 内容复制
     * @param tag 0 -- 粉丝发送的文本消息，4 -- 公众号发出的文本消息，其它为图片
     * @param id 消息id
     */
    private void copyContent(final SpannableString content, final  int tag, final String id){
        // Builds a small dialog from dialog_chat_message. The first entry is labelled for copying
        // when tag is 0 or 4, and for image download otherwise. The save entry is hidden before
        // the dialog is shown.
        final View view =  mInflater.inflate(R.layout.dialog_chat_message,null);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setView(view);
        TextView tvCopy = (TextView) view.findViewById(R.id.tv_copy_messages);
        TextView tvSave= (TextView) view.findViewById(R.id.tv_save_messages);
        if (tag == 0 || tag == 4)
        {
            tvCopy.setText("复制");
            tvCopy.setVisibility(View.VISIBLE);
        }else {
            tvCopy.setText("下载图片");
        }
        tvSave.setVisibility(View.GONE);
        final AlertDialog dialog = builder.create();
        dialog.show();

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only text tags copy anything. For other tags the tap just closes the dialog.
                if(tag == 0 || tag == 4)
                    copyContent(content.toString());
                dialog.dismiss();
            }
        });

        // The account is read when the dialog opens, so a later save uses the cookie and token
        // current at that moment.
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    MPWeixinUtil.saveMessage(curAccount.getCookie(), curAccount.getToken(), id, "1", new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            // An unsuccessful HTTP response ends silently. A successful one is
                            // judged by base_resp.ret, where 0 means saved.
                            if (response.isSuccessful()) {
                                try {
                                    String resp = response.body().string();
                                    JSONObject ret = new JSONObject(resp);
                                    if (ret.getJSONObject("base_resp").getInt("ret") != 0) {
                                        Toast.makeText(mContext, "收藏失败" + ret, Toast.LENGTH_SHORT).show();
                                    } else {
                                        new Handler(Looper.getMainLooper()).post(new Runnable(){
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
     * Shared by the image and video cases. The token comes from the current account each call, and
     * the loading and fail images cover the fetch and an error.
     */
    public void setImgData(ImageView imageView, String id, String mode, String source) {
        String url = MPWeixinUtil.getImgDataUrl(
                WebchatComponent.getCurrentAccountInfo().getToken(),
                id, mode, source);
        WebchatComponent.displayImage(mContext, imageView, url,
                R.mipmap.loading, R.mipmap.fail);
    }

    /**
     * An empty list returns false and skips the refresh. Otherwise the result of addAll is
     * returned, and the list is redrawn. For example, adding 20 messages to 30 gives getCount 50.
     * The argument must not be null.
     */
    public boolean addAllData(List<JSONObject> data) {
        boolean res = false;
        if (data.size() > 0) {
            res = this.lMessages.addAll(data);
            notifyDataSetChanged();
        }
        return res;
    }

    /**
     *
     * @param context 上下文
     * @param id 语音消息的id
     * @param tag 0 粉丝发来的语音 1 公众号发出的语音
     */
    public static void playVoice(final Context context, String id, final int tag, final ViewHolder holder) {
        Account account = WebchatComponent.getCurrentAccountInfo();

        String requestUrl = "";
        if (tag == 0){
            requestUrl = MPWeixinUtil.getVoiceDataUrl(account.getToken(), id);
        }else {
            requestUrl = MPWeixinUtil.getMyVoiceDataUrl(account.getToken(),id);
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        // The account cookie is sent as a request header through setDataSource, along with the URL
        // produced by OkhttpUtil.url.
        headers.put("Cookie", account.getCookie());
        try {
            // Any earlier player is released before a new one replaces it, so at most one native
            // player is held in the static field.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Uri uri = Uri.parse(com.solvevex.weixiaobao.utils.OkhttpUtil.url(requestUrl));
            mediaPlayer.setDataSource(context, uri, headers);

            try {
                // prepareAsync returns at once. Playback starts in onPrepared, once enough data is
                // loaded.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                releaseVoice(mediaPlayer, holder);
                return;
            }
            // The completion and error listeners are attached before preparation finishes. On
            // completion the player is released, the static field is cleared, and the row goes
            // back to the static icon.
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            holder.gifMsgVoice.setVisibility(View.GONE);
                            holder.ibMsgVoice.setVisibility(View.VISIBLE);
                        }
                    });
            mediaPlayer
                    .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what,
                                               int extra) {
                            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT)
                                    .show();
                            // The player is released and the icon restored here, so the
                            // completion listener is not called after an error.
                            releaseVoice(mp, holder);
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // go on to call the completion listener.
                            return true;
                        }
                    });

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage() != null ? e.getMessage():"系统错误" , Toast.LENGTH_SHORT).show();
        }
    }

    private static void releaseVoice(MediaPlayer mp, ViewHolder holder) {
        mp.release();
        // Clears the static field only when it still refers to this player. A newer player created
        // by a later tap keeps running.
        if (mediaPlayer == mp) {
            mediaPlayer = null;
        }
        holder.gifMsgVoice.setVisibility(View.GONE);
        holder.ibMsgVoice.setVisibility(View.VISIBLE);
    }

    /**
     * 聊天消息的ViewHolder
     */
    private static class ViewHolder {
        public TextView tvMsgTime;
        public ImageView ivHeadImg;
        public TextView tvMsgComtent;
        public ImageView ivMsgImg;
        public ImageView ibMsgVoice;
        public ImageView ibVedioBg;
        public boolean isPlatformMsg = false;
        public ListView lvMessages;
        public GifView gifMsgVoice;
        public TextView voice_length;
        public RelativeLayout message_box;
        public RelativeLayout rlVedio;
        public boolean isImageText = false;
        public TextView send_history_item_time;

        /**
         * Filled in index order: eight layouts, titles and covers, and seven dividers. On chat
         * layouts these lists may hold null entries and are not read.
         */
        public List<RelativeLayout> lLayout = new ArrayList<>();
        public List<TextView> lTvTitle = new ArrayList<>();
        public List<ImageView> lIvCoverImage = new ArrayList<>();
        public List<ImageView> lIvDivider = new ArrayList<>();
    }


    /**
     * The clip label is null, and only the plain text of the spannable is copied, so expression
     * spans are dropped.
     */
    private void copyContent(String content) {
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
        Toast.makeText(mContext, "复制完成", Toast.LENGTH_SHORT).show();
    }
}
