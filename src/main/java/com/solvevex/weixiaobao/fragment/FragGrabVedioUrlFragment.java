/*
 * Lets the user paste a video link into a text field and, once the link resolves to a player URL,
 * inserts that URL into the host MyRichEditorActivity's editor. The confirm text takes the theme
 * colour while the field is non-empty. Tapping it passes the trimmed text to addVedio, which picks
 * one of two lookups by the link's host: a JSON POST run on a plain thread, or an MPWeixinUtil
 * call that uses the current account's cookie and token. Each lookup shows a LoadingDialog and
 * hands its result back to the main thread through a Handler. On success each lookup ends in
 * showVideo, which clears the field and hides the activity's settings panel.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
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

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.OnActivityChangeListener;
import com.solvevex.weixiaobao.utils.SoftKeyboardUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragGrabVedioUrlFragment extends Fragment {
    @Bind(R.id.ll_get_voice)
    LinearLayout llGetVoice;
    @Bind(R.id.iv_back0)
    ImageView ivBack0;
    @Bind(R.id.tv_account_num)
    TextView tvAccountNum;
    @Bind(R.id.et_name)
    EditText etName;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    @Bind(R.id.iv_clean)
    ImageView ivClean;
    /**
     * Cast from getActivity in onCreateView, so the cast fails for any host other than
     * MyRichEditorActivity. onClick and showVideo both call members of that activity.
     */
    private MyRichEditorActivity activity;
    /**
     * Set in onAttach only when the host implements OnActivityChangeListener; it stays null
     * otherwise.
     */
    public OnActivityChangeListener mListener;
    /**
     * Read once when the view is created. Its cookie and token feed the article lookup, so a later
     * account switch is not seen until the view is recreated.
     */
    Account account ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.frag_edit_name, null);
        ButterKnife.bind(this, view);
        tvTip.setVisibility(View.VISIBLE);
        ViewToolUtils.showEditTextCleanAction(etName,ivClean);
        activity= (MyRichEditorActivity) getActivity();
        account = WebchatComponent.getCurrentAccountInfo();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the untrimmed text, so a field holding only spaces still colours the
                // button active. Tapping it then passes an empty string to addVedio, which matches
                // neither host and shows the unsupported-link toast.
                if(!"".equals(etName.getText().toString())){
                    tvAccountNum.setBackgroundColor(ToolUtil.getResourceColors(R.color.gobal_color));
                }else {
                    tvAccountNum.setBackgroundColor(ToolUtil.getResourceColors(R.color.color_button_not));
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnActivityChangeListener){
            mListener = (OnActivityChangeListener) context;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.iv_back0, R.id.tv_account_num})
    public void onClick(View view) {
        // The cases must list the same two ids as the @OnClick annotation, since the binder
        // attaches this method to both views.
        switch (view.getId()) {
            case R.id.iv_back0:
                ((MyRichEditorActivity) getActivity()).switchContent(((MyRichEditorActivity) getActivity()).FRAG_VEDIO_INDEX);
                break;
            case R.id.tv_account_num:
                if(!"".equals(etName.getText().toString())){
                    addVedio(etName.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * 添加视频
     */
    private void addVedio(String vedioPath) {

        // The hosts are checked in order: a link on the video host goes to postJson, which opens
        // its own dialog. A link on the article host is looked up here. Any other text gets the
        // unsupported-link toast after the dialog opens and closes at once. A link containing both
        // hosts takes the first branch.
        if (vedioPath.contains("v.qq.com")) {
            postJson(vedioPath);
        } else {
            final LoadingDialog dialog = new LoadingDialog(getActivity());
            dialog.showIndicator();
            if (vedioPath.contains("mp.weixin.qq.com")) {
                // 利用公众号界面的接口验证是否支持插入此类视频
                MPWeixinUtil.getArticleVid(account.getCookie(), account.getToken(), vedioPath, new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(final Response response) throws IOException {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    // A reply without vid_list means the link was not accepted,
                                    // and an empty vid_list means the link was accepted but holds
                                    // no video. Otherwise only the first vid is used: for vid_list
                                    // ["abc","def"] the preview URL is built for abc with a 345 by
                                    // 258 frame.
                                    if(jsonObject.has("vid_list")){
                                        JSONArray vid_list = jsonObject.getJSONArray("vid_list");
                                        if(vid_list.length()>0){
                                            String vid = vid_list.getString(0);
                                           showVideo("https://v.qq.com/iframe/preview.html?vid="+vid+"&width=345&height=258&auto=0");
                                        }else {
                                            ToastUtils.showToast(getActivity(),"查无视频");
                                        }
                                    }else {
                                        Toast.makeText(getActivity(), "只支持已发布的微信公众号链接、视频详情页链接和腾讯视频链接", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } else {
                dialog.hideIndicator();
                Toast.makeText(getActivity(), "只支持已发布的微信公众号链接、视频详情页链接和腾讯视频链接", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Content type of the postJson request body: JSON encoded as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * post json数据请求
     */
    private void postJson(final String vedioPath) {
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.showIndicator();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = com.solvevex.weixiaobao.utils.OkhttpUtil.getClient();
                JSONObject jsonObject = new JSONObject();
                try {
                    // The rewrite drops an empty coverid parameter, so "play.html?coverid=&vid=x"
                    // becomes "play.html?vid=x". Links without that exact text are sent unchanged.
                    jsonObject.put("url", vedioPath.replace("play.html?coverid=&", "play.html?"));
                    // types is sent as a string that holds JSON array text, not as a JSON array,
                    // so the body carries it quoted and escaped.
                    jsonObject.put("types", "[\"qq\"]");
                    jsonObject.put("a", "1");
                    String json = jsonObject.toString();
                    RequestBody requestBody = RequestBody.create(JSON, json);
                    Request request = new Request.Builder()
                            .url("https://editor.videotool.example/api/editor/fetchVideo")
                            .post(requestBody)
                            .build();
                    // This is a blocking call, which is why the request runs on a new plain
                    // thread. Nothing cancels it if the fragment goes away first; the posted
                    // result then only closes the dialog.
                    Response response = okHttpClient.newCall(request).execute();
                    // A non-2xx status, a network error or a body that is not JSON shows
                    // "视频解析错误". A 2xx status whose JSON lacks a non-empty "playerUrl" shows
                    // "视频地址格式不对" instead.
                    if (response.isSuccessful()) {
                        // The body is read and parsed on the worker thread, so only the finished
                        // JSONObject crosses to the main thread. A parse failure goes to the outer
                        // catch.
                        String str = response.body().string();
                        final JSONObject videoJson = new JSONObject(str);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    dialog.hideIndicator();
                                    // Checked after hiding the dialog, so the dialog is closed
                                    // even when the view is already gone.
                                    if (getView() == null) {
                                        return;
                                    }
                                    if (videoJson != null && videoJson.has("playerUrl") && !"".equals(videoJson.getString("playerUrl"))) {
                                        showVideo(videoJson.getString("playerUrl"));
                                    } else {
                                        Toast toast = Toast.makeText(getActivity(), "视频地址格式不对", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Closed without being read, so the connection is released on the failure
                        // path too.
                        response.body().close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                if (getView() == null) {
                                    return;
                                }
                                Toast toast = Toast.makeText(getActivity(), "视频解析错误", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            if (getView() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), "视频解析错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 插入视频
     *
     * @param playerUrl
     */
    private void showVideo(String playerUrl) {
        // Inserts first, then resets this panel: it clears the field, hides the keyboard and
        // collapses the activity's settings area. It also sets settingViewShow to false to match
        // llContentSetting now being hidden.
        activity.insertVedio(playerUrl);
        etName.setText("");
        SoftKeyboardUtil.hideSoftKeyboard(etName);
        activity.llContentSetting.setVisibility(View.GONE);
        activity.settingViewShow = false;
    }


}
