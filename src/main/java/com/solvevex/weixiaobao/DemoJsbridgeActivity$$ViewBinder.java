/*
 * Binds DemoJsbridgeActivity's two annotated fields: bind looks up each view by id in source and
 * casts it into the target's field, and unbind sets both fields back to null. findRequiredView
 * throws if an id is absent from the layout, with the field name in its message.
 */
package com.solvevex.weixiaobao;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeWebView;

// Generated code from Butter Knife. Do not modify!
public class DemoJsbridgeActivity$$ViewBinder<T extends DemoJsbridgeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_main, "field 'activityMain'");
    target.activityMain = finder.castView(view, R.id.activity_main, "field 'activityMain'");
    view = finder.findRequiredView(source, R.id.test_bridge_webView, "field 'mBridgeWebView'");
    target.mBridgeWebView = finder.castView(view, R.id.test_bridge_webView, "field 'mBridgeWebView'");
  }

  @Override public void unbind(T target) {
    target.activityMain = null;
    target.mBridgeWebView = null;
  }
}
