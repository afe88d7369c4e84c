/*
 * Sets up, changes or removes the locally stored gesture pattern, in a mode chosen by the int
 * extra state. Mode 0 sets a new pattern, mode 1 checks the old one and then sets a new one, and
 * mode 2 checks it and deletes it. Each drawn pattern of four or more points goes to
 * setGestureCode, changeGestureCode or delGestureCode. These compare it with what SPUtils holds
 * under gesture_code and update the two labels and the lock view's display mode. A new pattern
 * must be drawn twice identically before it is saved along with the current account's login name
 * and password. A fourth failed check in one visit sets gesture_error and hands over to
 * GestureVerifyActivity.
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.view.MaterialLockView;

import java.util.List;

/**
 * 类说明：手势密码
 */
public class GestureCodeActivity extends BaseActivity {
    MaterialLockView materialLockView;
    private TextView tvTop, tvBottom;
    /**
     * Holds the first of the two draws of a new pattern; empty means the first draw is still
     * expected.
     */
    private String firstPattern = "";
    private String accountName, accountPassword;
    /**
     * Any value other than 0, 1 or 2 leaves the labels as laid out, and every pattern drawn is
     * then ignored apart from being cleared.
     */
    private int state;
    /**
     * Counts check attempts in modes 1 and 2. It is raised before comparing, so the remaining
     * count shown is MaxTime minus the attempts made so far.
     */
    private int paintTime = 0;
    private int MaxTime = 4;
    /**
     * Becomes true once the old pattern is confirmed in mode 1; after that, every draw goes to
     * setGestureCode as a new pattern.
     */
    private boolean codeRight = false ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_code);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        materialLockView = (MaterialLockView) findViewById(R.id.pattern);
        tvTop = (TextView) findViewById(R.id.tv_gestue_top);
        tvBottom = (TextView) findViewById(R.id.tv_gestue_bot);
        // A missing extra defaults to 0, the set-up mode.
        state = getIntent().getIntExtra("state", 0);
        switch (state) {
            case 0:
                setTitle("开启手势密码");
                break;
            case 1:
                setTitle("修改手势密码");
                tvTop.setText("绘制旧的手势密码");
                tvBottom.setText("忘记手势密码?");
                tvBottom.setVisibility(View.VISIBLE);
                break;
            case 2:
                setTitle("删除手势密码");
                tvBottom.setText("忘记手势密码?");
                tvBottom.setVisibility(View.VISIBLE);
                break;
        }

        // The name and password are read once here and written only when a new pattern is
        // confirmed. GestureVerifyActivity later checks typed text against this password.
        Account curAccount = WebchatComponent.getCurrentAccountInfo();
        accountName = curAccount.getLoginAccount();
        accountPassword = curAccount.getLoginPassword();
        
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {

                // 至少连接四个点
                if (SimplePattern.length() < 4) {
                    // A short pattern is rejected before any mode handling, so it does not use up
                    // an attempt.
                    tvTop.setTextColor(getResources().getColor(R.color.red_cancle));
                    tvTop.setText("至少连接四个点，请重新绘制");
                } else {
                    switch (state) {
                        case 0:
                            setGestureCode(SimplePattern);
                            break;
                        case 1:
                            if(codeRight){
                                setGestureCode(SimplePattern);
                            }else {
                                changeGestureCode(SimplePattern);
                            }
                            break;
                        case 2:
                            delGestureCode(SimplePattern);
                            break;
                    }
                }
                // Clears the drawing 300 ms later in every case, so the Correct or Wrong display
                // mode set above stays visible for a moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        materialLockView.clearPattern();
                    }
                }, 300);
                super.onPatternDetected(pattern, SimplePattern);
            }
        });
        tvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 0 the bottom text restarts the two-draw set-up by clearing firstPattern.
                // In modes 1 and 2 it goes to password verification and closes this screen, even
                // after the old pattern was confirmed.
                if (state == 0) {
                    tvBottom.setVisibility(View.GONE);
                    firstPattern = "";
                    tvTop.setTextColor(getResources().getColor(R.color.message_bar_left));
                    tvTop.setText("绘制手势密码");
                } else {
                    MobclickAgent.onEvent(GestureCodeActivity.this,"Gestures Password_Forget"); //统计修改或删除时忘记密码
                    startActivity(new Intent(GestureCodeActivity.this, GestureVerifyActivity.class));
                    finish();
                }
            }
        });
    }


    /**
     * 修改手势，先验证旧手势密码是否正确，用codeRight标记
     * @param simplePattern 绘制的手势code
     */
    private void changeGestureCode(String simplePattern){
        MobclickAgent.onEvent(this, "Gestures Password_Modify"); //统计用户点击修改
        // Raised before the check: the first wrong draw leaves paintTime at 1 and shows 4 - 1 = 3
        // tries left, and the fourth wrong draw reaches MaxTime and goes to verification.
        paintTime++;
        // With no stored pattern nothing else happens, yet the draw still counts as an attempt.
        if (SPUtils.contains(GestureCodeActivity.this, "gesture_code")) {
            String gestureCode = SPUtils.get(GestureCodeActivity.this, "gesture_code", "").toString();
            if (gestureCode.equals(simplePattern)) {
                codeRight =true;
                materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                tvTop.setTextColor(getResources().getColor(R.color.message_bar_left));
                tvTop.setText("绘制新的手势密码");
            } else {
                if (paintTime < MaxTime) {
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    tvTop.setTextColor(getResources().getColor(R.color.red_cancle));
                    tvTop.setText("手势密码错误，还可以输入" + (MaxTime - paintTime) + "次");
                }else{
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    // gesture_error marks that the attempts ran out; GestureVerifyActivity removes
                    // it after a correct password.
                    SPUtils.put(GestureCodeActivity.this, "gesture_error", "1");
                    startActivity(new Intent(GestureCodeActivity.this, GestureVerifyActivity.class));
                    finish();
                }
            }
        }
    }


    /**
     * 删除手势，验证手势密码是否正确
     * @param simplePattern 绘制的手势code
     */

	private void delGestureCode(String simplePattern){
        MobclickAgent.onEvent(this, "Gestures Password_Close"); //统计用户点击删除手势密码
        // Counts attempts the same way as changeGestureCode, with the same four-try limit.
        paintTime++;
        if (SPUtils.contains(GestureCodeActivity.this, "gesture_code")) {
            String gestureCode = SPUtils.get(GestureCodeActivity.this, "gesture_code", "").toString();
            if (gestureCode.equals(simplePattern)) {
                if (SPUtils.contains(GestureCodeActivity.this, "gesture_code")) {
                    // Removes the saved account and password together with the pattern, so
                    // GestureVerifyActivity finds nothing to load afterwards.
                    SPUtils.remove(GestureCodeActivity.this, "gesture_code");
                    SPUtils.remove(GestureCodeActivity.this, "gesture_account");
                    SPUtils.remove(GestureCodeActivity.this, "gesture_password");
                }
                Toast.makeText(GestureCodeActivity.this, "手势密码已删除", Toast.LENGTH_SHORT).show();
                materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                tvTop.setTextColor(getResources().getColor(R.color.message_bar_left));
                tvTop.setText("手势删除完成");
                tvBottom.setVisibility(View.GONE);
                // Waiting 800 ms before finishing leaves the completion text on screen first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 800);
            } else {
                if (paintTime < MaxTime) {
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    tvTop.setTextColor(getResources().getColor(R.color.red_cancle));
                    tvTop.setText("手势密码错误，还可以输入" + (MaxTime - paintTime) + "次");
                }else{
                	materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    SPUtils.put(GestureCodeActivity.this, "gesture_error", "1");
                    startActivity(new Intent(GestureCodeActivity.this, GestureVerifyActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * 绘制手势密码
     * @param SimplePattern 绘制的手势code
     */
	private void setGestureCode(String SimplePattern){
        MobclickAgent.onEvent(GestureCodeActivity.this, "Gestures Password_Open"); //统计用户点击开启手势，设置密码
        // An empty firstPattern marks the first of the two draws; in mode 1 this is the first draw
        // after the old pattern was confirmed.
        if ("".equals(firstPattern)) {
            firstPattern = SimplePattern;
            materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
            tvTop.setTextColor(getResources().getColor(R.color.message_bar_left));
            tvTop.setText("再次绘制手势密码");
            tvBottom.setVisibility(View.VISIBLE);
        } else {
            if (firstPattern.equals(SimplePattern)) {
                tvTop.setTextColor(getResources().getColor(R.color.message_bar_left));
                tvTop.setText("设置成功");
                tvBottom.setVisibility(View.GONE);
                materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                // All three keys are written together, and delGestureCode and
                // GestureVerifyActivity remove the same three.
                SPUtils.put(GestureCodeActivity.this, "gesture_code", SimplePattern);
                SPUtils.put(GestureCodeActivity.this, "gesture_account", accountName);
                SPUtils.put(GestureCodeActivity.this, "gesture_password", accountPassword);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 800);
            } else {
                // firstPattern is kept, so each later draw is compared with the same first draw
                // until one matches; only in mode 0 can the bottom text reset it.
                materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                tvTop.setTextColor(getResources().getColor(R.color.red_cancle));
                tvTop.setText("与上一次绘制不一致，请重新绘制");
                tvBottom.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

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

    protected void onResume() {
        super.onResume();
        // The page opened here is closed in onPause under the same name, so the two calls must
        // stay paired.
        MobclickAgent.onPageStart("GesturesPasswordPage");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GesturesPasswordPage");
        MobclickAgent.onPause(this);
    }
}
