// PreferenceUtil: flags and the gesture-lock state, kept in the same preferences file as SPUtils.
// The gesture lock uses the keys "gesture_code" (the drawn pattern), "gesture_account" /
// "gesture_password" (the MP login that unlocks the lock when the pattern is forgotten) and
// "gesture_error" (set after too many wrong patterns: the password has to be entered instead).
package com.solvevex.weixiaobao.utils;

import android.content.Context;

public class PreferenceUtil {

    public static final String KEY_GESTURE_CODE = "gesture_code";
    public static final String KEY_GESTURE_ACCOUNT = "gesture_account";
    public static final String KEY_GESTURE_PASSWORD = "gesture_password";
    public static final String KEY_GESTURE_ERROR = "gesture_error";

    private PreferenceUtil() {
    }

    /** A saved flag; false when it was never set. */
    public static boolean getBoolean(Context context, String key) {
        Object value = SPUtils.get(context, key, Boolean.FALSE);
        return value instanceof Boolean && (Boolean) value;
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SPUtils.put(context, key, value);
    }

    /** Whether a gesture pattern is set (the app then opens on the gesture lock). */
    public static boolean getGestureState(Context context) {
        return SPUtils.contains(context, KEY_GESTURE_CODE);
    }

    /** Whether the lock was tripped by too many wrong patterns, so the password must be verified. */
    public static boolean getGestureError(Context context) {
        return SPUtils.contains(context, KEY_GESTURE_ERROR);
    }

    /**
     * Called whenever an MP account becomes the current one: while a gesture lock is set, the login
     * that can unlock it follows the current account. Without a lock nothing is kept.
     */
    public static void setGestureMessage(Context context, String account, String password) {
        if (context == null || !getGestureState(context)) {
            return;
        }
        SPUtils.put(context, KEY_GESTURE_ACCOUNT, account == null ? "" : account);
        SPUtils.put(context, KEY_GESTURE_PASSWORD, password == null ? "" : password);
    }
}
