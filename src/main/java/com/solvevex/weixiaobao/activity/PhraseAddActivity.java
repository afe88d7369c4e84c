/*
 * Writes one quick-reply phrase. Opened bare from PhraseActivity's "添加" row to add a personal
 * phrase of the current account (raw_id = its original username), or from PhraseManageActivity
 * with a Bundle edit_tag = 1, id, content and raw_id to change that phrase. "保存" sends it to the
 * 微小宝 backend (addPhrase / editPhrase); an empty text is refused before sending. After an edit
 * the manage screen is closed too, since it does not reload: the user lands on PhraseActivity,
 * which reloads its list on every resume.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import org.json.JSONObject;

public class PhraseAddActivity extends BaseActivity {

    private static final int MENU_SAVE = 1;

    private EditText etContent;
    private boolean edit;
    private String phraseId;
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrase_add);
        etContent = (EditText) findViewById(R.id.et_phrase_content);
        Bundle extras = getIntent().getExtras();
        edit = extras != null && extras.getInt("edit_tag", 0) == 1;
        setTitle(edit ? "编辑常用语" : "添加常用语");
        if (edit) {
            phraseId = extras.getString("id");
            String content = extras.getString("content");
            etContent.setText(content);
            etContent.setSelection(etContent.getText().length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SAVE) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        final String content = etContent.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtils.showToast(this, "请输入常用语内容");
            return;
        }
        final Account account = WebchatComponent.getCurrentAccountInfo();
        if (saving || (!edit && account == null)) {
            return;
        }
        saving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String msg = "保存失败";
                try {
                    JSONObject ret = edit ? WxbHttpComponent.getInstance().editPhrase(phraseId, content)
                            : WxbHttpComponent.getInstance().addPhrase(account.getOriginalUsername(), content);
                    code = ret.optInt("errcode", -1);
                    msg = ret.optString("msg", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int finalCode = code;
                final String finalMsg = msg;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        saving = false;
                        if (finalCode == 0) {
                            ToastUtils.showToast(PhraseAddActivity.this, "保存成功");
                            if (edit && PhraseManageActivity.instance != null) {
                                PhraseManageActivity.instance.finish();
                            }
                            finish();
                        } else if (finalCode == 401) {
                            ToolUtil.reLoginWxbAccount(PhraseAddActivity.this, finalCode);
                        } else {
                            ToastUtils.showToast(PhraseAddActivity.this, finalMsg);
                        }
                    }
                });
            }
        }).start();
    }
}
