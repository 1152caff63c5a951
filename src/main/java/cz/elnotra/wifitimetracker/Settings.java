/*
 * Keeps the wifi time tracker's user settings in one private SharedPreferences file behind static
 * getters and setters. Every accessor goes through a single instance, so init must run before any
 * get or set, or getInstance throws. Values stored are the hours in a man-day, a refresh time, a
 * flag for starting wifi, a start window in minutes since midnight, and a set of weekday names.
 * canStartWifi combines the flag, today's weekday and the current minute into one yes-or-no
 * answer.
 */
package cz.elnotra.wifitimetracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class Settings {

    /**
     * Every key below lives in this one file, so renaming a key leaves values already saved under
     * the old key unread.
     */
    private static final String PREF_NAME = "wifitimetracker_settings";
    private static final String PREFERENCE_MD_HOURS = "md_hours";
    private static final String PREFERENCES_REFRESH_TIME = "refresh_time";
    private static final String PREFERENCE_START_WIFI = "start_wifi";
    private static final String PREFERENCE_START_WIFI_FROM = "start_wifi_from";
    private static final String PREFERENCE_START_WIFI_TO = "start_wifi_to";
    private static final String PREFERENCE_START_WIFI_DAYS = "start_wifi_days";


    /**
     * Set by init; each static accessor reaches the preferences through getInstance.
     */
    public static Settings instance;

    /**
     * The constant names are the strings stored in the day set, and the ordinals 0 to 6 run from
     * Monday to Sunday; the array indexes in the methods below depend on this order.
     */
    private enum DAYS {
        MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
    }

    private final SharedPreferences preferences;

    /**
     * Each call replaces the instance with a new one bound to the given context's preferences.
     */
    public static void init(final Context context) {
        instance = new Settings(context);
    }

    private static Settings getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Settings was not initialized");
        }
        return instance;
    }

    private Settings(final Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 8 when nothing has been saved.
     */
    public static int getHoursForManday() {
        return getInstance().preferences.getInt(PREFERENCE_MD_HOURS, 8);
    }

    public static void setHoursForManday(final int hours) {
        getInstance().preferences.edit().putInt(PREFERENCE_MD_HOURS, hours).apply();
    }

    /**
     * Returns 5 when nothing has been saved; setRefreshTime stores the value as minutes.
     */
    public static int getRefreshTime() {
        return getInstance().preferences.getInt(PREFERENCES_REFRESH_TIME, 5);
    }

    public static boolean getStartWifi() {
        return getInstance().preferences.getBoolean(PREFERENCE_START_WIFI, true);
    }

    /**
     * Minutes since midnight, so the default 420 means 07:00; getStartWifiTo uses the same unit,
     * and its default 1320 means 22:00.
     */
    public static int getStartWifiFrom() {
        return getInstance().preferences.getInt(PREFERENCE_START_WIFI_FROM, 7 * 60);
    }

    public static int getStartWifiTo() {
        return getInstance().preferences.getInt(PREFERENCE_START_WIFI_TO, 22 * 60);
    }

    /**
     * When the key has never been written, a new Monday-to-Friday set is returned. A saved empty
     * set stays empty, so no day qualifies.
     */
    public static Set<String> getStartWifiDays() {
        final Set<String> defaults = getDefaultDays();
        return getInstance().preferences.getStringSet(PREFERENCE_START_WIFI_DAYS, defaults);
    }

    public static void setRefreshTime(final int minutes) {
        getInstance().preferences.edit().putInt(PREFERENCES_REFRESH_TIME, minutes).apply();
    }

    /**
     * All three checks must pass: the flag is on, today is in the day set, and the current minute
     * is inside the window with both ends included. With the defaults on a Wednesday at 22:00,
     * 22*60+0 = 1320 <= 1320 gives true; at 22:01, 1321 gives false. The window does not wrap past
     * midnight, so a from value later than the to value matches no minute.
     */
    public static boolean canStartWifi() {
        if (!getStartWifi()) {
            return false;
        }

        final Calendar now = Calendar.getInstance();
        if (!isDayIn(now.get(Calendar.DAY_OF_WEEK))) {
            return false;
        }

        int minutesToday = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutesToday >= getStartWifiFrom() && minutesToday <= getStartWifiTo();
    }

    private static Set<String> getDefaultDays() {
        final Set<String> defaults = new HashSet<>();
        defaults.add(DAYS.MONDAY.toString());
        defaults.add(DAYS.TUESDAY.toString());
        defaults.add(DAYS.WEDNESDAY.toString());
        defaults.add(DAYS.THURSDAY.toString());
        defaults.add(DAYS.FRIDAY.toString());

        return defaults;
    }

    /**
     * Maps a Calendar.DAY_OF_WEEK value to the stored enum name; a value that matches none of the
     * seven constants gives false.
     */
    private static boolean isDayIn(final int day) {
        final Set<String> days = getStartWifiDays();
        return (day == Calendar.MONDAY && days.contains(DAYS.MONDAY.toString()))
                || (day == Calendar.TUESDAY && days.contains(DAYS.TUESDAY.toString()))
                || (day == Calendar.WEDNESDAY && days.contains(DAYS.WEDNESDAY.toString()))
                || (day == Calendar.THURSDAY && days.contains(DAYS.THURSDAY.toString()))
                || (day == Calendar.FRIDAY && days.contains(DAYS.FRIDAY.toString()))
                || (day == Calendar.SATURDAY && days.contains(DAYS.SATURDAY.toString()))
                || (day == Calendar.SUNDAY && days.contains(DAYS.SUNDAY.toString()));
    }

    /**
     * Walks the days from Monday on and appends the short name at the same ordinal in
     * R.array.week_short, so that array must list Monday first. With Monday and Friday selected it
     * returns their two names joined by a comma and a space. With no days selected it returns an
     * empty string.
     */
    public static String getStartWifiDaysAsText(final Context context) {
        final StringBuilder builder = new StringBuilder();
        String separator = "";

        final Set<String> days = getStartWifiDays();
        for (DAYS day : DAYS.values()) {
            if (days.contains(day.toString())) {
                builder.append(separator);
                final String[] weekNames = context.getResources().getStringArray(R.array.week_short);
                builder.append(weekNames[day.ordinal()]);
                separator = ", ";
            }
        }

        return builder.toString();

    }

    public static void setStartWifi(final boolean enable) {
        getInstance().preferences.edit().putBoolean(PREFERENCE_START_WIFI, enable).apply();
    }

    public static void setStartWifiFrom(final int minutes) {
        getInstance().preferences.edit().putInt(PREFERENCE_START_WIFI_FROM, minutes).apply();
    }

    public static void setStartWifiTo(final int minutes) {
        getInstance().preferences.edit().putInt(PREFERENCE_START_WIFI_TO, minutes).apply();
    }

    /**
     * Index 0 is Monday and index 6 is Sunday, the same ordinals that setDayToStartWifi takes.
     */
    public static boolean[] getStartWifiDaysAsBooleanArray() {
        final boolean[] days = new boolean[7];
        final Set<String> set = getStartWifiDays();
        for (DAYS day : DAYS.values()) {
            if (set.contains(day.toString())) {
                days[day.ordinal()] = true;
            }
        }
        return days;
    }

    /**
     * dayOrdinal must be 0 to 6, with 0 for Monday; any other value throws
     * ArrayIndexOutOfBoundsException. Adding a day already in the set, or removing one that is
     * absent, leaves the set unchanged but still writes it.
     */
    public static void setDayToStartWifi(final int dayOrdinal, final boolean enable) {
        // Copy: the set returned by SharedPreferences must not be modified in place
        final Set<String> set = new HashSet<>(getStartWifiDays());
        if (enable) {
            set.add(DAYS.values()[dayOrdinal].toString());
        } else {
            set.remove(DAYS.values()[dayOrdinal].toString());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getStartWifiDays already sees the change.
        getInstance().preferences.edit().putStringSet(PREFERENCE_START_WIFI_DAYS, set).apply();
    }
}
