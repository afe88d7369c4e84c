/*
 * Shows the number passed in the "qq" intent extra. When the ask view is tapped, it opens a chat
 * deep link for that number through an ACTION_VIEW intent, and the tap is ignored if no app can
 * handle the link.
 */
package com.solvevex.weixiaobao;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.weixiaobao.activity.BaseActivity;

public class AdsConsultActivity extends BaseActivity {

    @Bind(R.id.tv_qq)
    TextView tvQq;
    @Bind(R.id.tv_phone)
    TextView tvPhone;

    /**
     * "--" is what the screen shows when no extra is passed; onClick treats it, and the empty
     * string, as having no number to open.
     */
    private String qq="--";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_consult);
        ButterKnife.bind(this);

        if (getIntent().hasExtra("qq")){
            qq=getIntent().getStringExtra("qq");
        }

        tvQq.setText(qq);

    }


    @OnClick(R.id.ask)
    public void onClick() {
        // For example, qq "12345" builds the link ending in uin=12345, while "--" or "" skips the
        // launch.
        if(!"".equals(qq)&& !"--".equals(qq)){
            String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qq;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No installed app handles the chat link; nothing to open.
            }
        }
    }
}
