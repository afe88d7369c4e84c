/*
 * Search screen for coin bills. The user either types an order id and presses the keyboard's
 * search action, or taps one of nine preset labels; both open UseCoinListActivity with type 1 and
 * a title built from the input. The labels are bound in initView and share this activity as their
 * click listener. The cancel button, clear icon and text field use their own listeners, set in
 * onCreate.
 */
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.activity.UseCoinListActivity;

public class SearchCoinActivity extends Activity implements View.OnClickListener{
     /**
      * Preset labels. Each label's text becomes part of the bill title, and its view id picks the
      * key sent along with it.
      */
     TextView tv1;
     TextView tv10;
     TextView tv2;
     TextView tv3;
     TextView tv4;
     TextView tv6;
    TextView tv7;
    TextView tv8;
    TextView tv9;
    private EditText etSearch;
    private ImageView ivClean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the system bar with the app's main color before the layout is set.
        MyApplication.initSystemBar(this, R.color.gobal_color);

        setContentView(R.layout.activity_search_coin);
        // Must run before the listeners below, because etSearch and ivClean stay null until
        // initView assigns them.
        initView();
        findViewById(R.id.tv_cancle_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchCoinActivity.this.finish();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The clear icon is visible exactly when the field holds text. This is checked after
            // every edit, including the one the clear icon itself makes.
            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(etSearch.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field hides the icon again through the watcher, and focus returns
                // to the field so typing can resume.
                etSearch.setText("");
                etSearch.requestFocus();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // The search action is consumed even when the field is empty, in which case
                // nothing opens. Any other action returns false and falls through to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                    if (!"".equals(etSearch.getText().toString())) {
                        // The typed text is sent as order_id, and the title is that text plus a
                        // bill suffix; for example, typing 123 gives the title 123的账单.
                        Intent intent = new Intent(SearchCoinActivity.this, UseCoinListActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("order_id", etSearch.getText().toString());
                        intent.putExtra("title", etSearch.getText().toString() + "的账单");
                        startActivity(intent);
                    }
                }
                return handled;
            }
        });

    }

    private void initView() {
        tv1 = (TextView) findViewById(R.id.tv_arc_1);
        tv2 = (TextView) findViewById(R.id.tv_arc_2);
        tv3 = (TextView) findViewById(R.id.tv_arc_3);
        tv4 = (TextView) findViewById(R.id.tv_arc_4);
        tv6 = (TextView) findViewById(R.id.tv_arc_6);
        tv7 = (TextView) findViewById(R.id.tv_arc_7);
        tv8 = (TextView) findViewById(R.id.tv_arc_8);
        tv9 = (TextView) findViewById(R.id.tv_arc_9);
        tv10 = (TextView) findViewById(R.id.tv_arc_10);
        etSearch = (EditText) findViewById(R.id.et_article_search);
        ivClean = (ImageView) findViewById(R.id.iv_clean_search);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv6.setOnClickListener(this);
        tv7.setOnClickListener(this);
        tv8.setOnClickListener(this);
        tv9.setOnClickListener(this);
        tv10.setOnClickListener(this);
    }

        @Override
        public void onClick (View view){
            Intent intent = new Intent(SearchCoinActivity.this, UseCoinListActivity.class);
            intent.putExtra("type", 1);
            switch (view.getId()) {
                case R.id.tv_arc_1:
                    intent.putExtra("title", tv1.getText() + "账单");
                    intent.putExtra("key", 10);
                    break;
                case R.id.tv_arc_2:
                    intent.putExtra("title", tv2.getText() + "账单");
                    intent.putExtra("key", 30);
                    break;
                case R.id.tv_arc_3:
                    intent.putExtra("title", tv3.getText() + "账单");
                    intent.putExtra("key", 40);
                    break;
                case R.id.tv_arc_4:
                    intent.putExtra("title", tv4.getText() + "账单");
                    intent.putExtra("key", 50);
                    break;
                case R.id.tv_arc_6:
                    intent.putExtra("title", tv6.getText() + "账单");
                    intent.putExtra("key", 60);
                    break;
                case R.id.tv_arc_7:
                    intent.putExtra("title", tv7.getText() + "账单");
                    intent.putExtra("key", 70);
                    break;
                case R.id.tv_arc_8:
                    intent.putExtra("title", tv8.getText() + "账单");
                    intent.putExtra("key", 75);
                    break;
                case R.id.tv_arc_9:
                    intent.putExtra("title", tv9.getText() + "账单");
                    intent.putExtra("key", 80);
                    break;
                case R.id.tv_arc_10:
                    intent.putExtra("title", tv10.getText() + "账单");
                    intent.putExtra("key", 20);
                    break;
            }
            startActivity(intent);

        }

    }
