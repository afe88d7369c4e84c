/*
 * Screen for editing the source link of the current account's template. onCreate starts
 * getTemplateInfo for the account's original username; the response fills four fields, and a
 * non-empty source_url is shown in the text box. Saving sends the edited link together with the
 * other three fetched fields to saveTemplate on a background thread; nothing is sent until the
 * fetch has succeeded. Results reach the UI through Handlers on the main looper.
 */
package com.solvevex.weixiaobao.func;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;

import org.json.JSONObject;

public class OrignalLinlkActivity extends BaseActivity {
    private EditText etLink;
    private ImageView ivClean;
    
    /**
     * Filled from the fetched template and sent back unchanged on save; they stay empty if the
     * fetch fails.
     */
    private String follow_guide ="";
    private String signature ="";
    private String read_source_guide ="";
    private String source_url ="";
    private volatile boolean templatesLoaded = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        setContentView(R.layout.activity_orignal_linlk);
        etLink = (EditText) findViewById(R.id.et_orignal_link);
        
        // The clear icon only empties the link box; nothing is saved until the menu item is used.
        findViewById(R.id.iv_orignal_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etLink.setText("");
            }
        });
        setView();
    }

    private void setView() {
        try {
            // The callback may run off the main thread, so UI work is posted to the main looper;
            // the fields written here are read later by saveLink.
            WxbHttpComponent.getInstance().getTemplateInfo(WebchatComponent.getCurrentAccountInfo().getOriginalUsername(), new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {

                    final Handler handler = new Handler(Looper.getMainLooper());
                    try{
                        final String respStr = response.body().string();
                        JSONObject respJson = new JSONObject(respStr);
                        // errcode 0 means success; "message" is optional and falls back to an
                        // empty string.
                        final int err = respJson.getInt("errcode");
                        final String msg;
                        if(respJson.has("message"))
                            msg = respJson.getString("message");
                        else
                            msg = "";

                        if(err == 0){
                            // "data" holds JSON text that is parsed a second time; a missing key
                            // throws, stopping assignment at that key, and the exception is only
                            // printed.
                            String dataStr = respJson.getString("data");
                            JSONObject data = new JSONObject(dataStr);
                            follow_guide = data.getString("follow_guide");
                            signature = data.getString("signature");
                            read_source_guide = data.getString("read_source_guide");
                            source_url = data.getString("source_url");
                            templatesLoaded = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Leaves the box untouched when no link is stored.
                                    if(!"".equals(source_url))
                                        etLink.setText(source_url);
                                }
                            });
                            

                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Message and code are joined with no separator, so an empty
                                    // message with errcode 5 shows "5".
                                    Toast.makeText(OrignalLinlkActivity.this, msg + err, Toast.LENGTH_SHORT).show();

                                }
                            });
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds item id 10, always shown in the action bar, as the save button.
        MenuItem item = menu.add(0, 10, 0, "保存");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any item other than the up arrow triggers a save; on this screen that is only item 10.
        saveLink();
        return super.onOptionsItemSelected(item);
    }

    private void saveLink() {
        if (!templatesLoaded) {
            Toast.makeText(OrignalLinlkActivity.this, "模板加载失败，无法保存", Toast.LENGTH_SHORT).show();
            return;
        }
        // The box text is trimmed and passed through dealSourceUrl, and the result replaces the
        // fetched source_url.
        source_url = etLink.getText().toString().trim();
        source_url = ToolUtil.dealSourceUrl(source_url,OrignalLinlkActivity.this);
        final LoadingDialog dialog = new LoadingDialog(OrignalLinlkActivity.this);
        dialog.showIndicator("正在保存...");
        // saveTemplate returns parsed JSON directly, so it runs on a new thread; only errcode 0
        // closes the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = WxbHttpComponent.getInstance().saveTemplate(WebchatComponent.getCurrentAccountInfo().getOriginalUsername(),follow_guide,signature,read_source_guide,source_url);
                    final int errcode = response.getInt("errcode");
                    if (errcode==0){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                Toast.makeText(OrignalLinlkActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                // On failure the screen stays open and the errcode is appended to
                                // the message.
                                Toast.makeText(OrignalLinlkActivity.this, "保存失败"+errcode, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    
                } catch (Exception e) {
                    // An exception here is printed, and the indicator is hidden with a failure
                    // message on the main thread.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(OrignalLinlkActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
