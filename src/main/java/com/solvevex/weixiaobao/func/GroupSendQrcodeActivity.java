/*
 * The admin's confirmation of a mass send on an account whose mass-send protection is on
 * (protect_status 2, 3, 6 or 7). Opened by the send buttons (TextFragment, ImageFragment,
 * VoiceFragment, VideoAdapter, the material adapters, WechatRequestUtils) with the content to send:
 * "sendType" (imgtxt, text, image, voice, video), "appmsgId", "sendText", "fileId", "width",
 * "height", "articleList", and "wxAlias" (the admin's WeChat id, shown) and "pageOperationSeq" of
 * the mass-send page. It asks the platform for a protection ticket, then a uuid, shows the QR
 * built from them, and starts GroupSendIntentService, which waits for the admin's scan and posts
 * the send with the uuid as its code. The service's answer (a Message "what") is shown and ends
 * the screen. The button saves the QR and opens WeChat, as on the other QR screens.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.service.GroupSendIntentService;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;

import org.json.JSONObject;

public class GroupSendQrcodeActivity extends BaseActivity {

    private ImageView qrcodeImageView;
    /** The QR once downloaded; onStart shows it again instead of asking for a new one. */
    private Bitmap qrcode;
    /** Set once the waiting service is started, so that it is started once per screen. */
    private boolean serviceStarted;

    /** Answers of the service: 0 and 1 sent (by an operator / the admin), 2 failed, 3 cancelled, 4 expired, 5 refused. */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onResult(msg.what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_history_qrcode);
        setTitle("群发验证");
        qrcodeImageView = (ImageView) findViewById(R.id.login_qrcode);
        TextView alias = (TextView) findViewById(R.id.login_qrcode_account);
        String wxAlias = getIntent().getStringExtra("wxAlias");
        alias.setVisibility(TextUtils.isEmpty(wxAlias) ? View.GONE : View.VISIBLE);
        alias.setText("管理员微信号：" + wxAlias);
        TextView tip = (TextView) findViewById(R.id.login_qrcode_protect);
        tip.setVisibility(View.VISIBLE);
        tip.setText("公众号已开启群发保护，请用管理员微信扫描以上二维码确认群发");
        findViewById(R.id.button_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolUtil.saveFile(qrcode);
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                } catch (Exception e) {
                    Toast.makeText(GroupSendQrcodeActivity.this, "打开微信失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (qrcode != null) {
            qrcodeImageView.setImageBitmap(qrcode);
            return;
        }
        final Account account = WebchatComponent.getCurrentAccountInfo();
        if (account == null || TextUtils.isEmpty(account.getCookie())) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // ticket -> uuid -> QR image, each step on the reply of the one before
        MPWeixinUtil.getVertifyTicket(account.getCookie(), account.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject ticketResp = new JSONObject(response.body().string());
                    if (ticketResp.getJSONObject("base_resp").getInt("ret") != 0) {
                        fail();
                        return;
                    }
                    final String ticket = ticketResp.getString("ticket");
                    MPWeixinUtil.getVertifyUuin(account.getCookie(), account.getToken(), ticket, new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                JSONObject uuidResp = new JSONObject(response.body().string());
                                if (!uuidResp.has("uuid")) {
                                    fail();
                                    return;
                                }
                                showQrcode(account, ticket, uuidResp.getString("uuid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                fail();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    fail();
                }
            }
        });
    }

    private void showQrcode(Account account, String ticket, String uuid) throws IOException {
        String url = "https://mp.weixin.qq.com/safe/safeqrcode?&ticket=" + ticket + "&uuid=" + uuid
                + "&action=check&type=msgs&msgid=" + getIntent().getStringExtra("pageOperationSeq");
        Response resp = MPWeixinUtil.request(url, account.getCookie());
        byte[] bytes = resp == null ? new byte[0] : resp.body().bytes();
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        final Intent service = serviceIntent(account, uuid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                qrcode = bitmap;
                qrcodeImageView.setImageBitmap(bitmap);
                if (!serviceStarted && !isFinishing()) {
                    serviceStarted = true;
                    startService(service);
                }
            }
        });
    }

    /** The waiting service with what it needs to post the send once the admin has confirmed. */
    protected Intent serviceIntent(Account account, String uuid) {
        Intent in = getIntent();
        Intent it = new Intent(this, GroupSendIntentService.class);
        it.putExtra("Messenger", new Messenger(handler));
        it.putExtra("uuid", uuid);
        it.putExtra("cookie", account.getCookie());
        it.putExtra("token", account.getToken());
        it.putExtra("sendType", in.getStringExtra("sendType"));
        it.putExtra("pageOperationSeq", in.getStringExtra("pageOperationSeq"));
        it.putExtra("appMsgId", in.getStringExtra("appmsgId"));
        it.putExtra("articleList", in.getStringExtra("articleList"));
        it.putExtra("fileId", in.getStringExtra("fileId"));
        it.putExtra("sendText", in.getStringExtra("sendText"));
        it.putExtra("width", in.getIntExtra("width", 0));
        it.putExtra("height", in.getIntExtra("height", 0));
        return it;
    }

    protected void onResult(int what) {
        switch (what) {
            case 0:
            case 1:
                Toast.makeText(this, "群发成功", Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent("DELETE_HISTORY_ARTICLE"));
                break;
            case 3:
                Toast.makeText(this, "已取消群发", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, "二维码已失效，请重新群发", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(this, "群发失败，该图文消息部分文章正文为空或二维码已失效", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "群发失败", Toast.LENGTH_SHORT).show();
                break;
        }
        finish();
    }

    private void fail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GroupSendQrcodeActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
