/*
 * WebView whose text-selection menu offers the caller's own actions instead of the system ones
 * (copy, share...). setActionList names the actions; when the user picks one, the selected text is
 * read from the page and handed to the ActionSelectListener as onClick(actionTitle, selectedText),
 * on the main thread. linkJSInterface registers the page bridge that carries the selected text
 * back on WebViews older than KitKat (newer ones read it directly); call it before the page loads. dismissAction closes the menu and drops the selection.
 */
package com.solvevex.weixiaobao.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.solvevex.weixiaobao.ActionSelectListener;

import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

public class CustomWebView extends WebView {
    /** Menu group of the caller's actions, to tell them from anything the system adds. */
    private static final int ACTION_GROUP = 0x5e1ec7;
    private static final String JS_BRIDGE = "JSInterface";

    private final List<String> actionList = new ArrayList<>();
    private ActionSelectListener actionSelectListener;
    private ActionMode actionMode;
    /** Menu waiting for the bridge to deliver the selection (WebViews before KitKat). */
    private ActionMode pendingMode;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Titles of the actions shown for selected text; empty keeps the system menu. */
    public void setActionList(List<String> list) {
        actionList.clear();
        if (list != null) {
            actionList.addAll(list);
        }
    }

    public void setActionSelectListener(ActionSelectListener actionSelectListener) {
        this.actionSelectListener = actionSelectListener;
    }

    /** Registers the bridge the page uses to return the selected text. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    public void linkJSInterface() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new SelectionBridge(), JS_BRIDGE);
    }

    /** Closes the action menu, if open, and clears the selection. */
    public void dismissAction() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        runJs("window.getSelection().removeAllRanges();");
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if (actionList.isEmpty()) {
            return super.startActionMode(callback);
        }
        return super.startActionMode(new MenuCallback(callback));
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        if (actionList.isEmpty()) {
            return super.startActionMode(callback, type);
        }
        return super.startActionMode(new FloatingMenuCallback(callback), type);
    }

    /** Replaces the menu's items with the caller's actions. */
    private void fillMenu(Menu menu) {
        menu.clear();
        for (int i = 0; i < actionList.size(); i++) {
            menu.add(ACTION_GROUP, i, i, actionList.get(i));
        }
    }

    /**
     * Reads the selection in the page and hands it with the action's title to the listener. The
     * menu is closed only after the text has been read, since closing it clears the selection.
     */
    private void readSelection(final String title, final ActionMode mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript("(function(){return window.getSelection().toString();})()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String text = "";
                    try {
                        Object decoded = new JSONTokener(value).nextValue();
                        if (decoded instanceof String) {
                            text = (String) decoded;
                        }
                    } catch (Exception e) {
                        // not a string: nothing was selected
                    }
                    selectionRead(title, text, mode);
                }
            });
        } else {
            // Older WebViews cannot return a value; the page posts it through the bridge.
            pendingMode = mode;
            loadUrl("javascript:(function(){var t=window.getSelection().toString();"
                    + "if(window." + JS_BRIDGE + "){" + JS_BRIDGE + ".callback(t," + jsString(title) + ");}})();");
        }
    }

    private void selectionRead(String title, String text, ActionMode mode) {
        if (mode != null) {
            mode.finish();
        }
        runJs("window.getSelection().removeAllRanges();");
        if (actionSelectListener != null) {
            actionSelectListener.onClick(title, text == null ? "" : text);
        }
    }

    /** Runs a script in the page. */
    protected void runJs(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /** The value as a quoted JavaScript string literal, with every risky character escaped. */
    protected static String jsString(String value) {
        String str = value == null ? "" : value;
        StringBuilder sb = new StringBuilder(str.length() + 16);
        sb.append('\'');
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '&' || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    private class MenuCallback implements ActionMode.Callback {
        final ActionMode.Callback original;

        MenuCallback(ActionMode.Callback original) {
            this.original = original;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            boolean created = original == null || original.onCreateActionMode(mode, menu);
            fillMenu(menu);
            actionMode = mode;
            return created;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (original != null) {
                original.onPrepareActionMode(mode, menu);
            }
            fillMenu(menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getGroupId() == ACTION_GROUP) {
                readSelection(item.getTitle().toString(), mode);
                return true;
            }
            return original != null && original.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (original != null) {
                original.onDestroyActionMode(mode);
            }
            if (actionMode == mode) {
                actionMode = null;
            }
        }
    }

    /** The same menu for the floating selection toolbar, which also asks where to appear. */
    @TargetApi(Build.VERSION_CODES.M)
    private class FloatingMenuCallback extends ActionMode.Callback2 {
        final MenuCallback menu;

        FloatingMenuCallback(ActionMode.Callback original) {
            menu = new MenuCallback(original);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu m) {
            return menu.onCreateActionMode(mode, m);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu m) {
            return menu.onPrepareActionMode(mode, m);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return menu.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            menu.onDestroyActionMode(mode);
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            if (menu.original instanceof ActionMode.Callback2) {
                ((ActionMode.Callback2) menu.original).onGetContentRect(mode, view, outRect);
            } else {
                super.onGetContentRect(mode, view, outRect);
            }
        }
    }

    /** Called by the page (on a background thread) with the selected text. */
    private class SelectionBridge {
        @JavascriptInterface
        public void callback(final String value, final String title) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActionMode mode = pendingMode;
                    pendingMode = null;
                    selectionRead(title, value, mode);
                }
            });
        }
    }
}
