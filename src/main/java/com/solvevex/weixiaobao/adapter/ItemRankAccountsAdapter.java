/*
 * Shows ranked official accounts from a list of RankAccountData. Each row shows a name, an alias,
 * a score, an avatar, a rank marker and a follow button. Outside search mode, ranks 1 to 3 get
 * medal images and any other rank gets a number; in search mode no rank is shown. Tapping a row
 * opens RankAccountArticleActivity for that account. Tapping follow either prompts for login, or
 * calls newFollowAccount on a worker thread and then, on the main thread, broadcasts
 * BANGDAN_FOLLOW_ACCOUNT on success or shows a toast on failure.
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
import com.solvevex.weixiaobao.entity.RankAccountData;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ItemRankAccountsAdapter extends BaseAdapter {
    /**
     * This starts as the very list passed to the constructor, so addAllData also grows the
     * caller's list until clear puts a new one in its place.
     */
    private List<RankAccountData> objects;
    private LayoutInflater layoutInflater;
    private Context context;
    String type;
    /**
     * Set once at construction; when true, rows show no rank number or medal.
     */
    private final boolean isSearch;

    public ItemRankAccountsAdapter(String type, Context context, List<RankAccountData> accountDatas, boolean isSearch) {
        super();
        this.context = context;
        this.type = type;
        objects = accountDatas;
        layoutInflater = LayoutInflater.from(context);
        this.isSearch = isSearch;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public RankAccountData getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 视图缓存器
     */
    protected class ViewHolder {
        private TextView tvRankNum;
        private TextView tvRankNum2;
        private ImageView rrivHeadimg;
        private ImageView btnFollowItem;
        private TextView tvNickNameItem;
        private TextView tvAliasItem;
        private TextView tvRankScores;
        private RelativeLayout rlMaterialItem;
        private ImageView ivRank;

        public ViewHolder(View view) {
            // These are plain findViewById lookups, so an id missing from item_rank_accounts gives
            // null here and fails only when initializeViews uses that view.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_rank_accounts, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initializeViews(getItem(position), holder, position);
        return convertView;
    }

    /**
     * 初始化Views
     */
    private void initializeViews(final RankAccountData object, final ViewHolder holder, final int position) {
        holder.tvNickNameItem.setText(object.getName());
        String wx_alias = object.getWx_alias();
        // getWx_alias must not return null, since equals is called on it. An empty alias is shown
        // as '微信号：--'.
        if (wx_alias.equals("")) wx_alias = "--";
        holder.tvAliasItem.setText("微信号：" + wx_alias);
        // The score is wrapped in a font tag so Html.fromHtml shows it in orange after the label.
        holder.tvRankScores.setText(Html.fromHtml("小宝指数：<font color=#FFA200>" + object.getIndex_scores() + "</font>"));
        int rank = object.getCate_rank();
        // Both rank views are hidden first because a recycled row may have shown either one.
        holder.tvRankNum.setVisibility(View.GONE);
        holder.ivRank.setVisibility(View.GONE);
        if (isSearch) {
            holder.tvRankNum2.setVisibility(View.GONE);
        } else {
            // For example, rank 2 shows the ic_rank_2 image and rank 7 shows the text '7'. Ranks
            // of 0 or below also take the text branch.
            if (rank == 1) {
                holder.ivRank.setVisibility(View.VISIBLE);
                holder.ivRank.setImageDrawable(ToolUtil.getDrawable(context, R.mipmap.ic_rank_1));
            } else if (rank == 2) {
                holder.ivRank.setVisibility(View.VISIBLE);
                holder.ivRank.setImageDrawable(ToolUtil.getDrawable(context, R.mipmap.ic_rank_2));
            } else if (rank == 3) {
                holder.ivRank.setVisibility(View.VISIBLE);
                holder.ivRank.setImageDrawable(ToolUtil.getDrawable(context, R.mipmap.ic_rank_3));
            } else {
                holder.tvRankNum.setVisibility(View.VISIBLE);
                holder.tvRankNum.setText(rank + "");
            }
        }
        // The avatar url goes into the view's tag and is read straight back as the url passed to
        // displayImage.
        holder.rrivHeadimg.setTag(object.getHead_image());
        WebchatComponent.displayImage(context, holder.rrivHeadimg, (String) holder.rrivHeadimg.getTag(), R.mipmap.gzh_avatar, R.mipmap.gzh_avatar);

        // The click handler reads the id back from the clicked view's tag, which holds the
        // wx_origin_id from the latest bind of that row.
        holder.rlMaterialItem.setTag(object.getWx_origin_id());
        holder.rlMaterialItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RankAccountArticleActivity.class);
                String id = (String) v.getTag();
                intent.putExtra("id", id);
                intent.putExtra("account", object.getName());
                intent.putExtra("wx_origin_id", object.getWx_origin_id());
                context.startActivity(intent);
            }
        });
        int is_followed = object.getIs_followed_by_user();
        // Only 0 counts as not followed; any other value shows the followed icon.
        if (is_followed == 0) {
            holder.btnFollowItem.setImageDrawable(ToolUtil.getDrawable(context, R.mipmap.icon_need_care));
        } else {
            holder.btnFollowItem.setImageDrawable(ToolUtil.getDrawable(context, R.mipmap.icon_has_care));
        }
        holder.btnFollowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginRemind takes an Activity, so the context given to the constructor must be
                // one, or this cast throws ClassCastException.
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    WxbHttpComponent.getInstance().loginRemind((Activity) context);
                } else {
                    // newFollowAccount returns its JSON reply directly, so it runs on a new
                    // thread, and every UI step is posted back to the main looper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final JSONObject accounts = WxbHttpComponent.getInstance().newFollowAccount("0", object.getWx_origin_id());
                                // Only an errcode of exactly 0 counts as success.
                                if (accounts.has("errcode") && accounts.getInt("errcode") == 0) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 广播关注成功
                                            Intent intent = new Intent("BANGDAN_FOLLOW_ACCOUNT");
                                            // The broadcast carries the account's origin id. The
                                            // adapter itself does not change is_followed, so the
                                            // row's icon changes only when the row is bound again
                                            // with new data.
                                            intent.putExtra("id", object.getWx_origin_id());
                                            context.sendBroadcast(intent);
                                        }
                                    });
                                } else {
                                    // A reply without errcode or message throws here and ends in
                                    // the catch below, which shows a generic failure toast.
                                    final String message = accounts.getString("message");
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Any exception, including a failed request, ends here with a
                                // generic failure toast.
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
     * 清空所有数据
     */
    public void clear() {
        // The list is replaced and the list view is refreshed at once.
        objects = new ArrayList<RankAccountData>();
        notifyDataSetChanged();
    }

    /**
     * 添加数据并刷新
     */
    public void addAllData(List<RankAccountData> items) {
        // Appends to the current list, which is the caller's list until clear has run, and
        // redraws.
        objects.addAll(items);
        notifyDataSetChanged();
    }
}
