/*
 * Lets the user name a recorded sound and turns it into a WeChat voice material inserted into the
 * rich editor. The sound value is taken from shared preferences under SAVE_CONTENT when the view
 * is created or the fragment is shown again, and is removed so it is read once. Confirming starts
 * a background thread that gets a media ticket, uploads the sound, creates the voice and polls
 * until transcoding ends. It then calls loadVoice, which finds the new voice in the material list
 * and inserts it on the main thread. Once started, a loading dialog covers the upload, and each
 * ending posts its dismissal to the main looper.
 */
package com.solvevex.weixiaobao.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.SoftKeyboardUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>Title: FragEditNameFragment</p>
 * <p>Description:保存音频</p>
 */
public class FragEditNameFragment extends Fragment {
    @Bind(R.id.ll_get_voice)
    LinearLayout llGetVoice;
    @Bind(R.id.iv_back0)
    ImageView ivBack0;
    @Bind(R.id.tv_account_num)
    TextView tvAccountNum;
    @Bind(R.id.et_name)
    EditText etName;
    @Bind(R.id.iv_clean)
    ImageView ivClean;
    @Bind(R.id.tv_tip)
    TextView tvTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_edit_name, null);
        ButterKnife.bind(this, view);
        ViewToolUtils.showEditTextCleanAction(etName, ivClean);
        // Reads the sound value left under SAVE_CONTENT, defaulting to an empty string, and
        // deletes the key so a later show does not reuse an old recording.
        soundFile = (String) SPUtils.get(getActivity(), SAVE_CONTENT, "");
        SPUtils.remove(getActivity(), SAVE_CONTENT);
        etName.setHint("输入所录制的音频名称");
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm text takes the global colour once the name is non-empty and the
                // disabled colour when it is cleared; this is only visual, and onClick checks
                // emptiness again.
                if (!"".equals(etName.getText().toString())) {
                    tvAccountNum.setBackgroundColor(ToolUtil.getResourceColors(R.color.gobal_color));
                } else {
                    tvAccountNum.setBackgroundColor(ToolUtil.getResourceColors(R.color.color_button_not));
                }
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the typed name; showing reloads soundFile, because onCreateView does not
        // run again when a hidden fragment is shown.
        if (hidden) {
            etName.setText("");
        } else {
            soundFile = (String) SPUtils.get(getActivity(), SAVE_CONTENT, "");
            SPUtils.remove(getActivity(), SAVE_CONTENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.iv_back0, R.id.tv_account_num})
    public void onClick(View view) {
        // Back returns the editor to the new-voice panel without uploading; the typed name is then
        // cleared by onHiddenChanged when this fragment is hidden.
        switch (view.getId()) {
            //返回
            case R.id.iv_back0:
                ((MyRichEditorActivity) getActivity()).switchContent(((MyRichEditorActivity) getActivity()).FRAG_NEW_VOICE_INDEX);
                break;
            case R.id.tv_account_num:
                // An empty name does nothing, so no dialog or request starts.
                if (!TextUtils.isEmpty(etName.getText())) {
                    uploadSend(etName.getText().toString());
                }
                break;
        }
    }

    /**
     * Longest play length accepted after transcoding: 30 minutes in milliseconds, 30 × 60 × 1000 =
     * 1,800,000.
     */
    private long voicePlayLength = 30 * 60 * 1000;
    /**
     * Sound value read from preferences and passed to the upload; empty if nothing was stored.
     */
    private String soundFile;

    /**
     * 上传语音
     */
    private void uploadSend(final String name) {
        // With no current account there is no request and no dialog; the tap is silently ignored.
        Account curAccount = WebchatComponent.getCurrentAccountInfo();
        if (curAccount == null) {
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.showIndicator("正在上传语音...");
        // All network calls run on this thread; dialog and toast changes are posted to the main
        // looper because views must be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //从公众号平台获取ticket
                    Response response = MPWeixinUtil.getisUserInfoURL(curAccount.getCookie(), curAccount.getToken());
                    // Reads the whole body; a body that is not JSON or lacks base_resp throws and
                    // ends in the catch below.
                    String ticketResp = response.body().string();
                    JSONObject ticketRespObj = new JSONObject(ticketResp);
                    JSONObject ticketBaseResp = ticketRespObj.getJSONObject("base_resp");
                    // Only a ret of 0 counts as success; a missing
                    // media_ticket goes on as an empty string.
                    if (ticketBaseResp.has("ret") && ticketBaseResp.getInt("ret") == 0) {
                        String mediaTicket = "";
                        if (ticketBaseResp.has("media_ticket")) {
                            mediaTicket = ticketBaseResp.getString("media_ticket");
                        }
                        String ticketId = "";
                        // The ticket id prefers the user name and falls back to the original user
                        // name when it is null or empty.
                        if (curAccount.getUserName() == null || curAccount.getUserName().equals("")) {
                            ticketId = curAccount.getOriginalUsername();
                        } else {
                            ticketId = curAccount.getUserName();
                        }
                        Response uploadResp = MPWeixinUtil.uploadVoiceBymediaTicket(curAccount.getCookie(), curAccount.getToken(), ticketId, mediaTicket, soundFile);
                        JSONObject uploadJson = new JSONObject(uploadResp.body().string());
                        // A non-zero upload ret posts the dismissal and throws, so the catch shows
                        // the upload-failed message.
                        if (uploadJson.getJSONObject("base_resp").getInt("ret") == 0) {
                            WechatRequest createVoiceRequest = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_voice?oper=create", curAccount);
                            createVoiceRequest.setQuery("token", curAccount.getToken());
                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("token", curAccount.getToken());
                            postData.put("lang", "zh_CN");
                            postData.put("ajax", "1");
                            postData.put("random", Math.random() + "");

                            // The upload's content field is sent as tmpencodeid, and the typed
                            // name as title, to create the voice.
                            postData.put("tmpencodeid", uploadJson.getString("content"));
                            postData.put("category", "");

                            postData.put("title", name);
                            createVoiceRequest.setPostData(postData);
                            // This call returns the response string directly, so it blocks the
                            // background thread until create answers.
                            String createResp = WechatRequestComponent.call(getActivity(), createVoiceRequest);//创建
                            JSONObject createRespObj = new JSONObject(createResp);

                            if (createRespObj.getJSONObject("base_resp").getInt("ret") == 0) {
                                // file_id is kept to match the voice later in the material list;
                                // encode_file_id is only used to poll its transcoding state.
                                String file_id = createRespObj.getString("file_id");

                                String encodeFileId = createRespObj.getString("encode_file_id");
                                WechatRequest getVoiceRequest = new WechatRequest("https://mp.weixin.qq.com//cgi-bin/operate_voice?oper=voice_get", curAccount);
                                getVoiceRequest.setQuery("token", curAccount.getToken());
                                getVoiceRequest.setQuery("lang", "zh_CN");
                                getVoiceRequest.setQuery("f", "json");
                                getVoiceRequest.setQuery("ajax", "1");
                                getVoiceRequest.setQuery("fileid", URLEncoder.encode(encodeFileId, "UTF-8"));
                                // transState starts at -1, so if no poll succeeds it stays unequal
                                // to 1 and the check after the loop throws.
                                int transState = -1;
                                long playLength = 0;
                                //微信平台语音转码不是立即完毕的，读取后发现还未转完，则需等待并重新读取
                                for (int i = 0; i < 30; i++) {
                                    // At most 30 polls with 200 ms sleeps, about six seconds of
                                    // waiting in all; a failed or unparsable poll is swallowed and
                                    // the next one tries again.
                                    Thread.sleep(200);
                                    try {
                                        // A fresh random value on each poll makes every request
                                        // URL differ.
                                        getVoiceRequest.setQuery("random", String.valueOf(Math.random()));
                                        String getResp = WechatRequestComponent.call(getActivity(), getVoiceRequest);
                                        JSONObject getRespObj = new JSONObject(getResp);
                                        if (getRespObj.getJSONObject("base_resp").getInt("ret") == 0) {
                                            transState = getRespObj.getInt("trans_state");
                                            // play_length of each response is read before the
                                            // loop ends on trans_state 1.
                                            playLength = getRespObj.getLong("play_length");
                                            if (transState == 1) {
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Running out of polls without trans_state 1 ends in the catch
                                // block, which hides the dialog and shows the message.
                                if (transState != 1) {
                                    throw new Exception("转码失败");
                                }
                                // For example, a play_length of 1,900,000 exceeds 1,800,000 and
                                // aborts with the 30-minute message before anything is inserted.
                                if (playLength > voicePlayLength) {
                                    throw new Exception("经微信平台转码语音长度超过30分钟，不能发送！");
                                }
                                // The dialog is dismissed before loadVoice, which runs its own
                                // asynchronous request and shows no indicator.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null) {
                                            dialog.hideIndicator();
                                        }
                                    }
                                });
                                loadVoice(file_id);
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null) {
                                            dialog.hideIndicator();
                                        }
                                    }
                                });
                                // The dismissal is posted here and again by the catch, and both
                                // run on the main thread before the create-failed toast.
                                throw new Exception("文件上传之后创建失败");
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null) {
                                        dialog.hideIndicator();
                                    }
                                }
                            });
                            throw new Exception("上传失败");
                        }
                    } else {
                        // A failed ticket is handled here instead of by throwing, so the toast is
                        // posted directly together with the dismissal.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.hideIndicator();
                                }
                                Toast.makeText(getActivity(), "获取media_ticket失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // The message is shown to the user as the reason for a failed upload.
                    final String msg = e.getMessage();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.hideIndicator();
                            }
                            // The message is shown only when non-empty and while the fragment is
                            // still attached, since getActivity returns null after detaching.
                            if (!TextUtils.isEmpty(msg) && getActivity() != null) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void loadVoice(final String file_id) {
        // A one-element array lets the callback hand the parsed item to the main-thread runnable,
        // which can only capture effectively final variables.
        final JSONObject[] jsonObject = new JSONObject[1];
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account == null) {
            return;
        } else {
            // Requests the first five entries of the type 3 material list as JSON.
            WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/filepage?type=3&t=media/list&lang=zh_CN", account);
            wechatRequest.setQuery("begin", String.valueOf(0));
            wechatRequest.setQuery("count", String.valueOf(5));
            wechatRequest.setQuery("token", account.getToken());
            wechatRequest.setQuery("f", "json");

            WechatRequestComponent.call(getActivity(), wechatRequest, new WechatRequestComponent.Callback() {
                @Override
                public void exec(String reponseStr) throws IOException {
                    try {
                        JSONObject resp = new JSONObject(reponseStr);
                        if (resp.getJSONObject("base_resp").getInt("ret") == 0) {
                            // Only the first entry of file_item is examined; an empty list throws
                            // here and is caught and printed below, so nothing is inserted.
                            jsonObject[0] = resp.getJSONObject("page_info").getJSONArray("file_item").getJSONObject(0);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // The voice is inserted only if that first entry carries
                                        // the file_id returned by create; otherwise the user is
                                        // asked to retry.
                                        if (file_id.equals(jsonObject[0].getString("file_id"))) {
                                            if (jsonObject[0].has("voice_encode_fileid")) {
                                                // insertVoice gets the title, play length and
                                                // encoded id from the list entry; then the name is
                                                // cleared, the settings panel hidden and the
                                                // keyboard closed.
                                                String voiceName = jsonObject[0].getString("title");
                                                ((MyRichEditorActivity) getActivity()).insertVoice(voiceName, jsonObject[0].getString("play_length"), jsonObject[0].getString("voice_encode_fileid"));
                                                etName.setText("");
                                                ((MyRichEditorActivity) getActivity()).llContentSetting.setVisibility(View.GONE);
                                                ((MyRichEditorActivity) getActivity()).settingViewShow = false;
                                                SoftKeyboardUtil.hideSoftKeyboard(etName);
                                            }
                                        } else {
                                            ToastUtils.showToast(getActivity(), "未获取到该语音，请重试");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Preference key under which the sound value is expected; onCreateView and onHiddenChanged
     * read it and then remove it.
     */
    String SAVE_CONTENT = "SAVE_CONTENT1";
}
