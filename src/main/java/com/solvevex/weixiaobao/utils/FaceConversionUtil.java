/*
 * The emoji table of chats and its conversion into pictures. The table is assets/emoji.txt, one
 * "code,name" line per emoji (code = WeChat's text code such as "/::)", name = its Chinese name;
 * the code may itself contain commas, the name is after the last one). Entry n is drawn with
 * drawable emoji_n. A message may carry either form: "/::)" as WeChat sends it or "[微笑]" as the
 * panel inserts it; getExpressionString shows both as pictures, the text underneath stays as it
 * was, so what is sent is the text form. emojiLists holds the picker pages (20 emojis and the
 * delete key each); it is one list filled in place by getFileText, so screens may take the
 * reference before the table is read.
 */
package com.solvevex.weixiaobao.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.func.ChatEmoji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConversionUtil {

    private static final String EMOJI_FILE = "emoji.txt";
    /** Emojis per picker page; the delete key is added after them (3 rows of 7). */
    private static final int PAGE_SIZE = 20;
    /** Size of an emoji picture in text, in dp. */
    private static final int FACE_DP = 20;
    /** "[name]" of up to 8 characters, the form used by the panel and by article comments. */
    private static final Pattern NAME_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    private static FaceConversionUtil instance;

    /** Picker pages; filled in place by getFileText. */
    public final List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    /** "[name]" and code → drawable id. */
    private final Map<String, Integer> faces = new HashMap<String, Integer>();
    /** "[name]" or any code, longest code first. */
    private Pattern pattern;

    public static synchronized FaceConversionUtil getInstace() {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    /** Reads the emoji table once; later calls return at once. */
    public synchronized void getFileText(Context context) {
        if (pattern != null) {
            return;
        }
        List<ChatEmoji> all = new ArrayList<ChatEmoji>();
        List<String> codes = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_FILE), "UTF-8"));
            String line;
            int n = 0;
            while ((line = reader.readLine()) != null) {
                int comma = line.lastIndexOf(',');
                if (comma <= 0 || comma == line.length() - 1) {
                    continue;
                }
                n++;
                int id = context.getResources().getIdentifier("emoji_" + n, "drawable", context.getPackageName());
                if (id == 0) {
                    continue;
                }
                String code = line.substring(0, comma).trim();
                String name = "[" + line.substring(comma + 1).trim() + "]";
                faces.put(code, id);
                faces.put(name, id);
                codes.add(code);
                all.add(new ChatEmoji(id, name));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Longest code first, so "/::-|" is not cut short by a shorter code with the same start.
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        StringBuilder sb = new StringBuilder(NAME_PATTERN.pattern());
        for (String code : codes) {
            sb.append('|').append(Pattern.quote(code));
        }
        pattern = Pattern.compile(sb.toString());
        for (int i = 0; i < all.size(); i += PAGE_SIZE) {
            List<ChatEmoji> page = new ArrayList<ChatEmoji>(all.subList(i, Math.min(i + PAGE_SIZE, all.size())));
            page.add(new ChatEmoji(R.drawable.face_del_icon, ""));
            emojiLists.add(page);
        }
    }

    /** The text with every known emoji code or "[name]" shown as its picture. */
    public SpannableString getExpressionString(Context context, String str) {
        return toSpans(context, str, false);
    }

    /** One emoji for the input box: its text, shown as the picture imgId. */
    public SpannableString addFace(Context context, int imgId, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (!TextUtils.isEmpty(text)) {
            spannable.setSpan(faceSpan(context, imgId), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** namesOnly: only "[name]" forms become pictures (used for article comments). */
    SpannableString toSpans(Context context, String str, boolean namesOnly) {
        SpannableString spannable = new SpannableString(str == null ? "" : str);
        if (spannable.length() == 0) {
            return spannable;
        }
        getFileText(context);
        Matcher matcher = (namesOnly ? NAME_PATTERN : pattern).matcher(spannable);
        while (matcher.find()) {
            Integer id = faces.get(matcher.group());
            if (id != null) {
                spannable.setSpan(faceSpan(context, id), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private ImageSpan faceSpan(Context context, int imgId) {
        Drawable drawable = context.getResources().getDrawable(imgId);
        int size = Math.round(FACE_DP * context.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
