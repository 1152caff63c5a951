/*
 * Lists the total time spent at each place during the date's week. reload queries the records
 * whose start falls in that week, sums DateUtil.countMinutes per place into WeekSummaryVO objects,
 * and sorts them so the place with the most time comes first. Each row shows the place name on the
 * place's colour, the total as hours and minutes, and the man-day figure. The constructor calls
 * reload, so rows exist before the first getView.
 */
package cz.elnotra.wifitimetracker.ui.week;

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

public class WeekSummaryAdapter extends BaseAdapter {
    private static final String TAG = "WeekSummaryAdapter";
    private List<WeekSummaryVO> summaries = new ArrayList<>();
    private final LayoutInflater inflater;

    public WeekSummaryAdapter(Context context, Date date) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reload(date);
    }

    public void reload(Date date) {
        try {
            DbHelper helper = DbHelper.getInstance();
            Dao<Place, Long> placeDao = helper.getDao(Place.class);
            QueryBuilder<Record, ?> qb = helper.getDao(Record.class).queryBuilder();
            // Both bounds are inclusive and only the start is tested, so a record is counted in
            // full in the week it started.
            qb.where().ge("start", DateUtil.startOfWeek(date))
                    .and().le("start", DateUtil.endOfWeek(date));
            List<Record> list = qb.query();
            // Cleared before the records are processed. If a place lookup in the loop throws
            // SQLException, the catch still notifies and the list shows empty; if the record query
            // itself fails, the previous rows stay.
            summaries.clear();
            Map<Long, WeekSummaryVO> temp = new HashMap<>();

            for (Record r : list) {
                // Each place is looked up once per reload and then reused through the map keyed by
                // place id.
                WeekSummaryVO vo = temp.get(r.getPlaceId());
                if (vo == null) {
                    Place p = placeDao.queryForId(r.getPlaceId());
                    vo = new WeekSummaryVO(p);
                    temp.put(r.getPlaceId(), vo);
                }
                vo.addMinutes(DateUtil.countMinutes(r));
            }
            // A new list replaces the field, and sorting uses WeekSummaryVO.compareTo: most
            // minutes first, with ties broken by ascending place id.
            summaries = new ArrayList<>(temp.values());
            Collections.sort(summaries);
            notifyDataSetChanged();
        } catch (SQLException ex) {
            Logger.debug(TAG, "Cannot load data for today summary", ex);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return summaries.size();
    }

    @Override
    public WeekSummaryVO getItem(int position) {
        return summaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeekSummaryVO vo = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.week_summary_line, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so the child views are not
            // searched again.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(vo);
        return convertView;
    }

    private static class ViewHolder {
        private TextView place;
        private TextView time;
        private TextView timeMd;

        private ViewHolder(View view) {
            place = view.findViewById(R.id.week_summary_line_place);
            time = view.findViewById(R.id.week_summary_line_time);
            timeMd = view.findViewById(R.id.week_summary_line_time_md);
        }

        private void fill(WeekSummaryVO vo) {
            place.setText(vo.getPlace().getName());
            time.setText(vo.getTime());
            timeMd.setText(vo.getTimeMd());
            place.setBackground(UxUtil.createBackground(vo.getPlace().getColor()));
            place.setTextColor(UxUtil.calculateForeground(vo.getPlace().getColor()));
        }
    }
}
