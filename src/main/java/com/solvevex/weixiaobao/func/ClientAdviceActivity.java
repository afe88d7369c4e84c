/*
 * "我的反馈" screen: the feedback sent from this phone, newest first, with a box at the bottom to send
 * more. Opened by the "反馈历史" item of CommentAndFeedbackActivity (both copies) and by the old
 * tab.MyFragment's "意见反馈" row. A message is sent like CommentAndFeedbackActivity sends it:
 * WxbHttpComponent.addUserQuestion(clientId, content, contact, device description), with the
 * same checks (empty text refused, at most 200 characters, a contact is required). Each message
 * the backend accepts (errcode 0) is kept in this screen's own SharedPreferences file, which is
 * what the list shows.
 */
package com.solvevex.weixiaobao.func;

import android.Manifest;
import android.content.SharedPreferences;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClientAdviceActivity extends BaseActivity {

    /** SharedPreferences file and key of the sent-feedback history (a JSON array, oldest first). */
    static final String PREF_FILE = "client_advice";
    static final String PREF_HISTORY = "history";
    /** Longest feedback the backend takes, as in CommentAndFeedbackActivity. */
    private static final int MAX_LENGTH = 200;

    private ListView lvHistory;
    private TextView tvEmpty;
    private EditText etContent, etContact;
    private Button btnSend;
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
        lvHistory.setEmptyView(tvEmpty);

        // The bound mobile of the backend account is the default contact.
        if (SPUtils.contains(this, "login_mobile")) {
            etContact.setText("" + SPUtils.get(this, "login_mobile", ""));
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAdvice();
            }
        });

        showHistory();
    }

    private void sendAdvice() {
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

        // As in CommentAndFeedbackActivity: the client id is only known with READ_PHONE_STATE.
        String clientId = "";
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            clientId = ToolUtil.getUUID();
        }
        String wxbId = "";
        if (SPUtils.contains(this, "login_id") && WxbHttpComponent.getInstance().isLoggedIn()) {
            wxbId = "" + SPUtils.get(this, "login_id", "");
        }
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String kind = "[Android当前应用软件版本:" + versionName + "]" +
                "[手机型号：" + Build.MODEL + "]" +
                "[当前系统版本号：" + Build.VERSION.SDK_INT + "]" +
                "[微小宝ID:" + wxbId + "]";
        final String finalClientId = clientId;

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
                        int errcode = reply.getInt("errcode");
                        if (errcode == 0) {
                            ok = true;
                            message = "已提交意见";
                        } else {
                            message = reply.has("msg") ? reply.getString("msg") : "提交失败" + errcode;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "提交失败" + (e.getMessage() != null ? e.getMessage() : "");
                }
                final boolean finalOk = ok;
                final String finalMessage = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hideIndicator();
                        btnSend.setEnabled(true);
                        if (finalOk) {
                            saveToHistory(content, contact);
                            etContent.setText("");
                            showHistory();
                        }
                        Toast.makeText(ClientAdviceActivity.this, finalMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private JSONArray readHistory() {
        SharedPreferences sp = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        try {
            return new JSONArray(sp.getString(PREF_HISTORY, "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    private void saveToHistory(String content, String contact) {
        JSONArray history = readHistory();
        try {
            JSONObject item = new JSONObject();
            item.put("content", content);
            item.put("contact", contact);
            item.put("time", System.currentTimeMillis());
            history.put(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit().putString(PREF_HISTORY, history.toString()).apply();
    }

    /** Fills the list from the stored history, newest first. */
    private void showHistory() {
        rows.clear();
        JSONArray history = readHistory();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        for (int i = history.length() - 1; i >= 0; i--) {
            JSONObject item = history.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Map<String, String> row = new HashMap<String, String>();
            row.put("content", item.optString("content"));
            row.put("contact", "联系方式：" + item.optString("contact"));
            row.put("time", format.format(new Date(item.optLong("time"))));
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }
}
