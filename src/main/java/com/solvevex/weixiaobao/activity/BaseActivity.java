/*
 * Base of the app's screens: an AppCompat activity with the status bar in the app colour and the
 * action bar's back arrow, which finishes the screen unless the screen handles it itself, and
 * the loading indicator that the screens show while they wait for a server.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import android.content.Context;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.LoadingDialog;

public class BaseActivity extends AppCompatActivity {
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoading(Context context) {
        showLoading(context, "加载中...");
    }

    public void showLoading(Context context, String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showIndicator(text);
    }

    /** Changes the text of the loading indicator (showing it when it is not shown yet). */
    public void setLoadingText(Context context, String text) {
        showLoading(context, text);
    }

    /** A long toast; the advert and material screens show their import progress with it. */
    public void showToastLong(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hideIndicator();
        }
    }
}
