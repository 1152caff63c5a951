package cz.elnotra.wifitimetracker.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A place known by its wifi networks (see PlaceWifi). Parcelable, since activities pass it as an
 * extra.
 */
@DatabaseTable
public class Place implements Parcelable {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String name;

    /** A new place starts with the blue of color_chooser.xml; a loaded one keeps its own. */
    @DatabaseField
    private int color = 0xFF1976D2;

    public Place() {
    }

    private Place(Parcel in) {
        id = in.readLong();
        name = in.readString();
        color = in.readInt();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
        out.writeInt(color);
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
