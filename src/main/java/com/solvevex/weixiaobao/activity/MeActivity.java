/*
 * Builds the account screen that shows the user's ID, phone and money balances, and links to
 * orders, fan growth, billing and gift pages. After the layout is inflated, ButterKnife injects
 * the annotated views, initView looks up the rest, and setView wires click listeners that mostly
 * require a login in WxbHttpComponent first. Each onResume runs judgeLogin, which shows the cached
 * login_id and login_mobile at once, then fetches user info on a worker thread and stores
 * sub-account privileges in SPUtils. On the main thread it then either masks the balances or calls
 * setData to load the money account. A stored WXB_ACCOUNT_PRICILEGE of 0 masks the balances and
 * blocks the account and frozen-bill screens.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AdsConsultActivity;
import com.solvevex.weixiaobao.LoginActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.ExpandFansActivity;
import com.solvevex.weixiaobao.advert.MyAccountActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network replies arrive on worker or callback threads, and every view change is posted back to
 * the main looper before it touches a widget.
 */
public class MeActivity extends Activity {
    /**
     * These fields are not injected; initView assigns them with findViewById, so they stay null
     * until onCreate has run it, and the listeners and setNoLoginView depend on them.
     */
    ImageView ivHead;
    TextView tvID;
    TextView tvLogin;
    TextView tvCoin;
    TextView tvRemain;
    TextView tvIce;
    RelativeLayout rlAddMoney;
    RelativeLayout rlGetMoney;
    LinearLayout llIce;
    /**
     * Filled by ButterKnife.bind in onCreate from the layout set just before it.
     */
    @Bind(R.id.ll_wxb_id)
    LinearLayout ll_wxb_id;
    @Bind(R.id.ll_content)
    LinearLayout llContent;
    @Bind(R.id.ll_no_web)
    LinearLayout llDataNocontent;
    /**
     * Bound here to the ll_recommend view, but initView later reassigns this field to the ll_gift
     * view, so openRecommendDialog's visibility changes act on ll_gift.
     */
    @Bind(R.id.ll_recommend)
    LinearLayout llRecommend;
    @Bind(R.id.ll_extra_money)
    LinearLayout llExtraMoney;
    @Bind(R.id.tv_extra_money)
    TextView tvExtraMoney;
    @Bind(R.id.tv_account_expand)
    TextView tvAccountExpand;
    @Bind(R.id.tv_personal_expand)
    TextView tvPersonalExpand;
    @Bind(R.id.tv_account_doc)
    TextView tvAccountDoc;
    @Bind(R.id.tv_wxb_phone)
    TextView tvPhone;

    /**
     * Set from the can_prize field in openRecommendDialog on a callback thread; a value of 1 shows
     * llRecommend and any other value hides it.
     */
    private int can_invite = 0;
    String askUrl = "http://api.portal.example/hmgj/h5/index/2250";
    /**
     * Customer-service QQ id taken from cs_info.qq.id on judgeLogin's worker thread; while it is
     * empty the consult screen is opened without a "qq" extra.
     */
    private String qq = "";
    /**
     * Holds enable_money as a double from the last account load in which that field was present.
     */
    private double money;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always exceed the 2000 ms window.
     */
    private long exitTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be inflated before bind and initView look up views,
        // and setView must come after initView because it attaches listeners to llIce and tvLogin,
        // which initView assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        ButterKnife.bind(this);
        initView();
        setView();
    }

    private void initView() {
        ivHead = (ImageView) findViewById(R.id.tv_wxb_he);
        tvCoin = (TextView) findViewById(R.id.tv_enable_money);
        tvID = (TextView) findViewById(R.id.tv_wxb_id);
        tvLogin = (TextView) findViewById(R.id.tv_wxb_login);
        tvIce = (TextView) findViewById(R.id.tv_money_ice);
        tvRemain = (TextView) findViewById(R.id.tv_money_remain);
        rlAddMoney = (RelativeLayout) findViewById(R.id.rl_me_addfans);
        rlGetMoney = (RelativeLayout) findViewById(R.id.rl_me_getfans);
        llIce = (LinearLayout) findViewById(R.id.ll_money_ice);
        // Overwrites the ButterKnife binding of llRecommend with the gift row.
        llRecommend = (LinearLayout) findViewById(R.id.ll_gift);
    }

    private void setView() {
        // The no-network placeholder acts as a retry button: judgeLogin repeats the user-info
        // request and, through setData, the account request.
        llDataNocontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeLogin();
            }
        });
        llIce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 stands for "no restriction", so only a stored privilege of exactly 0 blocks
                // the screen. For example, a sub-account saved with account_privilege 0 gets no
                // response to the tap, while a main account, whose pref judgeLogin removes, reads
                // -1 and opens the bill.
                int value = -1;
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    WxbHttpComponent.loginRemind(MeActivity.this);
                } else {
                    if (SPUtils.contains(MeActivity.this, "WXB_ACCOUNT_PRICILEGE")) {
                        value = (int) SPUtils.get(MeActivity.this,
                                "WXB_ACCOUNT_PRICILEGE", -1);
                    }
                    if (value != 0) {
                        // Opens the frozen-money bill list with type 0 and key 70, and logs an
                        // analytics event before the activity starts.
                        Intent intent = new Intent(MeActivity.this, UseCoinListActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("title", "冻结账单");
                        MobclickAgent.onEvent(MeActivity.this, "FrozenAccount");
                        intent.putExtra("key", 70);
                        startActivity(intent);
                    }
                }
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(MeActivity.this, LoginActivity.class);
                    // Request code 10; when LoginActivity returns, onResume reruns judgeLogin,
                    // which refreshes the header and balances.
                    startActivityForResult(intent, 10);
                }
            }
        });
        findViewById(R.id.rl_me_getfans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    WxbHttpComponent.loginRemind(MeActivity.this);
                } else {
                    // getAdsmediaGetUserGradeAction returns its JSON directly, so it runs on a new
                    // thread and hands the result to the main looper before showing any UI.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = WxbHttpComponent.getInstance().getAdsmediaGetUserGradeAction();
                                // Defaults to 2 when user_grade is missing, so only an explicit 0
                                // leads to the tips dialog. For example, {"user_grade":0} shows
                                // the tips, while {} opens ExpandAccountActivity with type 1.
                                int user_grade = 2;
                                if (jsonObject.has("user_grade")) {
                                    user_grade = jsonObject.getInt("user_grade");
                                }
                                final int finalUser_grade = user_grade;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalUser_grade == 0) {
                                            showAccountError(MeActivity.this);
                                        } else {
                                            MobclickAgent.onEvent(MeActivity.this, "JDYLRK");
                                            Intent it = new Intent(MeActivity.this, ExpandAccountActivity.class);
                                            it.putExtra("type", 1);
                                            startActivity(it);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // Failures, including a null reply or a bad user_grade, are only
                                // printed, and the tap has no visible effect.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        findViewById(R.id.rl_me_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    WxbHttpComponent.loginRemind(MeActivity.this);
                } else {
                    MobclickAgent.onEvent(MeActivity.this, "Order");
                    Intent it = new Intent(MeActivity.this, MyOrdersActivity.class);
                    it.putExtra("type", 1);
                    startActivity(it);
                }
            }
        });
        findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is the only destination in setView that opens without a login check.
                Intent it = new Intent(MeActivity.this, SettingsActivity.class);
                startActivity(it);
            }
        });
        findViewById(R.id.ll_enable_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The available money, total money and all-money views all lead to the same gated
                // account screen.
                enterAccount();
            }
        });
        findViewById(R.id.ll_extra_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterAccount();
            }
        });
        findViewById(R.id.tv_all_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterAccount();
            }
        });
    }

    /**
     * Applies the same gate as the frozen-bill row: a login is needed, then a stored
     * WXB_ACCOUNT_PRICILEGE of 0 silently blocks MyAccountActivity, while a missing value (-1) or
     * any other value allows it.
     */
    private void enterAccount() {
        int value = -1;
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            WxbHttpComponent.loginRemind(MeActivity.this);
        } else {
            if (SPUtils.contains(MeActivity.this, "WXB_ACCOUNT_PRICILEGE")) {
                value = (int) SPUtils.get(MeActivity.this,
                        "WXB_ACCOUNT_PRICILEGE", -1);
            }
            if (value != 0) {
                Intent it = new Intent(MeActivity.this, MyAccountActivity.class);
                startActivity(it);
            }
        }
    }

    /**
     * Static and context-driven, so it works from any context. It fetches /client/tips and lets
     * DealNetResponse decide whether the reply succeeded. On success it shows a notice whose text
     * is the reply's "data" string; the dialog's callback and the failure callback do nothing.
     */
    public static void showAccountError(final Context mContext) {
        WxbHttpComponent.getInstance().getData("/client/tips", new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    // The response body string can be read only once, so the parsed object is kept
                    // final for the success callback to read "data" from.
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    DealNetResponse.dealWxbResponse(mContext, jsonObject, "",
                            new DealNetResponse.SucceedCallback() {
                                @Override
                                public void exec() throws JSONException {
                                    ShowTipsDialog.showNotice(mContext, "注意",
                                            jsonObject.getString("data"), new ShowTipsDialog.Callback() {
                                                @Override
                                                public void exec() throws IOException {

                                                }
                                            });
                                }
                            }, new DealNetResponse.FailureCallback() {
                                @Override
                                public void exec() {

                                }
                            });
                } catch (JSONException e) {
                    // A reply that is not JSON, or that has no "data" string, is only printed, and
                    // no dialog appears.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works in two phases when logged in: it shows the cached ID and phone at once, then replaces
     * them with fresh server data. When logged out it only switches to the no-login view and skips
     * the network.
     */
    private void judgeLogin() {
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            setNoLoginView();
        } else {
            // The cached values are shown only when login_id exists, so a first launch keeps the
            // earlier view until the request returns.
            if (SPUtils.contains(MeActivity.this, "login_id")) {
                setLoginView("" + SPUtils.get(MeActivity.this, "login_id", ""),
                        "" + SPUtils.get(this, "login_mobile", ""));
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // userInfo returns synchronously, which is why this runs on its own
                        // thread.
                        final JSONObject jsonObject = WxbHttpComponent.getInstance().userInfo();
                        // getString throws if errcode is missing, so the outer catch shows the
                        // no-login view with the exception message.
                        final String errcode = jsonObject.getString("errcode");
                        if ("0".equals(errcode)) {
                            final String mobile;
                            if (jsonObject.has("mobile")) {
                                mobile = jsonObject.getString("mobile");
                            } else {
                                mobile = "";
                            }
                            if (jsonObject.has("cs_info")) {
                                String csInfoStr = jsonObject.getString("cs_info");
                                // cs_info may arrive as a non-object value; checking for a leading
                                // "{" avoids the JSONException that getJSONObject would throw. A
                                // cs_info without "qq", or a qq without "id", leaves qq empty.
                                if (csInfoStr.startsWith("{")) {
                                    JSONObject cs_info = jsonObject.getJSONObject("cs_info");
                                    JSONObject qqObject;
                                    if (cs_info.has("qq")) {
                                        qqObject = cs_info.getJSONObject("qq");
                                    } else {
                                        qqObject = new JSONObject();
                                    }
                                    qq = qqObject.has("id") ? qqObject.getString("id") : "";
                                }
                            }
                            // Only a non-empty mobile overwrites the cached login_mobile, but the
                            // header still receives the empty string, so the phone line is blank
                            // for this load.
                            if (!"".equals(mobile)) {
                                SPUtils.put(MeActivity.this, "login_mobile", mobile);
                            }
                            // id is required; if it is absent, the request falls into the catch
                            // and the no-login view.
                            String userId = jsonObject.getString("id");
                            // The result is discarded, but the call still requires the field: a
                            // reply without nickname throws and ends in the no-login view.
                            jsonObject.getString("nickname");
                            // Stays -1 when there is no sub_user, which later lets setData run and
                            // leaves both account gates open.
                            int account_privilege = -1;
                            if (jsonObject.has("sub_user")) {
                                JSONObject sub_user = jsonObject.getJSONObject("sub_user");
                                int media_privilege;
                                if (sub_user.has("media_privilege")) {
                                    media_privilege = sub_user.getInt("media_privilege");
                                } else {
                                    media_privilege = -1;
                                }
                                if (sub_user.has("account_privilege")) {
                                    account_privilege = sub_user.getInt("account_privilege");
                                } else {
                                    account_privilege = -1;
                                }
                                int sub_uid;
                                if (sub_user.has("sub_uid")) {
                                    sub_uid = sub_user.getInt("sub_uid");
                                } else {
                                    sub_uid = 0;
                                }
                                // A sub_uid of 0, or none at all, marks a main account, so both
                                // privilege prefs are removed and the gates read -1. Otherwise
                                // both are saved. For example, id "123" with sub_uid 7 becomes
                                // "123-7", with its privileges stored.
                                if (sub_uid == 0) {
                                    SPUtils.remove(MeActivity.this, "WXB_MEDIA_PRICILEGE");
                                    SPUtils.remove(MeActivity.this, "WXB_ACCOUNT_PRICILEGE");
                                } else {
                                    // sub accounts are shown as "<id>-<sub_uid>"
                                    userId = userId + "-" + sub_uid;
                                    SPUtils.put(MeActivity.this, "WXB_MEDIA_PRICILEGE", media_privilege);
                                    SPUtils.put(MeActivity.this, "WXB_ACCOUNT_PRICILEGE", account_privilege);
                                }
                            }
                            final String finalUserId = userId;
                            final int finalAccount_privilege = account_privilege;
                            final String finalMobile = mobile;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only account_privilege 0 masks all four balances and skips
                                    // the account request; -1 or any other value calls setData
                                    // without the loading indicator.
                                    if (finalAccount_privilege == 0) {
                                        tvCoin.setText("--");
                                        tvExtraMoney.setText("--");
                                        tvIce.setText("--");
                                        tvRemain.setText("--");
                                    } else {
                                        setData(false);
                                    }
                                    setLoginView(finalUserId, finalMobile);
                                }
                            });
                        } else {
                            // A non-zero errcode replaces the stored login info with an empty
                            // object before the main thread shows the no-login view and a toast
                            // that includes the code.
                            WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    setNoLoginView();
                                    ToastUtils.showToast(MeActivity.this, "登录失败：" + errcode);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                setNoLoginView();
                                ToastUtils.showToast(MeActivity.this, e.getMessage());
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Shows the login prompt, hides the ID row, avatar and total-money row, and masks the four
     * balance texts with "--".
     */
    private void setNoLoginView() {
        tvLogin.setVisibility(View.VISIBLE);
        ll_wxb_id.setVisibility(View.GONE);
        ivHead.setVisibility(View.GONE);
        llExtraMoney.setVisibility(View.GONE);
        tvCoin.setText("--");
        tvExtraMoney.setText("--");
        tvIce.setText("--");
        tvRemain.setText("--");
    }

    /**
     * The inverse of setNoLoginView; the ID text gets a fixed prefix before userId, and phone may
     * be empty.
     */
    private void setLoginView(String userId, String phone) {
        tvLogin.setVisibility(View.GONE);
        ll_wxb_id.setVisibility(View.VISIBLE);
        ivHead.setVisibility(View.VISIBLE);
        llExtraMoney.setVisibility(View.VISIBLE);
        tvID.setText("微小宝ID：" + userId);
        tvPhone.setText(phone);
    }

    /**
     * getWeb only decides whether a loading indicator appears. getActionCareWeb takes two
     * callbacks: one for a response, parsed on the callback thread and then posted to the main
     * looper, and one for when there is no network.
     */
    private void setData(final boolean getWeb) {
        final LoadingDialog dialog = new LoadingDialog(this);
        if (getWeb)
            dialog.showIndicator("正在加载");
        WxbHttpComponent.getInstance().
                getActionCareWeb("/user/moneyaccount", new HashMap<String, String>(), new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            String string = response.body().string();
                            final JSONObject jsonObject = new JSONObject(string);
                            final int ret = jsonObject.getInt("errcode");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any response that parses, successful or not, swaps the
                                    // placeholder for the content area.
                                    llContent.setVisibility(View.VISIBLE);
                                    llDataNocontent.setVisibility(View.GONE);
                                    if (ret == 0) {
                                        dialog.hideIndicator();
                                        try {
                                            if (jsonObject.has("data")) {
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                if (data.has("account")) {
                                                    JSONObject object = data.getJSONObject("account");
                                                    // enable_money is read first, so if it is missing
                                                    // the JSONException skips every setText. The
                                                    // view-to-field mapping is tvCoin from
                                                    // extract_money, tvExtraMoney from total_money or
                                                    // "0", tvIce from freeze_money, and tvRemain from
                                                    // enable_money, so a later missing field leaves only
                                                    // the earlier texts updated.
                                                    money = object.getDouble("enable_money");
                                                    tvCoin.setText(object.getString("extract_money"));
                                                    tvExtraMoney.setText(object.has("total_money") ? object.getString("total_money") : "0");
                                                    tvIce.setText(object.getString("freeze_money"));
                                                    tvRemain.setText(object.getString("enable_money"));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A non-zero errcode goes to ToolUtil.reLoginWxbAccount,
                                        // and the balance texts are left as they were.
                                        ToolUtil.reLoginWxbAccount(MeActivity.this, ret);
                                        dialog.hideIndicator();
                                    }
                                }
                            });
                        } catch (final JSONException e) {
                            // A body that is not JSON, or has no integer errcode, is reported as a
                            // toast on the UI thread.
                            MeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(MeActivity.this, e.getMessage());
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }, new WxbHttpComponent.NoWebHttpCallback() {
                    @Override
                    public void exec() throws IOException {
                        // Waits 500 ms before switching to the no-network placeholder and hiding
                        // the indicator.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                llContent.setVisibility(View.GONE);
                                llDataNocontent.setVisibility(View.VISIBLE);
                                dialog.hideIndicator();
                            }
                        },500);

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after LoginActivity or Settings, so the
        // login header and balances are always refreshed.
        judgeLogin();
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            tvCoin.setText("--");
            tvExtraMoney.setText("--");
            tvIce.setText("--");
            tvRemain.setText("--");
        }
    }

    /**
     * canInvite is asynchronous; only a reply with errcode 0 changes anything. A missing can_prize
     * counts as 1 and shows the row, while any other value hides it; other errcodes and parse
     * errors leave the visibility unchanged.
     */
    private void openRecommendDialog() {
        try {
            WxbHttpComponent.getInstance().canInvite(new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        final JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
                            can_invite = jsonObject.has("can_prize") ? jsonObject.getInt("can_prize") : 1;
                            MeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (can_invite != 1) {
                                        llRecommend.setVisibility(View.GONE);
                                    } else {
                                        llRecommend.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ButterKnife routes these six ids here, and a login is required before any branch runs, so
     * logged-out users only get loginRemind.
     */
    @OnClick({R.id.tv_account_expand, R.id.tv_personal_expand, R.id.tv_account_doc, R.id.rl_me_recommend, R.id.ll_gift, R.id.rl_order_message})
    public void onClick(View view) {
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            WxbHttpComponent.loginRemind(this);
        } else {
            switch (view.getId()) {
                case R.id.tv_account_expand:
                    MobclickAgent.onEvent(this, "IncreasingUser");//增加用户
                    Intent it = new Intent(this, ExpandFansActivity.class);
                    // The type extra selects the ExpandFansActivity mode: 0 here, 2 for personal
                    // expansion and 3 for the account doc.
                    it.putExtra("type", 0);
                    startActivity(it);
                    break;
                case R.id.tv_personal_expand:
                    Intent personalIntent = new Intent(this, ExpandFansActivity.class);
                    personalIntent.putExtra("type", 2);
                    startActivity(personalIntent);
                    break;
                case R.id.tv_account_doc:
                    Intent docIntent = new Intent(this, ExpandFansActivity.class);
                    docIntent.putExtra("type", 3);
                    startActivity(docIntent);
                    break;
                case R.id.rl_me_recommend:
                    if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                        WxbHttpComponent.loginRemind(MeActivity.this);
                        return;
                    } else {
                        startActivity(new Intent(MeActivity.this, AdsRecommandActivity.class));
                    }
                    break;
                case R.id.ll_gift:
                    if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                        WxbHttpComponent.loginRemind(MeActivity.this);
                        return;
                    } else {
                        // The intent is built up front and receives a "url" extra on exactly one
                        // path: a tokenized auto-login URL on success, or the fixed gift page when
                        // the request fails or throws.
                        final Intent giftIntent = new Intent(MeActivity.this, BreakArticleWebActivity.class);
                        giftIntent.putExtra("title", "金秋送礼");
                        if (WxbHttpComponent.getInstance().isLoggedIn()){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // getMyList returns synchronously, so the token request
                                        // runs on a new thread.
                                        final JSONObject jsonObject = WxbHttpComponent.getInstance().getMyList("/user/getAloginToken");
                                        DealNetResponse.dealWxbResponse(MeActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                                            @Override
                                            public void exec() throws JSONException {
                                                // A missing token or ts becomes an empty string, and
                                                // the login URL is still built and opened.
                                                String token = "";
                                                if (jsonObject.has("token"))
                                                    token = jsonObject.getString("token");
                                                String ts = "";
                                                if (jsonObject.has("ts"))
                                                    ts = jsonObject.getString("ts");
                                                try {
                                                    // The URL carries the cached login_id, the token and
                                                    // ts, plus the gift page URL-encoded as UTF-8 in
                                                    // rurl, so that the login page can redirect to it.
                                                    String tokenUrl = "https://account.portal.example/alogin?id=" + SPUtils.get(MeActivity.this, "login_id", "") + "&token=" + token + "&ts=" + ts + "&rurl="
                                                            + URLEncoder.encode("http://t.portal.example/mediaprize/home", "UTF-8");
                                                    giftIntent.putExtra("url", tokenUrl);
                                                    startActivity(giftIntent);
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new DealNetResponse.FailureCallback() {
                                            @Override
                                            public void exec() {
                                                giftIntent.putExtra("url", "http://t.portal.example/mediaprize/home");
                                                startActivity(giftIntent);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A thrown exception falls back to the plain gift page,
                                        // started through runOnUiThread because this is a worker
                                        // thread.
                                        MeActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                giftIntent.putExtra("url", "http://t.portal.example/mediaprize/home");
                                                startActivity(giftIntent);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }else{
                            giftIntent.putExtra("url", "http://t.portal.example/mediaprize/home");
                            startActivity(giftIntent);
                        }
                    }
                    break;
                case R.id.rl_order_message:
                    Intent consultIntent = new Intent(this, AdsConsultActivity.class);
                    // The qq extra is added only after judgeLogin has found a non-empty id in
                    // cs_info.
                    if (!"".equals(qq))
                        consultIntent.putExtra("qq", qq);
                    startActivity(consultIntent);
                    break;
            }
        }
    }


    /**
     * Back presses need a second press within 2000 ms to leave. For example, presses at 10000 ms
     * and 11500 ms exit, while presses at 10000 ms and 12500 ms show the toast again. Exiting
     * finishes the activity and ends the process with System.exit(0); a handled back press returns
     * true, and other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出微小宝", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
