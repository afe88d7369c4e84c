/*
 * Shows article categories as grid cells built from item_gv_arc, highlighting the cell whose
 * category name equals chooseTag and, while canMove is set, showing a remove icon on every cell
 * except the first and the last. Tapping that icon starts a background thread that deletes the
 * category on the server through WxbHttpComponent, then on the main thread broadcasts
 * "COLLECT_CHANGE_NUMBER" with the category and removes it from the list. Selection can be set by
 * name or by index, and edit mode is toggled with showDeleteTag and removeDeleteTag.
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
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectDragAdapter extends BaseAdapter {
	private List<ArticleCategory> data;
	private String chooseTag = "";
	private int selectPos = 0;
	private Context mContext;
	/**
	 * Edit-mode flag read by getView to decide whether remove icons appear.
	 */
	public boolean canMove = false;

	public CollectDragAdapter(List<ArticleCategory> data, Context mContext) {
		super();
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
	public View getView(final int position, View view, ViewGroup parent) {
		// A new view is inflated on every call, so no state carries over from a previously shown
		// cell.
		view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_arc, parent, false);
		try {
			ImageView iv = (ImageView) view.findViewById(R.id.iv_remove_);
			TextView tvName = (TextView) view.findViewById(R.id.tv_arc_acc);
			ArticleCategory bean = data.get(position);
			tvName.setText(bean.getCategory());
			if (chooseTag.equals(bean.getCategory())) {
				tvName.setTextColor(Color.WHITE);
				tvName.setBackgroundResource(R.drawable.bg_swap_article2);
			} else {
				// The first and last cells are fixed: they get a different text colour and never
				// show the remove icon.
				if (position == 0 || position == data.size() - 1) {
					tvName.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
				} else {
					tvName.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
				}
				tvName.setBackgroundResource(R.drawable.bg_swap_article);
			}
			if (canMove && !(position == 0 || position == data.size() - 1)) {
				iv.setVisibility(View.VISIBLE);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					delKeyword(data, position);

				}
			});
		} catch (Exception e) {
		}
		return view;
	}

	private void delKeyword(final List<ArticleCategory> titleList, final int position) {
		// The item is resolved on the UI thread at click time; if the position is out of range it
		// is null and the thread does nothing.
		final ArticleCategory item = titleList.size() > position ? titleList.get(position) : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The list may have shrunk since the button was bound, so the position was
					// checked when the button was clicked.
					if (item != null) {
						int id = item.getId();
						JSONObject json = WxbHttpComponent.getInstance().delCollectGroup("" + id);
						// Only a response containing errcode 0 counts as success; anything else
						// posts a failure toast to the main thread.
						if (json.has("errcode") && json.getInt("errcode") == 0) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.setAction("COLLECT_CHANGE_NUMBER");
									// The broadcast carries the deleted category.
									intent.putExtra("data", (Parcelable) item);
									mContext.sendBroadcast(intent);
									// Removes by object rather than by index, so positions that
									// shifted since the click do not matter.
									data.remove(item);
									notifyDataSetChanged();
								}
							});
						} else {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtils.showToastShort(mContext, "删除失败");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToastShort(mContext, "删除失败");
				}

			}
		}).start();
	}

	/**
	 * Selects by category name only, leaving selectPos at its last index-set value.
	 */
	public void setSelectPos(String pos) {
		chooseTag = pos;
		notifyDataSetChanged();
	}

	/**
	 * Records the index and derives chooseTag from that entry's name; pos must be within the list.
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

	public void showDeleteTag() {
		canMove = true;
		notifyDataSetChanged();
	}
	
	public void removeDeleteTag() {
		canMove = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Clears edit mode without notifying, so visible remove icons stay until the next redraw.
	 */
	public void setCanMove() {
		canMove = false;
	}
	
	public void add(ArticleCategory item) {
		data.add(item);
		notifyDataSetChanged();
	}
	
	public void delete(ArticleCategory item) {
		data.remove(item);
		notifyDataSetChanged();
	}

}
