/*
 * Binds a JSONArray of voice-material records into list rows and runs one of three row modes
 * chosen by the constructor's tag. In mode 0 a tap picks a single item, in mode 1 it opens a
 * rename/delete dialog, and in mode 2 it toggles many items. getView fills each row from its JSON
 * object and wires click handlers. Those handlers write selection state into selectPos,
 * selectFileId and selectedFileInfo, or into chooseList and filedList, which callers read back.
 * Playback streams through one static MediaPlayer shared by every adapter instance. Rename and
 * delete go through MPWeixinUtil with the current account's cookie and token, and success is
 * announced with a broadcast.
 */
package com.solvevex.weixiaobao.func.mass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.CustomEditTextDialog;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceAdapter extends BaseAdapter {
    // Stores a reference to all the views in the row. This is used to increase
    // the performance
    public class ViewHolder implements Cloneable {
        public TextView voiceTile;
        public TextView voiceCreatetime;
        public TextView voicePlayLength;
        public ImageView voicePlay;
        public ImageView selectStatusImage;
        public GifView gifMsgVoice;

        /**
         * Row-wide container that receives the selection tap; it is private, but the enclosing
         * adapter can still read and write it.
         */
        private RelativeLayout item;

    }

    /**
     * Backing rows, one JSON object each. Every object must carry voice_encode_fileid, title,
     * create_time, play_length and file_id, or binding of that row stops at the first missing key.
     */
    private JSONArray mData = new JSONArray();
    private Context mContext;
    /**
     * Single selection for mode 0; -1 means nothing is picked.
     */
    private int selectPos = -1;
    /**
     * Picked positions in mode 2, stored as decimal strings such as "3". contains and remove
     * therefore compare by string value, never by list index.
     */
    public List<String> chooseList = new ArrayList<String>();
    /**
     * The voice_encode_fileid of each picked row, added and removed together with its entry in
     * chooseList.
     */
    public List<String> filedList = new ArrayList<String>();

    private ListView listView;
    /**
     * Row mode: 0 single pick, 1 manage dialog, any other value multi-pick.
     */
    private int tag;
    /**
     * selectFileId, voiceEncodeFileId and selectedFileInfo are written only by a mode-0 tap and
     * stay null until one happens.
     */
    private String selectFileId;
    private String voiceEncodeFileId;
    private JSONObject selectedFileInfo;

    public VoiceAdapter(Context context, ListView listView, int tag) {
        mContext = context;
        this.listView = listView;
        this.tag = tag;

    }

    @Override
    public int getCount() {

        return mData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject res = null;
        try {
            res = mData.getJSONObject(position);
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * length is read before appending, so k = length + i is the new item's absolute position. For
     * example, with 20 rows present and 5 added, positions 20 to 24 are marked, but only when
     * selectAll is 1 and tag is 2. An exception stops the loop, yet items already put stay and the
     * list still refreshes.
     */
    public void addItems(JSONArray array, int selectAll) {
        try {
            int length = mData.length();
            for (int i = 0; i < array.length(); i++) {
                mData.put(array.getJSONObject(i));
                if (selectAll == 1) {

                    if (tag == 2) {
                        int k = length + i;
                        chooseList.add(k + "");
                        String fileid = mData.getJSONObject(k).getString("voice_encode_fileid");
                        filedList.add(fileid);

                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps in an empty array without notifying the list and without touching chooseList or
     * filedList, so the caller has to refresh and reset those itself.
     */
    public void removeAllItem() {
        mData = null;
        mData = new JSONArray();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_wechat_voice_item, parent, false);
                convertView.setTag(holder);

                holder.voiceTile = (TextView) convertView.findViewById(R.id.voice_title);
                holder.voiceCreatetime = (TextView) convertView.findViewById(R.id.voice_createtime);
                holder.voicePlayLength = (TextView) convertView.findViewById(R.id.voice_play_length);
                holder.selectStatusImage = (ImageView) convertView.findViewById(R.id.select_status);
                holder.voicePlay = (ImageView) convertView.findViewById(R.id.voice_play);
                holder.gifMsgVoice = (GifView) convertView.findViewById(R.id.gif_voice_play);
                holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_select_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows still hold listeners bound to their previous position; clearing them
            // first means a throw further down cannot leave old-position handlers attached.
            holder.item.setOnClickListener(null);
            holder.voicePlay.setOnClickListener(null);
            final JSONObject voiceItem = getItem(position);
            final String fileid = voiceItem.getString("voice_encode_fileid");
            final String title = voiceItem.getString("title");
            holder.voiceTile.setText(title);
            holder.voiceCreatetime.setText(ToolUtil.formatDataTime(voiceItem.getInt("create_time"),
                    "yyyy-MM-dd HH:mm"));
            // play_length is in milliseconds and is cut to whole seconds, then split into
            // zero-padded minutes and seconds. For example, 125000 gives len 125, s 5 and m 2,
            // shown as "02:05". Minutes are not capped, so 6000 seconds shows as "100:00".
            int len = voiceItem.getInt("play_length") /
                    1000;
            int s = len % 60;
            String ss;
            if (s < 10) {
                ss = "0" + String.valueOf(s);
            } else {
                ss = String.valueOf(s);
            }
            int m = len / 60;
            String mm;
            if (m < 10) {
                mm = "0" + String.valueOf(m);
            } else {
                mm = String.valueOf(m);
            }
            String time = mm + ":" + ss;
            holder.voicePlayLength.setText(time);
            // The file_id is parked on the status icon so a mode-0 tap can read it back as
            // selectFileId.
            holder.selectStatusImage.setTag(voiceItem.getString("file_id"));
            if (tag == 0) {
                holder.selectStatusImage.setVisibility(View.VISIBLE);
                if (position == selectPos) {
                    holder.selectStatusImage.setImageResource(R.mipmap.mass_voice_selected);
                } else {
                    holder.selectStatusImage.setImageResource(R.mipmap.mass_voice_not_selected);
                }
            } else if (tag == 1) {
                holder.selectStatusImage.setVisibility(View.GONE);
            } else {
                holder.selectStatusImage.setVisibility(View.VISIBLE);
                // Positions are looked up in their string form because chooseList holds strings.
                if (chooseList.contains(position + "")) {
                    holder.selectStatusImage.setImageResource(R.mipmap.mass_voice_selected);
                } else {
                    holder.selectStatusImage.setImageResource(R.mipmap.mass_voice_not_selected);
                }
            }
            final ViewHolder finalHolder = holder;
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tag == 0) {
                        // Tapping the row that is already picked does nothing; mode 0 has no way
                        // to deselect.
                        if (selectPos != position) {

                            if (selectPos != -1) {
                                // The old row may be scrolled off-screen, in which case
                                // getViewByPosition returns null. It is then redrawn correctly on
                                // its next bind, since selectPos no longer matches it.
                                View oldSelectedView = getViewByPosition(selectPos);
                                if (oldSelectedView != null) {

                                    ViewHolder oldSelectHolder = (ViewHolder) oldSelectedView
                                            .getTag();
                                    oldSelectHolder.selectStatusImage
                                            .setImageResource(R.mipmap.mass_voice_not_selected);
                                }
                            }
                            finalHolder.selectStatusImage
                                    .setImageResource(R.mipmap.mass_voice_selected);

                            // Both tags were set while this row was bound; the voicePlay tag is
                            // assigned further down in getView, which finishes before any tap can
                            // run.
                            selectFileId = (String) finalHolder.selectStatusImage.getTag();
                            voiceEncodeFileId = (String) finalHolder.voicePlay.getTag();
                            selectPos = position;
                            selectedFileInfo = VoiceAdapter.this.getItem(selectPos);
                        }
                    } else if (tag == 1) {
                        showDialog(fileid, title);
                    } else {
                        // Toggles the pick. remove with a String argument removes by equality, so
                        // the matching entry goes whatever its index.
                        if (chooseList.contains(position + "")) {

                            finalHolder.selectStatusImage
                                    .setImageResource(R.mipmap.mass_voice_not_selected);
                            chooseList.remove(position + "");
                            filedList.remove(fileid);
                        } else {
                            finalHolder.selectStatusImage
                                    .setImageResource(R.mipmap.mass_voice_selected);
                            chooseList.add(position + "");
                            filedList.add(fileid);
                        }
                    }
                }

            });

            // The play listener reads this tag at click time from the tapped view and appends it
            // as the mediaid query value.
            holder.voicePlay.setTag(voiceItem.getString("voice_encode_fileid"));
            final ViewHolder finalHolder1 = holder;
            holder.voicePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "WXTWSC_WZleibie");
                    // Only a player that is playing gets stopped here. One still preparing stays
                    // alive until its onPrepared finds mp != player and releases it.
                    if (player != null && player.isPlaying()) {
                        // This only posts a rebind; when it runs, rows recompute their play or gif
                        // state from voicePlayingTags and player.
                        VoiceAdapter.this.notifyDataSetChanged();
                        player.stop();
                        player.release();
                        player = null;
                    }
                    finalHolder1.voicePlay.setVisibility(View.GONE);
                    finalHolder1.gifMsgVoice.setVisibility(View.VISIBLE);
                    voicePlayingTags = position;
                    finalHolder1.gifMsgVoice.setGifImage(R.mipmap.gif_history_voice);

                    // Replaces the shared static player, so any other adapter's playback reference
                    // is dropped too.
                    player = new MediaPlayer();
                    player.reset();
                    try {
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(com.solvevex.weixiaobao.utils.OkhttpUtil.url("https://res.wx.qq.com/voice/getvoice?mediaid=" +
                                view.getTag()));
                        // prepareAsync() fetches over the network off the calling thread and
                        // playback starts once prepared; a failure reaches the error listener.
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Starts only if no newer tap has replaced the player while this
                                // one was preparing.
                                if (mp == player) {
                                    mp.start();
                                } else {
                                    mp.release();
                                }
                            }
                        });
                        player.prepareAsync();
                        // On completion the icons are restored on the holder captured at tap time
                        // and voicePlayingTags is cleared.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (player == mp) {
                                    player.reset();
                                    player.release();
                                    player = null;
                                    voicePlayingTags = -1;
                                    finalHolder1.gifMsgVoice.setVisibility(View.GONE);
                                    finalHolder1.voicePlay.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // Returning false makes MediaPlayer go on to call the completion listener,
                        // which then releases the player and restores the icons.
                        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        });

                    }catch (Exception e){
                        // Reached when setup throws, for example from setDataSource; the
                        // half-built player is freed, but the gif stays visible until the next
                        // rebind.
                        player.release();
                        player = null;
                        e.printStackTrace();

                    }
                }

            });
            // A recycled row that showed the gif for another position gets its play icon back
            // here, because only the row matching voicePlayingTags while audio is playing keeps
            // the gif.
            if (voicePlayingTags == position && player != null && player.isPlaying()) {
                holder.voicePlay.setVisibility(View.GONE);
                holder.gifMsgVoice.setVisibility(View.VISIBLE);
            } else {
                holder.gifMsgVoice.setVisibility(View.GONE);
                holder.voicePlay.setVisibility(View.VISIBLE);
            }
            // Acts only while audio is playing; a player that is still preparing is left alone.
            holder.gifMsgVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (VoiceAdapter.player != null && VoiceAdapter.player.isPlaying()) {
                        finalHolder1.voicePlay.setVisibility(View.VISIBLE);
                        finalHolder1.gifMsgVoice.setVisibility(View.GONE);
                        VoiceAdapter.player.stop();
                        // Tapping the gif stops playback and releases the player before the
                        // reference is dropped.
                        VoiceAdapter.player.release();
                        VoiceAdapter.player = null;
                    }
                }
            });
        } catch (Exception ex) {

        }
        // Any exception during binding is swallowed, so the returned row may be only partly
        // filled.
        return convertView;
    }

    /**
     * Reuses a generic three-option layout, hiding the first option and relabelling the other two
     * as rename and delete. The dialog cannot be cancelled by back or outside touch, so only its
     * buttons close it.
     */
    private void showDialog(final String fileid, final String title) {
        View view = View.inflate(mContext, R.layout.dialog_fans_manage, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        TextView tvEnter = (TextView) view.findViewById(R.id.tv_fans_dialog_1);
        TextView tvRename = (TextView) view.findViewById(R.id.tv_fans_dialog_rename);
        TextView tvDel = (TextView) view.findViewById(R.id.tv_fans_dialog_del);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_fans_dialog_cancle);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        tvEnter.setVisibility(View.GONE);
        tvRename.setText("重命名");
        tvDel.setText("删除");
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogName(1, fileid, title);
                dialog.dismiss();
            }
        });
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogName(2, fileid, title);
                dialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * This tag parameter shadows the adapter's mode field: 1 opens the rename editor, and any
     * other value asks for delete confirmation.
     */
    private void showDialogName(int tag, final String fileid, final String title) {
        if (tag == 1) {
            CustomEditTextDialog.showDialog(mContext, "修改语音名称",
                    "请填入语音名称，最多14个字", title, 28, "", new CustomEditTextDialog.Callback() {
                        @Override
                        public void exec(final String cont) throws IOException {
                            renameTag(cont, fileid);
                        }
                    });
        } else {

            dialogUtil.showNotice(mContext, "提示", "确定要删除该语音吗？", new dialogUtil.Callback() {
                @Override
                public void exec() throws IOException {
                    delTag(fileid);

                }
            });

        }
    }

    /**
     * Does nothing when no account is current. On ret 0 it only broadcasts; mData is not changed
     * here, so the list updates only through whatever receives the broadcast.
     */
    private void delTag(String fileid) {
        Account cuAccount = WebchatComponent.getCurrentAccountInfo();
        if (cuAccount != null) {
            MPWeixinUtil.setDelMaterialVoice(cuAccount.getCookie(), cuAccount.getToken(), fileid, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    String res = response.body().string();

                    try {
                        JSONObject json = new JSONObject(res);
                        JSONObject resBaseInfo = json.getJSONObject("base_resp");
                        if (resBaseInfo.getInt("ret") == 0) {

                            mContext.sendBroadcast(new Intent("DEL_WECHAT_VOICE"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        }

    }

    /**
     * Empty names are ignored. Success sends the same broadcast action as delete, so one receiver
     * handles both.
     */
    private void renameTag(final String name, final String fileid) {
        if (!"".equals(name)) {
            Account cuAccount = WebchatComponent.getCurrentAccountInfo();
            if (cuAccount != null) {

                MPWeixinUtil.updateMaterialVoice(cuAccount.getCookie(), cuAccount.getToken(), fileid, name, new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        String res = response.body().string();

                        try {
                            JSONObject json = new JSONObject(res);
                            JSONObject resBaseInfo = json.getJSONObject("base_resp");
                            if (resBaseInfo.getInt("ret") == 0) {

                                mContext.sendBroadcast(new Intent("DEL_WECHAT_VOICE"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });
            }
        }
    }

    /**
     * Together with the next two getters, this returns values from the last mode-0 tap, or null if
     * there has been none.
     */
    public String getSelectFileId() {

        return selectFileId;
    }

    public String getVoiceEncodeFileId() {

        return voiceEncodeFileId;
    }

    public JSONObject getSelectedFileInfo() {
        return selectedFileInfo;
    }

    /**
     * Maps an adapter position to its on-screen child. For example, with first visible 10 and 6
     * children, the last visible is 15, so pos 12 gives child 2 and pos 16 gives null.
     */
    private View getViewByPosition(int pos) {

        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return null;
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Moves the highlight only; selectFileId, voiceEncodeFileId and selectedFileInfo keep the
     * values from the last tap.
     */
    public void setChoosePosition(int position) {

        selectPos = position;
        notifyDataSetChanged();

    }
    /**
     * Position whose row shows the playing gif; -1 when none is set.
     */
    private int voicePlayingTags = -1;
    /**
     * Static, so all adapter instances share one playback at a time.
     */
    public static MediaPlayer player;

    /**
     * Stops only a player that is playing. voicePlayingTags is left set, but the next bind shows
     * the play icon because player is null.
     */
    public void stopMidiaPlay() {

        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Skips positions already picked, so repeated calls add no duplicate entries to either list.
     */
    public void selectAll() {
        for (int i = 0; i < mData.length(); i++) {
            try {
                if (!chooseList.contains(i + "")) {
                    chooseList.add(i + "");

                    String fileid = mData.getJSONObject(i).getString("voice_encode_fileid");
                    filedList.add(fileid);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Returns the mode-0 single selection, -1 when nothing is picked.
     */
    public int getChoosePosition() {

        return selectPos;
    }
}
