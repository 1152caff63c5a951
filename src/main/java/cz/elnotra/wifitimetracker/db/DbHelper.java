/*
 * Process-wide ORMLite SQLite helper: init creates the single instance and getInstance hands it
 * out. Table layouts come from a generated raw resource, so they are not scanned from annotations
 * at runtime. When the database is first created, onCreate builds the Place, PlaceWifi and Record
 * tables. Callers get DAOs through getDaoWR, which turns checked SQL errors into unchecked ones.
 */
package cz.elnotra.wifitimetracker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cz.elnotra.wifitimetracker.Logger;
import cz.elnotra.wifitimetracker.R;

import java.sql.SQLException;

public class DbHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DbHelper";
    private static final String DATABASE_NAME = "cz.elnotra.figure";

    private static final int DATABASE_VERSION = 1;

    private static DbHelper instance = null;

    public static void init(final Context context) {
        instance = new DbHelper(context);
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Returns null until init has run.
     */
    public static DbHelper getInstance() {
        return instance;
    }


    /**
     * Runs when the database file is first created. A failure is logged and rethrown unchecked,
     * which aborts the open.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Place.class);
            TableUtils.createTable(connectionSource, PlaceWifi.class);
            TableUtils.createTable(connectionSource, Record.class);
        } catch (SQLException e) {
            Logger.error(TAG, "Unable to create databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The DAO type is inferred from the caller's assignment, and each entity is taken to use a
     * Long id.
     */
    public <D extends Dao<T, Long>, T> D getDaoWR(final Class<T> clazz) {
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            Logger.error(TAG, "Cannot get dao for " + clazz, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
    }

}
