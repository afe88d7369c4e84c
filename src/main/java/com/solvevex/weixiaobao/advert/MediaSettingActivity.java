/*
 * Lets a publisher set up an ad order by choosing which article slot carries the ad, a push date
 * and, when the caller supplies a time window, an hourly push start, and then submitting it.
 * initData reads the starting intent into fields: slot, date range, allowed hours and ids. It must
 * run after initView and ButterKnife have found the views it writes to. setView wires click
 * handlers whose dialogs update those same fields, the submit handler checks them, and sendDocData
 * posts them through WxbHttpComponent. On success the screen opens OrderListActivity, broadcasts
 * DELETE_EXPAND_ACCOUNT and finishes with RESULT_OK.
 */
package com.solvevex.weixiaobao.advert;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.view.Calendar;
import com.solvevex.weixiaobao.view.CalendarManager;
import com.solvevex.weixiaobao.view.ShowTipsDialog;
import com.solvevex.weixiaobao.view.WheelView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaSettingActivity extends BaseActivity {
    private BroadcastReceiver mBroadcastReceiver;
    private LinearLayout llPos;
    private LinearLayout llTime;
    private TextView tvPos, tvTime, tvMade;
    /**
     * Slot labels for the picker. The label at index i maps to slot number i + 2, because slot 1
     * is only ever set by the caller and never picked here.
     */
    private String[] articleTypes = {"多图文第二条", "多图文第三条", "多图文第四条", "多图文第五条", "多图文第六条",
            "多图文第七条", "多图文第八条"};
    /**
     * Indexed by hour of day, so allHours[h] is the label for hour h. initData copies a sub-range
     * of it into hours.
     */
    private String[] allHours = {"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00",
            "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00",
            "21:00", "22:00", "23:00"};
    /**
     * Hours the push-time wheel offers. It is filled only when the intent carries a usable
     * start_time and end_time; otherwise it stays empty and the push-time row ignores taps.
     */
    private List<String> hours = new ArrayList<>();
    /**
     * Slot number sent to the server: 1 for the first article, or 2 to 8 from the picker. initData
     * sets it to 1 when the intent's position is 1 or missing; otherwise it stays -1 until a slot
     * is picked.
     */
    private int choosePos = -1;
    /**
     * chooseDay is the yyyy-MM-dd push date sent on submit. It starts at start_date and changes
     * when a calendar day is picked.
     */
    private String chooseDay = "", doc_id = "", raw_id;
    private String account_name, ads_type;

    /**
     * Hour label such as 09:00 sent as the push start. It is preset to the intent's start_time and
     * replaced when the push-time dialog is confirmed.
     */
    String startHour = "";

    /**
     * Bounds of the days the calendar offers, in yyyy-MM-dd form. An empty end_date leaves the
     * calendar open-ended.
     */
    private String start_date = "", end_date = "", ads_ids;
    CalendarManager manager;
    @Bind(R.id.iv_choose_time)
    ImageView ivChooseTime;
    @Bind(R.id.tv_push_time2)
    TextView tvPushTime2;
    @Bind(R.id.ll_push_time2)
    LinearLayout llPushTime2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_setting);
        ButterKnife.bind(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (bar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }
        setTitle("接单设置");
        // initView and ButterKnife.bind must both run before initData, which writes to tvPos,
        // ivChooseTime and llPushTime2.
        initView();
        initData();
        // Registered here and unregistered in onDestroy. The two calls must stay paired or Android
        // reports a leaked receiver.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SUBMIT_MEDIA_ARTICLE");
        registerReceiver(mBroadcastReceiver, intentFilter);
        // Created before any click can reach selectTime, which uses it.
        manager = new CalendarManager(this);
        setView();
    }

    /**
     * Reads the starting intent into the fields the pickers and submit use. Hour strings are
     * parsed from their first two characters with a leading zero dropped, so 09:00 gives 9 and
     * 13:00 gives 13.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("start_time")) {
            String start_time = intent.getStringExtra("start_time");
            String end_time = intent.getStringExtra("end_time");
            // Empty text, the literal text null and absent values are all rejected. Any of these
            // leaves hours empty and the push-time row's visibility unchanged.
            if (!"".equals(start_time) && !"".equals(end_time) && !"null".equals(start_time) &&
                    !"null".equals(end_time) && start_time != null && end_time != null) {
                startHour = start_time;
                llPushTime2.setVisibility(View.VISIBLE);
                int startIntHour, endIntHour;
                if (start_time.startsWith("0")) {
                    startIntHour = Integer.parseInt(start_time.substring(1, 2));
                } else {
                    startIntHour = Integer.parseInt(start_time.substring(0, 2));
                }
                if (end_time.startsWith("0")) {
                    endIntHour = Integer.parseInt(end_time.substring(1, 2));
                } else {
                    endIntHour = Integer.parseInt(end_time.substring(0, 2));
                }
                int endIntHour2 = startIntHour + 1;
                String startHourTemp = "", endHourTemp = "";
                if (startIntHour > 9) {
                    startHourTemp = startIntHour + ":00";
                } else {
                    startHourTemp = "0" + startIntHour + ":00";
                }
                if (endIntHour2 > 9) {
                    endHourTemp = endIntHour2 + ":00";
                } else {
                    endHourTemp = "0" + endIntHour2 + ":00";
                }
                // 填入小时
                for (int i = 0; i < allHours.length; i++) {
                    if (i >= startIntHour && i < endIntHour) {
                        hours.add(allHours[i]);
                    }
                }
            }
        }
        raw_id = intent.getStringExtra("raw_id");
        // A missing position defaults to 1, which fixes the slot to the first article and hides
        // the chooser arrow. Any other value shows the placeholder and puts choosePos back to -1,
        // so submit asks for a slot until one is picked.
        choosePos = intent.getIntExtra("position", 1);
        if (choosePos == 1) {
            tvPos.setText("多图文第一条");
            ivChooseTime.setVisibility(View.GONE);
        } else {
            tvPos.setText("请选择");
            choosePos = -1;
        }
        account_name = intent.getStringExtra("account_name");
        ads_type = intent.getStringExtra("ads_type");
        String currentTime = DateUtils.getOtherDateTime(0);
        // Doc orders use the caller's date range. A start_date already before the current date is
        // moved up to it, so the calendar never offers earlier days. The length check skips short
        // or empty values.
        if ("doc".equals(ads_type)) {
            start_date = intent.getStringExtra("start_date");
            end_date = intent.getStringExtra("end_date");
            ads_ids = intent.getStringExtra("ads_ids");
            if (start_date.length() > 5) {
                long now = DateUtils.formatDataTimeLong(currentTime, "yyyy-MM-dd");
                long start = DateUtils.formatDataTimeLong(start_date, "yyyy-MM-dd");
                if (now > start) {
                    start_date = currentTime;
                }
            }
        } else {
            // Other ad types get a fixed window running from the current date to the value of
            // DateUtils.getOtherDateTime(2).
            ads_ids = intent.getStringExtra("ads_ids");
            doc_id = intent.getStringExtra("doc_id");
            start_date = currentTime;
            end_date = DateUtils.getOtherDateTime(2);
        }
        // Preselects the first usable day, but submit still requires tvTime to show something
        // other than its placeholder.
        chooseDay = start_date;
    }

    /**
     * Restricts the calendar to the days from initDateTime to endTime, with dashes stripped for
     * CalendarManager, and copies a picked day into tvTime and chooseDay. An empty endTime is
     * replaced with a far fixed end date so every later day stays selectable.
     */
    private void selectTime(String initDateTime, String endTime) {
        String endDate = "";
        if ("".equals(endTime)) {
            endDate = "2050-12-12";
        } else {
            endDate = endTime;
        }
        manager.setUsableDays(initDateTime.replace("-", ""), endDate.replace("-", ""));
        manager.setOnChooseListener(new Calendar.OnChooseListener() {
            @Override
            public void onSingleChoose(int year, int month, int day, boolean overdue, int gapToday,
                                       int weekday) {
                // Overdue days are ignored. Month and day are zero-padded, so month 3 and day 7
                // become -03-07, matching the yyyy-MM-dd form used elsewhere.
                if (!overdue) {
                    String chooseDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                    tvTime.setText(chooseDate);
                    chooseDay = chooseDate;
                }
            }
        });
        manager.show();
    }

    /**
     * Wires the click handlers. Each dialog writes its choice into both the visible text and the
     * field that submit reads.
     */
    private void setView() {
        findViewById(R.id.ll_look_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaSettingActivity.this, HelpDetailsActivity.class);
                intent.putExtra("title", "带粉案例展示");
                intent.putExtra("url", "http://m.adshop.example/index/sell");
                startActivity(intent);
            }
        });
        llPushTime2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No allowed hours means the caller gave no time window, so the tap is ignored.
                if (hours == null || hours.size() <= 0) {
                    return;
                }
                View outerView = LayoutInflater.from(MediaSettingActivity.this).inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(2);
                wv.setItems(hours);
                int pos = 0;
                // Preselects the wheel at the current choice. The shown text is a range like
                // 09:00-10:00, and because hours is ascending, the first listed hour it contains
                // is the start hour.
                if (!"请选择".equals(tvPushTime2.getText().toString())) {
                    for (int i = 0; i < hours.size(); i++) {
                        if (tvPushTime2.getText().toString().contains(hours.get(i))) {
                            pos = i;
                            break;
                        }
                    }
                }
                wv.setSeletion(pos);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });
                new AlertDialog.Builder(MediaSettingActivity.this).setTitle("选择推广起始时间").setView(outerView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the picked label as startHour and shows a one-hour range,
                                // so 09:00 shows 09:00-10:00 and 23:00 shows 23:00-24:00.
                                startHour = hours.get(wv.getSeletedIndex());
                                int startIntHour, endIntHour;
                                if (startHour.startsWith("0")) {
                                    startIntHour = Integer.parseInt(startHour.substring(1, 2));
                                } else {
                                    startIntHour = Integer.parseInt(startHour.substring(0, 2));
                                }
                                endIntHour = startIntHour + 1;
                                String startHourTemp = "", endHourTemp = "";
                                if (startIntHour > 9) {
                                    startHourTemp = startIntHour + ":00";
                                } else {
                                    startHourTemp = "0" + startIntHour + ":00";
                                }
                                if (endIntHour > 9) {
                                    endHourTemp = endIntHour + ":00";
                                } else {
                                    endHourTemp = "0" + endIntHour + ":00";
                                }
                                tvPushTime2.setText(startHourTemp + "-" + endHourTemp);
                            }
                        }).show();
            }
        });
        llPos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slot 1 is fixed by the caller, so the slot picker is disabled.
                if (choosePos == 1) {
                    return;
                }
                View outerView = LayoutInflater.from(MediaSettingActivity.this).inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(2);
                wv.setItems(Arrays.asList(articleTypes));
                int pos = 0;
                // Preselects the label exactly equal to the shown text, or index 0 while the
                // placeholder is shown.
                if (!"请选择".equals(tvPos.getText().toString())) {
                    for (int i = 0; i < articleTypes.length; i++) {
                        if (tvPos.getText().toString().equals(articleTypes[i])) {
                            pos = i;
                        }
                    }
                }
                wv.setSeletion(pos);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });
                new AlertDialog.Builder(MediaSettingActivity.this).setTitle("选择广告位").setView(outerView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvPos.setText(articleTypes[wv.getSeletedIndex()]);
                                // Converts index to slot number: the third label, index 2, gives
                                // slot 4.
                                choosePos = wv.getSeletedIndex() + 2;
                            }
                        }).show();
            }
        });

        llTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar is rebuilt on each tap using the bounds set in initData.
                selectTime(start_date, end_date);
            }
        });

        tvMade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order, and each failure shows a toast and stops. The order
                // is slot, then date, then push time if initData found hours to offer, then the
                // weekday rule if the intent carried is_workday.
                if (choosePos == -1) {
                    Toast.makeText(MediaSettingActivity.this, "请选择公众号广告位", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (chooseDay.equals("") || "请选择".equals(tvTime.getText().toString())) {
                    Toast.makeText(MediaSettingActivity.this, "请选择广告推送日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (hours.size() > 0) {
                    if ("请选择".equals(tvPushTime2.getText().toString())) {
                        Toast.makeText(MediaSettingActivity.this, "请选择广告推送时间", Toast.LENGTH_SHORT).show();
                    } else {
                        if (getIntent().hasExtra("is_workday")) {
                            // The weekday rule is judged on chooseDay, the yyyy-MM-dd date that
                            // will be sent.
                            if (DateUtils.isWeekendMethod(chooseDay)) {
                                Toast.makeText(MediaSettingActivity.this, "预计推送时间请选择工作日", Toast.LENGTH_SHORT).show();
                            } else {
                                sendDocData();
                            }
                        } else {
                            sendDocData();
                        }
                    }
                } else {
                    if (getIntent().hasExtra("is_workday")) {
                        if (DateUtils.isWeekendMethod(chooseDay)) {
                            Toast.makeText(MediaSettingActivity.this, "预计推送时间请选择工作日", Toast.LENGTH_SHORT).show();
                        } else {
                            sendDocData();
                        }
                    } else {
                        sendDocData();
                    }
                }
                // Logged for every tap that passes the slot and date checks, including taps later
                // stopped by the push-time or weekday toast.
                MobclickAgent.onEvent(MediaSettingActivity.this, "Submit");
            }

        });
    }

    /**
     * Posts the slot, date, start hour, ad type and ids, and shows a loading indicator until
     * DealNetResponse reports the outcome. On success it shows a notice whose wording depends on
     * ads_type. Only after that notice is acknowledged is the indicator hidden and the order list
     * opened. On failure it just hides the indicator and logs Submit_Failed.
     */
    private void sendDocData() {
        final LoadingDialog dialog = new LoadingDialog(MediaSettingActivity.this);
        dialog.showIndicator("正在生成订单...");
        // startHour may still hold the intent's start_time, or be empty for orders without a time
        // window. doc_id stays empty for doc orders.
        WxbHttpComponent.getInstance().setMediaAccount(raw_id, choosePos, chooseDay, startHour, ads_type, ads_ids, doc_id,
                new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            DealNetResponse.dealWxbResponse(MediaSettingActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                                @Override
                                public void exec() {
                                    String tip = "";
                                    if (ads_type.equals("doc")) {
                                        tip = "订单已生成 ，请按设定的时间完成推送并上传链接，若未在广告主设定的指定推文时段内完成推送，则视为未推送，订单会自动失效";
                                    } else {
                                        tip = "订单已生成 ，请按设定的日期完成推送并上传链接，超过3天仍未完成推送的视为未推送，订单会自动失效";
                                    }
                                    ShowTipsDialog.showNotice(MediaSettingActivity.this, "提示", tip, new ShowTipsDialog.Callback() {
                                        @Override
                                        public void exec() throws IOException {
                                            dialog.hideIndicator();
                                            MobclickAgent.onEvent(MediaSettingActivity.this, "Submit_Succeed");
                                            Intent intent = new Intent(MediaSettingActivity.this, OrderListActivity.class);
                                            intent.putExtra("id", raw_id);
                                            intent.putExtra("account", account_name);
                                            intent.putExtra("type", 1);
                                            startActivity(intent);
                                            // The broadcast and setResult both come before finish,
                                            // so the caller receives RESULT_OK when this screen
                                            // closes.
                                            sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                }
                            }, new DealNetResponse.FailureCallback() {
                                @Override
                                public void exec() {
                                    dialog.hideIndicator();
                                    MobclickAgent.onEvent(MediaSettingActivity.this, "Submit_Failed");
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.hideIndicator();
                        }
                    }
                });
    }

    private void initView() {
        tvPos = (TextView) findViewById(R.id.tv_accoutn_area);
        tvTime = (TextView) findViewById(R.id.tv_push_time);
        tvMade = (TextView) findViewById(R.id.tv_update_info);
        llPos = (LinearLayout) findViewById(R.id.ll_accoutn_area);
        llTime = (LinearLayout) findViewById(R.id.ll_push_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu is empty; only the Up button is handled
        // below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow, enabled in onCreate, just closes the screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;

        }
        return true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When request 10 returns RESULT_OK, this broadcasts CHOOSE_ARTICLE_DOC and closes this
        // screen as well.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            sendBroadcast(new Intent("CHOOSE_ARTICLE_DOC"));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start/end and resume/pause calls are paired so that MobclickAgent can time the
        // CarryUserSetPage view.
        MobclickAgent.onPageStart("CarryUserSetPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CarryUserSetPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Checks for the SUBMIT_MEDIA_ARTICLE action it was registered for, and takes no action when
     * it arrives.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SUBMIT_MEDIA_ARTICLE".equals(intent.getAction())) {
            }
        }
    }
}
