/*
 * Shows a fixed image explaining open rates, with a home button that closes the screen and no menu
 * items of its own.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ImageShowActivity extends BaseActivity {

//打开率相关说明图片展示
    @Bind(R.id.iv)
    ImageView iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        // Binding must follow setContentView, since the image view is looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        setTitle("打开率相关说明");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            // Home closes the screen; other items fall through to the superclass.
            ImageShowActivity.this.finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);

        }
        return result;
    }
}
