/*
 * Binds seven views from the fragment's inflated layout into its package-visible fields by
 * resource id, and clears the same fields again on unbind. ButterKnife.bind in the fragment calls
 * bind with the inflated view as source, and ButterKnife.unbind calls unbind, so both methods must
 * cover the same set of fields.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.view.CustomScrollView;

public class SingleArticleDataFragment$$ViewBinder<T extends SingleArticleDataFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// Each field gets one required lookup: findRequiredView fails, quoting the field
		// description, if the id is not in source, and castView converts the view to the field's
		// declared type.
		View view;
		view = finder.findRequiredView(source, R.id.ll_tab, "field 'llTab'");
		target.llTab = finder.castView(view, R.id.ll_tab, "field 'llTab'");
		view = finder.findRequiredView(source, R.id.tv_select_text, "field 'tvSelectText'");
		target.tvSelectText = finder.castView(view, R.id.tv_select_text, "field 'tvSelectText'");
		view = finder.findRequiredView(source, R.id.tv_no_data, "field 'tvNoData'");
		target.tvNoData = finder.castView(view, R.id.tv_no_data, "field 'tvNoData'");
		view = finder.findRequiredView(source, R.id.sc_single, "field 'myScrollView'");
		target.myScrollView = finder.castView(view, R.id.sc_single, "field 'myScrollView'");
		view = finder.findRequiredView(source, R.id.tv_select_text0, "field 'tvSelectText0'");
		target.tvSelectText0 = finder.castView(view, R.id.tv_select_text0, "field 'tvSelectText0'");
		view = finder.findRequiredView(source, R.id.ll_select_article0, "field 'llSelectArticle0'");
		target.llSelectArticle0 = finder.castView(view, R.id.ll_select_article0, "field 'llSelectArticle0'");
		view = finder.findRequiredView(source, R.id.tv_no_data1, "field 'tvNoData1'");
		target.tvNoData1 = finder.castView(view, R.id.tv_no_data1, "field 'tvNoData1'");
	}

	@Override
	public void unbind(T target) {
		// Clearing every field set in bind stops the fragment from keeping references into the
		// destroyed view hierarchy.
		target.llTab = null;
		target.tvSelectText = null;
		target.tvNoData = null;
		target.myScrollView = null;
		target.tvSelectText0 = null;
		target.llSelectArticle0 = null;
		target.tvNoData1 = null;
	}
}
