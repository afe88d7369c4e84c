// Stand-in for jfeinstein SlidingMenu (com.slidingmenu.lib.SlidingMenu): a FrameLayout that takes
// over an activity's content view (attachToActivity) and holds a menu layout (setMenu) behind it
// on the left. Showing the menu slides the content right until only behindOffset pixels of it
// remain; a tap on that remaining strip, or showContent(), slides it back. A drag from the left
// edge (the touch margin) pulls the menu open, with the menu faded by the fade degree while it is
// partly open. Supports the left menu, margin touch mode and content sliding.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final int mTouchSlop;
    private final int mMarginThreshold;
    private final Paint mFadePaint = new Paint();
    private View mContent;
    private View mMenu;
    private int mBehindOffset;
    private float mFadeDegree = 0.33f;
    private boolean mMenuShowing;
    private OnOpenListener mOpenListener;
    private OnCloseListener mCloseListener;
    private float mDownX;
    private boolean mTracking;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        mFadePaint.setColor(Color.BLACK);
    }

    /** Only the left menu is supported here. */
    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("SlidingMenu stand-in supports only LEFT");
        }
    }

    /** Only dragging from the left edge (the margin) is supported here. */
    public void setTouchModeAbove(int touchMode) {
        if (touchMode != TOUCHMODE_MARGIN) {
            throw new IllegalArgumentException("SlidingMenu stand-in supports only TOUCHMODE_MARGIN");
        }
    }

    /** Width in pixels of the content left visible while the menu shows. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    /** How dark the menu is while it is only partly open, 0..1. */
    public void setFadeDegree(float degree) {
        if (degree < 0f || degree > 1f) {
            throw new IllegalStateException("The fade degree must be between 0.0f and 1.0f");
        }
        mFadeDegree = degree;
    }

    /** Moves the activity's content view into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("SlidingMenu stand-in supports only SLIDING_CONTENT");
        }
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout and puts it behind the content. */
    public void setMenu(int res) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
        addView(mMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        applyState();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        if (!mMenuShowing) {
            mMenuShowing = true;
            applyState();
            if (mOpenListener != null) {
                mOpenListener.onOpen();
            }
        } else {
            applyState();
        }
    }

    public void showContent() {
        if (mMenuShowing) {
            mMenuShowing = false;
            applyState();
            if (mCloseListener != null) {
                mCloseListener.onClose();
            }
        } else {
            applyState();
        }
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void applyState() {
        setContentOffset(mMenuShowing ? menuWidth() : 0);
    }

    private void setContentOffset(float offset) {
        if (mMenu != null) {
            mMenu.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        }
        if (mContent != null) {
            mContent.setTranslationX(offset);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMenu != null) {
            mMenu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mDragging) {
            applyState();
        }
    }

    /** Fades the uncovered part of the menu while it is only partly open. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float offset = mContent == null ? 0f : mContent.getTranslationX();
        int width = menuWidth();
        if (offset > 0f && width > 0 && offset < width && mFadeDegree > 0f) {
            mFadePaint.setAlpha((int) (mFadeDegree * (1f - offset / width) * 255));
            canvas.drawRect(0, 0, offset, getHeight(), mFadePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                // While the menu shows, a touch on the visible strip of content closes it.
                if (mMenuShowing) {
                    return ev.getX() >= menuWidth();
                }
                mTracking = mMenu != null && ev.getX() <= mMarginThreshold;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging && ev.getX() - mDownX > mTouchSlop) {
                    mDragging = true;
                }
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mMenuShowing && !mDragging) {
            // Only a touch that began on the visible strip of content closes the menu.
            boolean onContent = mDownX >= menuWidth();
            if (action == MotionEvent.ACTION_UP && onContent) {
                showContent();
            }
            return onContent;
        }
        if (!mDragging) {
            if (action == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mTracking = mMenu != null && ev.getX() <= mMarginThreshold;
                return mTracking;
            }
            if (action == MotionEvent.ACTION_MOVE && mTracking && ev.getX() - mDownX > mTouchSlop) {
                mDragging = true;
            }
            if (!mDragging) {
                return mTracking;
            }
        }
        float offset = Math.max(0f, Math.min(menuWidth(), ev.getX() - mDownX));
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                setContentOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mTracking = false;
                if (action == MotionEvent.ACTION_UP && offset > menuWidth() / 2f) {
                    showMenu();
                } else {
                    applyState();
                }
                return true;
            default:
                return true;
        }
    }
}
