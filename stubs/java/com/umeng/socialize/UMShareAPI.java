// Stand-in for Umeng social UMShareAPI (third-party sign-in). The sign-in service is not rebuilt:
// no platform app or server is reached, so a user info request always ends in onError on the
// main thread (after onStart), never with signed-in data.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** UMAuthListener action code of a user info request. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private UMShareConfig mConfig = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void setShareConfig(UMShareConfig config) {
        mConfig = config;
    }

    /** Signs in on the platform (first, if the config asks) and fetches the user info. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        final String step = mConfig.needAuthOnGetUserInfo() ? "authorization" : "user info";
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(
                        platform + " " + step + " is not available: no sign-in service in this build"));
            }
        });
    }

    /** Where a platform app's answer to a sign-in arrives (the app forwards it from its activities). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request ever leaves the app here (see getPlatformInfo), so no answer is awaited.
    }
}
