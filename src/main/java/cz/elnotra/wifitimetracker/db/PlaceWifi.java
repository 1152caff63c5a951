package cz.elnotra.wifitimetracker.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A wifi network that identifies a place.
 */
@DatabaseTable
public class PlaceWifi {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long placeId;

    @DatabaseField
    private String ssid;

    @DatabaseField
    private String bssid;

    public void setPlaceId(long placeId) {
        this.placeId = placeId;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }
}
