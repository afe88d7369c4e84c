// Stand-in for Umeng social WXCallbackActivity: the activity WeChat starts with its answer to a
// share or sign-in (the app's wxapi.WXEntryActivity extends it). It hands the intent on to
// UMShareAPI and finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        UMShareAPI.get(this).onActivityResult(0, RESULT_OK, intent);
        finish();
    }
}
