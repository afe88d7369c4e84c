/*
 * Shows the articles of one multi-article WeChat material as a list and lets the user open an
 * article in an editor, add one of several types from a bottom popup, or toggle an edit mode and
 * save the whole list. loadData fetches the material by appId through WechatRequestComponent,
 * normalizes each article, and hands the shared articles array to the adapter on the main thread.
 * Before any child screen starts, the current articles are stored with SPUtils under SAVE_CONTENT
 * and/or SAVE_REPRINT_CONTENT. The static saveWechatMaterial posts the list as an indexed form
 * and, on success, posts an EBSaveWechatArticle that onEventMainThread turns into another loadData
 * call, so EventBus registration spans onCreate to onDestroy.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.MaterialListActivity;
import com.solvevex.weixiaobao.activity.OtherAppmsgActivity;
import com.solvevex.weixiaobao.activity.ReprintAppmsgActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.EBSaveWechatArticle;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatMaterialEditActivity extends BaseActivity{

	private ListView materialListView;
	private LinearLayout btnAddArticle;
	/**
	 * SPUtils key under which the articles array is stored before the editor opens; the reprint
	 * and other screens use the literal key SAVE_REPRINT_CONTENT instead.
	 */
	public String SAVE_CONTENT = "SAVE_CONTENT";
	private WechatMaterialEditAdapter wechatMaterialEditAdapter;
	/**
	 * While true, the add button and row clicks do nothing; only menu item 10 toggles it.
	 */
	private boolean isEditing = false;
	/**
	 * Null when the intent has no app_id: loadData then shows an empty list without a request, and
	 * child screens receive "0".
	 */
	private  String appId;
	private TextView  tvTuwen, tvSelcTuwen, tvVideo, tvVoice, tvPicture,tvReprint, tvShareCancle;
	/**
	 * Replaced on every shareView call; each popup listener dismisses the current instance.
	 */
	private PopupWindow window = null; // 声明一个弹出框
	private Menu _menu;

	/**
	 * Null until loadData assigns it; the same instance is given to the adapter and stored in
	 * SPUtils, and its length is the position for a new article.
	 */
	private JSONArray articles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_edit);
		Intent it = getIntent();
		if(it.hasExtra("app_id")){
			appId = it.getStringExtra("app_id");
		}

		// Defaults to 0 and is forwarded unchanged to the article editor, while the new-article
		// path always sends 1.
		final int message_tag = it.getIntExtra("message_tag", 0);
		materialListView = (ListView) findViewById(R.id.lv_news_article); 
		btnAddArticle = (LinearLayout) findViewById(R.id.btn_add_article);
		btnAddArticle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(! isEditing){
					// 最多 8 篇，否则弹出选择类型的分享框
					if(articles != null && articles.length() >= 8){
						Toast.makeText(WechatMaterialEditActivity.this, "已满8篇", Toast.LENGTH_SHORT).show();
					}else if(articles != null){
						shareView(initShareView());
					}
				}
			}
		});
		materialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if(! isEditing){
						// The row tag must be the adapter's ViewHolder; a missing tag throws and
						// is only logged by the catch below.
						WechatMaterialEditAdapter.ViewHolder viewHolder = (WechatMaterialEditAdapter.ViewHolder) view.getTag();
						Intent it;
						int share_page_type = viewHolder.share_page_type;
						// Routing: type 0 with is_share_copyright 1 goes to the reprint screen,
						// type 0 otherwise to the article editor, type 11 to the reprint screen,
						// and any other type to OtherAppmsgActivity.
						if(viewHolder.share_page_type == 0){
							if(viewHolder.is_share_copyright == 1){

								it = new Intent(WechatMaterialEditActivity.this, ReprintAppmsgActivity.class);
							}else{
								it = new Intent(WechatMaterialEditActivity.this, WechatMaterialAddActivity.class);
							}
						}else{
							if(viewHolder.share_page_type == 11){
								it = new Intent(WechatMaterialEditActivity.this, ReprintAppmsgActivity.class);
							}else{
								it = new Intent(WechatMaterialEditActivity.this, OtherAppmsgActivity.class);
							}
						}
						Bundle bundle = new Bundle();
						bundle.putInt("share_page_type", share_page_type);
						bundle.putString("fileId", viewHolder.id);
						bundle.putString("appId", appId== null?"0":appId);
						bundle.putInt("message_tag", message_tag);
						bundle.putInt("position", position);
						// Both keys receive the same array, and the position extra tells the child
						// which entry was tapped.
						SPUtils.put(WechatMaterialEditActivity.this,SAVE_CONTENT, articles);
						SPUtils.put(WechatMaterialEditActivity.this,"SAVE_REPRINT_CONTENT", articles);
						it.putExtras(bundle);
						// onActivityResult is empty, so the list changes only when loadData runs
						// again after an EBSaveWechatArticle event.
						WechatMaterialEditActivity.this.startActivityForResult(it, 100);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		// Registration is undone in onDestroy; the handler below reloads on every save event.
		EventBus.getDefault().register(this);
		loadData(true);
	}


	private void shareView(View view) {
		// Full-width popup anchored at the bottom of sv_me; focusable with a background drawable
		// so touches outside or back dismiss it.
		window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable());
		window.setAnimationStyle(R.style.popwindow_anim_style);
		window.showAtLocation((View) findViewById(R.id.sv_me), Gravity.BOTTOM, 0, 0);

		// The same params object is used for dimming and for restoring: alpha 0.8 is applied 500
		// ms after showing, and alpha 1 200 ms after dismissal.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.8f;
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				getWindow().setAttributes(params);
			}
		}, 500);

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				params.alpha = 1f;
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						getWindow().setAttributes(params);
					}
				}, 200);
			}
		});
	}

	/**
	 * A new popup view is inflated each time, so the TextView fields always point at the latest
	 * popup's views.
	 */
	private View initShareView() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewPop = layoutInflater.inflate(R.layout.pop_choose_type, null);
		initPopView(viewPop);
		// Must run after initPopView, because it attaches listeners to the fields that call fills.
		setPopView();
		return viewPop;
	}

	private void setPopView() {
		tvTuwen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// fileId "-1" with position equal to the current count appends a new article; with
				// 3 articles the new one gets position 3.
				bundle.putString("fileId", "-1");
				bundle.putString("appId", appId== null?"0":appId);
				bundle.putInt("message_tag", 1);
				bundle.putInt("position", articles.length());

				SPUtils.put(WechatMaterialEditActivity.this,SAVE_CONTENT, articles);
				Intent it = new Intent(WechatMaterialEditActivity.this, WechatMaterialAddActivity.class);
				it.putExtras(bundle);
				//==================友盟统计微信素材-新增一篇统计
				MobclickAgent.onEvent(MyApplication.getMyContext(), "WXTWSC_xinzengyipian");
				WechatMaterialEditActivity.this.startActivityForResult(it, 100);

				window.dismiss();
			}
		});
		// Started without a request code, unlike the article editor, so this path returns no
		// result.
		tvReprint.setOnClickListener(new View.OnClickListener() { //转载
			@Override
			public void onClick(View v) {
				SPUtils.put(WechatMaterialEditActivity.this,"SAVE_REPRINT_CONTENT", articles);
				Intent intent = new Intent(WechatMaterialEditActivity.this, ReprintAppmsgActivity.class);
				intent.putExtra("position",articles.length());
				intent.putExtra("appId", appId== null?"0":appId);

				startActivity(intent);


				window.dismiss();


			}
		});
		tvSelcTuwen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPUtils.put(WechatMaterialEditActivity.this,"SAVE_REPRINT_CONTENT", articles);
				Intent intent = new Intent(WechatMaterialEditActivity.this, MaterialListActivity.class);
				intent.putExtra("position",articles.length());
				intent.putExtra("appId", appId== null?"0":appId);
				startActivity(intent);
				window.dismiss();
			}
		});
		tvVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOtherActivity(5);
			}
		});
		tvVoice.setOnClickListener(new View.OnClickListener() {  //分享语音
			@Override
			public void onClick(View v) {
				startOtherActivity(7);
			}
		});
		tvPicture.setOnClickListener(new View.OnClickListener() {//分享图片消息
			@Override
			public void onClick(View v) {
				startOtherActivity(8);
			}
		});
		tvShareCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}

	/**
	 * Shared by the video, voice and picture entries, which pass page types 5, 7 and 8; it stores
	 * the list, sends new=true and the append position, then dismisses the popup.
	 */
	private void startOtherActivity(int type) {
	    SPUtils.put(this,"SAVE_REPRINT_CONTENT", articles);
		Intent intent = new Intent(this, OtherAppmsgActivity.class);
		intent.putExtra("share_page_type", type);
        intent.putExtra("position",articles.length());
        intent.putExtra("new",true);
		intent.putExtra("appId", appId== null?"0":appId);
		startActivity(intent);
		window.dismiss();
	}


	@Subscribe
    public void onEventMainThread(EBSaveWechatArticle event) { //接收到传回数据后触发UI界面更新
        // A success value of 2 reloads with the loading indicator; any other value reloads without
        // it.
        if(event.getSuccess() == 2){
        	loadData(true);
		}else{
			loadData(false);
		}
    }
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	/**
	 * isFrist only decides whether the loading indicator is shown; the request and adapter update
	 * are the same either way.
	 */
	private void loadData(final boolean isFrist){
		try {
			if(appId != null){
				Account account = WebchatComponent.getCurrentAccountInfo();
				// With no current account nothing is requested, and articles and the list keep
				// their previous contents.
				if (account != null) {
					final LoadingDialog dialog = new LoadingDialog(this);
					if(isFrist){
						dialog.showIndicator("正在加载...");
					}
					WechatRequest editRequest = new WechatRequest( "https://mp.weixin.qq.com/cgi-bin/appmsg?t=media/appmsg_edit&action=edit&lang=zh_CN&type=10&isMul=1&f=json",account);
					editRequest.setQuery("appmsgid", appId);
					WechatRequestComponent.call(this, editRequest, new WechatRequestComponent.Callback() {
						@Override
						public void exec(String reponseStr) throws IOException {
							try {
								JSONObject resp = new JSONObject(reponseStr);
								JSONObject base_resp = resp.getJSONObject("base_resp");
								int ret = base_resp.getInt("ret");
								// A ret of 0 takes the multi_item array of the first item; any
								// other ret throws into the catch below, which hides the indicator
								// and leaves an empty list.
								if(ret == 0){
									String appMsgInfo = resp.getString("app_msg_info");
									JSONObject appMsgInfoJson = new JSONObject(appMsgInfo);
									JSONArray item = appMsgInfoJson.getJSONArray("item");
									JSONObject jsonObjcet = item.getJSONObject(0);
									articles = jsonObjcet.getJSONArray("multi_item");
								}else{
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											if(dialog != null) dialog.hideIndicator();
                           			 }
                           		 });
									throw new Exception("返回结果错误");
								}
								
							} catch (Exception e1) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
                        			 @Override
									public void run() {
		                               	 if(dialog != null) dialog.hideIndicator();
		                            }
                        		 });
								// Any parse failure falls back to an empty array, so the loop and
								// adapter update below still run.
								articles = new JSONArray();
								e1.printStackTrace();
							}
							
							try {
								// Each article gets local_status 0, two proxy image hosts in its
								// content changed back to their original hosts, and HTML special
								// characters decoded; a JSONException stops the remaining
								// articles.
								for(int i = 0; i < articles.length(); i++){
									articles.getJSONObject(i).put("local_status",0);
									String content =articles.getJSONObject(i).getString("content");
									content = content.replace("mmbiz-qpic-cn.weituibao.com", "mmbiz.qpic.cn");
									content = content.replace("mmsns-qpic-cn.weituibao.com", "mmsns.qpic.cn");
									articles.getJSONObject(i).put("content",ToolUtil.changeHtmlSpecialcharsDecode(content));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Posted to the main looper so the dialog and adapter are touched on
							// the UI thread, whichever thread exec runs on.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(dialog != null){
										dialog.hideIndicator();
									}
								//实例化适配器
									if(materialListView.getAdapter() == null){
										wechatMaterialEditAdapter = new WechatMaterialEditAdapter(WechatMaterialEditActivity.this, articles);
										materialListView.setAdapter(wechatMaterialEditAdapter);
									}else{
										wechatMaterialEditAdapter.reset(articles);
									}
								}
							});
						}
					});
				}
			}else{
				articles = new JSONArray();
				//实例化适配器
				if(materialListView.getAdapter() == null){
					wechatMaterialEditAdapter = new WechatMaterialEditAdapter(WechatMaterialEditActivity.this, articles);
					materialListView.setAdapter(wechatMaterialEditAdapter);
				}else{
					wechatMaterialEditAdapter.reset(articles);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/////======================友盟集成统计
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause with the same page name.
		MobclickAgent.onPageStart( "BDSCTWBJY");
		MobclickAgent.onResume( this );
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( "BDSCTWBJY");
		MobclickAgent.onPause( this );

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    this._menu = menu;
	    super.onCreateOptionsMenu(menu);
	    // Item id 10 is the edit/save toggle handled in onOptionsItemSelected.
	    menu.add(0, 10,0,"编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	   
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	
			case 10:
				try {
					// Relies on loadData having created the adapter; any exception is caught and
					// logged.
					JSONArray adapterData = wechatMaterialEditAdapter.getData();
					if(!isEditing){
						for(int i=0;i<adapterData.length();i++){
							JSONObject obj = adapterData.getJSONObject(i);
							// Entering edit mode marks every article with local_status "1", a
							// string, while loadData stores the integer 0.
							obj.put("local_status", "1");
						}
						isEditing = true;
						item.setTitle("保存");

						btnAddArticle.setVisibility(View.GONE);
					}else{
						isEditing = false;
						item.setTitle("编辑");
						btnAddArticle.setVisibility(View.VISIBLE);
						// On leaving edit mode an empty list only shows a toast; otherwise the
						// list is saved through WebchatComponent with isEdit 1 and a callback that
						// does nothing.
						if(adapterData.length() == 0){
							Toast.makeText(WechatMaterialEditActivity.this, "未添加任何素材", Toast.LENGTH_SHORT).show();
						}else{
							WebchatComponent.saveWechatMaterial(this, appId, adapterData,1, new WebchatComponent.SuccessCallback() {
								@Override
								public void exec(int ret) {
								}
							});
						}
					}
					// Runs in both branches so rows redraw with the updated local_status.
					wechatMaterialEditAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case android.R.id.home:
				finish();
				break;
		}
		
		return true;
	}
	
	/**
	 * Called by saveWechatMaterial only after the server reports success.
	 */
	public static interface SuccessCallback{
		public void exec();
	}

	/**
	 * Posts all articles as one material: a null or "0" appId becomes empty and selects
	 * sub=create, otherwise sub=update; errors before the request hide the dialog and show a
	 * toast.
	 */
	public static void saveWechatMaterial(final Context context, final LoadingDialog dialog, String appId, final JSONArray adapterData,final int isEdit, final SuccessCallback callback) throws JSONException{

			if(appId == null || "0".equals(appId))appId = "";

			final Account curAccount = WebchatComponent.getCurrentAccountInfo();
			try {
				WechatRequest wr = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_appmsg?t=ajax-response&lang=zh_CN",curAccount);
				HashMap<String, String> postData = new HashMap<String, String>();
				// A null current account throws here and ends in the catch at the bottom, so no
				// request is sent.
				postData.put("token", curAccount.getToken());
				postData.put("lang", "zh_CN");
				postData.put("f", "json");
				// Per-article fields are suffixed with the index, so two articles produce title0
				// and title1 with count 2.
				postData.put("count", adapterData.length()+"");
				postData.put("AppMsgId", appId== null?"":appId);
				postData.put("ajax", "1");
				postData.put("vid", "");
				postData.put("operate_from", "Chrome");
				postData.put("random", Math.random()+"");
				postData.put("confirm", "1");
				postData.put("confirm_treatment", "40");
				for(int i = 0; i < adapterData.length(); i++){
					if(adapterData.get(0) != null){
						JSONObject article = adapterData.getJSONObject(i);
						article.put("local_status", "0");
						postData.put("title"+i, article.has("title")?article.getString("title"):"");
						String cont = article.has("content") ?  article.getString("content"):"";
						// Video preview iframes have src rewritten to data-src before posting.
						cont = cont.replace(" src=\"https://v.qq.com/iframe/preview.html?", " data-src=\"https://v.qq.com/iframe/preview.html?");
						postData.put("content"+i,cont);

						postData.put("digest"+i, article.has("digest") ?  article.getString("digest"):"");
						postData.put("author"+i, article.has("author") ?  article.getString("author"):"");
						String file_id = article.has("file_id") ?  article.getString("file_id"):"";
						// A file_id of "0" sends an empty fileid and the cover as cdn_url; a
						// file_id of "123" sends fileid 123 and no cdn_url.
						if("0".equals(file_id)){
							postData.put("fileid"+i, "");
							postData.put("cdn_url"+i, article.has("cover") ?  article.getString("cover"):"");
						}else{
							postData.put("fileid"+i, file_id);
						}
						postData.put("music_id"+i,"");
						postData.put("video_id"+i, "");
						postData.put("show_cover_pic"+i, article.has("show_cover_pic")?article.getString("show_cover_pic"):"0");
						postData.put("shortvideofileid"+i,"");
						postData.put("reward_wording"+i, article.has("reward_wording")?article.getString("reward_wording"):"");
						postData.put("need_open_comment"+i, article.has("need_open_comment")?article.getString("need_open_comment"):"");
						if(article.has("original_article_type")){
							postData.put("reprint_permit_type"+i,article.has("reprint_permit_type")?article.getInt("reprint_permit_type")+"":"");
							postData.put("original_article_type"+i,article.has("original_article_type")?article.getString("original_article_type"):"");
							postData.put("copyright_type"+i,"1");
							int reward = article.has("can_reward")?article.getInt("can_reward"):0;
							if(reward == 1){
								postData.put("can_reward"+i, reward+"");
								postData.put("writerid"+i,article.has("writerid")?article.getString("writerid"):"");
								postData.put("allow_reprint"+i, article.has("allow_reprint")?article.getString("allow_reprint"):"");
								postData.put("ori_white_list"+i,article.has("ori_white_list")?article.getString("ori_white_list"):"");
							}
						}else{
							postData.put("copyright_type"+i,"0");
						}
						if(article.has("only_fans_can_comment")){
							String str = article.getString("only_fans_can_comment");
							// "true" or "1" becomes 1 and any other value becomes 0; an absent key
							// sends nothing.
							if("true".equals(str) || "1".equals(str)){
								postData.put("only_fans_can_comment"+i,"1");
							}else{
								postData.put("only_fans_can_comment"+i,"0");
							}
						}
						// Paid reading fields are always sent as disabled with fee 0.
						postData.put("payforread_enabled"+i,"0");
						postData.put("free_content"+i,"");
						postData.put("fee"+i,"0");
						String sourceurl = article.has("source_url")?  article.getString("source_url"):"";
						if(! "".equals(sourceurl)){
							if(!sourceurl.startsWith("http")){
								sourceurl = "http://"+sourceurl;
							}
						}
						postData.put("sourceurl"+i, sourceurl);

					}
				}



				wr.setPostData(postData);
				wr.setQuery("sub","".equals(appId)?"create":"update");

				WechatRequestComponent.call(context, wr, new WechatRequestComponent.Callback() {
					@Override
					public void exec(final String reponseStr) throws IOException {
						try {
							JSONObject resp = new JSONObject(reponseStr);
							// A response without ret is treated as success.
							final int ret = resp.has("ret")?resp.getInt("ret"):0;

							new Handler(Looper.getMainLooper()).post( new Runnable() {
								@Override
								public void run() {
									if(dialog != null){
										dialog.hideIndicator();
									}
									// On success the toast, then the callback, then the save event
									// with isEdit are issued; otherwise the error code goes to
									// DealNetResponse.
									if (ret == 0) {
										Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
										callback.exec();
										EventBus.getDefault().post(new EBSaveWechatArticle(isEdit));
									}else{
										DealNetResponse.showWeixinErrorMsg(context,ret);
									}
								}
							});


						} catch (Exception e) {
							e.printStackTrace();
							final String msg = e.getMessage();
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(dialog != null) dialog.hideIndicator();
									ToastUtils.showToast(context, "保存失败 " + msg);
								}
							});
						}
					}
				});
		} catch (Exception e1) {
			if(dialog != null) dialog.hideIndicator();
			ToastUtils.showToast(context, "保存失败 " + e1.getMessage());
			e1.printStackTrace();
		}

	}


	/**
	 * Must run before setPopView, which dereferences these fields.
	 */
	private void initPopView(View viewPop) {
		tvTuwen = (TextView) viewPop.findViewById(R.id.tv_tuwen);
		tvSelcTuwen = (TextView) viewPop.findViewById(R.id.tv_choose_material);
		tvVideo = (TextView) viewPop.findViewById(R.id.tv_video);
		tvVoice = (TextView) viewPop.findViewById(R.id.tv_voice);
		tvPicture = (TextView) viewPop.findViewById(R.id.tv_picture);
		tvReprint = (TextView) viewPop.findViewById(R.id.tv_reprint);
		tvShareCancle = (TextView) viewPop.findViewById(R.id.tv_share_cancle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the destroyed activity stops receiving save
		// events.
		EventBus.getDefault().unregister(this);
	}
}
