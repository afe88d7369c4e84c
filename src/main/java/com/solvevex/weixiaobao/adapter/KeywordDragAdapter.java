/*
 * Shows keyword categories in a grid where one category is highlighted as selected and each cell
 * has a delete icon. The selection is kept as a category name in chooseTag, set either directly or
 * from a position, and getView compares each cell's name against it. canMove controls the delete
 * icon and is switched by showDeleteTag and removeDeleteTag. A delete sends the request on a
 * background thread. On success it moves to the main thread, broadcasts KEYWORD_CHANGE_NUMBER with
 * the removed item, and removes it from data. data is the same list the constructor received, so
 * the caller's list shrinks too.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordDragAdapter extends BaseAdapter {
    private List<ArticleCategory> data;   // 所有标题的内容
    /**
     * The match is by name, so two categories with the same name would both appear selected.
     */
    private String chooseTag = "";    // 被选中的 Fragment对应的内容题目,默认为 空字符
    private Context mContext;
    /**
     * Only the int setter updates this. setSelectPos(String) moves the highlight but leaves the
     * stored position unchanged.
     */
    private int selectPos = 0;
    public boolean canMove = false;

    public KeywordDragAdapter(List<ArticleCategory> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return data.size();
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
        // A new cell is inflated on every call instead of reusing convertView, so no state from an
        // earlier cell carries over.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_arc, parent, false);
        try {
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_remove_);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_arc_acc);
            ArticleCategory category = data.get(position);
            tvName.setText(category.getCategory());

            if (chooseTag.equals(category.getCategory())) {
                // Opaque white text on the selected background.
                tvName.setTextColor(0xffffffff);
                tvName.setBackgroundResource(R.drawable.bg_swap_article2);
            } else {
                tvName.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
                tvName.setBackgroundResource(R.drawable.bg_swap_article);
            }
            // Because each cell is inflated fresh, the icon is shown only while canMove is true
            // and otherwise keeps the layout's default visibility.
            if (canMove) {
                iv.setVisibility(View.VISIBLE);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. delKeyword reads the item at that
                    // position on the UI thread before its request thread starts.
                    delKeyword(data, position);
                }
            });
        } catch (Exception e) {
        }
        return convertView;
    }

    private void delKeyword(final List<ArticleCategory> titleList, final int position) {
        // The item is fetched before the thread starts, so the request acts on the category that
        // held this position when the icon was tapped; a position past the end gives null and
        // nothing is sent.
        final ArticleCategory item = titleList.size() > position ? titleList.get(position) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Guards against the position being out of range when the icon was clicked.
                    if (item != null) {
                        int id = item.getId();
                        JSONObject jsonObject = WxbHttpComponent.getInstance().delKeyword("" + id);
                        // Success needs an errcode field equal to 0. A missing field or any other
                        // value shows the failure toast instead.
                        if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
                            // The broadcast and the list change are posted to the main looper
                            // because adapter data and notifyDataSetChanged must be touched on the
                            // UI thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setAction("KEYWORD_CHANGE_NUMBER");
                                    // Receivers of this action get the deleted category under the
                                    // "data" extra.
                                    intent.putExtra("data", (Parcelable) item);
                                    mContext.sendBroadcast(intent);
                                    // Removing the item shifts the later items, and their click
                                    // listeners keep stale positions until the grid redraws.
                                    data.remove(item);
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(mContext, "删除失败");
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mContext, "删除失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mContext, "删除失败");
                }
            }
        }).start();
    }

    /**
     * 重新定义菜单选中:FIELD
     */
    public void setSelectPos(String pos) {
        this.chooseTag = pos;
        notifyDataSetChanged();
    }

    /**
     * 重新定义菜单选中:FIELD
     */
    public void setSelectPos(int pos) {
        selectPos = pos;
        // pos must be a valid index into data. The name at that index becomes the highlight key,
        // so pos 2 highlights the third category.
        chooseTag = data.get(pos).getCategory();
        notifyDataSetChanged();
    }

    public int getSelectPos() {
        return selectPos;
    }

    public String getSelectTag() {
        return chooseTag;
    }

    public void showDeleteTag() {
        canMove = true;
        notifyDataSetChanged();
    }

    public void removeDeleteTag() {
        canMove = false;
        notifyDataSetChanged();
    }

    /**
     * Unlike removeDeleteTag, this only clears the flag without refreshing, so visible cells keep
     * their icons until the next redraw.
     */
    public void setCanMove() {
        canMove = false;
    }

    /**
     * add and delete also change the caller's list, since data is the list passed to the
     * constructor.
     */
    public void add(ArticleCategory articleCategory) {
        data.add(articleCategory);
        notifyDataSetChanged();
    }

    public void delete(ArticleCategory articleCategory) {
        // Removes by equality. If the category is absent, nothing is removed but the grid still
        // refreshes.
        data.remove(articleCategory);
        notifyDataSetChanged();
    }

}
