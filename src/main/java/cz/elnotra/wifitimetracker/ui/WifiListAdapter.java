/*
 * Backs a list of Wi-Fi networks in which the user toggles a selection by tapping rows. The shown
 * rows are rebuilt by merge from two sources: selected networks missing from the latest scan,
 * followed by every scanned network, so picks stay visible when out of range. Scans run through a
 * WifiSearcher that calls back into wifiFound, which remerges, redraws and then passes the raw
 * results to an optional outer listener. Selection is tested with List.contains, so highlighting
 * depends on WifiIdentification.equals matching a scanned entry to a selected one.
 */
package cz.elnotra.wifitimetracker.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.elnotra.wifitimetracker.R;
import cz.elnotra.wifitimetracker.UxUtil;
import cz.elnotra.wifitimetracker.WifiIdentification;
import cz.elnotra.wifitimetracker.db.PlaceWifi;
import cz.elnotra.wifitimetracker.drawable.WifiStrength;
import cz.elnotra.wifitimetracker.wificheck.WifiSearcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiListAdapter extends BaseAdapter implements WifiSearcher.WifiesFound {

    private static final String TAG = "WifiListAdapter";

    private final LayoutInflater inflater;

    /**
     * Rows currently shown; merge clears and refills it on every call.
     */
    private List<WifiIdentification> wifies = new ArrayList<WifiIdentification>();
    /**
     * The live selection list; setSelected stores the caller's list itself and getSelected hands
     * out this same object, so taps change it in place.
     */
    private ArrayList<WifiIdentification> selected = new ArrayList<WifiIdentification>();
    private int selectedColor = Color.rgb(100, 100, 200);

    private WifiSearcher wifiSearcher;

    private WifiSearcher.WifiesFound listener;

    private WifiSearcher.DebugInterface debugListener;

    private boolean showStrength = false;

    /**
     * With no outer listener, scan results only update this adapter.
     */
    public WifiListAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        wifiSearcher = new WifiSearcher(context, this);
    }

    public WifiListAdapter(Context context, WifiSearcher.WifiesFound listener) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        wifiSearcher = new WifiSearcher(context, this);
        this.listener = listener;
    }

    public WifiListAdapter(Context context, WifiSearcher.WifiesFound listener, WifiSearcher.DebugInterface debug) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        wifiSearcher = new WifiSearcher(context, this, debug);
        this.listener = listener;
        this.debugListener = debug;
    }

    public void showStrength() {
        showStrength = true;
    }

    /**
     * Example: selected A and B, scan returns B and C; A has no scan entry with equal SSID and
     * BSSID, so the rows become A, then scanned B and C.
     */
    private void merge(List<ScanResult> wifies) {
        this.wifies.clear();
        for(WifiIdentification s : this.selected) {
            boolean found = false;
            for(ScanResult sr : wifies) {
                if(sr.SSID.equals(s.getSsid()) && sr.BSSID.equals(s.getBssid())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                this.wifies.add(s);
            }
        }
        for(ScanResult sr: wifies) {
            // Scanned entries carry the signal level from the scan, which the strength view shows.
            this.wifies.add(new WifiIdentification(sr.SSID, sr.BSSID, sr.level));
        }
    }

    public void unregisterReceiver() {
        wifiSearcher.destroy();
    }

    @Override
    public int getCount() {
        return wifies.size();
    }

    @Override
    public WifiIdentification getItem(int position) {
        return wifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiIdentification wi = getItem(position);

        ViewHolder holder;
        // Inflates a row only when no recycled view is given, and keeps its child views in a
        // ViewHolder tag to skip later lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wifi_row, parent, false);
            holder = new ViewHolder();

            holder.name = convertView.findViewById(R.id.wifi_row_name);
            holder.strength = convertView.findViewById(R.id.wifi_row_strength);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind because a recycled view may last have shown a
        // different network.
        convertView.setOnClickListener(createOnClickListener(wi));

        holder.name.setText(wi.getSsid());
        // When strength display is off, the strength view is not set.
        if(showStrength) {
            holder.strength.setStrength(wi.getSignalLevel());
        }
        if(selected.contains(wi)) {
            convertView.setBackground(UxUtil.createBackground(selectedColor, 10));
            holder.name.setTextColor(UxUtil.calculateForeground(selectedColor));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            holder.name.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    private View.OnClickListener createOnClickListener(final WifiIdentification wi) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles membership and redraws so the tapped row's colours change.
                if(selected.contains(wi)) {
                    selected.remove(wi);
                } else {
                    selected.add(wi);
                }
                notifyDataSetChanged();
            }
        };
    }

    public ArrayList<WifiIdentification> getSelected() {
        return selected;
    }

    /**
     * Converts stored place networks to identifications by SSID and BSSID only, without a signal
     * level.
     */
    public void setSelected(List<PlaceWifi> placeWifis) {
        ArrayList<WifiIdentification> wis = new ArrayList<>();
        for(PlaceWifi pw : placeWifis) {
            wis.add(new WifiIdentification(pw.getSsid(), pw.getBssid()));
        }
        setSelected(wis);
    }

    public void setSelected(ArrayList<WifiIdentification> selected) {
        this.selected = ((selected == null) ? new ArrayList<WifiIdentification>() : selected);
        // Merging with an empty scan shows just the selected networks until the first real scan
        // arrives.
        merge(Collections.<ScanResult>emptyList());
        notifyDataSetChanged();
    }

    public void scan() {
        debug("Zacinam scanovat");
        wifiSearcher.scan();
    }

    private void debug(String s) {
        if(debugListener != null) {
            debugListener.debug(s);
        }
    }

    /**
     * Called by WifiSearcher; the outer listener gets the same list only after the rows have been
     * rebuilt.
     */
    @Override
    public void wifiFound(List<ScanResult> wifies) {
        merge(wifies);
        notifyDataSetChanged();
        if(listener != null) {
            listener.wifiFound(wifies);
        }
    }

    private static final class ViewHolder {
        private TextView name;
        private WifiStrength strength;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
