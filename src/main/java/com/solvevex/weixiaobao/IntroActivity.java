/*
 * The help page of the "reads and follows" analysis (OpenWithAddAnalysisActivity's help icon):
 * explains what the figures of that screen mean.
 */
package com.solvevex.weixiaobao;

import android.os.Bundle;

import com.solvevex.weixiaobao.activity.BaseActivity;

public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.intro_title);
        setContentView(R.layout.activity_intro);
    }
}
