/*
 * GridView whose items can be reordered by dragging. Holding a finger on an item for the long-press
 * time lifts it: a copy follows the finger while its cell stays empty. Each time the finger moves
 * onto another item the OnChanageListener is told (from, to) and is expected to move the item in
 * the adapter's data and notify; if it refuses (the data at "to" is not the lifted item afterwards)
 * the lifted item stays where it was. Lifting the finger drops it. Taps and item clicks keep working
 * as in any GridView; the item long-click listener is told when an item is lifted.
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.GridView;

public class DragGridView extends GridView {
    private OnChanageListener onChanageListener;
    private final int touchSlop;
    private final Paint floatPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** Position being dragged, or INVALID_POSITION when nothing is lifted. */
    private int dragPosition = INVALID_POSITION;
    private int downPosition = INVALID_POSITION;
    private float downX, downY, lastX, lastY;
    /** Finger offset inside the lifted item, so the copy does not jump under the finger. */
    private float grabX, grabY;
    private Bitmap floatBitmap;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            View child = getChildAt(downPosition - getFirstVisiblePosition());
            if (child == null || child.getWidth() <= 0 || child.getHeight() <= 0) {
                return;
            }
            try {
                floatBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
                child.draw(new Canvas(floatBitmap));
            } catch (OutOfMemoryError e) {
                floatBitmap = null;
                return;
            }
            grabX = downX - child.getLeft();
            grabY = downY - child.getTop();
            dragPosition = downPosition;
            // The lift is the item's long click: its listener hears it here, since the cancel below
            // also removes the grid's own long-press check, which would come only later.
            if (getOnItemLongClickListener() != null) {
                getOnItemLongClickListener().onItemLongClick(DragGridView.this, child, downPosition, getItemIdAtPosition(downPosition));
            }
            // The grid's own press and scroll handling stop here; the drag owns the gesture now.
            long now = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, lastX, lastY, 0);
            DragGridView.super.onTouchEvent(cancel);
            cancel.recycle();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            invalidate();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        floatPaint.setAlpha(200);
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                if (downPosition != INVALID_POSITION) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                if (dragPosition == INVALID_POSITION
                        && (Math.abs(lastX - downX) > touchSlop || Math.abs(lastY - downY) > touchSlop)) {
                    removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                moveTo((int) lastX, (int) lastY);
                autoScroll((int) lastY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /** Swaps the lifted item into the position under the finger, when the listener agrees. */
    private void moveTo(int x, int y) {
        int target = pointToPosition(x, y);
        if (target == INVALID_POSITION || target == dragPosition || onChanageListener == null) {
            return;
        }
        Adapter adapter = getAdapter();
        Object lifted = adapter == null ? null : adapter.getItem(dragPosition);
        onChanageListener.onChange(dragPosition, target);
        // An adapter without items to compare is trusted to have moved it.
        if (adapter != null && target < adapter.getCount()
                && (lifted == null || lifted.equals(adapter.getItem(target)))) {
            dragPosition = target;
        }
    }

    private void autoScroll(int y) {
        int edge = getHeight() / 6;
        if (y < edge) {
            smoothScrollBy(-edge / 2, 50);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 2, 50);
        }
    }

    private void stopDrag() {
        dragPosition = INVALID_POSITION;
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The lifted item's own cell stays empty while its copy follows the finger.
        if (dragPosition != INVALID_POSITION && indexOfChild(child) == dragPosition - getFirstVisiblePosition()) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragPosition != INVALID_POSITION && floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, lastX - grabX, lastY - grabY, floatPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(startDrag);
        stopDrag();
        super.onDetachedFromWindow();
    }

    public interface OnChanageListener {
        /**
         * @param from position of the lifted item
         * @param to   position the finger is over now
         */
        void onChange(int from, int to);
    }
}
