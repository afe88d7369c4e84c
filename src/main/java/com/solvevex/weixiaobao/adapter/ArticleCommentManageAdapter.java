/*
 * Binds comment records, held as string-keyed maps, to rows of a comment management screen. Each
 * row shows a commenter's comment and, when the map has reply_id, the account's own reply, with
 * buttons to delete, move into or out of the elected set, pin and reply. Per-row state is kept in
 * three lists of positions written as strings: list holds the positions that may open the reply
 * screen, listDelete the positions whose reply is hidden after deletion, and listCheck the
 * positions checked in multi-select mode. Network actions go through MPWeixinUtil with the current
 * account's cookie and token. On success they either post an EBArticleVedio event on EventBus or
 * update the position lists and redraw on the main thread.
 */
package com.solvevex.weixiaobao.adapter;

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
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.EBArticleVedio;
import com.solvevex.weixiaobao.func.ArticleCommentActivity;
import com.solvevex.weixiaobao.func.ReplyArticleCommentActivity;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.utils.FaceChineseConversionUtil;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章评论管理adapter
 */
public class ArticleCommentManageAdapter extends BaseAdapter {
    /**
     * Each map is one comment. Keys read include nick_name, content, status, post_time,
     * content_id, id, icon, comment_id, is_elected, is_top, reply_id, content2, create_time,
     * reply_is_elected and tag, and getView writes isCheck back into the map.
     */
    private List<HashMap<String, String>> data;
    private Context mContext = null;
    private boolean isGoodComment = false;
    private List<String> list = new ArrayList<>();
    /**
     * Positions whose reply was deleted. getView hides the reply block for these even though the
     * map still holds reply_id.
     */
    private List<String> listDelete = new ArrayList<>();
    /**
     * This list is public. A position such as 3 is stored as the string "3", and removal matches
     * by string equality.
     */
    public List<String> listCheck = new ArrayList<>();

    public ArticleCommentManageAdapter(List<HashMap<String, String>> result, Context context, boolean isGoodComment) {
        this.data = result;
        this.isGoodComment = isGoodComment;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null data list shows zero rows.
        return (data == null ? 0 : data.size());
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
        ViewHolder holder;
        View view = convertView;
        // A new row is inflated only when there is no recycled view, and its child views are
        // cached in a ViewHolder stored as the view's tag. Every field set below therefore has to
        // be set on each bind, or the value from an earlier row stays.
        if (null == convertView) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_comment_manage, null);
            holder.rlReplyTo = (RelativeLayout) view.findViewById(R.id.rl_article_manage_click);      //点击
            holder.llReply = (RelativeLayout) view.findViewById(R.id.ll_article_manage_my);            //我的回复
            holder.tvName = (TextView) view.findViewById(R.id.tv_article_manage_title);               //名称
            holder.tvArticle = (TextView) view.findViewById(R.id.tv_article_manage_comment);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_article_manage_content);          //内容
            holder.tvTime = (TextView) view.findViewById(R.id.tv_article_manage_time);                //评论时间
            holder.tvMyContent = (TextView) view.findViewById(R.id.tv_article_manage_mycontent);     //我的回复内容
            holder.tvMyTime = (TextView) view.findViewById(R.id.tv_article_manage_mytime);              //回复时间
            holder.icon = (RoundRectImageView) view.findViewById(R.id.iv_article_manage);              //头像
            holder.ivDelete = (TextView) view.findViewById(R.id.iv_article_manage_delete);          //删除
            holder.ivDeleteReply = (TextView) view.findViewById(R.id.iv_article_manage_delete2);     //回复删除
            holder.tvReply = (TextView) view.findViewById(R.id.tv_reply_comment);               //回复
            holder.tvChangeState = (TextView) view.findViewById(R.id.tv_article_change_state);            //设为精选
            holder.tvRelayEcected = (TextView) view.findViewById(R.id.tv_reply_change_elect);            //回复设为精选
            holder.tvSetTop = (TextView) view.findViewById(R.id.tv_top_comment);            //置顶
            holder.ivGood = (ImageView) view.findViewById(R.id.tv_article_manage_good);            //精选图标
            holder.ivRelpyGood = (ImageView) view.findViewById(R.id.tv_article_reply_good);        //回复精选图标
            holder.ivCheck = (ImageView) view.findViewById(R.id.iv_article_manage_check);        //多选框
            holder.divide = view.findViewById(R.id.view_article);                                //分割线
            holder.llComSet = (LinearLayout) view.findViewById(R.id.ll_comment_reply_setting);
            holder.llReplySet = (LinearLayout) view.findViewById(R.id.ll_comment_setting) ;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HashMap<String, String> mapTemp = data.get(position);
        holder.tvName.setText(mapTemp.get("nick_name"));
        //加入表情
        String content = "";
        // A missing content key falls back to an empty string before the expression conversion.
        if (mapTemp.containsKey("content")) {
            content = mapTemp.get("content").toString();
        }
        SpannableString spannableString = FaceChineseConversionUtil.getInstace().getExpressionString(mContext,
                content);
        holder.tvContent.setText(spannableString);
        // For a deleted comment (status "1") the notice text replaces the content that was just
        // set. The original content is still in the map.
        String status = mapTemp.get("status");
        if ("1".equals(status)) {//该评论已删除
            holder.tvContent.setText("该留言已被用户删除");
        }
        // post_time is parsed as a double and then rounded, so a value like "1500000000.6" becomes
        // 1500000001 before formatting.
        Double postTime = Double.parseDouble(mapTemp.get("post_time"));
        holder.tvTime.setText(ToolUtil.formatDataTime(Math.round(postTime), "yyyy-MM-dd HH:mm:ss"));
        // These values are copied into final locals so the click listeners created below can use
        // the values of this bind.
        final String contentId = mapTemp.get("content_id");
        final String userId = mapTemp.get("id");
        String icon = mapTemp.get("icon");
        WebchatComponent.displayImage(mContext, holder.icon, icon, R.mipmap.gzh_avatar, R.mipmap.gzh_avatar);
        final String commentId = mapTemp.get("comment_id");
        String replyId = "";

        // Only the exact string "0" counts as not elected. A missing or different is_elected falls
        // into the elected branch, which shows the good icon and the pin button. The pin button
        // therefore appears only for elected comments.
        if ("0".equals(mapTemp.get("is_elected"))) {                        //精选
            holder.tvChangeState.setText("移入精选");
            holder.ivGood.setVisibility(View.GONE);
            holder.tvSetTop.setVisibility(View.GONE);
        } else {
            holder.tvChangeState.setText("移出精选");
            holder.ivGood.setVisibility(View.VISIBLE);
            holder.tvSetTop.setVisibility(View.VISIBLE);
        }

        // Only the literal string "true" means pinned, and this value is captured for the pin
        // listener at bind time.
        final String is_top = mapTemp.get("is_top");
        if("true".equals(is_top)){
            holder.tvSetTop.setText("取消置顶");
        }else {
            holder.tvSetTop.setText("置顶");
        }

        if (!mapTemp.containsKey("reply_id")) {                                //有没回复
            // Positions without a reply are recorded here and are the only ones the reply screen
            // opens for. Entries are added on every bind, so the same position can appear many
            // times.
            list.add(position + "");
            holder.llReply.setVisibility(View.GONE);
            holder.divide.setVisibility(View.GONE);
        } else {
            holder.llReply.setVisibility(View.VISIBLE);
            holder.divide.setVisibility(View.VISIBLE);
            String content2 = "";
            if (mapTemp.containsKey("content2")) {
                content2 = mapTemp.get("content2").toString();
            }
            SpannableString spannableString2 = FaceChineseConversionUtil.getInstace().getExpressionString(mContext,
                    content2);
            holder.tvMyContent.setText(spannableString2);
            // replyId stays an empty string for rows without a reply, and that empty value is what
            // the delete listeners receive.
            replyId = mapTemp.get("reply_id");
            // create_time must be a whole-number string, because Long.parseLong rejects a decimal
            // point.
            long createTime = Long.parseLong(mapTemp.get("create_time"));
            holder.tvMyTime.setText(ToolUtil.formatDataTime(createTime, "yyyy-MM-dd HH:mm:ss"));
            // This follows the same rule as is_elected: only "0" means the reply is not elected.
            if ("0".equals(mapTemp.get("reply_is_elected"))) {
                holder.tvRelayEcected.setText("移入精选");                    //回复精选
                holder.ivRelpyGood.setVisibility(View.GONE);
            } else {
                holder.tvRelayEcected.setText("移出精选");
                holder.ivRelpyGood.setVisibility(View.VISIBLE);
            }

        }
        // A tag of "1" switches the row to multi-select mode, which hides delete, reply-elect and
        // both settings bars and shows the check box. When tag is absent, none of these
        // visibilities are changed by this bind.
        if (mapTemp.containsKey("tag")) {
            if ("1".equals(mapTemp.get("tag"))) {            //		1:多选
                if (mapTemp.containsKey("reply_id")) {
                    holder.ivDeleteReply.setVisibility(View.GONE);
                }
                holder.ivDelete.setVisibility(View.GONE);
                holder.tvRelayEcected.setVisibility(View.GONE);
                holder.ivCheck.setVisibility(View.VISIBLE);
                holder.rlReplyTo.setClickable(false);
                holder.llReplySet.setVisibility(View.GONE);
                holder.llComSet.setVisibility(View.GONE);
            } else {
                if (mapTemp.containsKey("reply_id")) {
                    holder.ivDeleteReply.setVisibility(View.VISIBLE);
                }
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.tvRelayEcected.setVisibility(View.VISIBLE);
                holder.ivCheck.setVisibility(View.GONE);
                holder.llReplySet.setVisibility(View.VISIBLE);
                holder.llComSet.setVisibility(View.VISIBLE);
            }
        }
        // The rlReplyTo tag records the row's mode from the check box's visibility: 0 for
        // multi-select and 1 for normal. It is read back into rlto right after.
        if (holder.ivCheck.getVisibility() == View.VISIBLE) {
            holder.rlReplyTo.setTag(0);
        }
        if (holder.ivCheck.getVisibility() == View.GONE) {
            holder.rlReplyTo.setTag(1);
        }
        // The check-box tag is set from listCheck on every bind, so a tap on an already checked
        // row clears it.
        holder.ivCheck.setTag(listCheck.contains(position + "") ? 1 : 0);
        if (listCheck.contains(position + "")) {
            holder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
        } else {
            holder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
        }
        // rlto is fixed at bind time, so a click acts on the mode of the last bind until the row
        // is redrawn.
        final int rlto = (int) holder.rlReplyTo.getTag();
        final String finalReplyId = replyId;

        holder.rlReplyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode a tap toggles the check state. Both listCheck and the map's
                // isCheck are updated, and the check box tag is flipped so the next tap reverses
                // it.
                if (rlto == 0) {                                        //多选
                    int checkTag = (int) holder.ivCheck.getTag();
                    if (checkTag == 0) {
                        holder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                        listCheck.add(position + "");
                        // A deleted comment (status "1") is added to listCheck but its map never
                        // gets isCheck "1". Unchecking still writes "0".
                        if (!"1".equals(status)) {
                            mapTemp.put("isCheck", "1");
                        }
                        holder.ivCheck.setTag(1);
                    } else {
                        holder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                        listCheck.remove(position + "");
                        mapTemp.put("isCheck", "0");
                        holder.ivCheck.setTag(0);
                    }
                } else {
                    //回复
                    if (list.contains(position + "")) {
                        Intent intent = new Intent(mContext, ReplyArticleCommentActivity.class);
                        intent.putExtra("comment_id", commentId);
                        intent.putExtra("content_id", contentId);
                        ((ArticleCommentActivity) mContext).startActivityForResult(intent, 100);
                    }
                }


            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing "0" as contentId is what tells cancelFollowDialog to delete the whole
                // comment rather than the reply.
                cancelFollowDialog("0", commentId, position, userId, finalReplyId);
            }
        });

        holder.tvRelayEcected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current reply_is_elected picks the operation. "0" sends
                // set_good_comment_reply with expected state "0", and anything else sends
                // remove_good_comment_reply with expected state "1".
                if ("0".equals(mapTemp.get("reply_is_elected"))) {
                    moveReplyCommentElected(mapTemp, "0", "set_good_comment_reply");
                } else {
                    moveReplyCommentElected(mapTemp, "1", "remove_good_comment_reply");
                }
            }
        });

        holder.ivDeleteReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's real content_id is passed here, so this is treated as a reply deletion
                // unless content_id itself is "0".
                cancelFollowDialog(contentId, commentId, position, userId, finalReplyId);
            }
        });

        holder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply button acts only in normal mode (rlto 1) and, like a row tap, only for
                // positions recorded in list.
                if (rlto == 1) {
                    if (list.contains(position + "")) {
                        Intent intent = new Intent(mContext, ReplyArticleCommentActivity.class);
                        intent.putExtra("comment_id", commentId);
                        intent.putExtra("content_id", contentId);
                        ((ArticleCommentActivity) mContext).startActivityForResult(intent, 100);
                    }
                }
            }
        });

        holder.tvChangeState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current is_elected picks the operation. "0" sends set_good_comment, and
                // anything else sends remove_good_comment.
                if ("0".equals(mapTemp.get("is_elected"))) {
                    moveCommentElected(mapTemp, "0", "set_good_comment");
                } else {
                    moveCommentElected(mapTemp, "1", "remove_good_comment");
                }

            }
        });

        // This check has to come after the reply_id branch above, because it overrides that
        // branch's VISIBLE setting for rows whose reply was deleted.
        if (listDelete.contains(position + "")) {                            //回复删除
            holder.llReply.setVisibility(View.GONE);
            holder.divide.setVisibility(View.GONE);
        }

        holder.tvSetTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pinned rows send remove_top_comment and unpinned rows send set_top_comment, both
                // decided by the is_top value captured at bind.
                if("true".equals(is_top)){
                    setTopCommentElected(mapTemp, "remove_top_comment");
                }else {
                    setTopCommentElected(mapTemp, "set_top_comment");
                }

            }
        });

        return view;
    }

    /**
     * 移动评论
     * @param mapTemp
     * @param isElected 0：不是精选 1：精选
     * @param operation
     */

    private void moveCommentElected(HashMap<String, String> mapTemp, String isElected, final String operation) {
        // Sends a move into or out of the elected set for one comment. The loading indicator is
        // shown first, and the request is sent only when isElected matches the map's current
        // is_elected.
        final String commentId = mapTemp.get("comment_id");
        final String id = mapTemp.get("id");
        String is_elected = mapTemp.get("is_elected");
        final LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.showIndicator();
        if (isElected.equals(is_elected)) {
            // The network call runs on a new thread. All dialog and toast work is posted to the
            // main looper, because the callback is not assumed to run on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The cookie and token of the current account authenticate every MPWeixinUtil
                    // call in this adapter.
                    Account account = WebchatComponent.getCurrentAccountInfo();
                    MPWeixinUtil.moveComment(account.getCookie(), account.getToken(), commentId, operation, id, new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("base_resp");
                                // A ret of 0 is success. Anything else is shown raw in the toast.
                                // A JSON parse failure hides the indicator and shows a toast.
                                final int ret = jsonObject1.getInt("ret");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        if (ret == 0) {
                                            // On success only EBArticleVedio(1) is posted. The
                                            // row's map is left unchanged, so its is_elected
                                            // changes only when the data is replaced.
                                            EventBus.getDefault().post(new EBArticleVedio(1));
                                        } else {
                                            String msg = "操作失败" + ret;
                                            ToastUtils.showToast(mContext, msg);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        ToastUtils.showToast(mContext, "操作失败");
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 移动回复评论
     * @param mapTemp
     * @param isElected 0：不是精选 1：精选
     * @param operation
     */
    private void moveReplyCommentElected(HashMap<String, String> mapTemp, String isElected, final String operation) {
        // Sends the same elected move for a reply, adding reply_id to the request. It uses the
        // same guard, threading and result handling as moveCommentElected.
        final String commentId = mapTemp.get("comment_id");
        final String replyId = mapTemp.get("reply_id");
        final String id = mapTemp.get("id");
        String reply_is_elected = mapTemp.get("reply_is_elected");
        final LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.showIndicator();
        // The request is sent only when isElected matches the map's current reply_is_elected.
        if (isElected.equals(reply_is_elected)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Account account = WebchatComponent.getCurrentAccountInfo();
                    MPWeixinUtil.moveReplyComment(account.getCookie(), account.getToken(), commentId, operation, id, replyId, new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("base_resp");
                                final int ret = jsonObject1.getInt("ret");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        if (ret == 0) {
                                            EventBus.getDefault().post(new EBArticleVedio(1));
                                        } else {
                                            String msg = "操作失败" + ret;
                                            ToastUtils.showToast(mContext, msg);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        ToastUtils.showToast(mContext, "操作失败");
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 最多置顶5条留言   置顶
     * @param mapTemp
     * @param operation
     */
    private void setTopCommentElected(HashMap<String, String> mapTemp, final String operation) {
        // Pins or unpins one comment on a background thread. No loading indicator is shown, and a
        // JSON parse failure is only logged.
        final String commentId = mapTemp.get("comment_id");
        final String id = mapTemp.get("id");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Account account = WebchatComponent.getCurrentAccountInfo();
                MPWeixinUtil.setTopComment(account.getCookie(), account.getToken(), commentId, operation, id, new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONObject jsonObject1 = jsonObject.getJSONObject("base_resp");
                            final int ret = jsonObject1.getInt("ret");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ret == 0) {
                                        EventBus.getDefault().post(new EBArticleVedio(1));
                                    } else {
                                        String msg = "操作失败" + ret;
                                        // A ret of 16001 gets the pin-limit message ("置顶数不可超过5个").
                                        // Any other non-zero ret shows the generic failure text
                                        // followed by the number, for example 200013 becomes
                                        // "操作失败200013".
                                        if(ret == 16001){
                                            msg = "置顶数不可超过5个";
                                        }
                                        ToastUtils.showToast(mContext, msg);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks for confirmation before deleting. A contentId of "0" means the whole comment, with the
     * cannot-be-undone notice. Any other value means the reply, with a shorter notice.
     */
    private void cancelFollowDialog(final String contentId, String commentId, final int position, String userId, final String replyId) {
        String notice = "删除后无法恢复，确定删除该留言吗？";
        if (!"0".equals(contentId)) {
            notice = "确定删除该条回复？" ;
        }
        dialogUtil.showNotice(mContext, "提示", notice, new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                if ("0".equals(contentId)) {
                    deleteComment(commentId, position, userId);
                } else {
                    deleteReply(contentId, commentId, position, replyId);
                }
                // The analytics event is recorded once the user confirms, after the delete call
                // returns, whatever the server later replies.
                MobclickAgent.onEvent(MyApplication.getMyContext(), "PTLY_SCLY");
            }
        });
    }

    /**
     * Deletes the account's reply to a comment. Here ret is read as a string and only "0" counts
     * as success. A non-zero ret gives no feedback, and a JSON failure is only logged.
     */
    private void deleteReply(String contentId, String commentId, final int position, String replyId) {
        MobclickAgent.onEvent(mContext, "DeleteReply");
        Account account = WebchatComponent.getCurrentAccountInfo();
        MPWeixinUtil.deleteReply(account.getCookie(), account.getToken(), commentId, contentId, replyId, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    String string = response.body().string();
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("base_resp");
                    String ret = jsonObject2.getString("ret");
                    if ("0".equals(ret)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Adding to listDelete hides the reply block on the next bind, and
                                // adding to list lets the row open the reply screen again.
                                // notifyDataSetChanged redraws the row.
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
     * Deletes a whole comment. On success the row is removed locally and EBArticleVedio(0) is
     * posted. A non-zero ret or a JSON failure shows a failure toast on the main thread.
     */
    private void deleteComment(final String commentId, final int position, String userId) {
        MobclickAgent.onEvent(mContext, "DeleteComments");
        Account account = WebchatComponent.getCurrentAccountInfo();
        MPWeixinUtil.deleteComment(account.getCookie(), account.getToken(), commentId, userId, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    String string = response.body().string();
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("base_resp");
                    String ret = jsonObject2.getString("ret");
                    if ("0".equals(ret)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Removal is skipped if the list has shrunk past position. Later
                                // rows shift down, and the position-keyed list, listDelete and
                                // listCheck are shifted with them.
                                if (data.size() > position) {
                                    data.remove(position);
                                    CommentDetailAdapter.shiftPositions(list, position);
                                    CommentDetailAdapter.shiftPositions(listDelete, position);
                                    CommentDetailAdapter.shiftPositions(listCheck, position);
                                    notifyDataSetChanged();
                                }
                                // The event is posted even when the position check skips the local
                                // removal.
                                EventBus.getDefault().post(new EBArticleVedio(0));
                            }
                        });
                    } else {
                        // The failure text is the generic message followed by the ret string, for
                        // example "操作失败-1" for a ret of "-1".
                        final String msg = "操作失败" + ret;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(mContext, msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(mContext, "操作失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * New maps are appended after the existing ones, so stored positions in list, listDelete and
     * listCheck still point at the same rows. A null argument does nothing.
     */
    public void addData(List<HashMap<String, String>> list) {
        if (list != null) {
            this.data.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces data, clears list, listDelete and listCheck, and redraws.
     */
    public void clean() {
        // A new list is assigned instead of clearing the old one, so the list passed to the
        // constructor is left unchanged.
        this.data = new ArrayList<>();
        list.clear();
        listDelete.clear();
        listCheck.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so that getView can skip findViewById when it reuses a recycled
     * view.
     */
    static class ViewHolder{
        private View divide;
        private LinearLayout llComSet;
        private LinearLayout llReplySet;
        private RelativeLayout rlReplyTo;
        private RelativeLayout llReply;
        private TextView tvName;
        private TextView tvArticle;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvMyContent;
        private TextView tvMyTime;
        private TextView tvReply;
        private TextView ivDelete;
        private TextView ivDeleteReply;
        private RoundRectImageView icon;
        private TextView tvChangeState;
        private TextView tvRelayEcected;
        private TextView tvSetTop;
        private ImageView ivGood;
        private ImageView ivRelpyGood;
        private ImageView ivCheck;
    }
}
