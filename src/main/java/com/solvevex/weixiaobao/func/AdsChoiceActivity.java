/*
 * Lets the user mark five ad types, coded 7, 8, 18, 19 and 20, as either wanted or unwanted,
 * depending on the "want" extra. On start, setSwitch loads both lists from the launching intent.
 * It checks the switches found in the list being edited and makes the switches found in the
 * opposite list unclickable. After that, onCheckedChanged adds or removes codes in the edited list
 * as the user toggles. Any menu item other than home returns that list as the activity result and
 * finishes.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;

import java.util.ArrayList;

public class AdsChoiceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Each switch maps to one code in order: choice1 is 7, choice2 is 8, choice3 is 18, choice4 is
	 * 19 and choice5 is 20.
	 */
	private Switch choice1, choice2, choice3, choice4, choice5;
	/**
	 * Both lists hold codes as strings and are replaced by the intent's lists in setSwitch when
	 * the edited list's extra is present; otherwise they start empty.
	 */
	private ArrayList<String> accepts = new ArrayList<String>();
	private ArrayList<String> rejects = new ArrayList<String>();
	/**
	 * "0" means the rejects list is being edited; any other value, including null when the extra
	 * is missing, means accepts.
	 */
	private String isWant = "0";
	private boolean first = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_choice);
		setView();
	}

	private void setView() {
		choice1 = (Switch) findViewById(R.id.switch_ads_choice1);
		choice2 = (Switch) findViewById(R.id.switch_ads_choice2);
		choice3 = (Switch) findViewById(R.id.switch_ads_choice3);
		choice4 = (Switch) findViewById(R.id.switch_ads_choice4);
		choice5 = (Switch) findViewById(R.id.switch_ads_choice5);

		choice1.setOnCheckedChangeListener(this);
		choice2.setOnCheckedChangeListener(this);
		choice3.setOnCheckedChangeListener(this);
		choice4.setOnCheckedChangeListener(this);
		choice5.setOnCheckedChangeListener(this);

		// Listeners are attached before the state is restored, so setSwitch must raise first;
		// otherwise restoring accepts ["7"] would check choice1, fire onCheckedChanged and turn
		// the list into ["7","7"].
		isWant = getIntent().getStringExtra("want");
		if ("0".equals(isWant)) {
			setSwitch("rejects", "accepts");
		} else {
			setSwitch("accepts", "rejects");
		}
	}

	private void setSwitch(String tag, String noTag) {
		// suppress onCheckedChanged while restoring the initial state
		first = true;
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> notlist = new ArrayList<String>();
		// Without the edited list's extra, neither list is loaded and every switch stays unchecked
		// and clickable.
		if (getIntent().hasExtra(tag)) {
			if ("accepts".equals(tag)) {
				accepts = getIntent().getStringArrayListExtra(tag);
				rejects = getIntent().getStringArrayListExtra(noTag);
				list = accepts;
				notlist = rejects;
			}
			if ("rejects".equals(tag)) {
				rejects = getIntent().getStringArrayListExtra(tag);
				accepts = getIntent().getStringArrayListExtra(noTag);
				list = rejects;
				notlist = accepts;
			}
			// A code in the opposite list locks its switch: with want "1" and rejects ["8"],
			// choice2 cannot be toggled. A non-numeric entry throws NumberFormatException here.
			for (int i = 0; i < notlist.size(); i++) {
				int notype = Integer.parseInt(notlist.get(i));
				switch (notype) {
				case 7:
					choice1.setClickable(false);
					break;
				case 8:
					choice2.setClickable(false);
					break;
				case 18:
					choice3.setClickable(false);
					break;
				case 19:
					choice4.setClickable(false);
					break;
				case 20:
					choice5.setClickable(false);
					break;
				// Codes outside the five known ones are ignored in both loops.
				default:
					break;
				}
			}
			for (int i = 0; i < list.size(); i++) {
				int type = Integer.parseInt(list.get(i));
				switch (type) {
				case 7:
					choice1.setChecked(true);
					break;
				case 8:
					choice2.setChecked(true);
					break;
				case 18:
					choice3.setChecked(true);
					break;
				case 19:
					choice3.isClickable();
					choice4.setChecked(true);
					break;
				case 20:
					choice5.setChecked(true);
					break;
				default:
					break;
				}
			}
		}
		first = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The extra is read again here to pick the title; "0" shows the unwanted-types title. Item
		// id 10 is the save action.
		isWant = getIntent().getStringExtra("want");
		if ("0".equals(isWant)) {
			setTitle("不想接的广告类型");
		} else {
			setTitle("想接的广告类型");
		}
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
		// Every item except home, including save, goes through saveDatas, which finishes the
		// activity.
		default:
			saveDatas();
			isBack = super.onOptionsItemSelected(item);
			break;
		}
		return isBack;
	}

	private void saveDatas() {
		Intent intent = new Intent(AdsChoiceActivity.this, AdsPriceDetialActivity.class);
		// Only the edited list is returned, under "rejectsReturn" or "acceptsReturn"; the caller
		// reads the key that matches its request code.
		if("0".equals(isWant)){
			intent.putStringArrayListExtra("rejectsReturn", rejects);
		}else{
			intent.putStringArrayListExtra("acceptsReturn", accepts);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each user toggle changes only the edited list, chosen by isWant. add appends, so the
		// returned order follows the order of toggling.
		if (!first) {
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.switch_ads_choice1:
					if ("0".equals(isWant)) {
						rejects.add("7");
					} else {
						accepts.add("7");
					}
					break;
				case R.id.switch_ads_choice2:
					if ("0".equals(isWant)) {
						rejects.add("8");
					} else {
						accepts.add("8");
					}
					break;
				case R.id.switch_ads_choice3:
					if ("0".equals(isWant)) {
						rejects.add("18");
					} else {
						accepts.add("18");
					}
					break;
				case R.id.switch_ads_choice4:
					if ("0".equals(isWant)) {
						rejects.add("19");
					} else {
						accepts.add("19");
					}
					break;
				case R.id.switch_ads_choice5:
					if ("0".equals(isWant)) {
						rejects.add("20");
					} else {
						accepts.add("20");
					}
					break;
				default:
					break;
				}
			} else {
				// remove(Object) deletes the first equal string, so rejects ["7","18"] becomes
				// ["18"] after choice1 is unchecked.
				switch (buttonView.getId()) {
				case R.id.switch_ads_choice1:
					if ("0".equals(isWant)) {
						rejects.remove("7");
					} else {
						accepts.remove("7");
					}
					break;
				case R.id.switch_ads_choice2:
					if ("0".equals(isWant)) {
						rejects.remove("8");
					} else {
						accepts.remove("8");
					}
					break;
				case R.id.switch_ads_choice3:
					if ("0".equals(isWant)) {
						rejects.remove("18");
					} else {
						accepts.remove("18");
					}
					break;
				case R.id.switch_ads_choice4:
					if ("0".equals(isWant)) {
						rejects.remove("19");
					} else {
						accepts.remove("19");
					}
					break;
				case R.id.switch_ads_choice5:
					if ("0".equals(isWant)) {
						rejects.remove("20");
					} else {
						accepts.remove("20");
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
