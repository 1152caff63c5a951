/*
 * Wraps a 24-hour TimePickerDialog in a support DialogFragment that opens at the hour and minute
 * of a given Date. Callers set the date and listener before show, because onCreateDialog reads
 * both when it builds the dialog and hands the listener the chosen hour and minute.
 */
package cz.elnotra.wifitimetracker.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class TimeDialogPicker extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener listener;
    /**
     * Defaults to the current time, so without setDate the picker opens at now.
     */
    private Date date = new Date();

    public static TimeDialogPicker getInstance() {
        return new TimeDialogPicker();
    }

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), listener, hour, minute,
                true);
    }
}
