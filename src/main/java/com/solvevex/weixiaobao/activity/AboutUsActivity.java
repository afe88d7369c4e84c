/*
 * "关于我们" screen, opened from SettingsActivity (tv_me_aboout): shows the app's icon, name and
 * version as the package manager reports them, and a short description of the app.
 */
package com.solvevex.weixiaobao.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bar.setElevation(0);
            }
        }
        setTitle(R.string.acct_about_title);

        ImageView ivIcon = (ImageView) findViewById(R.id.iv_about_icon);
        TextView tvName = (TextView) findViewById(R.id.tv_about_name);
        TextView tvVersion = (TextView) findViewById(R.id.tv_about_version);

        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = getApplicationInfo();
        tvName.setText(appInfo.loadLabel(pm));
        ivIcon.setImageDrawable(appInfo.loadIcon(pm));

        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            String versionName = info.versionName != null ? info.versionName : "";
            tvVersion.setText("版本号：V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed; keep the line empty if it is not found.
            e.printStackTrace();
            tvVersion.setText("");
        }
    }
}
