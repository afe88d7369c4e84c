/*
 * Shows the details of one withdrawal record, which arrives as the serializable intent extra
 * "data". It fills text views bound by ButterKnife and turns the numeric status code into a status
 * label.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.WithdrawRecordData;

public class TixianRecordDetailActivity extends BaseActivity
{
    @Bind(R.id.tv_coin_id)
    TextView tvCoinId;
    @Bind(R.id.tv_state)
    TextView tvState;
    @Bind(R.id.tv_money)
    TextView tvMoney;
    @Bind(R.id.tv_coin_remain)
    TextView tvCoinRemain;
    @Bind(R.id.tv_coin_enable)
    TextView tvCoinEnable;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_account)
    TextView tvAccount;
    @Bind(R.id.tv_ask_time)
    TextView tvAskTime;
    @Bind(R.id.tv_get_time)
    TextView tvGetTime;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tixian_record_detail);
        // Binding must follow setContentView, since the views are looked up in the layout just
        // set.
        ButterKnife.bind(this);
        // The caller must supply the record under the key "data".
        WithdrawRecordData data = (WithdrawRecordData) getIntent().getSerializableExtra("data");

        tvCoinId.setText(data.getId());
        tvMoney.setText(data.getMoney());
        // tvCoinRemain shows the fee and tvCoinEnable the remark, whatever their names suggest.
        tvCoinRemain.setText(data.getFee());
        tvCoinEnable.setText(data.getRemark());

        tvName.setText(data.getCard_name());
        tvAccount.setText(data.getCard_num());

        tvAskTime.setText(data.getCreate_time());

        // The status text must parse as an integer. Only code 30 fills the payout time, and any
        // code not listed leaves the state text as the layout defines it.
        int status = Integer.parseInt(data.getStatus());
        switch (status)
        {
            case 0:
                tvState.setText("等待审核");
                break;
            case 10:
                tvState.setText("等待打款");
                break;
            case 20:
                tvState.setText("申请被拒绝");
                break;
            case 25:
                tvState.setText("打款失败");
                break;
            case 30:
                tvState.setText("已打款");
                tvGetTime.setText(data.getUpdate_time());
                break;
        }
    }
}
