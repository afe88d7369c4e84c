// Utils: text helpers of the reprint screen (activity.ReprintAppmsgActivity).
package com.solvevex.weixiaobao.utils;

import java.util.regex.Pattern;

public class Utils {

    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script\\s*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style\\s*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern COMMENT = Pattern.compile("<!--[\\s\\S]*?-->");
    private static final Pattern TAG = Pattern.compile("<[^>]+>");
    private static final Pattern BLANKS = Pattern.compile("[ \\t\\x0B\\f\\r\\n\\u00A0\\u3000]+");

    private Utils() {
    }

    /**
     * The text of an HTML fragment (e.g. an article's content used as its digest): scripts, styles,
     * comments and tags are removed, "&amp;nbsp;" and runs of white space become one space, and the
     * result is trimmed. Null gives "".
     */
    public static String delHTMLTag(String html) {
        if (html == null) {
            return "";
        }
        String text = SCRIPT.matcher(html).replaceAll("");
        text = STYLE.matcher(text).replaceAll("");
        text = COMMENT.matcher(text).replaceAll("");
        text = TAG.matcher(text).replaceAll("");
        text = text.replace("&nbsp;", " ");
        text = BLANKS.matcher(text).replaceAll(" ");
        return text.trim();
    }
}
