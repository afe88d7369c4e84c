/*
 * Shows the user's account page: id, masked phone, email, real-name verification state and the
 * linked QQ and WeChat accounts. The page also offers phone change, identity verification, and
 * linking or unlinking those accounts. onCreate starts two loads: showAccount fetches the
 * linked-account list and records each platform's link id, and showUserInfo fetches the profile on
 * a worker thread and posts the view updates to the main looper. Tapping a social row either
 * starts authorization in the social SDK, whose authListener passes the result to
 * verifyMobileAction for linking, or confirms and unlinks by the stored id. A stored privilege of
 * 1 or 2 blocks these actions, and EBAuth events or a phone-change result reload the profile.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.EBAuth;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAccountActivity extends BaseActivity {


    @Bind(R.id.tv_auth_tag)
    TextView tvAuthTag;
    /**
     * Label for an unlinked QQ or WeChat row. bindPlatFormAccount compares the row text with it to
     * choose between linking and unlinking, so every place that resets a row must use this exact
     * value.
     */
    String TO_BIND = "去绑定";
    @Bind(R.id.wxb_id)
    TextView wxbId;
    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.item_change_phone)
    RelativeLayout itemChangePhone;
    @Bind(R.id.tv_email)
    TextView tvEmail;
    @Bind(R.id.item_email)
    RelativeLayout itemEmail;
    @Bind(R.id.tv_qq)
    TextView tvQq;
    @Bind(R.id.item_qq)
    RelativeLayout itemQq;
    @Bind(R.id.tv_wechat)
    TextView tvWechat;
    @Bind(R.id.item_wechat)
    RelativeLayout itemWechat;
    @Bind(R.id.tv_true_name)
    TextView tvTrueName;
    @Bind(R.id.ll_auth)
    LinearLayout llAuth;
    /**
     * Raw phone number from the last profile load, or empty when the profile has none. It is
     * passed unmasked to SureOldMobileActivity; only tvPhone shows the masked form.
     */
    private String mobile;
    /**
     * Privilege value read in onCreate, or -1 when the preference is absent. The handlers read it
     * at click time, so its place in onCreate after the loads start has no effect on them.
     */
    private int authority;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account);
        ButterKnife.bind(this);
        showAccount();
        showUserInfo();
        // Asks the SDK to authorize before returning user info, so getPlatformInfo goes through
        // the platform login and reports through authListener.
        mShareAPI = UMShareAPI.get(this);
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);

        UMShareAPI.get(this).setShareConfig(config);
        EventBus.getDefault().register(this);

        // Example: a stored 2 gives authority 2, which blocks phone change, linking and
        // verification. With nothing stored it is -1 and every action is allowed.
        authority = SPUtils.contains(this, "WXB_MEDIA_PRICILEGE") ? (int) SPUtils.get(this, "WXB_MEDIA_PRICILEGE", -1) : -1;
    }

    /**
     * Both labels are reset to TO_BIND first, so a platform missing from the response shows as
     * unlinked. The loading indicator is hidden in the success, failure, parse-error and
     * no-network callbacks. verifyMobileAction calls this again after a successful link.
     */
    private void showAccount() {
        tvQq.setText(TO_BIND);
        tvWechat.setText(TO_BIND);

        showLoading(this, "正在加载...");
        WxbHttpComponent.getInstance().getActionCareWeb("/user/oauthList", new HashMap<String, String>(), new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    DealNetResponse.dealWxbResponse(ManageAccountActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                        @Override
                        public void exec() throws JSONException {

                            hideLoading();

                            // Each element is one linked account with platform_type, id and an
                            // optional nickname. A later entry for the same platform overwrites an
                            // earlier one.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String nickname = object.has("nickname")?object.getString("nickname"):"";
                                if("wechat".equals(object.getString("platform_type")))
                                {
                                    tvWechat.setText(nickname.equals("") ? TO_BIND : nickname);
                                    // Kept so unBindOauth can receive this link id when the row is
                                    // unlinked.
                                    wechatId = object.getString("id");
                                }

                                if("qq".equals(object.getString("platform_type")))
                                {
                                    tvQq.setText(nickname.equals("")? TO_BIND: nickname);
                                    qqId = object.getString("id");

                                }

                            }
                        }
                    }, new DealNetResponse.FailureCallback() {
                        @Override
                        public void exec() {

                            hideLoading();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtils.showToast(ManageAccountActivity.this, "加载失败，请重试");
                }
            }
        }, new WxbHttpComponent.NoWebHttpCallback() {
            @Override
            public void exec() throws IOException {

                hideLoading();
                ToastUtils.showToast(ManageAccountActivity.this, "网络连接失败，请检查网络后重试");
            }
        });
    }

    private String wechatId;

    private String qqId;

    /**
     * Calls userInfo synchronously on a new thread, then posts all view changes to the main
     * looper, the only thread allowed to touch views. A non-zero errcode or any exception leaves
     * the views unchanged.
     */
    private void showUserInfo() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = WxbHttpComponent.getInstance().userInfo();
                    String errcode = jsonObject.getString("errcode");
                    if ("0".equals(errcode)) {

                        final String userId = jsonObject.getString("id");
                        mobile = jsonObject.has("mobile")?jsonObject.getString("mobile"):"";
                        String email = jsonObject.has("email")?jsonObject.getString("email"):"";


                        // A missing auth_info counts as an empty object, so has_auth defaults to 0
                        // and name and id card default to empty strings.
                        JSONObject auth_info = jsonObject.has("auth_info")?jsonObject.getJSONObject("auth_info"):new JSONObject();

                        int has_auth = auth_info.has("has_auth")?auth_info.getInt("has_auth"):0;// 0 为未认证， 1为已认证
                        final String  true_name = auth_info.has("truename")?auth_info.getString("truename"):"";
                        final String id_card = auth_info.has("id_card")?auth_info.getString("id_card"):"";
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                wxbId.setText(userId);
                                if (!"".equals(mobile)) {
                                    // Masks the 4th to 7th characters: 12345678901 becomes 123 +
                                    // **** + 8901. A non-empty number of ten characters or fewer
                                    // leaves tvPhone unchanged.
                                    if (mobile.length()>10) {
                                        tvPhone.setText(mobile.substring(0,3)+"****"+mobile.substring(7));
                                    }

                                } else {
                                    tvPhone.setText("去绑定");
                                }

                                // An address that starts with wtb_qq or ends with random.com is
                                // shown as having no email.
                                if (email.startsWith("wtb_qq") || email.endsWith("random.com")) {
                                    tvEmail.setText("暂无邮箱");
                                } else {
                                    tvEmail.setText(email);
                                }

                                tvTrueName.setText(true_name);

                                // The auth row's target is fixed at load time. Verified users open
                                // AuthUserInfoActivity with the name and id card; others go to
                                // SureOldMobileActivity with isAuth set. Each reload replaces the
                                // listener.
                                if (has_auth == 1) {
                                    tvAuthTag.setText("已认证");
                                    tvAuthTag.setTextColor(getResources().getColor(R.color.view_func_user_3));
                                    tvAuthTag.setBackgroundResource(R.drawable.bg_no_auth);
                                    llAuth.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (authority==1||authority==2)
                                            {
                                                ToastUtils.showToast(ManageAccountActivity.this,"该账户不能进行此操作");
                                            }else
                                            {
                                                Intent intent = new Intent(ManageAccountActivity.this, AuthUserInfoActivity.class);
                                                intent.putExtra("name", true_name);
                                                intent.putExtra("id_card", id_card);
                                                startActivity(intent);
                                            }

                                        }
                                    });
                                } else {
                                    tvAuthTag.setText("未认证");
                                    tvAuthTag.setTextColor(getResources().getColor(R.color.history_voice_length));
                                    tvAuthTag.setBackgroundResource(R.drawable.bg_auth);
                                    llAuth.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (authority==1||authority==2)
                                            {
                                                ToastUtils.showToast(ManageAccountActivity.this,"该账户不能进行此操作");
                                            }else
                                            {
                                                Intent intent = new Intent(ManageAccountActivity.this, SureOldMobileActivity.class);
                                                intent.putExtra("mobile", mobile);
                                                intent.putExtra("isAuth",true);
                                                startActivity(intent);
                                            }

                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Handles the three rows wired in ManageAccountActivity$$ViewBinder. The privilege check comes
     * before the switch, so a blocked account reaches no branch.
     */
    @OnClick({R.id.item_change_phone, R.id.item_qq, R.id.item_wechat})
    public void onViewClicked(View view) {
        if (authority==1||authority==2)
        {
            ToastUtils.showToast(this,"该账户不能进行此操作");
        }else {
            switch (view.getId()) {
                case R.id.item_change_phone:

                    Intent intent = new Intent(mContext, SureOldMobileActivity.class);
                    intent.putExtra("mobile", mobile);
                    // Request code 100 is matched in onActivityResult, where RESULT_OK reloads the
                    // profile to show the new number.
                    startActivityForResult(intent, 100);

                    break;
                case R.id.item_qq:
                    boolean isWechat = false;
                    // The row's current label picks the action in bindPlatFormAccount: TO_BIND
                    // links, any other text is treated as a linked nickname to unlink.
                    String name = tvQq.getText()+"";
                    bindPlatFormAccount(qqId, isWechat,name );
                    break;
                case R.id.item_wechat:
                    isWechat = true;
                    name = tvWechat.getText()+"";
                    bindPlatFormAccount(wechatId,isWechat,name);
                    break;


            }
        }

    }

    /**
     * Refers to the activity itself, so the casts to Activity in bindPlatFormAccount hold.
     */
    Context mContext = this;

    /**
     * id is the link id recorded by showAccount and is used only for unlinking. When linking, the
     * SDK's result arrives later in authListener, not as a return value.
     */
    private void bindPlatFormAccount(final String id, final boolean isWechat, String name) {
        if (TO_BIND.equals(name))
        {
            if (isWechat)
            {
                mShareAPI.getPlatformInfo((Activity)mContext, SHARE_MEDIA.WEIXIN, authListener);
            }else
            {
                mShareAPI.getPlatformInfo((Activity)mContext, SHARE_MEDIA.QQ, authListener);
            }
        }else {
             // Unlinking waits for the user to confirm. On success only the matching row is reset
             // to TO_BIND, without reloading the list; the failure callback does nothing more.
             ConfirmAlertDialog.showNotice(this, "提示", "确定要解绑账号【" + name + "】吗？", "确定", "取消", new ConfirmAlertDialog.SureCallback() {
                @Override
                public void exec() throws Exception {
                    WxbHttpComponent.getInstance().unBindOauth(id, new WxbHttpComponent.HttpCallback() {
                        @Override
                        public void exec(Response response) throws IOException {

                            try {
                                String string = response.body().string();

                                JSONObject jsonObject = new JSONObject(string);
                                DealNetResponse.dealWxbResponse(ManageAccountActivity.this, jsonObject, "解绑成功！", new DealNetResponse.SucceedCallback() {
                                    @Override
                                    public void exec() throws JSONException {

                                        if(isWechat)
                                        {
                                            tvWechat.setText(TO_BIND);
                                        }else
                                        {

                                            tvQq.setText(TO_BIND);
                                        }
                                    }
                                }, new DealNetResponse.FailureCallback() {
                                    @Override
                                    public void exec() {

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }, new ConfirmAlertDialog.CancleCallback() {
                @Override
                public void exec() throws Exception {

                }
            });
        }

    }

    private UMShareAPI mShareAPI = null;
    /**
     * Receives the getPlatformInfo result. onStart shows the loading indicator and onError and
     * onCancel hide it with a toast. onComplete leaves it showing until verifyMobileAction's
     * response hides it.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            showLoading(mContext, "正在绑定...");
        }



        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String platform_type = "wechat";
            String openId = "";
            // QQ is identified by openid and any other platform, here WeChat, by unionid. A
            // missing key gives an empty id, which is still sent.
            if (platform == SHARE_MEDIA.QQ) {
                platform_type = "qq";
                openId = data.containsKey("openid") ? data.get("openid") : "";
            }else
            {
                openId = data.containsKey("unionid") ? data.get("unionid") : "";
            }

            String nickName = data.containsKey("name") ? data.get("name") : "";
            String sex = data.containsKey("gender") ? data.get("gender") : "";
            String access_token = data.containsKey("access_token") ? data.get("access_token") : "";
            final JSONObject jsonObject;
            try {
                // The whole SDK result map is also serialized to JSON and sent as the disc
                // argument alongside the extracted values.
                jsonObject = new JSONObject(data);

                verifyMobileAction(jsonObject.toString(), platform_type, nickName, access_token, sex, openId);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            hideLoading();
            Toast.makeText(mContext, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(mContext, "取消了", Toast.LENGTH_LONG).show();
            hideLoading();

        }
    };

    /**
     * On success the list is reloaded through showAccount, so the row gets the new nickname and a
     * fresh link id. On failure the loading indicator is only hidden, with a toast when the
     * response cannot be parsed.
     */
    private void verifyMobileAction(String disc, final String platform_type, final String nickName, String access_token, String sex,final String openId) throws IOException, SQLException, org.json.JSONException, PackageManager.NameNotFoundException {

        WxbHttpComponent.getInstance().bindOauth(platform_type,openId,sex,access_token,disc,nickName, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {

                try {
                    String string = response.body().string();

                    JSONObject jsonObject = new JSONObject(string);
                    DealNetResponse.dealWxbResponse(ManageAccountActivity.this, jsonObject,"绑定成功！", new DealNetResponse.SucceedCallback() {
                        @Override
                        public void exec() throws JSONException {

                            hideLoading();
                            showAccount();
                        }
                    }, new DealNetResponse.FailureCallback() {
                        @Override
                        public void exec() {

                            hideLoading();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtils.showToast(ManageAccountActivity.this, "绑定失败，请重试");
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the phone-change request with RESULT_OK reloads the profile.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            showUserInfo();
        }

        // Every result is also passed to the social SDK, which needs it to finish QQ and WeChat
        // authorization and call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void bindPhoneNumber(final String platform_type, final String openId, final String password) {
        if (!"".equals(mobile)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        JSONObject jsonObject = WxbHttpComponent.getInstance().bindPhoneNumber(platform_type, openId, mobile, password);


                        String errcode = jsonObject.getString("errcode");

                        if ("0".equals(errcode)) {

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {


                                }
                            });

                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(mContext, "绑定失败！" + errcode, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        String errorMessage = e.getMessage() != null ? e.getMessage() : "";
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "密码错误！", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                }
            }).start();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate, so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EBAuth event) {
        showUserInfo();


    }


}
