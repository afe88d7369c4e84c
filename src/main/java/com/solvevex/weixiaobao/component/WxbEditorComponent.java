/*
 * The backend's article grabber, used by the material editor when a WeChat article link does not
 * answer with JSON itself: POST <backend>/editor/fetchArticle with form fields url and token (same
 * scheme as WxbHttpComponent). The reply has the WeChat-article shape (title, author, desc,
 * cdn_url, source_url, content, show_cover_pic, base_resp{ret,errmsg}); {"error":400,...} means
 * the link cannot be imported.
 */
package com.solvevex.weixiaobao.component;

import com.squareup.okhttp.Response;

import java.io.IOException;

public class WxbEditorComponent {

    private static WxbEditorComponent instance;

    public static synchronized WxbEditorComponent getInstance() {
        if (instance == null) {
            instance = new WxbEditorComponent();
        }
        return instance;
    }

    /** Blocking; the caller reads the body. */
    public Response fetchArticle(String articleUrl) throws IOException {
        WxbHttpComponent http = WxbHttpComponent.getInstance();
        return http.execute(http.build("/editor/fetchArticle", http.form(null, "url", articleUrl)));
    }
}
