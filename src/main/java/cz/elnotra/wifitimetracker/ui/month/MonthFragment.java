/*
 * Builds one month page: it reads the month's date from the fragment arguments, fills a per-place
 * summary list and a per-week overview list for that month, and lets a swipe-down gesture reload
 * both lists for the same date. Each adapter queries the database in its constructor, so both
 * lists are already filled when the view is returned.
 */
package cz.elnotra.wifitimetracker.ui.month;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.elnotra.wifitimetracker.DataFragment;
import cz.elnotra.wifitimetracker.R;

import java.util.Date;

public class MonthFragment extends DataFragment {

    private SwipeRefreshLayout swipeRefreshLayout;

    public static MonthFragment newInstance() {
        return new MonthFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_month, container, false);

        ListView summary = view.findViewById(R.id.month_summary);
        ListView overview = view.findViewById(R.id.month_overview);

        // ARGUMENT_DATE holds epoch milliseconds put there by the pager adapter, and
        // getArguments() must not be null here.
        Date thisDate = new Date(getArguments().getLong(ARGUMENT_DATE));

        final MonthSummaryAdapter summaryAdapter = new MonthSummaryAdapter(getActivity(), thisDate);
        summary.setAdapter(summaryAdapter);

        final MonthOverviewAdapter overviewAdapter = new MonthOverviewAdapter(getContext(), thisDate);
        overview.setAdapter(overviewAdapter);
        swipeRefreshLayout = view.findViewById(R.id.fragment_data_month);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both reloads run synchronously inside the listener. Each reload catches its own
                // SQLException, and the finally block also stops the spinner when some other
                // exception escapes.
                swipeRefreshLayout.setRefreshing(true);
                try {
                    summaryAdapter.reload(thisDate);
                    overviewAdapter.reload(thisDate);
                } finally {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        return view;
    }
}
