/*
 * Drives a JavaScript rich-text editor loaded from a bundled asset page. Each editing method
 * builds a "javascript:" URL that calls Editor.execCommand or an RE function, and passes it to
 * exec. exec loads the URL at once when isReady is set, and isReady is set only when
 * onPageFinished reports the setup page. Otherwise exec queues a WaitLoad task that polls until
 * the page is ready and then loads the URL on the main thread. String arguments and built HTML
 * fragments pass through escapeJs before they go inside single-quoted JS literals. execGetHtml
 * reads the content back through evaluateJavascript and decodes the JSON-quoted result with
 * UnicodeToString and then unescapeJson.
 */
package com.solvevex.weixiaobao;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.RichEditor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomBridgeWV extends BridgeWebView {

    /**
     * onPageFinished compares the finished URL with this string, ignoring case, so only this exact
     * page marks the editor ready.
     */
    private static final String SETUP_HTML = "file:///android_asset/test.html";
    /**
     * Switches exec between loading a command at once and deferring it through WaitLoad; it is
     * rewritten by every onPageFinished call.
     */
    private boolean isReady;
    /**
     * Static, so every instance shares one worker thread. Pending WaitLoad tasks therefore run one
     * at a time and finish in submission order, which keeps queued commands in the order they were
     * issued.
     */
    private static ExecutorService sThreadPool = Executors.newSingleThreadExecutor();

    public CustomBridgeWV(Context context, AttributeSet attrs) {
        // Passes the default webViewStyle attribute so the three-argument constructor's editor
        // setup runs.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public CustomBridgeWV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        //编辑器环境初始化，传参
        if (!isInEditMode()) {
            //支持js
            this.getSettings().setJavaScriptEnabled( true );
            setWebChromeClient( new WebChromeClient() );
            // The anonymous client's onPageFinished is the only place that sets isReady.
            setWebViewClient( new WebViewClient() {
                @Override
                public void onPageFinished( WebView view, String url ) {

                    // A later page load with any other URL sets this back to false, so further
                    // commands are queued again.
                    isReady = url.equalsIgnoreCase( SETUP_HTML );

                }

                @Override
                public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                    return super.shouldOverrideUrlLoading( view, url );
                }
            } );

            // Loading is asynchronous; commands issued before onPageFinished fires are queued by
            // exec.
            loadUrl( SETUP_HTML );
        }
    }

    /**
     * Skips the JavaScript settings, the WebViewClient and the setup page load that the attribute
     * constructors perform, so isReady stays false here.
     */
    public CustomBridgeWV(Context context) {
        super(context);
    }

    /**
     * Inserts at the editor's cursor through 'inserthtml' rather than replacing the document; a
     * null argument inserts an empty string, and any exception is swallowed.
     */
    public void setHtml(String contents) {
        try {
            exec( "javascript:Editor.execCommand( 'inserthtml', '" + escapeJs( contents == null ? "" : contents ) + "');" );
        } catch (Exception e) {
        }
    }

    public void undo() {
        exec( "javascript:Editor.execCommand('undo');" );
    }

    public void redo() {
        exec( "javascript:Editor.execCommand('redo');" );
    }


    public void setBold() {
        exec( "javascript:Editor.execCommand('bold');" );
    }

    public void setItalic() {
        exec( "javascript:Editor.execCommand('italic');" );
    }

    public void setStrikeThrough() {
        exec( "javascript:Editor.execCommand('strikethrough');" );
    }

    public void setUnderline() {
        exec( "javascript:Editor.execCommand('underline');" );
    }

    public void setFontSize(int fontSize) {
        // The size is sent as a pixel string, e.g. 16 becomes '16px'.
        exec( "javascript:Editor.execCommand('fontsize', '" + fontSize + "px');" );
    }


    public void setTextColor(int color) {
        // The mask drops the alpha byte before hex formatting, e.g. 0xFF336699 gives "#336699" and
        // 0xFF gives "#0000FF".
        exec( "javascript:Editor.execCommand('forecolor', '" + String.format( "#%06X", 0xFFFFFF & color ) + "');" );
    }

    public void setTextColor(String color) {
        exec( "javascript:Editor.execCommand('forecolor', '" + escapeJs( color ) + "');" );
    }

    public void setTextBackgroundColor(String color) {
        exec( "javascript:Editor.execCommand('backcolor', '" + escapeJs( color ) + "');" );
    }

    public void removeFormat() {
        exec( "javascript:RE.removeFormat();" );
    }

    public void insertorderedlist(String num) {
        exec( "javascript:Editor.execCommand( 'insertorderedlist','" + escapeJs( num ) + "' );" );
    }

    public void insertunorderedlist(String num) {
        exec( "javascript:Editor.execCommand( 'insertunorderedlist','" + escapeJs( num ) + "' );" );
    }

    public void setIndent() {
        exec( "javascript:Editor.execCommand( 'indent' );" );
    }

    public void setHorizontal() {
        exec( "javascript:Editor.execCommand( 'horizontal' );" );
    }

    public void setRowspacing(int spacing) {
        // The spacing is passed as a quoted string together with the fixed 'top' position
        // argument.
        exec( "javascript:Editor.execCommand( 'rowspacing' , '" + spacing + "', 'top' );" );
    }

    public void setLineheight(int lineheight) {
        // Unlike most commands, the value is embedded as a bare JS number, not a quoted string.
        exec( "javascript:Editor.execCommand( 'lineheight'," + lineheight + " );" );
    }

    public void setOutdent() {
        exec( "javascript:RE.setOutdent();" );
    }

    public void setAlignLeft() {
        exec( "javascript:Editor.execCommand( 'justify', 'left' );" );
    }

    public void setAlignCenter() {
        exec( "javascript:Editor.execCommand( 'justify', 'center' );" );
    }

    public void setAlignRight() {
        exec( "javascript:Editor.execCommand( 'justify', 'right' );" );
    }

    public void setAlignJustify() {
        exec( "javascript:Editor.execCommand( 'justify', 'justify' );" );
    }

    public void insertImage(String url, String alt) {
        exec( "javascript:Editor.execCommand( 'insertimage', {src:'" + escapeJs( url ) + "' } );" );
    }

    public void insertSomeImages(ArrayList<String> urls, String alt) {
        // Required: on an empty list sb.length() - 1 would be -1, and the substring call below
        // would throw.
        if (urls.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < urls.size(); i++) {
            sb.append("{src:'" + escapeJs(urls.get(i)) + "'},");
        }

        // Drops the trailing comma, e.g. two URLs give [{src:'a'},{src:'b'}].
        exec( "javascript:Editor.execCommand( 'insertimage', [" + sb.substring(0, sb.length() - 1) + "]);" );

    }

    public void focusEditor() {
        // Gives the WebView focus as a view, and the JS call then focuses the editor inside the
        // page.
        this.requestFocus();
        exec( "javascript:Editor.focus(true);" );
    }

    public void clearFocusEditor() {
        exec( "javascript:RE.blurFocus();" );
    }

    public void insertVedio(String url) {

        // The size parameters are appended with '&', so they join a query string already present
        // in url; the whole fragment is JS-escaped afterwards.
        String video = "<iframe class=\"video_iframe\" style=\"position:relative; z-index:1;\" height=\"375\" " +
                "width=\"500\" frameborder=\"0\" src=\"" + url + "&width=500&height=375&auto=0\"></iframe>";
        exec( "javascript:Editor.execCommand( 'inserthtml', '" + escapeJs( video ) + "');" );

    }

    public void insertVoice(String name, String play_length, String voice_encode_fileid) {
        String audio = null;
        try {
            // The name is percent-encoded for the src query and HTML-escaped for the name
            // attribute; play_length is shown in the src as mm:ss through getVoiceLength.
            audio = "<mpvoice frameborder=\"0\" class=\"res_iframe js_editor_audio audio_iframe\" src=\"/cgi-bin/readtemplate?t=tmpl/audio_tmpl&name=" + ToolUtil.rawurlencode(name, "utf8") + "&play_length=" + getVoiceLength(play_length) + "\" name=\"" + escapeHtml(name) + "\" play_length=\"" + play_length + "\" voice_encode_fileid=\"" + voice_encode_fileid + "\"></mpvoice><br  /><br  />";
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, audio stays null and escapeJs turns it into the literal text
            // "null".
            e.printStackTrace();
        }
        exec( "javascript:Editor.execCommand( 'inserthtml', '" +
                escapeJs( audio ) + "');" );

    }

    //格式化播放时长
    private String getVoiceLength(String play_length) {
        String minutes;
        // Treats play_length as milliseconds; non-numeric input throws NumberFormatException.
        // Example: "125000" gives 125 seconds, then "02:05"; 100 minutes or more just prints more
        // digits.
        int ss = Integer.parseInt( play_length ) / 1000;
        String seconds;
        if (ss % 60 < 10) {
            seconds = "0" + String.valueOf( ss % 60 );
        } else {
            seconds = String.valueOf( ss % 60 );
        }
        if (ss / 60 < 10) {
            minutes = "0" + String.valueOf( ss / 60 );
        } else {
            minutes = String.valueOf( ss / 60 );
        }
        return minutes + ":" + seconds;
    }

    public void insertMusic(String name, String singer, String name2, String singer2, String play_length, String qqmusicId, String qqmusicMid, String qqmusicAlbumurl, String qqmusicAudiourl) {
        // The display names and singers are HTML-escaped for the attributes and the src query
        // before the whole fragment is JS-escaped.
        String music = "<qqmusic class=\"res_iframe qqmusic_iframe js_editor_qqmusic\" scrolling=\"no\" frameborder=\"0\" " +
                "musicid=\"" + qqmusicId + "\" mid=\"" + qqmusicMid + "\" albumurl=\"" + qqmusicAlbumurl + "\" audiourl=\"" + qqmusicAudiourl + "\" music_name=\"" + escapeHtml( name ) +
                "\"commentid=\"4210934300\" singer=\"" + escapeHtml( singer ) + "\" play_length=\"" + play_length + "\" src=\"/cgi-bin/readtemplate?t=tmpl/qqmusic_tmpl&singer=" + escapeHtml( singer2 ) + "&music_name=" + escapeHtml( name2 ) + "\"></qqmusic><br  /><br  />";
        exec( "javascript:Editor.execCommand( 'inserthtml', '" +
                escapeJs( music ) + "');" );
    }


    public void insertHtml(String html) {
        exec( "javascript:Editor.execCommand( 'inserthtml', '" + escapeJs( html ) + "');" );
    }

    private static String escapeJs(String value) {
        String str = String.valueOf( value );
        StringBuilder sb = new StringBuilder( str.length() + 16 );
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt( i );
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '%' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append( String.format( "\\u%04x", (int) c ) );
            } else {
                sb.append( c );
            }
        }
        return sb.toString();
    }

    private static String escapeHtml(String value) {
        String str = String.valueOf( value );
        // '&' is replaced first so the entities added by the later replacements are not escaped a
        // second time, e.g. <a> becomes &lt;a&gt;, not &amp;lt;a&amp;gt;.
        return str.replace( "&", "&amp;" ).replace( "\"", "&quot;" ).replace( "<", "&lt;" )
                .replace( ">", "&gt;" ).replace( "'", "&#39;" );
    }

    private static String unescapeJson(String s) {
        StringBuilder sb = new StringBuilder( s.length() );
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt( i );
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt( ++i );
                switch (n) {
                    case 'n': sb.append( '\n' ); break;
                    case 't': sb.append( '\t' ); break;
                    case 'r': sb.append( '\r' ); break;
                    case 'b': sb.append( '\b' ); break;
                    case 'f': sb.append( '\f' ); break;
                    default: sb.append( n );
                }
            } else {
                sb.append( c );
            }
        }
        return sb.toString();
    }

    public void prepareInsert() {
        exec( "javascript:RE.prepareInsert();" );
    }


    public void execGetHtml(final RichEditor.Callback callback) {

        // Returns without ever calling the callback if the editor page isn't ready or the API
        // level is below KitKat, where evaluateJavascript is unavailable.
        if (!this.isReady || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;

        String trigger = "javascript:Editor.getContent();";

        // The result arrives on the main thread as a JSON-encoded value, e.g. a JS string comes
        // back wrapped in double quotes with its inner characters escaped.
        this.evaluateJavascript( trigger, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //需将Unicode 转化为中文
                value = UnicodeToString( value );

                String html = unescapeJson( value );
                // Strips the surrounding JSON quotes; the length check keeps a lone quote
                // character from producing an invalid substring.
                if (html.length() > 1 && html.startsWith( "\"" )) {
                    html = html.substring( 1, html.length() - 1 );
                }

                callback.exec( html );
            }

        } );

    }




    /**
     * UniCodeToString
     * @param str unicode编码的字符串
     * @return String 将Unicode字符串转为中文
     */
    public static String UnicodeToString(String str) {

        // Null or whitespace-only input gives "" rather than an exception.
        if (str == null || str.trim().length() <= 0) {
            return "";
        }

        str = str.trim();

        StringBuffer sbu = new StringBuffer();

        // Searches for a literal backslash followed by 'u'.
        int pos = str.indexOf( "\\u" );

        while (pos >= 0) {
            if (pos > 0) {
                sbu.append( str.substring( 0, pos ) );
            }
            sbu.append( (char) Integer.parseInt( str.substring( pos + 2, pos + 6 ), 16 ) );

            // Keeps only the text after the decoded escape, so the next search starts past it.
            str = str.substring( pos + 6 );

            pos = str.indexOf( "\\u" );
        }

        sbu.append( str );

        return sbu.toString();


    }


    /**
     * Waits on the shared executor thread until isReady is true, then loads the command in
     * onPostExecute, which runs on the main thread where the WebView is used.
     */
    private class WaitLoad extends AsyncTask<Void, Void, Void> {
        private String mTrigger;

        public WaitLoad(String trigger) {
            mTrigger = trigger;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Re-checks the flag every 100 ms until it becomes true.
            while (!isReady) {
                sleep( 100 );
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loadUrl( mTrigger );
        }

        /**
         * synchronized is required because wait() must hold the object's monitor; nothing
         * notifies, so wait(mills) acts as an interruptible 100 ms sleep.
         */
        private synchronized void sleep(long mills) {
            try {
                // An interruption is ignored, and the loop in doInBackground simply checks the
                // flag again.
                wait( mills );
            } catch (InterruptedException e) {
                //nop
            }
        }
    }

    /**
     * The single entry point for every editor command: it loads at once when ready, otherwise
     * defers through WaitLoad.
     */
    private void exec(final String trigger) {
        if (isReady) {
            loadUrl( trigger );
        } else {
            new WaitLoad( trigger ).executeOnExecutor( sThreadPool );
        }
    }
}
