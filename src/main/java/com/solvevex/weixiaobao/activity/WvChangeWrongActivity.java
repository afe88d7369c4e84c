/*
 * Loads the HTML content of a sent message into a RichEditor and lets the user correct a few
 * characters of it through a text-selection action. onCreate reads msgid, idx and appmsgid from the intent and requests the
 * message with the current account's cookie and token. It then sets up the editor's selection
 * action without waiting for the response. The response callback puts the first item's content
 * into the editor on the UI thread. The menu's 预览 opens the published article, 提交 posts the
 * corrected content to the same edit page.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.ActionSelectListener;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.CustomEditTextDialog;
import com.solvevex.weixiaobao.view.CustomWebView;
import com.solvevex.weixiaobao.view.RichEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WvChangeWrongActivity extends BaseActivity {
	private String appmsgid="";
	private int msgid,idx;
	private boolean mContentLoaded = false;
	@Bind(R.id.wv)
	RichEditor mCustomActionWebView;
	@Bind(R.id.loadingView)
	ProgressBar mLadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wv_change_wrong);
		ButterKnife.bind(this);
		Intent intent = getIntent();
		// Missing int extras default to 0. A missing appmsgid yields null, which replaces the
		// empty-string default.
		msgid =intent.getIntExtra("msgid",0);
		idx=intent.getIntExtra("idx",0);
		appmsgid=intent.getStringExtra("appmsgid");
		Account accountInfo = WebchatComponent.getCurrentAccountInfo();
		MPWeixinUtil.masssendmodify(accountInfo.getCookie(), accountInfo.getToken(), appmsgid,idx,msgid,new MPWeixinUtil.MPWeixinCallback() {
			@Override
			public void exec(Response response) throws IOException {
				String string = response.body().string();
				try {
					JSONObject jsonObject = new JSONObject(string);
					if(jsonObject.has("app_msg_info")){
						// app_msg_info is read with getString and then parsed again as its own
						// JSONObject.
						String app_msg_info = jsonObject.getString("app_msg_info");
						JSONObject object = new JSONObject(app_msg_info);
						JSONArray jsonArray;
						if(object.has("item")){
							jsonArray = object.getJSONArray("item");
						}else{
							// With no item array, the empty array skips the update and leaves the
							// editor as it was.
							jsonArray =new JSONArray();
						}
						if(jsonArray.length()>0){
							JSONObject jsonObject1 = jsonArray.getJSONObject(0);
							final String content= jsonObject1.getString("content");
							// setHtml goes through runOnUiThread, so the view is changed on the
							// main thread whatever thread exec runs on.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mCustomActionWebView.setHtml(content);
									mContentLoaded = true;
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(WvChangeWrongActivity.this, "加载失败");
						}
					});
				}
			}
		});
		initWebView();
		setWebviewAction();
	}

	/**
	 * When the user picks the action on selected text, the first five characters of the selection
	 * seed a dialog. A non-empty result from the dialog replaces those characters (their first
	 * occurrence in the editor's HTML); an empty one changes nothing.
	 */
	private void setWebviewAction() {
		mCustomActionWebView.setActionSelectListener(new ActionSelectListener() {
			@Override
			public void onClick(String title, String selectText) {
				String  s = selectText;
				// Example: a selection of 8 characters is cut to its characters 0 to 4.
				if(selectText.length()>5){
					s = selectText.substring(0,5);
				}
				final String old = s;
				CustomEditTextDialog.showDialog(WvChangeWrongActivity.this,"修改",
						"",s,20,"全文最多只能修改5个字，一篇文章只能修改一次", new CustomEditTextDialog.Callback() {
							@Override
							public void exec(String cont) throws IOException {
								if(!"".equals(cont)){
								mCustomActionWebView.setHtml(mCustomActionWebView.getHtml().replaceFirst(Pattern.quote(old), Matcher.quoteReplacement(cont)));
								}
							}
						});
			}

		});

		String url = getIntent().getStringExtra("url");
		mCustomActionWebView.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		},1000);
	}

	/**
	 * Registers the single action the editor offers on selected text, sets the page client that
	 * hides the loading view, then links the editor's JavaScript interface.
	 */
	private void initWebView() {
		List<String> list = new ArrayList<>();
		list.add("修改");
		mCustomActionWebView.setActionList(list);
		mCustomActionWebView.setWebViewClient(new CustomWebViewClient());
		mCustomActionWebView.linkJSInterface();
	}

	private class CustomWebViewClient extends WebViewClient {
		/**
		 * Nothing ever clears this flag once it is set. After one error, later page finishes
		 * neither hide the loading view nor link the JavaScript interface.
		 */
		private boolean mLastLoadFailed = false;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!mLastLoadFailed) {
				CustomWebView webView = (CustomWebView) view;
				webView.linkJSInterface();
				mLadingView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			mLastLoadFailed = true;
			mLadingView.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Calls dismissAction on the editor while pausing; the null check covers the case where
		// the field is not bound.
		if (mCustomActionWebView != null) {
			mCustomActionWebView.dismissAction();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 10, 0, "预览").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 20, 0, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 10:
				// the article as readers see it
				startActivity(new Intent(this, WebActivity.class).putExtra("url", getIntent().getStringExtra("url")).putExtra("title", "预览"));
				break;
			case 20:
				// the corrected content goes back to the edit page of the sent article
				if (!mContentLoaded) {
					ToastUtils.showToast(WvChangeWrongActivity.this, "内容未加载");
					break;
				}
				Account account = WebchatComponent.getCurrentAccountInfo();
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("token", account.getToken());
				data.put("lang", "zh_CN");
				data.put("f", "json");
				data.put("ajax", "1");
				data.put("appmsgid", appmsgid);
				data.put("idx", idx + "");
				data.put("msgid", msgid + "");
				data.put("content", mCustomActionWebView.getHtml());
				MPWeixinUtil.request(MPWeixinUtil.baseUrl + MPWeixinUtil.masssendmodifyUri + "&token=" + account.getToken(), account.getCookie(), data, new HashMap<String, String>(), new MPWeixinUtil.MPWeixinCallback() {
					@Override
					public void exec(Response response) throws IOException {
						try {
							final int ret = new JSONObject(response.body().string()).getJSONObject("base_resp").getInt("ret");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast(WvChangeWrongActivity.this, ret == 0 ? "修改成功" : "修改失败 " + ret);
									if (ret == 0) finish();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast(WvChangeWrongActivity.this, "修改失败");
								}
							});
						}
					}
				});
				break;
		}

		return true;
	}
}
