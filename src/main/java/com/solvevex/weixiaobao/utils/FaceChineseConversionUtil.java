/*
 * Emoji pictures for article comments: comments carry emojis only as "[name]" text ("[微笑]"), so
 * only that form is turned into pictures here; WeChat's short codes ("/:v", "/:ok") are left as
 * text, since in a comment they are more likely plain words or links. The table is the one
 * FaceConversionUtil reads from assets/emoji.txt.
 */
package com.solvevex.weixiaobao.utils;

import android.content.Context;
import android.text.SpannableString;

public class FaceChineseConversionUtil {

    private static FaceChineseConversionUtil instance;

    public static synchronized FaceChineseConversionUtil getInstace() {
        if (instance == null) {
            instance = new FaceChineseConversionUtil();
        }
        return instance;
    }

    public SpannableString getExpressionString(Context context, String str) {
        return FaceConversionUtil.getInstace().toSpans(context, str, true);
    }
}
