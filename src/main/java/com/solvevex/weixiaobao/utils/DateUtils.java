// DateUtils: date helpers of the data, timer and advert screens. Dates travel as "yyyy-MM-dd" text
// (the MP data API's ref_date format) and times as epoch milliseconds, all in the phone's time zone.
package com.solvevex.weixiaobao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** The date format of every "date" string the app passes around. */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final long MINUTE = 60L * 1000L;
    private static final long DAY = 24L * 60L * MINUTE;
    /**
     * Epoch values below this are seconds, not milliseconds: the MP platform sends unix seconds
     * (sent_info.time), the app's own server milliseconds (real_push_time). 10^11 s is far in the
     * future while 10^11 ms is in 1973, so the two never overlap for real times.
     */
    private static final long SECONDS_LIMIT = 100000000000L;

    private DateUtils() {
    }

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /** Formats an epoch time (milliseconds, or unix seconds) with the pattern. */
    public static String formatDataTime(long time, String pattern) {
        long millis = Math.abs(time) < SECONDS_LIMIT ? time * 1000L : time;
        return format(pattern).format(new Date(millis));
    }

    /** Parses a date/time text with the pattern to epoch milliseconds; 0 when it does not parse. */
    public static long formatDataTimeLong(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            return format(pattern).parse(text.trim()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** A "yyyy-MM-dd HH:mm:ss" text as unix seconds in text (the form of the MP send_time field). */
    public static String formatDataTime2(String text) {
        return String.valueOf(formatDataTimeLong(text, "yyyy-MM-dd HH:mm:ss") / 1000L);
    }

    /** The date {@code days} days from today (negative: in the past) as "yyyy-MM-dd". */
    public static String getOtherDateTime(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return format(DATE_FORMAT).format(calendar.getTime());
    }

    /**
     * The date {@code days} days from the given "yyyy-MM-dd" date, as "yyyy-MM-dd"; the date itself
     * is returned unchanged when it does not parse.
     */
    public static String getNearDateTime(String date, int days) {
        SimpleDateFormat sdf = format(DATE_FORMAT);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(date));
            calendar.add(Calendar.DATE, days);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /** Whether {@code first} is strictly earlier than {@code second}; both in {@code pattern}. */
    public static boolean compareDate(String first, String second, String pattern) throws ParseException {
        SimpleDateFormat sdf = format(pattern);
        return sdf.parse(first).before(sdf.parse(second));
    }

    /**
     * Whether {@code date} lies strictly before {@code limit}; both in {@code pattern}. A text that
     * does not parse counts as not before.
     */
    public static boolean compareDateBefore(String date, String limit, String pattern) {
        try {
            return compareDate(date, limit, pattern);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Whether the "yyyy-MM-dd" date is yesterday. */
    public static boolean judgeLastDate(String date) {
        return getOtherDateTime(-1).equals(date);
    }

    /**
     * Whole calendar days from the day of {@code time} (epoch ms) to today: 0 for today, 1 for
     * yesterday, negative for a day in the future.
     */
    public static int judgmentDateMove(long time) {
        long then = startOfDay(time);
        long today = startOfDay(System.currentTimeMillis());
        return (int) Math.round((today - then) / (double) DAY);
    }

    /** Whole minutes from {@code from} to {@code to} (epoch ms); negative when {@code to} is earlier. */
    public static long getLongDistanceHour(long from, long to) {
        return (to - from) / MINUTE;
    }

    /** Whether the "yyyy-MM-dd" date falls on a Saturday or Sunday (false when it does not parse). */
    public static boolean isWeekendMethod(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format(DATE_FORMAT).parse(date));
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The hour of day now, 0-23. */
    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
