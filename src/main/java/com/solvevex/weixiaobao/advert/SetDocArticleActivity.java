/*
 * Lets the user build or edit an advert article (title, cover image, original link and HTML body)
 * and save it to the server. Article data enters three ways: the "data" intent extra at launch, a
 * record returned by DocHistoryActivity under request 100, or a WeChat article fetched by URL in
 * grabArticle. All three fill the same title and source fields and the shared content string. The
 * cover is tracked by two fields: qrodePath for a locally picked image that must be uploaded, and
 * cdn_url for an image already hosted remotely. Saving validates the form, uploads the local cover
 * if there is one, then calls setDocMedia, which edits the doc when data has an id and adds a new
 * one otherwise. Network work runs on background threads, and view changes are posted back to the
 * main looper.
 */
package com.solvevex.weixiaobao.advert;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.DocExpandData;
import com.solvevex.weixiaobao.entity.MaterialArticles;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SetDocArticleActivity extends BaseActivity {

  @Bind(R.id.tv_grab)
  TextView tvGrab;
  @Bind(R.id.et_url)
  EditText etUrl;
  @Bind(R.id.iv_clean_url)
  ImageView ivCleanUrl;
  @Bind(R.id.tv_account_expand)
  TextView tvAccountExpand;
  @Bind(R.id.et_meta_edit_title)
  EditText etMetaEditTitle;
  @Bind(R.id.iv_clean_title)
  ImageView ivCleanTitle;
  @Bind(R.id.et_source_url)
  EditText etSourceUrl;
  @Bind(R.id.iv_clean_source)
  ImageView ivCleanSource;
  @Bind(R.id.tv_meta_edit_cover)
  TextView tvMetaEditCover;
  @Bind(R.id.iv_meda_edit_cover)
  ImageView ivMedaEditCover;
  @Bind(R.id.tv_to_content)
  TextView tvToContent;

  /**
   * Absolute path of a picked cover copied into MyApplication.appFileDir. When it is non-empty the
   * save handler uploads it, and it takes priority over cdn_url. It is reset to empty whenever a
   * remote cover is loaded.
   */
  private String qrodePath;

  /**
   * Article HTML body shared by every loader and sent as-is by setDocMedia. It starts empty, so
   * the save check rejects an article whose body was never loaded.
   */
  String content = "";
  /**
   * Remote cover URL, used on save only when qrodePath is empty. Picking a local image resets it
   * to empty.
   */
  String cdn_url = "";
  /**
   * Record from the launching intent. Its id chooses between edit and add in setDocMedia, and its
   * other fields are passed through unchanged when adding.
   */
  private DocExpandData data;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_doc_article);
    ButterKnife.bind(this);
    setView();

    // Fill the form from the record passed by the caller before any user input.
    if (getIntent().hasExtra("data")){
      data=(DocExpandData)getIntent().getSerializableExtra("data");
      setArticle(data);
    }
    // Lets onEventMainThread receive MaterialArticles posts. It is paired with the unregister in
    // onDestroy so a finished activity stops receiving events.
    EventBus.getDefault().register(this);
  }

  private void setView() {
    // iv_clean_url is not among the @OnClick ids, so this listener is its only click handler.
    ivCleanUrl.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        etUrl.setText("");
      }
    });
    etUrl.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      // Shows the clear icon only while the field has text. This runs after every edit, including
      // the setText("") from the icon itself, which hides the icon again.
      @Override public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(etUrl.getText())) {
          ivCleanUrl.setVisibility(View.GONE);
        } else {
          ivCleanUrl.setVisibility(View.VISIBLE);
        }
      }
    });
    etMetaEditTitle.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }
      @Override public void afterTextChanged(Editable s) {
        // At 64 characters or more, a toast warns about the 64-character limit on every edit. The
        // code only warns and does not trim the text.
        if (etMetaEditTitle.getText().toString().length() >= 64) {
          Toast.makeText(SetDocArticleActivity.this, "文章标题限制为64个字符", Toast.LENGTH_SHORT).show();
        }
        ViewToolUtils.showEditTextClean(etMetaEditTitle, ivCleanTitle);
      }
    });
    etSourceUrl.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        ViewToolUtils.showEditTextClean(etSourceUrl, ivCleanSource);
      }
    });
  }

  /**
   * Handles the clicks that the view binder forwards. Each id maps to exactly one action.
   */
  @OnClick({
      R.id.tv_grab, R.id.tv_account_expand, R.id.iv_clean_title,
      R.id.iv_clean_source, R.id.iv_meda_edit_cover,R.id.tv_to_content
  }) public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_grab:
        grabArticle();
        break;

      case R.id.tv_account_expand:
        // Request code 100 returns a chosen record, which onActivityResult passes to setArticle.
        Intent intent1 = new Intent(this, DocHistoryActivity.class);
        startActivityForResult(intent1, 100);
        break;

      case R.id.iv_clean_title:
        etMetaEditTitle.setText("");
        break;
      case R.id.iv_clean_source:
        etSourceUrl.setText("");
        break;

      case R.id.iv_meda_edit_cover:
        // The picker is only started when external storage reports writable. Otherwise
        // ToolUtil.getReadFilePermission is called instead and no picker opens on this tap.
        File sd = Environment.getExternalStorageDirectory();
        boolean canWrite = sd.canWrite();
        //有写的权限
        if (canWrite) {
          try {
            Intent intent =
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 10 brings the chosen image URI back to onActivityResult.
            startActivityForResult(intent, 10);
          } catch (ActivityNotFoundException ex) {
            Toast.makeText(SetDocArticleActivity.this, "error", Toast.LENGTH_LONG).show();
          }
        } else {
          ToolUtil.getReadFilePermission(this);
        }
        break;
      case R.id.tv_to_content:
        // Hands the current body to DocContentActivity. The result for request 0 only updates the
        // source link; in this class, content changes only through setArticle, grabArticle and
        // onEventMainThread.
        Intent it = new Intent(this, DocContentActivity.class);
        it.putExtra("content",content);
        startActivityForResult(it,0);
        break;
      default:
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled results are ignored, so the form keeps its state when the user backs out of a
    // picker or child screen.
    if (resultCode == this.RESULT_OK) {
      switch (requestCode) {
        case 0:
          Bundle bundle=data.getExtras();
          // articleLink is passed through ToolUtil.dealSourceUrl before it is shown.
          if (bundle.containsKey("articleLink"))
          {
            String source_url=bundle.getString("articleLink");
            source_url= ToolUtil.dealSourceUrl(source_url,this);
            etSourceUrl.setText(source_url);
          }
          break;
        case 100:
          DocExpandData docExpandData =
              (DocExpandData) data.getSerializableExtra("data");
          setArticle(docExpandData);
          break;

        case 10: {  //选取的封面图片
          Uri originalUri = data.getData();
          String path = ToolUtil.getMediaPicturePath(originalUri, this);
          // The picked image is copied under a name built from the current time in milliseconds.
          // Compression in the save handler then works on this copy, not on the gallery file.
          File toFile = new File(MyApplication.appFileDir, System.currentTimeMillis() + ".jpg");
          ToolUtil.copyfile(new File(path), toFile, true);
          // Clearing cdn_url makes the local copy the only cover source, so saving will upload it.
          cdn_url = "";
          qrodePath = toFile.getAbsolutePath();
          Bitmap qrodeBitmap = ToolUtil.getLoacalBitmap(toFile.getAbsolutePath());
          ivMedaEditCover.setImageBitmap(qrodeBitmap);
        }
        break;
        default:
          break;
      }
    }
  }


  /**
   * 抓取的文章信息刷新
   *
   * @param  event
   */
  @Subscribe
  public void onEventMainThread(MaterialArticles event) {
    // The event replaces the body outright. Unlike setArticle and grabArticle, no data-src rewrite
    // or voice filtering happens here.
    content=event.getMaterial();
    //获取原文链接
    String source_url=event.getArticleLink();
    // A null or empty link leaves the current source field untouched.
    if (source_url!= null && !"".equals(source_url) ) {
          source_url = ToolUtil.dealSourceUrl(source_url, this);
          etSourceUrl.setText(source_url);
        }
  }

  /**
   * 设置历史文案或重新编辑
   *
   * @param docExpandData
   */
  private void setArticle(DocExpandData docExpandData) {
    //标题

    if (docExpandData.getTitle() != null) {
      etMetaEditTitle.setText(docExpandData.getTitle());
    }

    //缩略图显示
    qrodePath = "";
    // If the record has no thumbnail, cdn_url keeps its previous value.
    if (docExpandData.getThumb_image() != null) {
      cdn_url = docExpandData.getThumb_image();
      WebchatComponent.displayImage(
          this, ivMedaEditCover, cdn_url, R.mipmap.article_default, R.mipmap.article_default);
    }
    //原文链接
    String source_url=docExpandData.getContent_source_url();
    if (source_url != null) {
      // Links with these fragments are account home-page links. They are blanked here, and the
      // save handler also rejects them.
      if (source_url.contains("#wechat_redirect")
          || source_url.contains("#wechat_webview_type=1&wechat_redirect")) {
        etSourceUrl.setText("");
      } else {
        etSourceUrl.setText(source_url);
      }
    }
    // A record that already carries a body uses it directly. Otherwise the body is fetched by id
    // on a background thread while a loading indicator is shown.
    if (docExpandData.getContent() != null && !"".equals(docExpandData.getContent())) {
      content = docExpandData.getContent();
    } else if (docExpandData.getId() != null && !"".equals(docExpandData.getId())) {
        showLoading(this);
        new Thread(new Runnable() {
          @Override public void run() {
            try {
              final JSONObject  jsonObject =
                  WxbHttpComponent.getInstance().getSingleDocAction(docExpandData.getId());
              DealNetResponse.dealWxbResponse(SetDocArticleActivity.this, jsonObject, "",
                  new DealNetResponse.SucceedCallback() {
                    @Override public void exec() throws JSONException {
                      // The server returns the doc under adsDoc. A missing content key yields an
                      // empty body.
                      if (jsonObject.has("adsDoc")){
                        JSONObject doc =jsonObject.getJSONObject("adsDoc");
                        content = doc.has("content")?doc.getString("content"):"";
                        runOnUiThread(new Runnable() {
                          @Override public void run() {
                            processContent();
                          }
                        });
                      }
                      // The success and failure callbacks both close the loading indicator.
                      hideLoading();
                    }
                  }, new DealNetResponse.FailureCallback() {
                    @Override public void exec() {
                      hideLoading();
                    }
                  });
            } catch (IOException e) {
              e.printStackTrace();
              runOnUiThread(new Runnable() {
                @Override public void run() {
                  hideLoading();
                }
              });
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }).start();
        return;
    }
    processContent();
  }

  private void processContent() {
    // Rewrites lazy-load data-src attributes to src and escapes single quotes with a backslash.
    // For example, <img data-src='a.jpg'> becomes <img src=\'a.jpg\'>.
    content = content.replace("data-src", "src").replace("'", "\\'");
    //过滤语音消息
    if (content.contains("voice_encode_fileid")) {
      //取出语音地址
      if (content.contains("<mpvoice") && content.contains("</mpvoice>")) {
        // Only the first voice element is cut. The substring runs from the first opening tag to
        // the first closing tag, and the closing tag is appended so the whole element is removed;
        // for example, "a<mpvoice x></mpvoice>b" becomes "ab".
        String voiceId = content.substring(content.indexOf("<mpvoice"), content.indexOf("</mpvoice>"))
            + "</mpvoice>";
        content = content.replace(voiceId, "");
      }
      // The notice appears whenever voice_encode_fileid occurs, even if no mpvoice element was
      // found to remove.
      ToastUtils.showToast(this, "文章中语音素材已被过滤删除，若需该语音可至微信素材中新建编辑");
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Item id 10 is the save action handled in onOptionsItemSelected, and it always shows in the
    // action bar.
    menu.add(0, 10, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onCreateOptionsMenu(menu);
  }

  //菜单条点击事件
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The Up button asks for confirmation just like the back key. Returning true stops the
      // default Up handling.
      case android.R.id.home:
        dialogUtil.showNotice(SetDocArticleActivity.this, "提示", "文章编辑后未保存，确认返回吗？",
            new dialogUtil.Callback() {
              @Override public void exec() throws IOException {
                finish();
              }
            });

        return true;

      // Checks run in order: body, then title, then source link. The first failure shows a toast
      // and breaks out without saving.
      case 10:
        //校验数据
        if (content.equals("")) {
          Toast.makeText(SetDocArticleActivity.this, "文章内容不能为空", Toast.LENGTH_LONG).show();
          break;
        }
        if (etMetaEditTitle.getText().toString().equals("")) {
          Toast.makeText(SetDocArticleActivity.this, "文章标题不能为空", Toast.LENGTH_LONG).show();
          break;
        }
        String source_url=etSourceUrl.getText().toString();
        if (source_url.contains("#wechat_redirect")
            || source_url.contains("#wechat_webview_type=1&wechat_redirect")) {
          ToastUtils.showToast(SetDocArticleActivity.this, "原文链接请勿填写公众号主页链接");
          break;
        }

        //添加文案逻辑
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.showIndicator("正在保存...");
        // A local cover wins over cdn_url. It is compressed if needed and uploaded, and the
        // returned full_url becomes the cover passed to setDocMedia.
        if (qrodePath != null && !"".equals(qrodePath)) {
          File file = new File(qrodePath);
          // Compression runs when getImgSize exceeds 600, or else when the file is larger than
          // 2,048,000 bytes (2048 * 1000). For example, a 3,000,000-byte file with getImgSize 500
          // is still compressed by the second check, with the same arguments.
          if (ToolUtil.getImgSize(qrodePath) > 600) {
            ToolUtil.compressBitmap(qrodePath, 0.6f, 0.6f, 1000);
          } else if (file.length() > 2048 * 1000) {
            ToolUtil.compressBitmap(qrodePath, 0.6f, 0.6f, 1000);
          }
          // The callback reads the response body on its own thread, then posts JSON parsing and
          // setDocMedia to the main looper.
          WxbHttpComponent.getInstance().uploadQrcodePic(
              "/adsdoc/upload/advert",qrodePath,new WxbHttpComponent.HttpCallback() {
            @Override public void exec(Response response) throws IOException {
              final String string = response.body().string();
              final Handler mainThread = new Handler(Looper.getMainLooper());
              mainThread.post(new Runnable() {
                @Override public void run() {
                  try {
                    final JSONObject object = new JSONObject(string);
                    final int errcode = object.getInt("errcode");
                    if (errcode == 0) {
                      // An errcode of 0 without full_url stops here without saving, as a failed
                      // upload does.
                      if (object.has("full_url")) {
                        final String url = object.getString("full_url");
                        setDocMedia(url, loadingDialog);
                      } else {
                        loadingDialog.hideIndicator();
                        Toast.makeText(SetDocArticleActivity.this, "上传封面图片失败", Toast.LENGTH_LONG).show();
                      }
                    } else {
                      loadingDialog.hideIndicator();
                      Handler mainThread = new Handler(Looper.getMainLooper());
                      String msg = "";
                      // message is optional; without it the toast shows only the errcode after the
                      // prefix.
                      if (object.has("message")) {
                        msg = object.getString("message");
                      }
                      final String finalMsg = msg;
                      mainThread.post(new Runnable() {
                        @Override public void run() {
                          Toast.makeText(SetDocArticleActivity.this,
                              "上传封面图片失败：" + finalMsg + " " + errcode, Toast.LENGTH_LONG).show();
                        }
                      });
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.hideIndicator();
                    Toast.makeText(SetDocArticleActivity.this, "上传封面图片失败", Toast.LENGTH_LONG).show();
                  }
                }
              });
            }
          });

        } else if (cdn_url != null && !cdn_url.equals("")) {
          setDocMedia (cdn_url, loadingDialog);
        } else {
          // With no cover from either source, nothing is sent and the user is asked to add one.
          loadingDialog.hideIndicator();
          Toast.makeText(SetDocArticleActivity.this, "请继续上传封面图片", Toast.LENGTH_LONG).show();
        }

        break;
      default:
        break;
    }
    // Save and unknown items fall through to the superclass after the switch.
    return super.onOptionsItemSelected(item);
  }

  /**
   * 创建或编辑文章
   * @param url
   * @param loadingDialog the saving indicator, hidden when the save fails
   */
  private void setDocMedia (String url, final LoadingDialog loadingDialog){
    //开头自动带上http://
    String sourceUrl =etSourceUrl.getText().toString().trim();
    if (!"".equals(sourceUrl) && !sourceUrl.startsWith("http")){
      sourceUrl = "http://"+sourceUrl;
    }
    // A record with an id is edited in place. Otherwise a new doc is added with the form values
    // plus the remaining fields of data.
    if (data.getId() != null && !"".equals(data.getId())){
      //编辑模版文案
      WxbHttpComponent.getInstance().adsdocEditAction(data.getId(),
          etMetaEditTitle.getText().toString(), url, content,sourceUrl, new WxbHttpComponent.HttpCallback() {
            @Override public void exec(Response response) throws IOException {
              try {
                JSONObject  responseJson = new JSONObject(response.body().string());
                // On success, a DELETE_EXPAND_ACCOUNT broadcast is sent and RESULT_OK is returned
                // to the caller before finishing. The failure callback only hides the indicator,
                // keeping the screen open.
                DealNetResponse.dealWxbResponse(SetDocArticleActivity.this, responseJson, "修改文案成功",
                    new DealNetResponse.SucceedCallback() {
                      @Override public void exec() {
                        sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                        SetDocArticleActivity.this.setResult(RESULT_OK);
                        finish();
                      }
                    }, new DealNetResponse.FailureCallback() {
                      @Override public void exec() {
                        loadingDialog.hideIndicator();
                      }
                    });
              } catch (JSONException e) {
                e.printStackTrace();
                loadingDialog.hideIndicator();
              }
            }
          });
    }else{

      // Passes the same title, cover url, body and source link as the edit call, alongside data's
      // other fields unchanged.
      WxbHttpComponent.getInstance()
          .adsdocAddAction(data.getPlan_name(), data.getSex_male(), data.getSex_female(),
              data.getSingle_price(), data.getLeft_money(), data.getS_date(), data.getE_date(),
              data.getArea_ids(), data.getCategory_ids(), etMetaEditTitle.getText().toString(),url, content,
              sourceUrl, data.getS_time(), data.getE_time(), data.getIs_workday(),
              data.getIs_setting(), data.getIs_select(), data.getIs_weixin_verify(),
              data.getMeidia_list_str(), data.getMedia_period(),data.getRelate_other(),
              new WxbHttpComponent.HttpCallback() {
                @Override public void exec(Response response) throws IOException {
                  try {
                    JSONObject  responseJson = new JSONObject(response.body().string());
                    // Success handling matches the edit branch: broadcast, RESULT_OK, finish.
                    DealNetResponse.dealWxbResponse(SetDocArticleActivity.this, responseJson, "添加文案成功",
                        new DealNetResponse.SucceedCallback() {
                          @Override public void exec() {
                            sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                            SetDocArticleActivity.this.setResult(RESULT_OK);
                            finish();
                          }
                        }, new DealNetResponse.FailureCallback() {
                          @Override public void exec() {
                            loadingDialog.hideIndicator();
                          }
                        });
                  } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.hideIndicator();
                  }
                }
              });
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first back event is intercepted; repeats from a held key go to the default
    // handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      //返回前确认是否放弃编辑
      dialogUtil.showNotice(SetDocArticleActivity.this, "提示", "文章编辑后未保存，确认返回吗？",
          new dialogUtil.Callback() {
            @Override public void exec() throws IOException {
              finish();
            }
          });

      // Consuming the key means the activity closes only through the dialog's confirm callback.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * 文章抓取
   */
  private void grabArticle() {
    // A blank field does nothing. Otherwise an import toast is shown and the fetch runs on a new
    // thread.
    final String articleUrl = etUrl.getText().toString().trim();
    if (!articleUrl.equals("")) {
      showToastLong(this, "正在导入...");
      new Thread(new Runnable() {
        @Override public void run() {
          Response response = MPWeixinUtil.getArticleInfo(articleUrl);
          try {
            String res = response.body().string();
            // A body that does not start with '{' is treated as a non-article page. The thrown
            // message becomes the toast text in the catch below.
            if (!res.startsWith("{")) {//非json格式则出错
              throw new Exception("获取失败，请确认该链接为微信文章的地址链接");
            }
            final JSONObject jsonObject = new JSONObject(res);
            JSONObject base_resp = jsonObject.getJSONObject("base_resp");
            // A non-zero ret means failure. errmsg is used when present, otherwise the numeric
            // ret, so ret -2 without errmsg ends the message with "-2".
            if (base_resp.getInt("ret") != 0) {
              String errmsg = base_resp.has("errmsg") ? base_resp.getString("errmsg")
                  : base_resp.getInt("ret") + "";
              throw new Exception("获取文章信息失败:" + errmsg);
            }

            // All view and field updates are posted to the main looper, because this code runs on
            // the worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override public void run() {
                try {
                  etMetaEditTitle.setText(jsonObject.has("title") ? jsonObject.getString("title")
                      : "");
                  //封面图
                  qrodePath = "";
                  // A grabbed cover is always remote, so the local path is cleared. cdn_url
                  // becomes empty if the response has none.
                  cdn_url = jsonObject.has("cdn_url") ? jsonObject.getString("cdn_url") : "";
                  WebchatComponent.displayImage(SetDocArticleActivity.this, ivMedaEditCover, cdn_url,
                      R.mipmap.article_default, R.mipmap.article_default);
                  String source_url =
                      jsonObject.has("source_url") ? jsonObject.getString("source_url") : "";
                  if (source_url.contains("#wechat_redirect") || source_url.contains(
                      "#wechat_webview_type=1&wechat_redirect")) {
                    etSourceUrl.setText("");
                  } else {
                    etSourceUrl.setText(source_url);
                  }
                  if (!"".equals(etSourceUrl.getText().toString()) && !source_url.startsWith("http")){
                    etSourceUrl.setText("http://"+source_url);
                  }
                  // content is preferred and content_noencode is the fallback. The body is empty
                  // when neither key exists.
                  if (jsonObject.has("content")){
                    content = jsonObject.getString("content");
                  }else {
                    content = jsonObject.has("content_noencode") ? jsonObject.getString("content_noencode") : "";
                  }
                  //过滤掉data-src属性
                  content = content.replace("data-src","src").replace("'","\\'");
                  //对文字中的'<','>'做处理
                  content = ToolUtil.changeHtmlSpecialcharsDecode(content);
                  //过滤语音消息
                  if (content.contains("voice_encode_fileid")){
                    //取出语音地址
                    if (content.contains("<mpvoice") && content.contains("</mpvoice>")){
                      String voiceId = content.substring(content.indexOf("<mpvoice"),content.indexOf("</mpvoice>"))+"</mpvoice>";
                      content = content.replace(voiceId,"");
                    }
                    ToastUtils.showToast(SetDocArticleActivity.this,"文章中语音素材已被过滤删除，若需该语音可至微信素材中新建编辑");
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });
          } catch (final Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
              @Override public void run() {
                showToastLong(SetDocArticleActivity.this, e.getMessage());
              }
            });
          }
        }
      }).start();
    }
  }

}
