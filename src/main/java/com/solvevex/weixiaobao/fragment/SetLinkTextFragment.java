/*
 * Lets the user pair a piece of text with a link, checks that the link resolves to article info,
 * and returns both to the hosting activity as a result. onCreateView inflates and binds the views,
 * then may prefill and lock the text field from the arguments. setView wires the clear icons and
 * recolors the OK button whenever either field changes. An OK click validates the link on a
 * background thread and posts either setResult plus finish, or an error toast, back to the main
 * thread. onDestroyView unbinds, so the view fields are null afterwards.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import org.json.JSONObject;

public class SetLinkTextFragment extends Fragment {
    @Bind(R.id.et_text)
    EditText etText;
    @Bind(R.id.et_link)
    EditText etLink;
    @Bind(R.id.tv_ok)
    TextView tvOk;
    @Bind(R.id.iv_text)
    ImageView ivText;
    @Bind(R.id.iv_link)
    ImageView ivLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_* attributes on the root of the layout are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.set_link_text, null);
        // Binding has to come before the argument handling below, because that code writes to
        // etText.
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With a "pic" key, the field shows a fixed notice instead of a value and is made
            // non-focusable, so the user cannot type over it.
            if (bundle.containsKey("pic")) {
                etText.setText("你已选中了添加链接的文本内容");
                etText.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
                etText.setFocusable(false);
                etText.setFocusableInTouchMode(false);

            } else {
                String text = bundle.getString("text");
                // Only an empty string leaves the field editable; a missing key gives null, which
                // passes this check, so the field is still locked.
                if (!"".equals(text)) {
                    etText.setText(text);
                    etText.setFocusable(false);
                    etText.setFocusableInTouchMode(false);
                }
            }
        }
        // setView runs after the prefill, so the watchers it adds do not fire for the setText
        // calls above; the OK color changes only on the first later edit.
        setView();
        return view;
    }

    private void setView() {
        ViewToolUtils.showEditTextCleanAction(etText, ivText);
        ViewToolUtils.showEditTextCleanAction(etLink, ivLink);
        // Both watchers use the same rule: fans_search_color while either field is empty, and
        // gobal_color once both have text. Typing in either field therefore updates the button.
        etLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(etLink.getText().toString()) || "".equals(etText.getText().toString())) {
                    tvOk.setTextColor(ToolUtil.getResourceColors(R.color.fans_search_color));
                } else {
                    tvOk.setTextColor(ToolUtil.getResourceColors(R.color.gobal_color));
                }
            }
        });

        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(etLink.getText().toString()) || "".equals(etText.getText().toString())) {
                    tvOk.setTextColor(ToolUtil.getResourceColors(R.color.fans_search_color));
                } else {
                    tvOk.setTextColor(ToolUtil.getResourceColors(R.color.gobal_color));
                }
            }
        });


        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String link = etLink.getText().toString();
                final String text = etText.getText().toString();
                // An empty field makes the click do nothing, which matches the color shown on the
                // button.
                if ("".equals(link) || "".equals(text))
                    return;
                if (link.startsWith("http")) {
                    // The single & evaluates both contains calls, and the result is true only when
                    // both query parameters appear. Such links are refused before any request is
                    // made.
                    if (link.contains("&timestamp=") & link.contains("&signature=")) {
                        ToastUtils.showToast(getActivity(), "微信暂不支持添加搜狗文章链接");
                        return;
                    }
                    // The request runs off the main thread; both outcomes are handed back to the
                    // main looper through a Handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Response response = MPWeixinUtil.getArticleInfo(link);
                                // Each failed check throws an Exception whose message becomes the
                                // toast in the catch block. A null response, a body not starting
                                // with "{" and a missing base_resp all give the same link-format
                                // message.
                                if (response == null) {
                                    throw new Exception("请输入公众号文章链接，且必须以http://或https://开头");
                                }
                                String res = response.body().string();
                                if (!res.startsWith("{")) {
                                    throw new Exception("请输入公众号文章链接，且必须以http://或https://开头");
                                }
                                JSONObject jsonObject = new JSONObject(res);
                                if (!jsonObject.has("base_resp")) {
                                    throw new Exception("请输入公众号文章链接，且必须以http://或https://开头");
                                }
                                JSONObject baseResp = jsonObject.getJSONObject("base_resp");
                                // For a nonzero ret, errmsg is used when present, otherwise the
                                // number itself; for example, ret -1 with no errmsg makes the
                                // toast end with ":-1".
                                if (baseResp.getInt("ret") != 0) {
                                    String errmsg = "";
                                    if (baseResp.has("errmsg")) {
                                        errmsg = baseResp.getString("errmsg");
                                    } else {
                                        errmsg = baseResp.getInt("ret") + "";
                                    }
                                    throw new Exception("获取文章信息失败:" + errmsg);
                                }
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The result carries the text and link exactly as read at
                                        // click time, taken from the captured final strings rather
                                        // than from the bound fields.
                                        Intent it = new Intent();
                                        it.putExtra("text", text);
                                        it.putExtra("link", link);
                                        FragmentActivity activity = getActivity();
                                        // The fragment can be detached while the request runs, so
                                        // getActivity may be null; the result is then dropped and
                                        // no activity is finished.
                                        if (activity == null) return;
                                        activity.setResult(FragmentActivity.RESULT_OK, it);
                                        activity.finish();
                                    }
                                });

                            } catch (final Exception e) {
                                // This catches everything thrown above, including body-reading and
                                // JSON errors; the toast is posted to the main thread and skipped
                                // if the fragment is detached.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragmentActivity activity = getActivity();
                                        if (activity != null) ToastUtils.showToast(activity, e.getMessage());
                                    }
                                });
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else {
                    ToastUtils.showToast(getActivity(), "请输入公众号文章链接，且必须以http://或https://开头");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields. The posted runnables above read only getActivity and
        // captured strings, so they do not depend on these fields.
        ButterKnife.unbind(this);
    }
}
