/*
 * Holds one timeline row, either a record with its place or a gap with a null record id, and works
 * out the duration it displays. A null stop counts as the current moment.
 */
package cz.elnotra.wifitimetracker.ui.day;

import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.db.Place;

import java.util.Date;

public class DayOverviewVO {
    private Long recordId;
    private Place place;
    private Date start;
    private Date stop;

    public DayOverviewVO(Long recordId, Place place, Date start, Date stop) {
        this.recordId = recordId;
        this.place = place;
        this.start = start;
        this.stop = stop;
    }

    public Long getRecordId() {
        return recordId;
    }

    public Place getPlace() {
        return place;
    }

    public Date getStart() {
        return start;
    }

    public Date getStop() {
        // An open record keeps counting up to now on each call.
        return stop == null ? new Date() : stop;
    }

    public String getTime() {
        // Whole minutes, truncated. For example, 8:00 to 9:05 is 65 minutes, giving "1:" plus
        // twoDigit(5).
        long time = (getStop().getTime() - getStart().getTime()) / 60000;
        return time / 60 + ":" + DateUtil.twoDigit(time % 60);
    }

    @Override
    public String toString() {
        return "DayOverviewVO{place=" + place.getName() + ", start:" + getStart() + ", stop:" + getStop() + '}';
    }
}
