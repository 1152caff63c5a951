/*
 * Builds the week's day-by-day rows. reload queries the records whose start falls in the date's
 * week, groups them by the day they started and adds each record's time to that day's
 * WeekOverviewVO. getView draws each day as a row of coloured segments, one per place, with widths
 * proportional to the place weights. Tapping a row sends a local broadcast that asks for the day
 * view of that date. The constructor calls reload, so the list is filled before the first getView.
 */
package cz.elnotra.wifitimetracker.ui.week;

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
import cz.elnotra.wifitimetracker.ui.day.DaySummaryVO;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class WeekOverviewAdapter extends BaseAdapter {
    private static final String TAG = "WeekOverviewAdapter";
    private List<WeekOverviewVO> overviews = new ArrayList<>();
    private final LayoutInflater inflater;

    public WeekOverviewAdapter(Context context, Date date) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reload(date);
    }

    public void reload(Date date) {
        try {
            DbHelper helper = DbHelper.getInstance();
            Dao<Place, Long> placeDao = helper.getDao(Place.class);

            // Caches places by id for this reload only, so each place is queried once however many
            // records point to it.
            Map<Long, Place> places = new HashMap<>();
            QueryBuilder<Record, ?> qb = helper.getDao(Record.class).queryBuilder();
            // Both bounds are inclusive and only the start is tested. A record that starts on the
            // last day of the week but stops after it is counted in full, and one that started the
            // week before is left out.
            qb.where().ge("start", DateUtil.startOfWeek(date)).and().le("start", DateUtil.endOfWeek(date));
            List<Record> list = qb.query();
            // A TreeMap keyed by Date keeps the days in chronological order. Days with no records
            // get no row.
            Map<Date, WeekOverviewVO> vos = new TreeMap<>();

            for (Record rec : list) {
                // A record that crosses midnight is counted in full on the day it started.
                Date day = DateUtil.startOfDay(rec.getStart());
                WeekOverviewVO overview = vos.get(day);
                if (overview == null) {
                    overview = new WeekOverviewVO(day);
                    vos.put(day, overview);
                }
                Place p = places.get(rec.getPlaceId());
                if (p == null) {
                    p = placeDao.queryForId(rec.getPlaceId());
                    places.put(p.getId(), p);
                }
                overview.addPlace(p, rec.getStart(), rec.getStop());
            }

            // The shown list is replaced only after every query has succeeded. On SQLException it
            // keeps its previous rows and no change is announced.
            overviews.clear();
            overviews.addAll(vos.values());
            notifyDataSetChanged();
        } catch (SQLException ex) {
            Logger.debug(TAG, "Cannot load data for today Overview", ex);
        }
    }

    @Override
    public int getCount() {
        return overviews.size();
    }

    @Override
    public WeekOverviewVO getItem(int position) {
        return overviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The click listener is attached only when a row is first inflated. It reads the holder
        // from the tag at click time, and setData refreshes holder.date, so a recycled row
        // broadcasts the date it currently shows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.week_overview_line, parent, false);
            holder = new ViewHolder(parent.getContext(), convertView);
            convertView.setTag(holder);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder h = (ViewHolder) view.getTag();
                    Intent intent = new Intent("event_show_day");
                    intent.putExtra("date", h.date.getTime());
                    intent.putExtra("timeframe", DataPagerAdapter.TIMEFRAME_DAY);
                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(getItem(position));
        return convertView;
    }

    private static class ViewHolder {
        /**
         * The pattern gives the full weekday name followed by day.month.year. It is one static
         * instance shared by every holder.
         */
        private static DateFormat sdf = new SimpleDateFormat("EEEE d.M.yyyy", Locale.getDefault());
        private Context context;
        private Date date;
        private TextView day;
        private LinearLayout places;

        private ViewHolder(Context context, View convertView) {
            this.context = context;
            day = convertView.findViewById(R.id.week_overview_line_date);
            places = convertView.findViewById(R.id.week_overview_line_places);
        }

        private void setData(WeekOverviewVO vo) {
            this.date = vo.getDate();
            day.setText(sdf.format(vo.getDate()));
            // Recycled rows still hold the segments of their previous day, so they are cleared
            // before the new ones are added.
            places.removeAllViews();
            float allWeight = vo.getAllWeight();
            for (DaySummaryVO place : vo.getPlaces()) {
                TextView tv = new TextView(context);
                tv.setBackground(UxUtil.createBackground(place.getPlace().getColor()));
                // only label segments wide enough to hold the text
                if (place.getWeight() > allWeight / 10.0f) {
                    tv.setTextColor(UxUtil.calculateForeground(place.getPlace().getColor()));
                    tv.setText(place.getTime());
                    tv.setGravity(Gravity.LEFT);
                    tv.setPadding(10, 0, 8, 0);
                    tv.setSingleLine();
                }
                // A zero width combined with a weight lets the LinearLayout split the row's width
                // in proportion to the places' weights.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        place.getWeight());
                lp.setMargins(2, 0, 2, 0);
                places.addView(tv, lp);
            }
        }
    }

}
