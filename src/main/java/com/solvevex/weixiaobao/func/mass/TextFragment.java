/*
 * Lets the user type a text message and mass-send it now, or open the timer editor to schedule it.
 * The send button asks for confirmation, then massSendText checks the length, loads the mass-send
 * page for the current account and decides from its JSON whether to stop, ask for verification or
 * call send. send either opens a QR confirmation screen or posts the message directly, logging
 * success or failure as analytics events. Toasts and dialogs from network callbacks are posted
 * through the main-looper handler.
 */
package com.solvevex.weixiaobao.func.mass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.WechatMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.GroupSendQrcodeActivity;
import com.solvevex.weixiaobao.func.TimerEditorActivity;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TextFragment extends Fragment {
    private TextView btnClear;
    private LinearLayout btnSend;
    private EditText contentEditText;
    /**
     * Posts toasts and analytics events from network callbacks to the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout btnTimeSend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mass_text, container, false);
        contentEditText = (EditText) view.findViewById(R.id.send_content);
        btnClear = (TextView) view.findViewById(R.id.btn_clear);
        // The immediate-send action is attached to the view with id btn_preview.
        btnSend = (LinearLayout) view.findViewById(R.id.btn_preview);
        btnTimeSend = (LinearLayout)view.findViewById(R.id.btn_send_timer);

        bindEvent();

        return view;
    }

    private void bindEvent() {
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentEditText.setText("");
            }
        });

        // Sending starts only after the user confirms in the notice dialog.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.showNotice(getActivity(), "提示", "确认发送吗？",
                        new dialogUtil.Callback() {
                            @Override
                            public void exec() throws IOException {
                                massSendText();
                            }
                        });
            }
        });

        // The timed send passes the text unchecked; the empty and 600-character checks happen only
        // in massSendText.
        btnTimeSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), TimerEditorActivity.class);
                it.putExtra("type", MassActivity.TEXT_SEND_TYPR);
                it.putExtra("sendText", contentEditText.getText().toString());
                getActivity().startActivity(it);
            }
        });
    }


    private void massSendText() {
        final String content = contentEditText.getText().toString();
        // Empty text returns silently; over 600 chars (counted by String.length) shows a toast
        // instead.
        if (content.length() == 0) {
            return;
        }
        if (content.length() > 600) {
            Toast.makeText(getActivity(), "只能输入600字", Toast.LENGTH_SHORT).show();
            return;
        }

        final Account curAccount =  WebchatComponent.getCurrentAccountInfo();
        // With no current account nothing is sent and no message is shown.
        if (curAccount != null) {

            final WechatRequest masssendpage = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", curAccount);

            masssendpage.setQuery("token", curAccount.getToken());

            WechatRequestComponent.call(getActivity(), masssendpage, new WechatRequestComponent.Callback() {
                public void exec(String reponseStr) throws IOException {
                    try {
                        // A reply starting with "<" is handled as an HTML page rather than JSON
                        // and routes to the verification flow.
                        if (reponseStr.startsWith("<")) {
                            WechatMaterialAdapter.agreeVertifyClick(getActivity());
                        } else {

                            JSONObject resp = new JSONObject(reponseStr);

                            if (resp.getJSONObject("base_resp").getInt("ret") != 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MobclickAgent.onEvent(getActivity(),"MassendingAll2_Failed");
                                        Toast.makeText(getActivity(),"群发文本失败",Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {

                                int massSendLeft;
                                // A missing "time_send_today_left" is treated as 1, so only an
                                // explicit 0 blocks the send.
                                if(resp.has("time_send_today_left")) {
                                    massSendLeft = resp.getInt("time_send_today_left");
                                }else {
                                    massSendLeft = 1;
                                }

                                if(massSendLeft == 0) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MobclickAgent.onEvent(getActivity(),"MassendingAll2_Failed");
                                            Toast.makeText(getActivity(),"今日群发次数已经用完",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else {
                                    // "strategy_info" is a JSON object encoded inside a string
                                    // field, so it is parsed a second time.
                                    final JSONObject strategyInfo = new JSONObject(resp.getString("strategy_info"));

                                    // Without "protect_status" the verification dialog is opened
                                    // on the main looper instead of sending.
                                    if(!strategyInfo.has("protect_status")) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                WechatMaterialAdapter.openVerifyAuthority(getActivity(),strategyInfo);
                                            }
                                        });
                                    }else {

                                        int protectStatus = strategyInfo.getInt("protect_status");
                                        String wxAlias = strategyInfo.getString("wx_alias");
                                        String operationSeq = resp.getString("operation_seq");

                                        send(protectStatus,content,wxAlias,operationSeq);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MobclickAgent.onEvent(getActivity(),"MassendingAll2_Failed");
                                Toast.makeText(getActivity(),"群发文本失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Runs in the page request's callback; protectStatus decides between the QR confirmation
     * screen and a direct send using the page's operation sequence.
     */
    private void send(int protectStatus, String content,final String wxAlias, final String operationSeq ) throws Exception {
        // These four status values hand the text, alias and operation sequence to
        // GroupSendQrcodeActivity instead of sending directly.
        if (protectStatus == 2 || protectStatus == 3 || protectStatus == 6 || protectStatus == 7) {
            Intent it = new Intent(getActivity(), GroupSendQrcodeActivity.class);
            it.putExtra("sendType", "text");
            it.putExtra("sendText", content);
            it.putExtra("wxAlias",wxAlias);
            it.putExtra("pageOperationSeq",operationSeq);
            getActivity().startActivity(it);
        } else {
            Account curAccount =  WebchatComponent.getCurrentAccountInfo();
            // The account is read again here rather than passed in, so send depends on the current
            // account being set.
            MPWeixinUtil.sendMsgAction(curAccount.getCookie(), curAccount.getToken(), content, 1,
                    operationSeq, 0, 0, "", new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                final JSONObject jsonObject = new JSONObject(response.body().string());
                                // DealNetResponse handles the reply with "发送成功" as the success
                                // message; the two callbacks only record the analytics outcome.
                                DealNetResponse.dealWeixinResponse(getActivity(), jsonObject, "发送成功", new DealNetResponse.SucceedCallback() {
                                    @Override
                                    public void exec() throws JSONException {
                                        MobclickAgent.onEvent(getActivity(),"MassendingAll2_Succeed");
                                    }
                                }, new DealNetResponse.FailureCallback() {
                                    @Override
                                    public void exec() {
                                        MobclickAgent.onEvent(getActivity(),"MassendingAll2_Failed");
                                    }
                                });

                            } catch (JSONException e) {
                                // A reply body that is not valid JSON counts as a failure, with
                                // its toast posted to the main looper.
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MobclickAgent.onEvent(getActivity(),"MassendingAll2_Failed");
                                        Toast.makeText(getActivity(),"群发文本失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });

        }
    }

}
