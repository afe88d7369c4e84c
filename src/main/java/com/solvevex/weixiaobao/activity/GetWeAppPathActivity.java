/*
 * Lets the user enter a WeChat account and send an open request for the mini program whose id
 * arrives in the launching intent's "id" extra. It also keeps a comma-separated history of
 * accounts entered before. The history lives in shared preferences under SEARCH_HISTORY:
 * getSearchHistory reads it, saveSearchHistory adds or moves an account to the front, and
 * deleteHistory rebuilds it without one entry. initView wires the input box, its clear button, the
 * history list and the open button, and fills the box with the newest entry when history exists. A
 * successful request saves the account to history and closes the screen.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWeAppPathActivity extends BaseActivity {



    private LinearLayout llHistory;
    private ListView lvHistory;




    private EditText etAccount;
    private ImageView ivClean;


    //搜索历史
    private int History_Size = 20;
    /**
     * Preference key holding the history as one string, newest first, with a comma after each
     * entry, for example "b,a,"; getSearchHistory shows at most History_Size (20) of them.
     */
    private String SEARCH_HISTORY = "get_weapp_path";

    private String appId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_we_app_path);
        initView();
    }


    private void initView() {
        llHistory=(LinearLayout)findViewById(R.id.ll_preview_history);
        lvHistory=(ListView)findViewById(R.id.lv_preview_history);
        etAccount = (EditText) findViewById(R.id.et_preview);
        ivClean = (ImageView) findViewById(R.id.iv_clean_preview);
        // Only toggles the clear button; the before and after hooks are left empty.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断是否有输入字符，有则展示清空按钮，否则相反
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
        // The history panel appears only when the preference key exists, and initSearchView then
        // also prefills the input with the newest account.
        if( SPUtils.contains(GetWeAppPathActivity.this,SEARCH_HISTORY)){
            llHistory.setVisibility(View.VISIBLE);
            initSearchView();
        }else{
            llHistory.setVisibility(View.GONE);
        }
        //点击清空搜索框内容
        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting empty text fires onTextChanged, which hides this button again.
                etAccount.setText("");

            }
        });
        //长按历史列表，弹出删除对话框
        lvHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Deletion runs only when the dialog's callback executes; position is the row
                // index in the array the adapter was built from.
                dialogUtil.showNotice(GetWeAppPathActivity.this, "提示", "是否删除该微信号？", new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        deleteHistory(position);
                    }
                });


                return true;
            }
        });
        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so input made only of spaces counts as empty and
                // shows the prompt toast.
                String account=etAccount.getText().toString().trim();
                if(!TextUtils.isEmpty(account)){
                    // The mini program id comes from the "id" extra of the intent that started
                    // this screen.
                    preview(getIntent().getStringExtra("id"),account);
                }else{
                    ToastUtils.showToastShort(GetWeAppPathActivity.this,"请输入要开启的微信号");
                }
            }
        });

    }
    /**
     * 删除历史记录
     *
     * @param position
     */
    private void deleteHistory(int position) {
        // Reads the current entries, clears the key, then re-saves each entry whose text differs
        // from the chosen one through saveSearchHistory, which writes the stored string again.
        String[] history = getSearchHistory();
        SPUtils.remove(GetWeAppPathActivity.this,SEARCH_HISTORY);
        if (history.length > 1) {
            for (int i = history.length - 1; i >= 0; i--) {
                // Entries are compared by text, so every entry equal to the chosen one is left
                // out.
                if (!history[i].equals(history[position])) {
                    saveSearchHistory(history[i]);
                }
            }
            // Rebuilds the adapter from the new stored string and puts the newest remaining entry
            // into the input box.
            initSearchView();
        } else {
            // Removing the last entry leaves the key absent, so the panel stays hidden the next
            // time the screen opens.
            SPUtils.remove(GetWeAppPathActivity.this, SEARCH_HISTORY);
            llHistory.setVisibility(View.GONE);
        }
    }
    /**
     * 初始化编辑记录界面
     */
    private void initSearchView() {
        // The array is final so the click listener below reads the same array the adapter shows.
        final String[] history = getSearchHistory();
        if (history.length > 0) {
            // Prefills the newest account and moves the cursor to its end.
            etAccount.setText(history[0]);
            Editable etext = etAccount.getText();
            Selection.setSelection(etext, etext.length());
            lvHistory.setAdapter(new ArrayAdapter<String>(this, R.layout.item_search_history, R.id.tv_item_history, history));
            lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ivClean.setVisibility(View.VISIBLE);
                    // Choosing an entry copies it into the input and places the cursor after its
                    // last character.
                    etAccount.setText(history[position]);
                    Editable etext = etAccount.getText();
                    Selection.setSelection(etext, etext.length());
                }
            });
        }
    }
    /**
     * 获取搜索历史编辑框历史相关
     *
     * @return
     */
    private String[] getSearchHistory() {
        // split drops trailing empty strings, so a stored "b,a," gives {"b","a"}; an absent key
        // gives {""}.
        String[] storedHistory = SPUtils.get(GetWeAppPathActivity.this, SEARCH_HISTORY, "").toString().split(",");
        String[] history;
        int size = storedHistory.length;
        // Keeps only the first 20 entries, which are the most recent because new entries go to the
        // front; the stored string itself is not shortened here.
        if (size > History_Size) {
            history = new String[History_Size];
            for (int i = 0; i < History_Size; i++) {
                history[i] = storedHistory[i];
            }
        } else {
            history = storedHistory;
        }
        return history;
    }

    /**
     * 保存编辑框历史记录
     *
     * @param account
     */
    private void saveSearchHistory(String account) {
        String text = account.trim();
        String[] storedHistory = SPUtils.get(GetWeAppPathActivity.this, SEARCH_HISTORY, "").toString().split(",");
        ArrayList<String> history = new ArrayList<String>(Arrays.asList(storedHistory));
        int historyCount = history.size();
        // For an absent key the list holds one empty string, so a first account "x" is stored as
        // "x,," and split reads it back as {"x"}.
        if (history.size() > 0) {
            for (int i = 0; i < history.size(); i++) {
                if (text.equals(history.get(i))) {
                    history.remove(i);
                    break;
                }
            }
            // Example: stored "a,b," and account "b" give [a, b]; b is removed at index 1 and
            // reinserted at 0, giving [b, a], which is saved as "b,a,".
            history.add(0, text);
        }
        if (history.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < history.size(); i++) {
                // Every entry, the last one included, is followed by a comma.
                sb.append(history.get(i) + ",");
            }
            SPUtils.put(this, SEARCH_HISTORY, sb.toString());
        } else {
            SPUtils.put(this, SEARCH_HISTORY, text);
        }
    }

    private void preview(String appId, final String previewAccount) {

        // The cookie and token of the currently selected account authorize the request.
        Account account = WebchatComponent.getCurrentAccountInfo();

        MPWeixinUtil.copywxapathAction(account.getCookie(), account.getToken(), appId, previewAccount,
                new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(com.squareup.okhttp.Response response) throws IOException {
                        try {
                            JSONObject respJson = new JSONObject(response.body().string());
                            // On a reply that DealNetResponse judges successful (shown as "已开启"),
                            // the account is saved to history and the screen closes. The failure
                            // callback adds nothing, and read or parse errors are caught with no
                            // message.
                            DealNetResponse.dealWeixinResponse(GetWeAppPathActivity.this, respJson, "已开启", new DealNetResponse.SucceedCallback() {
                                @Override
                                public void exec() throws JSONException {
                                    saveSearchHistory(previewAccount);
                                    finish();
                                }
                            }, new DealNetResponse.FailureCallback() {
                                @Override
                                public void exec() {

                                }
                            });

                        } catch (Exception e) {
                        }

                    }
                });


    }
    /**
     * Adds no items of its own; returning true lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, and every selection reports true as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                GetWeAppPathActivity.this.finish();
                break;
            default:
                break;
        }
        return true;
    }
}
