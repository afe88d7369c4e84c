/*
 * Shows the user's account balances (enabled, frozen and total money) and routes to the bill,
 * frozen-bill, withdraw and recharge screens. setData asks WxbHttpComponent for the account,
 * parses the JSON reply in the callback, then posts to the main looper to fill the text views and
 * bind the withdraw and recharge rows. Those two rows get their click listeners only after a
 * successful load, and they check a privilege value stored through SPUtils. The static
 * MONEY_CHANGE flag lets any code ask for a reload the next time this screen resumes.
 */
package com.solvevex.weixiaobao.advert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.UseCoinListActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户
 */

public class MyAccountActivity extends Activity {

    /**
     * Filled in setData with the "enable_money", "freeze_money" and "total_money" strings in that
     * order.
     */
    TextView tvCoin,tvIce,tvRemain;
    /**
     * rlGetMoney and rlAddMoney have no click listener until the first successful load, so tapping
     * them before then does nothing.
     */
    RelativeLayout rlAddMoney,rlGetMoney,rlMoneytoCoin;
    LinearLayout llIce;

    /**
     * Static, so it is shared by every instance; onResume reloads only when it equals 1.
     */
    public static int MONEY_CHANGE=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, so this call must stay
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 没有标题栏
        MyApplication.initSystemBar(this,R.color.gobal_color);
        setContentView(R.layout.frag_my_money);

        tvCoin=findViewById(R.id.tv_enable_money);
        tvIce=findViewById(R.id.tv_money_ice);
        tvRemain=findViewById(R.id.tv_money_remain);
        rlAddMoney=findViewById(R.id.rl_me_addfans);
        rlGetMoney=findViewById(R.id.rl_me_getfans);
        rlMoneytoCoin=findViewById(R.id.rl_me_account);

        llIce=findViewById(R.id.ll_money_ice);

        // The request is asynchronous, so the listeners below are attached before any balance
        // arrives.
        setData();


        // Opens the bill list with type 0 plus a title and a key of 70, so it shows the frozen
        // bill rather than the plain RMB bill below.
        llIce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyAccountActivity.this,UseCoinListActivity.class);
                intent.putExtra("type",0);
                intent.putExtra("title","冻结账单");
                MobclickAgent.onEvent(MyAccountActivity.this,"FrozenAccount");
                intent.putExtra("key",70);
                startActivity(intent);
            }
        });

        findViewById(R.id.iv_money_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.rl_mongey_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyAccountActivity.this,UseCoinListActivity.class);
                MobclickAgent.onEvent(MyAccountActivity.this,"RMBBill");
                intent.putExtra("type",0);
                startActivityForResult(intent,10);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(MONEY_CHANGE==1){
            // Cleared before reloading so that a second resume without a new change does not fetch
            // again.
            MONEY_CHANGE=0;
            setData();
        }
    }

    /**
     * Shows a loading dialog, fetches the account, and updates the views on the main thread, since
     * Android views may only be touched there.
     */
    private void setData(){
        final LoadingDialog dialog=new LoadingDialog(this);
        dialog.showIndicator("正在加载");
        WxbHttpComponent.getInstance().getAccountCoin(new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response)throws IOException {
                try {
                    // The body can be read only once, so it is kept as a string before parsing.
                    String result=response.body().string();
                    final JSONObject jsonObject=new JSONObject(result);
                    // A missing "errcode" throws JSONException here, and the catch at the bottom
                    // only logs it.
                    final int ret=jsonObject.getInt("errcode");
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable(){
                        public void run() {
                            // Any nonzero errcode only hides the dialog; the views keep their old
                            // values and no message is shown.
                            if(ret==0){
                                dialog.hideIndicator();
                                try {
                                    if(jsonObject.has("data")){
                                        JSONObject data=jsonObject.getJSONObject("data");
                                        if(data.has("account")){
                                            // Defaults to -1 when the key is absent; only the
                                            // value 1 blocks the withdraw and recharge rows.
                                            int authority = -1;
                                            if (SPUtils.contains(MyAccountActivity.this, "WXB_ACCOUNT_PRICILEGE"))
                                                authority = (Integer) SPUtils.get(MyAccountActivity.this, "WXB_ACCOUNT_PRICILEGE", -1);
                                            // A final copy, so the anonymous listeners below can
                                            // read it.
                                            final int i=authority;
                                            JSONObject object=data.getJSONObject("account");
                                            // Kept as a double to pass to the next screens, while
                                            // the views show the server's raw string, for example
                                            // "12.50" becomes "¥  12.50".
                                            money=object.getDouble("enable_money");
                                            tvCoin.setText("¥  "+object.getString("enable_money"));
                                            tvIce.setText("¥  "+object.getString("freeze_money"));
                                            tvRemain.setText("¥  "+object.getString("total_money"));

                                            // Rebound on every successful reload, so each listener
                                            // sees the latest privilege value; money is read from
                                            // the field when the row is clicked.
                                            rlGetMoney.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (i==1){
                                                        ToastUtils.showToast(MyAccountActivity.this,"该账号无此权限");
                                                    }else {
                                                        MobclickAgent.onEvent(MyAccountActivity.this,"Recharge");
                                                        Intent intent = new Intent(MyAccountActivity.this, WithdrawFundsActivity.class);
                                                        intent.putExtra("type",0);
                                                        intent.putExtra("money",money);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });

                                            rlAddMoney.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (i==1){
                                                        ToastUtils.showToast(MyAccountActivity.this,"该账号无此权限");
                                                    }else{
                                                        MobclickAgent.onEvent(MyAccountActivity.this,"Withdrawals");
                                                        Intent intent=new Intent(MyAccountActivity.this, RechargeMoneyActivity.class);
                                                        intent.putExtra("money",money);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                dialog.hideIndicator();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Last "enable_money" from the server; it is 0.0 until the first successful load.
     */
    private double money;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Page tracking starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("AccountPage");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountPage");
        MobclickAgent.onPause(this);
    }
}
