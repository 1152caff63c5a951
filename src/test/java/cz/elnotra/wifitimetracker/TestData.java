/*
 * Shares setup and navigation steps between the tests. place, wifi and record write rows through
 * DbHelper's DAOs, and records reads the records back in start order. The view helpers find a
 * pager's current page, the first view of a type, or the dialog that a click opened. The rows go
 * to the database that the app itself reads, so they must be stored before the activity or service
 * under test loads them.
 */
package cz.elnotra.wifitimetracker;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.PlaceWifi;
import cz.elnotra.wifitimetracker.db.Record;

import org.robolectric.shadows.ShadowDialog;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Rows that the tests store through the app's own DbHelper, and steps that the tests share. */
public final class TestData {

    public static Place place(String name, int color) throws SQLException {
        final Place place = new Place();
        place.setName(name);
        place.setColor(color);
        // After create the place has its id, which wifi and record use as placeId and which the
        // tests compare with stored rows.
        DbHelper.getInstance().getDao(Place.class).create(place);
        return place;
    }

    public static void wifi(Place place, String ssid) throws SQLException {
        final PlaceWifi wifi = new PlaceWifi();
        wifi.setPlaceId(place.getId());
        wifi.setSsid(ssid);
        // Every network stored here gets the same BSSID, so tests tell networks apart by SSID
        // only.
        wifi.setBssid("00:11:22:33:44:55");
        DbHelper.getInstance().getDao(PlaceWifi.class).create(wifi);
    }

    public static Record record(Place place, Date start, Date stop) throws SQLException {
        final Record record = new Record();
        record.setPlaceId(place.getId());
        record.setStart(start);
        record.setStop(stop);
        DbHelper.getInstance().getDao(Record.class).create(record);
        return record;
    }

    public static List<Record> records() throws SQLException {
        // Ascending by start, so when a record is split at midnight the earlier day's part comes
        // first.
        return DbHelper.getInstance().getDao(Record.class).queryBuilder().orderBy("start", true).query();
    }

    public static Date today(int hour, int minute) {
        // Today's date at the given hour and minute, for example today(8, 0) for 08:00.
        return DateUtil.setTime(new Date(), hour, minute);
    }

    /** The view of the page that a pager shows. */
    public static View currentPage(ViewPager pager) {
        // Takes the adapter's item for the selected position as a Fragment and returns its view,
        // the page that Start.screen and tapFirstRow read.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** The first view of that type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts, so a root of the wanted type is returned before any child is
        // looked at.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view of that type lies under root; callers use the result directly, so the
        // test then fails.
        return null;
    }

    /** Clicks a view, lets the main looper run, and gives the dialog that is showing then. */
    public static Dialog clickForDialog(View view) {
        view.performClick();
        // Idles so a dialog shown through posted work is already showing when it is fetched.
        shadowOf(getMainLooper()).idle();
        // This is the last dialog shown, so a click that opens none yields an earlier dialog.
        return ShadowDialog.getLatestDialog();
    }
}
