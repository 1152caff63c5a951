/*
 * Tests the place editor, the wifi picker it opens and the settings screen, each reached as a user
 * would reach it. Start.launch opens the main screen. A click on a place or on the add button
 * starts PlaceActivity for a result, and that screen in turn starts WifiListActivity. The fields
 * main, placeIntent and pickIntent keep the launched activity and the intents it started. A test
 * can therefore hand a child's result code and data back to its parent through receiveResult, as
 * Android does on return. Outcomes are checked in the database through DbHelper and in the texts
 * the screens show.
 */
package cz.elnotra.wifitimetracker;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.PlaceWifi;
import cz.elnotra.wifitimetracker.drawable.ColorCircle;
import cz.elnotra.wifitimetracker.ui.MainActivity;
import cz.elnotra.wifitimetracker.ui.PlaceActivity;
import cz.elnotra.wifitimetracker.ui.SettingsActivity;
import cz.elnotra.wifitimetracker.ui.WifiListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowScanResult.newInstance;

/** The place, wifi picker and settings screens, each opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PlacesAndSettingsTest {

    /**
     * Set by openPlace, or directly by a test, and used later to deliver results back and to read
     * its list.
     */
    private MainActivity main;
    /**
     * The intent main started for PlaceActivity; receiveResult needs this same intent to pair the
     * result with the request.
     */
    private Intent placeIntent;
    /**
     * The intent PlaceActivity started for the wifi picker, kept for the same pairing when the
     * picked network is returned.
     */
    private Intent pickIntent;

    /** Opens PlaceActivity for the first place of the main screen, or for a new one. */
    private PlaceActivity openPlace(boolean existing) throws Exception {
        // Every call launches a new main screen, so the place opened is the first row of the
        // places stored before the call.
        main = (MainActivity) Start.launch(new InAppBillingService());
        if (existing) {
            ((ListView) main.findViewById(R.id.main_places)).performItemClick(null, 0, 0);
        } else {
            main.findViewById(R.id.main_add_place).performClick();
        }
        // Takes the request that the click just made, so it must follow the click before anything
        // else starts an activity.
        placeIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup runs create, start and resume, so the place screen's views exist when it is
        // returned.
        return Robolectric.buildActivity(PlaceActivity.class, placeIntent).setup().get();
    }

    /** Opens the wifi picker from the place screen, with these networks in the air. */
    private WifiListActivity openWifiList(PlaceActivity place, ScanResult... scan) {
        // Scan results are set on the shadow WifiManager before the picker opens, so the picker's
        // list is built from these networks.
        final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(scan));
        place.findViewById(R.id.place_detail_add_wifi).performClick();
        pickIntent = shadowOf(place).getNextStartedActivityForResult().intent;
        final WifiListActivity list = Robolectric.buildActivity(WifiListActivity.class, pickIntent).setup().get();
        // Idles so any work the picker posts while starting has run before the caller reads its
        // list.
        shadowOf(getMainLooper()).idle();
        return list;
    }

    /**
     * Reads a TextView's text by id; the settings values shown on screen are checked through it.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewPlaceIsStoredWithItsNamePresetColourAndPickedWifi() throws Exception {
        final PlaceActivity place = openPlace(false);
        ((EditText) place.findViewById(R.id.place_detail_name)).setText("Office");
        final AlertDialog colours = (AlertDialog) TestData.clickForDialog(place.findViewById(R.id.place_detail_color));
        // find goes depth first, so the preset is whichever ColorCircle comes first in the
        // dialog's layout.
        final ColorCircle preset = TestData.find(colours.getWindow().getDecorView(), ColorCircle.class);
        preset.performClick();

        // The arguments are SSID, BSSID, capabilities, signal level -40 dBm and frequency 2412
        // MHz.
        final WifiListActivity list = openWifiList(place, newInstance("OfficeNet", "00:11:22:33:44:55", "", -40, 2412));
        final ListView wifis = list.findViewById(R.id.wifi_list);
        // Clicking row 0's view picks OfficeNet; back then finishes the picker with it as the
        // result.
        wifis.getAdapter().getView(0, null, wifis).performClick();
        list.onBackPressed();
        // The result code and intent are passed back so the place screen holds the network before
        // it saves on back.
        shadowOf(place).receiveResult(pickIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        place.onBackPressed();

        final List<Place> places = DbHelper.getInstance().getDao(Place.class).queryForAll();
        assertEquals(1, places.size());
        assertEquals("Office", places.get(0).getName());
        // The stored colour must equal the clicked circle's colour exactly.
        assertEquals(preset.getColor(), places.get(0).getColor());
        final List<PlaceWifi> placeWifis = DbHelper.getInstance().getDao(PlaceWifi.class).queryForEq("placeId", places.get(0).getId());
        assertEquals(1, placeWifis.size());
        assertEquals("OfficeNet", placeWifis.get(0).getSsid());
        // Only once the result reaches main does its list reload to show the one place.
        shadowOf(main).receiveResult(placeIntent, shadowOf(place).getResultCode(), null);
        assertEquals(1, ((ListView) main.findViewById(R.id.main_places)).getAdapter().getCount());
    }

    @Test
    public void aNewPlaceWithoutNameIsNotStored() throws Exception {
        // Back on a new place with an empty name must store no place at all.
        openPlace(false).onBackPressed();

        assertTrue(DbHelper.getInstance().getDao(Place.class).queryForAll().isEmpty());
    }

    @Test
    public void deletingAPlaceRemovesItsRecords() throws Exception {
        final Place office = TestData.place("Office", Color.BLUE);
        TestData.record(office, TestData.today(8, 0), TestData.today(9, 0));
        final PlaceActivity place = openPlace(true);

        final AlertDialog confirm = (AlertDialog) TestData.clickForDialog(place.findViewById(R.id.place_detail_delete));
        // BUTTON_POSITIVE is the confirm button; the idle after it lets work posted by the
        // deletion finish before the checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(DbHelper.getInstance().getDao(Place.class).queryForAll().isEmpty());
        assertTrue(TestData.records().isEmpty());
        assertTrue(place.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
    }

    @Test
    public void theWifiListShowsTheScanStrongestFirstAfterASelectedNetworkItMissed() throws Exception {
        TestData.wifi(TestData.place("Office", Color.BLUE), "OfficeNet");
        final PlaceActivity place = openPlace(true);

        final WifiListActivity list = openWifiList(place,
                newInstance("Weak", "00:00:00:00:00:01", "", -80, 2412),
                newInstance("Strong", "00:00:00:00:00:02", "", -30, 2412));

        assertEquals("OfficeNet\nStrong\nWeak\n", Start.screen(list.findViewById(R.id.wifi_list)));
        // The picker's toolbar names the place being edited.
        assertEquals("Wifi for Office\n", Start.screen(list.findViewById(R.id.toolbar)));
    }

    @Test
    public void eachSettingIsStoredAndShown() throws Exception {
        main = (MainActivity) Start.launch(new InAppBillingService());
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        AlertDialog dialog = (AlertDialog) TestData.clickForDialog(settings.findViewById(R.id.settings_refresh_time));
        TestData.find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(12);
        // The dialog is cancelled rather than confirmed, yet 12 must be stored, so the picker's
        // change is kept without a confirm button.
        dialog.cancel();
        dialog = (AlertDialog) TestData.clickForDialog(settings.findViewById(R.id.settings_md));
        TestData.find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(6);
        dialog.cancel();
        // The assertions expect this one click to leave starting wifi off, shown as the "no"
        // string.
        settings.findViewById(R.id.settings_wifi_start).performClick();
        dialog = (AlertDialog) TestData.clickForDialog(settings.findViewById(R.id.settings_wifi_start_days));
        // No confirm button is pressed here, so the item click at position 5 alone must change the
        // stored days.
        dialog.getListView().performItemClick(null, 5, 0);
        TimePickerDialog time = (TimePickerDialog) TestData.clickForDialog(settings.findViewById(R.id.settings_wifi_start_time_from));
        // updateTime sets the dialog and the positive button applies it. The time is stored as
        // minutes from midnight, 6 * 60 + 15 = 375, and shown as 06:15.
        time.updateTime(6, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        time = (TimePickerDialog) TestData.clickForDialog(settings.findViewById(R.id.settings_wifi_start_time_to));
        // The same applies here: 20 * 60 + 45 = 1245 minutes, shown as 20:45.
        time.updateTime(20, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(12, Settings.getRefreshTime());
        assertEquals("12", shown(settings, R.id.settings_refresh_time));
        assertEquals(6, Settings.getHoursForManday());
        assertEquals("6", shown(settings, R.id.settings_md));
        assertEquals(false, Settings.getStartWifi());
        assertEquals(settings.getString(R.string.no), shown(settings, R.id.settings_wifi_start));
        assertEquals("Mon, Tue, Wed, Thu, Fri, Sat", shown(settings, R.id.settings_wifi_start_days));
        assertEquals(6 * 60 + 15, Settings.getStartWifiFrom());
        assertEquals("06:15", shown(settings, R.id.settings_wifi_start_time_from));
        assertEquals(20 * 60 + 45, Settings.getStartWifiTo());
        assertEquals("20:45", shown(settings, R.id.settings_wifi_start_time_to));
    }
}
