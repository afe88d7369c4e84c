/*
 * Shows statistics for one article: a reads line chart with switchable tabs, two line charts split
 * by attr_type, a read-source pie chart with a table, and five proportional bars. onCreate reads
 * the date and msgid extras, then chains two requests through MPWeixinUtil. The second request
 * runs only if the first returns ret 0 in base_resp. The second response is parsed into per-scene
 * read totals (ArticleDetailData), one row per date in the data field, and a
 * DetailpageArticleData, after which all drawing is posted to the main looper. position records
 * the selected tab and decides which value showLineChart plots; onClick changes it and redraws
 * from data.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.SingleArticleTotalData;
import com.solvevex.weixiaobao.entity.ArticleDetailData;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
import com.solvevex.weixiaobao.entity.DetailpageArticleData;
import com.solvevex.weixiaobao.entity.ReadSenceEntity;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleArticleDtailDataActivity extends Activity {

	@Bind(R.id.textview_1)
	TextView textview1;
	@Bind(R.id.view_1)
	View view1;
	@Bind(R.id.textview_2)
	TextView textview2;
	@Bind(R.id.view_2)
	View view2;
	@Bind(R.id.textview_3)
	TextView textview3;
	@Bind(R.id.view_3)
	View view3;
	@Bind(R.id.textview_4)
	TextView textview4;
	@Bind(R.id.view_4)
	View view4;
	@Bind(R.id.linechart_single_article)
	LineChart chart;
	@Bind(R.id.piechart)
	PieChart piechart;
	@Bind(R.id.comes_table)
	TableLayout detailRead;
	@Bind(R.id.ll_read_comes)
	LinearLayout llReadComes;
	@Bind(R.id.tv_send1)
	TextView tvSend1;
	@Bind(R.id.v_send1)
	View vSend1;
	@Bind(R.id.tv_send2)
	TextView tvSend2;
	@Bind(R.id.v_send2)
	View vSend2;
	@Bind(R.id.tv_send3)
	TextView tvSend3;
	@Bind(R.id.v_send3)
	View vSend3;
	@Bind(R.id.tv_send4)
	TextView tvSend4;
	@Bind(R.id.v_send4)
	View vSend4;
	@Bind(R.id.tv_send5)
	TextView tvSend5;
	@Bind(R.id.v_send5)
	View vSend5;
	@Bind(R.id.lc_jump_range)
	LineChart lcJumpRange;
	@Bind(R.id.lc_read_range)
	LineChart lcReadRange;
	@Bind(R.id.iv_money_back)
	ImageView ivMoneyBack;
	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.iv_msg_more)
	ImageView ivMsgMore;
    @Bind(R.id.tip1)
    TextView tip1;
    /**
     * Selected tab, 1 to 4, matching textview1 to textview4. It starts at 1, and showLineChart
     * reads it to pick the plotted value.
     */
    private int position = 1;
	/**
	 * One entry per distinct ref_date, filled by the second request's callback and read by
	 * showLineChart. It is created empty in onCreate, so a redraw before the response arrives
	 * plots nothing.
	 */
	private List<SingleArticleTotalData> data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.initSystemBar(SingleArticleDtailDataActivity.this, R.color.gobal_color);
		setContentView(R.layout.activity_single_article_dtail_data);
		ButterKnife.bind(this);
        // Text the two charts show while they hold no entries.
        chart.setNoDataText("暂无数据");
        piechart.setNoDataText("暂无数据");
		final Gson gson = new Gson();
		final LoadingDialog dialog = new LoadingDialog(SingleArticleDtailDataActivity.this);
		// Hidden again when there is no account, on a non-zero ret, on a JSONException, on an
		// empty summary, or after drawing.
		dialog.showIndicator();
		//第一步：取出页面传值
		final String begin_date = getIntent().getStringExtra("date");
		final String  msgid = getIntent().getStringExtra("msgid");
		data = new ArrayList<>();
		// Without a current account no request is made, and the page keeps its no-data charts.
		final Account account = WebchatComponent.getCurrentAccountInfo();
		if (account != null) {
			final String end_date = DateUtils.getNearDateTime(begin_date,1);
			// Only base_resp.ret of this first response is read; the rest of its body is not used
			// here.
			MPWeixinUtil.getAllReadDataAction(account.getCookie(), begin_date,end_date,1, 2,account.getToken(),new MPWeixinUtil.MPWeixinCallback() {
				@Override
				public void exec(Response response) throws IOException {
					// The body is read into a string once, since a response body can be consumed
					// only once.
					final String body = response.body().string();
					try {
						final ArticleDetailData articleTotalData = new ArticleDetailData();
						JSONObject jObject = new JSONObject(body);
						JSONObject base_resp = jObject.getJSONObject("base_resp");
						int ret = base_resp.getInt("ret");
						if (ret == 0) {
							// Nested request: it runs only when the first one succeeded; a
							// non-zero ret hides the loading indicator instead.
							MPWeixinUtil.getDetailpageData(account.getCookie(), account.getToken(), msgid, begin_date,  new MPWeixinUtil.MPWeixinCallback() {
								@Override
								public void exec(Response response) throws IOException {
									try {
										JSONObject jObject = new JSONObject(response.body().string());
										// A missing article_data becomes new JSONObject(""), which
										// throws JSONException and lands in the catch that hides
										// the indicator.
										JSONObject article_data_object = new JSONObject(jObject.has("article_data")?jObject.getString("article_data"):"");
										// Re-serialized so Gson maps article_data into
										// DetailpageArticleData, whose title, jump_list and counts
										// feed the views.
										final DetailpageArticleData detailpageArticleData = gson.fromJson(article_data_object.toString(), DetailpageArticleData.class);
										String article_summary_data = jObject.has("article_summary_data")?jObject.getString("article_summary_data"):"";
										// An empty summary hides the indicator and returns early
										// without drawing anything.
										if(article_summary_data.equals("")){
											hideIndicatorOnMain(dialog);
											return;
										}
										JSONObject article_summary_data_object = new JSONObject(article_summary_data);
										// Each list item is one scene on one ref_date. setReadData
										// adds its counts into articleTotalData, so those totals
										// sum over all dates.
										JSONArray array = article_summary_data_object.getJSONArray("list");
										List<ReadSenceEntity>  list = new ArrayList<>();
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array.getJSONObject(i);
											ReadSenceEntity entity = gson.fromJson(obj.toString(), ReadSenceEntity.class);
											setReadData(entity.scene,entity.read_user, entity.read_count, articleTotalData);
											list.add(entity);
										}
										// one entry per ref_date
										Set<ReadSenceEntity> set = new TreeSet<>(new Comparator<ReadSenceEntity>() {
											@Override
											public int compare(ReadSenceEntity o1, ReadSenceEntity o2) {
												return o1.ref_date.compareTo(o2.ref_date);
											}
										});
										// The TreeSet sorts by the ref_date string. When two items
										// share a date it keeps the first one added, which may be
										// from any scene.
										set.addAll(list);
										List<ReadSenceEntity> list2 = new ArrayList<>(set);
										// Copies read_user and share_user from the scene 9999 item
										// onto the kept item of the same date, so the series plots
										// that scene's values. For example, if a date holds a
										// scene 0 item (kept) and a scene 9999 item, the kept item
										// takes the 9999 numbers. A date with no 9999 item keeps
										// its own scene's numbers.
										for (int i = 0; i < list.size(); i++) {
											ReadSenceEntity entity = list.get(i);
											for (int j = 0; j < list2.size(); j++) {
												ReadSenceEntity entity1 = list2.get(j);
												if (entity.ref_date.equals(entity1.ref_date)&&entity.scene==9999) {
													entity1.read_user = entity.read_user;
													entity1.share_user = entity.share_user;
												}
												list2.set(j, entity1);
											}
										}
										for (int i = 0; i < list2.size(); i++) {
											SingleArticleTotalData totalData = new SingleArticleTotalData();
											totalData.setInt_page_read_user(list2.get(i).read_user);
											totalData.setShare_user(list2.get(i).share_user);
											totalData.setRef_date(list2.get(i).ref_date);
											data.add(totalData);
										}
										// Views may be touched only from the main looper, so all
										// drawing is posted there.
										Handler mainHandler = new Handler(Looper.getMainLooper());
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												// The total of attr_type 0 user counts is the
												// denominator for both jump charts; if it is 0
												// every ratio is shown as 0%.
												int all = 0;
												for (int i = 0; detailpageArticleData.jump_list != null && i < detailpageArticleData.jump_list.size(); i++) {
													DetailpageArticleData.JumpListBean  jumpListBean = detailpageArticleData.jump_list.get(i);
													if(jumpListBean.attr_type==0){
														all += jumpListBean.user_count;
													}
												}
												dialog.hideIndicator();
												title.setText(detailpageArticleData.title);
												// Draws from data using position, which is still 1
												// unless a tab was clicked before the response came
												// back.
												showLineChart();
												// Called once per attr_type: 0 fills lcJumpRange and
												// 1 fills lcReadRange, both against the same total.
												showJumpLineChart(detailpageArticleData.jump_list,all,0);
												showJumpLineChart(detailpageArticleData.jump_list,all,1);
												showPieChart(articleTotalData);
												showSendType(detailpageArticleData);
											}
										});
									} catch (JSONException e) {
										// Any JSONException in the second response, including a
										// missing list key, only hides the indicator; nothing is
										// drawn.
										Handler mainHandler = new Handler(Looper.getMainLooper());
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												dialog.hideIndicator();
											}
										});
										e.printStackTrace();
									}
								}
							});
						} else {
							hideIndicatorOnMain(dialog);
						}
					} catch (JSONException e) {
						hideIndicatorOnMain(dialog);
						e.printStackTrace();
					}
				}
			});
		} else {
			dialog.hideIndicator();
		}
		// The back image closes the page.
		ivMoneyBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivMsgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice's callback is empty, so closing it has no further effect.
				ShowTipsDialog.showNotice(SingleArticleDtailDataActivity.this, "提示", "本页面仅统计群发后7天内数据", new ShowTipsDialog.Callback() {
					@Override
					public void exec() throws IOException {

					}
				});
			}
		});
	}

	/**
	 * Plots the jump_list items whose attr_type equals attrType on one of the two line charts.
	 * Each point's y is the item's user_count as a whole percent of all, and its label is
	 * attr_value times 5 followed by %. Items of other types are skipped but still count in i, and
	 * the x index is derived from i.
	 */
	private void showJumpLineChart(List<DetailpageArticleData.JumpListBean> jump_list,int all,int attrType) {
		try {
			// A null or empty list plots nothing.
			if (jump_list != null && jump_list.size() > 0) {
				ArrayList<String> xVals = new ArrayList<String>();
				ArrayList<Entry> yVals = new ArrayList<Entry>();
				for (int i = 0; i < jump_list.size(); i++) {
					DetailpageArticleData.JumpListBean  jumpListBean = jump_list.get(i);
					if(jumpListBean.attr_type!=attrType){
						continue;
					}
					// For example, attr_value 3 is labelled "15%".
					String date = jumpListBean.attr_value*5 + "%";
					ChartSimpleEntity msg = new ChartSimpleEntity();
					msg.setDate(date);
					String tip1 = "";
					String tip2 = "";
					switch (attrType){
						case 0:
							tip1 = "跳出人数";
							tip2 = "跳出比例";
							break;
						case 1:
							tip1 = "仍读人数";
							tip2 = "仍读比例";
							break;
					}
					int number1 = jumpListBean.user_count;
					// The ratio is rounded half-up to two decimals, passed with 100 to
					// ArithUtils.mul, then cut to an int. For example, 33 of 150 users gives 0.22
					// and shows "22%". The y value and the shown percent are the same number.
					double deviceNum = all > 0 ? (double) number1 / (double) all : 0;
					BigDecimal bigDecimal = new BigDecimal(deviceNum);
					String doubleDeviceNum = bigDecimal.setScale(2, bigDecimal.ROUND_HALF_UP).toString();
					double ff = Double.parseDouble(doubleDeviceNum);
					double ffDouble = ArithUtils.mul(ff, 100);
					int number2 = (int) ffDouble;
					msg.setTip1(tip1);
					msg.setNum1(number1 + "");
					msg.setTip2(tip2);
					msg.setNum2(number2+"%");
					// The x index comes from the item's position in the whole list. Type 0 uses i
					// as is; type 1 subtracts 20, so a type 1 item at i 25 is placed at 5.
					int index;
					if(attrType==0){
						index = i;
					}else{
						index = i-20;
					}
					// Tooltip side: type 0 points with i below 10 and type 1 points with i below
					// 30 are marked left, and later points right.
					if(i<(attrType==0?10:30)){
						msg.setLeft(true);
					}else{
						msg.setLeft(false);
					}
					if (date != null) {
						xVals.add(date);
						yVals.add(new Entry(number2, index, msg));
					}
				}
				// Both charts use the same helper; only the target chart and the final boolean
				// differ.
				if(attrType==0) {
					ViewToolUtils.showJumpLineChart(SingleArticleDtailDataActivity.this, lcJumpRange, xVals, yVals, 2, false);
				}else{
					ViewToolUtils.showJumpLineChart(SingleArticleDtailDataActivity.this, lcReadRange, xVals, yVals, 2, true);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Adds one scene's read_user and read_count into the matching pair of fields on report and
	 * returns that same report. Scene 9999 goes to the overall totals, and scenes with no case,
	 * such as 3 or 8, are dropped. Counts accumulate, so passing the same item twice counts it
	 * twice.
	 */
	private ArticleDetailData setReadData(int scene, int read_user, int read_count, ArticleDetailData report) {

		switch (scene) {
			case 0:
				report.int_page_from_session_read_user += read_user;
				report.int_page_from_session_read_count += read_count;
				break;
			case 1:
				report.int_page_from_friends_read_user += read_user;
				report.int_page_from_friends_read_count += read_count;
				break;
			case 2:
				report.int_page_from_feed_read_user += read_user;
				report.int_page_from_feed_read_count += read_count;
				break;
			case 4:
				report.int_page_from_hist_msg_read_user += read_user;
				report.int_page_from_hist_msg_read_count += read_count;
				break;
			case 5:
				report.int_page_from_other_read_user += read_user;
				report.int_page_from_other_read_count += read_count;
				break;
			case 6:
				report.int_page_from_kanyikan_read_user += read_user;
				report.int_page_from_kanyikan_read_count += read_count;
				break;
			case 7:
				report.int_page_from_souyisou_read_user += read_user;
				report.int_page_from_souyisou_read_count += read_count;
				break;
			case 9999:
				report.int_page_read_user += read_user;
				report.int_page_read_count += read_count;
				break;
		}
		return report;
	}

	/**
	 * Fills the five count labels and bars in a fixed order. The first value, target_user, is the
	 * base every bar is scaled against. per starts at zero and is filled by setViewLength.
	 */
	private void showSendType(DetailpageArticleData detailpageArticleData) {
		double[] per = new double[5];
		int[] num = new int[5];

		List<TextView> textViewList = new ArrayList<>();
		textViewList.add(tvSend1);
		textViewList.add(tvSend2);
		textViewList.add(tvSend3);
		textViewList.add(tvSend4);
		textViewList.add(tvSend5);
		List<View> viewList = new ArrayList<>();
		viewList.add(vSend1);
		viewList.add(vSend2);
		viewList.add(vSend3);
		viewList.add(vSend4);
		viewList.add(vSend5);
		num[0] = detailpageArticleData.target_user;
		num[1] = detailpageArticleData.int_page_from_session_read_count;
		num[2] = detailpageArticleData.first_share_count;
		num[3] = detailpageArticleData.total_share_count;
		num[4] = detailpageArticleData.read_from_share_count;
		setViewLength(per, num,textViewList,viewList);
	}

	/**
	 * Sets each label to its count. When num[0] is positive, it also sets each bar's width to
	 * num[i]/num[0], rounded half-up to four decimals, times 200 dp. For example, num[0] 400 and
	 * num[2] 100 give 0.25 and a 50 dp bar, and the first bar is always 200 dp. An exception stops
	 * the loop and leaves later labels unchanged.
	 */
	private void setViewLength(double[] per, int[] num, List<TextView> textViewList, List<View> viewList) {
		try {
			for (int i = 0; i < num.length; i++) {
				// When num[0] is 0, no bar is sized and each label only shows its count.
				if (num[0] > 0) {
					double deviceNum = (double) num[i] / (double) num[0];
					BigDecimal bigDecimal = new BigDecimal(deviceNum);
					String doubleDeviceNum = bigDecimal.setScale(4, bigDecimal.ROUND_HALF_UP).toString();
					per[i] = Double.parseDouble(doubleDeviceNum);
					float length = (float) (per[i] * 200);
					ViewGroup.LayoutParams params = viewList.get(i).getLayoutParams();
					params.width = ViewToolUtils.dip2px(SingleArticleDtailDataActivity.this, length);
					viewList.get(i).setLayoutParams(params);
					textViewList.get(i).setText(num[i]+"");
				} else {
					textViewList.get(i).setText(num[i]+"");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the read-source table and the pie chart from the per-scene totals. Each of the seven
	 * rows shows users/count and the count's share of the summed counts.
	 */
	private void showPieChart(ArticleDetailData articleData){
		int int_page_from_session_read_count = articleData.getInt_page_from_session_read_count();
		int int_page_from_friends_read_count = articleData.getInt_page_from_friends_read_count();
		int int_page_from_feed_read_count = articleData.getInt_page_from_feed_read_count();
		int int_page_from_kanyikan_read_count = articleData.getInt_page_from_kanyikan_read_count();
		int int_page_from_souyisou_read_count = articleData.getInt_page_from_souyisou_read_count();
		int int_page_from_hist_msg_read_count = articleData.getInt_page_from_hist_msg_read_count();
		int int_page_from_other_read_count = articleData.getInt_page_from_other_read_count();
		// The order must match categorys and the drawables in setDrawableLeft; users follows the
		// same order.
		int[] counts = {int_page_from_session_read_count, int_page_from_friends_read_count, int_page_from_feed_read_count, int_page_from_hist_msg_read_count,
		int_page_from_kanyikan_read_count,int_page_from_souyisou_read_count,int_page_from_other_read_count};
		int int_page_from_session_read_user = articleData.getInt_page_from_session_read_user();
		int int_page_from_friends_read_user = articleData.getInt_page_from_friends_read_user();
		int int_page_from_hist_msg_read_user = articleData.getInt_page_from_hist_msg_read_user();
		int int_page_from_feed_read_user = articleData.getInt_page_from_feed_read_user();
		int int_page_from_other_read_user = articleData.getInt_page_from_other_read_user();
		int int_page_from_kanyikan_read_user = articleData.getInt_page_from_kanyikan_read_user();
		int int_page_from_souyisou_read_user = articleData.getInt_page_from_souyisou_read_user();
		int[] users = new int[7];
		users[0] = int_page_from_session_read_user;
		users[1] = int_page_from_friends_read_user;
		users[2] = int_page_from_feed_read_user;
		users[3] = int_page_from_hist_msg_read_user;
		users[4] = int_page_from_kanyikan_read_user;
		users[5] = int_page_from_souyisou_read_user;
		users[6] = int_page_from_other_read_user;
		// number1 is the total of the seven counts; the scene 9999 totals are not part of it.
		int number1 = 0;
		for (int i = 0; i < counts.length; i++) {
			number1 += counts[i];
		}
		String[] comes = new String[counts.length];
		try {
			for (int i = 0; i < counts.length; i++) {
				// The share is rounded half-up to four decimals before ArithUtils.mul with 100, so
				// 1 of 3 reads gives 0.3333 before scaling. The result is a double, so its text
				// keeps a decimal part. With a zero total every row shows 0%.
				if (number1 > 0) {
					double deviceNum = (double) counts[i] / (double) number1;
					BigDecimal bigDecimal = new BigDecimal(deviceNum);
					String doubleDeviceNum = bigDecimal.setScale(4, bigDecimal.ROUND_HALF_UP).toString();
					double ff = Double.parseDouble(doubleDeviceNum);
					double ffDouble = ArithUtils.mul(ff, 100);
					comes[i] = ffDouble + "%";
				} else {
					comes[i] = "0%";
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		String[] categorys = {"公众号会话","好友转发", "朋友圈", "历史消息","看一看精选","搜一搜","其它"};
		// Cleared first so drawing again does not stack rows; the header row is added right after.
		detailRead.removeAllViews();
		ViewToolUtils.showDataFormTitle(this, detailRead, new String[]{"阅读来源", "人数/次数", "占比"});
		for (int i = 0; i < categorys.length; i++) {
			TableRow tr = new TableRow(SingleArticleDtailDataActivity.this);
			TextView categoryCell = new TextView(SingleArticleDtailDataActivity.this);
			categoryCell.setText("" + categorys[i]);
			categoryCell.setGravity(Gravity.LEFT | Gravity.CENTER);
			categoryCell.setPadding(3, 3, 3, 3);
			categoryCell.setTextColor(ToolUtil.getResourceColor(SingleArticleDtailDataActivity.this, R.color.history_voice_length));
			setDrawableLeft(categoryCell, i);
			categoryCell.setTextSize(11.0F);
			// The first cell of each row gets a fixed height of 85.
			tr.addView(categoryCell, TableRow.LayoutParams.WRAP_CONTENT, 85);
			TextView countCell = new TextView(SingleArticleDtailDataActivity.this);
			countCell.setText(users[i] + "/" + counts[i]);
			countCell.setGravity(Gravity.CENTER);
			countCell.setPadding(3, 3, 3, 3);
			countCell.setTextColor(ToolUtil.getResourceColor(SingleArticleDtailDataActivity.this, R.color.history_voice_text));
			countCell.setTextSize(11.0F);
			tr.addView(countCell);
			TextView percentCell = new TextView(SingleArticleDtailDataActivity.this);
			percentCell.setText(comes[i]);
			percentCell.setGravity(Gravity.RIGHT);
			percentCell.setPadding(3, 3, 3, 3);
			percentCell.setTextColor(ToolUtil.getResourceColor(SingleArticleDtailDataActivity.this, R.color.history_voice_text));
			percentCell.setTextSize(11.0F);
			tr.addView(percentCell);
			detailRead.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			tr.setBackgroundColor(ToolUtil.getResourceColor(SingleArticleDtailDataActivity.this, R.color.white));
		}
		// The pie slices use the same categorys and counts order as the table rows.
		ViewToolUtils.showSinglePieChart(piechart, categorys, counts);
	}
	/**
	 * Puts the coloured circle for table row pos before the text. Each pos from 0 to 6 picks one
	 * drawable, and any other pos passes 0. Failures in the helper are printed and ignored.
	 */
	private void setDrawableLeft(TextView date, int pos) {
		date.setCompoundDrawablePadding(15);
		int drawableId = 0;
		if (pos == 0) {
			drawableId = R.drawable.circle_data;
		}
		if (pos == 1) {
			drawableId = R.drawable.circle_data_2;
		}
		if (pos == 2) {
			drawableId = R.drawable.circle_data_3;
		}
		if (pos == 3) {
			drawableId = R.drawable.circle_data_4;
		}
		if (pos == 4) {
			drawableId = R.drawable.circle_data_5;
		}
		if (pos == 5) {
			drawableId = R.drawable.circle_data_6;
		}
		if (pos == 6) {
			drawableId = R.drawable.circle_data_7;
		}
		try {
			ViewToolUtils.showTextViewDrawable(SingleArticleDtailDataActivity.this, date, drawableId, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds the main line chart from data, one point per date, with the y value chosen by
	 * position. Position 1 uses page read users and 3 uses share users. Positions 2 and 4 match no
	 * case, so their points carry an empty label and 0.
	 */
	private void showLineChart() {
		try {
			if (data != null || data.size() > 0) {
				ArrayList<String> xVals = new ArrayList<String>();
				ArrayList<Entry> yVals = new ArrayList<Entry>();
				for (int i = 0; i < data.size(); i++) {
					SingleArticleTotalData singleArticleData = data.get(i);
					String date = singleArticleData.getRef_date();
					ChartSimpleEntity msg = new ChartSimpleEntity();
					msg.setDate(date);
					String tip1 = "";
					int number1 = 0;
					switch (position) {
						case 1:
							tip1 = "图文页阅读";
							number1 = singleArticleData.getInt_page_read_user();
							break;
						case 3:
							tip1 = "分享转发";
							number1 = singleArticleData.getShare_user();
							break;
					}
					msg.setTip1(tip1);
					msg.setNum1(number1 + "");
					// The first half of the points show tooltips on the left and the rest on the
					// right; with 5 points, i 0 and 1 are left.
					if (i < data.size() / 2) {
						msg.setLeft(true);
					} else {
						msg.setLeft(false);
					}
					// A single date is drawn as two points with the same value: a blank-labelled
					// one at x 0 and the real one at x 1. This gives the chart two points to span.
					if (data.size() == 1) {
						ChartSimpleEntity msg0 = new ChartSimpleEntity();
						msg0.setDate(date);
						msg0.setLeft(true);
						msg0.setTip1(tip1);
						msg0.setNum1(number1 + "");
						xVals.add("");
						yVals.add(new Entry(number1, i, msg0));
						// Axis labels drop the first five characters of ref_date.
						xVals.add(date.substring(5));
						yVals.add(new Entry(number1, i + 1, msg));
					} else {
						// When there are several dates, any that is null or no longer than five
						// characters is skipped.
						if (date != null && date.length() > 5) {
							xVals.add(date.substring(5));
							yVals.add(new Entry(number1, i, msg));
						}
					}
				}
				ViewToolUtils.showCustomLineChart(SingleArticleDtailDataActivity.this, chart, "", "", xVals, yVals, null, 0);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns true without inflating anything, so no menu items are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The home/up item closes the page; other items go to the default handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * The four tabs share this handler, and clicking the tab already selected does nothing.
	 * Otherwise all tabs are greyed and their underlines hidden, position is set, the chart is
	 * redrawn from data, and the clicked tab is highlighted.
	 */
	@OnClick({R.id.textview_1, R.id.textview_2, R.id.textview_3, R.id.textview_4})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.textview_1:
				if (position != 1) {
					resetView();
					position = 1;
					showLineChart();
					textview1.setTextColor(ToolUtil.getResourceColors(R.color.gobal_color));
					view1.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.textview_2:
				if (position != 2) {
					resetView();
					position = 2;
					showLineChart();
					textview2.setTextColor(ToolUtil.getResourceColors(R.color.gobal_color));
					view2.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.textview_3:
				if (position != 3) {
					resetView();
					position = 3;
					showLineChart();
					textview3.setTextColor(ToolUtil.getResourceColors(R.color.gobal_color));
					view3.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.textview_4:
				if (position != 4) {
					resetView();
					position = 4;
					showLineChart();
					textview4.setTextColor(ToolUtil.getResourceColors(R.color.gobal_color));
					view4.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
	/**
	 * Posts the indicator hide to the main looper, so the network callbacks can call it.
	 */
	private void hideIndicatorOnMain(final LoadingDialog dialog) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dialog.hideIndicator();
			}
		});
	}
	/**
	 * Greys all four tab labels and hides their underlines before one tab is highlighted.
	 */
	private void resetView() {
		textview1.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
		view1.setVisibility(View.GONE);
		textview2.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
		view2.setVisibility(View.GONE);
		textview3.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
		view3.setVisibility(View.GONE);
		textview4.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
		view4.setVisibility(View.GONE);
	}
}
