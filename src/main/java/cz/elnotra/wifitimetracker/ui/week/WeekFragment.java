/*
 * Shows one week as two lists: a per-place summary and a per-day overview, both for the week that
 * contains the date in the fragment's arguments. The two adapters load their data when they are
 * created, and a pull-to-refresh gesture reloads both for the same date.
 */
package cz.elnotra.wifitimetracker.ui.week;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.elnotra.wifitimetracker.DataFragment;
import cz.elnotra.wifitimetracker.R;

import java.util.Date;

public class WeekFragment extends DataFragment {
    private SwipeRefreshLayout swipeRefreshLayout;

    public static WeekFragment newInstance() {
        return new WeekFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_data_week, container, false);
        ListView summary = view.findViewById(R.id.week_summary);
        ListView overview = view.findViewById(R.id.week_overview);
        // The argument must be present, or getArguments() returns null here;
        // WeekPagerAdapter.getItem stores the start of the page's week in epoch milliseconds.
        final Date date = new Date(getArguments().getLong(ARGUMENT_DATE));
        final WeekSummaryAdapter summaryAdapter = new WeekSummaryAdapter(getActivity(), date);
        summary.setAdapter(summaryAdapter);
        final WeekOverviewAdapter overviewAdapter = new WeekOverviewAdapter(getContext(), date);
        overview.setAdapter(overviewAdapter);

        swipeRefreshLayout = view.findViewById(R.id.fragment_data_week);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both reloads run synchronously on the UI thread. The finally block clears the
                // spinner even if a reload throws an unchecked exception; each adapter catches
                // SQLException itself.
                swipeRefreshLayout.setRefreshing(true);
                try {
                summaryAdapter.reload(date);
                overviewAdapter.reload(date);
                } finally {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        return view;
    }

}
