/*
 * Shows article categories as rows of text and highlights the one at selectPos with white text and
 * one background, while every other row uses a colour resource and a second background.
 * setSelectPos, add and delete each change state and then call notifyDataSetChanged, so the view
 * redraws with the new highlight or items. add and delete change the same List object that the
 * constructor stored.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.ArticleCategory;

import java.util.List;

public class ArticleCategorysAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so add and delete also change the caller's list.
	 */
	private List<ArticleCategory> data;
	private int choosePosition = 0;
	private Context mContext;
	/**
	 * This is a position, not an item. If delete removes an earlier category, the highlight moves
	 * to whichever item now sits at this index.
	 */
	private int selectPos = 0;
	public ArticleCategorysAdapter(List<ArticleCategory> data, Context context){
		this.data = data;
		this.mContext = context;
	}
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is never reused, so every redraw
		// builds fresh views.
		View mView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_arc,parent,false);
		// Any exception while filling the row is swallowed, and the row is returned as far as it
		// was filled.
		try {
			TextView tvName = (TextView)mView.findViewById(R.id.tv_arc_acc);
			ArticleCategory item = data.get(position);
			String str = item.getCategory();
			tvName.setText(str);
			if(selectPos == position){
				tvName.setTextColor(Color.WHITE);
				tvName.setBackgroundResource(R.drawable.bg_swap_article2);
			}else {
				tvName.setTextColor(mContext.getResources().getColor(R.color.material_chose_ok));
				tvName.setBackgroundResource(R.drawable.bg_swap_article);
			}
		} catch (Exception e2) {
			
		}
		return mView;
	}
	
	public void setSelectPos(int pos){
		this.selectPos = pos;
		this.notifyDataSetChanged();
	}
	
	public int getSelectPos(){
		return this.selectPos;
	}
	
	public void add(ArticleCategory category){
		this.data.add(category);
		this.notifyDataSetChanged();
	}
	
	public void delete(ArticleCategory category){
		this.data.remove(category);
		this.notifyDataSetChanged();
	}
}
