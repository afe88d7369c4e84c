// Stand-in for lzyzsd JsBridge BridgeWebView: a WebView with a two-way message bridge. Java
// registers BridgeHandlers by name (plus a default one) that the page calls through
// window.WebViewJavascriptBridge.callHandler/send; Java calls the page's handlers with
// callHandler/send, and answers come back to the given CallBackFunction. The page side of the
// bridge is injected when a page finishes loading; messages are JSON objects carried through a
// JavaScript interface (page to Java) and javascript: URLs (Java to page).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String JS_INTERFACE = "AndroidJsBridge";
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=1,defaultHandler=null;"
            + "function post(m){" + JS_INTERFACE + ".postMessage(JSON.stringify(m));}"
            + "function doSend(m,cb){if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){doSend({handlerName:n,data:d},cb);},"
            + "send:function(d,cb){doSend({data:d},cb);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "var reply=m.callbackId?function(r){post({responseId:m.callbackId,responseData:r});}:function(){};"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h){h(m.data,reply);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> mHandlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<String, CallBackFunction>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler mDefaultHandler;
    /** Messages sent before the page side of the bridge exists; null once it does. */
    private List<JSONObject> mStartupMessages = new ArrayList<JSONObject>();
    private long mUniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadUrl("javascript:" + BRIDGE_JS);
                List<JSONObject> pending = mStartupMessages;
                mStartupMessages = null;
                if (pending != null) {
                    for (JSONObject m : pending) {
                        dispatchToPage(m);
                    }
                }
            }
        });
    }

    /** Handles page calls that name no handler. */
    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            mHandlers.put(handlerName, handler);
        }
    }

    /** Sends data to the page's default handler. */
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    /** Calls the page handler registered under handlerName. */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        doSend(handlerName, data, responseCallback);
    }

    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject m = new JSONObject();
        try {
            m.put("data", data);
            if (handlerName != null) {
                m.put("handlerName", handlerName);
            }
            if (responseCallback != null) {
                String callbackId = "JAVA_CB_" + (++mUniqueId) + "_" + System.currentTimeMillis();
                mResponseCallbacks.put(callbackId, responseCallback);
                m.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (mStartupMessages != null) {
            mStartupMessages.add(m);
        } else {
            dispatchToPage(m);
        }
    }

    private void dispatchToPage(JSONObject m) {
        final String js = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(m.toString()) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(js);
                }
            });
        }
    }

    /** A message from the page: either a call of a Java handler or the answer to a Java call. */
    private void handleMessageFromPage(String json) throws JSONException {
        JSONObject m = new JSONObject(json);
        String responseId = m.optString("responseId");
        if (responseId.length() > 0) {
            CallBackFunction callback = mResponseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(m.optString("responseData"));
            }
            return;
        }
        final String callbackId = m.optString("callbackId");
        CallBackFunction reply = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                // Only calls that asked for an answer get one.
                if (callbackId.length() > 0) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    dispatchToPage(response);
                }
            }
        };
        String handlerName = m.optString("handlerName");
        BridgeHandler handler = handlerName.length() > 0 ? mHandlers.get(handlerName) : mDefaultHandler;
        if (handler != null) {
            handler.handler(m.optString("data"), reply);
        }
    }

    /** Receives the page's messages (on a WebView thread) and handles them on the main thread. */
    private class JsInterface {
        @JavascriptInterface
        public void postMessage(final String json) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleMessageFromPage(json);
                    } catch (JSONException e) {
                        android.util.Log.w("BridgeWebView", "bad bridge message: " + json, e);
                    }
                }
            });
        }
    }
}
