/*
 * Drives the main screen under Robolectric. Each test stores places and records through TestData,
 * then launches the launcher activity with Start.launch and a fresh billing service bound. It then
 * navigates with menu items, pager moves and row clicks. It checks page titles, the text
 * Start.screen prints, started services or activity results. pageTitle and tapFirstRow both read
 * the shared ViewPager main_pager, so they only work once launch has set the activity up. The main
 * looper is idled after moves and clicks so that work posted by them has run before the next read.
 */
package cz.elnotra.wifitimetracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;

import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.ui.MainActivity;
import cz.elnotra.wifitimetracker.ui.PlaceActivity;
import cz.elnotra.wifitimetracker.wificheck.WifiLoopCheckingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Uses the JVM's default locale, so expected date text is built in whatever locale the run
     * has. For example "EEEE d.M.yyyy" gives the weekday name followed by day.month.year without
     * leading zeros.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Asks the pager's adapter for the title of the selected position rather than reading a view,
     * so the title can be read without finding the page's views.
     */
    private static String pageTitle(MainActivity main) {
        final ViewPager pager = main.findViewById(R.id.main_pager);
        return pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
    }

    /** Taps the first row of the current page's list. */
    private static void tapFirstRow(MainActivity main, int listId) {
        // Idles first so a page change queued by a menu click or setCurrentItem has produced the
        // page's view before the list is looked up.
        shadowOf(getMainLooper()).idle();
        final ListView list = TestData.currentPage((ViewPager) main.findViewById(R.id.main_pager)).findViewById(listId);
        // Builds row 0 from the adapter and clicks that view, so the test must store a record
        // first for the page to have a row 0.
        list.getAdapter().getView(0, null, list).performClick();
        // Idles again so the click's effect, such as the pager moving to another page, has
        // happened before the caller reads the title.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A record from 08:00 to 09:30 today must show on the first screen as its start and stop and
     * its length 1:30, which is 90 minutes as hours:minutes. Launching must also start the wifi
     * loop service.
     */
    @Test
    public void startShowsTodaysDayPageWithAStoredRecordAndStartsTracking() throws Exception {
        final Place office = TestData.place("Office", Color.BLUE);
        TestData.record(office, TestData.today(8, 0), TestData.today(9, 30));

        final Activity activity = Start.launch(new InAppBillingService());

        assertTrue(activity instanceof MainActivity);
        final String screen = Start.screen(activity.getWindow().getDecorView());
        // The screen text begins with the toolbar title and then the day page's title, which is
        // the weekday name followed by d.M.yyyy.
        assertTrue(screen, screen.startsWith("Wifi Time Tracker\n" + format("EEEE d.M.yyyy", new Date()) + "\n"));
        assertTrue(screen, screen.contains("Office\n08:00 - 09:30\n1:30\n"));
        assertEquals(WifiLoopCheckingService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void weekRowShowsThatDaysPage() throws Exception {
        final Date day = DateUtil.startOfWeek(new Date());
        // The record runs 08:00 to 09:00 on the week's first day, so the week page has a row to
        // tap.
        TestData.record(TestData.place("Office", Color.BLUE), DateUtil.addHours(day, 8), DateUtil.addHours(day, 9));
        final MainActivity main = (MainActivity) Start.launch(new InAppBillingService());

        shadowOf(main).clickMenuItem(R.id.menu_week);
        // A week page's title begins with its first day in d.M. form, followed by " - ".
        assertTrue(pageTitle(main).startsWith(format("d.M.", day) + " - "));
        tapFirstRow(main, R.id.week_overview);

        assertEquals(format("EEEE d.M.yyyy", day), pageTitle(main));
    }

    @Test
    public void monthRowShowsThatWeeksPage() throws Exception {
        // The last half hour of a week in the month before: the week's page, not the next one's.
        final Date weekEnd = DateUtil.endOfWeek(DateUtil.addHours(DateUtil.addMonths(System.currentTimeMillis(), -1), 14 * 24));
        // The record covers the final 30 minutes (30 * 60000 ms) up to weekEnd itself. A row that
        // mapped this time to the following week would open the wrong page.
        TestData.record(TestData.place("Office", Color.BLUE), new Date(weekEnd.getTime() - 30 * 60000), weekEnd);
        final MainActivity main = (MainActivity) Start.launch(new InAppBillingService());

        shadowOf(main).clickMenuItem(R.id.menu_month);
        final ViewPager pager = main.findViewById(R.id.main_pager);
        // Moves one item back from the page that the month menu selects, where the record's row is
        // expected.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        tapFirstRow(main, R.id.month_overview);

        // A week page's title is its first day as d.M. and its last day as d.M. yyyy.
        assertEquals(format("d.M.", DateUtil.startOfWeek(weekEnd)) + " - " + format("d.M. yyyy", weekEnd), pageTitle(main));
    }

    @Test
    public void monthRowIsTitledWithItsWeeksFirstAndLastDay() throws Exception {
        // The second week of last month lies wholly within that month.
        final Date day = DateUtil.addHours(DateUtil.startOfMonth(DateUtil.addMonths(System.currentTimeMillis(), -1)), 7 * 24 + 8);
        // Adding 7 * 24 + 8 hours to startOfMonth puts a one-hour record a week and 8 hours into
        // last month.
        TestData.record(TestData.place("Office", Color.BLUE), day, DateUtil.addHours(day, 1));
        final MainActivity main = (MainActivity) Start.launch(new InAppBillingService());

        shadowOf(main).clickMenuItem(R.id.menu_month);
        final ViewPager pager = main.findViewById(R.id.main_pager);
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        // Idles so the page moved to has its view before Start.screen walks it.
        shadowOf(getMainLooper()).idle();

        // A row of a week inside one month reads first day, " - ", last day, then the month's
        // name; neither day carries the month number.
        final String title = format("d.", DateUtil.startOfWeek(day)) + " - " + format("d.", DateUtil.endOfWeek(day)) + " " + format("MMMM", day);
        final String screen = Start.screen(pager);
        // The newlines on both sides make the title match a whole line, not part of a longer text.
        assertTrue(screen, screen.contains("\n" + title + "\n"));
    }

    /**
     * Tapping a stored place must start PlaceActivity for a result, carrying that place. The add
     * button must start it with no place. Returning from a newly named place must reload the main
     * list.
     */
    @Test
    public void placesOpenThePlaceScreenAndReloadOnItsReturn() throws Exception {
        final Place office = TestData.place("Office", Color.BLUE);
        final MainActivity main = (MainActivity) Start.launch(new InAppBillingService());
        final ListView places = main.findViewById(R.id.main_places);

        // A null view and position 0 are enough to fire the list's item listener for the first
        // place.
        places.performItemClick(null, 0, 0);
        final Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlaceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(office.getId(), ((Place) edit.getParcelableExtra(PlaceActivity.EXTRA_PLACE)).getId());

        main.findViewById(R.id.main_add_place).performClick();
        final Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        assertFalse(add.hasExtra(PlaceActivity.EXTRA_PLACE));
        // The add intent is replayed into a real PlaceActivity, so the row is stored by that
        // screen's own back handling.
        final PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class, add).setup().get();
        ((EditText) place.findViewById(R.id.place_detail_name)).setText("Garáž");
        place.onBackPressed();
        // The same intent is passed back so main can pair the result with its request; only the
        // result code is delivered, with no data.
        shadowOf(main).receiveResult(add, shadowOf(place).getResultCode(), null);

        // The new place is listed before Office although it was stored second, so the list is not
        // in insertion order.
        assertEquals("Garáž\nOffice\n", Start.screen(places));
        // A place saved without picking a colour must still get a fully opaque colour, alpha 255.
        assertEquals(255, Color.alpha(DbHelper.getInstance().getDao(Place.class).queryForEq("name", "Garáž").get(0).getColor()));
    }
}
