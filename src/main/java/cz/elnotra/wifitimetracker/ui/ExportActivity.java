/*
 * Lets the user pick a date range and a set of places, builds CSV text with Export and hands it to
 * a share chooser. onCreate prepares the progress dialog, the default month range and the
 * selectable places list, and binds the billing helper. onFrom and onTo replace the ends of the
 * range. onExport checks the selection and the range length, and asks for a purchase first when
 * the range is longer than two days. The billing helper is released in onDestroy, and a non-OK
 * result for request code 931 closes the screen.
 */
package cz.elnotra.wifitimetracker.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.Export;
import cz.elnotra.wifitimetracker.InnAppBillingHelper;
import cz.elnotra.wifitimetracker.R;
import cz.elnotra.wifitimetracker.db.Place;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity for export of data to CSV file.
 */
public class ExportActivity extends AppCompatActivity {
    private static final String TAG = "cz.elnotra.wifitimetracker.ui.ExportActivity";
    /**
     * Range start: by default startOfMonth of the base month, replaced whenever the from picker
     * sets a date.
     */
    private Date from;
    /**
     * Range end: by default endOfMonth of the base month, replaced whenever the to picker sets a
     * date.
     */
    private Date to;
    private TextView fromText;
    private TextView toText;
    private PlacesAdapter placesAdapter;
    /**
     * Spinner created once in onCreate, shown while waiting for the purchase answer and dismissed
     * in the purchase listener.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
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
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        fromText = findViewById(R.id.export_from);
        toText = findViewById(R.id.export_to);
        setDefaultDates();

        ListView placesList = findViewById(R.id.export_places);
        // true makes rows toggle selection instead of editing, and every toggle passes the whole
        // selected list to the listener below.
        placesAdapter = new PlacesAdapter(this, true);
        placesAdapter.setSelectListener(new PlacesAdapter.SelectListener() {
            @Override
            public void selectionChanged(List<Place> list) {
                int selectedSize = list.size();
                // The title uses the plural resource's quantity form for selectedSize and inserts
                // the same number, so it always matches the current selection.
                toolbar.setTitle(getResources().
                        getQuantityString(R.plurals.export_title_with_number, selectedSize, selectedSize));
            }
        });
        placesList.setAdapter(placesAdapter);
        // Binding here lets onExport ask for a purchase later; destroy in onDestroy undoes it.
        InnAppBillingHelper.instance.bindService(this);
    }

    /**
     * On the last day of a month the current month is preset; on any other day the previous month
     * is. The range runs from startOfMonth to endOfMonth of that date.
     */
    private void setDefaultDates() {
        Calendar now = Calendar.getInstance();
        Date baseDate;
        // For example, on 31 January the range is all of January, while on 15 March it is all of
        // February.
        if (now.get(Calendar.DAY_OF_MONTH) == now.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            //last day -> show current month
            baseDate = new Date();
        } else {
            //show previous month
            baseDate = DateUtil.addMonths(System.currentTimeMillis(), -1);
        }
        to = DateUtil.endOfMonth(baseDate);
        from = DateUtil.startOfMonth(baseDate);
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.format_date), Locale.getDefault());
        fromText.setText(format.format(from));
        toText.setText(format.format(to));
    }

    public void onFrom(View view) {
        final DateDialogPicker datePicker = DateDialogPicker.getInstance();
        datePicker.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, as DatePickerDialog delivers it, and is passed
                // unchanged to DateUtil.getDate.
                from = DateUtil.getDate(year, monthOfYear, dayOfMonth, true);
                fromText.setText(new SimpleDateFormat(getString(R.string.format_date), Locale.getDefault())
                        .format(from));
            }
        });
        datePicker.show(getSupportFragmentManager(), "datePicker");
    }

    public void onTo(View view) {
        final DateDialogPicker datePicker = DateDialogPicker.getInstance();
        datePicker.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Differs from onFrom only in the last argument passed to getDate and in the field
                // and text it updates.
                to = DateUtil.getDate(year, monthOfYear, dayOfMonth, false);
                toText.setText(new SimpleDateFormat(getString(R.string.format_date), Locale.getDefault())
                        .format(to));
            }
        });
        datePicker.show(getSupportFragmentManager(), "datePicker");
    }

    public void onExport(View view) {
        final List<Place> places = placesAdapter.getSelectedPlaces();
        // With no selected places there is nothing to export, so the user is told and no purchase
        // is requested.
        if (places.isEmpty()) {
            Toast.makeText(this, R.string.no_places_to_export, Toast.LENGTH_SHORT).show();
            return;
        }

        int days = DateUtil.daysBetween(from, to);

        InnAppBillingHelper.PurchaseListener listener = new InnAppBillingHelper.PurchaseListener() {
            @Override
            public void purchased(boolean success) {
                // Dismissed on both paths, including the direct one where the dialog was never
                // shown.
                progress.dismiss();
                if (success) {
                    Export datafile = new Export(ExportActivity.this, from, to, places);
                    String data = datafile.getData();
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, data);
                    shareIntent.setType("text/csv");
                    startActivity(Intent.createChooser(shareIntent, getText(R.string.exported_to)));
                    // The screen closes once the chooser starts; when success is false it stays
                    // open with the dialog dismissed.
                    finish();
                }
            }
        };
        // Ranges of two days or fewer export at once by calling the listener directly with
        // success. Longer ranges show the spinner and wait for the billing helper to call the
        // listener with the outcome.
        if (days > 2) {
            progress.setMessage(getString(R.string.preparing_to_export));
            progress.show();
            InnAppBillingHelper.instance.askForPurchase(this, listener);
        } else {
            listener.purchased(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InnAppBillingHelper.instance.destroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK for request code 931 closes the export screen; every other
        // result goes to the superclass.
        if ((requestCode == 931) && (resultCode != RESULT_OK)) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
