/*
 * Settings of the current official account, opened from the avatar at the top of the side menu.
 * It shows the account's data as stored at login (avatar file logo_<fakeId>, name, type, WeChat
 * id, original id, login name, fans, location, operator, introduction) and the settings that
 * belong to this account: the gesture lock, which is bound to the current account's login
 * (GestureCodeActivity stores gesture_account / gesture_password with it) and is set, changed or
 * switched off in MySettingActivity (with the push reminders and the cache cleaning), and the
 * daily mass-send reminder (SendAlarmActivity keeps it per original id). The gesture row shows
 * whether SP "gesture_code" exists, re-read on every onResume. As the old "me" screen did, the
 * settings are opened with the new version's "version" / "url" when the stored version data
 * (ANDROID_VERSION_CONT, see MainActivity.judgeNewVersion) names a newer build.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.solvevex.weixiaobao.utils.ImageUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import org.json.JSONObject;

import java.io.InputStream;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvGestureState;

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
        tvGestureState = (TextView) findViewById(R.id.tv_setting_gesture_state);
        findViewById(R.id.rl_setting_gesture).setOnClickListener(this);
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
                startActivity(mySettingIntent());
                break;
            case R.id.ll_setting_alarm:
                startActivity(new Intent(this, SendAlarmActivity.class));
                break;
            default:
                break;
        }
    }

    /** MySettingActivity, with the update row when the stored version data names a newer build. */
    private Intent mySettingIntent() {
        Intent it = new Intent(this, MySettingActivity.class);
        try {
            JSONObject version = new JSONObject((String) SPUtils.get(this, "ANDROID_VERSION_CONT", ""));
            int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (version.optInt("version_code") > installed && !TextUtils.isEmpty(version.optString("version"))) {
                it.putExtra("version", version.getString("version"));
                it.putExtra("url", version.getString("package_path"));
            }
        } catch (Exception e) {
            // no (complete) version data stored: no update row
        }
        return it;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AccountSettingPage");
        MobclickAgent.onResume(this);
        if (tvGestureState != null) {
            tvGestureState.setText(SPUtils.contains(this, "gesture_code") ? R.string.gate_gesture_on : R.string.gate_gesture_off);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountSettingPage");
        MobclickAgent.onPause(this);
    }
}
