/*
 * The Application of the program: keeps the application context for the static helpers, the
 * folder that picked and downloaded files are copied into, the fan whose chat is open, and the
 * helpers that run after an MP login (system notices) or after the account list changes (report
 * the local accounts to the backend).
 */
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Notification;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

public class MyApplication extends Application {
    private static Context myContext;
    /** Folder for pictures, voices and covers that the app copies or downloads. */
    public static File appFileDir;
    /** Fake id of the fan whose chat screen is open; a new message of that fan raises no notice. */
    public static String currentChatFakeId;

    @Override
    public void onCreate() {
        super.onCreate();
        myContext = getApplicationContext();
        appFileDir = getExternalFilesDir(null);
        if (appFileDir == null) {
            appFileDir = getFilesDir();
        }
        appFileDir.mkdirs();
    }

    public static Context getMyContext() {
        return myContext;
    }

    /** Colours the status bar of the screen with the given colour resource. */
    public static void initSystemBar(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * Reads the MP system notices of the account that just logged in and stores them, keyed by
     * the account's original username, as unread (new_number 0) rows.
     */
    public static void getNotificationList(final String cookie, final String token, final Account account) {
        if (account == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = MPWeixinUtil.getNotificationList(cookie, token);
                    JSONObject body = new JSONObject(response.body().string());
                    JSONArray list = body.optJSONArray("List");
                    if (list == null) {
                        return;
                    }
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        String id = item.optString("id");
                        List<Notification> old = DBHelper.getHelper(myContext).getNotificationDao().queryBuilder()
                                .where().eq("fake_id", account.getOriginalUsername()).and().eq("notify_id", id).query();
                        if (old.size() > 0) {
                            continue;
                        }
                        Notification notification = new Notification();
                        notification.setFakeId(account.getOriginalUsername());
                        notification.setNotifyId(id);
                        notification.setTitle(item.optString("title"));
                        notification.setContent(item.optString("content"));
                        notification.setCreateTime(item.optLong("create_time"));
                        notification.setNewNumber(0);
                        DBHelper.getHelper(myContext).getNotificationDao().create(notification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports every logged-in local MP account to the backend so that its account list matches
     * the phone. Only runs with a backend login; with onlyCurrent only the current account goes.
     */
    public static void reportLocalAccount(Context context, final boolean onlyCurrent) {
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Account> accounts = DBHelper.getHelper(myContext).getAccountDao().queryForAll();
                    Account current = com.solvevex.weixiaobao.component.WebchatComponent.getCurrentAccountInfo();
                    for (Account account : accounts) {
                        if (account.getLoginPassword() == null || "".equals(account.getLoginPassword())) {
                            continue;
                        }
                        if (onlyCurrent && (current == null || !current.getOriginalUsername().equals(account.getOriginalUsername()))) {
                            continue;
                        }
                        WxbHttpComponent.getInstance().reportOneAccountList(account.getOriginalUsername());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
