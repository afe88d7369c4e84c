/*
 * Lets the user pick an appreciation author from a list and hands the choice back to the host
 * activity as its result. On view creation it binds the widgets, reads the current account, and
 * requests any writer ids stored in shared preferences; the grab button sends the same request
 * with a typed keyword instead. setListView parses both responses, fills the adapter and pushes
 * each returned writer id onto a comma-separated history, newest first and capped at History_Size.
 */
package com.solvevex.weixiaobao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemAppreciateAuthorAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.AppreciateAuthorData;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAppreciateAuthorFragment extends Fragment {
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.et_meta_edit_article_url)
    EditText etAccount;
    @Bind(R.id.iv_clean_url)
    ImageView ivClean;
    @Bind(R.id.btn_meta_edit_grab)
    TextView btnMetaEditGrab;

    private List<AppreciateAuthorData> list;
    private ItemAppreciateAuthorAdapter adapter;
    private Account account;
    /**
     * Preferences key for the comma-separated writer-id history, stored with a trailing comma,
     * e.g. "w3,w2,w1,".
     */
    private String SEARCH_HISTORY = "originate_author_writerid";
    /**
     * saveSearchHistory writes back at most this many entries, and getSearchHistory applies the
     * same cap.
     */
    int History_Size = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_choose_author, container, false);
        // Binding must come before setAdapter and setView, which use listView, etAccount, ivClean
        // and btnMetaEditGrab.
        ButterKnife.bind(this, view);
        list = new ArrayList<>();

        account = WebchatComponent.getCurrentAccountInfo();
        adapter = new ItemAppreciateAuthorAdapter(getActivity());
        listView.setAdapter(adapter);
        showHistoryWriter();
        setView();
        return view;
    }

    private void showHistoryWriter() {
        String writerids = SPUtils.get(getActivity(), SEARCH_HISTORY, "").toString();
        // An empty store means no history, so no request is made and the list starts empty;
        // otherwise the stored string, trailing comma included, is sent as the writer-id argument
        // with an empty keyword.
        if (!"".equals(writerids)) {
            MPWeixinUtil.writermgrSearchAction(account.getCookie(), account.getToken(), writerids, "", new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    // No loading dialog is shown for the history load, so null is passed and
                    // setListView skips hiding it.
                    setListView(response, null);
                }
            });
        }
    }

    private void setView() {
        //已经认证条目点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position supplies the result; nickname travels
                // under the key author.
                AppreciateAuthorData authorData = adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("writerid", authorData.writerid);
                intent.putExtra("author", authorData.nickname);
                intent.putExtra("username", authorData.username);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        //清除删除已输入公众号
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field has text; emptying the field
                // through ivClean fires this watcher with empty text and hides the icon.
                if (!TextUtils.isEmpty(s.toString())) {
                    ivClean.setVisibility(View.VISIBLE);
                } else {
                    ivClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAccount.setText("");
            }
        });

        //输入框内容搜索条目
        btnMetaEditGrab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(etAccount.getText())) {
                    String key = etAccount.getText().toString();
                    final LoadingDialog dialog = new LoadingDialog(getActivity());
                    dialog.showIndicator();
                    // Here the writer-id argument is empty and the keyword is the typed text;
                    // setListView hides the dialog on results, no results, the failure callback,
                    // or a JSON parse error.
                    MPWeixinUtil.writermgrSearchAction(account.getCookie(), account.getToken(), "", key, new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            setListView(response, dialog);
                        }
                    });
                }
            }
        });
    }

    /**
     * The body is read as JSON and passed to DealNetResponse.dealWeixinResponse, whose success
     * callback walks pageinfo.writerlist and whose failure callback only hides the dialog. A
     * missing pageinfo or writerlist counts as an empty array, which shows the not-found toast and
     * leaves the adapter's old data in place.
     */
    private void setListView(Response response, final LoadingDialog dialog) throws IOException {
        try {
            // A fresh list on every call keeps history and search results from mixing; the adapter
            // receives it whole through setData once all rows are parsed.
            list = new ArrayList<>();
            // The response body can be read only once; an IOException here is not caught and
            // passes to the caller without hiding the dialog.
            final JSONObject jsonObject = new JSONObject(response.body().string());
            DealNetResponse.dealWeixinResponse(getActivity(), jsonObject,"", new DealNetResponse.SucceedCallback() {
                @Override
                public void exec() throws JSONException {
                    JSONObject pageinfo;
                    if (jsonObject.has("pageinfo")) {
                        pageinfo = jsonObject.getJSONObject("pageinfo");
                    } else {
                        pageinfo = new JSONObject();
                    }
                    JSONArray writerlist;
                    if (pageinfo.has("writerlist")) {
                        writerlist = pageinfo.getJSONArray("writerlist");
                    } else {
                        writerlist = new JSONArray();
                    }
                    if (writerlist.length() > 0) {
                        for (int i = 0; i < writerlist.length(); i++) {
                            JSONObject object = writerlist.getJSONObject(i);
                            Gson gson = new Gson();
                            AppreciateAuthorData authorData = gson.fromJson(object.toString(), AppreciateAuthorData.class);
                            list.add(authorData);
                            //保存搜索历史
                            saveSearchHistory(authorData.writerid);
                        }
                        if (dialog != null) {
                            dialog.hideIndicator();
                        }
                        adapter.setData(list);
                    } else {
                        ToastUtils.showToast(getActivity(), "没有在已授权的赞赏账户中找到此名称");
                        if (dialog != null) {
                            dialog.hideIndicator();
                        }
                    }
                }
            }, new DealNetResponse.FailureCallback() {
                @Override
                public void exec() {
                    if (dialog != null) {
                        dialog.hideIndicator();
                    }
                }
            });

        } catch (JSONException e) {
            // A body that is not a JSON object ends here: the dialog is hidden and a parse-failure
            // toast is shown.
            e.printStackTrace();
            if (dialog != null) {
                dialog.hideIndicator();
            }
            ToastUtils.showToast(getActivity(), "数据解析失败，请稍后重试");
        }

    }

    /**
     * 得到历史搜索记录
     */
    private String[] getSearchHistory() {
        // Splits the stored string on commas and returns at most the first History_Size ids, so
        // twelve stored ids give the first ten. split drops the empty piece after the final comma,
        // while an empty store yields one empty string.
        String[] tmpHistory = SPUtils.get(getActivity(), SEARCH_HISTORY, "").toString().split(",");
        int length = tmpHistory.length;
        if (length > History_Size) {
            String[] newArray = new String[History_Size];
            for (int i = 0; i < History_Size; i++) {
                newArray[i] = tmpHistory[i];
            }
            return newArray;
        }
        return tmpHistory;
    }

    /**
     * 保存搜索记录,包重复的时候只加一次
     */
    private void saveSearchHistory(String text) {
        // The trimmed id moves to the front: its first equal entry is removed and the id is
        // inserted at index 0, so it appears once. For example, stored "a,b,c," and id "b" split
        // to [a, b, c], become [b, a, c] and are written back as "b,a,c,". Saving rows w1, w2 and
        // w3 in turn leaves w3 first.
        text = text.trim();
        String[] tmpHistory = SPUtils.get(getActivity(), SEARCH_HISTORY, "").toString().split(",");
        ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
        int i = 0;
        int listlength = history.size();
        if (history.size() > 0) {
            for (i = 0; i < listlength; i++) {
                if (text.equals(history.get(i))) {
                    history.remove(i);
                    break;
                }
            }
            history.add(0, text);
        }
        if (history.size() > 0) {
            StringBuilder sbHistory = new StringBuilder();
            // At most History_Size entries are written, each followed by a comma, so with ten ids
            // already stored a new one pushes the oldest out.
            for (i = 0; i < history.size() && i < History_Size; i++) {
                sbHistory.append(history.get(i) + ",");
            }
            SPUtils.put(getActivity(), SEARCH_HISTORY, sbHistory.toString());
        } else {
            SPUtils.put(getActivity(), SEARCH_HISTORY, text);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs the binder's unbind, which nulls the four view fields; list, adapter and account
        // stay set.
        ButterKnife.unbind(this);  //解绑
    }
}
