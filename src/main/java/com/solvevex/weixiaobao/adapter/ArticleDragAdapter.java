/*
 * Backs a grid of article category chips, one per ArticleCategory in the list passed to the
 * constructor, which this adapter changes in place. The chosen chip is tracked by its category
 * text in chooseTag rather than by position, and getView highlights whichever item's category
 * matches it. showDeleteTag and removeDeleteTag toggle canMove, which reveals remove icons on the
 * items. Tapping one of these icons appends the category id to a preference string, broadcasts the
 * removed item and drops it from the list. The int tag passed at construction picks the variant: 0
 * and 1 choose the broadcast action, and 2 narrows the text and lets every item be removed.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.solvevex.weixiaobao.fragment.RankArticleFragment;
import com.solvevex.weixiaobao.utils.SPUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDragAdapter extends BaseAdapter {

	private Context mContext;
	private int tag;
	/**
	 * Category text of the highlighted chip; it returns to this default label whenever the
	 * highlighted item is removed.
	 */
	private String chooseTag = "全部";
	private int selectPos = 0;
	public boolean canMove = false;// 可编辑选项卡的标记。（默认不是可移动状态）

	private List<ArticleCategory> data;

	public ArticleDragAdapter(List<ArticleCategory> list, Context mContext, int tag) {
		super();
		this.data = list;
		this.mContext = mContext;
		this.tag = tag;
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
		// A fresh view is inflated on every call and convertView is ignored, so no state from
		// another row carries over.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_arc, parent, false);
		try {
			final ImageView iv = (ImageView) view.findViewById(R.id.iv_remove_);
			final TextView tv = (TextView) view.findViewById(R.id.tv_arc_acc);

			final ArticleCategory articleCategory = data.get(position);
			tv.setText(articleCategory.getCategory());

			// Selection is matched by text, so two items with the same category name would both be
			// highlighted.
			boolean equals = chooseTag.equals(articleCategory.getCategory());
			if (equals) {// 将选中的文章分类标记
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.bg_swap_article2);
			} else {// 其他的分类使用默认样式
				tv.setTextColor(mContext.getResources().getColor(R.color.material_chose_ok));
				tv.setBackgroundResource(R.drawable.bg_swap_article);
			}

			if (tag == 2) {
				tv.setMaxEms(6);
			}

			if (canMove) {
				if (tag == 2) {
					iv.setVisibility(View.VISIBLE);
				} else {
					// Outside tag 2, position 0 never gets a remove icon, so the first category
					// cannot be deleted.
					if (position > 0) {// 可编辑状态下，第一个分类不能被编辑
						iv.setVisibility(View.VISIBLE);
					}
				}
			}

			// 删除
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent intent = new Intent();
					// Removing the highlighted category resets the highlight to the default label
					// before the list changes.
					if (chooseTag.equals(articleCategory.getCategory())) {
						chooseTag = "全部";
					}
					if (tag == 0) {
						// Removed ids pile up in one preference string, each followed by "-": a
						// stored "3-" plus id 7 becomes "3-7-", and a missing key starts as "7-".
						if (SPUtils.contains(mContext, RankArticleFragment.RANK_OTHERCG)) {
							String otherLabel = (String) SPUtils.get(mContext, RankArticleFragment.RANK_OTHERCG, "-");
							String editLabel = articleCategory.getId() + "-";
							SPUtils.put(mContext, RankArticleFragment.RANK_OTHERCG, otherLabel + editLabel);
						} else {
							SPUtils.put(mContext, RankArticleFragment.RANK_OTHERCG, articleCategory.getId() + "-");
						}
						intent.setAction("ARTICLE_REMOVE_RANK");
					} else if (tag == 1) {
						if (SPUtils.contains(mContext, RankArticleFragment.RANK_OTHERCG)) {
							String otherLabel = (String) SPUtils.get(mContext, RankArticleFragment.RANK_OTHERCG, "-");
							String editLabel = articleCategory.getId() + "-";
							SPUtils.put(mContext, RankArticleFragment.RANK_OTHERCG, otherLabel + editLabel);
						} else {
							SPUtils.put(mContext, RankArticleFragment.RANK_OTHERCG, articleCategory.getId() + "-");
						}
						intent.setAction("ARTICLE_REMOVE_BLAST");
					}

					// The item is read for the broadcast before data.remove, because after removal
					// this position would point at the next item.
					intent.putExtra("data", (Parcelable) data.get(position));
					mContext.sendBroadcast(intent);
					data.remove(position);
					notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
		}
		return view;
	}

	private void delKeyword(final List<ArticleCategory> data1, final int po) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (data1.size() > po) {
						int id = data1.get(po).getId();
						JSONObject jo = WxbHttpComponent.getInstance().delKeyword("" + id);
						if (jo.has("errcode") && jo.getInt("errcode") == 0) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									final Intent intent = new Intent();
									intent.setAction("KEYWORD_CHANGE_NUMBER");
									intent.putExtra("data", (Parcelable) data.get(po));
									mContext.sendBroadcast(intent);
									data.remove(po);
									notifyDataSetChanged();
								}
							});
						} else {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
								}
							});
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Highlights by category text only; selectPos is left as it was, so getSelectPos may no longer
	 * match the highlighted chip.
	 */
	public void setSelectPos(String position) {
		chooseTag = position;
		notifyDataSetChanged();
	}

	/**
	 * Keeps position and text in step; pos must be a valid index into data, or get throws.
	 */
	public void setSelectPos(int pos) {
		selectPos = pos;
		chooseTag = data.get(pos).getCategory();
		notifyDataSetChanged();
	}

	public int getSelectPos() {
		return selectPos;
	}

	public String getSelectTag() {
		return chooseTag;
	}

	/**
	 * 编辑的状态
	 */
	public void showDeleteTag() {
		canMove = true;
		notifyDataSetChanged();
	}

	public void removeDeleteTag() {
		canMove = false;
		notifyDataSetChanged();
	}

	/**
	 * Unlike removeDeleteTag, this clears the flag without a refresh, so icons already shown stay
	 * until the next rebind.
	 */
	public void setCanMove() {
		canMove = false;
	}

	/**
	 * Appends to the list held since construction, so the caller's list gains the item too.
	 */
	public void add(ArticleCategory articleCategory) {
		data.add(articleCategory);
		notifyDataSetChanged();
	}

	/**
	 * 删除自定义的分类
	 * 
	 * @param removeItem
	 *            数据
	 */
	public void delete(ArticleCategory removeItem) {
		// Removes by equality with the given object; if no element matches, the list is unchanged
		// but the grid still refreshes.
		data.remove(removeItem);
		notifyDataSetChanged();
	}

}
