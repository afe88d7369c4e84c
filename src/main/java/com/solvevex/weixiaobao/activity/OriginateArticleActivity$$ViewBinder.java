/*
 * Connects OriginateArticleActivity's fields to views in its layout and routes two of them to its
 * click handler. bind looks up each view by id, casts it into the matching field, and for
 * R.id.author and R.id.article_type attaches a listener that forwards to onViewClicked. unbind
 * clears every field again, so the views can no longer be reached through the activity.
 */
package com.solvevex.weixiaobao.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class OriginateArticleActivity$$ViewBinder<T extends OriginateArticleActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this description if the layout lacks the id. A missing view
        // therefore stops binding instead of leaving a null field.
        view = (View) finder.findRequiredView(source, R.id.author, "field 'llAuthor' and method 'onViewClicked'");
        target.llAuthor = (LinearLayout) finder.castView(view, R.id.author, "field 'llAuthor'");
        // DebouncingOnClickListener filters rapid repeat clicks before they reach onViewClicked,
        // which then switches on the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The remaining views are only assigned, with no listeners. Their behaviour is set up in
        // the activity's onCreate.
        view = (View) finder.findRequiredView(source, R.id.tv_article_author, "field 'tvArticleAuthor'");
        target.tvArticleAuthor = (TextView) finder.castView(view, R.id.tv_article_author, "field 'tvArticleAuthor'");
        view = (View) finder.findRequiredView(source, R.id.article_type, "field 'articleType' and method 'onViewClicked'");
        target.articleType = (LinearLayout) finder.castView(view, R.id.article_type, "field 'articleType'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_article_type, "field 'tvCategory'");
        target.tvCategory = (TextView) finder.castView(view, R.id.tv_article_type, "field 'tvCategory'");
        view = (View) finder.findRequiredView(source, R.id.tv_meta_edit_original, "field 'tvMetaEditOriginal'");
        target.tvMetaEditOriginal = (TextView) finder.castView(view, R.id.tv_meta_edit_original, "field 'tvMetaEditOriginal'");
        view = (View) finder.findRequiredView(source, R.id.sw_meta_edit_original, "field 'swMetaEditOriginal'");
        target.swMetaEditOriginal = (SwitchCompat) finder.castView(view, R.id.sw_meta_edit_original, "field 'swMetaEditOriginal'");
        view = (View) finder.findRequiredView(source, R.id.tv_author_tip, "field 'tvAuthorTip'");
        target.tvAuthorTip = (TextView) finder.castView(view, R.id.tv_author_tip, "field 'tvAuthorTip'");
        view = (View) finder.findRequiredView(source, R.id.sw_allow_reprint, "field 'swAllowReprint'");
        target.swAllowReprint = (SwitchCompat) finder.castView(view, R.id.sw_allow_reprint, "field 'swAllowReprint'");
    }

    @Override
    public void unbind(T target) {
        // After these assignments, any activity code that touches these fields would hit null.
        target.llAuthor = null;
        target.tvArticleAuthor = null;
        target.articleType = null;
        target.tvCategory = null;
        target.tvMetaEditOriginal = null;
        target.swMetaEditOriginal = null;
        target.tvAuthorTip = null;
        target.swAllowReprint = null;
    }
}
