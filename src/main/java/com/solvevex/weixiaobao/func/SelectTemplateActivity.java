/*
 * Lets the user edit one of three server-stored templates (follow guide, signature, read-source
 * guide) in a RichEditor and save it back; the integer "type" extra picks which one. onCreate
 * builds the views, then setView fetches every template field over HTTP and, on the main thread,
 * loads the matching template into the editor and records it as oldHtml. Saving is allowed only
 * after that load. Toolbar buttons open popups or dialogs that call editor formatting methods, or
 * start picker activities whose results return through onActivityResult. Photos appear as
 * placeholders, upload on a callback, then get their CDN URL or are removed.
 */
package com.solvevex.weixiaobao.func;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.larswerkman.lobsterpicker.LobsterPicker;
import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.SelectPictureActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.mass.WechatImageActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.RichEditor;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectTemplateActivity extends BaseActivity {

    /**
     * Looked up in initView and again in onCreate from the same view id. Every toolbar action,
     * save and upload callback works through this reference.
     */
    public RichEditor richEditor;
    /**
     * Content URI of the MediaStore row created just before the camera starts. onActivityResult
     * turns it into a file path for the REQUEST_CAPTURE_CODE result, so it must be assigned before
     * startActivityForResult is called.
     */
    private Uri imageFilePath;

    /**
     * Values of the "type" extra; initView treats a missing extra as 1. These numbers also serve
     * as request codes when TemplateListActivity is started, so they must stay distinct from the
     * photo request codes 4 to 6.
     */
    private int ATTENTION_GUIDE = 1;
    private int SIGN = 2;
    private int READ_GUIDE = 3;
    /**
     * Server copies of all template fields, filled by setView. saveTemplate overwrites only the
     * field for the current type and sends all four back, so source_url is never edited here, only
     * passed through.
     */
    private String follow_guide = "";
    private String signature = "";
    private String read_source_guide = "";
    private String source_url = "";

    /**
     * Request codes matched in onActivityResult. Any other code that arrives with RESULT_OK,
     * including the 1 to 3 used for the template list, falls to the branch that inserts the
     * returned "style" HTML.
     */
    private final int REQUEST_PHOTO_CODE = 4;
    private final int REQUEST_CAPTURE_CODE = 5;
    private final int WEIXIN_PICTURE_CODE = 6;

    /**
     * Appended to upload placeholder ids so that two images started in the same millisecond still
     * get different ids.
     */
    private int imageIdIncrease = 0;

    /**
     * Hold the most recent color dialog and its content view; each color button press replaces all
     * three.
     */
    private View view_custom;
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    private int type;

    /**
     * The popup currently on screen. The click listeners set in showPopView read this field when
     * clicked, by which time intPopView has assigned the new window.
     */
    private PopupWindow window;
    /**
     * Loading footer that stays visible while setView runs. On failure its text and progress bar
     * change, but the footer itself stays shown.
     */
    private LinearLayout vFooterMore;//加载更多
    private TextView tvLoadMore;//加载文字提示
    private ProgressBar pbLoadProgress;//加载进度条


    /**
     * Filled only by insertTemplate from the server's source_url, where it also takes part in the
     * all-empty check.
     */
    public String articleLink = "";
    /**
     * Baseline that saveDialog compares with the editor's HTML. It stays "" until the delayed
     * runnable in setView copies in the loaded template.
     */
    private String oldHtml = "";//原始模板
    /**
     * Set only by the success runnable in setView. saveTemplate refuses to run while it is false,
     * because the other three fields it sends would still hold their initial empty values.
     */
    private boolean templateLoaded = false;

    /**
     * initView must run first: it calls setContentView and assigns the footer views that the rest
     * of onCreate and setView use.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0.0f);
        }

        initView();

        // The editor starts empty with a black font and a placeholder. The footer is shown as a
        // loading indicator until the template arrives.
        richEditor = (RichEditor) findViewById(R.id.editor_template);
        richEditor.setEditorFontColor(Color.BLACK);
        richEditor.setPlaceholder("请输入正文");
        richEditor.setHtml("");
        vFooterMore.setVisibility(View.VISIBLE);

        richEditor.focusEditor();

        // setView only starts the network load, and setEditView only binds buttons. The toolbar is
        // therefore usable during loading, though saving is refused until the load succeeds.
        setView();
        setEditView();
    }

    /**
     * 调用接口刷新数据
     */
    private void setView() {
        // getTemplateInfo runs the callback with the OkHttp Response for the current account's
        // original username. Every view change inside the callback is posted to the main looper
        // through a Handler rather than done directly.
        try {
            WxbHttpComponent.getInstance()
                    .getTemplateInfo(WebchatComponent.getCurrentAccountInfo().getOriginalUsername(),
                            new WxbHttpComponent.HttpCallback() {
                                @Override public void exec(Response response) throws IOException {
                                    try {
                                        String respStr = response.body().string();
                                        JSONObject respJson = new JSONObject(respStr);
                                        // errcode 0 means success. The "data" value is read as a
                                        // string and parsed a second time into its own JSONObject.
                                        final int err = respJson.getInt("errcode");
                                        if (err == 0) {
                                            String dataString = respJson.getString("data");
                                            JSONObject data = new JSONObject(dataString);
                                            // All four fields are stored even though only one is
                                            // shown, because saveTemplate sends them all back.
                                            follow_guide = data.getString("follow_guide");
                                            signature = data.getString("signature");
                                            read_source_guide = data.getString("read_source_guide");
                                            source_url = data.getString("source_url");
                                            Handler handler =
                                                    new Handler(Looper.getMainLooper());
                                            // After a 300 ms delay on the main thread, the footer
                                            // hides, saving is enabled, and the template matching
                                            // type goes into both the editor and oldHtml. An
                                            // unedited template then counts as unchanged when
                                            // leaving. With type 2, for example, the signature is
                                            // loaded; a type outside 1 to 3 loads nothing and
                                            // leaves oldHtml empty.
                                            handler.postDelayed(new Runnable() {
                                                @Override public void run() {
                                                    vFooterMore.setVisibility(View.GONE);
                                                    templateLoaded = true;
                                                    if (type == ATTENTION_GUIDE) {
                                                        richEditor.setHtml(follow_guide);
                                                        oldHtml = follow_guide;
                                                    } else if (type == SIGN) {
                                                        richEditor.setHtml(signature);
                                                        oldHtml = signature;
                                                    } else if (type == READ_GUIDE) {
                                                        richEditor.setHtml(read_source_guide);
                                                        oldHtml = read_source_guide;
                                                    }
                                                }
                                            }, 300);
                                        } else {
                                            // On a nonzero errcode,
                                            // ToolUtil.reLoginWxbAccountFinish receives the code,
                                            // and the footer shows the failure text with its
                                            // spinner hidden. templateLoaded stays false, so
                                            // saving remains refused.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                                       @Override public void run() {
                                                                                           ToolUtil.reLoginWxbAccountFinish(
                                                                                                   SelectTemplateActivity.this,
                                                                                                   err);
                                                                                           tvLoadMore.setText("加载失败");
                                                                                           pbLoadProgress.setVisibility(
                                                                                                   View.GONE);
                                                                                       }
                                                                                   }
                                            );
                                        }
                                    } catch (Exception e) {
                                        // Failures while reading or parsing, such as a missing
                                        // key, get the same failure display. They skip the relogin
                                        // step.
                                        e.printStackTrace();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override public void run() {
                                                tvLoadMore.setText("加载失败");
                                                pbLoadProgress.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            });
        } catch (Exception e) {
            // Exceptions raised while building or starting the request are only logged, and the
            // footer keeps its loading state.
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout and caches the editor and footer views. The title follows type: 1 and 2
     * get their own titles, and any other value gets the read-source guide title.
     */
    private void initView() {
        setContentView(R.layout.activity_select_template);
        richEditor = (RichEditor) findViewById(R.id.editor_template);
        vFooterMore = (LinearLayout) findViewById(R.id.footer_more_template);
        tvLoadMore = (TextView) findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) findViewById(R.id.pb_load_progress);

        type = getIntent().getIntExtra("type", 1);
        if (type == ATTENTION_GUIDE) {
            setTitle("关注引导模板");
        } else if (type == SIGN) {
            setTitle("签名模板");
        } else {
            setTitle("阅读原文引导模板");
        }
    }

    /**
     * Handles only RESULT_OK results. The request code chooses one of four actions: photo upload,
     * camera upload, inserting images that are already hosted, or, for any other code, inserting
     * the style HTML returned by TemplateListActivity.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 只有返回数据，才进行操作
        if (resultCode == RESULT_OK) {
            // style stays "" when the result carries no such extra. The fallback branch then
            // inserts an empty string.
            String style = "";

            if (data != null && data.hasExtra("style")) {
                style = data.getStringExtra("style");
            }
            if (requestCode == REQUEST_PHOTO_CODE) {
                try {
                    // The picker returns an "images" list of local paths. prepareInsert is called
                    // once before the loop; then each path is compressed if needed and uploaded on
                    // its own through sendSomePics.
                    ArrayList<String> list = data.getStringArrayListExtra("images");
                    richEditor.prepareInsert();
                    for (int i = 0; i < list.size(); i++) {

                        //本地图片
                        String path = list.get(i);
                        File file = new File(path);


                        // A file is recompressed when getImgSize reports more than 600, or else
                        // when it is larger than 2000 * 1024 = 2,048,000 bytes. For example, a
                        // 2,100,000-byte file whose size reports 500 is compressed, while a
                        // 1,500,000-byte one is uploaded as is. The return value of compressBitmap
                        // is not used; the upload reads the same path.
                        if (ToolUtil.getImgSize(path) > 600) {
                            ToolUtil.compressBitmap(path, 0.6f, 0.6f, 1000);
                        } else {
                            if (file.length() > (2000 * 1024)) {

                                ToolUtil.compressBitmap(path, 0.6f, 0.6f, 1000);
                            }
                        }


                        sendSomePics(path);


                    }

                } catch (SecurityException e) {
                    // A SecurityException while reading the images becomes a toast asking the user
                    // not to disable the permission. Any other exception, including a missing
                    // list, is only logged, and the paths after the failing one are not processed.
                    Toast.makeText(this, "访问相册失败，请勿禁用权限", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e("file", "onActivityResult " + e);
                }

            } else if (requestCode == REQUEST_CAPTURE_CODE) {
                // The capture result is dropped when external storage is not mounted, because the
                // photo was directed to a MediaStore external-content URI.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Log.v("TestFile",
                            "SD card is not avaiable/writeable right now.");
                    return;
                }
                // 拿图片的真实路径
                String path = ToolUtil.getRealFilePath(getApplicationContext(), imageFilePath);
                final File imageFile = new File(path);


                if (ToolUtil.getImgSize(path) > 600) {
                    ToolUtil.compressBitmap(path, 0.6f, 0.6f, 1000);
                } else {
                    if (imageFile.length() > (2000 * 1024)) {

                        ToolUtil.compressBitmap(path, 0.6f, 0.6f, 1000);
                    }
                }
                // sendPic differs from sendSomePics only in using the single-image placeholder
                // insert.
                sendPic(path);
            } else if (requestCode == WEIXIN_PICTURE_CODE) {

                // Images chosen in WechatImageActivity come back as CDN URLs, so they go straight
                // into the editor without any upload.
                ArrayList<String> cdn_url = data.getStringArrayListExtra("cdn_url");

                richEditor.insertSomeImages(cdn_url, "");

            } else {
                // The TemplateListActivity request codes 1 to 3 arrive here, along with any other
                // unmatched code.
                richEditor.prepareInsert();
                richEditor.insertHtml(style);
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // The only menu item, id 10, always shown in the action bar.
        MenuItem saveItem = menu.add(Menu.NONE, 10, Menu.NONE, "保存");
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow goes through the unsaved-change check. Every other item, which means the
        // save item here, starts saveTemplate and then gets the default handling.
        boolean condition = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            condition = saveDialog();
        } else {
            saveTemplate();
            condition = super.onOptionsItemSelected(item);
        }
        return condition;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is routed to saveDialog, which consumes it.
        // Key repeats and all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return saveDialog();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 弹出返回提示
     */
    private boolean saveDialog() {
        // If the editor's HTML equals oldHtml, the activity finishes at once. Otherwise a notice
        // asks for confirmation, and only its confirm callback finishes. Returning true tells both
        // callers the event was handled in either case.
        String newContent = richEditor.getHtml();
        if (oldHtml.equals(newContent)) {
            finish();
        } else {
            dialogUtil.showNotice(this, "提示", "模板内容未保存，确认退出吗？", new dialogUtil.Callback() {
                @Override public void exec() throws IOException {
                    SelectTemplateActivity.this.finish();
                }
            });
        }
        return true;
    }

    /**
     * save
     */
    private void saveTemplate() {

        // Saving before the load succeeded would send empty values for the other templates, so it
        // stops here with a toast.
        if (!templateLoaded) {
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // execGetHtml hands the editor's HTML to a callback instead of returning it. The field for
        // the current type is replaced there before the request is built.
        richEditor.execGetHtml(new RichEditor.Callback() {

            @Override public void exec(String value) {
                if (type == ATTENTION_GUIDE) {
                    follow_guide = value;
                } else if (type == SIGN) {

                    signature = value;
                } else if (type == READ_GUIDE) {
                    read_source_guide = value;
                }

                // The loading dialog is shown inside the callback, and the blocking saveTemplate
                // call runs on a new thread. Every UI update after the call is posted back to the
                // main looper.
                final LoadingDialog dialog = new LoadingDialog(SelectTemplateActivity.this);
                dialog.showIndicator("正在保存...");

                new Thread(new Runnable() {
                    @Override public void run() {
                        try {
                            // All four fields are sent every time. The one under edit was just
                            // replaced from the editor. The other three, and source_url, are
                            // whatever setView stored. Saving is refused until that load has
                            // succeeded.
                            final int errcode =
                                    WxbHttpComponent.getInstance().saveTemplate(WebchatComponent.getCurrentAccountInfo().getOriginalUsername(),
                                            follow_guide, signature, read_source_guide, source_url)
                                            .getInt("errcode");
                            // On errcode 0 the activity finishes right after the success toast, so
                            // no unsaved-change prompt appears.
                            if (errcode == 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override public void run() {
                                        dialog.hideIndicator();
                                        Toast.makeText(SelectTemplateActivity.this, "保存成功", Toast.LENGTH_SHORT)
                                                .show();
                                        finish();
                                    }
                                });
                            } else{
                                // reLoginWxbAccount is called from the worker thread with the
                                // code, before the failure toast that shows that code. The
                                // activity stays open with the edited text.
                                ToolUtil.reLoginWxbAccount(SelectTemplateActivity.this,errcode);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override public void run() {
                                        dialog.hideIndicator();
                                        Toast.makeText(SelectTemplateActivity.this, "保存失败" + errcode,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Network or JSON failures hide the dialog and show a failure toast
                            // without a code.
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override public void run() {
                                    dialog.hideIndicator();
                                    Toast.makeText(SelectTemplateActivity.this, "保存失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * 局面按钮绑定
     */
    public void setEditView() {

        // Clearing asks for confirmation, then empties the editor. oldHtml is left as it was, so
        // leaving afterwards counts as a change when a non-empty template had been loaded.
        findViewById(R.id.action_clean).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialogUtil.showNotice(SelectTemplateActivity.this, "提示", "确定要清空模板吗？",
                        new dialogUtil.Callback() {
                            @Override public void exec() throws IOException {
                                richEditor.setHtml("");
                            }
                        });
            }
        });

        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                richEditor.undo();
            }
        });

        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                richEditor.redo();
            }
        });

        // Each press inflates a fresh picker, attaches its shade slider, and builds a new dialog.
        // The color is applied to the selection only from the positive button; the negative button
        // does nothing.
        findViewById(R.id.action_txt_color).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                view_custom = inflater.inflate(R.layout.dialog_color_picker, null, false);
                final LobsterPicker lobsterPicker =
                        (LobsterPicker) view_custom.findViewById(R.id.color_picker);
                final LobsterShadeSlider shadeSlider =
                        (LobsterShadeSlider) view_custom.findViewById(R.id.shadeslider);
                lobsterPicker.addDecorator(shadeSlider);

                builder = new AlertDialog.Builder(SelectTemplateActivity.this);
                builder.setTitle("文本颜色：")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                richEditor.setTextColor(lobsterPicker.getColor());
                            }
                        });

                alert = builder.setView(view_custom).create();
                alert.show();
            }
        });

        findViewById(R.id.action_bg_color).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                view_custom = inflater.inflate(R.layout.dialog_color_picker, null, false);
                final LobsterPicker lobsterPicker =
                        (LobsterPicker) view_custom.findViewById(R.id.color_picker);
                final LobsterShadeSlider shadeSlider =
                        (LobsterShadeSlider) view_custom.findViewById(R.id.shadeslider);
                lobsterPicker.addDecorator(shadeSlider);
                // Unlike the text color picker, the background picker starts its shade slider at
                // position 1.
                shadeSlider.setShadePosition(1);

                builder = new AlertDialog.Builder(SelectTemplateActivity.this);
                builder.setTitle("背景颜色：")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                richEditor.setTextBackgroundColor(lobsterPicker.getColor());
                            }
                        });

                alert = builder.setView(view_custom).create();
                alert.show();
            }
        });

        findViewById(R.id.action_template).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Records an analytics event under this name before opening the list.
                MobclickAgent.onEvent(SelectTemplateActivity.this, "Editor_CommonTemplates");
                Intent intent = new Intent(SelectTemplateActivity.this, TemplateListActivity.class);
                intent.putExtra("type", type);
                // type is passed as both the extra and the request code, so the list's result
                // reaches the fallback branch of onActivityResult, which inserts its style HTML.
                startActivityForResult(intent, type);
            }
        });

        findViewById(R.id.action_insert_pic).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Buttons map to pop_flag values in showPopView: 1 pictures, 2 paragraph layout, 3
                // text style, 4 font size.
                showPopView(1);
            }
        });

        findViewById(R.id.action_insert_font).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showPopView(2);
            }
        });

        findViewById(R.id.action_insert_line).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                showPopView(3);
            }
        });

        findViewById(R.id.action_insert_size).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MobclickAgent.onEvent(SelectTemplateActivity.this, "Editor_FontSize");
                showPopView(4);
            }
        });
    }

    /**
     * 弹出局面选择
     */
    public void showPopView(int pop_flag) {

        View view = null;
        switch (pop_flag) {
            case 1:
                view = View.inflate(this, R.layout.view_editor_pic, null);
                // Each option here dismisses the popup through the window field. intPopView
                // assigns that field after these listeners are attached and before any of them can
                // be clicked.
                view.findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        // 申请SD卡的写权限。
                        File sd = Environment.getExternalStorageDirectory();
                        // canWrite on the external storage root acts as the permission check.
                        // Without it, ToolUtil.getReadFilePermission is called and no picker
                        // opens, but the popup is still dismissed.
                        if (!sd.canWrite()) {//无本地存储权限
                            ToolUtil.getReadFilePermission(SelectTemplateActivity.this);
                        } else {//有存储权限
                            try {
                                Intent intent =
                                        new Intent(SelectTemplateActivity.this, SelectPictureActivity.class);
                                startActivityForResult(intent, REQUEST_PHOTO_CODE);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(SelectTemplateActivity.this, "error", Toast.LENGTH_LONG).show();
                            } catch (SecurityException e) {
                                Toast.makeText(SelectTemplateActivity.this, "访问相册失败，请勿禁用权限",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        window.dismiss();
                    }
                });

                view.findViewById(R.id.action_camera).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        File sd = Environment.getExternalStorageDirectory();
                        if (!sd.canWrite()) {//无本地存储权限
                            ToolUtil.getReadFilePermission(SelectTemplateActivity.this);
                        } else {//有存储权限
                            try {
                                //是否有使用相机权限
                                if (!ToolUtil.getTakePhotoPermission(SelectTemplateActivity.this)) {
                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    ContentValues contentValues = new ContentValues(3);
                                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
                                    contentValues.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
                                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                    imageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            contentValues);

                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);

                                    startActivityForResult(intent, REQUEST_CAPTURE_CODE);

                                }
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                            } catch (SecurityException e) {
                                Toast.makeText(SelectTemplateActivity.this, "访问相机失败，请勿禁用权限",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        window.dismiss();
                    }
                });
                view.findViewById(R.id.action_weixin_pic).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Unlike the other two picture options, this one skips the storage check.
                        Intent intent = new Intent(SelectTemplateActivity.this, WechatImageActivity.class);
                        startActivityForResult(intent, WEIXIN_PICTURE_CODE);
                        window.dismiss();
                    }
                });
                break;
            case 2:
                // Paragraph options: indent, outdent and three alignments, each applied to the
                // editor and then closing the popup.
                view = View.inflate(this, R.layout.view_content_editor, null);
                view.findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setIndent();
                        window.dismiss();
                    }
                });

                view.findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setOutdent();
                        window.dismiss();
                    }
                });

                view.findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setAlignLeft();
                        window.dismiss();
                    }
                });

                view.findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setAlignCenter();
                        window.dismiss();
                    }
                });

                view.findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setAlignRight();
                        window.dismiss();
                    }
                });
                break;
            case 3:

                // Inline style options: bold, italic, strikethrough, underline, and removeFormat
                // to clear formatting.
                view = View.inflate(this, R.layout.view_editor_line, null);
                view.findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setBold();
                        window.dismiss();
                    }
                });

                view.findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        richEditor.setItalic();
                        window.dismiss();
                    }
                });

                view.findViewById(R.id.action_strikethrough).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setStrikeThrough();
                        window.dismiss();
                    }
                });

                view.findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setUnderline();
                        window.dismiss();
                    }
                });

                view.findViewById(R.id.action_format_clear).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.removeFormat();
                        window.dismiss();
                    }
                });

                break;
            case 4:
                view = View.inflate(this, R.layout.view_editor_size, null);
                // Each size button passes the number in its id straight to setFontSize. The sizes
                // offered are 10, 11, 12, 14, 15, 16, 18, 20, 24 and 36.
                view.findViewById(R.id.action_size_10).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setFontSize(10);
                        window.dismiss();
                    }
                });

                view.findViewById(R.id.action_size_11).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setFontSize(11);
                        window.dismiss();
                    }
                });
                view.findViewById(R.id.action_size_12).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setFontSize(12);
                        window.dismiss();
                    }
                });
                view.findViewById(R.id.action_size_14).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setFontSize(14);
                        window.dismiss();
                    }
                });
                view.findViewById(R.id.action_size_15).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setFontSize(15);
                        window.dismiss();
                    }
                });
                view.findViewById(R.id.action_size_16).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setFontSize(16);
                        window.dismiss();
                    }
                });
                view.findViewById(R.id.action_size_18).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setFontSize(18);
                        window.dismiss();
                    }
                });
                view.findViewById(R.id.action_size_20).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setFontSize(20);
                        window.dismiss();
                    }
                });
                view.findViewById(R.id.action_size_24).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setFontSize(24);
                        window.dismiss();
                    }
                });
                view.findViewById(R.id.action_size_36).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        richEditor.setFontSize(36);
                        window.dismiss();
                    }
                });

                break;
            default:
                break;
        }

        // The popup is created only after every listener for the chosen case is attached.
        intPopView(view);
    }

    public void intPopView(View view) {

        // Replaces the window field with a full-width popup shown below the ll_template_editor
        // view, 5 pixels lower. A background drawable is set together with setOutsideTouchable so
        // outside touches can dismiss it. INPUT_METHOD_NEEDED and ADJUST_RESIZE set how it behaves
        // alongside the soft keyboard.
        window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setBackgroundDrawable(new ColorDrawable());
        window.showAsDropDown(findViewById(R.id.ll_template_editor), 0, 5);
    }


    /**
     * 插入模板
     */
    public void insertTemplate() {

        // Fetches all templates the same way setView does. On success, the three texts are
        // inserted at the cursor joined by <br>; for example "A", "" and "C" give "A<br><br>C".
        // When all three texts and source_url are empty, a toast appears instead.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在导入模板...");
        try {
            WxbHttpComponent.getInstance()
                    .getTemplateInfo(WebchatComponent.getCurrentAccountInfo().getOriginalUsername(),
                            new WxbHttpComponent.HttpCallback() {
                                @Override public void exec(Response response) throws IOException {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    try {
                                        String respStr = response.body().string();
                                        JSONObject respJson = new JSONObject(respStr);
                                        final int err = respJson.getInt("errcode");
                                        if (err == 0) {
                                            String dataString = respJson.getString("data");
                                            JSONObject data = new JSONObject(dataString);
                                            final String follow_guide = data.getString("follow_guide");
                                            final String signature = data.getString("signature");
                                            final String read_source_guide = data.getString("read_source_guide");
                                            // articleLink takes source_url here and is used below
                                            // only in the all-empty check.
                                            articleLink = data.getString("source_url");

                                            handler.post(new Runnable() {
                                                @Override public void run() {
                                                    if (("").equals(follow_guide) && ("").equals(
                                                            signature) && ("").equals(
                                                            read_source_guide) && ("").equals(
                                                            articleLink)) {
                                                        dialog.hideIndicator();
                                                        Toast.makeText(SelectTemplateActivity.this,
                                                                "未设置常用模板", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        dialog.hideIndicator();
                                                        richEditor.insertHtml(
                                                                follow_guide + "<br>" + signature + "<br>"
                                                                        + read_source_guide);
                                                    }
                                                }
                                            });
                                        } else {
                                            // A nonzero errcode hides the dialog and is shown in
                                            // the failure toast.
                                            handler.post(new Runnable() {
                                                @Override public void run() {
                                                    dialog.hideIndicator();
                                                    Toast.makeText(SelectTemplateActivity.this,
                                                            "导入失败" + err, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Exceptions from reading or parsing the response are only
                                        // logged.
                                        e.printStackTrace();
                                    }
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入微信公众号图片
     *
     * @param cdn_url
     */
    private void insertWeixinPic(String cdn_url) {

        // Increments the same counter as the upload paths, though no placeholder id is built. The
        // hosted URL is inserted directly.
        imageIdIncrease++;

        richEditor.insertImage(cdn_url, "");

    }


    /**
     * 发送图片
     */
    public void sendPic(final String path) {

        imageIdIncrease++;
        // The placeholder id is "upload", then the current milliseconds, then the counter; for
        // example 1000 ms and counter 2 give "upload10002". The same id later finds the
        // placeholder for updateImage or removeImage.
        final String imageId = "upload" + System.currentTimeMillis() + imageIdIncrease;
        richEditor.insertUploadImage(imageId);
        ToastUtils.showToast(this.getApplicationContext(), "上传图片中...");

        // Upload chain in the WechatRequestComponent callback: the setting request yields
        // base_resp.media_ticket, and the file is uploaded with that ticket. The reply's "content"
        // is the file id, and the image list is then searched for that id to get its cdn_url.
        final Account account = WebchatComponent.getCurrentAccountInfo();
        MPWeixinRequestConfig config = MPWeixinRequestConfig.getInstance();
        WechatRequest settingRequest = new WechatRequest(config.getSetting.url, account);
        settingRequest.setQuery(new HashMap<String, String>());
        WechatRequestComponent.call(this, settingRequest, new WechatRequestComponent.Callback() {
            @Override public void exec(String reponseStr) throws IOException {
                try {
                    JSONObject settingObject = new JSONObject(reponseStr);
                    String mediaTicket =
                            settingObject.getJSONObject("base_resp").getString("media_ticket");
                    //上传图片
                    Response uploadResponse =
                            MPWeixinUtil.uploadMaterialBymediaTicket(account.getCookie(),
                                    account.getToken(), account.getOriginalUsername(),
                                    mediaTicket, path);
                    // For a non-successful HTTP status, the body is closed before throwing,
                    // because it is not read on this path.
                    if (!uploadResponse.isSuccessful()) {
                        uploadResponse.body().close();
                        throw new Exception("上传文件失败");
                    }
                    String uploadResponseBody = uploadResponse.body().string();

                    JSONObject uploadObject = new JSONObject(uploadResponseBody);
                    // base_resp.ret must be 0. Any other value goes into the exception message,
                    // which the catch block shows as a toast.
                    int ret = uploadObject.getJSONObject("base_resp").getInt("ret");
                    if (ret != 0) {
                        throw new Exception("上传文件失败：" + ret);
                    }
                    String fileId = uploadObject.getString("content");

                    Response imgListResponse =
                            MPWeixinUtil.getImgList(account.getCookie(), account.getToken());
                    String img_cdn_url = "";
                    String imgListBody = imgListResponse.body().string();
                    JSONObject imgListObject = new JSONObject(imgListBody);
                    ret = imgListObject.getJSONObject("base_resp").getInt("ret");
                    if (ret != 0) {
                        throw new Exception("上传图片失败" + ret);
                    }
                    JSONArray file_item =
                            imgListObject.getJSONObject("page_info").getJSONArray("file_item");
                    int length = file_item.length();
                    // The loop does not stop at a match, so if the id appeared twice the last
                    // cdn_url would win. With no match the string stays empty and the upload is
                    // treated as failed.
                    for (int i = 0; i < length; i++) {
                        JSONObject fileObject = file_item.getJSONObject(i);
                        String this_file_id = fileObject.getString("file_id");
                        String this_cdn_url = fileObject.getString("cdn_url");
                        if (this_file_id.equals(fileId)) {
                            img_cdn_url = this_cdn_url;
                        }
                    }
                    if (img_cdn_url.equals("")) {
                        throw new Exception("上传图片失败");
                    }
                    // Copied to a final local so the main-thread runnable can use it. updateImage
                    // swaps the placeholder for the hosted URL.
                    final String _img_cdn_url = img_cdn_url;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            ToastUtils.showToast(SelectTemplateActivity.this.getApplicationContext(),
                                    "上传图片成功");
                            richEditor.updateImage(imageId, _img_cdn_url);
                        }
                    });
                } catch (final Exception e) {

                    // Any failure in the chain, including JSON errors, removes the placeholder. An
                    // exception without a message is shown with a generic error text.
                    final String message = e.getMessage() != null ? e.getMessage() : "系统错误";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            ToastUtils.showToast(SelectTemplateActivity.this.getApplicationContext(),
                                    message);
                            richEditor.removeImage(imageId);
                        }
                    });
                }
            }
        });
    }

    /**
     * 插入多张图片
     *
     * @param path
     */

    public void sendSomePics(final String path) {
        // Same chain as sendPic. The only difference is insertSomeUploadImages for the
        // placeholder, used for each path of a multi-select result.
        imageIdIncrease++;
        final String imageId = "upload" + System.currentTimeMillis() + imageIdIncrease;
        richEditor.insertSomeUploadImages(imageId);
        ToastUtils.showToast(this.getApplicationContext(), "上传图片中...");

        final Account account = WebchatComponent.getCurrentAccountInfo();
        MPWeixinRequestConfig config = MPWeixinRequestConfig.getInstance();
        WechatRequest settingRequest = new WechatRequest(config.getSetting.url, account);
        settingRequest.setQuery(new HashMap<String, String>());
        WechatRequestComponent.call(this, settingRequest, new WechatRequestComponent.Callback() {
            @Override public void exec(String reponseStr) throws IOException {

                try {
                    JSONObject settingObject = new JSONObject(reponseStr);
                    String mediaTicket =
                            settingObject.getJSONObject("base_resp").getString("media_ticket");
                    //上传图片
                    Response uploadResponse =
                            MPWeixinUtil.uploadMaterialBymediaTicket(account.getCookie(),
                                    account.getToken(), account.getOriginalUsername(),
                                    mediaTicket, path);
                    // Same HTTP status and ret checks as in sendPic, with the same failure
                    // messages.
                    if (!uploadResponse.isSuccessful()) {
                        uploadResponse.body().close();
                        throw new Exception("上传文件失败");
                    }
                    String uploadResponseBody = uploadResponse.body().string();

                    JSONObject uploadObject = new JSONObject(uploadResponseBody);
                    int ret = uploadObject.getJSONObject("base_resp").getInt("ret");
                    if (ret != 0) {
                        throw new Exception("上传文件失败：" + ret);
                    }
                    String fileId = uploadObject.getString("content");

                    Response imgListResponse =
                            MPWeixinUtil.getImgList(account.getCookie(), account.getToken());
                    String img_cdn_url = "";
                    String imgListBody = imgListResponse.body().string();
                    JSONObject imgListObject = new JSONObject(imgListBody);
                    ret = imgListObject.getJSONObject("base_resp").getInt("ret");
                    if (ret != 0) {
                        throw new Exception("上传图片失败" + ret);
                    }
                    JSONArray file_item =
                            imgListObject.getJSONObject("page_info").getJSONArray("file_item");
                    int length = file_item.length();
                    // Here too the last matching file_id wins, and no match fails the upload.
                    for (int i = 0; i < length; i++) {
                        JSONObject fileObject = file_item.getJSONObject(i);
                        String this_file_id = fileObject.getString("file_id");
                        String this_cdn_url = fileObject.getString("cdn_url");
                        if (this_file_id.equals(fileId)) {
                            img_cdn_url = this_cdn_url;
                        }
                    }
                    if (img_cdn_url.equals("")) {
                        throw new Exception("上传图片失败");
                    }
                    final String _img_cdn_url = img_cdn_url;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            ToastUtils.showToast(SelectTemplateActivity.this.getApplicationContext(),
                                    "上传图片成功");
                            richEditor.updateImage(imageId, _img_cdn_url);
                        }
                    });
                } catch (final Exception e) {
                    final String message = e.getMessage() != null ? e.getMessage() : "系统错误";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            ToastUtils.showToast(SelectTemplateActivity.this.getApplicationContext(),
                                    message);
                            richEditor.removeImage(imageId);
                        }
                    });
                }
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();

    }

    @Override protected void onDestroy() {
        // Releases the editor's resources once the activity is torn down.
        super.onDestroy();
        richEditor.destroy();
    }


}
