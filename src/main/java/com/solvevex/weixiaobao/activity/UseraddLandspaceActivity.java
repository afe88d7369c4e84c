/*
 * Shows a full-screen line chart of per-date user counts, which arrive as a JSON array string, and
 * lets the user switch the time range and the metric before the choices go back to the caller.
 * onCreate reads the "day", "type" and "data" extras and parses the array into list. If parsing
 * succeeds, initState draws the chart and highlights the starting tabs. Each range or metric click
 * goes through changeState or changeTypeState, which updates chooseDay or chooseType, redraws
 * through showMsgChart and restyles the tabs. Closing returns the choices as a result only after
 * some tab has changed.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseraddLandspaceActivity extends Activity {
	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.tv_new_data)
	TextView tvNewData;
	@Bind(R.id.iv_close)
	ImageView ivClose;
	@Bind(R.id.tv_week)
	TextView tvWeek;
	@Bind(R.id.tv_two_week)
	TextView tvTwoWeek;
	@Bind(R.id.tv_month)
	TextView tvMonth;
	@Bind(R.id.tv_more_day)
	TextView tvMoreDay;
	@Bind(R.id.chart)
	LineChart chart;
	@Bind(R.id.view_tab_1)
	View viewTab1;
	@Bind(R.id.tv_tab_1)
	TextView tvTab1;
	@Bind(R.id.view_tab_2)
	View viewTab2;
	@Bind(R.id.tv_tab_2)
	TextView tvTab2;
	@Bind(R.id.view_tab_3)
	View viewTab3;
	@Bind(R.id.tv_tab_3)
	TextView tvTab3;
	@Bind(R.id.view_tab_4)
	View viewTab4;
	@Bind(R.id.tv_tab_4)
	TextView tvTab4;

	int chooseDay = 7;//7,14,30,180默认7
	int chooseType = 0;//0,1,2,3默认0
	String TYPE0 = "新增人数";
	String TYPE1 = "取消关注人数";
	String TYPE2 = "净增人数";
	String TYPE3 = "累积人数";

	/**
	 * Stays null when the intent has no "data" extra or the extra fails to parse.
	 */
	private JSONArray list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.data_landspace);
		// Binding has to run before any field is used; otherwise the setNoDataText call below
		// would hit a null chart.
		ButterKnife.bind(this);
		chart.setNoDataText("暂无数据");
		Intent intent = getIntent();
		// A day value other than 7, 14, 30 or 180 is kept as given, so no range button is
		// highlighted and the record count is only capped by the list size.
		chooseDay = intent.getIntExtra("day", 7);
		chooseType = intent.getIntExtra("type", 0);
		title.setText("用户趋势分析");
		// Without "data", or when it is not a valid JSON array, initState is skipped, so the chart
		// shows its no-data text and no tab is highlighted.
		if(intent.hasExtra("data")){
			try {
				String jsonArray = intent.getStringExtra("data");
				list = new  JSONArray(jsonArray);
				initState();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Plots the last chooseDay records of list (all records if fewer) for the selected metric. A
	 * failure while reading the JSON is caught here, so it never reaches the caller.
	 */
	private void showMsgChart() {
		// skip depends on the range (7 gives 0, 14 gives 1, 30 gives 3, 180 gives 29) and is only
		// passed on to showCustomLineChart.
		int skip = 0;
		if(chooseDay==180)
			skip = 29;
		if(chooseDay==14)
			skip = 1;
		if(chooseDay==30)
			skip = 3;
		try {
			if (list!=null&&list.length()>0) {
				ArrayList<String> xVals = new ArrayList<String>();
				ArrayList<Entry> yVals = new ArrayList<>();
				// The newest records are taken from the end of the array. With 10 records and
				// chooseDay 7, count is 7 and pos runs from 3 to 9. With 5 records, count is 5 and
				// pos runs from 0 to 4.
				int count = Math.min(chooseDay, list.length());
				for (int i = 0; i < count; i++) {
					int pos = list.length()-count+i;
					if(list.length()>pos){
						// If a record lacks "date" or any of the four count keys, the JSON call
						// throws and control leaves the loop, so this call draws nothing.
						JSONObject jObj = list.getJSONObject(pos);
						String ref_date = jObj.getString("date");
						int new_user = jObj.getInt("new_user");
						int cancel_user = jObj.getInt("cancel_user");
						int netgain_user = jObj.getInt("netgain_user");
						int cumulate_user = jObj.getInt("cumulate_user");

						ChartSimpleEntity entity = new ChartSimpleEntity();
						// For count 7, count/2 is 3, so points 0 to 3 are marked left and points 4
						// to 6 are not.
						if(i<=count/2)
							entity.setLeft(true);
						else
							entity.setLeft(false);
						// The axis label drops the first five characters, while the entity keeps
						// the full date; a date shorter than five characters throws into the catch
						// below.
						xVals.add(ref_date.substring(5));
						entity.setNum1("0");
						entity.setDate(ref_date);

						if(chooseType==0){
							entity.setTip1(TYPE0);
							entity.setNum1(new_user+"");
							// The x index is i, not pos, so the points always start at 0 whatever
							// slice of the array is shown.
							yVals.add(new Entry(new_user, i, entity));
						}
						else if(chooseType==1){
							entity.setTip1(TYPE1);
							entity.setNum1(cancel_user+"");
							yVals.add(new Entry(cancel_user, i, entity));
						}
						else if(chooseType==2){
							entity.setTip1(TYPE2);
							entity.setNum1(netgain_user+"");
							yVals.add(new Entry(netgain_user, i, entity));
						}
						else{
							entity.setTip1(TYPE3);
							entity.setNum1(cumulate_user+"");
							yVals.add(new Entry(cumulate_user, i, entity));
						}

					}
				}
				ViewToolUtils.showCustomLineChart(this, chart, "", "", xVals,yVals, null,skip);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({R.id.tv_week, R.id.iv_close,R.id.tv_tab_1,R.id.tv_two_week, R.id.tv_month,R.id.tv_more_day,
			R.id.tv_tab_2,R.id.tv_tab_3,R.id.tv_tab_4})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_week:
				changeState(tvWeek,7);
				break;
			case R.id.tv_two_week:
				changeState(tvTwoWeek,14);
				break;
			case R.id.tv_month:
				changeState(tvMonth,30);
				break;
			case R.id.tv_more_day:
				changeState(tvMoreDay,180);
				break;

			case R.id.iv_close:
				Intent intent = new Intent();
				intent.putExtra("type",chooseType);
				intent.putExtra("day",chooseDay);
				// Until some tab has changed, setResult is never called, so the caller gets the
				// platform's default canceled result.
				if(hasChoose)
					setResult(RESULT_OK,intent);
				finish();
				break;
			case R.id.tv_tab_1:
				changeTypeState(tvTab1,viewTab1,0);
				break;
			case R.id.tv_tab_2:
				changeTypeState(tvTab2,viewTab2,1);
				break;
			case R.id.tv_tab_3:
				changeTypeState(tvTab3,viewTab3,2);
				break;
			case R.id.tv_tab_4:
				changeTypeState(tvTab4,viewTab4,3);
				break;
		}
	}
	/**
	 * The chart is drawn first; then the tab matching chooseType and the button matching chooseDay
	 * get the selected style.
	 */
	private void initState(){
		showMsgChart();
		if(chooseType==0){
			setTypeText(tvTab1,viewTab1);
		}
		if(chooseType==1){
			setTypeText(tvTab2,viewTab2);
		}
		if(chooseType==2){
			setTypeText(tvTab3,viewTab3);
		}
		if(chooseType==3){
			setTypeText(tvTab4,viewTab4);
		}
		if(chooseDay==7){
			setDayText(tvWeek);
		}
		if(chooseDay==14){
			setDayText(tvTwoWeek);
		}
		if(chooseDay==30){
			setDayText(tvMonth);
		}
		if(chooseDay==180){
			setDayText(tvMoreDay);
		}
	}
	private void setDayText(TextView view){
		view.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
		view.setBackgroundResource(R.drawable.select_full_day);
	}
	private void setTypeText(TextView view,View indicator){
		view.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
		view.setBackgroundResource(R.color.second_gloab);
		indicator.setVisibility(View.VISIBLE);
	}

	/**
	 * Clicking the range that is already selected does nothing. chooseDay is set before
	 * showMsgChart reads it; then all four buttons are reset and the clicked one is highlighted.
	 */
	private void changeState(TextView view,int pos){
		if(chooseDay!=pos){
			chooseDay = pos;
			showMsgChart();
			setNormalTv(tvWeek,true,null);
			setNormalTv(tvTwoWeek,true,null);
			setNormalTv(tvMonth,true,null);
			setNormalTv(tvMoreDay,true,null);
			setDayText(view);
		}
	}
	/**
	 * Works like changeState for the metric tabs, and it also hides every indicator before showing
	 * the chosen one.
	 */
	private void changeTypeState(TextView view,View indicator,int pos){
		if(chooseType!=pos){
			chooseType = pos;
			showMsgChart();
			setNormalTv(tvTab1,false,viewTab1);
			setNormalTv(tvTab2,false,viewTab2);
			setNormalTv(tvTab3,false,viewTab3);
			setNormalTv(tvTab4,false,viewTab4);
			setTypeText(view,indicator);
		}
	}
	/**
	 * Every reset sets hasChoose. The indicator is read only when isDay is false, so range calls
	 * may pass null but metric calls need a real view.
	 */
	private void setNormalTv(TextView tv,boolean isDay,View view){
		hasChoose = true;
		if(isDay){
			tv.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_length));
			tv.setBackground(null);
		}
		else{
			view.setVisibility(View.INVISIBLE);
			tv.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
			tv.setBackground(null);
		}
	}
	private boolean hasChoose = false;
}
