/*
 * Edits one of three account-level HTML templates (follow guide, signature, read-original guide)
 * in the inherited rich editor, chosen by the intent's "type" extra. On create it fetches all four
 * template values for the current account and shows the one that matches the type. On save it
 * replaces that one value and posts all four back in a single request, finishing the activity on
 * success. Undo, redo and save can come from the action bar or from EventBus events, and those
 * events also swap the undo/redo icons between active and inactive. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.EBArticleVedio;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class TemplateContentActivity extends MyRichEditorActivity {
    //当前元素的类型：关注引导模板、签名模板和阅读原文引导模板--1，2，3
    private int ATTENTION_GUIDE=1;
    private int SIGN=2;
    private int READ_GUIDE=3;
    /**
     * Selected template, from the intent extra "type" with default 1; any value other than 1 or 2
     * gets the read-guide title, but only 3 loads or stores the read-guide value.
     */
    private int type;

    /**
     * Last known server values of all four template fields. saveTemplate always sends all of them,
     * so the three not being edited go out as setView loaded them; nothing is sent until that
     * load has succeeded.
     */
    private String follow_guide="";
    private String signature="";
    private String read_source_guide="";
    private String source_url="";
    private volatile boolean templatesLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the inherited setup already sees the template flag
        // when it runs.
        isTemplate = 1;
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        focusEditor();

        type = getIntent().getIntExtra("type", 1);
        templateType = type;
        if(type == ATTENTION_GUIDE){
            setTitle("关注引导模板");
        }else if(type == SIGN){
            setTitle("签名模板");
        }else{
            setTitle("阅读原文引导模板");
        }

        setView();
    }
    private void setView(){
        try {
            // The callback parses the reply, stores the four fields and posts UI work to the main
            // looper; any exception while reading or parsing is only logged, which leaves the
            // editor empty.
            WxbHttpComponent.getInstance().getTemplateInfo(WebchatComponent.getCurrentAccountInfo().getOriginalUsername(), new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        String respStr = response.body().string();
                        final JSONObject respJson = new JSONObject(respStr);
                        final int err = respJson.getInt("errcode") ;
                        // errcode 0 means success; any other code is handed to
                        // ToolUtil.reLoginWxbAccountFinish, which is run on the main thread.
                        if (err == 0) {
                            String data = respJson.getString("data");
                            JSONObject object = new JSONObject(data);
                            follow_guide = object.getString("follow_guide");
                            signature = object.getString("signature");
                            read_source_guide = object.getString("read_source_guide");
                            source_url = object.getString("source_url");
                            templatesLoaded = true;

                            // Only the field that matches type is put into the editor, and that
                            // happens on the main thread.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(type == ATTENTION_GUIDE){
                                        setHtml(follow_guide);
                                    }else if(type == SIGN){
                                        setHtml(signature);
                                    }else if(type == READ_GUIDE){
                                        setHtml(read_source_guide);
                                    }
                                }

                            },300);

                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToolUtil.reLoginWxbAccountFinish(TemplateContentActivity.this, err);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String changeVedio(String content){
        return content;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LocalEdit2Page");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LocalEdit2Page");
        MobclickAgent.onPause(this);
    }
    MenuItem undoItem;
    MenuItem redoItem;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 10, 20 and 30 are matched in onOptionsItemSelected. The undo and redo items are
        // kept in fields so that EventBus events can swap their icons later; both start with the
        // _0 icons.
        undoItem = menu.add(0, 10, 0, "");
        undoItem.setIcon(R.mipmap.edit_undo_0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        redoItem = menu.add(0, 20, 0, "");
        redoItem.setIcon(R.mipmap.edit_redo_0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 30, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each action is wrapped so that a thrown exception becomes a short toast showing its
        // message, or 系统错误 when the message is null; the item is then still passed on to super.
        switch (id) {
            case android.R.id.home:
                try {
                    finish();
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), e.getMessage() != null ? e.getMessage() : "系统错误",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 10:
                try {
                    undo();
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), e.getMessage() != null ? e.getMessage() : "系统错误",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 20:
                try {
                    redo();
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), e.getMessage() != null ? e.getMessage() : "系统错误",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 30:
                try {
                    finishContent();
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), e.getMessage() != null ? e.getMessage() : "系统错误",
                            Toast.LENGTH_SHORT).show();
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }
    private void finishContent(){
        try {
            // The editor HTML arrives through the callback. Only an exactly empty string asks for
            // confirmation first, so any non-empty markup is saved directly.
            execGetHtml(new Callback() {
                @Override
                public void exec(final String value) {
                    if(!"".equals(value)){
                        saveTemplate(value);
                    }else{
                        dialogUtil.showNotice(TemplateContentActivity.this, "提示", "模板内容为空，确定保存？", new dialogUtil.Callback() {
                            @Override
                            public void exec() throws IOException {
                                saveTemplate(value);
                            }
                        });

                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveTemplate(String value){
        if(!templatesLoaded){
            Toast.makeText(TemplateContentActivity.this, "模板加载失败，无法保存", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the field being edited is replaced; a type outside 1–3 changes none of them and
        // resends the loaded values.
        if(type == ATTENTION_GUIDE){
            follow_guide = value;
        }else if(type == SIGN){
            signature = value;
        }else if(type == READ_GUIDE){
            read_source_guide = value;
        }

        final LoadingDialog dialog = new LoadingDialog(TemplateContentActivity.this);
        dialog.showIndicator("正在保存...");

        // The save request runs on a worker thread. The loading indicator is hidden and the toast
        // shown through the main looper, and the activity finishes only when errcode is 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject respJson = WxbHttpComponent.getInstance().saveTemplate(
                            WebchatComponent.getCurrentAccountInfo().getOriginalUsername(),follow_guide,
                            signature, read_source_guide, source_url);
                    final int errcode = respJson.getInt("errcode");

                    if (errcode == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(TemplateContentActivity.this, "已保存", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                         });
                    } else {
                        // Called on the worker thread with the same error code, before the failure
                        // toast is posted.
                        ToolUtil.reLoginWxbAccount(TemplateContentActivity.this, errcode);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                Toast.makeText(TemplateContentActivity.this, "保存失败" + errcode, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(TemplateContentActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back asks for confirmation. Returning true keeps the activity
        // open until the dialog's callback calls finish, while auto-repeat events from a held key
        // fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //返回键响应
            dialogUtil.showNotice(this, "提示", "模板编辑后未保存，确认返回吗？", new dialogUtil.Callback() {
                @Override
                public void exec() throws IOException {
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mEditor.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Event codes: 0 saves the same way as the save item, 1 and 2 run the inherited video
     * handlers, 10/11 set the undo icon to active/inactive, and 20/21 do the same for redo; other
     * codes are ignored. The icon cases rely on onCreateOptionsMenu having already run.
     */
    @Subscribe
    public void onEventMainThread(EBArticleVedio event){
        int type = event.getChooseType();
        if(type == 0){
            finishContent();
        }else if(type == 1){
            onlyVideo1();
        }else if(type == 2){
            onlyVideo2();
        }else if(type == 10){
            undoItem.setIcon(ToolUtil.getDrawable(this, R.mipmap.edit_undo));
        }else if(type == 11){
            undoItem.setIcon(ToolUtil.getDrawable(this, R.mipmap.edit_undo_0));
        }else if(type == 20){
            redoItem.setIcon(ToolUtil.getDrawable(this, R.mipmap.edit_redo));
        }else if(type == 21){
            redoItem.setIcon(ToolUtil.getDrawable(this, R.mipmap.edit_redo_0));
        }
    }
}
