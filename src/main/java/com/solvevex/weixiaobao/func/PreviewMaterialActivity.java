/*
 * Lets the user send a preview of a stored article message, identified by the "appId" intent
 * extra, to one or more WeChat accounts typed as a comma-separated list. Past recipients are kept
 * as one comma-separated string under SEARCH_HISTORY: getSearchHistory reads and caps it,
 * saveSearchHistory moves a name to the front, and deleteHistory rebuilds it. initSearchView shows
 * that history as a list whose taps append names to the input. The send menu item opens
 * showActDialog, which starts one request per account through preview (temporary link) or preview2
 * (permanent link, rebuilt from the message's edit data). Network replies are handed to the main
 * looper before any view, toast or history change.
 */
package com.solvevex.weixiaobao.func;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviewMaterialActivity extends BaseActivity{

    /**
     * Shows the stored recipients; item taps append to etAccount and long presses offer deletion.
     */
    private ListView lvHistory;
    /**
     * Holds the recipients as a comma-separated list; showActDialog splits it on commas, and a
     * successful preview2 clears it.
     */
    private EditText etAccount;
    private LinearLayout llHistory;
    /**
     * Upper bound on entries returned by getSearchHistory; saveSearchHistory does not trim the
     * stored string to this size.
     */
    private int History_Size = 20;
    /**
     * Preference key of the history string, whose entries are newest first and each followed by a
     * comma, e.g. saving b onto "a," gives "b,a,".
     */
    private String SEARCH_HISTORY = "preview_history";
    /**
     * Clear button, kept visible only while the input has text by the TextWatcher below.
     */
    private ImageView ivClean;
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_material);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        initView();
    }

    /**
     * Binds views and listeners; the history panel is shown and filled only when the preference
     * key exists, otherwise the input starts empty and the list is hidden.
     */
    private void initView(){
        llHistory = (LinearLayout) findViewById(R.id.ll_preview_history);
        lvHistory = (ListView) findViewById(R.id.lv_preview_history);
        etAccount = (EditText) findViewById(R.id.et_preview);
        ivClean = (ImageView) findViewById(R.id.iv_clean_preview);
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including programmatic setText calls, so filling the input
                // from history also shows the clear button.
                if(!TextUtils.isEmpty(s.toString())){
                    ivClean.setVisibility(View.VISIBLE);
                }else{
                    ivClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if(SPUtils.contains(this, SEARCH_HISTORY)){
            llHistory.setVisibility(View.VISIBLE);
            initSearchView();
        }else{
            llHistory.setVisibility(View.GONE);
        }

        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAccount.setText("");
            }
        });

        // Long press asks for confirmation first; deleteHistory runs only from the dialog
        // callback, with the position captured at the time of the press.
        lvHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                dialogUtil.showNotice(PreviewMaterialActivity.this, "提示","是否删除该微信号？",new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        deleteHistory(position);
                    }
                });
                return true;
            }
        });


    }

    /**
     * Rebuilds the stored history without the entry at position: the key is removed and every
     * other entry is saved again through saveSearchHistory, so all copies equal to the chosen text
     * are dropped. Only the first History_Size entries come back from getSearchHistory, so only
     * those can be written back.
     */
    private void deleteHistory(int position) {
        String tmpHistory [] = getSearchHistory();
        SPUtils.remove(this , SEARCH_HISTORY);
        // With one entry or none, nothing is saved again and the panel is hidden instead of
        // refreshed.
        if(tmpHistory.length >1) {
            for (int i = tmpHistory.length - 1; i >= 0; i--) {
                if (!tmpHistory[i].equals(tmpHistory[position])) {
                    saveSearchHistory(tmpHistory[i]);
                }
            }
            initSearchView();
        }else{
            SPUtils.remove(this, SEARCH_HISTORY);
            llHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the list from the capped history and puts the newest entry into the input, so the last
     * recipient is ready to send again.
     */
    private void initSearchView() {
        final String [] tmpHistory = getSearchHistory();
        if(tmpHistory.length > 0) {
            etAccount.setText(tmpHistory[0]);
            lvHistory.setAdapter(new ArrayAdapter(this , R.layout.item_search_history , R.id.tv_item_history ,tmpHistory));
            // Appends the tapped name to whatever is typed, adding a comma only when the input is
            // not empty: with "a" typed, tapping "b" gives "a,b", which showActDialog later splits
            // into two recipients.
            lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    StringBuilder sb = new StringBuilder();
                    String content = etAccount.getText().toString();
                    sb.append(content);
                    if(TextUtils.isEmpty(content)){
                        sb.append(tmpHistory[position]);
                    }else{
                        sb.append("," + tmpHistory[position]);
                    }
                    ivClean.setVisibility(View.VISIBLE);
                    etAccount.setText(sb.toString());
                    Editable etext = etAccount.getText();
                    // 移动光标到最后
                    Selection.setSelection(etext, etext.length());
                }
            });
        }
    }

    /**
     * Splits the stored string on commas; String.split drops the trailing empty piece left by the
     * final comma, so "b,a," yields ["b","a"]. Anything past the first History_Size entries is cut
     * off, e.g. 25 stored names return only the first 20.
     */
    private String [] getSearchHistory(){
        String tmpHistory[] = SPUtils.get(this, SEARCH_HISTORY, "").toString().split(",");
        int size = tmpHistory.length;
        if(size > History_Size){
            String [] newHistory = new String[History_Size];
            for(int i = 0 ; i < History_Size ; i++){
                newHistory[i] = tmpHistory[i];
            }
            tmpHistory = newHistory;
        }
        return tmpHistory;
    }

    /**
     * Moves str, trimmed, to the front of the stored history: its first equal entry, if any, is
     * removed, str is inserted at index 0, and the list is joined with a comma after each item.
     * Example: "a,b," with str "b" becomes [a], then [b,a], stored as "b,a,".
     */
    private void saveSearchHistory(String str){
        str = str.trim();
        String tmpHistory[] = SPUtils.get(this, SEARCH_HISTORY, "").toString().split(",");
        ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
        int size = history.size();
        if(history.size() > 0){
            for(int i = 0 ; i < history.size() ; i++){
                if(str.equals(history.get(i))){
                    history.remove(i);
                    break;
                }
            }
            history.add(0, str);
        }
        if(history.size() > 0){
            StringBuilder sb = new StringBuilder();
            for(int i = 0 ; i < history.size() ; i++){
                sb.append(history.get(i) + ",");
            }
            SPUtils.put(this , SEARCH_HISTORY , sb.toString());
        }else{
            // Reached when the split produced no elements; str is then stored alone, without a
            // trailing comma.
            SPUtils.put(this, SEARCH_HISTORY, str);
        }
    }

    /**
     * Sends a temporary-link preview through MPWeixinUtil.preAviewction with the current account's
     * cookie and token. The reply's base_resp.ret decides the outcome: 0 records the recipient in
     * history, toasts success and closes the activity; any other code is toasted after a message,
     * with specific text for the two codes listed below.
     */
    private void preview(String appId , final String previewAccount , final int i , final int size){
        showLoading(this , "正在发送预览...");
        Account curAccount =  WebchatComponent.getCurrentAccountInfo();
        MPWeixinUtil.preAviewction(curAccount.getCookie(), curAccount.getToken(), appId, previewAccount, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    final int ret = new JSONObject(response.body().string()).getJSONObject("base_resp").getInt("ret");
                    // Result handling touches history, toasts and the activity, so it is posted to
                    // the main looper instead of running on the callback's thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            String msg = "";
                            if (ret == 0) {
                                saveSearchHistory(previewAccount);
                                ToastUtils.showToast(PreviewMaterialActivity.this, "发送预览成功");
                                finish();
                            } else if (ret == 64503) {
                                msg += previewAccount + "预览发送失败：未关注该公众号";
                            } else if (ret == 64501) {
                                msg += "未知错误";
                            }
                            hideLoading();
                            // For a nonzero code without a listed message, msg stays empty and the
                            // toast shows only the code.
                            if (ret != 0) ToastUtils.showToast(PreviewMaterialActivity.this, msg + " " + ret);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.showToast(PreviewMaterialActivity.this, "预览发送失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a permanent-link preview in two requests. The first, asynchronous, loads the message's
     * edit data for appmsgid=appId; inside its callback the articles are rebuilt into a form post
     * and sent with a synchronous WechatRequestComponent.call, so the second request runs on the
     * callback's thread. Success records the recipient and clears the input but keeps the activity
     * open, so more recipients can be sent.
     */
    private void preview2(final String appId , final String previewAccount , final int i , final int size){
        try{
            showLoading(this , "正在发送预览...");
            final Account curAccount =  WebchatComponent.getCurrentAccountInfo();
            WechatRequest wr = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/appmsg?t=media/appmsg_edit&action=edit&lang=zh_CN&type=10&isMul=1&f=json" , curAccount);
            wr.setQuery("appmsgid", appId);
            WechatRequestComponent.call(this, wr, new WechatRequestComponent.Callback() {
                @Override
                public void exec(String reponseStr) throws IOException {
                    try{
                        JSONObject resp = new JSONObject(reponseStr);
                        int baseRet = resp.getJSONObject("base_resp").getInt("ret");
                        // A nonzero first reply is turned into an exception, so the catch below
                        // hides the loading indicator and toasts the message with the code.
                        if(baseRet != 0) throw new Exception("返回结果错误：" + baseRet);

                        // app_msg_info arrives as a JSON string inside the JSON reply, so it is
                        // parsed a second time; only the first item's multi_item array is used.
                        String appMsgInfo = resp.getString("app_msg_info");
                        JSONObject appMsgInfoJson = new JSONObject(appMsgInfo);
                        JSONArray articles = appMsgInfoJson.getJSONArray("item").getJSONObject(0).getJSONArray("multi_item");

                        WechatRequest wr = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_appmsg?t=ajax-appmsg-preview&type=10&lang=zh_CN" , curAccount);
                        HashMap<String ,String> postData = new HashMap<String, String>();
                        postData.put("token" ,curAccount.getToken());
                        postData.put("lang","zh_CN");
                        postData.put("f","json");
                        // count must match the number of indexed field groups the loop below adds.
                        postData.put("count",""+articles.length());
                        postData.put("AppMsgId",appId);
                        postData.put("ajax","1");
                        postData.put("vid","");
                        postData.put("random", ""+Math.random());
                        postData.put("preusername",previewAccount);
                        postData.put("imgcode","");

                        // Each article adds the same field set suffixed with its index, e.g.
                        // title0 and content0, then title1 for a second article. Optional fields
                        // the article lacks are sent as "" or "0"; title, digest, author, file_id
                        // and show_cover_pic are read without a has check, so a missing one throws
                        // and ends in the error toast.
                        for(int i = 0 ;i < articles.length() ; i ++){
                            JSONObject article = articles.getJSONObject(i);

                            // An article without content is posted with an empty body after
                            // decoding.
                            String content = "";
                            if(article.has("content")) content = article.getString("content");
                            content = ToolUtil.htmlspecialcharsDecode(content);

                            postData.put("title"+i,               article.getString("title"));
                            postData.put("content"+i,             content);
                            postData.put("digest"+i,              article.getString("digest"));
                            postData.put("author"+i,              article.getString("author"));
                            postData.put("fileid"+i,              article.getString("file_id"));
                            postData.put("music_id"+i,            article.has("music_id")?article.getString("music_id"):"");
                            postData.put("video_id"+i,            article.has("video_id")?article.getString("video_id"):"");
                            postData.put("show_cover_pic"+i,      article.getString("show_cover_pic"));
                            postData.put("shortvideofileid"+i,    article.has("shortvideofileid")?article.getString("shortvideofileid"):"");
                            postData.put("copyright_type"+i,      article.has("copyright_type")?article.getString("copyright_type"):"0");
                            postData.put("can_reward"+i,          article.has("can_reward")?article.getString("can_reward"):"0");
                            postData.put("reward_wording"+i,      article.has("reward_wording")?article.getString("reward_wording"):"");
                            postData.put("need_open_comment"+i,   article.has("need_open_comment")?article.getString("need_open_comment"):"");
                            postData.put("payforread_enabled"+i,  article.has("payforread_enabled")?article.getString("payforread_enabled"):"0");
                            postData.put("free_content"+i,        article.has("free_content")?article.getString("free_content"):"");
                            postData.put("fee"+i,                 article.has("fee")?article.getString("fee"):"0");
                            postData.put("sourceurl"+i,           article.has("sourceurl")?article.getString("sourceurl"):"");
                        }
                        wr.setPostData(postData);
                        // sub=preview goes into the query string, on top of the form body.
                        wr.setQuery("sub","preview");
                        String syncRespStr = WechatRequestComponent.call(PreviewMaterialActivity.this, wr);
                        JSONObject respJson = new JSONObject(syncRespStr);
                        final int ret = respJson.getJSONObject("base_resp").getInt("ret");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                String msg = "";
                                if (ret == 0) {
                                    saveSearchHistory(previewAccount);
                                    msg += "发送" + previewAccount + "成功";
                                    etAccount.setText("");
                                }else if(ret==64503){
                                    msg += previewAccount+"预览发送失败：未关注该公众号";
                                }else if(ret == 64501){
                                    msg += "未知错误";
                                }

                                hideLoading();
                                // Unlisted nonzero codes leave msg empty, so no toast appears for
                                // them; the loading indicator is still hidden.
                                if(!"".equals(msg)) ToastUtils.showToast(PreviewMaterialActivity.this, msg);
                            }
                        });
                    }catch (final Exception e){
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ToastUtils.showToast(PreviewMaterialActivity.this , e.getMessage());
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 10 is the only added entry; onOptionsItemSelected treats every id other than
        // home as this send action.
        MenuItem item = menu.add(0, 10, 0, "发送");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                String text = etAccount.getText().toString();
                // The analytics event is logged on every tap, even when the input turns out to be
                // empty.
                MobclickAgent.onEvent(MyApplication.getMyContext(),"WXTWSC_YLTWfasong");
                if(!TextUtils.isEmpty(text)){
                    showActDialog(text);
                }else{
                    ToastUtils.showToastShort(this, "请输入要预览的微信号");
                }
                break;
        }
        return true;
    }

    /**
     * Offers the two send modes for the comma-separated recipients, starting one request per
     * account at once through preview or preview2 with the "appId" intent extra; e.g. "a,b" starts
     * two requests. The dialog ignores back presses and outside taps, so one of its three buttons
     * must be pressed to leave it.
     */
    private void showActDialog(String text) {
        final String [] accounts = text.split(",");
        final View view1 = View.inflate(this, R.layout.dialog_come_choose, null);
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setView(view1);
        TextView tvEnter = (TextView) view1.findViewById(R.id.tv_fans_dialog_1);
        TextView tvRename = (TextView) view1.findViewById(R.id.tv_fans_dialog_rename);
        final AlertDialog dialog = builder.create();
        tvEnter.setText("发送临时链接");
        tvRename.setText("发送永久链接");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0 ; i < accounts.length ; i++){
                    preview(getIntent().getStringExtra("appId"), accounts[i], i, accounts.length);
                }
                dialog.dismiss();
            }
        });
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0 ; i < accounts.length ; i++){
                    preview2(getIntent().getStringExtra("appId"), accounts[i], i, accounts.length);
                }
                dialog.dismiss();
            }
        });
        view1.findViewById(R.id.tv_fans_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
