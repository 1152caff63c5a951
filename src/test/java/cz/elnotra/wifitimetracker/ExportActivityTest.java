package cz.elnotra.wifitimetracker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.ui.ExportActivity;
import cz.elnotra.wifitimetracker.ui.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

    private final InAppBillingService billing = new InAppBillingService();
    private ActivityController<ExportActivity> controller;
    private ExportActivity export;

    @Before
    public void storePlaces() throws Exception {
        TestData.record(TestData.place("Alpha", Color.BLUE), TestData.today(9, 0), TestData.today(11, 30));
        TestData.record(TestData.place("Beta", Color.RED), TestData.today(13, 0), TestData.today(14, 0));
    }

    @After
    public void closeExportScreen() {
        // The billing helper is one for the process: the next test binds its own stand-in.
        controller.destroy();
    }

    /** Opens the export screen from the main screen's menu, as a user does. */
    private void open() throws Exception {
        final Activity main = Start.launch(billing);
        shadowOf(main).clickMenuItem(R.id.menu_export);
        controller = Robolectric.buildActivity(ExportActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        export = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    private void pick(int viewId, Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final DatePickerDialog dialog = (DatePickerDialog) TestData.clickForDialog(export.findViewById(viewId));
        dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void selectAllPlaces() {
        final ListView places = export.findViewById(R.id.export_places);
        for (int i = 0; i < places.getCount(); i++) {
            places.getAdapter().getView(i, null, places).performClick();
        }
    }

    private String sharedCsv() {
        final Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String dayName(Date date) {
        return new SimpleDateFormat("EEEE d.M.yyy", Locale.getDefault()).format(date);
    }

    /** Exports all places from that day to today. */
    private void exportFrom(Date from) {
        pick(R.id.export_from, from);
        pick(R.id.export_to, new Date());
        selectAllPlaces();
        export.onExport(null);
    }

    private void exportLongRange() {
        exportFrom(DateUtil.addHours(new Date(), -10 * 24));
    }

    @Test
    public void shortRangeSharesEachPlacesDayUnderItsOwnName() throws Exception {
        open();

        exportFrom(new Date());

        final String day = dayName(new Date());
        assertEquals("\nAlpha;2:30;0.3 MD\n" + day + ";2:30;09:00-11:30;\n\n"
                + "\nBeta;1:00;0.1 MD\n" + day + ";1:00;13:00-14:00;\n", sharedCsv());
        assertTrue(export.isFinishing());
    }

    @Test
    public void aRunningRecordCountsUpToNowInItsPlacesDayLine() throws Exception {
        final Calendar now = Calendar.getInstance();
        final Date minute = TestData.today(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        final Place gamma = TestData.place("Gamma", Color.GREEN);
        TestData.record(gamma, TestData.today(0, 0), minute);
        TestData.record(gamma, minute, null);
        open();

        exportFrom(new Date());

        final Date exported = new Date();
        final String sum = new SimpleDateFormat("H:mm", Locale.getDefault()).format(exported);
        final String hm = DateUtil.getTimeAsString(minute);
        final String csv = sharedCsv();
        assertTrue(csv, csv.contains("\nGamma;" + sum + ";"));
        assertTrue(csv, csv.endsWith(dayName(exported) + ";" + sum + ";00:00-" + hm + ";" + hm + "-"
                + DateUtil.getTimeAsString(exported) + ";\n"));
    }

    @Test
    public void aPlacesRecordsStoredOutOfDayOrderGiveOneLinePerDay() throws Exception {
        final Date yesterday = DateUtil.addHours(TestData.today(0, 0), -24);
        final Place gamma = TestData.place("Gamma", Color.GREEN);
        TestData.record(gamma, TestData.today(1, 0), TestData.today(2, 0));
        TestData.record(gamma, DateUtil.addHours(yesterday, 8), DateUtil.addHours(yesterday, 9));
        TestData.record(gamma, TestData.today(3, 0), TestData.today(3, 30));
        open();

        exportFrom(yesterday);

        final String csv = sharedCsv();
        assertTrue(csv, csv.endsWith("\nGamma;2:30;0.3 MD\n" + dayName(yesterday) + ";1:00;08:00-09:00;\n"
                + dayName(new Date()) + ";1:30;01:00-02:00;03:00-03:30;\n"));
    }

    @Test
    public void wholeMinuteRecordsSumToTheirWholeMinutes() throws Exception {
        final Place gamma = TestData.place("Gamma", Color.GREEN);
        TestData.record(gamma, TestData.today(9, 20), TestData.today(12, 0));
        TestData.record(gamma, TestData.today(16, 0), TestData.today(17, 30));
        open();

        exportFrom(new Date());

        final String csv = sharedCsv();
        assertTrue(csv, csv.endsWith("\nGamma;4:10;0.5 MD\n" + dayName(new Date()) + ";4:10;09:20-12:00;16:00-17:30;\n"));
    }

    @Test
    public void emptySelectionOnlyShowsTheToast() throws Exception {
        open();

        export.onExport(null);

        assertEquals(export.getString(R.string.no_places_to_export), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(export).getNextStartedActivity());
    }

    @Test
    public void unpaidLongRangeOpensPayScreenWithThePriceAndBuyClosesBoth() throws Exception {
        open();
        exportLongRange();

        final ShadowActivity.IntentForResult request = shadowOf(export).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), request.intent.getComponent().getClassName());
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, request.intent).setup().get();
        assertEquals("49 Kč", ((TextView) pay.findViewById(R.id.pay_price)).getText().toString());
        assertEquals(pay.getString(R.string.pay_description_export), ((TextView) pay.findViewById(R.id.pay_info)).getText().toString());

        pay.onBuy(null);
        shadowOf(getMainLooper()).idle();

        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        shadowOf(export).receiveResult(request.intent, shadowOf(pay).getResultCode(), null);
        assertTrue(export.isFinishing());
    }

    @Test
    public void paidLongRangeSharesTheCsv() throws Exception {
        billing.setOwned(true);
        open();
        exportLongRange();

        assertTrue(sharedCsv().contains("\nAlpha;2:30;0.3 MD\n"));
    }
}
