/*
 * Hosts a rich-text editor in a JavaScript-bridge WebView, loaded from a local HTML asset, with a
 * panel that swaps with the soft keyboard. ButterKnife fills the view fields from the layout
 * before any of them is used. The kpswitch helpers coordinate the panel and the keyboard, moving
 * focus off the editor when the panel opens and back when the keyboard returns. A global layout
 * listener infers keyboard visibility from window heights and reports only changes. Formatting
 * commands are sent as JavaScript strings to the page's Editor object.
 */
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;
import cn.dreamtobe.kpswitch.widget.KPSwitchRootLinearLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class TestActivity extends AppCompatActivity {
    private static final String SETUP_HTML = "file:///android_asset/test.html";
    @Bind(R.id.rootView)
    KPSwitchRootLinearLayout rootView;
    @Bind(R.id.editor)
    CustomBridgeWV editor;
    @Bind(R.id.ll_content_editor)
    LinearLayout llContentEditor;
    @Bind(R.id.iv_edit_keyboard)
    ImageView ivEditKeyboard;
    @Bind(R.id.iv_edit_clean)
    ImageView ivEditClean;
    @Bind(R.id.panel_root)
    KPSwitchPanelLinearLayout panelRoot1;
    @Bind(R.id.iv_edit_pic)
    ImageView ivEditPic;
    @Bind(R.id.iv_edit_pic2)
    ImageView ivEditPic2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        ButterKnife.bind(this);
        // The page must be loaded for the JavaScript calls and the registered handler to have
        // anything to talk to.
        editor.loadUrl(SETUP_HTML);
        // Calls from the page named SetCommandValue arrive here; the data is only logged.
        editor.registerHandler("SetCommandValue", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("TAG", "handler = submitFromWeb, data from web = " + data);
                if("".equals(data)){
                }
            }

        });
        // The click calls the editor view's own setBold, not the setBold method of this activity.
        ivEditPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               editor.setBold();
            }
        });
        KeyboardUtil.attach(this, panelRoot1, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
            }
        });
        // Each SubPanelAndTrigger pairs a panel view with the view that toggles it; the callback
        // drops editor focus when switching to the panel and requests it back for the keyboard.
        KPSwitchConflictUtil.attach(panelRoot1, editor, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View v, boolean switchToPanel) {
                if (switchToPanel) {
                    editor.clearFocus();
                } else {
                    editor.requestFocus();
                }
            }
        }, new KPSwitchConflictUtil.SubPanelAndTrigger(ivEditPic, ivEditKeyboard)
        , new KPSwitchConflictUtil.SubPanelAndTrigger(ivEditPic2, ivEditClean));
        addOnSoftKeyBoardVisibleListener(this,new IKeyBoardVisibleListener() {
            @Override
            public void onSoftKeyBoardVisible(boolean visible, int windowBottom) {
            }
        });
    }

    /**
     * Last keyboard state reported, so the listener fires only when the state flips.
     */
    boolean isVisiableForLast = false;

    /**
     * 键盘是否显示监听
     *
     * @param activity          页面
     * @param iKeyBoardListener 键盘出现回调
     */
    public void addOnSoftKeyBoardVisibleListener(Activity activity, final IKeyBoardVisibleListener iKeyBoardListener) {
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        // Runs on every layout pass of the decor view, so the check must stay cheap and
        // deduplicate its reports.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                decorView.getWindowVisibleDisplayFrame(r);
                //可视部分的高度
                int screenHeight = r.bottom - r.top;
                int windowHeight = decorView.getHeight();
                int KeyboardHeight = windowHeight - screenHeight;

                // The keyboard counts as shown when the visible frame is under 80% of the window
                // height. For example, a window of 1920 with a visible frame of 1200 gives 0.625,
                // so visible is true and the height passed on is 720.
                boolean visible = ((double) screenHeight / windowHeight) < 0.8;
                if (visible != isVisiableForLast) {
                    iKeyBoardListener.onSoftKeyBoardVisible(visible, KeyboardHeight);
                }
                // Updated on every pass, including the first, so a repeated state never calls the
                // listener again.
                isVisiableForLast = visible;
            }
        });
    }

    /**
     * Callback for keyboard shown or hidden; the second value is the window height minus the
     * visible height.
     */
    interface IKeyBoardVisibleListener {
        /**
         * 键盘显示状态变化的回调
         *
         * @param visible      键盘是否显示
         * @param windowBottom 窗口高度与可视区域高度之差
         */
        void onSoftKeyBoardVisible(boolean visible, int windowBottom);
    }

    /**
     * 加粗
     */
    public void setBold() {
        // Calls execCommand('bold') on the page's Editor object.
        String trigger = "javascript:Editor.execCommand('bold');";
        exec(trigger);
    }


    private void exec(String trigger) {
        load(trigger);
    }

    private void load(String trigger) {
        // API 19 and above run the script through evaluateJavascript with no result callback;
        // older versions load it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            editor.evaluateJavascript(trigger, null);
        } else {
            editor.loadUrl(trigger);
        }
    }
}
