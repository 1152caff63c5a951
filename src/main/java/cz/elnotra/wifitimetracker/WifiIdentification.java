/*
 * Value object for one wifi network, identified by SSID and BSSID with an optional signal level,
 * that can be passed between Android components as a Parcelable. Equality and hashing use only
 * SSID and BSSID. Two scans of the same access point with different signal levels therefore
 * compare equal and count as one entry as a set element or map key. CREATOR rebuilds parceled
 * instances through the Parcel constructor.
 */
package cz.elnotra.wifitimetracker;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiIdentification implements Parcelable {
    private String ssid;
    private String bssid;
    private int signalLevel;

    public WifiIdentification(String ssid, String bssid) {
        // The signal level defaults to 0.
        this(ssid, bssid, 0);
    }

    public WifiIdentification(String ssid, String bssid, int signalLevel) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.signalLevel = signalLevel;
    }

    /**
     * Fields must be read in the order writeToParcel writes them: SSID first, then BSSID.
     */
    public WifiIdentification(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ssid);
        out.writeString(bssid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiIdentification that = (WifiIdentification) o;

        // Null-safe comparison, in which two null SSIDs count as equal; BSSID is compared the same
        // way below.
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null) return false;
        return bssid != null ? bssid.equals(that.bssid) : that.bssid == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null hashing to 0, so equal objects always get
        // equal hashes.
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<WifiIdentification> CREATOR
            = new Parcelable.Creator<WifiIdentification>() {
        @Override
        public WifiIdentification createFromParcel(Parcel in) {
            return new WifiIdentification(in);
        }

        @Override
        public WifiIdentification[] newArray(int size) {
            return new WifiIdentification[size];
        }
    };
}
