/*
 * The admin's confirmation of a timed mass send on a protected account: the same QR screen as
 * GroupSendQrcodeActivity, opened for result (request code 10) by TimerEditorActivity and
 * TimingSettingActivity with "sendType" (the int type of MassActivity), "send_content" (text,
 * file id or appmsg id), "send_time" (unix seconds), "width"/"height" of an image, "wxAlias",
 * "pageOperationSeq" and "articleList". TimerSendIntentService waits for the scan and schedules
 * the send with the uuid as its code; a scheduled send returns RESULT_OK, which closes the
 * caller too.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.widget.Toast;

import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.mass.MassActivity;
import com.solvevex.weixiaobao.service.TimerSendIntentService;

public class TimerSendQrcodeActivity extends GroupSendQrcodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("定时群发验证");
    }

    @Override
    protected Intent serviceIntent(Account account, String uuid) {
        Intent in = getIntent();
        Intent it = new Intent(this, TimerSendIntentService.class);
        it.putExtra("Messenger", new Messenger(handler));
        it.putExtra("uuid", uuid);
        it.putExtra("cookie", account.getCookie());
        it.putExtra("token", account.getToken());
        it.putExtra("sendType", in.getIntExtra("sendType", MassActivity.IMGTXT_SEND_TYPR));
        it.putExtra("operation_seq", in.getStringExtra("pageOperationSeq"));
        it.putExtra("pageOperationSeq", in.getStringExtra("pageOperationSeq"));
        it.putExtra("send_content", in.getStringExtra("send_content"));
        it.putExtra("send_time", in.getStringExtra("send_time"));
        it.putExtra("articleList", in.getStringExtra("articleList"));
        it.putExtra("width", in.getIntExtra("width", 0));
        it.putExtra("height", in.getIntExtra("height", 0));
        return it;
    }

    /** 0 and 1 scheduled, 6 a voice over 60 s; the other answers as for a mass send. */
    @Override
    protected void onResult(int what) {
        if (isFinishing()) {
            return;
        }
        if (what == 0 || what == 1) {
            Toast.makeText(this, "设置定时群发成功", Toast.LENGTH_SHORT).show();
            sendBroadcast(new Intent("DELETE_HISTORY_ARTICLE"));
            setResult(RESULT_OK);
            finish();
        } else if (what == 6) {
            Toast.makeText(this, "语音长度过长，请勿选择超过60s的语音", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            super.onResult(what);
        }
    }
}
