/*
 * Shows a fixed statement page: it hides the action bar, tints the system bar, fills three text
 * views with HTML fragments whose key phrases are coloured red, and lets a back view close the
 * page.
 */
package com.solvevex.weixiaobao;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class SecurityStatementActivity extends AppCompatActivity {
    private TextView securty_view_part_1;
    private TextView securty_view_part_2;
    private TextView securty_view_part_3;
    private TextView security_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar  != null) {
            actionBar.hide();
        }


        //android 5.0以上去掉抬头栏阴影
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && actionBar != null) {
            actionBar.setElevation(0);
        }
        MyApplication.initSystemBar(this, R.color.gobal_color);


        setContentView(R.layout.security_statement);


        securty_view_part_1 = (TextView) findViewById(R.id.security_part_1);
        // Html.fromHtml parses the font tags so the red colour applies only to the wrapped phrase;
        // plain setText would show the tags as literal text.
        securty_view_part_1.setText(Html.fromHtml("- 示例助手app<font color=\"#ff0000\">不会</font>" +
                "将您的公众号登录账号和密码上传到服务端。"));
        securty_view_part_2 = (TextView) findViewById(R.id.security_part_2);
        securty_view_part_2.setText(Html.fromHtml("- 您的账号信息将以<font color=\"#ff0000\">高级加密方式</font>" +
                "储存在您的手机上，方便您下次快速使用；若您不需要本地储存账号密码，可在每次使用后进入【账号管理】，" +
                "安全退出当前公众账号即可。"));
        securty_view_part_3 = (TextView) findViewById(R.id.security_part_3);
        securty_view_part_3.setText(Html.fromHtml("- 删除app后，您的账号信息同时也被删除，手机和" +
                "示例助手服务端<font color=\"#ff0000\">不会保留您的隐私信息</font>。"));

        security_back = (TextView) findViewById(R.id.security_back);
        // The back view is a plain TextView used as a button; finish() closes this activity and
        // returns to whatever screen started it.
        security_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
