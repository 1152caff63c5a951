/*
 * Pages a fixed window of 30 months that ends at lastDate. The constructor sets lastDate to 15
 * months after the given date, capped at the current time. Each page's date is lastDate shifted
 * back by the number of pages left to the last page. getItem passes that date to a new
 * MonthFragment as epoch milliseconds, and getZeroPosition finds the page of the starting date.
 */
package cz.elnotra.wifitimetracker.ui.month;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.elnotra.wifitimetracker.DataFragment;
import cz.elnotra.wifitimetracker.DataPagerAdapter;
import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MonthPagerAdapter extends DataPagerAdapter {

    private static final String TAG = "MonthPagerAdapter";
    private final Context context;
    /**
     * zeroDate is the date the pager was opened on, kept so that getZeroPosition can locate its
     * page.
     */
    private long zeroDate;
    private long lastDate;

    public MonthPagerAdapter(Context context, FragmentManager fragmentManager, Date actualDate) {
        super(fragmentManager);
        this.context = context;
        this.zeroDate = actualDate.getTime();
        // If the given date is now, lastDate is capped to now and the starting month is the last
        // page. If it is 20 months ago, lastDate is 5 months ago and is kept.
        this.lastDate = DateUtil.addMonths(actualDate.getTime(), 15).getTime();
        if (this.lastDate > System.currentTimeMillis()) {
            this.lastDate = System.currentTimeMillis();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = MonthFragment.newInstance();
        Bundle args = new Bundle();
        args.putLong(DataFragment.ARGUMENT_DATE, getDateOnPosition(position).getTime());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getZeroPosition() {
        // The page of zeroDate is counted back from the last page by the months between lastDate
        // and zeroDate.
        return getCount() - DateUtil.getMonthsBetween(lastDate, zeroDate) - 1;
    }

    @Override
    public Date getDateOnPosition(int position) {
        // The offset is position minus 29. Position 29 maps to lastDate's month, and position 0
        // maps to 29 months earlier.
        return DateUtil.addMonths(lastDate, position - getCount() + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        Date d = getDateOnPosition(position);
        // For a CZ country code, month names come from R.array.months, indexed by Calendar.MONTH
        // where January is 0, and the year is formatted separately. Every other locale uses the
        // "MMMM yyyy" pattern.
        if (Locale.getDefault().getCountry().equalsIgnoreCase("CZ")) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int monthNo = c.get(Calendar.MONTH);
            return context.getResources().getStringArray(R.array.months)[monthNo] + " " + new SimpleDateFormat("yyyy", Locale.getDefault()).format(d);
        } else {
            return sdf.format(d);
        }
    }

    @Override
    public int getCount() {
        // The count is fixed, and getZeroPosition and getDateOnPosition both count back from the
        // last of these 30 pages.
        return 30;
    }

    @Override
    public String getTimeFrame() {
        return TIMEFRAME_MONTH;
    }
}
