/*
 * Month calendar for picking one day. A header shows the month with "‹" / "›" to step between
 * months, then a row of weekday names (Sunday first) and the days of the month. Only days inside
 * the usable range are drawn dark; the others are grey and reported as overdue. Tapping a day
 * tells the OnChooseListener the date, whether it is overdue, how many days it lies from today and
 * its weekday.
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shown month, usable range, picked day and cell geometry are shared by drawing and tapping:
 * onDraw places day d at grid index firstColumn() + d - 1, and tap inverts that same formula, so
 * the two must change together. setUsableDays resets the shown month and picked day, and
 * onSizeChanged must run before taps can pick anything.
 */
public class Calendar extends View {
    /**
     * Index i is the column and also the weekday number reported to the listener, both counted
     * from Sunday as 0.
     */
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TEXT = Color.parseColor("#222222");
    private static final int COLOR_DISABLED = Color.parseColor("#CCCCCC");
    private static final int COLOR_WEEK = Color.parseColor("#888888");
    private static final int COLOR_ACCENT = Color.parseColor("#1E88E5");

    /**
     * Shared by the header, weekday row and day numbers; onDraw sets size, colour and boldness
     * before each section, so the order of those calls matters.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Month shown: year and month 1..12. */
    private int showYear, showMonth;
    /** Usable range as yyyyMMdd numbers; 0 means open on that side. */
    private int usableStart = 0, usableEnd = 0;
    /** Last picked day as yyyyMMdd, or 0. */
    private int chosen = 0;
    private OnChooseListener onChooseListener;

    /**
     * Zero until onSizeChanged runs; tap returns early while cellWidth is still zero.
     */
    private float headerHeight, weekHeight, rowHeight, cellWidth;
    /**
     * Where the current gesture began, compared on ACTION_UP to tell a tap from a drag.
     */
    private float downX, downY;

    public Calendar(Context context) {
        this(context, null);
    }

    public Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        java.util.Calendar today = java.util.Calendar.getInstance();
        showYear = today.get(java.util.Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get 1..12.
        showMonth = today.get(java.util.Calendar.MONTH) + 1;
    }

    void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    /**
     * Limits the days that can be picked to start..end (both "yyyyMMdd", inclusive) and shows the
     * month of start. A value that is not a date leaves that side open.
     */
    void setUsableDays(String start, String end) {
        // A day becomes an int such as 20240315, so date order equals numeric order and usable()
        // can compare plain ints.
        usableStart = parseDay(start);
        usableEnd = parseDay(end);
        // Cleared so that a day picked under an earlier range is no longer highlighted.
        chosen = 0;
        if (usableStart > 0) {
            // For 20240315 this gives year 2024 and month 20240315 / 100 % 100 = 3.
            showYear = usableStart / 10000;
            showMonth = usableStart / 100 % 100;
        }
        invalidate();
    }

    /**
     * Returns 0 for null, a trimmed length other than 8, non-digits, or a month outside 1..12 or
     * day outside 1..31; the day is not checked against the month's length.
     */
    private static int parseDay(String s) {
        if (s == null) {
            return 0;
        }
        s = s.trim();
        if (s.length() != 8) {
            return 0;
        }
        try {
            int v = Integer.parseInt(s);
            int m = v / 100 % 100;
            int d = v % 100;
            return m >= 1 && m <= 12 && d >= 1 && d <= 31 ? v : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Both ends are inclusive; a 0 end places no limit on that side.
     */
    private boolean usable(int ymd) {
        return (usableStart == 0 || ymd >= usableStart) && (usableEnd == 0 || ymd <= usableEnd);
    }

    /**
     * The loops wrap any delta: month 12 with delta +1 becomes 1 of the next year, month 1 with
     * delta -1 becomes 12 of the year before.
     */
    private void stepMonth(int delta) {
        showMonth += delta;
        while (showMonth > 12) {
            showMonth -= 12;
            showYear++;
        }
        while (showMonth < 1) {
            showMonth += 12;
            showYear--;
        }
        invalidate();
    }

    /** Column (0 = Sunday) of the first day of the shown month. */
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear() drops the current time fields so set() gives midnight of the 1st; DAY_OF_WEEK is
        // 1 for Sunday, so the result is 0..6, e.g. 3 when the month starts on a Wednesday.
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        // getActualMaximum accounts for month length and leap years: 29 for February 2024, 28 for
        // February 2023.
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Six rows are reserved because a 31-day month starting in column 5 or 6 spans six weeks;
        // each row is one cell wide but at most 44dp. At density 1 with no padding and 300 wide,
        // cells are about 42.9, so height is 48 + 32 + 257 = 337.
        int width = resolveSize((int) dp(300), widthMeasureSpec);
        float cw = (width - getPaddingLeft() - getPaddingRight()) / 7f;
        int height = (int) (dp(48) + dp(32) + 6 * Math.min(cw, dp(44))) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 7f;
        headerHeight = dp(48);
        weekHeight = dp(32);
        // Clamped to at least 1 so tap never divides by zero or a negative height.
        rowHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom() - headerHeight - weekHeight) / 6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = cellWidth * 7;

        textPaint.setTextSize(dp(17));
        textPaint.setFakeBoldText(true);
        textPaint.setColor(COLOR_TEXT);
        // ascent is negative and descent positive, so subtracting half their sum puts the text's
        // visual centre on the middle of the header.
        float headerBase = top + headerHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(showYear + "年" + showMonth + "月", left + width / 2, headerBase, textPaint);
        textPaint.setColor(COLOR_ACCENT);
        textPaint.setTextSize(dp(24));
        // The arrows sit in the first and last columns, which are the only header areas tap
        // answers to.
        float arrowBase = top + headerHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText("‹", left + cellWidth / 2, arrowBase, textPaint);
        canvas.drawText("›", left + width - cellWidth / 2, arrowBase, textPaint);
        textPaint.setFakeBoldText(false);

        textPaint.setTextSize(dp(13));
        textPaint.setColor(COLOR_WEEK);
        float weekBase = top + headerHeight + weekHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], left + cellWidth * i + cellWidth / 2, weekBase, textPaint);
        }

        java.util.Calendar now = java.util.Calendar.getInstance();
        // Today in the same yyyyMMdd form as ymd, so one int comparison finds the cell to ring.
        int today = now.get(java.util.Calendar.YEAR) * 10000 + (now.get(java.util.Calendar.MONTH) + 1) * 100
                + now.get(java.util.Calendar.DAY_OF_MONTH);
        int first = firstColumn();
        int days = daysInMonth();
        textPaint.setTextSize(dp(15));
        // A radius of 0.42 of the smaller cell side keeps neighbouring circles apart.
        float radius = Math.min(cellWidth, rowHeight) * 0.42f;
        for (int day = 1; day <= days; day++) {
            // With first = 3, day 1 lands at index 3 (row 0, column 3) and day 5 at index 7 (row
            // 1, column 0).
            int index = first + day - 1;
            float cx = left + cellWidth * (index % 7) + cellWidth / 2;
            float cy = top + headerHeight + weekHeight + rowHeight * (index / 7) + rowHeight / 2;
            int ymd = showYear * 10000 + showMonth * 100 + day;
            boolean ok = usable(ymd);
            int color = ok ? COLOR_TEXT : COLOR_DISABLED;
            // The picked-day fill takes precedence over the today ring, and its number is drawn
            // white on the accent colour.
            if (ymd == chosen) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(COLOR_ACCENT);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                color = Color.WHITE;
            } else if (ymd == today) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(dp(1));
                circlePaint.setColor(COLOR_ACCENT);
                canvas.drawCircle(cx, cy, radius, circlePaint);
            }
            textPaint.setColor(color);
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a release within 10dp of the press on both axes counts as a tap, so a drag
                // picks nothing.
                float slop = dp(10);
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        if (cellWidth <= 0) {
            return;
        }
        int column = (int) ((x - left) / cellWidth);
        if (column < 0 || column > 6) {
            return;
        }
        // In the header only columns 0 and 6 react, stepping the month; taps on the title are
        // ignored.
        if (y < top + headerHeight) {
            if (column == 0) {
                stepMonth(-1);
            } else if (column == 6) {
                stepMonth(1);
            }
            return;
        }
        float gridTop = top + headerHeight + weekHeight;
        if (y < gridTop) {
            return;
        }
        int row = (int) ((y - gridTop) / rowHeight);
        // Inverse of the draw index: with first = 3, row 1 column 0 gives 7 + 0 - 3 + 1 = 5, and
        // row 0 column 2 gives 0, which is rejected below.
        int day = row * 7 + column - firstColumn() + 1;
        if (row > 5 || day < 1 || day > daysInMonth()) {
            return;
        }
        int ymd = showYear * 10000 + showMonth * 100 + day;
        // A day outside the range is still reported, flagged overdue, but does not become the
        // picked day.
        boolean overdue = !usable(ymd);
        if (!overdue) {
            chosen = ymd;
            invalidate();
        }
        java.util.Calendar picked = java.util.Calendar.getInstance();
        picked.clear();
        picked.set(showYear, showMonth - 1, day);
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar todayStart = java.util.Calendar.getInstance();
        // Both calendars are cleared to midnight, so their difference is whole days: tomorrow
        // gives 86400000 ms, i.e. 1.
        todayStart.clear();
        todayStart.set(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH),
                today.get(java.util.Calendar.DAY_OF_MONTH));
        // Rounded so that a daylight-saving hour does not shift the count.
        int gapToday = (int) Math.round((picked.getTimeInMillis() - todayStart.getTimeInMillis()) / 86400000.0);
        // Same 0 = Sunday numbering as the grid columns and WEEK_NAMES.
        int weekday = picked.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        if (onChooseListener != null) {
            onChooseListener.onSingleChoose(showYear, showMonth, day, overdue, gapToday, weekday);
        }
    }

    public interface OnChooseListener {
        /**
         * @param year     e.g. 2024
         * @param month    1..12
         * @param day      1..31
         * @param overdue  true when the day lies outside the usable range and cannot be picked
         * @param gapToday days from today to the day (0 today, 1 tomorrow, -1 yesterday)
         * @param weekday  0 Sunday .. 6 Saturday
         */
        void onSingleChoose(int year, int month, int day, boolean overdue, int gapToday, int weekday);
    }
}
