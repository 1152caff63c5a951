/*
 * Static calendar helpers that snap dates to day, week and month boundaries in the default time
 * zone and locale, build and compare dates, and turn minutes or times into zero-padded HH:mm text.
 * Each method makes its own Calendar, so calls share no state. Start boundaries go through setZero
 * and end boundaries through setPreMidnight, which gives inclusive ranges from 00:00:00.000 to
 * 23:59:59.999 of the local day.
 */
package cz.elnotra.wifitimetracker;

import cz.elnotra.wifitimetracker.db.Record;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;

public class DateUtil {

    private final static String TAG = "Util";
    /**
     * Fixed 86,400,000 ms day used by daysBetween; the product fits in int before it is widened to
     * long.
     */
    private final static long DAY = 1000 * 60 * 60 * 24;

    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setZero(calendar);
        return calendar.getTime();
    }

    public static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setPreMidnight(calendar);
        return calendar.getTime();
    }

    public static Date startOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        // Moves within the current week to the locale's first weekday, which may fall in the
        // previous month or year.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        setZero(calendar);
        return calendar.getTime();
    }

    public static Date endOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        // Locales whose weeks start on Monday end the week on Sunday; any other first day is taken
        // to end on Saturday.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() == Calendar.MONDAY ? Calendar.SUNDAY : Calendar.SATURDAY);
        setPreMidnight(calendar);
        return calendar.getTime();
    }

    public static Date startOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        setZero(calendar);
        return calendar.getTime();
    }

    public static Date endOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum yields 28 to 31 depending on the month and leap year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        setPreMidnight(calendar);
        return calendar.getTime();
    }

    private static void setZero(Calendar cal) {
        cal.set(HOUR_OF_DAY, 0);
        cal.set(MINUTE, 0);
        cal.set(SECOND, 0);
        cal.set(MILLISECOND, 0);
    }

    private static void setPreMidnight(Calendar cal) {
        cal.set(HOUR_OF_DAY, 23);
        cal.set(MINUTE, 59);
        cal.set(SECOND, 59);
        cal.set(MILLISECOND, 999);
    }

    /**
     * Uses the stop time, else getPossibleStop, else now, and truncates to whole minutes, so 90
     * seconds counts as 1.
     */
    public static long countMinutes(Record record) {
        Date from = record.getStart();
        Date to = record.getStop();
        if (to == null) {
            to = record.getPossibleStop();
        }
        if (to == null) {
            to = new Date();
        }
        return (to.getTime() - from.getTime()) / 60000;
    }

    /**
     * Pads 0 to 9 with a leading zero: 7 gives "07", 12 stays "12".
     */
    public static String twoDigit(long value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Adds the months before setting day 1, so the 31st plus one month lands on the first of the
     * next month, because Calendar clamps to that month's last day first.
     */
    public static Date addMonths(long date, int number) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(date);
        calendar.add(Calendar.MONTH, number);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        setZero(calendar);
        return calendar.getTime();
    }

    /**
     * Difference in calendar months of date1 minus date2, ignoring the day: March of one year
     * against November of the year before gives 2 - 10 + 1 * 12 = 4.
     */
    public static int getMonthsBetween(long date1, long date2) {
        Calendar calendar1 = Calendar.getInstance(Locale.getDefault());
        calendar1.setTimeInMillis(date1);
        Calendar calendar2 = Calendar.getInstance(Locale.getDefault());
        calendar2.setTimeInMillis(date2);

        int month = calendar1.get(Calendar.MONTH) - calendar2.get(Calendar.MONTH);
        int year = calendar1.get(Calendar.YEAR) - calendar2.get(Calendar.YEAR);
        return month + year * 12;
    }

    /**
     * Like startOfWeek but clamped to the month: if the month begins on a Wednesday and weeks
     * start on Monday, a date on the 3rd would move back into the previous month, so the 1st at
     * 00:00 is returned instead.
     */
    public static Date getStartOfWeek(Date date) {
        final Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        final int month = calendar.get(Calendar.MONTH);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        if (month != calendar.get(Calendar.MONTH)) {
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        setZero(calendar);
        return calendar.getTime();
    }

    public static Date getEndOfWeekOfMonth(Date date) {
        final Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        final int month = calendar.get(Calendar.MONTH);
        // Read before the week shift, since that shift may move the calendar into the next month
        // with a different length.
        final int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() == Calendar.MONDAY ? Calendar.SUNDAY : Calendar.SATURDAY);
        if (month != calendar.get(Calendar.MONTH)) {
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, maxDay);
        }
        setPreMidnight(calendar);
        return calendar.getTime();
    }

    /**
     * The week number depends on the locale's first day of week and minimal days in the first
     * week.
     */
    public static Integer getWeekOfMonth(Date date) {
        final Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * month is the zero-based Calendar month; the calendar starts at now, but date and all time
     * fields are overwritten.
     */
    public static Date getDate(int year, int month, int day, boolean atTheStartOfTheDay) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        if (atTheStartOfTheDay) {
            setZero(calendar);
        } else {
            setPreMidnight(calendar);
        }
        return calendar.getTime();
    }

    /**
     * Both dates are truncated to local midnight, so any two instants of the same local day match;
     * a null other yields false.
     */
    public static boolean sameDay(Date date, Date other) {
        if (other == null) {
            return false;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setZero(calendar);

        final Calendar otherCalendar = Calendar.getInstance();
        otherCalendar.setTime(other);
        setZero(otherCalendar);
        return calendar.getTimeInMillis() == otherCalendar.getTimeInMillis();
    }

    public static Date addHours(Date time, int hours) {
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(time);
        // Adds elapsed hours; for add, Calendar.HOUR and HOUR_OF_DAY shift by the same amount.
        calendar.add(Calendar.HOUR, hours);
        return calendar.getTime();
    }

    public static Date setTime(Date date, int hours, int minutes) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(HOUR_OF_DAY, hours);
        calendar.set(MINUTE, minutes);
        calendar.set(SECOND, 0);
        calendar.set(MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Format a date to HH:mm format.
     */
    public static String getTimeAsString(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final int hours = calendar.get(HOUR_OF_DAY);
        final int minutes = calendar.get(MINUTE);
        return twoDigit(hours) + ":" + twoDigit(minutes);
    }

    /**
     * Format a minutes to HH:mm.
     */
    public static String getTimeAsString(int minutes) {
        // Hours are not wrapped at 24: 135 gives "02:15" and 1500 gives "25:00".
        final int hours = minutes / 60;
        final int mins = minutes % 60;
        return twoDigit(hours) + ":" + twoDigit(mins);
    }

    /**
     * Keeps the date of oldDate and copies the time of day of time onto it; with a null time,
     * oldDate's instant comes back unchanged.
     */
    public static Date changeDayNotTime(Date oldDate, Date time) {
        final Calendar oldDateCalendar = Calendar.getInstance();
        oldDateCalendar.setTime(oldDate);
        if (time != null) {
            final Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(time);
            oldDateCalendar.set(HOUR_OF_DAY, timeCalendar.get(HOUR_OF_DAY));
            oldDateCalendar.set(MINUTE, timeCalendar.get(MINUTE));
            oldDateCalendar.set(SECOND, timeCalendar.get(SECOND));
            oldDateCalendar.set(MILLISECOND, timeCalendar.get(MILLISECOND));
        }
        return oldDateCalendar.getTime();
    }

    public static int daysBetween(Date oldDate, Date newDate) {
        // Absolute whole days counted in fixed 24-hour steps and truncated: 36 hours gives 1, and
        // a 23-hour daylight-saving day gives 0.
        return (int) (Math.abs(newDate.getTime() - oldDate.getTime()) / DAY);
    }

    /**
     * Builds today's date at the given clock time, e.g. 510 gives 08:30 today; 1440 or more rolls
     * into later days through Calendar's lenient handling.
     */
    public static Date timeToDate(int minutes) {
        final int hours = minutes / 60;
        final int mins = minutes % 60;
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

}
