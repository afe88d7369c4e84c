/*
 * Lets the user build an HTML snippet that links to a mini program, then returns it to the calling
 * activity as the "html" result extra. The launching intent supplies the name, id, avatar URL and
 * default page path. A bottom popup switches the integer type between text, image, card and QR
 * code, and shows or hides the text and image rows to match. Picking an image compresses it and
 * uploads it on a background thread, storing the returned URL in image. The confirm menu item
 * checks the fields for the current type and either builds the markup directly or, for the QR code
 * type, first fetches a QR code URL from the server.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.FileUtils;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插入小程序
 */
public class WeappAddActivity extends BaseActivity {

    /**
     * The views below are injected by ButterKnife.bind in onCreate, so they stay null until
     * setContentView and bind have both run.
     */
    @Bind(R.id.tv_meta_edit_title)
    TextView tvMetaEditTitle;
    @Bind(R.id.et_page)
    EditText etPage;
    @Bind(R.id.iv_clean_title)
    ImageView ivCleanTitle;
    @Bind(R.id.tv_type)
    TextView tvType;   //类型
    @Bind(R.id.tv_meta_edit_author)
    TextView tvMetaEditAuthor;
    @Bind(R.id.et_text)
    EditText etText;
    @Bind(R.id.iv_clean_author)
    ImageView ivCleanAuthor;
    @Bind(R.id.item_text)
    LinearLayout itemText;
    @Bind(R.id.divide)
    View divide;
    @Bind(R.id.iv_image)
    ImageView ivImage;
    @Bind(R.id.item_image)
    RelativeLayout itemImage;
    @Bind(R.id.tip)
    TextView tip;
    @Bind(R.id.sv_me)
    LinearLayout svMe;
    /**
     * Copied from the launching intent in initView; page is overwritten by the edited path when
     * the user confirms.
     */
    private String nickname;
    private String appid;
    private String headimg_url;
    private String page;
    /**
     * The current account, whose cookie, token and original username are sent with the image
     * upload and the QR code request.
     */
    private Account account;
    /**
     * URL returned by the image upload. It stays empty until an upload succeeds, and the image and
     * card types refuse to confirm while it is empty.
     */
    String image = "";
    /**
     * Request code for the photo picker, matched in onActivityResult.
     */
    private final int REQUEST_PHOTO_CODE = 10;
    /**
     * Selected snippet kind, starting at TEXT_TYPE. It is also sent with image uploads and picks
     * the branch taken on confirm.
     */
    int type = 0;
    final int TEXT_TYPE = 0;
    final int IMAGE_TYPE = 1;
    final int CARD_TYPE = 3;
    final int QRCODE_TYPE = 2;   //小程序码


    /**
     * Type picker popup, recreated by shareView on every open; the option handlers dismiss
     * whichever instance is current.
     */
    private PopupWindow window = null;
    private TextView tvTuwen, tvSelcTuwen, tvVideo, tvVoice, tvShareCancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weapp_add);
        // bind must follow setContentView so the annotated views exist, because initView writes
        // into them right after.
        ButterKnife.bind(this);
        account = WebchatComponent.getCurrentAccountInfo();
        initView();
    }

    /**
     * 初始化界面结构
     */
    private void initView() {
        Intent intent = getIntent();
        nickname = intent.getStringExtra("name");
        appid = intent.getStringExtra("id");
        headimg_url = intent.getStringExtra("headimg_url");
        page = intent.getStringExtra("page");
        // The tip with the highlighted link is set only when page differs from the empty string;
        // otherwise the layout's own tip text stays.
        if (!"".equals(page)) {
            //设计抬头
            tip.setText(Html.fromHtml("默认显示小程序首页，可更改。<font color=\"#46c68b\">获取更多页面路径</font>"));
        }
        // The mini program name becomes the activity title, and the passed path prefills the
        // editable field.
        setTitle(nickname);
        etPage.setText(page);
    }

    @OnClick({R.id.item_tye, R.id.iv_image, R.id.tip})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_tye: //类型
                // Hides the keyboard first so it does not cover the bottom popup.
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                shareView(initShareView());
                break;
            case R.id.iv_image:
                // The picked photo comes back through onActivityResult with REQUEST_PHOTO_CODE.
                FileUtils.toPhotoAction(this, REQUEST_PHOTO_CODE);
                break;
            case R.id.tip: //获取更多页面路径
                // Opens the path lookup screen for this appid. It is started without a result, so
                // nothing chosen there is written into etPage.
                Intent intent = new Intent(this, GetWeAppPathActivity.class);
                intent.putExtra("id", appid);
                startActivity(intent);
                break;
        }
    }


    /**
     * 选择类型
     *
     * @param view
     */
    private void shareView(View view) {
        // Full width and content height, anchored to the bottom of sv_me below.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable());//要为popWindow设置一个背景才有效
        //设置popupWindow显示的模式 从bottom向上弹出，同时设置动画效果
        window.setAnimationStyle(R.style.popwindow_anim_style);
        window.showAtLocation((View) findViewById(R.id.sv_me), Gravity.BOTTOM, 0, 0);
        // Dims the activity window to 0.8 alpha half a second after the popup opens; the dismiss
        // listener reuses the same params object.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setAttributes(params);
            }
        }, 500);
        //当popupWindow消失是改变透明度为1
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity 200 ms after the popup closes, whichever option closed it.
                params.alpha = 1f;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                }, 200);

            }
        });

    }


    /**
     * Inflates the type picker layout with no parent and wires its buttons before shareView builds
     * the popup around it.
     */
    private View initShareView() {
        View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_weapp_type, null);
        setPopView(popupView);
        return popupView;
    }


    /**
     * Each option sets type, the label in tvType and the visibility of the text row, image row and
     * divider, then closes the popup. Text shows the text row only, image the image row only, card
     * both rows plus the divider, and QR code neither.
     */
    private void setPopView(View popupView) {
        tvTuwen = (TextView) popupView.findViewById(R.id.tv_tuwen);
        tvSelcTuwen = (TextView) popupView.findViewById(R.id.tv_choose_material);
        tvVideo = (TextView) popupView.findViewById(R.id.tv_video);
        tvVoice = (TextView) popupView.findViewById(R.id.tv_voice);
        tvShareCancle = (TextView) popupView.findViewById(R.id.tv_share_cancle);
        tvTuwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard only skips rewriting the label; the visibility and heading updates run
                // even when the type is unchanged.
                if (type != TEXT_TYPE) {
                    type = TEXT_TYPE;
                    tvType.setText("文字");

                }
                itemImage.setVisibility(View.GONE);
                itemText.setVisibility(View.VISIBLE);
                divide.setVisibility(View.GONE);
                // The text row's heading doubles as the field label: here it reads text content,
                // and for cards it reads card title.
                tvMetaEditAuthor.setText("文字内容");
                window.dismiss();
            }
        });
        tvSelcTuwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != IMAGE_TYPE) {
                    type = IMAGE_TYPE;
                    tvType.setText("图片");
                }
                itemImage.setVisibility(View.VISIBLE);
                itemText.setVisibility(View.GONE);
                divide.setVisibility(View.GONE);
                window.dismiss();
            }
        });
        // Although the view ids say video and voice, these two options select the card and QR code
        // types.
        tvVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type != CARD_TYPE) {
                    type = CARD_TYPE;
                    tvType.setText("小程序卡片");

                }
                itemImage.setVisibility(View.VISIBLE);
                itemText.setVisibility(View.VISIBLE);
                divide.setVisibility(View.VISIBLE);
                tvMetaEditAuthor.setText("卡片标题");
                window.dismiss();
            }
        });
        tvVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type != QRCODE_TYPE) {
                    type = QRCODE_TYPE;
                    tvType.setText("小程序码");

                }
                itemImage.setVisibility(View.GONE);
                itemText.setVisibility(View.GONE);
                divide.setVisibility(View.GONE);
                window.dismiss();
            }
        });
        tvShareCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the popup without changing type or the rows.
                window.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with REQUEST_PHOTO_CODE continues, so a cancelled picker leaves
        // image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_CODE) {
                Uri originalUri = data.getData();
                // Resolves the content Uri to a file path and compresses it; the path of the
                // compressed copy is what uploadPic uploads and later deletes.
                final String path = FileUtils.compressWeixinPicture(ToolUtil.getMediaPicturePath(originalUri, this));
                uploadPic(this, path);
            }
        }
    }

    /**
     * 上传图片
     */
    public void uploadPic(final Context context, final String path) {
        // Shows the loading dialog on the calling thread, then does the network work on a new
        // thread. Every outcome posts back to the main looper to hide the dialog.
        showLoading(context, "正在上传图片...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The current type is sent along, so the upload is made for whichever kind is
                    // selected at that moment.
                    Response res = MPWeixinUtil.uploadWeappImage(account.getCookie(), account.getToken(),
                            account.getOriginalUsername(), path, type);
                    JSONObject json = new JSONObject(res.body().string());
                    int ret = json.getJSONObject("base_resp").getInt("ret");
                    // Success needs ret 0 and a content field. The content string becomes image
                    // and is shown in ivImage with a default drawable and a placeholder drawable.
                    if (ret == 0 && json.has("content")) {
                        image = json.getString("content");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                WebchatComponent.displayImage(WeappAddActivity.this, ivImage, image, R.mipmap.article_default, R.mipmap.icon_add_material_img);
                                hideLoading();
                            }
                        });
                    } else {
                        // Both failures are thrown so the catch below can show them. Any other ret
                        // is appended to the message; for example, ret 5 gives the save-failed
                        // text followed by 5.
                        if (ret == 200039) { //图片大小过大
                            throw new Exception("上传图片过大");
                        } else {
                            throw new Exception("保存图片失败" + json.getJSONObject("base_resp").getInt("ret"));
                        }
                    }
                    //删除临时存储的图片
                    if (path != null && !path.equals("")) {
                        ToolUtil.deleteFile(new File(path));
                    }
                } catch (final Exception e) {
                    // Any exception ends here, including IO and JSON parse errors; a null message
                    // falls back to the generic system error text.
                    if (path != null && !path.equals("")) {
                        ToolUtil.deleteFile(new File(path));
                    }
                    final String message = e.getMessage() != null ? e.getMessage() : "系统错误";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.showToast(getApplicationContext(), message);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is checked in onOptionsItemSelected; it is unrelated to REQUEST_PHOTO_CODE
        // even though the value is the same.
        menu.add(0, 10, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10: //确定
                // The edited field replaces the page from the intent. For example,
                // pages/a/main.html?x=1 becomes pages/a/main?x=1.
                page = etPage.getText().toString();
                if (!"".equals(page) && page.contains("main.html?")) {
                    page = page.replace("main.html?", "main?");
                }
                String text = etText.getText().toString();
                final Intent intent = new Intent();
                // Each branch either shows a toast and returns false, which leaves the screen
                // open, or sets RESULT_OK (-1) with the html extra and finishes.
                switch (type) {
                    case TEXT_TYPE:
                        if ("".equals(text)) {
                            ToastUtils.showToast(WeappAddActivity.this, "文字内容不能为空");
                            return false;
                        }
                        // Every inserted value goes through encode, so quotes and angle brackets
                        // in the text or path cannot break the attributes.
                        String html = "<a class=\"weapp_text_link\" data-miniprogram-appid=\"" + encode(appid) + "\" data-miniprogram-path=\"" + encode(page) + "\" data-miniprogram-nickname=\"" + encode(nickname) + "\">" + encode(text) + "</a><br  /><br  />";
                        intent.putExtra("html", html);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case IMAGE_TYPE:
                        if ("".equals(image)) {
                            ToastUtils.showToast(WeappAddActivity.this, "图片不能为空");
                            return false;
                        }
                        // The image link wraps the uploaded image URL in place of the text.
                        html = "<a class=\"weapp_image_link\" data-miniprogram-appid=\"" + encode(appid) + "\" data-miniprogram-path=\"" + encode(page) + "\" data-miniprogram-nickname=\"" + encode(nickname) + "\"><img src=\"" + encode(image) + "\"></a><br  /><br  />";
                        intent.putExtra("html", html);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case CARD_TYPE:
                        // A card needs both a title in etText and an uploaded image. The title
                        // check runs first, so when both are empty only the title toast shows.
                        if ("".equals(text)) {
                            ToastUtils.showToast(WeappAddActivity.this, "卡片标题不能为空");
                            return false;
                        }
                        if ("".equals(image)) {
                            ToastUtils.showToast(WeappAddActivity.this, "图片不能为空");
                            return false;
                        }
                        // Only the card form carries the avatar URL from the intent, along with
                        // the title and image URL as attributes.
                        html = "<mp-miniprogram class=\"miniprogram_element\" data-miniprogram-appid=\"" + encode(appid) + "\" data-miniprogram-path=\"" + encode(page) + "\" data-miniprogram-nickname=\"" + encode(nickname) + "\" data-miniprogram-avatar=\"" + encode(headimg_url) + "\" data-miniprogram-title=\"" + encode(text) + "\" data-miniprogram-imageurl=\"" + encode(image) + "\"></mp-miniprogram><br  />";

                        intent.putExtra("html", html);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case QRCODE_TYPE:
                        // Asynchronous: the activity finishes only inside the callback, after the
                        // server returns a qrcode_url, while the menu handler itself returns at
                        // once.
                        MPWeixinUtil.getWeappQrcode(account.getCookie(), account.getToken(), appid, page, new MPWeixinUtil.MPWeixinCallback() {
                            @Override
                            public void exec(Response res) throws IOException {
                                try {
                                    final JSONObject json = new JSONObject(res.body().string());
                                    // DealNetResponse decides success from the response. The
                                    // success callback still requires a qrcode_url field; without
                                    // it nothing is returned and the screen stays open.
                                    DealNetResponse.dealWeixinResponse(WeappAddActivity.this, json, "", new DealNetResponse.SucceedCallback() {
                                        @Override
                                        public void exec() throws JSONException {
                                            if (json.has("qrcode_url")) {
                                                // The QR image comes first, followed by an empty
                                                // image-type link that carries the mini program
                                                // data.
                                                String html = "<img src=\"" + encode(json.getString("qrcode_url")) + "\"><a class=\"weapp_image_link\" data-miniprogram-appid=\"" + encode(appid) + "\" data-miniprogram-path=\"" + encode(page) + "\" data-miniprogram-nickname=\"" + encode(nickname) + "\" data-miniprogram-type=\"image\" href=\"\" href=\"\"></a><br  /><br  />";
                                                intent.putExtra("html", html);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        }
                                    }, new DealNetResponse.FailureCallback() {
                                        @Override
                                        public void exec() {

                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getApplicationContext(), "系统错误");
                                        }
                                    });
                                }
                            }
                        });
                        break;
                }
                break;

        }
        // Reached after every branch that does not return early, including those that called
        // finish, so the base class also sees the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * String.valueOf turns a null argument into the text null before HTML escaping, so a missing
     * extra never throws here.
     */
    private static String encode(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
}
