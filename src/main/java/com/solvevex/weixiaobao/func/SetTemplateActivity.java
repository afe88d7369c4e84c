/*
 * Shows the template settings for the current account: a heading naming the account, and four
 * entries that each log a Umeng event and open another screen. Three entries open
 * TemplateContentActivity with the integer extra "type" set to 1, 2 or 3, and the link entry opens
 * OrignalLinlkActivity. Page timing for analytics starts in onResume and ends in onPause.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.TemplateContentActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;

public class SetTemplateActivity extends BaseActivity {


    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_template);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        setView();
    }

    private void setView() {
        Account curAccount = WebchatComponent.getCurrentAccountInfo();
        tv = (TextView) findViewById(R.id.tv_template_name);
        String name = "";
        // The username is added in full-width parentheses only when it is non-empty. For example,
        // nickname N and username u give "为N（u）设置常用模板", and an empty username gives "为N设置常用模板".
        if (!curAccount.getUserName().equals("")) {
            name = "（" + curAccount.getUserName() + "）";
        }
        tv.setText("为" + curAccount.getNickName() + name + "设置常用模板");
        findViewById(R.id.tv_attention_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(SetTemplateActivity.this, "CommonTemplates_Attention");
                Intent intent = new Intent(SetTemplateActivity.this, TemplateContentActivity.class);
                // The three template entries differ only in event name and this extra: 1 here, 2
                // for the signature entry, 3 for the original entry.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(SetTemplateActivity.this, "CommonTemplates_Signature");
                Intent intent = new Intent(SetTemplateActivity.this, TemplateContentActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_original_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(SetTemplateActivity.this, "CommonTemplates_Original");
                Intent intent = new Intent(SetTemplateActivity.this, TemplateContentActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });

        /*链接地址设置跳转*/
        findViewById(R.id.tv_link_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(SetTemplateActivity.this, "CommonTemplates_Link");
                // Unlike the other entries, this one passes no extras.
                Intent intent = new Intent(SetTemplateActivity.this, OrignalLinlkActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity and reports the item handled; every other item goes to the
        // superclass, and its answer is returned.
        boolean result=false;
        if (id == android.R.id.home) {
            finish();
            result =true;
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart/onResume here and onPageEnd/onPause in onPause must stay paired so the time
        // on "CommonTemplatesPage" is measured.
        MobclickAgent.onPageStart("CommonTemplatesPage"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommonTemplatesPage");
        MobclickAgent.onPause(this);
    }
}
