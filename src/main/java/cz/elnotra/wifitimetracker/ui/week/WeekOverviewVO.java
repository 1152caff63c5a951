/*
 * Collects one day's time per place, keyed by place id, as DaySummaryVO entries. addPlace turns an
 * interval into whole minutes and treats a missing stop as still running, measured up to the
 * current time. getPlaces gives the entries in DaySummaryVO's sort order, and getAllWeight gives
 * the total that the adapter uses for its label threshold.
 */
package cz.elnotra.wifitimetracker.ui.week;

import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.ui.day.DaySummaryVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekOverviewVO {
    private static final long MINUTE = 60000L;
    private Date date;
    private Map<Long, DaySummaryVO> places = new HashMap<>();

    public WeekOverviewVO(Date date) {
        this.date = date;
    }

    public void addPlace(Place place, Date start, Date stop) {
        Date s = stop;
        if (s == null) {
            s = new Date();
        }
        // Integer division drops partial minutes: an interval of 90 500 ms counts as 1 minute.
        int minutes = (int) ((s.getTime() - start.getTime()) / MINUTE);
        if(places.containsKey(place.getId())) {
            places.get(place.getId()).addMinutes(minutes);
        } else {
            DaySummaryVO daySummaryVO = new DaySummaryVO(place);
            daySummaryVO.addMinutes(minutes);
            places.put(place.getId(), daySummaryVO);
        }
    }

    public Date getDate() {
        return date;
    }

    public List<DaySummaryVO> getPlaces() {
        // The values are copied into a new list, so sorting leaves the map untouched and each call
        // builds a fresh list.
        ArrayList<DaySummaryVO> daySummaryVOS = new ArrayList<>(places.values());
        Collections.sort(daySummaryVOS);
        return daySummaryVOS;
    }

    public float getAllWeight() {
        float weight = 0;
        for (DaySummaryVO daySummaryVO : places.values()) {
            weight += daySummaryVO.getWeight();
        }
        return weight;
    }


}
