/*
 * Shows a list of reply phrases fetched from the server, under two tabs: the account's personal
 * phrases and the shared common ones. Tab clicks and the menu call getPhraseList, which downloads
 * on a background thread, turns each JSON row into a string map and hands the maps to loadArray,
 * which posts them to the main thread and into phraseAdapter. The static
 * PhraseAdapter.show_edit_tag is shared with the adapter: while it is 0 a row tap opens
 * PhraseAddActivity for editing, and the single menu item toggles it to 1 and back.
 * commonOrpersonal records which tab is showing so that a tapped row sends the right raw_id.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.PhraseAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhraseManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private LinearLayout lPhraseAdd;
	private TextView personalityPhrase;
	private TextView commonPhrase;
	private ListView personalityList;
	private PhraseAdapter phraseAdapter;
	private List phraseList;
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * Points at the last instance whose onCreate ran; nothing in this class clears it.
	 */
	public static PhraseManageActivity instance = null;
	/**
	 * True while the personal tab is showing and false for the common tab; read when a row is
	 * tapped.
	 */
	private boolean commonOrpersonal = true;
	private Account account;
	private Thread loadThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		/*重置编辑状态*/
		PhraseAdapter.show_edit_tag = 0;
		setContentView(R.layout.activity_phrase);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Zero elevation removes the bar's shadow above the tabs; applied only on API 21 and
		// above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0);
		}

		lPhraseAdd = (LinearLayout) findViewById(R.id.add_phrase);
		lPhraseAdd.setVisibility(View.GONE);
		personalityPhrase = (TextView) findViewById(R.id.personality_phrase);
		personalityPhrase.setOnClickListener(viewOnClick);
		commonPhrase = (TextView) findViewById(R.id.common_phrase);
		commonPhrase.setOnClickListener(viewOnClick);
		personalityList = (ListView) findViewById(R.id.phrase_list);
		account = WebchatComponent.getCurrentAccountInfo();
		// Starts empty and is not attached to the ListView until loadArray receives at least one
		// row.
		phraseAdapter = new PhraseAdapter(PhraseManageActivity.this,new ArrayList<HashMap<String,String>>(),personalityList);
		// The first load is the personal tab, matching the initial true of commonOrpersonal.
		getPhraseList(String.valueOf(account.getOriginalUsername()));
		personalityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Only outside edit mode does a tap open the editor; the row map comes from the
				// ViewHolder stored as the tapped view's tag.
				if(PhraseAdapter.show_edit_tag!=1){
					PhraseAdapter.ViewHolder viewHolder = (PhraseAdapter.ViewHolder) view.getTag();
					Intent it = new Intent(PhraseManageActivity.this,PhraseAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("edit_tag", 1);
					bundle.putString("id",String.valueOf(viewHolder.row.get("id")));
					bundle.putString("content", String.valueOf(viewHolder.row.get("content")));
					// Common phrases are always sent with raw_id "0"; personal ones carry the
					// row's own raw_id, which holds the server's user_id.
					bundle.putString("raw_id", (commonOrpersonal)? String.valueOf(viewHolder.row.get("raw_id")):"0");
					it.putExtras(bundle);
					startActivity(it);
				}
			}
		});

	}

	private View.OnClickListener viewOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			//公共短语的value为0，个人短语为账号的原始ID
			if(account==null){
				account = WebchatComponent.getCurrentAccountInfo();
			}
			switch (view.getId()){
				case R.id.personality_phrase:
					// Each tab switch restyles and clears the adapter, sets the flag, then reloads
					// for that tab.
					changeToPersionalBar();
					commonOrpersonal = true;
					getPhraseList(String.valueOf(account.getOriginalUsername()));
					break;
				case R.id.common_phrase:
					changeToCommonBar();
					commonOrpersonal = false;
					getPhraseList("0");
					break;
				case R.id.add_phrase:
					Intent it = new Intent(PhraseManageActivity.this,PhraseAddActivity.class);
					startActivity(it);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 改变成个人短语的状态
	 */
	private void changeToPersionalBar(){
		personalityPhrase.setBackground(getResources().getDrawable(R.drawable.bg_tablike_active));
		personalityPhrase.setTextColor(getResources().getColor(R.color.paper_title_bg));
		commonPhrase.setBackground(getResources().getDrawable(R.drawable.bg_tablike_inactive));
		commonPhrase.setTextColor(getResources().getColor(R.color.text_gray));
		// This clear is what empties the list when the next load returns no rows, since loadArray
		// ignores an empty result.
		phraseAdapter.clear();
	}

	/**
	 * 改变成公共的短语，状态改为选中
	 */
	private void changeToCommonBar(){
		personalityPhrase.setBackground(getResources().getDrawable(R.drawable.bg_tablike_inactive));
		personalityPhrase.setTextColor(getResources().getColor(R.color.text_gray));
		commonPhrase.setBackground(getResources().getDrawable(R.drawable.bg_tablike_active));
		commonPhrase.setTextColor(getResources().getColor(R.color.paper_title_bg));
		phraseAdapter.clear();
	}

	/**
	 * 根据条件加载短语
	 * @param raw_id:原始id
	 */
	private void getPhraseList(final String raw_id){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The response must hold errcode, and only 0 means data holds the phrase
					// array. For example the row
					// {"content":"Hi","user_id":"5","id":"12","sort":"1"} becomes the map
					// content=Hi, raw_id=5, id=12, sort=1.
					JSONObject responseObject = WxbHttpComponent.getInstance().getPhraseList(raw_id);
					if(responseObject.getInt("errcode")== 0){
						JSONArray phrase = responseObject.getJSONArray("data");
						ArrayList<HashMap<String,String>> alData = new ArrayList<HashMap<String, String>>();
						for(int i=0;i<phrase.length();i++){
							JSONObject row = phrase.getJSONObject(i);
							HashMap<String,String> map = new HashMap<String, String>();
							map.put("content",row.getString("content"));
							// The server's user_id is stored under raw_id, the key the row click
							// reads.
							map.put("raw_id",row.getString("user_id"));
							map.put("id", row.getString("id"));
							map.put("sort",row.getString("sort"));
							alData.add(map);
						}
						loadArray(alData);
					}else{
						// A toast must be shown on the UI thread, so it is posted there from the
						// worker.
						PhraseManageActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PhraseManageActivity.this,"获取短语出错",Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					showPhraseError();
				} catch (JSONException e) {
					e.printStackTrace();
					showPhraseError();
				}
			}
		});
		loadThread = thread;
		thread.start();
	}

	private void showPhraseError(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PhraseManageActivity.this,"获取短语出错",Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadArray(final List<HashMap<String,String>> data){
		final Thread caller = Thread.currentThread();
		// The adapter and ListView may only be touched on the main thread, so the update is posted
		// to the main Looper.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// An empty result is ignored; otherwise the same adapter is attached again and the
				// rows are added.
				if(caller==loadThread && data.size()>0){
					personalityList.setAdapter(phraseAdapter);
					phraseAdapter.addAllData(data);
				}
			}
		});
	}

	/**
	 * Required by the interface this class implements; row taps are handled by the listener set in
	 * onCreate instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Single item with id 0, so onOptionsItemSelected handles it in its default branch.
		MenuItem item = menu.add(0,0,0,"编辑");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				// Reset before finishing because the tag is static.
				PhraseAdapter.show_edit_tag = 0;
				finish();
				break;
			default:
				// From normal mode: enter edit mode, switch to the personal tab, relabel the item
				// as Save and reload the personal list. From edit mode: leave it and call the
				// adapter's sortPhrase.
				if(PhraseAdapter.show_edit_tag==0){
					PhraseAdapter.show_edit_tag = 1;
					changeToPersionalBar();
					commonOrpersonal = true;
					item.setTitle("保存");
					getPhraseList(String.valueOf(account.getOriginalUsername()));
				}else{
					PhraseAdapter.show_edit_tag = 0;
					item.setTitle("编辑");
					phraseAdapter.sortPhrase();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
