/*
 * Settings screen that lets the user toggle push reminders, clear cached images and old messages,
 * manage a gesture lock code and, when launched with a new version, open an update link. onCreate
 * binds the views, then setOrignalView wires the push switch, cache cleaner and update row and
 * loads the stored push state, and setGestureCode wires the gesture rows. The push choice lives in
 * the Setting table under key "switch_push", while the gesture state is read from SPUtils key
 * "gesture_code" on every onResume, so returning from the gesture screens refreshes it. Gesture
 * actions run only when ToolUtil.isLogin passes.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.newfunc.GestureCodeActivity;
import com.solvevex.weixiaobao.newfunc.GestureVerifyActivity;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.sql.SQLException;
import java.util.List;

public class MySettingActivity extends BaseActivity {
    private SwitchCompat switchPush;
    private TextView tvClearCache;
    private SwitchCompat switchCode;
    private TextView tvChangeCode;
    private LinearLayout llChangeCode;
    private RelativeLayout rlCode;
    private LinearLayout llVersion;
    private TextView tvVersion;
    private boolean loadingPush;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        setContentView(R.layout.activity_my_setting);
        switchPush = (SwitchCompat) findViewById(R.id.switch_setting_push);
        switchCode= (SwitchCompat) findViewById(R.id.switch_setting_code);
        rlCode = (RelativeLayout) findViewById(R.id.rl_setting_code);
        tvClearCache = (TextView) findViewById(R.id.tv_setting_clean);
        tvChangeCode = (TextView) findViewById(R.id.tv_setting_changecode);
        llChangeCode = (LinearLayout)findViewById(R.id.ll_change_code);
        llVersion = (LinearLayout) findViewById(R.id.ll_version);
        tvVersion = (TextView) findViewById(R.id.tv_setting_version);
        // Both calls only attach listeners and load the push state; the gesture switch and
        // change-code row are set later, in onResume through initCodeView.
        setOrignalView();
        setGestureCode();
    }

    /**
     * Mirrors whether a gesture code is stored: when key "gesture_code" exists the switch is on
     * and the change-code row is shown, otherwise the row is hidden and the switch is off. It runs
     * from onResume, so changes made in GestureCodeActivity or GestureVerifyActivity show up on
     * return.
     */
    private void initCodeView(){
        if (SPUtils.contains(this,"gesture_code")){
            switchCode.setChecked(true);
            llChangeCode.setVisibility(View.VISIBLE);
        }else {
            llChangeCode.setVisibility(View.GONE);
            switchCode.setChecked(false);
        }
    }

    private void setGestureCode() {
        // Tapping the row chooses a screen from the current switch state: unchecked opens
        // GestureCodeActivity with state 0; checked opens GestureVerifyActivity when
        // PreferenceUtil.getGestureError is true, otherwise GestureCodeActivity with state 2. The
        // switch itself only changes when initCodeView rereads the stored code.
        rlCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(MySettingActivity.this)) {
                    Intent it = new Intent(MySettingActivity.this, GestureCodeActivity.class);
                    if (!switchCode.isChecked()){
                        it.putExtra("state",0);
                        startActivity(it);
                    }else {
                        if (PreferenceUtil.getGestureError(MySettingActivity.this)){
                            startActivity(new Intent(MySettingActivity.this,GestureVerifyActivity.class));
                        }else {
                            it.putExtra("state",2);
                            startActivity(it);
                        }
                        
                    }
                }
            }
        });
        // The switch's own change listener does nothing; its state comes from initCodeView.
        switchCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // Uses the same getGestureError check as the row above, but opens GestureCodeActivity with
        // state 1 when it is false.
        llChangeCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(MySettingActivity.this)) {
                    if (PreferenceUtil.getGestureError(MySettingActivity.this)){
                        Intent it = new Intent(MySettingActivity.this, GestureVerifyActivity.class);
                        startActivity(it);
                    }else {
                        Intent it = new Intent(MySettingActivity.this, GestureCodeActivity.class);
                        it.putExtra("state",1);
                        startActivity(it);
                    }
                }
            }
        });
    }

    /**
     * The update row appears only when the launching intent carries a "version" extra; its click
     * reads the "url" extra at click time and opens it with an ACTION_VIEW intent. The push and
     * cache listeners are attached next, and the stored push state is loaded last.
     */
    private void setOrignalView() {
        if (getIntent().hasExtra("version")){
            llVersion.setVisibility(View.VISIBLE);
            tvVersion.setText("点击更新至"+getIntent().getStringExtra("version"));
            llVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getIntent().getStringExtra("url");
                    Uri content_url = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
        }
        
        
        
        try {
            // Each toggle loads the "switch_push" row, or builds a new one stamped with the
            // current time when none exists, sets its value to "1" or "0", logs PushOn or PushOff
            // through MobclickAgent and saves with createOrUpdate, which inserts or updates the
            // row. A database error is only printed, so the switch and the stored value can then
            // disagree.
            switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (loadingPush) {
                        return;
                    }
                    try {
                        Dao<Setting, Integer> settingDao = DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao();
                        List<Setting> list_st = settingDao.queryForEq("key", "switch_push");
                        Setting pushSetting;
                        if (list_st.size() == 0) {
                            pushSetting = new Setting();
                            pushSetting.setKey("switch_push");
                            pushSetting.setCreateTime(System.currentTimeMillis());
                        } else {
                            pushSetting = list_st.get(0);
                        }
                        if (isChecked) {
                            pushSetting.setValue("1");
                        } else {
                            pushSetting.setValue("0");

                        }


                        if (isChecked) {
                            MobclickAgent.onEvent(MySettingActivity.this, "PushOn");
                        } else {
                            MobclickAgent.onEvent(MySettingActivity.this, "PushOff");
                        }
                        DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().createOrUpdate(pushSetting);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
            tvClearCache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 清理图片缓存，并删除十天前的消息
                    try {
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        Dao<FakeMessage, Integer> fakeMessageDao = DBHelper.getHelper(MyApplication.getMyContext()).getFakeMessageDao();
                        Dao<Message, Integer> messageDao = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao();
                        // The cutoff is in seconds: 864000 is 10 × 86400, so with the clock at
                        // 1,000,000 s every FakeMessage whose date_time is at most 136,000 is
                        // selected and then deleted one row at a time.
                        List<FakeMessage> selectFM = fakeMessageDao.queryBuilder().where().le("date_time", Math.round(System.currentTimeMillis() / 1000) - 864000).query();
                        int i;
                        for (i = 0; i < selectFM.size(); ++i) {
                            FakeMessage fm = selectFM.get(i);
                            fakeMessageDao.delete(fm);
                        }

                        // Message rows get the same cutoff, recomputed from the clock, so it can
                        // be a moment later than the FakeMessage one.
                        List<com.solvevex.weixiaobao.db.Message> selectM = messageDao.queryBuilder().where().le("date_time", Math.round(System.currentTimeMillis() / 1000) - 864000).query();
                        for (i = 0; i < selectM.size(); ++i) {
                            com.solvevex.weixiaobao.db.Message m = selectM.get(i);
                            messageDao.delete(m);
                        }
                        
                        // The toast appears only if both caches cleared and every delete
                        // succeeded; any exception skips it and is only printed.
                        Toast.makeText(MySettingActivity.this,"清理成功",Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The listener above is attached before this state is applied, but it returns at once
            // while loadingPush is set, so nothing is rewritten or logged here. Any stored value
            // other than "0" counts as on, and any exception in this block
            // is swallowed, leaving the switch as the layout sets it.
            loadingPush = true;
            Setting pushSetting = DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().queryBuilder().where().eq("key", "switch_push").queryForFirst();
            if (pushSetting != null) {
                String pushValue = pushSetting.getValue();
                if(pushValue.equals("0"))
                    switchPush.setChecked(false);
                else
                    switchPush.setChecked(true);
            } else {// 默认为接受消息提醒，没有设置就是默认选中
                switchPush.setChecked(true);
            }
        } catch (Exception e) {
        }
        loadingPush = false;

    }
    /**
     * Returns true without adding items, so this screen's menu stays empty; only the up arrow is
     * handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen; every item is reported as handled.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking here are paired with the calls in onPause.
        MobclickAgent.onPageStart("SettingPage");
        MobclickAgent.onResume(this);
        initCodeView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingPage");
        MobclickAgent.onPause(this);
    }
}
