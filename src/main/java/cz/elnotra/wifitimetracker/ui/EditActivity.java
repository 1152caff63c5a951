package cz.elnotra.wifitimetracker.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.j256.ormlite.dao.Dao;

import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.InnAppBillingHelper;
import cz.elnotra.wifitimetracker.Logger;
import cz.elnotra.wifitimetracker.R;
import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.Record;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds, edits, fills a gap with, or deletes a record. Saving and deleting are paid.
 */
public class EditActivity extends AppCompatActivity {
    private static final String TAG = "EditActivity";

    /** Extra with the moment (millis) of a new record. */
    public static final String EXTRA_DATE = "date";
    /** Extra with the id of the record to edit. */
    public static final String EXTRA_RECORD_ID = "record_id";
    /** Extras with the ids of the records around a gap to fill. */
    public static final String EXTRA_RECORD_ID_BEFORE = "record_id_before";
    public static final String EXTRA_RECORD_ID_AFTER = "record_id_after";

    private Dao<Record, Long> recordDao;
    private Record record;
    private Spinner placeSpinner;
    private TextView dayText;
    private TextView startText;
    private TextView stopText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        placeSpinner = findViewById(R.id.edit_place);
        final PlacesAdapter placesAdapter = new PlacesAdapter(this);
        placeSpinner.setAdapter(placesAdapter);
        dayText = findViewById(R.id.edit_day);
        startText = findViewById(R.id.edit_start);
        stopText = findViewById(R.id.edit_stop);

        recordDao = DbHelper.getInstance().getDaoWR(Record.class);
        try {
            record = loadRecord();
        } catch (SQLException ex) {
            Logger.error(TAG, "Cannot load record", ex);
            finish();
            return;
        }
        if (record.getPlaceId() != null) {
            placeSpinner.setSelection(placesAdapter.getPosition(record.getPlaceId()));
        }
        fillForm();

        dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DateDialogPicker picker = DateDialogPicker.getInstance();
                picker.setDate(record.getStart());
                picker.setListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        final Date day = DateUtil.getDate(year, monthOfYear, dayOfMonth, true);
                        record.setStart(DateUtil.changeDayNotTime(day, record.getStart()));
                        if (record.getStop() != null) {
                            record.setStop(DateUtil.changeDayNotTime(day, record.getStop()));
                        }
                        fillForm();
                    }
                });
                picker.show(getSupportFragmentManager(), "datePicker");
            }
        });
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TimeDialogPicker picker = TimeDialogPicker.getInstance();
                picker.setDate(record.getStart());
                picker.setListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        record.setStart(DateUtil.setTime(record.getStart(), hourOfDay, minute));
                        fillForm();
                    }
                });
                picker.show(getSupportFragmentManager(), "timePicker");
            }
        });
        stopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running record has no stop yet: it gets one on the day of its start.
                final Date stop = record.getStop() == null ? record.getStart() : record.getStop();
                final TimeDialogPicker picker = TimeDialogPicker.getInstance();
                picker.setDate(stop);
                picker.setListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        record.setStop(DateUtil.setTime(stop, hourOfDay, minute));
                        fillForm();
                    }
                });
                picker.show(getSupportFragmentManager(), "timePicker");
            }
        });

        // Saving and deleting are paid.
        final View.OnClickListener paidAction = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                InnAppBillingHelper.instance.askForPurchase(EditActivity.this, new InnAppBillingHelper.PurchaseListener() {
                    @Override
                    public void purchased(boolean isPaid) {
                        if (isPaid) {
                            store(view.getId() == R.id.edit_delete);
                        }
                    }
                });
            }
        };
        final View save = findViewById(R.id.edit_save);
        // A record needs a place.
        save.setEnabled(placesAdapter.getCount() > 0);
        save.setOnClickListener(paidAction);
        final View delete = findViewById(R.id.edit_delete);
        if (record.getId() != 0) {
            delete.setVisibility(View.VISIBLE);
        }
        delete.setOnClickListener(paidAction);
        // The binding made here is released in onDestroy.
        InnAppBillingHelper.instance.bindService(this);
    }

    /**
     * The record to edit; a gap record runs from the stop of the record before to the start of the
     * one after, at the place of the first; a new one starts at the given moment and lasts an hour.
     */
    private Record loadRecord() throws SQLException {
        final Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_RECORD_ID)) {
            return recordDao.queryForId(intent.getLongExtra(EXTRA_RECORD_ID, 0));
        }
        final Record newRecord = new Record();
        if (intent.hasExtra(EXTRA_RECORD_ID_BEFORE)) {
            final Record before = recordDao.queryForId(intent.getLongExtra(EXTRA_RECORD_ID_BEFORE, 0));
            final Record after = recordDao.queryForId(intent.getLongExtra(EXTRA_RECORD_ID_AFTER, 0));
            newRecord.setPlaceId(before.getPlaceId());
            newRecord.setStart(before.getStop());
            newRecord.setStop(after.getStart());
        } else {
            final Date start = new Date(intent.getLongExtra(EXTRA_DATE, System.currentTimeMillis()));
            newRecord.setStart(start);
            newRecord.setStop(DateUtil.addHours(start, 1));
        }
        return newRecord;
    }

    private void fillForm() {
        dayText.setText(new SimpleDateFormat(getString(R.string.format_date), Locale.getDefault())
                .format(record.getStart()));
        startText.setText(DateUtil.getTimeAsString(record.getStart()));
        stopText.setText(record.getStop() == null ? "" : DateUtil.getTimeAsString(record.getStop()));
    }

    /** Saves the record at the chosen place, or deletes it, and closes the screen. */
    private void store(boolean delete) {
        try {
            if (delete) {
                recordDao.delete(record);
            } else {
                record.setPlaceId(((Place) placeSpinner.getSelectedItem()).getId());
                recordDao.createOrUpdate(record);
            }
        } catch (SQLException ex) {
            Logger.error(TAG, "Cannot store record", ex);
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InnAppBillingHelper.instance.destroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from PayActivity without a purchase closes the screen.
        if ((requestCode == InnAppBillingHelper.REQUEST_BUY) && (resultCode != RESULT_OK)) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
