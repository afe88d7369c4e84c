/*
 * Lists articles, each a map with "title", "url" and "cover_url"; the first row uses a larger
 * layout with a rectangular fallback image. Each row's delete icon sends an analytics event and
 * opens a confirm dialog. Confirming deletes the matching TempArticle by url and removes the row,
 * then refreshes through the ListView's adapter. getView inflates a new row on every call and
 * never reuses convertView.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.TempArticle;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class NewsArticleAdapter extends BaseAdapter {

    private List<HashMap<String, String>> lArticles;
    /**
     * Kept so deleteArticle can refresh through listView.getAdapter(), which it casts to
     * NewsArticleAdapter.
     */
    private ListView listView;

    private LayoutInflater mInflater;
    private Context mContext;

    public NewsArticleAdapter(Context context, List<HashMap<String, String>> lArticles, ListView listView) {
        mContext = context;
        this.lArticles = lArticles;
        this.listView = listView;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lArticles.size();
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

        HashMap<String, String> row = lArticles.get(position);
        // All three keys must be present, since a missing one makes toString throw on null.
        final String title = row.get("title").toString();
        final String url = row.get("url").toString();
        String coverUrl = row.get("cover_url").toString();

        View view;

        // Position 0 gets its own layout, and convertView is ignored, so every bind inflates a
        // fresh row with a fresh holder and listener.
        if (0 == position) {
            view = mInflater.inflate(R.layout.news_article_first_item, null);
        } else {
            view = mInflater.inflate(R.layout.news_article_item, null);
        }


        final NewsArticleAdapter.ViewHolder holder = new NewsArticleAdapter.ViewHolder();

        holder.ivCoverImg = (ImageView) view.findViewById(R.id.iv_cover_img);


        holder.tvTitle = (TextView) view.findViewById(R.id.title);


        holder.tvTitle.setText(title);
        holder.url = url;

        holder.ivRemoveIcon = (ImageView) view.findViewById(R.id.remove_icon);

        view.setTag(holder);

        // The same drawable is passed for both drawable arguments: the rectangle for the first
        // row, the plain fail image for the rest.
        int drableId = 0 == position ? R.mipmap.fail_rectangle : R.mipmap.fail;
        WebchatComponent.displayImage(mContext, holder.ivCoverImg, coverUrl, drableId, drableId);
        holder.ivRemoveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交统计
                MobclickAgent.onEvent(MyApplication.getMyContext(), "TWHCQ_SC");
                // url and position are captured at bind time; rebinding after a removal creates
                // new listeners with updated positions.
                deleteDialog(url, position);
            }
        });
        return view;
    }

    private void deleteDialog(final String url, final int position) {
        dialogUtil.showNotice(mContext, "提示", "确定要删除该文章吗？", new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                deleteArticle(url, position);
            }
        });
    }

    /**
     * Deletes only the first database row matching the url, then removes the list entry even when
     * nothing matched; on SQLException the list is left unchanged and the message is toasted.
     */
    private void deleteArticle(String url, int position) {
        List<TempArticle> tempArticles = null;
        try {
            tempArticles = DBHelper.getHelper(mContext).getTempArticleDao().queryForEq("url", url);
            if (tempArticles.size() > 0) {
                DBHelper.getHelper(mContext).getTempArticleDao().delete(tempArticles.get(0));
            }
            lArticles.remove(position);
            ((NewsArticleAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (SQLException e) {
            String tips = e.getMessage() != null ? e.getMessage() : "系统错误";
            Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置文章列表数据
     */
    public void setData(List<HashMap<String, String>> data) {
        // Replaces the list by reference and refreshes.
        lArticles = data;
        notifyDataSetChanged();
    }

    /**
     * Stored as each row's tag; url holds the row's article url.
     */
    public static class ViewHolder {
        public ImageView ivCoverImg;
        public TextView tvTitle;
        public ImageView ivRemoveIcon;

        public String title;
        public String nickName;
        public String url;
    }
}
