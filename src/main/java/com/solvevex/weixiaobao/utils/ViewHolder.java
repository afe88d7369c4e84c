// ViewHolder: the item holder of adapter.CommonAdapter - caches the views of one list/grid item by
// id and offers setters for its pictures. CommonAdapter gets holders through get() (which reuses the
// holder tagged on a recycled convertView) and returns getConvertView() from getView().
package com.solvevex.weixiaobao.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;

import java.io.File;

public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /** The holder for an item: a new one (and view) when convertView is null, else the recycled one. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    /** The child view with this id (looked up once, then cached). */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /** Shows a picture file from the phone (its absolute path), scaled down to the view. */
    public ViewHolder setImageByUrl(int viewId, String path) {
        ImageView view = getView(viewId);
        Glide.with(view.getContext()).load(new File(path))
                .placeholder(R.mipmap.article_default)
                .error(R.mipmap.article_default)
                .centerCrop()
                .into(view);
        return this;
    }

    /** Shows a picture of the MP platform (a cdn_url), downloaded with the current account's cookie. */
    public ViewHolder setImageNetUrl(Context context, int viewId, String url) {
        ImageView view = getView(viewId);
        WebchatComponent.displayImage(context, view, url, R.mipmap.article_default, R.mipmap.article_default);
        return this;
    }
}
