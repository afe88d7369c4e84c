/*
 * "我的反馈" screen: the feedback this user (or phone) has sent, newest first, with a box at the bottom to send
 * more. Opened by the "反馈历史" item of CommentAndFeedbackActivity (both copies) and by the old
 * tab.MyFragment's "意见反馈" row. A message is sent like CommentAndFeedbackActivity sends it:
 * WxbHttpComponent.addUserQuestion(clientId, content, contact, device description), with the
 * same checks (empty text refused, at most 200 characters, a contact is required). The list is
 * the feedback the backend received from the logged-in user (or, logged out, from this phone's
 * client id), fetched from "/client/questionList" on opening and after each message sent.
 */
package com.solvevex.weixiaobao.func;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientAdviceActivity extends BaseActivity {

    /** Longest feedback the backend takes, as in CommentAndFeedbackActivity. */
    private static final int MAX_LENGTH = 200;

    private ListView lvHistory;
    private TextView tvEmpty;
    private EditText etContent, etContact;
    private Button btnSend;
    /**
     * The list SimpleAdapter reads from. It is refilled in place with clear and addAll, and never
     * reassigned, so the adapter keeps showing this same list; it is changed only on the main
     * thread.
     */
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_advice);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setElevation exists only from Lollipop on; a zero elevation removes the action
                // bar's shadow.
                bar.setElevation(0);
            }
        }
        setTitle(R.string.acct_advice_title);

        lvHistory = (ListView) findViewById(R.id.lv_client_advice);
        tvEmpty = (TextView) findViewById(R.id.tv_client_advice_empty);
        etContent = (EditText) findViewById(R.id.et_client_advice_content);
        etContact = (EditText) findViewById(R.id.et_client_advice_contact);
        btnSend = (Button) findViewById(R.id.btn_client_advice_send);

        adapter = new SimpleAdapter(this, rows, R.layout.item_client_advice,
                new String[]{"content", "contact", "time"},
                new int[]{R.id.tv_advice_content, R.id.tv_advice_contact, R.id.tv_advice_time});
        lvHistory.setAdapter(adapter);
        // tvEmpty shows whenever rows is empty: before the first load returns, and when a load
        // fails on first opening.
        lvHistory.setEmptyView(tvEmpty);

        // The bound mobile of the backend account is the default contact.
        if (SPUtils.contains(this, "login_mobile")) {
            // Concatenating with "" turns whatever object SPUtils returns into a String; the user
            // can still edit the prefilled contact.
            etContact.setText("" + SPUtils.get(this, "login_mobile", ""));
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAdvice();
            }
        });

        // The history is fetched once on creation and again after each successful send.
        loadHistory();
    }

    /** As in CommentAndFeedbackActivity: the client id is only known with READ_PHONE_STATE. */
    private String clientId() {
        // Without READ_PHONE_STATE the id is "", and that same empty id is then used for both
        // sending and listing feedback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return ToolUtil.getUUID();
        }
        return "";
    }

    private void sendAdvice() {
        // The limit counts the trimmed text, so text of only spaces counts as empty, but the text
        // actually sent (content below) keeps its leading and trailing spaces.
        int length = etContent.getText().toString().trim().length();
        if (length == 0) {
            Toast.makeText(this, "说点什么吧~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (length > MAX_LENGTH) {
            Toast.makeText(this, "输入的字数不能大于200字", Toast.LENGTH_SHORT).show();
            return;
        }
        final String content = etContent.getText().toString();
        final String contact = etContact.getText().toString().trim();
        if ("".equals(contact)) {
            Toast.makeText(this, "留下您的联系方式吧~", Toast.LENGTH_SHORT).show();
            return;
        }

        String wxbId = "";
        // The id goes into the device description only when a login_id is stored and the component
        // also reports a session; otherwise the tag ends empty, as "[微小宝ID:]".
        if (SPUtils.contains(this, "login_id") && WxbHttpComponent.getInstance().isLoggedIn()) {
            wxbId = "" + SPUtils.get(this, "login_id", "");
        }
        String versionName = "";
        try {
            // If the package lookup fails, the version tag is left empty rather than aborting the
            // send.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String kind = "[Android当前应用软件版本:" + versionName + "]" +
                "[手机型号：" + Build.MODEL + "]" +
                "[当前系统版本号：" + Build.VERSION.SDK_INT + "]" +
                "[微小宝ID:" + wxbId + "]";
        // The permission check and the UUID lookup run here on the main thread, before the worker
        // thread starts.
        final String finalClientId = clientId();

        // Blocks a second tap from submitting twice. The posted runnable re-enables the button
        // after every outcome: success, error code or exception.
        btnSend.setEnabled(false);
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在提交...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                boolean ok = false;
                try {
                    JSONObject reply = WxbHttpComponent.getInstance().addUserQuestion(finalClientId, content, contact, kind);
                    if (reply == null) {
                        message = "提交失败";
                    } else {
                        // getInt throws when errcode is missing. The catch below then turns that
                        // into "提交失败" followed by the exception's message.
                        int errcode = reply.getInt("errcode");
                        if (errcode == 0) {
                            ok = true;
                            message = "已提交意见";
                        } else {
                            // The backend's msg is preferred. Without one, the code is appended:
                            // errcode 3 gives "提交失败3".
                            message = reply.has("msg") ? reply.getString("msg") : "提交失败" + errcode;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "提交失败" + (e.getMessage() != null ? e.getMessage() : "");
                }
                // Copies into final locals, because the anonymous Runnable can only capture final
                // variables.
                final boolean finalOk = ok;
                final String finalMessage = message;
                // Dialog, button, text box and toast are touched only on the main thread, so the
                // result is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hideIndicator();
                        btnSend.setEnabled(true);
                        if (finalOk) {
                            // Only a successful send clears the text; after a failure it stays for
                            // another try. The contact is kept either way.
                            etContent.setText("");
                            // Reloading shows the message just sent in the list.
                            loadHistory();
                        }
                        Toast.makeText(ClientAdviceActivity.this, finalMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /** Fetches the feedback history from the backend and shows it, newest first. */
    private void loadHistory() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clientId", clientId());
        // The reply's data array is shown in the order the backend lists it; nothing here sorts
        // it.
        WxbHttpComponent.getInstance().getActionCareWeb("/client/questionList", params, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                final List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
                boolean parsed = false;
                try {
                    // Runs on the HTTP callback's thread, not the UI thread. Any parse failure
                    // (bad JSON, no data array) leaves parsed false, so the old rows stay on
                    // screen.
                    JSONArray data = new JSONObject(response.body().string()).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        Map<String, String> row = new HashMap<String, String>();
                        row.put("content", item.optString("content"));
                        // optString yields "" for a missing key, so a row without contact shows
                        // only the "联系方式：" label.
                        row.put("contact", "联系方式：" + item.optString("contact"));
                        row.put("time", item.optString("ctime"));
                        loaded.add(row);
                    }
                    parsed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean finalParsed = parsed;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed parse only the toast shows; the rows already loaded are
                        // kept.
                        if (!finalParsed) {
                            Toast.makeText(ClientAdviceActivity.this, "获取反馈记录失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The list is swapped here on the main thread, because the adapter reads
                        // rows while it draws.
                        rows.clear();
                        rows.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, new WxbHttpComponent.NoWebHttpCallback() {
            @Override
            public void exec() throws IOException {
                // On a network failure only the toast shows; the list is left as it was.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ClientAdviceActivity.this, "网络连接失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
