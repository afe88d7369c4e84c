/*
 * Scroll-wheel picker for a list of strings, shown inside the app's choice dialogs. setOffset(n)
 * sets how many rows are visible above and below the selected one (the wheel is 2n+1 rows tall),
 * setItems fills it, setSeletion(i) moves it to item i, and getSeletedIndex() reads the item that
 * sits between the two lines once the wheel has settled. The listener hears each new selection.
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {
    private static final int COLOR_SELECTED = Color.parseColor("#222222");
    private static final int COLOR_OTHER = Color.parseColor("#AAAAAA");
    private static final int COLOR_LINE = Color.parseColor("#1E88E5");
    /** Pause that has to pass without movement before the wheel counts as settled. */
    private static final int SETTLE_CHECK_MS = 50;

    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    /** Index into items of the row between the lines. */
    private int selectedIndex = 0;
    private int itemHeight = 0;
    private OnWheelViewListener onWheelViewListener;
    private int lastScrollY = -1;
    /** Position waiting for the next layout to be scrolled to, or -1. */
    private int pendingSelection = -1;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, SETTLE_CHECK_MS);
                return;
            }
            lastScrollY = -1;
            snap();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /** Rows shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        if (!items.isEmpty()) {
            build();
        }
    }

    /** Fills the wheel; the first item becomes the selection. */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedIndex = 0;
        pendingSelection = 0;
        build();
    }

    /** Moves the wheel to item position (0 = first item). */
    public void setSeletion(int position) {
        if (items.isEmpty()) {
            return;
        }
        int p = Math.max(0, Math.min(position, items.size() - 1));
        selectedIndex = p;
        refreshColors();
        // Until the wheel is laid out it cannot scroll; onLayout then applies the position.
        pendingSelection = p;
        requestLayout();
    }

    /** Position (0 = first item) of the item between the lines. */
    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void build() {
        views.removeAllViews();
        // offset empty rows at both ends let the first and last item reach the middle.
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        for (String item : items) {
            views.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        itemHeight = measureRowHeight();
        refreshColors();
        requestLayout();
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        int pad = dp(12);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private int measureRowHeight() {
        if (views.getChildCount() == 0) {
            return 0;
        }
        TextView probe = (TextView) views.getChildAt(0);
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        probe.measure(spec, spec);
        return probe.getMeasuredHeight();
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingSelection >= 0 && itemHeight > 0) {
            scrollTo(0, pendingSelection * itemHeight);
            pendingSelection = -1;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setBackgroundDrawable(new SelectionLines());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight <= 0 || items.isEmpty()) {
            return;
        }
        int index = Math.round(t / (float) itemHeight);
        index = Math.max(0, Math.min(index, items.size() - 1));
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshColors();
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(settleCheck);
            lastScrollY = getScrollY();
            postDelayed(settleCheck, SETTLE_CHECK_MS);
        }
        return handled;
    }

    /** Lines the nearest row up exactly between the selection lines. */
    private void snap() {
        if (itemHeight <= 0 || items.isEmpty()) {
            return;
        }
        int target = selectedIndex * itemHeight;
        if (getScrollY() != target) {
            smoothScrollTo(0, target);
        }
    }

    private void refreshColors() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            tv.setTextColor(i == selectedIndex + offset ? COLOR_SELECTED : COLOR_OTHER);
        }
    }

    /** Two thin lines framing the middle row. */
    private class SelectionLines extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SelectionLines() {
            paint.setColor(COLOR_LINE);
            paint.setStrokeWidth(Math.max(1, dp(1)));
        }

        @Override
        public void draw(Canvas canvas) {
            if (itemHeight <= 0) {
                return;
            }
            int w = getBounds().width();
            float top = getBounds().top + itemHeight * offset;
            float bottom = top + itemHeight;
            canvas.drawLine(w / 6f, top, w * 5f / 6f, top, paint);
            canvas.drawLine(w / 6f, bottom, w * 5f / 6f, bottom, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    public interface OnWheelViewListener {
        /**
         * @param selectedIndex position (0 = first item) of the new selection
         * @param item          its text
         */
        void onSelected(int selectedIndex, String item);
    }
}
