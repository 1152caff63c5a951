/*
 * Accumulates one place's minutes for a week and formats them as h:mm and as man-days, using the
 * hours per man-day from Settings. The ordering puts more minutes first and breaks ties by place
 * id, and the weight is the total's share of a full week.
 */
package cz.elnotra.wifitimetracker.ui.week;

import android.support.annotation.NonNull;

import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.Settings;
import cz.elnotra.wifitimetracker.db.Place;

import java.text.DecimalFormat;

public class WeekSummaryVO implements Comparable<WeekSummaryVO> {
    private Place place;
    private long minutes;
    DecimalFormat df = new DecimalFormat( "0.0" );
    /**
     * Minutes in a 7-day week: 60 × 24 × 7 = 10080.
     */
    private static final float MINUTES_IN_WEEK = 60 * 24 *7;

    public WeekSummaryVO(Place place) {
        this.place = place;
    }

    public void addMinutes(long minutes) {
        this.minutes += minutes;
    }

    public String getTime() {
        // Example: 125 minutes gives "2:" followed by twoDigit(5).
        return "" + (minutes / 60) + ":" + DateUtil.twoDigit(minutes % 60);
    }

    public String getTimeMd() {
        double totalMinutes = minutes;
        double hours = Settings.getHoursForManday();
        // Example: 720 minutes with 8 hours per man-day gives 720 / 480 = 1.5, shown as "1.5 MD"
        // with one decimal place.
        return df.format(totalMinutes / (hours * 60)) + " MD";
    }
    public Place getPlace() {
        return place;
    }

    @Override
    public int compareTo(@NonNull WeekSummaryVO o) {
        if (this == o) return 0;
        if (minutes == o.minutes) {
            return (int) (place.getId() - o.getPlace().getId());
        }
        // Reversed comparison: for 300 against 120 minutes the result is −180, so the larger total
        // sorts first.
        return (int) (o.minutes - minutes);
    }

    public float getWeight() {
        // Example: 5040 minutes gives 5040 / 10080 = 0.5.
        return minutes / MINUTES_IN_WEEK;
    }
}
