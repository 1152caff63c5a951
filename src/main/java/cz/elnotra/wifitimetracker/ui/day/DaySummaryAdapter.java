/*
 * Totals the minutes spent at each place on one day. reload fetches the records whose start falls
 * within that day, groups them by place id, adds each record's minutes from DateUtil.countMinutes,
 * and sorts the groups using DaySummaryVO's ordering. getView shows each place name, on a
 * background in its color with a contrasting text color from UxUtil, next to its total time.
 */
package cz.elnotra.wifitimetracker.ui.day;

import android.content.Context;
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
import cz.elnotra.wifitimetracker.UxUtil;
import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.Record;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter to provide summary of time spent in particular places on selected day.
 */
public class DaySummaryAdapter extends BaseAdapter {

    private static final String TAG = "DaySummaryAdapter";
    private final LayoutInflater inflater;
    private List<DaySummaryVO> summaries = new ArrayList<>();

    public DaySummaryAdapter(Context context, Date date) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reload(context, date);
    }

    /**
     * Shows the given list without querying. A later reload first clears this same list object,
     * then replaces the field with a new list.
     */
    public DaySummaryAdapter(Context context, List<DaySummaryVO> summaries) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.summaries = summaries;
    }

    public void reload(Context context, Date date) {
        try {
            DbHelper helper = DbHelper.getInstance();
            Dao<Place, Long> placeDao = helper.getDao(Place.class);
            Dao<Record, Long> recordDao = helper.getDao(Record.class);
            QueryBuilder<Record, Long> queryBuilder = recordDao.queryBuilder();
            // No ordering is requested here, since only the per-place sums matter.
            queryBuilder.where().ge("start", DateUtil.startOfDay(date)).and()
                    .le("start", DateUtil.endOfDay(date));
            List<Record> records = queryBuilder.query();
            // If a place lookup in the loop below throws, the list stays empty rather than keeping
            // the previous totals.
            summaries.clear();
            // Keyed by place id, so several records at the same place merge into one row with
            // their minutes summed, and each place is queried only once.
            Map<Long, DaySummaryVO> map = new HashMap<>();
            for (Record record : records) {
                DaySummaryVO summary = map.get(record.getPlaceId());
                if (summary == null) {
                    summary = new DaySummaryVO(placeDao.queryForId(record.getPlaceId()));
                    map.put(record.getPlaceId(), summary);
                }
                summary.addMinutes(DateUtil.countMinutes(record));
            }
            summaries = new ArrayList<>(map.values());
            // Longest total first; ties are ordered by place id.
            Collections.sort(summaries);
            notifyDataSetChanged();
        } catch (SQLException e) {
            Logger.debug(TAG, "Cannot load data for today summary", e);
            // Notifies on failure too, so the list shows whatever the clear left.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return summaries.size();
    }

    @Override
    public DaySummaryVO getItem(int position) {
        return summaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are not looked up by id, so every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DaySummaryVO line = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.day_summary_line, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(line);
        return convertView;
    }

    private static class ViewHolder {
        private TextView place;
        private TextView time;

        private ViewHolder(View view) {
            place = view.findViewById(R.id.today_summary_line_place);
            time = view.findViewById(R.id.today_summary_line_time);
        }

        private void fill(DaySummaryVO summary) {
            place.setText(summary.getPlace().getName());
            time.setText(summary.getTime());
            // The place color sets both the label background and its computed text color.
            place.setBackground(UxUtil.createBackground(summary.getPlace().getColor()));
            place.setTextColor(UxUtil.calculateForeground(summary.getPlace().getColor()));
        }
    }
}
