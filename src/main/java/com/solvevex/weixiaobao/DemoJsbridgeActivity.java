/*
 * Demo screen that loads a bundled HTML page into a BridgeWebView and exchanges messages with it
 * in both directions. A default handler and a named handler receive messages from the page and
 * reply through the supplied callback. Two buttons send messages to the page, one to its default
 * receiver and one to a named JS handler, and log the page's replies.
 */
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * 嵌入H5 的activity WebView + js交互
 */
public class DemoJsbridgeActivity extends Activity {

    private static final String TAG = DemoJsbridgeActivity.class.getSimpleName();


    @Bind(R.id.activity_main)
    LinearLayout activityMain;

    @Bind(R.id.test_bridge_webView)
    BridgeWebView mBridgeWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_jsbridge);
        // Must run after setContentView so the bound views exist before initViews uses them.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mBridgeWebView = (BridgeWebView) findViewById(R.id.test_bridge_webView);
        mBridgeWebView.loadUrl("file:///android_asset/wx.html");
        // Receives page messages sent without a handler name; the string passed to onCallBack is
        // returned to the page's callback.
        mBridgeWebView.setDefaultHandler(new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "DefaultHandler接收全部来自web的数据：" + data);
                function.onCallBack("DefaultHandler收到Web发来的数据，回传数据给你");
            }

        });
        // The name must match the one the page uses when calling into the app.
        mBridgeWebView.registerHandler("submitFromWeb", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "指定Handler接收来自web的数据：" + data);
                function.onCallBack("指定Handler收到Web发来的数据，回传数据给你");
            }

        });

        findViewById(R.id.to_web_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the page's default handler; the callback logs whatever the page replies.
                mBridgeWebView.send("发送数据给web默认接收", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.e(TAG, "来自web的回传数据：" + data);
                    }
                });
            }
        });
        findViewById(R.id.to_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets a handler the page registers as "functionInJs"; the reply is logged.
                mBridgeWebView.callHandler("functionInJs", "发送数据给web指定接收", new CallBackFunction() {

                    @Override
                    public void onCallBack(String data) {
                        Log.e(TAG, "来自web的回传数据：" + data);
                    }

                });
            }
        });
    }
}
