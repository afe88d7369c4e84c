/*
 * Lets the user withdraw a balance to a bound payout account. onCreate reads the available balance
 * from the launching intent. setData then asks the server for the bound account and its
 * verification state, and shows either the "no account" layout or the "account" layout. A separate
 * request fetches the minimum withdrawal amount. Typing an amount updates a fee preview. Tapping
 * the withdraw button checks the amount against the balance and the minimum, then sends the
 * request with the account id that setData stored. Returning from the account screen, or receiving
 * an EBAuth event, runs setData again.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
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
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.SureOldMobileActivity;
import com.solvevex.weixiaobao.activity.WithdrawRecordListActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.EBAuth;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFundsActivity extends BaseActivity {

	LinearLayout llNoAccount, llAccount;//未绑定账号布局、已绑定账号布局
	TextView tvAccount, tvMoney, tvExchange, tvSet, tvGet, tvTip;
	EditText etMoney;
	private ImageView ivClear;
	/**
	 * Balance ceiling taken from the launching intent; the withdraw click compares the entered
	 * amount against it.
	 */
	private double money = 0;
	/**
	 * Set only by setData when the account is verified and a card is present; this is the id sent
	 * with the withdrawal request.
	 */
	private String id;//账号id
	/**
	 * Stays 10 until the server replies. It is written on the HTTP callback and read by the UI
	 * thread.
	 */
	int minMoney = 10;//最低提现金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_funds);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Elevation is only set on API 21 and above, where the call is made.
		if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0);
		}

		initView();

		// With no extra, the default 0.0 makes every positive amount fail the balance check.
		money = getIntent().getDoubleExtra("money", 0.0);
		tvMoney.setText("最多可转出" + money + "元");

		setData();
		// Registered here and unregistered in onDestroy, so onEventMainThread only fires during
		// the activity's lifetime.
		EventBus.getDefault().register(this);

		tvTip.setText(Html.fromHtml("注意：工作日17点前提现的，当天到账。工作日17点后提现的，第二天到账，<font color=\"#f73d3d\">节假日顺延</font>，如有疑问请联系4000000000<br/><br/>" +
				"<font color=\"#f73d3d\">每个账户每天仅处理一次提现，充值金额不可提现，请联系客服退款（人工充值的部分除外）</font>"));

		//获取最低提现金额
		HashMap<String, String> params = new HashMap<String, String>();
		// A non-empty body without min_money resets the minimum to 10. A JSON error leaves the
		// previous value in place.
		WxbHttpComponent.getInstance().getSimpleData(params, new WxbHttpComponent.HttpCallback() {
			@Override
			public void exec(final Response response) throws IOException {
				String data = response.body().string();
				if (!"".equals(data)) {
					try {
						JSONObject mjo = new JSONObject(data);
						minMoney = mjo.has("min_money") ? mjo.getInt("min_money") : 10; //最低提现金额

						// Views are only touched on the main thread, so the hint update is posted
						// there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								etMoney.setHint("请输入提现金额（不低于" + minMoney + "元）");
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WithdrawalsPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WithdrawalsPage");
		MobclickAgent.onPause(this);
	}

	private void setData() {
		// The indicator is hidden on both ret branches inside the posted runnable, or in the catch.
		final LoadingDialog dialog = new LoadingDialog(WithdrawFundsActivity.this);
		dialog.showIndicator();
		WxbHttpComponent.getInstance().getAccountCoin(new WxbHttpComponent.HttpCallback() {
			@Override
			public void exec(final Response response) throws IOException {
				try {
					String data = response.body().string();
					final JSONObject mjo = new JSONObject(data);
					final int ret = mjo.getInt("errcode");
					// The whole UI update only happens when the response carries a data object;
					// without one (a failed request) the catch below hides the indicator.
					if (mjo.has("data")) {
						JSONObject jo = mjo.getJSONObject("data");
						final int flag = jo.getInt("flag");
						final JSONObject finalJo = jo;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// An errcode of 0 means success; any other value only hides the
								// indicator.
								if (ret == 0) {
									if (flag == 1) {//已绑定支付宝
										llNoAccount.setVisibility(View.GONE);
										llAccount.setVisibility(View.VISIBLE);
										try {
											int is_auth = 0;
											// A missing has_auth is treated as 0, meaning not
											// verified.
											if (finalJo.has("has_auth")) {
												is_auth = finalJo.getInt("has_auth");
											}
											if (is_auth == 1) {//是否已实名认证 1表示已经实名认证
												if (finalJo.has("card")) {
													JSONObject account = finalJo.getJSONObject("card");
													String card_num = account.getString("card_num");
													final String oriAccount = card_num;
													if (card_num.contains("@")) {
														String pre = card_num.substring(0, 3);
														String suf = card_num.substring(card_num.indexOf("@"));
														card_num = pre + "***" + suf;
													} else if (card_num.length() > 7) {
														String pre = card_num.substring(0, 3);
														String suf = card_num.substring(7);
														card_num = pre + "***" + suf;
													} else if (card_num.length() > 3) {
														String pre = card_num.substring(0, 3);
														card_num = pre + "***";
													}

													final String name = account.getString("truename");
													id = account.getString("id");

													tvAccount.setText(card_num + "（" + name + "）");

													// Reattached on every successful load. It passes the
													// unmasked account and name so the edit screen is
													// prefilled, and request code 10 makes
													// onActivityResult reload.
													findViewById(R.id.tv_change_account).setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent turnToWithdraw = new Intent(WithdrawFundsActivity.this, SetAlipayAccountActivity.class);
															turnToWithdraw.putExtra("id", id);
															turnToWithdraw.putExtra("name", name);
															turnToWithdraw.putExtra("account", oriAccount);
															startActivityForResult(turnToWithdraw, 10);
														}
													});
												}
											} else {
												// For an unverified account, the confirm button
												// opens SureOldMobileActivity with isAuth set, and
												// cancel closes this screen.
												ConfirmAlertDialog.showNotice(WithdrawFundsActivity.this, "提示", "请先实名认证，再进行提现", "立即认证", "取消", new ConfirmAlertDialog.SureCallback() {
													@Override
													public void exec() throws Exception {
														Intent sureOldMobile = new Intent(WithdrawFundsActivity.this, SureOldMobileActivity.class);
														sureOldMobile.putExtra("isAuth", true);
														startActivity(sureOldMobile);
													}
												}, new ConfirmAlertDialog.CancleCallback() {
													@Override
													public void exec() throws Exception {
														finish();
													}
												});
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									} else {//未绑定支付宝
										llNoAccount.setVisibility(View.VISIBLE);
										llAccount.setVisibility(View.GONE);
									}
									dialog.hideIndicator();
								} else {
									dialog.hideIndicator();
								}
							}
						});
					} else {
						throw new JSONException("no data");
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.hideIndicator();
				}
			}
		});
	}

	private void initView() {
		llNoAccount = (LinearLayout) findViewById(R.id.ll_no_alipay);
		llAccount = (LinearLayout) findViewById(R.id.ll_alipay);
		tvAccount = (TextView) findViewById(R.id.tv_alipay_account);
		tvMoney = (TextView) findViewById(R.id.tv_alipay_tips);
		etMoney = (EditText) findViewById(R.id.et_exchange_money);
		tvExchange = (TextView) findViewById(R.id.tv_exchange);
		tvSet = (TextView) findViewById(R.id.tv_alipay_set);
		tvGet = (TextView) findViewById(R.id.tv_exchange_money);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		ivClear = (ImageView) findViewById(R.id.iv_edt_clean);
		etMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				ViewToolUtils.setEditTextNumberDecimal2(2, s);

				// Non-empty input shows the clear icon, switches the button to its active
				// background and recomputes the fee preview.
				if (!"".equals(etMoney.getText().toString())) {
					ivClear.setVisibility(View.VISIBLE);
					tvExchange.setBackgroundResource(R.drawable.button_back);
					setWithdrawFee();
				} else {
					ivClear.setVisibility(View.GONE);
					tvExchange.setBackgroundResource(R.drawable.button_canot_back);
					tvGet.setText("支付宝扣除0.6%手续费");
				}

				// A lone "0" is cleared. setText re-enters afterTextChanged with an empty string,
				// which takes the else branch above and resets the button and fee text.
				if ("0".equals(etMoney.getText().toString())) {
					etMoney.setText("");
				}
			}
		});

		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etMoney.setText("");
			}
		});

		tvExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input does nothing: no event, no toast.
				final String money = etMoney.getText().toString().trim();
				if (!"".equals(money)) {
					MobclickAgent.onEvent(WithdrawFundsActivity.this, "SQTXAN");
					double moneyD = Double.parseDouble(money);

					// The balance check runs before the minimum check. With balance 50 and minimum
					// 10, entering 60 shows "insufficient balance", and entering 5 shows the
					// minimum message.
					if (WithdrawFundsActivity.this.money >= moneyD) {
						if (moneyD >= minMoney) {

							final LoadingDialog dialog = new LoadingDialog(WithdrawFundsActivity.this);
							dialog.showIndicator("正在发起提现申请...");
							// The amount is sent as the string form of the double, e.g. "100.0"
							// for input "100".
							WxbHttpComponent.getInstance().getFounds(id, "" + moneyD, new WxbHttpComponent.HttpCallback() {
								@Override
								public void exec(final Response response) throws IOException {
									try {
										JSONObject mjo = new JSONObject(response.body().string());
										// Both the code and the message fall back to defaults when
										// their keys are absent, so a bare body ends in the
										// failure branch.
										final int ret = mjo.has("errcode") ? mjo.getInt("errcode") : -1;
										final String errmsg = mjo.has("message") ? mjo.getString("message") : "提现失败";

										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												if (ret == 0) {
													dialog.hideIndicator();
													MyAccountActivity.MONEY_CHANGE = 1;
													ShowTipsDialog.showNotice(WithdrawFundsActivity.this, "提现申请已提交", "如逾期未到账可网页登录个人中心，提现账户中查看提现记录", new ShowTipsDialog.Callback() {
														@Override
														public void exec() throws IOException {
															finish();
														}
													});
												} else {
													dialog.hideIndicator();
													// The toast joins message and code, e.g. the default
													// failure text followed by "_-1".
													Toast.makeText(WithdrawFundsActivity.this, errmsg + "_" + ret, Toast.LENGTH_LONG).show();
												}
											}
										});

									} catch (final JSONException e) {
										// A parse failure still hides the indicator, and shows the
										// exception message on the main thread.
										e.printStackTrace();
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												dialog.hideIndicator();
												Toast.makeText(WithdrawFundsActivity.this, "提现失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							});
						} else {
							Toast.makeText(WithdrawFundsActivity.this, "提现金额不能低于" + minMoney + "元", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(WithdrawFundsActivity.this, "账户余额不足", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		tvSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same request code 10 is used without extras for a first-time binding, so a
				// successful return also reloads.
				Intent turnToWithdraw = new Intent(WithdrawFundsActivity.this, SetAlipayAccountActivity.class);
				startActivityForResult(turnToWithdraw, 10);
			}
		});

	}

	private void setWithdrawFee() {
		// Only called when the field is non-empty, from afterTextChanged.
		double money = Double.parseDouble(etMoney.getText().toString().trim());
		// Fee is 0.6% of the amount: 100 gives a fee of 0.60 and an arrival amount of 99.40, both
		// shown with two decimals.
		double fee = money * 0.006;
		double get = money - fee;


		// Below the minimum, only the plain rate text is shown, without the amounts.
		if (money >= minMoney) {
			String feeStr = String.format("%.2f", fee) + "元，实际到账为：";
			String getStr = "<font color=\"#46c68b\">" + String.format("%.2f", get) + "</font>元";

			tvGet.setText(Html.fromHtml("支付宝扣除0.6%手续费" + feeStr + getStr));
		} else {
			tvGet.setText("支付宝扣除0.6%手续费");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// setData only runs again when the account screen returns RESULT_OK for request 10.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			setData();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu item id 10 is matched in onOptionsItemSelected and is separate from request code
		// 10.
		menu.add(Menu.NONE, 10, Menu.NONE, "提现记录")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 10:
				Intent turnToCashRecode = new Intent(this, WithdrawRecordListActivity.class);
				startActivity(turnToCashRecode);
				break;
			// The up arrow enabled in onCreate closes the screen.
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		// Returns true for every item, including unhandled ones.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Any EBAuth event reloads the account and verification state, replacing the layouts and the
	 * stored id.
	 */
	@Subscribe
	public void onEventMainThread(EBAuth eb) {
		setData();
	}
}
