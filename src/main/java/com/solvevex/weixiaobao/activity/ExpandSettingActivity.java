/*
 * Edits and resubmits one fan-growth promotion entry. The entry passed in the starting intent
 * fills the form first, and a background request then fetches the account's current budget and fan
 * limit. Child pickers for sex, industry, area, budget top-up and a gallery image return their
 * choices through onActivityResult. Those choices are kept in sex_type, industrys, areaIds,
 * preview and qrodePath, which setExpandData joins into the submit request. Submission runs off
 * the main thread: an optional image upload comes first, then updateData sends the form and posts
 * the outcome back to the main looper, where a code-101 failure opens a coin dialog chosen by
 * comparing the entry's fan count with fanslimit.
 */
package com.solvevex.weixiaobao.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.ChooesSexActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.ExpandFans;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandSettingActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText etCoin;
    private TextView tvCoinTip;
    private TextView etName;
    private TextView tvAres;
    private TextView tvSex;
    private TextView tvIndustry;
    private EditText etDesc;
    private TextView tvDescNum;
    private ImageView ivQrode;
    private LinearLayout llIndustry;
    private LinearLayout llArea;
    private LinearLayout llSex;
    /**
     * Audience sex code. setSex maps only 0, 10 and 20 to labels, so any other value leaves the
     * previous label in place.
     */
    private int sex_type = 0;
    /**
     * Selected industry ids sent on submit. The matching display names travel separately and are
     * only shown. Entries equal to "-1" are skipped when the request is built.
     */
    private ArrayList<String> industrys = new ArrayList<>();
    /**
     * Selected area ids, passed to the area picker as its current selection and joined on submit
     * with "-1" entries skipped.
     */
    private ArrayList<String> areaIds = new ArrayList<>();
    /**
     * Absolute path of the copied gallery image. It stays null until an image is picked, and that
     * tells setExpandData whether an upload must come before the submit.
     */
    private String qrodePath;
    private Bitmap qrodeBitmap;
    private TextView tvAddCoin;
    private ExpandFans expandFans;
    /**
     * Filled from the detail response. On a 101 error the entry's fan count is compared with it to
     * choose the dialog variant; it stays 0 if the detail request fails.
     */
    int fanslimit = 0;
    /**
     * Budget amount that gets submitted. It is set from the server detail or from the add-budget
     * screen's result, and it is re-parsed from etCoin whenever submit is pressed.
     */
    int  preview = 0;
    /**
     * True when the server reports no existing budget. Only then is the 1000 minimum enforced at
     * submit.
     */
    boolean isFirstSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_expand_information);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (bar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }
        // initView has to run before setView, because setView writes into the views it looks up.
        initView();

        /**
         * get data from the starting intent
         */
        expandFans = (ExpandFans) getIntent().getExtras().getSerializable("data");
        // Fills the form right away from the intent's entry so the screen is usable before the
        // network reply. setViews later overrides the budget part.
        setView(expandFans);

        /**
         * get data from server
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network call runs on this worker thread. Only errcode 0 updates the
                    // views, and any exception, including a missing field, is printed and ignored,
                    // so the intent values stay shown.
                    final JSONObject object = WxbHttpComponent.getInstance().getExpandDetails(expandFans.getId());
                    final int ret = object.getInt("errcode");
                    // View changes must happen on the main thread, so the result is posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(ret == 0){
                                setViews(object);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

        /**
         * show desc length
         */

        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over a fixed 120, for example 37 characters gives
                // "37/120". It only displays the count and does not limit input.
                int num = etDesc.getText().toString().length();
                tvDescNum.setText(num + "/" + 120);
            }
        });

        etCoin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the field as soon as it holds exactly "0", so the budget never stays as a
                // lone zero. Text such as "05" is left as it is.
                if("0".equals(etCoin.getText().toString())){
                    etCoin.setText("");
                }
            }
        });

        findViewById(R.id.ll_look_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a help page in HelpDetailsActivity, passing a fixed title and address as
                // extras.
                Intent intent3 = new Intent(ExpandSettingActivity.this, HelpDetailsActivity.class);
                intent3.putExtra("title", "涨粉案例展示");
                intent3.putExtra("url", "http://m.app-vendor.example/index/buy");
                startActivity(intent3);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics start here and are paired with the end call in onPause.
        MobclickAgent.onPageStart("IncreasingUserSetPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("IncreasingUserSetPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Applies the server detail by reading fanslimit and choosing between an existing budget and
     * first-time setup. With a non-empty, non-zero enable_coin_number such as 2000, the field
     * shows 2000 and becomes read-only, and the add-budget link opens AddAccountPreviewActivity
     * with request code 50. Otherwise the field stays editable and isFirstSet turns on the minimum
     * check. A JSON error leaves isFirstSet false and the field unchanged.
     */
    private void setViews(JSONObject object){
        try {
            JSONObject data = object.getJSONObject("account");
            // This is read after "account", so a reply without "account" leaves fanslimit at 0.
            fanslimit = object.getInt("fanslimit");
            /**设置预算金额**/
            if(data.getString("enable_coin_number") != null && !"".equals(data.getString("enable_coin_number")) && !"0".equals(data.getString("enable_coin_number"))){
                etCoin.setText(data.getString("enable_coin_number"));
                preview = data.getInt("enable_coin_number");
                tvAddCoin.setVisibility(View.VISIBLE);
                // TYPE_NULL blocks typing, so budget changes then go only through the add-budget
                // screen, whose result arrives as request 50.
                etCoin.setInputType(InputType.TYPE_NULL);
                tvAddCoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ExpandSettingActivity.this,AddAccountPreviewActivity.class);
                        intent.putExtra("preview",""+preview);
                        intent.putExtra("id",expandFans.getId());
                        // Request code 50 matches the branch in onActivityResult that writes the
                        // returned amount into preview and etCoin.
                        startActivityForResult(intent,50);
                    }
                });
                isFirstSet = false;
            }else {
                isFirstSet = true;
                tvAddCoin.setVisibility(View.GONE);
                etCoin.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up the form views and sends clicks on the image, area, industry and sex rows to this
     * activity's onClick.
     */
    private void initView() {
        etName = (TextView) findViewById(R.id.et_meta_name);
        tvDescNum = (TextView) findViewById(R.id.tv_desc_num);
        etDesc = (EditText) findViewById(R.id.et_meta_edit_summary);
        etCoin = (EditText) findViewById(R.id.et_add_coin);
        /**添加预算**/
        tvAddCoin = (TextView)findViewById(R.id.tv_add_coin);
        tvCoinTip = (TextView)findViewById(R.id.et_add_cointip);
        tvAres = (TextView)findViewById(R.id.tv_accoutn_area);
        tvSex = (TextView)findViewById(R.id.tv_accoutn_sex);
        tvIndustry = (TextView)findViewById(R.id.tv_accoutn_industry);
        ivQrode = (ImageView)findViewById(R.id.iv_account_qrode);
        llIndustry = (LinearLayout)findViewById(R.id.ll_accoutn_industry);
        llArea = (LinearLayout)findViewById(R.id.ll_accoutn_area);
        llSex = (LinearLayout)findViewById(R.id.ll_accoutn_sex);

        ivQrode.setOnClickListener(this);
        llArea.setOnClickListener(this);
        llIndustry.setOnClickListener(this);
        llSex.setOnClickListener(this);
        ivQrode.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the submit action handled in onOptionsItemSelected. It is unrelated to
        // request code 10, which onActivityResult uses for the gallery.
        menu.add(Menu.NONE, 10, 0, "提交")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case 10:
                // Submit needs a non-empty budget. On first setup, a value of 800 shows the
                // minimum toast and sends nothing. A value of 1000 or more, or any value once a
                // budget already exists, goes on to setExpandData.
                if(!"".equals(etCoin.getText().toString())){
                    preview  = Integer.parseInt(etCoin.getText().toString().trim());
                    if(isFirstSet){
                        if(preview < 1000 ){
                            Toast.makeText(this,"预算金额不低于1000",Toast.LENGTH_SHORT).show();
                        }else {
                            setExpandData();
                        }
                    }else {
                        setExpandData();
                    }
                }else {
                    Toast.makeText(this,"请输入预算金额",Toast.LENGTH_SHORT).show();
                }

                break;

        }

        return true;
    }

    /**
     * Fills name, description, budget, image, area, industry and sex from the intent entry. The
     * area list stored here is what the area picker receives and what is sent on submit. The
     * industry label comes from tags_name, while the ids kept for submit come from tags.
     */
    public void setView(ExpandFans data){
        etName.setText(data.getWx_name());
        etDesc.setText(data.getWx_desc());
        int num = data.getWx_desc().length();
        tvDescNum.setText(num + "/" + 120);

        // A budget of "0" or null is left out of the field, which keeps the zero-clearing watcher
        // and the submit check consistent.
        if(data.getEnable_coin_number() != null && !"0".equals(data.getEnable_coin_number())){
            etCoin.setText(data.getEnable_coin_number());
        }

        WebchatComponent.displayImage(this, ivQrode, data.getQrcode_url(), R.mipmap.article_default, R.mipmap.article_default);
        areaIds = (ArrayList<String>) data.getArea_id();
        StringBuilder sb = ToolUtil.showCityById(this, areaIds);
        // Drops the last character of the built city text, which is the trailing separator. An
        // empty result shows the unrestricted label in the muted colour instead.
        tvAres.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
        if(sb.length() == 0){
            tvAres.setTextColor(getResources().getColor(R.color.history_voice_length));
        }else {
            tvAres.setTextColor(getResources().getColor(R.color.history_voice_text));
        }

        List<String> inds = data.getTags_name();
        industrys = (ArrayList<String>)data.getTags();
        setIndustry(inds);
        // The entity holds the sex code as a string, so it is parsed here before setSex maps it to
        // a label.
        sex_type = Integer.parseInt(data.getSex_type());
        setSex();
    }

    /**
     * Maps the code to a label and colour: 0 shows the unrestricted label in the muted colour,
     * while 10 and 20 show their labels in the normal text colour.
     */
    private void setSex() {
        if(sex_type == 0){
            tvSex.setText("不限");
            tvSex.setTextColor(getResources().getColor(R.color.history_voice_length));
        }else if(sex_type == 10){
            tvSex.setText("男性居多");
            tvSex.setTextColor(getResources().getColor(R.color.history_voice_text));
        }else if(sex_type == 20){
            tvSex.setText("女性居多");
            tvSex.setTextColor(getResources().getColor(R.color.history_voice_text));
        }
    }

    /**
     * Shows at most three industry names joined by "、". For example, five names A to E yield
     * "A、B、C" once the trailing separator is removed. An empty list returns without touching the
     * text, so the previous label stays.
     */
    private void setIndustry(List<String> inds) {
        if(inds.size() > 0){
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < inds.size(); i++) {
                if(i < 3){
                    sb.append(inds.get(i)  + "、");
                }
            }
            tvIndustry.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
            if(sb.length() == 0){
                tvIndustry.setTextColor(getResources().getColor(R.color.history_voice_length));
            }else {
                tvIndustry.setTextColor(getResources().getColor(R.color.history_voice_text));
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled picker keeps the current state. The request
        // codes 10 to 50 match the ones started in onClick and setViews.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //获取图库图片并显示
                case 10:
                    Uri originalUri = data.getData();
                    //先把原图复制一份到程序目录下
                    String path = uri2filePath(originalUri);
                    // A timestamp file name gives each pick its own copy, for example a pick at
                    // 1700000000000 ms becomes "1700000000000.jpg".
                    File toFile = new File(MyApplication.appFileDir, System.currentTimeMillis() + ".jpg");

                    ToolUtil.copyfile(new File(path), toFile, true);
                    qrodePath = toFile.getAbsolutePath();

                    // Shows the copied bitmap as a preview. The actual upload waits until submit.
                    qrodeBitmap = ToolUtil.getLoacalBitmap(toFile.getAbsolutePath());
                    ivQrode.setImageBitmap(qrodeBitmap);
                    break;
                case 20:
                    // If the extra is missing it defaults to 0, the unrestricted code.
                    sex_type = data.getIntExtra("sex", 0);
                    setSex();
                    break;
                case 30:
                    Bundle bundle = data.getExtras();
                    List<String> inds = bundle.getStringArrayList("industry_name");
                    // Replaces the id list as a whole. The names only drive the label.
                    industrys = bundle.getStringArrayList("industry");
                    setIndustry(inds);
                    break;

                case 40:
                    areaIds = data.getExtras().getStringArrayList("city");
                    StringBuilder sb = ToolUtil.showCityById(ExpandSettingActivity.this, areaIds);
                    tvAres.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
                    if(sb.length() == 0){
                        tvAres.setTextColor(getResources().getColor(R.color.history_voice_length));
                    }else {
                        tvAres.setTextColor(getResources().getColor(R.color.history_voice_text));
                    }

                    break;
                case 50:
                    // The returned budget replaces preview and the field text. A returned 0 would
                    // be cleared from the field at once by the etCoin watcher.
                    preview = data.getIntExtra("preview",0);
                    etCoin.setText(""+preview);
                    break;
            }
        }


    }

    /**
     * Resolves a picked image URI to a file path through the media store DATA column. On API 19
     * and above, for a document URI, the part of the document id after the colon (for example
     * "image:42" gives "42") is looked up as an image _ID in external media. Any other URI is
     * queried directly. The result is "" when the document lookup finds no row.
     */
    public String uri2filePath(Uri uri) {
        String path = "";
        /**
         * 4.4及以上系统使用这种方法处理图片
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getApplicationContext(), uri)) {
            String wholeID = DocumentsContract.getDocumentId(uri);
            // Use the part after the colon, or the whole id when it has none
            String id = wholeID.substring(wholeID.indexOf(':') + 1);
            String[] column = {MediaStore.Images.Media.DATA};
            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        } else {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        }
        return path;
    }

    /**
     * Each row opens its picker with the current selection so the picker can pre-check it, using
     * the request codes that onActivityResult expects.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_accoutn_area:
                Intent intent3 = new Intent(ExpandSettingActivity.this,ChooseProvinceActivity.class);
                Bundle bundle0 = new Bundle();
                bundle0.putStringArrayList("city",areaIds);
                intent3.putExtras(bundle0);
                startActivityForResult(intent3,40);
                break;
            case R.id.ll_accoutn_sex:
                Intent intent = new Intent(ExpandSettingActivity.this,ChooesSexActivity.class);
                intent.putExtra("sex",sex_type);
                startActivityForResult(intent,20);
                break;
            case R.id.ll_accoutn_industry:
                Intent intent2 = new Intent(ExpandSettingActivity.this,ChooseIndustryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("industry", industrys);
                intent2.putExtras(bundle);
                startActivityForResult(intent2,30);
                break;
            case R.id.iv_account_qrode:
                File sd = Environment.getExternalStorageDirectory();
                // External storage must be writable before the gallery opens. If it is not,
                // permission is requested and the click ends, so the user has to tap again after
                // granting it.
                if(!sd.canWrite()){
                    ToolUtil.getReadFilePermission(ExpandSettingActivity.this);
                    return;
                }

                try {
                    Intent intent1 = new Intent(
                            Intent.ACTION_GET_CONTENT, null);
                    intent1.setType("image/*");
                    // Request code 10 routes the chosen image to the copy-and-preview branch of
                    // onActivityResult.
                    startActivityForResult(intent1, 10);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Joins the kept ids into comma-separated strings, skipping "-1" entries. For example,
     * industries ["3","-1","7"] become "3,7", and an empty or all "-1" list becomes "". It then
     * shows the loading dialog and, on a worker thread, either uploads a newly picked image or
     * reuses the entry's existing address.
     */
    private void setExpandData() {
        int i;
        StringBuilder sbIndus = new StringBuilder();
        for (i = 0; i < industrys.size(); i++) {
            if(!"-1".equals(industrys.get(i))){
                sbIndus.append(industrys.get(i) + ",");
            }
        }
        String strIndus = "";
        if(sbIndus.length() > 0){
            strIndus = sbIndus.substring(0,sbIndus.length() -1);
        }
        StringBuilder sbArea = new StringBuilder();
        for (i = 0; i < areaIds.size(); i++) {
            if(!"-1".equals(areaIds.get(i))){
                sbArea.append(areaIds.get(i) + ",");
            }
        }
        String strArea = "";
        if(sbArea.length() > 0){
            strArea = sbArea.substring(0,sbArea.length() -1);
        }


        final LoadingDialog dialog = new LoadingDialog(ExpandSettingActivity.this);
        dialog.showIndicator("正在提交...");
        // Copies the values into final locals so the anonymous Runnable can capture them.
        final String finalStrIndus = strIndus;
        final String finalStrArea = strArea;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When no new image was picked, the entry's current address is sent unchanged.
                if(qrodePath == null || "".equals(qrodePath)){
                    updateData(finalStrIndus, finalStrArea, dialog,expandFans.getQrcode_url());
                }else {
                    try {
                        JSONObject object = WxbHttpComponent.getInstance().uploadQrcodePic(qrodePath);
                        int errcode = object.getInt("errcode");
                        // Only errcode 0 with a full_url continues to updateData, and the uploaded
                        // address replaces the old one.
                        if(errcode == 0){
                            if(object.has("full_url")){
                                updateData(finalStrIndus, finalStrArea, dialog,object.getString("full_url"));
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(ExpandSettingActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).start();


    }

    /**
     * Sends the entity's id, name and account id together with the current description, image
     * address, preview budget, sex code and the joined area and industry strings. On errcode 0 the
     * callback hides the loader, shows a toast, broadcasts DELETE_EXPAND_ACCOUNT and closes the
     * screen. Any other code hides the loader and reports the failure.
     */
    private void updateData(String strIndus, String strArea, final LoadingDialog dialog,String imgPaht) {
        WxbHttpComponent.getInstance().setExpandAccount(
                expandFans.getId(),
                expandFans.getWx_name(),
                expandFans.getWx_id(),
                etDesc.getText().toString(),
                imgPaht,
                ""+preview,
                ""+sex_type,
                strArea,
                strIndus, new WxbHttpComponent.HttpCallback(){

                    @Override
                    public void exec(Response response) throws IOException {
                        String res = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            String msg = "";
                            if(jsonObject.has("message")){
                                msg = jsonObject.getString("message");
                            }
                            // errcode decides the branch. If the reply is not JSON or has no
                            // errcode, neither branch runs and the catch hides the loader.
                            final int ret = jsonObject.getInt("errcode");
                            if (ret == 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        Toast.makeText(ExpandSettingActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                                        sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                                    }
                                });
                                finish();
                            } else {
                                final String finalMsg = msg;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        // Code 101 picks the dialog by fan count. For example, 50
                                        // fans against a fanslimit of 100 gives variant 1, with
                                        // exchange only. 150 fans gives variant 0, which also
                                        // offers the button to ExpandFansActivity.
                                        if(ret == 101){
                                            if(Integer.parseInt(expandFans.getFans_num()) < fanslimit){
                                                showDialog(1,finalMsg);
                                            }else {
                                                showDialog(0,finalMsg);
                                            }

                                        }else {
                                            // Shows the numeric code when the reply had no
                                            // message, for example a failure with code 7 and no
                                            // message.
                                            if("".equals(finalMsg)){
                                                Toast.makeText(ExpandSettingActivity.this,"提交失败："+ret,Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(ExpandSettingActivity.this,"提交失败："+finalMsg,Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                    Toast.makeText(ExpandSettingActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Builds a dialog whose text is the server message followed by a fixed notice chosen by tag.
     * Tag 1 hides the second button and its divider, leaving exchange and cancel, while any other
     * tag keeps all three. Exchange opens ExchangeCoinActivity with type 0, the second button
     * opens ExpandFansActivity with type 1, and every button dismisses the dialog.
     */
    public void showDialog(int tag,String msg){
        View view = View.inflate(this, R.layout.dialog_expand_set, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        TextView tvTip = (TextView)view.findViewById(R.id.tv_expand_set);
        TextView tvRename = (TextView) view.findViewById(R.id.tv_fans_dialog_rename);
        TextView tvDel = (TextView) view.findViewById(R.id.tv_fans_dialog_del);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_fans_dialog_cancle);
        View v = view.findViewById(R.id.view_2);
        final AlertDialog dialog = builder.create();
        // Outside touches and the back key are both blocked, so one of the three buttons is the
        // only way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        StringBuilder sb = new StringBuilder();
        sb.append(msg);

        if(tag == 1){
            tvDel.setVisibility(View.GONE);
            sb.append("账户金额不足，请充值兑换金币（1元等于5金币）后在提交涨粉申请");
            v.setVisibility(View.GONE);
        }else {
            sb.append("账户金额不足，您可以选择公众号带粉来获得金币，或者充值兑换金币（1元等于5金币）");
        }

        tvTip.setText(sb.toString());

        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExpandSettingActivity.this,ExchangeCoinActivity.class);
                intent.putExtra("type",0);
                ExpandSettingActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });

        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExpandSettingActivity.this,ExpandFansActivity.class);
                intent.putExtra("type",1);
                ExpandSettingActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
