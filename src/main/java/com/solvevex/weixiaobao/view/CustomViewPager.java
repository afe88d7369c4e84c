/*
 * ViewPager whose swiping can be switched on and off with setCanScroll. Swiping starts off: the
 * screens that never call setCanScroll switch pages only through their own tab buttons (they
 * have no page listener to keep the tabs in step), the others call setCanScroll(true).
 * setCurrentItem works either way.
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean canScroll = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true lets the user swipe between pages, false leaves the touches to the pages. */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
