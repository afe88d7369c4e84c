/*
 * Filters a keyword ranking passed in by the caller and shows the matches in a table. onCreate
 * takes the day count for the title and parses the data extra into list, an array of objects with
 * keyword and exp_count. The action text doubles as the mode: the text watcher shows the search
 * label when the field has text and the cancel label when it is empty. onClick finishes on the
 * cancel label; otherwise getSearchData keeps entries whose keyword contains the typed text and
 * showDataView rebuilds the table from them.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeywordActivity extends Activity implements View.OnClickListener {
    /**
     * tvState's text is read back in onClick to decide between finishing and searching.
     */
    TextView tvState, tvTitle, tvNo;
    LinearLayout llCancle, llTop;
    TableLayout tableLayout;
    EditText etSearch;
    ImageView ivClean;
    /**
     * Full unfiltered ranking; never null after onCreate, since failures fall back to an empty
     * array.
     */
    JSONArray list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_search_keyword);
        initView();
        // The day count defaults to 7 when the extra is absent.
        tvTitle.setText(getIntent().getIntExtra("day", 7) + "天" + "关键字排行搜索");
        try {
            // Expects a JSON array string under "data". If it is missing or parsing fails, list is empty.
            String data = getIntent().getStringExtra("data");
            list = data == null ? new JSONArray() : new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
            list = new JSONArray();
        }
        setView();
    }

    private void setView() {
        etSearch.setOnClickListener(this);
        ivClean.setOnClickListener(this);
        tvState.setOnClickListener(this);
        findViewById(R.id.tv_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field hides the header, table and no-result text and turns the
                // action back into cancel.
                if ("".equals(etSearch.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                    tvState.setText("取消");
                    llTop.setVisibility(View.GONE);
                    tableLayout.setVisibility(View.GONE);
                    tvNo.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                    tvState.setText("搜索");
                }
            }
        });
    }

    private void showDataView(JSONArray list) {
        try {
            // A null or empty result hides the table and shows the no-result text.
            if (list != null && list.length() > 0) {
                llTop.setVisibility(View.VISIBLE);
                tableLayout.setVisibility(View.VISIBLE);
                tvNo.setVisibility(View.GONE);
                // Old rows are removed first so repeated searches do not stack tables.
                tableLayout.removeAllViews();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject row = list.getJSONObject(i);
                    TableRow tr = new TableRow(this);
                    TextView rankCell = new TextView(this);
                    // The rank is the position in the filtered array, not in the full list:
                    // matches at full positions 3 and 7 show as 1 and 2.
                    rankCell.setText("" + (i + 1));
                    // The themed getColor overload is used from Android M on, the older one below
                    // it.
                    rankCell.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                    rankCell.setGravity(Gravity.CENTER);
                    rankCell.setTextSize(10f);
                    rankCell.setPadding(3, 3, 3, 3);
                    // -2 is WRAP_CONTENT for the width; the height is a fixed 100 pixels.
                    tr.addView(rankCell, -2, 100);
                    TextView keywordCell = new TextView(this);
                    // getString throws if keyword or exp_count is missing; the empty catch below
                    // stops the build there and keeps the rows already added.
                    keywordCell.setText(row.getString("keyword"));
                    keywordCell.setGravity(Gravity.CENTER);
                    keywordCell.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                    keywordCell.setPadding(3, 3, 3, 3);
                    keywordCell.setTextSize(10f);
                    tr.addView(keywordCell);
                    TextView expCountCell = new TextView(this);
                    expCountCell.setText(row.getString("exp_count"));
                    expCountCell.setGravity(Gravity.CENTER);
                    expCountCell.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                    expCountCell.setTextSize(10f);
                    expCountCell.setPadding(3, 3, 3, 3);
                    tr.addView(expCountCell);
                    // A 1-pixel divider is added above every row.
                    View divider = new View(this);
                    divider.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.divider, null) : getResources().getColor(R.color.divider));
                    tableLayout.addView(divider, new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, 1));
                    tableLayout.addView(tr, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                    // Even indices (ranks 1, 3, 5) get the table background and odd ones white,
                    // giving striped rows.
                    if (i % 2 == 0) {
                        tr.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.view_func_table_bg, null) : getResources().getColor(R.color.view_func_table_bg));
                    } else {
                        tr.setBackgroundColor(Color.WHITE);
                    }
                }
            } else {
                tableLayout.setVisibility(View.GONE);
                tvNo.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    private void initView() {
        tvState = (TextView) findViewById(R.id.tv_cancle_search);
        tvTitle = (TextView) findViewById(R.id.tv_bar_title);
        tvNo = (TextView) findViewById(R.id.tv_load_more);
        llCancle = (LinearLayout) findViewById(R.id.rl_search_cancle);
        tableLayout = (TableLayout) findViewById(R.id.table_keyword_search);
        etSearch = (EditText) findViewById(R.id.et_article_search);
        ivClean = (ImageView) findViewById(R.id.iv_clean_search);
        llTop = (LinearLayout) findViewById(R.id.ll_search_top);
        // Header and table stay hidden until the first search.
        llTop.setVisibility(View.GONE);
        tableLayout.setVisibility(View.GONE);
        llCancle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle_search:
                if ("取消".equals(tvState.getText().toString())) {
                    finish();
                } else {
                    // With an empty field getSearchData shows nothing, but the label still turns
                    // back to cancel.
                    getSearchData();
                    tvState.setText("取消");
                    hideSoftInput();
                }
                break;
            case R.id.iv_clean_search:
                etSearch.setText("");
                etSearch.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the keyboard so it opens for the cleared field when it was hidden.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    public void getSearchData() {
        String keyword = etSearch.getText().toString();
        JSONArray array = new JSONArray();
        int k = 0;
        if (!TextUtils.isEmpty(etSearch.getText())) {
            // Matching is a case-sensitive substring test on the untrimmed input, e.g. "gif"
            // matches "funny gif".
            for (int i = 0; i < list.length(); i++) {
                JSONObject object = null;
                try {
                    object = list.getJSONObject(i);
                    if (object.getString("keyword").contains(keyword)) {
                        // k counts only matches, so the filtered array has no gaps.
                        array.put(k, object);
                        k++;
                    }
                } catch (JSONException e) {
                    // An entry that is not an object or has no keyword is skipped and the loop
                    // continues.
                    e.printStackTrace();
                }

            }
            showDataView(array);
        }
    }

    //隐藏软键盘
    private void hideSoftInput() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only for the focused view's window, and only when the input method is
        // active and that view has a window token.
        if (imm.isActive()) {
            View view = getCurrentFocus();
            if (view != null) {
                IBinder binder = view.getWindowToken();
                if (binder != null) {
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

}
