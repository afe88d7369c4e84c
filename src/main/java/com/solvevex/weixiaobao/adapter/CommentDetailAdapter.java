/*
 * Binds article comments and their replies into ListView rows. It also sends each row's actions
 * (feature, pin, delete, reply) to the account's backend through MPWeixinUtil. getView fills a
 * recycled ViewHolder from a CommentEntity and then calls setAdapterView, which attaches click
 * listeners that capture the row's position, its entity and whether the row is in select mode.
 * Network replies are parsed for base_resp.ret and acted on via the main looper: success posts an
 * EBArticleVedio event or, for deletions, edits the adapter's own state and redraws. Three string
 * lists keyed by row position (listCheck, list, listDelete) keep ticks and deleted replies across
 * redraws, and are renumbered or cleared together when rows are removed or the data is reset.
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
import com.solvevex.weixiaobao.entity.CommentEntity;
import com.solvevex.weixiaobao.entity.EBArticleVedio;
import com.solvevex.weixiaobao.func.ArticleCommentActivity;
import com.solvevex.weixiaobao.func.ReplyArticleCommentActivity;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.utils.FaceChineseConversionUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 留言管理适配器
 */
public class CommentDetailAdapter extends BaseAdapter{
    /**
     * Also cast to ArticleCommentActivity whenever a reply screen is opened, so the adapter must
     * be built with that activity as its context.
     */
    private Context mContext = null;
    /**
     * Positions, as decimal strings, whose reply was deleted successfully. In normal mode a tap on
     * the row body opens the reply screen only for these positions.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Positions of deleted replies whose row body is hidden in setAdapterView. The entity stays in
     * data, so the row still counts in getCount.
     */
    private List<String> listDelete = new ArrayList<>();
    /**
     * Positions the user has ticked in select mode, stored as decimal strings such as "3". Keys
     * are list positions, not comment ids, so they are renumbered when a comment is removed and
     * cleared when data is replaced.
     */
    public List<String> listCheck = new ArrayList<>();
    /**
     * Held by reference, so addData appends to the caller's list until clean swaps in a fresh one.
     */
    private List<CommentEntity> data;

    /**
     * A null data list yields zero rows through getCount, but addData and clean-free use need a
     * non-null list.
     */
    public CommentDetailAdapter(List<CommentEntity> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }
    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Child views are looked up once per inflated row and cached in its tag. Recycled rows
        // reuse them, so each visibility set below must be set again for every row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_comment_detail, null);
            viewHolder.llReply = (RelativeLayout) convertView.findViewById(R.id.rl_article_manage_click);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_article_manage_title);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_article_manage_content);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_article_manage_time);
            viewHolder.icon = (RoundRectImageView) convertView.findViewById(R.id.iv_article_manage);
            viewHolder.ivDelete = (TextView) convertView.findViewById(R.id.iv_article_manage_delete);
            viewHolder.tvReply = (TextView) convertView.findViewById(R.id.tv_reply_comment);
            viewHolder.tvChangeState = (TextView) convertView.findViewById(R.id.tv_article_change_state);
            viewHolder.tvSetTop = (TextView) convertView.findViewById(R.id.tv_top_comment);
            viewHolder.ivGood = (ImageView) convertView.findViewById(R.id.tv_article_manage_good);
            viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_article_manage_check);
            viewHolder.divide = convertView.findViewById(R.id.item_divide);
            viewHolder.llComSet = (LinearLayout) convertView.findViewById(R.id.ll_comment_setting);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CommentEntity item = data.get(position);
        viewHolder.tvName.setText(item.nick_name);
        SpannableString content = FaceChineseConversionUtil.getInstace().getExpressionString(mContext, item.content);
        viewHolder.tvContent.setText(content);
        // Status 1 replaces the converted content with a fixed notice. The expression conversion
        // above is still done first.
        int status =  item.status;
        if (status==1){
            viewHolder.tvContent.setText("该留言已被用户删除");
        }
        viewHolder.tvTime.setText(ToolUtil.formatDataTime(item.create_time, "yyyy-MM-dd HH:mm:ss"));
        WebchatComponent.displayImage(mContext, viewHolder.icon, item.icon, R.mipmap.gzh_avatar, R.mipmap.gzh_avatar);
        // Only is_elected 0 counts as not featured. Any other value shows the featured mark and
        // the pin action, which the reply branch below may hide again.
        if (item.is_elected==0){
            viewHolder.tvChangeState.setText("移入精选");
            viewHolder.ivGood.setVisibility(View.GONE);
            viewHolder.tvSetTop.setVisibility(View.GONE);
        }else{
            viewHolder.tvChangeState.setText("移出精选");
            viewHolder.ivGood.setVisibility(View.VISIBLE);
            viewHolder.tvSetTop.setVisibility(View.VISIBLE);
        }
        // Top-level comments (reply_id 0) get the avatar, divider, white background and a pin
        // label taken from is_top. Replies hide these and are indented by a tag icon and a left
        // margin of 55.
        if (item.reply_id == 0){
            viewHolder.tvSetTop.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.divide.setVisibility(View.VISIBLE);
            viewHolder.llReply.setBackgroundColor(ToolUtil.getResourceColors(R.color.white));
            ViewToolUtils.showTextViewDrawable(mContext, viewHolder.tvName, 0, 0);
            ViewToolUtils.setMargins(viewHolder.tvName, 0, 0, 0, 0);
            boolean is_top = item.is_top;
            if (is_top){
                viewHolder.tvSetTop.setText("取消置顶");
            }else{
                viewHolder.tvSetTop.setText("置顶");
            }
        }else if (item.reply_id!=0) {
            // 是回复
            viewHolder.llReply.setBackgroundColor(ToolUtil.getResourceColors(R.color.article_reply));
            viewHolder.tvSetTop.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.divide.setVisibility(View.GONE);
            ViewToolUtils.showTextViewDrawable(mContext, viewHolder.tvName, R.mipmap.icon_reply_tag, 0);
            ViewToolUtils.setMargins(viewHolder.tvName, 55, 0, 0, 0);
        }
        // An empty selectTag leaves the three controls as the recycled view had them. "1" means
        // select mode, and any other value, null included, means normal mode.
        if (!"".equals(item.selectTag)){
            if ("1".equals(item.selectTag)){
                viewHolder.ivDelete.setVisibility(View.GONE);
                viewHolder.ivCheck.setVisibility(View.VISIBLE);
                viewHolder.llComSet.setVisibility(View.GONE);
            }else {
                viewHolder.ivDelete.setVisibility(View.VISIBLE);
                viewHolder.ivCheck.setVisibility(View.GONE);
                viewHolder.llComSet.setVisibility(View.VISIBLE);
            }
        }

        // The mode reaches setAdapterView as the body's tag: 0 for select mode, 1 for normal. It
        // is read from the check icon's visibility, not from selectTag, so an empty selectTag
        // inherits the recycled state.
        if (viewHolder.ivCheck.getVisibility()==View.VISIBLE){
            viewHolder.llReply.setTag(0);
        }
        if (viewHolder.ivCheck.getVisibility()==View.GONE){
            viewHolder.llReply.setTag(1);
        }
        // The check icon's tag and image both follow listCheck, so a tap on a ticked row unticks it.
        viewHolder.ivCheck.setTag(listCheck.contains(""+position) ? 1 : 0);
        if (listCheck.contains(""+position)){
            viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
        }else{
            viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
        }
        // Listeners and the hiding of deleted rows come last because they read the tags set just
        // above.
        setAdapterView(position, viewHolder, item);
        return convertView;
    }

    /**
     * Listeners are attached again on each bind, replacing those left by the row this view held
     * before. Each closure captures this position and item.
     */
    private void setAdapterView(final int position, final ViewHolder viewHolder, final CommentEntity item) {
        final String contentId = item.content_id;
        final String commentId = item.comment_id;
        // Read once here, so each listener keeps the mode of the bind that created it until the
        // next getView.
        final int rlto = (Integer) viewHolder.llReply.getTag();
        viewHolder.llReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a tap toggles the tick, and the icon, its tag, listCheck and the
                // entity's isCheck change together. A comment with status 1 is still added to
                // listCheck but keeps its isCheck value.
                if (rlto==0){
                    int ivCheck = (int) viewHolder.ivCheck.getTag();
                    if (ivCheck==0){
                        viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                        listCheck.add(""+position);
                        if (item.status != 1){
                            item.isCheck = 1;
                        }
                        viewHolder.ivCheck.setTag(1);
                    }else{
                        viewHolder.ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                        listCheck.remove(""+position);
                        item.isCheck = 0;
                        viewHolder.ivCheck.setTag(0);
                    }
                }else if (list.contains(""+position)) {
                    // Reached in normal mode only for positions in list. The result comes back
                    // with request code 100 to the ArticleCommentActivity that mContext must be.
                    Intent intent = new Intent(mContext, ReplyArticleCommentActivity.class);
                    intent.putExtra("comment_id", commentId);
                    intent.putExtra("content_id", contentId);
                    ((ArticleCommentActivity) mContext).startActivityForResult(intent, 100);
                }
            }
        });
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion first goes through a confirmation dialog. The position is passed along
                // for the later bookkeeping.
                cancelFollowDialog(item, position);
            }
        });
        viewHolder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply button does nothing in select mode. Unlike the row tap, it also sends
                // the entity's id.
                if (rlto==1) {
                    Intent intent = new Intent(mContext, ReplyArticleCommentActivity.class);
                    intent.putExtra("id", item.id);
                    intent.putExtra("comment_id", commentId);
                    intent.putExtra("content_id", contentId);
                    ((ArticleCommentActivity) mContext).startActivityForResult(intent, 100);
                }
            }
        });
        viewHolder.tvChangeState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reply_id picks the comment or the reply endpoint, and is_elected picks set or
                // remove. The second argument repeats is_elected as 0 or 1 for the guard in the
                // called method.
                if (item.reply_id==0){
                    if (item.is_elected==0){
                        moveCommentElected(item,0,"set_good_comment");
                    }else{
                        moveCommentElected(item,1,"remove_good_comment");
                    }
                }else{
                    if (item.is_elected==0){
                        moveReplyCommentElected(item,0,"set_good_comment_reply");
                    }else{
                        moveReplyCommentElected(item,1,"remove_good_comment_reply");
                    }
                }
            }
        });
        // Hiding happens after the listeners are set. Rows at other positions get their body shown
        // again, and the divider is already set for every row in getView.
        if (listDelete.contains(""+position)){
            viewHolder.llReply.setVisibility(View.GONE);
            viewHolder.divide.setVisibility(View.GONE);
        }else{
            viewHolder.llReply.setVisibility(View.VISIBLE);
        }
        viewHolder.tvSetTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_top is not changed locally; on success only an EBArticleVedio(1) event is
                // posted.
                if (item.is_top){
                    setTopCommentElected(item,"remove_top_comment");
                }else{
                    setTopCommentElected(item,"set_top_comment");
                }
            }
        });
    }

    /**
     * Runs the request on a new thread, and only when i equals is_elected. With is_elected 1 the
     * caller passes 1 and "remove_good_comment" is sent. With a value such as 2 the caller also
     * passes 1, the guard fails and nothing is sent.
     */
    private void moveCommentElected(final CommentEntity item, int i, final String action) {
        if (i==item.is_elected){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Account account = WebchatComponent.getCurrentAccountInfo();
                    MPWeixinUtil.moveComment(account.getCookie(), account.getToken(), item.comment_id, action, item.id+"", new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                // A body without base_resp or ret throws JSONException, which is
                                // only printed, so the user sees no message.
                                final int ret = new JSONObject(response.body().string()).getJSONObject("base_resp").getInt("ret");
                                // The toast or event is issued on the main looper, whatever thread
                                // the callback runs on.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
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
                            }
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * Same flow and guard as moveCommentElected, but it calls the reply endpoint and also sends
     * reply_id.
     */
    private void moveReplyCommentElected(final CommentEntity item, int i, final String action) {
        if (i==item.is_elected){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Account account = WebchatComponent.getCurrentAccountInfo();
                    MPWeixinUtil.moveReplyComment(account.getCookie(), account.getToken(), item.comment_id, action, item.id+"",item.reply_id+"", new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                final int ret = new JSONObject(response.body().string()).getJSONObject("base_resp").getInt("ret");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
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
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Unlike the feature calls there is no guard here: the caller picks the action from is_top and
     * it is sent as is.
     */
    private void setTopCommentElected(final CommentEntity item, final String action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Account account = WebchatComponent.getCurrentAccountInfo();
                MPWeixinUtil.setTopComment(account.getCookie(), account.getToken(), item.comment_id, action, item.id+"", new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            final int ret = new JSONObject(response.body().string()).getJSONObject("base_resp").getInt("ret");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ret == 0) {
                                        EventBus.getDefault().post(new EBArticleVedio(1));
                                    } else {
                                        String msg = "操作失败" + ret;
                                        // ret 16001 replaces the generic failure text with a
                                        // dedicated message about the pin limit.
                                        if (ret == 16001){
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
     * The prompt text depends on whether content_id is "0", while the delete path depends on
     * reply_id, so the two are chosen separately.
     */
    private void cancelFollowDialog(final CommentEntity item, final int i) {
        String msg = "删除后无法恢复，确定删除该留言吗？";
        if (!"0".equals(item.content_id)) {
            msg = "确定删除该条回复？";
        }
        dialogUtil.showNotice(mContext, "提示", msg, new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                if (item.reply_id == 0) {
                    deleteComment(item.comment_id, i,item.id+"");
                } else {
                    deleteReply(item.content_id, item.comment_id, i,item.reply_id+"");
                }
                // Logged right after the delete method returns, whatever the server replies.
                MobclickAgent.onEvent(MyApplication.getMyContext(), "PTLY_SCLY");
            }
        });

    }
    /**
     * Hands its arguments to MPWeixinUtil.deleteReply in the order commentId, contentId, replyId.
     * On ret "0" the entity stays in data, and its position is added to listDelete, which hides
     * the row body, and to list. Any other ret, or unparseable JSON, leaves the adapter unchanged.
     */
    private void deleteReply(final String contentId, final String commentId, final int i, String replyId) {
        MobclickAgent.onEvent(mContext, "DeleteReply");
        final Account account = WebchatComponent.getCurrentAccountInfo();
        MPWeixinUtil.deleteReply(account.getCookie(), account.getToken(), commentId, contentId,replyId,new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    // org.json's getString turns a numeric ret into text, so both 0 and "0" match
                    // below.
                    String ret = new JSONObject(response.body().string()).getJSONObject("base_resp").getString("ret");
                    if ("0".equals(ret)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listDelete.add("" + i);
                                list.add("" + i);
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
     * On success the comment is looked up in data by its ids and removed, which shifts every later
     * position. Entries in listCheck, list and listDelete are renumbered to match. Removal is
     * skipped if the comment is no longer in data.
     */
    private void deleteComment(final String contentId, final int i, final String userId) {
        MobclickAgent.onEvent(mContext, "DeleteComments");
        final Account account = WebchatComponent.getCurrentAccountInfo();
        // contentId carries the entity's comment_id and userId its id, as cancelFollowDialog
        // passes them. Both are sent here and used again to find the row.
        MPWeixinUtil.deleteComment(account.getCookie(), account.getToken(),contentId,userId,new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    String ret = new JSONObject(response.body().string()).getJSONObject("base_resp").getString("ret");
                    if ("0".equals(ret)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The row is located by its ids rather than by i, so the right
                                // entry is removed even if rows moved while the request was
                                // pending.
                                int index = indexOfComment(contentId, userId);
                                if (index >= 0) {
                                    data.remove(index);
                                    shiftPositions(listCheck, index);
                                    shiftPositions(list, index);
                                    shiftPositions(listDelete, index);
                                    notifyDataSetChanged();
                                }
                                // EBArticleVedio(0) is posted even when the comment was not
                                // found, so listeners are told to refresh either way.
                                EventBus.getDefault().post(new EBArticleVedio(0));
                            }
                        });
                    } else {
                        ToastUtils.showToast(mContext, "操作失败" + ret);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mContext, "操作失败");
                }
            }
        });
    }
    /**
     * Matches only top-level entries (reply_id 0) whose comment_id and id both equal the
     * arguments. String.valueOf lets a null comment_id compare as "null" instead of throwing.
     * Returns the first match, or -1 when none matches.
     */
    private int indexOfComment(String commentId, String id) {
        for (int k = 0; k < data.size(); k++) {
            CommentEntity e = data.get(k);
            if (e.reply_id == 0 && String.valueOf(e.comment_id).equals(String.valueOf(commentId))
                    && (e.id + "").equals(id)) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Drops the removed position from keys and moves every later one down by one; shared with
     * ArticleCommentManageAdapter and func.CommentManageAdapter, whose keys are positions too.
     */
    public static void shiftPositions(List<String> keys, int removed) {
        // Example: keys ["1","3","5"] with removed 3 gives ["1","4"]. The list is rebuilt and then
        // refilled in place, so the public listCheck keeps its identity. A non-numeric key throws
        // NumberFormatException.
        List<String> shifted = new ArrayList<>();
        for (String key : keys) {
            int p = Integer.parseInt(key);
            if (p < removed) {
                shifted.add(key);
            } else if (p > removed) {
                shifted.add("" + (p - 1));
            }
        }
        keys.clear();
        keys.addAll(shifted);
    }

    /**
     * Caches a row's child views; one instance lives in the tag of each inflated row.
     */
    static class ViewHolder{
        private RelativeLayout llReply;
        private TextView tvName,tvContent,tvTime;
        private RoundRectImageView icon;
        private TextView  ivDelete;
        private TextView tvReply;
        private TextView tvChangeState;
        private ImageView ivGood;
        private ImageView ivCheck;
        private View divide;
        private LinearLayout llComSet;
        private TextView tvSetTop;
    }

    /**
     * Appends to the current data list, which is the caller's list until clean runs; null is
     * ignored. The position-keyed lists stay valid because rows are only added at the end.
     */
    public void addData(List<CommentEntity> list) {
        if (list!=null){
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces data with a new empty list, clears the position-keyed lists and redraws. Lists that
     * were handed in by the caller are left untouched.
     */
    public void clean() {
        data = new ArrayList<>();
        listCheck.clear();
        list.clear();
        listDelete.clear();
        notifyDataSetChanged();
    }
}
