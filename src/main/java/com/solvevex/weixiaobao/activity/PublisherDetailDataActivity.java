/*
 * Shows daily advertising figures for the current account (exposures, clicks, click rate and
 * income) as a line chart, per-row tables and summed totals. onCreate binds the views and calls
 * showView, which requests the last remoteDay days through MPWeixinUtil. On the main thread it
 * then stores the overview_list rows in list, builds per-day totals in jsonArray, and draws the
 * chart and tables. chooseDay and chooseType are shared view state: the period buttons, the type
 * popup and the landscape screen's result change them and redraw from the cached list without a
 * new request.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.CustomScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherDetailDataActivity extends BaseActivity implements CustomScrollView.OnScrollListener{

	@Bind(R.id.rl_type) RelativeLayout rlType;
	@Bind(R.id.tv_type) TextView tvType;
	@Bind(R.id.tv_week) TextView tvWeek;
	@Bind(R.id.iv_full) ImageView ivFull;
	@Bind(R.id.tv_two_week) TextView tvTwoWeek;
	@Bind(R.id.tv_month) TextView tvMonth;
	@Bind(R.id.tv_more_day) TextView tvMoreDay;
	@Bind(R.id.chart)
	LineChart chart;
	@Bind(R.id.detail_middle_table)
	TableLayout detailMiddleTable;
	@Bind(R.id.ll_select_article) LinearLayout llSelectArticle;
	@Bind(R.id.ll_select_article0) LinearLayout llSelectArticle0;
	@Bind(R.id.my_scrollView)
	CustomScrollView myScrollView;
	/**
	 * Refreshed by the global layout listener in onCreate; onScroll checks only that a height has
	 * been measured.
	 */
	private int buyLayoutHeight = 0;
	private int buyLayoutTop;
	@Bind(R.id.tv_new)
	TextView tvNew;
	@Bind(R.id.tv_cancle)
	TextView tvCancle;
	@Bind(R.id.tv_add)
	TextView tvAdd;
	@Bind(R.id.tv_all)
	TextView tvAll;
	@Bind(R.id.ll_all_data) LinearLayout llAllData;
	@Bind(R.id.tv_tip1) TextView tvTip1;
	@Bind(R.id.tv_tip2) TextView tvTip2;
	@Bind(R.id.tv_tip3) TextView tvTip3;
	@Bind(R.id.tv_tip4) TextView tvTip4;
	@Bind(R.id.tv_tabe_tip1) TextView tvTabeTip1;
	@Bind(R.id.tv_tabe_tip2) TextView tvTabeTip2;
	@Bind(R.id.tv_tabe_tip3) TextView tvTabeTip3;
	@Bind(R.id.tv_tabe_tip4)
	TextView tvTabeTip4;
	@Bind(R.id.ll_middle)
	LinearLayout llMiddle;
	@Bind(R.id.detail_end_table) TableLayout detailEndTable;
	/**
	 * list keeps the raw overview_list rows that the chart and tables read. jsonArray holds the
	 * per-day totals from dealList and is what the full-screen view receives.
	 */
	private JSONArray list,jsonArray;

	/**
	 * chooseDay is the period in days: 7, 14, 30 or remoteDay from the buttons, or whatever the
	 * landscape screen returns. chooseType 0 to 3 picks which of TYPE0..TYPE3 is plotted.
	 */
	int chooseDay = 7;
	int chooseType = 0;
	/**
	 * Metric labels in the order chooseType indexes them and the table columns follow: exposures,
	 * clicks, click rate, total income.
	 */
	String TYPE0 = "曝光量";
	String TYPE1 = "点击量";
	String TYPE2 = "点击率";
	String TYPE3 = "总收入";
	private PopupWindow pop;
	/**
	 * Days requested from the server; also the span used by tvMoreDay and by dealList.
	 */
	private int remoteDay = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publisher_detial_data);
		ButterKnife.bind(this);
		findViewById(R.id.ll_msg_data).setVisibility(View.GONE);
		tvType.setText(TYPE0);
		chart.setNoDataText("暂无数据");
		// The first load passes true, so the loading indicator shows while the request is in
		// flight.
		showView(true);
		myScrollView.setOnScrollListener(this);
		// The listener stays registered, so each layout pass updates the stored height and top of
		// llSelectArticle.
		llSelectArticle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				buyLayoutHeight = llSelectArticle.getHeight();
				buyLayoutTop = llSelectArticle.getTop();
			}
		});
		llAllData.setVisibility(View.VISIBLE);
		tvTip1.setText(TYPE0);
		tvTip2.setText(TYPE1);
		tvTip3.setText(TYPE2);
		tvTip4.setText(TYPE3);
		tvTabeTip1.setText(TYPE0);
		tvTabeTip2.setText(TYPE1);
		tvTabeTip3.setText(TYPE2);
		tvTabeTip4.setText(TYPE3);
	}
	/**
	 * CustomScrollView滚动的距离
	 */
	@Override
	public void onScroll(int scrollY) {
		if (buyLayoutHeight > 0) {
		}
	}
	private void showView(final boolean isFirst){
		// A new dialog is made per call, and every path below hides it again: no account, an
		// unsuccessful response, a parse failure, or after the data is shown.
		final LoadingDialog dialog = new LoadingDialog(this);
		if(isFirst)
		dialog.showIndicator();
		Account curAccount = WebchatComponent.getCurrentAccountInfo();
		if(curAccount==null) {
			dialog.hideIndicator();
			return;
		}
		// Both ends are offsets handed to ToolUtil.getOtherDateTime, -remoteDay and -1. This is
		// the same helper dealList uses to name its days, so its day strings match the requested
		// range.
		String begin_date = ToolUtil.getOtherDateTime(-remoteDay);
		String end_date = ToolUtil.getOtherDateTime(-1);

		MPWeixinUtil.getPublisherData(curAccount.getCookie(),curAccount.getToken(),begin_date,
				end_date,
				new MPWeixinUtil.MPWeixinCallback() {
					@Override
					public void exec(Response response) throws IOException {
						if(response.isSuccessful()){
							try {
								// The body is read and parsed on the callback's thread. Only the
								// finished JSONObject crosses to the main looper, where view work
								// must run.
								String resp = response.body().string();
								final JSONObject ret = new JSONObject(resp);
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										try {
											dialog.hideIndicator();
											// Without overview_list, only the indicator goes away.
											// list keeps its earlier value (null on the first
											// load), so the chart and tables are left as they
											// were.
											if(ret.has("overview_list")) {
												list = ret.getJSONArray("overview_list");
												// dealList runs first so jsonArray is ready for the
												// full-screen button; showMsgChart and showData then
												// both read list.
												dealList(list);
												showMsgChart();
												showData();
											}
										}catch (Exception e){
											e.printStackTrace();
										}
									}
								});
							}catch (Exception e){
								e.printStackTrace();
								hideIndicatorOnMain(dialog);
							}
						}else{
							hideIndicatorOnMain(dialog);
						}
					}
				});
	}
	/**
	 * Posted to the main looper because the failure paths in showView run on the callback's
	 * thread.
	 */
	private void hideIndicatorOnMain(final LoadingDialog dialog){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dialog.hideIndicator();
			}
		});
	}
	/**
	 * Builds one total per day for the full-screen view, oldest first. For each offset i from
	 * remoteDay down to 1, a day is added only when list has more than i rows. Its figures sum
	 * every row whose start_time equals that day, so rows for both positions merge. Example: with
	 * 10 rows, i runs 9..1, giving 9 days; with 61 or more rows, all 60 days appear. A JSON error
	 * ends the loop and keeps the days built so far.
	 */
	private void dealList(JSONArray list){
		try{
			jsonArray = new JSONArray();
			for(int i=remoteDay;i>0;i--){
				if(list.length()>i) {
					int exposure_count = 0;
					int click_count = 0;
					int income = 0;
					String date = ToolUtil.getOtherDateTime(-i);
					JSONObject jsonObject = new JSONObject();
					for (int j = 0; j < list.length(); j++) {
						JSONObject row = list.getJSONObject(j);
						String ref_date = row.getString("start_time");
						if (ref_date.equals(date)) {
							exposure_count += row.getInt("view_count");
							click_count += row.getInt("click_count");
							income += row.getInt("income");
						}
					}
					jsonObject.put("start_time", date);
					jsonObject.put("view_count", exposure_count);
					jsonObject.put("click_count", click_count);
					jsonObject.put("income", income);
					jsonArray.put(jsonObject);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Draws the chart for the last chooseDay days of list, using the metric chosen by chooseType.
	 * As in showData, rows for both positions mean two rows per day; their figures make one point.
	 */
	private void showMsgChart(){
		// skip depends only on chooseDay (6 for remoteDay, 2 for 14, 3 for 30, 0 otherwise) and is
		// passed unchanged to ViewToolUtils.showCustomLineChart.
		int skip = 0;
		if(chooseDay == remoteDay){
			skip = 6;
		}
		if(chooseDay == 14){
			skip = 2;
		}
		if(chooseDay ==30){
			skip = 3;
		}
		try {
			if(list!=null&&list.length()>0){
				int hasMiddle = rowsPerDay();
				ArrayList<String> xVals = new ArrayList<String>();
				ArrayList<Entry> yVals = new ArrayList<Entry>();
				for (int i = 0; i < chooseDay; i++) {
					// Aligns with the end of list, one day (hasMiddle rows) per point. With 60 rows
					// of one position and chooseDay = 7, pos runs 53..59. Negative positions are
					// skipped when list holds fewer than chooseDay days.
					int pos = list.length() - (chooseDay - i)*hasMiddle;
					if(pos<list.length()&&pos>=0) {
						JSONObject row = list.getJSONObject(pos);
						String ref_date = row.getString("date");
						JSONArray jsonArray;
						if(row.has("ads_stat")){
							jsonArray = row.getJSONArray("ads_stat");
						}else{
							jsonArray = new JSONArray();
						}
						// A row with an empty or absent ads_stat is skipped.
						if(jsonArray.length()==0)
							continue;
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						int exposure_count = jsonObject.getInt("exposure_count");
						int click_count = jsonObject.getInt("click_count");
						int income = jsonObject.getInt("income");
						// The day's row for the other position adds its figures.
						if(hasMiddle==2&&list.getJSONObject(pos+1).has("ads_stat")&&list.getJSONObject(pos+1).getJSONArray("ads_stat").length()>0){
							JSONObject other = list.getJSONObject(pos+1).getJSONArray("ads_stat").getJSONObject(0);
							exposure_count += other.getInt("exposure_count");
							click_count += other.getInt("click_count");
							income += other.getInt("income");
						}
						ChartSimpleEntity entity = new ChartSimpleEntity();
						// Points up to the middle are flagged left. With chooseDay 7, 7/2 is 3, so
						// i = 0..3 are left and 4..6 are not.
						if(i<=(chooseDay/2))
							entity.setLeft(true);
						else
							entity.setLeft(false);
						// The label drops the first five characters of the date. A shorter date
						// throws, and through the outer catch the chart is left undrawn.
						xVals.add(ref_date.substring(5));
						entity.setNum1("0");
						entity.setDate(ref_date);
						if (chooseType == 0) {
							entity.setTip1(TYPE0);
							entity.setNum1(exposure_count + "");
							// The x index is the count of labels so far, so skipped rows leave no
							// gap between points.
							yVals.add(new Entry(exposure_count, xVals.size() - 1,entity));
						} else if (chooseType == 1) {
							entity.setTip1(TYPE1);
							entity.setNum1(click_count + "");
							yVals.add(new Entry(click_count, xVals.size() - 1,entity));
						} else if (chooseType == 2) {
							entity.setTip1(TYPE2);
							// The rate is clicks over exposures from ArithUtils.div2 at scale 4.
							// The same value feeds the label (with a percent sign) and the point.
							entity.setNum1(ArithUtils.div2(click_count,exposure_count,4) + "%");
							yVals.add(new Entry((float) ArithUtils.div2(click_count,exposure_count,4), xVals.size() - 1,entity));
						} else {
							entity.setTip1(TYPE3);
							// Income is divided by 100.0 through ArithUtils.div at scale 2; label
							// and point use the same result.
							entity.setNum1(ArithUtils.div(income,100.0,2) + "");
							yVals.add(new Entry((float) ArithUtils.div(income,100.0,2), xVals.size() - 1,entity));
						}
					}
				}
				// Drawn even when every row was skipped, with empty lists; when list is null or
				// empty, the chart is not touched.
				ViewToolUtils.showCustomLineChart(PublisherDetailDataActivity.this, chart, "", "", xVals, yVals, null,skip);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 2 when any row of list has pos_type 4, which means rows for both positions, two per day;
	 * else 1. A missing pos_type counts as 1.
	 */
	private int rowsPerDay() throws JSONException {
		// Stops at the first pos_type 4, so one such row anywhere switches both showMsgChart and
		// showData to two rows per day.
		for(int i=0;i<list.length();i++){
			JSONObject row = list.getJSONObject(i);
			if(row.has("pos_type")&&row.getInt("pos_type")==4){
				return 2;
			}
		}
		return 1;
	}

	/**
	 * 展示明细表格及汇总数据
	 */
	public void showData() {
		try {
			// addFans, cancleFans and newFans sum income, clicks and exposures over only the rows
			// read below.
			int addFans = 0;
			int cancleFans = 0;
			int newFans = 0;

			if(list!=null&&list.length()>0) {
				// Cleared first because every change of day or type calls showData again; without
				// this, rows would pile up.
				detailMiddleTable.removeAllViews();
				detailEndTable.removeAllViews();
				// With rows for both positions, twice as many rows are read from the end. With
				// chooseDay = 7, that is the last 14.
				int hasMiddle = rowsPerDay();
					// Walks from the newest row backwards. The bounds check below skips negative i
					// when list is shorter than the span; for example, 5 rows with chooseDay 7
					// read rows 4..0.
					for (int i = list.length() - 1; i >= list.length() - chooseDay*hasMiddle; i--) {
						if(i<list.length()&&i>=0) {
							JSONObject row = list.getJSONObject(i);
							List<String> dataList = new ArrayList<>();
							int pos_type;
							if(row.has("pos_type"))
								pos_type = row.getInt("pos_type");
							else
								pos_type = 1;
							// dataList index 0 is the date, or empty when absent; indexes 1 to 4
							// follow TYPE0..TYPE3.
							dataList.add(row.has("date") ? row.getString("date") : "");
							JSONArray jsonArray;
							if(row.has("ads_stat")){
								jsonArray = row.getJSONArray("ads_stat");
							}else{
								jsonArray = new JSONArray();
							}
							// As in the chart, a row with an empty ads_stat is skipped.
							if(jsonArray.length()==0)
								continue;
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							int exposure_count = jsonObject.getInt("exposure_count");
							int click_count = jsonObject.getInt("click_count");
							int income = jsonObject.getInt("income");
							dataList.add(exposure_count+"");
							dataList.add(click_count+"");
							dataList.add(ArithUtils.div2(click_count,exposure_count,4)+"%");
							dataList.add(ArithUtils.div(income,100.0,2)+"");
							// pos_type 1 rows go to detailEndTable and pos_type 4 rows to
							// detailMiddleTable. chooseType+1 is the dataList index of the chosen
							// metric. A row of any other pos_type still adds to the totals but
							// appears in neither table.
							if(pos_type==1){
								ViewToolUtils.showDataFormDifferColor(PublisherDetailDataActivity.this, detailEndTable, i, dataList, chooseType+1);
							}else if(pos_type==4){
								ViewToolUtils.showDataFormDifferColor(PublisherDetailDataActivity.this, detailMiddleTable, i, dataList, chooseType+1);
							}
							newFans += exposure_count;
							cancleFans+=click_count;
							addFans+=income;
						}
					}
					tvNew.setText(newFans+"");
					tvCancle.setText(cancleFans+"");
					// The rate comes from the totals, not from an average of daily rates: 10
					// clicks on 1000 exposures plus 10 on 100 give 20 over 1100.
					tvAdd.setText(ArithUtils.div2(cancleFans,newFans,4) + "%");
					tvAll.setText(ArithUtils.div(addFans,100.0,2)+"");
					if(hasMiddle==2) {
						llMiddle.setVisibility(View.VISIBLE);
					}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds a new popup on each tap of rl_type, half the screen width plus 50 pixels (590 on a
	 * 1080-wide display), anchored below the tapped view. The window is dimmed to alpha 0.8 and
	 * restored to 1 on dismiss, each after 200 ms, through the same params object.
	 */
	private void initWindow(View view) {
		pop = new PopupWindow();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		//加载窗口布局文件，生成View
		View conentView = inflater.inflate(R.layout.menu_choose_type2, null);
		getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		pop.setContentView(conentView);
		pop.setWidth(w / 2+50);
		pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable());
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.80f;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getWindow().setAttributes(params);
			}
		}, 200);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				params.alpha = 1;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getWindow().setAttributes(params);
					}
				}, 200);
			}
		});
		TextView llSend = (TextView) conentView.findViewById(R.id.ll_msg_allsend);
		TextView llHistory = (TextView) conentView.findViewById(R.id.ll_msg_history);
		TextView llRead = (TextView) conentView.findViewById(R.id.ll_msg_read);
		TextView llAll = (TextView) conentView.findViewById(R.id.ll_msg_all);

		llSend.setText(TYPE0);
		llHistory.setText(TYPE1);
		llRead.setText(TYPE2);
		llAll.setText(TYPE3);

		if (chooseType == 0) {
			llSend.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
		}
		if (chooseType == 1) {
			llHistory.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
		}
		if (chooseType == 2) {
			llRead.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
		}
		if (chooseType == 3) {
			llAll.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
		}
		llSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Choosing the metric already shown does nothing and leaves the popup open.
				// Otherwise the popup closes and the chart and tables are redrawn from the cached
				// list before the label changes.
				if (chooseType != 0) {
					pop.dismiss();
					chooseType = 0;
					showMsgChart();
					showData();
					tvType.setText(TYPE0);
				}
			}
		});
		llHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (chooseType != 1) {
					pop.dismiss();
					chooseType = 1;
					showMsgChart();
					showData();
					tvType.setText(TYPE1);
				}
			}
		});
		llRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (chooseType != 2) {
					pop.dismiss();
					chooseType = 2;
					showMsgChart();
					showData();
					tvType.setText(TYPE2);
				}
			}
		});
		llAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (chooseType != 3) {
					pop.dismiss();
					chooseType = 3;
					showMsgChart();
					showData();
					tvType.setText(TYPE3);
				}
			}
		});
		pop.showAsDropDown(view);
	}
	/**
	 * 点击事件
	 *
	 * @param v
	 *            触发点击事件的View
	 */
	@OnClick({ R.id.rl_type, R.id.tv_week, R.id.tv_two_week, R.id.tv_month, R.id.tv_more_day, R.id.iv_full })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_week:
				changeState(tvWeek, 7);
				break;
			case R.id.tv_two_week:
				changeState(tvTwoWeek, 14);
				break;
			case R.id.tv_month:
				changeState(tvMonth, 30);
				break;
			case R.id.tv_more_day:
				changeState(tvMoreDay, remoteDay);
				break;
			case R.id.rl_type:
				initWindow(v);
				break;
			case R.id.iv_full:
				// Opens only once dealList has produced days; request code 100 is what
				// onActivityResult checks for the returned day and type.
				if (jsonArray != null && jsonArray.length()>0) {
					Intent intent = new Intent(this, PublisherDetailLandspaceActivity.class);
					intent.putExtra("data",jsonArray.toString());
					intent.putExtra("type", chooseType);
					intent.putExtra("day", chooseDay);
					startActivityForResult(intent, 100);
				}
				break;
		}
	}

	/**
	 * 改变状态
	 *
	 * @param textView
	 *            待改变的View
	 * @param day
	 *            天数
	 */
	private void changeState(TextView textView, int day) {
		// A tap on the current period does nothing. Otherwise the view is redrawn, all four
		// buttons reset to history_voice_text, and the tapped one takes gobal_color.
		if (chooseDay != day) {
			chooseDay = day;
			showMsgChart();
			showData();
			tvWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
			tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
			tvMonth.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
			tvMoreDay.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
			textView.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The start and end calls in onResume and onPause pair on the same page name so Umeng can
		// time the page.
		MobclickAgent.onPageStart("UserIncreasePage"); // 统计页面
		MobclickAgent.onResume(this);                 // 统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserIncreasePage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK result must carry an Intent; missing extras default to 7 days and type 0. A
		// day outside 7, 14, 30 and remoteDay leaves every period button unhighlighted, and a type
		// outside 0..3 leaves tvType unchanged.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			chooseDay = data.getIntExtra("day",7);
			chooseType = data.getIntExtra("type",0);
			showMsgChart();
			showData();
			tvWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
			tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
			tvMonth.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
			tvMoreDay.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));

			if (chooseDay == 7) {
				tvWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
			}
			if (chooseDay == 14) {
				tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
			}
			if (chooseDay == 30) {
				tvMonth.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
			}
			if (chooseDay == remoteDay) {
				tvMoreDay.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
			}
			if (chooseType == 0) {
				tvType.setText(TYPE0);
			}
			if (chooseType == 1) {
				tvType.setText(TYPE1);
			}
			if (chooseType == 2) {
				tvType.setText(TYPE2);
			}
			if (chooseType == 3) {
				tvType.setText(TYPE3);
			}
		}

	}
}
