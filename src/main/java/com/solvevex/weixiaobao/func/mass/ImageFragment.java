/*
 * Lets the user pick one image, either from WeChat material through WechatImageActivity (request
 * 0) or from the photo album (request 1), preview it, and then mass-send it or pass it on for
 * timed sending. An album pick is copied into the app directory, compressed if large, and uploaded
 * on a background thread, which sets cdn_url and fileId. Sending first requests masssendpage; if
 * sends remain and protect_status is present, send either opens GroupSendQrcodeActivity or sends
 * directly, in both cases after Glide loads the image to measure it. Results from background
 * threads reach the UI through main-looper handlers.
 */
package com.solvevex.weixiaobao.func.mass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.WechatMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.GroupSendQrcodeActivity;
import com.solvevex.weixiaobao.func.TimerEditorActivity;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageFragment extends Fragment {
	private LinearLayout notSelectedPage;
	private LinearLayout selectedPage;
	private LinearLayout selectFromWechat;
	private LinearLayout selectFromLocal;
	private LinearLayout massDeleteLinear;
	private LinearLayout massReselectLinear;
	private LinearLayout massSendLinear;
	private ImageView selectedShowImageView;
	/**
	 * Path of the copied album image that uploadSend uploads.
	 */
	private String localFilaPath;
	private Account curAccount;
	/**
	 * cdn_url and fileId describe the current image; they are set by a WeChat pick in
	 * onActivityResult or by uploadSend, and are read by the send and timer actions.
	 */
	private String cdn_url;
	private String fileId;
	/**
	 * True after a WeChat pick and false after an album pick; the reselect button uses it to
	 * reopen the same source.
	 */
	private boolean fromWhere;
    /**
     * Main-thread handler used by groupSend and reportSendFailed to show toasts; onDestroy sets it
     * to null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_mass_image, container,
				false);
		// The account is read once when the view is created, and its token and cookie are used for
		// every request below.
		curAccount=WebchatComponent.getCurrentAccountInfo();
		notSelectedPage = (LinearLayout) view
				.findViewById(R.id.image_blank);
		selectedPage = (LinearLayout) view
				.findViewById(R.id.selected_blank);
		selectFromWechat = (LinearLayout) view
				.findViewById(R.id.select_from_wechat);
		selectFromLocal = (LinearLayout) view
				.findViewById(R.id.select_from_local);
		selectedShowImageView = (ImageView) view
				.findViewById(R.id.selected_image);
		massDeleteLinear = (LinearLayout) view
				.findViewById(R.id.mass_delete);
		massDeleteLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showDelete();
			}
		});
		massReselectLinear = (LinearLayout) view
				.findViewById(R.id.mass_reselect);
		massReselectLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(fromWhere){
                    openWechatImage();
                }
                else {
                    openPhotoAlbum();
                }
			}
		});
		
		massSendLinear = (LinearLayout) view
				.findViewById(R.id.mass_send);
		massSendLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Asks for confirmation and runs groupSend only after the user accepts.
				dialogUtil.showNotice(getActivity(), "提示", "确认发送吗？",
						new dialogUtil.Callback() {

							@Override
							public void exec() throws IOException {
								groupSend();
							}
						});

			}
		});

        view.findViewById(R.id.mass_time_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty fileId is rejected; otherwise the image type, fileId and cdn_url
                // go to TimerEditorActivity.
                if(!"".equals(fileId)){
                    Intent it = new Intent(getActivity(), TimerEditorActivity.class);
                    it.putExtra("type", MassActivity.IMAGE_SEND_TYPR);
                    it.putExtra("fileId", fileId);
                    it.putExtra("cdn_url", cdn_url);
                    getActivity().startActivity(it);
                }
            }
        });

		// The fragment starts on the blank page until onActivityResult receives an image.
		showPage(false);

		bindClick();

		return view;
	}

    /**
     * Queries the mass-send page for the account to check the result code, today's remaining sends
     * and the strategy info before send is called.
     */
    private void groupSend() {
        WechatRequest masssendpage = new WechatRequest(
                "https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json",
                curAccount);
        masssendpage.setQuery("token", curAccount.getToken());
        WechatRequestComponent.call(getActivity(), masssendpage,
                new WechatRequestComponent.Callback() {
                    @Override
                    public void exec(final String reponseStr) throws IOException {
                        try {
                            // A reply starting with "<" is markup rather than JSON, and leads to
                            // the verification prompt instead of parsing.
                            if (reponseStr.startsWith("<")) {
                                WechatMaterialAdapter.agreeVertifyClick(getActivity());
                            } else {
                                JSONObject massendpageObj = new JSONObject(reponseStr);
                                JSONObject baseRespObj = massendpageObj
                                        .getJSONObject("base_resp");
                                int ret = baseRespObj.getInt("ret");

                                if (ret != 0) {
                                    // 失败
                                    reportSendFailed("MassendingAll3_Failed");
                                } else {
                                    // 成功

                                    int massSendLeft = 1;
                                    // A missing time_send_today_left leaves the count at 1, so the
                                    // send goes ahead; only an explicit 0 stops it.
                                    if (massendpageObj
                                            .has("time_send_today_left")) {
                                        massSendLeft = massendpageObj.getInt("time_send_today_left");
                                    }
                                    if (massSendLeft == 0) {
                                        MobclickAgent.onEvent(getActivity(), "MassendingAll3_Failed");
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                Toast.makeText(
                                                        getActivity(),
                                                        "今日群发次数已经用完",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        // strategy_info is itself a JSON string, so it is parsed a
                                        // second time.
                                        final JSONObject strategyInfo = new JSONObject(
                                                massendpageObj.getString("strategy_info"));

                                        // Without protect_status the send stops and the
                                        // verify-authority screen opens on the main thread.
                                        if (!strategyInfo.has("protect_status")) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WechatMaterialAdapter.openVerifyAuthority(getActivity(), strategyInfo);
                                                }
                                            });
                                        } else {
                                            int protectStatus = strategyInfo.getInt("protect_status");
                                            String wxAlias = strategyInfo.getString("wx_alias");
                                            String operationSeq = massendpageObj.getString("operation_seq");

                                            // Passes the fileId field, which holds the image
                                            // chosen or uploaded last.
                                            send(protectStatus, fileId, wxAlias, operationSeq);

                                        }

                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or key error in the reply is counted and reported as a
                            // failed send.
                            reportSendFailed("MassendingAll3_Failed");
                        }
                    }
                });
    }

	/**
	 * Uploads the file at localFilaPath on a new thread while a loading dialog shows. It posts the
	 * preview before checking ret, and then reads fileId from the content field.
	 */
	private void uploadSend() {
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.showIndicator("正在上传...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

                    Response resp=MPWeixinUtil.uploadMaterial(curAccount.getCookie(), curAccount.getToken(), curAccount.getOriginalUsername(), localFilaPath);
                    JSONObject respJson = new JSONObject(resp.body().string());

                    // A reply without cdn_url leaves an empty string, which is then handed to the
                    // preview load.
                    cdn_url = respJson.has("cdn_url") ? respJson.getString("cdn_url") : "";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            WebchatComponent.displayImage(getActivity(), selectedShowImageView,
                                    cdn_url,
                                    R.mipmap.article_default, R.mipmap.article_default);
                        }
                    });
                    final int ret = respJson.getJSONObject("base_resp").getInt("ret");
                    // A non-zero ret shows a failure toast with the code; the code still goes on
                    // to read content.
                    if ( ret != 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                ToastUtils.showToast(getActivity(), "保存图片失败 " + ret);
                            }
                        });
                    }
                    // getString throws if content is absent, and the catch below hides the dialog
                    // and shows the failure toast.
                    fileId = respJson.getString("content");



                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            ToastUtils.showToast(getActivity(), "保存图片失败");
                        }
                    });
                }
			}
		}).start();

	}

    /** Counts the failed send under event and tells the user 群发文本失败. */
    private void reportSendFailed(String event) {
        MobclickAgent.onEvent(getActivity(), event);
        // Posting to the main-looper handler lets this be called from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "群发文本失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Protect status 2, 3, 6 or 7 leads to GroupSendQrcodeActivity; any other status sends
     * directly. Both paths load the cdn_url field, while the fileId parameter hides the field of
     * the same name.
     */
    private void send(final int protectStatus, final String fileId, final String wxAlias, final String operationSeq) throws Exception {

        if((protectStatus==2)||(protectStatus==3)||(protectStatus==6)||(protectStatus==7))
        {  getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The bitmap is loaded only to measure width and height for the QR activity; the
                // activity starts from onResourceReady, so nothing further happens if the load
                // does not complete.
                Glide.with(getActivity()).load(cdn_url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        int imgWidth = resource.getWidth();
                        int imgHeight = resource.getHeight();
                        Intent it = new Intent(getActivity(), GroupSendQrcodeActivity.class);
                        it.putExtra("sendType", "image");
                        it.putExtra("fileId", fileId);
                        it.putExtra("width",imgWidth);
                        it.putExtra("height",imgHeight);
                        it.putExtra("wxAlias", wxAlias);
                        it.putExtra("pageOperationSeq", operationSeq);
                        getActivity().startActivity(it);
                    }
                });

            }
        });

        }
        else{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(cdn_url).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            int imgWidth = resource.getWidth();
                            int imgHeight = resource.getHeight();
                            // Sends the file id, operation sequence and measured size using the
                            // account's cookie and token; the reply is handled in the callback
                            // below.
                            MPWeixinUtil.sendMsgAction(curAccount.getCookie(), curAccount
                                    .getToken(), fileId, 2, operationSeq, imgWidth, imgHeight, "", new MPWeixinUtil.MPWeixinCallback() {
                                @Override
                                public void exec(Response response) throws IOException {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().string());
                                        // dealWeixinResponse handles the reply and shows 发送成功 on
                                        // success; the two callbacks only record analytics events.
                                        DealNetResponse.dealWeixinResponse(getActivity(), jsonObject, "发送成功", new DealNetResponse.SucceedCallback() {
                                            @Override
                                            public void exec() throws JSONException {
                                                MobclickAgent.onEvent(getActivity(), "MassendingAll3_Succeed");

                                            }
                                        }, new DealNetResponse.FailureCallback() {
                                            @Override
                                            public void exec() {
                                                MobclickAgent.onEvent(getActivity(), "MassendingAll3_Failed");
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        reportSendFailed("MassendingAll3_Failed");
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }


    }

	/**
	 * Switches between the blank page with the pick buttons and the page that previews the chosen
	 * image.
	 */
	public void showPage(boolean isSelected) {
		if (isSelected) {
			notSelectedPage.setVisibility(View.GONE);
			selectedPage.setVisibility(View.VISIBLE);
		} else {
			notSelectedPage.setVisibility(View.VISIBLE);
			selectedPage.setVisibility(View.GONE);
		}
	}

	private void bindClick() {
		selectFromWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWechatImage();
			}

		});
		
		selectFromLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhotoAlbum();
			}
		});


	}

	/**
	 * If external storage is not writable, this asks for permission instead of opening the picker,
	 * so the user must tap again. Request code 1 routes the result to the album branch of
	 * onActivityResult.
	 */
	private void openPhotoAlbum() {
		final File sd = Environment.getExternalStorageDirectory();
		if (!sd.canWrite()) {
            ToolUtil.getReadFilePermission(getActivity());
		} else {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
            }
        }
	}
	
	/**
	 * Request code 0 routes the result to the WeChat branch of onActivityResult.
	 */
	private void openWechatImage(){
		Intent intent=new Intent(getActivity(), WechatImageActivity.class);
		intent.putExtra("single", 0);
		startActivityForResult(intent, 0);
	}

	/**
	 * Returns to the blank page and clears the preview; cdn_url and fileId keep their last values.
	 */
	private void showDelete(){
		showPage(false);
		selectedShowImageView.setImageBitmap(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			showPage(true);
			fromWhere=true;
			// The picker returns lists, and only the first cdn_url and file_id are used.
			if(data.hasExtra("cdn_url")){
               cdn_url=data.getStringArrayListExtra("cdn_url").get(0);
                fileId=data.getStringArrayListExtra("file_id").get(0);
                WebchatComponent.displayImage(getActivity(), selectedShowImageView,
                        cdn_url,
                        R.mipmap.article_default, R.mipmap.article_default);
          }
		}
		
		else if (requestCode == 1&& resultCode == Activity.RESULT_OK) {
			showPage(true);
			fromWhere=false;
			Uri originalUri = data.getData();
			String path = ToolUtil.getMediaPicturePath(originalUri,
					getActivity());
			// A timestamp name gives each pick its own file, so the copy does not overwrite the
			// user's original.
			File resultFile = new File(MyApplication.appFileDir, System.currentTimeMillis()+".jpg");
            ToolUtil.copyfile(new File(path), resultFile, true);
			// Files larger than 512500 bytes are passed to compressBitmap in place before upload.
			if (resultFile.length() > 512500) {
				ToolUtil.compressBitmap(resultFile.getAbsolutePath(),
						0.5f,
                        0.5f,
						500);
			}
			localFilaPath = resultFile.getAbsolutePath();
			// The upload sets cdn_url and fileId asynchronously, so they still hold the previous
			// image until it finishes.
			uploadSend();
		}

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handler when the fragment is destroyed.
        handler =null;
    }
}
