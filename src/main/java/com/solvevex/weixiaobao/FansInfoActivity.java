/*
 * One fan of the current official account: head, nickname, sex, region, signature and tags as the
 * MP session returns them (MPWeixinUtil.getFansInfo → contact_info{nick_name, remark_name,
 * gender 0/1/2, country, province, city, signature, group_id = the fan's tag ids}; tag names from
 * the user_tag get_all_data list). Extras: Bundle "id" (the fan's openid / fake id), optional
 * "nick_name" shown until the profile arrives, and "send" = 1 when opened from a fan list, which
 * adds a button to chat with the fan (a chat opens this screen without it). The remark is saved
 * with the menu's "保存" (user_tag add_mark); the tag row opens AddFansTagActivity; the blacklist
 * row puts the fan into (set_black) or out of (cancle_black) the blacklist, tag id 1, after a
 * confirmation. A saved remark is also written into the stored messages of that fan and announced
 * with the "MessageFragment" broadcast; every change sets FansFragment.FANS_STATE so fan lists
 * reload.
 */
package com.solvevex.weixiaobao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.fragment.FansFragment;
import com.solvevex.weixiaobao.func.AddFansTagActivity;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansInfoActivity extends BaseActivity implements View.OnClickListener {

    /** Tag id of the blacklist. */
    private static final String BLACK_GROUP = "1";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Account account;
    private String fansId;
    private String nickName = "";
    private EditText etRemark;
    private TextView tvTags;
    private TextView tvBlack;
    /** The fan's tag ids, e.g. ["2","101"]. */
    private List<String> tagIds = new ArrayList<String>();
    /** All tags of the account: group_info_list[{group_id, group_name, group_cnt}]. */
    private JSONArray groups = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_fans_profile);
        setTitle(R.string.tab_fans_info_title);
        account = WebchatComponent.getCurrentAccountInfo();
        Bundle extras = getIntent().getExtras();
        fansId = extras != null ? extras.getString("id") : null;
        if (account == null || TextUtils.isEmpty(fansId)) {
            finish();
            return;
        }
        if (extras.getString("nick_name") != null) {
            nickName = extras.getString("nick_name");
        }
        etRemark = (EditText) findViewById(R.id.et_fans_info_remark);
        tvTags = (TextView) findViewById(R.id.tv_fans_info_tags);
        tvBlack = (TextView) findViewById(R.id.tv_fans_info_black);
        ((TextView) findViewById(R.id.tv_fans_info_nick)).setText(nickName);
        ImageView ivHead = (ImageView) findViewById(R.id.iv_fans_info_head);
        WebchatComponent.displayFansHead(this, ivHead, fansId);
        ivHead.setOnClickListener(this);
        findViewById(R.id.tv_fans_info_set_tag).setOnClickListener(this);
        tvBlack.setOnClickListener(this);
        View send = findViewById(R.id.tv_fans_info_send);
        if (getIntent().getIntExtra("send", 0) == 1) {
            send.setVisibility(View.VISIBLE);
            send.setOnClickListener(this);
        }
        loadGroups();
        loadInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from AddFansTagActivity: the tags may have changed
        loadInfo();
    }

    private void loadInfo() {
        MPWeixinUtil.getFansInfo(account.getCookie(), account.getToken(), fansId, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject body = new JSONObject(response.body().string());
                    if (body.getJSONObject("base_resp").getInt("ret") != 0 || !body.has("contact_info")) {
                        return;
                    }
                    final JSONObject info = body.getJSONObject("contact_info");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showInfo(info);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showInfo(JSONObject info) {
        if (info.optString("nick_name").length() > 0) {
            nickName = ToolUtil.htmlspecialcharsDecode(info.optString("nick_name"));
            ((TextView) findViewById(R.id.tv_fans_info_nick)).setText(nickName);
        }
        if (etRemark.getText().length() == 0) {
            etRemark.setText(info.optString("remark_name"));
        }
        String[] sexes = {"未知", "男", "女"};
        int gender = info.optInt("gender", 0);
        setRow(R.id.tv_fans_info_sex, "性别", sexes[gender >= 0 && gender < 3 ? gender : 0]);
        String area = (info.optString("country") + " " + info.optString("province") + " "
                + info.optString("city")).trim();
        setRow(R.id.tv_fans_info_area, "地区", area);
        setRow(R.id.tv_fans_info_sign, "签名", info.optString("signature"));
        // group_id may come as an array [2,101], a string "[2,101]" / "2,101" or a single number
        String raw = info.optString("group_id", "").replaceAll("[\\[\\]\"\\s]", "");
        tagIds = new ArrayList<String>();
        if (raw.length() > 0) {
            tagIds.addAll(Arrays.asList(raw.split(",")));
        }
        showTags();
    }

    private void setRow(int id, String label, String value) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(label + "：" + (TextUtils.isEmpty(value) ? "未填写" : value));
    }

    private void showTags() {
        StringBuilder names = new StringBuilder();
        for (String tagId : tagIds) {
            if (BLACK_GROUP.equals(tagId)) {
                continue;
            }
            String name = tagId;
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                if (group != null && tagId.equals(group.optString("group_id"))) {
                    name = group.optString("group_name");
                }
            }
            names.append(names.length() > 0 ? "，" : "").append(name);
        }
        tvTags.setText("标签：" + (names.length() > 0 ? names.toString() : "无标签"));
        tvBlack.setText(tagIds.contains(BLACK_GROUP) ? R.string.tab_fans_info_del_black : R.string.tab_fans_info_add_black);
    }

    /** The account's tag list, for the tag names and for AddFansTagActivity. */
    private void loadGroups() {
        WechatRequest request = new WechatRequest(MPWeixinRequestConfig.getInstance().getAllFansData.url, account);
        WechatRequestComponent.call(this, request, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String result) throws IOException {
                try {
                    JSONObject body = new JSONObject(result);
                    final JSONArray list = new JSONObject(body.getString("group_info")).getJSONArray("group_info_list");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            groups = list;
                            if (!isFinishing()) {
                                showTags();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fans_info_head: {
                Intent intent = new Intent(this, PictureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("src", MPWeixinUtil.fansHeadUrl(fansId, account.getToken()));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.tv_fans_info_set_tag: {
                Intent intent = new Intent(this, AddFansTagActivity.class);
                intent.putExtra("open_id", fansId);
                intent.putExtra("group_id", TextUtils.join(",", tagIds));
                intent.putExtra("name", nickName);
                intent.putExtra("group", groups.toString());
                startActivity(intent);
                break;
            }
            case R.id.tv_fans_info_black: {
                final boolean inBlack = tagIds.contains(BLACK_GROUP);
                String text = inBlack ? "确定移出黑名单？"
                        : "加入黑名单后，你将无法接收粉丝发来的消息，且该粉丝无法接收到群发消息。确认加入黑名单？";
                dialogUtil.showNotice(this, "提示", text, new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        setBlack(!inBlack);
                    }
                });
                break;
            }
            case R.id.tv_fans_info_send: {
                Intent intent = new Intent(this, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", fansId);
                bundle.putString("nick_name", nickName);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    private void setBlack(final boolean black) {
        MPWeixinRequestConfig config = MPWeixinRequestConfig.getInstance();
        WechatRequest request = new WechatRequest(black ? config.putIntoBlack.url : config.delBlack.url, account);
        HashMap<String, String> map = form();
        map.put("user_openid_list", fansId);
        request.setPostData(map);
        WechatRequestComponent.call(this, request, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String result) throws IOException {
                final int ret = ret(result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ret != 0) {
                            ToastUtils.showToast(FansInfoActivity.this, "操作失败，请稍后再试");
                            return;
                        }
                        if (black) {
                            tagIds.add(BLACK_GROUP);
                        } else {
                            tagIds.remove(BLACK_GROUP);
                        }
                        FansFragment.FANS_STATE = 1;
                        showTags();
                        ToastUtils.showToast(FansInfoActivity.this, black ? "已加入黑名单" : "已移出黑名单");
                    }
                });
            }
        });
    }

    private void saveRemark(final String remark) {
        WechatRequest request = new WechatRequest(MPWeixinRequestConfig.getInstance().remarkFans.url, account);
        HashMap<String, String> map = form();
        map.put("mark_name", remark);
        map.put("user_openid", fansId);
        request.setPostData(map);
        WechatRequestComponent.call(this, request, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String result) throws IOException {
                final int ret = ret(result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ret != 0) {
                            ToastUtils.showToast(FansInfoActivity.this, "修改备注失败");
                            return;
                        }
                        saveRemarkLocally(remark);
                        sendBroadcast(new Intent("MessageFragment"));
                        FansFragment.FANS_STATE = 1;
                        ToastUtils.showToast(FansInfoActivity.this, "修改备注成功");
                    }
                });
            }
        });
    }

    /** The message list shows remarks from the stored messages of the fan. */
    private void saveRemarkLocally(String remark) {
        try {
            List<Message> messages = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder()
                    .where().eq("fake_id", fansId).and().eq("to_uin", account.getToUin()).query();
            for (Message message : messages) {
                message.setRemarkName(remark);
                DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().update(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private HashMap<String, String> form() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", account.getToken());
        map.put("lang", "zh_CN");
        map.put("f", "json");
        map.put("ajax", "1");
        map.put("random", String.valueOf(Math.random()));
        return map;
    }

    private static int ret(String result) {
        try {
            return new JSONObject(result).getJSONObject("base_resp").getInt("ret");
        } catch (JSONException e) {
            return -1;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 10, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 10) {
            String remark = etRemark.getText().toString().trim();
            if (remark.length() == 0) {
                ToastUtils.showToast(this, "请输入备注名");
            } else {
                saveRemark(remark);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
