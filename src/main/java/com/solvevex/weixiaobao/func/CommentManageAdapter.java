/*
 * Binds each comment row, a map of string fields, to a recycled item view showing the author, the
 * converted content, the time, the featured state, an optional reply block and the check, delete
 * and reply controls. A row's "tag" key switches it between select mode ("1"), where a tap toggles
 * a check mark, and normal mode, where a tap can open the reply screen. Three lists of positions
 * stored as strings carry state across rebinds: rows that may open the reply screen, rows whose
 * reply was deleted, and checked rows. Delete and featured actions call MPWeixinUtil with the
 * current account's cookie and token. Only when base_resp.ret is "0" is the UI change posted to
 * the main looper, which then edits the data or the lists and calls notifyDataSetChanged.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.CommentDetailAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.FaceChineseConversionUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists comments from maps of string fields. Rows are keyed by position, stored as strings, in
 * three lists. Removing an item from data shifts every later position, so those lists are shifted
 * to match.
 */
public class CommentManageAdapter extends BaseAdapter {
    /**
     * This is the caller's own list reference, so data.remove in deleteComment also removes the
     * row from the caller's list.
     */
    private List<HashMap<String, String>> data;
    private Context mContext = null;
    /**
     * 0 shows the "commented on 《title》" line and casts the context to MessageManageActivity when
     * opening a reply; any other value casts it to ArticleCommentActivity.
     */
    private int tag = 0;
    /**
     * Positions of rows without a reply_id, plus rows whose reply was deleted; only these open the
     * reply screen.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Positions whose reply was deleted here; getView hides the reply block and divider for them
     * even though the map still has reply_id.
     */
    private List<String> listDelete = new ArrayList<String>();
    /**
     * Positions checked in select mode; it is public, so it can be read from outside the adapter.
     */
    public List<String> listCheck = new ArrayList<String>();

    public CommentManageAdapter(List<HashMap<String, String>> data, Context mContext, int tag) {
        this.data = data;
        this.tag = tag;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever a row above it is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // View lookups are done once per inflated view and cached in the holder; recycled views
        // reuse them via getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_comment_manage, null);
            holder.rlReplyTo = (RelativeLayout) convertView.findViewById(R.id.rl_article_manage_click);
            holder.llReply = (RelativeLayout) convertView.findViewById(R.id.ll_article_manage_my);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_article_manage_title);
            holder.tvArticle = (TextView) convertView.findViewById(R.id.tv_article_manage_comment);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_article_manage_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_article_manage_time);
            holder.tvMyContent = (TextView) convertView.findViewById(R.id.tv_article_manage_mycontent);
            holder.tvMyTime = (TextView) convertView.findViewById(R.id.tv_article_manage_mytime);
            holder.icon = (RoundRectImageView) convertView.findViewById(R.id.iv_article_manage);
            holder.ivDelete = (TextView) convertView.findViewById(R.id.iv_article_manage_delete);
            holder.ivDeleteReply = (TextView) convertView.findViewById(R.id.iv_article_manage_delete2);
            holder.tvReply = (TextView) convertView.findViewById(R.id.tv_reply_comment);
            holder.tvChangeState = (TextView) convertView.findViewById(R.id.tv_article_change_state);
            holder.ivGood = (ImageView) convertView.findViewById(R.id.tv_article_manage_good);
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_article_manage_check);
            holder.divide = convertView.findViewById(R.id.view_article);
            holder.llComSet = (LinearLayout) convertView.findViewById(R.id.ll_comment_reply_setting);
            holder.llReplySet = (LinearLayout) convertView.findViewById(R.id.ll_comment_setting);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HashMap<String, String> map = data.get(position);
        holder.tvName.setText(map.get("nick_name"));
        // Expression codes in the content become a SpannableString; a missing content key is
        // passed as an empty string.
        SpannableString spannableString = FaceChineseConversionUtil.getInstace().getExpressionString(mContext, map.containsKey("content") ? map.get("content").toString() : "");
        holder.tvContent.setText(spannableString);
        final String status = map.get("status");
        // Status "1" replaces the converted content with the deleted-message notice.
        if ("1".equals(status)) {
            holder.tvContent.setText("该留言已被用户删除");
        }

        // post_time is parsed as a double and rounded. A missing or non-numeric value throws here.
        Double time = Double.parseDouble(map.get("post_time"));
        // Math.round turns the double into a long; for example 1500000000.6 becomes 1500000001.
        holder.tvTime.setText(ToolUtil.formatDataTime(Math.round(time), "yyyy-MM-dd HH:mm:ss"));
        final String contentId = map.get("content_id");
        final String userId = map.get("id");
        WebchatComponent.displayImage(mContext, holder.icon, map.get("icon"), R.mipmap.gzh_avatar, R.mipmap.gzh_avatar);
        final String commentId = map.get("comment_id");
        if (tag == 0) {
            holder.tvArticle.setText("评论了《" + map.get("appmsg_title") + "》");
        }
        // Only the exact string "0" counts as not featured; any other value, null included, shows
        // "move out of featured" and the good icon.
        if ("0".equals(map.get("is_elected"))) {
            holder.tvChangeState.setText("移入精选");
            holder.ivGood.setVisibility(View.GONE);
        } else {
            holder.tvChangeState.setText("移出精选");
            holder.ivGood.setVisibility(View.VISIBLE);

        }
        String replyId = "";
        // A row with no reply_id is recorded in list, which makes it tappable for replying, and
        // its reply block is hidden.
        if (!map.containsKey("reply_id")) {
            list.add(position + "");
            holder.llReply.setVisibility(View.GONE);
            holder.divide.setVisibility(View.GONE);
        } else {
            holder.llReply.setVisibility(View.VISIBLE);
            SpannableString spannableString2 = FaceChineseConversionUtil.getInstace().getExpressionString(mContext, map.containsKey("content2") ? map.get("content2").toString() : "");
            holder.tvMyContent.setText(spannableString2);
            replyId = map.get("reply_id");
            // Unlike post_time, create_time must be an integer string; a missing or decimal value
            // throws NumberFormatException.
            long time2 = Long.parseLong(map.get("create_time"));
            holder.tvMyTime.setText(ToolUtil.formatDataTime(time2, "yyyy-MM-dd HH:mm:ss"));
        }
        // Rows without a tag key skip this block, so these views keep the visibility left from the
        // view's previous binding or from the layout.
        if (map.containsKey("tag")) {
            if ("1".equals(map.get("tag"))) {
                if (map.containsKey("reply_id"))
                    holder.ivDeleteReply.setVisibility(View.GONE);
                holder.ivDelete.setVisibility(View.GONE);
                holder.ivCheck.setVisibility(View.VISIBLE);
                holder.rlReplyTo.setClickable(false);
                holder.llReplySet.setVisibility(View.GONE);
                holder.llComSet.setVisibility(View.GONE);
            } else {
                if (map.containsKey("reply_id"))
                    holder.ivDeleteReply.setVisibility(View.VISIBLE);
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.ivCheck.setVisibility(View.GONE);
                holder.llReplySet.setVisibility(View.VISIBLE);
                holder.llComSet.setVisibility(View.VISIBLE);
            }
        }
        // rlReplyTo's tag records the mode: 0 for select mode (check mark visible) and 1 for
        // normal mode (check mark gone).
        if (holder.ivCheck.getVisibility() == View.VISIBLE) {
            holder.rlReplyTo.setTag(0);
        }
        if (holder.ivCheck.getVisibility() == View.GONE) {
            holder.rlReplyTo.setTag(1);
        }
        // Set from listCheck on every bind, so a tap on a checked row unchecks it.
        holder.ivCheck.setTag(listCheck.contains(position + "") ? 1 : 0);
        if (listCheck.contains(position + "")) {
            holder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
        } else {
            holder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
        }
        // The mode is read once at bind time, and the listeners below use this snapshot until the
        // row is rebound.
        final int tapMode = (int) holder.rlReplyTo.getTag();
        final ViewHolder finalHolder = holder;
        holder.rlReplyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapMode == 0) {
                    // The check mark's tag holds the current check state, so a tap flips it and
                    // keeps listCheck and the icon in step.
                    int checkState = (int) finalHolder.ivCheck.getTag();
                    if (checkState == 0) {
                        finalHolder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                        listCheck.add(position + "");
                        // isCheck "1" is set only for rows not deleted by their author, while
                        // unchecking always writes "0".
                        if (!"1".equals(status)) {
                            map.put("isCheck", "1");
                        }
                        finalHolder.ivCheck.setTag(1);
                    } else {
                        finalHolder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                        listCheck.remove(position + "");
                        map.put("isCheck", "0");
                        finalHolder.ivCheck.setTag(0);
                    }
                } else {
                    // In normal mode only rows in list start the reply screen, with request code
                    // 100 on the host activity; the context must be the activity type that tag
                    // selects, or the cast throws.
                    if (list.contains(position + "")) {
                        Intent intent = new Intent(mContext, ReplyArticleCommentActivity.class);
                        intent.putExtra("comment_id", commentId);
                        intent.putExtra("content_id", contentId);
                        if (tag == 0) {
                            ((MessageManageActivity) mContext).startActivityForResult(intent, 100);
                        } else {
                            ((ArticleCommentActivity) mContext).startActivityForResult(intent, 100);
                        }
                    }
                }
            }
        });

        // Copied into a final local so the listeners can capture it; it stays empty for rows
        // without a reply.
        final String finalReplyId = replyId;
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Passing "0" as the content id makes cancelFollowDialog take the whole-comment
                // delete path.
                cancelFollowDialog("0", commentId, position, userId, finalReplyId);
            }
        });
        holder.ivDeleteReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Passing the real content id selects the reply delete path, unless that id is
                // itself "0", in which case the comment is deleted instead.
                cancelFollowDialog(contentId, commentId, position, userId, finalReplyId);
            }
        });
        holder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply text only acts in normal mode; in select mode a tap on it does
                // nothing.
                if (tapMode == 1) {
                    if (list.contains(position + "")) {
                        Intent intent = new Intent(mContext, ReplyArticleCommentActivity.class);
                        intent.putExtra("comment_id", commentId);
                        intent.putExtra("content_id", contentId);
                        if (tag == 0) {
                            ((MessageManageActivity) mContext).startActivityForResult(intent, 100);
                        } else {
                            ((ArticleCommentActivity) mContext).startActivityForResult(intent, 100);
                        }
                    }
                }
            }
        });
        holder.tvChangeState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // is_elected "0" sends status "0" with set_good_comment; any other value sends
                // status "1" with remove_good_comment.
                if ("0".equals(map.get("is_elected"))){
                    moveCommentElected(map, "0", "set_good_comment");
                } else {
                    moveCommentElected(map, "1", "remove_good_comment");

                }
            }
        });
        // This runs last, so a reply deleted here stays hidden even though the reply_id branch
        // above made its block visible.
        if (listDelete.contains(position + "")) {
            holder.llReply.setVisibility(View.GONE);
            holder.divide.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The request goes out only when status equals the current is_elected. For example, if
     * is_elected is null the click passes "1", "1".equals(null) is false, and nothing is sent.
     */
    private void moveCommentElected(final HashMap<String, String>map, final String status, final String action){
        final String commentId = map.get("comment_id");
        final String id = map.get("id");
        String is_elected = map.get("is_elected");
        if (status.equals(is_elected)){
            // The request runs on a new thread; the success result is posted to the main looper
            // before the map is changed and the list is refreshed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Account info = WebchatComponent.getCurrentAccountInfo();
                    MPWeixinUtil.moveComment(info.getCookie(), info.getToken(), commentId, action, id, new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(final Response response) throws IOException {
                            try {
                                // Any ret other than "0" leaves the row unchanged; a body without
                                // base_resp or ret throws JSONException, which is caught and
                                // printed.
                                if ("0".equals(new JSONObject(response.body().string()).getJSONObject("base_resp").getString("ret"))){
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The featured flag is flipped to the opposite of the
                                            // status that was sent, so the next tap sends the
                                            // other action.
                                            if ("1".equals(status)){
                                                map.put("is_elected", "0");
                                            }else{
                                                map.put("is_elected", "1");
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Caches one item view's children so getView does not repeat findViewById on recycled views.
     */
    static class ViewHolder {
        private RoundRectImageView icon;
        private RelativeLayout llReply;
        private TextView tvArticle, tvName, tvContent, tvTime;
        private TextView tvMyContent, tvMyTime;
        private TextView ivDelete;
        private TextView tvReply;
        private TextView tvChangeState;
        private ImageView ivGood, ivCheck;
        private View divide;
        private LinearLayout llComSet, llReplySet;
        private RelativeLayout rlReplyTo;
        private TextView ivDeleteReply;
    }

    /**
     * A content id of "0" means delete the whole comment with the cannot-undo warning; any other
     * id means delete the reply with a shorter prompt.
     */
    private void cancelFollowDialog(final String contentId, final String commentId, final int position, final String userId, final String finalReplyId) {
        String notice = "删除后无法恢复，确定删除该留言吗？";
        if (!"0".equals(contentId)) {
            notice = "确定删除该条回复？";
        }
        dialogUtil.showNotice(mContext, "提示", notice, new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                if ("0".equals(contentId)) {
                    deleteComment(commentId, position, userId);
                } else {
                    deleteReply(contentId, commentId, position,finalReplyId);
                }
                // The event is logged once the delete request has been started, whether or not it
                // later succeeds.
                MobclickAgent.onEvent(MyApplication.getMyContext(), "PTLY_SCLY");
            }
        });
    }

    /**
     * On success the position is added to listDelete, which hides the reply block, and to list,
     * which lets a tap open the reply screen again; the data map itself is not edited.
     */
    private void deleteReply(String contentId, final String commentId, final int position, String finalReplyId) {
        MobclickAgent.onEvent(mContext, "DeleteReply");
        Account info = WebchatComponent.getCurrentAccountInfo();
        MPWeixinUtil.deleteReply(info.getCookie(), info.getToken(), commentId, contentId, finalReplyId, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if ("0".equals(json.getJSONObject("base_resp").getString("ret"))) {
                        // UI changes are posted to the main looper, so this callback may run on
                        // any thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listDelete.add(position + "");
                                list.add(position + "");
                                notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On success the row is removed from data and the three position lists are adjusted; for
     * example, after removing position 2, the old row 3 now sits at index 2, so its entries must
     * read "2".
     */
    private void deleteComment(final String commentId, final int position, String userId) {
        MobclickAgent.onEvent(mContext, "DeleteComments");
        Account info = WebchatComponent.getCurrentAccountInfo();
        MPWeixinUtil.deleteComment(info.getCookie(), info.getToken(), commentId, userId, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if ("0".equals(json.getJSONObject("base_resp").getString("ret"))) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // position is an int, so this calls List.remove(int index) and
                                // removes by index, not by matching object.
                                data.remove(position);
                                CommentDetailAdapter.shiftPositions(list, position);
                                CommentDetailAdapter.shiftPositions(listDelete, position);
                                CommentDetailAdapter.shiftPositions(listCheck, position);
                                notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
