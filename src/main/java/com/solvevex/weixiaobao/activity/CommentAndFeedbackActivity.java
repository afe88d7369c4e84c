/*
 * Collects feedback text and a contact from the user and submits them, together with device
 * details, to the server. onCreate requests READ_PHONE_STATE with request code 10, or fills
 * CLIENT_ID from ToolUtil.getUUID if the permission is already granted. It also wires the submit
 * button to sendAdvice and the clear icons to empty their fields. A shared TextWatcher on both
 * fields toggles the clear icons and warns once the feedback passes 200 characters. sendAdvice
 * validates the input, posts it on a background thread and reports the result on the main looper,
 * while the action-bar item opens the feedback history screen.
 */
package com.solvevex.weixiaobao.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.func.ClientAdviceActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import org.json.JSONObject;

public class CommentAndFeedbackActivity extends BaseActivity{
    private EditText etCommentAndFeedback;
    private EditText etContactWay;
    private WebView webView;
    private ImageView ivCleanWay,ivCleanCont;

    private ProgressBar progressBar;
    private TextView bottomShow;
    /**
     * Stays at its initial value unless the permission is granted, either before the screen was
     * created or through the prompt; it is passed as the first argument to addUserQuestion.
     */
    private String CLIENT_ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_and_feedback);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        // The up arrow is handled in onOptionsItemSelected by finishing the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
        } else {
            CLIENT_ID = ToolUtil.getUUID();
        }

        etCommentAndFeedback = (EditText)findViewById(R.id.comment_and_feedback_content);
        etContactWay = (EditText)findViewById(R.id.comment_and_feedback_contact_way);
        // One watcher serves both fields, because afterTextChanged re-checks both fields whichever
        // one changed.
        etCommentAndFeedback.addTextChangedListener(textWatcher);
        etContactWay.addTextChangedListener(textWatcher);

        ivCleanWay = (ImageView) findViewById(R.id.iv_comment_way);
        ivCleanCont = (ImageView) findViewById(R.id.iv_comment_cont);

        findViewById(R.id.tv_submit_advice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAdvice();
            }
        });

        ivCleanWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etContactWay.setText("");
            }
        });
        ivCleanCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCommentAndFeedback.setText("");
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CLIENT_ID = ToolUtil.getUUID();
        }
    }

    private void sendAdvice() {
        // The length is measured on trimmed text, so whitespace-only input counts as 0 and gets
        // the "say something" prompt. Up to 200 characters are accepted, and 201 is rejected.
        int input_length = etCommentAndFeedback.getText().toString().trim().length();
        if (input_length>200){
            Toast.makeText(CommentAndFeedbackActivity.this, "输入的字数不能大于200字",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (input_length==0){
            Toast.makeText(CommentAndFeedbackActivity.this, "说点什么吧~",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The untrimmed text is what gets sent; trimming is used only for the length checks.
        final String content = etCommentAndFeedback.getText().toString();
        final String contact = etContactWay.getText().toString();

        // A contact is required; when it is empty nothing is submitted and a prompt asks for one.
        if (!"".equals(contact)){
            String wxb_id = "";
            // The ID is filled only when a stored login_id exists and the component reports a
            // logged-in session; otherwise the bracketed tag carries an empty ID.
            if (SPUtils.contains(this, "login_id")&&WxbHttpComponent.getInstance().isLoggedIn()){
                wxb_id = (String)SPUtils.get(this,"login_id", "");
            }
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.showIndicator("正在提交...");

            final String finalWxb_id = "[微小宝ID:" + wxb_id+"]";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The device string joins the app's version name, Build.MODEL, the SDK_INT
                        // and the ID tag. getPackageInfo can throw NameNotFoundException, which
                        // the catch below handles.
                        String comment_and_feedback = "[Android当前应用软件版本:"+getPackageManager().getPackageInfo(getPackageName(),0).versionName+"]"+
                        "[手机型号："+Build.MODEL+"]" +
                        "[当前系统版本号："+Build.VERSION.SDK_INT+"]" + finalWxb_id;
                        final JSONObject responseObject = WxbHttpComponent.getInstance().addUserQuestion(CLIENT_ID,content,contact,comment_and_feedback);
                        // A null response posts nothing back to the UI thread.
                        if (responseObject != null) {
                            final int ret = responseObject.getInt("errcode");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ret == 0) {
                                        // On success only the feedback text is cleared and the
                                        // contact is kept; the failure toast appends the errcode.
                                        etCommentAndFeedback.setText("");
                                        dialog.hideIndicator();
                                        Toast.makeText(CommentAndFeedbackActivity.this, "已提交意见",
                                                Toast.LENGTH_SHORT).show();
                                    }else {
                                        dialog.hideIndicator();
                                        Toast.makeText(CommentAndFeedbackActivity.this, "提交失败"+ret,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                    } catch (final Exception e) {
                        e.printStackTrace();
                        // Any exception, including a JSONException when reading errcode, dismisses
                        // the dialog and shows its message on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                Toast.makeText(CommentAndFeedbackActivity.this, "提交失败"+e.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }else {
            Toast.makeText(this, "留下您的联系方式吧~",Toast.LENGTH_SHORT).show();
        }

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if("".equals(etContactWay.getText().toString())){
                ivCleanWay.setVisibility(View.GONE);
            }else {
                ivCleanWay.setVisibility(View.VISIBLE);
            }

            if("".equals(etCommentAndFeedback.getText().toString())){
                ivCleanCont.setVisibility(View.GONE);
            }else {
                ivCleanCont.setVisibility(View.VISIBLE);
            }
            // Measures how far the trimmed text is over the limit: 205 characters gives 5, and the
            // toast reports 5. The toast repeats on every edit while the text stays over the
            // limit.
            int pass_count = etCommentAndFeedback.getText().toString().trim().length()-200;
            if (pass_count>0){
                Toast.makeText(CommentAndFeedbackActivity.this,"已超过"+pass_count+"字",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 10 is always shown in the action bar and is handled by the default branch below.
        MenuItem comment_history = menu.add(Menu.NONE, 10, 0, "反馈历史");
        comment_history.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Any item other than home, which covers item 10, opens the feedback history screen.
            default:
                Intent it = new Intent(CommentAndFeedbackActivity.this,ClientAdviceActivity.class);
                startActivity(it);
                break;
        }
        return true;
    }

}
