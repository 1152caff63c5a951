/*
 * Adds up one place's minutes for a day, formats them as hours and minutes, and orders summaries
 * by time, longest first.
 */
package cz.elnotra.wifitimetracker.ui.day;

import android.support.annotation.NonNull;

import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.db.Place;

public class DaySummaryVO implements Comparable<DaySummaryVO> {
    long minutes;
    Place place;

    public DaySummaryVO(Place place) {
        this.place = place;
    }

    public void addMinutes(long minutes) {
        this.minutes += minutes;
    }

    public String getTime() {
        return minutes / 60 + ":" + DateUtil.twoDigit(minutes % 60);
    }

    public float getWeight() {
        // Share of a 1440-minute day; for example, 360 minutes gives 0.25.
        return minutes / 1440f;
    }

    public Place getPlace() {
        return place;
    }

    @Override
    public int compareTo(@NonNull DaySummaryVO summary) {
        if (this == summary) {
            return 0;
        }
        // Example: 120 minutes against 90 gives 90 - 120 = -30, so the longer one sorts first.
        // Equal minutes fall back to ascending place id.
        return this.minutes == summary.minutes ? (int) (place.getId() - summary.getPlace().getId()) : (int) (summary.minutes - this.minutes);
    }
}
