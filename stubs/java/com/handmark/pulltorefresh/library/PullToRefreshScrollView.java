// Stand-in for handmark Android-PullToRefresh PullToRefreshScrollView: pull-to-refresh around a
// real ScrollView; the child written inside it in XML goes into that ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView sv = new ScrollView(context, attrs);
        // The scroll view gets this layout's attributes; it must not also take over its id.
        sv.setId(View.NO_ID);
        return sv;
    }
}
