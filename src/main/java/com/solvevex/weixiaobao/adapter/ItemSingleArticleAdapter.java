/*
 * Lists per-article statistics, one SingleArticleTotalData per row with publish date, title, and
 * target, read and share counts. getView inflates a row only when no view is handed back for
 * reuse, keeps a holder of looked-up views in its tag, and initializeViews refills that holder on
 * every bind. Tapping a row opens SingleArticleDtailDataActivity with that article's publish date
 * and msgid. The list passed to the constructor is used as is until addData replaces it with a
 * fresh copy.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.SingleArticleDtailDataActivity;
import com.solvevex.weixiaobao.db.SingleArticleTotalData;

import java.util.ArrayList;
import java.util.List;

public class ItemSingleArticleAdapter extends BaseAdapter {

    /**
     * Must be non-null, since getCount reads its size during layout; it is the caller's own list
     * until addData replaces it.
     */
    private List<SingleArticleTotalData> objects;
    private LayoutInflater layoutInflater;
    private Context context;

    public ItemSingleArticleAdapter(Context context, List<SingleArticleTotalData> objects) {
        this.context = context;
        this.objects = objects;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public SingleArticleTotalData getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_single_article, null);
            // Views are found once per inflated row and kept in the tag, so reused rows skip the
            // findViewById lookups.
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        initializeViews(getItem(position), holder);
        return view;
    }

    private void initializeViews(final SingleArticleTotalData object, ViewHolder holder) {
        holder.tvArticleDate.setText(object.getPublish_date());
        holder.tvArticleTitle.setText(object.getTitle());
        // Each count is shown behind a fixed label, and the getter's value is joined to it by
        // string concatenation.
        holder.tvArticleTarget.setText("送达人数：" + object.getTarget_user());
        holder.tvArticleRead.setText("阅读人数：" + object.getInt_page_read_user());
        holder.tvArticleShare.setText("分享人数：" + object.getShare_user());
        // A new listener is set on every bind, so a reused row opens the article it now shows
        // rather than the one it was first inflated for.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SingleArticleDtailDataActivity.class);
                // Both extras come from the tapped item, passed under the keys date and msgid.
                intent.putExtra("date", object.getPublish_date());
                intent.putExtra("msgid",object.getMsgid());
                context.startActivity(intent);
            }
        });

    }

    protected class ViewHolder {
        LinearLayout item;
        private TextView tvArticleTitle;
        private TextView tvArticleTarget;
        private TextView tvArticleRead;
        private TextView tvArticleOpen;
        private TextView tvArticleShare;
        private TextView tvArticleDate;

        public ViewHolder(View view) {
            // Lookups by id are cast directly, so each of these ids must exist in
            // item_single_article with the matching view type.
            item = (LinearLayout) view.findViewById(R.id.ll_item);
            tvArticleTitle = (TextView) view.findViewById(R.id.tv_article_title);
            tvArticleTarget = (TextView) view.findViewById(R.id.tv_article_target);
            tvArticleRead = (TextView) view.findViewById(R.id.tv_article_read);
            tvArticleOpen = (TextView) view.findViewById(R.id.tv_article_open);
            tvArticleShare = (TextView) view.findViewById(R.id.tv_article_share);
            tvArticleDate = (TextView) view.findViewById(R.id.tv_article_date);
        }
    }

    public void addData(List<SingleArticleTotalData> list) {
        // Builds a new list and copies into it, so the constructor's list is dropped and later
        // changes to the argument do not reach the adapter.
        objects = new ArrayList<>();
        objects.addAll(list);
        notifyDataSetChanged();
    }
}
