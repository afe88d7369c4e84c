/*
 * Lists keyword entries, each a map with "keyword" text and an "id", and gives every row a delete
 * icon in place of the check mark. A delete tap logs an analytics event, shows a loading dialog
 * and calls the keyword-delete request on a new thread. The outcome is posted back to the main
 * thread, where success broadcasts "Remove_Keywords" and any failure hides the dialog and shows a
 * toast. The row is not removed from data here; removeData does that when called.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleKeywordAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> data;
	private int choosePosition = 0;

	public ArticleKeywordAdapter(ArrayList<HashMap<String, String>> data, Context mContext) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflated anew on each call, so the visibility changes below always apply to a fresh
		// view.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_fans_group, parent, false);
		try {
			final TextView tv = (TextView) view.findViewById(R.id.item_fans_group);
			final ImageView checkImg = (ImageView) view.findViewById(R.id.iv_item_fans_check);
			final ImageView delImg = (ImageView) view.findViewById(R.id.iv_item_fans_del);
			checkImg.setVisibility(View.GONE);
			delImg.setVisibility(View.VISIBLE);
			final Map<String, String> map = data.get(position);
			tv.setText(map.get("keyword"));
			// Captured per row so the click handler deletes the keyword this view was bound to,
			// even if data changes later.
			final String id = map.get("id");

			delImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					MobclickAgent.onEvent(MyApplication.getMyContext(), "Keyword_Delete");
					final LoadingDialog mLoadingDialog = new LoadingDialog(mContext);
					mLoadingDialog.showIndicator("正在删除...");
					new Thread(new Runnable() {
						public void run() {
							try {
								JSONObject resp =WxbHttpComponent.getInstance().delKeyword(id);
								// Success needs an errcode field equal to 0; a response without
								// the field is handled as a failure.
								if(resp.has("errcode") && resp.getInt("errcode")==0){
									// View and dialog work must run on the main looper, not on
									// this worker thread.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent("Remove_Keywords");
											mContext.sendBroadcast(intent);
											mLoadingDialog.hideIndicator();
										}
									});
								}else{
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											mLoadingDialog.hideIndicator();
											ToastUtils.showToast(mContext, "删除失败");
										}
									});
								}
							} catch (IOException e) {
								e.printStackTrace();
								// Network and parse errors end the same way as a rejected request:
								// the dialog is hidden and a failure toast is shown.
								failOnMain(mLoadingDialog);
							} catch (JSONException e) {
								e.printStackTrace();
								failOnMain(mLoadingDialog);
							}
						}
					}).start();
				}
			});

		} catch (Exception e) {

		}
		return view;
	}

	public void setData(ArrayList<HashMap<String, String>> data) {
		// Appends to the current list rather than replacing it.
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public void addData(HashMap<String, String> data, int index) {
		this.data.add(data);
		notifyDataSetChanged();
	}

	public void removeData(int index) {
		// The choice is reset to 0 on any removal, since the stored position may no longer point
		// at the same entry.
		choosePosition =0;
		this.data.remove(index);
		notifyDataSetChanged();
	}

	public void setChoosePosition(int choosePosition) {
		this.choosePosition = choosePosition;
		notifyDataSetChanged();
	}

	public int getChoosePosition() {
		return choosePosition;
	}

	private void failOnMain(final LoadingDialog dialog) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dialog.hideIndicator();
				ToastUtils.showToast(mContext, "删除失败");
			}
		});
	}

}
