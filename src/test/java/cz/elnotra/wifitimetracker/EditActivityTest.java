package cz.elnotra.wifitimetracker;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.Record;
import cz.elnotra.wifitimetracker.ui.EditActivity;
import cz.elnotra.wifitimetracker.ui.MainActivity;
import cz.elnotra.wifitimetracker.ui.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Records are edited from the day page, as DayFragment opens EditActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private final InAppBillingService billing = new InAppBillingService();
    private MainActivity main;
    private Intent editIntent;
    private ActivityController<EditActivity> edit;

    @After
    public void closeEditScreen() {
        // The billing helper is one for the process: the next test binds its own stand-in.
        edit.destroy();
    }

    private View dayPage() throws Exception {
        main = (MainActivity) Start.launch(billing);
        shadowOf(getMainLooper()).idle();
        return TestData.currentPage((ViewPager) main.findViewById(R.id.main_pager));
    }

    /** Opens EditActivity with the intent that the day page started. */
    private EditActivity open() {
        editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup();
        shadowOf(getMainLooper()).idle();
        return edit.get();
    }

    private EditActivity openLine(int position) throws Exception {
        final ListView overview = dayPage().findViewById(R.id.today_overview);
        overview.performItemClick(null, position, 0);
        return open();
    }

    private static void assertRecord(Record record, Place place, Date start, Date stop) {
        assertEquals(Long.valueOf(place.getId()), record.getPlaceId());
        assertEquals(start, record.getStart());
        assertEquals(stop, record.getStop());
    }

    private void assertSavedAndClosed(EditActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void paidEditStoresAnotherPlaceAndStart() throws Exception {
        billing.setOwned(true);
        final Place home = TestData.place("Home", Color.RED);
        final Place office = TestData.place("Office", Color.BLUE);
        TestData.record(office, TestData.today(8, 0), TestData.today(9, 0));
        final EditActivity activity = openLine(0);

        ((Spinner) activity.findViewById(R.id.edit_place)).setSelection(0);
        final TimePickerDialog start = (TimePickerDialog) TestData.clickForDialog(activity.findViewById(R.id.edit_start));
        start.updateTime(7, 30);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.edit_save).performClick();

        assertSavedAndClosed(activity);
        final List<Record> records = TestData.records();
        assertEquals(1, records.size());
        assertRecord(records.get(0), home, TestData.today(7, 30), TestData.today(9, 0));
    }

    @Test
    public void startTimeChosenAfterARotationReachesTheForm() throws Exception {
        TestData.record(TestData.place("Office", Color.BLUE), TestData.today(8, 0), TestData.today(9, 0));
        TestData.clickForDialog(openLine(0).findViewById(R.id.edit_start));

        RuntimeEnvironment.setQualifiers("+land");
        edit.configurationChange();
        shadowOf(getMainLooper()).idle();
        final TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(7, 30);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("07:30", ((TextView) edit.get().findViewById(R.id.edit_start)).getText().toString());
    }

    @Test
    public void paidNewRecordStartsAtTheDayPageMomentAndShowsThereAfterSave() throws Exception {
        billing.setOwned(true);
        final Place home = TestData.place("Home", Color.RED);
        dayPage().findViewById(R.id.today_add).performClick();
        final EditActivity activity = open();

        activity.findViewById(R.id.edit_save).performClick();

        assertSavedAndClosed(activity);
        final Date start = new Date(editIntent.getLongExtra("date", 0));
        assertRecord(TestData.records().get(0), home, start, DateUtil.addHours(start, 1));
        shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertTrue(Start.screen(main.getWindow().getDecorView()).contains("Home\n" + DateUtil.getTimeAsString(start)));
    }

    @Test
    public void paidGapLineIsFilledAtThePlaceBeforeIt() throws Exception {
        billing.setOwned(true);
        final Place office = TestData.place("Office", Color.BLUE);
        final Place home = TestData.place("Home", Color.RED);
        TestData.record(office, TestData.today(8, 0), TestData.today(9, 0));
        TestData.record(home, TestData.today(10, 0), TestData.today(11, 0));
        final EditActivity activity = openLine(1);

        activity.findViewById(R.id.edit_save).performClick();

        assertSavedAndClosed(activity);
        final List<Record> records = TestData.records();
        assertEquals(3, records.size());
        assertRecord(records.get(1), office, TestData.today(9, 0), TestData.today(10, 0));
    }

    @Test
    public void paidDeleteRemovesTheRecord() throws Exception {
        billing.setOwned(true);
        TestData.record(TestData.place("Office", Color.BLUE), TestData.today(8, 0), TestData.today(9, 0));
        final EditActivity activity = openLine(0);

        activity.findViewById(R.id.edit_delete).performClick();

        assertSavedAndClosed(activity);
        assertTrue(TestData.records().isEmpty());
    }

    @Test
    public void unpaidSaveOpensPayScreenStoresNothingAndClosesWithoutPurchase() throws Exception {
        TestData.place("Home", Color.RED);
        dayPage().findViewById(R.id.today_add).performClick();
        final EditActivity activity = open();

        activity.findViewById(R.id.edit_save).performClick();

        final ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(R.string.pay_description_edit, pay.intent.getIntExtra(PayActivity.EXTRA_PAY_DESCRIPTION, 0));
        assertTrue(TestData.records().isEmpty());
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
