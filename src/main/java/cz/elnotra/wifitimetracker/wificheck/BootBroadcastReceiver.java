/*
 * Starts the looping wifi-check service on any broadcast it receives, since the intent's action is
 * never inspected.
 */
package cz.elnotra.wifitimetracker.wificheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = BootBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, WifiLoopCheckingService.class));
    }

}
