/*
 * Runs one wifi check per start command and stops itself after the result has been stored. The
 * anonymous subclass calls stopSelf only once super.wifiFound has finished writing records.
 */
package cz.elnotra.wifitimetracker.wificheck;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.List;

public class WifiCheckService extends Service {

    public WifiCheckService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new CheckWifi(this) {
            @Override
            public void wifiFound(List<ScanResult> wifies) {
                super.wifiFound(wifies);
                stopSelf();
            }
        }.checkWifiAndStoreChanges();
        return START_STICKY;
    }

}
