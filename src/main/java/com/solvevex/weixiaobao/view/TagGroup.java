/*
 * Row-wrapping group of tag chips (the hot tags above the ranking list). setTags gives the texts
 * and, index by index, the TagColor of each chip (border, background and text colour); a missing
 * colour uses TagColor's defaults. Tapping a chip tells the OnTagClickListener its text.
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TagGroup extends ViewGroup {
    /**
     * Gap between chips in a row, in pixels, fixed at construction.
     */
    private final int horizontalSpacing;
    /**
     * Gap between rows, in pixels; none is added after the last row.
     */
    private final int verticalSpacing;
    private OnTagClickListener onTagClickListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalSpacing = dp(8);
        verticalSpacing = dp(8);
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, dp(8) is 12.5 truncated to 12; at density 2,
     * 16.5 gives 16.
     */
    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /** Replaces all chips: tags[i] is drawn with colors.get(i). */
    public void setTags(List<TagColor> colors, String... tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.length; i++) {
            // Missing, short or null-holding colour lists fall back per chip: 3 tags with a
            // 1-entry list colour only the first, the other two get new TagColor defaults.
            TagColor color = colors != null && i < colors.size() && colors.get(i) != null ? colors.get(i) : new TagColor();
            addView(createTag(tags[i], color));
        }
    }

    private TextView createTag(final String text, TagColor color) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(color.textColor);
        tv.setPadding(dp(12), dp(5), dp(12), dp(5));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color.backgroundColor);
        // Keeps the border at least one pixel when dp(1) would round to zero.
        bg.setStroke(Math.max(1, dp(1)), color.borderColor);
        bg.setCornerRadius(dp(14));
        tv.setBackgroundDrawable(bg);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setting it after setTags still reaches
                // existing chips.
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(text);
                }
            }
        });
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // maxLine is the width free for chips; with an UNSPECIFIED width it is unbounded, so all
        // chips go on a single row.
        int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, totalHeight = 0, widest = 0;
        // Chips are capped at the row width, so an overlong text is cut with an ellipsis on its
        // one line; max(0, ...) keeps the size non-negative when padding exceeds the width.
        int childSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxLine == Integer.MAX_VALUE ? 0 : maxLine),
                maxLine == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Wraps only when the row already has a chip, so a chip never leaves an empty row.
            // With maxLine 300, gap 16 and chips 120, 150, 40: 120+16+150=286 fits, 286+16+40=342
            // starts a new row.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + cw > maxLine) {
                widest = Math.max(widest, lineWidth);
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // The last row is closed after the loop; with no visible chips the content height stays 0.
        widest = Math.max(widest, lineWidth);
        totalHeight += lineHeight;
        // EXACTLY keeps the given width, AT_MOST shrinks to the widest row plus padding but not
        // past the limit, UNSPECIFIED takes the content width.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bounds are relative to this view, so the right edge is width minus right padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Mirrors the measure pass, since x equals left padding plus row width plus one gap,
            // so rows break at the same chips as measured.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + horizontalSpacing;
            // Chips in a row are top-aligned at y; the row's tallest chip sets where the next row
            // starts.
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    /**
     * Receives the chip's text, not its index, so chips with equal texts cannot be told apart.
     */
    public interface OnTagClickListener {
        void onTagClick(String tag);
    }
}
