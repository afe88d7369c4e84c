/*
 * Feeds ReprintArticleData rows into an Android list view, showing title, nickname, a
 * share/reprint label, a selection marker and a cover image for each row. getView inflates a row
 * only when no view is handed back for reuse and stores a ButterKnife-bound ViewHolder in its tag;
 * initializeViews then fills that holder and attaches click handlers. One article is treated as
 * selected at a time: it is held in selected and matched by url, and tapping another row's marker
 * swaps it and redraws every row. The share/reprint choice is kept in each data object's
 * chooseype, so it survives view recycling.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.ArticleDetailsActivity;
import com.solvevex.weixiaobao.activity.SearchReprintArticleActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.entity.ReprintArticleData;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemReprintArticleAdapter extends BaseAdapter {
    private List<ReprintArticleData> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * initializeViews reads this object's url for every row it draws, so it has to be non-null by
     * the time a row is compared; it is set by the first draw of position 0, by a marker tap, or
     * by setSelected.
     */
    ReprintArticleData selected = null;

    public ItemReprintArticleAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public ReprintArticleData getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not stay tied to an article across clear or
        // setData.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null parent, and the holder is attached to the tag only on this
            // first inflation; a reused view already carries its holder.
            view = layoutInflater.inflate(R.layout.item_reprint_article, null);
            initializeViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        ReprintArticleData item = getItem(position);
        initializeViews(item, holder,position);
        return view;
    }


    private void initializeViews(final ReprintArticleData object, final ViewHolder holder, final int position) {
        holder.tvNickNameItem.setText(object.getTitle());
        holder.tvAliasItem.setText(object.getNickname());
        object.getSource_can_reward();
        String status = object.getSource_reprint_status();


        // Only articles whose reprint status equals the activity's reprint_type get a toggling
        // label; any other status is fixed to share and its listener is removed, because a reused
        // view may still hold the listener of an earlier row.
        if (status.equals(SearchReprintArticleActivity.reprint_type)){
            if (object.chooseype == 0){
                holder.tvType.setText("分享 >");
            }else {
                holder.tvType.setText("转载 >");
            }

            holder.tvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flip writes to the data object itself: chooseype 1 becomes 0 and the
                    // label reads share, and the row shows that same state when it scrolls away
                    // and back.
                    if (object.chooseype == 1){
                        object.chooseype = 0;
                        holder.tvType.setText("分享 >");
                        ToastUtils.showToast(context,"用户需要跳转至原文阅读");
                    }else {
                        object.chooseype = 1;
                        holder.tvType.setText("转载 >");
                        ToastUtils.showToast(context,"用户在转载公众号内阅读");
                    }
                }
            });
        }else {
            holder.tvType.setText("分享 >");
            holder.tvType.setOnClickListener(null);
        }






        holder.tvNickNameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleDetailsActivity.class);
                intent.putExtra("url",object.getUrl());
                intent.putExtra("title","文章内容");
                context.startActivity(intent);
            }
        });

        // The first item is selected by default
        if (selected == null) {
            // When nothing is selected, the row drawn at position 0 becomes the default selection.
            if (position == 0) {
                selected = object;
            }
        }

        // Matching is by url, not by object identity, so two items sharing a url both show the
        // selected marker.
        if (object.getUrl().equals(selected.url)){
            holder.tvItemAuthor.setImageResource(R.mipmap.mass_voice_selected);
        }else {
            holder.tvItemAuthor.setImageResource(R.mipmap.mass_voice_not_selected);
        }


        holder.tvItemAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Tapping the row that is already selected does nothing; otherwise the whole
                    // list is redrawn so the previous row's marker switches off.
                    if (!object.getUrl().equals(selected.url)) {
                        selected = object;
                        notifyDataSetChanged();
                    }
                }

        });
        // The cover url is stored in the image view's tag and read straight back as the source to
        // load, with article_default shown while loading and on failure.
        holder.ivCover.setTag(object.getCover_url());
        WebchatComponent.displayImage(context,holder.ivCover,(String)holder.ivCover.getTag(),
                R.mipmap.article_default,R.mipmap.article_default);
    }


    //绑定viewholder
    private void initializeViewHolder(View view) {
        view.setTag(new ViewHolder(view));
    }

        static class ViewHolder {
        @Bind(R.id.tv_nick_name_item)
        TextView tvNickNameItem;
        @Bind(R.id.tv_alias_item)
        TextView tvAliasItem;
        @Bind(R.id.tv_type)
        TextView tvType;
        @Bind(R.id.tv_item_author)
        ImageView tvItemAuthor;
        @Bind(R.id.iv_article_pic)
        ImageView ivCover;

        ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }
    }

    public void setData(List<ReprintArticleData> list){
        // Appends to the current rows rather than replacing them; only clear empties the list.
        objects.addAll(list);
        notifyDataSetChanged();
    }
    public void clear(){
        // Swaps in a new empty list but leaves selected pointing at the previously chosen article.
        objects = new ArrayList<>();
        notifyDataSetChanged();
    }

    public ReprintArticleData getSelect(){
        return selected;
    }

    public void setSelected(ReprintArticleData selected) {
        this.selected = selected;
    }
}
