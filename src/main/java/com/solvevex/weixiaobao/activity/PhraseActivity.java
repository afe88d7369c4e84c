/*
 * Shows a list of saved phrases fetched from the server, and returns the content of the tapped
 * phrase to the caller as phrase_content. Two tabs choose the source: the personal tab passes the
 * current account's original username as raw_id, and the common tab passes "0". getPhraseList
 * clears the adapter, fetches and parses on a new thread, then posts the rows to the main looper
 * for display. onResume always resets to the personal tab and reloads, so lists changed on the add
 * or manage screens are fetched again.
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

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.PhraseAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhraseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Starts empty. Rows arrive only through getPhraseList's main-thread post.
	 */
	private com.solvevex.weixiaobao.adapter.PhraseAdapter phraseAdapter;
	private List phraseList;
	private TextView personalityPhrase, commonPhrase;
	private LinearLayout lPhraseAdd;
	private ListView personalityList;
	private Account account;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private int phraseRequest = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This static flag on the adapter is reset to 0 each time the activity is created.
		PhraseAdapter.show_edit_tag = 0;
		// Exposes the most recently created instance through the static field.
		instance = this;
		setContentView(R.layout.activity_phrase);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bar.setElevation(0);
		}
        FaceConversionUtil.getInstace().getFileText(getApplication());

		lPhraseAdd = (LinearLayout) findViewById(R.id.add_phrase);
		lPhraseAdd.setOnClickListener(viewOnClick);
		personalityPhrase = (TextView) findViewById(R.id.personality_phrase);
		personalityPhrase.setOnClickListener(viewOnClick);
		commonPhrase = (TextView) findViewById(R.id.common_phrase);
		commonPhrase.setOnClickListener(viewOnClick);
		personalityList = (ListView) findViewById(R.id.phrase_list);
		// May be null here. The click handler fetches it again before using it.
		account = WebchatComponent.getCurrentAccountInfo();
		phraseAdapter = new com.solvevex.weixiaobao.adapter.PhraseAdapter(MyApplication.getMyContext(), new ArrayList<HashMap<String, String>>(), personalityList);
		personalityList.setAdapter(phraseAdapter);
		personalityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
                // The row view's tag holds the adapter's ViewHolder. Its row map's content becomes
                // the result, and the activity finishes at once.
                PhraseAdapter.ViewHolder viewHolder= (PhraseAdapter.ViewHolder) view.getTag();
				Intent _Intent = new Intent();
				Bundle _Bundle = new Bundle();
				_Bundle.putString("phrase_content", String.valueOf(viewHolder.row.get("content")));
				_Intent.putExtras(_Bundle);
				setResult(RESULT_OK, _Intent);
				finish();
			}
		});
	}

	private View.OnClickListener viewOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A lazy retry covers the case where no account was available when onCreate ran.
			if (account == null) {
				account = WebchatComponent.getCurrentAccountInfo();
			}
			switch (v.getId()) {
				case R.id.personality_phrase:
					personalityPhrase.setBackground(getResources().getDrawable(
							R.drawable.bg_tablike_active));
					personalityPhrase.setTextColor(getResources().getColor(
							R.color.paper_title_bg));
					commonPhrase.setBackground(getResources().getDrawable(
							R.drawable.bg_tablike_inactive));
					commonPhrase.setTextColor(getResources().getColor(
							R.color.text_gray));
					// String.valueOf turns a null username into the text "null" instead of passing
					// null to the request.
					getPhraseList(String.valueOf(account.getOriginalUsername()));
					break;
				case R.id.common_phrase:
					personalityPhrase.setBackground(getResources().getDrawable(
							R.drawable.bg_tablike_inactive));
					personalityPhrase.setTextColor(getResources().getColor(
							R.color.text_gray));
					commonPhrase.setBackground(getResources().getDrawable(
							R.drawable.bg_tablike_active));
					commonPhrase.setTextColor(getResources().getColor(
							R.color.paper_title_bg));
					// The common tab always asks for raw_id "0".
					getPhraseList("0");
					break;
				case R.id.add_phrase:
					Intent it = new Intent(PhraseActivity.this,
							PhraseAddActivity.class);
					startActivity(it);
					break;
			}
		}
	};

	//获取短语列表
	private void getPhraseList(final String raw_id) {
        // Runs on the calling thread before the fetch, so the old rows disappear immediately while
        // the new ones load.
        phraseAdapter.clear();
		final int request = ++phraseRequest;
		new Thread(new Runnable() {            //开启线程获取短语
			public void run() {
				try {
					JSONObject responseObject = WxbHttpComponent.getInstance().getPhraseList(raw_id);
					// errcode 0 means success. Any other code shows an error toast, which is
					// posted to the main thread because this is the worker thread.
					if (responseObject.getInt("errcode") == 0) {
						JSONArray phrase = responseObject.getJSONArray("data");
                        ArrayList<HashMap<String,String>> alData=new ArrayList<HashMap<String,String>>();
						// Every row must have content, raw_id, id and sort. A missing key throws
						// JSONException, which aborts the whole batch and only logs it.
						for (int i = 0; i < phrase.length(); i++) {
							JSONObject row = phrase.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("content", row.getString("content"));
                            map.put("raw_id", row.getString("raw_id"));
                            map.put("id", row.getString("id"));
                            map.put("sort", row.getString("sort"));
                            alData.add(map);
						}
                        // A final copy lets the posted Runnable capture the list.
                        final ArrayList<HashMap<String,String>> data=alData;
                        new Handler(Looper.getMainLooper()).post(new Runnable(){
                            @Override
                            public void run() {
                                // An empty result posts nothing, so the adapter stays as cleared.
                                if (request == phraseRequest && data.size() > 0)
                                    phraseAdapter.addAllData(data);
                            }
                        });
					} else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
								Toast.makeText(PhraseActivity.this, "获取短语出错", Toast.LENGTH_SHORT).show();
                            }
                        });
					}
				} catch (IOException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	} 

	@Override
	protected void onResume() {
		super.onResume();
		personalityPhrase.setBackground(getResources().getDrawable(
				R.drawable.bg_tablike_active));
		personalityPhrase.setTextColor(getResources().getColor(
				R.color.paper_title_bg));
		commonPhrase.setBackground(getResources().getDrawable(
				R.drawable.bg_tablike_inactive));
		commonPhrase.setTextColor(getResources().getColor(R.color.text_gray));
        phraseAdapter.clear();
		// onCreate never fetches, so this call also produces the first load. It retries a null
		// account as the click handler does, and skips the fetch if none is available.
		if (account == null) {
			account = WebchatComponent.getCurrentAccountInfo();
		}
		if (account != null) {
			getPhraseList(account.getOriginalUsername());
		}

		// Page tracking starts here and is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("PhrasePage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("PhrasePage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Empty. Row taps are handled by the anonymous listener set in onCreate.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public static PhraseActivity instance = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item id is Menu.NONE, so it falls to the default branch below.
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "管理").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				// Every item except home opens the manage screen.
				Intent it = new Intent(PhraseActivity.this, PhraseManageActivity.class);
				startActivity(it);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

}
