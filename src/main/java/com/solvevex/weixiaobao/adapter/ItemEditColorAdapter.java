/*
 * Shows round colour swatches built from colour strings and marks the one equal to chooseColor.
 * Each swatch is an oval GradientDrawable filled with Color.parseColor of its string. Every string
 * must therefore be a form that method accepts, such as "#ff0000", or it throws
 * IllegalArgumentException. chooseColor and chooseDefault set or clear the marked colour and
 * redraw the list.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.util.ArrayList;
import java.util.List;

public class ItemEditColorAdapter extends BaseAdapter {
    private List<String> objects = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public ItemEditColorAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public String getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_edit_color, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews(getItem(position),(ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * Compared by exact, case-sensitive string equality, so "#FF0000" does not mark a swatch
     * stored as "#ff0000".
     */
    String chooseColor="";
    private void initializeViews(String object, ViewHolder holder) {
        // A new drawable is made per bind, so swatches never share one drawable's colour.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(object));
        drawable.setShape(GradientDrawable.OVAL);
        holder.colorView.setBackground(drawable);
        // Every branch sets the selection background's visibility, because a recycled row may
        // still show it for another colour.
        if (!"".equals(chooseColor)){
            if (object.equals(chooseColor)){
                holder.bg.setVisibility(View.VISIBLE);
            }else {
                holder.bg.setVisibility(View.INVISIBLE);
            }
        }else {
            holder.bg.setVisibility(View.INVISIBLE);
        }
        // White swatch gets an extra background so it stays visible
        if (object.equals("#ffffff")){
            holder.bg_white.setVisibility(View.VISIBLE);
        }else {
            holder.bg_white.setVisibility(View.INVISIBLE);
        }
    }

    public void addData(List<String> list) {
        // A fresh copy replaces the old list, so earlier entries are dropped and later changes to
        // the caller's list are not shown.
        objects = new ArrayList<>();
        objects.addAll(list);
        notifyDataSetChanged();
    }

    public void chooseColor(String color) {
        chooseColor=color;
        notifyDataSetChanged();
    }

    public void chooseDefault() {
        chooseColor="";
        notifyDataSetChanged();
    }

    protected class ViewHolder {
        private TextView colorView;
        private RelativeLayout bg;
        private RelativeLayout bg_white;

        public ViewHolder(View view) {
            colorView = (TextView) view.findViewById(R.id.color_view);
            bg = (RelativeLayout) view.findViewById(R.id.background);
            bg_white = (RelativeLayout) view.findViewById(R.id.bg_white);
        }
    }
}
