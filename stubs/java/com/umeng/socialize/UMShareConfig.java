// Stand-in for Umeng social UMShareConfig: options for sign-in requests.
package com.umeng.socialize;

public class UMShareConfig {

    private boolean mNeedAuthOnGetUserInfo;

    /** Whether fetching user info asks for a fresh authorization first. */
    public void isNeedAuthOnGetUserInfo(boolean need) {
        mNeedAuthOnGetUserInfo = need;
    }

    boolean needAuthOnGetUserInfo() {
        return mNeedAuthOnGetUserInfo;
    }
}
