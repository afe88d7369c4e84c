/*
 * Shows a screen built only from the activity_my_weixin_ads layout, with no further setup.
 */
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.os.Bundle;

public class MyWeixinAdsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_weixin_ads);
	}
	
}
