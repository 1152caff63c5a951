/*
 * Pages through a fixed count of weeks that ends at lastDate. Each position is mapped to a date by
 * stepping back whole WEEK spans from lastDate and snapping to the start of that week. getItem
 * passes that start to a new WeekFragment as its date argument. getZeroPosition finds the page of
 * the week the adapter was created for.
 */
package cz.elnotra.wifitimetracker.ui.week;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.elnotra.wifitimetracker.DataFragment;
import cz.elnotra.wifitimetracker.DataPagerAdapter;
import cz.elnotra.wifitimetracker.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeekPagerAdapter extends DataPagerAdapter {
    /**
     * Start, in epoch milliseconds, of the week containing the constructor's date.
     */
    private long zeroDate;
    private long lastDate;

    public WeekPagerAdapter(FragmentManager fragmentManager, Date date) {
        super(fragmentManager);
        zeroDate = DateUtil.startOfWeek(date).getTime();
        // The last page is 15 weeks after the date's week, but never later than now.
        lastDate = zeroDate + WEEK * 15L;
        if (lastDate > System.currentTimeMillis()) {
            lastDate =System.currentTimeMillis();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = WeekFragment.newInstance();
        Bundle args = new Bundle();
        args.putLong(DataFragment.ARGUMENT_DATE, getDateOnPosition(position).getTime());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getZeroPosition() {
        // The page of the date's week. Example: a date 3 weeks ago, so lastDate is now:
        // 30 − 3 − 1 = 26.
        return getCount() - (int) ((lastDate - zeroDate) / WEEK) - 1;
    }

    @Override
    public Date getDateOnPosition(int position) {
        // The last position maps to lastDate's week, and each position before it goes one WEEK
        // further back. With 30 pages, position 29 maps to lastDate and position 28 to lastDate −
        // WEEK, both snapped to the start of their week.
        return DateUtil.startOfWeek(new Date(lastDate - (getCount() - position - 1) * WEEK));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Both formatters are built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("d.M.", Locale.getDefault());
        SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.getDefault());
        Date startDate = getDateOnPosition(position);
        Date endDate = DateUtil.endOfWeek(startDate);
        // Produces "d.M. - d.M. yyyy", taking the year from the end date, so a week that spans New
        // Year shows the later year.
        return sdf.format(DateUtil.startOfWeek(startDate)) + " - " + sdf.format(endDate) + " "
                + year.format(endDate);
    }

    @Override
    public int getCount() {
        return 30;
    }

    @Override
    public String getTimeFrame() {
        return TIMEFRAME_WEEK;
    }
}
