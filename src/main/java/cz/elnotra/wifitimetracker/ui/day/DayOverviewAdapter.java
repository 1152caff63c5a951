/*
 * Builds the timeline rows for one day. reload queries all records whose start falls within that
 * day, ordered by start, looks up each record's place, and appends the rows to overviews. It adds
 * a gap row wherever more than a minute separates one record's stop from the next one's start. Gap
 * rows share the single GAP place and have a null record id; that is how ViewHolder.fill and
 * DayFragment tell them apart. getView reuses row views through a ViewHolder kept in the view tag
 * and marks the first and last rows for the timeline circle.
 */
package cz.elnotra.wifitimetracker.ui.day;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.Logger;
import cz.elnotra.wifitimetracker.R;
import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.Record;
import cz.elnotra.wifitimetracker.drawable.TimeLineCircle;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for list of places and times of arrival and departure on selected day.
 */
public class DayOverviewAdapter extends BaseAdapter {

    private static final String TAG = "DayOverviewAdapter";
    /**
     * One minute in milliseconds. Gaps of this length or shorter are not shown.
     */
    private static final long MINUTE = 60000;
    /**
     * Sentinel place for gap rows, compared by identity in ViewHolder.fill.
     */
    private static final Place GAP = new Place();
    private final LayoutInflater inflater;
    private List<DayOverviewVO> overviews = new ArrayList<>();

    static {
        GAP.setColor(Color.WHITE);
        GAP.setName("");
    }

    /**
     * @param context context
     * @param date    selected date
     */
    public DayOverviewAdapter(Context context, Date date) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reload(date);
    }

    /**
     * Reload data in the adapter
     *
     * @param date selected date. no null
     */
    public void reload(Date date) {
        try {
            DbHelper helper = DbHelper.getInstance();
            Dao<Place, Long> placeDao = helper.getDao(Place.class);
            Dao<Record, Long> recordDao = helper.getDao(Record.class);
            QueryBuilder<Record, Long> queryBuilder = recordDao.queryBuilder();
            queryBuilder.where().ge("start", DateUtil.startOfDay(date)).and()
                    .le("start", DateUtil.endOfDay(date));
            // Ascending start order is what makes the gap check between consecutive rows
            // meaningful.
            queryBuilder.orderBy("start", true);
            List<Record> records = queryBuilder.query();

            List<DayOverviewVO> retList = new ArrayList<>();
            for (Record record : records) {
                // Each record's place is fetched with its own query by place id.
                retList.add(new DayOverviewVO(record.getId(), placeDao.queryForId(record.getPlaceId()), record.getStart(), record.getStop()));
            }
            // The list is cleared only after every query has succeeded. An SQLException therefore
            // keeps the previous rows and sends no notification.
            overviews.clear();
            for (DayOverviewVO overviewVO : retList) {
                DayOverviewVO lastAdded = overviews.isEmpty() ? null : overviews.get(overviews.size() - 1);
                if (lastAdded == null) {
                    overviews.add(overviewVO);
                    continue;
                }
                // lastAdded is always a record row, because each gap is followed at once by its
                // record. Example: a stop of 10:00 and a next start of 10:05 differ by 300000 ms,
                // which exceeds 60000, so a 10:00–10:05 gap row is added. A difference of exactly
                // one minute, or an overlap, adds none.
                if (lastAdded.getStop() != null
                        && lastAdded.getStop().before(overviewVO.getStart())
                        && overviewVO.getStart().getTime() - lastAdded.getStop().getTime() > MINUTE) {
                    overviews.add(new DayOverviewVO(null, GAP, lastAdded.getStop(), overviewVO.getStart()));
                }
                overviews.add(overviewVO);
            }
            notifyDataSetChanged();
        } catch (SQLException e) {
            Logger.debug(TAG, "Cannot load data for today Overview", e);
        }
    }

    @Override
    public int getCount() {
        return overviews.size();
    }

    @Override
    public DayOverviewVO getItem(int position) {
        return overviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are looked up by position, not by id, so every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayOverviewVO line = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.day_overview_line, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first and last flags let the circle draw the ends of the timeline. A gap row sits
        // between two records, so it is never first or last.
        holder.fill(line, position == 0, position == getCount() - 1);
        return convertView;
    }

    private static class ViewHolder {
        private TextView place;
        private TextView fromTo;
        private TextView time;
        private TimeLineCircle circle;
        /**
         * Hours and minutes in 24-hour form, shared by all holders.
         */
        private static DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        private ViewHolder(View view) {
            place = view.findViewById(R.id.today_overview_line_place);
            fromTo = view.findViewById(R.id.today_overview_line_from_to);
            circle = view.findViewById(R.id.today_overview_circle);
            time = view.findViewById(R.id.today_overview_line_time);
        }

        private void fill(DayOverviewVO line, boolean isFirst, boolean isLast) {
            if (line.getPlace() == GAP) {
                circle.setGap();
                // Gap rows show only their duration, in plain grey text, with the place and time
                // range blank.
                time.setTypeface(Typeface.DEFAULT);
                time.setTextColor(Color.GRAY);
                place.setText("");
                fromTo.setText("");
            } else {
                time.setTypeface(Typeface.DEFAULT_BOLD);
                circle.setFirstLast(isFirst, isLast);
                place.setVisibility(View.VISIBLE);
                place.setText(line.getPlace().getName());
                // For a record that is still running, getStop gives the current time, so the range
                // ends at now.
                fromTo.setText(sdf.format(line.getStart()) + " - " + sdf.format(line.getStop()));
                int color = line.getPlace().getColor();
                circle.setColor(color);
                place.setTextColor(color);
                time.setTextColor(color);
            }
            time.setText(line.getTime());
        }
    }
}
