/*
 * Turns one wifi scan into per-place time records. A scan is started through WifiSearcher, and
 * when it reports the visible networks, wifiFound loads every place with its SSIDs. It then runs
 * four steps in a fixed order against the Record table: settle pending stops, mark newly missing
 * places with a pending stop, split unclosed records at midnight, and open records for visible
 * places that have none. A place counts as present when any of its SSIDs equals any scanned SSID.
 * A database error is logged and ends the pass.
 */
package cz.elnotra.wifitimetracker.wificheck;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.Logger;
import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.PlaceWifi;
import cz.elnotra.wifitimetracker.db.Record;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
class CheckWifi implements WifiSearcher.WifiesFound, WifiSearcher.DebugInterface {
    private static final String TAG = "CheckWifi";

    private WifiSearcher wifiSearcher;

    CheckWifi(Context c) {
        wifiSearcher = new WifiSearcher(c, this, this);

    }

    void checkWifiAndStoreChanges() {
        wifiSearcher.scan();
    }

    @Override
    public void wifiFound(List<ScanResult> wifies) {
        try {
            DbHelper dbHelper = DbHelper.getInstance();
            Dao<PlaceWifi, Long> placeWifiDao = dbHelper.getDao(PlaceWifi.class);
            Dao<Place, Long> placeDao = dbHelper.getDao(Place.class);
            List<Place> places = placeDao.queryForAll();
            // Place id to that place's configured wifis. A place with no wifis gets an empty list,
            // so isThere never reports it present.
            Map<Long, List<PlaceWifi>> placeWifis = new HashMap<>();
            for (Place place : places) {
                List<PlaceWifi> placeWifiList = placeWifiDao.queryForEq("placeId", place.getId());
                placeWifis.put(place.getId(), placeWifiList);
            }

            Dao<Record, Long> recordDao = dbHelper.getDao(Record.class);

                        /*
                Records with a "possibleStop": if the wifi of the place is still missing,
                the "possibleStop" becomes the "stop", otherwise it is dropped
             */
            QueryBuilder<Record, Long> possibleStopQuery = recordDao.queryBuilder();
            possibleStopQuery.where().isNotNull("possibleStop");
            List<Record> possibleStops = possibleStopQuery.query();

            // A pending stop is settled on the next scan. If the wifi is still missing, the record
            // closes at the moment it was first missed, not now: first missed at 17:00 and still
            // missing at 17:10 gives stop = 17:00.
            for (Record record : possibleStops) {
                List<PlaceWifi> placeWifiList = placeWifis.get(record.getPlaceId());
                if (isThere(placeWifiList, wifies)) {
                    record.setPossibleStop(null);
                } else {
                    record.setStop(record.getPossibleStop());
                    record.setPossibleStop(null);
                }
                recordDao.update(record);
            }

                        /*
                If the Place has not "possibleStop", but the address is not found, set "possibleStop"
             */
            QueryBuilder<Record, Long> noStopQuery = recordDao.queryBuilder();
            // Runs after the step above, so records it just cleared are read again here. Their
            // place was present in this same scan, so they are not marked again.
            noStopQuery.where().isNull("possibleStop").and().isNull("stop");
            List<Record> recordsWithoutPossibleStop = noStopQuery.query();
            for (Record record : recordsWithoutPossibleStop) {
                List<PlaceWifi> placeWifiList = placeWifis.get(record.getPlaceId());
                if (!isThere(placeWifiList, wifies)) {
                    // The first miss only notes the time. Closing needs a second consecutive miss,
                    // so a single scan without the wifi does not end a record.
                    record.setPossibleStop(new Date());
                    recordDao.update(record);
                }
            }

                        /*
                 Not closed records from previous days are closed at the end of yesterday
                 and continued by a new record starting today
             */
                Date todayFrom00 = DateUtil.startOfDay(new Date());

                QueryBuilder<Record, Long> oldPlacesQuery = recordDao.queryBuilder();
                // Only open records started before today's midnight. A record started several days
                // ago is still closed once, at the end of yesterday.
                oldPlacesQuery.where().lt("start", todayFrom00).and().isNull("stop");
                List<Record> oldUnclosedRecords = oldPlacesQuery.query();

                // One millisecond before midnight: a day starting at 00:00:00.000 gives
                // 23:59:59.999 for yesterday.
                Date endOfYesterday = new Date(todayFrom00.getTime() - 1);

                for (Record oldRecord : oldUnclosedRecords) {
                    if (oldRecord.getStart().before(todayFrom00)) {
                        Record newRecord = new Record();
                        newRecord.setPlaceId(oldRecord.getPlaceId());
                        newRecord.setStart(todayFrom00);

                        //The possible stop is carried over to the new record
                        newRecord.setPossibleStop(oldRecord.getPossibleStop());
                        recordDao.create(newRecord);


                        //And last step, close old record with last possible time
                        oldRecord.setPossibleStop(null);
                        oldRecord.setStop(endOfYesterday);
                        recordDao.update(oldRecord);
                    }
                }

                        /*
                        Start a Record for each found place without an open Record
                 */
            QueryBuilder<Record, Long> allOpenRecords = recordDao.queryBuilder();
            // Queried after the midnight split, so the records created from midnight count as open
            // and no second record is started for their place.
            allOpenRecords.where().isNull("stop");
            List<Record> openRecords = allOpenRecords.query();
            for (Map.Entry<Long, List<PlaceWifi>> entry : placeWifis.entrySet()) {
                if (isThere(entry.getValue(), wifies)) {
                    boolean found = false;
                    for (Record openRecord : openRecords) {
                        if (openRecord.getPlaceId().equals(entry.getKey())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        Record newRecord = new Record();
                        newRecord.setPlaceId(entry.getKey());
                        // A new record starts at the time of this scan.
                        newRecord.setStart(new Date());
                        recordDao.create(newRecord);
                    }
                }
            }


        } catch (SQLException e) {
            Logger.error(TAG, "Cannot store actual state." , e);
        }


    }

    /**
     * Compares every place SSID against every scanned SSID by exact, case-sensitive equality and
     * stops at the first match.
     */
    private boolean isThere(List<PlaceWifi> placeWifiList, List<ScanResult> wifies) {
        for (PlaceWifi placeWifi : placeWifiList) {
            for (ScanResult wifi : wifies) {
                if (placeWifi.getSsid().equals(wifi.SSID)) {
                    return true;
                }

            }
        }
        return false;
    }

    private String wifisToString(List<ScanResult> wifies) {
        StringBuilder sb = new StringBuilder();
        for (ScanResult wifi : wifies) {
            sb.append(wifi.SSID).append(", ");
        }
        return sb.toString();
    }

    /**
     * Debug messages from WifiSearcher are dropped.
     */
    @Override
    public void debug(String message) {

    }
}
