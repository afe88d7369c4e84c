/*
 * Screen for entering author names and picking from a short history, returning the choice to the
 * host activity as the "author" extra with RESULT_OK and then finishing it. onCreateView binds the
 * views, shows a clear icon only while the input holds text, and builds the history grid only when
 * a stored history entry exists. History is one comma-joined string in preferences; reading it
 * splits and caps it at History_Size, and saving moves the new entry to the front. The grab button
 * saves non-empty trimmed input before returning it, while a grid tap appends the tapped entry to
 * the current text and returns without saving.
 */
package com.solvevex.weixiaobao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemAuthorAddAdapter;
import com.solvevex.weixiaobao.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Describe:添加原创作者
 */

public class AddOriginateAuthorFragment extends Fragment {

    /**
     * Caps only how many entries are read back and shown; saveSearchHistory does not trim the
     * stored string.
     */
    private int History_Size = 5;
    /**
     * Preference key holding the comma-joined history string shared by the read and save paths.
     */
    private String SEARCH_HISTORY = "originate_author_history";
    @Bind(R.id.gridview)
    GridView gridview;
    @Bind(R.id.et_meta_edit_article_url)
    EditText etAccount;
    @Bind(R.id.iv_clean_url)
    ImageView ivClean;
    @Bind(R.id.btn_meta_edit_grab)
    TextView btnMetaEditGrab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_author, null);
        ButterKnife.bind(this, view);


        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Toggling on every change keeps the clear icon in step with the text, including
                // after it is cleared with setText("").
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

        // When the key has never been written, the grid gets no adapter and no click listener, so
        // it stays empty.
        if (SPUtils.contains(getActivity(), SEARCH_HISTORY)) {
            initSearchView();
        }

        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAccount.setText("");
            }
        });

        return view;
    }

    /**
     * Kept as a field so the grid click handler can index into it by position; the adapter list is
     * filled in the same order, so positions line up.
     */
    private String[] history;

    private void initSearchView() {
        history = getSearchHistory();
        List<String> str = new ArrayList<>();
        for (int i = 0; i < history.length; i++) {
            str.add(history[i]);
        }
        if (history.length > 0) {
            gridview.setAdapter(new ItemAuthorAddAdapter(getActivity(), str));

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Builds the returned value from the current input: with "alice" typed and
                    // "bob" tapped the result is "alice,bob"; with empty input it is just "bob".
                    StringBuilder sb = new StringBuilder();
                    String content = etAccount.getText().toString();
                    sb.append(content);
                    if (TextUtils.isEmpty(content)) {
                        sb.append(history[position]);
                    } else {
                        sb.append("," + history[position]);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("author", sb.toString());
                    // The tapped entry is returned without being re-saved, so its place in the
                    // history does not change.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }
    }


    private String[] getSearchHistory() {
        // split drops trailing empty strings, so the stored "a,b,c,d,e,f," becomes six entries,
        // and only the first five are kept.
        String[] tmpHistory = SPUtils.get(getActivity(), SEARCH_HISTORY, "").toString().split(",");
        int length = tmpHistory.length;
        if (length > History_Size) {
            String[] newArray = new String[History_Size];
            for (int i = 0; i < History_Size; i++) {
                newArray[i] = tmpHistory[i];
            }
            return newArray;
        } else {
            return tmpHistory;
        }
    }

    private void saveSearchHistory(String str) {
        // Trimming here as well means the duplicate check compares the same text that gets stored.
        String text = str.trim();
        String[] tmpHistory = SPUtils.get(getActivity(), SEARCH_HISTORY, "").toString().split(",");
        ArrayList<String> historyList = new ArrayList<>(Arrays.asList(tmpHistory));

        // 如果已经存在相同的搜索记录，则删除原记录，将新纪录置顶
        historyList.size();
        // Removes only the first exact match, then puts the new text at the front: with stored
        // "a,b,c," saving "b" gives [b, a, c].
        if (historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                if (text.equals(historyList.get(i))) {
                    historyList.remove(i);
                    break;
                }
            }
            historyList.add(0, text);
        }

        //以逗号拼接后保存
        if (historyList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < historyList.size(); i++) {
                sb.append(historyList.get(i) + ",");
            }
            SPUtils.put(getActivity(), SEARCH_HISTORY, sb.toString());
        } else {
            SPUtils.put(getActivity(), SEARCH_HISTORY, text);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so the fragment holds no views between onDestroyView and a
        // later onCreateView.
        ButterKnife.unbind(this);
    }

    /**
     * Saves the trimmed input, if not empty, to history before returning it, so it appears at the
     * top next time.
     */
    @OnClick(R.id.btn_meta_edit_grab)
    public void onViewClicked() {
        String result = etAccount.getText().toString().trim();
        if (!TextUtils.isEmpty(result)) {
            saveSearchHistory(result);
        }
        // An empty input still finishes with RESULT_OK and an empty "author" value; only the
        // history save is skipped.
        Intent intent = new Intent();
        intent.putExtra("author", result);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
