/*
 * Shows ranked account search results from SearchRankAccountData entries. Each row's ViewHolder is
 * kept in the row's tag and filled by initializeViews. A row shows the name, the alias, an index
 * score highlighted with an HTML font color and the avatar; the rank views are hidden, and the
 * second rank number is hidden too when isSearch is set. Tapping the row opens
 * RankAccountArticleActivity. Tapping the follow icon either prompts for login or calls
 * newFollowAccount on a new thread, then posts a "BANGDAN_FOLLOW_ACCOUNT" broadcast or a toast
 * back to the main looper.
 */
package com.solvevex.weixiaobao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.RankAccountArticleActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.SearchRankAccountData;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchRankAccountsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so addAllData appends to the caller's list until clear swaps in a new
     * one.
     */
    private List<SearchRankAccountData> objects;
    private LayoutInflater layoutInflater;
    /**
     * Fixed for the adapter's lifetime, so every row it binds treats tv_rank_num2 the same way.
     */
    private final boolean isSearch;
    int type;

    public SearchRankAccountsAdapter(int type,Context context, List<SearchRankAccountData> hotTopicDatas,boolean isSearch) {
        this.context = context;
        this.type = type;
        objects = hotTopicDatas;
        layoutInflater = LayoutInflater.from(context);
        this.isSearch = isSearch;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public SearchRankAccountData getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Only a new row is inflated and given a holder; a recycled row reuses the holder in its
        // tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_rank_accounts, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        // Binding is kept apart from inflation, so a recycled row is refilled entirely from the
        // item at this position.
        initializeViews(getItem(position), (ViewHolder) convertView.getTag(),position);
        return convertView;
    }

    private void initializeViews(final SearchRankAccountData object, ViewHolder holder, final int position) {

        holder.tvNickNameItem.setText(object.getName());
        holder.tvAliasItem.setText("微信号："+object.getWx_alias());
        // Html.fromHtml turns the font tag into a colored span, so only the score is drawn in
        // #FFA200; a score of 85 gives "小宝指数：85" with "85" colored.
        holder.tvRankScores.setText(Html.fromHtml("小宝指数：" + "<font color=#FFA200>" + object.getIndex_scores() + "</font>"));
        holder.tvRankNum.setVisibility(View.GONE);
        holder.ivRank.setVisibility(View.GONE);
        // When isSearch is false, this method never touches tv_rank_num2, which keeps whatever
        // visibility the layout gives it.
        if(isSearch){
            holder.tvRankNum2.setVisibility(View.GONE);
        }

        holder.rrivHeadimg.setTag(object.getAvatar());
        WebchatComponent.displayImage(context, holder.rrivHeadimg, (String) holder.rrivHeadimg.getTag(), R.mipmap.gzh_avatar, R.mipmap.gzh_avatar);

        // The row's tag holds wx_origin_id and is read back in onClick as the "id" extra, so "id"
        // and "wx_origin_id" carry the same value.
        holder.rlMaterialItem.setTag(object.getWx_origin_id());
        holder.rlMaterialItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,RankAccountArticleActivity.class);
                final String id = (String) v.getTag();
                intent.putExtra("id", id);
                intent.putExtra("account",object.getName());
                intent.putExtra("wx_origin_id",object.getWx_origin_id());
                context.startActivity(intent);
            }
        });

        int is_followed = object.getIs_followed_by_user();
        // 0 means not followed, and any other number shows the followed icon.
        if (is_followed == 0) {

            holder.btnFollowItem.setImageDrawable(ToolUtil.getDrawable(context, R.mipmap.icon_need_care));
        } else {
            holder.btnFollowItem.setImageDrawable(ToolUtil.getDrawable(context, R.mipmap.icon_has_care));

        }
        holder.btnFollowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginRemind casts the context to Activity, so this adapter must be built with an
                // Activity context or the click throws ClassCastException.
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    WxbHttpComponent.loginRemind((Activity) context);
                } else {
                    // newFollowAccount returns its JSONObject directly, so the call runs on a new
                    // thread. Each outcome is posted to the main looper because Toast needs a
                    // Looper thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Success is errcode 0 only, after which the account's
                                // wx_origin_id is broadcast under "id"; this row's icon is not
                                // changed here.
                                JSONObject accounts = WxbHttpComponent.getInstance().newFollowAccount("0", object.getWx_origin_id());
                                if (accounts.has("errcode") && accounts.getInt("errcode") == 0) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent("BANGDAN_FOLLOW_ACCOUNT");
                                            intent.putExtra("id",object.getWx_origin_id());
                                            context.sendBroadcast(intent);
                                        }
                                    });
                                } else {
                                    // Throws if a failed reply has no "message"; the catch below
                                    // then shows a generic failure toast.
                                    final String message = accounts.getString("message");
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Each child view is looked up once per inflated row; tvRankNum and ivRank are found here but
     * only ever hidden.
     */
    protected class ViewHolder {
        private TextView tvRankNum,tvRankNum2;
        private ImageView rrivHeadimg;
        private ImageView ivRank;
        private TextView tvNickNameItem;
        private TextView tvAliasItem;
        private TextView tvRankScores;
        private ImageView btnFollowItem;
        private RelativeLayout rlMaterialItem;


        public ViewHolder(View view) {

            tvRankNum = (TextView) view.findViewById(R.id.tv_rank_num);
            tvRankNum2 = (TextView) view.findViewById(R.id.tv_rank_num2);
            rrivHeadimg = (ImageView) view.findViewById(R.id.rriv_headimg);

            ivRank = (ImageView) view.findViewById(R.id.iv_rank_num);

            tvNickNameItem = (TextView) view.findViewById(R.id.tv_nick_name_item);
            tvAliasItem = (TextView) view.findViewById(R.id.tv_alias_item);
            tvRankScores = (TextView) view.findViewById(R.id.tv_rank_scores);
            btnFollowItem = (ImageView) view.findViewById(R.id.btn_follow_item);
            rlMaterialItem = (RelativeLayout) view.findViewById(R.id.rl_item);
        }
    }

    /**
     * Replaces the list with an empty one and notifies the view.
     */
    public void clear() {
        objects = new ArrayList<SearchRankAccountData>();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list and redraws; after clear, that is the adapter's own list rather
     * than the caller's.
     */
    public void addAllData(List<SearchRankAccountData> datas) {
        objects.addAll(datas);
        notifyDataSetChanged();
    }
    }
