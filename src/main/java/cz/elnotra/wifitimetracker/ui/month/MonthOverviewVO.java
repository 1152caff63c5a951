/*
 * Sums one week's time per place. addPlace turns each record's start-to-stop span into whole
 * minutes and adds it to a WeekSummaryVO keyed by place id. getPlaces returns those summaries
 * sorted by WeekSummaryVO's own ordering, getAllWeight totals their weights for proportional
 * drawing, and getTitle formats the week's day range with the month name.
 */
package cz.elnotra.wifitimetracker.ui.month;

import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.ui.week.WeekSummaryVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MonthOverviewVO {

    private static final long MINUTE = 60000L;
    private Date date;
    private Map<Long, WeekSummaryVO> places = new HashMap<>();

    public MonthOverviewVO(Date date) {
        this.date = date;
    }

    public void addPlace(Place place, Date start, Date stop) {
        // A record with no stop is counted up to the current time, so its total grows on each
        // reload. Division truncates, so a 90-second span adds 1 minute.
        long actStop = stop == null ? new Date().getTime() : stop.getTime();
        int minutes = (int) ((actStop - start.getTime()) / MINUTE);
        // Keying by place id merges several records at the same place into one summary.
        if (places.containsKey(place.getId())) {
            places.get(place.getId()).addMinutes(minutes);
        } else {
            WeekSummaryVO vo = new WeekSummaryVO(place);
            vo.addMinutes(minutes);
            places.put(place.getId(), vo);
        }
    }

    public Date getDate() {
        return date;
    }

    public List<WeekSummaryVO> getPlaces() {
        List<WeekSummaryVO> list = new ArrayList<>(places.values());
        Collections.sort(list);
        return list;
    }

    /**
     * The weights are summed fresh on each call, so the result reflects every addPlace made so
     * far.
     */
    public float getAllWeight() {
        float all = 0f;
        for(WeekSummaryVO vo: places.values()) {
            all += vo.getWeight();
        }
        return all;
    }

    public String getTitle() {
        // New formatters are created on each call, using the default locale.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("d.", Locale.getDefault());

        // The day range comes from DateUtil's start of week and end of week within the month for
        // the stored date. The month name comes from the stored date itself.
        return dayFormat.format(DateUtil.getStartOfWeek(date)) + " - "
                + dayFormat.format(DateUtil.getEndOfWeekOfMonth(date)) + " "
                + monthFormat.format(date);
    }
}
