/*
 * Small JSON and utility helpers for the stand-in server (part of the stand-in for the WeChat MP
 * platform and the app's backend): ordered maps/lists built inline, Gson text, parsing of JSON
 * sent by the app, hashing, ids and dates.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private Json() {}

    static final SecureRandom RND = new SecureRandom();

    /** An ordered map from key/value pairs: obj("a", 1, "b", "x"). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    /** A list of the given items. */
    static List<Object> list(Object... items) { return new ArrayList<Object>(Arrays.asList(items)); }

    /** JSON text of a value (for the reply fields that the app expects as strings holding JSON). */
    static String toJson(Object o) { return StandInServer.GSON.toJson(o); }

    /** Parses JSON sent by the app into maps/lists/strings/doubles; null when it is not JSON. */
    static Object parse(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return StandInServer.GSON.fromJson(s, new TypeToken<Object>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObj(String s) {
        Object o = parse(s);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> parseList(String s) {
        Object o = parse(s);
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    /** Copy of a record without its internal keys (those starting with "_"). */
    static Map<String, Object> pub(Map<String, Object> rec) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : rec.entrySet()) if (!e.getKey().startsWith("_")) m.put(e.getKey(), e.getValue());
        return m;
    }

    static List<Object> pubAll(Collection<Map<String, Object>> recs) {
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> r : recs) l.add(pub(r));
        return l;
    }

    /** A page of a list: items [begin, begin+count). */
    static <T> List<T> page(List<T> l, int begin, int count) {
        if (begin < 0) begin = 0;
        if (count <= 0) count = l.size();
        if (begin >= l.size()) return new ArrayList<T>();
        return new ArrayList<T>(l.subList(begin, Math.min(l.size(), begin + count)));
    }

    static String text(Object o) {
        if (o == null) return "";
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    static int toInt(Object o, int def) {
        try { return (int) Double.parseDouble(text(o).trim()); } catch (Exception e) { return def; }
    }

    static long toLong(Object o, long def) {
        try { return (long) Double.parseDouble(text(o).trim()); } catch (Exception e) { return def; }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + RND.nextInt(9));
        while (sb.length() < n) sb.append(RND.nextInt(10));
        return sb.toString();
    }

    static String letters(int n) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(RND.nextInt(abc.length())));
        return sb.toString();
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String date(long epochSec) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(epochSec * 1000)); }

    static String dateTime(long epochSec) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(epochSec * 1000)); }

    /** Parses yyyy-MM-dd (start of that day, local time); def when empty or bad. */
    static long day(String d, long def) {
        try { return new SimpleDateFormat("yyyy-MM-dd").parse(d.trim()).getTime() / 1000; } catch (Exception e) { return def; }
    }

    static boolean empty(String s) { return s == null || s.isEmpty(); }
}
