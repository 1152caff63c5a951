/*
 * Wraps one asynchronous wifi scan. The constructor prepares a broadcast receiver, and scan
 * registers it for the scan-results action and starts the scan. The receiver then hands the sorted
 * results to the WifiesFound callback and unregisters itself. The registered flag, shared by the
 * receiver, scan and destroy, lets destroy unregister only while a registration is outstanding. If
 * wifi is off and settings forbid enabling it, the constructor reports an empty list at once and
 * leaves receiver null, so scan and destroy do nothing.
 */
package cz.elnotra.wifitimetracker.wificheck;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import cz.elnotra.wifitimetracker.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiSearcher {
    private final Context context;
    private BroadcastReceiver receiver;
    private WifiManager wifiManager;
    private DebugInterface debugListener;
    /**
     * With no debug listener, every debug call is a no-op.
     */
    public WifiSearcher(final Context context, final WifiesFound wifiesFound) {
        this(context, wifiesFound, null);
    }

    /**
     * The main constructor, sets wifi manager and receiver. If wifi is off and may not be started,
     * reports an empty list right away
     * @param context context used for the system services and the receiver
     * @param wifiesFound receives the found wifies
     * @param debugInterface receives debug messages, may be null
     */
    public WifiSearcher(final Context context, final WifiesFound wifiesFound, DebugInterface debugInterface) {
        this.context = context;
        this.debugListener = debugInterface;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        debug("Mam wifiManagera " + wifiManager);

        if (!wifiManager.isWifiEnabled()) {
            debug("Wifi neni zapnuta");
            if (!Settings.canStartWifi()) {
                debug("Nastaveni mi nedovoluje ji zapnout, nic nehledam");
                wifiesFound.wifiFound(new ArrayList<ScanResult>());
                return;
            } else {
                debug("Nastaveni mi povoluje ji zapnout, zapinam");
                wifiManager.setWifiEnabled(true);
            }
        } else {
            debug("wifi je zapnuta");
        }

        debug("SDK:" + Build.VERSION.SDK_INT);
        // Runtime permissions exist only from API 23. The result is only logged and does not stop
        // the scan.
        boolean noLocationAccess = Build.VERSION.SDK_INT >= 23
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        debug("mam pravo na zjistovani wifi:" + !noLocationAccess);
        // we need COARSE for api 23
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                debug("Zavovlali receiver po ukonceni hledani");
                debug("V intentu je : " + intent.getDataString() + "  " + intent.getExtras());

                List<ScanResult> wifies = wifiManager.getScanResults();
                debug("Nalezl " + wifies.size() + " wifi : " + wifiesToString(wifies));
                // On API 26+, an empty result while the screen is off is treated as unreliable.
                // The callback is skipped and the receiver stays registered, so a later results
                // broadcast can still deliver.
                if (wifies.isEmpty() && Build.VERSION.SDK_INT >= 26 && canIgnoreEmptyWifies()) {
                    // there is problem from Android 8.0 => found empty list on background
                    debug("There is something wrong, no wifi? Ignore it for version >= 26");
                    return;
                }

                // Strongest signal first; see WifiComparator.
                Collections.sort(wifies, new WifiComparator());
                debug("Rikam adapteru o nalezenych wifi");
                wifiesFound.wifiFound(wifies);
                // Cleared before unregistering, so a later destroy does not unregister the same
                // receiver again.
                registered.set(false);
                context.unregisterReceiver(receiver);
                debug("Ukoncil jsem receivra");
            }
        };
        debug("Mam receiver pro ziskani wifi po scanu " + receiver);

    }

    @TargetApi(20)
    private boolean canIgnoreEmptyWifies() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager, empty results are never ignored.
        if (pm == null) {
            return false;
        }
        boolean ignore;
        // isInteractive exists from API 20; older releases fall back to isScreenOn. In both cases
        // a screen that is off allows an empty result to be ignored.
        if (Build.VERSION.SDK_INT >= 20) {
            ignore = !pm.isInteractive();
        } else {
            ignore = !pm.isScreenOn();
        }
        return ignore;
    }

    /**
     * True from scan until the receiver or destroy unregisters.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);

    private void debug(String s) {
        if (debugListener != null) {
            debugListener.debug(s);
        }

    }

    public void scan() {
        if (receiver != null) {
            // Registered before startScan, so the results broadcast from this scan cannot arrive
            // before anyone is listening.
            context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            registered.set(true);
            debug("Registruji receiver a zacinam scanovat");
            debug("Scanovani nastartovano? " + wifiManager.startScan());
        }

    }

    public void destroy() {
        debug("Koncim se skanovanim");
        // getAndSet clears the flag and returns its old value in one step, so repeated destroy
        // calls unregister at most once.
        if (receiver != null && registered.getAndSet(false)) {
            context.unregisterReceiver(receiver);
        }
    }

    private String wifiesToString(List<ScanResult> wifies) {
        StringBuilder sb = new StringBuilder();
        for (ScanResult wifi : wifies) {
            sb.append(wifi.SSID).append(", ");
        }
        return sb.toString();
    }

    public interface DebugInterface {
        void debug(String message);
    }

    public interface WifiesFound {

        void wifiFound(List<ScanResult> wifies);
    }

    /**
     * Sorts by level descending. compare(-40, -70) returns -70 - (-40) = -30, so -40 comes first.
     * Equal levels order SSIDs in reverse lexical order, and equal results compare as 0.
     */
    private static final class WifiComparator implements Comparator<ScanResult> {

        @Override
        public int compare(ScanResult r1, ScanResult r2) {
            if (r1.equals(r2)) {
                return 0;
            } else if (r1.level == r2.level) {
                return r2.SSID.compareTo(r1.SSID);
            } else {
                return r2.level - r1.level;
            }
        }
    }
}
