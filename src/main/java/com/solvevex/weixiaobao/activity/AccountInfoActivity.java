/*
 * The media account that took an advertiser's order (opened from the account row of an order in
 * adapter.ExpandOrderAdapter with the extras "account" = the account's name and "id" = the order
 * id): its name, WeChat id, original id, QR code, and the push position, date and reads of the
 * order, read from the order details on the backend (getOrderDetails(1, id), field data.plan).
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one order's media account, with its push position, date and reads, loaded from the order
 * details.
 */
public class AccountInfoActivity extends BaseActivity {
    private TextView tvName, tvAlias, tvRawId, tvPosition, tvPushDate, tvRead;
    private ImageView ivQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_account_info);
        String account = getIntent().getStringExtra("account");
        // Without an "account" extra the title falls back to "接单账号".
        setTitle(account == null || account.length() == 0 ? "接单账号" : account);
        tvName = (TextView) findViewById(R.id.tv_info_name);
        tvAlias = (TextView) findViewById(R.id.tv_info_alias);
        tvRawId = (TextView) findViewById(R.id.tv_info_raw_id);
        tvPosition = (TextView) findViewById(R.id.tv_info_position);
        tvPushDate = (TextView) findViewById(R.id.tv_info_push_date);
        tvRead = (TextView) findViewById(R.id.tv_info_read);
        ivQrcode = (ImageView) findViewById(R.id.iv_info_qrcode);
        // The name from the extra shows at once. show() keeps it when the plan has no media_name.
        tvName.setText(account == null ? "" : account);
        load(getIntent().getStringExtra("id"));
    }

    /**
     * The request blocks, so it runs on a new thread. The dialog is hidden on the main looper
     * after both success and an exception.
     */
    private void load(final String orderId) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Type 1 with the order id.
                    final JSONObject json = WxbHttpComponent.getInstance().getOrderDetails(1, orderId);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            // An empty message is passed. The failure callback adds nothing, so
                            // the fields keep their first values.
                            DealNetResponse.dealWxbResponse(AccountInfoActivity.this, json, "", new DealNetResponse.SucceedCallback() {
                                @Override
                                public void exec() throws JSONException {
                                    // getJSONObject throws when data or plan is missing. The
                                    // callback hands that exception to DealNetResponse.
                                    show(json.getJSONObject("data").getJSONObject("plan"));
                                }
                            }, new DealNetResponse.FailureCallback() {
                                @Override
                                public void exec() {
                                }
                            });
                        }
                    });
                } catch (Exception e) {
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

    private void show(JSONObject plan) {
        tvName.setText(plan.optString("media_name", tvName.getText().toString()));
        tvAlias.setText(plan.optString("media_alias", ""));
        String rawId = plan.optString("raw_id", "");
        tvRawId.setText(rawId);
        int position = plan.optInt("position", 0);
        // Position 1 shows "头条", 3 shows "第3条", and 0 or a missing value leaves the line empty.
        tvPosition.setText(position == 1 ? "头条" : position > 1 ? "第" + position + "条" : "");
        // The actual push time is preferred; push_date is used only when real_push_time is absent.
        tvPushDate.setText(plan.optString("real_push_time", plan.optString("push_date", "")));
        tvRead.setText(plan.optString("real_read_num", "--"));
        // The QR is requested only with a raw id, and the same default picture stands for both
        // loading and failure.
        if (rawId.length() > 0) {
            WebchatComponent.displayImage(this, ivQrcode, "http://open.weixin.qq.com/qr/code/?username=" + rawId,
                    R.mipmap.article_default, R.mipmap.article_default);
        }
    }
}
