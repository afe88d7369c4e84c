// CommonAdapter: base of the picture-grid adapters (SelectPictureAdapter, SelectWeixinPictureAdapter).
// It holds the items and the item layout, gets a utils.ViewHolder for each cell and lets the subclass
// fill it in convert().
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvevex.weixiaobao.utils.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /** The list given by the subclass; adding to it and calling notifyDataSetChanged grows the grid. */
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /** Fills one cell with its item. */
    public abstract void convert(ViewHolder helper, T item);
}
