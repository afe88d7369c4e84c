/*
 * Shows a gesture lock screen and checks each drawn pattern against the pattern string saved in
 * SPUtils under "gesture_code". A match opens MainActivity; each miss raises paintTime and shows
 * how many tries are left. When the limit is reached, or when the user taps the bottom text, it
 * opens GestureVerifyActivity with the "login" extra and closes itself.
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.view.MaterialLockView;

import java.util.List;

/**
 * 手势密码登录界面
 *
 */
public class LoginGestureActivity extends BaseActivity {
    MaterialLockView materialLockView;
    /**
     * Counts drawn patterns, right or wrong, since this screen was created; it is never reset, so
     * only recreating the activity clears it.
     */
    private int paintTime = 0;
    /**
     * Attempt limit: with 4, wrong tries 1 to 3 show 3, 2 and 1 remaining, and the 4th wrong try
     * leaves the screen.
     */
    private int MaxTime = 4;
    private TextView tvTop, tvBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_gesture);
        // getSupportActionBar() can return null, so the NullPointerException from hide() is caught
        // and only printed.
        try {
            getSupportActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        materialLockView = (MaterialLockView) findViewById(R.id.login_pattern);
        tvTop = (TextView) findViewById(R.id.tv_gestue_top);
        tvBottom = (TextView) findViewById(R.id.tv_gestue_bot);
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                super.onPatternDetected(pattern, SimplePattern);
                paintTime++;
                // Read again on every attempt; when nothing is stored it falls back to "", which a
                // drawn pattern string is compared against.
                String gestureCode = SPUtils.get(LoginGestureActivity.this, "gesture_code", "").toString();
                if (SimplePattern.equals(gestureCode)) {
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    startActivity(new Intent(LoginGestureActivity.this, MainActivity.class));
                    finish();
                } else {
                    // paintTime is already raised for this try, so MaxTime - paintTime is the
                    // number of tries still left.
                    if (paintTime < MaxTime) {
                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        tvTop.setTextColor(getResources().getColor(R.color.red_cancle));
                        tvTop.setText("手势密码错误，还可以输入" + (MaxTime - paintTime) + "次");
                    } else {
                        // Stores the "gesture_error" flag as "1" before leaving.
                        SPUtils.put(LoginGestureActivity.this, "gesture_error", "1");
                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        Intent it = new Intent(LoginGestureActivity.this, GestureVerifyActivity.class);
                        it.putExtra("login", "login");
                        startActivity(it);
                        finish();
                    }

                }
                // Clears the drawn pattern 200 ms later, on every path, so the Correct or Wrong
                // display mode stays visible briefly first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        materialLockView.clearPattern();
                    }
                }, 200);
            }
        });

        tvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(LoginGestureActivity.this,"Gestures Password_Forget");//手势密码界面忘记密码次数

                // Same target and extra as the lockout path, but it does not set "gesture_error".
                Intent it = new Intent(LoginGestureActivity.this, GestureVerifyActivity.class);
                it.putExtra("login", "login");
                startActivity(it);
                finish();
            }
        });
    }

}
