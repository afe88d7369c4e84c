/*
 * Collects a feedback text and a contact value, validates them, and posts them with a device
 * description to the server from a background thread. Success or failure comes back to the main
 * thread as toasts. One shared TextWatcher on both fields shows each clear icon only while its
 * field has text, and warns when the feedback passes 200 trimmed characters. The client id sent
 * with each submission is built in onCreate when the phone-state permission is already granted,
 * or once the user grants it. The action-bar item opens the feedback history screen.
 */
package com.solvevex.weixiaobao;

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
import android.support.v7.app.AppCompatActivity;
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

import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.func.ClientAdviceActivity;
import com.solvevex.weixiaobao.utils.ToolUtil;

import org.json.JSONObject;

public class CommentAndFeedbackActivity extends AppCompatActivity {
    private EditText etCommentAndFeedback;
    private EditText etContactWay;
    private ImageView ivCleanWay;
    private ImageView ivCleanCont;
    private TextView bottomShow;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Assigned only when READ_PHONE_STATE is granted, in onCreate or in the permission result,
     * as "ARD_" followed by ToolUtil.getUUID().
     */
    private String CLIENT_ID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.comment_and_feedback);
        ActionBar mActionBar =getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);//显示返回键
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mActionBar.setElevation(0);
        }
        // 判断权限
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
            // 提示用户开户权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},10);
        }else{
            CLIENT_ID= "ARD_"+ToolUtil.getUUID();
        }
        //初始化界面参数
        etCommentAndFeedback =(EditText)findViewById(R.id.comment_and_feedback_content);
        etContactWay=(EditText)findViewById(R.id.comment_and_feedback_contact_way);
        // Both fields share one watcher, so an edit in either field refreshes both clear icons and
        // the length warning.
        etCommentAndFeedback.addTextChangedListener(textWatcher);
        etContactWay.addTextChangedListener(textWatcher);
        ivCleanWay=(ImageView)findViewById(R.id.iv_comment_way);
        ivCleanCont=(ImageView)findViewById(R.id.iv_comment_cont);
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
        if(requestCode==10&&grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
            CLIENT_ID= "ARD_"+ToolUtil.getUUID();
        }
    }

    private void sendAdvice() {
        // The limits apply to the trimmed length. A whitespace-only text counts as empty and 201
        // non-blank characters are rejected, but the text actually sent is the untrimmed one.
        int input_length= etCommentAndFeedback.getText().toString().trim().length();
        if(input_length>200){
            Toast.makeText(this,"输入的字数不能大于200字",Toast.LENGTH_SHORT).show();
        }else if(input_length==0){
            Toast.makeText(this,"说点什么吧~",Toast.LENGTH_SHORT).show();
        }else{
            final String content= etCommentAndFeedback.getText().toString();
            final String contact= etContactWay.getText().toString();
            // An empty contact blocks submission. At this point the feedback is known to be 1 to
            // 200 trimmed characters.
            if(!"".equals(contact)){
                // The package-info lookup and the network call run off the main thread, and every
                // UI change is posted back through a main-looper Handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Builds one bracketed string from the app's version name, the device
                            // model and the SDK level, sent along with the content and contact.
                            String comment_and_feedback="[Android当前应用软件版本:"+getPackageManager().getPackageInfo(getPackageName(),0).versionName
                                    +"][手机型号："+android.os.Build.MODEL+"][当前系统版本号："+ Build.VERSION.SDK_INT+"]";
                            JSONObject responseObject= WxbHttpComponent.getInstance().addUserQuestion(CLIENT_ID,content,contact,comment_and_feedback);
                            if(responseObject!=null){
                                // Only errcode 0 clears the input and confirms. A null response or
                                // a nonzero errcode gives the user no message at all.
                                if(responseObject.getInt("errcode")==0){
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            etCommentAndFeedback.setText("");
                                            Toast.makeText(CommentAndFeedbackActivity.this,"已提交意见",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }catch (final Exception e){
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CommentAndFeedbackActivity.this,"提交失败"+e.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }else {
                Toast.makeText(this,"留下您的联系方式吧~",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // Visibility is recomputed for both icons on every edit, whichever field changed.
            if("".equals(etContactWay.getText().toString())){
                ivCleanWay.setVisibility(View.GONE);
            }else{
                ivCleanWay.setVisibility(View.VISIBLE);
            }
            if("".equals(etCommentAndFeedback.getText().toString())){
                ivCleanCont.setVisibility(View.GONE);
            }else {
                ivCleanCont.setVisibility(View.VISIBLE);
            }
            // Overflow uses the same trimmed 200 limit as sendAdvice. For example, 205 trimmed
            // characters gives pass_count 5 and shows "已超过5字", and this repeats after every edit
            // while the text stays over.
            int pass_count = etCommentAndFeedback.getText().toString().trim().length() - 200;
            if(pass_count>0){
                Toast.makeText(CommentAndFeedbackActivity.this,"已超过"+pass_count+"字",Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 10, 0, "反馈历史").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            // Any item other than Up opens ClientAdviceActivity, and the only such item added is
            // id 10.
            default:
                Intent it=new Intent(this, ClientAdviceActivity.class);
                startActivity(it);
                break;
        }
        return true;
    }
}
