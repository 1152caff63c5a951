/*
 * Lists one row per week of a month. reload fetches the records whose start falls inside the month
 * and groups them by week of month into MonthOverviewVO objects ordered by week number, looking up
 * each place once per pass. getView keeps a ViewHolder in each row's tag and draws each week's
 * places as colour strips whose widths follow their weights. Tapping a row sends a local
 * "event_show_day" broadcast with that week's date and the week timeframe.
 */
package cz.elnotra.wifitimetracker.ui.month;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import cz.elnotra.wifitimetracker.DataPagerAdapter;
import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.Logger;
import cz.elnotra.wifitimetracker.R;
import cz.elnotra.wifitimetracker.UxUtil;
import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.Record;
import cz.elnotra.wifitimetracker.ui.week.WeekSummaryVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MonthOverviewAdapter extends BaseAdapter {

    private static final String TAG = "MonthOverviewAdapter";
    private final LayoutInflater inflater;
    /**
     * reload replaces this list's contents without reassigning it, so getCount and getItem always
     * see a non-null list in ascending week order.
     */
    private List<MonthOverviewVO> overviews = new ArrayList<>();

    /**
     * Data is loaded here, so the adapter already has its rows when it is attached to a ListView.
     */
    public MonthOverviewAdapter(Context context, Date thisDate) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reload(thisDate);
    }

    /**
     * A record belongs to the month only by its start, with both bounds inclusive, so a record
     * that starts on the last evening is counted in full. On SQLException the previous rows stay
     * and the failure is only logged.
     */
    public void reload(Date actualDate) {
        try {
            DbHelper helper = DbHelper.getInstance();
            Dao<Place, Long> placeDao = helper.getDao(Place.class);
            Map<Long, Place> places = new HashMap<>();
            QueryBuilder<Record, ?> recordsQb = helper.getDao(Record.class).queryBuilder();
            recordsQb.where().ge("start", DateUtil.startOfMonth(actualDate))
                    .and()
                    .le("start", DateUtil.endOfMonth(actualDate));
            List<Record> records = recordsQb.query();
            // The TreeMap sorts weeks by number, so records in weeks 3, 1, 3 give two entries in
            // the order 1, 3. Each week's VO keeps the start of the first record that reached it,
            // and that date later drives the row title and the click broadcast.
            Map<Integer,MonthOverviewVO> listOfOverviews = new TreeMap<>();
            for (Record r : records) {
                Integer week = DateUtil.getWeekOfMonth(r.getStart());
                MonthOverviewVO vo = listOfOverviews.get(week);
                if(vo == null) {
                    vo = new MonthOverviewVO(r.getStart());
                    listOfOverviews.put(week, vo);
                }
                // This per-reload cache means each distinct place id is queried only once. Because
                // the cache is rebuilt on every reload, a refresh picks up changed place data.
                Place place = places.get(r.getPlaceId());
                if (place == null) {
                    place = placeDao.queryForId(r.getPlaceId());
                    places.put(place.getId(), place);
                }
                vo.addPlace(place, r.getStart(), r.getStop());
            }
            // Clearing and refilling the same list means the adapter's list reference never
            // changes.
            overviews.clear();
            overviews.addAll(listOfOverviews.values());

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
    public MonthOverviewVO getItem(int position) {
        return overviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View parentView;
        // The click listener is attached only to freshly inflated rows. It reads the holder from
        // the tag at click time, so a recycled row broadcasts the date that setData bound to it
        // last.
        if (convertView == null) {
            parentView = inflater.inflate(R.layout.week_overview_line, parent, false);
            holder = new ViewHolder(parent.getContext(), parentView);
            parentView.setTag(holder);
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder vHolder = (ViewHolder) v.getTag();
                    Intent i = new Intent("event_show_day");
                    // The date is sent as epoch milliseconds. It is the week's stored date, not a
                    // specific day the user tapped.
                    i.putExtra("date", vHolder.date.getTime());
                    i.putExtra("timeframe", DataPagerAdapter.TIMEFRAME_WEEK);
                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(i);
                }
            });
        } else {
            parentView = convertView;
            holder = (ViewHolder) parentView.getTag();
        }
        MonthOverviewVO item = getItem(position);
        holder.setData(item);
        return parentView;
    }

    private static class ViewHolder {
        private TextView day;
        private LinearLayout places;
        private Date date;
        private Context context;

        private ViewHolder(Context context, View v) {
            this.context = context;
            this.day = v.findViewById(R.id.week_overview_line_date);
            this.places = v.findViewById(R.id.week_overview_line_places);
        }

        private void setData(MonthOverviewVO vo) {
            date = vo.getDate();
            day.setText(vo.getTitle());

            // The holder may be reused for another week, so old strips are removed before the new
            // ones are added.
            places.removeAllViews();
            float allWeight = vo.getAllWeight();
            for (WeekSummaryVO summaryVO : vo.getPlaces()) {
                TextView view = new TextView(context);
                view.setBackground(UxUtil.createBackground(summaryVO.getPlace().getColor()));
                // Only places whose weight is over a tenth of the week's total get a text label.
                // For example, with a total of 50, a weight of 6 shows its time while a weight of
                // 4 stays an unlabeled coloured strip.
                if (summaryVO.getWeight() > (allWeight / 10)) {
                    view.setTextColor(UxUtil.calculateForeground(summaryVO.getPlace().getColor()));
                    view.setText(summaryVO.getTime());
                    view.setGravity(Gravity.LEFT);
                    view.setSingleLine();
                    view.setPadding(10, 0, 4, 0);
                }

                // A width of 0 plus a weight makes the LinearLayout share the row width in
                // proportion to each place's weight.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, summaryVO.getWeight());
                layoutParams.setMargins(2, 0, 2, 0);
                places.addView(view, layoutParams);
            }
        }

    }
}
