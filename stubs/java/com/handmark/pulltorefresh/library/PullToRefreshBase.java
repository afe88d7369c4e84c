// Stand-in for handmark Android-PullToRefresh PullToRefreshBase: a vertical LinearLayout around a
// real scrolling view (getRefreshableView()). Pulling down at the top (or up at the bottom, as the
// Mode allows) past a threshold shows a "loading" line and calls the refresh listener until the
// caller ends it with onRefreshComplete(). Children added from XML go into the scrolling view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library also has a MANUAL_REFRESH_ONLY mode, which this stub lacks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Fixed texts here; the library reads its labels from string resources, so they follow the
     * device language.
     */
    private static final String LABEL_PULL = "下拉刷新…";
    private static final String LABEL_PULL_UP = "上拉加载更多…";
    private static final String LABEL_RELEASE = "放开以刷新…";
    private static final String LABEL_REFRESHING = "正在载入…";
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mPulling;
    private boolean mPullFromStart;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 60 dp here; the library releases once the pull passes the measured size of its
        // header layout.
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = createIndicator(context);
        mFooter = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Creates the wrapped scrolling view; the XML attributes of this layout are passed on. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(View.GONE);
        return indicator;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Children given to this layout (from XML) go into the scrolling view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Shows the refreshing state from the top (bottom in PULL_FROM_END mode) and calls the listener. */
    public final void setRefreshing() {
        if (!mRefreshing) {
            startRefreshing(mMode != Mode.PULL_FROM_END);
        }
    }

    /** Ends the refreshing state started by a pull or setRefreshing(). */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        hideIndicator(mHeader);
        hideIndicator(mFooter);
    }

    private void startRefreshing(boolean fromStart) {
        mRefreshing = true;
        TextView indicator = fromStart ? mHeader : mFooter;
        showIndicator(indicator, LABEL_REFRESHING, LayoutParams.WRAP_CONTENT);
        indicator.setMinHeight(mThreshold);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void showIndicator(TextView indicator, String text, int height) {
        indicator.setText(text);
        indicator.getLayoutParams().height = height;
        indicator.setVisibility(View.VISIBLE);
        indicator.requestLayout();
    }

    private void hideIndicator(TextView indicator) {
        indicator.setVisibility(View.GONE);
        indicator.setMinHeight(0);
        indicator.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    }

    /** Starts a pull when the finger moved past the slop at the end the wrapped view cannot scroll. */
    private boolean detectPull(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                // Only vertical distance counts here; by default the library also needs the move
                // to be more vertical than horizontal.
                if (!mPulling && dy > mTouchSlop && mMode.showStart() && !mRefreshableView.canScrollVertically(-1)) {
                    mPulling = true;
                    mPullFromStart = true;
                } else if (!mPulling && dy < -mTouchSlop && mMode.showEnd() && !mRefreshableView.canScrollVertically(1)) {
                    mPulling = true;
                    mPullFromStart = false;
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return detectPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            // Touches that no child took still may start a pull.
            return detectPull(ev) || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED && !mRefreshing);
        }
        TextView indicator = mPullFromStart ? mHeader : mFooter;
        int distance = (int) (Math.abs(ev.getY() - mInitialY) / FRICTION);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                String label = distance >= mThreshold ? LABEL_RELEASE : (mPullFromStart ? LABEL_PULL : LABEL_PULL_UP);
                // The indicator just grows in height here; the library scrolls the whole layout to
                // reveal its header, and animates back on release and on onRefreshComplete.
                showIndicator(indicator, label, distance);
                return true;
            case MotionEvent.ACTION_UP:
                mPulling = false;
                hideIndicator(indicator);
                if (distance >= mThreshold) {
                    startRefreshing(mPullFromStart);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                hideIndicator(indicator);
                return true;
            default:
                return true;
        }
    }
}
