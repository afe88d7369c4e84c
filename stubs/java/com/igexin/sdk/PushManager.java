// Stand-in for the Getui push SDK PushManager (com.igexin.sdk.PushManager). The push service is
// not rebuilt: initialize() only records the application context and starts nothing remote, and
// no client id is ever assigned (getClientid returns null, as the SDK does before the push
// service has registered the device). Payloads reach the app's GTIntentService the way the
// service would hand them over: see GTIntentService.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context mContext;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The id the push service assigned to this device: none is ever assigned here, so null. */
    public String getClientid(Context context) {
        return null;
    }
}
