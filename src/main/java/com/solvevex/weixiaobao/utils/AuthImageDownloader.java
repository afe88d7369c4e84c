// AuthImageDownloader: the Universal-Image-Loader downloader used while an MP account is logged in
// (component.WebchatComponent.initImageLoader). Pictures served by the MP platform itself
// (mp.weixin.qq.com, e.g. material and fan avatars) are only returned with the account's session
// cookie, so requests to weixin.qq.com hosts carry it; other hosts get no cookie. Network requests go
// through the app's shared OkHttp client (OkhttpUtil), so they follow its server setting.
package com.solvevex.weixiaobao.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class AuthImageDownloader extends BaseImageDownloader {

    private final String cookie;
    private final OkHttpClient client;

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout, String cookie) {
        super(context, connectTimeout, readTimeout);
        this.cookie = cookie;
        this.client = OkhttpUtil.getClient().clone();
        client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        client.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpUrl url = HttpUrl.parse(imageUri);
        if (url == null) {
            throw new IOException("Bad image address: " + imageUri);
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (cookie != null && cookie.length() > 0 && needsCookie(url.host())) {
            builder.header("Cookie", cookie);
        }
        Response response = client.newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Image request failed: " + response.code() + " " + imageUri);
        }
        return response.body().byteStream();
    }

    /** Whether the account cookie belongs to this host (the MP platform's own hosts). */
    static boolean needsCookie(String host) {
        String h = host.toLowerCase();
        return h.equals("weixin.qq.com") || h.endsWith(".weixin.qq.com");
    }
}
