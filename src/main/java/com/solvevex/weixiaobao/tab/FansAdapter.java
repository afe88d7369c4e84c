/*
 * Binds a JSON array of fan records to list rows, showing each fan's display name, tag names and
 * avatar. A mode value given at construction picks the row actions: move-tag and blacklist, or
 * only removal from the blacklist. A row action opens a confirmation dialog whose confirm button
 * posts the change through WechatRequestComponent. On a ret of 0 the fan's entry is removed from
 * contactData on the main thread and FansFragment.FANS_STATE is set to 1. A remark path posts a
 * new mark name and, on success, rewrites the matching local Message and broadcasts a
 * "MessageFragment" intent. contactData is changed in place by add, clear and the blacklist
 * callback, and resetGroups can swap groupData before the next bind.
 */
package com.solvevex.weixiaobao.tab;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.fragment.FansFragment;
import com.solvevex.weixiaobao.func.AddFansTagActivity;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansAdapter extends BaseAdapter
{
	/**
	 * Fan rows in list order; getCount and getView index into it by position, so removing an entry
	 * shifts every later row up by one.
	 */
	private JSONArray contactData;
	/**
	 * Tag records with group_id and group_name, used to turn a fan's tag ids into names and passed
	 * as a JSON string to the tag screen.
	 */
	private JSONArray groupData;
	private Context mContext;
	/**
	 * 1 selects the blacklist layout, whose rows offer only removal from the blacklist; any other
	 * value shows the move and blacklist actions.
	 */
	private int cancleBlack;
	public FansAdapter(JSONArray contactData, JSONArray groupData, Context mContext, int cancleBlack)
	{
		this.contactData = contactData;
		this.groupData = groupData;
		this.mContext = mContext;
		this.cancleBlack = cancleBlack;
	}

	@Override
	public int getCount()
	{

		return contactData.length();
	}

	@Override
	public Object getItem(int position)
	{

		return null;
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		try
		{
			// A missing key in the row throws into the catch at the end, which logs it and returns
			// convertView without binding this row.
			JSONObject row = contactData.getJSONObject(position);

			String nickName = ToolUtil.htmlspecialcharsDecode(row.getString("user_name"));// 微信昵称
			String remarkName  = row.getString("user_remark");// 微信备注
			// A non-empty remark comes first, with the nickname in full-width parentheses: remark
			// "VIP" and nickname "abc" give "VIP（abc）". An empty remark shows the nickname alone.
			final String name = "".equals(remarkName)?nickName:(remarkName +"（"+nickName+"）");
			
			String groupIdStr = row.getString("user_group_id");
			final String id = row.getString("user_openid");// 微信ID
			// Takes the text between the first '[' and the first ']', so "[2,101]" yields "2,101"
			// and "[]" yields "". With no ']' the substring call throws and the row goes to the
			// catch.
			String groupId = groupIdStr.substring(groupIdStr.indexOf("[")+1,groupIdStr.indexOf("]"));
			
			StringBuilder sbGroupName = new StringBuilder();
			if(!"".equals(groupId)){
				String[] groupIds = groupId.split(",");
				// The outer loop walks groupData and the inner loop walks the fan's ids, so names
				// come out in groupData order. Each match appends the name plus a comma: ids
				// "2,101" matching groups "A" and "B" give "A,B,".
				for(int i=0; i< groupData.length();i ++){
					for(int j=0; j< groupIds.length;j ++){
						JSONObject item = groupData.getJSONObject(i);
						if(item.getString("group_id").equals(groupIds[j])){
							sbGroupName.append(item.getString("group_name").toString()+",");
						}
					}
				}
				
			}
			String groupName = "";
			if(sbGroupName.length() == 0){
				groupName = "无标签";
			}else{
				// Drops the trailing comma. An empty builder, whether no id was listed or none
				// matched a group, takes the branch above.
				groupName = sbGroupName.substring(0, sbGroupName.length()-1);
			}
			// With no current account the token is empty, so the row is still inflated and bound.
			Account account = WebchatComponent.getCurrentAccountInfo();
			String fansHeadUrl = MPWeixinUtil.fansHeadUrl(id, account == null ? "" : account.getToken());
			ViewHolder viewHolder;
			// Only a freshly inflated row looks up its views; a recycled row reuses the holder
			// stored as its tag below.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fans_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvFansNickname = (TextView) convertView.findViewById(R.id.fans_nickname);
				viewHolder.tvFansGroupName = (TextView) convertView.findViewById(R.id.fans_groupname);
				viewHolder.tvFansAttendTime = (TextView) convertView.findViewById(R.id.tv_fans_attend_time);
				viewHolder.tvMove = (TextView) convertView.findViewById(R.id.tv_fans_move);
				viewHolder.tvBlack = (TextView) convertView.findViewById(R.id.tv_fans_black);
				
				viewHolder.ivFansHead = (ImageView) convertView.findViewById(R.id.fans_head);
				
				//黑名单未取消的显示
				viewHolder.cancleScreen = (LinearLayout) convertView.findViewById(R.id.ll_fans_cancle_black);
				//黑名单取消后显示
				viewHolder.canScreen = (LinearLayout) convertView.findViewById(R.id.ll_fans_can_black);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A new map on every bind, so the holder carries this row's id, nickname and tag ids
			// rather than those of a recycled row.
			HashMap<String, String> hmData = new HashMap<String, String>();

			hmData.put("id", id);
			hmData.put("nick_name", nickName);
			hmData.put("group_id", groupId);

			viewHolder.hmData = hmData;
			// Stores the holder on the view so that a later reuse of this view can fetch it in the
			// getTag branch.
			convertView.setTag(viewHolder);
			viewHolder.tvFansNickname.setText(name);
			viewHolder.tvFansGroupName.setText(groupName);
			viewHolder.ivFansHead.setTag(fansHeadUrl);
			// The placeholder replaces any image left from a recycled row before displayFansHead
			// is handed the fan's open id.
			viewHolder.ivFansHead.setImageResource(R.mipmap.icon_user);
			WebchatComponent.displayFansHead(mContext, viewHolder.ivFansHead, id);
			// Listeners are reattached on every bind so that clicks capture this row's id and
			// position. In blacklist mode only the cancel area gets a listener.
			if(cancleBlack == 1){
				viewHolder.cancleScreen.setVisibility(View.VISIBLE);
				viewHolder.canScreen.setVisibility(View.GONE);
				viewHolder.cancleScreen.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showBlackDialog(id,position,1);
						
					}
				});
			}else{
				viewHolder.cancleScreen.setVisibility(View.GONE);
				viewHolder.canScreen.setVisibility(View.VISIBLE);
				viewHolder.tvMove.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The extras carry the fan's open id, raw tag-id list, nickname and the
						// whole groupData array as a JSON string.
						Intent intent = new Intent(mContext, AddFansTagActivity.class);
						intent.putExtra("open_id", id);
						intent.putExtra("group_id", groupId);
						intent.putExtra("name", nickName);
						intent.putExtra("group", groupData.toString());
						mContext.startActivity(intent);
					}
				});
				viewHolder.tvBlack.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//加入黑名单
						showBlackDialog(id,position,0);
						
						
					}
				});
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return convertView;
	}
	/**
	 * Reuses the remark dialog layout with its input area hidden. A tag of 0 asks to blacklist and
	 * any other value asks to remove. Only the two buttons can close the dialog, and confirm calls
	 * takeBlackGroup before dismissing.
	 */
	private void showBlackDialog(final String id, final int position,int tag) {
		View view = View.inflate(mContext, R.layout.dialog_remark_fans, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		
		LinearLayout llRemark = (LinearLayout) view.findViewById(R.id.ll_remark_fans);
		Button btnRemark = (Button) view.findViewById(R.id.btn_remark_fans);
		Button btnCancle = (Button) view.findViewById(R.id.btn_remark_fans_cancle);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_fans_dialog);
		if(tag == 0){
			tvTitle.setText("加入黑名单后，你将无法接收粉丝发来的消息，且该粉丝无法接收到群发消息。确认加入黑名单？");
		}else{
			tvTitle.setText("确定移出黑名单？");
		}
		llRemark.setVisibility(View.GONE);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		btnRemark.setOnClickListener(new OnClickListener() {
			//确定按钮
			@Override
			public void onClick(View v) {
				takeBlackGroup(id,tag,position);
				dialog.dismiss();
			}
		});
		btnCancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}

	/**
	 * Uses the same layout with the input shown, prefilled when the old remark is non-empty.
	 * Confirm sends the edited text, even an empty one, through remarkFans.
	 */
	private void showRemarkDialog(final String id, String oldRemark) {
		View view = View.inflate(mContext, R.layout.dialog_remark_fans, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		
		Button btnRemark = (Button) view.findViewById(R.id.btn_remark_fans);
		Button btnCancle = (Button) view.findViewById(R.id.btn_remark_fans_cancle);
		final EditText etRemark = (EditText) view.findViewById(R.id.et_remark_fans);
		if(!"".equals(oldRemark)){
			etRemark.setText(oldRemark);
			ToolUtil.setTextLast(etRemark);
		}
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		btnRemark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String remark = etRemark.getText().toString();
				remarkFans(id,remark);
				dialog.dismiss();
			}
		});
		btnCancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}

	/**
	 * Only swaps the reference and requests no refresh, so rows show new tag names only when they
	 * are next bound.
	 */
	public void resetGroups(JSONArray groups)
	{
		groupData = groups;
	}

	/**
	 * Appends each record to the existing array in place, then refreshes once. An empty array
	 * returns true without a refresh. A JSONException stops the loop with earlier records already
	 * appended but not refreshed, and returns false.
	 */
	public boolean add(JSONArray data)
	{
		if (data.length() > 0)
		{
			try
			{
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject item = data.getJSONObject(i);
					this.contactData.put(item);
				}
				this.notifyDataSetChanged();
			}
			catch (JSONException e)
			{

				return false;
			}
		}

		return true;
	}

	public boolean clear()
	{

		// Replaces the array rather than emptying it, so an array passed in earlier keeps its
		// contents.
		this.contactData = new JSONArray();
		this.notifyDataSetChanged();
		return true;
	}
	
	//移入/移除黑名单分组
	private void takeBlackGroup(final String fakeid, final int delTag, final int position){
		Account account = WebchatComponent.getCurrentAccountInfo();
		
		MPWeixinRequestConfig.Config putIntoGroup ;
		if(delTag == 0){
			// 挪到黑名单
			putIntoGroup = MPWeixinRequestConfig.getInstance().putIntoBlack;
		}else{
			// 从名单移除
			putIntoGroup = MPWeixinRequestConfig.getInstance().delBlack;
		}
		WechatRequest wechatRequest = new WechatRequest(putIntoGroup.url, account);

		HashMap<String, String> map = new HashMap<String, String>();
		// These form fields go with the request: the account token, the language, the JSON
		// response format and the ajax flag.
		map.put("token", account.getToken());
		map.put("lang", "zh_CN");
		map.put("f", "json");
		map.put("ajax", "1");
		map.put("random", "0.20991147286258638");
		map.put("user_openid_list", fakeid);
		wechatRequest.setPostData(map);

		WechatRequestComponent.call(mContext, wechatRequest, new WechatRequestComponent.Callback()
		{

			@Override
			public void exec(String reponseStr) throws IOException
			{
				try
				{
					JSONObject reponseJSON = new JSONObject(reponseStr);
					JSONObject rescode = reponseJSON.getJSONObject("base_resp");
					// Only a ret of 0 inside base_resp counts as success. Any other code leaves
					// the list unchanged, and an unparsable reply ends in the catch below.
					if (rescode.getInt("ret") == 0)
					{

						// Posting to the main looper keeps the change to contactData and
						// notifyDataSetChanged on the UI thread, whatever thread exec runs on.
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							// JSONArray.remove is only available from API level 19, hence the
							// annotation on run.
							@TargetApi(Build.VERSION_CODES.KITKAT)
							@Override
							public void run()
							{
								// Sets the shared flag in FansFragment, then removes the entry at
								// the position captured when the row was bound.
								FansFragment.FANS_STATE = 1;
								contactData.remove(position);
								FansAdapter.this.notifyDataSetChanged();
							}
						});
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
	}
	
	
	//修改备注
	private void remarkFans(final String fakeid, final String remark){
		Account account = WebchatComponent.getCurrentAccountInfo();
		
		MPWeixinRequestConfig.Config putIntoGroup ;
		
		putIntoGroup = MPWeixinRequestConfig.getInstance().remarkFans;
		
		WechatRequest wechatRequest = new WechatRequest(putIntoGroup.url, account);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", account.getToken());
		map.put("lang", "zh_CN");
		map.put("f", "json");
		map.put("ajax", "1");
		map.put("random", "0.20991147286258638");
		map.put("mark_name", remark);
		map.put("user_openid", fakeid);
		wechatRequest.setPostData(map);

		WechatRequestComponent.call(mContext, wechatRequest, new WechatRequestComponent.Callback()
		{

			@Override
			public void exec(String reponseStr) throws IOException
			{
				try
				{
					JSONObject reponseJSON = new JSONObject(reponseStr);
					JSONObject rescode = reponseJSON.getJSONObject("base_resp");
					if (rescode.getInt("ret") == 0)
					{

						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								// The database write completes before the broadcast is sent, and
								// both run on the main thread.
								changeMessageDao(fakeid,remark);
								mContext.sendBroadcast(new Intent("MessageFragment"));
							}
						});
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Finds the first Message whose fake_id is the fan's open id and whose to_uin matches the
	 * current account, then rewrites its remark. No match means no write. Any exception, including
	 * one from a null account, is silently dropped.
	 */
	private void changeMessageDao(String fakeid,String remark){
		
		Account account = WebchatComponent.getCurrentAccountInfo();
		// 更新本地数库
		try
		{
			Message message = (Message) DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder().where().eq("fake_id", fakeid).and().eq("to_uin", account.getToUin()).queryForFirst();
			if(message != null){
				
				message.setRemarkName(remark);
				
				DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().createOrUpdate(message);
			}
		}
		catch (Exception e1)
		{

		}
		
	}

	/**
	 * Holds a row's looked-up views plus the data bound into it, and is stored as the row view's
	 * tag.
	 */
	public static class ViewHolder implements Cloneable
	{
		public ImageView ivFansHead;

		public TextView tvFansNickname;

		public TextView tvFansGroupName;

		public TextView tvFansAttendTime;
		
		public TextView tvMove;
		
		public TextView tvBlack;
		
		/**
		 * Replaced on each bind with the row's id, nick_name and group_id.
		 */
		public HashMap<String, String> hmData;
		
		/**
		 * Alternative action areas: cancleScreen holds the remove-from-blacklist action and
		 * canScreen holds the move and blacklist actions. getView shows exactly one of them.
		 */
		private LinearLayout cancleScreen,canScreen;
	}

}
