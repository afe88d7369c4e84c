/*
 * Hosts three analysis fragments in a ViewPager, with a three-button bar that switches pages and
 * highlights the chosen button. On every resume it checks whether any account is stored in the
 * database. It shows either the content or a login prompt, and it reloads the current account's
 * avatar from a private file. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, hides or shows the avatar when the sliding menu opens or closes. It also toggles the
 * tip text and refreshes the avatar after account changes. Pressing back twice within two seconds
 * ends the process.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.MessageFragAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.fragment.ImgTxtAnalysisFragment;
import com.solvevex.weixiaobao.fragment.MsgAnalysisFragment;
import com.solvevex.weixiaobao.fragment.UserAnalysisFragment;
import com.solvevex.weixiaobao.utils.ImageUtil;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DataActivity extends FragmentActivity implements View.OnClickListener{

    ViewPager viewPager;

    TextView tvMsg;
    TextView tvUser;
    TextView tvImgtxt;
    private TextView tvTip;
    private UserAnalysisFragment userAnalysisFragment;
    private MsgAnalysisFragment msgAnalysisFragment;
    private ImgTxtAnalysisFragment imgTxtAnalysisFragment;
    /**
     * Assigned but never read here. The selected page is taken from viewPager.getCurrentItem
     * instead.
     */
    int currentIndex=0;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private MessageFragAdapter mFragmentAdapter;
    private ImageView gzhAvatar;
    private MyBroadcastReceiver mBroadcastReceiver;
    private LinearLayout llContent;
    private LinearLayout llnoContent;
    /**
     * Public so the dialog can be suppressed from outside. getDataView clears it after the first
     * prompt, so the login dialog appears at most once for each activity instance even though the
     * check runs on every resume.
     */
    public boolean is_dialog_show=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        // intView must run before bindView and initVp, because both use the views it looks up.
        intView();
        bindView();
        initVp();
        mBroadcastReceiver = new MyBroadcastReceiver();

        //动态注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // The same receiver handles all five actions. onReceive compares each action string
        // separately.
        intentFilter.addAction("open_sliding");
        intentFilter.addAction("close_sliding");
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        intentFilter.addAction("HIDE_SHUOMING");
        intentFilter.addAction("SHOW_SHUOMING");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Runs from onResume, so adding an account on AccountActivity and coming back swaps the empty
     * panel for the content. Any database error is ignored, which leaves both panels as they were.
     */
    private void getDataView() {
        try {
            DBHelper db = DBHelper.getHelper(MyApplication.getMyContext());
            long count = db.getAccountDao().countOf();
            if(count > 0){
                llContent.setVisibility(View.VISIBLE);
                llnoContent.setVisibility(View.GONE);
            }else {
                llContent.setVisibility(View.GONE);
                llnoContent.setVisibility(View.VISIBLE);

                if(is_dialog_show) {
                    // The dialog is posted to the main looper rather than shown inline, so it
                    // appears after onResume has finished.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialogUtil.showNotice(DataActivity.this, "提示", "您当前尚未登录公众帐号，是否要立即登录？", new dialogUtil.Callback() {
                                @Override
                                public void exec() throws IOException {
                                    Intent it = new Intent(DataActivity.this, AccountActivity.class);
                                    it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Intro);
                                    DataActivity.this.startActivity(it);
                                }
                            });
                        }
                    });

                    is_dialog_show=false;
                }

                // Sets the empty panel's button to open the same login screen the dialog offers.
                // It is set again on each resume in the no-account state.
                findViewById(R.id.btn_attention).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(DataActivity.this, AccountActivity.class);
                        it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Intro);
                        DataActivity.this.startActivity(it);
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDataView();
        showHead();
        MobclickAgent.onPageStart("MessagelistPage"); //手动统计页面
        MobclickAgent.onResume(DataActivity.this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessagelistPage"); //手动统计页面
        MobclickAgent.onPause(DataActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);//记得把广播销毁掉
    }

    private void initVp() {
        userAnalysisFragment = new UserAnalysisFragment();
        imgTxtAnalysisFragment=new ImgTxtAnalysisFragment();
        msgAnalysisFragment = new MsgAnalysisFragment();

        mFragmentList.add(userAnalysisFragment);
        mFragmentList.add(imgTxtAnalysisFragment);
        mFragmentList.add(msgAnalysisFragment);

        mFragmentAdapter = new MessageFragAdapter(getSupportFragmentManager(), mFragmentList);
        // Page order fixes the button mapping in onClick: 0 is the user analysis, 1 the article
        // analysis, 2 the message analysis.
        viewPager.setAdapter(mFragmentAdapter);
        viewPager.setCurrentItem(0);
    }

    private void intView() {
        viewPager = (ViewPager) findViewById(R.id.vp_message);
        tvUser = (TextView) findViewById(R.id.message_bar_msg);
        tvMsg = (TextView) findViewById(R.id.message_bar_fans);
        tvImgtxt = (TextView) findViewById(R.id.message_bar_middle);
        llContent = (LinearLayout) findViewById(R.id.ll_data_content);
        llnoContent= (LinearLayout) findViewById(R.id.ll_data_nocontent);
        // With three pages and a limit of 2, all fragments stay alive while swiping, so none is
        // rebuilt.
        viewPager.setOffscreenPageLimit(2);
        tvTip = (TextView) findViewById(R.id.tv_detail);

        // The first button starts out highlighted because initVp opens page 0.
        tvUser.setTextColor(getResources().getColor(R.color.gobal_color));
        tvUser.setBackgroundResource(R.drawable.bar_msg_left_selc);
    }

    private void bindView() {
        tvUser.setOnClickListener(this);
        tvMsg.setOnClickListener(this);
        tvImgtxt.setOnClickListener(this);
        findViewById(R.id.ic_my_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showMenu();
            }
        });
        tvTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DataActivity.this, ImageShowActivity.class));
            }
        });
    }

    /**
     * Clears every button's highlight so that onClick only has to highlight the one it picked.
     */
    private void resetView() {
        tvUser.setTextColor(Color.WHITE);
        tvUser.setBackgroundResource(R.drawable.bar_msg_left);

        tvImgtxt.setTextColor(Color.WHITE);
        tvImgtxt.setBackgroundResource(R.drawable.bar_msg_mid);

        tvMsg.setTextColor(Color.WHITE);
        tvMsg.setBackgroundResource(R.drawable.bar_msg_right);
    }

    @Override
    public void onClick(View v) {
        resetView();
        // Button ids and pages do not follow the field names. message_bar_msg (tvUser) opens page
        // 0, message_bar_middle (tvImgtxt) opens page 1, and message_bar_fans (tvMsg) opens page
        // 2. The tip text is shown only for page 1.
        switch (v.getId()) {
            case R.id.message_bar_msg:
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
                tvTip.setVisibility(View.GONE);
                tvUser.setTextColor(getResources().getColor(R.color.gobal_color));
                tvUser.setBackgroundResource(R.drawable.bar_msg_left_selc);
                break;
            case R.id.message_bar_middle:
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
                tvTip.setVisibility(View.VISIBLE);
                tvImgtxt.setTextColor(getResources().getColor(R.color.gobal_color));
                tvImgtxt.setBackgroundResource(R.drawable.bar_msg_middle_selc);
                break;
            case R.id.message_bar_fans:
                if (viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2);
                }
                tvTip.setVisibility(View.GONE);
                tvMsg.setTextColor(getResources().getColor(R.color.gobal_color));
                tvMsg.setBackgroundResource(R.drawable.bar_msg_right_selc);
                break;
        }
    }

    private void showHead() {
        // ic_my_menu is both the avatar image and the button that opens the side menu. bindView
        // sets its click listener.
        gzhAvatar = (ImageView) findViewById(R.id.ic_my_menu);
        InputStream in;
        Account curAccount =  WebchatComponent.getCurrentAccountInfo();
        // Avatar bytes come from a private file named "logo_" plus the fake id. If the file is
        // missing or cannot be decoded, the default image is shown instead. The default image is
        // also set when no account or fake id exists.
        if (curAccount != null && curAccount.getFakeId() != null) {
            try {
                in = MyApplication.getMyContext().openFileInput("logo_" + curAccount.getFakeId());
                // The whole file is read in one call, sized by available(), and then decoded with
                // corner radius 12.
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                in.close();
                gzhAvatar.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 12));
            } catch (Exception e) {
                gzhAvatar.setImageResource(R.mipmap.gzh_avatar);
            }
        }else {
            gzhAvatar.setImageResource(R.mipmap.gzh_avatar);
        }
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // exitTime starts at 0, so the first back press always shows the toast. For example, a
            // press at t followed by one at t+1500 ms exits, but a second press at t+2500 ms shows
            // the toast again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出微小宝", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // Kills the whole process after finishing, not only this activity.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inner class so it can reach the avatar, the tip text and showHead. The checks are not
     * exclusive, but each intent carries one action, so only one branch runs.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("open_sliding".equals(intent.getAction())) {
                gzhAvatar.setVisibility(View.GONE);
            }
            if ("close_sliding".equals(intent.getAction())) {
                gzhAvatar.setVisibility(View.VISIBLE);
            }
            if ("SWAP_CURRENT_ACCOUNT".equals(intent.getAction())) {
                showHead();
            }
            // Both SHUOMING actions also reload the avatar, as SWAP_CURRENT_ACCOUNT does.
            if ("SHOW_SHUOMING".equals(intent.getAction())) {
                tvTip.setVisibility(View.VISIBLE);
                showHead();
            }
            if ("HIDE_SHUOMING".equals(intent.getAction())) {
                tvTip.setVisibility(View.GONE);
                showHead();
            }
        }
    }
}
