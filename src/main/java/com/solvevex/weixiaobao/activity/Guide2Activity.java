/*
 * Entry screen that routes the user once at start-up. If the "showguide5" flag is set, it checks
 * whether gestures are enabled: the gesture error state picks the verify screen or the gesture
 * login screen, and without gestures it goes to the main screen. If the flag is not set, it shows
 * a local HTML guide in a WebView, and tapping the guide area sets the flag and goes to the main
 * screen.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.squareup.okhttp.Response;

import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.newfunc.GestureVerifyActivity;
import com.solvevex.weixiaobao.newfunc.LoginGestureActivity;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.view.PrivacyAgreementDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class Guide2Activity extends BaseActivity {
    private WebView webView;
    private boolean isShowGuide = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        setContentView(R.layout.activity_guide2);
        try {
            // The catch covers a screen with no support action bar, where getSupportActionBar
            // returns null.
            getSupportActionBar().hide();
        }catch(NullPointerException e){
            e.printStackTrace();
        }

        // The flag is written only when the guide is dismissed, so the first run shows the guide
        // and later runs skip it.
        isShowGuide = PreferenceUtil.getBoolean(Guide2Activity.this, "showguide5");
        if (isShowGuide == true) {
            if (PreferenceUtil.getGestureState(Guide2Activity.this)) {
                //验证手势还是设置手势
                if (PreferenceUtil.getGestureError(Guide2Activity.this)) {
                    // The verify screen is opened with the "login" extra; the other branch opens
                    // LoginGestureActivity without extras.
                    Intent it = new Intent(Guide2Activity.this, GestureVerifyActivity.class);
                    it.putExtra("login", "login");
                    startActivity(it);
                    finish();
                } else {
                    Intent it = new Intent(Guide2Activity.this, LoginGestureActivity.class);
                    startActivity(it);
                    finish();
                }
            } else {
                initLog();
            }
        } else {
            initView();
            new PrivacyAgreementDialog(this, new PrivacyAgreementDialog.SureCallback() {
                public void exec() { }
            }, new PrivacyAgreementDialog.CancleCallback() {
                public void exec() { finish(); }
            }).show();
        }


    }

    private void initView() {
        webView=(WebView)findViewById(R.id.wv_guide);
        webView.getSettings().setJavaScriptEnabled(true);
        // The guide is a local asset page that needs JavaScript enabled.
        webView.loadUrl("file:///android_asset/sliderstep.html");
        findViewById(R.id.ll_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before leaving so the guide is shown only once.
                PreferenceUtil.setBoolean(Guide2Activity.this, "showguide5", true);
                initLog();
            }
        });
    }

    private void initLog() {
        // The update check's answer is stored under ANDROID_VERSION_CONT, which the home screen
        // reads for its new-version reminder, so the home screen opens once the backend answered.
        WxbHttpComponent.getInstance().request("https://update.sample-host.example/update/android",
                new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            JSONObject reply = new JSONObject(response.body().string());
                            if (reply.has("data")) {
                                SPUtils.put(Guide2Activity.this, "ANDROID_VERSION_CONT", reply.getJSONObject("data").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) return;   // the guide was tapped again while waiting
                                Intent it = new Intent(Guide2Activity.this, MainActivity.class);
                                startActivity(it);
                                // Every route finishes this screen so the back button does not return to it.
                                finish();
                            }
                        });
                    }
                });
    }

}
