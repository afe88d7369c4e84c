/*
 * Turns a list of account rows, each a string-keyed map, into ListView items and connects each
 * row's buttons to review, order and read-count actions. getView reuses row views through a
 * ViewHolder and loads the head image asynchronously. Unless is_mine is "0", it then runs
 * setCheckStatus and setAdapterView, which choose labels and click behavior from check_status,
 * media_status_type and related keys. Clicks lead to a review request, the order list, the
 * ad-matching screen, or a read-count update that may first switch the logged-in account through
 * loginRightAccount and swapAccount. The data list is shared by rendering and by clear, addAllData
 * and addAdsnumData, which each call notifyDataSetChanged.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.ActivityAdsmediaMatchActivity;
import com.solvevex.weixiaobao.activity.MeActivity;
import com.solvevex.weixiaobao.advert.OrderListActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.RoundImageView;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaAccountAdapter extends BaseAdapter {
	/**
	 * Backing rows read by getView through keys such as wx_name, fans_num, check_status and
	 * raw_id; clear swaps in a new list and addAllData appends, so the constructor's list only
	 * seeds this field.
	 */
	private List<HashMap<String, String>> data;
	private Context mContext;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Values compared with each row's media_status_type; setPassedStatus and the take-order
	 * listener branch on them.
	 */
	String Status_noOrder = "none";      		//0单都没接
	String Status_oneUnfinish = "one-unfinish";	//1单未全推送
	String Status_oneFinish = "one-finish";		//1单已全推送
	String Status_two = "two";					//2单
	
	/**
	 * Each new adapter re-initializes the shared ImageLoader singleton on the application context
	 * with a 2 MB LRU memory cache; rows are decoded as RGB_565 (2 bytes per pixel), cached in
	 * memory and on disk, and faded in over 500 ms.
	 */
	public MediaAccountAdapter(Context context,ArrayList<HashMap<String, String>> data, int totalType) {
		this.data = data;
		this.mContext = context;
		
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(MyApplication.getMyContext())
				.memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024)) // 2M缓存
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		imageLoader.init(imageLoaderConfig);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(500))
				.build();
		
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
		// The id is just the position, so a row's id shifts when rows are inserted before it.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and findViewById run only for a new view; recycled views bring their holder
		// back through the tag.
		if (convertView == null) {
			holder = new ViewHolder(); // 只在初始化的时候调用,提高效率
			convertView = View.inflate(mContext, R.layout.item_media_account, null);
			holder.account = (TextView) convertView.findViewById(R.id.tv_expand_account);
			holder.state = (TextView) convertView.findViewById(R.id.tv_expand_state);
			holder.tip = (TextView) convertView.findViewById(R.id.tv_tip);
			holder.tvAdsNum = (TextView) convertView.findViewById(R.id.tv_ads_num);
			holder.all_pay = (TextView) convertView.findViewById(R.id.tv_all_pay);
			holder.two_pay = (TextView) convertView.findViewById(R.id.tv_two_pay);
			holder.real_pay = (TextView) convertView.findViewById(R.id.tv_real_pay);
			holder.btnLook = (TextView) convertView.findViewById(R.id.tv_look_order);
			holder.btnAdd = (TextView) convertView.findViewById(R.id.tv_add_preview);
			holder.fans = (TextView) convertView.findViewById(R.id.tv_expand_fans);
			holder.tvUpdateRead = (TextView) convertView.findViewById(R.id.tv_update_read);
			holder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_expand_head);
			holder.llSet = (LinearLayout) convertView.findViewById(R.id.ll_order);
			holder.divide = convertView.findViewById(R.id.view_divide);
			convertView.setTag(holder); // 将Holder存储到convertView中
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, String> expandFans = data.get(position);
		// Example of the tag check in the callback: if this view is recycled from row 3 to row 12
		// before row 3's image arrives, the tag now holds row 12's URL, so row 3's bitmap is
		// discarded.
		holder.ivHead.setTag(expandFans.get("qrcode_url"));
		final ViewHolder holderForImage = holder;
		// loadImage does not bind to the view; the callback writes into the holder captured here,
		// and only while the holder's tag still holds the URL that was requested.
		imageLoader.loadImage((String)holder.ivHead.getTag(), options, new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (loadedImage != null && imageUri != null && imageUri.equals(holderForImage.ivHead.getTag())) {
					// The loaded bitmap is scaled to 430 by 430 and then made round before it is
					// shown.
					Bitmap bt = ToolUtil.zoomImage(loadedImage, 430, 430);
					Bitmap bitmap = ToolUtil.toRoundBitmap(bt);
					holderForImage.ivHead.setImageBitmap(bitmap);
				}
			}
		});
		
		holder.account.setText(expandFans.get("wx_name"));
		holder.fans.setText("粉丝数："+expandFans.get("fans_num"));
		//用户收录
		String is_mine = expandFans.containsKey("is_mine") ? expandFans.get("is_mine") : "1";
		if ("0".equals(is_mine)) {
			String own_user_id = expandFans.containsKey("own_user_id") ? expandFans.get("own_user_id") : "--";
			// The HTML is kept in the tag and rendered through Html.fromHtml so the owner id
			// appears in red inside the sentence.
			holder.state.setTag("该账户已在用户ID："+"<font color=\"#f73d3d\">"+own_user_id+"</font>"+"名下");
			holder.state.setTextColor(mContext.getResources().getColor(R.color.history_voice_length));
			holder.state.setText(Html.fromHtml((String)holder.state.getTag()));
			holder.tvAdsNum.setText("--");
			holder.all_pay.setText("--");
			holder.real_pay.setText("--");
			holder.two_pay.setText("--");
			// Because views are recycled, the other branch must make the order bar and divider
			// visible again.
			holder.llSet.setVisibility(View.GONE);
			holder.divide.setVisibility(View.GONE);
		} else {	
			holder.state.setTextColor(mContext.getResources().getColor(R.color.view_func_user_3));
			holder.state.setText("未接单");
			holder.llSet.setVisibility(View.VISIBLE);
			holder.divide.setVisibility(View.VISIBLE);
			// Ranges are joined from the min and max keys; a missing key prints as "null" through
			// string concatenation.
			holder.all_pay.setText(expandFans.get("min1")+"~"+expandFans.get("max1"));
			holder.two_pay.setText(expandFans.get("min2")+"~"+expandFans.get("max2"));
			holder.real_pay.setText(expandFans.get("min8")+"~"+expandFans.get("max3"));
			// setCheckStatus runs first and may replace the "未接单" text set above; setAdapterView
			// then attaches listeners that parse the same check_status.
			setCheckStatus(holder, expandFans);
			setAdapterView(holder,expandFans);
		}
		return convertView;
	}


	/**
	 * Sets tip text, buttons and ad count from check_status: -10 rejected, 0 not yet reviewed, 10
	 * under review, 20 passed. A missing key becomes -1 and, like any other unknown value, shows
	 * the row as first drawn: no tip, only the take-order button, whose listener treats the
	 * account as passed. A value that is not an integer throws NumberFormatException.
	 */
	private void setCheckStatus(ViewHolder holder, final HashMap<String, String> expandFans) {
		
		final int check_status = Integer.parseInt(expandFans.containsKey("check_status")?expandFans.get("check_status"):"-1");
		// Color and ad count are reset first because a recycled holder may still show another
		// row's values; only case 20 puts a real count back.
		holder.state.setTextColor(mContext.getResources().getColor(R.color.history_voice_length));
		holder.tvAdsNum.setText("--");
		switch (check_status) {
		// Rejected: only the look button remains, relabeled to show the reason; its listener opens
		// a dialog with check_reason.
		case -10:
			holder.tvUpdateRead.setVisibility(View.GONE);
			holder.btnAdd.setVisibility(View.GONE);
			holder.btnLook.setVisibility(View.VISIBLE);
			holder.tip.setText("账号审核未通过");
			holder.btnLook.setText("查看原因");
			holder.tip.setTextColor(ToolUtil.getResourceColors(R.color.red_cancle));
			break;
		// Not reviewed: the add button, labeled to start taking orders, sends the review request
		// in its listener.
		case 0:
			holder.tvUpdateRead.setVisibility(View.GONE);
			holder.btnAdd.setVisibility(View.VISIBLE);
			holder.btnLook.setVisibility(View.GONE);
			holder.btnAdd.setBackgroundResource(R.drawable.bg_green_btn);
			holder.btnAdd.setTextColor(Color.WHITE);
			holder.btnAdd.setText("开始接单");
			holder.tip.setText("账号未审核");
			holder.tip.setTextColor(ToolUtil.getResourceColors(R.color.mass_tab_text_default));
			break;
		// Both buttons are hidden, so a row under review has no click path.
		case 10:
			//审核中
			holder.tvUpdateRead.setVisibility(View.GONE);
			holder.btnAdd.setVisibility(View.GONE);
			holder.btnLook.setVisibility(View.GONE);
			holder.tip.setText("账号审核中，将在一个工作日内完成");
			holder.tip.setTextColor(ToolUtil.getResourceColors(R.color.mass_tab_text_default));
			break;
		case 20:
			// setPassedStatus runs first to set visibility and colors; the label and tip below
			// then overwrite the button text.
			setPassedStatus(holder, expandFans);	
			holder.btnAdd.setText("接单");
			holder.tip.setText("审核通过");
			holder.tip.setTextColor(ToolUtil.getResourceColors(R.color.mass_tab_text_default));
			break;
		default:
			holder.tvUpdateRead.setVisibility(View.GONE);
			holder.btnAdd.setVisibility(View.VISIBLE);
			holder.btnAdd.setText("接单");
			holder.btnLook.setVisibility(View.GONE);
			holder.tip.setText("");
			break;
		}
	}

	/**
	 * The status_name text set first is overwritten at the end by the tag text, so the state shows
	 * either the not-taking or the taking-orders label.
	 */
	private void setPassedStatus(ViewHolder holder, HashMap<String, String> expandFans) {
		String media_status_type = expandFans.get("media_status_type");
		holder.state.setText(expandFans.get("status_name"));
		String is_have_plan = expandFans.get("is_have_plan");
		holder.btnLook.setText("查看订单");
		// The look button hides only when is_have_plan is exactly "0"; a missing key leaves it
		// visible.
		if("0".equals(is_have_plan)){
			holder.btnLook.setVisibility(View.GONE);
		}else{
			holder.btnLook.setVisibility(View.VISIBLE);
		}
		
		// ads_num arrives later through addAdsnumData; until then the row shows "--".
		if (expandFans.containsKey("ads_num")) {
			holder.tvAdsNum.setText(expandFans.get("ads_num"));
		} else {
			holder.tvAdsNum.setText("--");
		}
		
		holder.btnAdd.setVisibility(View.VISIBLE);
		holder.btnAdd.setBackgroundResource(R.drawable.bg_green_btn);
		holder.btnAdd.setTextColor(Color.WHITE);
		//没接单
		if(Status_noOrder.equals(media_status_type)){
			holder.state.setTextColor(mContext.getResources().getColor(R.color.view_func_user_3));
			holder.state.setTag("未接单");
		}else{
			holder.state.setTextColor(mContext.getResources().getColor(R.color.history_voice_length));
			holder.state.setTag("接单中");
			if(Status_noOrder.equals(media_status_type)){
				holder.tvAdsNum.setText("--");
			}else if(Status_oneUnfinish.equals(media_status_type)){
				holder.tvAdsNum.setText("--");
			}
		}
		holder.state.setText((String)holder.state.getTag());
		
		// is_updated "1" means read data is current, drawn as a white button; any other value
		// draws a green button inviting an update, and the listener in setAdapterView checks the
		// same key.
		String is_updated_today = expandFans.get("is_updated");
		//阅读量更新
		holder.tvUpdateRead.setVisibility(View.VISIBLE);
		if ("1".equals(is_updated_today)) {
			holder.tvUpdateRead.setBackgroundResource(R.drawable.bg_white_btn);
			holder.tvUpdateRead.setTextColor(ToolUtil.getResourceColor(mContext,R.color.history_voice_length));
		} else {
			holder.tvUpdateRead.setBackgroundResource(R.drawable.bg_green_btn);
			holder.tvUpdateRead.setTextColor(ToolUtil.getResourceColor(mContext,R.color.white));
		}
	}

	/**
	 * Listeners are replaced on every bind and capture this row's map and values, so on a recycled
	 * view a click acts on the row currently shown.
	 */
	private void setAdapterView(ViewHolder holder, final HashMap<String, String> expandFans) {
		final int check_status = Integer.parseInt(expandFans.containsKey("check_status")?expandFans.get("check_status"):"-1");
		holder.btnLook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only -10 shows the reason; every other status opens OrderListActivity with
				// raw_id, wx_name and type 1.
				if (check_status==-10) {
					String reason = expandFans.containsKey("check_reason")?expandFans.get("check_reason"):"";
					ShowTipsDialog.showNotice(mContext, "审核未通过", reason+"\n"+" 如需审核，请联系\"推广盈利-推广盈利咨询\"客服", new ShowTipsDialog.Callback() {
						@Override
						public void exec() throws IOException {
						}
					});
				} else {
					Intent activity = new Intent(mContext,OrderListActivity.class);
					activity.putExtra("id", expandFans.get("raw_id"));
					activity.putExtra("account", expandFans.get("wx_name"));
					activity.putExtra("type",1);
					mContext.startActivity(activity);
				}
			}
		});
		final String is_updated_today = expandFans.get("is_updated");
		final String media_status_type = expandFans.get("media_status_type");
		holder.tvUpdateRead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Current data only shows a tip; otherwise loginAccountUpdateRead may switch
				// accounts before updating.
				if("1".equals(is_updated_today)){
					showTips("已经是最新数据，无需更新");
				}else{
					loginAccountUpdateRead(expandFans);
				}
			}
		});
		// Only an is_need_upload of "0" lets the take-order path continue; any other value, null
		// included, reports expired read data.
		final String isUpdated = expandFans.get("is_need_upload");
		final String raw_id = expandFans.containsKey("raw_id") ? expandFans.get("raw_id") : "";
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "CarryUser");
				// Status 0 asks for review; every other status that keeps the add button visible,
				// which means 20 or an unknown value, takes the order path.
				if (check_status==0) {
					WxbHttpComponent.getInstance().applyCheckAction(raw_id, new WxbHttpComponent.HttpCallback() {
						@Override
						public void exec(Response response) throws IOException {
							JSONObject jsonObject;
							try {
								// response.body().string() reads the body once; a JSON parse
								// failure is logged and the user is told the request failed.
								jsonObject = new JSONObject(response.body().string());
								// DealNetResponse decides success; on success a notice says review
								// takes one working day, and the failure callback does nothing
								// here.
								DealNetResponse.dealWxbResponse(mContext, jsonObject, "", new DealNetResponse.SucceedCallback() {

									@Override
									public void exec() throws JSONException {
										ShowTipsDialog.showNotice(mContext, "提示", "将为你匹配多类型广告，开启盈利之旅！接单权限审核时长：1个工作日内完成", new ShowTipsDialog.Callback() {
											public void exec() throws IOException {
											}
										});
									}
								}, new DealNetResponse.FailureCallback() {

									@Override
									public void exec() {
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
								// The failure tip is posted to the main looper because the dialog
								// has to be shown on the UI thread.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										showTips("申请失败，请稍后重试");
									}
								});
							}
						}
					});
				} else {//审核通过
					// An is_locked of "1" stops the order and shows the account error; a missing
					// key counts as unlocked.
					boolean is_locked = expandFans.containsKey("is_locked") ? "1".equals(expandFans.get("is_locked")) : false;
					if (is_locked) {
						MeActivity.showAccountError(mContext);
					} else {
						if("0".equals(isUpdated)){
							String max1 = expandFans.get("max1");
							// Example: max1 "49" gives the low-read tip, while "50" goes on to the
							// status check; a missing or non-integer max1 throws
							// NumberFormatException.
							if(Integer.parseInt(max1)>=50){
								// "none" or "one-finish" allow a new order; "one-unfinish" and
								// "two" refuse with their tips; any other value reports an unknown
								// status.
								if(Status_noOrder.equals(media_status_type) || Status_oneFinish.equals(media_status_type)){
									addMediaFans(expandFans);
								}else if(Status_oneUnfinish.equals(media_status_type)){
									showTips("前一个订单还未推送并添加链接，不能再次接单");
								}else if(Status_two.equals(media_status_type)){
									showTips("已有两个未完成订单，不能再次接单");
								}else{
									showTips("未获取到账号接单状态");
								}
							}else{
								String msg = "您的账号"+"<font color=\"#46c68b\">"+expandFans.get("wx_name")+"</font>"+"首条预估阅读量低于50，暂时不能接单，可能为近30日群发图文未满三次";
								showTips(msg);
							}
						}else {
							showTips("阅读量数据已过期，请先点击阅读量更新来更新数据");
						}
					}
				}
			}
		});
	}

	/**
	 * Shows a plain notice whose callback does nothing.
	 */
	private void showTips(String tip) {
		ShowTipsDialog.showNotice(mContext, "提示", tip, new ShowTipsDialog.Callback() {
			public void exec() throws IOException {
			}
		});
	}

	/**
	 * Updates directly only when the logged-in account's original username equals the row's
	 * raw_id; with a logged-in account and no raw_id, equals throws NullPointerException.
	 */
	private void loginAccountUpdateRead(HashMap<String, String> expandFans) {
		String raw_id = expandFans.get("raw_id");
		Account account = WebchatComponent.getCurrentAccountInfo();
		if (account==null || !raw_id.equals(account.getOriginalUsername())) {
			loginRightAccount(raw_id);
		} else {
			updateAccountRead(account);
		}
	}
	
	/**
	 * Reads the stored copy of the account by original_username and uses the first match; an empty
	 * result makes get(0) throw, and the catch-all only prints it.
	 */
	public void updateAccountRead(final Account act) {
		try {
			Account currentAccount = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", act.getOriginalUsername()).get(0);
			boolean needUpdate = true;
			long currentTime = System.currentTimeMillis();
			String oldTime = currentAccount.getReportReadDate();
			// A null or empty report date always triggers an update. Example: if
			// getLongDistanceHour returns 3, the request is skipped with a toast; if it returns 6,
			// the request is sent.
			if (oldTime!=null && !"".equals(oldTime)) {
				long distance = DateUtils.getLongDistanceHour(Long.parseLong(oldTime), currentTime);
				if (distance<=5) 
					needUpdate = false;
			}
			
			if (needUpdate) {
				// The loading dialog opens before the request and is hidden in both callbacks,
				// each posted to the main looper because the dialog and toast need the UI thread.
				final LoadingDialog dialog = new LoadingDialog(mContext);
				dialog.showIndicator("正在更新阅读数据...");
				WxbHttpComponent.updateAccountRead(currentAccount, new WxbHttpComponent.UpdateCallback() {
					@Override
					public void execOk() {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								dialog.hideIndicator();
								ToastUtils.showToast(mContext, "更新阅读数据成功，请10秒后手动刷新接单列表再来接单");
							}
						});
					}

					@Override
					public void execFail(final int code) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								dialog.hideIndicator();
								ToastUtils.showToast(mContext, "阅读量更新失败:"+code);
							}
						});
					}
				});
			} else {
				ToastUtils.showToast(mContext,"已执行更新请求，5分钟后才可再次点击更新");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans stored accounts in descending account_id order and stops at the first whose original
	 * username matches raw_id. A match with a token is swapped in; without a token, its stored
	 * login credentials are kept for the decision below.
	 */
	private void loginRightAccount(String raw_id) {
		Intent data = new Intent(mContext, AccountActivity.class);
		boolean hasRightLoginAccount = false;
		List<Account> accountList;
		String account = "";
		String pwd = "";
		Account accountSelected = null;
		try {
			accountList = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder().orderBy("account_id", false).query();
			// With an empty table, accountSelected stays null, so the final block is skipped after
			// AccountActivity opens.
			if (accountList.size()>0) {
				int len = accountList.size();
				for (int i = 0; i < len; i++) {
					accountSelected = accountList.get(i);
					if (accountSelected.getOriginalUsername().equals(raw_id)) {
						boolean hasLogin = (accountSelected.getToken()!=null);
						if (hasLogin) {
							hasRightLoginAccount = true;
							swapAccount(accountSelected);
							break;
						} else {
							account = accountSelected.getLoginAccount();
							pwd = accountSelected.getLoginPassword();
							break;
						}
					}
				}
			} else {
				ToastUtils.showToast(mContext, "请先登录该接单账号");
				mContext.startActivity(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// If the loop ends without a match, accountSelected still holds the last row scanned and
		// account is empty, so this block opens AccountActivity. A tokenless match with a stored
		// login account goes through ToolUtil.loginWeixinAccount instead.
		if (!hasRightLoginAccount && accountSelected!=null) {
			Toast.makeText(mContext, "请先登录该接单账号", Toast.LENGTH_LONG).show();
			if (!"".equals(account)) {
				ToolUtil.loginWeixinAccount(mContext, accountSelected);
			}else {
				mContext.startActivity(data);
			}
		}
	}

	/**
	 * Sends a home-page request carrying the account's token through
	 * WechatRequestComponent.callLogin. Success means base_resp.ret is 0; a missing base_resp
	 * throws JSONException, which is only printed.
	 */
	private void swapAccount(final Account account1) {
		String homePageUrl = "https://mp.weixin.qq.com/cgi-bin/home?t=home/index&lang=zh_CN&token="
				+ account1.getToken() + "&f=json";
		final WechatRequest wechatRequest = new WechatRequest(homePageUrl,
				account1);
		WechatRequestComponent.callLogin(account1, mContext, wechatRequest, new WechatRequestComponent.Callback() {
			@Override
			public void exec(String reponseStr) throws IOException {
				try {
					JSONObject obj = new JSONObject(reponseStr);
					if (0 == obj.getJSONObject("base_resp").getInt("ret")) {

						// On success the credentials are saved through PreferenceUtil,
						// MainActivity.SWAP_ACCOUNT is set and the account becomes current.
						PreferenceUtil.setGestureMessage(mContext,
								account1.getLoginAccount(),
								account1.getLoginPassword());
						MainActivity.SWAP_ACCOUNT = 1;
						// 通知前端刷新当前使用的账号信息
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								mContext.sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
								Toast.makeText(mContext, "快速切换账号成功", Toast.LENGTH_SHORT).show();
								// After the swap the read update runs, which finishes the action
								// that started the login.
								updateAccountRead(account1);
							}
						});
						WebchatComponent.setCurrentAccount(account1);
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
							@Override
							public void run() {
							}
						}, 100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	
	}

	/**
	 * Opens ActivityAdsmediaMatchActivity with the row's id, wx_name, wx_id and raw_id.
	 */
	private void addMediaFans(HashMap<String, String> expandFans) {
		Intent activity = new Intent(mContext,ActivityAdsmediaMatchActivity.class);
		activity.putExtra("id", expandFans.get("id"));
		activity.putExtra("account", expandFans.get("wx_name"));
		activity.putExtra("wx_id", expandFans.get("wx_id"));
		activity.putExtra("raw_id", expandFans.get("raw_id"));
		mContext.startActivity(activity);
	}
	
	/**
	 * Caches one row's views so findViewById runs once for each inflated view.
	 */
	static class ViewHolder { // 内部类,减少view加载
		private TextView account;
		private TextView state;
		private TextView all_pay;
		private TextView two_pay;
		private TextView real_pay;
		private TextView btnLook;
		private TextView btnAdd;
		private TextView fans;
		private RoundImageView ivHead;
		private LinearLayout llSet;
		private TextView tvUpdateRead;
		private TextView tvAdsNum;
		private View divide;
		private TextView tip;
	}

	public void clear() {
		// A new list is assigned rather than clearing the old one, so the list passed to the
		// constructor keeps its rows.
		data = new ArrayList<HashMap<String, String>>();
		notifyDataSetChanged();
	}

	public boolean addAllData(List<HashMap<String, String>> list) {
		// Returns the result of addAll and refreshes the view either way.
		boolean res = data.addAll(list);
		notifyDataSetChanged();
		return res;
	}
	
	/**
	 * For each row, the first entry in list with the same raw_id supplies ads_num. Example: rows
	 * "a" and "b" with list [{raw_id "b", ads_num "3"}] give row b a count of 3, shown once it is
	 * a passed account, and leave row a unchanged. A row without raw_id throws
	 * NullPointerException.
	 */
	public void addAdsnumData(List<HashMap<String, String>> list) {
		for (int i = 0; i < data.size(); i++) {
			HashMap<String, String> map1 = data.get(i);
			for (int j = 0; j < list.size(); j++) {
				HashMap<String, String> map2 = list.get(j);
				if (map1.get("raw_id").equals(map2.get("raw_id"))) {
					map1.put("ads_num", map2.get("ads_num"));
					data.set(i, map1);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	
}
