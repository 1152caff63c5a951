/*
 * Lists total time per place for one month. reload fetches the records whose start falls inside
 * the month and sums their minutes into one MonthSummaryVO per place id. It then sorts the
 * summaries by that class's order (most minutes first, ties by place id) and notifies the list.
 * getView binds each summary to a recycled row that shows the place name, hours:minutes and
 * man-days.
 */
package cz.elnotra.wifitimetracker.ui.month;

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

public class MonthSummaryAdapter extends BaseAdapter {

    private static final String TAG = "MonthSummaryAdapter";
    private final LayoutInflater inflater;
    private List<MonthSummaryVO> summaries = new ArrayList<>();

    public MonthSummaryAdapter(Context context, Date thisDate) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Data is loaded at construction, so the adapter already has rows when the fragment
        // attaches it.
        reload(thisDate);
    }

    public void reload(Date actualDate) {
        try {
            DbHelper helper = DbHelper.getInstance();
            Dao<Place, Long> placeDao = helper.getDao(Place.class);
            QueryBuilder<Record, ?> recordsQb = helper.getDao(Record.class).queryBuilder();
            // A record is chosen only by its start, with both month bounds inclusive. The minutes
            // it adds are whatever DateUtil.countMinutes returns for the whole record.
            recordsQb.where().ge("start", DateUtil.startOfMonth(actualDate))
                    .and()
                    .le("start", DateUtil.endOfMonth(actualDate));
            List<Record> records = recordsQb.query();
            // The old rows are cleared only after the query has succeeded, so a failed query
            // leaves the previous rows in place.
            summaries.clear();
            Map<Long, MonthSummaryVO> forPlaces = new HashMap<>();
            for (Record r : records) {
                MonthSummaryVO vo = forPlaces.get(r.getPlaceId());
                if (vo == null) {
                    // Each distinct place id is queried once, and its summary is kept under the
                    // record's place id.
                    Place p = placeDao.queryForId(r.getPlaceId());
                    vo = new MonthSummaryVO(p);
                    forPlaces.put(r.getPlaceId(), vo);
                }
                vo.addMinutes(DateUtil.countMinutes(r));
            }
            // The list is rebuilt from the map so that Collections.sort can order it before the
            // ListView is notified.
            summaries = new ArrayList<>(forPlaces.values());
            Collections.sort(summaries);
            notifyDataSetChanged();
        } catch (SQLException e) {
            // Failures are only logged and the list is not notified.
            Logger.debug(TAG, "Cannot load data for " + actualDate + " summary", e);
        }
    }

    @Override
    public int getCount() {
        return summaries.size();
    }

    @Override
    public MonthSummaryVO getItem(int position) {
        return summaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        MonthSummaryVO item = getItem(position);

        // The holder is stored in the row's tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            view = inflater.inflate(R.layout.week_summary_line, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.fill(item);
        return view;
    }

    private static class ViewHolder {
        private TextView place;
        private TextView time;
        private TextView timeMd;

        private ViewHolder(View parent) {
            this.place = parent.findViewById(R.id.week_summary_line_place);
            this.time = parent.findViewById(R.id.week_summary_line_time);
            this.timeMd = parent.findViewById(R.id.week_summary_line_time_md);
        }

        private void fill(MonthSummaryVO vo) {
            place.setText(vo.getPlace().getName());
            time.setText(vo.getTime());
            timeMd.setText(vo.getTimeMd());
            // The place colour fills the name's background, and its text colour is derived from
            // the same colour by UxUtil.
            place.setBackground(UxUtil.createBackground(vo.getPlace().getColor()));
            place.setTextColor(UxUtil.calculateForeground(vo.getPlace().getColor()));
        }
    }
}
