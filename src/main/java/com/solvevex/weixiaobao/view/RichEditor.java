/*
 * WebView-based rich text editor (res/raw/views_rich_editor.html: a contenteditable page driven
 * by RE.* commands). The Java side offers the formatting commands of the editor toolbars (bold,
 * colours, font size, alignment, undo...), inserting HTML and images, image placeholders that an
 * upload later fills (insertUploadImage / updateImage / removeImage), and reading the content:
 * getHtml returns the last known content at once (what setHtml set, or what the page reported after
 * an edit), execGetHtml asks the page and answers on the main thread. Commands given before the
 * page is ready wait for it. As a CustomWebView it also supports custom text-selection actions.
 */
package com.solvevex.weixiaobao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvevex.weixiaobao.R;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RichEditor extends CustomWebView {
    private static final String JS_BRIDGE = "AndroidRichEditor";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Scripts given before the page reported ready, run in order once it has. */
    private final List<String> pending = new ArrayList<>();
    private boolean isReady = false;
    private String mContents = "";

    public RichEditor(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new EditorBridge(), JS_BRIDGE);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links inside the edited content are not followed.
                return true;
            }
        });
        // The page loads once the view is attached, so that bridges the owner registers right
        // after creating the view (linkJSInterface) are in place before the page starts.
        post(new Runnable() {
            @Override
            public void run() {
                loadDataWithBaseURL(null, readEditorPage(), "text/html", "utf-8", null);
            }
        });
    }

    private String readEditorPage() {
        InputStream in = null;
        try {
            in = getResources().openRawResource(R.raw.views_rich_editor);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
        }
    }

    /** Runs the script now if the page is ready, otherwise once it is. */
    private void exec(String script) {
        if (isReady) {
            runJs(script);
        } else {
            pending.add(script);
        }
    }

    private static String cssColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /** Replaces the whole content. */
    public void setHtml(String contents) {
        mContents = contents == null ? "" : contents;
        exec("RE.setHtml(" + jsString(mContents) + ");");
    }

    /** Last known content: what setHtml set, or what the page reported after the latest edit. */
    public String getHtml() {
        return mContents;
    }

    /** Asks the page for its current content; the callback runs on the main thread. */
    public void execGetHtml(final Callback callback) {
        if (!isReady || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            callback.exec(mContents);
            return;
        }
        evaluateJavascript("RE.getHtml();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                String html = mContents;
                try {
                    Object decoded = new JSONTokener(value).nextValue();
                    if (decoded instanceof String) {
                        html = (String) decoded;
                        mContents = html;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.exec(html);
            }
        });
    }

    /** Text colour of content without a colour of its own. */
    public void setEditorFontColor(int color) {
        exec("RE.setBaseTextColor('" + cssColor(color) + "');");
    }

    /** Grey text shown while the editor is empty. */
    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder(" + jsString(placeholder) + ");");
    }

    public void focusEditor() {
        requestFocus();
        exec("RE.focus();");
    }

    /** Remembers the caret, so inserts after a dialog or another screen land there. */
    public void prepareInsert() {
        exec("RE.prepareInsert();");
    }

    public void insertHtml(String html) {
        exec("RE.insertHTML(" + jsString(html) + ");");
    }

    public void insertImage(String url, String alt) {
        exec("RE.insertImage(" + jsString(url) + "," + jsString(alt) + ");");
    }

    /** Inserts the images one under another. */
    public void insertSomeImages(ArrayList<String> urls, String alt) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder("RE.insertImages([");
        for (int i = 0; i < urls.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(jsString(urls.get(i)));
        }
        sb.append("]);");
        exec(sb.toString());
    }

    /** Inserts a placeholder image with this id where an uploading image will go. */
    public void insertUploadImage(String imageId) {
        exec("RE.insertUploadImage(" + jsString(imageId) + ",false);");
    }

    /** Like insertUploadImage, followed by a line break, for a batch of images in a row. */
    public void insertSomeUploadImages(String imageId) {
        exec("RE.insertUploadImage(" + jsString(imageId) + ",true);");
    }

    /** Shows the uploaded image in the placeholder with this id. */
    public void updateImage(String imageId, String url) {
        exec("RE.updateImage(" + jsString(imageId) + "," + jsString(url) + ");");
    }

    /** Takes the placeholder with this id out again. */
    public void removeImage(String imageId) {
        exec("RE.removeImage(" + jsString(imageId) + ");");
    }

    public void undo() {
        exec("RE.exec('undo');");
    }

    public void redo() {
        exec("RE.exec('redo');");
    }

    public void setBold() {
        exec("RE.exec('bold');");
    }

    public void setItalic() {
        exec("RE.exec('italic');");
    }

    public void setStrikeThrough() {
        exec("RE.exec('strikeThrough');");
    }

    public void setUnderline() {
        exec("RE.exec('underline');");
    }

    public void removeFormat() {
        exec("RE.exec('removeFormat');");
    }

    public void setIndent() {
        exec("RE.exec('indent');");
    }

    public void setOutdent() {
        exec("RE.exec('outdent');");
    }

    public void setAlignLeft() {
        exec("RE.exec('justifyLeft');");
    }

    public void setAlignCenter() {
        exec("RE.exec('justifyCenter');");
    }

    public void setAlignRight() {
        exec("RE.exec('justifyRight');");
    }

    public void setTextColor(int color) {
        exec("RE.exec('foreColor','" + cssColor(color) + "');");
    }

    public void setTextBackgroundColor(int color) {
        exec("RE.exec('hiliteColor','" + cssColor(color) + "');");
    }

    /** Font size of the selection in pixels. */
    public void setFontSize(int fontSize) {
        exec("RE.setFontSize(" + fontSize + ");");
    }

    /** Called by the page, on a background thread. */
    private class EditorBridge {
        @JavascriptInterface
        public void onReady() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    isReady = true;
                    for (String script : pending) {
                        runJs(script);
                    }
                    pending.clear();
                }
            });
        }

        @JavascriptInterface
        public void onTextChange(final String html) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContents = html == null ? "" : html;
                }
            });
        }
    }

    public interface Callback {
        void exec(String html);
    }
}
