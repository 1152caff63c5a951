/*
 * Base for swipeable pagers of date-based fragments: subclasses map each page position to a date,
 * name the position treated as zero and report which time frame they page through.
 */
package cz.elnotra.wifitimetracker;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Date;

public abstract class DataPagerAdapter extends FragmentStatePagerAdapter {


    public static final String TIMEFRAME_DAY = "DAY";
    public static final String TIMEFRAME_MONTH = "MONTH";
    public static final String TIMEFRAME_WEEK = "WEEK";

    /**
     * Pages step by a fixed 24 hours, regardless of daylight-saving changes.
     */
    protected static final long DAY = 1000 * 60 * 60 * 24;
    /**
     * Seven of the fixed days, so week paging also ignores daylight-saving shifts.
     */
    protected static final long WEEK = DAY * 7;

    public DataPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    abstract public int getZeroPosition();

    abstract public Date getDateOnPosition(int position);

    abstract public String getTimeFrame();
}
