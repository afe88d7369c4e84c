/*
 * Shows saved messages, one JSONObject each, with sender name, avatar, time and a one-line
 * preview, and opens a viewer chosen by the message type on click. getView maps type to both the
 * preview text and the click target: text and voice open the detail screen, images open a picture
 * screen with a URL built from the current account, and videos open either a web screen for a CDN
 * URL or a player with a URL built from the account token. A long press shows a confirmation whose
 * callback sends a request for the message id through cancleSaveMessage and drops the row locally.
 * addAll appends into the held list, while clear and setData swap it.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.PictureActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.activity.VedioPlayerActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.func.SaveMessageDetailActivity;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveMessageAdapter extends BaseAdapter {
    public List<JSONObject> messageData;
    private List<String> fansIds = new ArrayList<String>();
    private Context mContext;

    public class ViewHolder implements Cloneable {
        public JSONObject hmData;
        public RoundRectImageView ivFansHead;
        public TextView tvFansNickname;
        public TextView tvMessageContent;
        public TextView tvMessageTime;
        public TextView tvNewNumber;
        public RelativeLayout item;

    }

    public SaveMessageAdapter(List<JSONObject> messageData, Context mContext)
    {
        this.messageData = messageData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return messageData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any JSON error or other exception during binding is printed and swallowed, so the row
        // stays bound only up to the failing step.
        try {
            final JSONObject row = messageData.get(position);
            String content = "";
            final int type = row.getInt("type");

            // 1 text, 2 image, 3 voice, 4 and 62 video
            switch (type) {
                // Only text rows carry their own preview text; images, voice and video get fixed
                // labels, and any other type keeps an empty preview.
                case 1:
                    content = row.getString("content");
                    break;
                case 2:
                    content = "[图片]";
                    break;
                case 3:
                    content = "[语音]";
                    break;
                case 4:
                case 62:
                    content = "[视频]";
                    break;
            }

            ViewHolder viewHolder;
            final String msgId;
            // The holder is filled only on first inflation; a recycled view hands back its holder
            // from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.save_message_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivFansHead = (RoundRectImageView) convertView.findViewById(R.id.fans_head);
                viewHolder.tvFansNickname = (TextView) convertView.findViewById(R.id.fans_nickname);
                viewHolder.tvMessageContent = (TextView) convertView.findViewById(R.id.message_content);
                viewHolder.tvMessageTime = (TextView) convertView.findViewById(R.id.message_time);
                viewHolder.tvNewNumber = (TextView) convertView.findViewById(R.id.new_number);
                viewHolder.item = (RelativeLayout) convertView.findViewById(R.id.rl_message_item);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.hmData = row;

            // The tag is set after both branches, so a new view gets its holder and a recycled one
            // keeps the same holder with hmData updated.
            convertView.setTag(viewHolder);

            String remarkName = "";
            // remark_name is optional; nick_name, date_time, wx_headimg_url, source and id are
            // required, and a missing one aborts binding through the catch.
            if(row.has("remark_name")){
                remarkName = row.getString("remark_name");
            }
            final String nickName = row.getString("nick_name");
            String dateTime = ToolUtil.formatDataTime(row.getInt("date_time"), "MM-dd HH:mm");
            String headUrl = row.getString("wx_headimg_url");
            final String source = row.getString("source");
            msgId = row.getString("id");
            String name;
            // An empty remark shows the nickname alone; otherwise remark "Tom" and nickname
            // "tom88" show as "Tom（tom88）" with full-width parentheses.
            if("".equals(remarkName)) {
                name = nickName;
            }else{
                name = remarkName+"（" + nickName + "）";
            }
            viewHolder.tvFansNickname.setText(name);

            // Newlines are dropped and the ends trimmed before emoji conversion, e.g. "hi\nthere "
            // becomes "hithere"; this cleaned text is also what text messages pass to the detail
            // screen.
            content = content.replace("\n","");
            content = content.trim();
            final String content_0 = content;
            SpannableString content_1 = FaceConversionUtil.getInstace().getExpressionString(mContext, content);
            viewHolder.tvMessageContent.setText(content_1, TextView.BufferType.SPANNABLE);
            viewHolder.tvMessageTime.setText(dateTime);

            // The URL is stored as the image view's tag and read back for the load;
            // article_default is passed for both drawable arguments.
            viewHolder.ivFansHead.setTag(headUrl);
            WebchatComponent.displayImage(mContext, viewHolder.ivFansHead, (String) viewHolder.ivFansHead.getTag(),
                    R.mipmap.article_default, R.mipmap.article_default);

            // The long press captures this bind's msgId and position for deletion.
            viewHolder.item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteDialog(msgId,position);
                    // Returning true consumes the long press, so the click does not also fire.
                    return true;
                }
            });

            viewHolder.item.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The detail intent always carries type and id, but it is started only for
                    // text and voice; images and video start intents of their own.
                    Intent intent = new Intent(mContext, SaveMessageDetailActivity.class);
                    intent.putExtra("type",type);
                    intent.putExtra("id",msgId);
                    // Types other than 1, 2, 3, 4 and 62 match no case, so the click does nothing.
                    switch (type) {
                        case 1:
                            intent.putExtra("content",content_0);
                            mContext.startActivity(intent);
                            break;
                        case 2:
                            // The large-image URL is built from the current account's token, the
                            // message id and source, then passed to the picture screen under "src"
                            // with FLAG_ACTIVITY_NEW_TASK.
                            String imgDataUrl = MPWeixinUtil.getImgDataUrl(WebchatComponent.getCurrentAccountInfo().getToken(), msgId, "large", source);
                            Intent it = new Intent(mContext, PictureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("src", imgDataUrl);
                            it.putExtras(bundle);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(it);
                            break;
                        case 3:
                            try {
                                // play_length is optional; without it the detail screen opens with
                                // type and id only.
                                if(row.has("play_length")) {
                                    intent.putExtra("play_length",row.getString("play_length"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mContext.startActivity(intent);
                            break;
                        case 4:
                        case 62:
                            try {
                                String vedioUrl;
                                Intent it1;
                                // A CDN URL opens in the help web screen with a fixed title and
                                // the mixed button hidden, and break leaves the switch so the
                                // player path below is skipped.
                                if(row.has("cdn_video_url")){
                                    it1 = new Intent(mContext, HelpDetailsActivity.class);
                                    it1.putExtra("title","视频播放");
                                    vedioUrl = row.getString("cdn_video_url");
                                    it1.putExtra("url",vedioUrl);
                                    it1.putExtra("isShowMixedBtn","false");
                                    mContext.startActivity(it1);
                                    break;
                                }
                                // Without a CDN URL the player gets a URL built from the account
                                // token and message id, after a loading toast.
                                Account account = WebchatComponent.getCurrentAccountInfo();
                                vedioUrl = MPWeixinUtil.getMyMedioDataUrl(account.getToken(), msgId + "");
                                Toast.makeText(mContext, "正在加载...", Toast.LENGTH_SHORT).show();
                                it1 = new Intent(mContext, VedioPlayerActivity.class);
                                it1.putExtra("url", vedioUrl);
                                mContext.startActivity(it1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public boolean addAll(JSONArray data) {
        try {
            // Appends each object in order; a JSONException stops the loop, keeps the items
            // already added and skips notifyDataSetChanged, and true is returned regardless.
            for(int i=0;i<data.length();i++) {
                messageData.add(data.getJSONObject(i));
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean clear() {
        // A new list replaces the field, so the caller's list is untouched; fansIds is emptied
        // too.
        messageData = new ArrayList<JSONObject>();
        fansIds.clear();
        notifyDataSetChanged();
        return true;
    }

    public void setData(List<JSONObject> data){
        // Only swaps the reference; no notifyDataSetChanged is called here.
        messageData = data;
    }

    private void cancleSaveMessage(String id){
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        // Sends the request for id with "0" as the fourth argument, using the current account's
        // cookie and token; the callback runs when the response arrives.
        MPWeixinUtil.saveMessage(curAccount.getCookie(), curAccount.getToken(), id, "0", new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                // An unsuccessful HTTP response is ignored; a successful body is parsed and
                // base_resp.ret checked, a non-zero value showing a toast with the whole reply,
                // and parse errors are printed.
                if (response.isSuccessful()) {
                    try {
                        String resp = response.body().string();
                        JSONObject ret = new JSONObject(resp);
                        if (ret.getJSONObject("base_resp").getInt("ret") != 0) {
                            Toast.makeText(mContext, "取消收藏失败" + ret, Toast.LENGTH_SHORT).show();
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void deleteDialog(final String id,final int position){
        // When the dialog's callback runs, the request is started and the row at the bind-time
        // position is removed at once, without waiting for the reply.
        dialogUtil.showNotice(mContext, "提示", "确定要删除该消息吗？", new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                cancleSaveMessage(id);
                messageData.remove(position);
                notifyDataSetChanged();
            }
        });
    }
}
