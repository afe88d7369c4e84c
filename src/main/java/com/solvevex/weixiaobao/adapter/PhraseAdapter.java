/*
 * Lists phrase rows (string maps) with emoji-rendered content and, in edit mode, delete, move-up
 * and move-down buttons per row. The static show_edit_tag switches edit mode for every instance at
 * once. Moves only swap entries in the local list; sortPhrase later sends the resulting order to
 * the server from a background thread. Deletion sends its request on a background thread and
 * removes the row on the UI thread only after errcode 0. Both server paths post back through
 * mContext cast to PhraseManageActivity, so that is the context they require.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.PhraseManageActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phrase list with delete and reorder buttons. Each instance keeps its own list (the phrases
 * screen and the manage screen above it load theirs at the same time).
 */
public class PhraseAdapter extends BaseAdapter {

	/**
	 * Static, so shared by all instances: 0 hides the edit buttons and any other value shows them
	 * on the next bind.
	 */
	public static int show_edit_tag=0;
	private Context mContext;
	private LayoutInflater inflater;
	private List<HashMap<String, String>> Phrase;
	public ListView listView;

	public PhraseAdapter(Context mContext, List<HashMap<String, String>> Phrase,ListView listView) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.Phrase = Phrase;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return Phrase.size();
	}

	@Override
	public Object getItem(int position) {
		return Phrase.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		final HashMap<String, String> row = Phrase.get(position);

		// Each row must hold raw_id, id and sort; toString on a missing key throws, and getView
		// has no catch around it.
		row.get("raw_id").toString();
		final String id = row.get("id").toString();
		row.get("sort").toString();
		String content = "";
		// A row without content shows empty text.
		if(row.containsKey("content")) {
			content = row.get("content").toString();
		}
		SpannableString tvContent = FaceConversionUtil.getInstace().getExpressionString(mContext, content);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so layout attributes on the item's root in XML are not
			// applied.
			convertView = inflater.inflate(R.layout.phrase_item, null);
			// 获取控件对象
			viewHolder.phrase_item = (TextView) convertView.findViewById(R.id.phrase_item_content);
			viewHolder.delete_phrase = (ImageView) convertView.findViewById(R.id.delete_phrase);
			viewHolder.up_phrase = (ImageView) convertView.findViewById(R.id.up_phrase);
			viewHolder.down_phrase = (ImageView) convertView.findViewById(R.id.down_phrase);
			// 设置标签
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (show_edit_tag==0){
			viewHolder.delete_phrase.setVisibility(View.GONE);
			viewHolder.up_phrase.setVisibility(View.GONE);
			viewHolder.down_phrase.setVisibility(View.GONE);
		}else{
			viewHolder.delete_phrase.setVisibility(View.VISIBLE);
			viewHolder.up_phrase.setVisibility(View.VISIBLE);
			viewHolder.down_phrase.setVisibility(View.VISIBLE);
		}

		viewHolder.row = row;
		viewHolder.phrase_item.setText(tvContent, TextView.BufferType.SPANNABLE);

		// Listeners are set on every bind so a recycled view always acts on the position it
		// currently shows.
		viewHolder.delete_phrase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePhrase(id, position);
			}
		});

		viewHolder.up_phrase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Up swaps with the previous row, e.g. position 2 trades places with 1, and the
				// top row does nothing; only the local order changes until sortPhrase runs.
				if (position>0){
					Collections.swap(Phrase,position, position-1);
					notifyDataSetChanged();
				}
			}
		});

		viewHolder.down_phrase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Down stops at the last index, getCount() - 1.
				if (position<getCount()-1){
					Collections.swap(Phrase,position, position+1);
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	public void sortPhrase(){
		final ArrayList<String> ids = new ArrayList<>();
		final ArrayList<String> sorts = new ArrayList<>();

		// Sort values count down from the list size so the top row gets the largest: with 3 rows
		// the ids in order get sorts "3", "2", "1". Every key and value of every row is logged on
		// the way.
		for(int i=0;i<Phrase.size();i++){
			HashMap<String, String> map = Phrase.get(i);
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Object val = map.get(key);
				Log.e(key,val+"");
				if(key.equals("id")){
					ids.add(val+"");
					sorts.add((Phrase.size()-i)+"");
				}
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the UI thread; a reply without errcode throws JSONException,
					// handled below.
					JSONObject ret = WxbHttpComponent.getInstance().sortPhrase(ids,sorts);
					// On errcode 0 the manage screen is closed and a toast shown; any other code
					// gives no feedback, and an error shows a failure toast.
					if (ret.getInt("errcode") ==0) {
						((PhraseManageActivity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The manage screen is closed through its static instance, not
								// through mContext.
								PhraseManageActivity.instance.finish();
								Toast.makeText(mContext,"操作成功",Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtils.showToastShort(mContext, "操作失败");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToastShort(mContext, "操作失败");
				}
			}
		}).start();
	}

	public class ViewHolder {
		public TextView phrase_item;
		public ImageView delete_phrase;
		public ImageView up_phrase;
		public ImageView down_phrase;
		public HashMap<String, String> row;
	}

	public boolean addAllData(List<HashMap<String, String>> data) {
		// Appends into the held list, so the constructor's list grows too unless clear replaced
		// it; returns what List.addAll reports.
		boolean res = Phrase.addAll(data);
		notifyDataSetChanged();
		return res;
	}

	/**
	 * Deletes on the server first, then removes the row locally on the UI thread by matching
	 * its id.
	 */
	public void deletePhrase(final String id, final int position){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject ret = WxbHttpComponent.getInstance().deletePhrase(id);
					if( ret.getInt("errcode") ==0){
						((PhraseManageActivity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Matches by id rather than the captured position, since swaps may
								// have moved the row while the request ran; only the first match
								// is removed, then the adapter currently attached to listView is
								// notified.
								for (int i = 0; i < Phrase.size(); i++) {
									if (id.equals(Phrase.get(i).get("id"))) {
										Phrase.remove(i);
										break;
									}
								}
								((PhraseAdapter)listView.getAdapter()).notifyDataSetChanged();
							}
						});
					}
				} catch (IOException e) {
					// Network or parse failures are only printed and the row stays in the list.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void clear() {
		// Only replaces this adapter's list; the list passed in before is left as it was.
		Phrase = new ArrayList<HashMap<String, String>>();
		notifyDataSetChanged();
	}
}
