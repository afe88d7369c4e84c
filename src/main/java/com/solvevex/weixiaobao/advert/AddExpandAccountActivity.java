/*
 * Lists the locally stored accounts that have a fake id and asks the server, per account, for a
 * status tag. The user can then pick one account and continue to ExpandSettingActivity. The "type"
 * extra chooses between the expand check and the media check, and also sets the analytics page
 * names. onResume reads the database and starts a background thread that calls getData. The thread
 * then posts back to build AddExpandFansAdapter from accounts and useList, whose entries line up
 * by index. A positive result from the settings screen closes this activity.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.AddExpandFansAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.utils.LoadingDialog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddExpandAccountActivity extends BaseActivity {

	ListView lv;
	private AddExpandFansAdapter adapter;
	
	//没有数据时，提示语句
	LinearLayout llNo;
	TextView tip,tvLimit,tvLogin;
	
	private List<Account> accounts = new ArrayList<Account>();
	private ArrayList<Map<String,String>> useList = new ArrayList<Map<String,String>>();
	
	/**
	 * 0 (EXPAND_TYPE) selects checkExpandAccount; 1 (MEDIA_TYPE) selects checkMediaAccount and
	 * shows the media tip and title.
	 */
	int type= 0;
	private int EXPAND_TYPE = 0;
	private int MEDIA_TYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_weixin_ads);
		
		lv = (ListView)findViewById(R.id.lv_weixin_ads);
		// With no "type" extra the default 0 gives the expand behaviour.
		type = getIntent().getIntExtra("type", 0);
		
		llNo = (LinearLayout) findViewById(R.id.ll_data_nocontent);
		tip = (TextView) findViewById(R.id.tv_media_tip);
		tvLimit = (TextView) findViewById(R.id.tv_fans_limit);
		tvLogin = (TextView) findViewById(R.id.btn_attention);
		
		if(type==MEDIA_TYPE){
			tip.setVisibility(View.VISIBLE);
			setTitle("添加带粉账号");
		}
		
		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						AddExpandAccountActivity.this,
						AccountActivity.class);
				startActivity(intent);
			}
		});
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Rebuilt on every resume, newest account_id first, because the ORMLite orderBy flag
			// false means descending.
			List<Account> accountList = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder().orderBy("account_id", false).query();
			accounts = new ArrayList<Account>();
			for (int i = 0; i < accountList.size(); i++) {
				// Only accounts with a non-null fake id are kept, and accounts holds this filtered
				// list in the same order.
				if (accountList.get(i).getFakeId() != null) {
					accounts.add(accountList.get(i));
				}
			}
			getAddedAccount(accounts);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(type==EXPAND_TYPE){
			MobclickAgent.onPageStart("AddIncreasingGZHAccountNumberPage");
		}else{
			MobclickAgent.onPageStart("AddCarryUserAccountNumberPage");
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if(type==EXPAND_TYPE){
			MobclickAgent.onPageEnd("AddIncreasingGZHAccountNumberPage");
		}else{
			MobclickAgent.onPageEnd("AddCarryUserAccountNumberPage");
		}
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The network check blocks, so it runs on a plain thread while a loading dialog is shown; UI
	 * changes return to the main looper.
	 */
	private void getAddedAccount(List<Account> data) {
		final List<String> list = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			list.add(data.get(i).getOriginalUsername());
		}
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.showIndicator("正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Entries are in the order of list, so useList index i matches accounts index i
				// for the adapter; each resume replaces the list rather than adding to it.
				useList = getData(list, dialog);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						dialog.hideIndicator();
						// No usable accounts means the empty view is shown instead of an adapter.
						if(accounts.size()>0){
							adapter = new AddExpandFansAdapter(lv, accounts, AddExpandAccountActivity.this, useList);
							lv.setAdapter(adapter);
						}else{
							lv.setVisibility(View.GONE);
							tip.setVisibility(View.GONE);
							llNo.setVisibility(View.VISIBLE);
						}
						
					}
				});
				
			}
		}).start();
		
	}
	
	/**
	 * Builds one single-entry map per username, mapping the username to the tag the server
	 * returned under that key.
	 */
	private ArrayList<Map<String,String>> getData(List<String> list, final LoadingDialog dialog) {
		ArrayList<Map<String,String>> uses = new ArrayList<Map<String,String>>();
		try {
			JSONObject joBody;
			if(type==EXPAND_TYPE){
				joBody= WxbHttpComponent.getInstance().checkExpandAccount((ArrayList<String>)list);
			}else {
				joBody= WxbHttpComponent.getInstance().checkMediaAccount((ArrayList<String>)list);
			}
				// errcode is compared as a string, so "0" means success whatever its JSON type.
				String errcode = joBody.getString("errcode");
				if("0".equals(errcode)){
					JSONObject data = joBody.getJSONObject("data");
					if(data.length()>0){
						for(int i=0;i<list.size();i++){
							Map<String, String> map = new HashMap<String, String>();
							String id = list.get(i);
							// For example, list ["a","b"] with data {"a":"1","b":"0"} yields
							// [{a=1},{b=0}]; a name that data lacks gets no map, and the adapter
							// shows its row as addable.
							if(!data.has(id)){
								continue;
							}
							String tag = data.getString(list.get(i));
							map.put(id, tag);
							uses.add(map);
						}
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								lv.setVisibility(View.VISIBLE);
								llNo.setVisibility(View.GONE);
							}
						});
						
					
					}else{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								lv.setVisibility(View.GONE);
								tip.setVisibility(View.GONE);
								llNo.setVisibility(View.VISIBLE);
							}
						});
						
					}
				}else{
					// On a nonzero errcode only the dialog is hidden here, and uses comes back
					// empty.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							dialog.hideIndicator();
						}
					});
				}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AddExpandAccountActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
		// Exceptions are logged and shown as 加载失败; whatever was collected is returned,
		// possibly empty.
		return uses;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the confirm action that onOptionsItemSelected routes to addExpandAccount.
		menu.add(0, 1, 0, "确定")  
        .setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS); 
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case 1:
			addExpandAccount();
			break;

		default:
			break;
		}
		return true;
	}	

	private void addExpandAccount() {
		// Continuing needs a loaded adapter with a selection; otherwise a toast asks the user to
		// choose an account.
		if(adapter==null || adapter.getSelectedPos() < 0){
			Toast.makeText(this, "请选择要添加的账号", Toast.LENGTH_SHORT).show();
			return;
		}
		Account account = accounts.get(adapter.getSelectedPos());

		Intent intent = new Intent(this, ExpandSettingActivity.class);
		intent.putExtra("account", account);
		// Request code 10 is matched in onActivityResult.
		startActivityForResult(intent, 10);
	}

	/**
	 * Returns the on-screen row for pos, or a freshly built view from the adapter when pos is off
	 * screen; for example, first visible 5 with 4 children covers 5..8, so pos 7 gives child 2 and
	 * pos 10 calls getView(10, null, lv).
	 */
	public View getViewByPosition(int pos, ListView lv) {
		final int firstListItemPosition = lv.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ lv.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return lv.getAdapter().getView(pos, null, lv);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return lv.getChildAt(childIndex);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the settings screen started with code 10 closes this activity as
		// well.
		if(requestCode == 10&&resultCode==RESULT_OK){
			finish();
		}
	}
}
