/*
 * Shows the city ids handed in under the "city" extra in a grid, and lets the user switch that
 * grid in and out of a delete-tag mode from one action-bar item. Leaving that mode sends the
 * adapter's current list back to the caller as an OK result under the same "city" key and closes
 * the screen. The Up button closes the screen without setting a result.
 */
package com.solvevex.weixiaobao;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import com.solvevex.weixiaobao.activity.ChooseProvinceActivity;
import com.solvevex.weixiaobao.adapter.SelectedCitiesAdapter;

import java.util.ArrayList;

public class ChoosedCitiesActivity extends AppCompatActivity {
    GridView gridView;
    ArrayList<String> cityIds;
    SelectedCitiesAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_choosed_cities);
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar!=null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);//显示返回键
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mActionBar.setElevation(0);
        }
        gridView=(GridView)findViewById(R.id.gv_choosed_cities);
        // The "city" extra is required, because getExtras() is dereferenced directly and an Intent
        // without extras gives null there.
        cityIds=getIntent().getExtras().getStringArrayList("city");
        adapter=new SelectedCitiesAdapter(cityIds,this);
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is matched in onOptionsItemSelected, and its title also serves as the mode
        // flag.
        menu.add(0, 10, 0, "编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case 10:
                // The title text is the only mode state. "编辑" (Edit) means editing has not
                // started, so the tap enters delete-tag mode and relabels the item "确定" (Confirm).
                // Any other title means the edit is finished.
                if("编辑".equals(item.getTitle())){
                    item.setTitle("确定");
                    adapter.showDeleteTag();
                }
                else {
                    item.setTitle("编辑");
                    adapter.removeDeleteTag();
                    Intent it=new Intent(ChoosedCitiesActivity.this,ChooseProvinceActivity.class);
                    Bundle bundle=new Bundle();
                    // This uses the same "city" key that onCreate reads, so the caller gets the
                    // edited list back in the form it sent.
                    bundle.putStringArrayList("city", (ArrayList<String>) adapter.getData());
                    it.putExtras(bundle);
                    setResult(RESULT_OK,it);
                    finish();
                }
                break;
        }
        return true;
    }
}
