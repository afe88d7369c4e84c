/*
 * Copies the activity's four bound views into its fields by resource id in bind and resets the
 * same fields in unbind. Each view is first looked up as required, then cast to the field's type,
 * and the quoted field name labels any failure.
 */
package com.solvevex.weixiaobao.activity.article;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class AdjectiveArticleActivity$$ViewBinder<T extends AdjectiveArticleActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = (View) finder.findRequiredView(source, R.id.lv_arc_his, "field 'listView'");
        target.listView = (ListView) finder.castView(view, R.id.lv_arc_his, "field 'listView'");
        view = (View) finder.findRequiredView(source, R.id.iv_arc_mix, "field 'ivArcMix'");
        target.ivArcMix = (ImageView) finder.castView(view, R.id.iv_arc_mix, "field 'ivArcMix'");
        view = (View) finder.findRequiredView(source, R.id.tv_arc_mix, "field 'tvArcMix'");
        target.tvArcMix = (TextView) finder.castView(view, R.id.tv_arc_mix, "field 'tvArcMix'");
        view = (View) finder.findRequiredView(source, R.id.rl_arc_mix, "field 'rlArcMix'");
        target.rlArcMix = (RelativeLayout) finder.castView(view, R.id.rl_arc_mix, "field 'rlArcMix'");
    }

    @Override
    public void unbind(T target) {
        // Resets every field that bind set, so code reading them after unbind gets null instead of
        // the old views.
        target.listView = null;
        target.ivArcMix = null;
        target.tvArcMix = null;
        target.rlArcMix = null;
    }
}
