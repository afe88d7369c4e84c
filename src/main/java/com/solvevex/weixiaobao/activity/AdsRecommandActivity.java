/*
 * Tapping the recommand view shares an invite link that carries the stored "login_id", through
 * ShareWindow to the WEIXIN target. The menu item opens AdsRecommandListActivity.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ShareWindow;

public class AdsRecommandActivity extends BaseActivity {

    @Bind(R.id.recommand)
    TextView recommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_recommand);
        ButterKnife.bind(this);

        // The link is built once in onCreate, so a login_id stored later is only picked up when
        // the activity is created again.
        final String url = "https://t.invite.example/invite/newMedia?id=" + SPUtils.get(this, "login_id", "");
        recommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareWindow.customShare(AdsRecommandActivity.this, "微小宝广告平台邀请新用户有奖啦！", "", R.mipmap.share_logo, "微小宝广告平台邀请新用户加盟，现在加入立得20元现金奖励", url, SHARE_MEDIA.WEIXIN);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 10 is the only added item, and onOptionsItemSelected treats every id other than home
        // as this one.
        MenuItem menuItem = menu.add(Menu.NONE, 10, Menu.NONE, "邀请战绩");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home finishes and returns true. Other items start the list screen and return the base
        // class's result.
        boolean returnFlag=true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                Intent intent=new Intent(this,AdsRecommandListActivity.class);
                startActivity(intent);
                returnFlag=super.onOptionsItemSelected(item);
        }
        return returnFlag;
    }
}
