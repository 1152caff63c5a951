/*
 * Shows the tracker's settings on one screen and lets the user change each one through a dialog or
 * a toggle. Every editor writes straight to the static Settings store and then calls
 * fillWithValues, which rereads every value and redraws all rows, so the screen is rebuilt from
 * the store rather than from the widgets. The public on... methods take a View, the signature of
 * click handlers, and each opens its own editor. The two time rows open TimeDialogPicker and store
 * the result as minutes after midnight; the day row uses a multi-choice list whose ticks are saved
 * one by one.
 */
package cz.elnotra.wifitimetracker.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.elnotra.wifitimetracker.DateUtil;
import cz.elnotra.wifitimetracker.R;
import cz.elnotra.wifitimetracker.Settings;

public class SettingsActivity extends AppCompatActivity {


    private TextView gradient;
    private TextView refreshTime;
    private TextView mdHours;
    private TextView startWifi;
    private TextView startWifiDays;
    private TextView startWifiFrom;
    private TextView startWifiTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        // The toolbar acts as the action bar with an up arrow; its click goes through
        // onBackPressed, so it leaves the screen the same way as the system back key.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // All rows must be bound here before fillWithValues runs, as it writes into each of them
        // and would fail on an unbound field.
        refreshTime = findViewById(R.id.settings_refresh_time);
        mdHours = findViewById(R.id.settings_md);
        startWifi = findViewById(R.id.settings_wifi_start);
        startWifiDays = findViewById(R.id.settings_wifi_start_days);
        startWifiFrom = findViewById(R.id.settings_wifi_start_time_from);
        startWifiTo = findViewById(R.id.settings_wifi_start_time_to);

        fillWithValues();
    }

    private void fillWithValues() {
        refreshTime.setText(String.valueOf(Settings.getRefreshTime()));
        mdHours.setText(String.valueOf(Settings.getHoursForManday()));
        // Passes a string resource id, so the row shows the localized yes or no text rather than a
        // raw boolean.
        startWifi.setText(Settings.getStartWifi() ? R.string.yes : R.string.no);
        // Greys the day and time rows while the start-Wi-Fi switch is off, marking them as
        // depending on it; turning the switch on restores black text.
        if(Settings.getStartWifi()) {
            startWifiDays.setTextColor(Color.BLACK);
            startWifiFrom.setTextColor(Color.BLACK);
            startWifiTo.setTextColor(Color.BLACK);
        } else {
            startWifiDays.setTextColor(Color.GRAY);
            startWifiFrom.setTextColor(Color.GRAY);
            startWifiTo.setTextColor(Color.GRAY);
        }
        // The stored start and end times are ints and are formatted by DateUtil for display.
        startWifiFrom.setText(DateUtil.getTimeAsString(Settings.getStartWifiFrom()));
        startWifiTo.setText(DateUtil.getTimeAsString(Settings.getStartWifiTo()));
        startWifiDays.setText(Settings.getStartWifiDaysAsText(this));
    }

    /**
     * Lets the user pick the refresh time from 2 through 30, starting at the stored value.
     */
    public void onRefreshTime(View view) {
        final NumberPickerBigger np = new NumberPickerBigger(this);
        np.setMinValue(2);
        np.setMaxValue(30);
        np.setValue(Settings.getRefreshTime());

        // The picker is wrapped in a FrameLayout with match-parent size so it fills the dialog's
        // custom view area.
        FrameLayout parent = new FrameLayout(this);
        parent.addView(np, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(parent);
        builder.setTitle(R.string.settings_refresh_time);
        // The dialog sets no buttons, so the chosen value is saved here, when the user cancels it
        // with back or a tap outside, and the row is then redrawn.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Settings.setRefreshTime(np.getValue());
                fillWithValues();
            }
        });
        builder.create().show();
    }

    /**
     * Same dialog pattern as onRefreshTime, for the getHoursForManday value, limited to 1 through
     * 24.
     */
    public void onMdHours(View view) {
        final NumberPickerBigger np = new NumberPickerBigger(this);
        np.setMinValue(1);
        np.setMaxValue(24);
        np.setValue(Settings.getHoursForManday());

        FrameLayout parent = new FrameLayout(this);
        parent.addView(np, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(parent);
        builder.setTitle(R.string.settings_md);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Settings.setHoursForManday(np.getValue());
                fillWithValues();
            }
        });
        builder.create().show();
    }

    /**
     * Flips the stored flag; the redraw updates the yes or no text and the greying of the
     * dependent rows.
     */
    public void onStartWifi(View view) {
        Settings.setStartWifi(!Settings.getStartWifi());
        fillWithValues();
    }

    public void onStartWifiDays(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The array order must match R.array.week, because the clicked index is passed straight
        // to setDayToStartWifi.
        boolean[] booleanDays = Settings.getStartWifiDaysAsBooleanArray();
        builder.setTitle(R.string.pick_days)
                .setMultiChoiceItems(R.array.week, booleanDays, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        // Each tick or untick is saved at once with no confirm step, and
                        // fillWithValues refreshes the day summary behind the still-open dialog.
                        Settings.setDayToStartWifi(which, isChecked);
                        fillWithValues();
                    }
                });

        builder.create().show();

    }

    /**
     * Prefills the picker from the stored start time; on set, hour and minute become minutes after
     * midnight, for example 7:30 gives 7 * 60 + 30 = 450.
     */
    public void onStartWifiFrom(View view) {
        TimeDialogPicker picker = TimeDialogPicker.getInstance();
        picker.setDate(DateUtil.timeToDate(Settings.getStartWifiFrom()));
        picker.setListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                int time = hourOfDay * 60 + minute;
                Settings.setStartWifiFrom(time);
                fillWithValues();
            }
        });
        picker.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Same as onStartWifiFrom for the end of the window; both dialogs use the same fragment tag.
     */
    public void onStartWifiTo(View view) {
        TimeDialogPicker picker = TimeDialogPicker.getInstance();
        picker.setDate(DateUtil.timeToDate(Settings.getStartWifiTo()));
        picker.setListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                int time = hourOfDay * 60 + minute;
                Settings.setStartWifiTo(time);
                fillWithValues();
            }
        });
        picker.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * NumberPicker that restyles each TextView child as it is added, setting its text to textSize,
     * black and bold.
     */
    private static final class NumberPickerBigger extends NumberPicker {

        private static final String TAG = "cz.elnotra.wifitimetracker.ui.SettingsActivity$NumberPickerBigger";
        private float textSize = 40f;

        public NumberPickerBigger(Context context) {
            super(context);
        }

        /**
         * All four addView overloads are overridden so a child is styled whichever overload adds
         * it.
         */
        @Override
        public void addView(View child) {
            super.addView(child);
            setTextSize(child, textSize);
        }

        @Override
        public void addView(View child, int index) {
            super.addView(child, index);
            setTextSize(child, textSize);
        }

        @Override
        public void addView(View child, int width, int height) {
            super.addView(child, width, height);
            setTextSize(child, textSize);
        }

        @Override
        public void addView(View child, ViewGroup.LayoutParams params) {
            super.addView(child, params);
            setTextSize(child, textSize);
        }

        /**
         * Only TextView children, EditText included, are changed; any other child is left as it
         * is.
         */
        private void setTextSize(View view, float size) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextSize(size);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }
}
