/*
 * Queries the records whose start lies in the chosen range and whose place is selected, sorted by
 * place and then start, and renders them as semicolon-separated text. The constructor captures the
 * range, the place ids and the time format; getData runs the query and passes a non-empty list to
 * formatData. formatData walks the records once, closing a day line whenever the day or place
 * changes and a place block whenever the place changes, and reads place names through the place
 * DAO. Empty results and query errors come back as message text, not exceptions.
 */
package cz.elnotra.wifitimetracker;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.Record;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Creates a semicolon separated export of records, grouped by place and by day.
 */
public class Export {

    private final static String TAG = Export.class.getCanonicalName();

    /**
     * A float, so dividing by it keeps the fraction needed for the manday figure.
     */
    private final static float MILLIS_IN_HOUR = 1000 * 60 * 60;

    private final Date from;
    private final Date to;
    /**
     * Only ids are kept, for the IN clause of the query.
     */
    private final List<Long> placesIds = new ArrayList<>();
    private final DbHelper dbHelper;
    private SimpleDateFormat sdf;
    private SimpleDateFormat timeFormat;

    public Export(Context context, Date from, Date to, List<Place> places) {
        dbHelper = DbHelper.getInstance();
        this.from = from;
        this.to = to;
        for (Place place : places) {
            this.placesIds.add(place.getId());
        }
        sdf = new SimpleDateFormat(context.getString(R.string.format_date), Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    public String getData() {
        try {
            final QueryBuilder<Record, ?> queryBuilder = dbHelper.getDao(Record.class).queryBuilder();
            final Where<Record, ?> where = queryBuilder.where();
            where.ge("start", from).and().le("start", to).and().in("placeId", placesIds);
            // formatData's single pass depends on this order: each place's records must be
            // contiguous and chronological.
            queryBuilder.orderBy("placeId", true).orderBy("start", true);
            final List<Record> records = queryBuilder.query();
            if (records.isEmpty()) {
                return "There are not any data for the export";
            } else {
                return formatData(records);
            }
        } catch (SQLException e) {
            Logger.error(TAG, "Cannot export data for " + from + "-" + to + " " + placesIds, e);
            return "Sorry export was not successful, the reason is " + e.getMessage();
        }
    }

    /**
     * Each place becomes a block whose header is "name;7:30;0.9 MD", followed by day lines such as
     * "<weekday d.M.yyyy>;7:30;08:00-12:00;12:30-16:00;", i.e. the date, the day's total and each
     * start-stop interval.
     */
    private String formatData(List<Record> records) throws SQLException {
        final StringBuilder sb = new StringBuilder();
        final StringBuilder placeLines = new StringBuilder();
        final StringBuilder dayLines = new StringBuilder();

        Long actualPlaceId = null;  //for grouping records per place
        Date actualDay = null;      //for grouping records per day
        long placeMillis = 0;       //for sum of all days per place
        long dayMillis = 0;         //for sum of work per day

        Dao<Place, Long> placeDao = dbHelper.getDao(Place.class);
        for (Record record : records) {
            // Seeded from the first record so the change checks below are false on the first pass.
            if (actualPlaceId == null) {
                actualPlaceId = record.getPlaceId();
            }
            if (actualDay == null) {
                actualDay = record.getStart();
            }
            // A new place also closes the day line, so that it stays under its own place.
            if (!DateUtil.sameDay(actualDay, record.getStart()) || !actualPlaceId.equals(record.getPlaceId())) {
                // The summary is inserted at index 0 in reverse order, so it ends up as
                // date;hours; in front of the intervals already collected.
                dayLines.insert(0, ";");
                dayLines.insert(0, toHours(dayMillis));
                dayLines.insert(0, ";");
                final SimpleDateFormat df = new SimpleDateFormat("EEEE d.M.yyy", Locale.getDefault());
                dayLines.insert(0, df.format(actualDay));
                placeLines.append(dayLines);
                placeLines.append("\n");
                dayLines.setLength(0);
                actualDay = record.getStart();
                dayMillis = 0;
            }
            if (!actualPlaceId.equals(record.getPlaceId())) {
                // Fetches the name of the place just finished, not of the current record's place.
                final Place actualPlace = placeDao.queryForId(actualPlaceId);
                // Reverse inserts at index 0 put the "name;hours;manday" header above the day
                // lines of this place.
                placeLines.insert(0, "\n");
                placeLines.insert(0, toMd(placeMillis));
                placeLines.insert(0, ";");
                placeLines.insert(0, toHours(placeMillis));
                placeLines.insert(0, ";");
                placeLines.insert(0, actualPlace.getName());
                sb.append("\n");
                sb.append(placeLines);
                sb.append("\n");
                // The new place becomes current only after the previous block has been written
                // out.
                actualPlaceId = record.getPlaceId();
                placeLines.setLength(0);
                placeMillis = 0;
            }
            dayLines.append(timeFormat.format(record.getStart()));
            dayLines.append("-");
            // A running record has no stop yet and counts up to now.
            final Date stop = record.getStop() == null ? new Date() : record.getStop();
            dayLines.append(timeFormat.format(stop));
            dayLines.append(";");
            // Each record's duration counts towards both the open day and the open place.
            final long recTime = stop.getTime() - record.getStart().getTime();
            dayMillis += recTime;
            placeMillis += recTime;
        }
        // The loop only closes a day or place on a change, so the last open day and place are
        // flushed here.
        if (actualDay != null) {
            dayLines.insert(0, ";");
            dayLines.insert(0, toHours(dayMillis));
            dayLines.insert(0, ";");
            final SimpleDateFormat df = new SimpleDateFormat("EEEE d.M.yyy", Locale.getDefault());
            dayLines.insert(0, df.format(actualDay));
            Logger.debug(TAG, "dayLine:" + dayLines);
            placeLines.append(dayLines);
        }

        if (actualPlaceId != null) {
            final Place actualPlace = placeDao.queryForId(actualPlaceId);
            placeLines.insert(0, "\n");
            placeLines.insert(0, toMd(placeMillis));
            placeLines.insert(0, ";");
            placeLines.insert(0, toHours(placeMillis));
            placeLines.insert(0, ";");
            placeLines.insert(0, actualPlace.getName());
            sb.append("\n");
            sb.append(placeLines);
            sb.append("\n");
        }
        return sb.toString();
    }

    private String toMd(long millis) {
        // Hours divided by the configured hours per manday, to one decimal: 27,000,000 ms is 7.5
        // h, and with 8 hours that is 0.9375, printed as "0.9 MD".
        final float mds = (millis / MILLIS_IN_HOUR / Settings.getHoursForManday());
        final DecimalFormat df = new DecimalFormat("#,##0.0");
        return df.format(mds) + " MD";
    }

    private String toHours(long millis) {
        // Truncates to whole minutes and leaves hours unpadded: 27,000,000 ms is 450 minutes,
        // giving "7:30".
        final long minutesTotal = millis / 60000;
        final long hours = minutesTotal / 60;
        final long minutes = minutesTotal % 60;
        return hours + ":" + DateUtil.twoDigit(minutes);
    }

}
