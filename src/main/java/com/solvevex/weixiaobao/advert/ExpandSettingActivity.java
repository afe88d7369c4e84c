/*
 * Lets the user create or edit a fan-growth promotion for an account: name, alias, introduction,
 * QR code image, budget, and audience targeting by area, sex and industry. onCreate fills the form
 * from an Account extra, an ExpandFans extra, or both, and then fetches the available balance. The
 * area, sex, industry and QR pickers are child activities whose results come back through
 * onActivityResult, keyed by request code. Saving from the menu validates the fields;
 * setExpandData joins the targeting ids and, on a worker thread, uploads a newly picked QR image
 * before updateData sends an add or edit request. AddAccountRequest handles every server reply and
 * opens a recharge dialog when errcode is 101.
 */
package com.solvevex.weixiaobao.advert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.ChooseIndustryActivity;
import com.solvevex.weixiaobao.activity.ChooseProvinceActivity;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.ExpandFans;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Targeting choices live in sex_type, industrys and areaIds, and the budget text lives in preview,
 * until save sends them. isFirstSet stays true only when no ExpandFans was passed, and it switches
 * between the create and edit request paths.
 */
public class ExpandSettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These four fields are filled by ButterKnife.bind through the generated binder. All other
     * views are looked up by hand in initView.
     */
    @Bind(R.id.tv_meta_edit_alias)
    TextView tvMetaEditAlias;
    @Bind(R.id.et_meta_alias)
    EditText etMetaAlias;
    @Bind(R.id.tv_meta_edit_cover)
    TextView tvMetaEditCover;
    @Bind(R.id.tv_meta_edit_summary)
    TextView tvMetaEditSummary;
    private EditText etName;
    private EditText etCoin;
    private TextView tvAddCoin;
    private TextView tvForst;
    private TextView tvAres;
    private TextView tvSex;
    private TextView tvIndustry;
    private TextView tvDescNum;
    private LinearLayout llIndustry;
    private LinearLayout llArea;
    private LinearLayout llSex;
    private ImageView ivQrode;
    private EditText etDesc;
    TextView tvNameTip;
    private Account account;
    private ExpandFans expandFans;
    /**
     * 0 means no preference, 10 mostly male and 20 mostly female, as mapped in setSex; it is sent
     * to the server as a string.
     */
    private int sex_type=0;
    /**
     * Category ids from the industry picker; entries equal to "-1" are dropped when the request
     * string is built.
     */
    private ArrayList<String> industrys = new ArrayList<>();
    private ArrayList<String> areaIds = new ArrayList<>();
    private int accountType;
    private Bitmap qrodeBitmap;
    /**
     * Budget text: the remaining budget when editing a running promotion, the value returned by
     * the preview screen, or the trimmed amount typed in, which save stores here.
     */
    String preview = "";
    /**
     * Set only after a gallery image is copied into the app directory; a non-empty value makes
     * setExpandData upload it before submitting.
     */
    private String qrodePath;
    /**
     * Compared with the "type" extra: 0 selects the public-account analytics page names, and 2
     * selects the personal-account labels and the "grh" creation path.
     */
    private int EXPAND_TYPE=0;
    private int EXPAND_PERSONAL_TYPE = 2;
    /**
     * Cleared in onCreate when an ExpandFans is passed. It decides the 200 minimum budget check
     * and whether updateData creates or edits.
     */
    private boolean isFirstSet = true;
    /**
     * Balance string from getAccountCoin; it stays "0" until a successful reply arrives.
     */
    private String enable_money="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand_information);
        // bind must run before initView, because initView sets click listeners on tvMetaEditCover
        // and tvMetaEditSummary, which only ButterKnife fills.
        ButterKnife.bind(this);
        initView();
        // Extras are read without a null check, so callers must always pass at least one extra.
        Bundle bundle = getIntent().getExtras();
        if (getIntent().hasExtra("account")) {
            account = getIntent().getParcelableExtra("account");
            setView(account);
        }
        // In edit mode, statuses "0" and "30" clear the budget so a new amount is typed; any other
        // status locks the field through changePreview. updateData only sends money for those two
        // statuses.
        if (bundle.containsKey("data")){
            isFirstSet = false;
            expandFans = (ExpandFans) bundle.getSerializable("data");
            setView(expandFans);
            if ("0".equals(expandFans.getStatus())||"30".equals(expandFans.getStatus())){
                etCoin.setText("");
            }else {
                changePreview();
            }

        }

        // This runs after changePreview, so an edited running promotion whose label reads "增加预算"
        // skips the balance fetch.
        getAllMoney();
        accountType = getIntent().getIntExtra("type",0);
        if (accountType==EXPAND_PERSONAL_TYPE){
            tvNameTip.setText("微信昵称");
            setTitle("个人号涨粉设置");
        }else {
            setTitle("公众号涨粉设置");

        }
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length against 120; this watcher doesn't enforce
                // the limit.
                int num = etDesc.getText().toString().length();
                tvDescNum.setText(num+"/120");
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

                // The text passes through ViewToolUtils.setEditTextNumberDecimal2 first. A lone
                // "0" is then cleared, which fires this watcher again with empty text, and that
                // second pass changes nothing.
                ViewToolUtils.setEditTextNumberDecimal2(2,s);
                if ("0".equals(etCoin.getText().toString())){
                    etCoin.setText("");
                }
            }
        });

        // Opens HelpDetailsActivity with a title and URL showing example promotions.
        findViewById(R.id.ll_look_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpandSettingActivity.this,HelpDetailsActivity.class);
                intent.putExtra("title","涨粉案例展示");
                intent.putExtra("url","http://m.fanshop.example/index/buy");
                startActivity(intent);
            }
        });

    }

    /**
     * The fetch is skipped while the label reads "增加预算", so the add-budget link set by
     * changePreview is not overwritten. Otherwise the reply is parsed on the callback thread, and
     * the label update is posted to the main looper. Only errcode 0 with data.account sets
     * enable_money, so "12.50" shows as "可用金额   12.50元".
     */
    private void getAllMoney() {
        if (!"增加预算".equals(tvAddCoin.getText().toString())){
            WxbHttpComponent.getInstance().getAccountCoin(new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        String string = response.body().string();
                        JSONObject jsonObject = new JSONObject(string);
                        int ret = jsonObject.getInt("errcode");
                        // ret and jsonObject are effectively final locals, which lets the
                        // main-thread Runnable read them.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                if (ret == 0) {
                                    try {
                                        if (jsonObject.has("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            if (data.has("account")) {
                                                JSONObject object = data.getJSONObject("account");
                                                enable_money = object.getString("enable_money");
                                                tvAddCoin.setText("可用金额   "+enable_money+"元");
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    /**
     * Null-safe; the QR image is loaded from a URL built with the account's original username, and
     * article_default is used as the placeholder and error image.
     */
    private void setView(Account account) {
        if (account!=null) {
            etName.setText(account.getNickName());
            etMetaAlias.setText(account.getUserName());
            etDesc.setText(account.getIntroSignature());
            WebchatComponent.displayImage(this, ivQrode
                    , "http://open.weixin.qq.com/qr/code/?username=" + account.getOriginalUsername(), R.mipmap.article_default, R.mipmap.article_default);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng page name follows accountType, and it must match the onPageEnd name in
        // onPause. Any type other than 0 is counted as the personal page.
        if (accountType == EXPAND_TYPE) {
            MobclickAgent.onPageStart("GZHIncreasingUserSetPage"); //统计页面
        }else {
            MobclickAgent.onPageStart("GRHIncreasingUserSetPage"); //统计页面
        }
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (accountType == EXPAND_TYPE) {
            MobclickAgent.onPageEnd("GZHIncreasingUserSetPage");
        }else {
            MobclickAgent.onPageEnd("GRHIncreasingUserSetPage");
        }
        MobclickAgent.onPause(this);
    }
    /**
     * Used for existing promotions whose status is not "0" or "30". It keeps the remaining budget
     * in preview and stops keyboard input to etCoin. It turns tvAddCoin into a link to
     * AddAccountPreviewActivity with request code 50, and that result updates preview. Any
     * exception is only printed.
     */
    private void changePreview() {
        try {
            preview = expandFans.getLeft_money();
            tvAddCoin.setText("增加预算");
            tvAddCoin.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
            ViewToolUtils.showTextViewDrawable(this,tvAddCoin,0,R.mipmap.icon_next_activity);
            // TYPE_NULL means the soft keyboard won't open for this field, so the amount can only
            // change through the preview screen.
            etCoin.setInputType(InputType.TYPE_NULL);
            tvAddCoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ExpandSettingActivity.this, AddAccountPreviewActivity.class);
                    intent.putExtra("preview",""+preview);
                    intent.putExtra("id",expandFans.getId());
                    startActivityForResult(intent,50);
                }
            });
            tvForst.setText("剩余预算(元)");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Must run before either setView overload, since those write to the views assigned here.
     * Clicks on the rows and the QR image are routed to onClick.
     */
    private void initView() {
        etName = (EditText) findViewById(R.id.et_meta_name);
        tvNameTip = (TextView) findViewById(R.id.tv_meta_edit_url);

        tvDescNum = (TextView) findViewById(R.id.tv_desc_num);
        etDesc = (EditText) findViewById(R.id.et_meta_edit_summary);
        tvAddCoin = (TextView) findViewById(R.id.tv_add_coin);
        etCoin = (EditText) findViewById(R.id.et_add_coin);
        tvForst = (TextView) findViewById(R.id.tv_add_coin1);
        tvAres = (TextView) findViewById(R.id.tv_accoutn_area);
        tvSex = (TextView) findViewById(R.id.tv_accoutn_sex);
        tvIndustry = (TextView) findViewById(R.id.tv_accoutn_industry);
        ivQrode = (ImageView) findViewById(R.id.iv_account_qrode);
        llIndustry = (LinearLayout) findViewById(R.id.ll_accoutn_industry);
        llArea = (LinearLayout) findViewById(R.id.ll_accoutn_area);
        llSex = (LinearLayout) findViewById(R.id.ll_accoutn_sex);
        ivQrode.setOnClickListener(this);
        llArea.setOnClickListener(this);
        llIndustry.setOnClickListener(this);
        llSex.setOnClickListener(this);
        tvMetaEditCover.setOnClickListener(this);
        tvMetaEditSummary.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the save action handled in onOptionsItemSelected.
        menu.add(0, 10, 0, "保存")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Checks run in order: name, alias (personal accounts only), introduction present and
            // at least 10 characters, then budget present. Each failure toasts and throws a bare
            // Exception, which the outer catch swallows to stop the save. An empty budget only
            // toasts.
            case 10:
                try {
                    if ("".equals(etName.getText().toString())) {
                        if(accountType==EXPAND_PERSONAL_TYPE){
                            Toast.makeText(ExpandSettingActivity.this, "请填写微信昵称", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(ExpandSettingActivity.this, "请填写公众号名称", Toast.LENGTH_SHORT).show();
                        }
                        throw new Exception();
                    }
                    else if ("".equals(etMetaAlias.getText().toString())&&accountType==EXPAND_PERSONAL_TYPE) {
                        Toast.makeText(ExpandSettingActivity.this, "请填写微信号", Toast.LENGTH_SHORT).show();
                        throw new Exception();
                    }
                    else if ("".equals(etDesc.getText().toString())){
                        Toast.makeText(ExpandSettingActivity.this, "请填写简介", Toast.LENGTH_SHORT).show();
                        throw new Exception();
                    }else if (etDesc.getText().length()<10) {
                        Toast.makeText(ExpandSettingActivity.this, "简介不少于10个字", Toast.LENGTH_SHORT).show();
                        throw new Exception();
                    }else if ("".equals(etCoin.getText().toString())){
                        Toast.makeText(ExpandSettingActivity.this, "请输入预算金额", Toast.LENGTH_SHORT).show();

                    }else {
                        // preview is overwritten here, and updateData sends this value as the
                        // budget.
                        preview = etCoin.getText().toString().trim();
                        try {
                            double count = Double.parseDouble(preview);

                            // The minimum applies only when creating: "150" toasts and stops,
                            // while "200" goes on to submit. break leaves the switch, and the
                            // method still returns true.
                            if (isFirstSet && count < 200) {
                                Toast.makeText(ExpandSettingActivity.this, "预算金额不低于200", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            setExpandData();
                        }catch (Exception e){
                            // Only failures whose message contains "double" produce the
                            // format-error toast; all others are just printed.
                            if (e.getMessage().contains("double")){
                                Toast.makeText(ExpandSettingActivity.this,"输入格式错误",Toast.LENGTH_LONG).show();
                            }
                            e.printStackTrace();
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();

                }
                break;
        }
        return true;
    }
    /**
     * Fills the form from an existing promotion. The remaining budget is shown unless it is null
     * or "0.00". The casts assume the lists are ArrayLists. sex_type comes from a string, and
     * non-numeric text would throw from parseInt.
     */
    public void setView(ExpandFans data) {
        etName.setText(data.getAds_name());
        etDesc.setText(data.getAds_desc());
        etMetaAlias.setText(data.getAds_alias());
        int num = data.getAds_desc().length();
        tvDescNum.setText(num+"/120");
        if (data.getLeft_money() != null&&!"0.00".equals(data.getLeft_money())){
            etCoin.setText(""+data.getLeft_money());

        }
        WebchatComponent.displayImage(this, ivQrode
                , data.getQrcode_url(), R.mipmap.article_default, R.mipmap.article_default);
        areaIds = (ArrayList<String>) data.getArea_id();
        StringBuilder sb = ToolUtil.showCityById(this,areaIds);
        // showCityById ends its names with a separator, so the last character is cut off. An empty
        // result shows "不限" in the muted color.
        tvAres.setText(sb.length()>0?sb.substring(0,sb.length()-1):"不限");
        if (sb.length()==0){
            tvAres.setTextColor(getResources().getColor(R.color.history_voice_length));
        }else {
            tvAres.setTextColor(getResources().getColor(R.color.history_voice_text));
        }
        List<String> inds = (List<String>) data.getCategory_list_names();
        industrys= (ArrayList<String>) data.getCategory_list();
        setIndustry(inds);
        sex_type = Integer.parseInt(data.getSex_type());
        setSex();

    }
    /**
     * Values other than 0, 10 and 20 leave tvSex unchanged. The muted color marks "no preference",
     * and the darker color marks a chosen sex.
     */
    private void setSex() {
        if (sex_type==0){
            tvSex.setText("不限");
            tvSex.setTextColor(getResources().getColor(R.color.history_voice_length));
        }else if (sex_type==10){
            tvSex.setText("男性居多");
            tvSex.setTextColor(getResources().getColor(R.color.history_voice_text));
        }else if (sex_type==20){
            tvSex.setText("女性居多");
            tvSex.setTextColor(getResources().getColor(R.color.history_voice_text));
        }
    }

    /**
     * Joins at most the first 7 names with "、" and drops the trailing one, so 9 names show only
     * the first 7. An empty list leaves the current text and color as they are.
     */
    private void setIndustry(List<String> inds) {
        if (inds.size()>0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < inds.size(); i++) {
                if (i < 7){
                    sb.append(inds.get(i)+"、");
                }

            }
            tvIndustry.setText(sb.length()>0?sb.substring(0,sb.length()-1):"不限");
            if (sb.length()==0){
                tvIndustry.setTextColor(getResources().getColor(R.color.history_voice_length));
            }else {
                tvIndustry.setTextColor(getResources().getColor(R.color.history_voice_text));
            }
        }
    }
    /**
     * Only RESULT_OK is handled. Request codes: 10 gallery image, 20 sex, 30 industry, 40 area, 50
     * budget preview, 100 recharge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case 10:
                    // The picked image is copied into the app directory under a timestamp name, so
                    // the upload reads that copy. qrodePath then marks it for upload on save.
                    Uri originalUri = data.getData();
                    String path = ToolUtil.getMediaPicturePath(originalUri,this);
                    File toFile = new File(MyApplication.appFileDir,System.currentTimeMillis()+".jpg");
                    ToolUtil.copyfile(new File(path),toFile,true);
                    qrodePath = toFile.getAbsolutePath();
                    qrodeBitmap = ToolUtil.getLoacalBitmap(toFile.getAbsolutePath());
                    ivQrode.setImageBitmap(qrodeBitmap);
                    break;
                case 20:
                    sex_type = data.getIntExtra("sex",0);
                    setSex();
                    break;
                case 30:
                    Bundle bundle = data.getExtras();
                    List<String> inds = bundle.getStringArrayList("industry_name");
                    // Only the ids are kept for submitting; the names are used for display.
                    industrys= bundle.getStringArrayList("industry");
                    setIndustry(inds);
                    break;
                case 40:
                    areaIds = data.getExtras().getStringArrayList("city");
                    StringBuilder sb = ToolUtil.showCityById(this,areaIds);
                    tvAres.setText(sb.length()>0?sb.substring(0,sb.length()-1):"不限");
                    if (sb.length()==0){
                        tvAres.setTextColor(getResources().getColor(R.color.history_voice_length));
                    }else {
                        tvAres.setTextColor(getResources().getColor(R.color.history_voice_text));
                    }
                    break;
                case 50:
                    // The returned budget is shown in etCoin. getAllMoney only fetches again while
                    // the label is not the add-budget link.
                    preview = data.getStringExtra("preview");
                    etCoin.setText(""+preview);
                    getAllMoney();
                    break;
                case 100:

                    // Returning from recharge asks getAllMoney to refresh the balance.
                    getAllMoney();
                    break;

            }


        }
    }

    /**
     * Each picker receives the current selection and returns a new one through onActivityResult.
     * The cover and summary taps only show a notice that changing them after approval needs a new
     * review; their callbacks do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_accoutn_area:
                Intent intent3 =new Intent(this,ChooseProvinceActivity.class);
                Bundle bundle0=new Bundle();
                bundle0.putStringArrayList("city",areaIds);
                intent3.putExtras(bundle0);
                startActivityForResult(intent3,40);
                break;
            case R.id.ll_accoutn_sex:
                Intent intent1 =new Intent(this,ChooesSexActivity.class);
                intent1.putExtra("sex",sex_type);
                startActivityForResult(intent1,20);
                break;
            case R.id.ll_accoutn_industry:
                Intent intent2 =new Intent(this,ChooseIndustryActivity.class);
                Bundle bundle=new Bundle();
                bundle.putStringArrayList("industry",industrys);
                intent2.putExtra("isTag",false);
                intent2.putExtras(bundle);
                startActivityForResult(intent2,30);
                break;
            case R.id.tv_meta_edit_cover:
                ShowTipsDialog.showNotice(ExpandSettingActivity.this, "提示", "通过审核后，若修改二维码，则需重新进行审核", new ShowTipsDialog.Callback() {
                    @Override
                    public void exec() throws IOException {

                    }
                });
                break;
            case R.id.iv_account_qrode:

                // When external storage isn't writable, ToolUtil asks for permission and the user
                // must tap again. Otherwise the gallery picker opens with request code 10.
                File sd = Environment.getExternalStorageDirectory();
                if (!sd.canWrite()){
                    ToolUtil.getReadFilePermission(this);
                }else {
                    try {
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickIntent, 10);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.tv_meta_edit_summary:
                ShowTipsDialog.showNotice(ExpandSettingActivity.this, "提示", "通过审核后，若修改公众号简介，则需重新进行审核", new ShowTipsDialog.Callback() {
                    @Override
                    public void exec() throws IOException {

                    }
                });
                break;
        }
    }
    /**
     * Industry and area ids are joined with commas, skipping "-1", so ["-1","3","5"] becomes "3,5"
     * and an empty list becomes "". A loading dialog shows, then a worker thread either uploads
     * the new QR image and submits with the returned URL, or submits with "" as the image. A
     * non-zero upload errcode hides the dialog and toasts the server message.
     */
    private void setExpandData() {
        StringBuilder sbIndus = new StringBuilder();
        for (int i = 0; i < industrys.size(); i++) {
            if (!"-1".equals(industrys.get(i))){
                sbIndus.append(industrys.get(i)+",");
            }

        }
        String strIndus = "";
        if (sbIndus.length()>0){
            strIndus = sbIndus.substring(0,sbIndus.length()-1);
        }

        StringBuilder sbArea = new StringBuilder();
        for (int i = 0; i < areaIds.size(); i++) {
            if (!"-1".equals(areaIds.get(i))){
                sbArea.append(areaIds.get(i)+",");
            }

        }
        String strArea = "";
        if (sbArea.length()>0){
            strArea = sbArea.substring(0,sbArea.length()-1);
        }
        // Effectively final copies are needed so the worker Runnable can capture them.
        String finalStrIndus = strIndus;
        String finalStrArea = strArea;
        LoadingDialog dialog = new LoadingDialog(ExpandSettingActivity.this);
        dialog.showIndicator("正在提交...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (qrodePath!=null&&!"".equals(qrodePath)){
                    try {
                        JSONObject object = WxbHttpComponent.getInstance().uploadQrcodePic(qrodePath);
                        int ret = object.getInt("errcode");
                        if (ret == 0) {
                            if (object.has("data")) {
                                JSONObject data = object.getJSONObject("data");
                                updateData(finalStrIndus, finalStrArea, dialog, data.getString("url"));
                            }
                        }else {
                            String message = "";
                            if (object.has("message")){
                                message = object.getString("message");
                            }
                            String finalMessage = message;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                    Toast.makeText(ExpandSettingActivity.this,"上传二维码失败："+finalMessage,Toast.LENGTH_LONG).show();
                                }
                            });
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                Toast.makeText(ExpandSettingActivity.this,"上传二维码失败",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }else {
                    updateData(finalStrIndus, finalStrArea, dialog, "");
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread and may send two requests. A new personal account uses
     * addExpandAccount with "grh" and an empty raw id. An Account extra uses addExpandAccount with
     * "gzh" and the original username. Otherwise, when editing, setExpandAccount is called with
     * the promotion id. Every reply goes to AddAccountRequest.
     */
    private void updateData(String strIndus, String strArea, LoadingDialog dialog, String imgPaht) {
        if (isFirstSet&&accountType==EXPAND_PERSONAL_TYPE){

            WxbHttpComponent.getInstance().addExpandAccount(etName.getText().toString(), etMetaAlias.getText().toString(), etDesc.getText().toString()
                    , "grh", "", imgPaht, "" + preview
                    , "" + sex_type, strArea, strIndus, new WxbHttpComponent.HttpCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            String res = response.body().string();
                            AddAccountRequest(res,dialog);
                        }
                    });
        }

        if (getIntent().hasExtra("account")) {
            // Without an uploaded image, the QR URL built from the account's original username is
            // sent instead.
            if ("".equals(imgPaht)){
                imgPaht = "http://open.weixin.qq.com/qr/code/?username=" + account.getOriginalUsername();
            }

            WxbHttpComponent.getInstance().addExpandAccount(etName.getText().toString(), etMetaAlias.getText().toString(), etDesc.getText().toString()
                    , "gzh", account.getOriginalUsername(), imgPaht, "" + preview
                    , "" + sex_type, strArea, strIndus, new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    String res = response.body().string();
                    AddAccountRequest(res,dialog);
                }
            });

        }else if (!isFirstSet){
            // Without a new upload, the promotion's existing QR URL is kept, and a null raw_id is
            // sent as "".
            if ("".equals(imgPaht)){
                imgPaht = expandFans.getQrcode_url();
            }
            String raw_id = expandFans.getRaw_id();
            if (raw_id==null){
                raw_id ="";
            }

            // Money is sent only for status "0" or "30", where the budget field was editable; for
            // other statuses an empty string is sent.
            String money = "";
            if ("0".equals(expandFans.getStatus())||"30".equals(expandFans.getStatus())){
                money = ""+preview;
            }

            WxbHttpComponent.getInstance().setExpandAccount(expandFans.getId(),etName.getText().toString(), etMetaAlias.getText().toString(), etDesc.getText().toString()
                    ,raw_id, imgPaht, money
                    , "" + sex_type, strArea, strIndus, new WxbHttpComponent.HttpCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            String res = response.body().string();
                            AddAccountRequest(res,dialog);
                        }
                    });
        }
    }

    /**
     * Parses the reply on the HTTP callback thread. On errcode 0 it posts a success toast and the
     * "DELETE_EXPAND_ACCOUNT" broadcast, then returns RESULT_OK and finishes. errcode 101 opens
     * the recharge dialog with the server message. Any other failure toasts the message, or the
     * code when the message is empty.
     */
    private void AddAccountRequest(String res, LoadingDialog dialog) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            String message = "";
            if (jsonObject.has("message")){
                message = jsonObject.getString("message");
            }
            int ret = jsonObject.getInt("errcode");
            if (ret == 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hideIndicator();
                        Toast.makeText(ExpandSettingActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                    }
                });
                setResult(Activity.RESULT_OK);
                finish();
            } else {

                String finalMessage = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hideIndicator();

                        if (ret==101){
                            showDialog(finalMessage);
                        }else {
                            if ("".equals(finalMessage)){
                                Toast.makeText(ExpandSettingActivity.this, "提交失败：" + ret, Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(ExpandSettingActivity.this, "提交失败：" + finalMessage, Toast.LENGTH_LONG).show();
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
                    Toast.makeText(ExpandSettingActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Reuses the dialog_expand_set layout, with the delete button and its divider hidden. The
     * rename button opens RechargeMoneyActivity with request code 100, whose OK result refreshes
     * the balance. The dialog can't be cancelled by back or an outside tap, so only its two
     * buttons close it.
     */
    public void showDialog(String message) {
        View view1 = View.inflate(ExpandSettingActivity.this, R.layout.dialog_expand_set, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ExpandSettingActivity.this);
        builder.setView(view1);
        TextView tvTip = (TextView) view1.findViewById(R.id.tv_expand_set);
        TextView tvRename = (TextView) view1.findViewById(R.id.tv_fans_dialog_rename);
        TextView tvDel = (TextView) view1.findViewById(R.id.tv_fans_dialog_del);
        TextView tvCancle = (TextView) view1.findViewById(R.id.tv_fans_dialog_cancle);
        View v0 = view1.findViewById(R.id.view_2);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        tvDel.setVisibility(View.GONE);
        v0.setVisibility(View.GONE);
        tvTip.setText(message+"您可以选择先去充值");
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpandSettingActivity.this, RechargeMoneyActivity.class);
                startActivityForResult(intent,100);
                dialog.dismiss();
            }
        });
       tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
