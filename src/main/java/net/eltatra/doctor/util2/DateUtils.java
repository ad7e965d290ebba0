/*
 * Formats and parses timestamps with SimpleDateFormat and turns millisecond spans into short
 * Chinese labels for time ahead or time ago. The three shared formatters are used only by
 * synchronized getters. The remaining methods build a fresh formatter on each call. The relative
 * labels treat a month as 30 days and a year as 365 days. The parsing helpers print a
 * ParseException and return null or a fallback instead of throwing.
 */
package net.eltatra.doctor.util2;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Milliseconds in one day. Dividing a long by this int is whole-number division, so the
     * fraction is already dropped before any Math.floor.
     */
    private static final int ONEDAY = 24 * 60 * 60 * 1000;

    /**
     * SimpleDateFormat keeps mutable state while formatting, so these shared instances are touched
     * only from the synchronized methods, which lock on the class.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);
    private static SimpleDateFormat dateHourFormat = new SimpleDateFormat(
            "yyyy-MM-dd   HH:mm", Locale.CHINA);
    private static SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd_HH_mm_ss", Locale.CHINA);

    public static long dateToLong(Date d) {
        return d.getTime();
    }

    /**
     * Builds a new formatter with the default locale on each call, so it needs no lock.
     */
    public static String dateToString(Date data, String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(data);
    }

    public static synchronized String getDate() {
        return dateFormat.format(new Date());
    }

    public static synchronized String getDate(long date) {
        return dateFormat.format(new Date(date));
    }

    public static synchronized String getDateAndTime() {
        return dateAndTimeFormat.format(new Date());
    }

    public static synchronized String getDateAndTime(long date) {
        return dateAndTimeFormat.format(new Date(date));
    }

    public static synchronized String getDateHour(long date) {
        return dateHourFormat.format(new Date(date));
    }

    /**
     * Completed years from the birthday to now: one less while this year's birthday is still to
     * come. A birthday in the future gives a negative number.
     */
    public static int getAge(long birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Compares the month first, then the day of the month. With now on day 3 and the birthday
        // on day 10 of the same month, 3 < 10, so the year is not yet complete.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    /**
     * Labels a remaining span in milliseconds. Under an hour gives one fixed phrase; otherwise it
     * gives whole hours, days, 30-day months or 365-day years. Example: 5,400,000 ms passes the
     * one-hour test and is under a day, so 5,400,000 / 3,600,000 = 1 by long division.
     */
    public static String getDifferenceTime(long date) {
        String timestr = "";
        DecimalFormat df = new DecimalFormat("#");
        if (date < 60 * 60 * 1000) {
            timestr = "即将开启";
        } else if (date < ONEDAY) {
            timestr = df.format(Math.floor(date / (60 * 60 * 1000))) + "小时后开启";
        } else if (date < 30.0 * 24 * 60 * 60 * 1000) {
            timestr = df.format(Math.floor(date / ONEDAY))
                    + "天后开启";
        } else if (date < 365.0 * 24 * 60 * 60 * 1000) {
            double d = Math.floor(date / (30.0 * 24 * 60 * 60 * 1000));
            if (d < 0) {
                d = Math.abs(d);
            }
            timestr = df.format(d) + "月后开启";
        } else {
            timestr = df.format(Math.floor(date / (365.0 * 24 * 60 * 60 * 1000)))
                    + "年后开启";
        }

        return timestr;
    }

    /**
     * Labels a timestamp against local midnight at the start of today. Today or any later time,
     * the previous day, the day before that, a weekday name for up to a week back, and otherwise
     * month, day and time.
     */
    public static String getFriendlyDate(long date) {
        String weekStr[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
                "星期日" };
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);// 当天日期，0点0分0秒
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long currentDay = c.getTimeInMillis();

        SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String hourAndMinute = dataFormat.format(new Date(date));

        c.setTimeInMillis(date);

        // The later tests divide the distance before midnight by a day with long division. 5 hours
        // gives 0 (the previous day), 30 hours gives 1, and 2 to 6 give the weekday name indexed
        // by the 1-based DAY_OF_WEEK.
        if (date >= currentDay) {
            return "今天 " + hourAndMinute;
        } else if ((currentDay - date) / ONEDAY == 0) {
            return "昨天" + hourAndMinute;
        } else if ((currentDay - date) / ONEDAY == 1) {
            return "前天" + hourAndMinute;
        } else if (c.get(Calendar.DAY_OF_WEEK) > 0
                && (currentDay - date) / ONEDAY < 7) {
            // DAY_OF_WEEK starts at 1 for Sunday
            return weekStr[c.get(Calendar.DAY_OF_WEEK) - 1] + " " + hourAndMinute;
        }

        else {
            // Seven or more whole days before midnight shows month, day and 24-hour time without
            // the year.
            dataFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            return dataFormat.format(new Date(date));
        }
    }

    /**
     * Same today and previous-two-days logic as getFriendlyDate, but with 12-hour time. The
     * pattern letter a adds the locale's morning or afternoon marker. With no weekday branch, two
     * or more whole days before midnight shows month and day.
     */
    public static String getFriendlyDate12(long date) {
        String weekStr[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
                "星期日" };
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);// 当天日期，0点0分0秒
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long currentDay = c.getTimeInMillis();

        SimpleDateFormat dataFormat = new SimpleDateFormat("ahh:mm", Locale.CHINA);
        String hourAndMinute = dataFormat.format(new Date(date));

        c.setTimeInMillis(date);

        if (date >= currentDay) {
            return "今天   " + hourAndMinute;
        } else if ((currentDay - date) / ONEDAY == 0) {
            return "昨天  " + hourAndMinute;
        } else if ((currentDay - date) / ONEDAY == 1) {
            return "前天  " + hourAndMinute;
        } else {
            dataFormat = new SimpleDateFormat("MM月dd日  ahh:mm", Locale.CHINA);
            return dataFormat.format(new Date(date));
        }
    }

    /**
     * A time later than now makes the difference negative. That falls into the first branch and
     * yields a negative seconds count.
     */
    public static String getPastDate(long time) {
        String label = "";
        long elapsed = new Date().getTime() - time;
        DecimalFormat df = new DecimalFormat("#");
        // Seconds and minutes are computed in double and floored. For example, 125,000 ms gives
        // floor(125000 / 60000.0) = 2 minutes.
        if (elapsed < 60 * 1000) {
            label = df.format(Math.floor((elapsed * 1.0) / (1000))) + "秒前";
        } else if (elapsed < 60 * 60 * 1000) {
            label = df.format(Math.floor((elapsed * 1.0) / (60 * 1000))) + "分钟前";
        } else if (elapsed < ONEDAY) {
            label = df.format(Math.floor(elapsed / (60 * 60 * 1000))) + "小时前";
        } else if (elapsed < 30.0 * 24 * 60 * 60 * 1000) {
            label = df.format(Math.floor(elapsed / ONEDAY)) + "天前";
        } else if (elapsed < 365.0 * 24 * 60 * 60 * 1000) {
            double tempT = Math.floor(elapsed / (30.0 * 24 * 60 * 60 * 1000));
            if (tempT < 0) {
                tempT = Math.abs(tempT);
            }
            label = df.format(tempT) + "月前";
        } else {
            label = df.format(Math.floor(elapsed / (365.0 * 24 * 60 * 60 * 1000)))
                    + "年前";
        }

        return label;
    }

    /**
     * Parses a compact year-month-day string at local midnight and returns seconds, not
     * milliseconds, since the epoch. If parsing fails, the current time set before the try is
     * returned instead.
     */
    public static long getStringToDate(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime() / 1000;
    }

    /**
     * Keeps only the fields the pattern holds by formatting and then parsing back. With a day-only
     * pattern the result is that day's midnight. Returns null when the formatted text cannot be
     * parsed back.
     */
    public static Date longToDate(long time, String format) {
        return stringToDate(dateToString(new Date(time), format), format);
    }

    /**
     * Zero means no time and gives an empty string.
     */
    public static String longToString(long currentTime, String formatType) throws ParseException {
        if (currentTime == 0)
            return "";
        else
            return dateToString(longToDate(currentTime, formatType), formatType);
    }

    /**
     * Null input, or text that fails to parse, yields null, so callers must check the result.
     */
    public static Date stringToDate(String dateString, String formatStr) {
        Date date = null;
        if (dateString != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);
            try {
                date = dateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }
}
