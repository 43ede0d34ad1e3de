/*
 * Stateless helpers that format, parse and measure time. They turn epoch timestamps into date
 * strings and seconds into minute/second text. They also read elapsed seconds back from a
 * Chronometer's displayed text and parse an English date string into milliseconds. Each formatter
 * is created per call, so no state is shared between calls.
 */
package com.baidu.ugc.utils;

import android.text.TextUtils;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Durations in seconds; a month is counted as 30 days and a year as 360 days.
     */
    private static final int ONE_DAY = 60 * 60 * 24;
    private static final int TWO_DAY = ONE_DAY * 2;
    private static final int ONE_YEAR = 12 * 30 * ONE_DAY;
    private static final int ONE_MONTH = 30 * ONE_DAY;
    private static final int ONE_HOUR = 60 * 60;
    public static final int MILLISECOND_PER_SECOND = 1000;
    public static final int MILLISECOND_PER_MINUTE = 1000 * 60;
    public static final int MILLISECOND_PER_HOUR = MILLISECOND_PER_MINUTE * 60;
    /**
     * 86,400,000 milliseconds, which still fits in an int.
     */
    public static final int MILLISECOND_PER_DAY = MILLISECOND_PER_HOUR * 24;


    public static String timeStamp2Date(String timestampString, String formats) {
        if (TextUtils.isEmpty(timestampString) || timestampString.equals("null")) {
            return "";
        }
        if (formats == null || formats.isEmpty()) {
            formats = "yyyy/MM/dd HH:mm:ss";
        }
        // Appending "000" turns a seconds string into milliseconds, e.g. "12" becomes 12000;
        // non-numeric text throws NumberFormatException.
        Long timestamp = Long.valueOf(timestampString + "000");
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

    /**
     * Unlike the String overload, this one expects milliseconds already.
     */
    public static String timeStamp2Date(long timestamp, String formats) {
        if (formats == null || formats.isEmpty()) {
            formats = "yyyy/MM/dd HH:mm:ss";
        }
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

    /**
     * @param second 秒数
     * @return 格式化的时间 分钟、秒
     */
    public static String timeStamp2MinSecond(long second) {
        // Example: 125 gives "2分5秒", 120 gives "2分" because zero seconds are dropped, and 45 gives
        // "45秒".
        int seconds = (int) second;
        int minutes = seconds / 60;
        int sec = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (minutes >= 1) {
            sb.append(minutes);
            sb.append('分');
            if (sec > 0) {
                sb.append(sec);
                sb.append('秒');
            }
            
        } else {
            sb.append(sec);
            sb.append('秒');
        }
        return sb.toString();
    }
    public static String second2MinSecond(long second) {
        int seconds = (int) second;
        int minutes = seconds / 60;
        int sec = seconds % 60;
        // Both parts are zero-padded to two digits, e.g. 125 gives "02:05"; 6000 or more seconds
        // give three-digit minutes.
        return String.format("%02d", minutes) + ':' + String.format("%02d", sec);
    }
    
    /**
     * @return 计时器当前显示的时长（秒）
     */
    public static int getChronometerSeconds(Chronometer chronometer) {
        if (null == chronometer) {
            return 0;
        }
        if (null == chronometer) {
            return 0;
        }
        String text = chronometer.getText().toString();
        int interval = 0;
        // Seven characters is read as H:MM:SS, e.g. "1:02:03" gives 3723. Five characters is
        // MM:SS, e.g. "02:03" gives 123. Any other length returns 0.
        if (text.length() == 7) {
            String[] lens = text.split(":");
            if (null == lens) {
                return 0;
            }
            if (lens.length < 3) {
                return 0;
            }
            interval = Integer.parseInt(lens[0]) * 60 * 60
                    + Integer.parseInt(lens[1]) * 60 + Integer.parseInt(lens[2]);
        } else if (text.length() == 5) {
            String[] lens = text.split(":");
            if (null == lens) {
                return 0;
            }
            if (lens.length < 2) {
                return 0;
            }
            interval = Integer.parseInt(lens[0]) * 60
                    + Integer.parseInt(lens[1]);
        }
        return interval;
    }

    /**
     * The pattern takes an abbreviated month, the day, the year, the time, then AM/PM. The locale
     * is fixed to English so month names and markers parse the same on any device.
     */
    public static long getMs(String date) {
        // h is the hour 1–12, paired with an AM/PM marker. Parse failures are logged and return 0.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
        long before = 0L;
        try {
            before = formatter.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return before;
    }
}
