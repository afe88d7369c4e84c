/*
 * 3x3 gesture-lock pad. The user drags a finger across the dots; every dot touched joins the
 * pattern (a dot jumped over on a straight line, such as the middle one between two corners, joins
 * too) and is never taken twice. On lifting the finger the listener gets the cells in order and the
 * same pattern as a string of dot numbers 1..9 (row by row from the top left), e.g. "1235789" for
 * a "Z". The owner then paints the result with setDisplayMode (Correct or Wrong) and wipes it with
 * clearPattern; a new touch also starts a fresh pattern.
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaterialLockView extends View {

    private static final int SIZE = 3;
    private static final int COLOR_IDLE = Color.parseColor("#BDBDBD");
    private static final int COLOR_CORRECT = Color.parseColor("#1E88E5");
    private static final int COLOR_WRONG = Color.parseColor("#F44336");

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private final ArrayList<Cell> pattern = new ArrayList<>(SIZE * SIZE);
    private final boolean[][] taken = new boolean[SIZE][SIZE];
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener onPatternListener;
    /** true between a finger going down and coming up. */
    private boolean inProgress = false;
    private float touchX, touchY;

    /** Width of one of the three columns/rows and the left/top of the square grid. */
    private float cellSize, gridLeft, gridTop;

    public MaterialLockView(Context context) {
        this(context, null);
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(4 * density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /** Paints the current pattern as accepted (Correct) or rejected (Wrong). */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** Removes the pattern and goes back to the plain look. */
    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                taken[r][c] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (300 * getResources().getDisplayMetrics().density);
        int w = resolveSize(fallback, widthMeasureSpec);
        int h = resolveSize(fallback, heightMeasureSpec);
        // Square when one side is free; otherwise the grid is centred in what is given.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            h = Math.min(w, h);
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            w = Math.min(w, h);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float innerW = w - getPaddingLeft() - getPaddingRight();
        float innerH = h - getPaddingTop() - getPaddingBottom();
        float side = Math.min(innerW, innerH);
        cellSize = side / SIZE;
        gridLeft = getPaddingLeft() + (innerW - side) / 2f;
        gridTop = getPaddingTop() + (innerH - side) / 2f;
    }

    private float centerX(int column) {
        return gridLeft + cellSize * column + cellSize / 2f;
    }

    private float centerY(int row) {
        return gridTop + cellSize * row + cellSize / 2f;
    }

    /** The cell whose dot area (70% of the cell) holds the point, or null. */
    private Cell hitCell(float x, float y) {
        if (cellSize <= 0) {
            return null;
        }
        float hit = cellSize * 0.35f;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                if (Math.abs(x - centerX(c)) <= hit && Math.abs(y - centerY(r)) <= hit) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            // A dot lying exactly half-way between the last one and this one joins first.
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1 && (dr != 0 || dc != 0)) {
                int mr = last.row + dr / 2;
                int mc = last.column + dc / 2;
                if (!taken[mr][mc]) {
                    taken[mr][mc] = true;
                    pattern.add(Cell.of(mr, mc));
                }
            }
        }
        taken[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                inProgress = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchX = x;
                touchY = y;
                Cell first = hitCell(x, y);
                if (first != null) {
                    addCell(first);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress) {
                    return true;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    takeAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                takeAt(x, y);
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!inProgress) {
                    return true;
                }
                inProgress = false;
                invalidate();
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(
                            Collections.unmodifiableList(new ArrayList<>(pattern)), patternToString(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    clearPattern();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void takeAt(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell != null && !taken[cell.row][cell.column]) {
            addCell(cell);
        }
    }

    /** Dot numbers 1..9, row by row from the top left. */
    private static String patternToString(List<Cell> cells) {
        StringBuilder sb = new StringBuilder(cells.size());
        for (Cell cell : cells) {
            sb.append(cell.row * SIZE + cell.column + 1);
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int active = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        float ringRadius = cellSize * 0.3f;
        float dotRadius = cellSize * 0.1f;

        if (!pattern.isEmpty()) {
            path.reset();
            Cell first = pattern.get(0);
            path.moveTo(centerX(first.column), centerY(first.row));
            for (int i = 1; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                path.lineTo(centerX(cell.column), centerY(cell.row));
            }
            if (inProgress) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(active);
            pathPaint.setAlpha(160);
            canvas.drawPath(path, pathPaint);
        }

        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float cx = centerX(c);
                float cy = centerY(r);
                if (taken[r][c]) {
                    ringPaint.setColor(active);
                    dotPaint.setColor(active);
                    canvas.drawCircle(cx, cy, ringRadius, ringPaint);
                    canvas.drawCircle(cx, cy, dotRadius * 1.5f, dotPaint);
                } else {
                    ringPaint.setColor(COLOR_IDLE);
                    dotPaint.setColor(COLOR_IDLE);
                    canvas.drawCircle(cx, cy, ringRadius, ringPaint);
                    canvas.drawCircle(cx, cy, dotRadius, dotPaint);
                }
            }
        }
    }

    /** One dot of the pad; there is a single shared instance per row and column. */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

        static {
            for (int r = 0; r < SIZE; r++) {
                for (int c = 0; c < SIZE; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** How the current pattern is painted. */
    public enum DisplayMode {
        /** accepted, or still being drawn */
        Correct,
        /** rejected */
        Wrong
    }

    /** Told about each finished pattern; the owner overrides onPatternDetected. */
    public static abstract class OnPatternListener {
        /**
         * @param pattern       the cells in the order they were joined
         * @param SimplePattern the same pattern as dot numbers 1..9, e.g. "14789"
         */
        public void onPatternDetected(List<Cell> pattern, String SimplePattern) {
        }
    }
}
