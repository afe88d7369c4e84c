/*
 * Chart marker of the data screens' line charts (MPAndroidChart MarkerView). When a point is
 * touched it shows the point's ChartSimpleEntity (attached as the Entry's data): the date, then
 * "tip1：num1" and, for the two-line marker, "tip2：num2". Entries without such data show their
 * value. The marker opens to the right of points in the left half of the chart (entity.isLeft())
 * and to the left otherwise, vertically centred on the point and kept inside the chart's top.
 * The lines go into the TextViews of the given layout in order; when the layout has none, one is
 * added.
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CustomMarkerView extends MarkerView {
    private final boolean isDouble;
    private final List<TextView> textViews = new ArrayList<>();
    private final int gap;
    /** Side of the last shown point: true opens the marker to the right of it. */
    private boolean left = true;

    /**
     * @param layoutResource marker layout; its TextViews receive the lines in order
     * @param isDouble       true to show the second value (tip2/num2) as well
     */
    public CustomMarkerView(Context context, int layoutResource, boolean isDouble) {
        super(context, layoutResource);
        this.isDouble = isDouble;
        float density = getResources().getDisplayMetrics().density;
        gap = (int) (8 * density);
        collectTextViews(this);
        if (textViews.isEmpty()) {
            TextView tv = new TextView(context);
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textViews.add(tv);
        }
        for (TextView tv : textViews) {
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F2FFFFFF"));
        bg.setStroke(Math.max(1, (int) density), Color.parseColor("#CCCCCC"));
        bg.setCornerRadius(4 * density);
        setBackgroundDrawable(bg);
        int pad = (int) (6 * density);
        setPadding(pad, pad, pad, pad);
    }

    private void collectTextViews(View view) {
        if (view instanceof TextView) {
            textViews.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTextViews(group.getChildAt(i));
            }
        }
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        List<String> lines = new ArrayList<>();
        Object data = e.getData();
        if (data instanceof ChartSimpleEntity) {
            ChartSimpleEntity entity = (ChartSimpleEntity) data;
            left = entity.isLeft();
            if (notEmpty(entity.getDate())) {
                lines.add(entity.getDate());
            }
            lines.add(labelled(entity.getTip1(), entity.getNum1(), e.getVal()));
            if (isDouble && (notEmpty(entity.getTip2()) || notEmpty(entity.getNum2()))) {
                lines.add(labelled(entity.getTip2(), entity.getNum2(), e.getVal()));
            }
        } else {
            left = true;
            lines.add(new DecimalFormat("#.##").format(e.getVal()));
        }
        // One line per TextView; lines beyond the last TextView are appended to it.
        for (int i = 0; i < textViews.size(); i++) {
            TextView tv = textViews.get(i);
            if (i >= lines.size()) {
                tv.setVisibility(View.GONE);
                continue;
            }
            StringBuilder sb = new StringBuilder(lines.get(i));
            if (i == textViews.size() - 1) {
                for (int j = i + 1; j < lines.size(); j++) {
                    sb.append('\n').append(lines.get(j));
                }
            }
            tv.setText(sb.toString());
            tv.setVisibility(View.VISIBLE);
        }
        // The texts changed, so the marker takes its new wrapped size before it is drawn.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** "tip：num", or only the number without a tip; the entry's value when num is missing. */
    private static String labelled(String tip, String num, float val) {
        String value = notEmpty(num) ? num : new DecimalFormat("#.##").format(val);
        return notEmpty(tip) ? tip + "：" + value : value;
    }

    @Override
    public int getXOffset(float xpos) {
        return left ? gap : -(getWidth() + gap);
    }

    @Override
    public int getYOffset(float ypos) {
        int offset = -getHeight() / 2;
        if (ypos + offset < 0) {
            offset = (int) -ypos;
        }
        return offset;
    }
}
