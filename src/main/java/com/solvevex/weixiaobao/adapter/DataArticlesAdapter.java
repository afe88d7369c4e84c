package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.entity.SendHistoryArticleData;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataArticlesAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Must be non-null from construction, as getCount reads its size without a check. addData
     * replaces it with a new list.
     */
    private List<SendHistoryArticleData> lvArticles;

    public DataArticlesAdapter(Context context, List<SendHistoryArticleData> lvArticles) {
        super();
        this.mContext = context;
        this.lvArticles = lvArticles;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return lvArticles.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are not exposed through getItem; it returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SendHistoryArticleData row = lvArticles.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_open_article, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.article_title);
            viewHolder.tvReadTimes = (TextView) convertView.findViewById(R.id.read_times);
            viewHolder.tvLikeTimes = (TextView) convertView.findViewById(R.id.good_times);
            viewHolder.tvCommentTimes = (TextView) convertView.findViewById(R.id.comment_times);
            viewHolder.ivVedio = (ImageView) convertView.findViewById(R.id.iv_arc_vedio);
            viewHolder.ivAddIcon = (ImageView) convertView.findViewById(R.id.iv_addmix_icon);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.iv_article_pic);
            viewHolder.tvAccount = (TextView) convertView.findViewById(R.id.tv_article_account);
            viewHolder.tvArticleTime = (TextView) convertView.findViewById(R.id.tv_article_time);
            viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tv_original_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String cover = row.getCover();
        // The cover URL is stored in the tag and read back from there for the image load.
        viewHolder.ivCover.setTag(cover);
        WebchatComponent.displayImage(mContext, viewHolder.ivCover, (String) viewHolder.ivCover.getTag(), R.mipmap.article_default, R.mipmap.article_default);
        int copyright_status = row.getCopyright_status();
        if(copyright_status == 11){
            viewHolder.tvTag.setVisibility(View.VISIBLE);
            viewHolder.tvTag.setText("原创");
        }else if(copyright_status == 101){
            viewHolder.tvTag.setVisibility(View.VISIBLE);
            viewHolder.tvTag.setText("转载");
        }else{
            viewHolder.tvTag.setVisibility(View.GONE);
        }
        String pushTime = row.getDate_time();
        // date_time is stored as a string and parsed to int before formatting. A null, empty or
        // non-numeric value clears the text.
        if (pushTime!=null&&!"".equals(pushTime)){
            try {
                viewHolder.tvArticleTime.setText(ToolUtil.formatDataTime(Integer.parseInt(pushTime),"yyyy-MM-dd"));
            } catch (NumberFormatException e) {
                viewHolder.tvArticleTime.setText("");
            }
        } else {
            viewHolder.tvArticleTime.setText("");
        }
        viewHolder.tvTitle.setText(row.getTitle());
        viewHolder.tvReadTimes.setText("阅读："+row.getRead_num());
        viewHolder.tvLikeTimes.setText("赞："+row.getLike_num());

        // seq is zero-based, so seq 0 shows as item 1 and seq 2 as item 3.
        viewHolder.tvAccount.setText("多图文第" + (row.getSeq() + 1) + "条");
        viewHolder.ivAddIcon.setVisibility(View.GONE);
        // A zero count shows the layout's own "留言：0", also on a recycled view.
        if (row.getComment_num() != 0 ) {
            viewHolder.tvCommentTimes.setText("留言："+row.getComment_num());
        } else {
            viewHolder.tvCommentTimes.setText("留言：0");
        }
        return convertView;
    }


    public static class ViewHolder {
        public TextView tvTitle;
        public TextView tvReadTimes;
        public TextView tvLikeTimes;
        public TextView tvAccount;
        public TextView tvArticleTime;
        public TextView tvCommentTimes;
        public ImageView ivVedio;
        public ImageView ivAddIcon;
        public ImageView ivCover;
        public HashMap<String, String> hmData;
        public TextView tvTag;
    }

    /**
     * Replaces rather than appends: a fresh list copies the given items, and null leaves zero
     * rows.
     */
    public void addData(List<SendHistoryArticleData> list) {
        lvArticles = new ArrayList<>();
        if (list != null) {
            lvArticles.addAll(list);
        }
        notifyDataSetChanged();
    }
}
