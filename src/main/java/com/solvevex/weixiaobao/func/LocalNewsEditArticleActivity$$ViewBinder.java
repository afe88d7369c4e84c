/*
 * Binds the four clear-button ImageViews of LocalNewsEditArticleActivity by resource id and clears
 * them again. bind looks up each required view in source and casts it into the matching target
 * field. unbind nulls the same four fields so the activity stops holding those views.
 */
package com.solvevex.weixiaobao.func;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class LocalNewsEditArticleActivity$$ViewBinder<T extends LocalNewsEditArticleActivity>  implements ButterKnife.ViewBinder<T>{

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from
        // source. The local view variable only holds each lookup in turn.
        target.ivCleanTitle = finder.castView(view = finder.findRequiredView(source, R.id.iv_clean_title, "field 'ivCleanTitle'"),R.id.iv_clean_title,"field 'ivCleanTitle'");
        target.ivCleanAuthor = finder.castView(view = finder.findRequiredView(source,R.id.iv_clean_author,"field 'ivCleanAuthor'"),R.id.iv_clean_author,"field 'ivCleanAuthor'");
        target.ivCleanSummary = finder.castView(view = finder.findRequiredView(source,R.id.iv_clean_summary,"field 'ivCleanSummary'"),R.id.iv_clean_summary,"field 'ivCleanSummary'");
        target.ivCleanLink = finder.castView(view = finder.findRequiredView(source,R.id.iv_clean_link,"field 'ivCleanLink'"),R.id.iv_clean_link,"field 'ivCleanLink'");
    }

    @Override
    public void unbind(T target) {
        target.ivCleanTitle = null;
        target.ivCleanAuthor = null;
        target.ivCleanSummary = null;
        target.ivCleanLink = null;
    }
}
