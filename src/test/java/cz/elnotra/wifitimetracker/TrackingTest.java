/*
 * Runs the tracking loop the way the app chains it. WifiLoopCheckingService is started, and the
 * intent it starts is fed to a WifiCheckService. The check compares the shadow WifiManager's scan
 * with the stored networks to open, mark or close records. The @Before step stores the place
 * Office with network OfficeNet, so every test starts from that one network. Each call to check is
 * one round of the loop, and the tests read records between rounds because whether a record closes
 * depends on the rounds before. Settings, alarms, the boot broadcast and lifecycle logging are
 * checked through the same application.
 */
package cz.elnotra.wifitimetracker;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.android.vending.billing.InAppBillingService;

import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.Record;
import cz.elnotra.wifitimetracker.wificheck.WifiCheckService;
import cz.elnotra.wifitimetracker.wificheck.WifiLoopCheckingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tracking loop, run through its services and CheckWifi as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Services started by this application queue on its shadow in order, and startedService takes
     * them from there.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ShadowWifiManager wifi = shadowOf(wifiManager);
    private Place office;

    @Before
    public void storePlaceWithWifi() throws Exception {
        // Stored before each test so every round has a place and network to match.
        office = TestData.place("Office", Color.BLUE);
        TestData.wifi(office, "OfficeNet");
    }

    private String startedService() {
        // Takes the next queued start, so each call consumes one start; calls must follow the
        // starts in order.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    /** The loop service starts the check; the check scans with these networks in the air. */
    private ServiceController<WifiCheckService> check(String... ssids) {
        final List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // BSSIDs differ by index: the first network gets 00:11:22:33:44:00, the second
            // 00:11:22:33:44:10. Each is at -50 dBm on 2412 MHz.
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:" + results.size() + "0", "", -50, 2412));
        }
        wifi.setScanResults(results);
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(WifiLoopCheckingService.class).create().startCommand(0, 1);
        // The loop's started service is taken as the check request and its intent is passed on
        // unchanged.
        final Intent check = shadowOf(app).getNextStartedService();
        final ServiceController<WifiCheckService> service = Robolectric.buildService(WifiCheckService.class, check)
                .create().startCommand(0, 1);
        // Idles so scan handling posted to the main looper has finished before records are read.
        shadowOf(getMainLooper()).idle();
        return service;
    }

    private static Record only(List<Record> records) {
        // Fails the test unless exactly one record exists.
        assertEquals(1, records.size());
        return records.get(0);
    }

    @Test
    public void aFoundPlaceGetsOneOpenRecord() throws Exception {
        check("Neighbour", "OfficeNet");
        final Record record = only(TestData.records());
        assertEquals(Long.valueOf(office.getId()), record.getPlaceId());
        assertNull(record.getStop());

        check("OfficeNet");
        check("OfficeNet", "Neighbour");

        assertNull(only(TestData.records()).getStop());
    }

    @Test
    public void twoMissesInARowStopTheRecordAndAFindBetweenThemKeepsItOpen() throws Exception {
        check("OfficeNet");
        check("Neighbour");
        assertNotNull(only(TestData.records()).getPossibleStop());

        check("OfficeNet");
        Record record = only(TestData.records());
        assertNull(record.getPossibleStop());
        assertNull(record.getStop());

        check("Neighbour");
        final Date possibleStop = only(TestData.records()).getPossibleStop();
        check("Neighbour");
        record = only(TestData.records());
        assertEquals(possibleStop, record.getStop());
        assertNull(record.getPossibleStop());
    }

    @Test
    public void anOpenRecordOfAnEarlierDayEndsYesterdayAndGoesOnToday() throws Exception {
        final Date today = DateUtil.startOfDay(new Date());
        // Midnight minus 14 hours gives a record opened at 10:00 the day before and never stopped.
        TestData.record(office, DateUtil.addHours(today, -14), null);

        check("OfficeNet");

        final List<Record> records = TestData.records();
        assertEquals(2, records.size());
        // The old record ends one millisecond before midnight and the new one starts exactly at
        // midnight, so no instant is counted twice.
        assertEquals(new Date(today.getTime() - 1), records.get(0).getStop());
        assertEquals(today, records.get(1).getStart());
        assertNull(records.get(1).getStop());
    }

    @Test
    public void wifiOffIsSwitchedOnOnlyWhenTheSettingsAllowIt() throws Exception {
        TestData.record(office, new Date(), null);
        wifiManager.setWifiEnabled(false);
        Settings.setStartWifi(false);

        final ServiceController<WifiCheckService> forbidden = check("OfficeNet");

        assertFalse(wifiManager.isWifiEnabled());
        assertNotNull(only(TestData.records()).getPossibleStop());
        assertTrue(shadowOf(forbidden.get()).isStoppedBySelf());

        Settings.setStartWifi(true);
        // Days 0 to 6 and minutes 0 to 24 * 60 - 1 = 1439 are all allowed, so the second round may
        // turn wifi on whatever the current day and time.
        for (int day = 0; day < 7; day++) {
            Settings.setDayToStartWifi(day, true);
        }
        Settings.setStartWifiFrom(0);
        Settings.setStartWifiTo(24 * 60 - 1);
        check("OfficeNet");

        assertTrue(wifiManager.isWifiEnabled());
        assertNull(only(TestData.records()).getPossibleStop());
    }

    @Test
    public void theLoopChecksNowAndTheAlarmChecksAgainAtTheRefreshTime() throws Exception {
        // Refresh time is in minutes: 7 gives an alarm 7 * 60000 = 420000 ms after the loop
        // starts. The trigger is bounded by the clock read before and after the start.
        Settings.setRefreshTime(7);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        final long before = System.currentTimeMillis();

        Robolectric.buildService(WifiLoopCheckingService.class).create().startCommand(0, 1);

        assertEquals(WifiCheckService.class.getName(), startedService());
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 7 * 60000);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 7 * 60000);

        // Firing the alarm must start another check and leave a further alarm scheduled.
        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();

        assertEquals(WifiCheckService.class.getName(), startedService());
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void bootStartsTheLoop() {
        // The boot broadcast alone, after idling, must start the loop service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();

        assertEquals(WifiLoopCheckingService.class.getName(), startedService());
    }

    @Test
    public void lifeCycleCheckerLogsTheAppInTheForeground() throws Exception {
        Start.launch(new InAppBillingService());

        boolean logged = false;
        // The test passes if any one log item under LifeCycleChecker's tag begins with the
        // foreground message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LifeCycleChecker.class.getCanonicalName())) {
            logged |= item.msg.startsWith("App is started - is in foreground.");
        }
        assertTrue(logged);
    }
}
