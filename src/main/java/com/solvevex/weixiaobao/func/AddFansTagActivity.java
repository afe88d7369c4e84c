/*
 * Lets the user change which groups a single follower belongs to. The intent supplies a JSON group
 * list, the follower's name and open id, and a comma-separated string of current group ids. Group
 * ids "0", "1" and "2" are left out of the list, and id "2" is instead a separate star row toggled
 * in onClick. On the menu action, saveTags works out added and removed ids, checks the result
 * stays at three or fewer, and sends a remove request and an add request. Each finished part sends
 * a message to handler, and the activity closes only after both message 1 and message 2 arrive.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.fragment.FansFragment;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFansTagActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * One map per listed group with group_id and group_name; adapter checkList and cancleList
	 * refer to rows by their index here.
	 */
	private List<Map<String, String>> group = new ArrayList<Map<String,String>>();
	private ListView lv;
	private FansGroupsAdapter adapter;
	private String nickName;
	private TextView tvName;
	private LinearLayout llStarGroup;
	/**
	 * Current group ids from the group_id extra, or null when that extra is empty.
	 */
	private String hasGroups[];
	private ImageView ivCheck;
	/**
	 * hasStar is the starting membership in group "2" and chooseStar the current toggle; saveTags
	 * compares the two.
	 */
	private boolean hasStar=false;
	private boolean chooseStar=false;
	private String openId;
	private String groupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fans_tag);
		// initView must run first because setView writes to ivCheck and tvName.
		initView();
		setView();
		// The adapter exists only when there are listed groups, and saveTags reads it only under
		// the same check.
		if(group.size() > 0){
			lv.setVisibility(View.VISIBLE);
			adapter = new FansGroupsAdapter(group, AddFansTagActivity.this,groupId);
			lv.setAdapter(adapter);
		}else {
			lv.setVisibility(View.GONE);
		}
	}
	private void setView() {
		Intent intent = getIntent();
		String groupJson = intent.getStringExtra("group");
		try {
			if(!"".equals(groupJson)){
				JSONArray groupArray = new JSONArray(groupJson);
				for(int i=0;i<groupArray.length();i++){
					JSONObject groupObj = groupArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					String gId = groupObj.getString("group_id");
					// The three nested checks skip ids "0", "1" and "2"; every other group becomes
					// a row.
					if(!"0".equals(gId)){
						if(!"1".equals(gId)){
							if(!"2".equals(gId)){
								map.put("group_id",gId);
								map.put("group_name",groupObj.getString("group_name"));
								group.add(map);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		nickName = intent.getStringExtra("name");
		openId = intent.getStringExtra("open_id");
		groupId = intent.getStringExtra("group_id");
		
		// For example "2,105" gives ["2", "105"] and preselects the star.
		if(!"".equals(groupId)){
			 hasGroups = groupId.split(",");
			for(int i=0;i<hasGroups.length;i++){
				if("2".equals(hasGroups[i])){
					hasStar=true;
					chooseStar = true;
					ivCheck.setImageResource(R.mipmap.mass_voice_selected);
				}
			}
		}else {
			hasGroups=null;
		}
		tvName.setText(nickName);
	}
	private void initView() {
		lv = (ListView) findViewById(R.id.lv_add_fanstag);
		tvName = (TextView) findViewById(R.id.tv_fans_name);
		llStarGroup = (LinearLayout) findViewById(R.id.ll_fans_startag);
		ivCheck = (ImageView) findViewById(R.id.iv_item_star_check);
		
		llStarGroup.setOnClickListener(this);
	}
	private void setGroup(String fakeid,String gIds) {
		Account account = WebchatComponent.getCurrentAccountInfo();
		MPWeixinRequestConfig.Config config = MPWeixinRequestConfig.getInstance().putIntoGroup;
		WechatRequest wechatRequest = new WechatRequest(config.url, account);
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("token", account.getToken());
		postData.put("lang", "zh_CN");
		postData.put("f", "json");
		postData.put("ajax", "1");
		postData.put("random", "0.20991147286258638");
		// A pipe-joined id list built by saveTags, such as "2|105".
		postData.put("groupid_list", gIds);
		postData.put("user_openid_list",fakeid);
		
		wechatRequest.setPostData(postData);
		
		WechatRequestComponent.call(this, wechatRequest, new WechatRequestComponent.Callback() {
			@Override
			public void exec(String reponseStr) throws IOException {
				try {
					JSONObject jsonObject = new JSONObject(reponseStr);
					JSONObject base_resp = jsonObject.getJSONObject("base_resp");
					// Success sends message 2 on the main thread; a nonzero ret or a parse error
					// shows a failure toast, and the activity stays open because setGroupDone
					// stays false.
					if(base_resp.getInt("ret") == 0){
						Handler mainHandler  =  new  Handler( Looper.getMainLooper());    
						mainHandler.post( new  Runnable() {   
							@Override
							public  void  run() {   
								handler.sendEmptyMessage(2);
								//加入或保存成功
							}
						});
					}else {
						showFailure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showFailure();
				}
			}
		});
	}
	private void delGroup(String fakeid,String gIds) {
		Account account = WebchatComponent.getCurrentAccountInfo();
		MPWeixinRequestConfig.Config config = MPWeixinRequestConfig.getInstance().delGroup;
		WechatRequest wechatRequest = new WechatRequest(config.url, account);
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("token", account.getToken());
		postData.put("lang", "zh_CN");
		postData.put("f", "json");
		postData.put("ajax", "1");
		postData.put("random", "0.20991147286258638");
		postData.put("groupid_list", gIds);
		// This request names a single user under user_openid, while setGroup uses
		// user_openid_list.
		postData.put("user_openid", fakeid);
		wechatRequest.setPostData(postData);
		
		WechatRequestComponent.call(this, wechatRequest, new WechatRequestComponent.Callback() {

			@Override
			public void exec(String reponseStr) throws IOException {
				try {
					JSONObject jsonObject = new JSONObject(reponseStr);
					JSONObject base_resp = jsonObject.getJSONObject("base_resp");
					if(base_resp.getInt("ret") == 0){
						//分组删除成功
						   Handler mainHandler  =  new  Handler( Looper.getMainLooper());    
						   mainHandler.post( new  Runnable() {   
						      @Override
						      public  void  run() {   
						    	  // Marks the removal part as done.
						    	  handler.sendEmptyMessage(1);
						      }
						   });
					}else {
						showFailure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showFailure();
				}
			}
			
		});
	}
	private void showFailure() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AddFansTagActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 10, Menu.NONE, "确定").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			AddFansTagActivity.this.finish();
			return true;
		default:
			// Every item other than home, which is only the item added with id 10, sets the shared
			// FansFragment.FANS_STATE to 1 and saves.
			FansFragment.FANS_STATE=1;
			saveTags();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Completion flags for the two parts of a save; handler finishes the activity once both are
	 * true.
	 */
	boolean delGroupDone = false;
	boolean setGroupDone = false;
	/**
	 * Built without a looper argument, so it uses the looper of the thread constructing the
	 * activity, which is the main one.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				delGroupDone = true;
				break;
			case 2:
				setGroupDone = true;
				break;
			}
			if(delGroupDone && setGroupDone){
				finish();
			}
			super.handleMessage(msg);
		}
	};
	
	private void saveTags() {
		
		// Worked limit check: one current group, two newly checked rows, and the star newly chosen
		// gives 1 + 2 + 1 - 0 = 4, which is over three and only shows a toast.
		int hasTag = 0;
		int addTag = 0;
		int delTag = 0;
		StringBuilder sbAdd = new StringBuilder();
		StringBuilder sbDel = new StringBuilder();
		
		if(hasGroups !=null){
			hasTag=hasGroups.length;
		}
		
		if(group.size()>0){
			addTag = adapter.checkList.size();
			delTag = adapter.cancleList.size();
		}
		
		// Star changes are counted and queued as id "2" here, before the limit check.
		if(!chooseStar & hasStar){
			sbDel.append("2|");
			delTag = delTag + 1;
		}else if(!hasStar & chooseStar){
			sbAdd.append("2|");
			addTag = addTag + 1;
		}
		
		if((hasTag+addTag-delTag)<=3){
			if(group.size() > 0){
				for(int i=0;i<group.size();i++){
					// checkList and cancleList hold row positions as strings, so they are matched
					// with "" + i.
					if(adapter.checkList.contains("" +i)){
						sbAdd.append(group.get(i).get("group_id") + "|");
					}
					if(adapter.cancleList.contains("" + i)){
						sbDel.append(group.get(i).get("group_id") + "|");
					}
				}
			}
			
			// With nothing to add or remove, only a toast is shown and the activity stays open.
			if("".equals(sbDel.toString()) & "".equals(sbAdd.toString())){
				Toast.makeText(AddFansTagActivity.this, "标签未改变", Toast.LENGTH_SHORT).show();
				
			}else {
				if(!"".equals(sbDel.toString())){
					// Drops the trailing pipe, turning "2|105|" into "2|105".
					delGroup(openId, sbDel.substring(0, sbDel.length()-1));
				}else {
					// With nothing to remove, message 1 is sent directly so handler waits only on
					// the add request.
					handler.sendEmptyMessage(1);
				}
				
				if(!"".equals(sbAdd.toString())){
					setGroup(openId, sbAdd.substring(0, sbAdd.length()-1));
				}else {
					handler.sendEmptyMessage(2);
				}
			}
		}else {
			Toast.makeText(AddFansTagActivity.this, "标签不能超过三个", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_fans_startag:
			// Only the flag and icon change here; no request is sent until saveTags.
			if(chooseStar){
				chooseStar=false;
				ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
			}else {
				chooseStar=true;
				ivCheck.setImageResource(R.mipmap.mass_voice_selected);
			}
			break;
		default:
			break;
		}
	}
}
