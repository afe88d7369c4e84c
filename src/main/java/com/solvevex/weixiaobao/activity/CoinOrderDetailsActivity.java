/*
 * Shows the details of one bill entry, either a money record (type 0) or a coin record (any other
 * type), fetched from the server by id. onCreate binds the views through initView, reads "id" and
 * "type" from the launching intent and sets the title. It then shows a loading dialog and fetches
 * the record on a background thread. The first element of the returned "data" array is rendered on
 * the main looper: shared fields first, then the balance fields, then a signed, coloured amount
 * chosen by the record's own "type" code. For coin records with an order id other than "0", a row
 * links to the order detail screen.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.OrderDetailsActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币账单详情页
 */
public class CoinOrderDetailsActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_order_details);
        // initView must run before the worker thread starts, because the runnable it posts writes
        // into the view fields that initView assigns.
        initView();

        id = getIntent().getStringExtra("id");
        // A missing "type" extra defaults to 0, so the screen then treats the entry as a money
        // bill.
        type = getIntent().getIntExtra("type",0);

        if (type == 0) {
            setTitle("人民币账单详情");
        }
        else setTitle("金币账单详情");

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在加载...");

        // The network call runs off the main thread; the anonymous Runnable keeps the response in
        // its own field, object.
        new Thread(new Runnable() {
            JSONObject object;
            @Override
            public void run() {
                try {
                    //获取账单数据
                    if (type == 0) {
                        object = WxbHttpComponent.getInstance().getMoneyList(1, 0, id);
                    } else {
                        // The coin query takes the same 1 and 0 arguments as the money query, plus
                        // an extra empty string before the id.
                        object = WxbHttpComponent.getInstance().getCoinList(1, 0, "", id);
                    }
                    // getInt and getJSONArray throw JSONException when a key is absent; the outer
                    // catch prints the stack trace and dismisses the dialog.
                    final int ret = object.getInt("errcode");
                    JSONArray array = object.getJSONArray("data");
                    // Only the first element is rendered, and an empty array only dismisses the
                    // dialog.
                    if (array.length() > 0) {
                        final JSONObject data = array.getJSONObject(0);
                        // Views may only be touched on the UI thread, so the result is posted to a
                        // main-looper Handler; ret and data are final so that the posted runnable
                        // can capture them.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Only errcode 0 fills the views; any other code just dismisses
                                // the dialog.
                                if (ret == 0) {
                                    try {
                                        tvTitle.setText(data.getString("remark"));
                                        tvID.setText(data.getString("id"));
                                        tvType.setText(data.getString("type_name"));
                                        tvNewTime.setText(data.getString("create_time"));
                                        // key is the record's own type code. It is separate from
                                        // the activity's type field, which only selects money or
                                        // coin.
                                        int key = data.getInt("type");

                                        if (type == 0) {
                                            tvCoinRemain.setText(data.getString("total_money"));
                                            tvCoinEnable.setText(data.getString("enable_money"));

                                            // The amount's sign and colour depend on the code. For
                                            // example, key 20 with income 5 shows "+5" in
                                            // gobal_color, and key 50 with pay 3 shows "-3" in
                                            // red_cancle. Codes that are not listed leave tvCoin
                                            // unchanged.
                                            switch (key) {
                                                case 10:
                                                case 20:
                                                case 40:
                                                case 60:
                                                    // data.get returns the raw JSON value, so a numeric
                                                    // income is joined by its toString with no
                                                    // formatting.
                                                    tvCoin.setText("+" + data.get("income"));
                                                    tvCoin.setTextColor(getResources().getColor(R.color.gobal_color));
                                                    break;
                                                case 30:
                                                case 50:
                                                case 80:
                                                    tvCoin.setText("-" + data.get("pay"));
                                                    tvCoin.setTextColor(getResources().getColor(R.color.red_cancle));
                                                    break;
                                                case 70:
                                                    // For code 70 the title gets a warning icon and
                                                    // becomes tappable to show a notice, and the amount
                                                    // is shown as "--".
                                                    ViewToolUtils.showTextViewDrawable(CoinOrderDetailsActivity.this, tvTitle, 0, R.mipmap.ic_warning);
                                                    tvTitle.setCompoundDrawablePadding(3);
                                                    tvTitle.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The callback's exec body is empty, so closing the
                                                            // notice does nothing more.
                                                            ShowTipsDialog.showNotice(CoinOrderDetailsActivity.this, "提示", "    申请提现成功后，该部分金额变为冻结状态，等待客服打款。<br/>    工作日17点前提现的，当天到账。工作日17点后提现的，第二天到账，节假日顺延，如有疑问请联系4000000000", new ShowTipsDialog.Callback() {
                                                                @Override
                                                                public void exec() throws IOException {

                                                                }
                                                            });
                                                        }
                                                    });
                                                    tvCoin.setText("--");
                                                    tvCoin.setTextColor(getResources().getColor(R.color.history_voice_text));
                                                    break;
                                                // Code 90 prints income with a minus sign, and code
                                                // 95 prints pay with a plus sign, the reverse of how
                                                // the other codes pair sign and field.
                                                case 90:
                                                    tvCoin.setText("-" + data.get("income"));
                                                    tvCoin.setTextColor(getResources().getColor(R.color.red_cancle));
                                                    break;
                                                case 95:
                                                    tvCoin.setText("+" + data.get("pay"));
                                                    tvCoin.setTextColor(getResources().getColor(R.color.gobal_color));
                                                    break;
                                            }
                                        } else {
                                            // Coin records take their balances from total_number
                                            // and enable_number instead of the money fields.
                                            tvCoinRemain.setText(data.getString("total_number"));
                                            tvCoinEnable.setText(data.getString("enable_number"));

                                            final String order_id = data.getString("order_id");
                                            // When the order id is "0", the row and its divider
                                            // keep whatever visibility the layout gives them.
                                            if (!"0".equals(order_id)) {
                                                rlPid.setVisibility(View.VISIBLE);
                                                vid.setVisibility(View.VISIBLE);
                                                tvPID.setText(order_id);
                                                // The click handler reads status_name, status and
                                                // order_id from the captured data only at click
                                                // time. A JSONException there is printed, and the
                                                // screen still starts with whatever extras were
                                                // added before the failure.
                                                rlPid.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(CoinOrderDetailsActivity.this, OrderDetailsActivity.class);
                                                        intent.putExtra("type",0);
                                                        try {
                                                            intent.putExtra("status_name",data.getString("status_name"));
                                                            intent.putExtra("status",data.getInt("status"));
                                                            intent.putExtra("id",data.getString("order_id"));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        startActivity(intent);
                                                    }
                                                });
                                            }

                                            // The coin codes differ from the money codes: 40 is
                                            // also income, and 75 joins 70 as a neutral "--"
                                            // without the warning icon.
                                            switch (key) {
                                                case 10:
                                                case 20:
                                                case 60:
                                                    tvCoin.setText("+" + data.get("income"));
                                                    tvCoin.setTextColor(getResources().getColor(R.color.gobal_color));
                                                    break;
                                                case 30:
                                                case 50:
                                                case 80:
                                                    tvCoin.setText("-" + data.get("pay"));
                                                    tvCoin.setTextColor(getResources().getColor(R.color.red_cancle));
                                                    break;
                                                case 70:
                                                case 75:
                                                    tvCoin.setText("--");
                                                    tvCoin.setTextColor(getResources().getColor(R.color.history_voice_text));
                                                    break;
                                                case 40:
                                                    tvCoin.setText("+" + data.get("income"));
                                                    tvCoin.setTextColor(getResources().getColor(R.color.gobal_color));
                                                    break;
                                            }
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                    dialog.hideIndicator();
                                }else {
                                    dialog.hideIndicator();
                                }
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(CoinOrderDetailsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Looks up every view this screen writes to; it must run after setContentView, because
     * findViewById searches the inflated layout.
     */
    private void initView(){
        vid = findViewById(R.id.view_order_id);
        rlPid = (RelativeLayout)findViewById(R.id.rl_coin_pid);
        tvCoin = (TextView)findViewById(R.id.tv_order_coin);
        tvTitle = (TextView)findViewById(R.id.tv_coin_title);
        tvID = (TextView)findViewById(R.id.tv_coin_id);
        tvNewTime = (TextView)findViewById(R.id.tv_coin_new);
        tvPID = (TextView)findViewById(R.id.tv_coin_pid);
        tvType = (TextView)findViewById(R.id.tv_coin_type);
        tvCoinRemain = (TextView)findViewById(R.id.tv_coin_remain);
        tvCoinEnable = (TextView)findViewById(R.id.tv_coin_enable);
    }

    /**
     * 0 selects the money bill; any other value selects the coin bill. It is set once from the
     * intent in onCreate.
     */
    private int type;
    private String id;
    TextView tvCoinRemain,tvCoinEnable,tvPID,tvTitle,tvID,tvType,tvNewTime,tvCoin;
    RelativeLayout rlPid;
    View vid;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the options menu can show, but adds no items to it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled, by finishing the screen; every selection is reported
        // as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
