/*
 * Shows a screen of follower groups with their counts, and lets the user create, rename and delete
 * custom tags on a remote service. Each time the activity resumes, loadFansData fetches every
 * group, fills the four fixed rows (all, untagged, blocked, starred) and rebuilds the list of
 * custom tags. Request callbacks post their view updates to the main looper. Each successful
 * create, rename or delete sets FansFragment.FANS_STATE to 1 and triggers the same reload. Tapping
 * a fixed row or a tag's "enter" action opens FansActivity for that group. Leaving by the up
 * button or back key sets result code 11.
 */
package com.solvevex.weixiaobao.func;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.FansActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.FansManageAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.fragment.FansFragment;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MaxLengthWatcher;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item clicks come from custom tag rows in the list, while plain view clicks come from the four
 * fixed group rows; both open FansActivity with a group id and name.
 */
public class FansManageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Holds only custom tags, meaning ids other than 0, 1 and 2. Each map has the keys group_id,
	 * group_name and group_cnt.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	private ListView lv;
	/**
	 * A new adapter is built on every load that finds at least one custom tag; it is never updated
	 * in place.
	 */
	private FansManageAdapter adapter = null;
	private TextView tvAll, tvStar, tvBlack, tvNo, tvAdd;
	private LinearLayout llAll, llStar, llBlack, llNo;
	EditText etAdd;
	ImageView ivClean;

	/**
	 * The layout must be set before initView, because findViewById needs it. setView must run
	 * after initView, because its listeners use the fields initView assigns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}
		// Elevation exists only from API 21, so zeroing it there removes the action bar's shadow.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bar.setElevation(0);
		}
		setContentView(R.layout.activity_fans_manage);
		initView();
		setView();
		lv.setOnItemClickListener(this);
	}

	/**
	 * 设置整个界面效果
	 */
	private void setView() {
		// Clearing the text fires the watcher below, which then hides this clean icon again.
		ivClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etAdd.setText("");
			}
		});
		etAdd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clean icon shows only while the field has text: typing "a" shows it, and
				// deleting back to "" hides it.
				if ("".equals(etAdd.getText().toString())) {
					ivClean.setVisibility(View.GONE);
				} else {
					ivClean.setVisibility(View.VISIBLE);
				}
			}
		});
		tvAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty checks only for length 0, so a name of only spaces is still
				// sent.
				if (!TextUtils.isEmpty(etAdd.getText().toString())) {
					addTag(etAdd.getText().toString());
				}
			}
		});
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		tvAll = (TextView) findViewById(R.id.tv_fans_num_all);
		tvBlack = (TextView) findViewById(R.id.tv_fans_num_black);
		tvStar = (TextView) findViewById(R.id.tv_fans_num_star);
		tvNo = (TextView) findViewById(R.id.tv_fans_num_no);
		llAll = (LinearLayout) findViewById(R.id.ll_fans_all);
		llBlack = (LinearLayout) findViewById(R.id.ll_fans_black);
		llStar = (LinearLayout) findViewById(R.id.ll_fans_startag);
		llNo = (LinearLayout) findViewById(R.id.ll_fans_notag);
		lv = (ListView) findViewById(R.id.lv_manage_fanstag);
		etAdd = (EditText) findViewById(R.id.et_vertify_name);
		ivClean = (ImageView) findViewById(R.id.iv_vertify_name);
		tvAdd = (TextView) findViewById(R.id.tv_add_group);
		// This watcher is registered before the visibility watcher from setView, so both run on
		// every edit, in that order.
		this.etAdd.addTextChangedListener(new MaxLengthWatcher(12, this.etAdd,
				this));
		// All four fixed rows share one handler, which tells them apart by view id.
		llAll.setOnClickListener(this);
		llBlack.setOnClickListener(this);
		llStar.setOnClickListener(this);
		llNo.setOnClickListener(this);
	}

	/**
	 * 加载粉丝数据
	 */
	private void loadFansData() {
		// Exceptions thrown while looking up the account or starting the request are only printed,
		// so the counts and list keep their previous values.
		try {
			Account account = WebchatComponent.getCurrentAccountInfo();
			// Unlike the create, rename and delete requests, this one sets no post data.
			MPWeixinRequestConfig.Config getFans = MPWeixinRequestConfig.getInstance().getAllFansData;
			WechatRequest wechatRequest = new WechatRequest(getFans.url,
					account);
			WechatRequestComponent.call(this, wechatRequest,
					new WechatRequestComponent.Callback() {
						@Override
						public void exec(String reponseStr) throws IOException {
							try {
								// The response is expected to carry group_info and total_user_num.
								// group_info is read as a string and parsed a second time; this
								// also works for a nested object, since getString renders it as
								// JSON text.
								JSONObject bodyJson = new JSONObject(reponseStr);
								String sGroupList = bodyJson
										.getString("group_info");
								final String total = bodyJson
										.getString("total_user_num");
								JSONObject groupList = new JSONObject(
										sGroupList.toString());
								JSONArray groups = groupList
										.getJSONArray("group_info_list");
								// These counts stay "0" when the response has no group with the
								// matching id.
								String blackNum = "0", starNum = "0", noTagNum = "0";
								// groupData is replaced, not cleared, on every load, on the main
								// thread together with the adapter. onItemClick indexes it by list
								// position, so it must stay the same list the adapter was built from.
								final List<Map<String, String>> newGroupData = new ArrayList<Map<String, String>>();
								for (int i = 0; i < groups.length(); i++) {
									JSONObject group = groups.getJSONObject(i);
									Map<String, String> map = new HashMap<>();
									String id = group.getString("group_id");
									String num = group.getString("group_cnt");
									String name = group.getString("group_name");
									// Ids "0", "1" and "2" only fill the fixed counters, and any
									// other id becomes a list row. Example: groups {0,5}, {1,2},
									// {100,3} give untagged=5, blocked=2, starred="0" and one row
									// for id 100.
									if ("0".equals(id)) {
										noTagNum = num;
									} else if ("1".equals(id)) {
										blackNum = num;
									} else if ("2".equals(id)) {
										starNum = num;
									} else {
										map.put("group_id", id);
										map.put("group_name", name);
										map.put("group_cnt", num);
										newGroupData.add(map);
									}
								}
								// These final copies let the Runnable capture the counts, since
								// the originals are reassigned inside the loop.
								final String finalNoTagNum = noTagNum;
								final String finalBlackNum = blackNum;
								final String finalStarNum = starNum;
								// Views may only be touched on the main thread, so all display
								// changes are posted there together.
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												// Each count is wrapped in full-width parentheses,
												// so a total of "42" shows as （42）.
												tvAll.setText("（" + total + "）");
												tvNo.setText("（" + finalNoTagNum
														+ "）");
												tvBlack.setText("（" + finalBlackNum
														+ "）");
												tvStar.setText("（" + finalStarNum
														+ "）");
												// The list is made visible and given a new adapter
												// when at least one custom tag exists, and hidden
												// when the last one was deleted.
												groupData = newGroupData;
												if (groupData.size() > 0) {
													lv.setVisibility(View.VISIBLE);
													adapter = new FansManageAdapter(
															groupData,
															FansManageActivity.this);
													lv.setAdapter(adapter);
												} else {
													lv.setVisibility(View.GONE);
												}
											}
										});
							} catch (JSONException e) {
								// A missing key or malformed body aborts before the post, so
								// nothing on screen changes.
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloading here also refreshes the counts after returning from FansActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadFansData();
		// Analytics page tracking starts here and is ended under the same page name in onPause.
		MobclickAgent.onPageStart("GLFS");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GLFS");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 点击标题栏按钮响应动作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The up button and the back key both finish with result code 11, so the caller sees the
		// same result either way.
		if (id == android.R.id.home) {
			setResult(11);
			finish();
			return true;
		}
		// Any item other than home opens the create-tag dialog.
		showDialog(0, "");
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(11);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 新建、重命名或删除标签的弹出框
	 */
	private void showDialog(final int tag, final String groupid) {
		View view = View.inflate(this, R.layout.dialog_remark_fans, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		LinearLayout llRemark = (LinearLayout) view
				.findViewById(R.id.ll_remark_fans);
		Button btnRemark = (Button) view.findViewById(R.id.btn_remark_fans);
		Button btnCancle = (Button) view
				.findViewById(R.id.btn_remark_fans_cancle);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_fans_dialog);
		final EditText etRemark = (EditText) view
				.findViewById(R.id.et_remark_fans);
		etRemark.setHint("请填入标签名称");
		if (tag == 0) {
			tvTitle.setText("新建标签");
		} else if (tag == 1) {
			tvTitle.setText("重命名标签");
		} else {
			tvTitle.setText("确定要删除该标签吗？");
			llRemark.setVisibility(View.GONE);
		}
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		btnRemark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is read in every mode, but delete ignores it. This path does not check
				// for an empty name the way the inline add button does.
				String name = etRemark.getText().toString();
				if (tag == 0) {
					addTag(name);
				} else if (tag == 1) {
					renameTag(name, groupid);
				} else {
					delTag(groupid);
				}
				// The dialog closes at once, before the request returns; the outcome shows only
				// through the later reload.
				dialog.dismiss();
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 重新命名分组
	 */
	private void renameTag(String name, String groupid) {
		// On a response whose base_resp.ret is 0, it sets the shared state flag and reloads. Any
		// other ret, or a JSON error, leaves the screen unchanged with no message.
		Account account = WebchatComponent.getCurrentAccountInfo();
		MPWeixinRequestConfig.Config putIntoGroup = MPWeixinRequestConfig.getInstance().renameFansGroup;
		WechatRequest wechatRequest = new WechatRequest(putIntoGroup.url,
				account);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", account.getToken());
		map.put("lang", "zh_CN");
		map.put("f", "json");
		map.put("ajax", "1");
		// The same fixed random value is sent by all three mutating requests.
		map.put("random", "0.20991147286258638");
		map.put("groupid", groupid);
		map.put("group_name", name);
		wechatRequest.setPostData(map);

		WechatRequestComponent.call(this, wechatRequest,
				new WechatRequestComponent.Callback() {
					@Override
					public void exec(String reponseStr) throws IOException {
						try {
							final JSONObject bodyJson = new JSONObject(
									reponseStr);
							JSONObject object = bodyJson
									.getJSONObject("base_resp");
							int ret = object.getInt("ret");
							if (ret == 0) {
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												// Set on the main thread just before the reload;
												// create, rename and delete all set it to the same
												// value on success.
												FansFragment.FANS_STATE = 1;
												loadFansData();
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 添加标签
	 */
	private void addTag(String name) {
		// Called both from the inline add button and from the create dialog. On success it also
		// empties the name field, which hides the clean icon through the watcher, and closes the
		// keyboard.
		Account account = WebchatComponent.getCurrentAccountInfo();
		MPWeixinRequestConfig.Config putIntoGroup = MPWeixinRequestConfig.getInstance().createFansGroup;

		WechatRequest wechatRequest = new WechatRequest(putIntoGroup.url,
				account);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", account.getToken());
		map.put("lang", "zh_CN");
		map.put("f", "json");
		map.put("ajax", "1");
		map.put("random", "0.20991147286258638");
		map.put("group_name", name);
		wechatRequest.setPostData(map);
		WechatRequestComponent.call(this, wechatRequest,
				new WechatRequestComponent.Callback() {
					@Override
					public void exec(String reponseStr) throws IOException {
						try {
							final JSONObject bodyJson = new JSONObject(
									reponseStr);
							JSONObject object = bodyJson
									.getJSONObject("base_resp");
							int ret = object.getInt("ret");
							if (ret == 0) {
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												FansFragment.FANS_STATE = 1;
												loadFansData();
												etAdd.setText("");
												hideKeyboard();
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The name field supplies the window token, so it works while no view has focus.
		imm.hideSoftInputFromWindow(etAdd.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 删除标签
	 */
	private void delTag(String groupId) {
		// Follows the same request-and-reload pattern as renameTag, sending only the group id with
		// the common fields.
		Account account = WebchatComponent.getCurrentAccountInfo();
		MPWeixinRequestConfig.Config putIntoGroup = MPWeixinRequestConfig.getInstance().delFansGroup;

		WechatRequest wechatRequest = new WechatRequest(putIntoGroup.url,
				account);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", account.getToken());
		map.put("lang", "zh_CN");
		map.put("f", "json");
		map.put("ajax", "1");
		map.put("random", "0.20991147286258638");
		map.put("groupid", groupId);
		wechatRequest.setPostData(map);

		WechatRequestComponent.call(this, wechatRequest,
				new WechatRequestComponent.Callback() {
					@Override
					public void exec(String reponseStr) throws IOException {
						try {
							final JSONObject bodyJson = new JSONObject(
									reponseStr);
							JSONObject object = bodyJson
									.getJSONObject("base_resp");
							int ret = object.getInt("ret");
							if (ret == 0) {
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												FansFragment.FANS_STATE = 1;
												loadFansData();
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 点击上面组的时候
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only custom tag rows reach here, since the fixed groups are separate layouts handled in
		// onClick.
		Map<String, String> map = groupData.get(position);
		final String groupId = map.get("group_id");
		final String groupName = map.get("group_name");
		View view1 = View.inflate(this, R.layout.dialog_fans_manage, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view1);
		TextView tvEnter = (TextView) view1.findViewById(R.id.tv_fans_dialog_1);
		TextView tvRename = (TextView) view1
				.findViewById(R.id.tv_fans_dialog_rename);
		TextView tvDel = (TextView) view1.findViewById(R.id.tv_fans_dialog_del);
		TextView tvCancle = (TextView) view1
				.findViewById(R.id.tv_fans_dialog_cancle);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		tvEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(FansManageActivity.this,
						FansActivity.class);
				intent.putExtra("group_id", groupId);
				intent.putExtra("group_name", groupName);
				// The list is refreshed on return through onResume, not through a result handler
				// here.
				startActivityForResult(intent, 1);
			}
		});
		tvRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The follow-up dialog is shown before this menu is dismissed, so the two briefly
				// overlap.
				showDialog(1, groupId);
				dialog.dismiss();
			}
		});
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(2, groupId);
				dialog.dismiss();
			}
		});
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 点击第一组上面的布局
	 */
	@Override
	public void onClick(View v) {
		// A view id outside the four cases still starts FansActivity, but with no group extras.
		Intent intent = new Intent(this, FansActivity.class);
		switch (v.getId()) {
		case R.id.ll_fans_all:
			// Group id "-2" is passed for the all-users row.
			intent.putExtra("group_id", "-2");
			intent.putExtra("group_name", "全部用户");
			break;
		case R.id.ll_fans_black:
			intent.putExtra("group_id", "1");
			intent.putExtra("group_name", "屏蔽组");
			break;
		case R.id.ll_fans_startag:
			intent.putExtra("group_id", "2");
			intent.putExtra("group_name", "星标组");
			break;
		case R.id.ll_fans_notag:
			intent.putExtra("group_id", "0");
			intent.putExtra("group_name", "默认组");
			break;
		}
		startActivityForResult(intent, 1);
	}

}
