/*
 * Pages over 30 consecutive days ending at lastDate and creates a DayFragment for each page, with
 * its date in the ARGUMENT_DATE argument. lastDate is fifteen DAY steps after zeroDate, capped at
 * the moment of construction. Each position before the last steps back one DAY.
 */
package cz.elnotra.wifitimetracker.ui.day;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.elnotra.wifitimetracker.DataFragment;
import cz.elnotra.wifitimetracker.DataPagerAdapter;
import cz.elnotra.wifitimetracker.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Providing pager adapter for days.
 */
public class DayPagerAdapter extends DataPagerAdapter {

    private static final String TAG = DayPagerAdapter.class.getName();

    private long zeroDate;

    private long lastDate;

    public DayPagerAdapter(FragmentManager fragmentManager, Date zeroDate) {
        super(fragmentManager);
        this.zeroDate = zeroDate.getTime();
        // The cap keeps the last page from lying in the future.
        lastDate = zeroDate.getTime() + 15 * DAY;
        if (lastDate > System.currentTimeMillis()) {
            lastDate = System.currentTimeMillis();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment dayFragment = DayFragment.newInstance();
        Bundle data = new Bundle();
        data.putLong(DataFragment.ARGUMENT_DATE, getDateOnPosition(position).getTime());
        dayFragment.setArguments(data);
        return dayFragment;
    }

    @Override
    public Date getDateOnPosition(int position) {
        // Position 29 is lastDate itself; position 0 is 29 DAY steps earlier.
        return new Date(lastDate - ((getCount() - position - 1) * DAY));
    }

    @Override
    public int getZeroPosition() {
        // Example: with no cap, lastDate - zeroDate is 15 DAY, so the zero page is at 30 - 15 - 1
        // = 14. If the cap left only 3 whole days, it is at 26.
        return getCount() - (int) ((lastDate - zeroDate) / DAY) - 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d.M.yyyy", Locale.getDefault());
        String date = sdf.format(getDateOnPosition(position));
        Logger.debug(TAG, "Rika si o datum na pozici " + position + " davam " + date);
        return date;
    }

    @Override
    public int getCount() {
        return 30;
    }

    @Override
    public String getTimeFrame() {
        return TIMEFRAME_DAY;
    }
}
