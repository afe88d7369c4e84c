/*
 * Shows a follower's profile for the current account and lets the user save a remark name for that
 * follower. onCreate hides the rl_sign view, reads the follower id from the intent's "id" extra
 * and, when there is a current account, fetches the follower's info. It then fills the avatar,
 * nickname, sex, location and remark field on the main thread. The save menu item sends the remark
 * on a worker thread. On success it updates the stored message, broadcasts "MessageFragment", sets
 * FansFragment.FANS_STATE to 1 and finishes; on an exception it shows a failure toast.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.PictureActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.fragment.FansFragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorFansInfoActivity extends BaseActivity {

    /**
     * Follower id from the intent. It is used both for the info request and as the fakeid when
     * saving a remark.
     */
    private String fansId;
    /**
     * Account captured in onCreate. When it is null, no info is fetched and saving does nothing.
     */
    private Account mAccount;
    EditText etSignName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_info);
        findViewById(R.id.rl_sign).setVisibility(View.GONE);
        etSignName = ((EditText)findViewById(R.id.sign_name));
        Bundle mBundle = getIntent().getExtras();
        fansId = mBundle.getString("id");
        mAccount = WebchatComponent.getCurrentAccountInfo();
        if(mAccount != null)
        {
            // The callback does not touch views directly. The parsed values are posted to the main
            // looper below.
            WxbHttpComponent.getInstance().getFansInfoAction(mAccount.getOriginalUsername(), fansId,
                    new WxbHttpComponent.HttpCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                final JSONObject jsonObject = new JSONObject(response.body().string());
                                // With a non-zero errcode nothing is shown and the views keep
                                // their layout defaults.
                                if(jsonObject.getInt("errcode") == 0){
                                    JSONObject contactJson = jsonObject.getJSONObject("info");
                                    // Each field is optional and defaults to "" when the key is
                                    // absent.
                                    String nickNametemp = "";
                                    if(contactJson.has("nickname")){
                                        nickNametemp = contactJson.getString("nickname");
                                    }
                                    String sexTemp = "";
                                    if(contactJson.has("sex")){
                                        sexTemp = contactJson.getString("sex");
                                    }
                                    String provinceTemp = "";
                                    if(contactJson.has("fans_province")){
                                        provinceTemp = contactJson.getString("fans_province");
                                    }
                                    String cityTemp = "";
                                    if(contactJson.has("fans_city")){
                                        cityTemp = contactJson.getString("fans_city");
                                    }
                                    String remarkTemp="";
                                    if(contactJson.has("remark")){
                                        remarkTemp = contactJson.getString("remark");
                                    }
                                    String headImageUrl = "";
                                    if(contactJson.has("headimgurl")){
                                        headImageUrl = contactJson.getString("headimgurl");
                                    }
                                    // Final copies are needed so that the Runnable below can
                                    // capture the values.
                                    final String nickName= nickNametemp;
                                    final String sex= sexTemp;
                                    final String province= provinceTemp;
                                    final String city= cityTemp;
                                    final String remark= remarkTemp;
                                    final String headImgUrl= headImageUrl;
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImageView ivHeadImg = (ImageView) findViewById(R.id.headimg);
                                            WebchatComponent.displayRoundImage(AuthorFansInfoActivity.this, ivHeadImg,
                                                    headImgUrl, R.mipmap.icon_user, R.mipmap.icon_user, 10);
                                            TextView tvNickName = (TextView) findViewById(R.id.nick_name);
                                            TextView tvSex = (TextView) findViewById(R.id.sex);
                                            TextView tvCountry = (TextView) findViewById(R.id.country);
                                            TextView tvProvince = (TextView) findViewById(R.id.province);
                                            TextView tvCity = (TextView) findViewById(R.id.city);
                                            TextView tvRemarkName = (TextView) findViewById(R.id.remark_name);
                                            tvNickName.setText(nickName);
                                            String[] sexArr = { "未知", "男", "女" };
                                            // sex "0", "1" or "2" indexes this array. "" (a missing
                                            // field) or any other value shows the first entry.
                                            int sexIndex = 0;
                                            try {
                                                sexIndex = Integer.parseInt(sex);
                                            } catch (NumberFormatException e) {
                                                sexIndex = 0;
                                            }
                                            if(sexIndex < 0 || sexIndex >= sexArr.length){
                                                sexIndex = 0;
                                            }
                                            tvSex.setText(sexArr[sexIndex]);
                                            // The country view shows province and city joined by
                                            // two spaces. For example, "A" and "B" give "A  B".
                                            tvCountry.setText(province + "  " + city);
                                            tvProvince.setText(province);
                                            tvCity.setText(city);
                                            // An empty remark leaves the field's current text
                                            // untouched.
                                            if(!"".equals(remark)){
                                                etSignName.setText(remark);
                                            }
                                            ivHeadImg.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(AuthorFansInfoActivity.this, PictureActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    // The avatar URL travels under the key "src" to the
                                                    // full-picture screen.
                                                    bundle.putString("src",headImgUrl);
                                                    intent.putExtras(bundle);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * remarkFansAction returns the parsed reply directly, so it runs on a new thread, and UI work
     * is posted back to the main looper.
     */
    private void remarkFans(final String fakeid, final String remark){
        if(mAccount != null){
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final JSONObject jsonObject = WxbHttpComponent.getInstance().remarkFansAction(mAccount.getOriginalUsername(), fakeid, remark);
                        // A non-zero errcode does nothing: no toast, no finish.
                        if(jsonObject.getInt("errcode") == 0){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The local message row is updated before the broadcast, so
                                    // receivers see the new remark.
                                    changeMessageDao(fakeid, remark);
                                    Intent intent = new Intent("MessageFragment");
                                    sendBroadcast(intent);
                                    Toast.makeText(AuthorFansInfoActivity.this, "修改备注成功", Toast.LENGTH_SHORT).show();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    // getCurrentFocus can be null when nothing has focus, and then
                                    // the keyboard is left alone.
                                    View focusView = getCurrentFocus();
                                    if(focusView != null){
                                        imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    // This static flag is set just before finishing.
                                    FansFragment.FANS_STATE = 1;
                                    finish();
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        showRemarkFailed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showRemarkFailed();
                    }
                }
            }).start();
        }
    }

    /**
     * Posts to the main looper because it is called from the worker thread.
     */
    private void showRemarkFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AuthorFansInfoActivity.this, "修改备注失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void changeMessageDao(final String fakeId, final String remark) {
        // Reads the current account again instead of using the field.
        final Account mAccount = WebchatComponent.getCurrentAccountInfo();
        try {
            // Only the first message with this fake_id and the account's to_uin is updated.
            final Message message = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder().where().eq("fake_id", fakeId).and().eq("to_uin", mAccount.getToUin()).queryForFirst();
            if(message != null){
                message.setRemarkName(remark);
                DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().createOrUpdate(message);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the save action and is always shown in the action bar.
        menu.add(0,10,0,"保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button only closes the screen, without saving.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }else{
            // Every item other than home leads here. A non-empty remark starts the save, and an
            // empty one prompts for a remark name.
            if(!TextUtils.isEmpty(etSignName.getText())){
                remarkFans(fansId, etSignName.getText().toString());
            }else{
                Toast.makeText(this, "请输入备注名", Toast.LENGTH_SHORT).show();
            }
            // Returns the base class result right after starting the save, without waiting for it.
            return super.onOptionsItemSelected(item);
        }
    }
}
