/*
 * Lets the user pick Wi-Fi networks for a place and hands the picks back to the caller. It seeds
 * WifiListAdapter with the networks passed in EXTRA_WIFIES, takes colour and title from an
 * optional place extra, then starts a scan; the swipe layout shows a spinner until the adapter
 * reports results through wifiFound. Leaving by back or by the toolbar arrow returns the current
 * selection as the activity result.
 */
package cz.elnotra.wifitimetracker.ui;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import cz.elnotra.wifitimetracker.R;
import cz.elnotra.wifitimetracker.WifiIdentification;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.wificheck.WifiSearcher;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends AppCompatActivity implements WifiSearcher.WifiesFound, WifiSearcher.DebugInterface {

    public static final String EXTRA_WIFIES = "wifies";
    private static final String TAG = "WifiListActivity";
    private WifiListAdapter wifiListAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    ListView wifiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        wifiList = findViewById(R.id.wifi_list);

        // Passes itself as both the result listener and the debug sink, so the adapter forwards
        // scan results here after it has updated the list.
        wifiListAdapter = new WifiListAdapter(this, this, this);
        wifiListAdapter.showStrength();
        wifiList.setAdapter(wifiListAdapter);
        // A missing extra gives null, which setSelected turns into an empty selection.
        ArrayList<WifiIdentification> wifies = getIntent().getParcelableArrayListExtra(EXTRA_WIFIES);
        wifiListAdapter.setSelected(wifies);

        // The place extra is optional; without it the default highlight colour and toolbar title
        // stay, and a place without a name keeps the default title.
        Place place = getIntent().getParcelableExtra(PlaceActivity.EXTRA_PLACE);
        if(place != null) {
            wifiListAdapter.setSelectedColor(place.getColor());
            if(place.getName() != null) {
                toolbar.setTitle(getString(R.string.select_wifi_for_place, place.getName()));
            }
        }



        swipeRefreshLayout = findViewById(R.id.wifi_list_swipe);
        // A pull-to-refresh starts a new scan, and its spinner is cleared when wifiFound is
        // called.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wifiListAdapter.scan();
            }
        });

        wifiListAdapter.scan();
        // The spinner is set in a posted task so it runs after the layout has been attached,
        // rather than during onCreate.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void wifiFound(List<ScanResult> wifies) {
        // Only stops the spinner; the adapter has already merged the results and redrawn the list
        // before calling this.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so every back exit
        // returns the selection with RESULT_OK.
        Intent i = new Intent();
        i.putExtra(EXTRA_WIFIES, wifiListAdapter.getSelected());
        setResult(RESULT_OK, i);

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the adapter's WifiSearcher through unregisterReceiver whenever the screen leaves
        // the foreground.
        wifiListAdapter.unregisterReceiver();
    }

    @Override
    public void debug(String text) {
    }
}
