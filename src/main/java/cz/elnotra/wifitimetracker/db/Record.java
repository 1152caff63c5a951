package cz.elnotra.wifitimetracker.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Time spent at a place. A record without stop is still running; possibleStop is the time of the
 * first scan that missed the place, confirmed as stop by the next scan that misses it too.
 */
@DatabaseTable
public class Record {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private Long placeId;

    @DatabaseField
    private Date start;

    @DatabaseField
    private Date stop;

    @DatabaseField
    private Date possibleStop;

    public long getId() {
        return id;
    }

    public Long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getStop() {
        return stop;
    }

    public void setStop(Date stop) {
        this.stop = stop;
    }

    public Date getPossibleStop() {
        return possibleStop;
    }

    public void setPossibleStop(Date possibleStop) {
        this.possibleStop = possibleStop;
    }
}
