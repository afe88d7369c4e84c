/*
 * The app's one shared OkHttp (2.x) client. Every request of MPWeixinUtil, WechatRequestComponent,
 * WebChatLoginComponent, AuthorQrcodeActivity, FastLoginActivity and the app's own backend
 * components goes through it.
 *
 * Server setting: when the Java system property "weixiaobao.server" holds a base address (for
 * example http://127.0.0.1:8080), an application interceptor sends every request for the WeChat
 * hosts and for the app's backend hosts to that address instead:
 *   https://mp.weixin.qq.com/P?Q   -> BASE/mp/P?Q
 *   https://res.wx.qq.com/P?Q      -> BASE/res/P?Q
 *   http(s)://open.weixin.qq.com/P -> BASE/open/P
 *   https://v.qq.com/P?Q           -> BASE/vqq/P?Q
 *   https://any.host.example/P?Q   -> BASE/ext/any.host.example/P?Q
 * The original host is sent along in the header X-Orig-Host. Other hosts, and every host when
 * the property is unset, are left untouched. url(String) gives the same rewrite as text, for the
 * few fetches made outside the client (MediaPlayer data sources). Cookies are not handled here:
 * callers send their own Cookie header and read Set-Cookie themselves.
 */
package com.solvevex.weixiaobao.utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkhttpUtil {

    /** Name of the system property that holds the stand-in server's base address. */
    public static final String SERVER_PROPERTY = "weixiaobao.server";

    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(60, TimeUnit.SECONDS);
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl target = rewrite(request.httpUrl());
                if (target != null) {
                    request = request.newBuilder()
                            .url(target)
                            .header("X-Orig-Host", request.httpUrl().host())
                            .build();
                }
                return chain.proceed(request);
            }
        });
    }

    /** The shared client; a caller that needs other settings (e.g. no redirects) clones it. */
    public static OkHttpClient getClient() {
        return client;
    }

    /** Blocking call on the shared client. */
    public static Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    /** Asynchronous call on the shared client; the callback runs on OkHttp's worker thread. */
    public static void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }

    /** The configured base address without a trailing "/", or null when the setting is unset. */
    public static String serverBase() {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.trim().length() == 0) {
            return null;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * The address, as text, that a request for url goes to: for the fetches that do not go through
     * the client (MediaPlayer data sources). Unchanged when it is not redirected.
     */
    public static String url(String url) {
        HttpUrl target = url == null ? null : rewrite(HttpUrl.parse(url));
        return target == null ? url : target.toString();
    }

    /**
     * The address a request for url goes to: null when it stays as it is (setting unset, or a
     * host that is not redirected).
     */
    public static HttpUrl rewrite(HttpUrl url) {
        String base = serverBase();
        if (base == null || url == null) {
            return null;
        }
        String host = url.host().toLowerCase();
        String prefix;
        if (host.equals("mp.weixin.qq.com")) {
            prefix = "/mp";
        } else if (host.equals("res.wx.qq.com")) {
            prefix = "/res";
        } else if (host.equals("open.weixin.qq.com")) {
            prefix = "/open";
        } else if (host.equals("v.qq.com")) {
            prefix = "/vqq";
        } else if (host.endsWith(".example")) {
            prefix = "/ext/" + host;
        } else {
            return null;
        }
        String query = url.encodedQuery();
        return HttpUrl.parse(base + prefix + url.encodedPath() + (query == null ? "" : "?" + query));
    }
}
