/*
 * Polls the public-platform QR-check action on the IntentService worker thread until the scan
 * reaches a final state, then reports to the caller through the Messenger passed in the intent
 * extras. The caller must supply a non-empty qrcheck_ticket; cookie and token come from the
 * current account. Results arrive as Message.what codes: 1 for status 1 with scan_user_type 1 or
 * 2, 3 for status 1 with any other type, 2 for status 2, and 4 when a poll throws. Each poll is
 * followed by a 1.5 second pause.
 */
package com.solvevex.weixiaobao.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import org.json.JSONObject;

public class DeleteHistoryService extends IntentService {

    /**
     * Used both as the worker thread name passed to the superclass and as the log tag.
     */
    public static String name = "DeleteHistoryService";

    public DeleteHistoryService() {
        super(name);
    }

    @Override
    public void onCreate() {
        Log.d(name, "onCreate executed");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(name, "onStartCommand executed");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reassigned only when the intent carries extras, so otherwise it still holds the previous
     * request's Messenger.
     */
    public Messenger messenger;

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            Bundle extras = intent.getExtras();

            // 获取Messenger 给主线程发送消息
            if (extras != null) {
                this.messenger = (Messenger) extras.get("Messenger");
            }

            String qrcheck_ticket = extras.getString("qrcheck_ticket");


            // A null or empty ticket is rejected before any network call; the outer catch only
            // logs it, so the caller receives no message.
            if ((qrcheck_ticket == null) || (qrcheck_ticket.length() == 0)) {
                throw new Exception("uuid 获取失败");
            }

            // Read once, so every poll in this request uses the same cookie and token.
            Account curAccount = WebchatComponent.getCurrentAccountInfo();

            while (true) {
                try {
                    JSONObject VeriDict = MPWeixinUtil.getSafeAskQrcodeAction(curAccount.getCookie(),
                            curAccount.getToken(), qrcheck_ticket);
                    // The pause follows every request, including one that returns a final status,
                    // so each reply to the caller is delayed by 1.5 s.
                    Thread.sleep(1500);

                    // Missing keys default to 0, which the loop treats as still waiting.
                    int status = 0;
                    if (VeriDict.has("status")) {
                        status = VeriDict.getInt("status");
                    }

                    int scan_user_type = 0;
                    if (VeriDict.has("scan_user_type")) {
                        scan_user_type = VeriDict.getInt("scan_user_type");
                    }

                    // 二维码扫码成功
                    if (status == 1) {
                        // For example, status 1 with scan_user_type 2 sends what=1, while status 1
                        // with type 0 or an absent type sends what=3.
                        if (scan_user_type == 1 || scan_user_type == 2) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            messenger.send(msg);

                            return;
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            messenger.send(msg);
                            return;
                        }
                    } else if (status == 2) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        messenger.send(msg);
                        return;
                    }
                    // Keep polling only while the QR code is waiting (0) or scanned but unconfirmed (4)
                    if (status != 0) {
                        // Any other status, such as 3, ends the request without notifying the
                        // caller.
                        if (status != 4) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Request, JSON and interruption failures all map to what=4; if this send
                    // throws, the exception reaches the outer catch and is only logged.
                    Message msg = Message.obtain();
                    msg.what = 4;
                    messenger.send(msg);
                    Log.e("login_qrcode", e.getMessage());
                    return;
                }
            }

        } catch (Exception e) {
            Log.e("login_qrcode", e.getMessage());
        }
    }


    /**
     * Wraps a Bundle in a Message for the caller and swallows a RemoteException. A null messenger
     * makes it do nothing.
     */
    private void reply(Bundle bundle) {
        if (messenger != null) {
            Message msg = Message.obtain();
            msg.setData(bundle);

            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.i("error", "error");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(name, "onDestroy executed");
    }

}
