/*
 * Date arithmetic, parsing and formatting helpers built on java.util.Calendar and SimpleDateFormat
 * in the default time zone and locale. Most relative-date methods funnel into the two additive
 * getDate overloads, which add a count of a Calendar field to now or to a given date. The boundary
 * methods instead use the field-setting getDate overload, which skips -1 values. getDate(String)
 * picks a pattern from the text's shape and delegates to getDate(String, String), while getFormat
 * and getWeekday accept either a Date or a string parsed that way. No state is shared between
 * calls: each builds its own Calendar or formatter.
 */
package com.tordevo.sys.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Adds count units of the Calendar field type, such as Calendar.DAY_OF_MONTH, to the current
     * time; a negative count moves backwards, and Calendar.add carries into larger fields, so
     * adding one hour at 23:30 lands on the next day.
     */
    public static Date getDate(int type, int count) {

        Calendar ca = Calendar.getInstance();
        ca.add(type, count);
        return ca.getTime();
    }

    /**
     * Same as the previous overload but starting from date instead of now; date is only read, and
     * the changes happen on the Calendar.
     */
    public static Date getDate(Date date, int type, int count) {

        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.add(type, count);
        return ca.getTime();
    }

    // A value of -1 leaves the corresponding field unchanged.
    public static Date getDate(Date date, int year, int month, int day, int hour, int minute, int second, int millsecond) {

        Calendar ca = Calendar.getInstance();
        ca.setTime(date);

        // Fields are set from year down to millisecond and resolved together by getTime; MONTH is
        // zero-based, so 0 means January, and out-of-range values roll over because a Calendar is
        // lenient by default.
        if (-1 != year) {
            ca.set(Calendar.YEAR, year);
        }

        if (-1 != month) {
            ca.set(Calendar.MONTH, month);
        }

        if (-1 != day) {
            ca.set(Calendar.DAY_OF_MONTH, day);
        }

        if (-1 != hour) {
            ca.set(Calendar.HOUR_OF_DAY, hour);
        }

        if (-1 != minute) {
            ca.set(Calendar.MINUTE, minute);
        }

        if (-1 != second) {
            ca.set(Calendar.SECOND, second);
        }

        if (-1 != millsecond) {
            ca.set(Calendar.MILLISECOND, millsecond);
        }

        return ca.getTime();
    }

    /**
     * Treats the argument as seconds since the epoch, so 90 becomes 90000 milliseconds; a null
     * Long fails on unboxing.
     */
    public static Date getDateBySecond(Long second) {

        return new Date(second * 1000);
    }

    public static Date getDateBySecond(String second) {

        // Input that StringUtil.isNull reports yields the current time; otherwise the text must be
        // a decimal integer, or new Long throws NumberFormatException.
        if (StringUtil.isNull(second)) {
            return new Date();
        } else {
            return new Date(new Long(second) * 1000);
        }
    }

    /**
     * Chooses a pattern from whether the trimmed text contains a space and a dash and from its
     * length, then parses with it; a 16-character value with both gets yyyy-MM-dd HH:mm, and 15
     * characters with a space but no dash gets yyyyMMdd HHmmss.
     */
    public static Date getDate(String datetime) {

        if (StringUtil.isNull(datetime)) {
            return new Date();
        }

        // Trimming must come first because the length checks below count every character.
        datetime = datetime.trim();

        // Fallback for any length no case matches; such input is parsed as yyyy-MM-dd and yields
        // null if it does not fit.
        String format = "yyyy-MM-dd";

        if (datetime.indexOf(" ") != -1) {
            if (datetime.indexOf("-") != -1) {
                // Lengths match the pattern widths: 13 is a date plus hour, 16 adds minutes, 19
                // adds seconds, and 23 adds a space and three millisecond digits.
                switch (datetime.length()) {
                    case 13:
                        format = "yyyy-MM-dd HH";
                        break;
                    case 16:
                        format = "yyyy-MM-dd HH:mm";
                        break;
                    case 19:
                        format = "yyyy-MM-dd HH:mm:ss";
                        break;
                    case 23:
                        format = "yyyy-MM-dd HH:mm:ss SSS";
                        break;
                }
            } else {
                switch (datetime.length()) {
                    case 11:
                        format = "yyyyMMdd HH";
                        break;
                    case 13:
                        format = "yyyyMMdd HHmm";
                        break;
                    case 15:
                        format = "yyyyMMdd HHmmss";
                        break;
                    case 19:
                        format = "yyyyMMdd HHmmss SSS";
                        break;
                }
            }
        } else {
            if (datetime.indexOf("-") != -1) {
                switch (datetime.length()) {
                    case 7:
                        format = "yyyy-MM";
                        break;
                    case 10:
                        format = "yyyy-MM-dd";
                        break;
                }
            } else {
                // Compact digit-only forms; length 10 here means year through hour, unlike the
                // dashed length 10 above, which is a plain date.
                switch (datetime.length()) {
                    case 4:
                        format = "yyyy";
                        break;
                    case 6:
                        format = "yyyyMM";
                        break;
                    case 8:
                        format = "yyyyMMdd";
                        break;
                    case 10:
                        format = "yyyyMMddHH";
                        break;
                    case 12:
                        format = "yyyyMMddHHmm";
                        break;
                    case 14:
                        format = "yyyyMMddHHmmss";
                        break;
                    case 17:
                        format = "yyyyMMddHHmmssSSS";
                        break;
                }
            }
        }

        return getDate(datetime, format);
    }

    /**
     * Parse failures are printed and null is returned, so callers must handle null; getFormat and
     * getWeekday treat that null as the current time.
     */
    public static Date getDate(String datetime, String format) {

        // A new formatter is built on each call because SimpleDateFormat keeps mutable state while
        // parsing.
        DateFormat df = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = df.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The keywords SECOND and MILL_SECOND return epoch seconds or milliseconds as text; any other
     * format is a template whose tokens are replaced with the date's fields. A null date means
     * now, and a null format throws NullPointerException at the equals call.
     */
    public static String getFormat(Date date, String format) {
        if (date == null) {
            date = new Date();
        }

        if (format.equals("SECOND")) {
            return date.getTime() / 1000 + "";
        } else if (format.equals("MILL_SECOND")) {
            return date.getTime() + "";
        } else {
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);

            String year = StringUtil.format(ca.get(Calendar.YEAR), "0000");
            // Calendar.MONTH is zero-based, hence the plus one, so the first month is formatted
            // from 1.
            String month = StringUtil.format(ca.get(Calendar.MONTH) + 1, "00");
            String day = StringUtil.format(ca.get(Calendar.DAY_OF_MONTH), "00");
            String hour = StringUtil.format(ca.get(Calendar.HOUR_OF_DAY), "00");
            String minute = StringUtil.format(ca.get(Calendar.MINUTE), "00");
            String second = StringUtil.format(ca.get(Calendar.SECOND), "00");
            String millSecond = StringUtil.format(ca.get(Calendar.MILLISECOND), "000");

            // Tokens are replaced case-sensitively in a fixed order, so MM means month and mm
            // means minute, and ms becomes the millisecond text last; replaceAll treats each token
            // as a regular expression, which these plain letters match literally.
            return format.replaceAll("yyyy", year).replaceAll("MM", month).replaceAll("dd", day).replaceAll("HH", hour).replaceAll("mm", minute).replaceAll("ss",
                    second).replace("ms", millSecond);
        }
    }

    /**
     * Parses with the shape-based getDate(String), so blank or unparseable input is formatted as
     * the current time.
     */
    public static String getFormat(String datetime, String format) {
        return getFormat(getDate(datetime), format);
    }

    /**
     * Returns one fixed label per Calendar day-of-week constant; a null date means today.
     */
    public static String getWeekday(Date date) {
        if (date == null) {
            date = new Date();
        }

        Calendar ca = Calendar.getInstance();
        ca.setTime(date);

        String weekday = "";

        switch (ca.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekday = "周日";
                break;
            case Calendar.MONDAY:
                weekday = "周一";
                break;
            case Calendar.TUESDAY:
                weekday = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekday = "周三";
                break;
            case Calendar.THURSDAY:
                weekday = "周四";
                break;
            case Calendar.FRIDAY:
                weekday = "周五";
                break;
            case Calendar.SATURDAY:
                weekday = "周六";
                break;
        }

        return weekday;
    }

    /**
     * Blank or unparseable text falls back to today's label through the null handling above.
     */
    public static String getWeekday(String datetime) {
        return getWeekday(getDate(datetime));
    }

    /**
     * Whole days between two instants: the millisecond difference divided by 86,400,000 and
     * truncated toward zero, so 47 hours gives 1 and minus 47 hours gives -1; local calendar days
     * are not considered.
     */
    public static long getIntervalDay(Date start, Date end) {

        return (end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24);
    }

    /**
     * Only start is moved back to its midnight, so a start at 14:00 and an end at 10:00 the next
     * day, 20 hours apart, count as 34 hours and give 1 instead of 0.
     */
    public static long getIntervalDayIgnore(Date start, Date end) {

        start = getFirstSecondInDay(start);

        return getIntervalDay(start, end);
    }

    /**
     * Counts month-field steps and ignores the day: the last day of one month to the first day of
     * the next gives 1, and the same month in consecutive years gives 12.
     */
    public static int getIntervalMonth(Date start, Date end) {
        Calendar ca = Calendar.getInstance();

        ca.setTime(start);
        int startYear = ca.get(Calendar.YEAR);
        int startMonth = ca.get(Calendar.MONTH);

        ca.setTime(end);
        int endYear = ca.get(Calendar.YEAR);
        int endMonth = ca.get(Calendar.MONTH);

        return (endMonth - startMonth) + ((endYear - startYear) * 12);
    }

    /**
     * Compares year fields only, so the last moment of one year and the first moment of the next
     * differ by 1.
     */
    public static int getIntervalYear(Date start, Date end) {
        Calendar ca = Calendar.getInstance();

        ca.setTime(start);
        int startYear = ca.get(Calendar.YEAR);

        ca.setTime(end);
        int endYear = ca.get(Calendar.YEAR);

        return endYear - startYear;
    }

    /**
     * The getPrev and getNext overloads below negate count or pass it through to the additive
     * getDate overloads; the named variants fix the field to day, month, year, hour, minute or
     * second.
     */
    public static Date getPrev(int type) {
        return getDate(type, -1);
    }

    public static Date getPrev(int type, int count) {
        return getDate(type, 0 - count);
    }

    public static Date getPrev(Date date, int type, int count) {
        return getDate(date, type, 0 - count);
    }

    public static Date getNext(int type) {
        return getDate(type, 1);
    }

    public static Date getNext(int type, int count) {
        return getDate(type, count);
    }

    public static Date getNext(Date date, int type, int count) {
        return getDate(date, type, count);
    }

    public static Date getPrevDay() {
        return getDate(Calendar.DAY_OF_MONTH, -1);
    }

    public static Date getPrevDay(int count) {
        return getDate(Calendar.DAY_OF_MONTH, 0 - count);
    }

    public static Date getPrevDay(Date date) {
        return getDate(date, Calendar.DAY_OF_MONTH, -1);
    }

    public static Date getPrevDay(Date date, int count) {
        return getDate(date, Calendar.DAY_OF_MONTH, 0 - count);
    }

    public static Date getNextDay() {
        return getDate(Calendar.DAY_OF_MONTH, 1);
    }

    public static Date getNextDay(int count) {
        return getDate(Calendar.DAY_OF_MONTH, count);
    }

    public static Date getNextDay(Date date) {
        return getDate(date, Calendar.DAY_OF_MONTH, 1);
    }

    public static Date getNextDay(Date date, int count) {
        return getDate(date, Calendar.DAY_OF_MONTH, count);
    }

    /**
     * Month steps go through Calendar.add, which clamps the day to the target month's length, so
     * stepping back one month from the 31st of a month that follows a 30-day month lands on the
     * 30th.
     */
    public static Date getPrevMonth() {
        return getDate(Calendar.MONTH, -1);
    }

    public static Date getPrevMonth(int count) {
        return getDate(Calendar.MONTH, 0 - count);
    }

    public static Date getPrevMonth(Date date) {
        return getDate(date, Calendar.MONTH, -1);
    }

    public static Date getPrevMonth(Date date, int count) {
        return getDate(date, Calendar.MONTH, 0 - count);
    }

    public static Date getNextMonth() {
        return getDate(Calendar.MONTH, 1);
    }

    public static Date getNextMonth(int count) {
        return getDate(Calendar.MONTH, count);
    }

    public static Date getNextMonth(Date date) {
        return getDate(date, Calendar.MONTH, 1);
    }

    public static Date getNextMonth(Date date, int count) {
        return getDate(date, Calendar.MONTH, count);
    }

    public static Date getPrevYear() {
        return getDate(Calendar.YEAR, -1);
    }

    public static Date getPrevYear(int count) {
        return getDate(Calendar.YEAR, 0 - count);
    }

    public static Date getPrevYear(Date date) {
        return getDate(date, Calendar.YEAR, -1);
    }

    public static Date getPrevYear(Date date, int count) {
        return getDate(date, Calendar.YEAR, 0 - count);
    }

    public static Date getNextYear() {
        return getDate(Calendar.YEAR, 1);
    }

    public static Date getNextYear(int count) {
        return getDate(Calendar.YEAR, count);
    }

    public static Date getNextYear(Date date) {
        return getDate(date, Calendar.YEAR, 1);
    }

    public static Date getNextYear(Date date, int count) {
        return getDate(date, Calendar.YEAR, count);
    }

    public static Date getPrevHour() {
        return getDate(Calendar.HOUR_OF_DAY, -1);
    }

    public static Date getPrevHour(int count) {
        return getDate(Calendar.HOUR_OF_DAY, 0 - count);
    }

    public static Date getPrevHour(Date date) {
        return getDate(date, Calendar.HOUR_OF_DAY, -1);
    }

    public static Date getPrevHour(Date date, int count) {
        return getDate(date, Calendar.HOUR_OF_DAY, 0 - count);
    }

    public static Date getNextHour() {
        return getDate(Calendar.HOUR_OF_DAY, 1);
    }

    public static Date getNextHour(int count) {
        return getDate(Calendar.HOUR_OF_DAY, count);
    }

    public static Date getNextHour(Date date) {
        return getDate(date, Calendar.HOUR_OF_DAY, 1);
    }

    public static Date getNextHour(Date date, int count) {
        return getDate(date, Calendar.HOUR_OF_DAY, count);
    }

    public static Date getPrevMinute() {
        return getDate(Calendar.MINUTE, -1);
    }

    public static Date getPrevMinute(int count) {
        return getDate(Calendar.MINUTE, 0 - count);
    }

    public static Date getPrevMinute(Date date) {
        return getDate(date, Calendar.MINUTE, -1);
    }

    public static Date getPrevMinute(Date date, int count) {
        return getDate(date, Calendar.MINUTE, 0 - count);
    }

    public static Date getNextMinute() {
        return getDate(Calendar.MINUTE, 1);
    }

    public static Date getNextMinute(int count) {
        return getDate(Calendar.MINUTE, count);
    }

    public static Date getNextMinute(Date date) {
        return getDate(date, Calendar.MINUTE, 1);
    }

    public static Date getNextMinute(Date date, int count) {
        return getDate(date, Calendar.MINUTE, count);
    }

    public static Date getPrevSecond() {
        return getDate(Calendar.SECOND, -1);
    }

    public static Date getPrevSecond(int count) {
        return getDate(Calendar.SECOND, 0 - count);
    }

    public static Date getPrevSecond(Date date) {
        return getDate(date, Calendar.SECOND, -1);
    }

    public static Date getPrevSecond(Date date, int count) {
        return getDate(date, Calendar.SECOND, 0 - count);
    }

    public static Date getNextSecond() {
        return getDate(Calendar.SECOND, 1);
    }

    public static Date getNextSecond(int count) {
        return getDate(Calendar.SECOND, count);
    }

    public static Date getNextSecond(Date date) {
        return getDate(date, Calendar.SECOND, 1);
    }

    public static Date getNextSecond(Date date, int count) {
        return getDate(date, Calendar.SECOND, count);
    }

    /**
     * The boundary helpers reuse the field-setting getDate with -1 for the fields to keep; month 0
     * is January and day 1 is the first of the month.
     */
    public static Date getFirstSecondInHour(Date date) {
        return getDate(date, -1, -1, -1, -1, 0, 0, 0);
    }

    public static Date getFirstSecondInDay(Date date) {
        return getDate(date, -1, -1, -1, 0, 0, 0, 0);
    }

    public static Date getFirstSecondInMonth(Date date) {
        return getDate(date, -1, -1, 1, 0, 0, 0, 0);
    }

    public static Date getFirstSecondInYear(Date date) {
        return getDate(date, -1, 0, 1, 0, 0, 0, 0);
    }

    /**
     * Steps to the next unit, truncates to its start, then subtracts one second, so the result is
     * the start of the unit's last second with millisecond 0, such as 23:59:59.000 for a day.
     */
    public static Date getLastSecondInHour(Date date) {
        return getPrevSecond(getDate(getNextHour(date), -1, -1, -1, -1, 0, 0, 0));
    }

    public static Date getLastSecondInDay(Date date) {
        return getPrevSecond(getDate(getNextDay(date), -1, -1, -1, 0, 0, 0, 0));
    }

    /**
     * Clamping in getNextMonth does not matter because the day is then set to 1: the 31st moves to
     * the next month's last day, then to that month's first, and one second earlier is the source
     * month's last second.
     */
    public static Date getLastSecondInMonth(Date date) {
        return getPrevSecond(getDate(getNextMonth(date), -1, -1, 1, 0, 0, 0, 0));
    }

    public static Date getLastSecondInYear(Date date) {
        return getPrevSecond(getDate(getNextYear(date), -1, 0, 1, 0, 0, 0, 0));
    }

    /**
     * Prints sample results; the four interval lines compare pairs 20, 28, -4 and 4 hours apart
     * and print 0, 1, 0 and 0 because getIntervalDay truncates toward zero.
     */
    public static void main(String[] args) {
        System.out.println(getFormat(getPrevYear(getFirstSecondInDay(new Date()), 18), "yyyy-MM-dd HH:mm:ss"));
        System.out.println("000000199001010000".substring(6, 14));

        System.out.println(getIntervalDay(DateUtil.getDate("20151225 140401"), DateUtil.getDate("20151226 100401")));
        System.out.println(getIntervalDay(DateUtil.getDate("20151225 140401"), DateUtil.getDate("20151226 180401")));
        System.out.println(getIntervalDay(DateUtil.getDate("20151225 140401"), DateUtil.getDate("20151225 100401")));
        System.out.println(getIntervalDay(DateUtil.getDate("20151225 140401"), DateUtil.getDate("20151225 180401")));
    }
}
