package com.solvevex.weixiaobao.view;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.SearchGifPictureActivity;
import com.solvevex.weixiaobao.activity.SelectPictureActivity;
import com.solvevex.weixiaobao.activity.SetLinkActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.EBArticleVedio;
import com.solvevex.weixiaobao.fragment.FragEditChoosepicFragment;
import com.solvevex.weixiaobao.fragment.FragEditColorFragment;
import com.solvevex.weixiaobao.fragment.FragEditFormatFragment;
import com.solvevex.weixiaobao.fragment.FragEditMoreFragment;
import com.solvevex.weixiaobao.fragment.FragEditMulivedioFragment;
import com.solvevex.weixiaobao.fragment.FragEditNameFragment;
import com.solvevex.weixiaobao.fragment.FragEditNewvoiceFragment;
import com.solvevex.weixiaobao.fragment.FragGrabVedioUrlFragment;
import com.solvevex.weixiaobao.func.TemplateListActivity;
import com.solvevex.weixiaobao.func.mass.WechatImageActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.OnActivityChangeListener;
import com.solvevex.weixiaobao.utils.OnFragmentChangeListener;
import com.solvevex.weixiaobao.utils.OnFragmentChangeListener2;
import com.solvevex.weixiaobao.utils.SoftKeyboardUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:微信图文编辑(有个BridgeWebView类)
 */
public class MyRichEditorActivity extends BaseActivity implements OnActivityChangeListener {
    /**
     * Web editor that ButterKnife binds in onCreate; every command in this class reaches the page
     * through it, so nothing may use it before ButterKnife.bind has run.
     */
    @Bind(R.id.editor)
    public BridgeWebView mEditor;
    @Bind(R.id.iv_edit_pic)
    ImageView ivEditPic;
    @Bind(R.id.iv_edit_textform)
    ImageView ivEditTextform;
    @Bind(R.id.iv_edit_form)
    ImageView ivEditForm;
    @Bind(R.id.iv_edit_vedio)
    ImageView ivEditVedio;
    @Bind(R.id.iv_edit_templete)
    ImageView ivEditTemplete;
    @Bind(R.id.iv_edit_grab)
    ImageView ivEditGrab;
    @Bind(R.id.iv_edit_empty)
    ImageView ivEditEmpty;
    @Bind(R.id.iv_edit_keyboard)
    ImageView ivEditKeyboard;
    @Bind(R.id.iv_edit_clean)
    ImageView ivEditClean;
    @Bind(R.id.ll_content_editor)
    LinearLayout llContentEditor;
    /**
     * Container for the toolbar's settings fragments. Its visibility, read together with index,
     * decides whether a toolbar tap opens the panel, switches it or closes it.
     */
    @Bind(R.id.ll_content_setting)
    public FrameLayout llContentSetting;
    @Bind(R.id.ll_root)
    LinearLayout llRoot;
    @Bind(R.id.iv_action_undo)
    ImageView ivActionUndo;
    @Bind(R.id.iv_action_redo)
    ImageView ivActionRedo;

    //TODO 中间是操作view，底部是内容编辑的view
    @Bind(R.id.iv_money_back)
    ImageView ivMoneyBack;
    /**
     * Set only through editPutArticleLink, the OnActivityChangeListener callback, and stays empty
     * until that callback runs.
     */
    public String articleLink = "";
    /**
     * MediaStore Uri that the camera writes to; set by the ll_photo handler or by returnPhotoUri,
     * and read back when REQUEST_CAPTURE_CODE returns.
     */
    public Uri imageFilePath;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; every value
     * is distinct, so each result reaches exactly one branch.
     */
    public static int REQUEST_PHOTO_CODE = 0;
    public static int REQUEST_CAPTURE_CODE = 1;
    public static int WEIXIN_PICTURE_CODE = 2;
    public static int WEIXIN_VOICE_CODE = 3;
    public static int QQ_MUSIC_CODE = 4;
    public static int GIF_PICTURE_CODE = 6;
    public static int SET_LINK = 5;
    public static int SET_PIC_LINK = 7;
    public static int INSERT_TEMPLATE = 8;
    public static int INSERT_ADS = 9;
    public static int INSERT_WEAPP = 10;
    public int isLocalEdit = 0;
    public int isTemplate = 0;
    /**
     * Filled only from an INSERT_ADS result that carries insert_ad_mode; have_insert_ads becomes 1
     * then and is not reset anywhere in this class.
     */
    public int have_insert_ads;
    public String categories_list;
    public int insert_ad_mode;
    /**
     * Chooses the upload route for local and captured images: true sends them through
     * WxbHttpComponent and false through the current account's session. When true it also hides
     * the library and GIF rows in the image popup.
     */
    public boolean isDocEdit = false;
    public int templateType = 0;
    /**
     * Popup content inflated once in initView and reused each time showOnlyVedio runs.
     */
    private View view;
    /**
     * Re-inflated on every ClickType event, so changePicState always edits the popup that was
     * built last.
     */
    private View picEditView;
    /**
     * Values 0 to 5 are positions in the fragments list used by switchContent. Values 6 and 7 are
     * only keys for showSoftKeyboard and setNoselected, because the color and format fragments are
     * kept out of that list.
     */
    public int FRAG_PIC_INDEX = 0;
    public int FRAG_VEDIO_INDEX = 1;
    public int FRAG_MORE_INDEX = 2;
    public int FRAG_VEDIO_INDEX1 = 3;
    public int FRAG_NEW_VOICE_INDEX = 4;
    public int FRAG_NAME_VOICE_INDEX = 5;
    public int FRAG_CONT_COLOR_INDEX = 6;
    public int FRAG_CONT_FORMAT_INDEX = 7;
    /**
     * Key of the panel shown most recently, or -1 before any panel has been shown. The toolbar
     * handlers compare a tapped key with it to tell a repeat tap, which closes the panel, from a
     * switch to another panel.
     */
    int index = -1;

    //TODO 对外提供方法，选择调用哪一个fragment
    public static OnFragmentChangeListener onFragmentChangeListener;//编辑工具条
    /**
     * Static listeners installed through the setters below. SetCommandValue calls both on every
     * caret report, so they must be registered before the page starts sending state; otherwise
     * that handler's catch block swallows the exception and the rest of the update is skipped.
     */
    public static OnFragmentChangeListener2 onFragmentChangeListener2;//转换编辑界面适应
    /**
     * Asset page loaded into mEditor at the start of onCreate; the scripts built below call its
     * Editor object.
     */
    private static final String SETUP_HTML = "file:///android_asset/editor.html";
    /**
     * The popup opened most recently. shareView replaces it on every call, and every dismiss
     * handler in this class acts on this field, so they close only the newest popup.
     */
    private PopupWindow window;
    /**
     * Mirrors whether the toolbar handlers last made llContentSetting visible or hid it.
     */
    public boolean settingViewShow = false;

    public static void setOnFragmentChangeListener(OnFragmentChangeListener onFragmentChangeListener) {
        MyRichEditorActivity.onFragmentChangeListener = onFragmentChangeListener;
    }

    public static void setOnFragmentChangeListener2(OnFragmentChangeListener2 onFragmentChangeListener) {
        MyRichEditorActivity.onFragmentChangeListener2 = onFragmentChangeListener;
    }

    //TODO FragmentManager & Fragment
    private FragmentManager fragmentManager;
    private FragEditChoosepicFragment choosepicFragment;//图片
    private FragEditMulivedioFragment mulivedioFragment;//视频
    private FragEditMoreFragment moreFragment;//模板
    private FragGrabVedioUrlFragment grabVedioUrlFragment;
    private FragEditNewvoiceFragment newvoiceFragment;
    private FragEditNameFragment editNameFragment;
    private FragEditColorFragment colorFragment;//文字颜色 大小
    private FragEditFormatFragment formatFragment;//段落格式
    /**
     * Holds the six panels switchContent can reach, at positions matching FRAG_PIC_INDEX through
     * FRAG_NAME_VOICE_INDEX.
     */
    List<Fragment> fragments;
    /**
     * Fragment currently shown in the panel container. addFragment and switchContent hide it
     * before showing another, and it is formatFragment once onCreate finishes.
     */
    Fragment currentFragment;

    private Context mContext;
    /**
     * Becomes true when the WebView reports 100% progress and is never reset. exec queues scripts
     * until then, and the methods that read a value back from the page do nothing before it.
     */
    private boolean isReady = false;
    /**
     * Set by the popup's change-image action, so the next image result replaces the selected image
     * instead of inserting a new one; each branch that uses it resets it to false.
     */
    public boolean isReplaceImg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_rich_editor);
        ButterKnife.bind(this);
        // The page starts loading first, so the focusEditor call below finds isReady false and is
        // queued through WaitLoad until loading completes.
        mEditor.loadUrl(SETUP_HTML);
        mContext = this;
        fragmentManager = getSupportFragmentManager();
        initTemplateView();
        focusEditor();
        // initFragment has to run before the two addFragment calls, because those calls need
        // colorFragment and formatFragment to exist.
        initFragment();
        initView();
        // Adding color and then format leaves both attached, with color hidden and format current.
        // Later toolbar taps therefore only show and hide these two fragments.
        addFragment(colorFragment);
        addFragment(formatFragment);
        // The panel starts hidden even though a fragment is attached, so the first toolbar tap
        // finds it closed and opens it.
        llContentSetting.setVisibility(View.GONE);
        mEditor.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching 100 is the only readiness signal used here; it releases every WaitLoad
                // task that is waiting.
                if (newProgress == 100) {
                    isReady = true;
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        //TODO 检测软键盘的状态
        SoftKeyboardUtil.doMonitorSoftKeyWord(llRoot, new SoftKeyboardUtil.OnSoftKeyWordShowListener() {
            @Override
            public void hasShow(boolean isShow) {
                // When the keyboard appears, the keyboard icon becomes the only selected toolbar
                // icon.
                if (isShow) {
                    ivEditKeyboard.setSelected(true);
                    ivEditTextform.setSelected(false);
                    ivEditForm.setSelected(false);
                    ivEditPic.setSelected(false);
                    ivEditVedio.setSelected(false);
                    ivEditTemplete.setSelected(false);
                    // The keyboard and the panel are not shown together, except for index 3 and 5
                    // (FRAG_VEDIO_INDEX1 and FRAG_NAME_VOICE_INDEX), whose panels stay open while
                    // the user types.
                    if (llContentSetting.getVisibility() == View.VISIBLE && index != 3 && index != 5) {
                        llContentSetting.setVisibility(View.GONE);
                    }
                } else {
                    ivEditKeyboard.setSelected(false);
                }
            }
        });
        // Bridge handlers are registered last, after every view they touch is bound and every
        // fragment exists.
        setJsMethods();
    }

    //TODO 刷新编辑工具和编辑图片
    private void setJsMethods(){
        // The page calls this handler with the caret's formatting as a JSON string; an empty
        // string is ignored.
        mEditor.registerHandler("SetCommandValue", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!"".equals(data)) {
                    // Undo and redo states are queried asynchronously: a result of 0 posts event
                    // 10 or 20, and -1 posts event 11 or 21. Before the page is ready these
                    // queries never call back, so no event is posted.
                    getEditState("undo", new Callback() {
                        @Override
                        public void exec(String value) {
                            if ("0".equals(value)) {
                                EventBus.getDefault().post(new EBArticleVedio(10));
                            }
                            if ("-1".equals(value)) {
                                EventBus.getDefault().post(new EBArticleVedio(11));
                            }
                        }
                    });
                    getEditState("redo", new Callback() {
                        @Override
                        public void exec(String value) {
                            if ("0".equals(value)) {
                                EventBus.getDefault().post(new EBArticleVedio(20));
                            }
                            if ("-1".equals(value)) {
                                EventBus.getDefault().post(new EBArticleVedio(21));
                            }
                        }
                    });
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("fontsize")) {
                            // The size arrives with a px unit, so 16px becomes 16. A value without
                            // a number throws NumberFormatException, which skips the rest of this
                            // block.
                            String fontsize = jsonObject.getString("fontsize").replace("px", "");
                            onFragmentChangeListener.onFragmentChangeFrontSize(Integer.parseInt(fontsize));
                        }
                        if (jsonObject.has("forecolor")) {
                            onFragmentChangeListener.onFragmentChangeColor(jsonObject.getString("forecolor"));
                        }
                        // bold and italic are compared with the integer 1, while underline and
                        // strikethrough are read as booleans; a missing key turns that toggle off.
                        // For {"bold":1} the toolbar gets bold true and italic, underline and
                        // strikethrough false.
                        if (jsonObject.has("bold") && jsonObject.getInt("bold") == 1) {
                            onFragmentChangeListener.onFragmentChangeBold(true);
                        } else {
                            onFragmentChangeListener.onFragmentChangeBold(false);
                        }
                        if (jsonObject.has("italic") && jsonObject.getInt("italic") == 1) {
                            onFragmentChangeListener.onFragmentChangeItalic(true);
                        } else {
                            onFragmentChangeListener.onFragmentChangeItalic(false);
                        }
                        if (jsonObject.has("underline") && jsonObject.getBoolean("underline")) {
                            onFragmentChangeListener.onFragmentChangeUnderline(true);
                        } else {
                            onFragmentChangeListener.onFragmentChangeUnderline(false);
                        }
                        if (jsonObject.has("strikethrough") && jsonObject.getBoolean("strikethrough")) {
                            onFragmentChangeListener.onFragmentChangeStrikeThrough(true);
                        } else {
                            onFragmentChangeListener.onFragmentChangeStrikeThrough(false);
                        }
                        // Justification goes to the second listener. Any exception in this block
                        // is caught below, and the keys after the failing one are not applied.
                        if (jsonObject.has("justify")) {
                            onFragmentChangeListener2.onFragmentChangeJustify(jsonObject.getString("justify"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mEditor.registerHandler("ShowImageReplace", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

            }

        });
        // The page reports a tap on an embedded element as JSON with a type. Every report hides
        // the settings panel, and only the image, voice and music types open a popup.
        mEditor.registerHandler("ClickType", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (!"".equals(data)) {
                    llContentSetting.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String type = "";
                        if (jsonObject.has("type")) {
                            type = jsonObject.getString("type");
                        }
                        if (type.equals("image")) {
                            // An image with a link opens the popup in its linked state, showing
                            // that URL; an image without one opens it offering to add a link.
                            if (jsonObject.has("link")) {
                                String s;
                                if (jsonObject.has("link")) {
                                    s = jsonObject.getString("link");
                                } else {
                                    s = "";
                                }
                                initPicEditView(true, s, true);
                            } else {
                                initPicEditView(false, "", true);
                            }
                            // Image popups hide the keyboard before showing; voice and music
                            // popups leave the keyboard as it is.
                            SoftKeyboardUtil.hideSoftKeyboard(ivEditPic);
                            // Passing isEdit as true makes dismissing this popup call
                            // _closeAttachEdit on the page.
                            shareView(picEditView, true);
                        } else if (type.equals("voice") || type.equals("music")) {
                            initPicEditView(false, "", false);
                            shareView(picEditView, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        mEditor.registerHandler("SaveContent", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (!"".equals(data)) {

                }
            }

        });
        mEditor.registerHandler("EditorReady", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (!"".equals(data)) {

                }
            }

        });
    }

    /**
     * In template mode the video and template tools are replaced by the grab and empty tools;
     * otherwise the layout's defaults stay.
     */
    private void initTemplateView() {
        if (isTemplate == 1) {
            ivEditVedio.setVisibility(View.GONE);
            ivEditTemplete.setVisibility(View.GONE);
            ivEditGrab.setVisibility(View.VISIBLE);
            ivEditEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates new fragment instances on each call and fills fragments; switchContent relies on
     * this add order matching FRAG_PIC_INDEX through FRAG_NAME_VOICE_INDEX.
     */
    private void initFragment() {
        fragments = new ArrayList<>();
        choosepicFragment = new FragEditChoosepicFragment();
        mulivedioFragment = new FragEditMulivedioFragment();
        moreFragment = new FragEditMoreFragment();
        grabVedioUrlFragment = new FragGrabVedioUrlFragment();
        newvoiceFragment = new FragEditNewvoiceFragment();
        editNameFragment = new FragEditNameFragment();
        colorFragment = new FragEditColorFragment();
        formatFragment = new FragEditFormatFragment();
        fragments.add(choosepicFragment);
        fragments.add(mulivedioFragment);
        fragments.add(moreFragment);
        fragments.add(grabVedioUrlFragment);
        fragments.add(newvoiceFragment);
        fragments.add(editNameFragment);
    }

    /**
     * Shows newFrag in the settings container and hides the current fragment, attaching newFrag
     * the first time it is used; asking for the current fragment again does nothing.
     */
    private void addFragment(Fragment newFrag) {
        if (currentFragment != null) {
            if (currentFragment == newFrag) {
                return;
            }
        }
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Checking isAdded keeps a fragment from being attached twice. Later visits only
            // toggle show and hide, so each fragment keeps its state across switches.
            if (!newFrag.isAdded()) { // 先判断是否被add过
                if (currentFragment == null) {
                    transaction.add(R.id.ll_content_setting, newFrag).commit();
                } else {
                    transaction.add(R.id.ll_content_setting, newFrag).hide(currentFragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
                }
            } else {
                if (currentFragment == null) {
                    transaction.show(newFrag).commit(); // 显示下一个
                } else {
                    transaction.show(newFrag).hide(currentFragment).commit(); // 隐藏当前的fragment，显示下一个
                }
            }
            // currentFragment changes only when the transaction was built and committed without
            // throwing. An exception leaves it unchanged and is swallowed.
            currentFragment = newFrag;
        } catch (Exception e) {

        }
    }

    /**
     * Switches the panel to fragments.get(index), so index must be between 0 and 5. Unlike
     * addFragment it always hides currentFragment, which onCreate has already set, and it stores
     * index even when that fragment is already showing.
     */
    public void switchContent(int index) {
        this.index = index;
        Fragment to = fragments.get(index);
        if (currentFragment != to) {
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (!to.isAdded()) { // 先判断是否被add过
                    transaction.hide(currentFragment).add(R.id.ll_content_setting, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    transaction.hide(currentFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
                }
                currentFragment = to;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Updates the toolbar highlight before the delayed panel toggle. All five tool icons are
     * cleared, then iv is selected unless the panel is open on the same key. For example, with the
     * picture panel open at index 0, tapping pictures again leaves every icon unselected, while
     * tapping the text tool selects it.
     */
    private void setNoselected(ImageView iv, int key) {
        // The keyboard is hidden only when the panel is closed, because in that case this tap is
        // about to open the panel.
        if (llContentSetting.getVisibility() != View.VISIBLE) {
            SoftKeyboardUtil.hideSoftKeyboard(iv);
        }
        ivEditTextform.setSelected(false);
        ivEditForm.setSelected(false);
        ivEditPic.setSelected(false);
        ivEditVedio.setSelected(false);
        ivEditTemplete.setSelected(false);
        if (llContentSetting.getVisibility() == View.VISIBLE) {
            if (index != key) {
                iv.setSelected(true);
            }
        } else {
            iv.setSelected(true);
        }
    }

    private String getClipboardText() {
        String text = "";
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                if (clipboard.hasText()) {
                    CharSequence tmptext = clipboard.getText();
                    clipboard.setText(tmptext);
                    if (tmptext != null && tmptext.length() > 0) {
                        text = tmptext.toString().trim();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                text = "";
            }
        }
        return text;
    }

    //TODO 事件的监听
    @OnClick({R.id.iv_action_undo, R.id.iv_action_redo, R.id.iv_edit_keyboard, R.id.iv_edit_clean
            , R.id.iv_edit_textform, R.id.iv_edit_form, R.id.iv_edit_pic, R.id.iv_edit_vedio, R.id.iv_edit_templete
            , R.id.iv_edit_grab, R.id.iv_edit_empty, R.id.iv_money_back})
    public void onClick(View view) {
        // One ButterKnife handler serves the whole toolbar. Undo and redo send an analytics event
        // before the page command runs.
        switch (view.getId()) {
            case R.id.iv_money_back:
                // The back button only posts event 0; what happens next is up to the event's
                // subscribers.
                EventBus.getDefault().post(new EBArticleVedio(0));
                break;
            case R.id.iv_action_redo:// 恢复上次动作
                MobclickAgent.onEvent(this, "Editor_Forward");
                redo();
                break;
            case R.id.iv_action_undo:// 取消上次动作
                MobclickAgent.onEvent(this, "Editor_Back");
                undo();
                break;
            case R.id.iv_edit_keyboard:
                // The keyboard tool always closes the panel and raises the keyboard, whichever
                // panel was open.
                llContentSetting.setVisibility(View.GONE);
                settingViewShow = false;
                SoftKeyboardUtil.showSoftInput(this);
                break;
            case R.id.iv_edit_clean:
                removeFormat();
                break;
            case R.id.iv_edit_textform:
                // Text and paragraph formatting use keys 6 and 7, which are not positions in
                // fragments, so their panels are reached only through addFragment.
                setNoselected(ivEditTextform, FRAG_CONT_COLOR_INDEX);
                showSoftKeyboard(FRAG_CONT_COLOR_INDEX, colorFragment);
                break;
            case R.id.iv_edit_form:
                setNoselected(ivEditForm, FRAG_CONT_FORMAT_INDEX);
                showSoftKeyboard(FRAG_CONT_FORMAT_INDEX, formatFragment);
                break;
            case R.id.iv_edit_pic:
                setNoselected(ivEditPic, FRAG_PIC_INDEX);
                showSoftKeyboard(FRAG_PIC_INDEX, choosepicFragment);
                break;
            case R.id.iv_edit_vedio:
                setNoselected(ivEditVedio, FRAG_VEDIO_INDEX);
                // Works like showSoftKeyboard, but the video tool closes the panel when index is
                // any of 1, 3, 4 or 5. After that it always leaves index at 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (llContentSetting.getVisibility() == View.VISIBLE) {
                            if (index == FRAG_VEDIO_INDEX || index == FRAG_VEDIO_INDEX1 || index == FRAG_NEW_VOICE_INDEX || index == FRAG_NAME_VOICE_INDEX) {
                                SoftKeyboardUtil.showSoftInput(MyRichEditorActivity.this);
                                llContentSetting.setVisibility(View.GONE);
                                settingViewShow = false;
                            }
                        } else {
                            llContentSetting.setVisibility(View.VISIBLE);
                            settingViewShow = true;
                        }
                        // The video fragment is shown whenever index was not 1, even when the
                        // panel has just been closed. For example, closing from index 4 leaves the
                        // video fragment current for the next opening.
                        if (index != FRAG_VEDIO_INDEX) {
                            addFragment(mulivedioFragment);
                        }
                        index = FRAG_VEDIO_INDEX;
                    }
                }, 200);
                break;
            case R.id.iv_edit_templete:
                setNoselected(ivEditTemplete, FRAG_MORE_INDEX);
                showSoftKeyboard(FRAG_MORE_INDEX, moreFragment);
                break;
            case R.id.iv_edit_grab:
                // The grab tool opens the template list with templateType. The chosen style comes
                // back as INSERT_TEMPLATE and replaces the whole document through setHtml.
                Intent intent = new Intent(this, TemplateListActivity.class);
                intent.putExtra("type", templateType);
                startActivityForResult(intent, INSERT_TEMPLATE);
                break;
            case R.id.iv_edit_empty:
                // Clearing is offered only in template mode and only after the user confirms the
                // dialog; in any other mode the tap does nothing.
                if (isTemplate == 1) {
                    dialogUtil.showNotice(this, "提示", "确定要清空模板吗？", new dialogUtil.Callback() {

                        @Override
                        public void exec() throws IOException {
                            cleardoc();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the settings panel for key after a 200 ms delay on the main thread. If the panel is
     * open on the same key, the keyboard is raised and the panel closed; open on another key, it
     * stays open with the fragment swapped; closed, it opens. For example, from a closed panel at
     * index -1, tapping pictures opens choosepicFragment and sets index 0. Tapping again raises
     * the keyboard and closes the panel, keeping index 0, so the next tap reopens that fragment
     * without any transaction.
     */
    private void showSoftKeyboard(final int key, final Fragment fragment) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (llContentSetting.getVisibility() == View.VISIBLE) {
                    if (index == key) {
                        SoftKeyboardUtil.showSoftInput(MyRichEditorActivity.this);
                        llContentSetting.setVisibility(View.GONE);
                        settingViewShow = false;
                    }
                } else {
                    llContentSetting.setVisibility(View.VISIBLE);
                    settingViewShow = true;
                }
                if (index != key) {
                    addFragment(fragment);
                }
                index = key;
            }
        }, 200);
    }

    //TODO 监听返回的结果REQUEST_PHOTO_CODE,REQUEST_CAPTURE_CODE,WEIXIN_PICTURE_CODE,WEIXIN_VOICE_CODE,GIF_PICTURE_CODE,QQ_MUSIC_CODE,INSERT_TEMPLATE,SET_LINK,SET_PIC_LINK
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled picker leaves both the document and
        // isReplaceImg unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The picker returns local file paths in the images extra. Large files are compressed
            // in place and then uploaded, and the upload callbacks hide the shared loading dialog.
            if (requestCode == REQUEST_PHOTO_CODE) {//获取图片集合
                final LoadingDialog dialog = new LoadingDialog(this);
                try {
                    ArrayList<String> list = null;
                    list = data.getStringArrayListExtra("images");
                    dialog.showIndicator("正在插入图片...");
                    // A replace uses only the first path and clears isReplaceImg before the upload
                    // starts, which is why the replace choice is passed to the upload method
                    // explicitly.
                    if (isReplaceImg) {
                        isReplaceImg = false;
                        String path = list.get(0);
                        File file = new File(path);
                        // Compression runs when ToolUtil.getImgSize reports more than 600, or
                        // otherwise when the file exceeds 2048000 bytes. A 3000000-byte file whose
                        // size figure is 500 is compressed by the second test; a 1500000-byte file
                        // with the same figure is left alone.
                        if (ToolUtil.getImgSize(path) > 600) {
                            ToolUtil.compressBitmap(path, 0.6f, 0.6f, 1000);
                        } else if (file.length() > 2048000) {
                            ToolUtil.compressBitmap(path, 0.6f, 0.6f, 1000);
                        }
                        // isDocEdit picks the upload route; both routes end in replaceImgSrc or
                        // insertImage with the URL they obtain.
                        if (isDocEdit) {
                            sendSomeDocPics(path, true, dialog);
                        } else {
                            sendSomePics(path, true, dialog);
                        }
                    } else {
                        // Each path starts its own upload with the same dialog, and every upload
                        // hides the dialog when it completes, so the indicator closes as soon as
                        // the first one finishes.
                        for (int i = 0; i < list.size(); i++) {
                            String path = list.get(i);
                            File file = new File(path);
                            if (ToolUtil.getImgSize(path) > 600) {
                                ToolUtil.compressBitmap(path, 0.6f, 0.6f, 1000);
                            } else if (file.length() > 2048000) {
                                ToolUtil.compressBitmap(path, 0.6f, 0.6f, 1000);
                            }
                            if (isDocEdit) {
                                sendSomeDocPics(path, false, dialog);
                            } else {
                                sendSomePics(path, false, dialog);
                            }
                        }
                    }
                } catch (SecurityException e) {
                    // A failure while reading the paths hides the indicator; the SecurityException
                    // case also tells the user that access to the album was refused. Uploads
                    // already started keep running.
                    dialog.hideIndicator();
                    Toast.makeText(mContext, "访问相册失败，请勿禁用权限", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    dialog.hideIndicator();
                    Log.e("file", "onActivityResult " + e);
                }
            } else if (requestCode == REQUEST_CAPTURE_CODE) {//获取拍照的图片路径,然后压缩图片并上传到微信服务器
                // The capture result carries no path. The photo is read from imageFilePath, which
                // was given to the camera as EXTRA_OUTPUT, and only when external storage is
                // mounted.
                String sdStatus = Environment.getExternalStorageState();
                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    Log.v("TestFile", "SD card is not avaiable/writeable right now.");
                } else {
                    // getRealFilePath turns the content Uri into a file path, so the same size
                    // checks and compression as the picker branch can be applied.
                    String path = ToolUtil.getRealFilePath(getApplicationContext(), imageFilePath);
                    File file = new File(path);
                    if (ToolUtil.getImgSize(path) > 600) {
                        ToolUtil.compressBitmap(path, 0.6f, 0.6f, 1000);
                    } else if (file.length() > 2048000) {
                        ToolUtil.compressBitmap(path, 0.6f, 0.6f, 1000);
                    }
                    // sendPic and sendDocPic read isReplaceImg when the upload completes, whereas
                    // the picker branch decides before the upload starts.
                    if (isDocEdit) {
                        sendDocPic(path);
                    } else {
                        sendPic(path);
                    }
                }
            } else if (requestCode == WEIXIN_PICTURE_CODE) {//获取微信图片的路径,然后上传到富文本里面
                // Images picked from the account's own library already have CDN URLs in cdn_url,
                // so they are inserted or swapped in without any upload.
                ArrayList<String> list = null;
                list = data.getStringArrayListExtra("cdn_url");
                if (isReplaceImg) {
                    isReplaceImg = false;
                    replaceImgSrc(list.get(0));
                } else {
                    insertSomeImages(list, "");
                }

            } else if (requestCode == GIF_PICTURE_CODE) {
                // GIF results are remote URLs that must be downloaded and uploaded again. Each one
                // runs on its own thread because replaceGifImg blocks, and each hides the loading
                // view when it finishes.
                final ArrayList<String> list = data.getStringArrayListExtra("cdn_url");
                showLoading(this);
                if (isReplaceImg) {
                    isReplaceImg = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            replaceGifImg(list.get(0), true);
                        }
                    }).start();
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        final int finalI = i;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                replaceGifImg(list.get(finalI), false);
                            }
                        }).start();
                    }
                }

            } else if (requestCode == WEIXIN_VOICE_CODE) {//获取微信声音文件
                // voice_info is a JSON string. Insertion needs voice_encode_fileid, and a missing
                // title or play_length throws a JSONException that is only logged.
                if (data.hasExtra("voice_info")) {
                    String voice_info = data.getStringExtra("voice_info");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(voice_info);
                        if (jsonObject.has("voice_encode_fileid")) {
                            addVoice(jsonObject.getString("title"), jsonObject.getString("play_length"), jsonObject.getString("voice_encode_fileid"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (requestCode == QQ_MUSIC_CODE) {//获取QQ音乐文件
                // The presence of singername decides whether anything is inserted; addMusic then
                // fills every other missing field with an empty string.
                if (data.hasExtra("musicData")) {
                    String voice_info = data.getStringExtra("musicData");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(voice_info);
                        if (jsonObject.has("singername")) {
                            addMusic(jsonObject);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (requestCode == SET_LINK) {//链接返回
                // link and text come back together and are HTML-escaped into an anchor at the
                // caret.
                if (data.hasExtra("link")) {
                    String text = data.getStringExtra("text");
                    String link = data.getStringExtra("link");
                    insertLink(link, text);
                }
            } else if (requestCode == SET_PIC_LINK) {//图片链接返回
                // The link is attached to the selected image, and the popup's buttons switch to
                // the linked state; changePicState acts on the picEditView inflated last.
                if (data.hasExtra("link")) {
                    String link = data.getStringExtra("link");
                    insertPicLink(link);
                    changePicState(true);
                }
            } else if (requestCode == INSERT_TEMPLATE) {//模板地址返回
                // The template replaces the whole document, not just the selection.
                if (data.hasExtra("style")) {
                    String style = data.getStringExtra("style");
                    setHtml(style);
                }
            } else if (requestCode == INSERT_ADS) {//广告返回判断
                // The checks run in this order, so clear removes the inserted ad blocks before a
                // new list is inserted from the same result.
                if (data.hasExtra("clear")) {
                    replaceHtml();
                }
                // The ad settings are stored in public fields, and have_insert_ads becomes 1.
                if (data.hasExtra("insert_ad_mode")) {
                    have_insert_ads = 1;
                    categories_list = data.getStringExtra("categories_list");
                    insert_ad_mode = data.getIntExtra("insert_ad_mode", 0);
                }
                // list holds the category ids that insertAdsLink writes into the new block's
                // data-category_id_list.
                if (data.hasExtra("list")) {
                    String s;
                    if (data.hasExtra("list")) {
                        s = data.getStringExtra("list");
                    } else {
                        s = "";
                    }
                    insertAdsLink(s);
                }
            } else if (requestCode == INSERT_WEAPP) {//小程序
                // The mini-program snippet is inserted as HTML: only JS string quoting is applied,
                // with no HTML escaping.
                if (data.hasExtra("html")) {
                    String s;
                    if (data.hasExtra("html")) {
                        s = data.getStringExtra("html");
                    } else {
                        s = "";
                    }
                    insertHtml(s);
                }
            }
        }
    }

    /**
     * Runs on a worker thread. It downloads src through Glide at original size, copies the file
     * into MyApplication.appFileDir under the name src plus .gif, uploads it with the current
     * account through uploadMaterial, and posts the outcome to the main thread.
     */
    private void replaceGifImg(String src, final boolean isReplace) {
        try {
            String last=".gif";
            File file = new File(MyApplication.appFileDir, src + last);
            FutureTarget<File> future = Glide.with(this)
                    .load(src)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            // future.get blocks until Glide finishes the download, which is why the callers start
            // this method on a new Thread.
            File file0 = future.get();
            ToolUtil.copyfile(file0, file, true);
            String path = file.getAbsolutePath();
            Account account = WebchatComponent.getCurrentAccountInfo();
            Response resp = MPWeixinUtil.uploadMaterial(account.getCookie(), account.getToken(), account.getOriginalUsername(), path);
            JSONObject respJson = new JSONObject(resp.body().string());
            // A non-zero base_resp.ret is shown to the user together with its code, and the method
            // stops without inserting anything.
            final int ret = respJson.getJSONObject("base_resp").getInt("ret");
            if (ret != 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToast(MyRichEditorActivity.this, "上传图片失败：" + ret);
                    }
                });
                return;
            }
            // The upload's cdn_url is used directly, without the image-list lookup that sendPic
            // performs.
            final String cdn_url = respJson.getString("cdn_url");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // isReplace was fixed when the thread started, because onActivityResult has
                    // already cleared isReplaceImg by this point.
                    if (isReplace) {
                        replaceImgSrc(cdn_url);
                    } else {
                        insertImage(cdn_url, "");
                    }
                    hideLoading();
                }
            });
            // Once the result is posted, both the copy and Glide's downloaded file are deleted;
            // the posted insert needs only the remote URL.
            if (file.exists()) {
                ToolUtil.deleteFile(file);
            }
            if (file0.exists()) {
                ToolUtil.deleteFile(file0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from the download to JSON parsing, still clears the loading view on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }
    //TODO 添加声音,音乐

    private void addVoice(String name, String length, String voice_encode_fileid) {
        // Wraps insertVoice so that a non-numeric play_length, which makes getVoiceLength throw,
        // is logged instead of escaping from the result handler.
        try {
            insertVoice(name, length, voice_encode_fileid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the music result onto insertMusic: docID becomes musicid, otherID becomes mid, playurl
     * becomes audiourl, albumID becomes albumid and duration becomes the play length. Any absent
     * key becomes an empty string.
     */
    private void addMusic(JSONObject data) {
        try {
            String id;
            if (data.has("docID")) {
                id = data.getString("docID");
            } else {
                id = "";
            }
            String singername;
            if (data.has("singername")) {
                singername = data.getString("singername");
            } else {
                singername = "";
            }
            String songname;
            if (data.has("songname")) {
                songname = data.getString("songname");
            } else {
                songname = "";
            }
            String albumID;
            if (data.has("albumID")) {
                albumID = data.getString("albumID");
            } else {
                albumID = "";
            }
            String picurl;
            if (data.has("picurl")) {
                picurl = data.getString("picurl");
            } else {
                picurl = "";
            }
            String duration;
            if (data.has("duration")) {
                duration = data.getString("duration");
            } else {
                duration = "";
            }
            String mid;
            if (data.has("otherID")) {
                mid = data.getString("otherID");
            } else {
                mid = "";
            }
            String s;
            if (data.has("playurl")) {
                s = data.getString("playurl");
            } else {
                s = "";
            }
            // songname, singername and picurl are URL-encoded as utf-8 for the iframe's src query,
            // while the raw values go into the attributes, where insertMusic HTML-escapes them.
            insertMusic(songname, singername, ToolUtil.rawurlencode(songname, "utf-8"), ToolUtil.rawurlencode(singername, "utf-8"), ToolUtil.rawurlencode(picurl, "utf-8"), duration, id, mid, picurl, s, albumID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//TODO 图片上传

    public void sendPic(final String path) {
        // Uploads one local image with the current account's session in three requests: fetch a
        // media ticket, upload the file with it, then list the image library to find the new
        // file's CDN URL. The whole chain runs inside the MPWeixinUtil callback, and UI work is
        // posted to the main looper.
        ToastUtils.showToast(getApplicationContext(), "上传图片中...");
        final Account account = WebchatComponent.getCurrentAccountInfo();
        MPWeixinUtil.getisUserInfoURL0(account.getCookie(), account.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response reponseStr) throws IOException {
                try {
                    JSONObject settingObject = new JSONObject(reponseStr.body().string());
                    JSONObject ticketBaseResp = settingObject.getJSONObject("base_resp");
                    String mediaTicket;
                    // A missing media_ticket is sent as an empty string rather than failing at
                    // this step.
                    if (ticketBaseResp.has("media_ticket")) {
                        mediaTicket = ticketBaseResp.getString("media_ticket");
                    } else {
                        mediaTicket = "";
                    }
                    Response response = MPWeixinUtil.uploadMaterialBymediaTicket(account.getCookie(), account.getToken(), account.getOriginalUsername(), mediaTicket, path);
                    // A non-success HTTP response has its body closed before the failure is
                    // thrown, so the connection is released.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new Exception("上传文件失败");
                    }
                    JSONObject uploadObject = new JSONObject(response.body().string());
                    int ret = uploadObject.getJSONObject("base_resp").getInt("ret");
                    // ret 200039 produces the image-too-large message; any other non-zero code is
                    // shown with its number.
                    if (ret != 0) {
                        if (ret == 200039) {
                            throw new Exception("上传图片过大");
                        } else {
                            throw new Exception("上传文件失败：" + ret);
                        }
                    }
                    // content holds the new file's id, which is then looked up in the library
                    // list.
                    String fileId = uploadObject.getString("content");
                    Response imgListResponse = MPWeixinUtil.getImgList(account.getCookie(), account.getToken());
                    String img_cdn_url = "";
                    JSONObject imgListObject = new JSONObject(imgListResponse.body().string());
                    if (imgListObject.getJSONObject("base_resp").getInt("ret") != 0) {
                        throw new Exception("上传图片失败" + imgListObject.getJSONObject("base_resp").getInt("ret"));
                    }
                    JSONArray file_item = imgListObject.getJSONObject("page_info").getJSONArray("file_item");
                    int length = file_item.length();
                    // The loop keeps scanning after a match, so with duplicate file ids the last
                    // match wins. No match leaves the URL empty, and the upload is reported as
                    // failed.
                    for (int i = 0; i < length; i++) {
                        JSONObject oj = file_item.getJSONObject(i);
                        String this_file_id = oj.getString("file_id");
                        String this_cdn_url = oj.getString("cdn_url");
                        if (this_file_id.equals(fileId)) {
                            img_cdn_url = this_cdn_url;
                        }
                    }
                    if (img_cdn_url.equals("")) {
                        throw new Exception("上传图片失败");
                    }
                    final String _img_cdn_url = img_cdn_url;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // isReplaceImg is read and cleared here on the main thread, at
                            // completion time.
                            if (isReplaceImg) {
                                isReplaceImg = false;
                                replaceImgSrc(_img_cdn_url);
                            } else {
                                insertImage(_img_cdn_url, "");
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Every failure ends in a toast; an exception without a message shows the
                    // generic system-error text.
                    final String message = e.getMessage() != null ? e.getMessage() : "系统错误";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getApplicationContext(), message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the same three-request chain as sendPic, but the caller supplies the replace choice,
     * the shared dialog is hidden on both success and failure, and no toast is shown when the
     * upload starts.
     */
    public void sendSomePics(final String path, final boolean replace, final LoadingDialog dialog) {
        final Account account = WebchatComponent.getCurrentAccountInfo();
        MPWeixinUtil.getisUserInfoURL0(account.getCookie(), account.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response reponseStr) throws IOException {
                try {
                    JSONObject settingObject = new JSONObject(reponseStr.body().string());
                    JSONObject ticketBaseResp = settingObject.getJSONObject("base_resp");
                    String mediaTicket;
                    if (ticketBaseResp.has("media_ticket")) {
                        mediaTicket = ticketBaseResp.getString("media_ticket");
                    } else {
                        mediaTicket = "";
                    }
                    Response response = MPWeixinUtil.uploadMaterialBymediaTicket(account.getCookie(), account.getToken(), account.getOriginalUsername(), mediaTicket, path);
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new Exception("上传文件失败");
                    }
                    JSONObject uploadObject = new JSONObject(response.body().string());
                    int ret = uploadObject.getJSONObject("base_resp").getInt("ret");
                    if (ret != 0) {
                        if (ret == 200039) {
                            throw new Exception("上传图片过大");
                        } else {
                            throw new Exception("上传文件失败：" + ret);
                        }
                    }
                    String fileId = uploadObject.getString("content");
                    Response imgListResponse = MPWeixinUtil.getImgList(account.getCookie(), account.getToken());
                    String img_cdn_url = "";
                    JSONObject imgListObject = new JSONObject(imgListResponse.body().string());
                    if (imgListObject.getJSONObject("base_resp").getInt("ret") != 0) {
                        throw new Exception("上传图片失败" + imgListObject.getJSONObject("base_resp").getInt("ret"));
                    }
                    JSONArray file_item = imgListObject.getJSONObject("page_info").getJSONArray("file_item");
                    int length = file_item.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject oj = file_item.getJSONObject(i);
                        String this_file_id = oj.getString("file_id");
                        String this_cdn_url = oj.getString("cdn_url");
                        if (this_file_id.equals(fileId)) {
                            img_cdn_url = this_cdn_url;
                        }
                    }
                    if (img_cdn_url.equals("")) {
                        throw new Exception("上传图片失败");
                    }
                    final String _img_cdn_url = img_cdn_url;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (replace) {
                                replaceImgSrc(_img_cdn_url);
                            } else {
                                insertImage(_img_cdn_url, "");
                            }
                            dialog.hideIndicator();
                        }
                    });
                } catch (final Exception e) {
                    final String message = e.getMessage() != null ? e.getMessage() : "系统错误";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getApplicationContext(), message);
                            dialog.hideIndicator();
                        }
                    });
                }
            }
        });
    }

    public void sendDocPic(String path) {
        ToastUtils.showToast(getApplicationContext(), "上传图片中...");
        // Document-mode upload through WxbHttpComponent. The body is read on the callback's thread
        // and parsed on the main thread; errcode 0 with a data object yields data.weixin_url,
        // which is inserted or swapped in according to isReplaceImg at that moment.
        WxbHttpComponent.getInstance().uploadWeixinPic(path, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                final String string = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(string);
                            int errcode = object.getInt("errcode");
                            if (errcode == 0) {
                                if (object.has("data")) {
                                    final String _img_cdn_url = object.getJSONObject("data").getString("weixin_url");
                                    if (isReplaceImg) {
                                        isReplaceImg = false;
                                        replaceImgSrc(_img_cdn_url);
                                    } else {
                                        insertImage(_img_cdn_url, "");
                                    }
                                }
                            } else {
                                // A non-zero errcode is shown with the server's message, or with
                                // no detail when message is absent; a body that is not valid JSON
                                // is only logged.
                                String msg = "";
                                if (object.has("message")) {
                                    msg = object.getString("message");
                                }
                                final String finalMsg = msg;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyRichEditorActivity.this, "上传图片失败：" + finalMsg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void sendSomeDocPics(final String path, final boolean replace, final LoadingDialog dialog) {
        // Works like sendDocPic with the replace choice passed in. The dialog is hidden before
        // parsing, so it closes even when the body is not valid JSON.
        WxbHttpComponent.getInstance().uploadWeixinPic(path, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                final String string = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.hideIndicator();
                            JSONObject object = new JSONObject(string);
                            int errcode = object.getInt("errcode");
                            if (errcode == 0) {
                                if (object.has("data")) {
                                    final String _img_cdn_url = object.getJSONObject("data").getString("weixin_url");
                                    if (replace) {
                                        replaceImgSrc(_img_cdn_url);
                                    } else {
                                        insertImage(_img_cdn_url, "");
                                    }
                                }
                            } else {
                                String msg = "";
                                if (object.has("message")) {
                                    msg = object.getString("message");
                                }
                                final String finalMsg = msg;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyRichEditorActivity.this, "上传图片失败：" + finalMsg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    //TODO OnActivityChangeListener返回url和其他数据

    @Override
    public void editPutArticleLink(final String url) {
        articleLink = url;
    }

    @Override
    public void showOnlyVedio() {
        // Shows the reusable video-options popup; because isEdit is false, closing it does not
        // call _closeAttachEdit on the page.
        shareView(view, false);
    }

    @Override
    public void returnPhotoUri(final Uri uri) {
        imageFilePath = uri;
    }

    //TODO 添加module，pop_only_vedio
    private void initView() {
        // Inflates the video-options popup once. Its buttons act on window, so they only work
        // after showOnlyVedio has opened the popup through shareView.
        view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_only_vedio, null);
        TextView tvSave = (TextView) view.findViewById(R.id.tv_only_cancle);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        view.findViewById(R.id.ll_type1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The document is fetched asynchronously. Event 1 is posted and the panel closed
                // only when the HTML contains video_iframe, while the popup is dismissed at once
                // without waiting for the answer.
                execGetHtml(new Callback() {
                    @Override
                    public void exec(String value) {
                        if (!"".equals(value)) {
                            if (value.contains("video_iframe")) {
                                EventBus.getDefault().post(new EBArticleVedio(1));
                                llContentSetting.setVisibility(View.GONE);
                                settingViewShow = false;
                            }
                        }
                    }
                });
                window.dismiss();
            }
        });
        view.findViewById(R.id.ll_type2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second option dismisses the popup first, then runs the same check and posts
                // event 2.
                window.dismiss();
                execGetHtml(new Callback() {
                    @Override
                    public void exec(String value) {
                        if (!"".equals(value)) {
                            if (value.contains("video_iframe")) {
                                EventBus.getDefault().post(new EBArticleVedio(2));
                                llContentSetting.setVisibility(View.GONE);
                                settingViewShow = false;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a new popup for the element the page reported: isPic true gives the full image menu,
     * and false gives a single delete row for voice and music. hasLink and link decide which link
     * buttons show and what tv_link displays. Every action dismisses through the window field,
     * which shareView sets right after this method returns.
     */
    private void initPicEditView(boolean hasLink, final String link, boolean isPic) {
        picEditView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_image_setting, null);
        final LinearLayout llMain = (LinearLayout) picEditView.findViewById(R.id.ll_main);
        final LinearLayout llChange = (LinearLayout) picEditView.findViewById(R.id.ll_change_pic);
        final LinearLayout llChangeLink = (LinearLayout) picEditView.findViewById(R.id.ll_change_link);
        RelativeLayout ll_delete_other = (RelativeLayout) picEditView.findViewById(R.id.ll_delete_other);
        LinearLayout ll_view1 = (LinearLayout) picEditView.findViewById(R.id.ll_view1);
        LinearLayout ll_view2 = (LinearLayout) picEditView.findViewById(R.id.ll_view2);
        if (isPic) {
            TextView tvLink = (TextView) picEditView.findViewById(R.id.tv_link);
            changePicState(hasLink);
            // The link text becomes tappable only when the link is non-empty. It opens through
            // ACTION_VIEW, and a device with no matching app shows an error toast.
            if (hasLink && !"".equals(link)) {
                tvLink.setText(link);
                tvLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri content_url = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                        intent.setData(content_url);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MyRichEditorActivity.this, "error", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            picEditView.findViewById(R.id.tv_align_center).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPicAlignCenter();
                }
            });
            picEditView.findViewById(R.id.tv_align_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPicAlignLeft();
                }
            });
            picEditView.findViewById(R.id.tv_align_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPicAlignRight();
                }
            });
            picEditView.findViewById(R.id.tv_only_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
            // Adding a link, like changing one below, goes through SetLinkActivity with the pic
            // extra, and the result returns as SET_PIC_LINK.
            picEditView.findViewById(R.id.tv_add_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    Intent intent = new Intent(MyRichEditorActivity.this, SetLinkActivity.class);
                    intent.putExtra("pic", "");
                    startActivityForResult(intent, SET_PIC_LINK);
                }
            });
            picEditView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // window.dismiss already runs _closeAttachEdit through the dismiss listener,
                    // because this popup was opened with isEdit true, so the page receives close,
                    // remove and close in that order.
                    window.dismiss();
                    _removeClickTarget();
                    _closeAttachEdit();
                }
            });
            picEditView.findViewById(R.id.tv_del_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    // Removing the link waits for the user to confirm; tv_clean in the link view
                    // asks the same question.
                    dialogUtil.showNotice(MyRichEditorActivity.this, "提示", "确定删除图片链接？", new dialogUtil.Callback() {
                        @Override
                        public void exec() throws IOException {
                            _removeImageLink();
                        }
                    });
                }
            });
            picEditView.findViewById(R.id.tv_change).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isReplaceImg is set here, before any source is picked, and the main menu is
                    // swapped for the source list; the next OK image result replaces the image
                    // instead of inserting a new one.
                    isReplaceImg = true;
                    if (llMain.getVisibility() == View.VISIBLE) {
                        llMain.setVisibility(View.GONE);
                        llChange.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The two back buttons return from the source list and from the link view to the main
            // menu.
            picEditView.findViewById(R.id.tv_back1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llChange.getVisibility() == View.VISIBLE) {
                        llChange.setVisibility(View.GONE);
                        llMain.setVisibility(View.VISIBLE);
                    }
                }
            });
            picEditView.findViewById(R.id.tv_look_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llMain.getVisibility() == View.VISIBLE) {
                        llMain.setVisibility(View.GONE);
                        llChangeLink.setVisibility(View.VISIBLE);
                    }
                }
            });
            picEditView.findViewById(R.id.tv_back2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llChangeLink.getVisibility() == View.VISIBLE) {
                        llChangeLink.setVisibility(View.GONE);
                        llMain.setVisibility(View.VISIBLE);
                    }
                }
            });
            picEditView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the link that was captured when this popup was built.
                    copyLink(link);
                }
            });
            picEditView.findViewById(R.id.tv_clean).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    dialogUtil.showNotice(MyRichEditorActivity.this, "提示", "确定删除图片链接？", new dialogUtil.Callback() {
                        @Override
                        public void exec() throws IOException {
                            _removeImageLink();
                        }
                    });
                }
            });
            picEditView.findViewById(R.id.tv_change_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    Intent intent = new Intent(MyRichEditorActivity.this, SetLinkActivity.class);
                    intent.putExtra("pic", "");
                    startActivityForResult(intent, SET_PIC_LINK);
                }
            });
            // Document mode hides the library and GIF rows, leaving the gallery and the camera as
            // image sources.
            if (isDocEdit) {
                picEditView.findViewById(R.id.ll_vedio).setVisibility(View.GONE);
                picEditView.findViewById(R.id.ll_music).setVisibility(View.GONE);
            }
            // ll_vedio opens the account's image library (WEIXIN_PICTURE_CODE), ll_music opens the
            // GIF search (GIF_PICTURE_CODE) and ll_voice opens the local picture selector
            // (REQUEST_PHOTO_CODE).
            picEditView.findViewById(R.id.ll_vedio).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    MobclickAgent.onEvent(MyRichEditorActivity.this, "Editor_WXPic");
                    Intent intent = new Intent(MyRichEditorActivity.this, WechatImageActivity.class);
                    startActivityForResult(intent, WEIXIN_PICTURE_CODE);
                }
            });
            picEditView.findViewById(R.id.ll_music).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    Intent intent = new Intent(MyRichEditorActivity.this, SearchGifPictureActivity.class);
                    startActivityForResult(intent, GIF_PICTURE_CODE);
                }
            });
            picEditView.findViewById(R.id.ll_voice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    MobclickAgent.onEvent(MyRichEditorActivity.this, "ZW_congXCXZ");
                    try {
                        Intent intent = new Intent(MyRichEditorActivity.this, SelectPictureActivity.class);
                        startActivityForResult(intent, REQUEST_PHOTO_CODE);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MyRichEditorActivity.this, "error", Toast.LENGTH_LONG).show();
                    } catch (SecurityException e) {
                        Toast.makeText(MyRichEditorActivity.this, "访问相册失败，请勿禁用权限", Toast.LENGTH_LONG).show();
                    }
                }
            });
            picEditView.findViewById(R.id.ll_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The camera is started only when ToolUtil.getTakePhotoPermission returns
                        // false.
                        if (!ToolUtil.getTakePhotoPermission(MyRichEditorActivity.this)) {
                            window.dismiss();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // A MediaStore entry is created first, and its Uri is kept in
                            // imageFilePath and passed as EXTRA_OUTPUT. The camera therefore
                            // writes the photo there, where the capture branch of onActivityResult
                            // reads it.
                            ContentValues values = new ContentValues(3);
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            imageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
                            startActivityForResult(intent, REQUEST_CAPTURE_CODE);
                        }
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MyRichEditorActivity.this, "error", Toast.LENGTH_LONG).show();
                    } catch (SecurityException e) {
                        Toast.makeText(MyRichEditorActivity.this, "访问相机失败，请勿禁用权限", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // Voice and music elements get only the delete row and the cancel button.
            ll_delete_other.setVisibility(View.VISIBLE);
            ll_view1.setVisibility(View.GONE);
            ll_view2.setVisibility(View.GONE);
            ll_delete_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _removeClickTarget();
                    _closeAttachEdit();
                }
            });
            picEditView.findViewById(R.id.tv_only_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        }
    }

    /**
     * Switches the image popup's link buttons. With a link, add-link and tv_1 are removed and the
     * view and delete buttons show; without one, tv_1 becomes INVISIBLE, so its space is kept, and
     * only add-link shows. It reads picEditView, so initPicEditView must have run first.
     */
    private void changePicState(boolean hasLink) {
        TextView tv_add_link = (TextView) picEditView.findViewById(R.id.tv_add_link);
        TextView tvLook = (TextView) picEditView.findViewById(R.id.tv_look_link);
        TextView tvDelLink = (TextView) picEditView.findViewById(R.id.tv_del_link);
        TextView tv = (TextView) picEditView.findViewById(R.id.tv_1);
        if (hasLink) {
            tv_add_link.setVisibility(View.GONE);
            tvLook.setVisibility(View.VISIBLE);
            tvDelLink.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        } else {
            tv_add_link.setVisibility(View.VISIBLE);
            tvLook.setVisibility(View.GONE);
            tvDelLink.setVisibility(View.GONE);
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens view as a full-width popup at the bottom of ll_root and dims the activity to 0.9
     * opacity. Dismissing the popup restores opacity 1.0 and, when isEdit is true, closes the
     * page's attachment editing.
     */
    private void shareView(View view, final boolean isEdit) {
        if (view != null) {
            // A view can have only one parent, and the reused video view may still belong to an
            // earlier popup, so it is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // Each call creates a new PopupWindow and stores it in window.
        window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setAnimationStyle(R.style.popwindow_anim_style);
        window.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);
        // The same attributes object is changed on opening and on dismissal, and it is applied
        // after 500 ms and after 200 ms respectively.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.9f;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setAttributes(params);
            }
        }, 500);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isEdit) {
                    _closeAttachEdit();
                }
                params.alpha = 1.0f;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                }, 200);
            }
        });


    }

    private void copyLink(String url) {
        // Puts url on the clipboard as plain text with no label, then confirms with a short toast.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, url));
        Toast.makeText(this, "复制链接完成", Toast.LENGTH_SHORT).show();
    }

    //TODO 提供view内容操作get or set
    public void setHtml(String contents) {
        // Replaces the whole document, and null counts as empty. Backslashes are doubled and
        // single quotes become the literal wxb_dot so the text fits inside the single-quoted JS
        // argument; data-src is renamed src, and CR and LF are removed. For example a\b'c<img
        // data-src="x"> is sent as a\\bwxb_dotc<img src="x">.
        if (contents == null) {
            contents = "";
        }
        contents = contents.replace("\\", "\\\\").replace("'", "wxb_dot").replace("data-src", "src").replace("\n", "").replace("\r", "");
        try {
            exec("javascript:Editor._setEncodeContent('" + contents + "');");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceHtml() {
        // Calls the page's _removeMpcpc; the ads result uses it before inserting a new mpcpc
        // block.
        exec("javascript:Editor._removeMpcpc();");
    }

    public void cleardoc() {
        exec("javascript:Editor.execCommand('cleardoc');");
    }

    public void undo() {
        exec("javascript:Editor.execCommand('undo');");
    }

    public void onKeyboardOpen() {
        exec("javascript:Editor.onKeyboardOpen();");
    }

    public void redo() {
        exec("javascript:Editor.execCommand('redo');");
    }

    public void setBold() {
        exec("javascript:Editor.execCommand('bold');");
    }

    public void setItalic() {
        exec("javascript:Editor.execCommand('italic');");
    }

    public void setStrikeThrough() {
        exec("javascript:Editor.execCommand('strikethrough');");
    }

    public void setUnderline() {
        exec("javascript:Editor.execCommand('underline');");
    }

    public void setFontSize(int size) {
        // The size is sent with a px suffix, matching the fontsize value that SetCommandValue
        // strips back off.
        exec("javascript:Editor.execCommand('fontsize', '" + size + "px');");
    }

    public void setTextColor(int color) {
        // Drops the alpha byte and formats the rest as six uppercase hex digits, so 0xFF336699
        // becomes #336699 and 0x00ff00 becomes #00FF00.
        exec("javascript:Editor.execCommand('forecolor', '" + String.format("#%06X", 0xFFFFFF & color) + "');");
    }

    public void setTextColor(String color) {
        // String colors go through jsQuote before being placed in the single-quoted argument.
        exec("javascript:Editor.execCommand('forecolor', '" + jsQuote(color) + "');");
    }

    public void setTextBackgroundColor(String color) {
        exec("javascript:Editor.execCommand('backcolor', '" + jsQuote(color) + "');");
    }

    public void removeFormat() {
        exec("javascript:Editor.execCommand('removeformat')");
    }

    public void insertorderedlist(String style) {
        exec("javascript:Editor.execCommand( 'insertorderedlist','" + jsQuote(style) + "' );");
    }

    public void insertunorderedlist(String style) {
        exec("javascript:Editor.execCommand( 'insertunorderedlist','" + jsQuote(style) + "' );");
    }

    public void setIndent() {
        exec("javascript:Editor.execCommand( 'indent' );");
    }

    public void setHorizontal() {
        exec("javascript:Editor.execCommand( 'horizontal' );");
    }

    public void setRowspacing(int space) {
        // setRowspacing sends its value to the page's horizontal-indent command.
        exec("javascript:Editor.execCommand( 'horizontal-indent' , '" + space + "');");
    }

    public void setLetterspacing(int space) {
        exec("javascript:Editor.execCommand('letter-spacing' , '" + space + "');");
    }

    public void setLineheight(int space) {
        // The line height is sent as a bare number, not as a quoted string like the two spacing
        // values above.
        exec("javascript:Editor.execCommand( 'lineheight'," + space + " );");
    }

    public void setOutdent() {
        exec("javascript:RE.setOutdent();");
    }

    public void setAlignLeft() {
        exec("javascript:Editor.execCommand( 'justify', 'left' );");
    }

    public void setAlignCenter() {
        exec("javascript:Editor.execCommand( 'justify', 'center' );");
    }

    public void setAlignRight() {
        exec("javascript:Editor.execCommand( 'justify', 'right' );");
    }

    public void setPicAlignLeft() {
        // Image alignment uses the page's _imageFloat helper rather than the justify command used
        // for text.
        exec("javascript:Editor._imageFloat('left') ;");
    }

    public void setPicAlignCenter() {
        exec("javascript:Editor._imageFloat('center' );");
    }

    public void setPicAlignRight() {
        exec("javascript:Editor._imageFloat('right' );");
    }

    public void setAlignJustify() {
        exec("javascript:Editor.execCommand( 'justify', 'justify' );");
    }

    public void _removeClickTarget() {
        exec("javascript:Editor._removeClickTarget();");
    }

    public void _removeImageLink() {
        exec("javascript:Editor._removeImageLink() ();");
    }

    public void onlyVideo1() {
        exec("javascript:Editor._onlyVideo(0);");
    }

    public void onlyVideo2() {
        exec("javascript:Editor._onlyVideo(1);");
    }

    public void insertImage(String url, String alt) {
        // Escaping is layered, HTML first for the attribute and jsQuote last for the JS string,
        // and two line breaks follow the image. For example the URL a"b ends up as a&quot;b inside
        // src.
        String html = "<img src=\"" + htmlEscape(url) + "\"/><br  /><br  />";
        exec("javascript:Editor.execCommand('inserthtml', '" + jsQuote(html) + "');");
    }

    public void insertLink(String url, String content) {
        // Both the URL and the visible text are HTML-escaped, so text such as <b> is displayed
        // literally.
        String html = "<a href=\"" + htmlEscape(url) + "\">" + htmlEscape(content) + "</a>";
        exec("javascript:Editor.execCommand('inserthtml', '" + jsQuote(html) + "');");
    }

    public void insertChooseLink(String url, String content) {
        // Uses the page's link command on the current selection. jsQuote also escapes double
        // quotes, so the URL stays inside the href string.
        exec("javascript:Editor.execCommand( 'link', {href:\"" + jsQuote(url) + "\"});");
    }

    public void replaceImgSrc(String url) {
        // Every replace path in this class ends here, passing the new URL to the page's
        // _replaceImgSrc.
        exec("javascript:Editor._replaceImgSrc(\"" + jsQuote(url) + "\");");
    }

    public void insertPicLink(String url) {
        exec("javascript:Editor._setImageLink(\"" + jsQuote(url) + "\");");
    }

    public void insertAdsLink(String list_id) {
        // One millisecond timestamp is written both after the # in src and as data-id, so the two
        // values always match.
        long timestamp = System.currentTimeMillis();
        String html = "<mpcpc js_editor_cpcad=\"\" class=\"js_cpc_area res_iframe cpc_iframe\" src=\"/cgi-bin/readtemplate?t=tmpl/cpc_tmpl" + "#" + timestamp + "\" data-category_id_list=\"" + htmlEscape(list_id) + "\" data-id=\"" + timestamp + "\"></mpcpc>";
        exec("javascript:Editor.execCommand('inserthtml', '" + jsQuote(html) + "');");
    }

    public void insertSomeImages(ArrayList<String> list, String alt) {
        // Inserts each URL as its own image snippet with one script per image, in list order; an
        // empty list inserts nothing.
        for (int i = 0; i < list.size(); i++) {
            String html = "<img src=\"" + htmlEscape(list.get(i)) + "\"/><br  /><br  />";
            exec("javascript:Editor.execCommand('inserthtml', '" + jsQuote(html) + "');");
        }
    }

    /**
     * Escapes text for a single- or double-quoted JS string: backslash and both quote kinds get a
     * backslash, CR and LF become \r and \n, and U+2028 and U+2029 become escapes because older JS
     * engines treat them as line ends. Null becomes the text null. For example it's "x" becomes
     * it\'s \"x\".
     */
    private static String jsQuote(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the five characters that can break out of an HTML attribute or text node. For
     * example, a&b"c becomes a&amp;b&quot;c. Like jsQuote, a null input becomes "null".
     */
    private static String htmlEscape(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void focusEditor() {
        // Focuses the WebView natively, then asks the page to focus its editor; the script is
        // queued while the page is not yet ready.
        mEditor.requestFocus();
        exec("javascript:Editor.focus(true);");
    }

    public void _closeAttachEdit() {
        exec("javascript:Editor._closeAttachEdit();");
    }

    public void insertVedio(String path) {
        // A preview link is turned into a player link, and &auto=0 is appended before escaping.
        // For example .../preview.html?vid=abc becomes .../player.html?vid=abc&auto=0, stored as
        // &amp;auto=0 in src. The video_iframe class is what the video popup's options look for.
        String path0 = path.replace("preview.html?vid=", "player.html?vid=");
        String html = "<iframe class=\"video_iframe\" data-vidtype=\"2\" height=\"310\" width=\"500\" data-ratio=\"1.7666666666666666\" data-w=\"848\" frameborder=\"0\" allowfullscreen=\"\" src=\"" + htmlEscape(path0) + "&auto=0\"></iframe>";
        exec("javascript:Editor.execCommand( 'inserthtml', '" + jsQuote(html) + "');");
    }

    public void insertVoice(String name, String length, String voice_encode_fileid) {
        String insert = null;
        try {
            // The name is URL-encoded into the src query, whose separators are already written as
            // &amp;, and HTML-escaped into the name attribute. play_length appears as raw
            // milliseconds in the attribute and as mm:ss in the URL.
            insert = "<iframe frameborder=\"0\" class=\"res_iframe js_editor_audio audio_iframe\" src=\"https://mp.weixin.qq.com/cgi-bin/readtemplate?t=tmpl/audio_tmpl&amp;name=" + ToolUtil.rawurlencode(name, "utf8") + "&amp;play_length=" + getVoiceLength(length) + "\" low_size=\"1632.08\" source_size=\"1638.4\" high_size=\"6599.87\" name=\"" + htmlEscape(name) + "\" play_length=\"" + htmlEscape(length) + "\" voice_encode_fileid=\"" + htmlEscape(voice_encode_fileid) + "\"></iframe>";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        exec("javascript:Editor.execCommand( 'inserthtml', '" + jsQuote(insert) + "');");
    }

    // 毫秒时长转为 mm:ss
    private String getVoiceLength(String length) {
        // For 125000, the seconds are 125 % 60 = 5, giving 05, and the minutes are 125 / 60 = 2,
        // giving 02, so the result is 02:05. Minutes do not wrap at an hour, so 3725000 gives
        // 62:05. A non-numeric length throws NumberFormatException.
        int playLength = Integer.parseInt(length);
        int miao = (playLength / 1000) % 60;
        String mstr;
        if (miao < 10) {
            mstr = "0" + String.valueOf(miao);
        } else {
            mstr = String.valueOf(miao);
        }
        int minute = (playLength / 1000) / 60;
        String minstr;
        if (minute < 10) {
            minstr = "0" + String.valueOf(minute);
        } else {
            minstr = String.valueOf(minute);
        }
        return minstr + ":" + mstr;
    }

    public void insertMusic(String song, String singer, String song2, String singer2, String albumurl2, String play_length, String id, String mid, String albumurl, String audiourl, String albumid) {
        // Attribute values are the raw fields, HTML-escaped. singer2, song2 and albumurl2 arrive
        // already URL-encoded, as addMusic supplies them, and are HTML-escaped again for the src
        // query.
        String insert = "<iframe class=\"res_iframe qqmusic_iframe js_editor_qqmusic\" scrolling=\"no\" frameborder=\"0\" musicid=\"" + htmlEscape(id) + "\" mid=\"" + htmlEscape(mid) + "\" albumurl=\"" + htmlEscape(albumurl) + "\" audiourl=\"" + htmlEscape(audiourl) + "\" music_name=\"" + htmlEscape(song) + "\"commentid=\"4210934300\" singer=\"" + htmlEscape(singer) + "\" play_length=\"" + htmlEscape(play_length) + "\" albumid=\"" + htmlEscape(albumid) + "\" src=\"https://mp.weixin.qq.com/cgi-bin/readtemplate?t=tmpl/qqmusic_tmpl&singer=" + htmlEscape(singer2) + "&music_name=" + htmlEscape(song2) + "&albumurl=" + htmlEscape(albumurl2) + "\"></iframe>";
        exec("javascript:Editor.execCommand( 'inserthtml', '" + jsQuote(insert) + "');");
    }

    public void insertHtml(String html) {
        // Inserts the caller's HTML unchanged; only JS string quoting is applied.
        exec("javascript:Editor.execCommand( 'inserthtml', '" + jsQuote(html) + "');");
    }

    public void prepareInsert() {
        exec("javascript:RE.prepareInsert();");
    }

    @JavascriptInterface
    public void showToast(String toast) {
    }

    //回调函数
    public void execGetHtml(final Callback callback) {
        // Fetches the document through Editor.getContent and hands the decoded string to callback.
        // When the page is not ready, or on versions before KITKAT, nothing happens and callback
        // is never called, because evaluateJavascript exists only from KITKAT on.
        if (isReady) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String trigger = "javascript:Editor.getContent();";
                mEditor.evaluateJavascript(trigger, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // evaluateJavascript returns the result JSON-encoded, so a newline inside
                        // the content arrives as a backslash followed by n. That pair is turned
                        // into <br/> before decoding, so a page returning "a\nb" gives the
                        // callback a<br/>b.
                        if (value.contains("\\n")) {
                            value = value.replace("\\n", "<br/>");
                        }
                        JsonReader e = new JsonReader(new StringReader(value));
                        e.setLenient(true);
                        try {
                            // A null result, or one that is not a JSON string, is dropped without
                            // calling back. Read errors are ignored, and the reader is closed in
                            // every case.
                            if (e.peek() != JsonToken.NULL) {
                                if (e.peek() == JsonToken.STRING) {
                                    String msg = e.nextString();
                                    if (msg != null) {
                                        callback.exec(msg);
                                    }
                                }
                            }
                        } catch (IOException e1) {
                        } finally {
                            try {
                                e.close();
                            } catch (IOException e1) {
                            }
                        }
                    }
                });
            }
        }
    }

    public void getSelectText(final Callback callback) {
        // Unlike execGetHtml, this passes the raw JSON-encoded value, so a string selection
        // arrives with its surrounding quotes and escapes.
        if (isReady) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String trigger = "javascript:Editor.selection.getText();";
                mEditor.evaluateJavascript(trigger, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.exec(value);
                    }
                });
            }
        }
    }

    public void getEditState(String edit, final Callback callback) {
        // edit is put in quotes without escaping, so it must be a plain command name such as undo
        // or redo. The raw JSON value is returned, so numeric states arrive as text like 0 or -1,
        // which is what SetCommandValue compares against.
        if (isReady) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String trigger = "javascript:Editor.queryCommandState('" + edit + "') ;";
                mEditor.evaluateJavascript(trigger, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.exec(value);
                    }
                });
            }
        }
    }

    public static String UnicodeToString(String str) {
        String s;
        if (str != null) {
            if (str.trim().length() > 0) {
                String un = str.trim();
                StringBuffer sb = new StringBuffer();
                int idx = un.indexOf("\\u");
                while (idx >= 0) {
                    if (idx > 0) {
                        sb.append(un.substring(0, idx));
                    }
                    sb.append((char) Integer.parseInt(un.substring(idx + 2, idx + 2 + 4), 16));
                    un = un.substring(idx + 2 + 4);
                    idx = un.indexOf("\\u");
                }
                sb.append(un);
                s = sb.toString();
            } else {
                s = "";
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Receives script results; evaluateJavascript delivers them on the main thread.
     */
    public interface Callback {
        void exec(String value);
    }

    /**
     * Static single-thread executor for WaitLoad tasks. They run one at a time in submission
     * order, and each one blocks the thread until isReady, so queued scripts reach the page in the
     * order exec was called.
     */
    private static ExecutorService sThreadPool = Executors.newSingleThreadExecutor();

    // 页面未加载完时，等待加载完成后再执行脚本
    private void exec(String trigger) {
        // Runs the script at once when the page is loaded and otherwise queues it in a WaitLoad.
        // For example focusEditor, called in onCreate just after loadUrl, is queued and runs once
        // progress reaches 100.
        if (isReady) {
            load(trigger);
        } else {
            new WaitLoad(trigger).executeOnExecutor(sThreadPool);
        }
    }

    private void load(String trigger) {
        // From KITKAT on the script goes through evaluateJavascript with no result callback; older
        // versions run it by loading the javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mEditor.evaluateJavascript(trigger, null);
        } else {
            mEditor.loadUrl(trigger);
        }
    }

    /**
     * Polls isReady every 100 ms on the executor thread, then runs the script in onPostExecute,
     * which AsyncTask calls on the main thread, where WebView calls must happen.
     */
    private class WaitLoad extends AsyncTask<Void, Void, Void> {
        private String mTrigger;

        public WaitLoad(String trigger) {
            mTrigger = trigger;
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (!isReady) {
                sleep(100);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            load(mTrigger);
        }


        /**
         * wait needs the object's monitor, hence synchronized. It serves as a timed sleep, and an
         * interrupt only ends that wait early, after which the loop checks isReady again.
         */
        private synchronized void sleep(long ms) {
            try {
                wait(ms);
            } catch (InterruptedException e) {
            }
        }
    }
}
