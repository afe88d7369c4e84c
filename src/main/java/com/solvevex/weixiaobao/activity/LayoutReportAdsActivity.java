/*
 * Lets the user file a complaint for the item whose id arrives in the "id" intent extra. The
 * screen loads any text and pictures the server returns for that id. It lets the user add up to
 * three screenshots by camera or gallery and uploads each one at once. It then submits the text
 * together with the uploaded URLs. The grid's adapter is kept ending in an empty-string entry that
 * acts as the add cell, with picture URLs before it. setView wires the listeners and starts the
 * load; showActDialog starts a picker, onActivityResult passes the chosen path to uploadPicture,
 * and uploadPicture grows the adapter.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.AdsReportItemAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.FileUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.NoScrollGridView;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动投诉
 */
public class LayoutReportAdsActivity extends BaseActivity {


    @Bind(R.id.et_content)
    EditText etContent;
    @Bind(R.id.gridview)
    NoScrollGridView gridview;
    @Bind(R.id.tv_send)
    TextView tvSend;

    @Bind(R.id.tv_text_count)
    TextView tvCOunt;
    /**
     * Camera output target, set when the capture option is chosen; the capture branch of
     * onActivityResult reads the path from here, not from the result Intent.
     */
    private Uri caputerPicUri;
    /**
     * Request codes that tell gallery and camera results apart in onActivityResult.
     */
    private final int REQUEST_PHOTO_CODE=10;
    private final int REQUEST_CAPTURE_CODE=20;
    /**
     * Replaced outright after loading and after a first upload, so listeners read this field each
     * time instead of keeping an instance.
     */
    AdsReportItemAdapter adapter ;
    Context mContext=this;
    /**
     * Used both to load existing complaint data and to submit the new one.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_report_ads);
        ButterKnife.bind(this);
        id = getIntent().getStringExtra("id");
        setView();
    }
    private void setView(){
        // Starts with only the add placeholder, so the grid shows one cell before the server
        // answers.
        final List<String> picList =new ArrayList<>();
        picList.add("");
        adapter =new AdsReportItemAdapter(mContext,picList);
        gridview.setAdapter(adapter);

        // View changes inside are posted with runOnUiThread, so this callback may run off the UI
        // thread.
        WxbHttpComponent.getInstance().getComplainAction(id, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(com.squareup.okhttp.Response response) throws IOException {
                String body=response.body().string();
                try {
                    final JSONObject jsonObject =new JSONObject(body);
                    DealNetResponse.dealWxbResponse(mContext, jsonObject, "", new DealNetResponse.SucceedCallback() {
                        @Override
                        public void exec() throws JSONException {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A missing "content" key gives an empty text box rather than a
                            // JSONException.
                            final String content;
                            if(data.has("content")){
                                content = data.getString("content");
                            }
                            else {
                                content="";
                            }
                            // The pictures are only replaced when "images" is present; the text is
                            // filled in either way.
                            if(data.has("images")){
                                final List<String>  picList =new ArrayList<>();
                                JSONArray images =data.getJSONArray("images");
                                for(int i=0;i<images.length();i++){
                                    picList.add(images.getString(i));
                                }
                                // Re-appends the placeholder after the server's URLs; for example,
                                // two images give [u1, u2, ""] with count 3, leaving room for one
                                // more.
                                picList.add("");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter =new AdsReportItemAdapter(mContext,picList);
                                        gridview.setAdapter(adapter);
                                        etContent.setText(content);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        etContent.setText(content);
                                    }
                                });
                            }
                        }
                    }, new DealNetResponse.FailureCallback() {
                        // Server-reported failures are ignored here; the screen keeps its initial
                        // state.
                        @Override
                        public void exec() {
                        }
                    });

                } catch (JSONException e) {
                    // A malformed body is only logged, and the grid keeps the lone placeholder.
                    e.printStackTrace();
                }

            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int count =adapter.getCount();
                // The add cell is the last position. At count 4 (three pictures plus placeholder)
                // the limit toast shows; at counts 1 to 3 the picker opens. Taps on picture cells
                // do nothing.
                if (position ==count-1){
                    if (count>3){
                        ToastUtils.showToast(mContext,"最多添加3张图片");
                    }else {
                        showActDialog();
                    }
                }
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 200, for example "57/200"; this watcher only
                // reports the length and does not trim the text.
                tvCOunt.setText(etContent.getText().length() + "/"+"200");
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is checked first; pictures are checked only after their URLs are collected.
                if(TextUtils.isEmpty(etContent.getText())) {
                    ToastUtils.showToast(mContext, "请填写投诉内容~");
                }
                else if(adapter.getCount()>0){
                    final LoadingDialog dialog =new LoadingDialog(mContext);
                     dialog.showIndicator("正在提交，请稍后...");
                  try {
                      final JSONArray jsonArray = new JSONArray();
                      // Skips the placeholder and any other empty entry, so only uploaded URLs go
                      // into the JSON array sent as a string.
                      for (int i = 0; i < adapter.getCount(); i++) {
                          String pic = adapter.getData(i);
                          if (!"".equals(pic)) {
                              jsonArray.put(pic);
                          }
                      }
                      // Only the placeholder remains, meaning nothing was uploaded; the indicator
                      // is dropped and no request is made.
                      if (jsonArray.length() == 0) {
                          dialog.hideIndicator();
                          ToastUtils.showToast(mContext, "请上传证据截图~");
                      } else {
                          WxbHttpComponent.getInstance().adsmediaComplainAction(id,
                                  jsonArray.toString(), etContent.getText().toString(), new WxbHttpComponent.HttpCallback() {
                                      @Override
                                      public void exec(Response response) throws IOException {
                                          try {
                                              final JSONObject jsonObject = new JSONObject(response.body().string());
                                              DealNetResponse.dealWxbResponse(mContext, jsonObject, "", new DealNetResponse.SucceedCallback() {
                                                  @Override
                                                  public void exec() throws JSONException {
                                                      // The indicator is closed on success and on server
                                                      // failure alike. A JSON parse error also closes
                                                      // it.
                                                      dialog.hideIndicator();
                                                      ShowTipsDialog.showNotice(mContext, "提示", "提交成功，客服将在结算时进行处理", new ShowTipsDialog.Callback() {
                                                          @Override
                                                          public void exec() throws IOException {
                                                              // The screen closes from the notice's callback
                                                              // rather than directly after success.
                                                              LayoutReportAdsActivity.this.finish();
                                                          }
                                                      });

                                                  }
                                              }, new DealNetResponse.FailureCallback() {
                                                  @Override
                                                  public void exec() {
                                                      dialog.hideIndicator();
                                                  }
                                              });
                                          } catch (JSONException e) {
                                              e.printStackTrace();
                                              // Unlike the server callbacks, this path also shows
                                              // a toast; both steps are posted to the UI thread.
                                              runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      dialog.hideIndicator();
                                                      ToastUtils.showToast(mContext, "提交失败，请重试");
                                                  }
                                              });
                                          }
                                      }
                                  });
                      }
                  }catch (Exception e){
                      // Any other exception while building the request is only logged.
                      e.printStackTrace();
                  }

                }
            }
        });
    }
    /**
     * Shows a two-option chooser: tvEnter launches the camera and stores its target URI, and
     * tvRename opens the gallery. Each option dismisses the dialog, and results return to
     * onActivityResult under the matching request code.
     */
    private void showActDialog(){
        View view=View.inflate(this, R.layout.dialog_select_pic,null);
        AlertDialog.Builder builer=new AlertDialog.Builder(this);
        builer.setView(view);
        TextView tvEnter=(TextView)view.findViewById(R.id.tv_fans_dialog_1);
        TextView tvRename=(TextView)view.findViewById(R.id.tv_fans_dialog_rename);
        final AlertDialog dialog=builer.create();
        dialog.show();
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caputerPicUri =FileUtils.toCaptureAction(mContext,REQUEST_CAPTURE_CODE);
                dialog.dismiss();
            }
        });
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.toPhotoAction(mContext, REQUEST_PHOTO_CODE);
                dialog.dismiss();
            }
        });
    }

    //从相册选择图片  和拍照
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no upload starts.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode ==REQUEST_CAPTURE_CODE){
                // Capture results are dropped while external storage is not mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }
                // The field is not saved in instance state, so it is null after the activity is
                // recreated, and the capture is then skipped.
                if(caputerPicUri!=null){
                    String picturePath = FileUtils.getRealFilePath(getApplicationContext(), caputerPicUri);
                    uploadPicture(picturePath);
                }
            }
            if(requestCode ==REQUEST_PHOTO_CODE) {
                // Gallery results carry the picked item's URI in the returned Intent.
                Uri originalUri = data.getData(); // 获得图片的uri
                String picturePath = FileUtils.getMediaPicturePath(originalUri,mContext);
                // An unresolved path (null or empty) skips the upload.
                if(picturePath!=null && !picturePath.equals("")){
                    uploadPicture(picturePath);
                }
            }
        }

    }

    /**
     * May shrink the file through ToolUtil and uploads it to "/adsdoc/upload". On errcode 0 the
     * returned full_url is placed before the placeholder; otherwise a toast shows the server
     * message.
     */
    private void uploadPicture(String picturePath){
        final LoadingDialog dialog =new LoadingDialog(this);
        // The loading indicator is only shown once the path is known to be usable.
        if(picturePath != null&& !"".equals(picturePath)) {
            dialog.showIndicator("正在上传...");
            File file=new File(picturePath);
            // Compression runs when getImgSize exceeds 600, or otherwise when the file is larger
            // than 2048000 bytes (about 1.95 MiB). Both cases use the same parameters.
            if(ToolUtil.getImgSize(picturePath)>600){
                ToolUtil.compressBitmap(picturePath,0.6f,0.6f,1000);
            }else {
                if (file.length() > 2048000) {
                    ToolUtil.compressBitmap(picturePath,0.6f,0.6f,1000);
                }
            }
            WxbHttpComponent.getInstance().uploadQrcodePic("/adsdoc/upload", picturePath, new WxbHttpComponent.HttpCallback() {

                @Override
                public void exec(Response response) throws IOException {
                    final String body = response.body().string();
                    // The adapter and the grid are changed only on the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Hidden before parsing, so a bad body cannot leave the indicator
                                // showing.
                                dialog.hideIndicator();
                                JSONObject jsonObject = new JSONObject(body);
                                int errcode = jsonObject.getInt("errcode");
                                if (errcode == 0) {
                                    String url = "";
                                    // An errcode of 0 without full_url adds nothing.
                                    if (jsonObject.has("full_url")) {
                                        url = jsonObject.getString("full_url");
                                        // Below 4 entries there is room; at 4 (three pictures plus
                                        // placeholder) the new URL is dropped.
                                        if (adapter.getCount() < 4) {
                                            // With only the placeholder left, a fresh adapter
                                            // [url, ""] is built. Otherwise, count 2 ([a, ""])
                                            // goes to add(1, url) and gives [a, url, ""].
                                            if (adapter.getCount() == 1) {
                                                List<String> picList = new ArrayList<>();
                                                picList.add(url);
                                                picList.add("");
                                                adapter = new AdsReportItemAdapter(mContext, picList);
                                                gridview.setAdapter(adapter);
                                            } else {
                                                adapter.add(adapter.getCount() - 1, url);
                                            }
                                        }
                                    }

                                } else {
                                    String message = "";
                                    if (jsonObject.has("message")) {
                                        message = jsonObject.getString("message");
                                    }
                                    // Appends the server message (empty if absent), a space and
                                    // the errcode to the fixed prefix.
                                    Toast.makeText(mContext, "上传封面图片失败：" + message + " " + errcode, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

        }
    }

}
