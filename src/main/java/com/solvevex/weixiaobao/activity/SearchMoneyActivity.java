/*
 * Shows a set of tappable labels, each of which opens UseCoinListActivity for one category. Every
 * label is wired to this activity's onClick. onClick builds one intent, sets type to 0, uses the
 * tapped label's text plus a fixed suffix as the title, adds a fixed integer key, and starts the
 * list screen. The action bar's up button finishes this screen.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

public class SearchMoneyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One field per label in the layout. They are kept after onCreate because onClick reads their
     * text to build the title.
     */
    TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10,tv15,tv90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_money);

        // Up navigation is enabled only when a support action bar is present.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On Lollipop and later the bar's elevation is set to 0, so it casts no shadow.
        if (null != actionBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        tv1 = (TextView)findViewById(R.id.tv_arc_1);
        tv2 = (TextView)findViewById(R.id.tv_arc_2);
        tv3 = (TextView)findViewById(R.id.tv_arc_3);
        tv4 = (TextView)findViewById(R.id.tv_arc_4);
        tv5 = (TextView)findViewById(R.id.tv_arc_5);
        tv6 = (TextView)findViewById(R.id.tv_arc_6);
        tv7 = (TextView)findViewById(R.id.tv_arc_7);
        tv8 = (TextView)findViewById(R.id.tv_arc_8);
        tv9 = (TextView)findViewById(R.id.tv_arc_9);
        tv90 = (TextView)findViewById(R.id.tv_arc_90);
        tv10 = (TextView)findViewById(R.id.tv_arc_10);
        tv15 = (TextView)findViewById(R.id.tv_arc_15);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv5.setOnClickListener(this);
        tv6.setOnClickListener(this);
        tv7.setOnClickListener(this);
        tv8.setOnClickListener(this);
        tv9.setOnClickListener(this);
        tv90.setOnClickListener(this);
        tv10.setOnClickListener(this);
        tv15.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true still reports the menu as created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every item is reported as consumed, not only home.
        return true;
    }

    @Override
    public void onClick(View v) {
        // type is always 0 from this screen; only title and key depend on which label was tapped.
        Intent intent = new Intent(SearchMoneyActivity.this,UseCoinListActivity.class);
        intent.putExtra("type",0);
        // The keys do not follow the view numbering. For example, tv_arc_2 sends 30, tv_arc_5
        // sends 20 and tv_arc_90 sends 100. Moving or renaming a label therefore needs its pairing
        // here kept intact. Every label registered in onCreate has a case here.
        switch (v.getId()){
            case R.id.tv_arc_1:
                // Example: a label whose text is X produces the title X followed by the fixed
                // suffix, and the key 10.
                intent.putExtra("title",tv1.getText()+"账单");
                intent.putExtra("key",10);
                break;
            case R.id.tv_arc_6:
                intent.putExtra("title",tv6.getText()+"账单");
                intent.putExtra("key",60);
                break;
            case R.id.tv_arc_7:
                intent.putExtra("title",tv7.getText()+"账单");
                intent.putExtra("key",70);
                break;
            case R.id.tv_arc_8:
                intent.putExtra("title",tv8.getText()+"账单");
                intent.putExtra("key",80);
                break;
            case R.id.tv_arc_2:
                intent.putExtra("title",tv2.getText()+"账单");
                intent.putExtra("key",30);
                break;
            case R.id.tv_arc_3:
                intent.putExtra("title",tv3.getText()+"账单");
                intent.putExtra("key",40);
                break;
            case R.id.tv_arc_4:
                intent.putExtra("title",tv4.getText()+"账单");
                intent.putExtra("key",50);
                break;
            case R.id.tv_arc_5:
                intent.putExtra("title",tv5.getText()+"账单");
                intent.putExtra("key",20);
                break;
            case R.id.tv_arc_9:
                intent.putExtra("title",tv9.getText()+"账单");
                intent.putExtra("key",90);
                break;
            case R.id.tv_arc_10:
                intent.putExtra("title",tv10.getText()+"账单");
                intent.putExtra("key",95);
                break;
            case R.id.tv_arc_15:
                intent.putExtra("title",tv15.getText()+"账单");
                intent.putExtra("key",75);
                break;
            case R.id.tv_arc_90:
                intent.putExtra("title",tv90.getText()+"账单");
                intent.putExtra("key",100);
                break;
        }

        startActivity(intent);

    }
}
