/*
 * Loads the user's cash account from getAccountCoin, shows the enabled, frozen and total money,
 * and wires the rows that move money to other screens. setData shows a loading dialog and runs the
 * request. On the main thread it fills the text views and attaches listeners for
 * ExchangeCoinActivity, WithdrawFundsActivity and RechargeMoneyActivity, each holding the enabled
 * amount captured at that moment. onCreateView loads once, and onResume reloads only when the
 * static MONEY_CHANGE flag is 1, as WithdrawFundsActivity sets it after a successful withdrawal,
 * clearing the flag first.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.ExchangeCoinActivity;
import com.solvevex.weixiaobao.advert.RechargeMoneyActivity;
import com.solvevex.weixiaobao.activity.UseCoinListActivity;
import com.solvevex.weixiaobao.activity.WithdrawFundsActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyFragment extends Fragment {

    LinearLayout llIce;
    TextView tvCoin;
    TextView tvIce;
    TextView tvRemain;
    RelativeLayout rlAddMoney;
    RelativeLayout rlGetMoney;
    RelativeLayout rlMoneytoCoin;
    /**
     * Shared reload flag where 1 means the amounts are stale; here only onResume reads and resets
     * it.
     */
    public static int MONEY_CHANGE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View chatView = inflater.inflate(R.layout.frag_my_money, container, false);
        tvCoin     = (TextView) chatView.findViewById(R.id.tv_enable_money);
        tvIce      = (TextView) chatView.findViewById(R.id.tv_money_ice);
        tvRemain   = (TextView) chatView.findViewById(R.id.tv_money_remain);
        rlAddMoney   = (RelativeLayout) chatView.findViewById(R.id.rl_me_addfans);
        rlGetMoney   = (RelativeLayout) chatView.findViewById(R.id.rl_me_getfans);
        rlMoneytoCoin   = (RelativeLayout) chatView.findViewById(R.id.rl_me_account);
        llIce   = (LinearLayout) chatView.findViewById(R.id.ll_money_ice);
        // Unlike the first load in MyCoinFragment, the first load here always shows the dialog.
        setData();
        llIce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frozen row is wired at creation, so it works before any data has loaded.
                Intent intent = new Intent(getActivity(), UseCoinListActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("title", "冻结账单");
				MobclickAgent.onEvent(getActivity(),"RMB_FrozenAccount");
                intent.putExtra("key", 70);
                startActivity(intent);
            }
        });
        return chatView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MONEY_CHANGE == 1) {
            // The flag is cleared before reloading, so one raised flag gives exactly one reload.
            MONEY_CHANGE = 0;
            setData();
        }
        MobclickAgent.onPageStart("Account_RMBPage");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Account_RMBPage");
        MobclickAgent.onPause(getActivity());
    }

    private void setData() {
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.showIndicator("正在加载");
        WxbHttpComponent.getInstance().getAccountCoin(new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(final Response response) throws IOException {
                try {
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    final int ret = jsonObject.getInt("errcode");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ret == 0) {
                                // The dialog is hidden in both branches; a non-zero errcode leaves
                                // the earlier values and listeners in place.
                                dialog.hideIndicator();
                                try {
                                    JSONObject object = jsonObject.getJSONObject("userAccount");
                                    // enable_money is read once as a double and captured by all
                                    // three listeners, so each screen receives the amount from the
                                    // latest successful load rather than a live value. For
                                    // example, after a load returning 120.5, tapping withdraw
                                    // passes 120.5 as the money extra.
                                    final double money = object.getDouble("enable_money");
                                    tvCoin.setText(object.getString("enable_money"));
                                    tvIce.setText(object.getString("freeze_money"));
                                    tvRemain.setText(object.getString("total_money"));
                                    // These listeners are attached only after a successful load,
                                    // so the three rows do nothing until then, and each reload
                                    // replaces them.
                                    rlMoneytoCoin.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
											MobclickAgent.onEvent(getActivity(),"ConvertibleIntoGold");
                                            Intent intent = new Intent(getActivity(), ExchangeCoinActivity.class);
                                            intent.putExtra("type", 0);
                                            intent.putExtra("money", money);
                                            // Request code 10 is given, but onActivityResult only
                                            // calls super, so returning from the exchange screen
                                            // does not reload by itself; here any reload goes
                                            // through MONEY_CHANGE in onResume.
                                            startActivityForResult(intent, 10);
                                        }
                                    });
                                    rlGetMoney.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
											MobclickAgent.onEvent(getActivity(),"Recharge");
                                            Intent intent = new Intent(getActivity(), WithdrawFundsActivity.class);
                                            intent.putExtra("type", 0);
                                            // WithdrawFundsActivity reads this money extra as its
                                            // withdrawal ceiling and does not read the type extra.
                                            intent.putExtra("money", money);
                                            startActivity(intent);
                                        }
                                    });
                                    rlAddMoney.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(getActivity(),"Withdrawals");
                                            Intent intent = new Intent(getActivity(), RechargeMoneyActivity.class);
                                            intent.putExtra("money", money);
                                            startActivity(intent);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dialog.hideIndicator();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
