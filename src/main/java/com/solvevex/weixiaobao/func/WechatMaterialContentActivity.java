/*
 * Edits the body of a stored material article in a rich editor. The starting HTML is read once
 * from SPUtils and compared with the content of the MaterialArticle row matched by app_id and
 * file_id; when the two differ, the user picks which one to load. While the screen is open, a
 * Timer ticks every ten seconds and hands off through the Handler to the main thread, which reads
 * the editor HTML and writes it back to that row. Leaving by the home button, the back key or an
 * EBArticleVedio event of type 0 reads the HTML again and, if it is not empty, rewrites iframe
 * markup with returnVedio. It then posts the result on EventBus as MaterialArticles and finishes
 * with RESULT_OK. The same EventBus registration swaps the undo and redo icons, and onDestroy
 * cancels the timer and unregisters.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.MaterialArticle;
import com.solvevex.weixiaobao.entity.EBArticleVedio;
import com.solvevex.weixiaobao.entity.MaterialArticles;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WechatMaterialContentActivity extends MyRichEditorActivity {
    /**
     * Read from the "position" extra and written back unchanged into the result extras by
     * finishContent.
     */
    private int position=0;
    /**
     * The launching intent, reused as the result intent so its original extras go back to the
     * caller.
     */
    private Intent it;
    /**
     * appId and fileId together select the MaterialArticle row; fileId is read only when the
     * bundle has an "appId" key, otherwise both keep their initial values.
     */
    private String appId="";
    private String fileId="";
    /**
     * Body handed in through SPUtils; it is the baseline that showHtml compares with the stored
     * copy and that sureExits compares with the editor.
     */
    private String contents="";
    /**
     * SPUtils key for the incoming body; onCreate reads it and then removes it, so the value is
     * consumed by this one opening.
     */
    public  String SAVE_CONTENT="SAVE_CONTENT";
    /**
     * moreItem is the undo item (id 10) and moreItem2 the redo item (id 20); both are set in
     * onCreateOptionsMenu and their icons are swapped by EBArticleVedio events.
     */
    MenuItem moreItem;
    MenuItem moreItem2;
    /**
     * Created during field initialisation, so it is bound to the main thread's looper; timer ticks
     * arrive here so that the editor HTML is read on the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            // Only what == 1, the autosave tick, is acted on; every message still reaches
            // super.handleMessage.
            if (what == 1) {
                try {
                    execGetHtml(new MyRichEditorActivity.Callback() {
                        @Override
                        public void exec(String value) {
                            saveContentDB(value);
                        }
                    });
                        } catch (Exception e) {
                    // A failed read is only printed, so later ticks keep running.
                    e.printStackTrace();
                }

            }

            super.handleMessage(msg);
        }
    };
    /**
     * The Timer runs its task on a background thread; the task does nothing but post message 1 to
     * the handler.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        it = getIntent();
        Bundle bundle = it.getExtras();
        // Read first, then removed.
        contents = (String) SPUtils.get(this, SAVE_CONTENT, "");
        SPUtils.remove(this,SAVE_CONTENT);
        // getInt gives 0 when the "position" extra is missing.
        position = bundle.getInt("position");
        if (bundle.containsKey("appId")) {
            appId = bundle.getString("appId");
            fileId = bundle.getString("fileId");
        }
        // Must follow the appId and fileId reads, because showHtml queries by them.
        showHtml(contents);

        // First tick 10 000 ms after creation, then one every 10 000 ms until onDestroy cancels
        // the timer.
        timer.schedule(task, 10 * 1000, 10 * 1000);
        EventBus.getDefault().register(this);
    }
    public String dealContent(String content){
        // Every body passes through ToolUtil.dealArticleContent2 before it is shown with setHtml.
        return ToolUtil.dealArticleContent2(content);
    }
    private String changeVedio(String content){
        return content;
    }
    /**
     * Splits just after each "</iframe>", so every part keeps its own closing tag, and joins the
     * parts back. Before that, the v.qq.com player URL is replaced with the preview URL.
     */
    private String returnVedio(String cont){
        String[] conts;
        // Without any closing iframe tag the text is returned as is, and the player URL is not
        // replaced either.
        if(cont.contains("</iframe>")) {
            conts = cont.replace("https://v.qq.com/iframe/player.html?vid=","https://v.qq.com/iframe/preview.html?vid=").split("(?<=</iframe>)");
            for(int j=0;j<conts.length;j++) {
                // Only a part carrying both marker strings is changed; its "<iframe" becomes
                // "<qqmusic" and its "</iframe>" becomes "</qqmusic>".
                if (conts[j].contains("qqmusic_iframe")&&conts[j].contains("js_editor_qqmusic")) {
                    conts[j] = conts[j].replace("<iframe", "<qqmusic").replace("</iframe>", "</qqmusic>");
                }
                // Same rule for audio: a part carrying both audio markers has its iframe tags
                // renamed to mpvoice.
                if (conts[j].contains("audio_iframe")&&conts[j].contains("js_editor_audio")) {
                    conts[j] = conts[j].replace("<iframe", "<mpvoice").replace("</iframe>", "</mpvoice>");
                }
            }
            // The parts are joined without a separator, because the lookbehind split dropped no
            // characters.
            StringBuilder str = new StringBuilder();
            for(int j=0;j<conts.length;j++) {
                str.append(conts[j]);
            }
            cont = str.toString();
        }
        return cont;
    }
    private void showHtml(String content){
        MaterialArticle maArt;
        try {
            // First row matching both app_id and file_id, or null when there is none.
            maArt = com.solvevex.weixiaobao.db.DBHelper.getHelper(MyApplication.getMyContext()).getMaterialArticleDao().queryBuilder().where().eq("app_id",appId).and().eq("file_id",fileId).queryForFirst();
            if(maArt!=null){
                if((maArt.getContent()==null)||("".equals(maArt.getContent()))){
                    changeVedio(contents);
                    setHtml(dealContent(contents));
                }else{
                    // When the stored body differs, nothing is loaded until the user answers; for
                    // example, stored "<p>a</p>" against "<p>b</p>" opens the dialog.
                    if(!content.equals(maArt.getContent())){
                        showDialog(maArt.getContent(),content);
                    }else{
                        changeVedio(contents);
                        setHtml(dealContent(contents));
                    }
                }
            }else{
                changeVedio(contents);
                setHtml(dealContent(contents));
            }
        } catch (SQLException e) {
            // On a query failure nothing is loaded into the editor.
            e.printStackTrace();
        }
    }
    private void showDialog(final String dbContent,final String content){
        // The dialog asks whether to use the body from the draft box: "是" loads the stored body,
        // "否" loads the body passed in.
        ConfirmAlertDialog.showNotice(WechatMaterialContentActivity.this, "提示", "是否使用草稿箱中的正文内容？", "是", "否",
                new ConfirmAlertDialog.SureCallback() {
                    @Override
                    public void exec() {
                        changeVedio(dbContent);
                        setHtml(dealContent(dbContent));
                    }
                }, new ConfirmAlertDialog.CancleCallback() {
                    @Override
                    public void exec() throws Exception {
                        changeVedio(content);
                        setHtml(dealContent(contents));
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking opened here is closed in onPause under the same page name.
        MobclickAgent.onPageStart("WeichatEdit2Page"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WeichatEdit2Page");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Items have empty titles and show only icons; ids 10 and 20 are matched in
        // onOptionsItemSelected.
        moreItem = menu.add(Menu.NONE,10,0,"");
        moreItem.setIcon(R.mipmap.edit_undo_0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        moreItem2 = menu.add(Menu.NONE,20,0,"");
        moreItem2.setIcon(R.mipmap.edit_redo_0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch(item.getItemId()){
                case android.R.id.home:
                    // Home saves and leaves, but only when the editor is not empty.
                    saveContent();
                    break;
                case 10://撤销
                    MobclickAgent.onEvent(this,"Editor_Back");
                        undo();
                    break;
                case 20://重做
                    MobclickAgent.onEvent(this,"Editor_Back");
                        redo();
                    break;
            }
        }catch (Exception e){
            // Any exception from these actions is shown as a toast, with "系统错误" (system error)
            // when it has no message.
            Toast.makeText(getApplicationContext(), e.getMessage()!=null?e.getMessage():"系统错误",
                        Toast.LENGTH_SHORT).show();
        }
        // super is called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }
    private void sureExits(){
        try {
            execGetHtml(new Callback() {
                @Override
                public void exec(String value) {
                    // Leaves at once when the editor still holds the body it was opened with;
                    // otherwise it asks for confirmation before finishing.
                    if(contents.equals(value)){
                        finish();
                    }else {
                        dialogUtil.showNotice(WechatMaterialContentActivity.this, "提示", "正文内容编辑后未保存，确认退出吗？", new dialogUtil.Callback() {
                            @Override
                            public void exec() throws IOException {
                                finish();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    private void saveContentDB(String content){
        MaterialArticle materialArticle;
        try {
            // The same iframe rewriting as on exit is applied before the content is stored.
            content = returnVedio(content);
            materialArticle = com.solvevex.weixiaobao.db.DBHelper.getHelper(
                    MyApplication.getMyContext()).getMaterialArticleDao().queryBuilder()
                    .where().eq("app_id", appId).and().eq("file_id", fileId).queryForFirst();
            // With no matching row nothing is saved, and no row is created.
            if (materialArticle != null) {
                materialArticle.setContent(content);
                com.solvevex.weixiaobao.db.DBHelper.getHelper(MyApplication.getMyContext()).getMaterialArticleDao().createOrUpdate(materialArticle);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    private void saveContent(){
        execGetHtml(new Callback() {
            @Override
            public void exec(String cont) {
                // An empty body shows "正文内容不能为空" (body cannot be empty), and the activity stays
                // open.
                if(!"".equals(cont)) {
                    cont = returnVedio(cont);
                    finishContent(cont);
                }else{
                    ToastUtils.showToast(WechatMaterialContentActivity.this,"正文内容不能为空");
                }
            }
        });
    }
    private void finishContent(String cont){
        Bundle bundle;
        try {
            // getExtras returns a copy of the intent's extras, so the changed bundle must be put
            // back with putExtras before setResult.
            bundle = it.getExtras();
            //取出intent中的内容
            bundle.putInt("position",position);
            // The rewritten body goes out together with the editor's link, ad insert mode,
            // categories and ad flag values.
            EventBus.getDefault().post(new MaterialArticles(cont,articleLink,insert_ad_mode,categories_list,have_insert_ads));
            it.putExtras(bundle);
            setResult(RESULT_OK,it);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero ignores the auto-repeat events sent while the key is held.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            try {
                execGetHtml(new Callback() {
                    @Override
                    public void exec(String value) {
                        // The current body is written to the row first, even when saveContent then
                        // refuses an empty body.
                        saveContentDB(value);
                    }
                });
                saveContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes the key, so the default back handling never finishes the
            // activity; leaving depends on saveContent.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The timer and any queued tick are cleared before the editor is destroyed, and EventBus
        // is unregistered so the bus stops holding this activity after it is destroyed.
        timer.cancel();
        handler.removeMessages(1);
        mEditor.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe
    public void onEventMainThread(EBArticleVedio event) {
        // Type 0 saves and leaves, 1 and 2 call onlyVideo1 and onlyVideo2, 10 and 11 and 20 and 21
        // switch the undo and redo icons; any other type is ignored.
        int chooseType = event.getChooseType();
        if(chooseType==0){
            saveContent();
        }else if (chooseType==1){
            onlyVideo1();
        }else if(chooseType==2){
            onlyVideo2();
        }else if(chooseType==10){
            moreItem.setIcon(ToolUtil.getDrawable(this,R.mipmap.edit_undo));
        }else if(chooseType==11){
            moreItem.setIcon(ToolUtil.getDrawable(this,R.mipmap.edit_undo_0));
        }else if(chooseType==20){
            moreItem2.setIcon(ToolUtil.getDrawable(this,R.mipmap.edit_redo));
        }else if(chooseType==21){
            moreItem2.setIcon(ToolUtil.getDrawable(this, R.mipmap.edit_redo_0));
        }
    }
}
