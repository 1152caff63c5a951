/*
 * Holds one place's summed minutes for a month and formats them as hours:minutes and as man-days.
 * Its ordering puts the most minutes first.
 */
package cz.elnotra.wifitimetracker.ui.month;

import android.support.annotation.NonNull;

import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.Settings;
import cz.elnotra.wifitimetracker.db.Place;

import java.text.DecimalFormat;

public class MonthSummaryVO implements Comparable<MonthSummaryVO> {

    private long minutes;
    private Place place;
    DecimalFormat df = new DecimalFormat("0.0");

    public MonthSummaryVO(Place place) {
        this.place = place;
    }

    public void addMinutes(long minutes) {
        this.minutes += minutes;
    }

    public String getTime() {
        // For example, 125 minutes gives h = 2 and m = 5, and twoDigit formats the minutes part.
        long h = minutes / 60;
        long m = minutes % 60;
        return h + ":" + DateUtil.twoDigit(m);
    }

    public String getTimeMd() {
        double mdCount = minutes;
        // Hours per man-day are read from Settings on each call, so a changed setting shows on the
        // next bind.
        double hours = Settings.getHoursForManday();
        // The result is minutes divided by hours per man-day times 60, shown with one decimal. For
        // example, 720 minutes at 8 hours gives "1.5 MD".
        return df.format(mdCount/(hours*60))+ " MD";
    }

    public Place getPlace() {
        return place;
    }

    @Override
    public int compareTo(@NonNull MonthSummaryVO another) {
        if (this == another) return 0;
        if (minutes == another.minutes) {
            return (int) (this.place.getId() - another.getPlace().getId());
        } else {
            return (int) (another.minutes - this.minutes);
        }
    }

}
