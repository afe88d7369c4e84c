/*
 * The rich editor's "更多" panel (view.MyRichEditorActivity, iv_edit_templete): insert a link over
 * the selected text (activity.SetLinkActivity, result SET_LINK), insert a mini-program
 * (activity.SearchWeAppActivity, result INSERT_WEAPP), set the in-article ad slot
 * (activity.ChangeAdsCategoryActivity, result INSERT_ADS; not in templates and documents), insert a divider, and set the article's
 * "阅读原文" link, which goes to the editor through OnActivityChangeListener.editPutArticleLink. The
 * screens are started from the activity so their results reach MyRichEditorActivity. A "阅读原文"
 * link that is not a web address is refused with a toast.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.ChangeAdsCategoryActivity;
import com.solvevex.weixiaobao.activity.SearchWeAppActivity;
import com.solvevex.weixiaobao.activity.SetLinkActivity;
import com.solvevex.weixiaobao.utils.OnActivityChangeListener;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;

public class FragEditMoreFragment extends Fragment implements View.OnClickListener {

    private OnActivityChangeListener mListener;
    private MyRichEditorActivity activity;
    private EditText etArticleLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_edit_more, container, false);
        activity = (MyRichEditorActivity) getActivity();
        etArticleLink = (EditText) view.findViewById(R.id.et_more_article_link);
        etArticleLink.setText(activity.articleLink);
        view.findViewById(R.id.tv_more_link).setOnClickListener(this);
        view.findViewById(R.id.tv_more_weapp).setOnClickListener(this);
        view.findViewById(R.id.tv_more_ads).setOnClickListener(this);
        view.findViewById(R.id.tv_more_divider).setOnClickListener(this);
        view.findViewById(R.id.tv_more_link_ok).setOnClickListener(this);
        // Templates and documents have no mini-programs and no ads.
        if (activity.isTemplate == 1 || activity.isDocEdit) {
            view.findViewById(R.id.tv_more_weapp).setVisibility(View.GONE);
            view.findViewById(R.id.tv_more_ads).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnActivityChangeListener) {
            mListener = (OnActivityChangeListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_link:
                // The selected text becomes the link's text; the page gives it JSON-quoted.
                activity.getSelectText(new MyRichEditorActivity.Callback() {
                    @Override
                    public void exec(String value) {
                        String text = value == null || "null".equals(value) ? "" : value;
                        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                            text = text.substring(1, text.length() - 1);
                        }
                        Intent intent = new Intent(activity, SetLinkActivity.class);
                        intent.putExtra("text", MyRichEditorActivity.UnicodeToString(text));
                        activity.startActivityForResult(intent, MyRichEditorActivity.SET_LINK);
                    }
                });
                break;
            case R.id.tv_more_weapp:
                activity.startActivityForResult(new Intent(activity, SearchWeAppActivity.class), MyRichEditorActivity.INSERT_WEAPP);
                break;
            case R.id.tv_more_ads:
                // The in-article ad slot (mode and categories); the editor inserts the ad card or
                // keeps the mode from the result INSERT_ADS.
                activity.startActivityForResult(new Intent(activity, ChangeAdsCategoryActivity.class), MyRichEditorActivity.INSERT_ADS);
                break;
            case R.id.tv_more_divider:
                activity.setHorizontal();
                break;
            case R.id.tv_more_link_ok:
                String url = etArticleLink.getText().toString().trim();
                if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
                    ToastUtils.showToast(activity, "请输入以http://或https://开头的链接");
                    return;
                }
                if (mListener != null) {
                    mListener.editPutArticleLink(url);
                }
                ToastUtils.showToast(activity, TextUtils.isEmpty(url) ? "已清除阅读原文链接" : "已设置阅读原文链接");
                break;
        }
    }
}
