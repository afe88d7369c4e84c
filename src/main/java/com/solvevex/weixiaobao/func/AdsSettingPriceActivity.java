/*
 * Collects a base ad price and wanted and unwanted ad types for the accounts passed in the
 * launching intent, then submits everything to the server. Typing a whole number derives three
 * more prices at 7/10, 4/10 and 13/10 of it, using integer division. Two rows open
 * AdsChoiceActivity with request codes 10 (wanted) and 11 (unwanted), passing both lists.
 * onActivityResult rebuilds the matching list through getCategory and shows its labels. Save posts
 * the intent's account lists, the prices and both type lists on a worker thread, then reports the
 * server's message on the main thread.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdsSettingPriceActivity extends BaseActivity {

	private EditText etPrice;
	private LinearLayout llWant, llNotWant;
	private TextView tvPrice2, tvPrice3, tvPrice4;
	private TextView tvWant, tvNowant;
	/**
	 * Base price from the field, 0 when the field is empty; saveDatas reads it on the worker
	 * thread.
	 */
	private int num = 0;
	private ArrayList<String> ids = new ArrayList<String>();
	/**
	 * Both lists go to AdsChoiceActivity so that it can lock the opposite types, and each is
	 * rebuilt from that activity's result.
	 */
	private ArrayList<String> accepts = new ArrayList<String>();
	private ArrayList<String> rejects = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_setting_price);
		initView();
		etPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty input resets num to 0 and clears the derived prices. Non-numeric
				// input cannot parse, so the field is expected to accept only digits.
				String res = s.toString().trim();
				if (!"".equals(res)) {
					num = Integer.parseInt(res);
					// Integer division truncates: num 25 shows 17, 10 and 32.
					tvPrice2.setText("" + num * 7 / 10);
					tvPrice3.setText("" + num * 4 / 10);
					tvPrice4.setText("" + num * 13 / 10);
				} else {
					num = 0;
					tvPrice2.setText("");
					tvPrice3.setText("");
					tvPrice4.setText("");
				}
			}
		});
		llWant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdsSettingPriceActivity.this, AdsChoiceActivity.class);
				// "1" opens the wanted-types editor; request code 10 must match the branch in
				// onActivityResult.
				intent.putExtra("want", "1");
				intent.putStringArrayListExtra("accepts", accepts);
				intent.putStringArrayListExtra("rejects", rejects);
				startActivityForResult(intent, 10);
			}
		});
		llNotWant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdsSettingPriceActivity.this, AdsChoiceActivity.class);
				// "0" opens the unwanted-types editor under request code 11.
				intent.putExtra("want", "0");
				intent.putStringArrayListExtra("accepts", accepts);
				intent.putStringArrayListExtra("rejects", rejects);
				startActivityForResult(intent, 11);
			}
		});
	}

	private void initView() {
		etPrice = (EditText) findViewById(R.id.et_ads_setall);
		llWant = (LinearLayout) findViewById(R.id.ll_ads_set_want);
		llNotWant = (LinearLayout) findViewById(R.id.ll_ads_set_nowant);
		tvPrice2 = (TextView) findViewById(R.id.tv_ads_price2);
		tvPrice3 = (TextView) findViewById(R.id.tv_ads_price3);
		tvPrice4 = (TextView) findViewById(R.id.tv_ads_price4);
		tvWant = (TextView) findViewById(R.id.tv_ads_want);
		tvNowant = (TextView) findViewById(R.id.tv_ads_nowant);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes leave both lists and labels unchanged.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			ArrayList<String> acceptList = data.getStringArrayListExtra("acceptsReturn");
			// An empty result is handled here, because joining it would give "", which getCategory
			// would split into one empty part and fail to parse.
			if (acceptList.size() == 0) {
				accepts = new ArrayList<String>();
				tvWant.setText("");
			} else {
				// The codes are joined with a trailing space, e.g. ["7","18"] becomes "7 18 ";
				// split drops the trailing empty string, giving two parts.
				StringBuilder acceptSb = new StringBuilder();
				for (int i = 0; i < acceptList.size(); i++) {
					acceptSb.append(acceptList.get(i) + " ");
				}
				tvWant.setText(getCategory(acceptSb.toString(), 1));
			}
		}
		if (requestCode == 11 && resultCode == RESULT_OK) {
			ArrayList<String> rejectList = data.getStringArrayListExtra("rejectsReturn");
			if (rejectList.size() == 0) {
				rejects = new ArrayList<String>();
				tvNowant.setText("");
			} else {
				StringBuilder rejectSb = new StringBuilder();
				for (int i = 0; i < rejectList.size(); i++) {
					rejectSb.append(rejectList.get(i) + " ");
				}
				tvNowant.setText(getCategory(rejectSb.toString(), 0));
			}
		}

	}

	// rebuilds accepts (tag 1) or rejects (tag 0) and returns labels for the first three types
	private String getCategory(String category, int tag) {
		StringBuilder labels = new StringBuilder();
		String[] parts = category.split(" ");
		if (tag == 0) {
			rejects = new ArrayList<String>();
		} else {
			accepts = new ArrayList<String>();
		}
		// Only the first three codes are kept and labelled, so ["7","8","18","19"] leaves accepts
		// as ["7","8","18"] with the label "硬广,微店,管理培训". The comma depends on the index, not on
		// whether an earlier label was written.
		for (int i = 0; i < parts.length; i++) {
			if (i < 3) {
				// This local num shadows the price field, so the field is not changed here.
				int num = Integer.parseInt(parts[i].toString().trim());
				if (tag == 0) {
					rejects.add("" + num);
				} else {
					accepts.add("" + num);
				}
				switch (num) {
				case 7:
					if (i == 0) {
						labels.append("硬广");
					} else {
						labels.append(",硬广");
					}
					break;
				case 8:
					if (i == 0) {
						labels.append("微店");
					} else {
						labels.append(",微店");
					}
					break;
				case 18:
					if (i == 0) {
						labels.append("管理培训");
					} else {
						labels.append(",管理培训");
					}
					break;
				case 19:
					if (i == 0) {
						labels.append("品牌");
					} else {
						labels.append(",品牌");
					}
					break;
				case 20:
					if (i == 0) {
						labels.append("软广");
					} else {
						labels.append(",软广");
					}
					break;

				default:
					break;
				}

			}
		}
		return labels.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 10, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isBack = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isBack = true;
			break;
		default:
			saveDatas();
			// saveDatas only starts the thread and returns, so this activity is not finished and
			// the result arrives later as a toast.
			isBack = super.onOptionsItemSelected(item);
			break;
		}
		return isBack;
	}

	private void saveDatas() {
		// The server call runs off the main thread, and every UI update is posted back through the
		// main looper.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Account data comes from this activity's own launching intent, not from the
					// type editor.
					Intent intent = getIntent();
					ArrayList<String> names = intent.getStringArrayListExtra("names");
					ArrayList<String> ids = intent.getStringArrayListExtra("ids");
					ArrayList<String> originIds = intent.getStringArrayListExtra("originIds");
					ArrayList<String> fans = intent.getStringArrayListExtra("fans");
					ArrayList<String> weixinVertifys = intent.getStringArrayListExtra("weixinVertifys");
					ArrayList<String> desc = intent.getStringArrayListExtra("desc");
					ArrayList<String> biz = intent.getStringArrayListExtra("biz");
					// The fourth derived price sent here uses 13/10, the same factor the field
					// shows: with num = 25 both are 32. Both price groups reuse the same four values.
					JSONObject joBody = WxbHttpComponent.getInstance().addNewAccountToAds(names, ids, originIds, fans,
							weixinVertifys, null, null, biz, desc, "" + num, "" + num * 7 / 10, "" + num * 4 / 10,
							"" + num * 13 / 10, "" + num, "" + num * 7 / 10, "" + num * 4 / 10, "" + num * 13 / 10,
							accepts, rejects);
					// A response missing either key throws, and the catch logs it and shows a
					// failure message.
					final String errcode = joBody.getString("errcode");
					final String message = joBody.getString("message");
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							// Both outcomes show the server's message; only errcode "0" also opens
							// LocalWeixinAdsActivity.
							if ("0".equals(errcode)) {
								Toast.makeText(AdsSettingPriceActivity.this, message, Toast.LENGTH_SHORT).show();
								startActivity(new Intent(AdsSettingPriceActivity.this, LocalWeixinAdsActivity.class));
							} else {
								Toast.makeText(AdsSettingPriceActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					// Any exception from the call or from reading the response ends here and shows
					// the generic "保存失败" toast.
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(AdsSettingPriceActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}

}
