/*
 * Shows category rows, each a map with id and name, and lets the user pick several by tapping. The
 * chosen ids live in chooseList, which is the caller's list. Every toggle and selectAll changes it
 * directly, and getChooseList hands back that same list. A row is drawn as chosen when its id
 * appears in chooseList: it gets the gobal_color text and the phrase_cate_choose drawable,
 * otherwise the history_voice_length colour and no drawable.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemAdsTypeAdapter extends BaseAdapter {
    /**
     * This initial empty list is replaced by the constructor argument.
     */
    private List<HashMap<String,String>> objects = new ArrayList<>();
    private Context context;
    private List<String> chooseList=new ArrayList<>();
    private LayoutInflater layoutInflater;


    public ItemAdsTypeAdapter(Context context, List<HashMap<String,String>> objects,List<String> chooseList) {
        this.context = context;
        this.objects = objects;
        this.chooseList = chooseList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public HashMap<String,String> getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, with a ViewHolder stored in the view's tag on first inflation.
            convertView = layoutInflater.inflate(R.layout.item_ads_type, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews(getItem(position),(ViewHolder) convertView.getTag(),position);
        return convertView;
    }

    private void initializeViews(final HashMap<String,String> object, final ViewHolder holder, final int position) {
        boolean has=false;
        String id=object.get("id");
        // Linear scan by string equality; a row whose id is null throws here.
        for (int i=0;i<chooseList.size();i++){
            if (id.equals(chooseList.get(i))){
                has=true;
                break;
            }
        }
        if (!has){
            holder.tvCategory2.setTextColor(ToolUtil.getResourceColor(context, R.color.history_voice_length));
            // Drawables are cleared explicitly because a recycled row may still show the mark of
            // the row it displayed before.
            holder.tvCategory2.setCompoundDrawables(null, null, null, null);
        }else {
            ViewToolUtils.showTextViewDrawable(context,holder.tvCategory2,0,R.mipmap.phrase_cate_choose);
            holder.tvCategory2.setTextColor(ToolUtil.getResourceColor(context, R.color.gobal_color));
        }
        holder.tvCategory2.setText(object.get("name"));
        // Tapping toggles this category in the chosen list
        holder.tvCategory2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is checked again at tap time rather than reusing has, because the
                // list may have changed since the row was drawn.
                boolean has=false;
                String id=object.get("id");
                for (int i=0;i<chooseList.size();i++){
                    if (id.equals(chooseList.get(i))){
                        has=true;
                        break;
                    }
                }
                if (has){
                    // remove(Object) drops the first matching id string, not an index. Only this
                    // row's views are updated, so no notifyDataSetChanged is needed.
                    chooseList.remove(id);
                    holder.tvCategory2.setTextColor(ToolUtil.getResourceColor(context, R.color.history_voice_length));
                    holder.tvCategory2.setCompoundDrawables(null, null, null, null);
                }else {
                    chooseList.add(id);
                    ViewToolUtils.showTextViewDrawable(context,holder.tvCategory2,0,R.mipmap.phrase_cate_choose);
                    holder.tvCategory2.setTextColor(ToolUtil.getResourceColor(context, R.color.gobal_color));
                }
            }
        });
    }

    /**
     * Selects every category, or clears the selection when all are already chosen.
     */
    public void selectAll() {
        // Example: with 5 categories and 3 chosen, the 2 missing ids are added; with all 5 already
        // chosen, the list is cleared instead.
        if (chooseList.size()<objects.size()){
            for (int i=0;i<objects.size();i++){
                String id=objects.get(i).get("id");
                // contains keeps already-chosen ids from being added twice.
                if (!chooseList.contains(id)){
                    chooseList.add(id);
                }
            }
        }else {
            // The shared list is cleared in place, so the caller's reference still tracks the
            // selection.
            chooseList.clear();
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        @Bind(R.id.tv_category_2)
        TextView tvCategory2;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Returns the live list rather than a copy, so later taps keep changing what the caller holds.
     */
    public List<String> getChooseList() {
        return chooseList;
    }
}
