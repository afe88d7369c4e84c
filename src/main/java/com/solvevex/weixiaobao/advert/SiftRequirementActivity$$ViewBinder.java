/*
 * Wires the filter screen's layout views into the SiftRequirementActivity fields and routes their
 * clicks to its single onClick handler. bind runs once per binding: for each id it finds the view
 * in the source, casts it into the matching field, and for clickable ids also attaches a listener
 * that forwards to target.onClick, which then branches on the view id. unbind only clears the
 * fields again, so the two calls are meant to be paired around the activity's use of its views.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class SiftRequirementActivity$$ViewBinder<T extends com.solvevex.weixiaobao.advert.SiftRequirementActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description strings name the field and, where present, the click method;
   * ButterKnife puts them in the error it raises when a required view is absent from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails rather than leaving the field null, so each id listed here must
    // exist in the layout the activity inflates.
    view = finder.findRequiredView(source, R.id.et_article_search, "field 'etArticleSearch'");
    target.etArticleSearch = finder.castView(view, R.id.et_article_search, "field 'etArticleSearch'");
    // The "and method 'onClick'" ids are the ones that get a listener; the rest are bound as
    // fields only.
    view = finder.findRequiredView(source, R.id.iv_clean_search, "field 'ivCleanSearch' and method 'onClick'");
    target.ivCleanSearch = finder.castView(view, R.id.iv_clean_search, "field 'ivCleanSearch'");
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled, so a double tap does not open a chooser or dialog twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_cancle_search, "field 'tvCancleSearch' and method 'onClick'");
    target.tvCancleSearch = finder.castView(view, R.id.tv_cancle_search, "field 'tvCancleSearch'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a field only; no click handling is attached to this container.
    view = finder.findRequiredView(source, R.id.rl_search_cancle, "field 'rlSearchCancle'");
    target.rlSearchCancle = finder.castView(view, R.id.rl_search_cancle, "field 'rlSearchCancle'");
    view = finder.findRequiredView(source, R.id.tv_accoutn_area, "field 'tvAccoutnArea'");
    target.tvAccoutnArea = finder.castView(view, R.id.tv_accoutn_area, "field 'tvAccoutnArea'");
    view = finder.findRequiredView(source, R.id.ll_accoutn_area, "field 'llAccoutnArea' and method 'onClick'");
    target.llAccoutnArea = finder.castView(view, R.id.ll_accoutn_area, "field 'llAccoutnArea'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_accoutn_sex, "field 'tvAccoutnSex'");
    target.tvAccoutnSex = finder.castView(view, R.id.tv_accoutn_sex, "field 'tvAccoutnSex'");
    view = finder.findRequiredView(source, R.id.ll_accoutn_sex, "field 'llAccoutnSex' and method 'onClick'");
    target.llAccoutnSex = finder.castView(view, R.id.ll_accoutn_sex, "field 'llAccoutnSex'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_accoutn_industry, "field 'tvAccoutnIndustry'");
    target.tvAccoutnIndustry = finder.castView(view, R.id.tv_accoutn_industry, "field 'tvAccoutnIndustry'");
    view = finder.findRequiredView(source, R.id.ll_accoutn_industry, "field 'llAccoutnIndustry' and method 'onClick'");
    target.llAccoutnIndustry = finder.castView(view, R.id.ll_accoutn_industry, "field 'llAccoutnIndustry'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    // Field only, with no listener; the clickable row for the same option is rl_has_require.
    view = finder.findRequiredView(source, R.id.ll_has_require, "field 'llHasRequire'");
    target.llHasRequire = finder.castView(view, R.id.ll_has_require, "field 'llHasRequire'");
    // Although the field prefix suggests an edit box, the activity declares it as a TextView, and
    // a click opens the minimum-fans wheel dialog.
    view = finder.findRequiredView(source, R.id.et_min_fansnum, "field 'etMinFansnum' and method 'onClick'");
    target.etMinFansnum = finder.castView(view, R.id.et_min_fansnum, "field 'etMinFansnum'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    // Same pattern for the maximum: a click opens the dialog whose choices depend on the minimum
    // already chosen.
    view = finder.findRequiredView(source, R.id.et_max_fansnum, "field 'etMaxFansnum' and method 'onClick'");
    target.etMaxFansnum = finder.castView(view, R.id.et_max_fansnum, "field 'etMaxFansnum'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    // The switch gets no click listener here; onCreate attaches its checked-change listener after
    // binding.
    view = finder.findRequiredView(source, R.id.sw_has_require, "field 'swHasRequire'");
    target.swHasRequire = finder.castView(view, R.id.sw_has_require, "field 'swHasRequire'");
    // Clicking the surrounding row is what flips the switch, through the activity's onClick.
    view = finder.findRequiredView(source, R.id.rl_has_require, "field 'rlHasRequire' and method 'onClick'");
    target.rlHasRequire = finder.castView(view, R.id.rl_has_require, "field 'rlHasRequire'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    // Routed to onClick, where this id clears every filter back to its default.
    view = finder.findRequiredView(source, R.id.tv_chongzhi, "field 'tvChongzhi' and method 'onClick'");
    target.tvChongzhi = finder.castView(view, R.id.tv_chongzhi, "field 'tvChongzhi'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    // Routed to onClick, where this id builds the request entity and starts the next screen.
    view = finder.findRequiredView(source, R.id.tv_finish, "field 'tvFinish' and method 'onClick'");
    target.tvFinish = finder.castView(view, R.id.tv_finish, "field 'tvFinish'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners already set on the views are not
   * removed.
   */
  @Override public void unbind(T target) {
    target.etArticleSearch = null;
    target.ivCleanSearch = null;
    target.tvCancleSearch = null;
    target.rlSearchCancle = null;
    target.tvAccoutnArea = null;
    target.llAccoutnArea = null;
    target.tvAccoutnSex = null;
    target.llAccoutnSex = null;
    target.tvAccoutnIndustry = null;
    target.llAccoutnIndustry = null;
    target.llHasRequire = null;
    target.etMinFansnum = null;
    target.etMaxFansnum = null;
    target.swHasRequire = null;
    target.rlHasRequire = null;
    target.tvChongzhi = null;
    target.tvFinish = null;
  }
}
