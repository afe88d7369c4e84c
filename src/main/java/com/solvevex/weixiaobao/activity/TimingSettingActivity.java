/*
 * Lets the user schedule a mass send of one chosen material at a chosen date and time, in one of
 * two modes held in isUseWxb. In direct mode (today or tomorrow) it runs a chain of
 * public-platform checks and schedules there itself. In server mode (later dates, or editing a
 * loaded job) it posts the shared JSONObject row to the app's own backend through
 * WxbHttpComponent. onCreate fills row from an "update_row" extra or blanks it, and the picker
 * listeners set datetimeStr, newAppId and the mode. onResume redraws labels from these fields, and
 * the save menu item routes to getSendData or messageSend. Network callbacks run off the main
 * thread and post all UI work through a main-looper Handler.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.WechatMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.TimerMaterialActivity;
import com.solvevex.weixiaobao.func.TimerSendQrcodeActivity;
import com.solvevex.weixiaobao.func.mass.MassActivity;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimingSettingActivity extends BaseActivity {

    /**
     * Picker rows and labels found by id in initView and setViewListener, not by ButterKnife.
     */
    private RelativeLayout datetimePicker;
    private RelativeLayout materialPicker;
    private TextView datetimeText;
    private TextView materialText;
    private EditText mobileEditText;
    /**
     * Holds "yyyy-MM-dd HH:mm" (16 chars) after a pick, or "yyyy-MM-dd HH:mm:ss" (19 chars) when
     * loaded from an existing job; getSendData tells the two apart by length.
     */
    private String datetimeStr = "";
    private LinearLayout btnCancel;
    private LinearLayout errorLinear;

    /**
     * Request body for setSendTimerAction and source of the prefilled time and phone; keys are id,
     * raw_id, password, media_id, send_time, mobile, title, total_count and auth_id.
     */
    private JSONObject row;

    /**
     * -1000 means no status was loaded; setView shows the cancel button only when this is exactly
     * 0.
     */
    private int status = -1000;
    /**
     * Selected material id; null means never chosen and "" means cleared by a mode switch, and
     * both count as unset everywhere it is checked.
     */
    private String newAppId;
    private String title;
    /**
     * Kept as a string because it is copied straight from the loaded row or from the material
     * screen's result extra.
     */
    private String total_count;
    private Context mContext;
    private String auth_id;
    /**
     * today and nextday are compared by string equality with the picker's zero-padded yyyy-MM-dd
     * date, so they must use that same format to match.
     */
    private String today;
    private String nextday;
    /**
     * Captured once in onCreate; messageSend and send use it for cookie and token.
     */
    private Account curAccount;
    /**
     * A value of 1 makes saving in server mode ask for confirmation first.
     */
    private int message_tag;

    /**
     * rlPhone and tvTip are filled by the ViewBinder during ButterKnife.bind.
     */
    @Bind(R.id.rl_phone)
    LinearLayout rlPhone;
    @Bind(R.id.tv_tip)
    TextView tvTip;

    /**
     * true = server job (phone row shown, TimerAuthorMaterialActivity for material); false =
     * direct platform scheduling.
     */
    boolean isUseWxb = false;
    /**
     * Cleared when editing a loaded job; the date picker then only enforces "later than now" and
     * never switches mode.
     */
    boolean isFirstSetting = true;


    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_func_timer_editor);
        // Must run before tvTip is used on the next lines, since binding is what assigns tvTip and
        // rlPhone.
        ButterKnife.bind(this);
        curAccount = WebchatComponent.getCurrentAccountInfo();
        mContext = this;
        // Both day strings are computed once at creation, so a screen left open past midnight
        // keeps the old pair.
        today = ToolUtil.getOtherDateTime(0);
        nextday = ToolUtil.getOtherDateTime(1);
        auth_id = getIntent().getStringExtra("auth_id");
        message_tag = getIntent().getIntExtra("message_tag", 0);
        tvTip.setText(Html.fromHtml("您可以选择5分钟后的今、明两天内任意时刻定时群发，<font color=\"#ff0000\">成功设置后不支持修改</font>，但在设定的时间之前可取消，取消后不占用群发条数。"));


        // initView must come first because setViewListener dereferences the views it finds; the
        // phone row starts hidden since a new job begins in direct mode.
        initView();
        setViewListener();
        rlPhone.setVisibility(View.GONE);


        Intent it = getIntent();

        try {
            // Created inside the try, so a malformed update_row leaves row with whatever keys were
            // put before the failure.
            row = new JSONObject();

            // A loaded job is always treated as a server job, and isFirstSetting is cleared so the
            // date picker cannot change its mode.
            if (it != null && it.hasExtra("update_row")) {

                isFirstSetting = false;
                isUseWxb = true;
                rlPhone.setVisibility(View.VISIBLE);
                tvTip.setText("微小宝将在您设置的时间前后10分钟内为您群发制定素材，如果尝试多次仍然群发失败，将会短信通知您检查处理。");

                JSONObject rowLocal = new JSONObject(it.getStringExtra("update_row"));
                // JSONObject.getString throws on a missing key, hence the has() guard on every
                // field.
                newAppId = rowLocal.has("media_id") ? rowLocal.getString("media_id") : null;
                title = rowLocal.has("title") ? rowLocal.getString("title") : null;
                total_count = rowLocal.has("total_count") ? rowLocal.getString("total_count") : "0";
                row.put("id", rowLocal.has("id") ? rowLocal.getString("id") : null);
                row.put("raw_id", rowLocal.has("raw_id") ? rowLocal.getString("raw_id") : null);
                row.put("password", rowLocal.has("password") ? rowLocal.getString("password") : null);
                row.put("media_id", rowLocal.has("media_id") ? rowLocal.getString("media_id") : null);
                if (rowLocal.has("send_time")) {
                    // The stored int send_time is turned into the 19-char "yyyy-MM-dd HH:mm:ss"
                    // form; datetimeStr gets it too, so getSendData later sends it without adding
                    // seconds.
                    String datetimeLocal = ToolUtil.formatDataTime(rowLocal.getInt("send_time"), "yyyy-MM-dd HH:mm:ss");
                    row.put("send_time", datetimeLocal);
                    datetimeStr = datetimeLocal;
                } else {
                    // With org.json, putting null removes the key, so row.has("send_time") is
                    // false afterwards.
                    row.put("send_time", null);
                }

                row.put("mobile", rowLocal.has("mobile") ? rowLocal.getString("mobile") : null);
                row.put("title", rowLocal.has("title") ? rowLocal.getString("title") : null);
                row.put("total_count", rowLocal.has("total_count") ? rowLocal.getString("total_count") : null);

                // Without a status key the sentinel -1000 stays and the cancel button remains
                // hidden.
                if (rowLocal.has("status"))
                    status = rowLocal.getInt("status");

            } else {

                // These null puts remove the keys, so a new row ends up holding only total_count =
                // 0; in particular the cancel button finds no id and just closes the screen.
                row.put("id", null);
                row.put("raw_id", null);
                row.put("password", null);
                row.put("media_id", null);
                row.put("send_time", null);
                row.put("mobile", null);
                row.put("title", null);
                row.put("total_count", 0);
                newAppId = null;

            }

        } catch (Exception e) {
            // The failure is only logged; the screen stays usable with whatever row holds.
            e.printStackTrace();
        }


    }

    /**
     * Looks up views not handled by ButterKnife; materialText and mobileEditText are looked up in
     * setViewListener instead.
     */
    private void initView() {
        btnCancel = (LinearLayout) findViewById(R.id.ll_button_cancel);
        datetimePicker = (RelativeLayout) this.findViewById(R.id.datetime_picker);
        materialPicker = (RelativeLayout) this.findViewById(R.id.material_picker);
        datetimeText = (TextView) this.findViewById(R.id.datetimeText);
        errorLinear = (LinearLayout) this.findViewById(R.id.protect_opened_msg);
    }

    private void setViewListener() {

        // For a saved job (row has a non-empty id) deletes it on the server, then closes; for an
        // unsaved one it only closes.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    final String id;
                    if (row.has("id")) {
                        id = row.getString("id");
                    } else {
                        id = null;
                    }

                    // An empty id counts the same as a missing one.
                    if (id != null && !id.equals("")) {
                        final LoadingDialog dialog = new LoadingDialog(TimingSettingActivity.this);
                        dialog.showIndicator();
                        // removeSendTiming returns its JSON synchronously, so it runs on a worker
                        // thread and results come back through main-looper posts.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    JSONObject object = WxbHttpComponent.getInstance().removeSendTiming(id);
                                    final int errcode;
                                    // A reply without errcode is treated as failure code -1.
                                    if (object.has("errcode"))
                                        errcode = object.getInt("errcode");
                                    else
                                        errcode = -1;
                                    if (errcode == 0) {
                                        new Handler(Looper.getMainLooper())
                                                .post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        dialog.hideIndicator();
                                                        // The broadcast lets receivers registered for
                                                        // "SETTING_WXB_TIMER" react to the change before
                                                        // this screen closes.
                                                        sendBroadcast(new Intent("SETTING_WXB_TIMER"));
                                                        finish();
                                                    }
                                                });
                                    } else {
                                        new Handler(Looper.getMainLooper())
                                                .post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        dialog.hideIndicator();
                                                        // The non-zero errcode is handed to
                                                        // ToolUtil.reLoginWxbAccount together with this
                                                        // activity.
                                                        ToolUtil.reLoginWxbAccount(TimingSettingActivity.this, errcode);
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new Handler(Looper.getMainLooper())
                                            .post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.hideIndicator();
                                                    Toast.makeText(TimingSettingActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }
                        }).start();
                    } else {
                        finish();
                    }
                } catch (Exception e) {

                }
            }
        });

        // Assigned here rather than in initView, but still before any click handler or onResume's
        // setView reads them.
        this.materialText = (TextView) this.findViewById(R.id.material_text);
        this.mobileEditText = (EditText) this.findViewById(R.id.mobile_edit);


        // Builds a fresh dialog on each click, prefilled from row's send_time when present, and on
        // confirm validates the pick and sets datetimeStr and possibly the mode.
        datetimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(TimingSettingActivity.this);
                LayoutInflater inflater = TimingSettingActivity.this.getLayoutInflater();

                final View datetimePickerView = inflater.inflate(R.layout.activity_datetime_picker, null);
                final DatePicker datePicker = (DatePicker) datetimePickerView.findViewById(R.id.date_picker);
                final TimePicker timePicker = (TimePicker) datetimePickerView.findViewById(R.id.time_picker);

                String initDateTime = null;
                try {
                    // Throws when the send_time key was removed by a null put; the catch leaves
                    // initDateTime null, so the pickers keep their current-date defaults.
                    initDateTime = row.getString("send_time");
                } catch (Exception e) {

                }
                if (initDateTime != null
                        && !initDateTime.equals("")) {
                    try {
                        // Fixed offsets assume a "yyyy-MM-dd HH:mm..." string: 0-4 year, 5-7
                        // month, 8-10 day, 11-13 hour, 14-16 minute; the month has 1 subtracted
                        // because DatePicker months start at 0.
                        datePicker.init(
                                Integer.valueOf(initDateTime.substring(0, 4)),
                                Integer.valueOf(initDateTime.substring(5, 7)) - 1,
                                Integer.valueOf(initDateTime.substring(8, 10)),
                                null);


                        // setHour and setMinute exist from API 23, while older releases only have
                        // setCurrentHour and setCurrentMinute, so the branch covers both ranges.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            timePicker.
                                    setHour(Integer.valueOf(initDateTime.substring(11, 13)));
                            timePicker.
                                    setMinute(Integer.valueOf(initDateTime.substring(14, 16)));

                        } else {
                            timePicker.
                                    setCurrentHour(Integer.valueOf(initDateTime.substring(11, 13)));
                            timePicker.
                                    setCurrentMinute(Integer.valueOf(initDateTime.substring(14, 16)));
                        }

                    } catch (Exception e) {

                    }
                }

                // 24-hour mode makes the hour read back 0-23 with no AM/PM step.
                timePicker.setIs24HourView(true);
                // Blocking descendant focus stops the pickers' inner fields from taking focus, so
                // values change only through the spinners.
                datePicker.setDescendantFocusability(android.widget.DatePicker.FOCUS_BLOCK_DESCENDANTS);
                timePicker.setDescendantFocusability(android.widget.DatePicker.FOCUS_BLOCK_DESCENDANTS);

                // The dialog gets no built-in buttons; the inflated layout's own btn_cancel and
                // btn_sure are wired below.
                builder.setView(datetimePickerView)
                        .setPositiveButton(null, null);

                final AlertDialog alertDialog = builder.create();

                datetimePickerView.findViewById(R.id.btn_cancel).
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                // str is "now" at the moment the dialog opens, not when the user confirms, and
                // only the edit branch compares against it.
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                final String str = formatter.format(curDate);
                datetimePickerView.findViewById(R.id.btn_sure).
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    //设置定时

                                    int y = datePicker.getYear();
                                    // Converts the zero-based month to calendar numbering before
                                    // formatting.
                                    int m = datePicker.getMonth() + 1;
                                    int d = datePicker.getDayOfMonth();
                                    int h;
                                    int mm;
// Reads the hour with the getter matching the SDK level, as done when setting it.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    h = timePicker.getHour();
}else {
    h = timePicker.getCurrentHour();
}
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        mm = timePicker.getMinute();
} else {
                                    mm = timePicker.getCurrentMinute();
                                }

                                // Current time is taken at confirm time for the distance check
                                // below.
                                long currentTime = System.currentTimeMillis();
                                // Zero-padded to match today and nextday, e.g. m = 3, d = 7 gives
                                // "-03-07" rather than "-3-7".
                                String dateStr = y
                                        + "-"
                                        + (m < 10 ? "0" + m : m)
                                        + "-"
                                        + (d < 10 ? "0" + d : d);

                                // Adds ":00" seconds so the combined string parses with the
                                // "yyyy-MM-dd HH:mm:ss" pattern on the next line.
                                String timeStr = (h < 10 ? "0" + h : h)
                                        + ":"
                                        + (mm < 10 ? "0" + mm : mm) + ":00";
                                // oldTime is the chosen moment; the distance to it from now is
                                // compared with 5 below, and only in the today/tomorrow branch.
                                long oldTime = DateUtils.formatDataTimeLong(dateStr + " " + timeStr, "yyyy-MM-dd HH:mm:ss");
                                long longDistanceHour = DateUtils.getLongDistanceHour(currentTime, oldTime);
                                // ymd repeats dateStr, and hm omits seconds, so datetimeStr always
                                // ends up as the 16-char "yyyy-MM-dd HH:mm".
                                String ymd = y + "-" + (m < 10 ? "0" + m : m) + "-" + (d < 10 ? "0" + d : d);
                                String hm = (h < 10 ? "0" + h : h)
                                        + ":"
                                        + (mm < 10 ? "0" + mm : mm);

                                // On a first setting the chosen date decides the mode: any date
                                // other than today or tomorrow goes to server mode, while today or
                                // tomorrow must pass the distance check and stays in direct mode.
                                if (isFirstSetting) {
                                    if (!dateStr.equals(today) && !dateStr.equals(nextday)) {
                                        //微小宝
                                        datetimeStr = ymd + " " + hm;
                                        // Only server mode writes send_time into row; direct mode
                                        // keeps the time in datetimeStr alone, which messageSend
                                        // reads.
                                        row.put("send_time", datetimeStr);
                                        datetimeText.setText(datetimeStr);
                                        alertDialog.dismiss();

                                        // Moving into server mode from direct mode clears the
                                        // material, because each mode picks from a different
                                        // material screen; staying in server mode keeps it.
                                        if (!isUseWxb) {
                                            newAppId = "";
                                            materialText.setText("未设定");
                                        }

                                        isUseWxb = true;
                                        rlPhone.setVisibility(View.VISIBLE);
                                        tvTip.setText("微小宝将在您设置的时间前后10分钟内为您群发制定素材，如果尝试多次仍然群发失败，将会短信通知您检查处理。");
                                    } else if (longDistanceHour <= 5) {
                                        Toast.makeText(TimingSettingActivity.this, "请选择5分钟后的今、明两天内的任意时刻", Toast.LENGTH_SHORT).show();
                                    } else {
                                        datetimeStr = ymd + " " + hm;
                                        datetimeText.setText(datetimeStr);
                                        alertDialog.dismiss();

                                        // The reverse switch, from server mode back to direct,
                                        // clears the material for the same reason.
                                        if (isUseWxb) {
                                            newAppId = "";
                                            materialText.setText("未设定");
                                        }

                                        isUseWxb = false;
                                        rlPhone.setVisibility(View.GONE);
                                        tvTip.setText(Html.fromHtml("您可以选择5分钟后的今、明两天内任意时刻定时群发，<font color=\"#ff0000\">成功设置后不支持修改</font>，但在设定的时间之前可取消，取消后不占用群发条数。"));
                                    }

                                } else {
                                    //计划任务
                                    boolean betweenDate = true;
                                    try {
                                        // Passes "now" first and the pick second, so the result is
                                        // true only when the pick is strictly later at minute
                                        // precision; an equal minute counts as an error. The
                                        // unpadded string still parses, because SimpleDateFormat
                                        // accepts fewer digits than the pattern shows.
                                        betweenDate = compareDate(str, y + "-" + m + "-" + d + " " + h + ":" + mm);
                                        if (betweenDate) {
                                            datetimeStr = ymd + " " + hm;
                                            row.put("send_time", datetimeStr);
                                            datetimeText.setText(datetimeStr);
                                            alertDialog.dismiss();
                                        } else {
                                            Toast.makeText(TimingSettingActivity.this, "设置时间错误", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        // Failures are dropped, leaving the dialog open with
                                        // nothing changed.
                                        e.getMessage();
                                    }
                                }

                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                });
                alertDialog.show();
            }
        });

        // Server mode opens TimerAuthorMaterialActivity and direct mode opens
        // TimerMaterialActivity; request code 0 is the one onActivityResult expects for a material
        // result.
        materialPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent timerMaterial = null;
                if (isUseWxb) {
                    timerMaterial = new Intent(TimingSettingActivity.this, TimerAuthorMaterialActivity.class);
                } else {
                    timerMaterial = new Intent(TimingSettingActivity.this, TimerMaterialActivity.class);
                }

                String appId = null;
                if (newAppId != null)
                    appId = newAppId;

                // Passing the current id as itemId lets the material screen know what is already
                // selected.
                if (appId != null && !"".equals(appId)) {
                    timerMaterial.putExtra("itemId", appId);
                    materialText.setText("已设定");
                }
                // auth_id from this screen's intent is forwarded unchanged.
                timerMaterial.putExtra("auth_id", auth_id);
                startActivityForResult(timerMaterial, 0);
            }
        });
    }

    /**
     * Returns true only when the second argument (the candidate time in the caller) is strictly
     * after the first; e.g. first "… 10:00", second "… 10:05" makes c1 later than c2, compareTo
     * gives a positive value, and the result is true.
     */
    private boolean compareDate(String now, String candidate) {
        boolean flag = true;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(df.parse(candidate));//设置起时间
            c2.setTime(df.parse(now));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        int result = c1.compareTo(c2);
        // Equal times and earlier times both give false.
        if (result == 0) flag = false;
        else if (result < 0) flag = false;
        else flag = true;
        return flag;
    }

    /**
     * Only RESULT_OK results are handled; cancelled sub-screens change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (isUseWxb) {
                // Server mode also keeps title and total_count, because getSendData copies both
                // into the saved row.
                if (requestCode == 0 && data.hasExtra("newAppId")) {
                    newAppId = data.getStringExtra("newAppId");
                    title = data.getStringExtra("title");
                    total_count = data.getStringExtra("total_count");

                    materialText.setText("已设定");
                }

            } else {

                if (requestCode == 0 && data.hasExtra("newAppId")) {
                    newAppId = data.getStringExtra("newAppId");
                    materialText.setText("已设定");
                }
                //返回群发成功
                if (requestCode == 10) {
                    finish();
                }

            }

        }
    }

    /**
     * setView runs on every resume, including after returning from the material screen, so labels
     * reflect the current fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setView();
    }

    /**
     * Redraws the material label, phone field, time label and cancel button from the fields,
     * fetching the user's phone when row has none.
     */
    private void setView() {

        if (newAppId != null && !"".equals(newAppId)) {
            materialText.setText("已设定");
        }


        try {
            // A phone in row is copied only into an empty field, so text the user typed is never
            // overwritten.
            if (row.has("mobile") && row.getString("mobile") != null
                    && !row.getString("mobile").equals("")) {

                if ((!"".equals(mobileEditText.getText().toString()))) {

                } else {
                    mobileEditText.setText(row.getString("mobile"));
                }

            } else {
                try {
                    // Runs asynchronously; the reply's mobile is stored in row, so later resumes
                    // skip this request, and it is shown only if the field is still empty when it
                    // arrives.
                    WxbHttpComponent.getInstance().userInfo(new WxbHttpComponent.HttpCallback() {

                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                JSONObject resp = new JSONObject(response.body().string());
                                if (resp.has("mobile")) {
                                    final String mobileLocal = resp.getString("mobile");
                                    row.put("mobile", mobileLocal);
                                    new Handler(Looper.getMainLooper())
                                            .post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if ((!"".equals(mobileEditText.getText().toString()))) {

                                                    } else {
                                                        mobileEditText.setText(mobileLocal);
                                                    }
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }

            // Only server-mode picks and loaded jobs put send_time in row, so a direct-mode time
            // stays on the label the picker set.
            if (row.has("send_time") && row.getString("send_time") != null) {

                String send_time = row.getString("send_time");
                // A 19-char "yyyy-MM-dd HH:mm:ss" value is cut to its first 16 chars, dropping
                // ":ss" to match the picker's format.
                if (send_time.length() > 18) {
                    //去掉秒
                    send_time = send_time.substring(0, 16);
                }

                this.datetimeText.setText(send_time);

            }

            // The cancel button appears only for a loaded job whose status is exactly 0.
            if (status == 0) {
                btnCancel.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the account's mass-send page: an HTML reply (starting with "<") leads to
     * agreeVertifyClick, a strategy without protect_status opens the verify-authority dialog, and
     * a protect_status other than 0 or 4 reveals errorLinear.
     */
    private void showError() {
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        WechatRequest masssendpage = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", curAccount);
        masssendpage.setQuery("token", curAccount.getToken());

        WechatRequestComponent.call(this, masssendpage, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    if (reponseStr.startsWith("<")) {
                        WechatMaterialAdapter.agreeVertifyClick(TimingSettingActivity.this);
                    } else {
                        final JSONObject resp = new JSONObject(reponseStr);
                        // A base_resp.ret other than 0 shows a parse-error toast and stops.
                        final int newRet = resp.getJSONObject("base_resp").getInt("ret");
                        if (newRet != 0) {
                            handler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(TimingSettingActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        } else {
                            // strategy_info arrives as a JSON string inside the reply, so it is
                            // parsed a second time.
                            final JSONObject strategyInfo = new JSONObject(resp.getString("strategy_info"));
                            if (!strategyInfo.has("protect_status")) {
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                WechatMaterialAdapter.openVerifyAuthority(TimingSettingActivity.this, strategyInfo);
                                            }
                                        });
                            } else {


                                int protect_status;
                                if (strategyInfo.has("protect_status")) {
                                    protect_status = strategyInfo.getInt("protect_status");
                                } else {
                                    protect_status = 0;
                                }
                                if (protect_status != 0 && protect_status != 4) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            errorLinear.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    return;
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(TimingSettingActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        });
    }

    /**
     * Adds menu_timer_editor, which holds the save action, on top of the base menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_timer_editor, menu);
        return true;
    }

    /**
     * Home closes the screen; save goes to the server path or the direct path depending on
     * isUseWxb.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.action_save:
                if (isUseWxb) {
                    // With message_tag 1 the save waits for confirmation, and choosing cancel
                    // closes the whole screen rather than just the dialog.
                    if (message_tag == 1) {
                        ConfirmAlertDialog.showNotice(this, "提示", "以下文章与原创库中的文章相似，将变为分享样式，全文需跳转到原创文章阅读。\n若您的公众号已获得白名单授权，默认按照转载权限发出，是否仍然设置定时群发？", "确定", "取消",
                                new ConfirmAlertDialog.SureCallback() {
                                    @Override
                                    public void exec() throws IOException {
                                        getSendData();
                                    }
                                }, new ConfirmAlertDialog.CancleCallback() {
                                    @Override
                                    public void exec() throws IOException {
                                        TimingSettingActivity.this.finish();
                                    }
                                });
                        // Leaving here keeps getSendData from running a second time before the
                        // dialog is answered.
                        break;
                    }
                    getSendData();

                } else {
                    // Direct mode passes the 16-char datetimeStr and the material id; send_time in
                    // row is not used.
                    messageSend(newAppId, datetimeStr);
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Copies the phone, time and material into row, then checks time, material and phone in that
     * order and saves only when all three are set; the first missing one gets its own toast.
     */
    private void getSendData() {
        if (getIntent().hasExtra("TimingMassanding")) {
            // Logs the analytics event only when the screen was opened with the "TimingMassanding"
            // extra.
            MobclickAgent.onEvent(this, "EditTimingMassanding2");
        }

        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        if (curAccount != null) {
            try {
                if (row.has("id"))
                    row.getString("id");
            } catch (Exception e) {

            }

            try {
                /** 1、从页面获取手机号 */
                row.put("mobile", mobileEditText.getText().toString());
                /** 2、从页面获取群发时间 */
                if (datetimeStr.length() > 18) {
                    row.put("send_time", datetimeStr);
                } else {
                    row.put("send_time", datetimeStr + ":00");
                }

                // A null newAppId removes the media_id key, which is why the check below tests
                // has() first.
                row.put("media_id", newAppId);
                row.put("title", title);
                row.put("total_count", total_count);
                row.put("auth_id", auth_id);

                if (row.getString("send_time") != null
                        && !row.getString("send_time").equals("")) {

                    if (row.has("media_id") && row.getString("media_id") != null
                            && !row.getString("media_id").equals("")) {
                        if (row.getString("mobile") != null
                                && !row.getString("mobile").equals("")) {
                            // All three fields are present, so the row is posted.
                            saveSendSetting();
                        } else {
                            Toast.makeText(TimingSettingActivity.this, "未设置手机号", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(TimingSettingActivity.this, "未设置群发素材", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TimingSettingActivity.this, "未设置群发时间", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts row with a loading indicator shown; errcode 0 broadcasts "SETTING_WXB_TIMER", toasts
     * and closes, and any other errcode shows the server's msg text.
     */
    private void saveSendSetting() {

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator();

        WxbHttpComponent.getInstance().setSendTimerAction(row, new WxbHttpComponent.HttpCallback() {

            @Override
            public void exec(Response response) throws IOException {
                try {
                    String resp = response.body().string();
                    JSONObject respJSON = new JSONObject(resp);
                    final int errcode = respJSON.getInt("errcode");
                    // msg defaults to "" so the failure toast never gets a null.
                    final String msg = respJSON.has("msg") ? respJSON.getString("msg") : "";
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {

                                @Override
                                public void run() {

                                    if (errcode == 0) {
                                        sendBroadcast(new Intent("SETTING_WXB_TIMER"));
                                        Toast.makeText(TimingSettingActivity.this, "设置成功", Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        if (msg.contains("48003")) {
                                        }
                                        Toast.makeText(TimingSettingActivity.this, msg, Toast.LENGTH_LONG).show();
                                    }

                                }
                            });
                } catch (Exception e) {
                }
                // Posted outside the try, so the indicator is hidden even when the reply cannot be
                // parsed.
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {

                            @Override
                            public void run() {

                                dialog.hideIndicator();
                            }
                        });
            }
        });
    }

    // 群发
    private void messageSend(final String appId, String time0) {
        final String send_time;
        try {

            // Both a material id and a time are required; otherwise only the toast below is shown.
            if (appId != null && !"".equals(appId) && !"".equals(time0)) {

                // datetimeStr lacks seconds, so ":00" is added before DateUtils.formatDataTime2
                // converts it.
                send_time = DateUtils.formatDataTime2(time0 + ":00");
                // The loading message is hidden by each main-thread post that ends the chain.
                showLoading(this, "校验群发内容中...");

                WechatRequest masssendpage = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", curAccount);
                masssendpage.setQuery("token", curAccount.getToken());

                WechatRequestComponent.call(mContext, masssendpage, new WechatRequestComponent.Callback() {
                    @Override
                    public void exec(String reponseStr) throws IOException {
                        try {
                            // Only JSON replies are processed; a reply starting with "<" ends the
                            // loading and goes to the verification prompt instead.
                            if (!reponseStr.startsWith("<")) {
                                JSONObject resp = new JSONObject(reponseStr);
                                // A page-level failure shows its code in the toast and ends the
                                // chain.
                                final int retCode = resp.getJSONObject("base_resp").getInt("ret");

                                if (resp.getJSONObject("base_resp").getInt("ret") != 0) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            hideLoading();
                                            Toast.makeText(mContext, "群发失败：" + retCode, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                } else {
                                    // check_send_timeAction is called synchronously inside this
                                    // callback and checks the chosen send time.
                                    Response response = MPWeixinUtil.check_send_timeAction(curAccount.getCookie(),curAccount.getToken(),send_time);
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    final int ret = jsonObject.getJSONObject("base_resp").getInt("ret");
                                    if (ret != 0) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            public void run() {
                                                hideLoading();
                                                // The two codes each get a dedicated toast, as their
                                                // texts show; any other code is shown raw.
                                                if (64004 == ret) {
                                                    Toast.makeText(mContext, "当日没有群发数量了", Toast.LENGTH_SHORT).show();
                                                } else if (200013 == ret) {
                                                    Toast.makeText(mContext, "操作频率过高，请明天再试", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(mContext, "群发失败" + ret, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                        return;
                                    } else {
                                        // strategy_info is itself a JSON string, so it is parsed
                                        // again.
                                        final JSONObject strategyInfo = new JSONObject(resp.getString("strategy_info"));
                                        // Without protect_status the verify-authority dialog is
                                        // opened and scheduling stops.
                                        if (!strategyInfo.has("protect_status")) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                public void run() {
                                                    hideLoading();
                                                    WechatMaterialAdapter.openVerifyAuthority(mContext, strategyInfo);
                                                }
                                            });
                                            return;
                                        }
                                        final int protectStatus;
                                        if (strategyInfo.has("protect_status")) {
                                            protectStatus = strategyInfo.getInt("protect_status");
                                        } else {
                                            protectStatus = 0;
                                        }
                                        // wx_alias and operation_seq default to "" when missing
                                        // and are passed on to send().
                                        final String wxAlias;
                                        if (strategyInfo.has("wx_alias")) {
                                            wxAlias = strategyInfo.getString("wx_alias");
                                        } else {
                                            wxAlias = "";
                                        }
                                        final String operationSeq;
                                        if (resp.has("operation_seq")) {
                                            operationSeq = resp.getString("operation_seq");
                                        } else {
                                            operationSeq = "";
                                        }
                                        int first_check = 1;
                                        int checkTime = 0;
                                        String articleList;
                                        String message;
                                        // 原创检测仍在进行时（154011）重试，最多再查 9 次
                                        while (true) {
                                            // Each round rebuilds the request with a fresh random
                                            // value.
                                            String checkArticleUrl = "/cgi-bin/masssend?action=get_appmsg_copyright_stat";
                                            WechatRequest checkArticleRequest = new WechatRequest("https://mp.weixin.qq.com" + checkArticleUrl, curAccount);
                                            checkArticleRequest.setQuery("token", curAccount.getToken());
                                            checkArticleRequest.setQuery("lang", "zh_CN");
                                            HashMap<String, String> checkPostData = new HashMap<>();
                                            checkPostData.put("token", curAccount.getToken());
                                            checkPostData.put("lang", "zh_CN");
                                            checkPostData.put("f", "json");
                                            checkPostData.put("random", "" + Math.random());
                                            checkPostData.put("first_check", "" + first_check);
                                            checkPostData.put("type", "10");
                                            checkPostData.put("appmsgid", appId);
                                            first_check = 0;
                                            checkArticleRequest.setPostData(checkPostData);
                                            // This call is synchronous, which is why the loop can
                                            // run on the callback's thread.
                                            String checkArticleResp = WechatRequestComponent.call((Activity) mContext, checkArticleRequest);
                                            JSONObject checkArticleRespJson = new JSONObject(checkArticleResp);
                                            final int checkArticleRet = checkArticleRespJson.getJSONObject("base_resp").getInt("ret");
                                            // Each 154011 repeats the request at once, with no
                                            // delay; checkTime runs 0 to 8 through nine retries,
                                            // so after ten replies of 154011 in total it gives up
                                            // waiting and uses the plain confirmation.
                                            if (checkArticleRet == 154011) {
                                                if (checkTime < 9) {
                                                    checkTime++;
                                                    continue;
                                                } else {
                                                    articleList = null;
                                                    message = "消息开始群发后无法撤销，是否确认群发？";
                                                    break;
                                                }
                                            } else if (checkArticleRet == 154009) {
                                                // 154009 needs no article list, only the plain
                                                // confirmation.
                                                articleList = null;
                                                message = "消息开始群发后无法撤销，是否确认群发？";
                                                break;
                                            } else if (checkArticleRet == 154008) {
                                                // For 154008 the "list" field is a JSON string whose
                                                // inner "list" array holds the similar articles; the
                                                // raw string is kept for the QR screen, and the
                                                // message gets one line per article, numbered from 1
                                                // and joined by <br/>.
                                                articleList = checkArticleRespJson.getString("list");
                                                JSONObject list = new JSONObject(checkArticleRespJson.getString("list"));
                                                JSONArray articles = list.getJSONArray("list");
                                                message = "以下文章与原创库中的文章相似，将自动替换成原文章内容，且系统将会自动为文章注明转载来源：<br/>";
                                                for (int i = 0; i < articles.length(); i++) {
                                                    JSONObject article = articles.getJSONObject(i);
                                                    message = message + (i + 1) + ":文章《" + article.getString("article_title") + "》" + "的相似文章：《"+"<a href=\"" + article.getString("source_url") + "\" target=\"_blank\">" + article.getString("source_title") + "》</a>";
                                                    if (i != articles.length() - 1) {
                                                        message = message + "<br/>";
                                                    }
                                                }
                                                break;
                                            } else {
                                                // Any other code ends the chain with a toast showing
                                                // the code.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    public void run() {
                                                        hideLoading();
                                                        Toast.makeText(mContext, "群发失败-" + checkArticleRet, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                return;
                                            }
                                        }
                                        // Copied into finals so the posted runnable can capture
                                        // them.
                                        final String msg = message;
                                        final String finalArticleList = articleList;
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            public void run() {
                                                hideLoading();
                                                // send() runs only if the user accepts the notice,
                                                // always with direct_send "1".
                                                dialogUtil.showNotice(mContext, "提示", msg, new dialogUtil.Callback() {
                                                    @Override
                                                    public void exec() throws IOException {
                                                        //直接群发
                                                        String direct_send = "1";
                                                        send(protectStatus, wxAlias, appId, operationSeq, finalArticleList, send_time, direct_send);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        hideLoading();
                                    }
                                });
                                WechatMaterialAdapter.agreeVertifyClick(TimingSettingActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    hideLoading();
                                    Toast.makeText(mContext, "群发失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });

            } else {
                // Shown when the material id is missing or empty or the time is empty.
                ToastUtils.showToast(this, "请选择群发图文和发送时间");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs check_adAction on the material first; only after DealNetResponse reports success does
     * it either hand off to the QR-code screen or schedule directly.
     */
    private void send(final int protectStatus, final String wxAlias, final String appId, final String operationSeq, final String articleList, final String send_time, final String direct_send) {
        try {
            ToastUtils.showToast(this, "设置定时群发中...");
            MPWeixinUtil.check_adAction(curAccount.getCookie(), curAccount.getToken(), appId, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        DealNetResponse.dealWeixinResponse(mContext, jsonObject, "", new DealNetResponse.SucceedCallback() {
                            @Override
                            public void exec() throws JSONException {
                                // Protect statuses 2, 3, 6 and 7 go through
                                // TimerSendQrcodeActivity with request code 10, whose RESULT_OK
                                // result closes this screen in onActivityResult.
                                if (protectStatus == 2 || protectStatus == 3 || protectStatus == 6 || protectStatus == 7) {
                                    Intent it = new Intent(mContext, TimerSendQrcodeActivity.class);
                                    it.putExtra("sendType", MassActivity.IMGTXT_SEND_TYPR);
                                    it.putExtra("send_content", appId);
                                    it.putExtra("send_time", send_time);
                                    it.putExtra("wxAlias", wxAlias);
                                    it.putExtra("pageOperationSeq", operationSeq);
                                    // A null or empty article list is passed as "" so the extra is
                                    // always a string.
                                    it.putExtra("articleList", articleList == null || articleList.length() == 0 ? "" : articleList);
                                    startActivityForResult(it, 10);
                                } else {
                                    // The other statuses schedule at once with time_sendAction,
                                    // passing the same send_time, operation_seq and direct_send
                                    // values.
                                    MPWeixinUtil.time_sendAction(curAccount.getCookie(), curAccount.getToken(), appId, 10, send_time, operationSeq, direct_send, 0, 0, new MPWeixinUtil.MPWeixinCallback() {
                                        @Override
                                        public void exec(Response response) throws IOException {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response.body().string());
                                                DealNetResponse.dealWeixinResponse(mContext, jsonObject, "", new DealNetResponse.SucceedCallback() {
                                                    @Override
                                                    public void exec() throws JSONException {
                                                        // On success the screen closes, the
                                                        // "DELETE_HISTORY_ARTICLE" broadcast goes out and a
                                                        // success toast is shown.
                                                        finish();
                                                        sendBroadcast(new Intent("DELETE_HISTORY_ARTICLE"));
                                                        ToastUtils.showToast(mContext, "设置定时群发成功");
                                                    }
                                                }, new DealNetResponse.FailureCallback() {
                                                    @Override
                                                    public void exec() {

                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }, new DealNetResponse.FailureCallback() {
                            @Override
                            public void exec() {

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
