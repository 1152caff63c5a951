/*
 * Shows one day's records in two lists: a per-place time summary and a timeline that includes
 * gaps, for the date given in the ARGUMENT_DATE argument. onCreateView reads that date, builds
 * both adapters (each loads at once), and wires the add button, timeline row clicks and
 * pull-to-refresh. The add button and row clicks open EditActivity for a result. A successful
 * result or a swipe reloads both adapters for the same stored date.
 */
package cz.elnotra.wifitimetracker.ui.day;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.elnotra.wifitimetracker.DataFragment;
import cz.elnotra.wifitimetracker.R;
import cz.elnotra.wifitimetracker.ui.EditActivity;

import java.util.Date;

public class DayFragment extends DataFragment {
    private static final String TAG = "DayFragment";
    /**
     * Shared by the add and edit launches, so onActivityResult reacts to a result from either.
     */
    private static final int REQUEST_EDIT = 956;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DaySummaryAdapter summaryAdapter;
    private DayOverviewAdapter overviewAdapter;
    /**
     * The day shown by this page. It is set once in onCreateView and reused by every reload and by
     * the add button.
     */
    private Date date;

    public static DayFragment newInstance() {
        return new DayFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled edits and results for other requests leave the lists as they are.
        if (requestCode != REQUEST_EDIT || resultCode != Activity.RESULT_OK) {
            return;
        }
        // The reload runs synchronously, and finally clears the spinner even if a reload throws.
        // This needs onCreateView to have set swipeRefreshLayout already.
        swipeRefreshLayout.setRefreshing(true);
        try {
            summaryAdapter.reload(getContext(), date);
            overviewAdapter.reload(date);
        } finally {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_data_day, container, false);

        final ListView summaryList = view.findViewById(R.id.today_summary);
        final ListView overviewList = view.findViewById(R.id.today_overview);

        view.findViewById(R.id.today_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(DayFragment.this.getActivity(), EditActivity.class);
                // The day is passed as epoch milliseconds.
                intent.putExtra(EditActivity.EXTRA_DATE, date.getTime());
                DayFragment.this.startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        // Must come before the adapters below, since both constructors query the database for this
        // date right away.
        date = new Date(getArguments().getLong(ARGUMENT_DATE));

        summaryAdapter = new DaySummaryAdapter(getActivity(), date);
        summaryList.setAdapter(summaryAdapter);
        overviewAdapter = new DayOverviewAdapter(getContext(), date);
        overviewList.setAdapter(overviewAdapter);

        overviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Long recordId = ((DayOverviewVO) parent.getAdapter().getItem(position)).getRecordId();
                Intent intent = new Intent(DayFragment.this.getActivity(), EditActivity.class);
                // Only gap rows have a null record id. A gap is inserted only between two records,
                // so position - 1 and position + 1 both exist and hold real record ids for
                // EditActivity.
                if (recordId == null) {
                    // a gap line: pass the records around it
                    DayOverviewVO overviewLineBefore = (DayOverviewVO) parent.getAdapter().getItem(position - 1);
                    DayOverviewVO overviewLineAfter = (DayOverviewVO) parent.getAdapter().getItem(position + 1);
                    intent.putExtra(EditActivity.EXTRA_RECORD_ID_BEFORE, overviewLineBefore.getRecordId());
                    intent.putExtra(EditActivity.EXTRA_RECORD_ID_AFTER, overviewLineAfter.getRecordId());
                } else {
                    intent.putExtra(EditActivity.EXTRA_RECORD_ID, recordId);
                }
                DayFragment.this.startActivityForResult(intent, REQUEST_EDIT);
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.fragment_data_today);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DayFragment.this.swipeRefreshLayout.setRefreshing(true);
                try {
                    summaryAdapter.reload(getContext(), date);
                    overviewAdapter.reload(date);
                } finally {
                    DayFragment.this.swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        return view;
    }
}
