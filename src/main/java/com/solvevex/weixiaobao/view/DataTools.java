/*
 * Size helper of the data screens: converts dp to pixels for the current screen density
 * (SingleArticleDataFragment sizes its position popup with it).
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;

public class DataTools {

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
