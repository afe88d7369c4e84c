/*
 * Runs a QR-code authorization: it fetches a QR image and uuid from the server, shows the image,
 * then polls a safeuuid endpoint every two seconds until a reply carries errcode 405. That reply's
 * confirm_resp.redirect_uri is split into an endpoint and an auth value, which go with the uuid to
 * getLoginWxId; the returned account id counts only if it equals the wx_origin_id extra. A Timer
 * thread posts messages to a main-thread Handler, each message starts one background request, and
 * results hop back to the main looper for UI work. The isFirst flag lets the finishing step run
 * once, and onDestroy cancels the timer.
 */
package com.solvevex.weixiaobao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.fragment.MessagesFragment;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.OkhttpUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorQrcodeActivity extends BaseActivity {

    /**
     * Looked up in initView, which onCreate calls before any listener is attached to these views.
     */
    ImageView ivQrcode;
    TextView tvSample;
    TextView tvManage;

    /**
     * Account id the caller expects; a missing extra leaves it null, and String.equals(null) is
     * false, so then no returned id matches.
     */
    private String wx_origin_id;
    /**
     * manageAuthAccount checks and clears this under the activity's lock, so only the first 405
     * reply reaches setCurAccount even when poll threads overlap.
     */
    private boolean isFirst=true;
    /**
     * Keeps the loading indicator from showing a second time; it is read and written only inside
     * main-looper runnables.
     */
    private boolean isdialog=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_author_qrcode);
        wx_origin_id=this.getIntent().getStringExtra("wx_origin_id");
        initView();
        // On errcode 0 the callback stores qrcode and uuid; any other code leaves both null, so no
        // poll is ever sent and the buttons only show the not-ready toast.
        WxbHttpComponent.getInstance().getMpWechaAuthorQrcode(new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int ret=jsonObject.getInt("errcode");
                    if(ret==0){
                        // A missing key becomes an empty string, which the click handlers treat as
                        // no code and the poll handler treats as no uuid.
                        qrcode=jsonObject.has("qrcode")?jsonObject.getString("qrcode"):"";
                        uuid=jsonObject.has("uuid")?jsonObject.getString("uuid"):"";
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Polling starts two seconds after the code arrives and
                                    // repeats every two seconds; if onDestroy already cancelled
                                    // the timer, schedule throws and the image is not loaded.
                                    timer.schedule(task,2000,2000);
                                } catch (IllegalStateException e) {
                                    return;
                                }
                                WebchatComponent.displayImage(AuthorQrcodeActivity.this,ivQrcode,qrcode,R.drawable.qrcode_default,R.drawable.qrcode_default);
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Without write access to external storage this only asks for permission; otherwise it
        // saves the QR image, or toasts if there is none yet, and then tries to open the messaging
        // app by its package name.
        tvManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File sd = Environment.getExternalStorageDirectory();
                if (!sd.canWrite()) {
                    ToolUtil.getReadFilePermission(AuthorQrcodeActivity.this);
                } else {
                    if(qrcode!=null&&!"".equals(qrcode)){
                        saveQrcode(qrcode);
                    }else {
                        ToastUtils.showToast(AuthorQrcodeActivity.this,"二维码尚未生成");
                    }
                    // Any exception while looking up or starting the launch intent ends in a
                    // failure toast instead of a crash.
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(AuthorQrcodeActivity.this, "打开微信失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Same steps as the manage button above.
        tvSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File sd = Environment.getExternalStorageDirectory();
                if (!sd.canWrite()) {
                    ToolUtil.getReadFilePermission(AuthorQrcodeActivity.this);
                } else {
                    if(qrcode!=null&&!"".equals(qrcode)){
                        saveQrcode(qrcode);
                    }else {
                        ToastUtils.showToast(AuthorQrcodeActivity.this,"二维码尚未生成");
                    }
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(AuthorQrcodeActivity.this, "打开微信失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private String uuid;

    /**
     * Built during construction on the main thread, so messages are handled there; each what==1
     * tick starts one background poll when uuid is non-empty.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(msg.what==1){
                // getOrignalId declares IOException, hence the try; the request itself runs on a
                // separate thread.
                try {
                    if(uuid!=null&&!"".equals(uuid)){
                        getOrignalId(uuid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            super.handleMessage(msg);
        }
    };
    /**
     * Cancelled when the first 405 reply arrives or in onDestroy; a cancelled Timer can't be
     * scheduled again.
     */
    Timer timer=new Timer();
    /**
     * Runs on the Timer's own thread, which must not touch views, so it only hands a message to
     * the handler.
     */
    TimerTask task=new TimerTask() {
        @Override
        public void run() {
            Message message=new Message();
            message.what=1;
            handler.sendMessage(message);
        }
    };
    /**
     * Each call fires one poll on a new thread; failures are printed and dropped, and the next
     * timer tick simply tries again.
     */
    private void getOrignalId(final String uuid) throws IOException {

        // Math.random() feeds the timespam query parameter, so each poll URL differs.
        String time=""+Math.random();
        final String url="https://mp.weixin.qq.com/safe/safeuuid?timespam="+time+"&uuid="+uuid+"&token=&lang=zh_CN&f=json&ajax=1&random=0.5958543208203806";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // buildRequest attaches the shared Referer header.
                Request request = buildRequest(url);
                try {
                    Response response = OkhttpUtil.execute(request);
                    // A reply outside 200–299 closes its body and throws into the catch below,
                    // ending this poll quietly.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }

                    JSONObject jsonObject=new JSONObject(response.body().string());
                    // Replies without errcode are ignored.
                    if(jsonObject.has("errcode")){
                        manageAuthAccount(jsonObject,uuid);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private String qrcode;

    /**
     * Only errcode 405 ends polling; any other code leaves the timer running.
     */
    private void manageAuthAccount(JSONObject jsonObject,String uuid){

        try {
            int errcode=jsonObject.getInt("errcode");
            if(errcode==405){
                // Several poll threads can get here at once; the lock makes the check-and-set
                // atomic, so exactly one caller continues.
                synchronized (this) {
                    if(!isFirst) return;
                    isFirst=false;
                }
                setCurAccount(jsonObject,uuid);
                // Messages already queued may still start polls, but their 405 replies stop at the
                // isFirst check.
                timer.cancel();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Posted to the main looper because it shows a dialog and may finish the activity.
     */
    private void setCurAccount(final JSONObject jsonObject, final String uuid) throws JSONException {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // A new dialog is made for each call, but only the first call shows it;
                // hideIndicator is called on this same instance when the request ends.
                final LoadingDialog dialog = new LoadingDialog(AuthorQrcodeActivity.this);
                if(isdialog){
                    isdialog=false;
                    dialog.showIndicator("正在授权...");
                }

                if(jsonObject.has("confirm_resp")){
                    try {
                        JSONObject confirm_resp=jsonObject.getJSONObject("confirm_resp");
                        if(confirm_resp.has("redirect_uri")){
                            String redirect_uri=confirm_resp.getString("redirect_uri");
                            // Example: a redirect_uri of the form P?k=abc&m=1 gives url P, with
                            // its host prefix rewritten when it matches, and auth abc, the text
                            // between the first '=' and the first '&'.
                            if(redirect_uri.contains("?")&&redirect_uri.contains("&")&&redirect_uri.contains("=")){
                                String url=redirect_uri.substring(0,redirect_uri.indexOf("?")).replace("http://www.vendor.example","https://api.vendor.example");
                                String auth=redirect_uri.substring(redirect_uri.indexOf("=")+1,redirect_uri.indexOf("&"));
                                       // getLoginWxId exchanges the endpoint, uuid and auth value
                                       // for the authorized account's id.
                                       WxbHttpComponent.getInstance().getLoginWxId(url, uuid, auth, new WxbHttpComponent.HttpCallback() {
                                    @Override
                                    public void exec(Response response)throws IOException {
                                        try {
                                            String str=response.body().string();

                                            JSONObject jsonObject=new JSONObject(str);
                                            final int ret=jsonObject.getInt("errcode");
                                            // Error text comes from msg, else message, else the
                                            // numeric errcode itself.
                                            String msg="";
                                            if(jsonObject.has("msg")){
                                                msg=jsonObject.getString("msg");
                                            }else if(jsonObject.has("message")){
                                                msg=jsonObject.getString("message");
                                            }else {
                                                msg=""+ret;
                                            }
                                            if(ret==0){
                                                final String id=jsonObject.has("wx_origin_id")?jsonObject.getString("wx_origin_id"):"";
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog.hideIndicator();
                                                        // Matching ids mark success: the result code, the
                                                        // shared Login_State flag and the TIME_SEND_FINISH
                                                        // broadcast let other screens react.
                                                        // reportOneAccountList declares IOException and runs
                                                        // on its own thread, off the main looper.
                                                        if (id.equals(wx_origin_id)) {
                                                            setResult(RESULT_OK);
                                                            MessagesFragment.Login_State = 1;
                                                            Intent intent = new Intent("TIME_SEND_FINISH");
                                                            sendBroadcast(intent);
                                                            ToastUtils.showToast(AuthorQrcodeActivity.this, "授权成功");
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        WxbHttpComponent.getInstance().reportOneAccountList(id);
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).start();

                                                        }else {
                                                            ToastUtils.showToast(AuthorQrcodeActivity.this, "选择授权账号错误");
                                                        }
                                                        // The activity closes whether or not the ids
                                                        // matched.
                                                        finish();
                                                    }
                                                });
                                            }else {
                                                final String finalMsg=msg;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String err=finalMsg;
                                                        dialog.hideIndicator();
                                                        // Text containing 48004 is swapped for a fixed
                                                        // message, and errcode is still appended after it:
                                                        // text "x" with ret 7 toasts the prefix followed by
                                                        // "x7".
                                                        if(err.contains("48004")){
                                                            err="api接口被封禁，请登录mp.eixin.qq.com查看详情";
                                                        }
                                                        ToastUtils.showToast(AuthorQrcodeActivity.this, "授权失败："+err+ret);
                                                        finish();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            // A malformed reply still hides the dialog and closes
                                            // the activity.
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.hideIndicator();
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }else{
                            // Without redirect_uri the dialog is hidden and the activity closes
                            // without authorizing.
                            dialog.hideIndicator();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Without confirm_resp the dialog is hidden and the activity closes in the
                    // same way.
                    dialog.hideIndicator();
                    finish();
                }
            }
        });

    }

    /**
     * Turns the code URL into a bitmap via WebchatComponent and passes it to ToolUtil.saveFile.
     */
    private void saveQrcode(String url){
        Bitmap bm=WebchatComponent.getImageBitmap(url);
        ToolUtil.saveFile(bm);
    }

    private void initView(){
        ivQrcode=(ImageView)findViewById(R.id.login_qrcode);
        tvManage=(TextView)findViewById(R.id.button_author_manage);
        tvSample=(TextView)findViewById(R.id.button_author_sample);
    }

    /**
     * Returns true without adding items, so this activity contributes no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Shared Referer header, sent on every poll request built by buildRequest.
     */
    private static Headers headers;
    static {
        HashMap<String, String> map = new HashMap<>();
        map.put("Referer", "https://mp.weixin.qq.com/");
        headers = Headers.of(map);
    }

    private static Request buildRequest(String requestUrl) {
        return new Request.Builder().url(requestUrl).headers(headers).build();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks; a later schedule call in onCreate's callback then throws
        // IllegalStateException, which is caught there.
        super.onDestroy();
        timer.cancel();
    }
}
