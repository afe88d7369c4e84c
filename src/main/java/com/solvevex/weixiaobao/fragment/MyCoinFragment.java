/*
 * Loads the user's coin totals from getAccountCoin and shows the enabled, paid, frozen and total
 * counts, with rows that open order lists and an exchange screen. onCreateView binds the views and
 * loads once with no dialog. onResume reloads with a loading dialog only when the static
 * COIN_CHANGE flag is 1, which another screen sets after a balance change, and it clears the flag
 * first so one change causes one reload. The response callback runs off the main thread and posts
 * its view updates to the main Looper.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.ConsumeOrderActivity;
import com.solvevex.weixiaobao.activity.ExchangeCoinActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCoinFragment extends Fragment {

    TextView tvCoin;
    TextView tvRemain;
    TextView tvUsed;
    TextView tvIce;
    RelativeLayout rlAddMoney;
    /**
     * Shared reload flag where 1 means the counts are stale; it is read and reset only in
     * onResume.
     */
    public static int COIN_CHANGE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View chatView = inflater.inflate(R.layout.frag_my_coins, container, false);
        tvCoin     = (TextView) chatView.findViewById(R.id.tv_enable_money);
        tvUsed     = (TextView) chatView.findViewById(R.id.tv_money_used);
        tvIce      = (TextView) chatView.findViewById(R.id.tv_money_ice);
        tvRemain     = (TextView) chatView.findViewById(R.id.tv_money_remain);
        rlAddMoney   = (RelativeLayout) chatView.findViewById(R.id.rl_me_account);
        // Passing null skips the loading dialog on the first load; setData checks for null before
        // hiding it.
        setData(null);
        chatView.findViewById(R.id.ll_money_used).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConsumeOrderActivity.class);
				MobclickAgent.onEvent(getActivity(),"Gold_ActualConsumption");
                // Both order rows open ConsumeOrderActivity with the same id and type and differ
                // only in the title and the tag string.
                intent.putExtra("id", "");
                intent.putExtra("account", "实际消费订单");
                intent.putExtra("type", 0);
                intent.putExtra("tag", "20");
                startActivity(intent);
            }
        });
        chatView.findViewById(R.id.ll_money_freeze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConsumeOrderActivity.class);
				MobclickAgent.onEvent(getActivity(),"Glod_FrozenAccount");
                intent.putExtra("id", "");
                intent.putExtra("account", "冻结金额订单");
                intent.putExtra("type", 0);
                intent.putExtra("tag", "0,10");
                startActivity(intent);
            }
        });
        return chatView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (COIN_CHANGE == 1) {
            // The flag is reset before the request, so a later resume does not reload again unless
            // the flag is raised anew.
            COIN_CHANGE = 0;
            LoadingDialog dialog = new LoadingDialog(getActivity());
            dialog.showIndicator("正在加载...");
            setData(dialog);
        }
        MobclickAgent.onPageStart("Account_GoldPage");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Account_GoldPage");
        MobclickAgent.onPause(getActivity());
    }

    private void setData(final LoadingDialog dialog) {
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
                                try {
                                    if (dialog != null)
                                        dialog.hideIndicator();
                                    // The counts are read from the userCoin object and shown as
                                    // the server's strings.
                                    JSONObject object = jsonObject.getJSONObject("userCoin");
                                    tvCoin.setText(object.getString("enable_number"));
                                    tvUsed.setText(object.getString("total_pay_number"));
                                    tvIce.setText(object.getString("freeze_number"));
                                    tvRemain.setText(object.getString("total_number"));
                                    // The enabled count is also read as an int for the exchange
                                    // screen. The exchange row gets its listener only here, so it
                                    // does nothing until a load with errcode 0 succeeds, and each
                                    // reload replaces it with the newer count.
                                    final int coin = object.getInt("enable_number");
                                    rlAddMoney.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), ExchangeCoinActivity.class);
                                            intent.putExtra("type", 1);
                                            intent.putExtra("money", coin);
                                            // Request code 10 is given, but onActivityResult only
                                            // calls super, so the result does not trigger a
                                            // reload.
                                            startActivityForResult(intent, 10);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A non-zero errcode only hides any dialog, which leaves the
                                // earlier values shown.
                                if (dialog != null) {
                                    dialog.hideIndicator();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
