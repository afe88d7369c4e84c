/*
 * Lets the user set up an ad push for one account. It shows the account's name, id and a QR image,
 * and takes two choices: an article slot (first to eighth of a multi-article push) and a day
 * (today or tomorrow). Both choices come from WheelView dialogs and are kept in choosePos and
 * chooseDay, which stay -1 until the user picks. The generate button checks both, turns the day
 * into a date, asks the server for matching accounts on a worker thread, and opens
 * ChooseModelActivity if any match. A receiver for "SUBMIT_MEDIA_ARTICLE" is registered in
 * onCreate and unregistered in onDestroy; when it fires, it moves to OrderListActivity and closes
 * this screen.
 */
package com.solvevex.weixiaobao.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.EntityUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.RoundImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaSettingActivity extends AppCompatActivity {

    private TextView tvId,tvName,tvPos,tvTime,tvMade;
    private RoundImageView ivHead;
    /**
     * Slot labels from "first item of a multi-article push" to "eighth"; the list index is sent to
     * the server as index + 1.
     */
    private String[] articleTypes = {"多图文第一条","多图文第二条","多图文第三条","多图文第四条","多图文第五条","多图文第六条","多图文第七条","多图文第八条"};
    /**
     * "Today" and "tomorrow"; the chosen index is used directly as the day offset added to the
     * calendar.
     */
    private String[] times = {"今天","明天"};
    /**
     * Both selections use -1 to mean "not chosen yet", which the generate button checks before
     * doing any work.
     */
    private int choosePos = -1;
    private int chooseDay = -1;
    private int chooseDoc;
    private LinearLayout llPos,llTime;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * account is the display name from the "account" extra and id comes from the "id" extra; both
     * are forwarded to the next screens.
     */
    private String account,id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_media_setting);
        ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }
        id = getIntent().getStringExtra("id");
        account = getIntent().getStringExtra("account");
        setTitle(account);
        // initView must run first, because LoadData and setView use the view fields it assigns.
        initView();
        LoadData();
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SUBMIT_MEDIA_ARTICLE");
        // Needs the matching unregisterReceiver in onDestroy; without it the receiver would leak
        // with the activity.
        registerReceiver(mBroadcastReceiver,intentFilter);
        setView();
    }

    private void setView() {
        // Opens HelpDetailsActivity with a fixed title, meaning "follower-gain case showcase", and
        // a fixed page URL.
        findViewById(R.id.ll_look_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaSettingActivity.this,HelpDetailsActivity.class);
                intent.putExtra("title","带粉案例展示");
                intent.putExtra("url","http://m.publisher.example/index/sell");
                startActivity(intent);
            }
        });
        llPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View outerView = LayoutInflater.from(MediaSettingActivity.this).inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(2);
                wv.setItems(Arrays.asList(articleTypes));
                int pos = 0;
                // "请选择" ("please select") is the placeholder text. If a slot was chosen earlier,
                // the wheel starts on it; for example, a label showing the third slot gives pos 2.
                // Otherwise it starts at 0.
                if (!"请选择".equals(tvPos.getText().toString())) {
                    for (int i = 0;i < articleTypes.length;i++) {
                        if (tvPos.getText().toString().equals(articleTypes[i])) {
                            pos = i;
                        }
                    }
                }
                wv.setSeletion(pos);
                // The listener is empty; the selection is read only when the positive button is
                // pressed.
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });
                new AlertDialog.Builder(MediaSettingActivity.this)
                        .setTitle("选择广告位")
                        .setView(outerView)
                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The label and choosePos are both set from the same wheel index,
                                // so they always agree. Closing the dialog without confirming
                                // changes neither.
                                tvPos.setText(articleTypes[wv.getSeletedIndex()]);
                                choosePos = wv.getSeletedIndex();
                            }
                        }).show();
            }
        });

        llTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View outerView = LayoutInflater.from(MediaSettingActivity.this).inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(2);
                wv.setItems(Arrays.asList(times));
                int pos = 0;
                // Same preselect logic as the slot dialog, applied to the day list.
                if (!"请选择".equals(tvTime.getText().toString())) {
                    for (int i = 0;i < times.length;i++) {
                        if (tvTime.getText().toString().equals(times[i])) {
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
                new AlertDialog.Builder(MediaSettingActivity.this)
                        .setTitle("选择推送时间")
                        .setView(outerView)
                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking "tomorrow" sets chooseDay to 1, which later moves the
                                // calendar forward one day.
                                tvTime.setText(times[wv.getSeletedIndex()]);
                                chooseDay = wv.getSeletedIndex();
                            }
                        }).show();
            }
        });

        tvMade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MediaSettingActivity.this,"GenerateAd");
                // The slot is checked first, then the day, and each missing choice shows its own
                // toast asking the user to pick it.
                if (choosePos != -1) {
                    if (chooseDay != -1) {
                        String day;
                        // Index 0 adds no days and index 1 adds one. Either result is formatted as
                        // yyyy-MM-dd in the default time zone and locale.
                        if (chooseDay == 0) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DATE, 0);
                            Date date = calendar.getTime();
                            day = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DATE, 1);
                            Date date = calendar.getTime();
                            day = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        }
                        final LoadingDialog dialog = new LoadingDialog(MediaSettingActivity.this);
                        dialog.showIndicator();
                        // A final copy is needed so the anonymous Runnable can capture the date
                        // string.
                        final String dayValue = day;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The slot is sent 1-based: choosing the third label (index 2)
                                    // sends 3.
                                    final JSONObject jsonObject = WxbHttpComponent.getInstance().getMediaMatch(id, choosePos + 1);
                                    final int ret = jsonObject.getInt("errcode");
                                    // Only errcode 0 leads to the match result. Other codes and
                                    // exceptions hide the indicator and show a toast.
                                    if (ret == 0) {
                                        final JSONArray array = jsonObject.getJSONArray("data");
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An empty match list keeps the user here with a
                                                // toast saying no follower-gain account was matched.
                                                if (array.length() > 0) {
                                                    dialog.hideIndicator();
                                                    Intent intent = new Intent(MediaSettingActivity.this, ChooseModelActivity.class);
                                                    // ChooseModelActivity receives the same 1-based
                                                    // slot, the account name, the id and the formatted
                                                    // date.
                                                    intent.putExtra("pos", choosePos + 1);
                                                    intent.putExtra("account", account);
                                                    intent.putExtra("id", id);
                                                    intent.putExtra("day", dayValue);
                                                    startActivity(intent);
                                                    dialog.hideIndicator();
                                                } else {
                                                    dialog.hideIndicator();
                                                    Toast.makeText(MediaSettingActivity.this, "未匹配到涨粉账号", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } else {
                                        showMatchFailure(dialog);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showMatchFailure(dialog);
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(MediaSettingActivity.this,"请选择广告推送时间",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MediaSettingActivity.this,"请选择公众号广告位",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showMatchFailure(final LoadingDialog dialog) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialog.hideIndicator();
                Toast.makeText(MediaSettingActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void LoadData() {
        // The name comes from the "account" extra and the id from "wx_id"; the QR image below uses
        // a third extra, "raw_id".
        tvName.setText(getIntent().getStringExtra("account"));
        tvId.setText(getIntent().getStringExtra("wx_id"));
        String img = "http://open.weixin.qq.com/qr/code/?username="+getIntent().getStringExtra("raw_id");
        // The image loads asynchronously, and the callback sets the bitmap when loading finishes.
        ImageLoader.getInstance().loadImage(img, EntityUtils.IMAGE_LOADER, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    // The image is scaled to 430 x 430 before rounding. A null bitmap leaves the
                    // view unchanged.
                    Bitmap bt = ToolUtil.zoomImage(loadedImage, 430, 430);
                    Bitmap bitmap = ToolUtil.toRoundBitmap(bt);
                    ivHead.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void initView() {
        tvId = (TextView) findViewById(R.id.tv_account_id);
        tvName = (TextView) findViewById(R.id.tv_account_name);
        tvPos = (TextView) findViewById(R.id.tv_accoutn_area);
        tvTime = (TextView) findViewById(R.id.tv_push_time);
        tvMade = (TextView) findViewById(R.id.tv_update_info);
        ivHead = (RoundImageView) findViewById(R.id.iv_account_name);
        llPos = (LinearLayout) findViewById(R.id.ll_accoutn_area);
        llTime = (LinearLayout) findViewById(R.id.ll_push_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still lets the up-arrow handling below work.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 with RESULT_OK broadcasts CHOOSE_ARTICLE_DOC and then closes this
        // screen; any other code or result is ignored.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            sendBroadcast(new Intent("CHOOSE_ARTICLE_DOC"));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * An inner, non-static class, so it can read this activity's id and account and finish it.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (("SUBMIT_MEDIA_ARTICLE").equals(intent.getAction())) {
                // DELETE_EXPAND_ACCOUNT is broadcast before OrderListActivity opens with type 1
                // and the same id and account; this screen then finishes.
                sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                Intent it = new Intent(MediaSettingActivity.this, OrderListActivity.class);
                it.putExtra("id", id);
                it.putExtra("account", account);
                it.putExtra("type", 1);
                startActivity(it);
                finish();
            }
        }
    }
}
