/*
 * Lets the user set up or edit the targeting, schedule, unit price and budget of a
 * document-dispatch plan, and validates and submits that plan. When opened with an "add" extra, it
 * starts from an empty DocExpandData and the next button passes a filled copy on to
 * SetDocArticleActivity. Otherwise it loads the passed plan into the form, and the Save menu item
 * sends the edits through adsdocSetAction. Picker screens report back through onActivityResult
 * request codes. A "SURE_SELECT_ACCOUNT" broadcast updates the chosen accounts and their read
 * counts. Those read counts feed showForcastPay, which raises the minimum budget that judgeData
 * enforces on both paths.
 */
package com.solvevex.weixiaobao.advert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.ChooseIndustryActivity;
import com.solvevex.weixiaobao.activity.ChooseProvinceActivity;
import com.solvevex.weixiaobao.activity.DocWeixinVertifyActivity;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.MediaAccountEntity;
import com.solvevex.weixiaobao.entity.DocExpandData;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MaxLengthWatcher;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.Calendar;
import com.solvevex.weixiaobao.view.CalendarManager;
import com.solvevex.weixiaobao.view.ShowTipsDialog;
import com.solvevex.weixiaobao.view.WheelView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandDocSettingActivity extends BaseActivity implements View.OnClickListener {
    private int accountType;
    private EditText etName;//派单主题
    /**
     * Shows the live spend range written by showForcastPay; it is hidden whenever no account read
     * count is known or the price field is empty.
     */
    @Bind(R.id.et_need_cointip)
    TextView tvNeedCointip;
    /**
     * Unit price per read; every edit re-runs showForcastPay so the budget floor follows the
     * price.
     */
    @Bind(R.id.et_meta_alias)
    EditText etMetaAlias;//派单单价
    TextView tvNameTip;
    /**
     * Budget field; changePreview makes it non-editable for plans that are already running, where
     * the budget is raised through a separate screen instead.
     */
    private EditText etCoin;//派单预算
    @Bind(R.id.tv_start_time)
    TextView tvStartDate;//开始日期
    @Bind(R.id.tv_end_tiem)
    TextView tvEndDate;//结束日期
    @Bind(R.id.tv_start_times)
    TextView tvStartTimes;//开始时间
    @Bind(R.id.tv_end_tiems)
    TextView tvEndTiems;//结束时间
    @Bind(R.id.tv_accoutn_area)
    TextView tvAccoutnArea;
    /**
     * Looked up by the same id as tvAccoutnArea, so both fields refer to the one view.
     */
    private TextView tvAres;
    @Bind(R.id.tv_accoutn_sex)
    TextView tvAccoutnSex;//性别
    /**
     * Doubles as a state flag: once changePreview sets its text to the increase-budget label,
     * getAllMoney stops fetching the balance.
     */
    private TextView tvAddCoin;//添加预算
    @Bind(R.id.tv_accoutn_industry)
    TextView tvAccoutnIndustry;//行业分类
    /**
     * Same view id as tvAccoutnIndustry, which setIndustry reads back to pick the text colour.
     */
    private TextView tvIndustry;
    @Bind(R.id.tv_weixin_certify)
    TextView tvWeixinCertify;//微信认证
    @Bind(R.id.sw_is_workday)
    SwitchCompat swIsWorkday;//仅工作日推送
    @Bind(R.id.sw_choose_account)
    SwitchCompat swChooseAccount;//选号
    @Bind(R.id.sw_has_require)
    SwitchCompat swHasRequire;//有其他要求
    @Bind(R.id.sw_norequire_time)
    SwitchCompat swNorequireTime;//不限制时间
    @Bind(R.id.sw_noget_doc)
    SwitchCompat swNogetDoc;//不接文
    @Bind(R.id.tv_get_other_doc)
    TextView tvGetOtherDoc;//接文设置
    @Bind(R.id.tv_get_this_doc)
    TextView tvGetThisDoc;
    @Bind(R.id.tv_account_media)
    TextView tvAccountMedia;//定向账号
    @Bind(R.id.ll_get_other_doc)
    LinearLayout llGetOtherDoc;
    @Bind(R.id.ll_get_this_doc)
    LinearLayout llGetThisDoc;
    @Bind(R.id.check_get_other_doc)
    CheckBox checkGetOtherDoc;
    @Bind(R.id.check_get_this_doc)
    CheckBox checkGetThisDoc;
    @Bind(R.id.ll_has_require)
    LinearLayout llHasRequire;
    @Bind(R.id.ll_account_media)
    LinearLayout llAccountMedia;
    @Bind(R.id.ll_require_time_content)
    LinearLayout llRequireTimeContent;
    @Bind(R.id.ll_get_doc_content)
    LinearLayout llGetDocContent;
    @Bind(R.id.tv_next_artcile)
    TextView tvNextArtcile;
    @Bind(R.id.rl_is_workday)
    RelativeLayout rlIsWorkday;
    @Bind(R.id.rl_choose_account)
    RelativeLayout rlChooseAccount;
    @Bind(R.id.rl_norequire_time)
    RelativeLayout rlNorequireTime;
    @Bind(R.id.rl_noget_doc)
    RelativeLayout rlNogetDoc;
    @Bind(R.id.rl_is_certify)
    RelativeLayout rlIsCertify;
    @Bind(R.id.rl_has_require)
    RelativeLayout rlHasRequire;
    @Bind(R.id.ll_accoutn_area)
    LinearLayout llAccoutnArea;
    @Bind(R.id.ll_accoutn_sex)
    LinearLayout llAccoutnSex;
    @Bind(R.id.ll_accoutn_industry)
    LinearLayout llAccoutnIndustry;
    @Bind(R.id.ll_start_times)
    LinearLayout llStartTimes;
    @Bind(R.id.ll_end_tiems)
    LinearLayout llEndTiems;
    @Bind(R.id.ll_start_time)
    LinearLayout llStartDate;
    @Bind(R.id.ll_end_tiem)
    LinearLayout llEndDate;
    @Bind(R.id.ll_weixin_certify)
    LinearLayout llWeixinCertify;
    @Bind(R.id.sc_set)
    ScrollView mScrollView;
    @Bind(R.id.tv_sing_price_tip)
    TextView tvSingPriceTip;
    private LinearLayout llIndustry, llArea, llSex;
    private TextView tvForst, tvSex;
    private Gson gson;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Plan being edited: a fresh object in add mode, the passed plan otherwise; the date pickers
     * write s_date/e_date into it, and its id goes into every save request.
     */
    private DocExpandData expandFans;
    /**
     * manager drives the start-date calendar and manager2 the end-date calendar, so each keeps its
     * own usable range and listener.
     */
    private CalendarManager manager;
    private CalendarManager manager2;
    /**
     * Percentage thresholds as strings; an empty string means no limit, and result code 20 leaves
     * at most one of the pair non-empty.
     */
    private String sex_man = "";
    private String sex_woman = "";
    /**
     * "1" means certified accounts only, "-1" means non-certified only, and any other value means
     * no limit; see setWeixinVertify.
     */
    private String weixin_vertify = "0";
    /**
     * Selected industry and area ids; entries equal to "-1" are dropped when the lists are joined
     * for sending.
     */
    private ArrayList<String> industrys = new ArrayList<>();
    private ArrayList<String> areaIds = new ArrayList<>();
    String preview = "";
    /**
     * True in add mode: the Save menu item is hidden and the next-step button is shown.
     */
    private boolean isFirstSet = false;//是否首次设置


    private int totalCount = 0;//定向推送账号的总数量
    /**
     * Comma-joined raw ids of the targeted accounts, filled either from the server list in
     * setView(data) or from the selection broadcast.
     */
    private String mediaAccounts = "";//账号的raw_id
    /**
     * Holds 21 hourly starts from 00:00 to 20:00. endTimeList also holds 21 entries, 04:00 through
     * 23:00 plus 23:59. For index i below 20, end i is therefore four hours after start i.
     * setEndTimeLimit relies on this pairing when it offers only the end entries from
     * startTimeIndex on.
     */
    private String[] startTimeList = new String[]{"00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
            "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00",
            "16:00", "17:00", "18:00", "19:00", "20:00"};
    private String[] endTimeList = new String[]{"04:00", "05:00",
            "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00",
            "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "23:59"};
    /**
     * Defaults cover the whole day: start 00:00 (index 0) and end 23:59 (index 20).
     */
    private int startTimeIndex = 0;
    private int endTimeIndex = 20;
    private String[] getThisDocTypes = new String[]{"仅一次", "7天后可接", "15天后可接", "30天后可接"};
    private String[] getOtherDocTypes = new String[]{"7天后可接", "15天后可接", "30天后可接"};
    /**
     * Holds a day count rather than a list position: 7, 15 or 30, or -1 for the once-only option;
     * it is sent as media_period.
     */
    private int getDocIndex = -1;//接文时长
    /**
     * Read-count figures for the chosen accounts: the sum, the smallest and the largest
     * per-account average; showForcastPay turns them into the spend range and the budget floor.
     */
    private long totalReandNum = 0;//定向账号预计阅读量
    private long minReandNum = 0;
    private long maxReandNum = 0;
    /**
     * Stays "0" until the balance request succeeds; judgeData skips the balance check while it is
     * "0".
     */
    private String enable_money = "0";
    /**
     * Budget floor checked on save and on next step; 1000 unless the chosen accounts' largest read
     * count times the price is higher.
     */
    private double minPreviewMoney = 1000;//最低投放金额
    /**
     * Last floor computed from accounts; restored when the choose-account switch is turned back
     * on.
     */
    double accountPreview = 0;
    /**
     * Lowest allowed unit price, also used as the per-read factor in the low end of the spend
     * estimate.
     */
    double singlePrice = 0.1;//单价最少一毛


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_setting);
        // Keeps the soft keyboard closed when the screen opens, even though edit fields are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Binding must come before initView, because initView attaches listeners to the bound
        // views.
        ButterKnife.bind(this);
        gson = new Gson();
        initView();
        // The start date defaults to today; setView(data) replaces it for an existing plan.
        String time = DateUtils.getOtherDateTime(0);
        tvStartDate.setText(time);
        tvStartDate.setTextColor(getResources().getColor(R.color.history_voice_text));
        Bundle bundle = getIntent().getExtras();
        // An "add" extra marks a new plan: the form stays empty and the next-step button replaces
        // the Save menu item.
        if (getIntent().hasExtra("add")) {
            isFirstSet = true;
            tvNextArtcile.setVisibility(View.VISIBLE);
            expandFans = new DocExpandData();
        } else {
            isFirstSet = false;
            tvNextArtcile.setVisibility(View.GONE);
            if (bundle.containsKey("data")) {
                expandFans = (DocExpandData) bundle.getSerializable("data");
                setView(expandFans);
                // For status "0" or "30" the budget field is cleared and stays editable; any other
                // status switches it to increase-budget mode.
                if ("0".equals(expandFans.getStatus()) || "30".equals(expandFans.getStatus())) {
                    etCoin.setText("");
                } else {
                    changePreview();
                }
            }
        }
        // Runs after changePreview on purpose: in increase-budget mode the label check inside
        // getAllMoney makes it return without a request.
        getAllMoney();
        manager = new CalendarManager(this);
        manager2 = new CalendarManager(this);
        // Watchers are attached only after setView(data) has filled the fields, so loading a plan
        // does not trigger showForcastPay or the name-length watcher.
        setView();
        // Registered here and unregistered in onDestroy; it receives the account selection made on
        // the account list screen.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SURE_SELECT_ACCOUNT");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Derives the spend range and the budget floor from the accounts' read counts. For example,
     * with price "0.5", total 30000, min 2000 and max 10000: need = 15000, minNeed = 2000 × 0.5 ×
     * 0.1 = 100, and maxNeed = 5000. Since 5000 > 1000, the floor becomes 5000, the hint reads
     * "5000.0起设" and the tip reads "100~15000元". If maxNeed were 800, the floor would stay at
     * 1000. A price that fails to parse leaves the earlier floor and tip untouched.
     */
    private void showForcastPay(String sing_price) {
        if (totalReandNum > 0) {
            if (sing_price != null && !"".equals(sing_price)) {
                try {
                    double single = Double.parseDouble(sing_price);
                    double need = single * totalReandNum;
                    double minNeed = minReandNum * single * singlePrice;//最少按一毛
                    double maxNeed = maxReandNum * single;//最多按单篇阅读量最多的预算
                    tvNeedCointip.setVisibility(View.VISIBLE);
                    DecimalFormat df = new DecimalFormat("#.##");
                    // Rounds maxNeed to at most two decimals through the "#.##" format before
                    // comparing it with 1000.
                    double num = Double.parseDouble(df.format(maxNeed));
                    if (num > 1000) {
                        minPreviewMoney = num;
                        accountPreview = num;//定向账号最低投放
                    } else {
                        minPreviewMoney = 1000;
                        accountPreview = 1000;
                    }
                    etCoin.setHint(minPreviewMoney + "起设");
                    tvNeedCointip.setText("实时预计：" + df.format(minNeed) + "~" + df.format(need) + "元");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                etCoin.setHint("1000起设");
                tvNeedCointip.setVisibility(View.GONE);
            }
        } else {
            etCoin.setHint("1000起设");
            tvNeedCointip.setVisibility(View.GONE);
        }
    }

    private void setView() {
        // Limits the plan name to 20 characters.
        etName.addTextChangedListener(new MaxLengthWatcher(20, etName, this));
        etMetaAlias.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the two-decimal helper on the editable before the text is read back, so the
                // estimate uses whatever text the helper leaves.
                ViewToolUtils.setEditTextNumberDecimal2(2, s);
                String sing_price = etMetaAlias.getText().toString().trim();
                showForcastPay(sing_price);
            }
        });
        etCoin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the two-decimal helper to the budget field as it changes.
                ViewToolUtils.setEditTextNumberDecimal(etCoin, 2, s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.ll_look_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(ExpandDocSettingActivity.this, HelpDetailsActivity.class);
                intent3.putExtra("title", "涨粉案例展示");
                intent3.putExtra("url", "http://m.appsite.example/index/buy");
                startActivity(intent3);
            }
        });
        // Returning false lets the touch still reach the field, so it gains focus and opens the
        // keyboard while the scroll is queued.
        etCoin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView();
                return false;
            }
        });
    }

    /**
     * Waits 300 ms, letting the keyboard resize the window, then scrolls to the bottom so the
     * budget field stays visible; scrollTo clamps offsets past the end.
     */
    private void changeScrollView() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mScrollView.scrollTo(0, mScrollView.getHeight());
            }
        }, 300);
    }

    /**
     * Fetches the account balance and shows it in tvAddCoin. The response is parsed on the
     * callback thread, while the views are updated from a Runnable posted to the main looper. A
     * non-zero errcode or a missing "data"/"account" object leaves enable_money unchanged, and
     * JSON errors are only logged.
     */
    private void getAllMoney() {
        if (!"增加预算".equals(tvAddCoin.getText().toString())) {
            WxbHttpComponent.getInstance().getAccountCoin(new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        String string = response.body().string();
                        final JSONObject jsonObject = new JSONObject(string);
                        final int ret = jsonObject.getInt("errcode");
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                if (ret == 0) {
                                    try {
                                        if (jsonObject.has("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            if (data.has("account")) {
                                                JSONObject object = data.getJSONObject("account");
                                                enable_money = object.getString("enable_money");
                                                tvAddCoin.setText("可用金额：" + enable_money + "元");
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

    @Override
    protected void onResume() {
        super.onResume();
        // The page start/end calls are paired across onResume and onPause, so analytics records
        // the time spent on this screen.
        MobclickAgent.onPageStart("WAPDSZPage"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WAPDSZPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Puts a running plan's budget into increase-budget mode. The field shows the remaining money,
     * cannot be typed into, and a tap on the label opens AddAccountPreviewActivity. That screen
     * returns under request code 50 with the new amount.
     */
    private void changePreview() {
        try {
            preview = expandFans.getLeft_money();
            tvAddCoin.setText("增加预算");
            tvAddCoin.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
            ViewToolUtils.showTextViewDrawable(this, tvAddCoin, 0, R.mipmap.icon_next_activity);
            tvForst.setText("现有预算(元)");
            // TYPE_NULL suppresses the keyboard, so the budget can only change through the
            // add-budget screen.
            etCoin.setInputType(InputType.TYPE_NULL);//不可输入
            tvAddCoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(ExpandDocSettingActivity.this, "IncreaseBudget");
                    Intent intent = new Intent(ExpandDocSettingActivity.this, AddAccountPreviewActivity.class);
                    intent.putExtra("preview", preview + "");
                    intent.putExtra("id", expandFans.getId());
                    intent.putExtra("doc", "0");
                    startActivityForResult(intent, 50);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the unbound views and routes row clicks to onClick. It also wires the switch and
     * checkbox listeners that show and hide sections and keep the two receive-document checkboxes
     * mutually exclusive.
     */
    private void initView() {
        etName = (EditText) findViewById(R.id.et_meta_name);
        etCoin = (EditText) findViewById(R.id.et_add_coin);
        tvAddCoin = (TextView) findViewById(R.id.tv_add_coin);
        tvNameTip = (TextView) findViewById(R.id.tv_meta_edit_url);
        tvForst = (TextView) findViewById(R.id.tv_add_coin1);
        tvAres = (TextView) findViewById(R.id.tv_accoutn_area);
        tvSex = (TextView) findViewById(R.id.tv_accoutn_sex);
        tvIndustry = (TextView) findViewById(R.id.tv_accoutn_industry);
        llIndustry = (LinearLayout) findViewById(R.id.ll_accoutn_industry);
        llArea = (LinearLayout) findViewById(R.id.ll_accoutn_area);
        llSex = (LinearLayout) findViewById(R.id.ll_accoutn_sex);
        llArea.setOnClickListener(this);
        llIndustry.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llWeixinCertify.setOnClickListener(this);
        llStartDate.setOnClickListener(this);
        llEndDate.setOnClickListener(this);
        tvNextArtcile.setOnClickListener(this);
        llAccountMedia.setOnClickListener(this);
        llStartTimes.setOnClickListener(this);
        llEndTiems.setOnClickListener(this);
        tvSingPriceTip.setOnClickListener(this);
        rlIsWorkday.setOnClickListener(this);
        rlNorequireTime.setOnClickListener(this);
        rlNogetDoc.setOnClickListener(this);
        rlHasRequire.setOnClickListener(this);
        rlChooseAccount.setOnClickListener(this);
        rlIsCertify.setOnClickListener(this);
        tvForst.setOnClickListener(this);
        tvGetOtherDoc.setOnClickListener(this);
        tvGetThisDoc.setOnClickListener(this);

        // Turning account targeting on restores the floor computed from the chosen accounts (or
        // 1000) and recomputes the estimate. Turning it off resets the floor to 1000 and hides the
        // estimate.
        swChooseAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llAccountMedia.setVisibility(View.VISIBLE);
                    if (accountPreview > 0) {
                        minPreviewMoney = accountPreview;
                    } else {
                        minPreviewMoney = 1000;
                    }
                    String sing_price = etMetaAlias.getText().toString().trim();
                    showForcastPay(sing_price);
                } else {
                    llAccountMedia.setVisibility(View.GONE);
                    minPreviewMoney = 1000;
                    etCoin.setHint("1000起设");
                    tvNeedCointip.setVisibility(View.GONE);
                }
            }
        });
        swHasRequire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llHasRequire.setVisibility(View.VISIBLE);
                } else {
                    llHasRequire.setVisibility(View.GONE);
                }
            }
        });
        swNorequireTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llRequireTimeContent.setVisibility(View.GONE);
                } else {
                    llRequireTimeContent.setVisibility(View.VISIBLE);
                }
            }
        });
        // Turning off the no-receive switch checks the other-document option. Its listener then
        // unchecks the this-document option and resets that option's label.
        swNogetDoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llGetDocContent.setVisibility(View.GONE);
                } else {
                    checkGetOtherDoc.setChecked(true);
                    llGetDocContent.setVisibility(View.VISIBLE);
                }
            }
        });
        // Checking either option unchecks the other and resets the other's label to its first
        // entry, so at most one stays checked with a live value.
        checkGetOtherDoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkGetThisDoc.setChecked(false);
                    tvGetThisDoc.setText(getThisDocTypes[0]);
                }
            }
        });
        checkGetThisDoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkGetOtherDoc.setChecked(false);
                    tvGetOtherDoc.setText(getOtherDocTypes[0]);
                }
            }
        });
        // A click toggles the box before this runs; re-checking it here means a click never leaves
        // the other-document option unchecked.
        checkGetOtherDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkGetOtherDoc.isChecked()) {
                    checkGetOtherDoc.setChecked(true);
                    checkGetThisDoc.setChecked(false);
                }
            }
        });
        checkGetThisDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkGetOtherDoc.isChecked()) {
                    checkGetOtherDoc.setChecked(false);
                    checkGetThisDoc.setChecked(true);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 (Save) appears only when editing an existing plan; new plans go forward
        // through the next-step button instead.
        if (!isFirstSet) {
            menu.add(Menu.NONE, 10, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 10:
                // Before the full validation in setExpandData, this checks that the budget is
                // present and at least the current floor. Only exceptions whose message mentions
                // "double" get the format-error toast; the rest are just logged.
                if (!"".equals(etCoin.getText().toString())) {
                    preview = etCoin.getText().toString().trim();
                    double count = 0;
                    try {
                        count = Double.parseDouble(preview);
                        if (count >= minPreviewMoney) {
                            setExpandData();
                        } else {
                            Toast.makeText(this, "预算金额不低于" + minPreviewMoney + "元", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        if (e.getMessage().contains("double")) {
                            Toast.makeText(this, "输入格式错误", Toast.LENGTH_LONG).show();
                        }
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "请输入预算金额", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return true;
    }

    /**
     * Fills the form from an existing plan: texts, dates, area and industry labels, sex and
     * verification choices, the time window and the receive-document options. When is_select is
     * "1", it also loads the plan's target accounts in the background.
     */
    public void setView(DocExpandData data) {
        etName.setText(data.getPlan_name());
        etMetaAlias.setText(data.getSingle_price());
        // A remaining amount of "0.00" or null leaves the budget field empty, so the user has to
        // enter a new one.
        if (data.getLeft_money() != null && !"0.00".equals(data.getLeft_money())) {
            etCoin.setText("" + data.getLeft_money());
        }
        String s_date = expandFans.getS_date();
        tvStartDate.setText(s_date);
        tvStartDate.setTextColor(getResources().getColor(R.color.history_voice_text));
        String e_date = expandFans.getE_date();
        tvEndDate.setText(e_date);
        tvEndDate.setTextColor(getResources().getColor(R.color.history_voice_text));
        // Opens the extra-requirements section whenever an existing plan is loaded.
        swHasRequire.setChecked(true);//有其他要求
        areaIds = (ArrayList<String>) data.getArea_id();
        StringBuilder sb = ToolUtil.showCityById(this, areaIds);
        // Drops the builder's last character, which the code treats as a trailing separator; an
        // empty result shows the no-limit text in the muted colour.
        tvAres.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
        if (sb.length() == 0) {
            tvAres.setTextColor(getResources().getColor(R.color.history_voice_length));
        } else {
            tvAres.setTextColor(getResources().getColor(R.color.history_voice_text));
        }
        List<String> inds = data.getTag_list_names();
        industrys = (ArrayList<String>) data.getTag_list();
        setIndustry(inds);
        weixin_vertify = data.getIs_weixin_verify() != null ? data.getIs_weixin_verify() : "0";
        setWeixinVertify();
        if (expandFans.getSex_male() != null) {
            sex_man = expandFans.getSex_male();
        }
        if (expandFans.getSex_female() != null) {
            sex_woman = expandFans.getSex_female();
        }
        setSex();
        swIsWorkday.setChecked("1".equals(expandFans.getIs_workday()));//仅工作日推送
        // The time window is restored only when both ends are non-empty. The indexes are recovered
        // by text, and text outside the lists maps to index 0.
        if (expandFans.getS_time() != null && expandFans.getE_time() != null && !"".equals(expandFans.getS_time()) && !"".equals(expandFans.getE_time())) {
            swNorequireTime.setChecked(false);
            tvStartTimes.setText(expandFans.getS_time());
            tvEndTiems.setText(expandFans.getE_time());
            startTimeIndex = setMinPos(expandFans.getS_time());
            endTimeIndex = setMaxPos(expandFans.getE_time());
        }
        String relate_other = expandFans.getRelate_other();
        String media_period = expandFans.getMedia_period();
        // Reads back the same encoding that the save paths write: media_period "-1" with
        // relate_other "yes" means no receiving. Otherwise, "yes" selects the other-document
        // option and "no" the this-document option, with media_period giving the day count.
        // Missing values also mean no receiving.
        if (expandFans.getMedia_period() != null && relate_other != null && !"".equals(expandFans.getMedia_period()) && !"".equals(relate_other)) {
            if (expandFans.getMedia_period().equals("-1") && relate_other.equals("yes")) {
                getDocIndex = -1;
                swNogetDoc.setChecked(true);
            } else {
                swNogetDoc.setChecked(false);
                // A media_period that is not an integer throws NumberFormatException here, which
                // is not caught inside setView.
                getDocIndex = Integer.parseInt(media_period);
                if (relate_other.equals("yes")) {
                    checkGetOtherDoc.setChecked(true);
                    tvGetOtherDoc.setText(getDocAccept(getDocIndex, true));
                } else if (relate_other.equals("no")) {
                    checkGetThisDoc.setChecked(true);
                    tvGetThisDoc.setText(getDocAccept(getDocIndex, false));
                }
            }
        } else {
            getDocIndex = -1;
            swNogetDoc.setChecked(true);
        }
        if ("1".equals(expandFans.getIs_select())) {
            swChooseAccount.setChecked(true);//有投放账号
            // Requests page 1 with up to 500 of the plan's target accounts off the main thread,
            // stores them through the DAO, and rebuilds the account label, raw ids and read-count
            // figures from them.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = WxbHttpComponent.getInstance().getSingleDocMediaAction(1, 500, expandFans.getId());
                        DealNetResponse.dealWxbResponse(ExpandDocSettingActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                            @Override
                            public void exec() {
                                try {
                                    List<MediaAccountEntity> list = new ArrayList<>();
                                    if (jsonObject.has("data")) {
                                        JSONArray statistic = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < statistic.length(); i++) {
                                            JSONObject jsonObject1 = statistic.getJSONObject(i);
                                            MediaAccountEntity object = gson.fromJson(String.valueOf(jsonObject1), MediaAccountEntity.class);
                                            list.add(object);
                                        }
                                        // 添加到数据库
                                        DBHelper.getHelper(ExpandDocSettingActivity.this).getMediaAccountEntityDao().create(list);
                                        if (list.size() > 0) {
                                            totalCount = jsonObject.has("totalCount") ? jsonObject.getInt("totalCount") : 0;
                                            String accounts = "";
                                            mediaAccounts = "";
                                            totalReandNum = 0;
                                            // Names are joined with "、" and raw ids with ",", with
                                            // no separator after the last item. For example, with
                                            // averages 300, 100 and 500 the total is 900, the min
                                            // is 100 and the max is 500. The min is seeded from
                                            // the first account, because it starts at 0. The max
                                            // only rises from its current value.
                                            for (int i = 0; i < list.size(); i++) {
                                                MediaAccountEntity accountEntity = list.get(i);
                                                accounts += (i == list.size() - 1 ? accountEntity.getWx_name() : accountEntity.getWx_name() + "、");
                                                mediaAccounts += (i == list.size() - 1 ? accountEntity.getRaw_id() : accountEntity.getRaw_id() + ",");
                                                int avg = accountEntity.getIdx1_read_num_avg();
                                                totalReandNum += avg;
                                                if (avg > maxReandNum) {
                                                    maxReandNum = avg;
                                                }
                                                if (i == 0 || avg < minReandNum) {
                                                    minReandNum = avg;
                                                }
                                            }
                                            tvAccountMedia.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
                                            // The label shows the server's totalCount, which can
                                            // be larger than the number of accounts loaded here.
                                            tvAccountMedia.setText("[" + totalCount + "个]" + accounts);
                                            //显示预计投放金额
                                            showForcastPay(data.getSingle_price());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new DealNetResponse.FailureCallback() {
                            @Override
                            public void exec() {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }

    }

    /**
     * Maps the verification code to its label: "1" means certified only, "-1" means non-certified
     * only, and anything else means no limit.
     */
    private void setWeixinVertify() {
        if ("1".equals(weixin_vertify)) {
            tvWeixinCertify.setText("只投认证号");
        } else if ("-1".equals(weixin_vertify)) {
            tvWeixinCertify.setText("只投非认证号");
        } else {
            tvWeixinCertify.setText("不限");
        }
    }

    /**
     * Turns a day count into its label, for example 15 gives "15天后可接". For the this-document
     * option, -1 gives the once-only text instead.
     */
    private String getDocAccept(int index, boolean isOther) {
        String text = index + "天后可接";
        if (!isOther && index == -1) {
            text = "仅一次";
        }
        return text;
    }

    /**
     * Shows at most one threshold: a male value wins if both are set. "", "0" and "null" count as
     * unset, and when both are unset the no-limit text is shown in the muted colour. For example,
     * sex_man "60" gives "男性≥60%".
     */
    private void setSex() {
        if ("".equals(sex_man) && "".equals(sex_woman)) {
            tvSex.setText("不限");
            tvSex.setTextColor(getResources().getColor(R.color.history_voice_length));
        } else {
            if ("".equals(sex_man) || "0".equals(sex_man) || "null".equals(sex_man)) {
                if ("".equals(sex_woman) || "0".equals(sex_woman) || "null".equals(sex_woman)) {
                    tvSex.setText("不限");
                    tvSex.setTextColor(getResources().getColor(R.color.history_voice_length));
                } else {
                    tvSex.setText("女性≥" + sex_woman + "%");
                    tvSex.setTextColor(getResources().getColor(R.color.history_voice_text));
                }
            } else {
                tvSex.setText("男性≥" + sex_man + "%");
                tvSex.setTextColor(getResources().getColor(R.color.history_voice_text));
            }

        }
    }

    /**
     * Shows up to the first seven names joined by "、"; an empty list leaves the label as it was.
     */
    private void setIndustry(List<String> inds) {
        if (inds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < inds.size(); i++) {
                if (i < 7) {
                    sb.append(inds.get(i) + "、");
                }
            }
            tvIndustry.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
            if ("不限".equals(tvAccoutnIndustry.getText().toString())) {
                tvIndustry.setTextColor(getResources().getColor(R.color.history_voice_length));
            } else {
                tvIndustry.setTextColor(getResources().getColor(R.color.history_voice_text));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Codes: 40 area, 20 sex, 30 industry, 50 added
        // budget, 60 next step finished, 70 verification, 100 recharge, 101 account list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 40:
                    Bundle extras = data.getExtras();
                    areaIds = extras.getStringArrayList("city");
                    StringBuilder sb = ToolUtil.showCityById(ExpandDocSettingActivity.this, areaIds);
                    tvAres.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
                    if (sb.length() == 0) {
                        tvAres.setTextColor(getResources().getColor(R.color.history_voice_length));
                    } else {
                        tvAres.setTextColor(getResources().getColor(R.color.history_voice_text));
                    }
                    break;
                // The sex screen returns at most one side; whichever arrives clears the other, and
                // neither clears both.
                case 20:
                    if (data.hasExtra("sex_man")) {
                        sex_man = data.getStringExtra("sex_man");
                        sex_woman = "";
                    } else if (data.hasExtra("sex_woman")) {
                        sex_woman = data.getStringExtra("sex_woman");
                        sex_man = "";
                    } else {
                        sex_man = "";
                        sex_woman = "";
                    }
                    setSex();
                    break;
                case 30:
                    Bundle bundle = data.getExtras();
                    List<String> inds = bundle.getStringArrayList("industry_name");
                    industrys = bundle.getStringArrayList("industry");
                    setIndustry(inds);
                    break;
                case 50:
                    preview = data.getStringExtra("preview");
                    // Shows the raised budget. The getAllMoney call returns early while tvAddCoin
                    // still shows the increase-budget label.
                    etCoin.setText(preview + "");
                    getAllMoney();
                    break;
                // The next-step screen finished successfully, so this screen closes as well.
                case 60:
                    finish();
                    break;
                case 70:
                    weixin_vertify = data.getStringExtra("weixin_vertify");//是否认证的字符串返回
                    setWeixinVertify();
                    break;
                case 100:
                    getAllMoney();
                    break;
                // Returning from the account list first resets the selection display; a selection
                // is restored through the SURE_SELECT_ACCOUNT broadcast.
                case 101:
                    tvAccountMedia.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
                    tvAccountMedia.setText("请选择");
                    mediaAccounts = "";
                    totalReandNum = 0;
                    tvNeedCointip.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_accoutn_area:
                intent = new Intent(this, ChooseProvinceActivity.class);
                Bundle bundle0 = new Bundle();
                bundle0.putStringArrayList("city", areaIds);
                intent.putExtras(bundle0);
                startActivityForResult(intent, 40);
                break;
            case R.id.ll_accoutn_sex:
                // Passes only the threshold that is set, so the sex screen can pre-select it.
                intent = new Intent(this, ChooseDocSexActivity.class);
                //传值
                if (!"".equals(sex_man)) {
                    intent.putExtra("sex_man", sex_man);
                }
                if (!"".equals(sex_woman)) {
                    intent.putExtra("sex_woman", sex_woman);
                }
                startActivityForResult(intent, 20);
                break;
            case R.id.ll_accoutn_industry:
                intent = new Intent(this, ChooseIndustryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("industry", industrys);
                intent.putExtra("isTag", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, 30);
                break;
            case R.id.tv_sing_price_tip:
                ShowTipsDialog.showNotice(this, "提示", "通过审核后，若将每阅读单价调低，则需重新进行审核", new ShowTipsDialog.Callback() {
                    @Override
                    public void exec() throws IOException {
                    }
                });
                break;
            case R.id.ll_start_time:
                // The start row uses manager, and the end row uses manager2 through
                // selectLastTime.
                selectTime(expandFans.getS_date(), true);
                break;
            case R.id.ll_end_tiem:
                selectLastTime(expandFans.getE_date(), false);
                break;
            // Tapping any switch row toggles its switch, which fires that switch's change listener
            // as if the switch itself were tapped.
            case R.id.rl_is_workday:
                changeSwState(swIsWorkday);
                break;
            case R.id.rl_norequire_time:
                changeSwState(swNorequireTime);
                break;
            case R.id.ll_start_times:
                setStartTimeLimit();
                break;
            case R.id.ll_end_tiems:
                setEndTimeLimit();
                break;
            case R.id.rl_noget_doc:
                changeSwState(swNogetDoc);
                break;
            case R.id.tv_get_other_doc:
                chooseAcceptDocType(true);
                break;
            case R.id.tv_get_this_doc:
                chooseAcceptDocType(false);
                break;
            case R.id.rl_has_require:
                changeSwState(swHasRequire);
                break;
            case R.id.ll_weixin_certify:
                intent = new Intent(this, DocWeixinVertifyActivity.class);
                intent.putExtra("weixin_vertify", weixin_vertify);
                startActivityForResult(intent, 70);
                break;
            case R.id.rl_choose_account:
                changeSwState(swChooseAccount);
                break;
            case R.id.ll_account_media:
                intent = new Intent(this, ListMediaAccountActivity.class);
                // The plan id and count are passed only after accounts have been loaded for an
                // existing plan.
                if (totalCount > 0) {
                    intent.putExtra("totalCount", totalCount);
                    intent.putExtra("id", expandFans.getId());
                }
                startActivityForResult(intent, 101);
                break;
            case R.id.tv_add_coin1:
                ShowTipsDialog.showNotice(this, "提示", "最低起投金额与选号直投中所选账号的阅读量相关", new ShowTipsDialog.Callback() {
                    @Override
                    public void exec() throws IOException {
                    }
                });
                break;
            case R.id.tv_next_artcile:
                // New plans are validated by judgeData, which throws to abort this block, and are
                // then packed into a DocExpandData for the next screen. The same rules as
                // updateData apply: ids equal to "-1" are skipped, and joined ids have no trailing
                // comma (for example ["-1","3","5"] gives "3,5"). An unset time picker defaults to
                // 00:00 or 23:59. No-receive is sent as period "-1" with relate "yes".
                intent = new Intent(this, SetDocArticleActivity.class);
                try {
                    judgeData();
                    DocExpandData data = new DocExpandData();
                    data.setPlan_name(etName.getText().toString());
                    data.setSingle_price(etMetaAlias.getText().toString());
                    data.setLeft_money(etCoin.getText().toString());
                    data.setS_date(tvStartDate.getText().toString());
                    data.setE_date(tvEndDate.getText().toString());
                    if (swIsWorkday.isChecked()) {
                        data.setIs_workday("1");
                    } else {
                        data.setIs_workday("0");
                    }
                    data.setIs_setting("1");
                    StringBuilder sbIndus = new StringBuilder();
                    for (int i = 0; i < industrys.size(); i++) {
                        if (!"-1".equals(industrys.get(i))) {
                            sbIndus.append(industrys.get(i) + ",");
                        }
                    }
                    String strIndus = "";
                    if (sbIndus.length() > 0) {
                        strIndus = sbIndus.substring(0, sbIndus.length() - 1);
                    }
                    StringBuilder sbArea = new StringBuilder();
                    for (int i = 0; i < areaIds.size(); i++) {
                        if (!"-1".equals(areaIds.get(i))) {
                            sbArea.append(areaIds.get(i) + ",");
                        }
                    }
                    String strArea = "";
                    if (sbArea.length() > 0) {
                        strArea = sbArea.substring(0, sbArea.length() - 1);
                    }
                    data.setArea_ids(strArea);
                    data.setCategory_ids(strIndus);
                    data.setSex_male(sex_man);
                    data.setSex_female(sex_woman);
                    data.setIs_weixin_verify(weixin_vertify);//投认证
                    // Without account targeting the list string is sent empty, which the code
                    // treats as all accounts.
                    if (swChooseAccount.isChecked()) {
                        data.setIs_select("1");
                        data.setMeidia_list_str(mediaAccounts);
                    } else {
                        data.setIs_select("0");
                        data.setMeidia_list_str("");//所有账号
                    }
                    if (!swNorequireTime.isChecked()) {//限制时间
                        if ("请选择".equals(tvStartTimes.getText().toString())) {
                            data.setS_time("00:00");
                        } else {
                            data.setS_time(tvStartTimes.getText().toString());
                        }
                        if ("请选择".equals(tvEndTiems.getText().toString())) {
                            data.setE_time("23:59");
                        } else {
                            data.setE_time(tvEndTiems.getText().toString());
                        }
                    } else {
                        data.setS_time("");
                        data.setE_time("");
                    }
                    if (!swNogetDoc.isChecked()) {
                        data.setMedia_period(getDocIndex + "");
                        if (checkGetOtherDoc.isChecked()) {
                            data.setRelate_other("yes");
                        } else {
                            data.setRelate_other("no");
                        }
                    } else {
                        data.setMedia_period("-1");
                        data.setRelate_other("yes");//不接文
                    }
                    intent.putExtra("data", data);
                    startActivityForResult(intent, 60);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Flips the switch, so its OnCheckedChangeListener runs exactly as if the switch itself had
     * been tapped.
     */
    private void changeSwState(SwitchCompat sw) {
        if (sw.isChecked()) {
            sw.setChecked(false);
        } else {
            sw.setChecked(true);
        }
    }

    /**
     * Validates the form for both save and next step. It first runs the three empty-field helpers.
     * After that, each failed rule shows a message and throws, so the first failure stops the
     * caller. Unparsable numbers also throw, from Double.parseDouble.
     */
    private void judgeData() throws Exception {
        ViewToolUtils.showEditTextEmpty(this, etName, "派单主题");
        ViewToolUtils.showEditTextEmpty(this, etMetaAlias, "每阅读单价");
        ViewToolUtils.showEditTextEmpty(this, etCoin, "预算");
        if ("请选择".equals(tvStartDate.getText().toString())) {
            ToastUtils.showToast(this, "请选择开始日期");
            throw new Exception();
        }
        if ("请选择".equals(tvEndDate.getText().toString())) {
            ToastUtils.showToast(this, "请选择结束日期");
            throw new Exception();
        }
        if (!swNorequireTime.isChecked()) {
            if ("请选择".equals(tvStartTimes.getText().toString())) {
                ToastUtils.showToast(this, "请选择开始时间");
                throw new Exception();
            }
            if ("请选择".equals(tvEndTiems.getText().toString())) {
                ToastUtils.showToast(this, "请选择结束时间");
                throw new Exception();
            }
        }
        String start = tvStartDate.getText().toString();
        String end = tvEndDate.getText().toString();
        // compareDate(end, start) is true when start ≥ end, so an end date on the start day is
        // rejected as well as an earlier one.
        if (compareDate(end, start)) {
            ToastUtils.showToast(this, "开始时间不能等于或晚于结束时间");
            throw new Exception();
        }
        String s = etMetaAlias.getText().toString();
        double single = Double.parseDouble(s);
        // Unit price must lie between singlePrice (0.1) and 5, inclusive at both ends.
        if (single < singlePrice) {
            ToastUtils.showToast(this, "阅读单价不能小于" + singlePrice + "元");
            throw new Exception();
        }
        if (single > 5) {
            ToastUtils.showToast(this, "阅读单价不能大于5元");
            throw new Exception();
        }
        String s2 = etCoin.getText().toString();
        double single2 = Double.parseDouble(s2);
        if (single2 < minPreviewMoney) {
            ToastUtils.showToast(this, "预算金额不低于" + minPreviewMoney + "元");
            throw new Exception("预算金额不低于" + minPreviewMoney + "元");
        }
        // The balance check runs only after a non-zero balance has loaded. A budget above it opens
        // the recharge dialog instead of a toast.
        if (!enable_money.equals("0")) {
            double all = Double.parseDouble(enable_money);
            if (single2 > all) {
                showDialog("可用余额不足，当前可用余额为" + all + "元，");
                throw new Exception("预算金额不低于" + minPreviewMoney + "元");
            }
        }
    }

    /**
     * Opens the date calendar. For the start date, the usable range runs from today to one day
     * before the chosen end date, or to a fixed far-future bound when no end date is set. The
     * isStart == false branch uses the day after the start date as its lower bound. The calendar
     * takes dates without dashes, so yyyy-MM-dd becomes yyyyMMdd.
     */
    private void selectTime(String initDateTime, final boolean isStart) {
        String endTime = "";
        String date = DateUtils.getOtherDateTime(0);
        if (isStart) {//开始时间需要小于结束时间
            String string = tvEndDate.getText().toString();
            if (!"请选择".equals(string)) {
                endTime = string;
            }
        } else {//结束时间需要晚于开始时间
            String start = tvStartDate.getText().toString();
            if (!"请选择".equals(start)) {
                String minDate = DateUtils.getNearDateTime(start, 1);
                date = minDate;
            }
        }
        if ("".equals(endTime)) {
            endTime = "2050-12-12";
        } else {
            endTime = DateUtils.getNearDateTime(endTime, -1);//减一天
        }
        manager.setUsableDays(date.replace("-", ""), endTime.replace("-", ""));
        manager.setOnChooseListener(new Calendar.OnChooseListener() {
            @Override
            public void onSingleChoose(int year, int month, int day, boolean overdue, int gapToday, int weekday) {
                if (!overdue) {
                    // Month and day are zero-padded, so month 3 and day 7 give "-03-07" after the
                    // year, matching the yyyy-MM-dd form that compareDate parses.
                    String datetimeStr = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                    if (isStart) {
                        tvStartDate.setTextColor(getResources().getColor(R.color.history_voice_text));
                        tvStartDate.setText(datetimeStr);
                        // The choice is also written into expandFans, whose s_date/e_date onClick
                        // passes to the pickers.
                        expandFans.setS_date(datetimeStr);
                    } else {
                        tvEndDate.setTextColor(getResources().getColor(R.color.history_voice_text));
                        tvEndDate.setText(datetimeStr);
                        expandFans.setE_date(datetimeStr);
                    }
                }
            }
        });
        manager.show();
    }

    /**
     * Opens the end-date calendar, starting the usable range the day after the chosen start date
     * (or today when none is set), so the end always falls after the start, as judgeData requires.
     */
    private void selectLastTime(String initDateTime, final boolean isStart) {
        String endTime = "";
        String date = DateUtils.getOtherDateTime(0);
        String start = tvStartDate.getText().toString();
        String minDate = date;
        if (!"请选择".equals(start)) {
            minDate = DateUtils.getNearDateTime(start, 1);
        }
        if ("".equals(endTime)) {
            endTime = "2050-12-12";
        }
        manager2.setUsableDays(minDate.replace("-", ""), endTime.replace("-", ""));
        manager2.setOnChooseListener(new Calendar.OnChooseListener() {
            @Override
            public void onSingleChoose(int year, int month, int day, boolean overdue, int gapToday, int weekday) {
                if (!overdue) {
                    String datetimeStr = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                    tvEndDate.setTextColor(getResources().getColor(R.color.history_voice_text));
                    tvEndDate.setText(datetimeStr);
                    expandFans.setE_date(datetimeStr);
                }
            }
        });
        manager2.show();
    }


    /**
     * Returns true when today ≥ date, by day. For example, equal strings compare as 0, which gives
     * true. A string that fails to parse leaves its calendar at the current time.
     */
    private boolean compareDate(String date, String today) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar c1 = java.util.Calendar.getInstance();
        java.util.Calendar c2 = java.util.Calendar.getInstance();
        try {
            c1.setTime(df.parse(today));
            c2.setTime(df.parse(date));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        int result = c1.compareTo(c2);
        return result >= 0;
    }

    /**
     * Runs the full validation, joins the industry and area ids without "-1" entries or a trailing
     * comma, and only then shows the loading indicator and submits. A validation failure therefore
     * leaves no indicator to hide.
     */
    private void setExpandData() {
        try {
            judgeData();
            StringBuilder sbIndus = new StringBuilder();
            for (int i = 0; i < industrys.size(); i++) {
                if (!"-1".equals(industrys.get(i))) {
                    sbIndus.append(industrys.get(i) + ",");
                }
            }
            String strIndus = "";
            if (sbIndus.length() > 0) {
                strIndus = sbIndus.substring(0, sbIndus.length() - 1);
            }
            StringBuilder sbArea = new StringBuilder();
            for (int i = 0; i < areaIds.size(); i++) {
                if (!"-1".equals(areaIds.get(i))) {
                    sbArea.append(areaIds.get(i) + ",");
                }
            }
            String strArea = "";
            if (sbArea.length() > 0) {
                strArea = sbArea.substring(0, sbArea.length() - 1);
            }
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.showIndicator("正在提交...");
            updateData(strIndus, strArea, sex_man, sex_woman, dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the edited plan. The budget is included only for status "0", and is empty otherwise
     * because running plans change budget through the add-budget screen. is_setting is always "0".
     * An unrestricted time window sends empty times. The receive options default to the no-receive
     * pair ("-1", "yes").
     */
    private void updateData(String strIndus, String strArea, String man, String woman, final LoadingDialog dialog) throws Exception {
        String money = "";
        if ("0".equals(expandFans.getStatus())) {
            money = etCoin.getText().toString();
        }
        String is_workday = "0";
        String is_setting = "0";
        String is_select = "0";
        String is_certify = weixin_vertify;
        if (swIsWorkday.isChecked()) {
            is_workday = "1";
        }
        if (swChooseAccount.isChecked()) {
            is_select = "1";
        }
        String startTime = "";
        String endTime = "";
        if (!swNorequireTime.isChecked()) {
            if ("请选择".equals(tvStartTimes.getText().toString())) {
                startTime = "00:00";
            } else {
                startTime = tvStartTimes.getText().toString();
            }
            if ("请选择".equals(tvEndTiems.getText().toString())) {
                endTime = "23:59";
            } else {
                endTime = tvEndTiems.getText().toString();
            }
        }
        String relate_other = "yes";
        String media_period = "-1";
        if (!swNogetDoc.isChecked()) {
            media_period = getDocIndex + "";
            if (checkGetOtherDoc.isChecked()) {
                relate_other = "yes";
            } else {
                relate_other = "no";
            }
        }
        WxbHttpComponent.getInstance().adsdocSetAction(expandFans.getId(), etName.getText().toString(), man, woman, etMetaAlias.getText().toString(),
                money, tvStartDate.getText().toString(), tvEndDate.getText().toString(), strArea, strIndus, startTime, endTime, is_workday, is_setting, is_select,
                is_certify, mediaAccounts, media_period, relate_other, new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        // The body is read on the callback thread; addAccountRequest moves UI work
                        // onto the main looper itself.
                        final String res = response.body().string();
                        addAccountRequest(res, dialog);
                    }
                });
    }

    /**
     * Handles the save response: errcode 0 reports success, broadcasts "DELETE_EXPAND_ACCOUNT",
     * then returns RESULT_OK and closes. Code 101 opens the recharge dialog with the server
     * message. Other codes show the message, or the numeric code when the message is empty.
     * Unparsable JSON shows a generic failure toast.
     */
    private void addAccountRequest(String res, final LoadingDialog dialog) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            String msg = "";
            if (jsonObject.has("message")) {
                msg = jsonObject.getString("message");
            }
            final String finalMsg = msg;
            final int ret = jsonObject.getInt("errcode");

            if (ret == 0) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        dialog.hideIndicator();
                        Toast.makeText(ExpandDocSettingActivity.this, "修改设置成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("DELETE_EXPAND_ACCOUNT");
                        sendBroadcast(intent);
                    }
                });
                // setResult and finish are called directly on the callback thread, not inside the
                // posted Runnable.
                setResult(RESULT_OK);
                finish();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        dialog.hideIndicator();
                        if (ret == 101) {
                            showDialog(finalMsg);
                        } else if ("".equals(finalMsg)) {
                            ShowTipsDialog.showNotice(ExpandDocSettingActivity.this, "提示", "修改设置失败：" + ret, new ShowTipsDialog.Callback() {
                                @Override
                                public void exec() throws IOException {

                                }
                            });
                        } else {
                            ShowTipsDialog.showNotice(ExpandDocSettingActivity.this, "提示", "修改设置失败：" + finalMsg, new ShowTipsDialog.Callback() {
                                @Override
                                public void exec() throws IOException {

                                }
                            });
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    dialog.hideIndicator();
                    Toast.makeText(ExpandDocSettingActivity.this, "修改设置失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds the shared dialog layout with its delete button and divider hidden. The remaining
     * action opens RechargeMoneyActivity with the current balance as a double, and its result
     * (code 100) refreshes the balance. The dialog can only be closed with its own buttons.
     */
    public void showDialog(String msg) {
        View view1 = View.inflate(this, R.layout.dialog_expand_set, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
        tvTip.setText(msg + "您可以选择先去充值");
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpandDocSettingActivity.this, RechargeMoneyActivity.class);
                intent.putExtra("money", Double.parseDouble(enable_money));
                startActivityForResult(intent, 100);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Shows a wheel picker for one of the two receive-document options, starting on the entry that
     * matches the current label (or the first). On confirm, the chosen position becomes a day
     * count: for other documents 0→7, 1→15 and 2→30; for this document 0→-1, 1→7, 2→15 and 3→30.
     * The matching checkbox is then checked, whose listener clears the other option. For example,
     * this-document position 2 shows "15天后可接" and stores 15.
     */
    private void chooseAcceptDocType(final boolean isOtherDoc) {
        final TextView view;
        final String[] ss;
        if (isOtherDoc) {
            view = tvGetOtherDoc;
            ss = getOtherDocTypes;
        } else {
            view = tvGetThisDoc;
            ss = getThisDocTypes;
        }
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(Arrays.asList(ss));
        int pos = 0;
        for (int i = 0; i < ss.length; i++) {
            if (view.getText().toString().equals(ss[i])) {
                pos = i;
                break;
            }
        }
        wv.setSeletion(pos);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                .setTitle("选择限制时间")
                .setView(outerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = wv.getSeletedIndex();
                        // Guards against a selected index past the end of the chosen list.
                        if (ss.length > index) {
                            view.setText(ss[index]);
                            if (isOtherDoc) {//是否可接其他文
                                if (index == 0) {
                                    getDocIndex = 7;
                                }
                                if (index == 1) {
                                    getDocIndex = 15;
                                }
                                if (index == 2) {
                                    getDocIndex = 30;
                                }
                                checkGetOtherDoc.setChecked(true);
                            } else {
                                if (index == 0) {
                                    getDocIndex = -1;
                                }
                                if (index == 1) {
                                    getDocIndex = 7;
                                }
                                if (index == 2) {
                                    getDocIndex = 15;
                                }
                                if (index == 3) {
                                    getDocIndex = 30;
                                }
                                checkGetThisDoc.setChecked(true);
                            }
                        }
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Picks the window start. If the new start index passes the end index, the end resets to 23:59
     * (index 20). For example, with the end at index 3 ("07:00"), picking start index 5 ("05:00")
     * resets the end.
     */
    private void setStartTimeLimit() {
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(Arrays.asList(startTimeList));
        int pos = 0;
        for (int i = 0; i < startTimeList.length; i++) {
            if (tvStartTimes.getText().toString().equals(startTimeList[i])) {
                pos = i;
                break;
            }
        }
        wv.setSeletion(pos);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                .setTitle("选择开始时间")
                .setView(outerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvStartTimes.setText(startTimeList[wv.getSeletedIndex()]);
                        tvStartTimes.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
                        startTimeIndex = wv.getSeletedIndex();
                        if (startTimeIndex > endTimeIndex) {
                            tvEndTiems.setText("23:59");
                            endTimeIndex = 20;
                        }
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Offers only the end times from startTimeIndex on, so the window is at least four hours long.
     * The wheel position counts within that sub-list, so endTimeIndex is recovered from the text
     * with setMaxPos. For example, with startTimeIndex 6 the list begins at "10:00", and position
     * 2 gives "12:00", which maps to index 8.
     */
    private void setEndTimeLimit() {
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        final List<String> list = new ArrayList<>();
        for (int i = startTimeIndex; i < endTimeList.length; i++) {
            list.add(endTimeList[i]);
        }
        wv.setItems(list);
        int pos = 0;
        for (int i = 0; i < list.size(); i++) {
            if (tvEndTiems.getText().toString().equals(list.get(i))) {
                pos = i;
                break;
            }
        }
        wv.setSeletion(pos);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                .setTitle("选择结束时间")
                .setView(outerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvEndTiems.setText(list.get(wv.getSeletedIndex()));
                        tvEndTiems.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
                        endTimeIndex = setMaxPos(tvEndTiems.getText().toString());
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns the index of an exact text match in endTimeList, or 0 when the text is not found,
     * such as the placeholder.
     */
    private int setMaxPos(String time) {
        int pos = 0;
        for (int i = 0; i < endTimeList.length; i++) {
            if (time.equals(endTimeList[i])) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Same lookup against startTimeList; unmatched text gives 0, which means 00:00.
     */
    private int setMinPos(String time) {
        int pos = 0;
        for (int i = 0; i < startTimeList.length; i++) {
            if (time.equals(startTimeList[i])) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * With a "count" extra, it applies the account selection: label, raw ids, total read count as
     * a long, and min and max as ints. It then recomputes the estimate. Without that extra, it
     * clears the selection and hides the estimate.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SURE_SELECT_ACCOUNT".equals(intent.getAction())) {
                if (intent.hasExtra("count")) {
                    String ids = intent.getStringExtra("ids");
                    String names = intent.getStringExtra("names");
                    int count = intent.getIntExtra("count", 0);
                    tvAccountMedia.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
                    tvAccountMedia.setText("[" + count + "个]" + names);
                    mediaAccounts = ids;
                    totalReandNum = intent.getLongExtra("readnum", 0);
                    minReandNum = intent.getIntExtra("min", 0);
                    maxReandNum = intent.getIntExtra("max", 0);//最大阅读量
                    String s1 = etMetaAlias.getText().toString();
                    showForcastPay(s1);
                } else {
                    tvAccountMedia.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
                    tvAccountMedia.setText("请选择");
                    mediaAccounts = "";
                    totalReandNum = 0;
                    minReandNum = 0;
                    maxReandNum = 0;
                    tvNeedCointip.setVisibility(View.GONE);
                }

            }
        }
    }
}
