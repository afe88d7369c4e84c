/*
 * Runs the settings screen: it binds the views, restores the push switch from the Setting table
 * and saves its changes there, and shows or hides rows by login state and a saved privilege value.
 * Every tap on a bound row arrives in onClick, which opens another screen, starts a cache cleanup,
 * opens the update link, shows the share popup or asks to log out. Database cleanup and logout run
 * on new threads and post their results to the main looper, because toasts, dialogs and view
 * changes must happen on the UI thread. judgeNewVersion sets version_url and reveals llVersion
 * only when the server reports a higher version_code. The share popup kept in window is shared
 * between shareView and the button listeners built in initShareView.
 */
package com.solvevex.weixiaobao.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.NoticeActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.db.SingleArticleTotalData;
import com.solvevex.weixiaobao.fragment.MessagesFragment;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ShareWindow;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingsActivity extends BaseActivity {
    @Bind(R.id.tv_me_ads)
    TextView tvMeAds;
    @Bind(R.id.new_number)
    TextView newNumber;
    @Bind(R.id.rl_me_ads)
    RelativeLayout rlMeAds;
    @Bind(R.id.switch_setting_push)
    SwitchCompat switchSettingPush;
    @Bind(R.id.tv_setting_clean)
    TextView tvSettingClean;
    @Bind(R.id.tv_setting_version)
    TextView tvSettingVersion;
    @Bind(R.id.ll_version)
    LinearLayout llVersion;
    @Bind(R.id.tv_me_advice)
    RelativeLayout tvMeAdvice;
    @Bind(R.id.tv_me_aboout)
    RelativeLayout tvMeAboout;
    @Bind(R.id.tv_me_recommand)
    RelativeLayout tvMeRecommand;
    @Bind(R.id.ll_out_login)
    LinearLayout llOutLogin;
    @Bind(R.id.sv_me)
    LinearLayout svMe;
    @Bind(R.id.tv_accountdata_clean)
    TextView tvAccountdataClean;

    private TextView tvNotify;
    /**
     * Replaced on each share request by shareView; the listeners from initShareView dismiss
     * whichever popup is stored here when they run.
     */
    private PopupWindow window = null;
    /**
     * Used both as the shared link and as the text copyLink puts on the clipboard.
     */
    private String URL = "http://app.sample-host.example";
    /**
     * Body text passed to every share target.
     */
    private String content = "最好用的公众号助手，移动端管理多个公众号，实时收发公众号消息，编辑、群发微信图文利器，让您的运营事半功倍。";

    /**
     * Assigned only from the update response, at the same moment llVersion is made visible, and
     * read when llVersion is tapped.
     */
    private String version_url;
    private String version;

    @Bind(R.id.iv_icon7)
    ImageView ivIcon7;
    @Bind(R.id.iv_icon8)
    ImageView ivIcon8;
    @Bind(R.id.iv_icon9)
    ImageView ivIcon9;
    @Bind(R.id.item_manage_account)
    RelativeLayout itemManageAccount;
    @Bind(R.id.view_manage)
    View viewManage;
    @Bind(R.id.item)
    LinearLayout item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must follow setContentView, because the binder looks the ids up in the layout
        // just set.
        ButterKnife.bind(this);
        judgeNewVersion();
        try {
            // Only the first row with key switch_push is read. No row means the user never changed
            // the switch, so push defaults to on, and any value other than "0" also counts as on.
            // Any exception leaves the switch in its layout state.
            Setting setting = DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().queryBuilder()
                    .where().eq("key", "switch_push").queryForFirst();
            //判断是否保存过推送的开关信息
            if (setting == null) switchSettingPush.setChecked(true);
            else if (setting.getValue().equals("0")) switchSettingPush.setChecked(false);
            else switchSettingPush.setChecked(true);
        } catch (Exception e) {
        }
        // The listener is attached after the initial setChecked, so restoring the saved state
        // neither writes back to the database nor logs a PushOn or PushOff event.
        switchSettingPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                try {
                    List<Setting> settings = DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao()
                            .queryForEq("key", "switch_push");
                    Setting setting;
                    // The first change creates the row with a creation time; later changes reuse
                    // the stored row, so createOrUpdate updates it instead of adding a second row
                    // for the same key.
                    if (settings.size() == 0) {
                        setting = new Setting();
                        setting.setKey("switch_push");
                        setting.setCreateTime(System.currentTimeMillis());
                    } else {
                        setting = settings.get(0);
                    }
                    // Stored as "1" or "0", the same encoding onCreate reads back.
                    setting.setValue(isChecked ? "1" : "0");
                    if (isChecked) {
                        MobclickAgent.onEvent(SettingsActivity.this, "PushOn");
                    } else {
                        MobclickAgent.onEvent(SettingsActivity.this, "PushOff");
                    }
                    DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().createOrUpdate(setting);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        // When logged in, the logout row is shown; when logged out, the account management row and
        // view_manage are hidden instead.
        if (WxbHttpComponent.getInstance().isLoggedIn()) {
            llOutLogin.setVisibility(View.VISIBLE);
        } else {
            viewManage.setVisibility(View.GONE);
            itemManageAccount.setVisibility(View.GONE);
        }
        //判断是不是有权限
        int privilege = -1;
        // privilege stays -1 when the key was never saved, so only a saved value of exactly 0
        // hides item; a missing key or any other value, for example 1, keeps it visible.
        if(SPUtils.contains(this, "WXB_MEDIA_PRICILEGE")){
            privilege = (int) SPUtils.get(this, "WXB_MEDIA_PRICILEGE", -1);
        }

        if(privilege==0){
            item.setVisibility(View.GONE);
        }
    }

    /**
     * 设置点击事件监听器
     */
    @OnClick({R.id.tv_setting_clean, R.id.ll_version, R.id.item_manage_account, R.id.rl_me_ads, R.id.tv_accountdata_clean, R.id.tv_me_advice, R.id.tv_me_aboout, R.id.tv_me_recommand, R.id.ll_out_login})
    public void onClick(View view) {
        // Each case handles one of the nine ids listed in @OnClick; any other id matches no case
        // and nothing happens.
        switch (view.getId()) {
            case R.id.item_manage_account:
                Intent it = new Intent(this, ManageAccountActivity.class);
                startActivity(it);
                break;
            case R.id.rl_me_ads:
                //推送系统消息
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    // System messages need a login: without one the user gets the login prompt,
                    // and no analytics event is logged.
                    WxbHttpComponent.loginRemind(this);
                    return;
                }
                MobclickAgent.onEvent(this, "SystemMessage");
                MobclickAgent.onEvent(this, "SystemMessage1");
                it = new Intent(this, NoticeActivity.class);
                startActivity(it);
                break;
            case R.id.tv_setting_clean://清除缓存
                cleanData(true);
                break;
            case R.id.ll_version://更新版本
                // version_url is assigned only in judgeNewVersion, at the point where this row is
                // made visible.
                Uri content_url = Uri.parse(version_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.tv_accountdata_clean://清理账号缓存
                cleanData(false);
                break;
            case R.id.tv_me_advice://评论与反馈
                it = new Intent(SettingsActivity.this, CommentAndFeedbackActivity.class);
                startActivity(it);
                break;
            case R.id.tv_me_aboout://关于我们
                it = new Intent(SettingsActivity.this, AboutUsActivity.class);
                startActivity(it);
                break;
            case R.id.tv_me_recommand://推荐给朋友
                // initShareView runs first and builds the popup content; shareView then creates
                // the popup and stores it in window, which the content's listeners use when a
                // button is pressed.
                shareView(initShareView());
                break;
            case R.id.ll_out_login:
                outLogin();
                break;
        }
    }

    /**
     * 清理账号缓存
     */
    private void cleanAccountData() throws SQLException {
        // Deletes every SingleArticleTotalData row by reading all of them and passing the whole
        // list to delete; it runs on the worker thread started by cleanData, and any SQLException
        // is caught there.
        final List<SingleArticleTotalData> entitys = DBHelper.getHelper(this).getSingleArticleDataDao()
                .queryForAll();
        DBHelper.getHelper(this).getSingleArticleDataDao()
                .delete(entitys);
    }

    /**
     * 创建线程清理消息缓存或账号缓存
     */
    private void cleanData(final boolean cleanMsg) {
        // The dialog is hidden when the work finishes, whether it succeeded or failed, each time
        // from a task posted to the main looper.
        final LoadingDialog dialog = new LoadingDialog(this);
        ToastUtils.showToastShort(SettingsActivity.this, "正在清理缓存...");
        // The database work runs off the UI thread; results are posted to the main looper because
        // toasts and the dialog must be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // cleanMsg selects the work: true clears old messages and image caches, false
                    // clears account article data.
                    if (cleanMsg) {
                        cleanMsgData();
                    } else {
                        cleanAccountData();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (cleanMsg) {
                                ToastUtils.showToastShort(SettingsActivity.this, "清理消息缓存成功");
                            } else {
                                ToastUtils.showToastShort(SettingsActivity.this, "清理账号缓存成功");
                            }
                            dialog.hideIndicator();
                        }
                    });
                } catch (Exception e) {
                    // On failure only the dialog is hidden; no toast follows, so the user gets no
                    // result message.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * 删除15天前的消息
     */
    private void cleanMsgData() throws SQLException {
        // 清空图片缓存
        ImageLoader.getInstance().clearMemoryCache();
        // Both image caches are cleared before the database work, so they are gone even if a later
        // delete fails.
        ImageLoader.getInstance().clearDiskCache();
        // 清理消息缓存
        Dao<FakeMessage, Integer> fakeMessageDao = DBHelper.getHelper(MyApplication.getMyContext()).getFakeMessageDao();
        Dao<Message, Integer> messageDao = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao();

        // The cutoff is in seconds: 1296000 = 15 × 86400. With the clock at 1,700,000,000 s the
        // cutoff is 1,698,704,000, and rows whose date_time is at or below it are deleted, which
        // requires date_time to be stored in seconds.
        List<FakeMessage> needDeleteFakeMessages = fakeMessageDao.queryBuilder().where().le("date_time", System.currentTimeMillis() / 1000L - 1296000).query();
        for (int i = 0; i < needDeleteFakeMessages.size(); i++) {
            // Rows are deleted one at a time; an SQLException stops the loop and leaves the
            // remaining rows and the whole Message table as they were.
            fakeMessageDao.delete(needDeleteFakeMessages.get(i));
        }
        List<Message> needDeleteMessages = messageDao.queryBuilder().where().le("date_time", System.currentTimeMillis() / 1000L - 1296000).query();
        for (int i = 0; i < needDeleteMessages.size(); i++) {
            messageDao.delete(needDeleteMessages.get(i));
        }
    }

    /**
     * 退出登录
     */
    private void outLogin() {
        // Nothing happens until the user confirms; exec then logs the event and runs the network
        // logout on a new thread.
        dialogUtil.showNotice(this, "提示", "确定要退出微小宝帐号吗？", new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                MobclickAgent.onEvent(SettingsActivity.this, "ExitWA");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = WxbHttpComponent.getInstance().logout();
                            // Only errcode 0 counts as success; any other code ends the thread
                            // with no message shown and the screen left open.
                            int errcode = json.getInt("errcode");
                            if (errcode == 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        llOutLogin.setVisibility(View.GONE);
                                        // login_nickname is removed only together with login_id,
                                        // and only when login_id is present.
                                        if (SPUtils.contains(SettingsActivity.this, "login_id")) {
                                            SPUtils.remove(SettingsActivity.this, "login_id");
                                            SPUtils.remove(SettingsActivity.this, "login_nickname");
                                        }
                                        Toast.makeText(SettingsActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                                        MessagesFragment.Login_State = 1;
                                        finish();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The text is held in a final local so the posted Runnable can use it;
                            // a null exception message falls back to a fixed text.
                            final String message = e.getMessage() != null ? e.getMessage() : "请求失败";
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                }).start();
            }
        });
    }

    /**
     * 创建分享视图PopupWindow
     */
    private void shareView(View view) {
        // Full width and wrapped height, shown at the bottom of the screen with sv_me as the
        // anchor.
        window = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        // A non-null background lets the focusable popup be dismissed by an outside touch or the
        // back key on older platform versions.
        window.setBackgroundDrawable(new ColorDrawable());
        // 设置popWindow的显示和消失动画
        window.setAnimationStyle(R.style.popwindow_anim_style);
        // 在底部显示
        window.showAtLocation((View) findViewById(R.id.sv_me),
                Gravity.BOTTOM, 0, 0);
        // params is the window's attribute object; the same instance is set to 0.8 here and back
        // to 1 in the dismiss listener, and each change takes effect only when setAttributes is
        // called with it.
        final WindowManager.LayoutParams params = getWindow().getAttributes();

        params.alpha = 0.8f; // 透明度
        // The dimming is applied 500 ms after the popup appears and undone 200 ms after it closes.
        // If the popup closes within 500 ms, alpha is already 1 when this task runs, so the window
        // is never dimmed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setAttributes(params);
            }
        }, 500);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f; // 透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                }, 200);
            }
        });
    }

    /**
     * 设置分享视图
     */
    private View initShareView() {
        // 加载弹出菜单的布局文件,我们要显示的菜单项实际就在该布局文件上
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the popup, not an existing view hierarchy, hosts this
        // layout.
        View layout = inflater.inflate(R.layout.popup_window_share, null);
        // INVISIBLE rather than GONE, so the hidden option still keeps its space in the layout.
        layout.findViewById(R.id.ll_details_care).setVisibility(View.INVISIBLE);//隐藏关注选项
        // 获取布局文件中的控件
        layout.findViewById(R.id.ll_share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button closes the popup stored in window before starting the share;
                // the four buttons differ only in their SHARE_MEDIA target.
                window.dismiss();
                ShareWindow.customShare(SettingsActivity.this,
                        "微小宝公众号助手", "", R.mipmap.share_logo, content,
                        URL, SHARE_MEDIA.WEIXIN);
            }
        });
        layout.findViewById(R.id.ll_share_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                ShareWindow.customShare(SettingsActivity.this,
                        "微小宝公众号助手", "",
                        R.mipmap.share_logo, content,
                        URL, SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        layout.findViewById(R.id.ll_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                ShareWindow.customShare(SettingsActivity.this,
                        "微小宝公众号助手", "",
                        R.mipmap.share_logo, content,
                        URL, SHARE_MEDIA.QQ);
            }
        });
        layout.findViewById(R.id.ll_share_qqzeon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                ShareWindow.customShare(SettingsActivity.this,
                        "微小宝公众号助手", "",
                        R.mipmap.share_logo, content,
                        URL, SHARE_MEDIA.QZONE);
            }
        });
        // Copying the link leaves the popup open, unlike the share buttons.
        layout.findViewById(R.id.ll_details_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink();
            }
        });
        layout.findViewById(R.id.tv_share_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        return layout;
    }

    /**
     * 复制链接到系统
     */
    private void copyLink() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and carries URL as plain text.
        cmb.setPrimaryClip(ClipData.newPlainText(null, URL));
        Toast.makeText(this, "复制链接完成", Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断当前Android版本是否为最新。
     */
    private void judgeNewVersion() {
        // The callback reads the whole body as a string, parses it as JSON and passes it to
        // DealNetResponse.dealWxbResponse, which runs either the success callback below or the
        // empty failure callback; invalid JSON is only logged.
        WxbHttpComponent.getInstance().request("https://update.sample-host.example/update/android",
                new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        final String responseInfo = response.body().string();
                        JSONObject responseJson = null;
                        try {
                            responseJson = new JSONObject(responseInfo);
                            final JSONObject responseJson1 = responseJson;
                            DealNetResponse.dealWxbResponse(SettingsActivity.this, responseJson1,
                                    "", new DealNetResponse.SucceedCallback() {
                                        @Override
                                        public void exec() throws Exception {
                                            // Without a data object nothing changes on screen.
                                            if (responseJson1.has("data")) {
                                                JSONObject jsonObject = responseJson1.getJSONObject("data");
                                                // Integer version codes are compared, not version
                                                // names.
                                                int old_version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                                                String new_version = "";
                                                if (jsonObject.has("version"))
                                                    new_version = jsonObject.getString("version");
                                                int new_version_code = 0;
                                                if (jsonObject.has("version_code"))
                                                    new_version_code = jsonObject.getInt("version_code");
                                                // A missing version, or a server code that is not
                                                // higher than the installed one, leaves llVersion as
                                                // it is. Example: installed 12 and server 13 with
                                                // version 2.1 shows "点击更新至2.1版本"; a server code of
                                                // 12, or a missing version_code read as 0, shows
                                                // nothing.
                                                if ("".equals(new_version) || old_version_code >= new_version_code) {
                                                    //如果没有版本信息或者当前版本号大于等于新版本
                                                } else {
                                                    // package_path is read only in this branch; if it is
                                                    // missing, getString throws before version_url or
                                                    // llVersion is changed.
                                                    version_url = jsonObject.getString("package_path");
                                                    version = new_version;
                                                    llVersion.setVisibility(View.VISIBLE);
                                                    tvSettingVersion.setText("点击更新至" + new_version + "版本");
                                                }
                                            }
                                        }
                                    }, new DealNetResponse.FailureCallback() {
                                        @Override
                                        public void exec() {
                                            //如果服务器返回错误信息
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
