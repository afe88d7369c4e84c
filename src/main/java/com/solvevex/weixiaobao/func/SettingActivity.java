/*
 * Settings of the current official account, opened from the avatar at the top of the side menu.
 * It shows the account's data as stored at login (avatar file logo_<fakeId>, name, type, WeChat
 * id, original id, login name, fans, location, operator, introduction) and the settings that
 * belong to this account: the gesture lock, which is bound to the current account's login
 * (GestureCodeActivity stores gesture_account / gesture_password with it), and the daily
 * mass-send reminder (SendAlarmActivity keeps it per original id). The gesture rows follow
 * MySettingActivity: the switch mirrors whether SP "gesture_code" exists and is re-read on every
 * onResume; a tap on the row opens GestureCodeActivity (state 0 = set, 2 = remove, 1 = change), or
 * GestureVerifyActivity after too many wrong patterns.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.newfunc.GestureCodeActivity;
import com.solvevex.weixiaobao.newfunc.GestureVerifyActivity;
import com.solvevex.weixiaobao.utils.ImageUtil;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.InputStream;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private SwitchCompat switchGesture;
    private View llChangeGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_account_setting);
        setTitle(R.string.tab_setting_title);
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account == null) {
            finish();
            return;
        }
        switchGesture = (SwitchCompat) findViewById(R.id.switch_setting_gesture);
        llChangeGesture = findViewById(R.id.ll_setting_change_gesture);
        findViewById(R.id.rl_setting_gesture).setOnClickListener(this);
        llChangeGesture.setOnClickListener(this);
        findViewById(R.id.ll_setting_alarm).setOnClickListener(this);
        showAccount(account);
    }

    private void showAccount(Account account) {
        try {
            InputStream in = MyApplication.getMyContext().openFileInput("logo_" + account.getFakeId());
            byte[] bs = new byte[in.available()];
            in.read(bs);
            in.close();
            Bitmap logo = BitmapFactory.decodeByteArray(bs, 0, bs.length);
            if (logo != null) {
                ((ImageView) findViewById(R.id.iv_setting_head)).setImageBitmap(ImageUtil.getRoundedCornerBitmap(logo, 12f));
            }
        } catch (Exception e) {
            // no logo saved yet: the default avatar of the layout stays
        }
        ((TextView) findViewById(R.id.tv_setting_nick)).setText(account.getNickName());
        String type = account.getServiceType() == 2 ? "服务号" : "订阅号";
        if (account.getIsWxVerify() == 1) {
            type += " · 已认证";
        }
        ((TextView) findViewById(R.id.tv_setting_type)).setText(type);
        row(R.id.tv_setting_wxid, "微信号", account.getUserName());
        row(R.id.tv_setting_original, "原始ID", account.getOriginalUsername());
        row(R.id.tv_setting_login, "登录账号", account.getLoginAccount());
        String fans = account.getFansNum();
        if (!TextUtils.isEmpty(fans) && !TextUtils.isEmpty(account.getMaleFansNum())) {
            fans += "（男 " + account.getMaleFansNum() + " / 女 " + account.getfemaleFansNum() + "）";
        }
        row(R.id.tv_setting_fans, "粉丝数", fans);
        row(R.id.tv_setting_location, "所在地", account.getLocationInfo());
        row(R.id.tv_setting_contractor, "运营者", account.getContractorInfo());
        row(R.id.tv_setting_intro, "介绍", account.getIntroSignature());
    }

    /** A data row "label：value"; rows without a value are hidden. */
    private void row(int id, String label, String value) {
        TextView tv = (TextView) findViewById(id);
        if (TextUtils.isEmpty(value)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(label + "：" + value);
        }
    }

    @Override
    public void onClick(View v) {
        if (!ToolUtil.isLogin(this)) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_setting_gesture:
                if (!switchGesture.isChecked()) {
                    openGestureCode(0);
                } else if (PreferenceUtil.getGestureError(this)) {
                    startActivity(new Intent(this, GestureVerifyActivity.class));
                } else {
                    openGestureCode(2);
                }
                break;
            case R.id.ll_setting_change_gesture:
                if (PreferenceUtil.getGestureError(this)) {
                    startActivity(new Intent(this, GestureVerifyActivity.class));
                } else {
                    openGestureCode(1);
                }
                break;
            case R.id.ll_setting_alarm:
                startActivity(new Intent(this, SendAlarmActivity.class));
                break;
            default:
                break;
        }
    }

    private void openGestureCode(int state) {
        Intent it = new Intent(this, GestureCodeActivity.class);
        it.putExtra("state", state);
        startActivity(it);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AccountSettingPage");
        MobclickAgent.onResume(this);
        if (switchGesture == null) {
            return;
        }
        boolean hasCode = SPUtils.contains(this, "gesture_code");
        switchGesture.setChecked(hasCode);
        llChangeGesture.setVisibility(hasCode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountSettingPage");
        MobclickAgent.onPause(this);
    }
}
